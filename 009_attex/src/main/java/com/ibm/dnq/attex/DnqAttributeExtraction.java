/*
 * A broker compute node that copies each incoming message, builds an outline of it through a
 * message analyzer, and writes selected outline values into the ComIbmDni/Dnq/Properties folder of
 * the global environment. It then propagates the copy to the out terminal. evaluate drives the
 * flow: it prepares tracing, refreshes trace levels from the local environment, and reads the
 * domain, definition set and type from MQRFH2/ComIbmDni/MsgStandardInfo. It then wraps the MQRFH2
 * and XMLNSC trees as MbProband objects for the analyzer and passes the resulting outline to
 * addAttributes. The service registry, the two services and the two date formats live in static
 * fields shared by every instance of the node; the date formats are used only through formatWith.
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
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.trc.DnigTraceManager;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.maxhf.impl.NullAnalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A compute node which extracts some message attributes into the ComIbmDni/Dnq/Properties folder 
 * in the global environment tree.<br><br>
 * LocalAddress<br>
 * RemoteAddress<br>
 * MessageDirection<br>
 * PossibleDuplicate<br>
 * Priority<br>
 * ApplicationInformation (Application, UserDefined1, UserDefined2, UserDefined3, UserId)<br>
 * NetworkInformation<br>
 * <br>
 * For FINs, additionally following attributes are extracted into folder DNIFIN:<br>
 * SessionId, SessionOSN, SessionISN, RemoteISN, ValueDate, Amount, Currency,<br>
 * ApplicationReference, DeliveryMonitoring, ObsolescencePeriod, RelatedReference,<br>
 * Service, TransactionReference<br>
 * <br>
 * For other messages, following attributes are extracted into folder MSIF:<br> 
 * RequestType, SwiftNetReference, Service, ApplicationHeader/MsgRef<br> 
 * <br>
 * For funds messages, additionally following attributes are extracted into folder DNIFUNDS:<br>
 * TradeDateTime, Units, OrderReference, FinInstrmDtlsId, FinInstrmDtlsStandard<br><br>
 * 
 * Note: Attributes which are not available in the message outline are silently skipped. 
 * 
 */
public class DnqAttributeExtraction extends MbJavaComputeNode {
    /**
     * Standalone service registry, initialized by {@link #getServiceRegistry()}.
     */
    private static ServiceRegistry _serviceRegistry = null;
    /**
     * DNQ Message info service, initialized by {@link #getMessageInfoService()}.
     */
    private static MessageInfoService _msginfoService = null;
    /**
     * Common message domain service, initialized by {@link #getMessageDomainService()}.
     */
    private static CommonMessageDomainService _msgdomService = null;
    /**
     * Date format according to DNI datetime fields pattern.
     */
    private static DateFormat _dniDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date format  according to DNI datetime fields pattern.
     */
    private static DateFormat _dniDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Class name for tracing and messaging.
     */
    private static final String sourceClass = DnqAttributeExtraction.class.getName();
    /**
     * Package name for tracing and messaging.
     */
    private static final String attexPkg = "com.ibm.dnq.attex";
    /**
     * Package name for tracing and messaging.
     */
    private static final String msgstdsPkg = "com.ibm.dni.msgstds";
    /**
     * Package name for tracing and messaging.
     */
    private static final String maxhfPkg = "com.ibm.dnq.maxhf";
    /**
     * Component id for tracing and messaging.
     */
    private static final String attexComponent = "DNQKJ";       
    /**
     * Component id for tracing and messaging.
     */
    private static final String msgstdsComponent = "DNIYF";      
    /**
     * Component id for tracing and messaging.
     */
    private static final String maxhfComponent = "DNQKJ";
    /**
     * Logger initialized by evaluate and used in other methods to trace entering and exiting steps.
     */
    private Logger log = null;
    /**
     * Path to DNI configuration in environment for structured trace configuration.
     */
    private static final String DNQ_ATX_CONFIG_PATH = "ComIbmDni/Function/DniConfiguration/Retrieve/Response/SYSOU/DniLevelsTrace";
    /**
     * Function evaluate.
     */
    private static final String DNQ_ATX_EVAL = "evaluate";
    /**
     * Function updateTraceLevels.
     */
    private static final String DNQ_ATX_UPDTRC = "updateTraceLevels";
    /**
     * Function addAttributes.
     */
    private static final String DNQ_ATX_ADDATTR = "addAttributes";    
    
