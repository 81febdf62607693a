/*
 * Keeps the metadata of one rendered form instance: it hands out short IDs for references and maps
 * them back, and it holds hidden data, text areas, retype fields and anchors. toID uses the
 * reverse map to give a known reference its earlier ID. Once shrink has dropped that map, toRef
 * still resolves every issued ID.
 */
package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.controls.TextArea;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Basic implementation of {@link PresentationMDC}. Short IDs are "f" plus a running number; the
 * instance ID is unique within the process and usable as a URL path element.
 */
public class PresMdcImpl implements PresentationMDC {

	/**
	 * Shared by all instances, so each constructor call takes the next number in the process.
	 */
	private static final AtomicLong INSTANCE_COUNTER = new AtomicLong();

	private final String instance_id;

	/**
	 * Insertion order keeps getRefMap in the order the IDs were created.
	 */
	private final Map<String,String> id_to_ref = new LinkedHashMap<String,String>();

	/** Used while generating only; dropped by {@link #shrink()}. */
	private Map<String,String> ref_to_id = new HashMap<String,String>();

	private final Map<String,String> data_map = new LinkedHashMap<String,String>();

	private final Map<String,TextArea> text_areas = new HashMap<String,TextArea>();

	private final Set<String> retype_fields = new LinkedHashSet<String>();

	private final Map<Anchor,String> anchors = new EnumMap<Anchor,String>(Anchor.class);

	public PresMdcImpl(String sessid) {
		// A null session ID becomes the string "null" before hashing. The first instance in the
		// process ends in ".1".
		instance_id = Integer.toHexString(String.valueOf(sessid).hashCode()) + "."
				+ INSTANCE_COUNTER.incrementAndGet();
	}

	public String getInstanceID() {
		return instance_id;
	}

	public String toID(String ref) {
		if (ref == null) {
			return null;
		}
		// After shrink the reverse map is null, so every call adds a new ID, even for a known
		// reference.
		String id = ref_to_id == null ? null : ref_to_id.get(ref);
		if (id == null) {
			// Entries are never removed, so the size plus one is always unused: the third new
			// reference gets "f3".
			id = "f" + (id_to_ref.size() + 1);
			id_to_ref.put(id, ref);
			if (ref_to_id != null) {
				ref_to_id.put(ref, id);
			}
		}
		return id;
	}

	public String toRef(String id) {
		return id == null ? null : id_to_ref.get(id);
	}

	public Map<String,String> getRefMap() {
		return id_to_ref;
	}

	public void addData(String key, String value) {
		data_map.put(key, value);
	}

	public Map<String,String> getDataMap() {
		return data_map;
	}

	public void registerTextArea(String ref, TextArea ta) {
		text_areas.put(ref, ta);
	}

	public TextArea getTextArea(String ref) {
		return ref == null ? null : text_areas.get(ref);
	}

	public void registerRetypeField(String ref) {
		retype_fields.add(ref);
	}

	public Set<String> getRetypeFields() {
		return retype_fields;
	}

	public void registerAnchor(Anchor anc, String id) {
		anchors.put(anc, id);
	}

	public String getAnchor(Anchor anc) {
		return anchors.get(anc);
	}

	public void shrink() {
		ref_to_id = null;
	}

	@Override
	public String toString() {
		return "PresMdcImpl(" + instance_id + ", " + id_to_ref.size() + " refs)";
	}
}
