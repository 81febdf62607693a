package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.use.SafeDateFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.ListMessagesPageSpec;
import com.ibm.dnq.queue.MsgAttribsDNIENI;
import com.ibm.dnq.queue.MsgAttribsDNIFIN;
import com.ibm.dnq.queue.MsgAttribsDNIFUNDS;
import com.ibm.dnq.queue.MsgAttribsGeneral;
import com.ibm.dnq.queue.QcMsgAttribsBackend;
import com.ibm.dnq.queue.QcMsgListItem;
import com.ibm.dnq.topology.LocalAddress;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Utility class for converting message list items and lists to a JSON string.
 * This is basically a JSON (de)serializer for communication between the back end and
 * the web (javascript) client. The class is not meant to be extended,
 * all methods and fields are static.
 */
public class MsgListJsonConverter {
  private static final String CLS = MsgListJsonConverter.class.getName();
  private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(CLS);

  private MsgListJsonConverter() {
  }

  /**
   * enum for JSON attribute names or keys of members of a message list item
   * (QcMsgListItem).
   */
  public static enum MsgDataMK implements JsonMemberKey {
    msgid, msgdom, msgtype, msgdir, laddr, raddr, posdup,
    updated, description, boundary,
    actions, lowlight, lock,
    DNIFIN, DNIFUNDS, DNIENI;


    /**
     * The constant name is the JSON member name, so renaming a constant changes the text the web
     * client reads.
     */
    @Override
    public final String getMemberName() {
      return name();
    }


    /** enum for JSON attribute names of the lock member of a message */
    public static enum MkLock implements JsonMemberKey {
      own, lockUser, lockTime;

      @Override
      public final String getMemberName() {
        return name();
      }
    }//enum


    public static enum MkDNIFIN implements JsonMemberKey {
      amount, curr, valueDate,
      prio, session, isn, osn,
      appref;

      @Override
      public final String getMemberName() {
        return name();
      }
    }//enum


    public static enum MkDNIFUNDS implements JsonMemberKey {
      secid, secstd, units,
      valueDate, orderref;

      @Override
      public final String getMemberName() {
        return name();
      }
    }//enum


    public static enum MkDNIENI implements JsonMemberKey {
      caseid, caseCreator;

      @Override
      public final String getMemberName() {
        return name();
      }
    }//enum
  }//enum


  /** enum for JSON attribute names or keys of members of the msg list setup bean */
  public static enum MsgListSetupMK implements JsonMemberKey {
    columns, buttons, actions,
    noComment, isoDateTime, isoAmount,
    pageSize, cursor;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names of a business action definition */
  public static enum MsgListBusinessActionMK implements JsonMemberKey {
    key, custom, label, multiSelect;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for an action request */
  public static enum ActionRequestMK implements JsonMemberKey {
    action, msgids, comment;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for the result of an action request */
  public static enum ActionResultMK implements JsonMemberKey {
    result, location, item, drops, updates, printout;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum values for the result type of an action request */
  public static enum ActionResultType {
    /**
     * These names are sent as the result value, as convertResultRedirect does with redirect.
     */
    ok, failed, redirect;
  }


  /** enum for JSON attribute names for a local address */
  public static enum LocalAddressMK implements JsonMemberKey {
    address, format, key, dispName;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for a currency */
  public static enum CurrencyMK implements JsonMemberKey {
    isoCode, isoName;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for the page control section */
  public static enum PageControlMK implements JsonMemberKey {
    enableFirst, enablePrevious, enableNext, enableLast,
    currentPage, totalPages, totalPagesTag,
    pageReset, cursor;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for a page selection request received from the web client */
  public static enum PageSelectMK implements JsonMemberKey {
    /**
     * These are the keys read by stringToPageSelect, and they must match the names the client
     * posts.
     */
    page, direction, boundary, pageSize,
    currentPage, totalPages, totalPagesTag,
    isRefresh;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for the "fill to at least" action */
  public static enum ItemsSelectMK implements JsonMemberKey {
    count, boundary;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum


  /** enum for JSON attribute names for the response for a "fill to at least" action */
  public static enum ItemsResultMK implements JsonMemberKey {
    atEnd, items;

    @Override
    public final String getMemberName() {
      return name();
    }
  }//enum



  /** "date time in ms" formatter (ISO time) */
  private static final SafeDateFormat DATE_TIME_MS_FORMAT =
      new SafeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  /** "date time" formatter (ISO time) */
  private static final SafeDateFormat DATE_TIME_FORMAT =
      new SafeDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /** "date" formatter (ISO time, date only) */
  private static final SafeDateFormat DATE_FORMAT =
      new SafeDateFormat("yyyy-MM-dd");



  /**
   * Makes sure that there is the specified amount of free space in the buffer.
   * If there is not enough free space it resizes the buffer.
   *
   * @param sb the string buffer or <code>null</code> to be created
   * @param freelen the required amount of free space
   * @return the given instance, or a new instance when the given one was <code>null</code>,
   *  never <code>null</code>
   */
  public static StringBuilder ensureSpace(StringBuilder sb, int freelen) {
    // A non-positive request reserves nothing, but a null buffer is still replaced so that callers
    // can always append.
    if (freelen <= 0) {
      return
          (sb != null) ?
              sb :
              new StringBuilder();
    }

    if (sb == null) {
      sb = new StringBuilder(freelen);

    } else {
      // Capacity counts from the current length, so existing content does not eat into the free
      // space. If the sum overflows int, ensureCapacity receives a negative value and takes no
      // action.
      sb.ensureCapacity(sb.length() + freelen);
    }

    return sb;
  }


