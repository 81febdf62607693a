/*
 * Defines the message view modes, each pairing a string key with two flags: whether it is
 * interactive and whether it requires a PDOM. At class load, a static block builds a read-only
 * table from key to mode for reverse lookup.
 */
package com.ibm.dnq.web.msgpres;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ViewMode
{
	/** Interactive, formed */
	FORMED ("formed",true,true),

	/** Interactive, flat */
	FLAT ("flat",true,false),
	
	/** Interactive, context */
	CONTEXT("context",true,false),
	
	/** Interactive, history */
	HISTORY("history",true,false),

	/** Formed but not interactive */
	PRINT_FORMED ("pformed",false,true),

	/** Flat and not interactive */
	PRINT_FLAT ("pflat",false,false);

	private final static Map<String,ViewMode> key_to_vmode;

	static
	{
		Map<String,ViewMode> k2vm = new HashMap<String,ViewMode>();
		// Keys must stay distinct, since a duplicate would let the later constant replace the
		// earlier one in the lookup.
		for (ViewMode vm : ViewMode.values()) k2vm.put(vm.getKey(), vm);
		key_to_vmode = Collections.unmodifiableMap(k2vm);
	}

	private final String mode_key;
	private final boolean is_interactive;
	/**
	 * True only for FORMED and PRINT_FORMED.
	 */
	private final boolean requires_pdom;

	private ViewMode (String key, boolean iact, boolean pdom)
	{
		this.mode_key = key;
		this.is_interactive = iact;
		this.requires_pdom = pdom;
	}

	public final boolean isInteractive () { return this.is_interactive; }

	public final boolean requiresPDOM () { return this.requires_pdom; }

	public final String getKey () { return this.mode_key; }

	/**
	 * An unknown or null key yields null, since no entry matches; for example, "pflat" returns
	 * PRINT_FLAT.
	 */
	public final static ViewMode forKey (String key) { return key_to_vmode.get(key); }
}
