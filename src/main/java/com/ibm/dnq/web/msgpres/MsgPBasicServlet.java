/*
 * Abstract servlet base with helpers that message presentation servlets call while setting up and
 * ending a request: JNDI configuration of the history scan, mapping a message action to a security
 * action, organisation-unit and queue access checks, header reading, double-authorisation checks,
 * definition-set lookup, RM-check enabling, exit info and lock release. Access failures are
 * reported by adding localized messages to the request and returning null or false, while data
 * errors throw LocException. initHistoryScanMode fills history_scan_mode, which
 * isDoubleAuthPermitted reads; unlockMessage depends on obtainQueueSecFilter. The services used
 * come from ERBasicServlet.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dnp.jab.common.RmCheckHelper;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDirection;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.XPathHelper;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.mear.ERMessageOp;
import com.ibm.dnq.util.web.Msg2Jsp;
import com.ibm.dnq.web.mer.MerWebMessages;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.ServletException;

import org.w3c.dom.Document;

public abstract class MsgPBasicServlet extends ERBasicServlet
{
	private static final String CLS=MsgPBasicServlet.class.getName(); 
	private static final Logger LOGGER=Logger.getLogger(CLS);

	/**
	 * Request attribute name under which setExitInfoNewMsg stores its query-string text.
	 */
	protected static final String ATTR_EXIT_INFO="exit-info";
	
	public static final String JNDI_HISTORY_CHECK="java:comp/env/dnq/historycheck";
		
	/**
	 * Filled by initHistoryScanMode; when null or NONE, isDoubleAuthPermitted skips the history
	 * scan.
	 */
	protected HistoryScanner.ScanMode history_scan_mode;

	protected MessageInfoService msginfo_service;

	
	/** Reads the history scan mode from JNDI; defaults to NONE if the entry is empty.
	 */
	protected final void initHistoryScanMode() throws ServletException
	{
		final String MTH="initHistoryScanMode";
		// Set before the lookup so a null or empty entry leaves NONE; after a failure the field
		// stays NONE, but the servlet init fails.
		history_scan_mode=HistoryScanner.ScanMode.NONE;
		// Holds a placeholder until the context exists, so the logged and thrown text names the
		// step that failed.
		String jndi="<InitialContext>";
		try
		{
			InitialContext ic=new InitialContext();
			jndi=JNDI_HISTORY_CHECK;
			// An unbound name makes lookup throw a NamingException, which is wrapped below, so
			// only an empty or null value falls back to NONE.
			String s=(String)ic.lookup(jndi);
			if (s!=null && s.length()>0)
			{
				// The value is trimmed and upper-cased, e.g. " none " becomes NONE; an unknown
				// name makes valueOf throw IllegalArgumentException, which is also wrapped.
				history_scan_mode=HistoryScanner.ScanMode.valueOf(s.trim().toUpperCase());
			}
			if (LOGGER.isLoggable(Level.CONFIG))
			{
				LOGGER.logp(Level.CONFIG,CLS,MTH,jndi+"="+history_scan_mode+" ("+s+")");
			}
		}
		catch (Exception x)
		{
			LOGGER.logp(Level.CONFIG,CLS,MTH,jndi,x);
			throw new ServletException(jndi,x);
		}
	}

	
