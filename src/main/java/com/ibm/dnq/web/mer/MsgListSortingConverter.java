package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.ListMessagesSortCriteria.Criterion;
import com.ibm.dnq.queue.ListMessagesSortCriteria.Order;
import com.ibm.dnq.queue.ListMessagesSortCriteriaImpl;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sorting implementation codec.
 */
public class MsgListSortingConverter {


  private static final String CLS = MsgListSortingConverter.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);


  /**
   * Maximum length of sorting representation strings.
   */
  public static final int MAX_JSON_SORTING_LEN = 64;


  // ------------------------------------------------------------------------------------------
  //
  //   Constructors
  //

  /**
   * Sorting implementation codec is stateless and holds only static members.
   */
  private MsgListSortingConverter() {

    super();
  }


  // ------------------------------------------------------------------------------------------
  //
  //   Access to object form masks
  //


  /**
   * Enum for members in the JSON serialization of sortings.
   */
  public enum SortSpec implements JsonMemberKey {

    /**
     * The column to sort on.
     * See the mask {@link SortBy}.
     */
    sortBy,

    /**
     * Order of sort. Possible values: <code>asc</code> and <code>desc</code>.
     * See the mask {@link WhichWay}.
     */
    order;


    /**
     * The constant names are the JSON member names, so renaming a constant changes the accepted
     * format.
     */
    public final String getMemberName() {

      return name();
    }


    // end of SortSpec
  }


  /**
   * Enum for the possible <code>sortBy</code> member values in JSON
   * serializations of sortings.
   */
  public enum SortBy {

    /**
     * Sort by Message ID.
     */
    msgid(Criterion.MESSAGE_ID),

    /**
     * Sort by Message Domain.
     */
    msgdom(Criterion.MESSAGE_DOMAIN),

    /**
     * Sort by Message Type.
     */
    msgtype(Criterion.MESSAGE_TYPE),

    /**
     * Sort by Local Address.
     */
    laddr(Criterion.LOCAL_ADDRESS),

    /**
     * Sort by Remote Address.
     */
    raddr(Criterion.REMOTE_ADDRESS),

    /**
     * Sort by last updated time (Date).
     */
    updated(Criterion.STORE_TIME),

    /**
     * Sort by Session ID.
     */
    session(Criterion.SESSION),

    /**
     * Sort by Input Sequence Number.
     */
    isn(Criterion.ISN),

    /**
     * Sort by Output Sequence Number.
     */
    osn(Criterion.OSN),

    /**
     * Sort by Transaction Amount.
     */
    amount(Criterion.AMOUNT),

    /**
     * Sort by Transaction Value Date.
     */
    valueDate(Criterion.VALUE_DATE),

    /**
     * Sort by Transaction Reference Number.
     */
    reference(Criterion.REFERENCE);


    private final Criterion sortCriterion;


    private SortBy(Criterion crit) {

      if (crit == null)
        throw new NullPointerException("ListMessagesSortCriteria.Criterion");
      sortCriterion = crit;
    }


    public final Criterion getCriterion() {

      return sortCriterion;
    }


    // end of SortBy
  }


  /**
   * Enum for the possible <code>order</code> member values in JSON
   * serializations of sortings.
   */
  public enum WhichWay {

    /**
     * Ascending.
     */
    asc(Order.ASCENDING),

    /**
     * Descending.
     */
    desc(Order.DESCENDING);


    private final Order sortOrder;


    private WhichWay(Order ord) {

      if (ord == null)
        throw new NullPointerException("ListMessagesSortCriteria.Order");
      sortOrder = ord;
    }


    public final Order getOrder() {

      return sortOrder;
    }


    // end of WhichWay
  }


  // ------------------------------------------------------------------------------------------
  //
  //   Codec Methods
  //

  /**
   * Returns the Sorting object implementing ascending sorting by Message ID.
   * @throws RuntimeException Wrapping any LocException <code>stringToSorting()</code>
   *   raised for the fixed content.
   */
  public static MsgListSorting getSortingByMessageID() {

    // This fixed text is 32 characters, well under MAX_JSON_SORTING_LEN, and names valid values,
    // so no LocException is expected here.
    String json = "{\"sortBy\":\"msgid\",\"order\":\"asc\"}";
    try {
      return stringToSorting(json);
    } catch (LocException lx) {
      throw new RuntimeException(lx);
    }
  }


  /**
   * Creates a MsgListSorting object from the given plain text.
   * @param json The JSON serialization of the Sorting in the object model
   *   defined by this class.
   *   A <code>null</code> or empty string is acceptable, too - resulting in
   *   a MsgListSorting object without criteria.
   * @return Never <code>null</code>.
   * @throws LocException If the <code>json</code> is too long or unparsable.
   */
  public static MsgListSorting stringToSorting(String json) throws LocException {

    MsgListSorting result = new MsgListSorting();

    if (json == null || json.length() < 1)
      return result; // no exception for no goal

    // The length is checked before parsing, so overlong text is never parsed. The offending text
    // is logged at SEVERE after the exception.
    if (json.length() > MAX_JSON_SORTING_LEN) {
      LocException lx = new LocException(MerWebMessages.SORT_ORDER_TOO_LONG_0);
      LogUtil.log(LOGGER, CLS, "stringToSorting", lx);
      LOGGER.logp(Level.SEVERE, CLS, "stringToSorting", json);

      throw lx;
    }

    JsonValue jv = null;
    try {
      JsonParser jp = new JsonParser();
      jv = jp.parse(json);
    } catch (ParseException px) {
      LocException lx = new LocException(MerWebMessages.INVALID_SORT_ORDER_SYNTAX_0, px);
      LogUtil.log(LOGGER, CLS, "stringToSorting", lx);
      LOGGER.logp(Level.SEVERE, CLS, "stringToSorting", json);

      throw lx;
    }
    if (!jv.isObject()) {
      LocException lx = new LocException(MerWebMessages.INVALID_SORT_ORDER_SYNTAX_0);
      LogUtil.log(LOGGER, CLS, "stringToSorting", lx);
      LOGGER.logp(Level.SEVERE, CLS, "stringToSorting", json);

      throw lx;
    }

    // This may set null criteria if sortBy is missing or unknown. The result is then a sorting
    // without criteria, not an error.
    result.setCriteria(jsonToSorting(jv));

    // The raw text is kept only once it has parsed and fits the length limit.
    result.setRawData(json);
    return result;
  }


  /**
   * Return a ListMessagesSortCriteria, implementing the sorting, given by the JSON object data.
   * <p>
   * All defaulting issues for filling the ListMessagesSortCriteria not found
   * in the given JsonObject live in this method. A missing or unknown
   * <code>order</code> defaults to ascending.
   * @param json The JSON representation of the sorting in the object model defined by this class.
   *   A JSON object is the only thing accepted as parameter.
   * @return The ListMessagesSortCriteria which best fits the JSON, or <code>null</code>
   *   if the <code>sortBy</code> member is missing, not a string or unknown.
   * @throws NullPointerException If the input is a Java <code>null</code> reference.
   * @throws IllegalArgumentException If the parameter is not a JSON object.
   */
  public static ListMessagesSortCriteria jsonToSorting(JsonValue json) {

    final String MTH = "jsonToSorting";
    boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    if (trcfiner)
      LOGGER.entering(CLS, MTH, json);

    if (json == null)
      throw new NullPointerException("JsonValue");
    if (!json.isObject())
      throw new IllegalArgumentException("JsonValue not an object");

    JsonMemberKey jmk = SortSpec.sortBy;
    JsonValue jv = json.get(jmk);
    SortBy by = null;
    // The value must match a SortBy constant name exactly. valueOf is case-sensitive, so "MsgId"
    // counts as unknown and is only traced, not thrown.
    if (jv.isString()) {
      try {
        by = SortBy.valueOf(jv.asString());
      } catch (IllegalArgumentException iax) {
        if (trcfiner)
          LOGGER.logp(Level.FINER, CLS, MTH, "unknown enum value '" + jv.asString() + "' for: " + jmk);
      }
    } else {
      if (trcfiner)
        LOGGER.logp(Level.FINER, CLS, MTH, "missing value or bad type '" + jv + "' for: " + jmk);
    }

    jmk = SortSpec.order;
    jv = json.get(jmk);
    WhichWay dir = null;
    if (jv.isString()) {
      try {
        // An unknown value such as "Asc" is traced and then falls back to ascending below.
        dir = WhichWay.valueOf(jv.asString());
      } catch (IllegalArgumentException iax) {
        if (trcfiner)
          LOGGER.logp(Level.FINER, CLS, MTH, "unknown enum value '" + jv.asString() + "' for: " + jmk);
      }
    } else {
      if (trcfiner)
        LOGGER.logp(Level.FINER, CLS, MTH, "missing value or bad type '" + jv + "' for: " + jmk);
    }

    ListMessagesSortCriteria result = null;
    // The order default applies only when a column was found. Without sortBy the order is ignored
    // and null is returned.
    if (by != null) {
      if (dir == null) {
        dir = WhichWay.asc;
      }
      result = new ListMessagesSortCriteriaImpl(by.getCriterion(), dir.getOrder());
    }

    if (trcfiner)
      LOGGER.exiting(CLS, MTH, result);
    return result;
  }


  // end of MsgListSortingConverter
}
