package com.ibm.dnq.comibmdniheader.impl;

/**
 * Where the sections lie in the header document. The header is kept as
 * <code>&lt;Root&gt;&lt;MQRFH2&gt;&lt;ComIbmDni&gt;...&lt;/ComIbmDni&gt;&lt;/MQRFH2&gt;&lt;Environment&gt;&lt;ComIbmDni&gt;&lt;Dnq&gt;...</code>:
 * the MQ header folder of the message and the DNQ part of its environment. {@link #toString()}
 * gives the absolute XPath of a section, or the element name of a Properties subsection.
 */
public enum HeaderSchema
{
	MQ_DNI("/Root/MQRFH2/ComIbmDni"),
	MQ_DNI_MSGINFO("/Root/MQRFH2/ComIbmDni/MsgStandardInfo"),
	MQ_DNI_HISTORY("/Root/MQRFH2/ComIbmDni/History"),
	MQ_DNI_DNQ("/Root/MQRFH2/ComIbmDni/Dnq"),
	MQ_DNI_DNQ_ER("/Root/MQRFH2/ComIbmDni/Dnq/ER"),
	ENV_DNI_DNQ("/Root/Environment/ComIbmDni/Dnq"),
	ENV_DNI_DNQ_ER("/Root/Environment/ComIbmDni/Dnq/ER"),
	ENV_DNI_DNQ_PROPS("/Root/Environment/ComIbmDni/Dnq/Properties"),
	PROPERTIES("Properties"),
	MSIF("MSIF"),
	FUNDS("DNIFUNDS"),
	ENI("DNIENI"),
	FIN("DNIFIN"),
	ER("ER");

	private final String path;

	private HeaderSchema(String path)
	{
		this.path = path;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
