/*
 * Shows the message list of one queue and carries out the actions a user requests on it. In the
 * action phase the request path info is parsed into an event. The event either selects a queue,
 * redirects to another page, or interprets a submitted form against the list state held in the
 * HTTP session under MLState.LOOKUP_KEY. Selecting a queue checks organizational-unit and queue
 * permissions, builds the column set and the permitted actions, and loads the messages. Form
 * actions open, view, unlock, copy or move messages, or start routing actions. Routing actions
 * lock a message, rewrite its work-folder header and mark it for routing. The render phase then
 * includes either the list or the error JSP, depending on whether that session state exists. User
 * feedback is collected through Msg2Jsp messages on the request.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageImpl;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.queue.QueueManager;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.RoutingStatus;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that shows the message list of a queue and dispatches the
 * actions requested on it.
 */
public final class MessageListServlet extends ERBasicServlet
{
    //------------------
    // class variables
    //------------------
    @SuppressWarnings("hiding")
    private static final String COPYRIGHT =
        "Licensed materials - Property of Example Corp, 5655-FIN, 5724-D96, "
            + "(C) Copyright Example Corp. 2002, 2009   All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract "
            + "with Example Corp.";

    /** The Constant CLS. */
    private static final String CLS = MessageListServlet.class.getName();

    /**
     * The logger object.
     */
    private static final Logger LOGGER = Logger.getLogger(CLS);


    //--------------
    // method names
    //--------------
    private static final String MTHini = "init"; // NON-NLS-1$

    /**
     * Method-name constants passed as the source method to the logger's logp, entering, exiting
     * and throwing calls, so trace records name the handler that wrote them.
     */
    private static final String MTHeva = "evalAction"; // NON-NLS-1$

    private static final String MTHdeq = "determineQueue"; // NON-NLS-1$

    private static final String MTHrml = "refreshMessageList"; // NON-NLS-1$

    private static final String MTHhmu = "handleMessageUnlock"; // NON-NLS-1$

    private static final String MTHhma = "handleMessageAction"; // NON-NLS-1$

    private static final String MTHira = "initiateRoutingAction"; // NON-NLS-1$

    private static final String MTHudc = "updateComIbmDni"; // NON-NLS-1$

    /**
     * &quot;/WEB-INF/jsp/user-messages.jsp&quot;. Added to the default
     * header JSPs of this servlet.
     */
    public static final String JSP_USER_MESSAGES =
        "/WEB-INF/jsp/user-messages.jsp"; // NON-NLS-1$

    /**
     * &quot;/WEB-INF/jsp/MessageList.jsp&quot;. Rendered when message list
     * state is available in the session.
     */
    public static final String JSP_MSG_LIST =
        "/WEB-INF/jsp/MessageList.jsp"; // NON-NLS-1$

    /**
     * Rendered instead of the message list whenever no MLState is in the session, for example
     * after a queue selection failed and handleSelectQueue removed the state.
     */
    public static final String JSP_ERR_LIST =
        "/WEB-INF/jsp/ErrorList.jsp"; // NON-NLS-1$

    //-----------------------------------------------------------------------

    protected HeaderSerializationService header_service;

    //-----------------------------------------------------------------------

    /**
     * Stores the custom page properties of this servlet.
     */
    private static final CustomPageProperties PAGE_PROPERTIES =
        new CustomPageProperties();

    /**
     * Static initializer to fill our CustomPageProperties with content.
     */
    static {
        // One page-properties instance is shared by every request through the "pageprops"
        // attribute. adjustMTab() runs both when the page loads and when it is resized.
        final CustomPageProperties cpp = PAGE_PROPERTIES;
        cpp.setTitle("Message List - Entry & Repair");
        cpp.addStylesheets( new String[] { "/quemsg/css/styles.css" } );
        cpp.setBodyHandler("onresize", "adjustMTab();");
        cpp.setBodyHandler("onload", "adjustMTab();");
    }

    //-----------------------------------------------------------------------

    //---------
    // methods
    //---------

    /* (non-Javadoc)
     * @see javax.servlet.Servlet#init()
    **/
    @Override
    public void init()
        throws ServletException
    {
        // The action handlers below depend on these four base services. The header serialization
        // service is obtained separately; updateComIbmDni uses it to read and rewrite message
        // work-folder headers.
        initServices(EnumSet.of(
            BaseServices.SECURITY,
            BaseServices.TOPOLOGY,
            BaseServices.MSGDOM,
            BaseServices.QUEUE));
        header_service = initService(HeaderSerializationService.class);
    }


    /**
     * {@inheritDoc}
     *
     * This implementation additionally adds the
     * {@link #JSP_USER_MESSAGES} JSP page.
    **/
    @Override
    protected void initDefaultHeaderJsps()
    {
        // The superclass entries are added first, so the user-messages JSP is included after them;
        // the order of this list is the include order used by executeRenderPhase.
        super.initDefaultHeaderJsps();
        default_header_jsps.add(JSP_USER_MESSAGES);
    }


