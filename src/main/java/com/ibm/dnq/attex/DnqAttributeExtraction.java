/*
 * Copies each incoming broker message, reads its domain, definition set and type from the MQRFH2
 * ComIbmDni/MsgStandardInfo folder, and uses them to build a MessageAnalyzer that extracts a
 * message outline from the MQRFH2 tree and the XMLNSC body. The outline's values are written as
 * name/value elements under Environment ComIbmDni/Dnq/Properties, and the copy is then propagated
 * to the "out" terminal. Before extraction, evaluate sets up the trace manager and its logger,
 * then applies any trace levels found in the LocalEnvironment. The service registry and the two
 * services come from static caches shared by every instance of the node.
 */
package com.ibm.dnq.attex;

import com.ibm.broker.javacompute.MbJavaComputeNode;
import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbOutputTerminal;
import com.ibm.broker.plugin.MbUserException;
import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.trc.DnigTraceManager;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.maxhf.impl.NullAnalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compute node whose evaluate runs trace setup, outline extraction and attribute writing in that
 * order on a copy of the input message.
 */
public class DnqAttributeExtraction extends MbJavaComputeNode {
	
	/**
	 * Filled on first use by getServiceRegistry and then reused by every node instance.
	 */
	private static ServiceRegistry _serviceRegistry = null;
	/**
	 * Cached by getMessageInfoService after the first successful lookup.
	 */
	private static MessageInfoService _msginfoService = null;
	/**
	 * Cached by getMessageDomainService after the first successful lookup.
	 */
	private static CommonMessageDomainService _msgdomService = null;
  	/**
  	 * Shared formatter, used only through formatWith so that calls lock on it; gives date-only
  	 * text such as 2024-03-05.
  	 */
  	private static DateFormat _dniDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Shared formatter for the timestamp passed to the trace manager in updateTraceLevels.
	 */
	private static DateFormat _dniDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	private static final String sourceClass = DnqAttributeExtraction.class.getName();
	/**
	 * Each package constant is paired with the component constant below it when evaluate registers
	 * it with the trace manager; attex and maxhf both map to the same component.
	 */
	private static final String attexPkg = "com.ibm.dnq.attex";
	private static final String msgstdsPkg = "com.ibm.dni.msgstds";
	private static final String maxhfPkg = "com.ibm.dnq.maxhf";
	private static final String attexComponent = "DNQKJ";
	private static final String msgstdsComponent = "DNIYF";
	private static final String maxhfComponent = "DNQKJ";
	
	/**
	 * Stays null until evaluate has initialized the trace manager and reached Logger.getLogger;
	 * while null, evaluate treats the node as standalone and initializes the trace manager itself.
	 */
	private Logger log = null;

	/**
	 * Walks a slash-separated path below root one name at a time, reusing the first existing child
	 * of each name and creating a missing one, and returns the deepest element. For
	 * "ComIbmDni/Dnq/Properties" it resolves or creates ComIbmDni, recurses with "Dnq/Properties",
	 * then with "Properties", and finally with "", which returns Properties.
	 */
	private MbElement createElementWithPath( MbElement root, String newPath ) 
			throws MbException {

		// A null or empty path ends the recursion and returns the current element unchanged.
		if( null != newPath && newPath.length() > 0 ) {
			int iSeparatorPos = newPath.indexOf('/');
			String firstPathElement = "";
			
			// Only the first segment is handled here; the remainder goes to the recursive call,
			// and a path without a slash leaves an empty remainder.
			if( iSeparatorPos != -1 ) {
				firstPathElement = newPath.substring( 0, iSeparatorPos );
				newPath = newPath.substring( iSeparatorPos + 1 );
			} // end-if
			else {
				firstPathElement = newPath.substring( 0 );
				newPath = "";
			} // end-else

			if( root.getFirstElementByPath( firstPathElement ) != null ) {
				root = root.getFirstElementByPath( firstPathElement );		
			} // end-if
			else {
				// New elements are inserted as the first child, as name-only folders with no
				// value.
				root = root.createElementAsFirstChild( 
					MbElement.TYPE_NAME, 
					firstPathElement, 
					null 
				);
			} // end-else

			root = createElementWithPath( root, newPath );
		} // end-if

		return( root );
	} // end-createElementWithPath