  /**
   * Appends JSON data for a list of message list items to the string buffer,
   * as a JSON array.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param msglist the list of message items
   * @param actionmap maps message numeral IDs to the actions that apply to the messages,
   *  or <code>null</code> for representing no available actions for any of the messages
   * @param marked the set of messages that are to be marked as "new" (low lighted), or
   *  <code>null</code> for not marking any messages
   * @param currmap the mapping of ISO currency codes to number of digits,
   *  or <code>null</code> for rendering all amounts with 2 digits
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertMessageList(StringBuilder sb,
      java.util.List<? extends QcMsgListItem> msglist,
      java.util.Map<Long, ? extends Collection<? extends MessageAction>> actionmap,
      java.util.Set<? extends MessageID> marked, java.util.Map<String, Integer> currmap) {
    if (msglist == null) {
      throw new NullPointerException("List of QcMsgListItem");
    }

    // This reserves 2 for the brackets plus 501 per item, which is the 500 estimated by
    // convertMsgListItem and one comma. For example, 20 items reserve 10,022 characters. It is
    // only a capacity hint, never a limit.
    final int estlen = 2 + 501 * msglist.size();
    sb = ensureSpace(sb, estlen);

    sb.append('[');
    for (QcMsgListItem item : msglist) {
      if (item == null) {
        // null entries are rendered as JSON null
        sb.append("null");

      } else {
        java.util.Collection<? extends MessageAction> actions = null;
        if (actionmap != null) {
          // The map is keyed by the numeral, not the MessageID. An item without an entry gets no
          // actions member at all.
          actions = actionmap.get(item.getMessageID().getNumeral());
        }

        boolean lowlight = (marked != null) && marked.contains(item.getMessageID());
        convertMsgListItem(sb, item, actions, lowlight, currmap);
      }
      sb.append(',');
    }//for

    // Every element, null ones included, left a trailing comma, so the array is closed through
    // JSONizer.closeArray. Methods here that leave no trailing comma close with a plain brace
    // instead.
    JSONizer.closeArray(sb);
    return sb;
  }


  /**
   * Appends JSON data for a message list item to the string buffer.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param item the message item to be converted, must not be <code>null</code>
   * @param actions the array of actions to display in the action column,
   *  or <code>null</code> to display no actions
   * @param lowlight indicates whether the message is to be rendered with low emphasis,
   *  e.g. when it is a new message since the user last visited the list
   * @param currmap the mapping of ISO currency codes to number of digits,
   *  or <code>null</code> for rendering all amounts with 2 digits
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertMsgListItem(StringBuilder sb,
      QcMsgListItem item, Collection<? extends MessageAction> actions,
      boolean lowlight, java.util.Map<String, Integer> currmap) {
    if (item == null) {
      throw new NullPointerException("QcMsgListItem");
    }

    final int estlen = 500;
    sb = ensureSpace(sb, estlen);

    sb.append('{');
    JSONizer.addSimple(sb, MsgDataMK.msgid, String.valueOf(item.getMessageID().getNumeral()));
    sb.append(',');
    JSONizer.addSimple(sb, MsgDataMK.msgdom, item.getMessageDomainID().getName());
    sb.append(',');
    JSONizer.addSimple(sb, MsgDataMK.msgtype, item.getMessageTypeID().getType());
    sb.append(',');

    // Without general attributes, msgdir, laddr, raddr and posdup are left out altogether rather
    // than written as null.
    if (item.getGeneral() != null) {
      // appending common attributes
      MsgAttribsGeneral general = item.getGeneral();

      addDirectionNN(sb, MsgDataMK.msgdir, general.getDirection());
      sb.append(',');

      addAddressNN(sb, MsgDataMK.laddr, general.getLocalAddressID());
      sb.append(',');
      addAddressNN(sb, MsgDataMK.raddr, general.getRemoteAddressID());
      sb.append(',');

      // A null possible-duplicate flag is rendered as false.
      JSONizer.addBoolean(sb, MsgDataMK.posdup, general.getPossibleDuplicate() == Boolean.TRUE);
      sb.append(',');
    }//if

    if (item.getBackend() != null) {
      // back end related attribs
      QcMsgAttribsBackend backend = item.getBackend();

      // The store time carries milliseconds, unlike lockTime, which uses DATE_TIME_FORMAT.
      JSONizer.addString(sb, MsgDataMK.updated, DATE_TIME_MS_FORMAT.format(backend.getStoreTime()));
      sb.append(',');

      if (backend.getBoundarySpec() != null) {
        JSONizer.addString(sb, MsgDataMK.boundary, backend.getBoundarySpec());
        sb.append(',');
      }

      if (backend.getDescription() != null) {
        JSONizer.addString(sb, MsgDataMK.description, backend.getDescription());
        sb.append(',');
      }
    }//if

    if (actions != null) {
      JSONizer.appendName(sb, MsgDataMK.actions);
      appendActions(sb, actions);
      sb.append(',');
    }

    JSONizer.addBoolean(sb, MsgDataMK.lowlight, lowlight);
    sb.append(',');

    // lock is written only for locked messages, so an unlocked item has no lock member here.
    // convertMsgListActionMap instead sends an empty object.
    if ((item.getBackend() != null) && item.getBackend().isLocked()) {
      JSONizer.appendName(sb, MsgDataMK.lock);
      appendLockInfo(sb, item.getBackend());
      sb.append(',');
    }


    // At most one type-specific section is written, with DNIFIN taking precedence over DNIFUNDS
    // and DNIENI. No comma follows it, so closeObject gets either that section or the trailing
    // comma left after lowlight.
    if (item.getDNIFIN() != null) {
      JSONizer.appendName(sb, MsgDataMK.DNIFIN);
      appendDNIFIN(sb, item.getDNIFIN(), currmap);

    } else if (item.getDNIFUNDS() != null) {
      JSONizer.appendName(sb, MsgDataMK.DNIFUNDS);
      appendDNIFUNDS(sb, item.getDNIFUNDS());

    } else if (item.getDNIENI() != null) {
      JSONizer.appendName(sb, MsgDataMK.DNIENI);
      appendDNIENI(sb, item.getDNIENI());
    }

    JSONizer.closeObject(sb);
    return sb;
  }


  /**
   * Appends JSON data for actions that can be performed on messages,
   * as a JSON object keyed by the message numeral IDs.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param actionmap maps message IDs to the actions that apply to the messages
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertMsgListActionMap(StringBuilder sb,
      java.util.Map<MessageID, ? extends Collection<? extends MessageAction>> actionmap) {
    if (actionmap == null) {
      throw new NullPointerException("Map from MessageID to actions");
    }

    // This reserves 80 characters per entry, so 50 entries reserve 4,000.
    final int estlen = 80 * actionmap.size();
    sb = ensureSpace(sb, estlen);

    sb.append('{');
    for (java.util.Map.Entry<MessageID, ? extends Collection<? extends MessageAction>> entry : actionmap.entrySet()) {
      // JSON object keys must be strings, so the numeral is quoted here. In a list item the same
      // numeral is written unquoted as msgid.
      JSONizer.appendString(sb, String.valueOf(entry.getKey().getNumeral()));
      sb.append(":{");
      JSONizer.appendName(sb, MsgDataMK.actions);
      appendActions(sb, entry.getValue());
      sb.append(',');
      JSONizer.appendName(sb, MsgDataMK.lock);
      sb.append("{}");  // empty object which means it is not locked
      sb.append("},");
    }//for

    JSONizer.closeObject(sb);
    return sb;
  }


  /**
   * Contributes actions information to the message list item JSON object.
   *
   * @param sb the buffer to which the JSON data is to be <em>APPENDED</em>
   * @param actions the actions available for the message
   */
  protected static void appendActions(StringBuilder sb,
      Collection<? extends MessageAction> actions) {
    sb.append('[');

    // A null collection yields an empty array, the same as an empty one.
    if (actions != null) {
      for (MessageAction act : actions) {
        JSONizer.appendSimple(sb, act.getKey());
        sb.append(',');
      }
    }//if

    JSONizer.closeArray(sb);
  }


