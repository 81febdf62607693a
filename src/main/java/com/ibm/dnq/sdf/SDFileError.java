/*
 * An exception that carries an integer error code, normally one of the constants below, and an
 * optional message text. The code and text stay mutable after construction, so a caller can update
 * one instance or clear it with reset() and reuse it.
 */
package com.ibm.dnq.sdf;

/**
 * SDFileError class contains all error codes related to SDFILES files.
 */
public class SDFileError extends Exception {
	private static final long serialVersionUID = -6603674148335282082L;
	private int iErrorCode = 0;
	private String strErrorMessage;

	public final static int OK = 0;
	public final static int ERR_FAIL = 1;
	public final static int ERR_CANNOT_CREATE = 2;
	public final static int ERR_ALREADY_EXISTS = 3;
	public final static int ERR_READONLY = 4;
	public final static int ERR_NOT_EXISTS = 5;
	public final static int ERR_INV_ENVIRONMENT = 6;
	public final static int ERR_ACCESS = 7;
	public final static int ERR_DYNALLOC = 8;
	public final static int ERR_IO_ERROR = 9;
	public final static int ERR_ENCODING = 10;

	public SDFileError(int errCode, String strErrorMsg) {
		setErrorInfo(errCode, strErrorMsg);
	}

	/**
	 * Returns the text stored by this class, or an empty string when none is set. The constructor
	 * never passes the text to Exception, so this override is the only place it comes from.
	 */
	public String getMessage() {
		if (strErrorMessage != null) {
			return strErrorMessage;
		}
		return "";
	}

	public int getErrCode() {
		return iErrorCode;
	}

	public void setErrorInfo(int iErrCode, String strErrMsg) {
		iErrorCode = iErrCode;
		strErrorMessage = strErrMsg;
	}

	/**
	 * Changes only the code and keeps any text already stored.
	 */
	public void setErrorInfo(int iErrCode) {
		iErrorCode = iErrCode;
	}

	public void reset() {
		iErrorCode = OK;
		strErrorMessage = null;
	}

	public void setErrorTxt(String strTxt) {
		strErrorMessage = strTxt;
	}
}