	/**
	 * Formats with a shared formatter while holding its lock, since DateFormat is not thread-safe.
	 */
	private static String formatWith( DateFormat format, Object value ) {
		synchronized( format ) {
			return format.format( value );
		}
	}

	// ----------------------------------------------------------------------------
	// The actual compute logic.
	// ----------------------------------------------------------------------------
	public void evaluate(MbMessageAssembly inAssembly) throws MbException {
		if (log != null) log.entering(sourceClass, "evaluate");
		MbOutputTerminal out = getOutputTerminal("out");
		getOutputTerminal("alternate");

		// Get input message
		MbMessage inMessage = inAssembly.getMessage();

		// Create new message as a copy of incoming message
		MbMessage outMessage = new MbMessage(inMessage);
		// The output assembly shares the input's environment trees but carries the copied message,
		// which the outer finally clears after propagation or failure.
		MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, outMessage);
		
		// Outer try ensures the copied message is cleared whether propagation succeeds or an
		// exception leaves the method.
		try {
		// Inner try turns localized exceptions into broker exceptions, so nothing is propagated
		// when extraction fails.
		try {
			if (log != null) log.logp(Level.FINER, sourceClass, "evaluate", "updating trace levels...");
			
			DnigTraceManager trcMgr = DnigTraceManager.getInstance();
			
			// Without an initialized log we are running standalone and
			// have to initialize DnigTraceManager ourselves.
			
			if( log == null ) {
				// Runs on every call until log is assigned below, so a failure before that point
				// makes the next call initialize again.
				trcMgr.initialize( trcMgr, getBroker().getName() );
			} // end-if
			
			// Register the packages only if they are not registered yet.
			
			if( !trcMgr.isRegistered( attexPkg ) ) {
				trcMgr.registerPackage( attexPkg, attexComponent );
			}

			if( !trcMgr.isRegistered( msgstdsPkg ) ) {
				trcMgr.registerPackage( msgstdsPkg, msgstdsComponent );
			}

			if( !trcMgr.isRegistered( maxhfPkg ) ) {
				trcMgr.registerPackage( maxhfPkg, maxhfComponent );
			}
			
			// The DnigTraceManager is initialized now, so the log can be created

			if( log == null ) {
				log = Logger.getLogger( sourceClass );
			} // end-if
			
			// Must come after log is assigned, because updateTraceLevels logs without a null
			// check.
			updateTraceLevels(outAssembly);
			log.logp(Level.FINER, sourceClass, "evaluate", "trace levels updated");

			MbElement elEnvRoot = outAssembly.getGlobalEnvironment().getRootElement();
			MbElement elMsgRoot = outMessage.getRootElement();
			
			// The Properties folder is reused if an earlier node created it; otherwise the full
			// path is built below.
			MbElement elProperties = elEnvRoot.getFirstElementByPath("ComIbmDni/Dnq/Properties");
			MbElement elTemp = null;
			
			String msgDomain = null;
			String msgDefSet = null;
			String msgType = null;
			Object messageDefSetSO; // use dynamic typing for stubs and real objects!!!
			MbElement xmlElement = null;

			if( null == elProperties ) {
				elProperties = createElementWithPath( elEnvRoot, "ComIbmDni/Dnq/Properties" );
			} // end-if


			// Each of the three standard-info values stays null when its element is absent, and
			// each value is cast directly to String.
			elTemp = elMsgRoot.getFirstElementByPath
				( "MQRFH2/ComIbmDni/MsgStandardInfo/Domain" );

			if( null != elTemp ) {
				msgDomain = (String)elTemp.getValue();
			} // end-if

			elTemp = elMsgRoot.getFirstElementByPath
				( "MQRFH2/ComIbmDni/MsgStandardInfo/DefinitionSet" );
			
			if( null != elTemp ) {
				msgDefSet = (String)elTemp.getValue();
			} // end-if

			elTemp = elMsgRoot.getFirstElementByPath
				( "MQRFH2/ComIbmDni/MsgStandardInfo/Type" );

			if( null != elTemp ) {
				msgType = (String)elTemp.getValue();
			} // end-if

			if (msgDefSet != null) {
				// The shared domain service turns the definition-set name into the object handed
				// to the analyzer.
				messageDefSetSO = getMessageDomainService().getMessageDefSetSO(msgDefSet);
			} else {
				// No message Def Set found
				log.logp(Level.WARNING, sourceClass, "evaluate", "No message definition set available");

				// Get Message Domain SO
				MessageDomainMO mdmo = getMessageDomainService().getMessageDomainSO(msgDomain);
				
				// Create MessageDefSetID to represent unknown message in the found domain
				MessageDefSetID dsid = ModelBuilder.ID.getMessageDefSetID("unparsable");
					
				// Create SO
				messageDefSetSO = ModelBuilder.MO.getMessageDefSetMO(mdmo, dsid);
 					
			}

			// For this type xmlElement stays null, so no body proband is built and only the MQRFH2
			// data reaches the analyzer.
			if( "DNIUNPARSABLE".equals(msgType) ) {
			  // Log some message
			  log.logp(Level.WARNING, sourceClass, "evaluate", "MsgType DNIUNPARSABLE");
			}
			else {
				// Find the message element
				xmlElement = elMsgRoot.getFirstElementByPath("XMLNSC");
			}
			
			log.logp(Level.FINE, sourceClass, "evaluate", "Creating MessageAnalyzer");
			// The object is cast here whichever branch produced it.
			MessageAnalyzer ma = getMessageInfoService().createAnalyzer((MessageDefSetMO) messageDefSetSO);
			// A NullAnalyzer is only logged; extraction still runs with it.
			if (ma instanceof NullAnalyzer) {
				log.logp(Level.SEVERE, sourceClass, "evaluate", "NullAnalyzer was created", "Most likely config files could not be accessed");
			}

			MbProband mqrfh2Proband = null;
			MbProband msgProband = null;
			
			// The MQRFH2 proband is created only when the message has that header; otherwise null
			// is passed to extractOutline.
			if( elMsgRoot.getFirstElementByPath("MQRFH2") != null ) {
				log.logp(Level.FINE, sourceClass, "evaluate", "Creating MQRFH2 proband");
				mqrfh2Proband = new MbProband(elMsgRoot.getFirstElementByPath("MQRFH2"), true);
			}
			
			if( xmlElement != null ) {
				log.logp(Level.FINE, sourceClass, "evaluate", "Creating msg proband");
				msgProband = new MbProband(xmlElement);
			}

			log.logp(Level.FINE, sourceClass, "evaluate", "Extracting outline");
			// A non-empty list of problems aborts the node: the problems become the exception
			// inserts, and the message code DNQE1402E is appended as the last insert.
			List<Message> problems = ma.extractOutline(msgType, mqrfh2Proband, msgProband, null);
			if (problems != null && !problems.isEmpty()) {
				log.logp(Level.SEVERE, sourceClass, "evaluate", "Problems extracting message outline", problems);
				ArrayList<Object> params = new ArrayList<Object>((Collection<Object>) Arrays.asList(problems.toArray()));
				params.add("DNQE1402E");
				throw new MbUserException(this.getClass(), "evaluate", "", "DNQE1402E", "",(Object[]) params.toArray());
			}
			
			log.logp(Level.FINE, sourceClass, "evaluate", "Adding attributes to Environment/ComIbmDni/Dnq/Properties");
  			// The outline is read only after extractOutline has returned without problems.
  			addAttributes(elProperties, ma.getOutline(), msgDomain, elMsgRoot);
		} 
		catch (MbLocException mle) {
			if (log != null) log.logp(Level.SEVERE, sourceClass, "evaluate", "Caught MbLocException", mle);
			// A wrapped broker exception is rethrown as is.
			throw mle.getMbException();
		} 
		catch (LocException le) {
			if (log != null) log.logp(Level.SEVERE, sourceClass, "evaluate", "Caught LocException", le);
			// The LocException arguments become the inserts, followed by the user response code,
			// which is also used as the message key of the new MbUserException.
			ArrayList<Object> params = new ArrayList<Object>((Collection<Object>) Arrays.asList(le.getArguments()));
			params.add(le.getMessageConst().getUserResponseCode().getCode());
			MbUserException mue = new MbUserException (this.getClass(), "evaluate", 
						"", le.getMessageConst().getUserResponseCode().getCode(), le.getLocalizedMessage(),
						(Object[]) params.toArray());
			throw mue;
		} 
		finally {
			// Runs on both success and failure, so this log entry appears even when nothing is
			// propagated.
			if (log != null) log.logp(Level.FINE, sourceClass, "evaluate", "Propagating...");
		}
     		// Reached only when the inner try completes without an exception.
     		out.propagate(outAssembly);
		}
		finally {
			// Done with output message
			if (log != null) log.logp(Level.FINE, sourceClass, "evaluate", "Clear message");
			outMessage.clearMessage();

			if (log != null) log.exiting(sourceClass, "evaluate");
		}
	}
	
	/**
	 * Lazily creates the standalone registry on the first call and returns the cached one
	 * afterwards.
	 */
	private ServiceRegistry getServiceRegistry()
	{
	  if (_serviceRegistry == null)
	  {
	  	_serviceRegistry = ServiceRegistry.getStandalone();
	  }
	  
	  return _serviceRegistry;
	}
	
	/**
	 * Looks the service up once through the registry; a LocException from the lookup reaches
	 * evaluate, which converts it.
	 */
	private MessageInfoService getMessageInfoService() throws LocException
	{
	  if (_msginfoService == null)
	  {
	    _msginfoService = (MessageInfoService) getServiceRegistry().getService(MessageInfoService.class);
	  }
	  
	  return _msginfoService; 
	}
	
	/**
	 * Same lazy lookup as getMessageInfoService, for the domain service used to resolve definition
	 * sets and domains.
	 */
	private CommonMessageDomainService getMessageDomainService() throws LocException
	{
	  if (_msgdomService == null)
	  {
	    _msgdomService = (CommonMessageDomainService) getServiceRegistry().getService(CommonMessageDomainService.class);
	  }
	  
	  return _msgdomService;
	}
	 	
	/**
	 * LocalEnvironment folder read by updateTraceLevels; each child is named after a trace
	 * component and may hold a Level element.
	 */
	private final static String DNQ_ATX_CONFIG_PATH = "ComIbmDni/Function/DniConfiguration/Retrieve/Response/SYSOU/DniLevelsTrace";
	private final static String DNQ_ATX_EVAL = "evaluate";
	private final static String DNQ_ATX_UPDTRC = "updateTraceLevels";
	private final static String DNQ_ATX_ADDATTR = "addAttributes";
	
	/**
	 * Appends outline values to elFolder: optional top-level fields, ApplicationInformation when
	 * any of its five values exists, and NetworkInformation every time. It then adds a DNIFIN
	 * folder for that domain, or an MSIF folder, plus DNIFUNDS or DNIENI where they apply, for
	 * every other domain, including a null domain. Fields with null outline values are skipped.
	 */
	private void addAttributes(MbElement elFolder, MessageOutline mo, String domain, MbElement elMsgRoot) throws MbException {
		log.entering(sourceClass, "addAttributes");
		
		List<MbElement> elList = null;
		
		if (mo.getLocalAddress() != null) {
			elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "LocalAddress", mo.getLocalAddress());
		}
		if (mo.getRemoteAddress() != null) {
			elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RemoteAddress", mo.getRemoteAddress());
		}
		if (mo.getMessageDirection() != null) {
			// Only a direction named RECEIVE, in any case, is written as "O"; every other
			// direction is written as "I".
			String direction = "I";
			if ("RECEIVE".equals( mo.getMessageDirection().name().toUpperCase() ))
				direction = "O";
				
			elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "MessageDirection", direction);
		}
		if (mo.getPossibleDuplicate() != null) {
			elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "PossibleDuplicate",
					mo.getPossibleDuplicate().booleanValue() ? "True" : "False");
		}
		if (mo.getPriority() != null) {
			elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Priority", mo.getPriority());
		}
		// The ApplicationInformation folder is created only when at least one of its five values
		// is present.
		if (mo.getAppInfoApplicationName()!=null || mo.getAppInfoUserDefined1()!=null ||
		    mo.getAppInfoUserDefined2()!=null || mo.getAppInfoUserDefined3()!=null ||
		    mo.getAppInfoUserID()!=null)
		{
			MbElement elAppInfo = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "ApplicationInformation", null);
			if (mo.getAppInfoApplicationName() != null) {
				elAppInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Application", mo.getAppInfoApplicationName());
			}
			if (mo.getAppInfoUserDefined1() != null) {
				elAppInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "UserDefined1", mo.getAppInfoUserDefined1());
			}
			if (mo.getAppInfoUserDefined2() != null) {
				elAppInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "UserDefined2", mo.getAppInfoUserDefined2());
			}
			if (mo.getAppInfoUserDefined3() != null) {
				elAppInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "UserDefined3", mo.getAppInfoUserDefined3());
			}
			if (mo.getAppInfoUserID() != null) {
				elAppInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "UserId", mo.getAppInfoUserID());
			}
		}
				
		elList = null;
		// NetworkInformation is always created; any domain other than DNIFIN, including null, gets
		// SWIFTNETINTERACT.
		MbElement elNetworkInfo = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "NetworkInformation", null);
		if ("DNIFIN".equals(domain)) {
			elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkType", "SWIFTNETFIN");
			
			// Only the first match of the merged acknowledgment is used, and its value is cast to
			// String.
			elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2/ComIbmDni/Dnf/FIN/MergedAcknowledgment");
			if (elList != null && ( ! elList.isEmpty() ) ) {
				String ack = (String) elList.get(0).getValue();
				
				// Only the single character right after "{451:" decides the code: in "{451:0}" the
				// tag starts at 0, so pos is 5, the character there is "0" and the result is ACK;
				// "{451:1}", any other character or no "{451:" gives NAK.
				int pos = ack.indexOf("{451:") + 5;
				// pos > 4 holds only when "{451:" was found, because a miss gives -1 + 5 = 4.
				if (pos > 4 && ack.startsWith("0", pos)) {
					elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkCode", "ACK");			
				} else {
					elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkCode", "NAK" );
				}
				
				// The full acknowledgment text is stored next to the code derived from it.
				elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkString", ack);
			}
			
		} else {
			elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkType", "SWIFTNETINTERACT");
		}
		
		// The domain is checked again here to choose which domain-specific folder follows
		// NetworkInformation.
		if ("DNIFIN".equals(domain)) {
			MbElement finFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "DNIFIN", null);
			if (mo.getSession() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SessionId", mo.getSession().toString());
			}
			if (mo.getOSN() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SessionOSN", mo.getOSN().toString());
			}
			if (mo.getISN() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SessionISN", mo.getISN().toString());
			}
			if (mo.getRemoteISN() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RemoteISN", mo.getRemoteISN().toString());
			}
			if (mo.getValueDate() != null) {
				// Written with the date-only pattern, so any time part of the value date is
				// dropped.
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ValueDate", formatWith(_dniDateFormat, mo.getValueDate()));
			}
			if (mo.getAmount() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Amount", mo.getAmount().toString());
			}
			if (mo.getCurrency() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Currency", mo.getCurrency());
			}
			if (mo.getApplicationReference() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ApplicationReference", mo.getApplicationReference());
			}
			if (mo.getDeliveryMonitoring() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "DeliveryMonitoring", mo.getDeliveryMonitoring());
			}
			if (mo.getObsolescencePeriod() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "ObsolescencePeriod", mo.getObsolescencePeriod());
			}
			if (mo.getRelatedReference() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RelatedReference", mo.getRelatedReference());
			}
			if (mo.getService() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Service", mo.getService());
			}
			if (mo.getTransactionReference() != null) {
				finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "TransactionReference", mo.getTransactionReference());
			}
		}
		else {
			// Used for every domain other than DNIFIN, so DNIFUNDS and DNIENI messages get MSIF as
			// well as their own folder.
			MbElement msifFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "MSIF", null);
			if (mo.getRequestType() != null) {
				msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RequestType", mo.getRequestType());
			}
			elList = null;
			// The // step matches SwiftRef at any depth below DNF_O_FT, and only the first match
			// is copied.
			elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2/ComIbmDni/Function/DNF_O_FT//SwiftRef");
			if (elList != null && ( ! elList.isEmpty() ) ) {
			 	msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SwiftNetReference", elList.get(0).getValue());
			}
			if (mo.getService() != null) {
				msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Service", mo.getService());
			}
			elList = null;
			// ApplicationHeader is created only when a MsgRef is found somewhere below the MQRFH2
			// and DNF_O_FT folders.
			elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2//DNF_O_FT//AppHdr/MsgRef");
			if (elList != null && ( ! elList.isEmpty() ) ) {
				MbElement appHdr = msifFolder.createElementAsLastChild(MbElement.TYPE_NAME, "ApplicationHeader", null);
				appHdr.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "MsgRef", elList.get(0).getValue());
			}
			
			if ("DNIFUNDS".equals(domain)) {
				MbElement fundsFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "DNIFUNDS", null);
				if (mo.getValueDate() != null) {
					// The outline's value date is reused as the trade date-time, formatted
					// date-only.
					fundsFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "TradeDateTime", formatWith(_dniDateFormat, mo.getValueDate()));
				}
				if (mo.getUnits() != null) {
					fundsFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Units", mo.getUnits().toString());
				}
				if (mo.getOrderReference() != null) {
					fundsFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "OrderReference", mo.getOrderReference());
				}
				if (mo.getSecurityID() != null) {
					fundsFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "FinInstrmDtlsId", mo.getSecurityID());
				}
				if (mo.getSecurityStandard() != null) {
					fundsFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "FinInstrmDtlsStandard", mo.getSecurityStandard());
				}
			}
			if ("DNIENI".equals(domain)) {
				MbElement eniFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "DNIENI", null);
				if (mo.getCaseId() != null) {
					eniFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "CaseId", mo.getCaseId());
				}
				if (mo.getCaseCreator() != null) {
					eniFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "CaseCreator", mo.getCaseCreator());
				}
			}
		}
		
		log.exiting(sourceClass, "addAttributes");
	}
	
	/**
	 * Does nothing unless the trace configuration folder exists. Otherwise it builds a map from
	 * component name to level text, taking one entry per child that has a Level element, with a
	 * later duplicate name replacing an earlier one. It then hands the map to the trace manager
	 * together with the current time.
	 */
	private void updateTraceLevels( MbMessageAssembly assembly ) throws MbException {
		log.entering(sourceClass, "updateTraceLevels");
 		
		MbElement elTrcCfg = assembly.getLocalEnvironment().getRootElement().getFirstElementByPath(DNQ_ATX_CONFIG_PATH);
		if (elTrcCfg != null) {
			log.logp(Level.FINER, sourceClass, "updateTraceLevels", "Updating trace levels...");
			
			DnigTraceManager trcMgr = DnigTraceManager.getInstance();
			Map<String, String> levels = new HashMap<String, String>();
			
			String component = null;
			String level = null;
			
			MbElement elTemp = null;
			
			elTrcCfg = elTrcCfg.getFirstChild();
			
			while( elTrcCfg != null ) {
				component = elTrcCfg.getName();
				
				// Children without a Level element are skipped and leave no entry in the map.
				elTemp = elTrcCfg.getFirstElementByPath("Level");
			  	if (elTemp != null) {
					level = elTemp.getValueAsString();
					levels.put(component, level);
					log.logp(Level.FINER, sourceClass, "updateTraceLevels", "Add component", new Object[] { component, level });
				}
				
				elTrcCfg = elTrcCfg.getNextSibling();
			}
			
			// DateFormat formats the Long as epoch milliseconds, giving text such as
			// 2024-03-05T14:30:00.
			trcMgr.reconfigure(formatWith(_dniDateTimeFormat, Long.valueOf(new Date().getTime())), levels);
			log.logp(Level.FINER, sourceClass, "updateTraceLevels", "...done");
		}
		
		log.exiting(sourceClass, "updateTraceLevels");
	}
}