  /** Appends the lock information to the JSON text buffer. */
  protected static void appendLockInfo(StringBuilder sb, QcMsgAttribsBackend backend) {
    sb.append('{');
    // An unlocked backend produces {}, the same not-locked marker used in convertMsgListActionMap.
    if (backend.isLocked()) {
      JSONizer.addBoolean(sb, MsgDataMK.MkLock.own, backend.isLockUserSelf());
      sb.append(',');

      JSONizer.addString(sb, MsgDataMK.MkLock.lockUser, backend.getLockUser());
      sb.append(',');

      String ltime = null;
      // ltime stays null when no lock time is set and is passed on as such. The lock time has
      // seconds precision only, unlike the updated member.
      if (backend.getLockTime() != null) {
        ltime = DATE_TIME_FORMAT.format(backend.getLockTime());
      }

      JSONizer.addString(sb, MsgDataMK.MkLock.lockTime, ltime);
    }

    // A plain brace is enough here because lockTime is not followed by a comma.
    sb.append("}");
  }


  /**
   * Appends type specific data to the JSON message list item for a DNIFIN message.
   *
   * @param sb the buffer to which the JSON data is to be <em>APPENDED</em>
   * @param attribs the type specific attributes of the message
   * @param currmap the mapping of ISO currency codes to number of digits,
   *  or <code>null</code> for rendering all amounts with 2 digits
   */
  protected static void appendDNIFIN(StringBuilder sb,
      MsgAttribsDNIFIN attribs, java.util.Map<String, Integer> currmap) {
    // The caller has already appended the member name, so a null attribute object must still
    // produce a value, here JSON null.
    if (attribs == null) {
      sb.append("null");
      return;

    } else {
      sb.append('{');
    }

    if (attribs.getAmount() != null) {
      // The amount is scaled to its currency's digit count before rendering, so 5 in a 2-digit
      // currency goes out as 5.00.
      BigDecimal amount = scaleAmount(attribs.getAmount(), attribs.getCurrency(), currmap);
      // using JSONizer.addSimple(...) so that the value is not quoted
      JSONizer.addSimple(sb, MsgDataMK.MkDNIFIN.amount, String.valueOf(amount));
      sb.append(',');
    }

    if (attribs.getCurrency() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFIN.curr, attribs.getCurrency());
      sb.append(',');
    }

