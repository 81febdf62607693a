package com.ibm.dnq.acorn.impl;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.BicLookup;
import com.ibm.dnq.acorn.OutputSection;
import com.ibm.dnq.acorn.OutputSpec;
import com.ibm.dnq.acorn.Renderer;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Re-usable implementation base class for Renderer.
 *
 */
public class RendererBase implements Renderer {
	
	/** BIC lookup set through {@link #setBicLookup(BicLookup)} */
	protected BicLookup bicLookup;
	/** Output spec set through {@link #setOutputSpec(OutputSpec)} */
	protected OutputSpec outputSpec;
	/** Locale set through {@link #setLocale(Locale)} */
	protected Locale renderLocale;
	/** Payload set through {@link #setPayload(MessageValidator)} */
	protected MessageValidator messageVal;
	/** Unparsable payload set through {@link #setUnparsablePayload(String)} */
	protected String unparsablePayload;
	/** Service info set through {@link #setServiceInfo(Element)} */
	protected Element serviceElement;
	/** History set through {@link #setHistory(Element)} */
	protected Element historyElement;
	/** About data set through {@link #setAboutData(EnumMap)} */
	protected EnumMap<AboutKey,String> aboutData;
	/** Custom data for presenting in special sections, set from the respective method */
	protected final EnumMap<OutputSection,Map<String,String>> customData;
	
	/** Construct base instance, e.g. initialize as clean */
	public RendererBase () {
		super();
		// Final and only ever cleared, so customData is never null.
		this.customData = new EnumMap<OutputSection, Map<String,String>>(OutputSection.class);
	}
	
	@Override
	public final void reset() {
		// The hook runs before anything is cleared, so subclasses still see the old state.
		atReset();
		// resetData calls its own hook, so a full reset runs atReset and then atResetData.
		resetData();
		// These properties are cleared only by reset, never by resetData.
		this.bicLookup = null;
		this.outputSpec = null;
		this.renderLocale = null;
	}
	/** Hook for subclasses: called by {@link #reset()} before the base fields are reset. */
	protected void atReset() { }
	
	@Override
	public final void resetData() {
		// The hook sees the data before it is cleared.
		atResetData();
		this.messageVal = null;
		this.unparsablePayload = null;
		this.serviceElement = null;
		this.historyElement = null;
		this.aboutData = null;
		// Cleared rather than replaced because the field is final.
		this.customData.clear();
	}
	/** Hook for subclasses: called by {@link #resetData()} before the base data fields are reset. */
	protected void atResetData() { }
	
	@Override
	public void setBicLookup(BicLookup blu) {
		this.bicLookup = blu;
	}

	@Override
	public void setOutputSpec(OutputSpec output) {
		this.outputSpec = output;
	}
	@Override
	public OutputSpec getOutputSpec() {
		return this.outputSpec;
	}

	@Override
	public void setLocale(Locale loc) {
		this.renderLocale = loc;
	}
	@Override
	public void setPayload(MessageValidator mval) {
		this.messageVal = mval;
	}
	@Override
	public MessageValidator getPayload() {
		return this.messageVal;
	}

	@Override
	public void setUnparsablePayload(String unpar) {
		this.unparsablePayload = unpar;
	}
	@Override
	public String getUnparsablePayload() {
		return this.unparsablePayload;
	}

	@Override
	public void setServiceInfo(Element e) {
		this.serviceElement = e;
	}
	@Override
	public Element getServiceInfo() {
		return this.serviceElement;
	}

	@Override
	public void setHistory(Element e) {
		this.historyElement = e;
	}
	@Override
	public Element getHistory() {
		return this.historyElement;
	}

	@Override
	public void setAboutData(EnumMap<AboutKey,String> about) {
		// Stored by reference; a map filled by inspectComIbmDni can still be changed by the caller
		// afterwards.
		this.aboutData = about;
	}
	@Override
	public EnumMap<AboutKey,String> getAboutData() {
		return this.aboutData;
	}

	@Override
	public void setCustomData(OutputSection section, Map<String,String> data) {
		// A null data map is stored as a null mapping; a null section makes EnumMap throw
		// NullPointerException.
		this.customData.put(section, data);
	}


}
