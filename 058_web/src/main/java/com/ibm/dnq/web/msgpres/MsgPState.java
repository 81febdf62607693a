package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.ViewMode;
import com.ibm.dnq.topology.ViewConfig;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.PageLinkImpl;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
* Encapsulates the state of the QM message presentation at the current time.
* Maintains basic state about the current instance, Queue, message, session etc.
* and also holds state related to the current request such as the result
* of validations, trigger actions etc.
*/
public class MsgPState
{
   private static final String COPYRIGHT = "";

   /** Key to be used to set/lookup the state object from the session. */
   public static final String LOOKUP_KEY = MsgPState.class.getName();

   /**
    * A single shared instance built once for the whole class, so any later change made through its
    * setters reaches every page that uses it.
    */
   static final CustomPageProperties DEFAULT_PAGE_PROPERTIES;
   static
   {
      final CustomPageProperties cpp;
      cpp = new CustomPageProperties();
      cpp.addPageLink(PageLinkImpl.linkStylesheet("/pres/css/styles.css"));
      // The second sheet is limited to the "print" media type, so it applies only when the page is
      // printed, on top of the screen sheet above.
      cpp.addPageLink(PageLinkImpl.linkStylesheetMedia("/pres/css/stylesprt.css", "print"));
      // These handler strings name script functions, so every page that uses these properties must
      // define dnqOnLoad and adjustBody or the browser reports a script error on load or resize.
      cpp.setBodyHandler("onload", "dnqOnLoad();");
      cpp.setBodyHandler("onresize", "adjustBody();");
      DEFAULT_PAGE_PROPERTIES = cpp;
   }

   /**
   * Enumerates the possibilities for Parsability (in terms of the message
   * specific parser).
   */
   public enum Parsability
   {
      /**
      * The message payload is currently parsable. This is the value assumed
      * when no parsability has been set.
      */
      PARSABLE,
      /**
      * The message payload is currently (known to be) unparsable.
      */
      NOT_PARSABLE,
      /**
      * The message payload was unparsable / invalid but now has been made valid.
      */
      NOW_PARSABLE;

      private static final String COPYRIGHT = "";
   }

   private MessageMO message_mo;
   private OperationMode op_mode;
   private List<MessageAction> msg_actions;
   private ComIbmDniHeader comibmdni_header;
   private MPContext mp_context;
   private MPSession mp_session;
   private List<ViewMode> view_modes;
   private Parsability parse_ability;
   private MessageEditChecker msg_edit_checker;
   private int comment_limit;
   private ViewConfig view_config;
   private RmCheckData rmcheck_data;
   private String strMQMsgID;

   /** Coordination Lock for the (accumulated) message presentation state. */
   private final Lock state_lock;

   /**
   * Flag indicating if the message has been modified in the backend. In this
   * case the message is obsolete and needs to be re-read.
   */
   private boolean is_obsolete;
   /**
   * Flag indicating if the fields in THIS message object have been validated.
   */
   private boolean is_validated;
   /**
   * The UrlGenerator object used to generate the URLs that implement the
   * message action triggers.
   */
   private UrlGenerator trigger_urlgen;
   /**
   * The action of the most recently generated trigger URL. Set by
   * getTriggerUrl().
   */
   private MessageAction trigger_action;
   /**
   * The id of the most recently generated trigger URL. Set together with
   * trigger_action by getTriggerUrl().
   */
   private String trigger_id;

   private String msg_type_parsable;
   private String exit_link;


   /**
   * Builds a MsgPState for a specific MessageMO and a specific user action
   * context.
   * @param mmo The MessageMO to load the state for.
   * @param uai The object holding the current context of user actions.
   * @throws NullPointerException If either argument is <code>null</code>.
   */
   public MsgPState(final MessageMO mmo, final UserActionInfo uai)
   {
      // getClass() is a cheap null check: it throws NullPointerException before any field is
      // assigned.
      mmo.getClass();
      uai.getClass();
      this.message_mo = mmo;
      // The operation mode is fixed for the life of this object because there is no setter for it.
      this .op_mode = uai.getOpMode();
      this .msg_actions = uai.getMessageActions();
      this .state_lock = new ReentrantLock();
   }


