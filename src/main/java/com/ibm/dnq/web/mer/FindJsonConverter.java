/*
 * Translates between JSON and find-message objects in both directions. Incoming request text
 * becomes a FindMessageCriteria carrying a message ID and/or a reference. An outgoing set of
 * FindMessageResultItem becomes a JSON object with a status and an item array.
 * stringToFindCriteria parses the text and hands the tree to jsonToFindCriteria, turning any
 * failure into a LocException after logging the raw input. convertFindResult and convertResultItem
 * continue with the builder returned by MsgListJsonConverter.ensureSpace, so callers, which may
 * pass null, must use the returned builder.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.FindMessageCriteria;
import com.ibm.dnq.queue.FindMessageCriteriaImpl;
import com.ibm.dnq.queue.FindMessageResultItem;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Conversion methods for various find-message-related objects.
 */
public class FindJsonConverter
{
    private static final String CLS = FindJsonConverter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    private FindJsonConverter()
    {
        // no instances needed
    }

    /**
     * Keys read from the incoming criteria object; getMemberName returns the constant's name, so
     * renaming a constant changes the expected JSON key.
     */
    public static enum Criteria
        implements
            JsonMemberKey
    {
        msgid,
        reference,
        ;

        public final String getMemberName() { return name(); }
    }

    /**
     * Top-level keys of the result object written by convertFindResult.
     */
    public static enum FindResultMK
        implements
            JsonMemberKey
    {
        status,
        items,
        ;

        public final String getMemberName() { return name(); }
    }
    
    /**
     * miss for no results, one for a single result, some when all results fit the limit, more when
     * there are more results than the limit.
     */
    public static enum FindResultStatus
    {
        miss,
        one,
        some,
        more,
        ;
    }

    /**
     * status and msgid are written for every item; the rest only for accessible items, and qtype
     * and qid only when the item status is ok.
     */
    public static enum FindResultItemMK
        implements
            JsonMemberKey
    {
        status,
        msgid,      // both
        ref,        // full
        msgdom,     // full
        msgtype,    // full
        qname,      // full
        qpurpose,   // full
        qtype,      // full
        qid,        // full
        ;

        public final String getMemberName() { return name(); }
    }

    /**
     * Chosen in convertResultItem, where denied takes precedence over enroute.
     */
    public static enum FindResultItemStatus
    {
        ok,
        enroute,
        denied,
        ;
    }

    //<<< INCOMING

    public static FindMessageCriteria stringToFindCriteria(String json)
        throws LocException
    {
        final String MTH = "stringToFindCriteria";

        // Null or empty input gives criteria with nothing set rather than an error.
        if (json == null || json.length() < 1)
            return new FindMessageCriteriaImpl();

        JsonValue jv = null;
        // The run-once loop only gives the parse its own block; a ParseException always ends in a
        // throw.
        do // once
        {
            try
            {
                JsonParser jp = new JsonParser();
                jv = jp.parse(json);
            }
            catch(ParseException px)
            {
                // The localized error is logged first, then the raw JSON text separately at
                // SEVERE.
                LocException lx = new LocException(MerWebMessages.INVALID_FIND_SYNTAX_0, px);
                LogUtil.log(LOGGER, CLS, MTH, lx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, json);
                throw lx;
            }
        }
        while (false);

        FindMessageCriteria result = null;
        do // once
        {
            try
            {
                // Runtime failures from conversion, such as non-object input or a non-decimal
                // msgid string, are reported with the same syntax message as parse errors.
                result = jsonToFindCriteria(jv);
            }
            catch(RuntimeException rtx)
            {
                LocException lx = new LocException(MerWebMessages.INVALID_FIND_SYNTAX_0, rtx);
                LogUtil.log(LOGGER, CLS, MTH, lx);
                LOGGER.logp(Level.SEVERE, CLS, MTH, json);
                throw lx;
            }
        }
        while (false);
    
        // jsonToFindCriteria returns null when no criterion was usable, for example {} or
        // {"reference":""}. An empty criteria object is returned instead, so this method never
        // returns null.
        if (result == null)
            result = new FindMessageCriteriaImpl();

        return result;
    }

    /**
     * msgid may be a decimal string or a JSON number; other types are ignored. Returns null if
     * neither msgid nor a non-empty reference was set, for example for {"msgid":true}.
     */
    public static FindMessageCriteria jsonToFindCriteria(JsonValue json)
    {
        final String MTH = "jsonToFindCriteria";
        final boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner)
            LOGGER.entering(CLS, MTH, json);

        if (json == null)
            throw new NullPointerException("JsonValue");
        if (!json.isObject())
            throw new IllegalArgumentException("JsonValue not an object");

        // check id or ref
        int critcount = 0;
        FindMessageCriteriaImpl result = new FindMessageCriteriaImpl();

