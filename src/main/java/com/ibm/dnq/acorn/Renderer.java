package com.ibm.dnq.acorn;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Renderer interface defining the generic part.<br>
 * Type-specific methods are derived in dedicated sub-interfaces.<br>
 *
 * @see TextRenderer
 */
public interface Renderer {

	/** Reset the instance for reuse including setter properties,
	 * substantially returning to the state after {@code RendererFactoryService.newTextRenderer()}. */
	public void reset();

	/** Reset the instance for reuse including user-provided data.<br>
	 * Properties will remain as set up to the time of this call. */
	public void resetData();
	
	/**
	 * Set the Lookup to be used for looking up information on BIC (ISO 9362).
	 * @param blu Implementation of the {@code BicLookup} to be used (may be {@code null}).
	 * 
	 * @see BicLookup
	 */
	public void setBicLookup(BicLookup blu);
	
	/**
	 * Provide the output specification to be used.
	 * @param output OutputSpec to be used.
	 */
	public void setOutputSpec(OutputSpec output);
	/** Get the OutputSpec currently used for this instance.
	 * @return Output spec passed in the last call to {@link #setOutputSpec(OutputSpec)}
	 * (may be {@code null} if a call with that parameter hasn't been performed for this instance)
	 */
	public OutputSpec getOutputSpec();
	
	/** Choose the locale for formatting.
	 * @param loc Locale to be used, may be {@code null}.
	 */
	public void setLocale(Locale loc);
	
	/** Set the IBM MRM Message Validator to be used to interpret the payload.
	 * @param mval Message Validator, may be {@code null}.
	 */
	public void setPayload(MessageValidator mval);
	/** Get the IBM MRM Message Validator put into effect.
	 * @return {@code mval} as it was put into effect or {@code null}
	 */
	public MessageValidator getPayload();
	/** Provide unparsable payload.
	 * @param unpar Unparsable payload, may be {@code null}.
	 */
	public void setUnparsablePayload(String unpar);

	/** Get the unparsable payload put into effect.
	 * This is simply the parameter passed along to {@link #setUnparsablePayload(String)}.
	 * @return String as it was put into effect - may be {@code null}.
	 */
	public String getUnparsablePayload();

	/** Provide EsConMsg {@code <History>} Element for Activity Log lines.
	 * This is typically the result element of {@code DataCollector#locateHistory}.
	 * @param e The {@code <History>} element, may be {@code null}.
	 */
	public void setHistory(Element e);
	/** Get the {@code <History>} Element set for the render run.
	 * @return The element as it was put into effect or {@code null}
	 */
	public Element getHistory();
	
	/** Provide EsConMsg Service Information.
	 * This is typically the result element of {@code DataCollector#locateService}.
	 * @param e The Element containing info from the service, may be {@code null}.
	 */
	public void setServiceInfo(Element e);
	/** Get the Service Info Element set for the render run.
	 * @return The element as it was put into effect or {@code null}
	 */
	public Element getServiceInfo();

	/** Provide information from the {@code <ComIbmDni>} section of the EsConMsg document,
	 * typically the result of {@link DataCollector#inspectComIbmDni(Element, Element, java.util.Collection, EnumMap, boolean) inspectComIbmDni}.
	 * @param about The Data to be used for about-based sections, may be {@code null}.
	 */
	public void setAboutData(EnumMap<AboutKey,String> about);
	/** Get the about data set for the render run.
	 * @return The map as it was put into effect or {@code null}
	 */
	public EnumMap<AboutKey,String> getAboutData();

	/** Provide custom data for presenting in special sections.
	 * @param section The section whose content is being provided.
	 * @param data The custom data referenced by keys. 
	 */
	public void setCustomData(OutputSection section, Map<String,String> data);
	
}