    if (attribs.getValueDate() != null) {
      String vd = DATE_FORMAT.format(attribs.getValueDate());
      JSONizer.addString(sb, MsgDataMK.MkDNIFIN.valueDate, vd);
      sb.append(',');
    }

    if (attribs.getPriority() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFIN.prio, attribs.getPriority());
      sb.append(',');
    }
    if (attribs.getSession() != null) {
      JSONizer.appendName(sb, MsgDataMK.MkDNIFIN.session);
      // session, isn and osn are appended as raw values without quoting.
      sb.append(attribs.getSession()).append(',');
    }
    if (attribs.getISN() != null) {
      JSONizer.appendName(sb, MsgDataMK.MkDNIFIN.isn);
      sb.append(attribs.getISN()).append(',');
    }
    if (attribs.getOSN() != null) {
      JSONizer.appendName(sb, MsgDataMK.MkDNIFIN.osn);
      sb.append(attribs.getOSN()).append(',');
    }

    if (attribs.getApplicationReference() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFIN.appref, attribs.getApplicationReference());
      sb.append(',');
    }

    JSONizer.closeObject(sb);
  }//appendDNIFIN


  /**
   * Appends type specific data to the JSON message list item for a DNIFUNDS message.
   *
   * @param sb the buffer to which the JSON data is to be <em>APPENDED</em>
   * @param attribs the type specific attributes of the message
   */
  protected static void appendDNIFUNDS(StringBuilder sb, MsgAttribsDNIFUNDS attribs) {
    if (attribs == null) {
      sb.append("null");
      return;

    } else {
      sb.append('{');
    }

    if (attribs.getSecurityID() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFUNDS.secid, attribs.getSecurityID());
      sb.append(',');
    }
    if (attribs.getSecurityStandard() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFUNDS.secstd, attribs.getSecurityStandard());
      sb.append(',');
    }

    if (attribs.getUnits() != null) {
      JSONizer.addSimple(sb, MsgDataMK.MkDNIFUNDS.units, String.valueOf(attribs.getUnits()));
      sb.append(',');
    }

    if (attribs.getValueDateTime() != null) {
      // Only the date part of the value date-time is rendered, and the time is dropped.
      String vd = DATE_FORMAT.format(attribs.getValueDateTime());
      JSONizer.addString(sb, MsgDataMK.MkDNIFUNDS.valueDate, vd);
      sb.append(',');
    }

    if (attribs.getOrderReference() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIFUNDS.orderref, attribs.getOrderReference());
      sb.append(',');
    }

    JSONizer.closeObject(sb);
  }//appendDNIFUNDS


  /**
   * Appends type specific data to the JSON message list item for a DNIENI message.
   *
   * @param sb the buffer to which the JSON data is to be <em>APPENDED</em>
   * @param attribs the type specific attributes of the message
   */
  protected static void appendDNIENI(StringBuilder sb, MsgAttribsDNIENI attribs) {
    if (attribs == null) {
      sb.append("null");
      return;
    }

    sb.append('{');

    if (attribs.getCaseID() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIENI.caseid, attribs.getCaseID());
      sb.append(',');
    }

    if (attribs.getCaseCreator() != null) {
      JSONizer.addString(sb, MsgDataMK.MkDNIENI.caseCreator, attribs.getCaseCreator());
      sb.append(',');
    }

    JSONizer.closeObject(sb);
  }//appendDNIENI



