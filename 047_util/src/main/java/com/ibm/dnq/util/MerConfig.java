/*
 * Defines the fixed names used for document-oriented configuration as constants that each carry a
 * string denominator, returned by denom(). ConfigType names the element types. OUOptionsCT,
 * QueueCT, LocalAddressCT and CustomActionCT each name the attributes of one element type. Each of
 * those four holds a static CT pointing back to its ConfigType, so callers can go from an
 * attribute to its element name. MessageRights builds per-domain element names from a shared
 * prefix.
 */
package com.ibm.dnq.util;

/**
 * enumeration for document-oriented (MER) configuration elements.
 * 
 *
 */
public final class MerConfig
{
	// prevent instantiation
	private MerConfig() { }
	
// ====================================================================
	
	/* config-element types:
	 * <ul>
	 * <li>OUOptions
	 * <li>OURights
	 * <li>Queue
	 * <li>LocalAddress
	 * <li>CustomAction
	 * </ul> 
	 */
	public static enum ConfigType {
		 /**
		  * Each constant's argument becomes its denominator; all of them share the "DnqER" prefix,
		  * and callers get the string back through denom().
		  */
		 OUOptions("DnqEROUOptions")
		,OURights("DnqEROURights")
		,Queue("DnqERQueue")
		,LocalAddress("DnqERLocalAddress")
		,CustomAction("DnqERCustomAction");
		
		/**
		 * Set once in the constructor and never changed, so denom() always returns the literal
		 * given in the constant list.
		 */
		private final String ctName;
		
		private ConfigType(final String denominator)
		{
			this.ctName = denominator;
		}
		
		public final String denom()
		{
			return ctName;
		}
	}
// ====================================================================

	/* 
	 * definition of the OU-specific options: */
	
	public static enum OUOptionsCT
	{
		 /**
		  * Attribute names of the OUOptions element; denom() returns the literal, which differs
		  * from the constant name, e.g. WrapLines gives "EditorWrapLines".
		  */
		 BypassTT("RMABypassTT")
		,FINRefExtract("FINReferenceExtraction")
		,RetypeFieldsPath("RetypeFieldDefinitionsFile")
		,WrapLines("EditorWrapLines");
		
		/**
		 * Links these attributes to their element type; CT.denom() yields "DnqEROUOptions".
		 */
		public static final ConfigType CT = ConfigType.OUOptions;
		/**
		 * Repeats the same literal as ConfigType.OUOptions.denom() instead of referring to it, so
		 * changing one string without the other makes the two disagree.
		 */
		public static final String CO = "DnqEROUOptions";
		
		private final String attrName;
		
		private OUOptionsCT(final String denominator)
		{
			this.attrName = denominator;
		}
		
		public final String denom()
		{
			return attrName;
		}
	}
	
// ====================================================================

	/*
	 * definition of the Queue-related configuration: */
	
	public static enum QueueCT
	{
		 /**
		  * Queue attributes; the last three carry right names in upper case and are treated here
		  * as ordinary attributes of the Queue element.
		  */
		 Purpose("Purpose")
		,ColumnStyle("ColumnStyle")
		,ActionList("ActionList")
		,ActionListRqrOpen("ActionListRequireOpen")
		,ValidateRM("ValidateRM")
		,AllowDrafts("AllowDrafts")
		,AllowComments("AllowComments")
		,UnformattedStyle("Unformatted")
		// USE/TEMPLATEADMIN/CHANGELOCALADDR Rights as CT
		,UseRight("USE")
		,TmplAdminRight("TEMPLATEADMIN")
		,ChangeLAddrRight("CHANGELOCALADDR");
		
		/**
		 * Back-reference to the Queue element type, whose denominator is "DnqERQueue".
		 */
		public static final ConfigType CT = ConfigType.Queue;
		
		private final String attrName;
		
		private QueueCT(final String denominator)
		{
			this.attrName = denominator;
		}
		
		public final String denom()
		{
			return attrName;
		}
	}
// ====================================================================

	/*
	 * definition of the LocalAddress-related configuration: */
	
	public static enum LocalAddressCT
	{
		 /**
		  * Attribute names of a LocalAddress element; DispName maps to "DisplayName".
		  */
		 Address("Address")
		,AddressType("AddressType")
		,DispName("DisplayName");
		
		public static final ConfigType CT = ConfigType.LocalAddress;
		
		private final String attrName;
		
		private LocalAddressCT(final String denominator)
		{
			this.attrName = denominator;
		}
		
		public final String denom()
		{
			return attrName;
		}
	}
// ====================================================================

	public static enum CustomActionCT
	{
		 /**
		  * Attribute names of a CustomAction element; the two Flag constants map to "Validate" and
		  * "UserConfirmation".
		  */
		 Label("Label")
		,UserAction("UserAction")
		,RoutingType("RoutingType")
		,FlagValidate("Validate")
		,FlagUserConf("UserConfirmation");
		
		public static final ConfigType CT = ConfigType.CustomAction;
		
		private final String attrName;
		
		private CustomActionCT(final String denominator)
		{
			this.attrName = denominator;
		}
		
		public final String denom()
		{
			return attrName;
		}
	}
// ====================================================================

	public static final String COS = "DnqERCos";
	
	// MER Rights
	
	public static final class MessageRights 
	{
		public static final String CT_PREFIX = "DnqERMessageRights";
		public static final String CO = "ALL";
		
		// prevent instantiation
		private MessageRights() { }
		
		/**
		 * Appends msgdom directly with no separator, e.g. "FIN" gives "DnqERMessageRightsFIN"; by
		 * Java string concatenation a null msgdom gives "DnqERMessageRightsnull".
		 */
		public static final String getCT(final String msgdom)
		{
			return CT_PREFIX + msgdom;
		}
	}
}
