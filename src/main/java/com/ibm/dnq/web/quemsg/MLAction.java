/*
 * Builds and parses action links for the queue message list. Each link is a path whose first
 * element names an ActionType and is rendered by the injected UrlGenerator. An access-queue link
 * adds the instance name, org unit name and queue string ID in that order, and parseAction reads
 * them back by the same positions. It turns them into IDs through ModelBuilder.SID. Change-queue
 * and submit-list links carry only the action element, and parsing them yields an Event with null
 * IDs.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates and parses the action links of the queue message list.
 */
public final class
MLAction
  {

    // Action Events
    // --------------------------------------------------------------------------

    /** Action kinds, each identified by its first path element. */
    public static enum ActionType
     {
      /**
       * Each path element must be distinct, because the lookup map below is keyed by it and a
       * duplicate would make the later constant hide the earlier one in forPathElement.
       */
      ACCESS_QUEUE ( "q" ),
      VISIT_QUEUE  ( "v" ),
      CHANGE_QUEUE ( "c" ),
      SUBMIT_LIST  ( "s" );

      private final String path_element;

      private static final Map<String,ActionType> pe_to_action;
      /**
       * An enum's static initializer runs after all constants are constructed, so values() and
       * getPathElement are usable here.
       */
      static
       {
        Map<String,ActionType> tmp = new HashMap<String,ActionType>();
        for ( ActionType act : ActionType.values() )
          tmp.put( act.getPathElement(), act );
        pe_to_action = Collections.unmodifiableMap( tmp );
       }

      ActionType(String pathElement)
       {
        this.path_element = pathElement;
       }

      public final String getPathElement()
       { return this.path_element; }

      /**
       * Returns null for any element that maps to no constant, including null, which parseAction
       * treats as an unparseable action.
       */
      public static final ActionType forPathElement( String pathElement )
       { return pe_to_action.get( pathElement ); }
     }

    /** Parsed action with its target instance, org unit and queue. */
    public static final class Event
     {
      private final ActionType action_type;
      private final InstanceID inst_id;
      private final OrgUnitID ou_id;
      private final QueueID queue_id;

      /**
       * Only parseAction, within this class, builds events, filling the IDs only for ACCESS_QUEUE
       * and VISIT_QUEUE.
       */
      protected Event(ActionType actionType, InstanceID instId, OrgUnitID ouId, QueueID queueId) {
        this.action_type = actionType;
        this.inst_id     = instId;
        this.ou_id       = ouId;
        this.queue_id    = queueId;
      }

      public final ActionType getType() { return this.action_type; }
      public final InstanceID getInstanceID() { return this.inst_id; }
      public final OrgUnitID getOrgUnitID() { return this.ou_id; }

      public final QueueID getQueueID()
       { return this.queue_id; }

      @Override
      public final String toString()
       {
        // Missing IDs leave empty segments, e.g. a submit event prints as
        // "MLAction.Event:SUBMIT_LIST///".
        StringBuilder     strb = new StringBuilder(120);
        strb.append( "MLAction.Event:" ).append(this.action_type).append('/');
        if ( this.inst_id!=null ) strb.append( this.inst_id.getName() );
        strb.append('/');
        if ( this.ou_id!=null ) strb.append( this.ou_id.getName() );
        strb.append('/');
        if ( this.queue_id!=null ) strb.append( this.queue_id.toStringID() );
        return( strb.toString() );
       }
     }

    // Instance
    // --------------------------------------------------------------------------

    private final MLState ml_state;
    private final UrlGenerator url_generator;

    public
    MLAction( MLState mlstate, UrlGenerator urlgen )
     {
      super();
      // Calling getClass forces an immediate NullPointerException for a null argument, so a bad
      // object is never built.
      mlstate.getClass(); // NPE
      urlgen.getClass(); // NPE
      this.ml_state      = mlstate;
      this.url_generator = urlgen;
     }

    // action link generation
    // --------------------------------------------------------------------------

    public final String getLinkAccessQueue( QueueMO queue )
     {
      queue.getClass(); // NPE
      // The element order must match parseAction, which reads the instance from position 1, the
      // org unit from 2 and the queue from 3.
      return( this.url_generator.generateUrl( new String[]{
        ActionType.ACCESS_QUEUE.getPathElement(),
        queue.getInstanceID().getName(),
        queue.getOrgUnitID().getName(),
        queue.getID().toStringID()
       } ) );
     }

    /**
     * Lets callers that hold only a reference produce the link; a null reference throws
     * NullPointerException.
     */
    public static final String getLinkAccessQueue( MLAction mlaction_ref, QueueMO queue )
     { return mlaction_ref.getLinkAccessQueue(queue); }

    public final String getLinkSubmitList()
     {
      return( this.url_generator.generateUrl( new String[]{ ActionType.SUBMIT_LIST.getPathElement() } ) );
     }

    /** Static variant. */
    public static final String getLinkSubmitList( MLAction mlaction_ref )
     { return( mlaction_ref.getLinkSubmitList() ); }

    public final String getLinkChangeQueue()
     {
      return( this.url_generator.generateUrl( new String[]{ ActionType.CHANGE_QUEUE.getPathElement() } ) );
     }

    /** Static variant. */
    public static final String getLinkChangeQueue( MLAction mlaction_ref )
     { return( mlaction_ref.getLinkChangeQueue() ); }

    // action params parsing
    // --------------------------------------------------------------------------

    /**
     * @param action
     *    The path info part of the action URI.
     */
    public static final Event parseAction( String action )
     {
      // Null, empty or one-character input such as "/" has nothing after the leading slash, so it
      // gives null.
      if ( action==null || action.length()<2 ) return(null);
      // skip first '/' and split
      String [] arr = action.substring(1).split("/");
      // split drops trailing empty strings, so e.g. "//" splits "/" into an empty array and is
      // rejected here.
      if ( arr.length<1 ) return(null);
      // For "/q/I1/OU1/Q1" the array is ["q","I1","OU1","Q1"] and "q" maps to ACCESS_QUEUE.
      ActionType at = ActionType.forPathElement(arr[0]);
      if ( at==null ) return(null);
      Event result = null;
      // split the rest
      switch ( at )
       {
        case ACCESS_QUEUE:
        case VISIT_QUEUE:
          // Fewer than four elements, e.g. "/q/I1/OU1", leave result null so the method returns
          // null; elements past the fourth are ignored.
          if ( arr.length>3 )
           {
            InstanceID inid = ModelBuilder.SID.getInstanceID( arr[1] );
            OrgUnitID  ouid = ModelBuilder.SID.getOrgUnitID( arr[2] );
            QueueID     qid = ModelBuilder.SID.getQueueID( arr[3] );
            result = new Event( at, inid, ouid, qid );
           }
          break;
        // CHANGE_QUEUE and SUBMIT_LIST carry no IDs, so any further path elements are ignored.
        default:
          result = new Event( at, null, null, null );
       }
      return result;
     }

  }
