/*
 * Parses the request path into a queue-access event and dispatches it to a handler that views or
 * locks and opens a queued message, creates a new one, instantiates a template, re-parses content
 * that could not be parsed, or routes a message already in work. Handlers check org-unit and queue
 * permission first; that check also stores the QueueMO as the request's context object. They then
 * build a MsgPState (validator, header-field context, session) and keep it in the HTTP session
 * under MsgPState.LOOKUP_KEY, where later TRIGGER requests read it back before saving, routing or
 * unlocking and then clearing it. Content that cannot be parsed waits under UMState.LOOKUP_KEY
 * until the PARSABLE action returns. Most handlers gather their outcome in a DynamicStatus: OK
 * redirects, INFO shows an intermediate page with a next link, and FAIL shows the exit page.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dni.msgstds.ibmapi.Relationship;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.ContextImpl;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPMessageContent;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.MessageCtntImpl;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.SessionImpl;
import com.ibm.dnq.mpres.ViewMode;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.Sender;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.XPathHelper;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMessageOp;
import com.ibm.dnq.util.mear.ERMsgDefSetSelector;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * message presentation servlet for opening, viewing, editing and retyping of messages.
 */
public final class QueueAccessServlet
extends ERBasicServlet
{
	/* *********************** CONSTANTS & MEMBERS  *********************** */
    private static final String
    CLS=QueueAccessServlet.class.getName();
    /**
     * Logger named after the class; every logp call passes CLS as the source class to match it.
     */
    private final static Logger
    LOGGER=Logger.getLogger(CLS);
    
    /**
     * Method names passed as the source-method argument by the handlers that log through LogUtil
     * or logp under these constants.
     */
    private final static String
    MTHhnm="handleNewMessage",
    MTHhit="handleInstantiateTemplate",
    MTHhnp="handleNowParsable",
    MTHhmp="handleMessageNowParsable",
    MTHhmu="handleMessageUnlock",
    MTHhmo="handleMultipleMsgOpening",
    MTHmao= "msgAlreadyOpened";
    
 	/** Key for initialization parameter for history check */
	public final static String 
	JNDI_HISTORY_CHECK="java:comp/env/dnq/historycheck";

	/** message formats for import and export */
	public final static String
	MSG_FORMAT_XML="XML",
	MSG_FORMAT_FIN="SWIFTFIN";

    // elements of JSP file names
    public final static String
    JSP_USER_MESSAGES="/WEB-INF/jsp/user-messages.jsp";
    
    /** JSP used for all queue access actions and messages */
	public final static String
	JSP_ENTER="/WEB-INF/jsp/QABefore.jsp",
	JSP_LEAVE="/WEB-INF/jsp/QAAfter.jsp",
	JSP_WHATEVER="/WEB-INF/jsp/QueAcc.jsp",
	JSP_ENTER_MULTI="/WEB-INF/jsp/QAMultiOpening.jsp";

    /** Link for next action: proceed or destination after ENTER and retry actions */
    public final static String
    VAR_QA_EXIT_LINK="exitlink",
    VAR_QA_NEXT_LINK="nextlink";


    /**
     * key for exit information that has to survive the 
     * process for viewing queue contents 
     */
    protected final static String
    ATTR_EXIT_INFO="exit-info";

    
    /**
     * Built once in the static block and set as the "pageprops" request attribute on every render.
     */
    private final static CustomPageProperties
    DEFAULT_PAGE_PROPERTIES;
    
    static {
		// The static block fills the properties before the final field is assigned, so all
		// requests share one instance.
		CustomPageProperties
		cpp=new CustomPageProperties();
		// One stylesheet path, relative to the web application root.
		cpp.addStylesheets(new String[]{"/pres/css/styles.css"});
    	DEFAULT_PAGE_PROPERTIES=cpp;
    }

	/* *********************** ABSTRACTIONS  *********************** */
    // ERBasicServlet
	protected MessageInfoService
	msginfo_service;

	/**
	 * Turns a message's work-folder string into a ComIbmDniHeader in readHeader; assigned in init.
	 */
	protected HeaderSerializationService
	header_service;


	/** history check needed for DOUBLEAUTHORIZE */
	protected HistoryScanner.ScanMode
	history_scan_mode;


    /* *********************** METHODS  *********************** */
    // BasicServlet
    public void init()
    throws ServletException
    {
		// Any failure here, whether the JNDI lookup or an unknown scan-mode name, raises
		// ServletException, so the servlet does not start.
		final String METHOD="init";

		initServices(
				EnumSet.of(
						BaseServices.SECURITY, 
						BaseServices.TOPOLOGY, 
						BaseServices.MSGDOM, 
						BaseServices.QUEUE
				)
		);

		msginfo_service=initService(MessageInfoService.class);

		header_service=initService(HeaderSerializationService.class);

		// Default when the JNDI entry is null or empty: double-authorization checks then skip the
		// history scan.
		history_scan_mode=HistoryScanner.ScanMode.NONE;
		// Holds the name of the step being tried, so the log and the exception say whether
		// creating the context or looking up the entry failed.
		String
		jndi="<InitialContext>";
		try {
			InitialContext
			ic=new InitialContext();
			jndi=JNDI_HISTORY_CHECK;
			String
			s=(String)ic.lookup(jndi);
			// The value is trimmed and upper-cased before valueOf, so " none " becomes NONE; a
			// name that is not an enum constant throws and reaches the catch below.
			if (s!=null && s.length()>0) {
				history_scan_mode=HistoryScanner.ScanMode.valueOf(s.trim().toUpperCase());
			}
			if (LOGGER.isLoggable(Level.CONFIG)) {
				LOGGER.logp(Level.CONFIG, CLS, METHOD, 
						jndi + "=" + history_scan_mode + " ("+s+")");
			}
		}
		catch (Exception x) {
	        // A missing entry (a naming exception) is treated like an invalid one: logged, then
	        // wrapped so the container rejects the servlet.
	        LOGGER.logp(Level.CONFIG, CLS, METHOD, jndi, x);
			throw new ServletException(jndi, x);
		}
    }
    
    
    /**
     * Appends the user-messages JSP after the inherited headers; executeRenderPhase includes this
     * list ahead of each page's main JSPs.
     */
    @Override
    //ERBasicServlet
    protected void initDefaultHeaderJsps()
    {
    	super.initDefaultHeaderJsps();
    	default_header_jsps.add(JSP_USER_MESSAGES);
    }
    
    /** 
     * primary action task: phase 0(or 1): prepare command frame
     * @throws LocException */
    protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
    throws LocException
    {
        // Creates the session up front, because every handler reads or writes MsgPState and
        // UMState there.
        HttpServletRequest req=scc.getRequest();
        // The return value is discarded; only the side effect of creating a session is needed.
        req.getSession(true);
        
        // A LocException from any handler ends here: it is queued for the user-messages page and
        // the exit page is prepared for the current queue context.
        try {
        	evalAction(scc, bhr, req.getPathInfo());
        }
        catch (LocException lx) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, "executeActionPhase", "evalAction failed", lx);
            }
            Msg2Jsp.addMessage(req, lx);
            //@todo: message not defined
            prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
        }

        // A handler that added a JSP wants a rendered page, so any redirect it set is dropped;
        // with no JSP and no redirect the user goes to /pres/show.
        List<String> jsps=bhr.getJspList(false);
        if (jsps!=null && !jsps.isEmpty()) {
        	bhr.setRedirect(null);
        }
        else if (bhr.getRedirect()==null){
        	bhr.setRedirect("/pres/show");
        }
        
        return;
    }
    
    /** 
     * final rendering phase: layout, merge header with rest
     * @throws ServletException 
     * @throws IOException */
    @Override
    protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp, BasicHttpResult bhr)
    throws ServletException, IOException
    {
    	// Exposes the shared stylesheet properties to the JSPs included below.
    	sreq.setAttribute("pageprops", DEFAULT_PAGE_PROPERTIES);
    	
    	ArrayList<String>
    	jsps=new ArrayList<String>();
    	// Page order is header JSPs, then the handler's JSPs (or the catch-all QueAcc page), then
    	// footer JSPs.
    	jsps.addAll(default_header_jsps);
    	
    	List<String>
    	mainjsps=bhr.getJspList(false);
    	if (mainjsps!=null && !mainjsps.isEmpty()) {
    		jsps.addAll(mainjsps);
    	}
    	else {
    		// Fallback when no handler asked for a page, e.g. an event whose type hit the default
    		// branch.
    		jsps.add(JSP_WHATEVER);
    	}
    	
    	jsps.addAll(default_footer_jsps);
    	
    	// Includes the pages in list order into one response.
    	includeAll(sreq, srsp, jsps);
    	
    	return;
    }
	    
    /** 
     * evaluate the action to be executed
     * @throws LocException */
    protected void evalAction(ServletCallContext scc, BasicHttpResult bhr, String path)
    throws LocException
    {
    	// Name used as the source method in this method's log records.
    	final String MTH="evalAction";
    	
    	QAAction.Event event=null;

    	// A path that parseAction rejects with a RuntimeException yields an INVALID_URL_PATH
    	// message and the exit page; event then stays null and the method returns.
    	try {
    		event=QAAction.parseAction(path);
    	}
    	catch (RuntimeException rtx) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, path, rtx);
            }
            // The exception text becomes the message's single argument.
            LocMessage uimsg=new LocMessageImpl(
            		WebUtilMessages.INVALID_URL_PATH_1,
            		new Object[] { String.valueOf(rtx) }
            );
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            //@todo: message not defined
            prepareExitJsp(scc, bhr, null);
    	}

    	// Also covers parseAction returning null without throwing.
    	if (event==null) {
    		return;
    	}

		if (LOGGER.isLoggable(Level.FINE)) {
		    LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));
		}

		// Stores the exit link in the session before dispatch so handleMultipleMsgOpening can show
		// it; with no queue context yet, getExitLink gives the queue-list link. Handlers refresh
		// it once their permission check has set the queue.
		createExitLink(scc, getContextObject(scc, QueueMO.class));

		// VIEW and OPEN share one handler and differ only in whether the message is locked.
		switch (event.getType()) {
		case VIEW:
			handleAccessMessage(scc, bhr, event, false);
			break;
		case OPEN:
			handleAccessMessage(scc, bhr, event, true);
			break;
		case CREATE:
			handleNewMessage(scc, bhr, event);
			break;
		case INSTANTIATE:
			handleInstantiateTemplate(scc, bhr, event);
			break;
		case PARSABLE:
			handleNowParsable(scc, bhr, event);
			break;
		case TRIGGER:
			handleMessageAction(scc, bhr, event);
			break;
		default:
			if (LOGGER.isLoggable(Level.FINE)) {
			    LOGGER.logp(Level.FINE, CLS, MTH, "unknown action in "+event);
			}
		}
		
		return;
	}

    /** 
     * access message (view or open for editing)
     * @throws LocException */
    protected void handleAccessMessage(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event, boolean lock)
    throws LocException
    {
        // Name used as the source method in this handler's log records.
        final String MTH = "handleAccessMessage";
        // Opening for edit needs USE on the queue; viewing needs only VIEW.
        Action qlsa = lock ? Action.USE : Action.VIEW;
        
        // Only used in trace output; stays 0 when the event carries no message ID.
        long id=0L;
        if (event!=null && event.getMessageID()!=null) {
        	id=event.getMessageID().getNumeral();
        }
        String msgIdStr = String.valueOf(id);
        
        createExitLink(scc, getContextObject(scc, QueueMO.class));
        
        // multiple message opening
        Long msgId=msgAlreadyOpened(scc,bhr);
        // msgAlreadyOpened returns 0 to go ahead; any other value stops this request. A positive
        // value names the pending message in the notice, and any other value uses the notice
        // without a number.
        if (msgId!=0L){
        	LocMessage uimsg=null;
        	if(msgId>0L)
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_1,new Object[]{String.valueOf(msgId)});
        	else
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_0);
        	//open multiple messages in another window
        	handleMultipleMsgOpening(scc,bhr,uimsg);
        	// The multi-open page replaces this request's outcome; nothing was locked yet.
        	return;/*control flow here*/
        }
        
        /* get the queue security filter and from that the message security filter */
        QueueSecFilter
        qsf=obtainQueueSecFilter(scc, event.getInstanceID(), event.getOrgUnitID(), event.getQueueID(), qlsa);
        // obtainQueueSecFilter has already queued the reason, so only the exit page is needed.
        if (qsf==null) {
            prepareExitJsp(scc, bhr, null);
            return;
        }
        
        // The action set and operation mode come from the event type and the queue's
        // configuration.
        UserActionInfo uai=getUserActionInfo(event.getType(), (QueueMO)getContextObject(scc,QueueMO.class));
        
        // The queue is taken from the context object that obtainQueueSecFilter has just set.
        QcOrganizer 
        qorz=queue_service.getQueueManager(qsf, getContextOU(scc));
        QcQueue
        que=qorz.getQueue((QueueMO)getContextObject(scc,QueueMO.class), qlsa);
        Message
        msg=null;
        // Opening locks the message for EDIT; viewing peeks without a lock.
        if (lock) {
        	msg=que.getMessageLocked(event.getMessageID(), Action.EDIT);
        }
        else {
        	msg=que.peekMessage(event.getMessageID(), Action.VIEW);
        }
        
        // A null result is reported as "not in queue" with the message number and queue name.
        if (msg==null) {
            LocMessage uimsg=new LocMessageImpl(
            		MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
            		new Object[] { String.valueOf(event.getMessageID().getNumeral()), que.getID().getName() }
            );
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
            return;
        }
        
		// Collects the outcome; the switch at the end turns it into redirect, intermediate page or
		// exit page.
		DynamicStatus
		status=new DynamicStatus(scc);
        MsgPState
        mps=null;
		// Stays empty unless the try block reaches its end; the FAIL branch does not use it.
		String
		nextlink="";
        try {
            ComIbmDniHeader
            comibmdni=readHeader(msg, event);
            
            // Double authorization is checked only for non-VIEW access to the MAIN queue of a
            // DOUBLEAUTH purpose.
            boolean
            checkdoubleauth=(event.getType()!=QAAction.ActionType.VIEW && 
            		que.getID().getPurpose()==QueuePurpose.DOUBLEAUTH &&
            		que.getID().getType()==QueueType.MAIN
            );
            if (checkdoubleauth) {
            	// On refusal the user gets view actions, and the lock taken above is released so
            	// the message does not stay locked by a user who may not change it.
            	boolean ok=isDoubleAuthPermitted(msg, comibmdni, status);
            	if (!ok) {
            		// switch to read-only
            		uai=getUserActionInfo(QAAction.ActionType.VIEW, que);
            		if (msg instanceof MessageModifier) {
                		((MessageModifier)msg).unlock();
            		} 
            	}
            }
            
            // Built after the double-authorization check so the state carries the possibly
            // downgraded actions.
            mps=createMsgPState(scc, msg, uai);
            
            MPMessageContent
            mpctnt=null;
            
            /* save off raw Message ID for support reference */
            mps.setMQMsgID(getHex(msg.getExternalId()));
            
            // msgdefset stays null for EMPTY or payload-less messages; later steps treat null as
            // no validator and no header fields.
            MessageDefSetSO
            msgdefset=null,
            oldmsgdefset,
            newmsgdefset;
            
            UMState
            unparstate=null;
            // Raw payload as stored in the queue; may be null.
            String
            payload=msg.getPayload();
            
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.logp(Level.FINEST, CLS, MTH, "msgid: " + msgIdStr + ", Message Type ID: " + msg.getMessageTypeID());
            }

            // Three cases: an UNPARSABLE type goes to the raw editor or a read-only view, a typed
            // message with payload is imported, and anything else has no content to import.
            if (MessageTypeID.UNPARSABLE.equals(msg.getMessageTypeID())) {
            	mps.setParsability(MsgPState.Parsability.NOT_PARSABLE);
            	// Only editable modes get the raw editor; read-only access keeps the message as it
            	// is and limits the actions to viewing.
            	if (mps.getOpMode().isMessageEditable()) {
            		String
            		unparsable=payload;
                	// A null payload is edited as empty text.
                	if (unparsable==null) {
                		unparsable="";
                	}
            		// If unwrapping fails the error is shown as info and the raw payload, still
            		// wrapped, is offered instead.
            		try {
            			unparsable=UnParser.unwrapUnparsable(unparsable);
            		}
            		catch (LocException lx) {
            			Msg2Jsp.addMessage(scc.getRequest(), lx);
            			status.info();
            		}
            		// ANYTHING lets the editor change type and content; the proceed URL returns to
            		// the PARSABLE action, and the quit trigger leaves the message.
            		unparstate=new UMState(
            				UMState.UMMode.ANYTHING, 
            				getContextOU(scc), 
            				msg.getMessageDomainID(),
            				getProceedUrl(scc),
							mps.getTriggerUrl(QAMsgAction.QUIT, "-")
            		);
            		// The editor starts from the (unwrapped) payload text.
            		unparstate.setMessageContent(unparsable);
            	}
            	else {
            		if (LOGGER.isLoggable(Level.FINE)) {
            			LOGGER.logp(Level.FINE, CLS, MTH, 
            					"unparsable message "+event.getMessageID().getNumeral()+" in non-edit mode");
            		}
            		// change actions for unparsable message in view only mode     
            		uai=getUserActionInfo(QAAction.ActionType.VIEW, que);
            		// Replaces the actions stored in the state, which was built with the edit
            		// actions.
            		mps.setMessageActions(uai.getMessageActions());
            	}
            }
            else if (!MessageTypeID.EMPTY.equals(msg.getMessageTypeID()) && payload!=null && payload.length()>0) {
                // Throws when the header lacks message-standards info or names a set that does not
                // belong to its domain.
                oldmsgdefset=determineMsgDefSet(comibmdni);
                msgdefset=oldmsgdefset;
                
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "msgid: " + msgIdStr + ", Msg Def. Set: " + msgdefset.getName());
                }

                newmsgdefset=null;

            	// Only editing a template of the DNIFIN domain checks for a newer definition set;
            	// when the current set equals the stored one, newmsgdefset is reset to null and no
            	// upgrade happens.
            	if (OperationMode.EDIT.equals(mps.getOpMode()) && 
            			QueueType.TEMPLATE.equals(que.getID().getType()) && msg.getMessageDomainID().getName().equals("DNIFIN")) {
                newmsgdefset=currentMsgDefSet(getContextOU(scc), msg.getMessageDomainID(), msg.getMessageTypeID().getType());
                if (oldmsgdefset.equalsMO(newmsgdefset)) {
                	newmsgdefset=null;
                }
            	}

            	// On an upgrade the header is moved to the new standards and an info notice turns
            	// the outcome into INFO, so the user sees what changed before editing.
            	if (newmsgdefset!=null) {
                    if (LOGGER.isLoggable(Level.FINEST)) {
                        LOGGER.logp(Level.FINEST, CLS, MTH, "msgid: " + msgIdStr + ", Current Msg Def. Set: " + newmsgdefset.getName());
                    }
                    msgdefset=newmsgdefset;
                    msginfo_service.updateHeaderMessageStandards(newmsgdefset, msg.getMessageTypeID(), comibmdni);
					LocMessage uimsg=new LocMessageImpl(
							MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
							new Object[] { newmsgdefset.getName(), oldmsgdefset.getName() }
					);
                    Msg2Jsp.addMessage(scc.getRequest(), uimsg);
                    status.info();
                }

                /*
                 * a failed import is reported; an editable message is then
                 * offered for editing as unparsable content
                 */
                try {
                	// Imports the payload, converting it to the new set when there is one; the
                	// same validator backs the content and the fingerprint.
                	MessageValidator
                	msgval=createValidatorImportMessage(oldmsgdefset, newmsgdefset, payload);
                	mpctnt=new MessageCtntImpl(msgval);
                	mps.setChecker(new FingerprintChecker(msgval));
                }
                catch (LocException px) {

        	        // Decided once and reused for the two trace messages in this branch.
        	        boolean trcfine=LOGGER.isLoggable(Level.FINE);
        	        if (trcfine) {
        		        StringBuilder sb=new StringBuilder(200);
        	        	sb.append("import failed for message or template ").
    	        			append(event.getMessageID().getNumeral()).
    	        			append(", msgdefset ").append(oldmsgdefset.getID());
        	        	if (newmsgdefset!=null) {
        	        		sb.append(", new msgdefset ").append(newmsgdefset.getID());
        	        	}
        	            LOGGER.logp(Level.FINE, CLS, MTH, sb.toString(), px);
        	        }
                	
					// The import error is shown as info, not failure, so the message can still be
					// opened.
					Msg2Jsp.addMessage(scc.getRequest(), px);
					status.info();
					// Editable: the payload is handed to the raw editor in CONTENTS mode, keeping
					// type and, for DNIFIN, the local address. msgdefset here is the upgraded set
					// if one was chosen.
					if (mps.getOpMode().isMessageEditable()) {
						if (trcfine) {
		        	        LOGGER.logp(Level.FINE, CLS, MTH, "edit as unparsable, opmode "+mps.getOpMode());
						}
						unparstate=new UMState(
								UMState.UMMode.CONTENTS, 
								getContextOU(scc),
		            			msgdefset.getMessageDomainID(),
								getProceedUrl(scc),
								mps.getTriggerUrl(QAMsgAction.QUIT, "-")
						);
						unparstate.setMessageContent(payload);
	
						unparstate.setMessageType(msg.getMessageTypeID().getType());
						if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName())) {
							unparstate.setLocalAddress(msg.getLocalAddressID().getAddress());
						}
					}
					else {
						// Read-only: the message is shown without content and limited to view
						// actions.
						if (trcfine) {
		        	        LOGGER.logp(Level.FINE, CLS, MTH, "non-editable display, opmode "+mps.getOpMode());
						}
					    uai=getUserActionInfo(QAAction.ActionType.VIEW, que);
						mps.setMessageActions(uai.getMessageActions());
					}
                }
            }
            
            // Sets up RM checks for the state; returns without change when msgdefset is null or
            // the case is exempt.
            enableRmChecks(status, mps, msg, msg.getDirection(), msgdefset, comibmdni);
            
        	// post-processing: init MPContext
            MPContext
            mpctxt=null;
            // Skipped only when an UMState exists together with NOT_PARSABLE, which the
            // UNPARSABLE-type branch sets; the import-failure branch does not set parsability
            // itself.
            if(unparstate==null || mps.getParsability()!=MsgPState.Parsability.NOT_PARSABLE) {
                List<? extends HeaderField> hfl=null;
                // No definition set means no header fields to show.
                if (msgdefset!=null) {
                	hfl=msginfo_service.getHeaderFields(msgdefset);
                } else {
                	hfl=Collections.emptyList();
                }
                // Lock owner and time come from the message, so they are null when it was only
                // peeked.
                mpctxt=new ContextImpl(msg.getLockOwner(), msg.getLockTime(), hfl);
                readHeaderFields(mpctxt, comibmdni, false);
                mpctxt.setComment(getComment(comibmdni));
                mps.setComIbmDniHeader(comibmdni);
                mps.setMPContext(mpctxt);
            } 
			// Default target; replaced by the raw-editor link when content must be edited as text.
			nextlink="/pres/show";
            // Parsed content: a presentation session is created, with the retype counter when the
            // mode allows retyping and comment editing.
            if (unparstate==null) {
                MPSession
                mpsess=new SessionImpl(scc.getRequest().getSession().getId(), mps.getOpMode(), mpctnt);
                if (mps.getOpMode().isMessageRetypeable() && mps.getOpMode().isCommentEditable()) {
                	mpsess.setRetryCount(getInitialRetypeCount());
                }
                mps.setMPSession(mpsess);
                
                // The HISTORY view mode is offered only when the message filter allows the HISTORY
                // action.
                boolean
                history=qsf.getMessageSecFilter(que).isAllowed(msg, EnumSet.of(Action.HISTORY));
				prepareViewModes(que.getID(), mps, history);
            }
            else {
            	// The raw editor reads its state from the session under UMState.LOOKUP_KEY.
            	scc.getRequest().getSession(true).setAttribute(UMState.LOOKUP_KEY, unparstate);
            	nextlink=CrossLinks.linkUnparsable(scc.getRequest().getContextPath());
            }
            
            // store even if the message is not parsable
            scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);
          
		} catch (LocException lx) {
	        // Any LocException inside the block marks FAIL; a lock this user holds is then
	        // released, through handleMessageUnlock when a state exists (a non-null exitlink stops
	        // it from preparing its own exit page), otherwise directly.
	        Msg2Jsp.addMessage(scc.getRequest(), lx);
	        status.fail();
        	// msg is always non-null here because a null message returned earlier.
        	if(msg!=null && mps!=null && msg.isLockedBySelf()){
        		handleMessageUnlock(scc, bhr, mps, "NO EXITLINK");
        	}
        	else if(msg!=null && msg.isLockedBySelf() && msg instanceof MessageModifier){
        		try {
        			((MessageModifier)msg).unlock();
        		} catch (LocException lx2) {
        			Msg2Jsp.addMessage(scc.getRequest(), lx2);
        		}
        	}
		} 
        
        // Turns the collected status into the response.
        switch (status.get()) {
        case OK:
        	// Refreshes the stored exit link now that the queue context is certain.
        	createExitLink(scc, getContextObject(scc, QueueMO.class));
        	bhr.setRedirect(nextlink);
        	break;
        case INFO:
	        // INFO shows the QABefore page, whose proceed link is the next link.
	        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
	        bhr.addJsp(JSP_ENTER);
	        break;
        case FAIL:
        	prepareExitJsp(scc, bhr, getContextObject(scc, QueueMO.class));
        	break;
        }
        
        return;
    }

    
    /** 
     * initialize edit mode with empty message 
     * @throws LocException */
    protected void handleNewMessage(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
    throws LocException
    {
        /* get the queue security filter and from that the message security filter */
        QueueSecFilter
        qsf=obtainQueueSecFilter(scc, event.getInstanceID(), event.getOrgUnitID(), event.getQueueID(), Action.USE);
        // Unlike the access handler, permission is checked before the multiple-open check.
        if (qsf==null) {
            prepareExitJsp(scc, bhr, null);
            return;
        }

        createExitLink(scc, getContextObject(scc, QueueMO.class));

        // multiple message opening
        Long msgId=msgAlreadyOpened(scc,bhr);
        if (msgId!=0L){
        	LocMessage uimsg=null;
        	if(msgId>0L)
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_1,new Object[]{String.valueOf(msgId)});
        	else
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_0);
        	//open multiple messages in another window
        	handleMultipleMsgOpening(scc,bhr,uimsg);
        	return;/*control flow here*/
        }

        QueueMO
        quemo=(QueueMO)getContextObject(scc,QueueMO.class);
        
        // The action set and operation mode come from the CREATE event and the queue.
        UserActionInfo uai=getUserActionInfo(event.getType(), quemo);
        
        // Definition set, sender and catalog entry are validated in turn; the first missing one is
        // reported and ends the request with the exit page.
        MessageDefSetSO 
        msgdefset=msgdom_service.getMessageDefSetSO(event.getMsgDefSetID());
        if (msgdefset==null) {
        	LocMessage uimsg=new LocMessageImpl(
        			MsgPresMessages.QA_UNKNOWN_MSGDEFSET_1,
        			new Object[] { event.getMsgDefSetID().getName() }
        	);
        	Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            prepareExitJsp(scc, bhr, quemo);
        	return;
        }

        // The sender key is resolved within the definition set's domain for the context org unit.
        Sender
        smo=topology_service.getSender(getContextOU(scc), msgdefset.getMessageDomainMO(), event.getSenderKey());
        if (smo==null) {
        	LocMessage uimsg=new LocMessageImpl(
        			MsgPresMessages.QA_UNKNOWN_SENDER_KEY_2,
        			new Object[] { event.getSenderKey(), event.getOrgUnitID().getName() }
        	);
        	Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            prepareExitJsp(scc, bhr, quemo);
        	return;
        }
        
        
        // The catalog entry gives the message type ID and variant used below.
        MtcMessageType
        mtco=msgdom_service.getCatalogEntry(msgdefset, event.getMTVariant());
        if (mtco==null) {
        	LocMessage uimsg=new LocMessageImpl(
        			MsgPresMessages.QA_UNKNOWN_MSGTYPE_KEY_2,
        			new Object[] { event.getMTVariant(), event.getMsgDefSetID().getName() }
        	);
        	Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            prepareExitJsp(scc, bhr, quemo);
        	return;
        }

        // NEW_MESSAGE marks the state as unsaved; saveForRouting uses it to add rather than
        // update.
        MessageMO
        mmo=ModelBuilder.MO.getMessageMO(
        		quemo, 
        		MessageID.NEW_MESSAGE, 
        		msgdefset.getMessageDomainMO(), 
        		mtco.getID(), 
        		smo.getID()
        );
        
        MsgPState
        msgps=createMsgPState(scc, mmo, uai);
        
        // init MPContext : Header fields
        MPContext
        mpctxt=new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));
        // newHeader needs the field list of mpctxt to fill sender fields, so mpctxt is built
        // first; readHeaderFields then copies the filled header into the context.
        ComIbmDniHeader
        comibmdni=newHeader(msgdefset, msgps.getMessageMO().getMessageTypeID(), mpctxt, smo.getID().getAddress());
        readHeaderFields(mpctxt, comibmdni, false);
        msgps.setMPContext(mpctxt);
        msgps.setComIbmDniHeader(comibmdni);
        
        DynamicStatus
        status=new DynamicStatus(scc);
        // A new message is always outgoing; null header because the RM check data only needs the
        // local address.
        enableRmChecks(status, msgps, mmo, MessageDirection.SEND, msgdefset, null);
        
        // Fingerprint
        MessageValidator
        msgval=msgdom_service.createMessageValidator(
                msgdefset.getID(),
                ValidatorMode.INTERACTIVE,
                mtco.getVariant(),
                smo.getValue()
        );
        // The validator starts empty for the chosen variant and sender, and backs both content and
        // fingerprint.
        MPMessageContent
        mpctnt=new MessageCtntImpl(msgval);
        msgps.setChecker(new FingerprintChecker(msgval));
        
        // The session uses the mode from uai; the state was built from the same uai.
        MPSession
        mpsess=new SessionImpl(scc.getRequest().getSession().getId(), uai.getOpMode(), mpctnt);
        msgps.setMPSession(mpsess);
        
		// A message that has not been saved has no history view.
		prepareViewModes(quemo.getID(), msgps, false);

        // store even if the message is not parsable
        scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, msgps);

        // Without info notices this is OK and redirects straight to the message display.
        switch (status.get()) {
        case OK:
        	createExitLink(scc, getContextObject(scc, QueueMO.class));
        	bhr.setRedirect("/pres/show");
        	break;
        case INFO:
	        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, "/pres/show");
	        bhr.addJsp(JSP_ENTER);
	        break;
        case FAIL:
        	prepareExitJsp(scc, bhr, quemo);
        	break;
        }
        
        return;
    }

    /** 
     * copy template and initialize edit mode with instance
     * @throws LocException */
    protected void handleInstantiateTemplate(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
    throws LocException
    {
        /* get the queue security filter and from that the message security filter */
        QueueSecFilter
        qsf=obtainQueueSecFilter(scc, event.getInstanceID(), event.getOrgUnitID(), event.getQueueID(), Action.USE);
        if (qsf==null) {
            prepareExitJsp(scc, bhr, null);
            return;
        }

        createExitLink(scc, getContextObject(scc, QueueMO.class));

        // multiple message opening
        Long msgId=msgAlreadyOpened(scc,bhr);
        if (msgId!=0L){
        	LocMessage uimsg=null;
        	if(msgId>0L)
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_1,new Object[]{String.valueOf(msgId)});
        	else
        		uimsg=new LocMessageImpl(MsgPresMessages.OPEN_MULTIPLE_MESSAGES_0);
        	//open multiple messages in another window
        	handleMultipleMsgOpening(scc,bhr,uimsg);
        	return;/*control flow here*/
        }
        
        
        QueueMO
        quemo=(QueueMO)getContextObject(scc,QueueMO.class);

        // Action set for INSTANTIATE on the queue the user is in.
        UserActionInfo uai=getUserActionInfo(event.getType(), quemo);
        
        /* translate queue ID: main and template must be accessible */
        QueueMO
        tquemo=quemo;
        // Templates live in the TEMPLATE queue with the same name and purpose; when the user is in
        // another queue type the template queue is derived and the peek uses USE instead of VIEW.
        Action
        tseca=Action.VIEW;
        if (!QueueType.TEMPLATE.equals(quemo.getID().getType())) {
        	QueueID
        	tqueid=ModelBuilder.ID.getQueueID(
        			tquemo.getID().getName(),
        			QueueType.TEMPLATE,
        			tquemo.getID().getPurpose()
        	);
        	tquemo=ModelBuilder.MO.getQueueMO(quemo.getOrgUnitMO(), tqueid);
        	tseca=Action.USE;
        }

        // The template queue is opened for VIEW only; the template itself is never locked or
        // changed.
        QcOrganizer
        qorz=queue_service.getQueueManager(qsf, getContextOU(scc));
        QcQueue
        que=qorz.getQueue(tquemo, Action.VIEW);
        Message
        template=que.peekMessage(event.getMessageID(), tseca /*USE for history*/);
        if (template==null) {
            LocMessage uimsg=new LocMessageImpl(
            		MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
            		new Object[] { String.valueOf(event.getMessageID().getNumeral()), que.getID().getName() }
            );
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            prepareExitJsp(scc, bhr, quemo);
            return;
        }
        
        // get a valid template header
        MessageMO
        mmo=ModelBuilder.MO.getMessageMO(
        		quemo, 
        		MessageID.NEW_MESSAGE, 
        		template.getMessageDomainMO(), 
        		template.getMessageTypeID(), 
        		template.getLocalAddressID()
        );
        
        // State for the new message, not for the template.
        MsgPState
        mps=createMsgPState(scc, mmo, uai);
        
        // The template's header provides the stored definition set and the editable field values.
        ComIbmDniHeader
        tmplhdr=readHeader(template, event);
        
        // check if current default message format has changed
        MessageDefSetSO
        msgdefset=determineMsgDefSet(tmplhdr);
        // A current set equal to the template's set is reset to null, meaning no upgrade.
        MessageDefSetSO
        newmsgdefset=currentMsgDefSet(getContextOU(scc), template.getMessageDomainID(), template.getMessageTypeID().getType());
        if (msgdefset.equalsMO(newmsgdefset)) {
        	newmsgdefset=null;
        }

        MPMessageContent
        mpctnt=null;
        UMState
        unparstate=null;
        String
        payload=template.getPayload();
        
        /* SWIFT standards upgrades, imports etc.: as for message access */
        if (payload==null || payload.length()<1) {
        	// A template without payload cannot be instantiated; the error is logged and shown,
        	// and the request ends before any status is tracked.
        	LocMessage lm=new LocMessageImpl(
        			MsgPresMessages.QA_TEMPLATE_WITHOUT_PAYLOAD_1,
        			new Object[] { String.valueOf(event.getMessageID().getNumeral()) }
        	);
        	LogUtil.log(LOGGER, CLS, MTHhit, lm);
        	Msg2Jsp.addMessage(scc.getRequest(), lm);

            prepareExitJsp(scc, bhr, quemo);
            return;
        }
        
        DynamicStatus
        status=new DynamicStatus(scc);

        // oldmsgdefset keeps the template's set for reading the payload, while msgdefset moves to
        // the upgraded set used for the new header and fields.
        MessageDefSetSO
        oldmsgdefset=msgdefset;
        if (newmsgdefset!=null) {
        	msgdefset=newmsgdefset;
			LocMessage uimsg=new LocMessageImpl(
					MsgPresMessages.QA_MSGDEFSET_UPDATE_2,
					new Object[] { newmsgdefset.getName(), oldmsgdefset.getName() }
			);
        	Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            status.info();
        }
        
        // On success the content is ready for editing; on failure the payload goes to the raw
        // editor in CONTENTS mode, whatever the operation mode.
        try {
        	MessageValidator msgval=createValidatorImportMessage(oldmsgdefset, newmsgdefset, payload);
            mpctnt=new MessageCtntImpl(msgval);
        }
        catch (LocException px) {
            if (LOGGER.isLoggable(Level.FINE)) {
            	StringBuilder sb=new StringBuilder(200);
            	sb.append("import failed for template ").
        			append(event.getMessageID().getNumeral()).
        			append(", msgdefset ").append(oldmsgdefset.getID());
            	if (newmsgdefset!=null) {
            		sb.append(", new msgdefset ").append(newmsgdefset.getID());
            	}
                LOGGER.logp(Level.FINE, CLS, MTHhit, sb.toString(), px);
            }
        	
			Msg2Jsp.addMessage(scc.getRequest(), px);
			status.info();
			unparstate=new UMState(
					UMState.UMMode.CONTENTS, 
					getContextOU(scc),
	    			msgdefset.getMessageDomainID(),
					getProceedUrl(scc),
					mps.getTriggerUrl(QAMsgAction.QUIT, "-")
			);
			unparstate.setMessageContent(payload);

			unparstate.setMessageType(template.getMessageTypeID().getType());
			if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName())) {
				unparstate.setLocalAddress(template.getLocalAddressID().getAddress());
			}
        }

        // init MPContext : Header fields
        MPContext
        mpctxt=new ContextImpl(null, null, msginfo_service.getHeaderFields(msgdefset));
        // A fresh header for the chosen set and the template's type, with sender fields set to the
        // template's local address.
        ComIbmDniHeader
        comibmdni=newHeader(msgdefset, template.getMessageTypeID(), mpctxt, template.getLocalAddressID().getAddress());
        /* sequence is important: fill in template data last because e.g. creation user */
        readHeaderFields(mpctxt, comibmdni, false);
        // Only editable fields are copied from the template, so the non-editable values stay those
        // of the new header.
        readHeaderFields(mpctxt, tmplhdr, true);
        {
        	// add comment for a recreated message
            StringBuilder sb=new StringBuilder(200);
            // For template 42 with description "Monthly" the comment reads "created from template
            // 42:" then CRLF then "Monthly"; no description leaves only the first part.
            sb.append("created from template ").append(template.getID().getNumeral());
            String
            descr=template.getDescription();
            if (descr!=null && descr.length()>0) {
            	sb.append(":\r\n").append(descr);
            }
            mpctxt.setComment(sb.toString());
        }
        mps.setComIbmDniHeader(comibmdni);
        mps.setMPContext(mpctxt);

        // Outgoing direction and null header, as for a new message.
        enableRmChecks(status, mps, template, MessageDirection.SEND, msgdefset, null);
        createExitLink(scc, getContextObject(scc, QueueMO.class));

        // Set in both branches below before use.
        String nextlink=null;
        if (unparstate==null) {
            // mpctnt is non-null here because no UMState means the import succeeded.
            mps.setChecker(new FingerprintChecker(mpctnt.getMessageValidator()));

            MPSession
            mpsess=new SessionImpl(scc.getRequest().getSession().getId(), uai.getOpMode(), mpctnt);
            mps.setMPSession(mpsess);
            
			prepareViewModes(quemo.getID(), mps, false);

			nextlink="/pres/show";
		}
        else {
        	scc.getRequest().getSession(true).setAttribute(UMState.LOOKUP_KEY, unparstate);
        	nextlink=CrossLinks.linkUnparsable(scc.getRequest().getContextPath());
        }
        
        // store even if the message is not parsable
        scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);

      // Unlike the access handler, OK does not refresh the exit link here; it was refreshed just
      // above.
      switch (status.get()) {
        case OK:
        	bhr.setRedirect(nextlink);
        	break;
        case INFO:
	        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
	        bhr.addJsp(JSP_ENTER);
	        break;
        case FAIL:
        	prepareExitJsp(scc, bhr, quemo);
        	break;
        }
        
        return;
    }

    /** 
     * edit mode for unparsable message
     * @throws LocException */
    protected void handleNowParsable(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
    throws LocException
    {
        // Both states must come from the earlier access or instantiate request in this session.
        UMState
        ums=(UMState)scc.getRequest().getSession(true).getAttribute(UMState.LOOKUP_KEY);
        MsgPState
        mps=(MsgPState)scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
        // Missing states, or a mode that does not allow editing, point to stale or mixed session
        // data.
        if (ums==null || mps==null || !mps.getOpMode().isMessageEditable()) {
            if (LOGGER.isLoggable(Level.FINE)) {
                StringBuilder sb=new StringBuilder(80);
                sb.append("UMState:").append(ums!=null?"ok":"null").append("MsgPState:")
                        .append(mps!=null?(Object)mps.getOpMode():"null");
                LOGGER.logp(Level.FINE, CLS, MTHhnp, sb.toString());
            }
            LocMessage lm=new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
            Msg2Jsp.addMessage(scc.getRequest(), lm);
            prepareExitJsp(scc, bhr, null);
        	return;
        }
        // The mode was set when the UMState was made: ANYTHING for an UNPARSABLE-typed message,
        // CONTENTS after an import failure. Any other mode does nothing.
        switch (ums.getMode()) {
        case ANYTHING:
        	handleMessageNowParsable(scc, bhr, event, ums, mps);
        	break;
        case CONTENTS:
        	handleContentNowParsable(scc, bhr, event, ums, mps);
        	break;
        default:
        }

        return;
    }
    
    /** 
     * refresh structure and parsability
     * @throws LocException */
    @SuppressWarnings("deprecation")
	protected void handleMessageNowParsable(ServletCallContext scc, BasicHttpResult bhr, 
    		QAAction.Event event, UMState ums, MsgPState mps)
    throws LocException
    {
        // Precondition: the dispatcher passes both states already checked.
        if (ums==null) throw new NullPointerException("UMState");
        if (mps==null) throw new NullPointerException("MsgPState");

        boolean
        trcfiner=LOGGER.isLoggable(Level.FINER);

		// Only a state marked NOT_PARSABLE can be turned into a parsed message.
		if (!MsgPState.Parsability.NOT_PARSABLE.equals(mps.getParsability())) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTHhmp, "invalid MsgPState: "+mps.getParsability());
            }
			
            /* really an inconsistency: present ambivalent error message */
			LocMessage lm=new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
			Msg2Jsp.addMessage(scc.getRequest(), lm);
            prepareExitJsp(scc, bhr, null);
            return;
		}

        MessageMO
        oldmmo=mps.getMessageMO();
        
        if (trcfiner) {
        	LOGGER.logp(Level.FINER, CLS, MTHhmp, "message now parsable: "+oldmmo.getID().getNumeral());
        }

        /* validate/obtain queue permission */
        QueueMO
        quemo=oldmmo.getQueueMO();
        // Permission is checked again with USE, because this is a new request; the queue comes
        // from the stored message.
        QueueSecFilter
        qsf=obtainQueueSecFilter(scc, quemo.getInstanceID(), quemo.getOrgUnitID(), quemo.getID(), Action.USE);
        if (qsf==null) {
            prepareExitJsp(scc, bhr, null);
            return;
        }

        QcOrganizer 
        qorz=queue_service.getQueueManager(qsf, getContextOU(scc));
        // Re-locks the message for EDIT before its type and content are replaced.
        QcQueue
        que=qorz.getQueue((QueueMO)getContextObject(scc,QueueMO.class), Action.USE);
        Message
        msg=que.getMessageLocked(oldmmo.getID(), Action.EDIT);

        // The builder collects the new parts and creates a new MsgPState from them and the old
        // state.
        SBMessageNowParsable 
        builder=new SBMessageNowParsable();
        builder.provideMsgPState(mps);

        ComIbmDniHeader
        comibmdni=readHeader(msg, event);
        // The message type is the one entered in the raw editor.
        MessageTypeID 
        mtid=ModelBuilder.ID.getMessageTypeID(ums.getMessageType());
        
        // The definition set is chosen for the domain, type and message date from the raw editor.
        ERMsgDefSetSelector
        selector=new ERMsgDefSetSelector(msgdom_service, topology_service, getContextOU(scc));
        MessageDefSetSO
        msgdefset=selector.getMessageDefSetSO(
        		ums.getMessageDomainID(),
        		mtid.getType(),
        		ums.getMessageDate()
        );
        
        // Writes the chosen standards into the existing header so it matches the new content.
        msginfo_service.updateHeaderMessageStandards(
        		msgdefset,
        		mtid, 
        		comibmdni
        );
        builder.provideComIbmDniHeader(comibmdni);

        // The format is detected from the text itself, so the editor may hold either supported
        // format.
        String
        format=msgdefset.getMessageDomainSO().getMessageClassifier().determineMessageFormat(ums.getMessageContent());
        MessageValidator 
        msgval=msgdom_service.createMessageValidator(
        		msgdefset.getID(), 
        		ValidatorMode.INTERACTIVE
        );
        if (trcfiner) {
        	LOGGER.logp(Level.FINER, CLS, MTHhmp,
        			"importing message with "+msgdefset+" as "+format+":\n"+ums.getMessageContent());
        }
        // Validation errors are left to the validator; the import only needs to succeed to build
        // the state.
        msgval.getInternalApi().importMessage(format, ums.getMessageContent());
        builder.provideMessageValidator(msgval);
        
        // Defaults: address from the old message and direction from the stored one.
        MessageAddressID
        laid=oldmmo.getLocalAddressID();//default
        MessageDirection
        msgdir=msg.getDirection();//default
        
        // For DNIFIN the relationship is derived from FIN text, so other formats are first
        // exported to FIN; non-null results override the defaults.
        if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName())) {
            String
            content=ums.getMessageContent();
            if (!MSG_FORMAT_FIN.equals(format)) {
				//export to FIN
				content=msgval.getInternalApi().exportMessage(MSG_FORMAT_FIN);
				if (trcfiner) {
		        	LOGGER.logp(Level.FINER, CLS, MTHhmp, "converted to SWIFTFIN for classifier:\n"+content);
				}
            }
            
			// determine local address
			Relationship 
			relship=msgdefset.getMessageDomainSO().getMessageClassifier().determineRelationship(MSG_FORMAT_FIN, content);
        	if (trcfiner) {
	        	LOGGER.logp(Level.FINER, CLS, MTHhmp, "relationship: "+relship);
        	}
			if (relship!=null) {
				if (relship.getLocalAddress()!=null) {
					laid=ModelBuilder.ID.getMessageAddressID(relship.getLocalAddress());		        	
				}
				if (relship.getMessageDirection()!=null) {
					msgdir=relship.getMessageDirection();
				}
			}
        }
        
        // Same ID and domain as before, but with the new type and local address.
        MessageMO
        newmmo=ModelBuilder.MO.getMessageMO(
        		msg.getQueueMO(),
        		oldmmo.getID(),
        		oldmmo.getMessageDomainMO(),
        		mtid, 
        		laid
        );
        builder.provideMessageMO(newmmo);
        
        DynamicStatus
        status=new DynamicStatus(scc);
        // RM checks use the possibly changed direction and local address.
        enableRmChecks(status, mps, newmmo, msgdir, msgdefset, comibmdni);
        
        MPContext
        mpctxt=new ContextImpl(msg.getLockOwner(), msg.getLockTime(), msginfo_service.getHeaderFields(msgdefset));
        readHeaderFields(mpctxt, comibmdni, false);
        mpctxt.setComment(getComment(comibmdni));
        builder.provideMPContext(mpctxt);
        
        // The session gets its mode from the builder; the retype counter is set as for the access
        // handler.
        MPSession
        mpsess=new SessionImpl(scc.getRequest().getSession().getId(), builder.getOpMode());
		if (mpsess.getOpMode().isMessageRetypeable() && mpsess.getOpMode().isCommentEditable()) {
			mpsess.setRetryCount(getInitialRetypeCount());
		}
        builder.provideMPSession(mpsess);
        
        // mps now refers to the new state built from the collected parts.
        mps=builder.buildState();

        boolean
        history=qsf.getMessageSecFilter(que).isAllowed(msg, EnumSet.of(Action.HISTORY));
		prepareViewModes(que.getID(), mps, history);
        
        // The raw-editor state is no longer needed once the parsed state replaces the old one.
        scc.getRequest().getSession(true).removeAttribute(UMState.LOOKUP_KEY);
        scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);
        
        String
        nextlink="/pres/show";
        // INFO can only come from enableRmChecks here.
        switch (status.get()) {
        case OK:
        	bhr.setRedirect("/pres/show");
        	break;
        case INFO:
	        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
	        bhr.addJsp(JSP_ENTER);
	        break;
        case FAIL:
        	prepareExitJsp(scc, bhr, quemo);
        	break;
        }
        
        return;
    }

    /** 
     * refresh structure and parsability
     * @throws LocException */
    protected void handleContentNowParsable(ServletCallContext scc, BasicHttpResult bhr, 
    		QAAction.Event event, UMState ums, MsgPState mps)
    throws LocException
    {
        if (ums==null) throw new NullPointerException("UMState");
        if (mps==null) throw new NullPointerException("MsgPState");

        SBContentNowParsable
        builder=new SBContentNowParsable();
        builder.provideMsgPState(mps);

        // Domain, type and definition set stay as in the stored header; only the content is
        // re-imported.
        MessageDefSetSO
        msgdefset=determineMsgDefSet(mps.getComIbmDniHeader());
        
        MessageValidator 
        msgval=msgdom_service.createMessageValidator(
        		msgdefset.getID(), 
        		ValidatorMode.INTERACTIVE
        );
        String
        format=msgdefset.getMessageDomainSO().getMessageClassifier().determineMessageFormat(ums.getMessageContent());
        msgval.getInternalApi().importMessage(format, ums.getMessageContent());
        builder.provideMessageValidator(msgval);

        // Keeps the operation mode of the old state.
        MPSession
        mpsess=new SessionImpl(scc.getRequest().getSession().getId(), mps.getOpMode());
        builder.provideMPSession(mpsess);
        
        mps=builder.buildState();

        // HISTORY is never offered on this path.
        boolean
        history=false;//never possible for non-parsable messages
		prepareViewModes(mps.getMessageMO().getQueueID(), mps, history);
        
        scc.getRequest().getSession(true).removeAttribute(UMState.LOOKUP_KEY);
        scc.getRequest().getSession(true).setAttribute(MsgPState.LOOKUP_KEY, mps);
        
        // This path tracks no status and always redirects to the display.
        bhr.setRedirect("/pres/show");
        
        return;
    }

    /** create view-mode list depending on owner, queue type and purpose, message type */
    protected void prepareViewModes(QueueID queid, MsgPState msgps, boolean history)
    throws LocException
    {
    	// At most four modes: FORMED, FLAT, CONTEXT, HISTORY.
    	List<ViewMode> vml=new ArrayList<ViewMode>(4);

		MPSession
		mpsess=msgps.getMPSession();
		// Content views are offered only when the session has a payload; FLAT is dropped for
		// RETYPE queues and retype modes.
		if (!mpsess.hasNoPayload()) {
			vml.add(ViewMode.FORMED);
	    	if (queid.getPurpose()!=QueuePurpose.RETYPE && !mpsess.getOpMode().isMessageRetypeable()) {
		    	vml.add(ViewMode.FLAT);
	    	}

	    	// configure hiding flat view in main queue
			QueueID
	    	mainq=new QueueIdentifier(queid.getName(), QueueType.MAIN, queid.getPurpose());
	    	// The unformatted-view setting is read from the MAIN queue of the same name and
	    	// purpose, whatever the current queue type; HIDDEN removes FLAT again.
	    	OrgUnitMO
	    	oumo=msgps.getMessageMO().getOrgUnitMO();
			// always check the main queue
			Queue
			tq=topology_service.getQueue(oumo, mainq);
			if (tq!=null) {
				ViewConfig vc=tq.getUnformattedViewConfig();
				if (vc==ViewConfig.HIDDEN) {
					vml.remove(ViewMode.FLAT);
				}
				msgps.setViewConfig(vc);
			}			
		}
		
    	// CONTEXT is always offered, so the list is never empty.
    	vml.add(ViewMode.CONTEXT);
    	
		if (history) {
			vml.add(ViewMode.HISTORY);
		}
    	msgps.setViewModes(vml);
		// Starts on the first mode, FORMED with payload or CONTEXT without, except for VIEW and
		// VIEW_RETYPE, which start on CONTEXT. E.g. an editable message with payload in a normal
		// queue gets FORMED, FLAT, CONTEXT and starts on FORMED.
		ViewMode
    	ivm=vml.get(0);//formed or context
		if (OperationMode.VIEW.equals(mpsess.getOpMode()) || OperationMode.VIEW_RETYPE.equals(mpsess.getOpMode())) {
			ivm=ViewMode.CONTEXT;
		}
		mpsess.setViewMode(ivm);
    }
	
	/** obtain the queue security filter */
	protected QueueSecFilter obtainQueueSecFilter(ServletCallContext scc, 
    		InstanceID inid, OrgUnitID ouid, QueueID qid, Action secact)
    throws LocException
    {
        // Name used as the source method in this method's log records.
        final String MTH="obtainQueueSecFilter";
        
        /* validate OK or not */
    	OrgUnit
    	ou=lookupOrgUnit(scc, inid, ouid);
    	// An org unit the user cannot reach is reported and yields null; callers then only prepare
    	// the exit page.
    	if (ou==null) {
    		LocMessage uimsg=new LocMessageImpl(
        			MsgPresMessages.QA_ORGUNIT_NOT_ACCESSIBLE_1,
        			new Object[] { ouid.getName() }
        	);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, "OU not accessible: "+inid+" "+ouid);
            }
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);

    		return null;
    	}
    	
    	//obtain the queue security filter and from that the message security filter 
        QueueSecFilter
        qsf=security_factory.getQueueSecFilter(scc, ou);
        // QueueMO built from the org unit and the requested queue ID.
        QueueMO
        qmo=ModelBuilder.MO.getQueueMO(ou, qid);
        
        QueueSecFilter
        result=null;
        
        // On success the QueueMO becomes the request's context object; later getContextObject
        // calls for QueueMO depend on this side effect.
        if (qsf.isAllowed(qmo, EnumSet.of(secact))) {
            result=qsf;
            setContextObject(scc, QueueMO.class, qmo);
        }
        else {
        	// A refused queue is reported with org unit and queue ID, and null is returned.
        	LocMessage uimsg=new LocMessageImpl(
        			MsgPresMessages.QA_QUEUE_NOT_ACCESSIBLE_2,
        			new Object[] { ouid.getName(), qid.toStringID() }
        	);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.logp(Level.FINE, CLS, MTH, "queue not accessible: "+inid+" "+ouid+" "+qid);
            }
            Msg2Jsp.addMessage(scc.getRequest(), uimsg);
    		return null;
        }
        
        return result;
    }

	/** obtain message definition set from header data */
    protected MessageDefSetSO determineMsgDefSet(ComIbmDniHeader comibmdni)
    throws LocException
    {
        final String MTH="determineMsgDefSet";

    	HMsgStandardInfo
    	msi=comibmdni.getMsgStandardInfo();
    	
    	// No standards info means the content's definition set cannot be known.
    	if (msi==null) {
	        LocException lx=new LocException(MsgPresMessages.QA_MISSING_MSGSTDS_INFO_0);
	        LogUtil.log(LOGGER, CLS, MTH, lx);
	        throw lx;
    	}
    	
    	String
    	mdname=msi.getDomain(),
    	dsname=msi.getDefinitionSet();
    	// The set is looked up by name and must also belong to the domain named in the header;
    	// either mismatch throws.
    	MessageDefSetSO
    	result=msgdom_service.getMessageDefSetSO(dsname);
    	if (result==null || !result.getMessageDomain().getName().equals(mdname)) {
   	        LocException lx=new LocException(MsgPresMessages.QA_INVALID_MSGSTDS_INFO_2, new Object[] {mdname,dsname});
	        LogUtil.log(LOGGER, CLS, MTH, lx);
	        throw lx;
    	}
    	
    	return result;
    }

	/** obtain message definition set from msg def ID */
    protected MessageDefSetSO currentMsgDefSet(OrgUnitMO oumo, MessageDomainID mdid, final String mt)
    throws LocException
    {
        final String MTH="currentMsgDefSet";

        if (oumo==null) throw new NullPointerException("OrgUnitMO");
        if (mdid==null) throw new NullPointerException("MessageDomainID");
        if (mt==null) throw new NullPointerException("MT");
        
        ERMsgDefSetSelector
        selector=new ERMsgDefSetSelector(msgdom_service, topology_service, oumo);
        // No message date is passed, unlike handleMessageNowParsable, which passes the editor's
        // date.
        MessageDefSetSO
        result=selector.getMessageDefSetSO(mdid, mt, null);
        
        // No set for this domain and type means the type is not supported for the org unit.
        if (result==null) {
   	        LocException lx=new LocException(MsgPresMessages.QA_UNSUPPORTED_MESSAGE_TYPE_2, new Object[] { mdid.getName(), mt });
	        LogUtil.log(LOGGER, CLS, MTH, lx);
	        throw lx;
        }
        
    	return result;
    }

	/** create an interactive message validator and import (an update of) a message */
	protected MessageValidator createValidatorImportMessage(MessageDefSetSO oldmsgdefset, MessageDefSetSO newmsgdefset, String payload)
    throws ParseException, LocException
    {
        // The old set is required; a null new set means importing into the old one.
        if (oldmsgdefset==null) throw new NullPointerException("Old MessageDefSetSO");

        // Without an upgrade the stored XML is imported as it is.
        String
        format=MSG_FORMAT_XML;
        if (newmsgdefset==null) {
        	newmsgdefset=oldmsgdefset;
        }
        else if (payload!=null && payload.length()>0 && 
        		oldmsgdefset.getMessageDomainSO().getMessageClassifier().getMessageFormats().contains(MSG_FORMAT_FIN)) {
            // An upgrade with payload, where the old domain knows the FIN format, reads the XML
            // with the old set in batch mode and exports FIN text; the new set then imports that
            // FIN text.
            boolean
            trcfine=LOGGER.isLoggable(Level.FINE);
            if (trcfine) {
				LOGGER.logp(Level.FINE, CLS, "createValidatorImportMessage", payload);
            }

	    	MessageValidator 
	    	msgval=msgdom_service.createMessageValidator(
	    			oldmsgdefset.getID(), 
	    			ValidatorMode.BATCH//non-interactive
	    	);
        	msgval.getInternalApi().importMessage(MSG_FORMAT_XML, payload);
			payload=msgval.getInternalApi().exportMessage(MSG_FORMAT_FIN);
			format=MSG_FORMAT_FIN;
            if (trcfine) {
				LOGGER.logp(Level.FINE, CLS, "createValidatorImportMessage", payload);
            }
        }
    	// The returned validator is interactive and bound to the target set.
    	MessageValidator 
    	msgval=msgdom_service.createMessageValidator(
    			newmsgdefset.getID(), 
    			ValidatorMode.INTERACTIVE
    	);
    	msgval.getInternalApi().importMessage(format, payload);

    	return msgval;
    }


	/** read the header document and select the message data entries */
	protected ComIbmDniHeader readHeader(Message msg, QAAction.Event event)
    throws LocException
    {
    	final String MTH="readHeader";

    	String wfh = msg.getWorkFolder();
    	// A message without a work folder has no header; this is logged and raised as an unknown
    	// error carrying the trace text.
    	if (wfh == null) {
    		StringBuilder sb = new StringBuilder(300);
    		sb.append("no ComIbmDni header for ").append(String.valueOf(msg));
    		if (event != null) {
    			sb.append(" while handling ").append(String.valueOf(event));
    		}
    		String trc = sb.toString();
    		LOGGER.logp(Level.CONFIG, CLS, MTH, trc);
    		LocException lx=new LocException(MsgPresMessages.UNKNOWN_ERROR_1, new Object[] { trc });
    		LogUtil.log(LOGGER, CLS, MTH, lx);
    		throw lx;
    	}
    	// The work-folder text is parsed into the header object.
    	ComIbmDniHeader 
    	comibmdni = header_service.readHeader(wfh);
    	return comibmdni;
    }

	/** create an empty header document for initialization of a new message */
    protected ComIbmDniHeader newHeader(MessageDefSetMO dsmo, MessageTypeID mtid, MPContext mpctxt, String sndr)
    throws LocException
    {
    	if (dsmo==null) throw new NullPointerException("MessageDefSetMO");
    	if (mtid==null) throw new NullPointerException("MessageTypeID");

    	// New header for the set, with standards info for the given type.
    	ComIbmDniHeader
    	result=msginfo_service.createComIbmDniHeader(dsmo);
    	
    	msginfo_service.updateHeaderMessageStandards(dsmo, mtid, result);

    	// special treatment for sender address 
    	if (mpctxt!=null && mpctxt.getHeaderFields()!=null && !mpctxt.getHeaderFields().isEmpty()) {
	    	Document
	    	comibmdnidoc=result.getDocument();
	    	XPathHelper
	    	xph=null;
			for (HeaderField hf : mpctxt.getHeaderFields()) {
				if (hf.isSet(HeaderFieldFlag.INIT_SENDER)) {
					if (xph==null) {
						xph=QAUtil.createXPathHelper();
					}
					QAUtil.updateHeaderField(comibmdnidoc, hf, sndr, xph);
				}
			}
    	}

    	return result;
    }

    /** read all header fields defined by the context */
	protected void readHeaderFields(MPContext mpctxt, ComIbmDniHeader comibmdni, boolean editonly) 
	throws LocException
	{
    	List<? extends HeaderField>
    	hflist=mpctxt.getHeaderFields();
    	// No fields defined means nothing to read.
    	if (hflist==null || hflist.isEmpty()) {
    		return;//nothing to do
    	}

    	try {
	    	Document 
	    	comibmdnidoc=comibmdni.getDocument();
	    	XPathHelper
	    	xph=new XPathHelper();
			// With editonly set, non-editable fields keep their current context values.
			for (HeaderField hf: mpctxt.getHeaderFields()) {
				if (editonly && !hf.isEditable()) {
					continue;
				}
	    		// Each field's value is the text its XPath resolves to in the header document.
	    		String
	    		value=xph.resolveToText(comibmdnidoc, hf.getXPath());
	    		mpctxt.setHeaderFieldValue(hf, value);
			}
    	}
    	catch (Exception x) {
	        // Any failure while reading the document is wrapped as XML_ACCESS_FAILED with the
	        // cause attached.
	        LocException lx=new LocException(MsgPresMessages.XML_ACCESS_FAILED_1, new Object[] { x.toString() }, x);
	        LogUtil.log(LOGGER, CLS, "readHeaderFields", lx);
	        throw lx;
    	}
	}
    
    /**
     * Builds the state from the normalized MessageMO and the action info, sets the comment limit
     * only when comments are editable, and points trigger URLs at this servlet's TRIGGER path,
     * e.g. context path plus servlet path plus "/" plus the TRIGGER path element.
     */
    protected MsgPState createMsgPState(ServletCallContext scc, MessageMO mmo, UserActionInfo uai)
    {
    	MsgPState
    	mps=new MsgPState(ModelBuilder.MO.normalMO(mmo), uai);
    	if (uai.getOpMode().isCommentEditable()) {
	    	mps.setCommentLimit(getCommentLimit(mmo.getQueueID()));
    	}
    	
        UrlGenerator urlgen=new UrlGenImpl(
        		(scc.getRequest().getContextPath()+scc.getRequest().getServletPath()+"/"+QAAction.ActionType.TRIGGER.getPathElement())
        );
    	mps.setTriggerUrlGen(urlgen);
        
		return mps;
    }
    
    /**
     * URL of the PARSABLE action; the raw editor returns there once the content is ready to parse.
     */
    public static final String getProceedUrl(ServletCallContext scc)
    {
    	return (scc.getRequest().getContextPath()+
				scc.getRequest().getServletPath()+
				"/"+QAAction.ActionType.PARSABLE.getPathElement()
		);
    }
    
    /** select message action according to current state */
    protected void handleMessageAction(ServletCallContext scc, BasicHttpResult bhr, QAAction.Event event)
    throws LocException
    {
		// Name used as the source method in this method's log records.
		final String MTH="handleMessageAction";
        
		boolean
		trcfine=LOGGER.isLoggable(Level.FINE);
		if (trcfine) {
	        LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(event));
		}
		
		// A trigger without a system or user action is ignored.
		if (event.getMsgAction()==null && event.getUsrDefAction()==null) {
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "no action in request");
			}
			return;
		}

        MsgPState
        mps=(MsgPState)scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
        
        //debug: check if the state is completely lost
        if (mps==null) {
			// No state in the session means the message display has expired or was left; the user
			// gets the exit page.
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "no MsgPState in session");
			}
            
			LocMessage lm=new LocMessageImpl(MsgPresMessages.BAD_SESSION_DATA_0);
			Msg2Jsp.addMessage(scc.getRequest(), lm);
        	prepareExitJsp(scc, bhr, null);
			return;
        }
		
		// A state with no actions cannot accept any trigger.
		if (mps.getMessageActions()==null || mps.getMessageActions().isEmpty()) {
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "no actions defined in MsgPState");
			}
			return;
		}
		
    	/* action selection: system or user */
    	MessageAction
    	action=null;
    	// A system action must be in the state's action list; a user action is matched by key
    	// among the user-defined ones. break actsel leaves both the loop and the if-chain.
    	actsel:
    	if (event.getMsgAction()!=null) {
        	if (mps.getMessageActions().contains(event.getMsgAction())) {
        		action=event.getMsgAction();
        	}
    	}
    	else if (event.getUsrDefAction()!=null) {
        	String
        	actkey=event.getUsrDefAction();
        	for (MessageAction act : mps.getMessageActions()) {
        		if (act.isUserDefined() && actkey.equals(act.getKey())) {
        			action=act;
        			break actsel;
        		}
        	}
    	}
    	// An action not offered in the current state goes back to the entry page.
    	if (action==null) {
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "action not selectable: "+String.valueOf(event));
			}

			//@todo: messages inadequate
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_INVALID_ACTION_FOR_STATE_0);
        	LogUtil.log(LOGGER, CLS, MTH, lm);
        	Msg2Jsp.addMessage(scc.getRequest(), lm);

        	prepareEntryJsp(scc, bhr);
        	return;
    	}

    	// Only routing actions can be evaluated below.
    	if (!(action instanceof RoutingAction)) {
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "unexpected action: "+String.valueOf(event));
			}

			//@todo: messages inadequate
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_INVALID_ACTION_FOR_STATE_0);
        	LogUtil.log(LOGGER, CLS, MTH, lm);
        	Msg2Jsp.addMessage(scc.getRequest(), lm);

        	prepareEntryJsp(scc, bhr);
        	return;
        }
    	
    	/* trigger ID selection: must fit the trigger which was used. This
    	 * rejects cases of multi-browsing and back-forwards! 
    	 */
		if (!action.equals(mps.getTriggerAction()) || mps.getTriggerID()==null || !mps.getTriggerID().equals(event.getTriggerID())) {
			// The action and trigger ID must match the last trigger the state issued, so requests
			// from a second window or the back button are refused.
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "trigger-session mismatch, trigger "+action+":"+event.getTriggerID()+
		        		", session "+mps.getTriggerAction()+":"+mps.getTriggerID());
			}

			//@todo: messages inadequate
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_INVALID_TRIGGER_DATA_0);
        	LogUtil.log(LOGGER, CLS, MTH, lm);
        	Msg2Jsp.addMessage(scc.getRequest(), lm);

        	prepareEntryJsp(scc, bhr);
        	return;
		}

		// tryLockState stops two requests from working on one state at once; the finally block
		// releases it even when evaluation throws.
		boolean locked=mps.tryLockState();
		if (!locked) {
			if (trcfine) {
		        LOGGER.logp(Level.FINE, CLS, MTH, "state is locked");
			}
			
			//@todo: messages inadequate
			LocMessage lm=new LocMessageImpl(MsgPresMessages.LOCKED_SESSION_DATA_0);
        	Msg2Jsp.addMessage(scc.getRequest(), lm);

        	prepareEntryJsp(scc, bhr);
        	return;
		}
		try {
			evalMessageAction(scc, mps, bhr, event, (RoutingAction)action);
		}
		finally {
			mps.unlockState();
		}
    	
		return;
    }
    
    /** store and/or route message according to current state */
    protected void evalMessageAction(
    		ServletCallContext scc, MsgPState mps, BasicHttpResult bhr, 
    		QAAction.Event event, RoutingAction msgact)
    throws LocException
    {
        // Outcome of the evaluation; any non-OK status ends on the QAAfter page instead of a
        // redirect.
        DynamicStatus
        status=new DynamicStatus(scc);
        
        // May be replaced by REJECT when retyping fails too often.
        RoutingAction
        action=msgact;
        
        // retry handling: only critical on ACCEPT for updated message
        if (mps.getOpMode().isMessageRetypeable() && action==QAMsgAction.ACCEPT) {
            // For a retype ACCEPT, mismatches yield notices and cost one attempt. Starting from 3,
            // three failed ACCEPTs bring the count to 0 and force REJECT; before that the notices
            // are shown and the state is kept.
            MPSession
            mpsess=mps.getMPSession();
            List<ProblemNotice>
            notices=mpsess.checkRetypedData("@NOSESSION@");
            if (notices!=null) {
            	int
            	retries=mpsess.getRetryCount()-1;
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.logp(Level.FINE, CLS, "evalMessageAction", "retype failed, new counter "+retries);
                }
            	mpsess.setRetryCount(retries);
            }
            // Also true when the counter was 0 or less already.
            if (mpsess.getRetryCount()<=0) {
            	action=QAMsgAction.REJECT;//QUIT would make no sense here
            	LocMessage uimsg=new LocMessageImpl(
            			MsgPresMessages.RETYPE_FAILED_TOO_OFTEN_0
            	);
            	Msg2Jsp.addMessage(scc.getRequest(), uimsg);
            	status.info();
            }
            else {
    			if (notices!=null) {
    				mpsess.setNotices(notices);
					bhr.setRedirect("/pres/show");
    				// The state stays in the session so the user can correct the retyped data.
    				return;//control flow here
    			}
    			else {
    				//mark message as correctly retyped
					LocMessage uimsg=new LocMessageImpl(
							MsgPresMessages.RETYPE_SUCCESSFUL_0
					);
					Msg2Jsp.addMessage(scc.getRequest(), uimsg);
					status.info();
    			}
            }
        }
        
    	// QUIT only releases the lock; every other action saves and routes.
    	if (action==QAMsgAction.QUIT) {
    		handleMessageUnlock(scc, bhr, mps, null);
    	}
    	else {
	        try {
	        	saveForRouting(status, mps, action);
	        }
			catch (LocException lx) {
				Msg2Jsp.addMessage(scc.getRequest(), lx);
				status.fail();
			}
			// A failure from saveForRouting, thrown or set in the status, adds a not-saved notice
			// with the message number.
			if (status.isFail()) {
				LocMessage uimsg=new LocMessageImpl(
						MsgPresMessages.QA_MESSAGE_NOT_SAVED_1,
						new Object[] { String.valueOf(mps.getMessageMO().getID().getNumeral()) }
				);
				Msg2Jsp.addMessage(scc.getRequest(), uimsg);
			}
    	}
    	
        //clear session data
        scc.getRequest().getSession(true).removeAttribute(MsgPState.LOOKUP_KEY);
		// The state is removed before the exit link is built; the link includes exit info set by
		// setExitInfoNewMsg during the save.
		String
		exitlink=getExitLink(scc, mps.getMessageMO().getQueueMO());
        if (status.isOk()) {
			bhr.setRedirect(exitlink);
        }
        else {
			scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
			bhr.addJsp(JSP_LEAVE);
        }
        
        return;
    }

    /** 
     * save message, unlock and update queue
     * @throws LocException 
     * */
    protected final void saveForRouting(DynamicStatus status, MsgPState mps, RoutingAction action)
    throws LocException
    {
    	//- get security actions 
    	//- check queue filter
    	ServletCallContext
    	scc=status.scc();

    	// Permission is checked again for the stored queue, since this is a new request.
    	MessageMO
    	msgmo=mps.getMessageMO();
    	QueueMO
    	qmo=msgmo.getQueueMO();
    	QueueSecFilter
    	qsf=obtainQueueSecFilter(scc, qmo.getInstanceID(), qmo.getOrgUnitID(), qmo.getID(), Action.USE);
        if (qsf==null) {
            status.fail();
        	return;
        }
    	// EDIT for any action except QUIT.
    	Action
    	secact=getSecurityAction(scc, mps, action);

    	// Decides between adding a new message and updating the locked one.
    	boolean
        isnew=MessageID.NEW_MESSAGE.equals(msgmo.getID());
		ERCurrentActionSpec
    	cas=CurrentActionHelper.getSpec(scc.getUserIdentity(), qmo.getID(), action, isnew);

		//- save and set status
        QcOrganizer 
        qorz=queue_service.getQueueManager(qsf, getContextOU(scc));
        QcQueue
        que=null;
        MessageModifier
        mm=null;
        List<? extends LocMessage>
        uimsgs=null;
        // New messages are created outgoing, filled from the state, added with the security
        // action, and the new ID goes into the exit info.
        if (isnew) {
        	mm=qorz.newMessage(msgmo);
        	mm.setDirection(MessageDirection.SEND);
        	uimsgs=QAUtil.updateMessage(mm, msginfo_service, mps, action, cas, false);
            que=qorz.getQueue(qmo, Action.USE);
            
            MessageID
            mid=que.addMessage(mm, secact);
			setExitInfoNewMsg(scc, action, mid);
        }
        else {
        	// Existing messages are locked with the security action before the update.
        	long
        	msgnum=msgmo.getID().getNumeral();
            boolean
            nowpar=MsgPState.Parsability.NOW_PARSABLE.equals(mps.getParsability());
        	que=qorz.getQueue(qmo, Action.USE);
            mm=que.getMessageLocked(msgmo.getID(), secact);
            // In a DOUBLEAUTH queue the last user to change a message may not route it; the
            // request fails and the lock is released.
            if(qmo.getID().getPurpose()==QueuePurpose.DOUBLEAUTH && mm!=null && mm.isLastChangingUserSelf()){
            	//IF lastchanginguser AND no system action -> WARNING
                LocMessage uimsg=new LocMessageImpl(
                		MsgPresMessages.MESSAGE_ACTION_NOT_PERMITTED_2,
                		new Object[] { String.valueOf(action), String.valueOf(msgmo.getID().getNumeral()) }
                );
               Msg2Jsp.addMessage(scc.getRequest(), uimsg);
               status.fail();
               if (LOGGER.isLoggable(Level.FINER)) {
                   LOGGER.logp(Level.FINER, CLS, "saveForRouting", " denied "+action+" on msg " + msgmo.getID().getNumeral()+" because of DOUBLE AUTHORIZE");
               }
               try {
            	   	mm.unlock();
               } catch(LocException lx2) {
            	   	Msg2Jsp.addMessage(scc.getRequest(), lx2);
               }
            } 
            else if (mm!=null) {
        		// Submitting from an EDIT queue first clears repaired errors from the header.
        		if (qmo.getID().getPurpose()==QueuePurpose.EDIT && action==QAMsgAction.SUBMIT) {
        			QAUtil.clearRepairedErrors(mps.getComIbmDniHeader());
        		}
            	// nowpar tells the update that the type and content came from the raw editor.
            	uimsgs=QAUtil.updateMessage(mm, msginfo_service, mps, action, cas, nowpar);
        		mm.update();
            }
            else {
    			// No lock result is reported as not in queue, and the request fails.
    			LocMessage uimsg=new LocMessageImpl(
    					MsgPresMessages.QA_MESSAGE_NOT_IN_QUEUE_2,
    					new Object[] { String.valueOf(msgnum), que.getID().toStringID() }
    			);
    			Msg2Jsp.addMessage(scc.getRequest(), uimsg);
                status.fail();
            }
        }
        // Notices returned by the update are shown, and the outcome turns INFO.
        if (uimsgs!=null && !uimsgs.isEmpty()) {
        	for (LocMessage uimsg : uimsgs) {
                Msg2Jsp.addMessage(scc.getRequest(), uimsg);
        	}
            status.info();
        }
        
    	return;
    }
    
	/* unlock in-work message and re render queue view */
    @SuppressWarnings("deprecation")
	private final void handleMessageUnlock(ServletCallContext scc, BasicHttpResult bhr, MsgPState mps, String exitlink)
    throws LocException
    {
		// Name used as the source method in the entering and exiting records.
		final String MTH="handleMessageUnlock";

		boolean
		trcfiner=LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.entering(CLS, MTH, new Object[]{
					scc, mps, mps.getMessageMO().getID()
			});
		}

        MessageMO
        mmo=mps.getMessageMO();
        QueueMO
        qmo=mmo.getQueueMO();

        OperationMode
        opmode=mps.getOpMode();
        // Nothing is locked in view modes, and a CREATE outside a DRAFT queue has no stored
        // message to release.
        if (OperationMode.VIEW.equals(opmode) || OperationMode.VIEW_RETYPE.equals(opmode) || 
        		(OperationMode.CREATE.equals(opmode) && qmo.getID().getType()!=QueueType.DRAFT)) {
        	return;
        }
        
    	QueueSecFilter
    	qsf=obtainQueueSecFilter(scc, qmo.getInstanceID(), qmo.getOrgUnitID(), qmo.getID(), Action.USE);
        if (qsf==null) {
            // A null exitlink means the caller wants the exit page when the release cannot happen;
            // callers that pass a link prepare their own page.
            if (exitlink==null) {
                prepareExitJsp(scc, bhr, null);
            }
        	return;
        }

        try {
        	QcOrganizer 
        	qorz=queue_service.getQueueManager(qsf, getContextOU(scc));
        	// The lock is released by message ID through the queue manager.
        	qorz.releaseLock(mmo.getID());
		}
		catch (LocException lx) {
        	Msg2Jsp.addMessage(scc.getRequest(), lx);
            if (exitlink==null) {
                prepareExitJsp(scc, bhr, null);
            }
		}
        
		if (trcfiner) {
			LOGGER.exiting(CLS, MTH);
		}
        
        return;
    }

    private final void enableRmChecks(
    		DynamicStatus status, MsgPState msgps, 
    		MessageMO mmo, MessageDirection msgdir, MessageDefSetMO msgdefset, ComIbmDniHeader comibmdni)
    throws LocException
    {
        final String MTH="enableRmChecks";

    	// Preconditions: status, state and message must be present.
    	if (status==null) {
    		throw new NullPointerException("DynamicStatus");
    	}
    	if (msgps==null) {
    		throw new NullPointerException("MsgPState");
    	}
    	if (mmo==null) {
    		throw new NullPointerException("MessageMO");
    	}
    	// Null for a received draft or template, so there is nothing to check.
    	if (msgdefset==null) {//possible for "received" draft and template
    		return;
    	}

    	// Only SEND and RECEIVE messages are checked.
    	if (msgdir!=MessageDirection.SEND && msgdir!=MessageDirection.RECEIVE) {//also RECEIVE 
    		return;
    	}

    	// check permitted action
    	if (!msgps.getMessageActions().contains(MsgPMsgAction.VALIDATE)) {
    		// Checks are set up only when VALIDATE is an action of the state.
    		return;
    	}
    	
    	//exempt domains and message types
    	if ("DNISNSYS".equals(msgdefset.getMessageDomainID().getName())) {
    		// The DNISNSYS domain is exempt.
    		return;
    	}
    	// In DNIFIN, exempt types, EMPTY and UNPARSABLE messages are skipped.
    	if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName()) && 
    			(RmCheckHelper.isExemptFIN(mmo.getMessageTypeID().getType()) || 
    			 MessageTypeID.EMPTY.equals(mmo.getMessageTypeID()) || MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID())
    			)
    	) {
    		return;
    	}
    	
    	//check queue flag
		Queue
		topoque=topology_service.getQueue(mmo.getOrgUnitMO(), ModelBuilder.ID.getQueueIDMain(mmo.getQueueID()));
		// The flag is read from the MAIN queue for the message's queue.
		if (!topoque.isValidateRM()) {
    		return;
		}

		//check configuration for FIN exempt message types 
		//direct from DnfExceptMsgAttr/NoAuthentication/Msg
		if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName())) {
			// The configured patterns are joined into one regular expression; patterns "A.*" and
			// "B" give "FIN(A.*|B)", which must match the whole message type for it to be exempt.
			List<String>
			patl=topology_service.getFinNoAuthPatterns(mmo.getOrgUnitMO());
			if (patl!=null) {
				StringBuilder
				sb=new StringBuilder(150);
				sb.append("FIN(");
				for (String pat : patl) {
					sb.append(pat).append('|');
				}
				sb.setLength(sb.length()-1);
				sb.append(')');
				String
				regex=sb.toString();
				if (LOGGER.isLoggable(Level.FINER)) {
					LOGGER.logp(Level.FINER, CLS, MTH, regex);
				}
				try {
					if (Pattern.matches(regex, mmo.getMessageTypeID().getType())) {
						return;
					}
				}
				catch (PatternSyntaxException psx) {
					// A pattern that fails to compile is logged, and checking goes on as if no
					// pattern matched.
					if (LOGGER.isLoggable(Level.CONFIG)) {
						LOGGER.logp(Level.CONFIG, CLS, MTH, "invalid data from DnfExceptMsgAttr/NoAuthentication: "+patl);
					}
				}
			}
		}
    	
    	//build RM check data from available information
    	RmCheckData
    	rmcd=null;
    	// Only DNIFIN builds check data, from the local address and the direction; other domains
    	// leave the state unchanged.
    	boolean
		send=msgdir==MessageDirection.SEND;
    	if ("DNIFIN".equals(msgdefset.getMessageDomainID().getName())) {
			rmcd=new RmCheckData(mmo.getLocalAddressID().getAddress(), send);
        }
    	
        //prepare rm checks in present state
        if (rmcd!=null) {
    		msgps.setRmCheckData(rmcd);
            if (LOGGER.isLoggable(Level.FINE)) {
            	LOGGER.logp(Level.FINE, CLS, MTH, "rm checking enabled for "+msgps.getMessageMO().getID()+", "+rmcd);
            }
        }
    }

    /** get next actions */
    protected UserActionInfo getUserActionInfo(QAAction.ActionType acty, QueueMO qmo)
    throws LocException
    {
    	// The action set comes from topology configuration for the action type and the queue.
    	QASupportedActions
        qasa=new QASupportedActions(topology_service);
    	
    	UserActionInfo
        uai=qasa.getUserActionInfo(acty, qmo);
    	
    	return uai;
    }

    /** check whether the current user may act on a message needing double authorization */
    protected boolean isDoubleAuthPermitted(Message msg, ComIbmDniHeader comibmdni, DynamicStatus status)
    throws LocException
    {
    	// The last changing user may not authorize; the reason is shown and the outcome turns
    	// INFO.
    	if (msg.isLastChangingUserSelf()) {
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_LAST_CHANGING_USER_0);
            Msg2Jsp.addMessage(status.scc().getRequest(), lm);
            status.info();
    		return false;
    	}
    	
    	// With no history scan configured, the check above is the only rule.
    	if (this.history_scan_mode==null || this.history_scan_mode==HistoryScanner.ScanMode.NONE) {
    		return true;
    	}

    	// Users found in the header history under the configured mode are refused too, matched by
    	// their history name.
    	HistoryScanner
    	scanner=new HistoryScanner(comibmdni);
    	List<String>
    	users=scanner.scanForUsers(this.history_scan_mode);
    	if (users.contains(status.scc().getUserIdentity().getNameForHistory())) {
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_USER_FROM_HISTORY_0);
            Msg2Jsp.addMessage(status.scc().getRequest(), lm);
            status.info();
    		return false;
    	}
    	
    	return true;
    }

    /** allowed number of retype attempts */
    protected int getInitialRetypeCount()
    {
    	// Retype attempts per session; evalMessageAction counts down from this value.
    	return 3;
    }
  
    /** get comment/entry repair element */
    protected String getComment(ComIbmDniHeader comibmdni)
    throws LocException
    {
    	// A header without an entry-repair section has no comment.
    	if (comibmdni==null) {
    		return null;
    	}

    	ERSection
    	ersection=comibmdni.getEntryRepairSection();
        if (ersection==null) {
            return null;
        }

    	return ersection.getComment();
    }  
    
    /** get allowed comment length */
    protected int getCommentLimit(QueueID qid)
    {
    	int 
    	limit=0;
    	// Templates allow 240 comment characters, other queues 4000.
    	if (qid.getType()==QueueType.TEMPLATE) {
    		limit=240;
    	}
    	else {
    		limit=4000;
    	}
    	
    	return limit;
    }

    /** queue security action for message */
    protected Action getSecurityAction(ServletCallContext scc, MsgPState mps, MessageAction mact)
    throws LocException
    {
    	Action
    	secact=null;
    	// QUIT and null need no queue action; every other action needs EDIT.
    	if (mact!=null && mact!=QAMsgAction.QUIT) {
    		secact=Action.EDIT;
    	}
    	return secact;
    }
    
    /* show main decision page for queue contents: open, create, view, ... */
    protected void prepareEntryJsp(ServletCallContext scc, BasicHttpResult bhr)
    {
    	// The QABefore page proceeds to the message display.
    	scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, "/pres/show");
        bhr.addJsp(JSP_ENTER);
    }

    /* exit with cross-flow to user message page */
    protected void prepareExitJsp(ServletCallContext scc, BasicHttpResult bhr, QueueMO quemo)
    {
    	// The QAAfter page shows queued messages with a link back to the queue or the queue list.
    	String
    	exitlink=getExitLink(scc, quemo);
        scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
        bhr.addJsp(JSP_LEAVE);
    }
    
	// add exit information for save and opening a new message to scc
	protected void setExitInfoNewMsg(ServletCallContext scc, RoutingAction action, MessageID msgid) {
		// Only SUBMIT, SAVE_DRAFT and SAVE_TEMPLATE of QAMsgAction with a known ID add exit info.
		// For SUBMIT with ID 17 the attribute is "ximop=" plus the op key plus "&ximid=17".
		if (action == null || !(action instanceof QAMsgAction) || msgid == null) {
			return;
		}
		ERMessageOp mop = null;
		switch ((QAMsgAction) action) {
		case SUBMIT:
			mop = ERMessageOp.CREATE_MESSAGE;
			break;
		case SAVE_DRAFT:
			mop = ERMessageOp.CREATE_DRAFT;
			break;
		case SAVE_TEMPLATE:
			mop = ERMessageOp.CREATE_TEMPLATE;
			break;
		default:
			break;
		}
		if (mop != null) {
			StringBuilder sb = new StringBuilder(40);
			sb.append("ximop").append('=').append(mop.getKey()).append('&').append("ximid").append('=')
					.append(msgid.getNumeral());
			scc.getRequest().setAttribute(ATTR_EXIT_INFO, sb.toString());
		}
	}

    /**
     * With a queue the link is "/quemsg/messages/v/" plus instance name, org unit name and queue
     * string ID, separated by slashes; without a queue it is "/quemsg/queues". Any exit info is
     * appended after '?'.
     */
    protected String getExitLink(ServletCallContext scc, QueueMO quemo)
    {
    	StringBuilder
    	sb=new StringBuilder(120);
    	if (quemo!=null) {
        	sb.append("/quemsg/messages/v")
        	.append('/').append(quemo.getInstanceID().getName())
        	.append('/').append(quemo.getOrgUnitID().getName())
        	.append('/').append(quemo.getID().toStringID())
        	;
    	}
    	else {
        	sb.append("/quemsg/queues");
    	}
    	String
    	xi=(String)scc.getRequest().getAttribute(ATTR_EXIT_INFO);
    	if (xi!=null) {
	    	sb.append('?').append(xi);
    	}
    	return sb.toString();
    }
    
    /**
     * Called only after msgAlreadyOpened has found a state, so existingState is not null here.
     */
    protected void handleMultipleMsgOpening(ServletCallContext scc, BasicHttpResult bhr, LocMessage lm) {
    	MsgPState
    	existingState=(MsgPState)scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
    	existingState.setObsolete(false);//reset
	
    	// Proceeding repeats the same request URI, which can then be confirmed.
    	String nextlink=scc.getRequest().getRequestURI();//re-enter the same request
        scc.getRequest().setAttribute(VAR_QA_NEXT_LINK, nextlink);
        
        // The exit link saved by createExitLink earlier in this request or a previous one.
        String exitlink = (String)scc.getRequest().getSession(true).getAttribute("hiddenexitlink"); 
        scc.getRequest().setAttribute(VAR_QA_EXIT_LINK, exitlink);
        bhr.addJsp(JSP_ENTER_MULTI);
        
        Msg2Jsp.addMessage(scc.getRequest(), lm);
    }

    /**
     * Decides whether a new open may go ahead: returns 0 to go on, or the number of a pending
     * message this session is editing.
     */
    protected Long msgAlreadyOpened(ServletCallContext scc, BasicHttpResult bhr)
  	throws LocException 
  	{
  		final String MTH="msgAlreadyOpened";
  		//check if message is already opened by user
  		Parameters para=getParameters(scc);
  		String
  		action=para.getValue("action");
  		MsgPState
  		existingState=(MsgPState)scc.getRequest().getSession(true).getAttribute(MsgPState.LOOKUP_KEY);
  		// When the user confirmed with action=proceed, the pending message is unlocked; the
  		// request URI passed as exitlink stops handleMessageUnlock from preparing an exit page.
  		if(action!=null && action.equalsIgnoreCase("proceed")){
  			//'proceed' selected
  			if(existingState!=null)
  				handleMessageUnlock(scc, bhr, existingState, scc.getRequest().getRequestURI());
  			return 0L;
  		}
  		//check if message is already opened
  		if(existingState==null){
  			// No state in the session: nothing is open.
  			if (LOGGER.isLoggable(Level.FINEST)) 
  				LOGGER.logp(Level.FINEST, CLS, MTH, "MsgPState is null");
  			return 0L;
  		}
  		else{
  			if (LOGGER.isLoggable(Level.FINEST)) {
  				String 
  				msgId=Long.toString(existingState.getMessageMO().getID().getNumeral());
  				LOGGER.logp(Level.FINEST, CLS, MTH, "msgid: " + msgId + ", MsgPState is not null. ID="+existingState.getMessageMO().getID().getNumeral());
  			}
  		}
  		
  		// A read-only state never blocks a new open.
  		if (!existingState.getOpMode().isMessageEditable() && !existingState.getOpMode().isMessageRetypeable()) {
  			existingState.setObsolete(false);//reset
  			return 0L;//already opened message is not editable
  		}
  		else if (!existingState.isObsolete()){
  			//second request message, first is pending
  			existingState.setObsolete(true);
  			// First clash with an editable pending message: mark it obsolete and report its
  			// number.
  			return existingState.getMessageMO().getID().getNumeral();	
  		}
  		else {//repeated request: reset and allow it
  			// The state was already marked obsolete, so the repeat is allowed and the mark is
  			// cleared.
  			existingState.setObsolete(false);
  			return 0L;
  		}		
  	}
     
    /**
     * Kept in the session so a later request, e.g. the multi-open page, still has a way back.
     */
    protected void createExitLink(ServletCallContext scc, QueueMO quemo) {
    	String
    	exitlink=getExitLink(scc, quemo);
    	scc.getRequest().getSession(true).setAttribute("hiddenexitlink", exitlink);
    }

    // translate bytes to lower-case hex text
    private final static String HEXCHAR="0123456789abcdef";
    /**
     * Two characters per byte, high nibble first; masking before the shift removes the sign of
     * negative bytes, so {0x0A, (byte)0xFF} gives "0aff". Null input gives null.
     */
    private static String getHex(byte[] raw) {
        if (raw == null) {
          return null;
        }
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
          hex.append(HEXCHAR.charAt((b & 0xF0) >> 4)).append(HEXCHAR.charAt((b & 0x0F)));
        }
        return hex.toString();
    }
}