  /**
   * Appends JSON data for requesting a redirection to the given location.
   * The generated JSON text is surrounded with curly braces.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param location the URI of the location to redirect to, must not be <code>null</code>
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertResultRedirect(StringBuilder sb, String location) {
    if (location == null) {
      throw new NullPointerException("location");
    }

    // 60 characters cover the result member and the punctuation around the location.
    final int estlen = 60 + location.length();
    sb = ensureSpace(sb, estlen);

    sb.append('{');
    JSONizer.addSimple(sb, ActionResultMK.result, ActionResultType.redirect.name());
    sb.append(',');
    JSONizer.addString(sb, ActionResultMK.location, location);
    // No trailing comma was left, so a plain brace closes the object.
    sb.append('}');

    return sb;
  }


  /**
   * Appends JSON data for a collection of message IDs to the string buffer,
   * as a JSON array of message numerals.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param midcoll the collection of message IDs to convert to a JSON array
   *  (usually a set), must not be <code>null</code> but can be empty
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertMessageIDs(StringBuilder sb,
      Collection<? extends MessageID> midcoll) {
    if (midcoll == null) {
      throw new NullPointerException("Collection of MessageID");
    }

    // This reserves 2 for the brackets plus 7 per ID, so 100 IDs reserve 702.
    final int estlen = 2 + 7 * midcoll.size();
    sb = ensureSpace(sb, estlen);

    sb.append('[');
    for (MessageID mid : midcoll) {
      sb.append(mid.getNumeral()).append(',');
    }

    JSONizer.closeArray(sb);
    return sb;
  }


  /**
   * Appends JSON data for a collection of actions (definitions) to the string buffer,
   * as a JSON array.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param actions the collection of actions to convert to a JSON array
   *  (usually an ordered list), must not be <code>null</code> but can be empty
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertActionDefinitions(StringBuilder sb,
      Collection<? extends MessageAction> actions) {
    if (actions == null) {
      throw new NullPointerException("Collection of MessageAction");
    }

    final int estlen = 2 + 80 * actions.size();
    sb = ensureSpace(sb, estlen);

    sb.append('[');

    for (MessageAction act : actions) {
      sb.append('{');
      JSONizer.addString(sb, MsgListBusinessActionMK.key, act.getKey());
      sb.append(',');
      JSONizer.addBoolean(sb, MsgListBusinessActionMK.custom, act.isCustomAction());

      // label is written only for custom actions, so other actions send just key, custom and
      // multiSelect.
      if (act.isCustomAction()) {
        sb.append(',');
        JSONizer.addString(sb, MsgListBusinessActionMK.label, act.getCustomLabel());
      }

      sb.append(',');
      JSONizer.addBoolean(sb, MsgListBusinessActionMK.multiSelect, act.isBatchExecutable());

      sb.append("},");
    }//for

    JSONizer.closeArray(sb);
    return sb;
  }


  /**
   * Appends JSON data for a collection of local addresses to the string buffer.
   * This method is similar to convertActionDefinitions.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param laddrcoll the collection of local addresses to convert to a JSON array
   *  (usually a sorted list), must not be <code>null</code> but can be empty
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertLocalAddresses(StringBuilder sb,
      Collection<? extends LocalAddress> laddrcoll) {
    if (laddrcoll == null) {
      throw new NullPointerException("Collection of LocalAddress");
    }

    final int estlen = 2 + 150 * laddrcoll.size();
    sb = ensureSpace(sb, estlen);

    sb.append('[');

    for (LocalAddress laddr : laddrcoll) {
      sb.append('{');
      JSONizer.addString(sb, LocalAddressMK.address, laddr.getID().getAddress());

      // Optional members are prefixed with a comma so that none dangles when they are left out.
      // The entry itself still ends with a comma for closeArray.
      if (laddr.getAddressFormat() != null) {
        sb.append(',');
        JSONizer.addSimple(sb, LocalAddressMK.format, laddr.getAddressFormat().name());
      }

      sb.append(',');
      JSONizer.addString(sb, LocalAddressMK.key, laddr.getKey());

      if (laddr.getDisplayName() != null) {
        sb.append(',');
        JSONizer.addString(sb, LocalAddressMK.dispName, laddr.getDisplayName());
      }

      sb.append("},");
    }//for

    JSONizer.closeArray(sb);
    return sb;
  }


  /**
   * Appends JSON data for a collection of currencies to the string buffer.
   * Each currency is rendered as an object holding only its ISO code.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param currcoll the collection of currency codes to convert to a JSON array,
   *  must not be <code>null</code> but can be empty
   * @return the argument string buffer or a new one, with the JSON representation appended
   */
  public static StringBuilder convertCurrencies(StringBuilder sb,
      Collection<? extends String> currcoll) {
    if (currcoll == null) {
      throw new NullPointerException("Collection of Currency");
    }

    final int estlen = 2 + 16 * currcoll.size();
    sb = ensureSpace(sb, estlen);

    sb.append('[');

    for (String curr : currcoll) {
      sb.append('{');
      JSONizer.addSimple(sb, CurrencyMK.isoCode, curr);
      sb.append("},");
    }//for

    JSONizer.closeArray(sb);
    return sb;
  }


