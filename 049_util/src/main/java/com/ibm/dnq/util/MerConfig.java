package com.ibm.dnq.util;

/**
 * The enum constant names differ from the names they store, so configuration lookups must use
 * denom() or the constants, not name() or toString().
 */
public final class MerConfig
{
  public static final String COS = "DnqERCos";

  private MerConfig() { }
  
  /**
   * Type of configuration.
   */
  public static enum ConfigType
  {
    OUOptions("DnqEROUOptions"),
    OURights("DnqEROURights"),
    Queue("DnqERQueue"),
    LocalAddress("DnqERLocalAddress"),
    CustomAction("DnqERCustomAction");

    private final String ctName;
    private ConfigType(String n) { this.ctName = n; }
    /**
     * Returns the stored configuration type name: OUOptions gives "DnqEROUOptions", not
     * "OUOptions".
     */
    public final String denom() { return this.ctName; }
  }
  
  /**
   * Defines the Default Options available per OU.
   */
  public static enum OUOptionsCT
  {
    BypassTT("RMABypassTT"),
    FINRefExtract("FINReferenceExtraction"),
    RetypeFieldsPath("RetypeFieldDefinitionsFile"),
    WrapLines("EditorWrapLines"),
    FieldsUppercase("EditorAllFieldsUppercase");
    
    /**
     * Ties these attributes to their configuration type, so callers can reach both through one
     * enum.
     */
    public static final ConfigType CT = ConfigType.OUOptions;
    /**
     * Holds the same text as ConfigType.OUOptions.denom(); if either changes, the other must
     * change with it.
     */
    public static final String CO = "DnqEROUOptions";
    
    private final String attrName;
    private OUOptionsCT(String n) { this.attrName = n; }
    public final String denom() { return this.attrName; }
  }
  
  /**
   * Defines the OUID prefixes of Message/Interface rights with respect to the object space.
   */
  public static final class MessageRights
  {
    /**
     * Starting sequence of all message/interface configuration type names.
     */
    public static final String CT_PREFIX = "DnqERMessageRights";
    /**
     * Predefined configuration object name that specifies access rights on 
     * all message/interface in an object space.
     */
    public static final String CO = "ALL";
    
    private MessageRights() { }
    
    /**
     * Retrieves the message/interface configuration type name.
     * @param msgdom the message/interface to check access on.
     * @return the message/interface configuration type name.
     */
    public static final String getCT(String msgdom)
    {
      // Plain concatenation with no separator: "ABC" gives "DnqERMessageRightsABC". A null
      // argument becomes the text "null" instead of failing.
      return CT_PREFIX + msgdom;
    }
  }
  
  /**
   * Defines the Message Queues available within the desktop.<br>
   * <ul>
   * <li><strong>Access rights - </strong>
   * Just like an ordinary GUI module, a Queue requires an 'USE' right for access.
   * Each Queue may define additional access rights as needed with respect to
   * Queue operations.
   * </li>
   * </ul>
   */
  public static enum QueueCT
  {
    Purpose("Purpose"),
    ColumnStyle("ColumnStyle"),
    ActionList("ActionList"),
    ActionListRqrOpen("ActionListRequireOpen"),
    ValidateRM("ValidateRM"),
    AllowDrafts("AllowDrafts"),
    AllowComments("AllowComments"),
    UnformattedStyle("Unformatted"),
    /**
     * These last three entries name access rights rather than attributes and are stored in upper
     * case. The USE right is required for any access to a queue.
     */
    UseRight("USE"),
    TmplAdminRight("TEMPLATEADMIN"),
    ChangeLAddrRight("CHANGELOCALADDR");

    /**
     * Links the queue attributes and rights to the Queue configuration type.
     */
    public static final ConfigType CT = ConfigType.Queue;

    private final String attrName;
    private QueueCT(String n) { this.attrName = n; }
    public final String denom() { return this.attrName; }
  }

  /**
   * Live interface definitions.<br>
   * <ul>
   * <li><strong>Address AddressType</strong><br>
   * The Address of the live interface.</li>
   * <li><strong>DisplayName</strong><br>
   * The Label as displayed in the <code>GUI</code>.</li>
   * </ul>
   */
  public static enum LocalAddressCT
  {
    Address("Address"),
    AddressType("AddressType"),
    DispName("DisplayName");

    public static final ConfigType CT = ConfigType.LocalAddress;
    private final String attrName;
    private LocalAddressCT(String n) { this.attrName = n; }
    public final String denom() { return this.attrName; }
  }
  
  /**
   * Custom user actions per message Purpose/Category
   */
  public static enum CustomActionCT
  {
    /**
     * The label as shown in the GUI.
     */
    Label("Label"),
    /**
     * The user action code of this custom user action.
     */
    UserAction("UserAction"),
    /**
     * Routing type of this user action.
     */
    RoutingType("RoutingType"),
    /**
     * <code>boolean</code> whether to run the field value validation of
     * the current queue document as part of the custom user action.
     */
    FlagValidate("Validate"),
    /**
     * <code>boolean</code> whether the custom user action shall be confirmed by user.
     */
    FlagUserConf("UserConfirmation");

    public static final ConfigType CT = ConfigType.CustomAction;
    private final String attrName;
    private CustomActionCT(String a) { this.attrName = a; }
    public final String denom() { return this.attrName; }
  }
}