    /* (non-Javadoc)
     * @see com.ibm.dnq.util.mear.ERBasicServlet#executeActionPhase
     * (com.ibm.dnq.infra.jee.ServletCallContext, com.ibm.dnq.util.web.BasicHttpResult)
    **/
    @Override
    protected void executeActionPhase(
        final ServletCallContext scc,
        final BasicHttpResult bhr)
        throws LocException
    {
        // getSession(true) creates a session if there is none, so the lookup cannot hit a null
        // session. The state itself may still be null before any queue has been selected;
        // evalAction decides per event type how to treat that.
        MLState mls = (MLState)scc.getRequest().getSession(true).getAttribute(MLState.LOOKUP_KEY);
        // The path info carries the encoded action, for example which queue to access or that the
        // list form was submitted.
        evalAction(scc, mls, bhr, scc.getRequest().getPathInfo () );
    } // *** executeActionPhase ***


    /**
     * Builds the include list in a fixed order: default header JSPs, then either the message list
     * or the error list, then default footer JSPs.
     */
    protected void executeRenderPhase(
        final HttpServletRequest sreq,
        final HttpServletResponse srsp,
        @SuppressWarnings("unused") final BasicHttpResult bhr)
        throws ServletException, IOException
    {
        sreq.setAttribute( "pageprops", PAGE_PROPERTIES );

        srsp.setContentType ( "text/html;charset=UTF-8" );

        ArrayList<String> jsps = new ArrayList<String>();
        jsps.addAll(default_header_jsps);

        // This reads the session after the action phase, so it sees the state that phase just
        // created, replaced or removed.
        MLState mls = (MLState) sreq.getSession(true).getAttribute(MLState.LOOKUP_KEY);

        if ( mls != null ) {
            // Links are rooted at context path plus servlet path so that actions generated by
            // MLAction come back to this servlet.
            final UrlGenerator urlgen =
                new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath());
            sreq.setAttribute("mlstate", mls);
            sreq.setAttribute("mlaction", new MLAction(mls, urlgen));
            jsps.add(JSP_MSG_LIST);
        } else {
            jsps.add(JSP_ERR_LIST);
        }

