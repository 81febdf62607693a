/*
 * Extracts typed values from request path segments and parameters for message handlers. Each
 * determine method checks that the needed value is present and parseable. On failure it sets
 * status to HTTP 400, adds a localized message naming the request URI, traces at FINE and returns
 * null, so callers must test for null before use. A missing segment yields the missing-path-info
 * message, and a present but unusable value yields the invalid-request-info message.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.InstanceID;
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

import javax.servlet.http.HttpServletResponse;

/**
 * Static utility functions for evaluating request path info and parameters.
 */
public final class ParameterUtil {

    private static final String CLS = ParameterUtil.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Request parameter holding the message IDs; it may repeat, with each value being one decimal
     * ID.
     */
    public static final String PARAM_MESSAGE_IDS = "msgids";

    private ParameterUtil() {/* non instantiable */}

    /**
     * Same as the two-argument form, with no extra trace text.
     */
    public static void badRequestInfo(final AjapiStatus status) {
        badRequestInfo(status, null);
    }

    /**
     * Marks the request as bad and attaches an invalid-request-info message. info only replaces
     * the trace text; when it is null, the formatted message is traced instead, and formatting
     * happens only if FINE is enabled.
     */
    public static void badRequestInfo(final AjapiStatus status, String info) {
        final String MTH = "badRequestInfo";
        status.fail(HttpServletResponse.SC_BAD_REQUEST);
        LocException lx = new LocException(MerWebMessages.INVALID_REQUEST_INFO_1,
                                           new Object[]{ status.scc().getRequest().getRequestURI() });
        if (LOGGER.isLoggable(Level.FINE)) {
            if (info == null) info = lx.format(null);
            LOGGER.logp(Level.FINE, CLS, MTH, info, lx);
        }
        status.addMessage(lx);
    }

    /**
     * Returns nothing, so callers learn of failure only through status. min is a count, so min 3
     * fails for two fields.
     */
    public static void assertMinimumFields(final AjapiStatus status, final String[] fields, final int min) {
        final String MTH = "assertMinimumFields";
        // A null array counts as too short, so it fails even for min 0.
        if ((fields == null) || (fields.length < min)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            LocMessage lm = new LocMessageImpl(MerWebMessages.MISSING_PATH_INFO_1,
                                               new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
        }
    }

    /**
     * Only checks presence and non-emptiness; the OrgUnitID is built directly from the segment
     * text.
     */
    public static OrgUnitID determineOU(final AjapiStatus status,
                                        final String[] fields,
                                        final int ouidx) {
        final String MTH = "determineOU";
        LocMessage lm;

        // ouidx is an index, so it must be below the length; with two fields, index 2 fails here.
        if ((fields == null) || (fields.length <= ouidx)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.MISSING_PATH_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }

        final OrgUnitID ouid;
        // An empty segment is rejected before any ID is built; any other string goes straight to
        // the builder.
        if (fields[ouidx].length() < 1) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }
        // direct instantiation
        ouid = ModelBuilder.ID.getOrgUnitID(fields[ouidx]);
        return ouid;
    }

    /**
     * Combines two path segments, the org unit at ouidx and the queue at qidx, into a QueueMO.
     */
    public static QueueMO determineQueue(final AjapiStatus status,
                                         final String[] fields,
                                         final int ouidx,
                                         final int qidx) {
        final String MTH = "determineQueue";
        LocMessage lm;

        // Both indexes must be in range; their order in the path does not matter.
        if ((fields == null) || (fields.length <= ouidx) || (fields.length <= qidx)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.MISSING_PATH_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }

        QueueMO qmo = null;
        // The org unit is resolved under the default instance. Any IllegalArgumentException from
        // the builders or from QueueIdentifier.fromStringID turns into a 400 rather than
        // propagating.
        try {
            // direct instantiation!!
            OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO(
                    // fall back to default
                    ModelBuilder.MO.getInstanceMO(InstanceID.DEFAULT),
                    ModelBuilder.ID.getOrgUnitID(fields[ouidx]));
            qmo = ModelBuilder.MO.getQueueMO(oumo, QueueIdentifier.fromStringID(fields[qidx]));
        } catch (IllegalArgumentException iax) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }
        return qmo;
    }

    /**
     * Maps the path segment at idx to a MsgListAction through its key.
     */
    public static MsgListAction determineMsgListAction(final AjapiStatus status,
                                                       final String[] fields,
                                                       final int idx) {
        final String MTH = "determineMsgListAction";
        if ((fields == null) || (fields.length <= idx)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            LocMessage lm = new LocMessageImpl(MerWebMessages.MISSING_PATH_INFO_1,
                                               new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }
        MsgListAction result =
                MsgListAction.forKey(fields[idx]);
        // A null lookup result is reported as invalid request info rather than missing path info.
        if (result == null) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            LocMessage lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                               new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }
        return result;
    }

    /**
     * Parses the segment at idx as a numeric message ID.
     */
    public static MessageID determineMessageID(final AjapiStatus status,
                                               final String[] fields,
                                               final int idx) {
        final String MTH = "determineMessageID";
        final LocMessage lm;

        if ((fields == null) || (fields.length <= idx)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.MISSING_PATH_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }

        MessageID result = null;
        try {
            // The segment must be a decimal long: "42" gives ID 42. "abc", an empty string or a
            // value past Long.MAX_VALUE throws NumberFormatException and becomes a 400.
            long numeral = Long.parseLong(fields[idx]);
            result = ModelBuilder.SID.getMessageID(numeral);
        } catch (NumberFormatException nfx) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
            status.addMessage(lm);
            return null;
        }
        return result;
    }

    /**
     * Reads message IDs from request parameters rather than from the path.
     */
    public static List<MessageID> determineMessageIDs(final AjapiStatus status,
                                                      final Parameters params) {
        final String MTH = "determineMessageIDs";
        final LocMessage lm;

        final String[] ids = params.getValues(PARAM_MESSAGE_IDS);
        // An absent parameter and one with no values are both treated as invalid rather than
        // missing, and the parameter dump is traced to help diagnosis.
        if ((ids == null) || (ids.length < 1)) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
                LOGGER.logp(Level.FINE, CLS, MTH, Parameters.Util.dump(params));
            }
            status.addMessage(lm);
            return null;
        }

        final List<MessageID> result = new ArrayList<MessageID>(ids.length);
        // All or nothing: one unparseable value, as in msgids=1&msgids=x, discards the IDs already
        // parsed and returns null. Duplicates are kept, in the order getValues returns them.
        try {
            for (String id : ids) {
                long numeral = Long.parseLong(id);
                MessageID mid = ModelBuilder.SID.getMessageID(numeral);
                result.add(mid);
            }
        } catch (NumberFormatException nfx) {
            status.fail(HttpServletResponse.SC_BAD_REQUEST);
            lm = new LocMessageImpl(MerWebMessages.INVALID_REQUEST_INFO_1,
                                    new Object[]{ status.scc().getRequest().getRequestURI() });
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
                LOGGER.logp(Level.FINE, CLS, MTH, Parameters.Util.dump(params));
            }
            status.addMessage(lm);
            return null;
        }
        return result;
    }


}
