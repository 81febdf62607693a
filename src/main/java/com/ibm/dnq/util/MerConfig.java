/*
 * Holds the string names of configuration types and of their attributes. ConfigType maps each type
 * to its name through denom(), and each nested ...CT enum does the same for one type's attributes,
 * pointing back to that type through its CT constant. MessageRights builds one type name per
 * message domain by appending the domain to a fixed prefix.
 */
package com.ibm.dnq.util;

/**
 * ER specific parts of the configuration.
 */
public final class MerConfig {

	// configuration type enum
	public enum ConfigType {
		OUOptions		("DnqEROUOptions"),
		OURights		("DnqEROURights"),
		Queue			("DnqERQueue"),
		LocalAddress	("DnqERLocalAddress"),
		CustomAction	("DnqERCustomAction");

		private final String ctName;
		ConfigType(String name) {
			this.ctName = name;
		}
		/**
		 * Returns the string given to the constructor, which differs from name(). For example,
		 * OUOptions.denom() gives "DnqEROUOptions", while name() gives "OUOptions".
		 */
		public final String denom() {
			return this.ctName;
		}
	};


	// configuration type constants
	public static final String COS = "DnqERCos";
	public enum OUOptionsCT {
		BypassTT		("RMABypassTT"),
		FINRefExtract	("FINReferenceExtraction"),
		RetypeFieldsPath("RetypeFieldDefinitionsFile"),
		WrapLines		("EditorWrapLines"),
		FieldsUppercase	("EditorAllFieldsUppercase");

		/**
		 * CO holds the same text as CT.denom(), but as a compile-time String constant.
		 */
		public static final ConfigType CT = ConfigType.OUOptions;
		public static final String CO = "DnqEROUOptions";
		private final String attrName;
		OUOptionsCT(String name) {
			this.attrName = name;
		}
		public final String denom() {
			return this.attrName;
		}
	}
	public enum QueueCT {
		Purpose			("Purpose"),
		ColumnStyle		("ColumnStyle"),
		ActionList		("ActionList"),
		ActionListRqrOpen("ActionListRequireOpen"),
		BrowserPrintActionList ("BrowserPrintActionList"),
		ValidateRM		("ValidateRM"),
		AllowDrafts		("AllowDrafts"),
		AllowComments	("AllowComments"),
		UnformattedStyle("Unformatted"),
		CreateDomains	("CreateMessageDomains"),
		CreateLAddrs	("CreateLocalAddresses"),
		CreateMsgTypes	("CreateMessageTypes"),
		UseRight		("USE"),
		TmplAdminRight	("TEMPLATEADMIN"),
		ChangeLAddrRight("CHANGELOCALADDR");

		/**
		 * Links these attribute names to ConfigType.Queue, so a caller holding a QueueCT value can
		 * find the type it belongs to.
		 */
		public static final ConfigType CT = ConfigType.Queue;
		private final String attrName;
		QueueCT(String name) {
			this.attrName = name;
		}
		public final String denom() {
			return this.attrName;
		}
	};
	public enum LocalAddressCT {
		Address			("Address"),
		AddressType		("AddressType"),
		DispName		("DisplayName");

		public static final ConfigType CT = ConfigType.LocalAddress;
		private final String attrName;
		LocalAddressCT(String name) {
			this.attrName = name;
		}
		public final String denom() {
			return this.attrName;
		}
	}
	public enum CustomActionCT {
		Label			("Label"),
		UserAction		("UserAction"),
		RoutingType		("RoutingType"),
		FlagValidate	("Validate"),
		FlagUserConf	("UserConfirmation");

		public static final ConfigType CT = ConfigType.CustomAction;
		private final String attrName;
		CustomActionCT(String name) {
			this.attrName = name;
		}
		public final String denom() {
			return this.attrName;
		}
	}

	public static final class MessageRights {
		public static final String CT_PREFIX = "DnqERMessageRights";
		public static final String CO = "ALL";
		private MessageRights() {
			// static only
		}
		/**
		 * Plain string concatenation: getCT("X") returns "DnqERMessageRightsX". A null msgdom
		 * yields "DnqERMessageRightsnull" rather than throwing.
		 */
		public static final String getCT(String msgdom) {
			return CT_PREFIX + msgdom;
		}
	}


	private MerConfig() {
		// utility class
	}

}
