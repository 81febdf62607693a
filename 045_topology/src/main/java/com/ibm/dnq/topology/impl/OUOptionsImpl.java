package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.OUOptions;

/**
 * The OUOptionsImpl class describes the options to be used for a set of
 * Organizational Units (i.e. a Queue) within a given routing context.
 */
public final class OUOptionsImpl implements OUOptions {

	//
	//---- Attributes
	//
	
	protected final boolean ttBypass;
	protected final LineWrapMode lineWrap;
	protected final FINRefExtract finRefEx;
	protected final String crfResourcePath;

	//
	//---- Construction
	//
	
	/**
	 * Constructor
	 * 
	 * @param ttby true: Bypass translation tables always
	 * @param lwm (non-null) LineWrapMode
	 * @param frx (non-null) FINRefExtract
	 * @param crfpath URL for Retyped field specification (may be null)
	 */
	public OUOptionsImpl(boolean ttby, LineWrapMode lwm, FINRefExtract frx, String crfpath) {
		// Both enums are required so toString never prints null; only the retype path may be null.
		if ( null == lwm ) throw new NullPointerException("LineWrapMode");
		if ( null == frx ) throw new NullPointerException("FINRefExtract");
		ttBypass = ttby;
		lineWrap = lwm;
		finRefEx = frx;
		crfResourcePath = crfpath;
	}
	

	//
	//---- OUOptions implementation
	//
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.topology.OUOptions#isTTBypass()
	 */
	public final boolean isTTBypass() {
		return ttBypass;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.topology.OUOptions#getLineWrapMode()
	 */
	public final LineWrapMode getLineWrapMode() {
		return lineWrap;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.topology.OUOptions#getFINRefExtract()
	 */
	public final FINRefExtract getFINRefExtract() {
		return finRefEx;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dnq.topology.OUOptions#getRetypeFieldsPath()
	 */
	public final String getRetypeFieldsPath() {
		return crfResourcePath;
	}
	
	//
	//---- Object override
	//

	@Override
	public final String toString() {
		// 80 is only the initial capacity; the builder grows for a longer path.
		StringBuilder sb = new StringBuilder(80);
		String cn = getClass().getName();
		// Keeps the simple name after the last '.', giving output like
		// "OUOptionsImpl(ttby,wrap:CHAR,F20)".
		cn = cn.substring(1 + cn.lastIndexOf('.'));
		sb.append(cn).append('(');

		// The trailing comma is needed because the wrap part always follows.
		if ( ttBypass ) sb.append("ttby,");
		// Enums print their constant names, e.g. "wrap:NO,F108_F20".
		sb.append("wrap:").append(lineWrap).append(',').append(finRefEx);

		if ( crfResourcePath != null ) {
			sb.append(",Retype:").append(crfResourcePath);
		}

		sb.append(')');
		return sb.toString();
	}
	
}
