package com.ibm.dnq.sdf;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumeration of keywords. The keyword name is mapped to a corresponding environment variable, allowing only a certain
 * number of characters and limiting numbers to be within a range.
 * 
 * 
 */
public enum SDFKeywords {

	/**
	 * Accounting info
	 */
	OU("DNQ_CB_OU", 8, null),
	/**
	 * Instrument name for performance system.
	 */
	INSTANCE("DNQ_CB_IN", 8, null),
	/**
	 * SDI file with information for queuing. Export only
	 */
	IMPORT("DNQ_CB_SDI", 1023, null),
	/**
	 * Output SDF file. Import only.
	 */
	EXPORT("DNQ_CB_SDO", 1023, null),
	/**
	 * Queue Manager to read data from, taken from SDI or override option
	 */
	QMGR("DNQ_CB_MQM", 48, null),
	/**
	 * Name of Control Queue, taken from SDI or override option
	 */
	CNTRL( "DNQ_CB_CQN", 48, null),
	/**
	 * Target Queue Manager name, taken from SDI or override option
	 */
	TQMGR("DNQ_CB_QMI",48, null),
	/**
	 * Name of Reply queue, taken from SDI or override option
	 */
	QUEUE("DNQ_CB_MQI", 48, null),
	/**
	 * Name of Control Queue, taken from SDI or override option
	 */
	RQMGR("DNQ_CB_QMR", 48, null),
	/**
	 * Name of Reply queue, taken from SDI or override option
	 */
	REPLY("DNQ_CB_RTQ", 48, null),
	/**
	 * Commit interval in units of Commit Block Size (Same as Commit Size)
	 */
	COMMIT_CNT("DNQ_CB_CMX", -1, 1000),
	/**
	 * Commit interval in units of blocks read (Same as Commit Count)
	 */
	COMMIT_SIZE( "DNQ_CB_CSZ", -1, 1),
	/**
	 * Value to be put into message header
	 */
	APPL("DNQ_CB_AN", 100, null),
	/**
	 * Value to be put into message header
	 */
	USER("DNQ_CB_UN", 12, null),
	/**
	 * Syntax checking override; default: Yes, used only for debugging and unit-test purposes.
	 */
	VALID("DNQ_CB_VAL", -1, null),
	/**
	 * Cannel name to MQSERVER
	 */
	CHANNEL( "DNQ_CB_MQC", -1, null),
	/**
	 * Host name to MQSERVER
	 */
	HOST( "DNQ_CB_MQH", -1, null),
	/**
	 * Port to MQSERVER
	 */
	PORT( "DNQ_CB_MQP", 65535, 1414),
	/**
	 * Default priority value - useful for import only
	 */
	PRIORITY( "DNQ_CB_PRI", -1, 5, "\\d"),
	/**
	 * Create new file or PDS on output; fails if already exists
	 */
	NEW,
	/**
	 * MQ Segment Size
	 */
	MSD( "DNQ_CB_MSD", -1, null),
	/**
	 * Replacce output; default: No, the dataset will be New.
	 */
	REPLACE( "DNQ_CB_REP", -1, 0, "\\d"),
	/**
	 * Issue help information;
	 */
	HELP,
	/**
	 * Keep output file open. It will require a flush to actual write the data
	 */
	KEEP,
	/**
	 * Message logging level
	 */
	VERBOSE( null, -1, 1),
	/**
	 * z/OS information; Use <b>z/OS Help</b>, default E vbcomma
	 */
	FORMAT( "DNQ_CB_FORMAT", -1, null),
	/**
	 * Character Set to Use for MQMD CodePage
	 */
	CHARSET( null, -1, null),
	/**
	 * z/OS information; Use <b>z/OS Help</b> default 2570 STSTA
	 */
	RSVC("DNQ_CB_RSVC", -1, true),
	/**
	 * z/OS information; Use <b>z/OS Help</b>
	 */
	ALLOC( "DNQ_CB_ALC", -1, ""),
	/**
	 * Shows version of SDF
	 */
	VERSION,
	/**
	 * Filename with Template for import process
	 */
	TEMPLATE( null, -1, null),
	/**
	 * Filename with Defaults for import process
	 */
	DEFSET( null, -1, null),
	PROGRESS,
	/**
	 * Use a Batch Group for message grouping using SINGLE mode.
	 */
	BGRP( null, -1, null),
	;

	/**
	 * Index for Environment based errors
	 */
	private static final int ENVIRONMENT = 0;
	/**
	 * Index for command line errors
	 */
	private static final int COMMANDLINE = 1;

	/**
	 * Error condition. It will have an error code if something is invalid
	 */
	private int iError[] = { 0, 0 };
	
