/*
 * Applies one routing action to a single message in a queue and reports what happened as localized
 * messages. The constructor checks its collaborators and the target rule, works out whether the
 * last changing user should be updated, and builds one RoutingActionVisitor that rewrites the
 * header. initiateAction locks the message and parses the header from its work folder. It lets
 * each Scrutator veto the action, then has the visitor rewrite the header, and writes the header
 * and routing status back before committing with update. Failures are added to the caller's
 * LocMessageList instead of being thrown, and a message that was locked but not committed gets an
 * unlock attempt.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.acorn.RendererFactoryService;
import com.ibm.dnq.acorn.TextRenderer;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.queue.Message;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.queue.QcQueue;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.RoutingStatus;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RoutingActionInitiator
{
  private static final String CLS = RoutingActionInitiator.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  protected final HeaderSerializationService header_service;
  protected final QcQueue queue_so;
  protected final RoutingAction routing_action;
  protected final Action security_action;
  protected final boolean be_verbose;
  protected final RoutingActionVisitor actionVisitor;
  /**
   * Null or empty means no checks run. Order matters, because the first scrutator that returns
   * false stops the rest.
   */
  protected List<Scrutator> scrutator_list;
  /**
   * When non-null, initiateAction also validates the payload and builds a renderer, and the
   * visitor is called with printed set to true.
   */
  private RendererFactoryService renderer_service;
  
  /**
   * Assigned only on the render path of initiateAction, before the update commits, so it stays
   * null until such a call.
   */
  private TextRenderer renderer;
  
  /**
   * Overwritten in the constructor, possibly with null; the button-label lookup then falls back to
   * the default locale.
   */
  private Locale locale = Locale.getDefault();
  private UserIdentity user_id = null;
  private QueueID target_id = null;


  public RoutingActionInitiator(HeaderSerializationService hdrsvc, 
    RendererFactoryService rendfactsvc,
    CommonMessageDomainService msgstdssvc,
    RefDataService refdatasvc,
    UserIdentity uid,
    Locale locale,
    QcQueue queue, Action secaction, RoutingAction rouaction, QueueID target, String comment, boolean verbose)
  {
    if (hdrsvc == null) throw new NullPointerException("HeaderSerializationService");
    if (uid == null) throw new NullPointerException("UserIdentity");
    if (queue == null) throw new NullPointerException("QcQueue");
    if (secaction == null) throw new NullPointerException("security.Action");
    if (rouaction == null) throw new NullPointerException("RoutingAction");
    // A targetted action must name a target queue and any other action must not. Passing a target
    // with a non-targetted action throws IllegalArgumentException, not NullPointerException.
    if (rouaction.isTargetted())
    {
      if (target == null) throw new NullPointerException(rouaction + ": target QueueID");
    }
    else if (target != null)
    {
      throw new IllegalArgumentException(rouaction + ": target QueueID " + target.toStringID());
    }

    header_service = hdrsvc;
    renderer_service = rendfactsvc;
    msgstds_service = msgstdssvc;
    refData_service = refdatasvc;
    queue_so = queue;
    routing_action = rouaction;
    security_action = secaction;
    be_verbose = verbose;
    this.locale = locale;
    this.user_id = uid;
    this.target_id = target;

    // lcu is true only for queues whose purpose is CREATE, EDIT, AUTHORIZE, DOUBLEAUTH or RETYPE,
    // and only when the action is custom or has BUSINESS routing status; any other queue purpose
    // leaves it false.
    boolean lcu = false;
    switch(queue_so.getID().getPurpose())
    {
      case CREATE:
      case EDIT:
      case AUTHORIZE:
      case DOUBLEAUTH:
      case RETYPE:
        lcu = (rouaction.isCustomAction() || rouaction.getRoutingStatus() == RoutingStatus.BUSINESS);
        break;
    }

    // Built once and reused by every initiateAction call; the visitor clears its previous result
    // at the start of each visit.
    actionVisitor = new RoutingActionVisitor(hdrsvc, uid, lcu, rouaction, target, comment);
  }

  /**
   * Stores the list by reference without copying it. It only affects initiateAction calls made
   * after it.
   */
  public void setScrutatorList(List<Scrutator> scrul)
  {
    scrutator_list = scrul;
  }

  /**
   * Returns true only when the header was rewritten and update returned. It returns false when the
   * locked fetch finds no message, when a scrutator vetoes, or when any exception occurs. Null
   * arguments throw NullPointerException instead of producing a message.
   */
  public boolean initiateAction(MessageID mid, LocMessageList locmsgs)
  {
    if (mid == null) throw new NullPointerException("MessageID");
    if (locmsgs == null) throw new NullPointerException("LocMessageList");

    String MTH = "initiateAction";
    boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    if (trcfiner) LOGGER.entering(CLS, MTH, new Object[]{ mid });

    boolean success = false;
    MessageModifier msgmod = null;
    try
    {
      msgmod = queue_so.getMessageLocked(mid, security_action);
      // A null modifier means nothing is locked, so this returns directly without the unlock step
      // at the end.
      if (msgmod == null)
      {
        LocMessage lm = new LocMessageImpl(MerWebMessages.MESSAGE_NOT_IN_QUEUE_2,
          new Object[]{ String.valueOf(mid.getNumeral()), queue_so.getID().getName() });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        locmsgs.addMessage(lm);
        return false;
      }

      // The work folder holds the serialized header, which is parsed once here and shared by the
      // scrutators and the visitor.
      String cidstring = msgmod.getWorkFolder();
      ComIbmDniHeader comibmdni = header_service.readHeader(cidstring);

      boolean act = true;

      if (scrutator_list != null && !scrutator_list.isEmpty())
      {
        for (Iterator iterator = scrutator_list.iterator();
             iterator.hasNext(); )
        {
          Scrutator scrut = (Scrutator) iterator.next();
          // If a scrutator throws, control goes to the catch below. The message is still locked at
          // that point and is unlocked at the end of the method.
          act = scrut.inspect(msgmod, comibmdni, locmsgs);
          if ( !act )
            break;
        }
      }

      if (act)
      {
        boolean done = actionVisitor.visitMessage(msgmod, comibmdni, (renderer_service!=null));
        // A false result is turned into an exception so that it is reported through the catch as a
        // failed action, and the still-locked message is later unlocked.
        if (!done)
        {
          String problem = actionVisitor.getClass().getName() + ".visitMessage(" + mid.getNumeral() + ",...)=false";
          throw new IllegalStateException(problem);
        }

        // The header and routing status are staged on the modifier here and take effect only when
        // update runs below.
        msgmod.setWorkFolder(actionVisitor.getComIbmDni());
        msgmod.setRoutingRequired(actionVisitor.getRoutingStatus());
        if (actionVisitor.getUpdateLCU())
        {
          msgmod.updateChangingUser();
        }

        String ualabel;
        if (renderer_service!=null) 
        {
        	// The message definition set comes from the header, and the XML payload is imported
        	// into an interactive validator that the renderer receives.
        	MessageDefSetSO msgdefset = RoutingActionHelper.determineMsgDefSet(comibmdni, msgstds_service);
        	String payload = msgmod.getPayload();
        	MessageValidator msgval = msgstds_service.createMessageValidator(msgdefset.getID(), ValidatorMode.INTERACTIVE);
        	msgval.getInternalApi().importMessage("XML", payload);
        	
            ualabel = "";
            if (routing_action.isCustomAction())
            {
              ualabel = routing_action.getCustomLabel();
            }
            else
            {
              // Localized button label, looked up as msgaction.button.<key>
              ualabel = routing_action.toString();
              // If the bundle or key is missing, or the value is not a string, the label stays
              // routing_action.toString(); for key "x" the lookup is "msgaction.button.x".
              try{
                ResourceBundle renderBundle = ResourceBundle.getBundle("nls.msgpres", (locale != null ? locale : Locale.getDefault()));
                ualabel = renderBundle.getString("msgaction.button." + routing_action.getKey());
              } catch (NullPointerException nex) {
                //ualabel stays the way it is.
              } catch (MissingResourceException mrx) {
                //ualabel stays the way it is.
              } catch (ClassCastException ccx) {
                //ualabel still stays the way it is.
              }
            }
          
          
          // This spec is built only to supply its timestamp to the renderer; the visitor builds
          // its own spec for the header.
          ERCurrentActionSpec cas = RoutingActionHelper.getSpec(user_id, msgmod.getQueueID(), routing_action, target_id, null, false, true);
          if (renderer_service!=null) renderer = BrowserPrintHelper.createRenderer(comibmdni, msgmod, MerUtil.getHex(msgmod.getExternalId()), 
        		  msgval, ualabel, locale, cas.getTimestamp(), null, renderer_service, refData_service);
        } 
        
        // msgmod is cleared only after update returns, so an update failure leaves it set and the
        // message is unlocked below.
        msgmod.update();
        msgmod = null;
        success = true;
      }
      else
      {
        // On a veto the message is released here and success stays false; no messages are added by
        // this method.
        msgmod.unlock();
        msgmod = null;
      }

    }
    catch (Exception x)
    {
      // A LocException with verbose off is passed on unchanged and not logged. With verbose on it
      // is wrapped and added with its cause but not logged again. Any other exception is wrapped,
      // logged, and added with its cause only when verbose is on.
      boolean logged = (x instanceof LocException);
      // When not verbose, do not log LocExceptions.
      // Log all other exceptions and wrap them as LocExceptions.

      if (logged && !be_verbose)
      {
        locmsgs.addMessage((LocMessage) x);
      }
      else
      {
        LocException lx = wrapException(mid, x);
        if (!logged)
        {
          LogUtil.log(LOGGER, CLS, MTH, lx);
        }

        if (be_verbose)
        {
          locmsgs.addMessageWithCause(lx);
        }
        else
        {
          locmsgs.addMessage(lx);
        }
      }
    }

    // Success messages are produced only in verbose mode. A builtin action not listed below
    // produces no message; a custom action reports its label and the message number.
    if (success && be_verbose)
    {
      if (routing_action instanceof BuiltinRoutingAction)
      {
        MessageConst mc = null;
        switch ( (BuiltinRoutingAction) routing_action)
        {
          case MOVE:
            mc = MerWebMessages.ACTION_MOVE_INITIATED_1;
            break;
          case COPY:
            mc = MerWebMessages.ACTION_COPY_INITIATED_1;
            break;
          case DELETE:
            mc = MerWebMessages.ACTION_DELETE_INITIATED_1;
            break;
          case REDIRECT:
            mc = MerWebMessages.ACTION_REDIRECT_INITIATED_1;
            break;
          case UNDO_REDIRECT:
            mc = MerWebMessages.ACTION_UNDO_REDIRECT_INITIATED_1;
            break;
          case RETRY_ROUTING:
            mc = MerWebMessages.ACTION_RETRY_ROUTING_INITIATED_1;
            break;
          case SUBMIT:
            mc = MerWebMessages.ACTION_SUBMIT_INITIATED_1;
            break;
          case ACCEPT:
            mc = MerWebMessages.ACTION_ACCEPT_INITIATED_1;
            break;
          case REJECT:
            mc = MerWebMessages.ACTION_REJECT_INITIATED_1;
            break;
        }

        if (mc != null)
        {
          LocMessage lm = new LocMessageImpl(mc,
            new Object[]{ String.valueOf(mid.getNumeral()) });
          LogUtil.log(LOGGER, CLS, MTH, lm);
          locmsgs.addMessage(lm);
        }
      }
      else // not predefined BuiltinRoutingAction
      {
        LocMessage lm = new LocMessageImpl(MerWebMessages.CUSTOM_ACTION_INITIATED_2,
          new Object[]{ routing_action.getCustomLabel(), String.valueOf(mid.getNumeral()) });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        locmsgs.addMessage(lm);
      }
    }

    // msgmod is non-null here only when an exception left the message locked. An unlock failure is
    // logged and reported but does not change the return value.
    if (msgmod != null) // top-level error
    {
      try
      {
        msgmod.unlock();
        msgmod = null;
      }
      catch (Exception x)
      {
        LogUtil.log(LOGGER, CLS, MTH, x);
        LocMessage lm = new LocMessageImpl(WebUtilMessages.UNLOCK_FAILURE_1,
          new Object[]{ String.valueOf(mid.getNumeral()) });
        LogUtil.log(LOGGER, CLS, MTH, lm);
        locmsgs.addMessage(lm);
      }
    }

    if (trcfiner) LOGGER.exiting(CLS, MTH, success);
    return success;
  }

  public TextRenderer getRenderer()
  {
    return renderer;
  }
  
  /**
   * Listed builtin actions map to their _FAILED message, other builtins to UNKNOWN_ERROR_1, and
   * custom actions to CUSTOM_ACTION_FAILED_2 with their label. The original exception is kept as
   * the cause.
   */
  protected LocException wrapException(MessageID mid, Throwable cause)
  {
    LocException lx = null;

    if (routing_action instanceof BuiltinRoutingAction)
    {
      MessageConst mc = null;
      switch ( (BuiltinRoutingAction) routing_action)
      {
        case MOVE:
          mc = MerWebMessages.ACTION_MOVE_FAILED_1;
          break;
        case COPY:
          mc = MerWebMessages.ACTION_COPY_FAILED_1;
          break;
        case DELETE:
          mc = MerWebMessages.ACTION_DELETE_FAILED_1;
          break;
        case REDIRECT:
          mc = MerWebMessages.ACTION_REDIRECT_FAILED_1;
          break;
        case UNDO_REDIRECT:
          mc = MerWebMessages.ACTION_UNDO_REDIRECT_FAILED_1;
          break;
        case RETRY_ROUTING:
          mc = MerWebMessages.ACTION_RETRY_ROUTING_FAILED_1;
          break;
        case SUBMIT:
          mc = MerWebMessages.ACTION_SUBMIT_FAILED_1;
          break;
        case ACCEPT:
          mc = MerWebMessages.ACTION_ACCEPT_FAILED_1;
          break;
        case REJECT:
          mc = MerWebMessages.ACTION_REJECT_FAILED_1;
          break;
        default:
          mc = MerWebMessages.UNKNOWN_ERROR_1;
      }

      lx = new LocException(mc, 
        new Object[]{ String.valueOf(mid.getNumeral()) },
        cause);
    }
    else // custom action used
    {
      lx = new LocException(MerWebMessages.CUSTOM_ACTION_FAILED_2, 
          new Object[]{ routing_action.getCustomLabel(), String.valueOf(mid.getNumeral()) },
        cause);
    }

    return lx;
  }

  /**
   * Check run before the action: returning false vetoes it without error, and the implementation
   * may add its own messages. Throwing LocException is treated as a failed action.
   */
  public static interface Scrutator
  {
    public boolean inspect(Message msg, ComIbmDniHeader comibmdni, LocMessageList locmsgs)
      throws LocException;
  }
  	/**
  	 * Both are set only in the constructor and read only on the render path of initiateAction.
  	 */
  	private CommonMessageDomainService msgstds_service;
  	private RefDataService refData_service;
  	
}
