package com.ibm.dnq.sdf;

import java.util.ResourceBundle;

/**
 * General Exception for anything that's encountered that prevents the continued processing of the data file. Needs to
 * include the location in the file, and possibly the record.
 * 
 * 
 */
public class SDFInvalidFileException extends Exception {

	private static final long serialVersionUID = -4440209636044015466L;

	private long lOffset = 0L;
	
	private int iReasonCode = -1;
	
	private Object oParam = null;
	
	public final static int INVALID_DELIMITER = 1;
	public final static int BLOCK1_NOT_FOUND = 2;
	public final static int FILE_SIZE_ZERO = 3;
	public final static int END_OF_FILE = 4;
	public final static int MISSING_DELIMITER = 5;
	public final static int INV_BLOCK = 6;
	public final static int SEGMENT_MIX = 7;
	public final static int SEGMENT_INCOMPLETE = 8;
    public final static int SEGMENT_SEQ_ERROR = 9;
    
	/**
	 * Constructor
	 * 
	 * @param strMessage
	 */
	public SDFInvalidFileException(String strMessage) {
		super(strMessage);
	}
	
	/**
	 * The message stays null here, so getMessage builds it from the reason code instead: code 5
	 * gives "IFE5".
	 */
	public SDFInvalidFileException(int iReasonCode, long lOffset, Object oParam) {
		this.iReasonCode = iReasonCode;
		this.lOffset = lOffset;
		this.oParam = oParam;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param strMessage
	 * @param lValue
	 */
	public SDFInvalidFileException(String strMessage, long lValue) {
		super(strMessage);
		this.lOffset = lValue;
	}
	/**
	 * Getter for offset where error occured.
	 * @return
	 */
	public long getErrorOffset() {
		return this.lOffset;
	}
	public int getReason() {
		return this.iReasonCode;
	}
	/**
	 * Returns two entries: the message, looked up in the bundle when a reason code is set, and a
	 * detail that is filled only for INVALID_DELIMITER, with the parameter in single quotes.
	 */
	public Object[] getErrorParam(ResourceBundle resBundle) {
		Object[] args = { getMessage(), "" };
		if (iReasonCode > 0) {
			args[0] = resBundle.getString(getMessage());
			if (iReasonCode == INVALID_DELIMITER) {
				StringBuilder sb = new StringBuilder();
				sb.append(" '").append(oParam).append('\'');
				args[1] = sb.toString();
			}
		}
		return args;
	}
	@Override
	public String getMessage() {
		String strMsg = super.getMessage();
		if (iReasonCode > 0) {
			// Any positive reason code replaces the constructor message with the key "IFE" plus
			// the code.
			strMsg = "IFE" + iReasonCode;
		}
		return strMsg;
	}
	public void setReasonCode (int iRC) {
		iReasonCode = iRC;
	}
}