	/**
	 * Command line value set for the keyword.
	 */
	private Object objValue;
	/**
	 * Maximum length for value or validation rules
	 */
	private int iMaxLen;
	/**
	 * Environment variable equivalent.
	 */
	private String strEnvEquivalent;
	
	/**
	 * Default value
	 */
	private Object objDefault;
	
	/**
	 * Regular expression used for range check
	 */
	private Pattern regexRangeCheck;
	/**
	 * Each enum constant is a single shared instance, so every setValue call on the keyword
	 * overwrites this matcher.
	 */
	private Matcher matcher;
	
	/**
	 * Constants for other values
	 */
	final static public int ERR_NUMBER_OUT_OF_RANGE = 100;
	final static public int ERR_NOT_A_NUMBER = 101;
	final static public int ERR_INV_LENGTH = 102;

	

	/**
	 * Initialize a keyword with a given constant for environment and a default value. This is intended to be used for
	 * binary option like Help
	 * 
	 * @param strEnvEquiv String
	 * @param iMaxLen int
	 * @param objDefault Object
	 */
	SDFKeywords(String strEnvEquiv, int iMaxLen, Object objDefault) {
		// No range pattern is set here, so only the length or port limit is checked; a negative
		// iMaxLen disables that check too.
		this.strEnvEquivalent = strEnvEquiv;
		this.iMaxLen = iMaxLen;
		this.objDefault = objDefault;
	}
	/**
	 * Flag keywords such as HELP have no environment variable, no default and no limit.
	 */
	SDFKeywords() {
		iError[ENVIRONMENT] = 0;
		iError[COMMANDLINE] = 0;
		this.objValue = null;
		this.iMaxLen = -1;
	}

	/**
	 * Initialize a keyword with a given constant for environment and a default value. This is intended to be used for
	 * binary option like Help. This constructor accepts a range check for data.
	 * 
	 * @param strEnvEquivalent String
	 * @param iMaxLen int
	 * @param objDefault Object
	 * @param strRangeCheck
	 */
	SDFKeywords(String strEnvEquivalent, int iMaxLen, Object objDefault, String strRangeCheck) {
		this.strEnvEquivalent = strEnvEquivalent;
		this.iMaxLen = iMaxLen;
		this.objDefault = objDefault;
		// matches() must cover the whole input, so "\\d" accepts exactly one digit: "5" passes,
		// "10" records ERR_INV_LENGTH.
		this.regexRangeCheck = Pattern.compile(strRangeCheck);
	}

	/**
	 * Get the environment variable associated with the keyword.
	 * 
	 * @return String
	 */
	public String getEnvVarName() {
		String strEnv = null;
		if (this.strEnvEquivalent != null) {
			strEnv = this.strEnvEquivalent;
		}
		return strEnv;
	}

	/**
	 * Sets a value for the corresponding keyword. An error code is recorded if the value does not match the range
	 * check or is larger than the maximum allowed.
	 * 
	 * @param input String
	 * @param iDestination int
	 */
	public void setValue(String input, int iDestination) {
		// iDestination indexes iError: 0 for environment, 1 for command line. A null or empty
		// input clears the value and both error slots.
		if (input != null && input.length() > 0) {
			this.objValue = input;
			iError[iDestination] = 0;
			// A command-line value replaces any environment value, so a stale environment error is
			// dropped as well.
			if (iDestination == COMMANDLINE) {
				iError[ENVIRONMENT] = 0;
			}
			if (regexRangeCheck != null) {
				matcher = regexRangeCheck.matcher(input);
				if (!matcher.matches() ) {
					iError[iDestination] = ERR_INV_LENGTH;
				}
			}
			if (iMaxLen > 0) {
				// For PORT, iMaxLen is the highest port number, not a length: "70000" records
				// ERR_INV_LENGTH and "abc" records ERR_NOT_A_NUMBER. These checks run after the
				// pattern check and overwrite its code.
				if (this == PORT) {
					try {
						int iPort = Integer.parseInt(input);
						if (iPort > iMaxLen) {
							iError[iDestination] = ERR_INV_LENGTH;
						}
					} catch (NumberFormatException e) {
						iError[iDestination] = ERR_NOT_A_NUMBER;
					}

				} else if (input.length() > iMaxLen) {
					iError[iDestination] = ERR_INV_LENGTH;
				}
			}
		} else {
			// This deals with the case when a command line keyword does not have a value.
			this.objValue = null;
			iError[ENVIRONMENT] = 0;
			iError[COMMANDLINE] = 0;
		}
	}
	/**
	 * Sets a value for the corresponding keyword.
	 * 
	 * @param input Object
	 * @param iDestination int
	 */
	public void setValue(Object input, int iDestination) {
		// This overload stores the object without any pattern or limit check.
		if (input != null) {
			this.objValue = input;
			iError[iDestination] = 0;
			if (iDestination == COMMANDLINE) {
				iError[ENVIRONMENT] = 0;
			}
		} else {
			// This deals with the case when a command line keyword does not have a value.
			this.objValue = null;
			iError[ENVIRONMENT] = 0;
			iError[COMMANDLINE] = 0;
		}
	}

