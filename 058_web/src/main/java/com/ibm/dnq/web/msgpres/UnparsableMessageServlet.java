/*
 * Runs the page for editing and re-parsing a message that could not be parsed, using the UMState
 * held in the HTTP session. In the action phase, UMAction reads the path info and turns it into
 * either an initial call, which seeds an example date, or a form submit. A form submit copies the
 * form fields into the state and then parses, proceeds or quits. Parsing resolves the format, the
 * type and a definition set, imports the message, then checks the type and the local address, and
 * reports each problem to the page through Msg2Jsp. The render phase picks the edit JSP by mode
 * and exposes the state, the action links and the formatted date as request attributes.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDomainSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.Relationship;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.util.Parameters;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMsgDefSetSelector;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.util.web.UrlGenImpl;
import com.ibm.dnq.util.web.UrlGenerator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class UnparsableMessageServlet
				extends ERBasicServlet {
	private static final String COPYRIGHT = "";
// ---------------------------------------------------------------------------
   private static final String CLS
				= UnparsableMessageServlet.class.getName();
   private static final Logger LOGGER
				= Logger.getLogger(CLS);

   /**
    * Method names passed to logp so that log records name the method that logged them.
    */
   private static final String MTHini = "init";
   private static final String MTHeva = "evalAction"; 
   private static final String MTHhic = "handleInitialCall";
   private static final String MTHhfs = "handleFormSubmit";
   private static final String MTHswf = "saveWebForm";
   private static final String MTHhps = "handleParse";
   private static final String MTHhpd = "handleProceed";
   private static final String MTHpsm = "parseMessage";

   // variables to export in servlet context and available in JSPs...
   public static final String VAR_UM_STATE = "umstate";
   public static final String VAR_UM_ACTION = "umaction";
   public static final String VAR_MSG_DATE = "msgdate";

   //custom JSPs to be included after the common header
   public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";
   public static final String JSP_EDIT_ANYTHING = "/WEB-INF/jsp/UMEditAnything.jsp";
   public static final String JSP_EDIT_CONTENTS = "/WEB-INF/jsp/UMEditContents.jsp";
// ---------------------------------------------------------------------------
   private static final CustomPageProperties DEFAULT_PAGE_PROPERTIES
				= new CustomPageProperties(); static{{
			// Shared by every request through the pageprops attribute, so it is filled once here;
			// the page's adjustUF() script runs on both load and resize.
			DEFAULT_PAGE_PROPERTIES.addStylesheets(new String[]{
					"/pres/css/styles.css"
			});
			DEFAULT_PAGE_PROPERTIES.setBodyHandler("onresize", "adjustUF();");
			DEFAULT_PAGE_PROPERTIES.setBodyHandler("onload", "adjustUF();");
   }}
// ---------------------------------------------------------------------------
   protected static final SimpleDateFormat DATE_FORMAT
				= new SimpleDateFormat("yyyy-MM-dd");
// ---------------------------------------------------------------------------
   protected MessageInfoService msginfo_service;
   protected HeaderSerializationService header_service;
// ---------------------------------------------------------------------------
   public void init() throws ServletException {
	// The message-domain and topology services requested here provide msgdom_service and
	// topology_service, which parseMessage uses.
	initServices(EnumSet.of(ERBasicServlet.BaseServices.MSGDOM
					, ERBasicServlet.BaseServices.TOPOLOGY));
	msginfo_service
		= (MessageInfoService) initService(MessageInfoService.class);

	header_service
		= (HeaderSerializationService) initService(HeaderSerializationService.class);
   } // .public void init() throws ServletException {

   protected void initDefaultHeaderJsps() {
	super.initDefaultHeaderJsps();
	// Appended after the inherited header JSPs, so every page rendered by this servlet includes
	// it.
	default_header_jsps.add(JSP_USER_MESSAGES);
   }