   public final MessageMO getMessageMO()
   {
      return this .message_mo;
   }

   public final void setMessageMO(final MessageMO mmo)
   {
      // Rejects null so that message_mo can never become null after construction.
      mmo.getClass();
      this .message_mo = mmo;
   }

   public final OperationMode getOpMode()
   {
      return this .op_mode;
   }


   public final ComIbmDniHeader getComIbmDniHeader()
   {
      return this .comibmdni_header;
   }

   public final void setComIbmDniHeader(final ComIbmDniHeader hdr)
   {
      this .comibmdni_header = hdr;
   }

   public final MPContext getMPContext()
   {
      return this .mp_context;
   }

   public final void setMPContext(final MPContext ctxt)
   {
      this .mp_context = ctxt;
   }

   public final MPSession getMPSession()
   {
      return this .mp_session;
   }

   public final void setMPSession(final MPSession sess)
   {
      this .mp_session = sess;
   }

   public static final String getMessageTitle(final MsgPState mps, final Locale loc)
   {
      // Returns "" rather than null when there is no state, no session, no payload or no content.
      // A null locale falls back to the JVM default.
      if ((mps != null) && (mps.getMPSession() != null) && !mps.getMPSession().hasNoPayload() &&
          (mps.getMPSession().getMessageContent() != null))
      {
         return mps.getMPSession()
             .getMessageContent()
             .getMessageTitle((loc != null) ? loc : Locale.getDefault());
      }
      else
      {
         return "";
      }
   }


   public final List<ViewMode> getViewModes()
   {
      return view_modes;
   }

   public final void setViewModes(final List<ViewMode> vml)
   {
      this .view_modes = vml;
   }

   public static final boolean isCurrentViewMode(final MsgPState mps, final ViewMode vmode)
   {
      if ((vmode != null) && (mps != null) && (mps.getMPSession() != null))
      {
         return vmode.equals(mps.getMPSession().getViewMode());
      }
      else
      {
         return false;
      }
   }


   public final List<MessageAction> getMessageActions()
   {
      return this .msg_actions;
   }

   public final void setMessageActions(final List<MessageAction> mal)
   {
      this .msg_actions = mal;
   }

   public static final boolean isConfirmedAction(final MsgPState mps, final MessageAction ma)
   {
      // This is true only for actions that discard changes, and only when the message or the
      // comment is editable. It stays false until an MPSession has been set, even though the
      // session is not otherwise read.
      if ((mps != null) && (mps.getMPSession() != null) && (ma != null) && ma.isDiscardChanges())
      {
         final OperationMode opmode;
         opmode = mps.getOpMode();
         return opmode.isMessageEditable() || opmode.isCommentEditable();
      }
      else
      {
         return false;
      }
   }

   public static final String getHeaderFieldValue(final MsgPState mps, final HeaderField hf)
   {
      // null is also returned when no MPContext has been set yet.
      if ((hf != null) && (mps != null) && (mps.getMPContext() != null))
      {
         return mps.getMPContext().getHeaderFieldValue(hf);
      }
      else
      {
         return null;
      }
   }

   public static final boolean isHeaderFieldFlagged(final HeaderField hf, final char ch)
   {
      if (hf == null)
      {
         return false;
      }
      else
      {
         final HeaderFieldFlag flag;
         // An unknown flag character gives a null flag, and the result is then false rather than
         // an exception.
         flag = HeaderFieldFlag.forKey(ch);
         return (flag == null) ? false : hf.isSet(flag);
      }
   }

   /**
   * Gets the (current value of the) Parsability State.
   * @return The (current value of the) Parsability state. If the parsability
   * value has not been previously set implicitly assume PARSABLE.
   */
   public final Parsability getParsability()
   {
      // An unset or null value reads as PARSABLE, so setParsability(null) restores the default.
      return (this .parse_ability != null) ? this .parse_ability : Parsability.PARSABLE;
   }

   public final void setParsability(final Parsability party)
   {
      this .parse_ability = party;
   }


   public final MessageEditChecker getChecker()
   {
      return this .msg_edit_checker;
   }

   public final void setChecker(final MessageEditChecker checker)
   {
      this .msg_edit_checker = checker;
   }

