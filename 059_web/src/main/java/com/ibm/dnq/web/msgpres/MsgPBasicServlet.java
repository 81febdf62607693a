/*
 * Serves as the base for the message-presentation servlets. It reads the history scan mode from
 * JNDI, maps UI message actions to security actions and resolves the queue security filter for an
 * org unit and queue. It also decides whether the caller may edit a message given its change
 * history, and records exit info for newly created messages. Denials are not thrown: they add a
 * localized message to the request through Msg2Jsp and return null or false. initHistoryScanMode
 * sets history_scan_mode, which isDoubleAuthPermitted reads, so init must run first for history
 * checks to apply.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMessageOp;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.ServletException;

/**
 * <i>Baseclass</i> for servlets of the Message Presentation UI.
 *
 */
public class MsgPBasicServlet
    extends ERBasicServlet
{
    @SuppressWarnings("hiding")
    private static final String		CLS = MsgPBasicServlet.class.getName();
    /**
     * The class name is the logger name and the source class of every log record here.
     */
    private static final Logger		LOGGER = Logger.getLogger( MsgPBasicServlet.CLS );

    /** Name of the request-attribute holding the exit-info for a newly created message. */
    protected static final String	ATTR_EXIT_INFO = "exit-info";

    /** JNDI-name for defining how many 'previous' users in the history
     * need to be scanned while handling a request. */
    public static final String		JNDI_HISTORY_CHECK = "java:comp/env/dnq/historycheck";

    /** How many user-IDs to scan in the 'history' of a message. */
    protected HistoryScanner.ScanMode	history_scan_mode;

    /** Service to support <code>maxhf</code> features. */
    protected MessageInfoService		msginfo_service;


    /** Inits the scanning-mode for checking message-user-history. */
    protected final void initHistoryScanMode()
        throws ServletException
    {
        final String		MTH = "initHistoryScanMode";

        // With the default NONE, an empty JNDI value leaves history scanning off.
        this.history_scan_mode = HistoryScanner.ScanMode.NONE;

        // Holds the name being resolved so the log and exception say what failed; it stays
        // "<InitialContext>" if building the context throws.
        String				jndi = "<InitialContext>";
        try {
            final InitialContext	ic = new InitialContext( );
            final String			s;

            jndi = MsgPBasicServlet.JNDI_HISTORY_CHECK;
            // A missing entry makes lookup throw, and a non-String value fails the cast; both end
            // in the ServletException below.
            s = (String)ic.lookup( jndi );
            if ((s != null) && (s.length() > 0)) {
                // The value is trimmed and upper-cased first, so " none " becomes NONE; an unknown
                // mode name makes valueOf throw, which also fails init.
                this.history_scan_mode = HistoryScanner.ScanMode.valueOf( s.trim().toUpperCase() );
            }
            if (LOGGER.isLoggable( Level.CONFIG )) {
                LOGGER.logp( Level.CONFIG, CLS, MTH, jndi + '=' + this.history_scan_mode + " (" + s + ')' );
            }
        } catch (Exception x) {
            LOGGER.logp( Level.CONFIG, CLS, MTH, jndi, x );
            throw new ServletException( jndi, x );
        }
    }


    /** Determines the action that is to be applied later for the security filter. */
    protected Action getSecurityAction(ServletCallContext scc, MsgPState mps, MessageAction mact)
        throws LocException
    {
        Action	secact = null;

        // A null action or QUIT needs no permission and yields null; CHANGE_LADDR maps to its own
        // right, and every other action requires EDIT.
        if ((mact != null) && ( mact != MsgPresAction.QUIT )) {
            if (mact == MsgPresAction.CHANGE_LADDR) {
                secact = Action.CHANGE_LADDR;
            } else {
                secact = Action.EDIT;
            }
        }
        return secact;
    }


    /** Determine the security-filter on the given queue/organisation-unit.
     *
     * @return <code>null</code> if the access was inhibited.
     */
    protected QueueSecFilter obtainQueueSecFilter(ServletCallContext scc, InstanceID inid, OrgUnitID ouid, QueueID qid, Action secact)
        throws LocException
    {
        final OrgUnit	ou = this.lookupOrgUnit( scc, inid, ouid );

        // A null org unit from the inherited lookup is reported to the user as inaccessible, and
        // no filter is returned.
        if (ou == null) {
            final LocMessage lm = new LocMessageImpl( MsgPresMessages.QA_ORGUNIT_NOT_ACCESSIBLE_1, new Object[] { ouid.getName() } );

            Msg2Jsp.addMessage( scc.getRequest(), lm );
            if (LOGGER.isLoggable( Level.FINE )) {
                LOGGER.logp( Level.FINE, CLS, "obtainQueueSecFilter", "OU not accessible: " + inid + ' ' + ouid );
            }
            return null;
        }
        // The filter comes from the inherited security factory, and the queue model object is
        // built from the org unit and queue ID.
        final QueueSecFilter	qsf = this.security_factory.getQueueSecFilter( scc, ou );
        final QueueMO			qmo = ModelBuilder.MO.getQueueMO( ou, qid );
        final QueueSecFilter	result;

        if (qsf.isAllowed( qmo, EnumSet.of( secact ) )) {
            result = qsf;
            // Only on success is the queue model stored as a context object, keyed by
            // QueueMO.class, for later steps in the request.
            this.setContextObject( scc, QueueMO.class, qmo );
        } else {
            final LocMessage lm = new LocMessageImpl( MsgPresMessages.QA_QUEUE_NOT_ACCESSIBLE_2, new Object[] { ouid.getName(), qid.toStringID() } );

            Msg2Jsp.addMessage( scc.getRequest(), lm );
            if (LOGGER.isLoggable( Level.FINE )) {
                LOGGER.logp( Level.FINE, CLS, "obtainQueueSecFilter", "queue not accessible: " + inid + ' ' + ouid + ' ' + qid );
            }
            result = null;
        }
        return( result );
    }


    /** Inspects the message-history if the last user or
     * any other previous keeps from setting themselfs as the editing user.
     *
     *  @return <code>true</code> if allowed, otherwise <code>false</code>.
     */
    protected boolean isDoubleAuthPermitted(Message msg, ComIbmDniHeader prodhdr, DynamicStatus status)
        throws LocException
    {
        // The first rule: the user who last changed the message may not edit it again.
        if (msg.isLastChangingUserSelf()) {
            final LocMessage lm = new LocMessageImpl( MsgPresMessages.QA_LAST_CHANGING_USER_0 );

            Msg2Jsp.addMessage( status.scc().getRequest(), lm );
            status.info();
            return( false );
        }
        // A null mode means init never ran, and it is treated like NONE, so only the last-user
        // rule applies.
        if ((this.history_scan_mode != null) && (this.history_scan_mode != HistoryScanner.ScanMode.NONE)) {
            final HistoryScanner	scanner = new HistoryScanner( prodhdr );
            final List<String>		users = scanner.scanForUsers( this.history_scan_mode );

            // Matches the caller's history name against the users the scanner returns; for
            // example, with [A, B] found and caller B, the edit is refused.
            if (users.contains( status.scc().getUserIdentity().getNameForHistory() )) {
                final LocMessage lm = new LocMessageImpl( MsgPresMessages.QA_USER_FROM_HISTORY_0 );

                Msg2Jsp.addMessage( status.scc().getRequest(), lm );
                status.info();
                return( false );
            }
        }
        return( true );
    }


    /** Stores the exit-info for a newly created message as request-attribute. */
    protected void setExitInfoNewMsg(ServletCallContext scc, MessageAction action, MessageID msgid)
    {
        // Only a MsgPresAction with a message ID can produce exit info.
        if ((action == null) || !(action instanceof MsgPresAction) || (msgid == null)) {
            return;
        }

        ERMessageOp		mop = null;
        switch ((MsgPresAction)action) {
        case SUBMIT:
            mop = ERMessageOp.CREATE_MESSAGE;
            break;
        case SAVE_TEMPLATE:
            mop = ERMessageOp.CREATE_TEMPLATE;
            break;
        case SAVE_DRAFT:
            mop = ERMessageOp.CREATE_DRAFT;
            break;
        // Any other action, such as QUIT, leaves mop null, so no attribute is set.
        default:
        }
        if (mop != null) {
            final StringBuilder		sb = new StringBuilder( 40 );
            // For SAVE_DRAFT and numeral 42 this gives "ximop=" plus the CREATE_DRAFT key, then
            // "&ximid=42".
            sb.append( "ximop" ).append( '=' ).append( mop.getKey() ).append( '&' ).append( "ximid" ).append( '=' ).append( msgid.getNumeral() );
            scc.getRequest().setAttribute( ATTR_EXIT_INFO, sb.toString() );
        }
    }

}
