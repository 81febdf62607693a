/*
 * Carries a numeric reason code and one text parameter for a failed dataset allocation. One
 * constructor derives them from a failure text by looking for an EDC token or parsing an RC=
 * token, one checks for a RECFM parameter, and one takes the code directly; getReasonCode and
 * getParameter expose the pair.
 */
package com.ibm.dnq.sdf;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DynAllocException extends Exception {
	
	private static final String CLS = DynAllocException.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
	
	private static final long serialVersionUID = -2509352239816359715L;
	private static final String STR_EDC = "EDC";
	private static final int INT_BASE_ERR_ID = 1000;
	private int iReason = INT_BASE_ERR_ID;
	private String strFailedKeyword = "";
	
	/**
	 * Example: failure text 'x RC=-1023' with keywords 'A B C D'. The minus is dropped, the reason
	 * becomes 1010 + 1023/100 = 1020, and index 23 - 21 = 2 selects 'C'. RC=20 gives 1005. With no
	 * RC token, iRC stays 0 and the defaults remain. An RC above 9999 or a non-numeric RC gives
	 * 1000 with the whole text.
	 */
	public DynAllocException(String strFailedKeyword, String strKeywords) {
		super(strFailedKeyword);

		int iRC = 0;
		int iNullPos = -1;
		iNullPos = strFailedKeyword.indexOf(STR_EDC);
		if (iNullPos > -1) {
			// EDC RC from open
			iReason = INT_BASE_ERR_ID;
			this.strFailedKeyword = strFailedKeyword.substring(iNullPos); 
		} else {
			// try to find keyword RC to get reason code
			String strKeysKW[] = strFailedKeyword.split(" ");
			String strKeys[] = strKeywords.split(" ");
			try {
				for (String str : strKeysKW) {
					if (str.startsWith("RC=")) {
						iRC = Integer.valueOf(str.substring(3));
					}
				}
				
				switch (iRC) {
				case 0:
					// no error
					break;
					
				case 20:
					// invalid parameter list
					iReason = 1005;
					break;
				
				default:
					// allocation keyword errors
					if (iRC < 0)
						iRC = -iRC;
					if (iRC > 9999) {
						// use default error from DnqcbSdfRes
						iReason = INT_BASE_ERR_ID;
						this.strFailedKeyword = strFailedKeyword;
						break;
					}
					iReason = 1010 + iRC / 100;
					int iIndex = (iRC % 100) - 21;
					// An index outside the keyword list leaves the parameter empty.
					if (iIndex >= 0 && iIndex < strKeys.length)
						this.strFailedKeyword = strKeys[iIndex]; 
					break;
				}
			} catch (NumberFormatException nfe) {
				LOGGER.log(Level.FINER, "NFE", nfe);
				iReason = INT_BASE_ERR_ID;
				this.strFailedKeyword = strFailedKeyword;
			}
		}
	}
	
	public DynAllocException(String strParameter) {
		super(strParameter);
		if (strParameter.startsWith("RECFM(")) {
			// RECFM not supported - only VB allowed
			iReason = 1001;
		} else {
			iReason = INT_BASE_ERR_ID; 
		}
		strFailedKeyword = strParameter;
	}
	
	public DynAllocException(int iReasonCode) {
		super(Integer.toString(iReasonCode));
		iReason = iReasonCode;
		strFailedKeyword = "";
	}
	
	public int getReasonCode() {
		return iReason;
	}
	
	public Object[] getParameter() {
		Object[] obj = { strFailedKeyword };
		return obj;
	}

}
