/*
 * Holds the serializable, per-session state of the queue message list. It stores the queue, table
 * columns, the supported message/batch/button actions, the user's security actions, the current
 * message list and its timestamp, and the IDs of marked messages. The timestamp is kept as a long,
 * and a Date for it is built lazily into a transient cache that setMessageList resets. The
 * marked-message set is created on first mark and cleared by dropping it, with null read as empty.
 * The static helpers return false on null input instead of throwing.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.Action;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Interactive state of the queue message list.
 */
public class
MLState
implements Serializable
  {

    // Instance
    // --------------------------------------------------------------------------

    /** Simple flag name to lookup instance, for example, in FacesContext. */
    public static final String LOOKUP_KEY = MLState.class.getName();

    // member fields
    private QueueMO queue_mo;
    private List<MLColumn> table_columns;
    private MLSupportedActions.MessageActionInfo action_info;
    private EnumSet<Action> security_actions;
    private List<MInfo> message_list;
    /**
     * Zero means no timestamp, and getTimestampDate then returns null.
     */
    private long msglist_timestamp; // in milliseconds since epoch
    /**
     * Transient cache of the timestamp as a Date; after deserialization it is rebuilt from the
     * long on first access.
     */
    private transient Date msglist_tsdate;
    /**
     * Null until the first markMessage call and again after clearMarkedMessages; getMarkedMessages
     * reads null as an empty set.
     */
    private Set<MessageID> marked_messages;

    public
    MLState()
     {
      super();
     }

    // getters and setters
    // -------------------------

    public final QueueMO getQueue()
     { return this.queue_mo; }

    public final void setQueue( QueueMO mqueue )
     { this.queue_mo = mqueue; }

    public final List<MLColumn> getColumns()
     { return this.table_columns; }

    public final void setColumns( List<MLColumn> columns_list )
     {
      this.table_columns = columns_list;
     }

    public final MLSupportedActions.MessageActionInfo getActionInfo()
     { return this.action_info; }

    public final void setActionInfo( MLSupportedActions.MessageActionInfo actionInfo )
     { this.action_info = actionInfo; }

    // effective, per-user authorized security actions for queue
    public final EnumSet<Action> getSecurityActions() {
      return this.security_actions;
    }

    public final void setSecurityActions( EnumSet<Action> actions ) {
      this.security_actions = actions;
    }

    public final List<MInfo> getMessageList()
     { return this.message_list; }

    public final long getTimestamp()
     { return this.msglist_timestamp; }

    public final Date getTimestampDate()
     {
      Date result = this.msglist_tsdate;
      // Builds the Date only when none is cached and a non-zero timestamp exists, then caches it,
      // so repeated calls return the same object.
      if ( result==null && this.msglist_timestamp!=0 )
       { result = new Date( this.msglist_timestamp ); this.msglist_tsdate = result; }
      return result;
     }

    public final void setMessageList( List<MInfo> list_msgs, long ts )
     {
      this.message_list    = list_msgs;
      this.msglist_timestamp = ts;
      // Dropping the cached Date makes the next getTimestampDate call reflect the new timestamp
      // instead of the previous list's.
      this.msglist_tsdate    = null;
     }

    // marked messages set

    public final Set<MessageID> getMarkedMessages()
     {
      // When a set exists it is returned as stored, so changes to it change this state; otherwise
      // an immutable empty set is returned.
      Set<MessageID> result = this.marked_messages;
      if ( result==null )
       result = Collections.emptySet();
      return result;
     }

    public final void clearMarkedMessages()
     {
      this.marked_messages = null;
     }

    public final void markMessage( MessageID msgid )
     {
      // Allocates the set lazily so a state with no marks carries no set.
      if ( this.marked_messages==null )
       this.marked_messages = new HashSet<MessageID>();
      this.marked_messages.add(msgid);
     }

    public final void unmarkMessage( MessageID msgid )
     {
      // With no set allocated there is nothing to remove, so the call is a no-op.
      if ( this.marked_messages==null )
       return;
      this.marked_messages.remove(msgid);
     }

    public static final boolean isMessageMarked( MLState mlstate, MessageID msgid )
     {
      // A null state or null ID gives false rather than throwing.
      return( mlstate!=null && msgid!=null ?
              mlstate.getMarkedMessages().contains(msgid)
              :
              false );
     }

    // buttons actions logic
    // -------------------------

    /**
     * Test whether the button with the given key is supported
     * (and thus rendered enabled).
     */
    public static final boolean isButtonEnabled( MLState mlstate, String key )
     {
      // Any missing piece, such as the state, key, action info or button set, disables the button.
      if ( mlstate==null || key==null )
       return(false);
      if ( mlstate.getActionInfo()==null )
       return(false);
      if ( mlstate.getActionInfo().getButtonActions()==null )
       return(false);
      // A key that matches no MLButton gives false.
      MLButton butt = MLButton.forKey(key);
      if ( butt==null ) return(false);
      return mlstate.getActionInfo().getButtonActions().contains(butt);
     }

  }
