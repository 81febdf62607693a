/*
 * Serves a page that lists the organizational units a user may use and the queues of the selected
 * unit, and runs batch actions on all messages of a queue. A QLState kept in the HTTP session
 * holds the shared state: the unit list, the selected unit, the sorted queue family list, the
 * selected queue, the sort order and the allowed batch actions. In the action phase the state is
 * created on first use, the path info is parsed into an event, and the event is dispatched to a
 * handler. Most handlers end in refreshQueueList, which rebuilds the queue list and its actions
 * for the selected unit and so needs that unit set first. The render phase puts the state and a
 * link helper into the request and includes the header JSPs, the list JSP and the footer JSPs, in
 * that order.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.PageProperties;
import com.ibm.dnp.weblib.PagePropsImpl;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.queue.BatchSummary;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueFamilyOrder;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;
import com.ibm.dnq.web.mer.MerWebMessages;
import com.ibm.dnq.web.mer.MsgListAction;
import com.ibm.dnq.web.mer.MsgListActionHelper;
import com.ibm.dnq.web.mer.RoutingActionVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
     * QueueListServlet provides a list of queues and organizational units.  Depending on the users privileges,
     * actions may be provided to move, copy, delete messages in batch, or to redirect, to undo a redirect, or to retry routing
     * for all messages in the queue.
     */
    public final class QueueListServlet extends ERBasicServlet
    {
        //========================================================================================================================
        // CONSTANTS DECLARATIONS
        //========================================================================================================================

        private static final String CLS = QueueListServlet.class.getName();
        /**
         * Every log call passes CLS as the source class, so log records name this servlet.
         */
        private static final Logger LOGGER = Logger.getLogger(CLS);
        /**
         * Method name that handleSelectQueue passes to its log calls.
         */
        private static final String MTHhsq = "handleSelectQueue";

        //========================================================================================================================
        // METHODS: item services
        //========================================================================================================================
    	
        /******************************************************************************************************************************
         *
         * @see javax.servlet.GenericServlet#init()
         */
        public void init() throws ServletException
        {
        	// Asks the super class for the security, topology, queue and header base services
        	// before any request is handled.
        	initServices(EnumSet.of(BaseServices.SECURITY, BaseServices.TOPOLOGY, BaseServices.QUEUE, BaseServices.HEADER));
        }

        /******************************************************************************************************************************
         *
         * @see com.ibm.dnq.util.mear.ERBasicServlet#initDefaultHeaderJsps()
         */
        @Override
        protected void initDefaultHeaderJsps()
        {
        	// In addition to the jsps of the super class, we need to display a header with the user info.
        	super.initDefaultHeaderJsps();
            // Added after the inherited entries, so the user messages page is included after the
            // other header pages on every render.
            default_header_jsps.add(JSP_USER_MESSAGES);
        }
    	
        //========================================================================================================================
        // METHODS: abstract method overrides
        //========================================================================================================================

        /******************************************************************************************************************************
         *
         * @see com.ibm.dnq.util.mear.ERBasicServlet#executeActionPhase(com.ibm.dnq.infra.jee.ServletCallContext, com.ibm.dnq.util.web.BasicHttpResult)
         */
        protected void executeActionPhase(
            ServletCallContext scc,
            BasicHttpResult bhr)
                throws LocException
        {
            // getSession(true) creates the session when it is missing, so the state has somewhere
            // to live from the first request on.
            HttpSession sess = scc.getRequest().getSession(true);
            // The state is stored once per session under LOOKUP_KEY and reused by later requests,
            // so the unit and queue selection survive between clicks.
            QLState qls = (QLState) sess.getAttribute(QLState.LOOKUP_KEY);
            if (qls == null)
            {
            	// When initialization fails, nothing is stored in the session, so the next request
            	// tries again; the error goes to the user messages and no action is evaluated.
            	try
            	{
            		qls = initState(scc);
            		sess.setAttribute(QLState.LOOKUP_KEY, qls);
            	}
            	catch(LocException lx)
            	{
            		if(LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, "executeActionPhase", "could not init state", lx);
            		Msg2Jsp.addWithCause(scc.getRequest(), lx);
            		return;
            	}
            }
            // The path info carries the encoded action; at this point the state is never null.
            evalAction(scc, qls, bhr, scc.getRequest().getPathInfo());
        }

        /******************************************************************************************************************************
         *
         * @see com.ibm.dnq.util.mear.ERBasicServlet#executeRenderPhase(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.ibm.dnq.util.web.BasicHttpResult)
         */
        protected void executeRenderPhase(
            HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
                throws ServletException, IOException
        {
            // The state can still be null here when initState failed in the action phase.
            HttpSession sess = sreq.getSession(true);
            QLState qls = (QLState) sess.getAttribute(QLState.LOOKUP_KEY);
            // The page shows live message counts, so the response must not be served from a cache.
            dontCacheResponse(srsp);

            // put the PageProperties in the request
            providePageProperties(sreq, qls);

            // Without a state the JSP receives only the page properties and the user messages.
            if (qls != null)
            {
                // Base URL for action links, for example context path "/app" and servlet path
                // "/queues" give "/app/queues".
                UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath() + sreq.getServletPath());
                
                // put the QLState in the request
                sreq.setAttribute("qlstate", qls);
                // put the action utility in the request
                sreq.setAttribute("qlaction", new QLAction(qls, urlgen));
            }
            
            // Order of inclusion: inherited and user message headers, then the list page, then the
            // footers.
            ArrayList<String> jsps = new ArrayList<String>(); 
            jsps.addAll(default_header_jsps);
            jsps.add(JSP_OU_QUE_LIST);
            jsps.addAll(default_footer_jsps);
            srsp.setContentType("text/html;charset=UTF-8");
            includeAll(sreq, srsp, jsps);
        }

        /******************************************************************************************************************************
         *
         * Puts the page properties (title and stylesheets) into the request.
         */
        protected void providePageProperties(HttpServletRequest sreq, QLState qls)
        {
            // Starts from the shared prototype, whose title is "OU and Queue List"; the title
            // becomes "OU List" while no queue list is loaded, e.g. before any unit has been
            // selected.
            PagePropsImpl ppi = new PagePropsImpl(PROTO_PAGE_PROPERTIES);
            if(qls == null || qls.getQueueFamilyList() == null)
            {
                ppi.setTitle("OU List");
            }
            // Stylesheet paths are prefixed with the context path so they resolve wherever the
            // application is deployed.
            ppi.addStylesheets(new String[]{sreq.getContextPath() + "/css/styles.css", sreq.getContextPath() + "/css/dnqmer.css"});
            sreq.setAttribute("pageprops", ppi);
        }

        /******************************************************************************************************************************
         *
         * Parses the action from the path info and dispatches it to the matching handler.
         */
        protected void evalAction(ServletCallContext scc, QLState qls, BasicHttpResult bhr, String path)
            throws LocException
        {
        	// Stays null when parsing fails, which ends evaluation below without acting.
        	QLAction.Event event = null; 
		
        	try
        	{
        		// A malformed path does not escape as an exception; it becomes an invalid URL
        		// message carrying the exception text.
        		event = QLAction.parseAction(path);
        	}
        	catch(RuntimeException rtx)
        	{
        		if(LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "evalAction", path, rtx);
        		LocMessage lm = new LocMessageImpl(WebUtilMessages.INVALID_URL_PATH_1,
        							new Object[]{String.valueOf(rtx)});
        		Msg2Jsp.addMessage(scc.getRequest(), lm);
        	}
        	if(event == null) return;
        	
        	if(LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "evalAction", String.valueOf(event));
        	
        	// Both sort cases store the new order before refreshing, because refreshQueueList
        	// sorts by the order held in the state.
        	switch(event.getType())
        	{
        		case SELECT_ORG_UNIT:
        		case REFRESH_QUEUE_LIST:
              		handleSelectOU(scc, qls, event);
        			break;
        		case SORT_QLIST_BY_NAME:
                    qls.setOrder(QueueFamilyOrder.BY_NAME_ASC);
              		handleSelectOU(scc, qls, event);
                    break;
        		case SORT_QLIST_BY_COUNT:
                    qls.setOrder(QueueFamilyOrder.BY_COUNT_DESC);
              		handleSelectOU(scc, qls, event);
                    break;
        		// The unit is refreshed first; since this type is not REFRESH_QUEUE_LIST the old
        		// queue selection is dropped, and the queue of the event is then selected again
        		// only if it is in the freshly loaded list.
        		case REFRESH_FOR_QUEUE:
              		handleSelectOU(scc, qls, event);
              		QueueMO qmo = locateQueue(scc, qls, event, qls.getSelectedOU(), false);
              		qls.setSelectedQueue(qmo);
        			break;
        		case SELECT_QUEUE:
        			handleSelectQueue(scc, qls, bhr, event);
        			break;
        		// Batch actions change messages, so they are accepted only with POST; a GET
        		// request only receives a wrong method message.
        		case ACT_ON_ALL_SIMPLE:
        		case ACT_ON_ALL_TARGET:
        			if ( ! "POST".equals(scc.getRequest().getMethod()))
        			{
 						LocMessage lm = new LocMessageImpl(WebUtilMessages.WRONG_HTTP_METHOD_0);
 						Msg2Jsp.addMessage(scc.getRequest(), lm);
 						return;
        			}
        			handleActOnAllMessagesInQueue(scc, qls, event);
        			break;
        		// Other event types change nothing.
        		default: 
        			// default intentionally empty
        			break;
        	}
        }
		
        /******************************************************************************************************************************
         *
         * Selects the organizational unit of the event and refreshes its queue list.
         */
        protected void handleSelectOU(ServletCallContext scc, QLState qls, QLAction.Event event)
        	throws LocException
        {
            // Cleared first so that a missing or unknown unit leaves no unit selected.
            qls.setSelectedOU(null);
            
            // Without a unit ID the method returns before the queue list is refreshed.
            if(event.getOrgUnitID() == null) return;
			
          	// pass true to look in case the OU list has not yet been fetched
            OrgUnit ou = locateOrgUnit(scc, qls, event, true);
			
            // An unknown unit is reported but processing goes on with null, so refreshQueueList
            // below clears the queue list.
            if(ou == null)
            {
                if(LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, "handleSelectOU", "OU not found: " + event.getOrgUnitID());
                LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_ORG_UNIT_1,
                        new Object[]{event.getOrgUnitID().getName()});
                Msg2Jsp.addMessage(scc.getRequest(), lm);
			}
				
            qls.setSelectedOU(ou);
			
        	// the queue selection is only kept when the queue list is refreshed
            boolean keepqueselection = event.getType() == QLAction.ActionType.REFRESH_QUEUE_LIST ;
			
        	// refresh the queue list of the selected OU
            refreshQueueList(scc, qls, keepqueselection);
		}

        /******************************************************************************************************************************
         *
         * Selects the queue of the event and redirects to its message list if the queue is found.
         */
        protected void handleSelectQueue(ServletCallContext scc, QLState qls, BasicHttpResult bhr, QLAction.Event event)
            throws LocException
        {   
            boolean trcfine = LOGGER.isLoggable(Level.FINE); 
            // Cleared first; the final step stores the located queue, which stays null when lookup
            // fails.
            qls.setSelectedQueue(null);
        
            OrgUnit ou = locateOrgUnit(scc, qls, event, true);
            // An unknown unit clears both the selected unit and its queue list before the user is
            // told.
            if(ou == null)
			{
                if(trcfine) LOGGER.logp(Level.FINE, CLS, MTHhsq, "OU not found: " + event);
                qls.setSelectedOU(null);
                qls.setQueueFamilyList(null, 0, 0L);
                LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_ORG_UNIT_1,
                        new Object[]{event.getOrgUnitID().getName()});
                Msg2Jsp.addMessage(scc.getRequest(), lm);
                return;
            }
		
            // When the event names a unit other than the selected one, the old queue list is
            // discarded so that locateQueue below loads the list of the new unit.
            if(!ou.equalsMO(qls.getSelectedOU()))
            {
                if(trcfine) LOGGER.logp(Level.FINE, CLS, MTHhsq, "queue not in current OU, selecting " + ou);
                qls.setSelectedOU(ou);
                qls.setQueueFamilyList(null, 0, 0L);
            }
	
            // With auto set to true, a missing queue list is loaded before the lookup.
            QueueMO qmo = locateQueue(scc, qls, event, ou, true);
            if(qmo != null)
            {
            	if(trcfine) LOGGER.logp(Level.FINE, CLS, MTHhsq, "selecting " + qmo);
                // A found queue leads to a redirect to its message list page instead of staying on
                // this list.
                String link = CrossLinks.linkMessageList(scc.getRequest().getContextPath(), qmo);
                bhr.setRedirect(link);
            }
		else
		{
            	if(trcfine) LOGGER.logp(Level.FINE, CLS, MTHhsq, "queue not found: " + event);
                LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_QUEUE_2,
                        new Object[]{event.getQueueID().toStringID(), event.getOrgUnitID().getName()});
                Msg2Jsp.addMessage(scc.getRequest(), lm);
		}
            // Stored even when null, so a failed lookup leaves no queue selected.
            qls.setSelectedQueue(qmo);
        }
		
        /******************************************************************************************************************************
         *
         * Executes the batch action of the event on all messages in the queue and reports the result.
         *
         * @param scc
         * @param qls
         * @param event
         * @throws LocException
         */
        protected void handleActOnAllMessagesInQueue(ServletCallContext scc, QLState qls, QLAction.Event event)
                throws LocException
            {
        		// Method name passed to LogUtil for each outcome message.
        		final String MTH = "handleActOnAllMessagesInQueue";
                // The unit list is loaded when it is missing, so the batch can run even before the
                // list has been shown.
                OrgUnit ou = locateOrgUnit(scc, qls, event, true);
                if(ou == null)
        		{
                    LocMessage lm = new LocMessageImpl(QueMsgMessages.UNKNOWN_ORG_UNIT_1, new Object[]{event.getOrgUnitID().getName()});
                    Msg2Jsp.addMessage(scc.getRequest(), lm);
                    return;
                }

                // The event carries the batch action; the visitor gets its routing action, the
                // user identity and the target queue ID of the event.
                MsgListAction mla = event.getMsgListAction();
                RoutingActionVisitor rav = new RoutingActionVisitor(
                    header_service, 
                    scc.getUserIdentity(), 
                    false, 
                    mla.getRoutingAction(), 
                    event.getTargetQueueID(), 
                    null);
                
                // The queue security filter is scoped to the unit, and the organizer checks the
                // batch through it.
                QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, ou);
                QcOrganizer qorz = queue_service.getOrganizer(qsf, ou);
                QueueMO qmo = ModelBuilder.MO.getQueueMO(ou, event.getQueueID());
                // The queue itself needs USE, while each message needs the security action that
                // matches the batch action.
                Action qseca = Action.USE;
                Action mseca = MsgListActionHelper.getSecurityAction(mla);
                
                // The summary counts messages that succeeded, were ignored and ran into problems,
                // and may carry detail messages.
                BatchSummary summary = qorz.execHeaderActionBatch(qmo, qseca, mseca, rav, null); 
                   
                // With successes, the message for the action reports their count, e.g. 12 messages
                // moved give the move initiated message with "12"; actions missing from the switch
                // report no success message.
                if(summary.getSuccessCount() > 0)
                {
                	MessageConst mc_1 = null;
                    switch (mla)
                    {
                    case MOVE:
                    	mc_1 = MerWebMessages.BATCH_ACTION_MOVE_INITIATED_1;
                    	break;
                    case COPY:
                    	mc_1 = MerWebMessages.BATCH_ACTION_COPY_INITIATED_1;
                    	break;
                    case DELETE:
                    	mc_1 = MerWebMessages.BATCH_ACTION_DELETE_INITIATED_1;
                    	break;
                    case REDIRECT:
                    	mc_1 = MerWebMessages.BATCH_ACTION_REDIRECT_INITIATED_1;
                    	break;
                    case UNDO_REDIRECT:
                    	mc_1 = MerWebMessages.BATCH_ACTION_UNDO_REDIRECT_INITIATED_1;
                    	break;
                    case RETRY_ROUTING:
                    	mc_1 = MerWebMessages.BATCH_ACTION_RETRY_ROUTING_INITIATED_1;
                    	break;
                    default:
                    	break;
                    }
                    if(mc_1 != null)
                    {
                        LocMessage lm = new LocMessageImpl(mc_1, new Object[]{String.valueOf(summary.getSuccessCount())});
                        LogUtil.log(LOGGER, CLS, MTH, lm);
                        Msg2Jsp.addMessage(scc.getRequest(), lm);
                    }
                }
                else if (summary.getIgnoredCount() < 1 && summary.getProblemCount() < 1)
                {
                    LocMessage lm = new LocMessageImpl(MerWebMessages.EMPTY_BATCH_0);
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    Msg2Jsp.addMessage(scc.getRequest(), lm);
                }
                // Ignored and problem counts are reported on their own, even next to a success
                // message.
                if (summary.getIgnoredCount() > 0)
                {
                    LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_LOCKED_MESSAGES_IGNORED_1,
                        new Object[]{String.valueOf(summary.getIgnoredCount())});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    Msg2Jsp.addMessage(scc.getRequest(), lm);
                }
                if (summary.getProblemCount() > 0)
                {
                    LocMessage lm = new LocMessageImpl(MerWebMessages.BATCH_PROBLEMS_1,
                        new Object[]{String.valueOf(summary.getProblemCount())});
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                    Msg2Jsp.addMessage(scc.getRequest(), lm);
                }

                // Detail messages from the batch are appended to the message list of the request.
                if (summary.getMessages() != null)
                {
                    Msg2Jsp.getMessageList(scc.getRequest(), true).addMessages(summary.getMessages());
                }

                // Reloads counts and allowed actions after the batch, keeping the selected queue
                // if it is still listed.
                refreshQueueList(scc, qls, true); 
            }
		
        /******************************************************************************************************************************
         * Looks up the organizational unit of the event in the OU list of the state.
         * 
         * @param scc
         * @param qls
         * @param event
         * @param auto if true, the OU list is fetched when it is not yet present
         * @return the organizational unit, or null if it is not found
         */
        protected OrgUnit locateOrgUnit(ServletCallContext scc, QLState qls, QLAction.Event event, boolean auto)
            	throws LocException
            {
            	// The unit list is loaded on demand only when auto is true; otherwise a missing
            	// list yields null.
            	List<OrgUnit> oul = qls.getOrgUnitList();
            	if(oul == null && !auto) return null;
            	if(oul == null)
            	{
            		initOrgUnitList(scc, qls);
            		oul = qls.getOrgUnitList();
            	}
            	
                OrgUnit ou = null;
            	// Linear search over the list that stops at the first unit whose ID equals the ID
            	// of the event.
            	Iterator<OrgUnit> iter = oul.iterator();
            	while(ou == null && iter.hasNext())
            	{
            	    OrgUnit candidate = iter.next();
            		if(candidate.getID().equals(event.getOrgUnitID()))
            		{
            			ou = candidate;
            		}
            	}
            	// Null when no unit matches, including when the event carries no unit ID.
            	return ou;
            }

        /******************************************************************************************************************************
         * Looks up the queue of the event in the queue family list of the state.
         * 
         * @param scc
         * @param qls
         * @param event
         * @param oumo
         * @param auto if true, the queue list is refreshed when it is not yet present
         * @return the queue, or null if it is not found
         * @throws LocException
         */
        protected QueueMO locateQueue(ServletCallContext scc, QLState qls, QLAction.Event event, OrgUnitMO oumo, boolean auto)
                throws LocException
            {
                // Without a unit there is nothing to look in.
                if(oumo == null) return null;

                List<QueueFamilyInfo<QueueActionInfo>> qfil = qls.getQueueFamilyList();
                if(qfil == null && !auto) return null;
                if(qfil == null)
                {
                    // Loading with keepq false also drops any queue selection held in the state.
                    refreshQueueList(scc, qls, false);
                    qfil = qls.getQueueFamilyList();
                }

                QueueMO result = null;
                // Only a queue present in the loaded family list yields a model object; any other
                // queue gives null.
                if(isQueueInFamilyList(event.getQueueID(), qfil))
                {
                    result = ModelBuilder.MO.getQueueMO(oumo, event.getQueueID());
                }
                return result;
            }
		
        /******************************************************************************************************************************
         * Retrieves the queue families of the selected organizational unit with their message statistics,
         * determines the actions available on all messages in a queue and stores the result in the state.
         * 
         * @param scc
         * @param qls
         * @param keepq whether the selected queue may be kept
         * @throws LocException
         */
        protected void refreshQueueList(ServletCallContext scc, QLState qls, boolean keepq)
        	throws LocException
            {
                // Without a selected unit the queue list is cleared and nothing is loaded.
                OrgUnitMO oumo = qls.getSelectedOU();
                if(oumo == null)
                {
                    qls.setQueueFamilyList(null, 0, 0L);
                    return;
                }
                
                QueueSecFilter qsf = security_factory.getQueueSecFilter(scc, oumo);
                MessageSecFilter msf = security_factory.getMessageSecFilter(scc,  oumo);
                QcOrganizer qorz = queue_service.getOrganizer(qsf, oumo);
                // Families are requested for Action.USE, and the factory gives each queue type of
                // a family its own QueueActionInfo.
                List<QueueFamilyInfo<QueueActionInfo>> qfil = qorz.listQueueInfo(EnumSet.of(Action.USE), new QueueActionInfo.Factory());

                // determine the actions available on each queue
                EnumSet<MsgListAction> actunion = EnumSet.noneOf(MsgListAction.class);
                // Becomes true once any family holds a TEMPLATE queue and stays true for the rest
                // of the loop.
                boolean admin = false;
                for(QueueFamilyInfo<QueueActionInfo> qfi : qfil)
                {
                    // Each entry is one queue type of the family; its queue ID comes from the
                    // family and its info collects the allowed batch actions.
                    for(Map.Entry<QueueType, QueueActionInfo> entry : qfi.entrySet())
                    {
                        QueueID qid = qfi.getQueueID(entry.getKey());
                        determineAmiqActions(msf, oumo, qid, entry.getValue(), actunion);
                    }
                    if(!admin) admin = qfi.containsKey(QueueType.TEMPLATE); 
                }

                // A missing order defaults to name ascending and is saved in the state so later
                // refreshes use the same order.
                QueueFamilyOrder order = qls.getOrder();
                if(order == null)
                {
                	order = QueueFamilyOrder.BY_NAME_ASC;
                    qls.setOrder(order);
                }
                // The list returned by the organizer is sorted in place.
                Collections.sort(qfil, order.getComparator());

                // count queues.
                int numqueues = 0;
                // Counts queue types, not families, e.g. families with 3 and 2 types give 5
                // queues.
                for(QueueFamilyInfo<?> qfi : qfil) numqueues += qfi.size();
                qls.setQueueFamilyList(qfil, numqueues, System.currentTimeMillis());
                
                // check whether user is a MER admin
                if(actunion.isEmpty())
                {
                	// no single queue actions; the user is not allowed to do AMIQs on any queue
                    if(!admin)
                    {
                    	// Units where the user may move, copy, delete, undo redirect or retry
                    	// routing also count as admin; REDIRECT is not part of this check.
                    	EnumSet<MsgListAction> actions = EnumSet.of(
                    		MsgListAction.MOVE, MsgListAction.COPY, MsgListAction.DELETE, 
                    		MsgListAction.UNDO_REDIRECT, MsgListAction.RETRY_ROUTING);
                    	EnumSet<Action> adminsecacts = MsgListActionHelper.getSecurityActions(actions);
                    	msf.filterActionsInOU(oumo, adminsecacts);
                    	admin = !adminsecacts.isEmpty();
                    }
                    // Neither a template queue nor any permitted action in the unit: no batch
                    // actions.
                    if(!admin) actunion = null;
                }
                qls.setAvailableAmiqActions(actunion);

                // drop the queue selection unless it is to be kept and still present in the list
                if(qls.getSelectedQueue() != null) {
                	QueueMO selected = qls.getSelectedQueue();
                	if(! keepq || !selected.getOrgUnitMO().equalsMO(qls.getSelectedOU()) || !isQueueInFamilyList(selected.getID(), qfil))
                	{
                		qls.setSelectedQueue(null);
                	}
                }
            }
		
            /**********************************************************************************************************************
             * Creates a new state with the list of organizational units; if there is only one,
             * it is selected and its queue list is loaded.
             * 
             * @see QLState
             */
        protected QLState initState(ServletCallContext scc)
                throws LocException
            {
                // A fresh state with no selection.
                QLState qls = new QLState();
                initOrgUnitList(scc, qls);
                // A user with exactly one unit gets it selected and its queues loaded straight
                // away, without a click.
                if(qls.getSelectedOU() == null && qls.getOrgUnitList() != null && qls.getOrgUnitList().size() == 1)
                {
                    qls.setSelectedOU(qls.getOrgUnitList().get(0));
                    refreshQueueList(scc, qls, true);
                }
                return qls;
            }
		
        /**********************************************************************************************************************
         * Initializes the list of sorted organizational units for the users topology.
         */
        protected void initOrgUnitList(ServletCallContext scc, QLState qls) 
	    	throws LocException
        {
        	// The topology service returns only units the filter allows for USE.
        	OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter(scc);
        	List<OrgUnit> ous = topology_service.getOrgUnits(ousf, EnumSet.of(Action.USE));
			// Copied into a new list so that sorting leaves the list returned by the service
			// unchanged.
			ous = new ArrayList<OrgUnit>(ous);
			Collections.sort(ous, new Comparator<OrgUnit>()
			{
				// Sorted by unit name with String.compareTo, which is case sensitive, so "B" comes
				// before "a".
				public int compare(OrgUnit o1, OrgUnit o2) {return o1.getID().getName().compareTo(o2.getID().getName());}
			});
			qls.setOrgUnitList(ous);

        	// A selected unit that is no longer in the new list is deselected.
        	if(qls.getSelectedOU() != null && !ous.contains(qls.getSelectedOU()))
        	{
        		qls.setSelectedOU(null);
        	}
        }

        /******************************************************************************************************************************
         * Determines the batch actions the user may execute on all messages of a non-empty queue,
         * stores them in the queue info and adds them to the union of actions.
         */
        protected void determineAmiqActions(MessageSecFilter msf, OrgUnitMO ou, QueueID qid, QueueActionInfo qai, EnumSet<MsgListAction> actunion)
        	throws LocException
    	{
    		// Empty queues get no batch actions, and their actions are left unset.
    		if(qai.getMessageCount() < 1) return;
    		final String MTH = "determineAmiqActions";
        	// The possible batch actions depend on the queue ID alone; none means no actions are
        	// set.
        	EnumSet<MsgListAction> result = MsgListActionHelper.getAmiqBatchActions(qid);
        	if(result == null || result.isEmpty()) return;
        	if(LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTH, "possible actions on " + qid + " are " + result);
        	
        	QueueMO qmo = ModelBuilder.MO.getQueueMO(ou, qid);
        	// The candidate actions are mapped to security actions, and the filter drops those the
        	// user may not apply to all messages of the queue.
        	EnumSet<Action> secactset = MsgListActionHelper.getSecurityActions(result);
        	msf.filterActionsForAll(qmo, secactset);
        	// Removing from an EnumSet while iterating it throws no
        	// ConcurrentModificationException, because its iterator is weakly consistent.
        	for(MsgListAction act : result)
        	{
        		Action secact = MsgListActionHelper.getSecurityAction(act);
        		// Actions that map to no security action are kept.
        		if (secact != null && !secactset.contains(secact))
        		{
        			result.remove(act);
        		}
        	}
        	// An empty result is stored as null, so a queue either has at least one action or
        	// none.
        	if(result.isEmpty()) result = null;
        	qai.setActions(result);
        	// The union gathers the actions of all queues and drives the admin check in
        	// refreshQueueList.
        	if(actunion != null && result != null)
        	{
        		actunion.addAll(result);
        	}
        	
        	if(LOGGER.isLoggable(Level.FINER)) LOGGER.logp(Level.FINER, CLS, MTH, qid + ": " + result);
        }

        //========================================================================================================================
        // UTILITY METHODS
        //========================================================================================================================

        /******************************************************************************************************************************
         * Checks whether the queue is contained in the family of its main queue within the list.
         */
        static public final boolean isQueueInFamilyList(QueueID qid, List<QueueFamilyInfo<QueueActionInfo>> qfil)
            {
            	// A null ID or a null or empty list gives false.
            	if(qid == null || qfil == null || qfil.isEmpty()) return false;
            	// Families are keyed by their main queue, so the main ID is found first and the
            	// queue type is then checked within that family.
            	QueueID mqid = ModelBuilder.ID.getQueueIDMain(qid);
            	QueueFamilyInfo<?> family = null;
            	for(QueueFamilyInfo<?> qfi : qfil)
            	{
            		if(mqid.equals(qfi.getQueueID()))
            		{
            			family = qfi;
            			break;
            		}
            	}
            	// True only if the family of the main queue holds the type of the given queue.
            	return family == null ? false : family.containsKey(qid.getType());
            }
        
        //========================================================================================================================
        // CONSTANTS
        //========================================================================================================================

        public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";
        /**
         * JSP that renders the unit and queue list between the headers and footers.
         */
        public static final String JSP_OU_QUE_LIST = "/WEB-INF/jsp/QueueList.jsp";
    	
        /**
         * Prototype from which each request builds its page properties.
         */
        static private final PageProperties PROTO_PAGE_PROPERTIES;
        static
        {
            PagePropsImpl ppi = new PagePropsImpl();
            ppi.setTitle("OU and Queue List");
            // The body handlers call adjustQTab when the page loads and whenever the window is
            // resized.
            ppi.setBodyHandler("onresize", "adjustQTab();");
            ppi.setBodyHandler("onload", "adjustQTab();");
            PROTO_PAGE_PROPERTIES = ppi; 
        }
        
    }