    /**
     * Create MbElement hierarchy as specified by path.
     * 
     * @param root root element to begin with
     * @param path target path of created hierarchy
     * @return MbElement created MbElement at last path position
     * @throws MbException WBI exception
     */
    private MbElement createElementWithPath(MbElement root, String path) throws MbException {
        // A null or empty path ends the recursion and returns the element reached so far; called
        // at top level with such a path, the method returns root itself.
        if (path != null && path.length() > 0) {
            MbElement element = null;
            // Splits off the first segment: for "ComIbmDni/Dnq/Properties", elName becomes
            // "ComIbmDni" and the recursive call gets "Dnq/Properties". The calls after that get
            // "Properties" and then "", and the last one returns the Properties element.
            int iSeparatorPos = path.indexOf('/');
            String elName = "";
            if (iSeparatorPos != -1) {
              elName = path.substring(0, iSeparatorPos);
              path = path.substring(iSeparatorPos + 1);
            } else {
              elName = path.substring(0);
              path = "";
            }

            // An existing child of that name is reused, so repeated calls add no duplicate
            // folders; only a missing segment is created, as first child of its parent.
            if (root.getFirstElementByPath(elName) != null) {
                element = root.getFirstElementByPath(elName);
            } else {
                element = root.createElementAsFirstChild(MbElement.TYPE_NAME, elName, null);
            }
        
            // The recursion returns the deepest element, which replaces root so that it becomes
            // the result of this call.
            root = createElementWithPath(element, path);      
        } 

        return root;
    }