  /**
   * Constructs a JSON text representation for the given page control data.
   * The returned text starts with an opening curly brace "{" and ends with a closing one.
   *
   * @param sb the string buffer or <code>null</code> for allocating a new one
   * @param pagectrl the page control bean to render the JSON text for
   * @return the argument string buffer or a new one, with the JSON representation appended
   *
   * @throws NullPointerException if either the page control itself or the contained page
   *  position instance are <code>null</code>
   */
  public static StringBuilder convertPageControl(StringBuilder sb, MsgListPageControl pagectrl) {
    // Both checks run before anything is appended, so a failure leaves the buffer untouched.
    if (pagectrl == null) {
      throw new NullPointerException("MsgListPageControl");

    } else if (pagectrl.getPagePosition() == null) {
      throw new NullPointerException("MsgListPageControl.getPagePosition()");
    }

    final int estlen = 200;
    sb = ensureSpace(sb, estlen);

    sb.append('{');
    JSONizer.addBoolean(sb, PageControlMK.enableFirst, pagectrl.getEnableFirst());
    sb.append(',');
    JSONizer.addBoolean(sb, PageControlMK.enablePrevious, pagectrl.getEnablePrevious());
    sb.append(',');
    JSONizer.addBoolean(sb, PageControlMK.enableNext, pagectrl.getEnableNext());
    sb.append(',');
    JSONizer.addBoolean(sb, PageControlMK.enableLast, pagectrl.getEnableLast());

    MsgListPagePosition pagepos = pagectrl.getPagePosition();

    sb.append(',');
    JSONizer.appendName(sb, PageControlMK.currentPage);
    sb.append(pagepos.getCurrentPage());

    sb.append(',');
    JSONizer.appendName(sb, PageControlMK.totalPages);
    sb.append(pagepos.getTotalPages());

    sb.append(',');
    JSONizer.appendName(sb, PageControlMK.totalPagesTag);
    sb.append(pagepos.getTotalPagesTag());

    if (pagectrl.getPageReset() != null) {
      sb.append(',');
      String value = null;

      switch (pagectrl.getPageReset()) {
        case FIRST:
          value = "First";
          break;
        case LAST:
          value = "Last";
          break;
        default:
          // nothing to do
          break;
      }//switch

      JSONizer.addSimple(sb, PageControlMK.pageReset, value);
    }

    if (pagectrl.getCursor() != null) {
      sb.append(',');
      JSONizer.addString(sb, PageControlMK.cursor, pagectrl.getCursor());
    }

    // Every member after the first is prefixed with a comma, so a plain brace closes the object.
    sb.append('}');
    return sb;
  }


