package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.controls.TextArea;

import java.util.Map;
import java.util.Set;

/**
 * Metadata companion of one rendered form instance. It maps the full message references to the
 * short IDs used in the generated markup and keeps what is needed to read the posted form back:
 * hidden data, text areas, retype fields and anchors.
 */
public interface PresentationMDC {

	/** Identification of the form instance this metadata belongs to. */
	String getInstanceID();

	/** Short ID for a full reference; the same reference always gives the same ID. */
	String toID(String ref);

	/** Full reference for a short ID, or <b>null</b> if unknown. */
	String toRef(String id);

	/** Map of short ID to full reference. */
	Map<String,String> getRefMap();

	/** Hidden form data (parameter name to value) that is read back with the posted form. */
	void addData(String key, String value);

	Map<String,String> getDataMap();

	void registerTextArea(String ref, TextArea ta);

	TextArea getTextArea(String ref);

	void registerRetypeField(String ref);

	Set<String> getRetypeFields();

	/** Remembers the short ID of the field that carries the given anchor. */
	void registerAnchor(Anchor anc, String id);

	String getAnchor(Anchor anc);

	/** Drops what is needed only while the form is generated. */
	void shrink();
}