    /**
     * Called with each incoming message.
     * 
     * @param inAssembly assembly with the message to extract properties from
     * @see com.ibm.broker.javacompute.MbJavaComputeNode#evaluate(com.ibm.broker.plugin.MbMessageAssembly)
     */
    public void evaluate(MbMessageAssembly inAssembly) throws MbException {      
        MbOutputTerminal out = getOutputTerminal("out");
        getOutputTerminal("alternate");
        MbMessage inMessage = inAssembly.getMessage();

        // create new MbMessage object as a copy of the input message object
        MbMessage outMessage = new MbMessage(inMessage);
        // The output assembly is built from inAssembly with the copied message in place of the
        // input message, so later changes and the propagation act on the copy.
        MbMessageAssembly outAssembly = new MbMessageAssembly(inAssembly, outMessage);
        try {
            try {                
                DnigTraceManager trcMgr = DnigTraceManager.getInstance();
                // log doubles as a first-call marker. It stays null until the logger is obtained
                // below, so the trace manager is initialized with the broker name on the first
                // evaluate of this node instance. It is initialized again on a later call if an
                // earlier one failed before reaching the logger.
                if (log == null) {
                    trcMgr.initialize(trcMgr, getBroker().getName());
                }

                // Each package is registered with its component id only when the trace manager
                // does not know it yet, so messages after the first skip the registration.
                if (!trcMgr.isRegistered(attexPkg)) {
                    trcMgr.registerPackage(attexPkg, attexComponent);
                }
                if (!trcMgr.isRegistered(msgstdsPkg)) {
                    trcMgr.registerPackage(msgstdsPkg, msgstdsComponent);
                }  
                if (!trcMgr.isRegistered(maxhfPkg)) {
                    trcMgr.registerPackage(maxhfPkg, maxhfComponent);
                } 
                if (log == null) {
                    log = Logger.getLogger(sourceClass);
                }         
                
                // Trace levels are refreshed on every message, before the entering trace, so
                // configuration found in the local environment applies to this message's own
                // tracing.
                updateTraceLevels(outAssembly);        
                log.entering(sourceClass, DNQ_ATX_EVAL);

                MbElement elProperties = null;
                MbElement elEnvRoot = outAssembly.getGlobalEnvironment().getRootElement();
                MbElement elMsgRoot = outMessage.getRootElement();

                // The Properties folder is reused when it already exists, so the attributes added
                // below are appended after whatever children it holds.
                elProperties = elEnvRoot.getFirstElementByPath("ComIbmDni/Dnq/Properties");

                MbElement elTemp = null;
                String msgDomain = null;
                String msgDefSet = null;               
                String msgType = null;

                if (elProperties == null) {
                    elProperties = createElementWithPath(elEnvRoot, "ComIbmDni/Dnq/Properties");
                }

                // Domain, definition set and type each stay null when their element is absent; the
                // casts expect string values.
                elTemp = elMsgRoot.getFirstElementByPath("MQRFH2/ComIbmDni/MsgStandardInfo/Domain");

                if (elTemp != null) {
                    msgDomain = (String) elTemp.getValue();
                }

                elTemp = elMsgRoot.getFirstElementByPath("MQRFH2/ComIbmDni/MsgStandardInfo/DefinitionSet");

                if (elTemp != null) {
                    msgDefSet = (String) elTemp.getValue();
                }
                
                elTemp = elMsgRoot.getFirstElementByPath("MQRFH2/ComIbmDni/MsgStandardInfo/Type");

                if (elTemp != null) {
                    msgType = (String) elTemp.getValue();
                }

                // Without a definition set no analyzer can be chosen. Only a warning is logged,
                // the Properties folder stays as found or created, and the message is still
                // propagated.
                if (msgDefSet != null) {                                        
                    // The definition set name is resolved to its definition object through the
                    // message domain service, which is fetched on first use.
                    MessageDefSetSO msg_def_set = getMessageDomainService().getMessageDefSetSO(msgDefSet);
                    MbElement xmlElement = null;
                    
                    // For an unparsable message no XMLNSC tree is offered, so msgProband stays
                    // null and the analyzer works from the MQRFH2 proband alone.
                    if ("DNIUNPARSABLE".equals(msgType)) {
                        log.logp(Level.WARNING, sourceClass, DNQ_ATX_EVAL, "MsgType DNIUNPARSABLE");
                    } else {
                        xmlElement = elMsgRoot.getFirstElementByPath("XMLNSC");
                    }
                    
                    log.logp(Level.FINE, sourceClass, DNQ_ATX_EVAL, "Creating MessageAnalyzer");
                    MessageAnalyzer ma = getMessageInfoService().createAnalyzer(msg_def_set);
                    // A NullAnalyzer only produces a severe log entry; processing continues with
                    // it.
                    if (ma instanceof NullAnalyzer) {
                        log.logp(Level.SEVERE, sourceClass, DNQ_ATX_EVAL, "NullAnalyzer was created", "Most likely config files could not be accessed");
                    }
                    
                    MbProband mqrfh2Proband = null;
                    MbProband msgProband = null;
                    
                    if (elMsgRoot.getFirstElementByPath("MQRFH2") != null) {
                        log.logp(Level.FINE, sourceClass, DNQ_ATX_EVAL, "Creating MQRFH2 proband");
                        mqrfh2Proband = new MbProband(elMsgRoot.getFirstElementByPath("MQRFH2"), true);
                    }
                    
                    if (xmlElement != null) {
                        log.logp(Level.FINE, sourceClass, DNQ_ATX_EVAL, "Creating msg proband");
                        msgProband = new MbProband(xmlElement);
                    }                
                    
                    log.logp(Level.FINE, sourceClass, DNQ_ATX_EVAL, "Extracting outline");
                    // A proband is passed as null when its tree is missing. Any non-empty problem
                    // list stops the message before attributes are written.
                    List<Message> problems = ma.extractOutline(msgType, mqrfh2Proband, msgProband, null);
                    if (problems != null && !problems.isEmpty()) {
                        log.logp(Level.SEVERE, sourceClass, DNQ_ATX_EVAL, "Problems extracting message outline", problems);
                        // The exception inserts are the problem messages followed by the message
                        // code itself, the same layout the LocException handler below builds.
                        ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(problems.toArray()));
                        params.add("DNQE1402E");                    
                        throw new MbUserException(this.getClass(), DNQ_ATX_EVAL, "", "DNQE1402E", "", params.toArray());
                    } else {
                        log.logp(Level.FINE, sourceClass, DNQ_ATX_EVAL, "Adding attributes to Environment/ComIbmDni/Dnq/Properties");
                        addAttributes(elProperties, ma.getOutline(), msgDomain, elMsgRoot);
                    }                           
                } else {
                    log.logp(Level.WARNING, sourceClass, DNQ_ATX_EVAL, "No message definition set available");
                }                                
            } catch (MbLocException mle) {
                if (log != null) log.logp(Level.SEVERE, sourceClass, DNQ_ATX_EVAL, "Caught MbLocException", mle);
                throw mle.getMbException();
            } catch (LocException le) {
                if (log != null) log.logp(Level.SEVERE, sourceClass, DNQ_ATX_EVAL, "Caught LocException", le);                                               
                ArrayList<Object> params = new ArrayList<Object>(Arrays.asList(le.getArguments()));
                params.add(le.getMessageConst().getUserResponseCode().getCode());
                MbUserException mue = new MbUserException(this.getClass(),
                                                          DNQ_ATX_EVAL,
                                                          "",
                                                          le.getMessageConst().getUserResponseCode().getCode(), 
                                                          le.getLocalizedMessage(), 
                                                          params.toArray());
                throw mue;
            } finally {
                // The null check covers a failure during the tracing setup, before the logger
                // exists.
                if (log != null) log.exiting(sourceClass, DNQ_ATX_EVAL);
            }

            // Propagation happens only when the inner block completed; any exception skips it.
            out.propagate(outAssembly);

        } finally {
            // The copied message is cleared after propagation returns or after any exception.
            outMessage.clearMessage();
        }
    }

    /**
     * Return standalone service registry, create it if necessary.
     * 
     * @return standalone service registry
     */
    private ServiceRegistry getServiceRegistry() {
        // The standalone registry is fetched once and kept in a static field shared by all
        // instances of this node.
        if (_serviceRegistry == null) {
            _serviceRegistry = ServiceRegistry.getStandalone();
        }

        return _serviceRegistry;
    }

    /**
     * Return message info service, create it if necessary.
     * 
     * @return message info service
     */
    private MessageInfoService getMessageInfoService() throws LocException {
        // The service is looked up by its interface class on first use and cached statically; a
        // lookup failure reaches evaluate as LocException and becomes an MbUserException there.
        if (_msginfoService == null) {
            _msginfoService = (MessageInfoService) getServiceRegistry().getService(MessageInfoService.class);
        }
        
        return _msginfoService;
    }

    /**
     * Return message domain service, create it if necessary.
     * 
     * @return message domain service
     */
    private CommonMessageDomainService getMessageDomainService() throws LocException {
        // Cached the same way as the message info service, and fails the same way.
        if (_msgdomService == null) {
            _msgdomService = (CommonMessageDomainService) getServiceRegistry().getService(CommonMessageDomainService.class);
        }
        
        return _msgdomService;
    }

    /**
     * Add attributes to folder according to message outline and some values from input root element.
     * 
     * @param elFolder Folder to create attributes in
     * @param mo Message outline to get attribute values from
     * @param domain Message domain of the message
     * @param elMsgRoot Root element of message to get some values from
     * @throws MbException WBI exception
     */
    private void addAttributes(MbElement elFolder, MessageOutline mo, String domain, MbElement elMsgRoot) throws MbException {
        // Every outline value is written only when it is non-null, so an absent attribute leaves
        // no element behind.
        log.entering(sourceClass, DNQ_ATX_ADDATTR);
        List<MbElement> elList = null;
        
        if (mo.getLocalAddress() != null) {
            elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "LocalAddress", mo.getLocalAddress());
        }

        if (mo.getRemoteAddress() != null) {
            elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RemoteAddress", mo.getRemoteAddress());
        }

        // The enum name is compared after upper-casing: RECEIVE yields "O", and every other
        // direction yields "I".
        if (mo.getMessageDirection() != null) {
            String direction = "I";
            
            if ("RECEIVE".equals(mo.getMessageDirection().name().toUpperCase())) {
                direction = "O";
            }

            elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "MessageDirection", direction);
        }

        // The Boolean is stored as the text "True" or "False" rather than as a boolean element
        // value.
        if (mo.getPossibleDuplicate() != null) {
            elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "PossibleDuplicate", mo.getPossibleDuplicate() ? "True" : "False");
        }

        if (mo.getPriority() != null) {
            elFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Priority", mo.getPriority());
        }
                
        // ApplicationInformation is created only when at least one of its five values is present,
        // so it never appears empty.
        if (mo.getAppInfoApplicationName() != null || mo.getAppInfoUserDefined1() != null || 
            mo.getAppInfoUserDefined2() != null || mo.getAppInfoUserDefined3() != null || mo.getAppInfoUserID() != null) {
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
        // Network information; for FIN the acknowledgment is read from the MQRFH2 header
        MbElement elNetworkInfo = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "NetworkInformation", null);
        
        if ("DNIFIN".equals(domain)) {            
            elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkType", "SWIFTNETFIN");
            // evaluateXPath returns an Object that is cast to the node list for this path; only
            // the first matched acknowledgment is used.
            elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2/ComIbmDni/Dnf/FIN/MergedAcknowledgment");
            if (elList != null && !elList.isEmpty()) {
                String ack = (String) elList.get(0).getValue();
                // pos points just past the "{451:" tag. For an acknowledgment containing "{451:0}"
                // the character at pos is "0" and NetworkCode becomes ACK; for "{451:1}" any
                // character other than "0" gives NAK.
                int pos = ack.indexOf("{451:") + 5;
                
                if ("0".equals(ack.substring(pos, pos+1))) {
                    // ACK
                    elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkCode", "ACK");
                } else {
                    // NAK
                    elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkCode", "NAK");
                }
                
                // The full acknowledgment text is kept next to the derived code.
                elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkString", ack);
            }
        } else {
            elNetworkInfo.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "NetworkType", "SWIFTNETINTERACT");
        }
        
        // DNIFIN messages get the DNIFIN folder and every other domain gets MSIF; DNIFUNDS gets
        // its own folder as well as MSIF.
        if ("DNIFIN".equals(domain)) {
            MbElement finFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "DNIFIN", null);

            if (mo.getSession() != null) {
                // Session numbers and the amount are stored as their toString text.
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
                // The value date is formatted as yyyy-MM-dd through the shared format under its
                // lock; DateFormat accepts a Date or a Number of milliseconds here.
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

            if (mo.getTransactionReference()!=null) {
                finFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "TransactionReference", mo.getTransactionReference());
            }                       
        } else {
            MbElement msifFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "MSIF", null);

            if (mo.getRequestType() != null) {
                msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "RequestType", mo.getRequestType());
            }
            
            elList = null;
            // The SwiftNet reference is the first SwiftRef found at any depth below the DNF_O_FT
            // function folder in MQRFH2.
            elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2/ComIbmDni/Function/DNF_O_FT//SwiftRef");
            if (elList != null && !elList.isEmpty()) {
                msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "SwiftNetReference", elList.get(0).getValue());
            }

            if (mo.getService() != null) {
                msifFolder.createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "Service", mo.getService());          
            }
            
            elList = null;            
            // Here DNF_O_FT may sit at any depth under MQRFH2; the first MsgRef below an AppHdr
            // becomes ApplicationHeader/MsgRef.
            elList = (List<MbElement>) elMsgRoot.evaluateXPath("MQRFH2//DNF_O_FT//AppHdr/MsgRef");
            if (elList != null && !elList.isEmpty()) {
                msifFolder.createElementAsLastChild(MbElement.TYPE_NAME, "ApplicationHeader", null)
                          .createElementAsLastChild(MbElement.TYPE_NAME_VALUE, "MsgRef", elList.get(0).getValue());
            }
            
            // Funds messages keep the MSIF folder built above, and this block adds a separate
            // DNIFUNDS folder beside it.
            if ("DNIFUNDS".equals(domain)) {
                MbElement fundsFolder = elFolder.createElementAsLastChild(MbElement.TYPE_NAME, "DNIFUNDS", null);        
            
                if (mo.getValueDate() != null) {
                    // TradeDateTime carries the value date in the same yyyy-MM-dd form as the FIN
                    // ValueDate.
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
        }
        
        log.exiting(sourceClass, DNQ_ATX_ADDATTR);
    }
    
    /**
     * Update trace levels from default configuration's environment path.
     * 
     * @param assembly message assembly of a message from default configuration retrieve
     * @throws MbException WBI exception
     */
    private void updateTraceLevels(MbMessageAssembly assembly) throws MbException {
        log.entering(sourceClass, DNQ_ATX_UPDTRC);
        // The configuration is taken from the local environment of the assembly; when it is
        // missing, the trace levels stay as they are.
        MbElement elTrcCfg = assembly.getLocalEnvironment().getRootElement().getFirstElementByPath(DNQ_ATX_CONFIG_PATH);
        
        if (elTrcCfg != null) {
            log.logp(Level.FINER, sourceClass, DNQ_ATX_UPDTRC, "Updating trace levels...");
            DnigTraceManager trcMgr = DnigTraceManager.getInstance();            
            Map<String,String> levels = new HashMap<String,String>();
            MbElement elTemp = null;
            
            // elTrcCfg is reused as the loop cursor over the children of DniLevelsTrace. Each
            // child's name is a component and its Level child holds the level; children without
            // Level are skipped, and a repeated component name overwrites the earlier map entry.
            for (elTrcCfg = elTrcCfg.getFirstChild(); elTrcCfg != null; elTrcCfg = elTrcCfg.getNextSibling()) {
                String component = elTrcCfg.getName();
                elTemp = elTrcCfg.getFirstElementByPath("Level");
                
                if (elTemp != null) {
                    String level =  elTemp.getValueAsString();

                    levels.put(component, level);                    
                    log.logp(Level.FINER, sourceClass, DNQ_ATX_UPDTRC, "Add component", new Object[] {component, level});
                }
            }
            
            // reconfigure runs whenever the configuration element exists, even if no child
            // supplied a level. The current time is passed as milliseconds in a Long and formatted
            // as yyyy-MM-dd'T'HH:mm:ss.
            trcMgr.reconfigure(formatWith(_dniDateTimeFormat, Long.valueOf(new Date().getTime())), levels);
            log.logp(Level.FINER, sourceClass, DNQ_ATX_UPDTRC, "...done");
        }
        
        log.exiting(sourceClass, DNQ_ATX_UPDTRC);
    }

    /**
     * Format a value with a shared date format, serializing access to it.
     * 
     * @param df shared date format
     * @param value date or time value to format
     * @return formatted value
     */
    private static String formatWith(DateFormat df, Object value) {
        // SimpleDateFormat is not thread-safe, so each use of the shared static formats goes
        // through this method and holds the format's lock while formatting.
        synchronized (df) {
            return df.format(value);
        }
    }
}
