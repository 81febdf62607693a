/*
 * Plain data holder for broker runtime properties, from queue manager and execution group to
 * schema names, OS type and runtime directory.
 */
package com.ibm.dnp.admt.msg;

public class PropertiesCommonFolder
{
	public String broker;
	public String queueManager;

	public String executionGroup;

	public String messageFlow;

	public String instance;

	public String schemaEvent;
	public String schemaConfig;
	public String service;
	public String cosName;
	public String brokerUID;
	public String lastUpdate;
	public String osType;
	public String runtimeDir;
}
