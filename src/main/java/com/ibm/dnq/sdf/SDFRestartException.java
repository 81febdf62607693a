package com.ibm.dnq.sdf;

/**
 * Exception which indicates that a message fails to comply with the restart file. This should cause an abort of the
 * SDF Open Processing or Exit.
 * 
 * 
 */
public class SDFRestartException extends Exception {
	private static final long	serialVersionUID	= 334295083049697482L;

	/**
	 * Stays 0 unless setReasonCode is called; the constructor sets only the message.
	 */
	private int iReasonCode = 0;
	
	/**
	 * Constructor
	 * 
	 * @param strMessage String
	 */
	public SDFRestartException(String strMessage) {
		super(strMessage);
	}
	
	public int getReasonCode () { return iReasonCode; }
	
	public void setReasonCode(int iRC) { iReasonCode = iRC; }
	
}
