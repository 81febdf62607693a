package com.ibm.dnq.topology;

public interface OUOptions {

	
	/**
	 * Prefix for URL for retyped-field specification resource paths
	 */
	public final static String RETYPE_FIELDS_PATH_PREFIX = "dnq/mer/";


	//
	//---- Nested Classes
	//
	

	public enum LineWrapMode {
		NO,		// Don't insert a newline
		CHAR;	// Character-based break
	}

	public enum FINRefExtract {
		F108_F20,
		F20;
	}
	

	//
	//---- External accessor
	//
	
	boolean isTTBypass();
	
	LineWrapMode getLineWrapMode();
	
	FINRefExtract getFINRefExtract();
	
	/**
	 * May be null: OUOptionsImpl accepts a null path, and its toString then leaves out the Retype
	 * part.
	 */
	String getRetypeFieldsPath();
}
