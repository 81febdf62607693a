package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for processing bits of parameter information used by more
 * than one servlet implementation class.
 *
 */
public final class ParameterUtil {

  //
  //  Static data members
  //

  // the name of this class, for logging and tracing
  private static final String CLS = ParameterUtil.class.getName();
  // the logging facility
  private static final Logger LOGGER = Logger.getLogger(CLS);

  // keys used in GET/POST parameters 
  public static final String PARAM_MESSAGE_IDS = "msgids";

  //
  //  Constructors
  //

  /**
   * Suppress this constructor to prevent external instantiation of this class.
   */
  private ParameterUtil() {
  }

  //
  //  Static methods
  //

  /**
   * Generate a bad request error status, with appropriate details.
   * @param status the status for the request
   */
  public static void badRequestInfo(AjapiStatus status) {
    badRequestInfo(status, null);
  }

  /**
   * Generate a bad request error status, with appropriate details.
   * @param status the status for the request
   * @param info additional details about the bad information (for logging)
   */
  public static void badRequestInfo(AjapiStatus status, String info) {
    final String MTH = "badRequestInfo";
    // The status is failed before the message is built. The message quotes the request URI, so
    // callers can report a 400 without saying which part was bad.
    status.fail(400);
    LocException lx = new LocException(
      MerWebMessages.INVALID_REQUEST_INFO_1
     ,new Object[]{status.scc().getRequest().getRequestURI()}
    );
    // The message is formatted only when FINE logging is enabled, so normal requests skip the
    // formatting cost.
    if (LOGGER.isLoggable(Level.FINE)) {
      if (info == null) {
        // info only changes the log text. When it is null, the formatted message is logged
        // instead. Either way, the status gets the same localized message.
        info = lx.format(null);
      }
      LOGGER.logp(Level.FINE, CLS, MTH, info, lx);
    }
    status.addMessage(lx);
  }