// ---------------------------------------------------------------------------
   protected void executeActionPhase(ServletCallContext scc,
				BasicHttpResult bhr) throws LocException {
	// get state from session...
	HttpSession sess = scc.getRequest().getSession(true);
	UMState state = 
			(UMState) sess.getAttribute(UMState.LOOKUP_KEY);

	// get path info and evaluate action...
	String pi = scc.getRequest().getPathInfo();
	// Without a session state there is nothing to act on; the render phase still shows the
	// edit-anything page.
	if (state!=null) {
	  evalAction(scc,state,bhr,pi);
	}
   } // .protected void executeActionPhase() throws LocException {

   protected void executeRenderPhase(HttpServletRequest sreq,
				HttpServletResponse srsp, BasicHttpResult bhr)
				throws ServletException, IOException {

	String msgdatestr;

	// set Dni page properties
	sreq.setAttribute("pageprops",
			DEFAULT_PAGE_PROPERTIES);

	// state and what pages to render...
	HttpSession sess = sreq.getSession(true);
	UMState state = (UMState) sess.getAttribute(UMState.LOOKUP_KEY);

	// choose what page to show based on the message status
	chooseJsp(state,bhr);

	// create context and prepare action links
	if (state!=null) {
		// Links are built on the context path plus the servlet path, so the generated actions post
		// back to this servlet.
		UrlGenerator urlgen = new UrlGenImpl(sreq.getContextPath()
								+sreq.getServletPath());
		sreq.setAttribute(VAR_UM_ACTION,new UMAction(state,urlgen));

		sreq.setAttribute(VAR_UM_STATE,state);

		msgdatestr = "";
		// SimpleDateFormat keeps mutable state and is not thread-safe, so every use of the shared
		// instance locks on it; a null date is exposed as an empty string.
		if (state.getMessageDate()!=null) synchronized(DATE_FORMAT) {
			msgdatestr = DATE_FORMAT.format(state.getMessageDate());
		}
		sreq.setAttribute(VAR_MSG_DATE,msgdatestr);
	}

	// create a list of jsp pages to call
	//
	ArrayList<String> jsps = new ArrayList<String>();

	// add everything needed to render what we want...
	jsps.addAll(default_header_jsps);
	// Order matters: the header JSPs first, then the page chosen by chooseJsp along with the other
	// result JSPs, then the footer.
	jsps.addAll(bhr.getJspList(true));
	jsps.addAll(default_footer_jsps);

	// now include all jsps... this will show all JSPs
	// specific to our purpose...
	includeAll(sreq,srsp,jsps);
   } // .protected void executeRenderPhase() throws ServletException {

   /**
    * Only CONTENTS mode gets the contents page; every other case, including a null state, gets the
    * edit-anything page.
    */
   protected void chooseJsp(UMState state, BasicHttpResult bhr) {
	String jsp = JSP_EDIT_ANYTHING;
	if (state!=null) {
	    if (UMState.UMMode.CONTENTS==state.getMode()) {
		jsp=JSP_EDIT_CONTENTS;
	    }
	}
	bhr.addJsp(jsp);
   }
// ---------------------------------------------------------------------------
   protected void evalAction(ServletCallContext scc,
			UMState state, BasicHttpResult bhr, String path)
			throws LocException {
	UMAction.Event event;
	event = UMAction.parseAction(path);
	// A path that is not recognized as an action leaves the state unchanged.
	if (event==null) {
		return;
	}
	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHeva,String.valueOf(event));
	}
	switch (event.getType()) {
		case CALL: handleInitialCall(scc,state,bhr,event); break;
		case SUBMIT: handleFormSubmit(scc,state,bhr,event); break;
		default:
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHeva,
					"unknown action in "+event);
		}
	}
   } // .protected void evalAction(ServletCallContext scc, ...

   protected void handleInitialCall(ServletCallContext scc,
			UMState state, BasicHttpResult bhr,
			UMAction.Event actev) throws LocException {
	if (state==null) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHhic,"no state object");
		}
		return;
	}

	// Filled only while empty, so it keeps the date of the first call; it is skipped in CONTENTS
	// mode, where saveWebForm never reads a date.
	if (state.getExampleDate()==null && state.getMode()!=UMState.UMMode.CONTENTS) {
		String exd = null;
		Date now = new Date();
		synchronized(DATE_FORMAT) {
			exd = DATE_FORMAT.format(now);
		}
		state.setExampleDate(exd);
	}

   }

   protected void handleFormSubmit(ServletCallContext scc,
			UMState state, BasicHttpResult bhr,
			UMAction.Event actev) throws LocException {
	if (state==null) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHhfs,"no state object");
		}
		return;
	}

	// The submitted parameters decide whether this is a parse, a proceed or a quit.
	UMParams.Event event = UMParams.interpretParams(getParameters(scc));

	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHhfs,String.valueOf(event));
	}
	// store the message data...
	saveWebForm(scc,state,bhr,event);

	// check what kind of action comes from save web form...
	switch (event.getType()) {
		// saveWebForm runs before this switch, so parse and proceed work on the values just
		// submitted.
		case PARSE: handleParse(scc,state,bhr,event); break;
		case PROCEED: handleProceed(scc,state,bhr,event); break;
		// saveWebForm returned early for QUIT, so the submitted fields are dropped and the user is
		// sent to the quit link; control then falls into the empty default.
		case QUIT: { bhr.setRedirect(state.getQuitLink());}
		default: break;
	} // .switch(event.getType()) {
   } // .protected void handleFormSubmit(ServletCallContext scc, ...


   protected void saveWebForm(ServletCallContext scc, UMState state,
			BasicHttpResult bhr, UMParams.Event formev)
			throws LocException {
    // On quit, the state keeps whatever it held before the submit.
    if (UMParams.SubmitType.QUIT.equals(formev.getType())) {
	// nothing to do on quit...
	return;
    }
    LocMessage uimsg;

    Parameters params = formev.getParams();
    String value=null;

    // Date and message type are read only in ANYTHING mode; CONTENTS mode only updates the
    // content.
    if (state.getMode()==UMState.UMMode.ANYTHING) {
    	value = params.getValue("date");
    	if (value!=null) {
		value=value.trim();
		// A blank date clears the stored date; an unparsable one, for example "abc", keeps the
		// previous date and shows the expected yyyy-MM-dd pattern to the user.
		if (value.length()>0) {
			Date msgdate = null;
			try {
				synchronized(DATE_FORMAT) {
					msgdate = DATE_FORMAT.parse(value);
				}
			} catch(ParseException px) {
			    if (LOGGER.isLoggable(Level.FINE)) {
			        LOGGER.logp(Level.FINE,CLS,MTHswf,
					"invalid date "+value,px);
			    }
			    uimsg = new LocMessageImpl(MsgPresMessages.UM_INVALID_DATE_1,
					new Object[]{DATE_FORMAT.toPattern()});
			    Msg2Jsp.addMessage(scc.getRequest(),uimsg);
			}
			if (msgdate!=null) {
				state.setMessageDate(msgdate);
			}
		} else { state.setMessageDate(null); }
	}
	// A blank type clears the stored type, so parseMessage detects the type again from the
	// content.
	value = params.getValue("msgtype");
	if (value!=null) {
		value=value.trim();
		if (value.length()>0) {
			state.setMessageType(value);
		} else { state.setMessageType(null); }
	}
    } // .if (state.getMode()==UMMode.ANYTHING) {
   
    // Missing or blank content never clears the stored content; the previous text stays.
    value = params.getValue("content");
    if (value!=null) {
	value=value.trim();
	if (value.length()>0) {
		state.setMessageContent(value);
	}
    }
   } // .protected void saveWebForm(ServletCallContext scc,