   public final int getCommentLimit()
   {
      // This is 0 until setCommentLimit is called.
      return this .comment_limit;
   }

   public final void setCommentLimit(final int maxlen)
   {
      this .comment_limit = maxlen;
   }


   public final void setTriggerUrlGen(final UrlGenerator urlgen)
   {
      this .trigger_urlgen = urlgen;
   }

   /**
   * Registers the trigger context (message action and trigger id) and
   * generates the URL for the trigger action.
   * @param msgact The currently supplied MessageAction for the current trigger.
   * @param trigid The trigger id for the action.
   * @return The URL to emit as the trigger for the action.
   * @throws NullPointerException If either argument is <code>null</code>.
   */
   public final String getTriggerUrl(final MessageAction msgact, final String trigid)
   {
      // Both checks run before anything is assigned, so a rejected call leaves the previous
      // trigger action and id in place.
      msgact.getClass();
      trigid.getClass();
      /* Register the action and ID first, then generate the argument array */
      this .trigger_action = msgact;
      // These are registered before generateUrl runs. If no UrlGenerator has been set, the call
      // fails here with NullPointerException, but the new action and id stay recorded.
      this .trigger_id = trigid;
      final String[] args;
      // The key comes first and the trigger id second, the same order as fields[1] and fields[2]
      // that QAAction.parseAction reads for a TRIGGER path.
      args = new String[]{ msgact.getKey(), trigid };
      return this .trigger_urlgen.generateUrl(args);
   }

   public final MessageAction getTriggerAction()
   {
      return this .trigger_action;
   }

   public final String getTriggerID()
   {
      return this .trigger_id;
   }


   /**
   * Attempts to obtain exclusive access to the accumulated state object. If
   * the lock is free it is taken and the method returns TRUE. Otherwise the
   * method returns FALSE and the caller is responsible for any appropriate
   * error handling.
   * @return TRUE if exclusive access to the state object was obtained, FALSE
   * if the state object was already locked at the time of the call.
   */
   public final boolean tryLockState()
   {
      // Never blocks. The lock is reentrant, so a thread that already holds it gets true again and
      // must then call unlockState once for each successful call.
      return this .state_lock.tryLock();
   }

   /**
   * Unlocks the accumulated state. The state lock must have been previously
   * taken by the current thread for this method to be valid.
   */
   public final void unlockState()
   {
      // ReentrantLock throws IllegalMonitorStateException if the current thread does not hold the
      // lock.
      this .state_lock.unlock();
   }

   /** Store the type name of the message. */
   public void setMsgType(String mt)
   {
      this .msg_type_parsable = mt;
   }

   /** See {@link #setMsgType}. */
   public String getMsgType()
   {
      return this .msg_type_parsable;
   }

   public void setExitLink(final String link)
   {
      this .exit_link = link;
   }

   public String getExitLink()
   {
      return this .exit_link;
   }

   /**
   * Checks if the underlying MessageMO is obsolete.
   * @return TRUE if the message has been marked as obsolete.
   */
   public boolean isObsolete()
   {
      // This is false until setObsolete(true) is called.
      return this .is_obsolete;
   }

   public void setObsolete(final boolean obsolete)
   {
      this .is_obsolete = obsolete;
   }

   public void setValidated(final boolean validated)
   {
      this .is_validated = validated;
   }

   public boolean isValidated()
   {
      return this .is_validated;
   }

   public final void setViewConfig(final ViewConfig vc)
   {
      this .view_config = vc;
   }

   /**
    * Returns the string form of the ViewConfig rather than the object itself, or null when none
    * has been set.
    */
   public final String getViewConfig()
   {
      if (this .view_config != null)
      {
         return this .view_config.toString();
      }
      else
      {
         return null;
      }
   }

   public final RmCheckData getRmCheckData()
   {
      return this .rmcheck_data;
   }

   public void setRmCheckData(final RmCheckData rmcd)
   {
      this .rmcheck_data = rmcd;
   }

   public final String getMQMsgID( )
   {
      return this .strMQMsgID;
   }

   public void setMQMsgID(final String str)
   {
      this .strMQMsgID = str;
   }


}