  /**
   * Generate a bad request error status when something is missing from a
   * request, with appropriate details.
   * @param status the status for the request
   * @param fields the array of slash-separated parts for the request
   * @param min the minimum number of slash-separated parts to expect
   */
  public static void assertMinimumFields(AjapiStatus status, String[] fields, int min) {
    final String MTH = "assertMinimumFields";
    // Nothing is returned. The caller must check the status after this call before reading any
    // fields.
    if (fields == null || fields.length < min) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.MISSING_PATH_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
    }
  }

  /**
   * Determine the OrgUnitID from the fields making up the request.
   * @param status the status for the request
   * @param fields the array of slash-separated parts for the request
   * @param ouidx the index within {@code fields} of the OrgUnitID
   * @return the OrgUnitID; null if a failure occurred.
   */
  public static OrgUnitID determineOU(AjapiStatus status, String[] fields, int ouidx) {
    final String MTH = "determineOU";
    // Reading index ouidx needs at least ouidx + 1 parts; for example, index 2 needs length 3. A
    // null array counts as no parts. A part that is present but empty is reported as invalid
    // rather than missing.
    if (fields == null || fields.length <= ouidx) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.MISSING_PATH_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return null;
    } else if (fields[ouidx].length() < 1) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
          MerWebMessages.INVALID_REQUEST_INFO_1
         ,new Object[]{status.scc().getRequest().getRequestURI()}
         );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return null;
    } else {
      // Only an empty part is rejected here; any other text is handed to the builder unchecked,
      // and whatever it throws goes to the caller.
      OrgUnitID ouid = ModelBuilder.ID.getOrgUnitID(fields[ouidx]);
      return ouid;
    }
  }

  /**
   * Determine the QueueMO from the fields making up the request.
   * @param status the status for the request
   * @param fields the array of slash-separated parts for the request
   * @param ouidx the index within {@code fields} of the OrgUnitID
   * @param qidx the index within {@code fields} of the QueueIdentifier
   * @return the QueueMO; null if a failure occurred.
   */
  public static QueueMO determineQueue(AjapiStatus status, String[] fields, int ouidx, int qidx) {
    final String MTH = "determineQueue";
    QueueMO qmo = null;
    // Both indexes must be in range before either part is read.
    if (fields == null || fields.length <= ouidx || fields.length <= qidx) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.MISSING_PATH_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return null;
    } else {
      try {
        // A bad OrgUnit or queue part from either builder call surfaces as
        // IllegalArgumentException and becomes a 400 with the invalid-info message. A missing part
        // is reported earlier as missing path info.
        OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID(fields[ouidx]));
        qmo = ModelBuilder.MO.getQueueMO(oumo, QueueIdentifier.fromStringID(fields[qidx]));
        return qmo;
      } catch (IllegalArgumentException iax) {
        status.fail(400);
        LocMessage lm = new LocMessageImpl(
          MerWebMessages.INVALID_REQUEST_INFO_1
         ,new Object[]{status.scc().getRequest().getRequestURI()}
        );
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        status.addMessage(lm);
        return null;
      }
    }
  }

  /**
   * Determine the {@link MsgListAction} for the request, if it is appropriate.
   * @param status the status for the request
   * @param fields the array of slash-separated parts for the request
   * @param idx the index within {@code fields} of the MsgListAction
   * @return the MsgListAction; null if a failure occurred.
   */
  public static MsgListAction determineMsgListAction(AjapiStatus status, String[] fields, int idx) {
    final String MTH = "determineMsgListAction";
    if (fields == null || fields.length <= idx) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.MISSING_PATH_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return null;
    } else {
      // A null from forKey means the part names no known action.
      MsgListAction result = MsgListAction.forKey(fields[idx]);
      if (result == null) {
        status.fail(400);
        LocMessage lm = new LocMessageImpl(
          MerWebMessages.INVALID_REQUEST_INFO_1
         ,new Object[]{status.scc().getRequest().getRequestURI()}
        );
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        status.addMessage(lm);
        return null;
      } else {
        return result;
      }
    }
  }

  /**
   * Determine the {@code MessageID} for the request given a field containing
   * the numeral form of the MessageID.
   * @param status the status for the request
   * @param fields the array of slash-separated parts for the request
   * @param idx the index within {@code fields} of the MessageID
   * @return the MessageID; null if a failure occurred.
   */
  public static MessageID determineMessageID(AjapiStatus status, String[] fields, int idx) {
    final String MTH = "determineMessageID";
    if (fields == null || fields.length <= idx) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.MISSING_PATH_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return null;
    } else {
      MessageID result = null;
      try {
        // For example, "42" gives 42L. An empty, non-numeric or out-of-range part throws
        // NumberFormatException, which maps to a 400.
        long numeral = Long.parseLong(fields[idx]);
        result = ModelBuilder.SID.getMessageID(numeral);
        return result;
      } catch (NumberFormatException nfx) {
        status.fail(400);
        LocMessage lm = new LocMessageImpl(
          MerWebMessages.INVALID_REQUEST_INFO_1
         ,new Object[]{status.scc().getRequest().getRequestURI()}
        );
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        status.addMessage(lm);
        return null;
      }
    }
  }

  /**
   * Determine a list of {@code MessageID}s for the request given the
   * numeral values of the message IDs parameter.
   * @param status the status for the request
   * @param params the parameters for the request
   * @return the list of MessageIDs; null if a failure occurred.
   */
  public static List<MessageID> determineMessageIDs(AjapiStatus status, Parameters params) {
    final String MTH = "determineMessageIDs";
    String ids[] = params.getValues(PARAM_MESSAGE_IDS);
    // An absent parameter is reported as invalid request info, not missing path info, because the
    // IDs come from the query or form parameters rather than the path.
    if (ids == null || ids.length < 1) {
      status.fail(400);
      LocMessage lm = new LocMessageImpl(
        MerWebMessages.INVALID_REQUEST_INFO_1
       ,new Object[]{status.scc().getRequest().getRequestURI()}
      );
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        // The full parameter dump is built only when FINE is enabled, so normal requests skip its
        // cost.
        LOGGER.logp(Level.FINE, CLS, MTH, Parameters.Util.dump(params));
      }
      status.addMessage(lm);
      return null;
    } else {
      List<MessageID> result = new ArrayList<MessageID>(ids.length);
      try {
        // All or nothing: one unparsable value discards the IDs already built and the method
        // returns null. Duplicate values are kept, in request order.
        for (String id : ids) {
          // Long.parseLong accepts an optional sign, so "-5" parses. An empty value, a non-digit
          // or anything past Long.MAX_VALUE, such as "9223372036854775808", throws
          // NumberFormatException.
          long numeral = Long.parseLong(id);
          MessageID mid = ModelBuilder.SID.getMessageID(numeral);
          result.add(mid);
        }
        return result;
      } catch (NumberFormatException nfx) {
        status.fail(400);
        LocMessage lm = new LocMessageImpl(
          MerWebMessages.INVALID_REQUEST_INFO_1
         ,new Object[]{status.scc().getRequest().getRequestURI()}
        );
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
          LOGGER.logp(Level.FINE, CLS, MTH, Parameters.Util.dump(params));
        }
        status.addMessage(lm);
        return null;
      }
    }
  }

}
