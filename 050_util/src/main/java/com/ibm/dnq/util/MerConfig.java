/*
 * Holds fixed name strings for configuration data. Each attribute enum maps its constants to
 * attribute names via denom(), and its static CT field ties the whole enum to one ConfigType,
 * whose denom() gives that type's own name.
 */
package com.ibm.dnq.util;

public final class MerConfig
{
	public static final String COS = "DnqERCos";
	
	/**
	 * A private constructor keeps this constants holder from being instantiated.
	 */
	private MerConfig() {};
	
	public enum QueueCT
	{
		Purpose("Purpose"), ColumnStyle("ColumnStyle"), ActionList("ActionList"), ValidateRM("ValidateRM"),
		AllowDrafts("AllowDrafts"), AllowComments("AllowComments"), 
		/**
		 * Some constant names differ from their strings: UnformattedStyle.denom() returns
		 * "Unformatted" and UseRight returns "USE", so callers need denom(), not name().
		 */
		UnformattedStyle("Unformatted"), UseRight("USE"), TmplAdminRight("TEMPLATEADMIN");
		
		public static final ConfigType CT = ConfigType.Queue;
		
		private final String attrName;
		
		QueueCT(String name) {attrName = name;}
		public final String denom() {return attrName;};
	}
	
	public enum LocalAddressCT
	{
		Address("Address"), AddressType("AddressType"), DispName("DisplayName");
		
		public static final ConfigType CT = ConfigType.LocalAddress;
		
		private final String attrName;

		LocalAddressCT(String name) {attrName = name;}
		public final String denom() {return attrName;};
	}
	
	public enum CustomActionCT
	{
		Label("Label"), UserAction("UserAction"), RoutingType("RoutingType"),
		FlagValidate("Validate"), FlagUserConf("UserConfirmation");
		
		public static final ConfigType CT = ConfigType.CustomAction;
		
		private final String attrName;
		
		CustomActionCT(String name) {attrName = name;}
		public final String denom() {return attrName;};
	}		

	public enum ConfigType
	{
		/**
		 * Queue.denom() returns "DnqERQueue", not "Queue".
		 */
		Queue("DnqERQueue"), LocalAddress("DnqERLocalAddress"), CustomAction("DnqERCustomAction");
		
		private final String ctName;
		
		ConfigType(String name) {ctName = name;}
		public final String denom() {return ctName;};
	}
}
