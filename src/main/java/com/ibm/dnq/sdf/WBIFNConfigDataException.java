/*
 * An exception for configuration data problems. It is identified by a reason code from the CINT
 * constants and carries optional inserts: one parameter, or a name and a value. getMsgParm returns
 * these as an array of message arguments.
 */
package com.ibm.dnq.sdf;

/** 
 * This class defines exceptions for configuration data.
 */

public class WBIFNConfigDataException extends Exception {
	private static final long serialVersionUID = 1494103229366107490L;
	private int reason;
	private String strName;
	private String strValue;
	private String strParm;

	public final static int CINT_COBJLIST_MISSING = 1;
	public final static int CINT_ATTRLIST_MISSING = 2;
	public final static int CINT_ATTR_MISSING = 3;
	public final static int CINT_ATTR_ERROR = 4;
	public final static int CINT_MQRFH2_ERROR = 5;

	public WBIFNConfigDataException(int iReason) {
		this.reason = iReason;
	}
	public WBIFNConfigDataException(int iReason, String strParm) {
		this.reason = iReason;
		this.strParm = strParm;
	}

	public WBIFNConfigDataException(int iReason, String strName, String strValue) {
		this.reason = iReason;
		this.strName = strName;
		this.strValue = strValue;
	}
	
	public void setReason(int reason) {
		this.reason = reason;
	}
	
	public int getReason() {
		return reason;
	}
	
	public Object[] getMsgParm() {
		String pXL = "";
		Object o[];
		
		// For the two reasons listed below, a non-null parameter gets a leading space and a null
		// one becomes an empty string. Every other reason passes strParm unchanged, which may be
		// null.
		switch(reason) {
		default:
			pXL = strParm;
			break;
		case CINT_ATTRLIST_MISSING:
		case CINT_MQRFH2_ERROR:
			if (strParm != null) {
				pXL = " " + strParm;
			}
			break;
		}
		
		// Always three entries: parameter, name, value. Name and value stay null unless the
		// three-argument constructor set them.
		o = new Object[3];
		o[0] = pXL;
		o[1] = this.strName;
		o[2] = this.strValue;

		return o;
	}
}