        jsps.addAll(default_footer_jsps);
        includeAll(sreq, srsp, jsps);
    }


    //-----------------------------------------------------------------------

    protected QueueMO determineQueue(
        final ServletCallContext scc,
        final MLAction.Event event )
            throws LocException
    {
        // Returns null when the instance or organizational unit is not accessible, or when the
        // queue does not grant USE. A null result makes handleSelectQueue drop the session state,
        // and the error page is rendered.
        QueueMO qmo;
        OrgUnitMO oumo;
    
        // first determine the OU and check if the current user
        // may use it
    
        oumo = lookupOrgUnit( scc,
            event.getInstanceID(),
            event.getOrgUnitID());
        if (oumo == null) {
            qmo = null;
            if ( LOGGER.isLoggable( Level.FINE ) ) {
                LOGGER.logp(
                    Level.FINE,
                    CLS, MTHdeq,
                    "instance or OU not accessible: " + event);
            }
            return qmo;
        }
    
        // then check if the current user may use the
        // specified queue
    
        qmo = ModelBuilder.MO.getQueueMO( oumo, event.getQueueID() );
        // The security filter is obtained per organizational unit; only the USE permission is
        // required to list a queue.
        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
        if ( ! qsf.isAllowed(qmo, EnumSet.of(Action.USE)) ) {
            if ( LOGGER.isLoggable( Level.FINE ) ) {
                LOGGER.logp(
                    Level.FINE,
                    CLS, MTHdeq,
                    "queue not accessible: " + qmo );
            }
            // After the denial is logged, the final FINE trace below still runs and reports the
            // queue as null.
            qmo = null;
        }
    
        if ( LOGGER.isLoggable( Level.FINE ) ) {
            LOGGER.logp(
                Level.FINE,
                CLS, MTHdeq,
                "determined queue " + qmo );
        }
    
        return qmo;
    }

    //-----------------------------------------------------------------------

    protected void evalAction(
        final ServletCallContext scc,
        MLState mls,
        final BasicHttpResult bhr,
        final String path )
            throws LocException
    {
        // A path that cannot be parsed adds an INVALID_URL_PATH message carrying the exception
        // text, and leaves event null, so the method returns without changing the session state.
        MLAction.Event event = null;
        try {
            event = MLAction.parseAction( path );
        } catch ( RuntimeException rtx ) {
            if ( LOGGER.isLoggable( Level.FINE ) ) {
                LOGGER.logp(
                    Level.FINE,
                    CLS, MTHeva,
                    path, rtx );
            }
            final MessageImpl impl = new MessageImpl(
                WebUtilMessages.INVALID_URL_PATH_1,
                new Object[] { String.valueOf(rtx) });
            Msg2Jsp.addMessage(scc.getRequest(),  impl);
        }
        // This also covers the case where parseAction returns null without throwing.
        if ( event == null ) { return; }

        if ( LOGGER.isLoggable( Level.FINE ) ) {
            LOGGER.logp(
                Level.FINE,
                CLS, MTHeva,
                String.valueOf( event ) );
        }

        QueueMO quemo;
        switch ( event.getType() ) {

            case ACCESS_QUEUE :
            case VISIT_QUEUE :
                quemo = determineQueue( scc, event );
                // A main queue with CREATE purpose is not shown as a list. The user is redirected
                // to the create-message page, and quemo is cleared, so handleSelectQueue removes
                // any list state.
                if (  quemo != null  &&
                    QueuePurpose.CREATE.equals(quemo.getID().getPurpose())  &&
                    QueueType.MAIN.equals(quemo.getID().getType())  ) {
                    bhr.setRedirect( CrossLinks.linkCreateMessage(
                        scc.getRequest().getContextPath(), quemo ) );
                    quemo = null;
                }
                // ACCESS_QUEUE always rebuilds the list. VISIT_QUEUE keeps the existing state when
                // it already belongs to the same queue.
                boolean refresh = event.getType() == MLAction.ActionType.ACCESS_QUEUE;
                // The session attribute set or removed inside handleSelectQueue is what carries
                // the result to the render phase.
                mls = handleSelectQueue( scc, mls, quemo, refresh );
                break;

            case CHANGE_QUEUE :
                // Leaves the session state untouched and sends the user to the queue list page.
                bhr.setRedirect( CrossLinks.linkQueueList( scc.getRequest().getContextPath()) );
                break;

            case SUBMIT_LIST :
                // Form parameters are interpreted against the current state, so a submission
                // without it only reports NO_SESSION_DATA.
                if ( mls != null ) {
                    handleSubmitForm( scc, mls, bhr, event );
                } else {
                    final MessageImpl impl =
                            new MessageImpl(WebUtilMessages.NO_SESSION_DATA_0);
                    Msg2Jsp.addMessage( scc.getRequest(), impl );
                }
                break;

            default :
                // NOP
                break;
        }
    } // *** evalAction ***


    //-----------------------------------------------------------------------

    protected MLState handleSelectQueue(
        final ServletCallContext scc,
        MLState state,
        final QueueMO quemo,
        boolean refresh )
            throws LocException
    {
        // With no queue, the state is removed from an existing session; no session is created just
        // to remove it.
        if ( quemo == null ) {
            final HttpSession ses = scc.getRequest().getSession(false);
            if ( ses != null ) { ses.removeAttribute(MLState.LOOKUP_KEY); }
            return null;
        }
        // Example: a VISIT_QUEUE event for the queue already in the state returns that state
        // unchanged, with its columns and message list. ACCESS_QUEUE, or a different queue, falls
        // through to a full rebuild.
        if ( ! refresh  &&  state != null  &&  quemo.equalsMO(state.getQueue()) ) {
            return state;
        }
        final HttpSession sess = scc.getRequest().getSession(true);
        // The old state is removed before the new one is built. If initState or refreshMessageList
        // throws, the session then holds no state from a previous queue.
        sess.removeAttribute(MLState.LOOKUP_KEY);
        state = null;
        final MLState mls = initState( scc, quemo );
        refreshMessageList( scc, mls );
        // The state is stored only after its message list has been loaded completely.
        sess.setAttribute( MLState.LOOKUP_KEY, mls );
        return mls;
    }


    protected void handleSubmitForm(
        final ServletCallContext scc,
        final MLState mls,
        final BasicHttpResult bhr,
                @SuppressWarnings("unused") final MLAction.Event ignore)
            throws LocException
    {
        // Parameters are resolved against mls, for example to find which message a row refers to.
        // The event parsed from the path is not consulted here.
        final MLParams.Event event = MLParams.interpretParams( mls, getParameters(scc) );

        switch ( event.getType() ) {
            case MESSAGE_ACTION :
                switch ( event.getMAction() ) {

                    // OPEN marks the message only when it is in the cached list. It then shares
                    // VIEW's redirect to the queue access page, which receives the action; VIEW
                    // itself marks nothing.
                    case OPEN :
                        // fall through intended
                        if ( getMInfo( mls, event.getMessageID()) != null ) {
                            mls.markMessage( event.getMessageID() );
                        }
                    case VIEW :
                        bhr.setRedirect( CrossLinks.linkQueueAccess( mls.getQueue(),
                            event.getMessageID(), event.getMAction() ));
                        break;

                    // Unlock does not require the message to be in the cached list;
                    // handleMessageUnlock looks it up in the queue itself.
                    case UNLOCK :
                        handleMessageUnlock( scc, mls, event );
                        break;

                    case COPY  :
                        // fall through intended
                    case MOVE :
                        // Copy and move are offered only for messages in the cached list;
                        // otherwise nothing happens and no message is shown. The TQState carries
                        // the normalized queue and message IDs, the requested action, a return
                        // link to this servlet and the "target" request parameter. It reaches the
                        // target-queue page through the session.
                        if (  getMInfo( mls, event.getMessageID() ) != null  ) {
                            mls.markMessage(  event.getMessageID()  );

                            final TQState tqs = new TQState(
                                ModelBuilder.MO.normalMO( mls.getQueue()  ),
                                ModelBuilder.SID.normalID(  event.getMessageID()  ),
                                event.getMAction() );

                            tqs.setReturnLink(  scc.getRequest().getContextPath()
                                + scc.getRequest().getServletPath()  );

                            tqs.setTargetQueue( scc.getRequest().getParameter( "target" ) );

                            scc.getRequest().getSession(true).setAttribute( TQState.LOOKUP_KEY, tqs );

                            bhr.setRedirect( CrossLinks.linkTargetQueue( scc.getRequest().getContextPath()) );
                        }
                        break;

                    case DELETE :
                        // fall through intended

                    case REDIRECT :
                        // fall through intended

                    case RETRY_ROUTING :
                        // fall through intended

                    case UNDO_REDIRECT :
                        // The message is marked before the routing action runs, so the mark stays
                        // whether or not the action succeeds.
                        if (  getMInfo( mls, event.getMessageID() ) != null  ) {
                            mls.markMessage(  event.getMessageID()  );
                            handleMessageAction( scc, mls, event );
                        }
                        break;

                    default :
                        // NOP
                        break;
                }
            // Ends the MESSAGE_ACTION case; without it, control would continue into the
            // BUTTON_ACTION case.
            break;

            case BUTTON_ACTION :
                handleButtonAction( scc, mls, bhr, event );
                break;

            default :
                break;
        }
    }

    //-----------------------------------------------------------------------

    protected MLState initState(
        final ServletCallContext scc,
        final QueueMO quemo )
            throws LocException
    {
        // The queue must be set first, because initColumns and initActionInfo both read it through
        // mls.getQueue().
        final MLState mls = new MLState();
        mls.setQueue( quemo );
        initColumns( scc, mls );
        initActionInfo( scc, mls );
        return mls;
    }


    protected void initColumns(
        final ServletCallContext scc,
        final MLState mls )
            throws LocException
    {
        // determine column set
        final QueueID queid = mls.getQueue().getID();

        // Configured column IDs take precedence. Otherwise a built-in default is chosen by queue
        // purpose and type. The CREATE-plus-TEMPLATE test must come before the plain CREATE test,
        // or template queues would get the create default.
        String	colids = getColumnIDs( queid );
        if ( colids == null ) {
            colids = "ALIDTSrRadiosp";
            if ( queid.getPurpose() == QueuePurpose.CREATE  &&
                queid.getType() == QueueType.TEMPLATE ) {
                colids = "ALIDTSRC";
            } else if ( queid.getPurpose() == QueuePurpose.CREATE ) {
                colids = "ALIDTSrRadp";
            } else if ( queid.getPurpose() == QueuePurpose.RETYPE ) {
                colids = "ALIDTSrRiosp";
            }
        }

        // get the column objects

        mls.setColumns( MLColumn.getColumns(colids) );
    } // *** initColumns ***


    /**
     * Looks up the column IDs configured for the specified queue in the
     * servlet init parameters, going from the most specific key
     * (&quot;columns.&quot; plus the queue's string ID) to the plain
     * &quot;columns.&quot; key.
     * @return the trimmed column IDs, or <code>null</code> if none are configured
    **/
    protected String getColumnIDs(
        final QueueID queid )
    {
        // For a queue whose string ID is s, the keys tried in order are "columns." plus s, then
        // "columns." plus the first two characters of s, then plus its first character, then
        // "columns.*" plus the queue type character, and finally "columns." alone. The first key
        // with a value wins.
        String	result = null;

        final StringBuilder sb = new StringBuilder( 50 );
        sb.append( "columns" + '.' );
        // baselen marks the end of the "columns." prefix, so each later step can truncate back to
        // it or to a prefix of the queue ID.
        final int baselen = sb.length();

        // 1. full queue ID
        sb.append( queid.toStringID() );
        result = getInitParameter( sb.toString() );

        // 2. first two characters of the queue ID
        if ( result == null ) {
            sb.setLength( baselen + 2 );
            result = getInitParameter( sb.toString() );
        }

        // 3. first character of the queue ID
        if ( result == null ) {
            sb.setLength( baselen + 1 );
            result = getInitParameter( sb.toString() );
        }

        // 4. wildcard plus queue type character
        if ( result == null ) {
            sb.setLength( baselen );
            sb.append( '*' );
            sb.append( queid.getType().getTypeChar());
            result = getInitParameter( sb.toString() );
        }

        // 5. default
        if ( result == null ) {
            sb.setLength( baselen );
            result = getInitParameter( sb.toString());
        }

        if ( result != null ) { result = result.trim(); }

        return result;
    } // *** getColumnIDs ***

    //-----------------------------------------------------------------------

    protected void initActionInfo(
        final ServletCallContext scc,
        final MLState mls )
            throws LocException
    {
        // determine active message and button actions
        MLSupportedActions.MessageActionInfo mai = MLSupportedActions.
            determineMActionInfo(mls.getQueue().getID());
        // The button set of mai is filtered in place, so the state stored by setActionInfo below
        // already lacks buttons the user may not use.
        filterButtonActions(scc, mls, mai.getButtonActions());

        // now determine the corresponding security actions
        final EnumSet<Action> secactset = EnumSet.noneOf( Action.class );
        // Collects the union of the security actions required by the supported message actions.
        // refreshMessageList passes this set to listMessages and to the message security filter.
        for ( MAction mact : mai.getMessageActions() ) {

            secactset.add( getSecurityAction(scc, mls, mact) );
        }

        mls.setActionInfo( mai );
        mls.setSecurityActions( secactset );
    } // *** initActionInfo ***

    /**
     * Removes disabled button actions from the specified enum set
     * of button actions. The removal is done in situ.
     * @param scc 
     * @param mls 
     * @param bactions 
     * @throws LocException 
    **/
    protected void filterButtonActions(
        final ServletCallContext scc, final MLState mls,
        final EnumSet<MLButton> bactions )
            throws LocException
    {
        // An empty set returns early, so no security filter is obtained.
        if (bactions.isEmpty()) {
            return;
        }
        final QueueMO queue = mls.getQueue();
        final QueueSecFilter qsf =
            security_factory.getQueueSecFilter(scc, queue.getOrgUnitMO());

        // createTemplate
        if (bactions.contains(MLButton.CREATE_TEMPLATE)) {
            // The create-template button is kept only if the user has USE on the TEMPLATE queue
            // with the same name and purpose as the current queue.
            QueueID qid = ModelBuilder.ID.getQueueID(
                queue.getID().getName(), QueueType.TEMPLATE, queue.getID().getPurpose());
            QueueMO qmo = ModelBuilder.MO.getQueueMO(queue.getOrgUnitMO(), qid);
            if (! qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
                bactions.remove(MLButton.CREATE_TEMPLATE);
            }
        }

        // createMessage
        if (bactions.contains(MLButton.CREATE_MESSAGE)) {
            // Likewise, the create-message button needs USE on the MAIN queue with the same name
            // and purpose.
            QueueID qid = ModelBuilder.ID.getQueueID(
                queue.getID().getName(), QueueType.MAIN, queue.getID().getPurpose());
            QueueMO qmo = ModelBuilder.MO.getQueueMO(queue.getOrgUnitMO(), qid);
            if (! qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
                bactions.remove(MLButton.CREATE_MESSAGE);
            }
        }
    }

    //-----------------------------------------------------------------------

    protected void refreshMessageList(
        final   ServletCallContext  scc,
        final   MLState             mls )
            throws LocException
    {
        final boolean trcfiner = LOGGER.isLoggable( Level.FINER );

        final QueueMO quemo	= mls.getQueue();
        final boolean hideretypefields	= quemo.getID().getPurpose() == QueuePurpose.RETYPE;
        final boolean showtmplfields	= quemo.getID().getType()    == QueueType.TEMPLATE;

        final OrgUnitMO ou = quemo.getOrgUnitMO();
        final QueueSecFilter qsf =
                security_factory.getQueueSecFilter(scc, ou);
        final QueueManager qm = queue_service.getQueueManager(qsf, ou);

        // Taken before the queue is read, so the timestamp stored with the list marks when loading
        // began rather than when it ended.
        final long timestamp = System.currentTimeMillis();

        final QcQueue que = qm.getQueue(quemo, Action.USE);

        // The listing is requested with the session's security action set, the same set later
        // passed to filterActions.
        final List<Message>     msgs = que.listMessages(0, -1, mls.getSecurityActions());
        final List<MInfo>       milist = new ArrayList<MInfo>(msgs.size());

        final MLSupportedActions.MessageActionInfo mai    = mls.getActionInfo();
        // Precomputes the security action for each supported message action, so the per-message
        // loop below only needs map lookups.
        final EnumMap<MAction, Action> m2sactmap = // maps MAction to Action
            new EnumMap<MAction, Action>(MAction.class);

        for ( MAction mact : mai.getMessageActions() ) {
            m2sactmap.put(mact, getSecurityAction(scc, mls, mact));
        }

        final Set<Message> messages = new HashSet<Message>(msgs);
        final EnumSet<Action> actions = EnumSet.copyOf(mls.getSecurityActions());
        // The filter is called once for all messages and returns the permitted actions per
        // message; each listed message is then looked up in this map.
        final Map<? extends MessageMO, EnumSet<Action>> filteredactions =
            qsf.getMessageSecFilter((QueueMO)que).filterActions(messages, actions);

        for ( Message msg : msgs ) {
            // reduce available actions based on message state and queue purpose
            final EnumSet<MAction> mas = EnumSet.copyOf(mai.getMessageActions());
            EnumSet<Action> sas = filteredactions.get(msg);
            if (trcfiner) {
                LOGGER.logp(
                    Level.FINER,
                    CLS, MTHrml,
                    "security actions for message " + msg.getID().getNumeral() + ": " + sas);
            }
            // A missing entry is logged as SEVERE and treated as an empty set. This disables every
            // message action that maps to a security action for that message.
            if (sas == null) {
                LOGGER.logp(
                    Level.SEVERE, CLS, MTHrml,
                    "Security Service returned no action set for " + msg);
                sas = EnumSet.noneOf(Action.class);
            }
            
            // disable message actions unsupported by security service
            for ( MAction mact : mas ) {
                final Action sact = m2sactmap.get(mact);
                // Actions whose mapped security action is null are never removed by this check.
                if (sact != null && ! sas.contains(sact)) {
                    mas.remove(mact);
                    if (trcfiner) {
                        LOGGER.logp(
                            Level.FINER,
                            CLS, MTHrml,
                            "disabled " + mact);
                    }
                }
            }

            // disable Edit action if doubleauth and actor is same person
            if ( mas.contains(MAction.OPEN)  &&
                quemo.getID().getPurpose() == QueuePurpose.DOUBLEAUTH  &&
                msg.isLastChangingUserSelf()) {
                mas.remove(MAction.OPEN);
            }

            // enable/disable Unlock action
            if ( mas.contains(MAction.UNLOCK) ) {
                if ( ! msg.isLocked() ) {
                    mas.remove(MAction.UNLOCK);
                }
            } else {
                if ( msg.isLocked() &&
                     msg.isLockedBySelf() ) { mas.add(MAction.UNLOCK); }
            }

            // Each MInfo carries the reduced action set, the retype and template display flags,
            // and the currencies from the message-domain service.
            milist.add( InfoHelper.toMInfo( quemo, msg, mas,
                hideretypefields, showtmplfields,
                msgdom_service.getCurrencies() ));
        }

        // Replaces the whole list together with the timestamp taken before loading.
        mls.setMessageList(  milist, timestamp  );
    } // *** refreshMessageList ***

    //-----------------------------------------------------------------------

    private final void handleMessageUnlock(
        final ServletCallContext scc,
        final MLState mls,
        final MLParams.Event event )
            throws LocException
    {
        // The message is peeked with VIEW permission. A lock held by the current user is released;
        // any other lock is broken. An unlocked message changes nothing and produces no success
        // message.
        final boolean trcfiner = LOGGER.isLoggable( Level.FINER );
        if ( trcfiner ) {
            LOGGER.entering( CLS, MTHhmu, event );
        }

        final OrgUnitMO ou = mls.getQueue().getOrgUnitMO();
        final QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, ou);
        final QueueManager qm = queue_service.getQueueManager(qsf, ou);

        boolean success = true;
        QcQueue qobj = null;
        Message msg = null;
        LocException dx = null;
        try {
            qobj = qm.getQueue(mls.getQueue(), Action.USE);
            msg = qobj.peekMessage(event.getMessageID(), Action.VIEW);
            // A missing message is reported by throwing the prepared exception, but only after the
            // lock step, which is skipped because success is already false.
            if (msg == null) {
                success = false;
                dx = new LocException(
                    QueMsgMessages.MESSAGE_NOT_IN_QUEUE_2,
                    new Object[] {
                        String.valueOf( event.getMessageID().getNumeral() ),
                        mls.getQueue().getID().getName() });
            }
        } catch ( Exception x ) {
            if ( trcfiner ) {
                LOGGER.logp(
                    Level.FINER,
                    CLS, MTHhmu,
                    "failed to obtain queue or message",
                    x );
            }
            // Any failure to obtain the queue or message is shown as UNLOCK_FAILURE and does not
            // propagate.
            final MessageImpl impl = new MessageImpl(
                WebUtilMessages.UNLOCK_FAILURE_1,
                new Object[] { Long.valueOf( event.getMessageID().getNumeral() )});
            Msg2Jsp.addMessage( scc.getRequest(), impl );
            success = false;
        }

        if (success) {
            // success is true here only when peekMessage returned a message, so msg is not null.
            success = msg.isLocked();
        }

        if ( success ) {
            try {
                // Either call may throw a LocException; it is logged and shown on the page instead
                // of the success message.
                if (msg.isLockedBySelf()) {
                    qm.releaseLock(msg.getID());
                } else {
                    qm.breakLock(msg);
                }
            } catch ( LocException lx ) {
                LogUtil.log( LOGGER, CLS, MTHhmu, lx );
                Msg2Jsp.addMessage( scc.getRequest(), lx );
                success = false;
            }
        }

        // the message was not found in the queue: report it by
        // throwing the prepared exception
        if ( dx != null ) {
            if ( trcfiner ) {
                LOGGER.throwing(
                    CLS, MTHhmu, dx );
            }
            throw dx;
        }

        if ( success ) {
            final MessageImpl impl = new MessageImpl(
                WebUtilMessages.UNLOCK_SUCCESS_1,
                new Object[] {
                    String.valueOf( event.getMessageID().getNumeral()) });
            Msg2Jsp.addMessage( scc.getRequest(), impl );
        }

        if ( trcfiner ) {
            LOGGER.exiting(  CLS, MTHhmu,
              "regular exit, success="  + success  );
        }
    } // *** handleMessageUnlock ***

    //-----------------------------------------------------------------------

    private final void handleMessageAction(
        final ServletCallContext scc,
        final MLState mls,
        final MLParams.Event event )
            throws LocException
    {
        final boolean trcfiner = LOGGER.isLoggable( Level.FINER );
        if ( trcfiner ) {
            LOGGER.entering( CLS, MTHhma, event );
        }

        OrgUnitMO ou = null;
        QueueSecFilter qsf = null;
        QueueManager qm = null;
        try {
            // A failure to obtain the security filter or queue manager is shown on the page, and
            // the method returns without touching the queue.
            ou = mls.getQueue().getOrgUnitMO();
            qsf = security_factory.getQueueSecFilter(scc, ou);
            qm = queue_service.getQueueManager( qsf, ou );
        } catch ( LocException ex ) {
            if ( trcfiner ) {
                LOGGER.logp(
                    Level.FINER,
                    CLS, MTHhma,
                    "failed to obtain OU or security handler", ex );
            }
            Msg2Jsp.addMessage( scc.getRequest(), ex );
            return;
        }

        boolean success = true;
        QcQueue qobj = null;

        // The queue is opened with USE. The message-level permission derived from the requested
        // action is passed on to lock the message.
        final Action qsecact = Action.USE;
        final Action msecact = getSecurityAction(scc, mls, event.getMAction());

        // get handle for queue
        try {
            qobj = qm.getQueue( mls.getQueue(), qsecact );
        } catch ( LocException lx ) {
            if ( trcfiner ) {
                LOGGER.logp(
                    Level.FINER,
                    CLS, MTHhma,
                    "could not obtain queue" , lx );
            }
            Msg2Jsp.addMessage( scc.getRequest(), lx );
            success = false;
        }

        if ( success ) {
            // Runs only when the queue handle was obtained; a failure was already reported above.
            initiateRoutingAction( scc, ou, qsf, qobj, event, msecact );
        }

        if ( trcfiner ) {
            LOGGER.exiting(
                CLS, MTHhma,
                "regular exit, success=" + success );
        }
    } // *** handleMessageAction ***


    private final void handleButtonAction(
        final ServletCallContext scc,
        final MLState mls,
        final BasicHttpResult bhr,
        final MLParams.Event event)
            throws LocException
    {
        if (mls == null || mls.getQueue() == null) {
            return;
        }
        final QueueID qid = mls.getQueue().getID();
        switch (event.getButton()) {
            case CREATE_TEMPLATE :
                if (qid.getPurpose() == QueuePurpose.CREATE) {
                    QueueMO mqmo = mls.getQueue();
                    if (qid.getType() != QueueType.TEMPLATE) {
                        final QueueID mqid = ModelBuilder.ID.getQueueID(
                            qid.getName(), QueueType.TEMPLATE,
                            QueuePurpose.CREATE);
                        mqmo = ModelBuilder.MO.getQueueMO(mls.getQueue().getOrgUnitMO(), mqid);
                    }
                    bhr.setRedirect(CrossLinks.linkCreateMessage(scc.getRequest().getContextPath(), mqmo));
                }
                break;
            case CREATE_MESSAGE :
                if (qid.getPurpose() == QueuePurpose.CREATE) {
                    final QueueID mqid = ModelBuilder.ID.getQueueID(
                        qid.getName(), QueueType.MAIN,
                        QueuePurpose.CREATE);
                    final QueueMO mqmo =
                        ModelBuilder.MO.getQueueMO(mls.getQueue().getOrgUnitMO(), mqid);
                    bhr.setRedirect(CrossLinks.linkCreateMessage(scc.getRequest().getContextPath(), mqmo));
                }
                break;
            default :
                break;
        }
    }


    private final void initiateRoutingAction(
        final ServletCallContext scc,
        @SuppressWarnings("unused") final OrgUnitMO ou,
        @SuppressWarnings("unused") final QueueSecFilter qsf,
        final QcQueue qobj,
        final MLParams.Event event,
        final Action secact)
    {
        // Locks the message with the given security action, rewrites its work-folder header with
        // the current action, and marks it as requiring routing with ROUTING_USER_ACTION before
        // updating it. Every failure is caught and reported on the page, so this method never
        // propagates an exception.
        final boolean trcfiner = LOGGER.isLoggable( Level.FINER );
        if ( trcfiner ) {
            LOGGER.entering(
                CLS, MTHira,
                new Object[] { qobj, event } );
        }

        MessageModifier msgmod = null;
        try {
            msgmod = qobj.getMessageLocked(event.getMessageID(), secact);
            if ( msgmod != null ) {
                String comibmdni = msgmod.getWorkFolder();
                comibmdni = updateComIbmDni(scc, comibmdni, qobj.getID(), event.getMAction());
                msgmod.setWorkFolder( comibmdni );
                msgmod.setRoutingRequired( RoutingStatus.ROUTING_USER_ACTION );
                msgmod.update();
                // Clearing the modifier after a completed update keeps the cleanup below from
                // unlocking. If any earlier step throws, msgmod stays set and the lock is
                // released.
                msgmod = null;	
                final MessageImpl impl = new MessageImpl(
                    QueMsgMessages.MESSAGE_ACTION_INITIATED_2,
                    new Object[] { event.getMAction().name(),
                        String.valueOf( event.getMessageID().getNumeral()) });
                LogUtil.log( LOGGER, CLS, MTHira, impl );
                Msg2Jsp.addMessage( scc.getRequest(), impl );
            } else {
                //----------------
                // no modifier
                //----------------
                final LocException lx = new LocException(
                    QueMsgMessages.MESSAGE_NOT_IN_QUEUE_2,
                    new Object[] {
                        String.valueOf( event.getMessageID().getNumeral() ),
                        qobj.getID().getName() });
                Msg2Jsp.addMessage( scc.getRequest(), lx );
            }
        } catch ( Exception x ) {
            // The original exception is kept as the cause, so the log shows why the action failed.
            final LocException lx = new LocException(
                WebUtilMessages.ACTION_FAILED_3,
                new Object[] { event.getMAction().name(),
                    String.valueOf( event.getMessageID().getNumeral()),
                    qobj.getID().getName() },
                    x );
            LogUtil.log( LOGGER, CLS, MTHira, lx );
            Msg2Jsp.addMessage( scc.getRequest(), lx );
        }

        // release the lock if the update did not complete
        if ( msgmod != null ) {
            try {
                msgmod.unlock();
                msgmod = null;
            } catch ( Exception x ) {
                LogUtil.log( LOGGER, CLS, MTHira, x );
                final MessageImpl impl = new MessageImpl(
                    WebUtilMessages.UNLOCK_FAILURE_1,
                    new Object[] { Long.valueOf( event.getMessageID().getNumeral() )});
                LogUtil.log( LOGGER, CLS, MTHira, impl );
                Msg2Jsp.addMessage( scc.getRequest(), impl );
            }
        }

        if ( trcfiner ) {
            LOGGER.exiting(
                CLS, MTHira );
        }
    } // *** initiateRoutingAction ***

    //-----------------------------------------------------------------------

    protected String updateComIbmDni(
        final ServletCallContext scc,
        String header,
        final QueueID qid,
        final MAction action)
            throws LocException
    {
        if ( LOGGER.isLoggable( Level.FINER ) ) {
            LOGGER.entering(
                    CLS, MTHudc, header );
        }

        // The current-action spec is built from the user's identity, the queue ID and the
        // requested action.
        final ERCurrentActionSpec cas =
            CurrentActionHelper.getSpec(scc.getUserIdentity(), qid, action);

        if ( LOGGER.isLoggable( Level.FINE ) ) {
            LOGGER.logp(
                    Level.FINE,
                    CLS, MTHudc,
                    String.valueOf(cas) );
        }

        // deserialize current dni header
        final ComIbmDniHeader comibmdni = header_service.readHeader(header);

        final ERHeaderSetter ersetter = (ERHeaderSetter)header_service.
            getSetter(comibmdni, ERHeaderSetter.class);
        ersetter.setERCurrentAction(cas);
        header = header_service.formatHeader(comibmdni);

        if ( LOGGER.isLoggable( Level.FINER ) ) {
            LOGGER.exiting(
                    CLS, MTHudc, header );
        }

        return header;
    } // *** updateComIbmDni ***


    /**
     * Linear search of the cached list for the first entry whose ID equals msgid. Returns null for
     * a null state or ID, an empty or missing list, or a message that is not listed; callers use
     * null to refuse actions on messages the user was not shown.
     */
    protected MInfo getMInfo( final MLState mls, final MessageID msgid )
    {
        MInfo result = null;
        if (  mls != null && msgid != null  ) {
            final List<MInfo> msglist =
                mls.getMessageList();
            if (  msglist != null && ! msglist.isEmpty()  ) {
                final Iterator<MInfo> iter =
                    msglist.iterator();
                while (  iter.hasNext() && result == null  ) {
                    final MInfo mi = iter.next();
                    if ( msgid.equals(mi.getID()) ) {
                        result = mi;
                        break;
                    }
                }
            }
        }
        return result;
    }		// *** getMInfo ***

    /**
     * Maps a message action to the security action it requires.
     * @param scc 
     * @param mls 
     * @param mact 
     * @return the security action for the specified message action,
     * or <code>null</code> if there is none
     * @throws LocException 
    **/
    protected Action getSecurityAction(
        @SuppressWarnings("unused") final ServletCallContext scc,
        @SuppressWarnings("unused") final MLState mls,
        final MAction mact)
            throws LocException
    {
        // REDIRECT and OPEN both require EDIT, while RETRY_ROUTING and UNDO_REDIRECT only require
        // USE. Any other action maps to null, which refreshMessageList treats as needing no
        // security check. The context and state parameters are not consulted.
        Action secact = null;
        switch (mact) {
            case UNLOCK  :
                secact = Action.UNLOCK;
                break;
            case DELETE  :
                secact = Action.DELETE;
                break;
            case REDIRECT  :
                secact = Action.EDIT;
                break;
            case RETRY_ROUTING :
                secact = Action.USE;
                break;
            case UNDO_REDIRECT :
                secact = Action.USE;
                break;
            case COPY :
                secact = Action.COPY;
                break;
            case MOVE :
                secact = Action.MOVE;
                break;
            case OPEN :
                secact = Action.EDIT;
                break;
            case VIEW :
                secact = Action.VIEW;
                break;
            default: 
                break;
        }
        return secact;
    }

} // *** class MessageListServlet ***