	/**
	 * Get the value associated with the keyword. Default values are taken into account, if assigned.
	 * 
	 * @return String
	 */
	public String getValue() {
		// Only for keywords whose value or default is a String. The cast throws ClassCastException
		// for a Boolean or Integer, such as the defaults of RSVC or COMMIT_CNT.
		Object objValue = this.objValue;
		if (objValue == null && objDefault != null) {
			objValue = objDefault;
		}
		String strValue = (String) objValue;
		// Only the returned copy is upper-cased; the stored value keeps its case.
		if (this == INSTANCE && strValue != null)  {
			strValue = strValue.toUpperCase();
		}
		return strValue;
	}

	/**
	 * Get the value associated with the keyword. Default values are taken into account, if assigned.
	 * 
	 * @return Object
	 */
	public Object getObjValue() {
		Object objValue = this.objValue;
		if (objValue == null && objDefault != null) {
			objValue = objDefault;
		}
		return objValue;
	}

	/**
	 * Get the value associated with the keyword. Default values are taken into account, if assigned.
	 * 
	 * @return int
	 */
	public int getIntValue() {
		// Gives -1 when nothing is set, the value is not numeric, it is neither String nor
		// Integer, or it exceeds a positive iMaxLen. For example, COMMIT_CNT unset gives 1000 and
		// PORT "70000" gives -1.
		int iValue = -1;
		Object objValue = this.objValue;
		if (objValue == null && objDefault != null) {
			objValue = objDefault;
		}
		try {
			if (objValue instanceof String) {
				iValue = Integer.parseInt((String) objValue);
			}
			if (objValue instanceof Integer) {
				iValue = ((Integer) objValue).intValue();
			}
		} catch (Exception e) {
		}
		if (iMaxLen > 0 && iValue > iMaxLen) {
			iValue = -1;
		}

		return iValue;
	}

	/**
	 * Get the value associated with the keyword. Default values are taken into account, if assigned.
	 * 
	 * @return boolean
	 */
	public boolean getBooleanValue() {
		Object objValue = this.objValue;
		// Only a Boolean counts; the String "true" from setValue(String, int) gives false.
		boolean retValue = false;
		if (objValue == null && objDefault != null) {
			objValue = objDefault;
		}
		if (objValue instanceof Boolean) {
			retValue = ((Boolean) objValue).booleanValue();
		}
		return retValue;
	}
	/**
	 * Get the first keyword with an error condition for the given source, if any.
	 * 
	 * @param iSource int
	 * @return SDFKeywords
	 */
	public static SDFKeywords getError(int iSource) {
		// Uses the same 0/1 source index as setValue and returns the first keyword in declaration
		// order.
		SDFKeywords sdfKwdReturn = null;
		for (SDFKeywords sdfKwd : values()) {
			if (sdfKwd.iError[iSource] != 0) {
				sdfKwdReturn = sdfKwd;
				break;
			}
		}
		return sdfKwdReturn;
	}
	/**
	 * Check whether a value has been set for the keyword.
	 * 
	 * @return boolean True if set, otherwise false.
	 */
	public boolean isSet() {
		boolean fReturn = false;
		// Defaults are ignored here; only an explicitly set value counts.
		if (objValue != null)
			fReturn = true;
		return fReturn;
	}

	/**
	 * Method used to output information about the keywords
	 * @param lvl
	 * @return
	 */
	protected static String logInformation(Level lvl) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.NEWLINE);
		for (SDFKeywords sdfKwd: values()) {
			// FINEST or ALL dumps every keyword with its raw value; other levels list only set
			// keywords that have an environment variable, as "ENV = value".
			if (lvl == Level.FINEST || lvl == Level.ALL) {
				sb.append("KWD=[").append(sdfKwd.name()).
				append("] ENV=[").append(sdfKwd.strEnvEquivalent).append(']').
				append(" MAX=[").append(sdfKwd.iMaxLen).append(']').
				append(" DEF=[").append(sdfKwd.objValue).append(']').
				append(" iError [").append(sdfKwd.iError[0]).append("/").append(sdfKwd.iError[1]).append(']').
				append(Constants.NEWLINE);
			} else {
				if (sdfKwd.isSet()) {
					if (sdfKwd.strEnvEquivalent != null) {
						sb.append(sdfKwd.strEnvEquivalent).append(" = ").append(sdfKwd.getValue()).append(Constants.NEWLINE);
					}
				}				
			}
		}
		return sb.toString();
	}
}