// begin: init helpers
	
	/** Gets security action required for the given message action. 
	 *  Returns null if there is no action or the action is QUIT.
	 */
	protected Action getSecurityAction(ServletCallContext scc, MsgPState mps, MessageAction mact) 
		throws LocException
	{
		Action secact=null;
		// Examples: QUIT or null gives null, CHANGE_LADDR gives CHANGE_LADDR, and any other action
		// such as VALIDATE gives EDIT.
		if (mact!=null && mact!=MsgPresAction.QUIT)
		{
			if (mact==MsgPresAction.CHANGE_LADDR) 
				secact=Action.CHANGE_LADDR;
			else 
				secact=Action.EDIT;
		}
		return secact;
	}
	
	
	/** Gets queue security filter.
	 *  Returns null and adds a message to the request if the OU or the queue is not accessible.
	 */
	protected QueueSecFilter obtainQueueSecFilter(ServletCallContext scc, OrgUnitID ouid, QueueID qid, Action secact)
		throws LocException
	{
		// ouid is dereferenced for the message text, so it must not be null.
		OrgUnit ou=lookupOrgUnit(scc,ouid);
		if (ou==null)
		{
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_ORGUNIT_NOT_ACCESSIBLE_1,
											new Object[]{ouid.getName()});
			Msg2Jsp.addMessage(scc.getRequest(),lm);
			if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"obtainQueueSecFilter","OU not accessible: "+ouid);
			return null;
		}
		QueueSecFilter qsf=security_factory.getQueueSecFilter(scc,ou);
		QueueMO qmo=ModelBuilder.MO.getQueueMO(ou,qid);
		QueueSecFilter result=null;
		// EnumSet.of throws NullPointerException for a null element, so secact must be non-null,
		// although getSecurityAction can return null.
		if (qsf.isAllowed(qmo,EnumSet.of(secact)))
		{
			result=qsf;
			// The QueueMO is put into the context only when access is granted.
			setContextObject(scc,QueueMO.class,qmo);
		}
		else
		{
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_QUEUE_NOT_ACCESSIBLE_2,
											new Object[]{ouid.getName(),qid.toStringID()});
			Msg2Jsp.addMessage(scc.getRequest(),lm);
			if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,"obtainQueueSecFilter","queue not accessible: "+ouid+" "+qid);
		}
			
		return result;
	}

	
	/** Reads comibmdni message header.
	 *  The info object is used for error logging and can be anything the caller prefers: message id, message MO, etc. 
	 */
	protected ComIbmDniHeader readHeader(Message msg, Object info)
		throws LocException
	{
		String wfh=msg.getWorkFolder();
		// A message without a work folder has no header; the trace text goes into both the log and
		// the thrown UNKNOWN_ERROR.
		if (wfh==null)
		{
			StringBuilder sb=new StringBuilder(300);
			sb.append("no ComIbmDni header for ").append(msg);
			if (info!=null) sb.append(" while handling ").append(info);
			String trc=sb.toString();
			LOGGER.logp(Level.CONFIG,CLS,"readHeader",trc);
			LocException lx=new LocException(MsgPresMessages.UNKNOWN_ERROR_1,new Object[]{trc});
			LogUtil.log(LOGGER,CLS,"readHeader",lx);
			throw lx;
		}
		ComIbmDniHeader comibmdni=header_service.readHeader(wfh);
		return comibmdni;
	}
	
	
	/** Double auth permission check. 
	 *  Returns false and adds an info message if the current user was the last changing user
	 *  or appears in the message history; otherwise returns true.
	 */
	protected boolean isDoubleAuthPermitted(Message msg, ComIbmDniHeader comibmdni, DynamicStatus status) throws LocException
	{
		// Checked before the history scan, so a self-changed message is refused without parsing
		// the history.
		if (msg.isLastChangingUserSelf())
		{
			LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_LAST_CHANGING_USER_0);
			Msg2Jsp.addMessage(status.scc().getRequest(),lm);
			status.info();
			return false;
		}
		if (history_scan_mode!=null && history_scan_mode!=HistoryScanner.ScanMode.NONE)
		{
			HistoryScanner scanner=new HistoryScanner(comibmdni);
			List<String> users=scanner.scanForUsers(history_scan_mode);
			// The user's history name must not appear among the users the scanner finds for the
			// configured mode.
			if (users.contains(status.scc().getUserIdentity().getNameForHistory()))
			{
				LocMessage lm=new LocMessageImpl(MsgPresMessages.QA_USER_FROM_HISTORY_0);
				Msg2Jsp.addMessage(status.scc().getRequest(),lm);
				status.info();
				return false;
			}
		}
		return true;
	}
	
	
	/** Reads specified header fields from the header.
	 *  The editonly flag is used to discriminate between screens: editable/readonly.
	 */
	protected void readHeaderFields(MPContext mpctxt, ComIbmDniHeader comibmdni, boolean editonly)
		throws LocException
	{
		List<? extends HeaderField> hflist=mpctxt.getHeaderFields();
		// With no fields configured, the header document is never touched.
		if (hflist==null || hflist.isEmpty()) return;
		try
		{
			Document comibmdnidoc=comibmdni.getDocument();
			XPathHelper xph=new XPathHelper();
			for (HeaderField hf : mpctxt.getHeaderFields())
			{
				// On edit screens, non-editable fields are skipped and get no value set.
				if (editonly && !hf.isEditable()) continue;
				String value=xph.resolveToText(comibmdnidoc,hf.getXPath());
				mpctxt.setHeaderFieldValue(hf,value);
			}
		}
		catch (Exception x)
		{
			LocException lx=new LocException(MsgPresMessages.XML_ACCESS_FAILED_1,new Object[]{x.toString()},x);
			LogUtil.log(LOGGER,CLS,"readHeaderFields",lx);
			throw lx;
		}
	}
	
	
	/** @returns Message domain set selected by the comibmdnimsg.
	 *  Throws exception if the set does not exist. 
	 */
	protected MessageDefSetSO getMsgDefSet(ComIbmDniHeader comibmdni)
		throws LocException
	{
		final String MTH="getMsgDefSet";
		HMsgStandardInfo msi=comibmdni.getMsgStandardInfo();
		if (msi==null)
		{
			LocException lx=new LocException(MerWebMessages.MISSING_MSGSTDS_INFO_0);
			LogUtil.log(LOGGER,CLS,MTH,lx);
			throw lx; 
		}
		String mdname=msi.getDomain();
		String dsname=msi.getDefinitionSet();
		MessageDefSetSO result=msgdom_service.getMessageDefSetSO(dsname);
		// The set found by name must belong to the domain named in the header; e.g. domain A
		// paired with a set of domain B throws INVALID_MSGSTDS_INFO with both names.
		if (result!=null && result.getMessageDomain().getName().equals(mdname))
			return result; 
		LocException lx=new LocException(MerWebMessages.INVALID_MSGSTDS_INFO_2,new Object[]{mdname,dsname});
		LogUtil.log(LOGGER,CLS,MTH,lx);
		throw lx;
	}

	
	/** Extracts comment from the entry repair section.
	 *  @returns Comment or null, if there is no section comment, no header, or the section is absent. 
	 */
	protected String getComment(ComIbmDniHeader comibmdni)
		throws LocException
	{
		// Null-tolerant at each level, so callers can pass a header that failed to load.
		if (comibmdni==null) return null;
		ERSection ersection=comibmdni.getEntryRepairSection();
		if (ersection==null) return null;
		return ersection.getComment();
	}
	

	/** Enables rm checks on the given message.
	 *  The MsgPState must already be valid. 
	 */
	protected void enableRmChecks(DynamicStatus status, MsgPState msgps, MessageMO mmo, MessageDirection msgdir,
			MessageDefSetSO msgdefset, ComIbmDniHeader comibmdni)
		throws LocException
	{
		final String MTH="enableRmChecks";
		// The three required arguments are checked eagerly; every later condition just returns and
		// leaves the RM data unset.
		if (status==null) throw new NullPointerException("DynamicStatus");
		if (msgps==null) throw new NullPointerException("MsgPState");
		if (mmo==null) throw new NullPointerException("MessageMO");
		if (msgdefset==null) return;
		// Only SEND and RECEIVE directions are checked.
		if (msgdir!=MessageDirection.SEND && msgdir!=MessageDirection.RECEIVE) return;

		// RM checks apply only when the state offers VALIDATE.
		if (!msgps.getMessageActions().contains(MsgPresAction.VALIDATE)) return;

		// The DNISNSYS domain is always excluded.
		if ("DNISNSYS".equals(msgdefset.getMessageDomainID().getName())) return;

		// For MT domains, exempt message types and the EMPTY and UNPARSABLE placeholders skip
		// checking.
		if (msgdefset.getMessageDomainSO().isForMT())
		{
			if (RmCheckHelper.isExemptFIN(mmo.getMessageTypeID().getType())
					|| MessageTypeID.EMPTY.equals(mmo.getMessageTypeID())
					|| MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID()))
				return;
		}

		// The queue setting is read from the main queue of the message's queue, not the queue
		// itself.
		Queue topoque=topology_service.getQueue(mmo.getOrgUnitMO(),ModelBuilder.ID.getQueueIDMain(mmo.getQueueID()));
		if (topoque.isValidateRM()==false) return;

		RmCheckData rmcd=null;
		boolean send=(msgdir==MessageDirection.SEND);
		// The check data is built only for MT domains, so for other domains rmcd stays null and
		// nothing is stored.
		if (msgdefset.getMessageDomainSO().isForMT())
		{
			// A test BIC local address is skipped only when the organisation unit also has the
			// bypass flag.
			if (MerUtil.isTestBIC(mmo.getLocalAddressID().getAddress()) 
					&& topology_service.isTTBypass(mmo.getOrgUnitMO())) return;
			rmcd=new RmCheckData(mmo.getLocalAddressID().getAddress(),send);
		}
		if (rmcd!=null) 
		{
			msgps.setRmCheckData(rmcd);
			if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE,CLS,MTH,"rm checking enabled for "+msgps.getMessageMO().getID()+", "+rmcd);
		}
	}

	
	/** Sets exit info attribute for a new message.  
	 */
	protected void setExitInfoNewMsg(ServletCallContext scc, MessageAction action, MessageID msgid)
	{
		// Only MsgPresAction values with a message id produce exit info; other actions fall
		// through the switch with mop null.
		if (action==null || !(action instanceof MsgPresAction) || msgid==null) return;
		ERMessageOp mop=null;
		switch ((MsgPresAction)action)
		{
			case SUBMIT: mop=ERMessageOp.CREATE_MESSAGE; break;
			case SAVE_DRAFT: mop=ERMessageOp.CREATE_DRAFT; break;
			case SAVE_TEMPLATE: mop=ERMessageOp.CREATE_TEMPLATE; break;
			default: break;
		}
		if (mop!=null)
		{
			StringBuilder sb=new StringBuilder(40);
			// Example: SUBMIT with numeral 42 yields "ximop=" plus the CREATE_MESSAGE key, then
			// "&ximid=42".
			sb.append("ximop").append('=').append(mop.getKey())
			.append('&').append("ximid").append('=').append(msgid.getNumeral());
			scc.getRequest().setAttribute(ATTR_EXIT_INFO,sb.toString());
		}
	}
	
	
