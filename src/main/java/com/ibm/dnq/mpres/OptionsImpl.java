package com.ibm.dnq.mpres;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation of {@link CWOptions}: the code words offered for one field and how a chosen
 * code word is merged into the field.
 */
public class OptionsImpl implements CWOptions, Serializable {

	private final List<? extends CWItem> items;

	private final MergeMode merge_mode;

	public OptionsImpl(List<? extends CWItem> cwitems, MergeMode mm) {
		items = cwitems == null ? Collections.<CWItem>emptyList() : cwitems;
		merge_mode = mm;
	}

	public List<? extends CWItem> getItems() {
		return items;
	}

	public MergeMode getMergeMode() {
		return merge_mode;
	}

	@Override
	public String toString() {
		return "OptionsImpl(" + items.size() + " items, " + merge_mode + ")";
	}
}
