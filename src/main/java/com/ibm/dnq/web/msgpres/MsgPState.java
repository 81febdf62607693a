package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.HeaderFieldFlag;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.util.MarkupUtil;
import com.ibm.dnq.web.mer.MessageAction;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Presentation state of a message view page.
 * 
 */
public class MsgPState
{
    /** Lookup key of the value of type {@link MsgPState} in session-, request-
     * or page-scoped variables. */
    public static final String LOOKUP_KEY = MsgPState.class.getName();


    /**
     * Status of the page.
     */
    public enum Status
    {
        /**
         * Message and related data is being fetched from the hosted system.
         */
        OPENING(false),
        /**
         * The message has not yet been found as parsable (applies only when the
         * message was initially unparsable).
         */
        NOT_YET_PARSABLE(false),
        /**
         * The message is parsable but does not have any fields.
         */
        EMPTY_FIELDS(true),
        /**
         * The message is parsable, has fields, and is in read-only mode.
         */
        READY_READONLY(true),
        /**
         * The message is parsable, has fields, the user is editing it and 
         * has possibly made changes.
         */
        READY_EDITABLE(true),
        /**
         * The message is editable and still unparsable (applies when the
         * message is initially unparsable).
         */
        READY_VIEW_UNPARSABLE(true),
        /**
         * The message browser page has been closed.
         */
        CLOSED(false)
        ;
        
        
        /** The condition whether the message browser page is ready to
         * process new or other actions. */
        private boolean ready;

        /** 
         * Constructor.
         */
        private Status(boolean r) {
            // Each constant's readiness is fixed when the constant is created and never changes
            // afterwards.
            this.ready = r;
        }

        
        /**
         * True only for EMPTY_FIELDS and the READY_* states. OPENING, NOT_YET_PARSABLE and CLOSED
         * report false, so the page is not meant to accept new actions in those states.
         */
        public final boolean isReady() {
            return this.ready;
        }
    }


    /**
     * State and other flags controlling the behaviour of the user interface.
     * Some of them can change after user actions.
     */
    public static final class Flags
    {
        /** True if the message is an SWIFT MT message. */
        protected boolean msg_is_mt;

        /** True if the message is to be (or is being) edited. */
        protected boolean edit_message;

        /** True if a comment or justification text is to be (or is being)
         * edited. */
        protected boolean edit_comment;

        /**
         * Internal flag whether the current state requires confirmation
         * for discarding changes.
         * <br>Can be recomputed using {@link #updateConfirmDiscard()}.
         */
        protected boolean confirm_discard;

        /**
         * Internal flag whether the user-defined menu option
         * 'editUnformatted' is on or off.
         * This affects the way unparsable messages are displayed and edited.
         */
        protected boolean edit_unformatted;

        /**
         * Internal flag whether the user-defined menu option
         * 'wordWrapping' is on or off.
         */
        protected boolean wrap_lines_char;

        /** Flag whether the user-defined setting "Convert SWIFT messages
         * to…" is to change the letter case to all UPPER CASE. */
        protected boolean uppercase_mt;


        /**
         * Constructor leaving all flags {@code false}.
         */
        public Flags()
        {
        }


        /**
         * Constructor setting all fields from given values.
         */
        public Flags(boolean mt, boolean em, boolean ec, boolean cd, boolean eu,
                     boolean wl, boolean mtup)
        {
            // The cd argument is stored as given, not derived from em and ec; call
            // updateConfirmDiscard() afterwards if it must agree with the edit flags.
            msg_is_mt = mt;
            edit_message = em;
            edit_comment = ec;
            confirm_discard = cd;
            edit_unformatted = eu;
            wrap_lines_char = wl;
            uppercase_mt = mtup;
        }


        public final boolean isMT()
        {
            return msg_is_mt;
        }


        public final boolean isEditMessage()
        {
            return edit_message;
        }


        public final boolean isEditComment()
        {
            return edit_comment;
        }


        public final boolean isConfirmDiscard()
        {
            return this.confirm_discard;
        }


        public final boolean isEditUnformatted()
        {
            return this.edit_unformatted;
        }


        public final boolean isWrapLines()
        {
            return this.wrap_lines_char;
        }


