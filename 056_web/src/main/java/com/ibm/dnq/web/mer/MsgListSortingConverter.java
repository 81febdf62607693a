/*
 * Turns a client-supplied JSON sort specification into a MsgListSorting that holds both the raw
 * text and the parsed ListMessagesSortCriteria. stringToSorting checks length and syntax, throwing
 * a logged LocException on failure, then hands the parsed object to jsonToSorting. jsonToSorting
 * maps the sortBy and order members through the SortBy and WhichWay enums. Unknown or missing
 * members are tolerated there and only traced.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.ListMessagesSortCriteriaImpl;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

// size match and convert(s)
public class MsgListSortingConverter {

    private static final String CLS = MsgListSortingConverter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Limit on the raw JSON text in characters, whitespace included; it is checked before parsing,
     * so oversized input never reaches the parser.
     */
    public static final int MAX_JSON_SORTING_LEN = 64;

    private MsgListSortingConverter() { /* non instantiable */ }

    /**
     * Member names of the JSON object; getMemberName returns the constant name, so renaming a
     * constant changes the accepted JSON key.
     */
    public static enum SortSpec implements JsonMemberKey {
        sortBy,
        order;

        public final String getMemberName() { return name(); }
    }

    /**
     * Constant names are the accepted sortBy values and are matched case-sensitively by valueOf,
     * so "valueDate" maps to VALUE_DATE but "valuedate" is not recognised.
     */
    public static enum SortBy {
        msgid(ListMessagesSortCriteria.Criterion.MESSAGE_ID),
        msgdom(ListMessagesSortCriteria.Criterion.MESSAGE_DOMAIN),
        msgtype(ListMessagesSortCriteria.Criterion.MESSAGE_TYPE),
        laddr(ListMessagesSortCriteria.Criterion.LOCAL_ADDRESS),
        raddr(ListMessagesSortCriteria.Criterion.REMOTE_ADDRESS),
        updated(ListMessagesSortCriteria.Criterion.STORE_TIME),
        session(ListMessagesSortCriteria.Criterion.SESSION),
        isn(ListMessagesSortCriteria.Criterion.ISN),
        osn(ListMessagesSortCriteria.Criterion.OSN),
        amount(ListMessagesSortCriteria.Criterion.AMOUNT),
        valueDate(ListMessagesSortCriteria.Criterion.VALUE_DATE),
        reference(ListMessagesSortCriteria.Criterion.REFERENCE);

        private final ListMessagesSortCriteria.Criterion sortCriterion;

        SortBy(ListMessagesSortCriteria.Criterion crit) {
            if (crit == null) throw new NullPointerException("ListMessagesSortCriteria.Criterion");
            sortCriterion = crit;
        }

        public final ListMessagesSortCriteria.Criterion getCriterion() { return sortCriterion; }
    }

    /**
     * Constant names are the accepted order values: "asc" maps to ASCENDING and "desc" to
     * DESCENDING.
     */
    public static enum WhichWay {
        asc(ListMessagesSortCriteria.Order.ASCENDING),
        desc(ListMessagesSortCriteria.Order.DESCENDING);

        private final ListMessagesSortCriteria.Order sortOrder;

        WhichWay(ListMessagesSortCriteria.Order ord) {
            if (ord == null) throw new NullPointerException("ListMessagesSortCriteria.Order");
            sortOrder = ord;
        }

        public final ListMessagesSortCriteria.Order getOrder() { return sortOrder; }
    }

    public static MsgListSorting stringToSorting(String json) throws LocException {
        final String MTH = "stringToSorting";
        MsgListSorting result = new MsgListSorting();
        // Null or empty input is not an error; the returned sorting has neither criteria nor raw
        // data set.
        if ((json == null) || (json.length() < 1)) {
            return result;
        }
        if (json.length() > MAX_JSON_SORTING_LEN) {
            LocException lx = new LocException(MerWebMessages.SORT_ORDER_TOO_LONG_0);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, json);
            throw lx;
        }
        JsonValue jv = null;
        try {
            JsonParser jp = new JsonParser();
            jv = jp.parse(json);
        } catch (ParseException px) {
            LocException lx = new LocException(MerWebMessages.INVALID_SORT_ORDER_SYNTAX_0, px);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, json);
            throw lx;
        }
        // Valid JSON that is not an object, such as an array or a bare string, is rejected here,
        // which also meets the object precondition of jsonToSorting.
        if (!jv.isObject()) {
            LocException lx = new LocException(MerWebMessages.INVALID_SORT_ORDER_SYNTAX_0);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            LOGGER.logp(Level.SEVERE, CLS, MTH, json);
            throw lx;
        }
        // Criteria may be null when sortBy is absent or unknown; the result then still carries the
        // raw text.
        result.setCriteria(jsonToSorting(jv));
        result.setRawData(json);
        return result;
    }

    /**
     * Requires a non-null JSON object; a bad or missing member is traced at FINER and treated as
     * absent rather than failing the call.
     */
    public static ListMessagesSortCriteria jsonToSorting(JsonValue json) {
        final String MTH = "jsonToSorting";
        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) LOGGER.entering(CLS, MTH, json);
        if (json == null) throw new NullPointerException("JsonValue");
        if (!json.isObject()) throw new IllegalArgumentException("JsonValue not an object");

        JsonMemberKey jmk = SortSpec.sortBy;
        JsonValue jv = json.get(jmk);
        SortBy by = null;
        if (jv.isString()) {
            try {
                by = SortBy.valueOf(jv.asString());
            } catch (IllegalArgumentException iax) {
                if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH,
                                          "unknown enum value '" + jv.asString() + "' for: " + jmk);
            }
        } else {
            if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH,
                                      "missing value or bad type '" + jv + "' for: " + jmk);
        }

        jmk = SortSpec.order;
        jv = json.get(jmk);
        WhichWay dir = null;
        if (jv.isString()) {
            try {
                dir = WhichWay.valueOf(jv.asString());
            } catch (IllegalArgumentException iax) {
                if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH,
                                          "unknown enum value '" + jv.asString() + "' for: " + jmk);
            }
        } else {
            if (trcfiner) LOGGER.logp(Level.FINER, CLS, MTH,
                                      "missing value or bad type '" + jv + "' for: " + jmk);
        }

        // Without a usable sortBy the result is null even if order is valid, and a missing order
        // defaults to ascending. {"sortBy":"amount","order":"desc"} gives AMOUNT/DESCENDING,
        // {"sortBy":"isn"} gives ISN/ASCENDING, and {"order":"desc"} gives null.
        ListMessagesSortCriteria result = null;
        if (by != null) {
            if (dir == null) dir = WhichWay.asc;
            result = new ListMessagesSortCriteriaImpl(by.getCriterion(), dir.getOrder());
        }
        if (trcfiner) LOGGER.exiting(CLS, MTH, result);
        return result;
    }
}
