package com.ibm.dnp.weblib.json;

/**
 * Names a member of a JSON object (typically implemented by an enum of member names).
 */
public interface JsonMemberKey
{
	String getMemberName();
}