        /**
         * Returns the setting whether the user-defined show MT messages
         * SHOUTING setting is to be applied in the message browser page.
         * Note that this does <em>not</em> take into consideration the
         * condition {@link #isMT()}.
         * @return {@code true} if the user-defined setting "Convert SWIFT
         *  messages to…" is to change the letter case to all UPPER CASE
         */
        public final boolean isAllUpperMT()
        {
            return this.uppercase_mt;
        }


        /**
         * Updates the confirm_discard flag.
         */
        public final void updateConfirmDiscard()
        {
            // Any pending message or comment edit requires confirmation, and clearing both edit
            // flags drops it. This is recomputed only when called, so direct writes to the
            // protected fields leave it stale until then.
            this.confirm_discard = (this.edit_message || this.edit_comment);
        }


        /**
         * String representation, listing the true flags.
         */
        @Override
        public final String toString()
        {
            // The prefix is 16 characters and each set flag adds 3, so with all seven set the text
            // is 37 characters and the builder grows past 32.
            final StringBuilder sb = new StringBuilder(32);
            sb.append("MsgPState.Flags:");
            if (this.msg_is_mt) sb.append("mt,");
            if (this.edit_message) sb.append("em,");
            if (this.edit_comment) sb.append("ec,");
            if (this.confirm_discard) sb.append("cd,");
            if (this.edit_unformatted) sb.append("eu,");
            if (this.wrap_lines_char) sb.append("wl,");
            if (this.uppercase_mt) sb.append("UP,");

            // The last flag's trailing comma is dropped, e.g. mt and wl set gives
            // "MsgPState.Flags:mt,wl". With no flag set the text ends at the colon.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.setLength(sb.length() - 1);
            } else
            if (sb.length() < 1) {
                sb.append("none");
            }
            return sb.toString();
        }
    }


    /**
     * Selectable local addresses and the key of the selected one.
     */
    public static class LAddrSelection
    {
        /**
         * Never null, because the constructor rejects a null list; selected may be null and need
         * not match any option.
         */
        protected final List<? extends LocalAddress> options;

        protected String selected;


        public LAddrSelection(final List<? extends LocalAddress> opts, final String key)
        {
            // Rejecting null here lets getSelectedAddress() iterate without a check.
            if (opts == null) {
                throw new NullPointerException("List of LocalAddress");
            }
            this.options = opts;
            this.selected = key;
        }

        public final List<? extends LocalAddress> getOptions()
        {
            return this.options;
        }

        public final String getSelected()
        {
            return this.selected;
        }

        /**
         * The key is not checked against the options; an unknown key makes getSelectedAddress()
         * return null.
         */
        public final void setSelected(final String key)
        {
            this.selected = key;
        }

        /**
         * Returns the currently selected option, if it is known in this object.
         * The selected option is found by searching in {@link #options}.
         * @return value from {@link #options}, or {@code null} if the
         *  selected local address cannot be determined 
         */
        public final LocalAddress getSelectedAddress()
        {
            // A null key means no selection.
            if (this.selected == null) return null;

            LocalAddress result = null;
            // Linear search; the first option whose key equals the selected key wins, and later
            // duplicates are ignored.
            for (final LocalAddress la : this.options) {
                if (this.selected.equals(la.getKey())) {
                    result = la;
                    break;
                }
            }
            return result;
        }
    }


    /**
     * Current status of the page.
     */
    private Status state_status;

    /**
     * The message, read from the hosting system, and which can finally
     * be patched and sent to the hosting system.
     */
    private MessageMO message_mo;

    /**
     * The operation mode the page is used in.
     * Is set when the page is initialised, and remains the same until
     * the page is closed. This is independent of the ViewMode.
     */
    private final OperationMode op_mode;

    /** Previous collection of retype fields, if any, for intializing the
     * retype input fields on the Retype page. */
    private RetypeFieldCollection retype_fields;

    /** 
     * Number of times the retype page has been opened.
     */
    private int retry_count;


    /**
     * Actions applicable to the current message.
     */
    private List<MessageAction> msg_actions;
    
    /**
     * Browser print actions applicable to the current message.
     */
    private List<MessageAction> print_actions;


    /** 
     * Internal header of the current message.
     * Can be null.
     */
    private ComIbmDniHeader comibmdni_header;

    /**
     * Services and context data for the current message.
     */
    private MPContext mp_context;


    /**
     * Session data for the current message.
     */
    private MPSession mp_session;


    /** The list of suggested view modes for displaying the current message. */
    private List<ViewMode> view_modes;

    /**
     * The current view mode the user works with. May be any of the values
     * in {@link #view_modes}.
     */
    private ViewMode view_mode;


    /** 
     * Flags and parameters used for controlling the behaviour of the UI.
     */
    private Flags ui_flags;


    /** Page title in the HTML &lt;title&gt; element. */
    private String page_title;


    /**
     * Flag whether the message is parsable, or can be reparsed.
     * If not set, the message is treated as parsable.
     */
    private Parsability parse_ability;

    /**
     * State of unparsable message.
     */
    private UMState unpar_state;


    /**
     * Checker of field values from edit input controls.
     */
    private MessageEditChecker msg_edit_checker;


    /**
     * Maximum allowed length for the optional comment or justification text.
     */
    private int comment_limit;


    /** 
     * Data found by checks of the current message in Receivables Management.
     * Can be {@code null}.
     */
    private RmCheckData rmcheck_data;


    /**
     * Holder of local addresses.
     */
    private LAddrSelection laddr_selection;


    /** 
     * The message ID of the MQ message.
     * Is {@code null} if not applicable.
     */
    private String mq_msg_id;

    /**
     * Optional organizational unit display name.
     */
    private String ou_dispname;


    /**
     * The lock for presentation state.
     */
    private final Lock state_lock;


    /**
     * This flag signifies whether the message has been validated against its
     * message template.
     */
    private boolean is_validated;


    /**
     * Null when no exit link has been set.
     */
    private String exit_link;

    
    /**
     * Flag whether the page should be unlocked on quit.
     */
    private final boolean unlock_on_quit;
    
    
    /**
     * A null parse_ability field is reported as PARSABLE by getParsability().
     */
    public static enum Parsability {
        PARSABLE, NOT_PARSABLE, NOW_PARSABLE
    }
    

    /**
     * The message, user action info and flags are required. The operation mode and both action
     * lists are read from uai once, here. All other state stays null, zero or false until set.
     */
    public MsgPState(final MessageMO mmo, final UserActionInfo uai,
    		         final Flags uiflags, final boolean unlock)
    {
        if (mmo == null) {
            throw new NullPointerException("MessageMO");
        }
        if (uai == null) {
            throw new NullPointerException("UserActionInfo");
        }
        if (uiflags == null) {
            throw new NullPointerException("MsgPState.Flags");
        }
        this.message_mo = mmo;
        // Final, so the operation mode stays the same for the lifetime of this state object even
        // if the view mode changes.
        this.op_mode = uai.getOpMode();
        this.msg_actions = uai.getMessageActions();
        this.print_actions = uai.getBrowserPrintActions();
        this.ui_flags = uiflags;
        this.unlock_on_quit = unlock;
        // Starts in OPENING, which is not ready, so actions wait until a later status is set.
        this.state_status = Status.OPENING;
        // One lock per state object; it is acquired only through tryLockState().
        this.state_lock = new ReentrantLock();
    }


    /**
     * Returns the current page status.
     */
    public final Status getStatus()
    {
        return this.state_status;
    }

    /**
     * Sets the current page status.
     * @param sts current status to set, not null
     */
    public final void setStatus(final Status sts)
    {
        // Rejecting null keeps getStatus() non-null for the whole life of the object.
        if (sts == null) {
            throw new NullPointerException("MsgPState.Status");
        }
        this.state_status = sts;
    }
    
    
    /**
     * Returns the base object of the message.
     */
    public final MessageMO getMessageMO()
    {
        return this.message_mo;
    }

    /**
     * Sets the base object of the message.
     * @param mmo new message object, not null
     */
    public final void setMessageMO(final MessageMO mmo)
    {
        // Keeping the message non-null lets getOUDisplayName() always fall back to it.
        if (mmo == null) {
            throw new NullPointerException("MessageMO");
        }
        this.message_mo = mmo;
    }


    /**
     * Returns the operation mode the page is used in.
     * Is set when the page is initialised, and remains the same until
     * the page is closed. This is independent of the ViewMode.
     */
    public final OperationMode getOpMode()
    {
        return this.op_mode;
    }


    /**
     * Returns the lately displayed retype fields.
     * @return values to display as initial values to the retype page, or
     *         {@code null} if only new, empty fields should be displayed
     */
    public final RetypeFieldCollection getRetypeFields()
    {
        return this.retype_fields;
    }

    /**
     * Sets a new value for 
     * the lately displayed entered retype values.
     * @param coll fields to remember, or {@code null} if only new, empty
     *  fields should be displayed next time
     */
    public final void setRetypeFields(final RetypeFieldCollection coll)
    {
        this.retype_fields = coll;
    }


    /**
     * Returns the current retry count.
     */
    public final int getRetryCount()
    {
        return this.retry_count;
    }

    /**
     * Sets a new retry count
     * @param count new count
     */
    public final void setRetryCount(final int count)
    {
        this.retry_count = count;
    }


    /**
     * Returns the internal header of the current message.
     */
    public final ComIbmDniHeader getComIbmDniHeader()
    {
        return this.comibmdni_header;
    }

    /**
     * @param hdr can be null
     */
    public final void setComIbmDniHeader(final ComIbmDniHeader hdr)
    {
        this.comibmdni_header = hdr;
    }   


    /**
     * Returns the connection + services context.
     */
    public final MPContext getMPContext()
    {
        return this.mp_context;
    }

    /**
     * @param ctxt can be null
     */
    public final void setMPContext(final MPContext ctxt)
    {
        this.mp_context = ctxt;
    }


    /**
     * Returns session data for the current message.
     */
    public final MPSession getMPSession()
    {
        return this.mp_session;
    }

    public final void setMPSession(final MPSession sess)
    {
        this.mp_session = sess;
    }


    /**
     * Provides the message title.
     * @param mps current session data, can be null
     * @param loc required locale, if {@code null} the default locale is used
     * @return message title for the given locale,
     *  or an empty String if not displayable
     */
    public static final String getMessageTitle(final MsgPState mps,
                                               Locale loc)
    {
        // An empty title is returned for a null state, a missing session, a session without
        // payload, or missing content.
        if (mps == null || mps.getMPSession() == null
            || mps.getMPSession().hasNoPayload()
            || mps.getMPSession().getMessageContent() == null)
        {
            return "";
        }
        // A null locale falls back to the JVM default locale.
        if (loc == null) {
            loc = Locale.getDefault();
        }
        return mps.getMPSession().getMessageContent().getMessageTitle(loc);
    }


    /**
     * Provides the tooltip for the message title.
     * @param mps current session data, can be null
     * @param loc required locale, if {@code null} the default locale is used
     * @return message title tooltip for the given locale, escaped for use
     *  in an HTML attribute, or an empty String if not displayable
     */
    public static final String getMessageTooltip(final MsgPState mps,
                                                 Locale loc)
    {
        if (mps == null || mps.getMPSession() == null
            || mps.getMPSession().hasNoPayload()
            || mps.getMPSession().getMessageContent() == null)
        {
            return "";
        }
        if (loc == null) {
            loc = Locale.getDefault();
        }
        // Only the tooltip is escaped for an HTML attribute; getMessageTitle() returns its text
        // unescaped.
        return MarkupUtil.escapeHtmlAttr(mps.getMPSession().getMessageContent().getMessageTooltip(loc));
    }


    /**
     * Returns the list of suggested view modes.
     */
    public final List<ViewMode> getViewModes()
    {
        return this.view_modes;
    }

    /**
     * Sets the list of suggested view modes.
     * @param vml
     */
    public final void setViewModes(final List<ViewMode> vml)
    {
        this.view_modes = vml;
    }


    /**
     * Returns the current view mode.
     */
    public final ViewMode getViewMode()
    {
        return this.view_mode;
    }

    /**
     * Sets the current view mode.
     * @param vm new view mode
     */
    public final void setViewMode(final ViewMode vm)
    {
        this.view_mode = vm;
    }


    /**
     * UI support for testing whether the given view mode is the current view
     * mode in the given message state.
     * @param vmode view mode to compare the current view mode with, can be
     *  {@code null}
     * @param mps current message state, can be {@code null}
     * @return {@code true} if both the view mode parameter and the current
     *  view mode are non-{@code null} and are equal, {@code false} otherwise
     */
    public static final boolean isCurrentViewMode(final MsgPState mps,
                                                  final ViewMode vmode)
    {
        // equals is called on the argument, so a null current view mode yields false rather than
        // an exception.
        if (vmode == null || mps == null) return false;
        return vmode.equals(mps.getViewMode());
    }


    /**
     * Returns message actions available for the current message.
     */
    public final List<MessageAction> getMessageActions()
    {
        return this.msg_actions;
    }

    /**
     * Sets new message actions for the current message.
     * @param mal
     */
    public final void setMessageActions(final List<MessageAction> mal)
    {
        this.msg_actions = mal;
    }
    
    
    /**
     * Returns browser print actions for the current message.
     */
    public final List<MessageAction> getBrowserPrintActions()
    {
        return this.print_actions;
    }
    
    /**
     * Sets new browser print actions for the current message.
     * @param pmal
     */
    public final void setBrowserPrintActions(
                    final List<MessageAction> pmal)
    {
        this.print_actions = pmal;
    }
    

    /**
     * Tests whether the action is a browser print action.
     */
    public final boolean isPrintAction(final MessageAction ma)
    {
        // A null print action list means no action counts as a print action.
        if (ma == null || this.print_actions == null) {
            return false;
        }
        return this.print_actions.contains(ma);
    }


    /**
     * UI support for testing whether the given action needs confirmation.
     * @param mps current state of the message, can be {@code null}
     * @param act action to test, can be {@code null}
     * @return {@code true} if the state and action are both non-{@code null}
     *  and the action is marked to require confirmation
     */
    public static final boolean isConfirmedAction(final MsgPState mps,
                                                  final MessageAction act)
    {
        // The state is only checked for null; the answer comes from the action alone.
        if (mps == null || act == null) return false;
        return act.isConfirmationRequired();
    }


    /**
     * UI support for testing whether the given action is a browser print
     * action.
     * @param mps current state of the message, can be {@code null}
     * @param act action to test, can be {@code null}
     * @return {@code true} if the state and action are both non-{@code null}
     *  and the action is one of the browser print actions of the state
     */
    public static final boolean isPrintAction(final MsgPState mps,
                                              final MessageAction act)
    {
        if (mps == null || act == null) return false;
        return mps.isPrintAction(act);
    }


    /**
     * Returns the setting whether the given action is an action for
     * discarding the changes made so far.
     * @return {@code true} when the states, the action and the session
     *  are not {@code null} and the action is an discard action and
     *  discarding requires confirmation, {@code false} otherwise
     */
    public static final boolean isDiscardAction(final MsgPState mps,
                                                final MessageAction act)
    {
        // A session must be present before the discard flag is consulted. getFlags() is never null
        // here, because the constructor requires flags and there is no setter.
        if (mps == null || mps.getMPSession() == null
            || act == null
            || !act.isDiscardChanges())
        {
            return false;
        }
        return mps.getFlags().isConfirmDiscard();
    }
    
    
    /**
     * Returns the current flags controlling the behaviour of the UI.
     */
    public final Flags getFlags()
    {
        return this.ui_flags;
    }


    /**
     * Returns the page title.
     * @return the formatted HTML page title, the content of the &lt;title&gt;
     *  element
     */
    public final String getPageTitle()
    {
        return this.page_title;
    }

    /**
     * Sets a new page title.
     * @param title
     */
    public final void setPageTitle(final String title)
    {
        this.page_title = title;
    }
    

    /**
     * UI support for retrieving a header field value.
     * @return the header field's value, or {@code null} if the field, the
     *  state or its context is {@code null}
     */
    public final static String getHeaderFieldValue(final MsgPState mps,
                                                   final HeaderField hf)
    {
        // Any missing link in the chain yields null instead of an exception.
        if (hf == null || mps == null || mps.getMPContext() == null) {
            return null;
        }
        return mps.getMPContext().getHeaderFieldValue(hf);
    }


    /**
     * UI support for retrieving flags from header fields.
     * @return value of the requested flag on an existing header field,
     *  {@code false} if the header field is {@code null}, the key is
     *  unknown or the flag is not set
     */
    public final static boolean isHeaderFieldFlagged(final HeaderField hf,
                                                     final char ch)
    {
        if (hf == null) {
            return false;
        }
        // An unknown flag character maps to no flag and yields false.
        final HeaderFieldFlag flag = HeaderFieldFlag.forKey(ch);
        if (flag == null) {
            return false;
        }
        return hf.isSet(flag);
    }


    /**
     * Returns the current parsability of the current message.
     * @return the current state of parsability, or {@code PARSABLE} if
     *  {@link #parse_ability} is {@code null}
     */
    public final Parsability getParsability()
    {
        return this.parse_ability != null ? this.parse_ability: Parsability.PARSABLE;
    }

    /**
     * Setting null makes getParsability() report PARSABLE again.
     */
    public final void setParsability(final Parsability party)
    {
        this.parse_ability = party;
    }


    public final UMState getUnparsableState()
    {
        return this.unpar_state;
    }
    
    public final void setUnparsableState(final UMState ums)
    {
        this.unpar_state = ums;
    }


    public final MessageEditChecker getChecker()
    {
        return this.msg_edit_checker;
    }

    public final void setChecker(final MessageEditChecker checker)
    {
        this.msg_edit_checker = checker;
    }


    public final int getCommentLimit()
    {
        return this.comment_limit;
    }

    public final void setCommentLimit(final int maxlen)
    {
        this.comment_limit = maxlen;   
    }


    /**
     * Does not block; returns false at once if another thread holds the lock. Because the lock is
     * reentrant, the holding thread succeeds again and then needs one unlock per success.
     */
    public final boolean tryLockState()
    {
        return this.state_lock.tryLock();
    }

    public final void unlockState()
    {
        // Must be called only by the thread that got true from tryLockState(); otherwise
        // ReentrantLock throws IllegalMonitorStateException.
        this.state_lock.unlock();
    }

    
    /**
     * Sets the exit link of the presentation state.
     * @param link new link, may be {@code null}
     * @see #getExitLink()
     */
    public void setExitLink(final String link)
    {
        this.exit_link = link;
    }

    /**
     * Returns the exit link of the presentation state - see {@link #setExitLink}.
     * @return link or {@code null} if not defined
     */
    public String getExitLink()
    {
        return this.exit_link;
    }
    
    
    /**
     * Returns the flag whether the page should be unlocked on quit.
     */
    public final boolean isUnlockOnQuit()
    {
        // Fixed at construction and cannot change afterwards.
        return this.unlock_on_quit;
    }


    /**
     * Sets a new value for the validated flag.
     * @param validated {@code true} if the message content has
     *  successfully passed the validation
     */
    public void setValidated(final boolean validated)
    {
        this.is_validated = validated;
    }

    /**
     * Tests the value of the validation flag.
     * @return {@code true} if the message is marked to have successfully
     *  passed the validation. However, this does not necessarily reflect the
     *  current field values, since values may have been modified since.
     */
    public boolean isValidated() 
    {
        return this.is_validated;
    }


    /**
     * Returns Receivables Management data found for the current message
     * during checking the message.
     */
    public final RmCheckData getRmCheckData()
    {
        return this.rmcheck_data;
    }

    /**
     * Sets Receivables Management data found for the current message
     * during checking the message.
     * @param rmcd
     */
    public void setRmCheckData(final RmCheckData rmcd)
    {
        this.rmcheck_data = rmcd;
    }
    
    
    public final LAddrSelection getLAddrSelection()
    {
        return this.laddr_selection;
    }
    
    public final void setLAddrSelection(final LAddrSelection las)
    {
        this.laddr_selection = las;
    }


    /**
     * Returns the MQ message ID.
     * @return {@code null} if not available
     */
    public final String getMQMsgID()
    {
        return this.mq_msg_id;
    }

    /**
     * Sets the MQ message ID.
     * @param str can be {@code null}
     */
    public void setMQMsgID(final String str)
    {
        this.mq_msg_id = str;
    }



    /**
     * Tests whether the ou_dispname is set (explicitly) or not. If so,
     * return that value. Else return the ou name.
     * @return the name of the owner OrgUnit of the loaded message
     */
    public final String getOUDisplayName()
    {
        // An explicitly set name, even an empty one, takes precedence. Setting null reverts to the
        // org unit name, which is read from the message on every call.
        return this.ou_dispname != null ? this.ou_dispname
                                        : this.message_mo.getOrgUnitID().getName();
    }


    /**
     * @param oudn can be {@code null}
     */
    public void setOUDisplayName(final String oudn)
    {
        this.ou_dispname = oudn;
    }

}
