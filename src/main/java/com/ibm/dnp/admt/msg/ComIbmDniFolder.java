/*
 * Plain data holder for one ComIbmDni message folder: the writer version, locale, header fields,
 * properties and a request or response action.
 */
package com.ibm.dnp.admt.msg;

import com.ibm.dnp.jab.common.HeaderFields;

public class ComIbmDniFolder
{
	public static final String FOLDER_NAME = "ComIbmDni";
	public static final String VERSION_1_0 = "1.0";


	// the version of the writer
	public String version = VERSION_1_0;

	public String ou;

	// message locale information
	public String country;
	public String language;
	public String variant;

	public HeaderFields hdrFields;
	public PropertiesFolder properties;
	/**
	 * Either slot can hold any ActionFolder, such as an EventStoreRequest.
	 */
	public ActionFolder functionRequest;
	public ActionFolder functionResponse;

	public String configDataLoc;
}
