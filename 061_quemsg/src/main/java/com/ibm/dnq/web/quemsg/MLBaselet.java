package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcMessage;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.util.LocMessageList;
import com.ibm.dnq.util.LocMessageListImpl;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.ServletException;

/**
 * Message List Baselet. Common functionality of actions that use/modify the
 * message list.
 */
public abstract class MLBaselet extends ERBasicServlet
{
    /*****************************************************************************/
    /*                                                                           */
    /*                       LOGGER COMPONENT DESCRIPTION                        */
    /*                                                                           */
    /*****************************************************************************/

    private static final String CLS = MLBaselet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** method name determine queue */
    private static final String MTHdeq = "determineQueue";

    /** method name refresh message list */
    private static final String MTHrml = "refreshMessageList";
    /** method name handle message unlock */
    private static final String MTHhmu = "handleMessageUnlock";
    /** method name handle message action */
    private static final String MTHhma = "handleMessageAction";
    /** method name handle message relocation */
    private static final String MTHhmr = "handleMessageRelocation";

    /*****************************************************************************/
    /*                                                                           */
    /*                     CONSTANT/VARIABLE DESCRIPTION                         */
    /*                                                                           */
    /*****************************************************************************/

    /** JNDI variable name of the ISO format setting */
    public static final String JNDI_ISO_MODE = "java:comp/env/dnq/isoformat"; // $NON-NLS-1$

    /*****************************************************************************/
    /*                                                                           */
    /*                                PROPERTY/SERVICES                          */
    /*                                                                           */
    /*****************************************************************************/

    /** DNIHeader service */
    protected HeaderSerializationService header_service;

    /** ISO format mode, read from {@link #JNDI_ISO_MODE} */
    protected boolean iso_mode;