        Criteria critname = Criteria.msgid;
        JsonValue critvalue = json.asObject().getMember(critname);
        if (critvalue != null)
        {
            Long msgid = null;
            if (critvalue.isString())
            {
                try
                {
                    msgid = Long.valueOf(critvalue.asString(), 10);
                }
                catch(NumberFormatException nfx)
                {
                    if (trcfiner)
                        LOGGER.logp(Level.FINER, CLS, MTH,
                            "invalid string '"+critvalue.asString()+"' for criterion: "+critname, nfx);
                    // A string such as "12a" is traced at FINER and rethrown, and
                    // stringToFindCriteria turns it into a LocException.
                    throw nfx;
                }
            }
            else if (critvalue.isNumber())
            {
                msgid = critvalue.asNumber().asLong();
            }
            if (msgid != null)
            {
                critcount++;
                result.setMessageID(msgid);
            }
            else if (trcfiner)
                LOGGER.logp(Level.FINER, CLS, MTH, "invalid criterion: "+critname);
        }

        critname = Criteria.reference;
        critvalue = json.asObject().getMember(critname);
        if (critvalue != null)
        {
            String ref = critvalue.asString();

            if (ref != null && ref.length() > 0)
            {
                critcount++;
                result.setReference(ref);
            }
            else if (trcfiner)
                LOGGER.logp(Level.FINER, CLS, MTH, "invalid criterion: "+critname);
        }

        // Each usable criterion adds one; {"msgid":"12","reference":"R1"} counts 2 and sets both.
        if (critcount < 1)
            result = null;

        if (trcfiner)
            LOGGER.exiting(CLS, MTH, result);

        return result;
    }

    //<<< OUTGOING

    public static StringBuilder convertFindResult(StringBuilder sb, Set<? extends FindMessageResultItem> result, int limit)
    {
        if (result == null)
            throw new NullPointerException("Set of FindMessageResultItem");

        int count = result.size();
        if (limit > 0 && (count > limit))
            count = limit;
        // Capacity estimate of 20 characters plus 200 per item, for example 1020 for five items.
        int estlen = 20 + (count * 200); // WAG
        sb = MsgListJsonConverter.ensureSpace(sb, estlen);

        FindResultStatus frs = null;
        if (result.isEmpty())
            frs = FindResultStatus.miss;
        else if (result.size() == 1)
            frs = FindResultStatus.one;
        else if (limit <= 0 || result.size() <= limit)
            frs = FindResultStatus.some;
        else
            frs = FindResultStatus.more;

        sb.append('{');
        JSONizer.addSimple(sb, FindResultMK.status, frs.name());

        // The items member is left out entirely when the set is empty.
        if (count > 0)
        {
            sb.append(',');

            JSONizer.appendName(sb, FindResultMK.items);
            sb.append('[');
            // Only the first count items in the set's iteration order are written, so which items
            // appear depends on the set given.
            Iterator<? extends FindMessageResultItem> iter = result.iterator();
            for (int i = 0; i < count; i++)
            {
                FindMessageResultItem fmri = iter.next();
                convertResultItem(sb, fmri);
                // Every item, including the last, is followed by a comma before closeArray ends
                // the array.
                sb.append(',');
            }
            JSONizer.closeArray(sb);
        }

        JSONizer.closeObject(sb);
        return sb;
    }

    /**
     * Writes one item object. An inaccessible item reports denied even when it is en route.
     */
    public static StringBuilder convertResultItem(StringBuilder sb, FindMessageResultItem item)
    {
        if (item == null)
            throw new NullPointerException("FindMessageResultItem");
        int estlen = 200;
        sb = MsgListJsonConverter.ensureSpace(sb, estlen);

        FindResultItemStatus fris = null;
        if (!item.isAccessible())
            fris = FindResultItemStatus.denied;
        else if (item.isEnRoute())
            fris = FindResultItemStatus.enroute;
        else
            fris = FindResultItemStatus.ok;

        sb.append('{');
        JSONizer.addSimple(sb, FindResultItemMK.status, fris.name());

        sb.append(',');
        // The message numeral is written for every item, including denied ones.
        JSONizer.addSimple(sb, FindResultItemMK.msgid, String.valueOf(item.getID().getNumeral()));

        if (!item.isAccessible())
        {
            // Only the status and message ID for inaccessible items; no reference, queue name or other info.
            sb.append('}');
            return sb;
        }

        sb.append(',');
        JSONizer.addString(sb, FindResultItemMK.ref, item.getReference());

        sb.append(',');
        JSONizer.addSimple(sb, FindResultItemMK.msgdom, item.getMessageDomainID().getName());

        sb.append(',');
        JSONizer.addSimple(sb, FindResultItemMK.msgtype, item.getMessageTypeID().getType());

        sb.append(',');
        JSONizer.addSimple(sb, FindResultItemMK.qname, item.getQueueID().getName());

        sb.append(',');
        JSONizer.addSimple(sb, FindResultItemMK.qpurpose, String.valueOf(item.getQueueID().getPurpose().getPurpose()));

        // Items that are en route stop after qpurpose; only ok items also get the queue type
        // character and the full queue ID.
        if (fris == FindResultItemStatus.ok)
        {
            sb.append(',');
            JSONizer.addSimple(sb, FindResultItemMK.qtype, String.valueOf(item.getQueueID().getType().getTypeChar()));

            sb.append(',');
            JSONizer.addSimple(sb, FindResultItemMK.qid, item.getQueueID().toStringID());
        }

        JSONizer.closeObject(sb);
        return sb;
    }
}