  /**
   * Constructs a page selection from a JSON text representation of it
   * which is received from the web client (via POST data).
   * The text representation starts with an opening curly brace "{" and ends with a closing one,
   * and is in the format that is expected by the JSON parser.
   *
   * @param jsonstring the JSON text representation of the page selection,
   *  can be <code>null</code> or empty
   * @return the page selection, or <code>null</code> if the given argument is
   *  <code>null</code>, empty or can not be parsed
   */
  public static final MsgListPageSelect stringToPageSelect(String jsonstring) {
    // Null or empty input returns null without logging. Only unparsable or invalid input is
    // logged.
    if ((jsonstring == null) || (jsonstring.length() < 1)) {
      return null;
    }

    final String MTH = "stringToPageSelect";
    JsonValue json = null;

    try {
      JsonParser jp = new JsonParser();
      json = jp.parse(jsonstring);

    } catch (java.text.ParseException px) {
      LocException lx = new LocException(MerWebMessages.INVALID_PAGE_SELECTION_0, px);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received page select data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    // A parsable non-object, such as an array or a number, is rejected because members are read by
    // key below.
    if (!json.isObject()) {
      LocException lx = new LocException(MerWebMessages.INVALID_PAGE_SELECTION_0,
          new IllegalArgumentException("JsonValue not an object"));
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received page select data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    MsgListPagePosition pagepos = new MsgListPagePosition();
    MsgListPageSelect pagesel = new MsgListPageSelect();
    pagesel.setPagePosition(pagepos);

    // All members are checked before deciding, so the log names every bad key at once rather than
    // only the first.
    EnumSet<PageSelectMK> bad = EnumSet.noneOf(PageSelectMK.class);

    PageSelectMK mk = PageSelectMK.page;
    JsonValue jv = json.get(mk);
    if (jv.isString()) {
      try {
        // Matching is case-insensitive against the enum constant names. An unknown name throws
        // IllegalArgumentException, which is caught as a RuntimeException and marks the key bad.
        pagepos.update(MsgListPagePosition.NavStep.valueOf(jv.asString().toUpperCase()));

      } catch (RuntimeException rtx) {
        bad.add(mk);
      }

    } else if (jv.isNull()) {
      pagesel.setInitialAccess(true);

    } else {
      bad.add(mk);
    }

    mk = PageSelectMK.direction;
    jv = json.get(mk);
    if (jv.isString()) {
      try {
        pagepos.setDirection(ListMessagesPageSpec.Direction.valueOf(jv.asString().toUpperCase()));

      } catch (RuntimeException rtx) {
        bad.add(mk);
      }

    } else if (jv.isNull()) {
      pagesel.setInitialAccess(true);

    } else {
      bad.add(mk);
    }

    // Only when both page and direction are null is this an initial access. This overrides the
    // true set by either null branch above, so one null field alone does not count, and this line
    // must stay after both checks.
    pagesel.setInitialAccess((json.get(PageSelectMK.page).isNull()) &&
        (json.get(PageSelectMK.direction).isNull()));

    mk = PageSelectMK.boundary;
    jv = json.get(mk);
    if (jv.isString()) {
      pagepos.setBoundary(jv.asString());

    } else if (!jv.isNull()) {
      bad.add(mk);
    }

    mk = PageSelectMK.pageSize;
    jv = json.get(mk);
    // pageSize is mandatory. A null, a non-integer or a value below 1 all make the whole selection
    // invalid.
    if (jv.isNumber() && (jv.asNumber().isInt())) {
      int ps = jv.asNumber().getInt();
      if (ps > 0) {
        pagepos.setPageSize(ps);

      } else {
        bad.add(mk);
      }

    } else {
      bad.add(mk);
    }


    mk = PageSelectMK.currentPage;
    jv = json.get(mk);
    // only positive page numbers are taken over
    if (jv.isNumber() && (jv.asNumber().isInt())) {
      int page = jv.asNumber().getInt();
      if (page > 0) {
        pagepos.setCurrentPage(page);
      }

    } else if (!jv.isNull()) {
      bad.add(mk);
    }


    mk = PageSelectMK.totalPages;
    jv = json.get(mk);
    // unlike currentPage, a total of 0 pages is taken over
    if (jv.isNumber() && (jv.asNumber().isInt())) {
      int pages = jv.asNumber().getInt();
      if (pages >= 0) {
        pagepos.setTotalPages(pages);
      }

    } else if (!jv.isNull()) {
      bad.add(mk);
    }

    mk = PageSelectMK.totalPagesTag;
    jv = json.get(mk);
    // The tag must fit a long. A null tag leaves the page position's own value in place.
    if (jv.isNumber() && (jv.asNumber().isLong())) {
      long tag = jv.asNumber().getLong();
      pagepos.setTotalPagesTag(tag);

    } else if (!jv.isNull()) {
      bad.add(mk);
    }


    mk = PageSelectMK.isRefresh;
    jv = json.get(mk);
    if (jv.isBoolean()) {
      pagesel.setRefresh(jv.asBoolean());

    } else if (!jv.isNull()) {
      bad.add(mk);
    }

    // Any bad member rejects the whole selection, and a partially filled selection is never
    // returned.
    if (!bad.isEmpty()) {
      LocException lx = new LocException(MerWebMessages.INVALID_PAGE_SELECTION_0,
          new IllegalArgumentException(String.valueOf(bad)));
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received page select data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    return pagesel;
  }


  /**
   * Converts a JSON text representation of a "fill to at least" action
   * into a page position instance.
   *
   * @param jsonstring the JSON text representation received from the
   *  web client (via POST data)
   * @return the page position instance, or <code>null</code> if the given JSON
   *  data is invalid or does not request any fetching
   */
  public static final MsgListPagePosition stringToRefillPagePos(String jsonstring) {
    if ((jsonstring == null) || (jsonstring.length() < 1)) {
      return null;
    }

    final String MTH = "stringToRefillPagePos";
    JsonValue json = null;

    try {
      JsonParser jp = new JsonParser();
      json = jp.parse(jsonstring);

    } catch (java.text.ParseException px) {
      LocException lx = new LocException(MerWebMessages.INVALID_PAGE_SELECTION_0, px);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    if (!json.isObject()) {
      LocException lx = new LocException(MerWebMessages.INVALID_PAGE_SELECTION_0,
          new IllegalArgumentException("JsonValue not an object"));
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }

    // A non-numeric count stays -1 and, like 0, returns null without logging, which means nothing
    // is to be fetched.
    int count = -1;
    JsonValue jv = json.get(ItemsSelectMK.count);
    if (jv.isNumber()) {
      count = jv.asNumber().getInt();
    }

    if (count < 1) {
      return null;
    }


    String boundary = json.get(ItemsSelectMK.boundary).asString();
    MsgListPagePosition pagepos = new MsgListPagePosition();
    // The requested item count travels in the page size field.
    pagepos.setPageSize(count);
    pagepos.setBoundary(boundary);

    return pagepos;
  }


  /**
   * Converts a JSON text representation of a message action into a message action request
   * instance, which can be passed to the business logic for the execution of the action.
   *
   * @param jsonstring the JSON text representation received from the
   *  web client (via POST data)
   * @return the message action request instance, or <code>null</code> if the given
   *  JSON data does not contain a valid message action request
   */
  public static final MessageActionRequest stringToActionRequest(String jsonstring) {
    if ((jsonstring == null) || (jsonstring.length() < 1)) {
      return null;
    }

    final String MTH = "stringToActionRequest";
    JsonValue json = null;

    try {
      JsonParser jp = new JsonParser();
      json = jp.parse(jsonstring);

    } catch (java.text.ParseException px) {
      LocException lx = new LocException(MerWebMessages.INVALID_ACTION_REQUEST_0, px);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received action request data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    if (!json.isObject()) {
      LocException lx =
          new LocException(MerWebMessages.INVALID_ACTION_REQUEST_0,
              new IllegalArgumentException("JsonValue not an object"));
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received action request data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    EnumSet<ActionRequestMK> bad = EnumSet.noneOf(ActionRequestMK.class);

    ActionRequestMK mk = ActionRequestMK.action;
    JsonValue jv = json.get(mk);
    String actionkey = null;
    if (jv.isString()) {
      actionkey = jv.asString();

    } else {
      // action is mandatory, and anything but a string makes the request invalid.
      bad.add(mk);
    }

    mk = ActionRequestMK.msgids;
    jv = json.get(mk);
    java.util.List<MessageID> msgids = null;
    if (jv.isArray()) {
      // The list is sized from the array length so it never has to grow while filling.
      msgids = new ArrayList<MessageID>(jv.asArray().getLength());

      for (JsonValue item : jv.asArray()) {
        // A non-integral or too large entry marks msgids bad, but the loop goes on with the rest.
        // The EnumSet keeps the key only once.
        if (item.isNumber() && item.asNumber().isLong()) {
          MessageID mid = ModelBuilder.ID.getMessageID(item.asNumber().asLong());
          msgids.add(mid);

        } else {
          bad.add(mk);
        }
      }//for

    } else {
      bad.add(mk);
    }

    mk = ActionRequestMK.comment;
    jv = json.get(mk);
    String comment = null;
    // comment is optional. Null is accepted, while any other non-string type is bad.
    if (jv.isString()) {
      comment = jv.asString();

    } else if (!jv.isNull()) {
      bad.add(mk);
    }

    if (!bad.isEmpty()) {
      LocException lx =
          new LocException(MerWebMessages.INVALID_ACTION_REQUEST_0,
              new IllegalArgumentException(String.valueOf(bad)));
      LogUtil.log(LOGGER, CLS, MTH, lx);
      // logging of the received action request data
      LOGGER.logp(java.util.logging.Level.SEVERE, CLS, MTH, jsonstring);
      return null;
    }


    // A single ID uses the single-message constructor. An empty array, like two or more IDs, uses
    // the list form.
    MessageActionRequest result = null;
    if (msgids == null) {
      result = new MessageActionRequest(actionkey, comment);

    } else if (msgids.size() == 1) {
      result = new MessageActionRequest(actionkey, msgids.get(0), comment);

    } else {
      result = new MessageActionRequest(actionkey, msgids, comment);
    }
    return result;
  }


  /**
   * Adds the string rendering address attribute, just like the JSONizer.addString(...).
   * If the message address ID reference is <code>null</code>, sets the member value
   * to <code>null</code>.
   *
   * @param sb the text buffer for the JSON text representation
   * @param jmk the key for the JSON member, providing the name of the member
   * @param maid the message address ID, can be <code>null</code>
   */
  public static final void addAddress(StringBuilder sb, JsonMemberKey jmk, MessageAddressID maid) {
    String addr =
        (maid != null) ?
            maid.getAddress() :
            null;
    JSONizer.addString(sb, jmk, addr);
  }


  /**
   * Adds the string rendering address attribute, using JSONizer.addStringNN(...).
   * If the message address ID reference is <code>null</code>, passes a
   * <code>null</code> address.
   *
   * @param sb the text buffer for the JSON text representation
   * @param jmk the key for the JSON member, providing the name of the member
   * @param maid the message address ID, can be <code>null</code>
   */
  public static final void addAddressNN(StringBuilder sb, JsonMemberKey jmk, MessageAddressID maid) {
    String addr =
        (maid != null) ?
            maid.getAddress() :
            null;
    JSONizer.addStringNN(sb, jmk, addr);
  }


  /**
   * Adds a string representation of the direction attribute, using
   * "S" for sent messages and "R" for received messages.
   * If the direction is not set, sets the member value to an empty string.
   *
   * @param sb the text buffer for the JSON text representation
   * @param jmk the key for the JSON member, providing the name of the member
   * @param dir the message direction, can be <code>null</code>
   */
  public static final void addDirectionNN(StringBuilder sb,
      JsonMemberKey jmk, MessageDirection dir) {
    // Starting from the empty string keeps the member present even for a null or unmapped
    // direction.
    String d = "";
    if (dir != null) {
      switch (dir) {
        case SEND:
          d = "S";
          break;
        case RECEIVE:
          d = "R";
          break;
        default:
          break;
      }//switch
    }//if

    JSONizer.addString(sb, jmk, d);
  }


  /**
   * Scales the given amount to the number of digits specified for its currency
   * by the currency map provided (2 digits by default). If scaling would require
   * rounding, trailing zeros are stripped instead, with a scale of at least 0.
   *
   * @param amount the amount, must not be <code>null</code>
   * @param currency the currency, can be <code>null</code>
   * @param currmap the mapping of ISO currency codes to number of digits,
   *  or <code>null</code> for rendering all amounts with 2 digits
   * @return the scaled amount, never <code>null</code>
   */
  public static BigDecimal scaleAmount(BigDecimal amount,
      String currency, java.util.Map<String, Integer> currmap) {
    if (amount == null) {
      throw new NullPointerException("BigDecimal");
    }

    Integer digits = null;
    if ((currmap != null) && (currency != null)) {
      // Map keys must be upper case, since the currency is upper-cased before lookup. A null
      // currency or a code missing from the map falls back to 2 digits.
      digits = currmap.get(currency.toUpperCase());
    }

    if (digits == null) {
      digits = 2;
    }

    // With 2 digits, 7 becomes 7.00 and 12.5 becomes 12.50. 1.234 would need rounding, so it falls
    // to the catch and is kept as 1.234, never rounded.
    try {
      // will fail with ArithmeticException when rounding is needed
      amount = amount.setScale(digits);

    } catch (ArithmeticException ax) {
      // stripping away insignificant trailing zeros
      amount = amount.stripTrailingZeros();

      // stripping may result in a negative scale, which is raised to 0
      if (amount.scale() < 0) {
        // This is only reachable with a negative digit count from the map. With -3, 1250 cannot be
        // set, strips to 1.25E+3 and is set back to 1250, which String.valueOf then renders
        // without an exponent.
        amount = amount.setScale(0);
      }
    }

    return amount;
  }//scaleAmount

}//class MsgListJsonConverter