    /*****************************************************************************/
    /*                                                                           */
    /*                                 INITIALIZATION                            */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Initialize the servlet. The security, topology, message domain and
     * queue services are initialized, as well as the DNIHeader service;
     * the ISO mode is read from JNDI.
     */
    public void init() throws ServletException
    {
        final String METHOD = "init";

        // The base services are started before the header service and the ISO mode lookup. A
        // failure in the lookup below is only logged, so init still completes.
        initServices(EnumSet.of(BaseServices.SECURITY,
                                BaseServices.TOPOLOGY,
                                BaseServices.MSGDOM,
                                BaseServices.QUEUE));
        
        header_service = (HeaderSerializationService) initService(HeaderSerializationService.class);
        
        // jndi starts as a placeholder label. A failure in the InitialContext constructor is then
        // logged under that label, and a failed lookup under the JNDI name.
        String jndi = "<InitialContext>"; // $NON-NLS-1$
        try
        {
            InitialContext ic = new InitialContext();
            jndi = JNDI_ISO_MODE;
            // A missing entry or a non-String value throws into the catch below. iso_mode then
            // keeps its field default of false.
            String s = (String) ic.lookup(jndi);
            // A null or empty value leaves iso_mode unchanged. Boolean.valueOf is true only for
            // "true" in any case, so " TRUE " gives true after trimming and "yes" gives false.
            if (s != null && s.length() > 0)
                iso_mode = Boolean.valueOf(s.trim());
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLS, METHOD, jndi+"="+iso_mode+" ("+s+")"); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
        }
        catch (Exception x)
        {
            // A lookup failure is logged at CONFIG only and is not rethrown.
            LOGGER.logp(Level.CONFIG, CLS, METHOD, jndi, x);
        }
    } //init


    /*****************************************************************************/
    /*                                                                           */
    /*                                  QUEUE HANDLING                           */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Determine the <i>queue</i> of the new message list.
     * @return the determined queue, or <code>null</code> when either the
     *  instance, org.unit or queue could not be determined
     * @param scc the servlet call context
     * @param event the action parameters
     *  (either from the request, or from the session state)
     */
    protected QueueMO determineQueue(ServletCallContext scc, MLAction.Event event)
        throws LocException
    {
        final String METHOD = MTHdeq;

        // A null org unit means the instance or OU is not accessible to the caller. No queue
        // lookup or security check follows.
        OrgUnitMO oumo = lookupOrgUnit
            (scc, event.getInstanceID(), event.getOrgUnitID());
        if (oumo == null) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, METHOD, "instance or OU not accessible: "+event); // $NON-NLS-1$

            return null;
        }

        QueueMO qmo = ModelBuilder.MO.getQueueMO(oumo, event.getQueueID());
        // The queue is returned only when the caller holds USE on it. Otherwise null is returned,
        // the same result as for an inaccessible OU.
        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
        if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
            if (LOGGER.isLoggable(Level.FINE))
                LOGGER.logp(Level.FINE, CLS, METHOD, "queue not accessible: "+qmo); // $NON-NLS-1$
            qmo = null;
        }
        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, METHOD, "determined queue "+qmo); // $NON-NLS-1$

        return qmo;
    } //determineQueue(ServletCallContext, MLAction.Event)


    /*****************************************************************************/
    /*                                                                           */
    /*                          SESSION/REQUEST HANDLING                         */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Initialize the message list state.
     * @param scc the servlet call context
     * @param qmo the queue
     */
    protected MLState initState(ServletCallContext scc, QueueMO qmo)
        throws LocException
    {
        final MLState mls = new MLState();

        // The queue must be set first, because initColumns and initActionInfo both read it from
        // the state.
        mls.setQueue(qmo);
        initColumns(scc, mls);

        initActionInfo(scc, mls);

        // store the product-level parameter - not depending on the queue
        mls.setIsoMode(iso_mode);

        return mls;
    } //initState(ServletCallContext, QueueMO)


    /**
     * Initialize the columns from the queue.
     * @param scc the servlet call context
     * @param mls the ML state
     */
    protected void initColumns(ServletCallContext scc, MLState mls)
        throws LocException
    {
        QueueID queid = mls.getQueue().getID();
        String colids = getColumnIDs(queid);

        // Defaults apply only when getColumnIDs returns null. A configured value that is blank
        // gives an empty column list, not the defaults.
        if (colids == null) {
            // set defaults based on queue id
            colids = "MALIDTSrRadiostp"; //$NON-NLS-1$
            // The TEMPLATE test must come before the plain CREATE test, since a CREATE template
            // queue matches both.
            if      (queid.getPurpose() == QueuePurpose.CREATE &&
                     queid.getType() == QueueType.TEMPLATE)
                colids = "MALIDTSRCt"; //$NON-NLS-1$
            else if (queid.getPurpose() == QueuePurpose.CREATE)
                colids = "MALIDTSrRadpt"; //$NON-NLS-1$
            else if (queid.getPurpose() == QueuePurpose.RETYPE)
                colids = "MALIDTSrRiospt"; //$NON-NLS-1$
        }
        mls.setColumns(MLColumn.getColumns(colids));
    } //initColumns(ServletCallContext, MLState)


    /**
     * Lookup queue-specific column definition ID.
     * This method tries the following init parameters in turn:
     * <ol>
     * <li><code>columns.</code> followed by the queue string ID</li>
     * <li><code>columns.</code> followed by the first two characters
     *  of the queue string ID</li>
     * <li><code>columns.</code> followed by the first character
     *  of the queue string ID</li>
     * <li><code>columns.*<i>type</i></code>: the queue type character</li>
     * <li><code>columns.</code> alone</li>
     * </ol>
     * @param queid {@link QueueID} identifying the queue,
     *  not <code>null</code>
     * @return the column IDs, or <code>null</code> when no queue-specific
     *  setting is defined
     */
    protected String getColumnIDs(QueueID queid)
    {
        String result = null;
        StringBuilder sb = new StringBuilder(50);
        sb.append("columns."); // $NON-NLS-1$
        // baselen is the length of "columns." (8). Later steps truncate back to it before
        // appending the next suffix.
        int baselen = sb.length();

        // 1) lookup columns.<queue string ID>
        sb.append(queid.toStringID());
        // The most specific key wins. For a string ID "XYZ" with type character c, the keys tried
        // are columns.XYZ, columns.XY, columns.X, columns.*c and finally columns.
        result = getInitParameter(sb.toString());

        // 2) lookup with the first two characters of the queue string ID
        if (result == null) {
            sb.setLength(baselen+2);
            result = getInitParameter(sb.toString());
        }

        // 3) lookup with the first character of the queue string ID
        if (result == null) {
            sb.setLength(baselen+1);
            result = getInitParameter(sb.toString());
        }

        // 4) lookup columns.*<type>
        if (result == null) {
            sb.setLength(baselen);
            sb.append('*');
            sb.append(queid.getType().getTypeChar());
            result = getInitParameter(sb.toString());
        }

        // 5) lookup columns alone
        if (result == null) {
            sb.setLength(baselen);
            result = getInitParameter(sb.toString());
        }

        if (result != null) {
            // Only a found value is trimmed. An all-blank value becomes empty rather than null, so
            // the caller does not fall back to its defaults.
            result = result.trim();
        }
        
        return result;
    } //getColumnIDs(QueueID)


    /**
     * Initialize the supported actions.
     * The button actions are filtered according to security.
     * @param scc the servlet call context
     * @param mls the ML state
     */
    protected void initActionInfo(ServletCallContext scc, MLState mls)
        throws LocException
    {
        MLSupportedActions.MessageActionInfo mai;
        mai = MLSupportedActions.determineMActionInfo(mls.getQueue().getID());

        // The buttons are removed in place from the set held by mai, so the state stores the
        // already filtered set.
        filterButtonActions(scc, mls, mai.getButtonActions());

        // determine the security actions from the message actions
        EnumSet<Action> secactset = EnumSet.noneOf(Action.class);
        // The collected security actions are stored in the state. refreshMessageList later passes
        // them to the listing and to the bulk security filter.
        for (MAction mact : mai.getMessageActions()) {
            Action sact = getSecurityAction(scc, mls, mact);
            if (sact != null)
                secactset.add(sact);
        }

        mls.setActionInfo(mai);
        mls.setSecurityActions(secactset);
    } //initActionInfo(ServletCallContext, MLState)


    /**
     * Filter button actions according to security.
     * This method checks whether the navigation targets are accessible.
     * @param scc the servlet call context
     * @param mls message list state
     * @param buttions the set of button actions to be filtered;
     *  actions that are filtered out are removed from this set
     */
    protected void filterButtonActions
        (ServletCallContext scc, MLState mls, EnumSet<MLButton> buttions)
        throws LocException
    {
        // With no buttons there is nothing to check, and no security filter is fetched.
        if (buttions.isEmpty()) {
            return;
        }

        QueueMO queue = mls.getQueue();
        QueueSecFilter qsf = security_factory.getQueueSecFilter
            (scc, queue.getOrgUnitMO());

        // Create template is offered only if the caller holds USE on the TEMPLATE queue with the
        // same name and purpose in the same OU.
        if (buttions.contains(MLButton.CREATE_TEMPLATE)) {
            QueueID qid = ModelBuilder.ID.getQueueID
                (queue.getID().getName(), QueueType.TEMPLATE, queue.getID().getPurpose());
            QueueMO qmo = ModelBuilder.MO.getQueueMO
                (queue.getOrgUnitMO(), qid);
            if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE)))
                buttions.remove(MLButton.CREATE_TEMPLATE);
        }
        // Create message likewise needs USE on the MAIN queue with the same name and purpose.
        if (buttions.contains(MLButton.CREATE_MESSAGE)) {
            QueueID qid = ModelBuilder.ID.getQueueID
                (queue.getID().getName(), QueueType.MAIN, queue.getID().getPurpose());
            QueueMO qmo = ModelBuilder.MO.getQueueMO
                (queue.getOrgUnitMO(), qid);
            if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE)))
                buttions.remove(MLButton.CREATE_MESSAGE);
        }
    } //filterButtonActions(ServletCallContext, MLState, EnumSet<MLButton>)





    /*****************************************************************************/
    /*                                                                           */
    /*                             MESSAGE LIST UPDATE                           */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Rebuild the message list part of the session state.
     * @param scc the servlet call context
     * @param mls the ML state
     */
    protected void refreshMessageList(ServletCallContext scc, MLState mls)
        throws LocException
    {
        final String METHOD = MTHrml;

        // The FINEST check is read once so the per-message loop does not repeat it.
        boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
        QueueMO quemo = mls.getQueue();
        // The purpose and type flags are computed once and passed to toMInfo for every message.
        boolean hideretypefields = (quemo.getID().getPurpose() == QueuePurpose.RETYPE);
        boolean showtmplfields = (quemo.getID().getType() == QueueType.TEMPLATE);

        OrgUnitMO ou = quemo.getOrgUnitMO();
        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, ou);
        QcOrganizer qorz = queue_service.getQueueManager(qsf, ou);

        // record timestamp of message list update
        long timestamp = System.currentTimeMillis();

        // The timestamp is taken before the list is read, so it is never later than the data it
        // marks.
        LOGGER.logp(Level.FINE, CLS, METHOD, "obtaining queue and message list"); // $NON-NLS-1$
        QcQueue que = qorz.getQueue(quemo, Action.USE);
        List<Message> msgs = que.listMessages(0,-1,mls.getSecurityActions());

        List<MInfo> milist = new ArrayList<MInfo>(msgs.size());

        LOGGER.logp(Level.FINE, CLS, METHOD, "filtering actions through security"); // $NON-NLS-1$
        // map message actions to security actions to avoid repeatedly determining them
        MLSupportedActions.MessageActionInfo mai = mls.getActionInfo();
        EnumMap<MAction,Action> m2sactmap = new EnumMap<MAction,Action>(MAction.class);
        for (MAction mact : mai.getMessageActions()) {
            m2sactmap.put(mact, getSecurityAction(scc, mls, mact));
        }

        // convert message list to Set so it can be passed to filterActions()
        Set<Message> messages = new HashSet<Message>(msgs);
        EnumSet<MAction> msgactions = EnumSet.noneOf(MAction.class);
        EnumSet<Action> secactions = EnumSet.copyOf(mls.getSecurityActions());
        // One bulk security call yields the allowed security actions per message. A message
        // missing from the result is handled inside the loop.
        Map<? extends MessageMO,EnumSet<Action>> filteredactions = que.getMessageSecFilter().filterActions(messages, secactions);
        
        boolean batchunlock = false;
        for (Message msg: msgs) {
            // Each message starts from a fresh copy of all message actions, so removals never
            // reach mai or other messages.
            EnumSet<MAction> mas = EnumSet.copyOf(mai.getMessageActions());
            EnumSet<Action> sas = filteredactions.get(msg);
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, METHOD,
                            "security actions for message "+msg.getID().getNumeral()+": "+sas); // $NON-NLS-1$ $NON-NLS-2$
            }
            // Without a set from security, every action that maps to a security action is dropped.
            // Actions that map to none stay.
            if (sas == null) {
                LOGGER.logp(Level.CONFIG, CLS, METHOD,
                            "security returned no action set for "+msg); // $NON-NLS-1$
                sas = EnumSet.noneOf(Action.class);
            }

            // disable actions not allowed by security
            for (MAction mact : mas) {
                // A null mapping means the action needs no security check and is kept. Removing
                // from mas during this loop does not throw, because EnumSet iterators are weakly
                // consistent.
                Action sact = m2sactmap.get(mact);
                if (sact != null && !sas.contains(sact)) {
                    mas.remove(mact);
                    if (trcfinest) {
                        LOGGER.logp(Level.FINEST, CLS, METHOD, "disabled "+mact); // $NON-NLS-1$
                    }
                }
            }
            
            // On a DOUBLEAUTH queue, the user who last changed a message may not open it, even
            // with EDIT rights.
            if (mas.contains(MAction.OPEN) && 
            		quemo.getID().getPurpose() == QueuePurpose.DOUBLEAUTH &&
            		msg.isLastChangingUserSelf()) {
            	mas.remove(MAction.OPEN);
            }
            
            // adjust actions according to the lock state
            if (msg.isLocked()) {
                // UNLOCK is added after the security filter, so it is offered for every message
                // locked by the current user.
                if (msg.isLockedBySelf()) {
                    mas.add(MAction.UNLOCK);  // special case
                    batchunlock = true;  // do not disable UNLOCK in batches
                }
                else {
                    // A lock held by someone else removes the actions covered by
                    // dropLockedActions.
                    MLSupportedActions.dropLockedActions(mas);
                }
            }
            else {
                // remove unlock if not locked
                mas.remove(MAction.UNLOCK);
            }
            // msgactions collects the union of actions allowed on any listed message.
            msgactions.addAll(mas);
            milist.add(InfoHelper.toMInfo(quemo, msg, mas, hideretypefields, showtmplfields, msgdom_service.getCurrencies()));
        }
        LOGGER.logp(Level.FINE, CLS, METHOD, "done filtering message actions"); // $NON-NLS-1$

        EnumSet<MAction> bchactions = EnumSet.copyOf(mls.getActionInfo().getBatchActions());
        // A batch action stays only if at least one message allows it. For example, batch actions
        // {A, B} with only A allowed anywhere leave {A}.
        bchactions.retainAll(msgactions);
        // UNLOCK stays in the batch actions only if some listed message is locked by the current
        // user.
        if (!batchunlock) {
            bchactions.remove(MAction.UNLOCK);
        }
        mls.setMessageList(milist, timestamp, msgactions, bchactions);
    } //refreshMessageList(ServletCallContext, MLState)


    /**
     * Handle an unlock request.
     * This method releases or breaks the lock of the message in the server.
     * It also displays an appropriate user message.
     * @param scc the servlet call context; used to set the success message
     * @param mls the message list state
     * @param event the action parameters (including the action itself)
     */
    protected final void handleMessageUnlock
        (ServletCallContext scc, MLState mls, MLParams.Event event)
        throws LocException
    {
        final String METHOD = MTHhmu;
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, METHOD, event);
        }

        OrgUnitMO ou = mls.getQueue().getOrgUnitMO();
        QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, ou);
        QcOrganizer qorz = queue_service.getQueueManager(qsf, ou);

        boolean success = true;
        QcQueue qobj = null;
        QcMessage msg = null;
        LocException dx = null; // exception to be rethrown

        // get queue, message; if the message is not in the queue, throw exception
        // from outside any try block
        try {
            // Exceptions from here are caught below and clear success. A LocException is also
            // shown to the user.
            qobj = qorz.getQueue(mls.getQueue(), Action.USE);
            msg = qobj.peekMessage(event.getMessageID(), Action.VIEW);
            // The missing-message error is kept in dx and thrown after the try, so the catch
            // (Exception) below cannot absorb it.
            if (msg == null) {
                success = false;
                dx = new LocException(QueMsgMessages.MESSAGE_NOT_IN_QUEUE_2,
                    new Object[] {String.valueOf(event.getMessageID().getNumeral()),
                                  mls.getQueue().getID().getName()});
            }
        }
        catch (Exception x) {
            if (trcfiner) {
                LOGGER.logp(Level.FINER, CLS, METHOD,
                    "failed to obtain queue or message", x); // $NON-NLS-1$
            }
            if (x instanceof LocException)
                Msg2Jsp.addMessage(scc.getRequest(), (LocException) x);
            success = false;
        }

        // check lock
        if (success) {
            // An unlocked message ends the method with no server call and no user message.
            success = msg.isLocked();
        }

        // perform unlock
        if (success) {
            try {
                // The user's own lock is released. A lock held by anyone else is broken instead.
                if (msg.isLockedBySelf()) {
                    qorz.releaseLock(msg.getID());
                }
                else {
                    qorz.breakLock((MessageMO)msg);
                }
            }
            catch (LocException lx) {
                // Unlock failures are shown to the user and are not rethrown.
                LogUtil.log(LOGGER, CLS, METHOD, lx);
                Msg2Jsp.addMessage(scc.getRequest(), lx);

                success = false;
            }
        }

        // rethrow exception, or success message
        if (dx != null) {
            if (trcfiner) {
                LOGGER.throwing(CLS, METHOD, dx);
            }
            throw dx;
        }
        else if (success) {
            // Success is reported only when no exception was recorded and the unlock call returned
            // normally.
            LocMessage me = new LocMessageImpl
                (WebUtilMessages.UNLOCK_SUCCESS_1,
                 new Object[] {String.valueOf(event.getMessageID().getNumeral())});
            Msg2Jsp.addMessage(scc.getRequest(), me);
        }

        if (trcfiner) {
            LOGGER.exiting(CLS, METHOD, "regular exit, success="+success); // $NON-NLS-1$
        }
    } //handleMessageUnlock(ServletCallContext, MLState, MLParams.Event)


    /**
     * Handle a simple message action.
     * This method calls the appropriate action method in the server.
     * It also displays an appropriate user message.
     * @param scc the servlet call context; used to set the success message
     * @param mls the message list state
     * @param event the event parameters (including the action itself)
     */
    protected final void handleMessageAction
        (ServletCallContext scc, MLState mls, MLParams.Event event)
        throws LocException
    {
        final String METHOD = MTHhma;

        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
                LOGGER.entering(CLS, METHOD, event);
        }

        // get OU, security filter and queue manager
        OrgUnitMO ou = null;
        QueueSecFilter qsf = null;
        QcOrganizer qorz = null;
        // Failure to get the OU, filter or queue manager is shown to the user and ends the method
        // without rethrowing.
        try {
            ou = mls.getQueue().getOrgUnitMO();
            qsf = security_factory.getQueueSecFilter(scc, ou);
            qorz = queue_service.getQueueManager(qsf, ou);
        }
        catch (LocException x) {
            if (trcfiner) {
                LOGGER.logp(Level.FINER, CLS, METHOD,
                    "failed to obtain OU or security handler", x);
            }
            Msg2Jsp.addMessage(scc.getRequest(), x);
            return;
        }

        boolean success = true;
        QcQueue qobj = null;
        Action qsecact = Action.USE;
        // msecact is null for actions that need no security, and it is passed to the initiator as
        // is.
        Action msecact = getSecurityAction(scc, mls, event.getMAction());

        try {
            qobj = qorz.getQueue(mls.getQueue(), qsecact);
        }
        catch (LocException lx) {
            if (trcfiner) {
                LOGGER.logp(Level.FINER, CLS, METHOD,
                    "could not obtain queue", lx); // $NON-NLS-1$
            }
            Msg2Jsp.addMessage(scc.getRequest(), lx);
            success = false;
        }

        if (success) {
            RoutingActionInitiator rai;
            rai = new RoutingActionInitiator(header_service,
                            scc.getUserIdentity(), qobj, true);
            LocMessageList lml = new LocMessageListImpl();
            // The initiator reports problems into lml. Those are added to the request after any
            // success message.
            success = rai.initiateSimpleAction
                (event.getMessageID(), event.getMAction(), msecact, lml);

            if (success) {
                LocMessage umsg = new LocMessageImpl(
                        QueMsgMessages.MESSAGE_ACTION_INITIATED_2,
                        new Object[] {event.getMAction().getLocActionName(),
                                      String.valueOf(event.getMessageID().getNumeral())});
                        
                LogUtil.log(LOGGER, CLS, METHOD, umsg);
                Msg2Jsp.addMessage(scc.getRequest(), umsg);
            }

            // Only a non-null message list from lml is copied into the request.
            if (lml.getMessages() != null) {
                Msg2Jsp.getMessageList(scc.getRequest(), true).addMessages(lml);
            }
        }

        if (trcfiner) {
            LOGGER.exiting(CLS, METHOD, "regular exit, success="+success); // $NON-NLS-1$
        }
    } //handleMessageAction(ServletCallContext, MLState, MLParams.Event)


    /**
     * Handle a message relocation action (Move, Copy).
     * This method displays an appropriate user message.
     * @param scc the servlet call context; used to set the success message
     * @param state the message list state
     * @param event the event parameters (including the action itself)
     * @see RoutingActionInitiator#initiateTargetAction(MessageID, MAction,
     *   Action, QueueID, LocMessageList)
     */
    protected final void handleMessageRelocation
        (ServletCallContext scc, MLState state, MLParams.Event event)
        throws LocException
    {
        final String METHOD = MTHhmr;

        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, METHOD);
        }

        // silently ignore when the target queue ID is not set
        if (event.getTargetQueueID() == null) {
            if (trcfiner) {
                LOGGER.exiting(CLS, METHOD, "no target queue"); // $NON-NLS-1$
            }
            return;
        }

        // double-check if the target queue is accessible; if not, silently ignore
        OrgUnitMO oumo = state.getQueue().getOrgUnitMO();
        Action msecact = getSecurityAction(scc, state, event.getMAction());
        // The target is looked up in the source queue's OU. A null result ends the method without
        // a user message.
        if (topology_service.getQueue(oumo, event.getTargetQueueID()) == null) {
            if (trcfiner) {
                LOGGER.exiting(CLS, METHOD, "target queue not accessible: "+ //$NON-NLS-1$
                               event.getTargetQueueID().toStringID()+" in "+state.getQueue().getOrgUnitMO()); // $NON-NLS-1$
            }
            return;
        }

        boolean success = true;

        QueueSecFilter qsf = null;
        QcOrganizer qorz = null;
        QcQueue sque = null;
        try {
            qsf = security_factory.getQueueSecFilter(scc, oumo);
            qorz = queue_service.getQueueManager(qsf, oumo);
            // The source queue is opened with USE. The target queue ID goes to the initiator along
            // with msecact.
            sque = qorz.getQueue(state.getQueue(), Action.USE);
        }
        catch (LocException lx) {
            if (trcfiner) {
                LOGGER.logp(Level.FINER, CLS, METHOD,
                    "could not obtain queue", lx); // $NON-NLS-1$
            }
            Msg2Jsp.addMessage(scc.getRequest(), lx);
            success = false;
        }

        if (success) {
            RoutingActionInitiator rai;
            rai = new RoutingActionInitiator(header_service,
                            scc.getUserIdentity(), sque, true);
            LocMessageList lml = new LocMessageListImpl();

            // Problems are reported into lml. success only decides whether the initiated message
            // is added.
            success = rai.initiateTargetAction
                (event.getMessageID(), event.getMAction(), msecact,
                 event.getTargetQueueID(), lml);

            if (success) {
                LocMessage lm = new LocMessageImpl(
                        QueMsgMessages.MESSAGE_ACTION_INITIATED_2,
                        new Object[] {event.getMAction().getLocActionName(),
                                      String.valueOf(event.getMessageID().getNumeral())});
                LogUtil.log(LOGGER, CLS, METHOD, lm);

               Msg2Jsp.addMessage(scc.getRequest(), lm);
           }

           if (lml.getMessages() != null) {
               Msg2Jsp.getMessageList(scc.getRequest(), true).addMessages(lml);
           }
        }

        if (trcfiner) {
            LOGGER.exiting(CLS, METHOD, "regular exit, success="+success); // $NON-NLS-1$
        }
    } //handleMessageRelocation(ServletCallContext, MLState, MLParams.Event)


    /*****************************************************************************/
    /*                                                                           */
    /*                                 HELPER METHODS                            */
    /*                                                                           */
    /*****************************************************************************/

    /**
     * Look up the message info by ID.
     * @param mls the message list state
     * @param msgid the message ID to look up
     * @return the matching message info in the MLState, if available,
     *  otherwise <code>null</code>
     */
    protected MInfo getMInfo(MLState mls, MessageID msgid)
    {
        if (mls == null || msgid == null)
            return null;

        List<MInfo> msglist = mls.getMessageList();
        if (msglist == null || msglist.isEmpty())
            return null;

        // This is a linear search of the last refreshed list. The first match wins, and an ID not
        // in that list gives null.
        for (MInfo mi : msglist) {
            if (msgid.equals(mi.getID()))
                return mi;
        }
        return null;
    } //getMInfo(MLState, MessageID)


    /**
     * Returns the security action for the message action.
     * @param scc the servlet call context
     * @param mls the message list state
     * @param mact the message action, not <code>null</code>
     * @return the security action, or <code>null</code>
     *  when the action does not require security
     */
    protected Action getSecurityAction
        (ServletCallContext scc, MLState mls, MAction mact)
        throws LocException
    {
        Action secact = null;

        // A null mact throws NullPointerException at this switch. A null result means no check,
        // and refreshMessageList then keeps that action for every message.
        switch (mact) {
            // these actions map 1:1 to security
            case VIEW:
                secact = Action.VIEW;
                break;
            case OPEN:
                secact = Action.EDIT;
                break;
            case MOVE:
                secact = Action.MOVE;
                break;
            case COPY:
                secact = Action.COPY;
                break;
            case DELETE:
                secact = Action.DELETE;
                break;
            case UNLOCK:
                secact = Action.UNLOCK;
                break;

            // the remaining actions require one of the weaker
            // security authorities, e.g. 'use', or 'edit'
            case REDIRECT:
                // let redirect imply edit
                secact = Action.EDIT;
                break;
            case UNDO_REDIRECT:
                secact = Action.USE;
                break;
            case RETRY_ROUTING:
                secact = Action.USE;
                break;
            // other actions do not require security
            default:
                break;
            }

        return secact;
    } //getSecurityAction(ServletCallContext, MLState, MAction)

} // MLBaselet
