package com.ibm.dnp.use;

/**
 * The product variants the code serves; {@link #WHICH} is the one this build is.
 */
public enum Product
{
	DNI, FTM;

	public static final Product WHICH = DNI;
}
