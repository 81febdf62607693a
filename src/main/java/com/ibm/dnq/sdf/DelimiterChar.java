package com.ibm.dnq.sdf;

/**
 * Simple wrapper class for a delimiter char with a flag marking whether it
 * is currently used.
 * 
 * 
 */
public class DelimiterChar {
	private char delimiter;
	private boolean fUsed;
	private StringBuilder sb = new StringBuilder();

	public DelimiterChar(char c) {
		delimiter = c;
		fUsed = false;
	}

	/**
	 * is the delimiter char currently used?
	 * 
	 * @return true/false
	 */
	public boolean isUsed() {
		return fUsed;
	}

	/**
	 * set the used flag to used
	 */
	public void setUsed() {
		fUsed = true;
	}

	/**
	 * reset the used flag
	 */
	public void clearUsed() {
		fUsed = false;
	}

	/**
	 * get the char as a byte
	 * 
	 * @return char as byte
	 */
	public byte getbyte() {
		return ((byte) delimiter);
	}

	/**
	 * get the actual char value
	 * 
	 * @return char
	 */
	public char getchar() {
		return (delimiter);
	}

	/**
	 * hex <-> char value as string representaion
	 * 
	 */
	@Override
	public String toString() {
		sb.setLength(0);
		// e.g. ',' gives "0x2c"; the hex digits are lower case and not zero-padded.
		sb.append("0x").append(Integer.toHexString(delimiter));
		return (sb.toString());
	}
}
