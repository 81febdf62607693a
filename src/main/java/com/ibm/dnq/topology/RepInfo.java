package com.ibm.dnq.topology;

/** 
 * Report information object.
 * 
 * @see TopologyService
 */
public final class RepInfo {
	
	private static final String COPYRIGHT     =
		"Licensed materials - Property of Acme, 5655-FIN, 5724-D96, " +
		"(C) Copyright Acme Inc. 2002, 2009   All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Acme Inc.";
	
	/** type code for a financial report. */
	public static final int REPORT_TYPE_FIN = 1;
	/** type code for an Inbound Analysis report. */
	public static final int REPORT_TYPE_IA  = 2;
	/** type code for a Field Analysis report. */
	public static final int REPORT_TYPE_FA  = 3;
	
	/** type value */
	private int iType;
	/** report path */
	private String strPath;
	/** display name */
	private String strName;
	
	/** Config object value */
	private String strConfigObject;
	/** OU names, separated by blank */
	private String strOU;
	
	/** Ctor, just set values for parameters */
	public RepInfo(int type, String path, String name) {
		// No check is made on type here. getTypeStr reports any value other than REPORT_TYPE_IA or
		// REPORT_TYPE_FA as FIN.
		iType   = type;
		strPath = path;
		strName = name;
	}
	
	/** Ctor for a combined path and report name.
	 * @param type either MX, IA or FA, anything else is FIN
	 * @param path_rep_name path and report name, separated by '#'
	 * @param co config object value
	 * @param ou OU value
	 * @throws IllegalArgumentException if there is no path before a '#' */
	public RepInfo(String type, String path_rep_name, String co, String ou) {
		// FIN is the default for any code that matches nothing below. Both MX and IA map to
		// REPORT_TYPE_IA. type must not be null.
		iType = REPORT_TYPE_FIN;
		if (type.equalsIgnoreCase("MX")) iType = REPORT_TYPE_IA;
		if (type.equalsIgnoreCase("IA")) iType = REPORT_TYPE_IA;
		if (type.equalsIgnoreCase("FA")) iType = REPORT_TYPE_FA;
		// Only the first '#' splits: "fin/q1#Totals#A" gives path "fin/q1" and name "Totals#A".
		int pos  = path_rep_name.indexOf('#');
		// pos > 0 also rejects a leading '#', because the path would be empty. A trailing '#' is
		// accepted and yields an empty name.
		if (pos > 0) {
			strPath = path_rep_name.substring(0,pos);
			strName = path_rep_name.substring(pos+1);
			strOU         = ou;
			strConfigObject  = co;
		} else throw new IllegalArgumentException();
	}
	
	/** Get human readable type */
	public final String getTypeStr() { 
		String ret = "FIN"; 
		switch (iType) {
			case REPORT_TYPE_IA : ret = "IA"; break;
			case REPORT_TYPE_FA : ret = "FA"; break;
			default : break;
		}
		return ret;
	}
	
	/** Get type value */
	public final int getType() { return iType; }
	
	/** Get display name */
	public final String getName() { return strName; }
	
	/** Get non locale report path */
	public final String getPath() { return strPath; }
	
	
	/** Returns the report name as display value for selection */
	public final String getDisplayName() {
		return strName;
	}
	
	/** Set OU value. */
	public void setOU(String ou) { strOU = ou; 	}
	/** Get OU value. @return null before initialization. */
	public String getOU() { return strOU; 	}
	/** Get Config Object value. 
	 * @return config object value, may be null */
	public String getCO() { return strConfigObject; 	}
	
	/** Append OU value, separated by a blank. 
	 * @param ou non null OU entry 
	 */
	public void appendOU(String ou) { strOU = (strOU == null) ? ou : strOU + " " + ou; 	}
}