// ---------------------------------------------------------------------------
   protected void handleParse(ServletCallContext scc, UMState state,
			BasicHttpResult bhr, UMParams.Event event)
			throws LocException {
	boolean success = parseMessage(scc,state);
	// The page stays where it is; only the result is recorded for rendering.
	state.setParsingState(success);

	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHhps,
				"message parsing="+success);
	}
   }

   protected void handleProceed(ServletCallContext scc, UMState state,
			BasicHttpResult bhr, UMParams.Event event)
			throws LocException {
	boolean success = parseMessage(scc,state);
	state.setParsingState(success);

	LocMessage uimsg;

	// The redirect to the proceed link happens only when every check in parseMessage passed.
	if (success) {
		String plink = state.getProceedLink();
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINER,CLS,MTHhpd,
				"message is now parsable, redirecting to "+plink);
		}
		bhr.setRedirect(plink);
	} else {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_MESSAGE_NOT_PARSABLE_0);
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHhpd,
				"message still not parsable, cannot proceed");
		}
	}
   } // .protected void handleProceed(ServletCallContext scc, UMState state, 

   /**
    * Returns true only if all checks pass, and adds a user message for each one that fails. A
    * missing format, type or definition set, or a failed import, ends the method early. A type
    * mismatch and an address mismatch both let it continue, so both can be reported together.
    */
   protected boolean parseMessage(ServletCallContext scc, UMState state) throws LocException {
	final boolean trcfiner  = LOGGER.isLoggable(Level.FINER);

	LocMessage uimsg;

	MessageDomainSO mdso;
	mdso = msgdom_service.getMessageDomainSO(state.getMessageDomainID());

	// parse message...
	String fmt = null; String mt;
	// try to parse a message format...
	try {
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,"determine message format");
		}
		// A classifier exception is shown to the user and leaves fmt null, which the null check
		// below then reports as a missing format.
		fmt = mdso.getMessageClassifier().determineMessageFormat(
						state.getMessageContent());
	} catch(LocException lx) { 
		Msg2Jsp.addMessage(scc.getRequest(),lx);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
					"exception determining message format",lx);
		}
	}
	// don't go further if there is no format determined...
	if (fmt==null) {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_FORMAT_0);
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHpsm,
				"unknown message format");
		}
		return false;
	}
	// now get the message type...
	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHpsm,"message format "+fmt);
	}

	// message type
	mt = state.getMessageType();
	// A type already held in the state takes precedence over detection; a detected EMPTY type
	// counts as no type.
	if (mt==null) {
		try {
			if (trcfiner) {
				LOGGER.logp(Level.FINER,CLS,MTHpsm,"determine message type");
			}
			mt = mdso.getMessageClassifier().determineMessageType(fmt,state.getMessageContent());
			if (MessageTypeID.EMPTY.getType().equals(mt)) mt=null;
			// The detected type is written back into the state only in ANYTHING mode.
			if (mt!=null && state.getMode()==UMState.UMMode.ANYTHING) {
			  state.setMessageType(mt);
			}
		} catch(LocException lx) {
			Msg2Jsp.addMessage(scc.getRequest(),lx);
			if (trcfiner) {
				LOGGER.logp(Level.FINER,CLS,MTHpsm,
					"exception determining message type",lx);
			}
		}
	} // .if (mt==null) {
	// don't continue if we have no message type!
	if (mt==null) {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_TYPE_0);
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHpsm,
				"unknown message type");
		}
		return false;
	}
	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHpsm,"message type "+mt);
	}

	// test to see if we have a message definition set...
	ERMsgDefSetSelector selector
		= new ERMsgDefSetSelector(msgdom_service, topology_service, state.getOU());
	// now get a message definition set
	MessageDefSetSO dsso = selector.getMessageDefSetSO(mdso.getID(),
					mt,state.getMessageDate());
	// abort if there's no definition set...
	if (dsso==null || dsso.isEmpty()) {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_MISSING_MESSAGE_DEFINITION_SET_2,
					new Object[]{mdso.getName(),mt});
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE,CLS,MTHpsm, "unknown message definition set");
		}
		return false;
	} 
	if (LOGGER.isLoggable(Level.FINE)) {
		LOGGER.logp(Level.FINE,CLS,MTHpsm,String.valueOf(dsso));
	}
	// now try to parse with this definition set...
	MessageValidator msgval = msgdom_service.createMessageValidator(dsso.getID(),ValidatorMode.INTERACTIVE);

	// A RuntimeException from the import is shown to the user with its class name and text instead
	// of leaving the request.
	boolean success = true;
	try {
		msgval.getInternalApi().importMessage(fmt,state.getMessageContent());
	} catch(LocException lx) {
		success = false;
		Msg2Jsp.addMessage(scc.getRequest(),lx);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
				"exception parsing message",lx);
		}
	} catch(RuntimeException rtx) {
		success = false;
		uimsg = new LocMessageImpl(
				MsgPresMessages.UM_MESSAGE_PARSING_FAILED_2,
				new Object[]{
					rtx.getClass().getName(), rtx.getMessage()
				});
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
				"exception parsing message",rtx);
		}
	}
	// this parsing yields no success, so abort...
	if (!success) {
		return false;
	}
	// now check if the message type is matching...
	String mt2 = null;
	// If the lookup fails, mt2 stays null, and the comparison below reports it as a mismatch.
	try {
		mt2 = msgval.getInternalApi().getMessageType();
	} catch(LocException lx) {
		Msg2Jsp.addMessage(scc.getRequest(),lx);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
				"could not get message type from internal API",lx);
		}
	}
	// mt cannot be null here because the method returned earlier when no type was found.
	if (! mt.equals(mt2)) {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_MESSAGE_TYPE_MISMATCH_2, 
			new Object[]{mt, mt2});
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
			   "message type mismatch: "+mt+" != "+mt2);
		}
		success = false;
	}
	// check local address...
	String laddr = null;
	// Runs only when a local address was requested; content in any other format is first exported
	// to the "SWIFTFIN" format, because the relationship is determined only from that format.
	if (  state.getLocalAddress()!=null  ) {
	  try {
	    String content = state.getMessageContent();
	    if (! "SWIFTFIN".equals(fmt)) {
		content = msgval.getInternalApi().exportMessage("SWIFTFIN");
	    }
	    Relationship relship =
		mdso.getMessageClassifier().determineRelationship("SWIFTFIN",content);
	    laddr = relship!=null?relship.getLocalAddress():null;
	  } catch(LocException lx) {
		Msg2Jsp.addMessage(scc.getRequest(),lx);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
				"failed to determine local address",lx);
		}
		success = false;
	  }
	}
	// check if it matches with any requested one...
	if (  state.getLocalAddress()!=null
	   && !state.getLocalAddress().equals(laddr)  ) {
		uimsg = new LocMessageImpl(MsgPresMessages.UM_LOCAL_ADDRESS_MISMATCH_2,
				new Object[]{state.getLocalAddress(),laddr});
		Msg2Jsp.addMessage(scc.getRequest(),uimsg);
		if (trcfiner) {
			LOGGER.logp(Level.FINER,CLS,MTHpsm,
			"local address mismatch: "
			+state.getLocalAddress()+" != "+laddr);
		}
		success = false;
	}
	// return result...
	return success;
   } // .protected boolean parseMessage(ServletCallContext scc, ...
} // .public final class UnparsableMessageServlet