// end: init helpers
	
	
	protected String getPresLink(ServletCallContext scc)
	{
		StringBuilder sb=new StringBuilder(32);
		// Example: context path "/app" gives "/app/show".
		sb.append(scc.getRequest().getContextPath()).append("/show");
		return sb.toString();
	}


	/** Unlock message (if necessary).
	 *  Note that if the queue is not accessible, the method returns UnlockFailed.
	 */
	protected MsgPProblem.Cause unlockMessage(ServletCallContext scc, MsgPState mps)
		throws LocException
	{
		final String MTH="unlockMessage";
		boolean trcfiner=LOGGER.isLoggable(Level.FINER);
		if (trcfiner) LOGGER.entering(CLS,MTH,new Object[]{scc,mps});
		// Null means nothing needed unlocking, the same result as a successful release.
		if (mps.isUnlockOnQuit()==false)
		{
			if (trcfiner) LOGGER.exiting(CLS,MTH,"no unlock required");
			return null;
		}
		MessageMO mmo=mps.getMessageMO();
		QueueMO qmo=mmo.getQueueMO();
		// USE is the action required here; on refusal, obtainQueueSecFilter has already added the
		// message to the request.
		QueueSecFilter qsf=obtainQueueSecFilter(scc,qmo.getOrgUnitID(),qmo.getID(),Action.USE);
		if (qsf==null)
		{
			if (trcfiner) LOGGER.exiting(CLS,MTH,"no access to queue");
			return MsgPProblem.Cause.UnlockFailed;
		}
		MsgPProblem.Cause error=null;
		try
		{
			// The organizer is built from the filter and the context organisation unit, and the
			// lock is released by message id.
			QcOrganizer qorz=queue_service.getOrganizer(qsf,getContextOU(scc));
			qorz.releaseLock(mmo.getID());
		}
		catch (LocException lx)
		{
			// LocException messages are added to the request with their cause and turn into
			// UnlockFailed instead of propagating.
			Msg2Jsp.addWithCause(scc.getRequest(),lx);
			error=MsgPProblem.Cause.UnlockFailed;
		}
		catch (RuntimeException rtx)
		{
			LocMessage lm=null;
			// A runtime exception that is already a LocMessage is shown as it is without logging;
			// any other is wrapped in RUNTIME_EXCEPTION and logged.
			if (rtx instanceof LocMessage) lm=(LocMessage)rtx;
			else 
			{
				lm=new LocException(MerWebMessages.RUNTIME_EXCEPTION_1,new Object[]{rtx},rtx);
				LogUtil.log(LOGGER,CLS,MTH,lm);
			}
			Msg2Jsp.addWithCause(scc.getRequest(),lm);
			error=MsgPProblem.Cause.UnlockFailed;
		}
		if (trcfiner) LOGGER.exiting(CLS,MTH,error);
		// Null after a successful release, otherwise UnlockFailed.
		return error;
	}
}
