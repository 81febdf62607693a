/*
 * Contract for a message action: the service name and the action name.
 */
package com.ibm.dnp.admt.msg;

public interface  ActionFolder
{
	public String getService();
	public String getAction();
}
