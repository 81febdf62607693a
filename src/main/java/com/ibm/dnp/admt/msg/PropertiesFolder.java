/*
 * Wraps the common properties folder carried inside a ComIbmDniFolder.
 */
package com.ibm.dnp.admt.msg;

public class PropertiesFolder
{
	public PropertiesCommonFolder common;
}
