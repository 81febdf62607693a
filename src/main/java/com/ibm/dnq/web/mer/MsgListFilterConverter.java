package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.ListMessagesFilterCriteria.LockType;
import com.ibm.dnq.queue.ListMessagesFilterCriteria.Priority;
import com.ibm.dnq.queue.ListMessagesFilterCriteria.UserType;
import com.ibm.dnq.queue.ListMessagesFilterCriteriaImpl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Filter codec: turns the JSON form of a message list filter into a {@link MsgListFilter}
 * (criteria plus the raw JSON text, which is what the client gets back on fetchfilter).
 * A member holds one value or an array of values; unknown members are ignored.
 */
public class MsgListFilterConverter {

  private static final String CLS = MsgListFilterConverter.class.getName();

  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Maximum length of filter representation strings. */
  public static final int MAX_JSON_FILTER_LEN = 1024;

  private MsgListFilterConverter() {
    super();
  }

  /** Members of the JSON serialization of filters. */
  public enum FilterSpec implements JsonMemberKey {
    msgdom, msgtype, msgid, laddr, raddr, direction, possdup, lock, lastuser, reference, priority, session, currency;

    public final String getMemberName() {
      return name();
    }
  }

  /** Parses JSON text; null on null, empty or bad input. */
  public static JsonValue parseJson(String json) {
    if (json == null || json.length() < 1)
      return null;
    try {
      return new JsonParser().parse(json);
    } catch (ParseException px) {
      LOGGER.logp(Level.FINE, CLS, "parseJson", json, px);
      return null;
    }
  }

  /**
   * Builds the filter; empty input gives a filter without criteria.
   * @throws LocException text too long or not a JSON object
   */
  public static MsgListFilter stringToFilter(String json) throws LocException {
    final String MTH = "stringToFilter";
    MsgListFilter result = new MsgListFilter();
    if (json == null || json.length() < 1)
      return result;
    if (json.length() > MAX_JSON_FILTER_LEN) {
      LocException lx = new LocException(MerWebMessages.FILTER_TOO_LONG_0);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      throw lx;
    }
    JsonValue jv = parseJson(json);
    if (jv == null || !jv.isObject()) {
      LocException lx = new LocException(MerWebMessages.INVALID_FILTER_SYNTAX_0);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      LOGGER.logp(Level.SEVERE, CLS, MTH, json);
      throw lx;
    }
    ListMessagesFilterCriteriaImpl fc = new ListMessagesFilterCriteriaImpl();
    try {
      fc.setMessageDomain(strings(jv, FilterSpec.msgdom));
      fc.setMessageType(strings(jv, FilterSpec.msgtype));
      fc.setLocalAddress(strings(jv, FilterSpec.laddr));
      fc.setRemoteAddress(strings(jv, FilterSpec.raddr));
      fc.setCurrency(strings(jv, FilterSpec.currency));
      List<String> ids = strings(jv, FilterSpec.msgid);
      if (ids != null) {
        List<Long> lids = new ArrayList<Long>();
        for (String s : ids) lids.add(Long.valueOf(s));
        fc.setMessageID(lids);
      }
      List<String> sess = strings(jv, FilterSpec.session);
      if (sess != null) {
        List<Integer> isess = new ArrayList<Integer>();
        for (String s : sess) isess.add(Integer.valueOf(s));
        fc.setSessionID(isess);
      }
      List<String> dirs = strings(jv, FilterSpec.direction);
      if (dirs != null) {
        EnumSet<MessageDirection> es = EnumSet.noneOf(MessageDirection.class);
        for (String s : dirs) es.add(MessageDirection.valueOf(s));
        fc.setMessageDirection(es);
      }
      List<String> prios = strings(jv, FilterSpec.priority);
      if (prios != null) {
        EnumSet<Priority> es = EnumSet.noneOf(Priority.class);
        for (String s : prios) es.add(Priority.valueOf(s));
        fc.setPriority(es);
      }
      String s = string(jv, FilterSpec.possdup);
      if (s != null) fc.setPossibleDuplicate(Boolean.valueOf(s));
      s = string(jv, FilterSpec.lock);
      if (s != null) fc.setLock(LockType.valueOf(s));
      s = string(jv, FilterSpec.lastuser);
      if (s != null) fc.setLastChangingUser(UserType.valueOf(s));
      fc.setReference(string(jv, FilterSpec.reference));
    } catch (IllegalArgumentException iax) {
      // a bad number or an unknown enum name
      LocException lx = new LocException(MerWebMessages.INVALID_FILTER_SYNTAX_0, iax);
      LogUtil.log(LOGGER, CLS, MTH, lx);
      throw lx;
    }
    result.setCriteria(fc);
    result.setRawData(json);
    return result;
  }

  /** The member's values as strings (one value or an array), null if absent or empty. */
  private static List<String> strings(JsonValue obj, JsonMemberKey key) {
    JsonValue jv = obj.get(key);
    if (jv == null || jv.isNull())
      return null;
    List<String> result = new ArrayList<String>();
    if (jv.isArray()) {
      for (JsonValue v : jv.asArray()) {
        String s = text(v);
        if (s != null) result.add(s);
      }
    } else {
      String s = text(jv);
      if (s != null) result.add(s);
    }
    return result.isEmpty() ? null : result;
  }

  private static String string(JsonValue obj, JsonMemberKey key) {
    List<String> l = strings(obj, key);
    return (l == null) ? null : l.get(0);
  }

  private static String text(JsonValue v) {
    if (v.isString()) return v.asString().length() > 0 ? v.asString() : null;
    if (v.isNumber()) return String.valueOf(v.asNumber().getLong());
    if (v.isBoolean()) return String.valueOf(v.asBoolean());
    return null;
  }
}
