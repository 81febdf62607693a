package com.ibm.dnq.acorn;

import java.util.Collection;
import java.util.EnumMap;

import org.w3c.dom.Element;

/**
 * Collects data from the parsed XML data needed to assemble the output.<br>
 * Use the appropriate deployed implementation of this interface as input to the renderer.
 *
 */
public interface DataCollector {

	/**
	 * Look for the {@code ComIbmDni} Element relative to the XML root node.
	 * It is expected to be located at {@code MQRFH2/ComIbmDni}.
	 * 
	 * @param root XML Root Node.
	 * @return {@code ComIbmDni} Element, or {@code null} if not found.
	 */
	public Element locateRfh2ComIbmDni(Element root);
	
	/**
	 * Look for the {@code History} element below the {@code ComIbmDni} element which is passed in.
	 * @param comibmdni Preferably {@code ComIbmDni} element, as returned by {@link #locateRfh2ComIbmDni(Element)}.
	 * @return {@code History} Element, or {@code null} if not found.
	 */
	public Element locateHistory(Element comibmdni);
	
	/**
	 * Look up the main section of the ComIbmDni element. The 
	 * {@code /ComIbmDni/Dnf/FIN} element may alternatively be found in 
	 * {@code /ComIbmDni/Function/DNF_O_FT} which we will fall back to.
	 * @param comibmdni Preferably {@code ComIbmDni} element, as returned by {@link #locateRfh2ComIbmDni(Element)}.
	 * @return Service information Element (as usable and expected by the Renderer), or {@code null} if not found.
	 */
	public Element locateService(Element comibmdni);
	
	/**
	 * Collect selected information from the {@code ComIbmDni} element.
	 * @param comibmdni {@code <ComIbmDni>} element, as returned by {@link #locateRfh2ComIbmDni(Element)}.
	 * @param envprop {@code <EAI/Environment/EnvironmentProperties>} element.
	 * @param keys Which keys to collect data for: {@code null} selects all.
	 * @param about Where to store the results (see return value). {@code null} creates a new map.
	 * @param replace Pass {@code true} to replace duplicate items, or {@code false} to keep the original item.
	 * @return The {@code about} parameter passed in, if not null, or the newly created map.
	 */
	public EnumMap<AboutKey,String> inspectComIbmDni(
			Element   comibmdni, Element   envprop,
			Collection<AboutKey> keys, EnumMap<AboutKey,String> about, boolean replace);
	
}
