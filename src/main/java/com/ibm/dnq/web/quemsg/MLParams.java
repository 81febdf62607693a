package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnq.util.Parameters;

import java.util.Iterator;
import java.util.List;

/**
 * Event info for the parsed Queue Messages List (View/Submit) parameters.
 */
public final class
MLParams
  {

    // Params enums and events
    // --------------------------------------------------------------------------

    /** Kind of submitted request. */
    public static enum SubmitType
     {
      UNKNOWN, MESSAGE_ACTION, BATCH_ACTION, BUTTON_ACTION
     }

    /** Interpreted submit request. */
    public static final class
    Event
     {
      private final SubmitType  submit_type;
      private final Parameters  submit_params;
      private final MAction         msg_action;
      private final MessageID             msg_id;
      private final List<MessageID>    batch_ids;
      private final MLButton          button_action;

      protected
      Event( SubmitType stype, Parameters params, MAction msgaction, MessageID msgid, List<MessageID> batchids, MLButton butt )
       {
        this.submit_type   = stype;
        this.submit_params = params;
        this.msg_action    = msgaction;
        this.msg_id        = msgid;
        this.batch_ids     = batchids;
        this.button_action = butt;
       }

      public final SubmitType getType()
       { return(this.submit_type); }

      public final Parameters getParams()
       { return(this.submit_params); }

      public final MAction getMAction()
       { return(this.msg_action); }

      public final MessageID getMessageID()
       { return(this.msg_id); }

      public final List<MessageID> getBatchIDs()
       { return(this.batch_ids); }

      public final MLButton getButton()
       { return this.button_action; }

      /** Event for SubmitType UNKNOWN */
      public
      Event( Parameters params )
       { this(SubmitType.UNKNOWN,params,null,null,null,null); }

      /** Event for SubmitType is MESSAGE_ACTION */
      public
      Event( Parameters params, MAction msgaction, MessageID msgid )
       { this(SubmitType.MESSAGE_ACTION,params,msgaction,msgid,null,null); }

      /** Event for SubmitType is BATCH_ACTION */
      public
      Event( Parameters params, MAction msgaction, List<MessageID> msgids )
       { this(SubmitType.BATCH_ACTION,params,msgaction,null,msgids,null); }

      /** Event for SubmitType is BUTTON_ACTION */
      public
      Event( Parameters params, MLButton button )
       { this(SubmitType.BUTTON_ACTION,params,null,null,null,button); }

     } // Event

    // Interpreter
    // --------------------------------------------------------------------------

    public static final String MSG_ACTION_PREFIX = "msg.action.";

    /**
     * Examine request parameters to determine which of the action to apply.
     * Returns the event describing submit type and action to perform.
     */
    public static final Event interpretParams( MLState mlstate, Parameters params )
     {
      // Button actions are checked before message actions, so a matching button wins. mlstate and
      // its action info must be non-null, or this throws an NPE.
      Event result = null;
      String param;

      // look into Button actions
      if ( result==null )
       if ( !mlstate.getActionInfo().getButtonActions().isEmpty() )
        {
         // The first button found in set iteration order decides the event.
         for ( MLButton butt : mlstate.getActionInfo().getButtonActions() )
          if ( params.containsName( param = butt.getKey() ) )
           {
            result = new Event(params,butt);
            break;
           }
        }

      // look into Message and Batch actions
      if ( result==null )
       {
        Iterator<String> iter = params.getNames();
        while ( result==null && iter.hasNext() )
         {
          param = iter.next();
          // remove trailing ".x", ".y" or ".z"
          if ( param.endsWith(".x") || param.endsWith(".y") || param.endsWith(".z") )
           param = param.substring( 0, param.length()-2 );

          // see if it is message action
          if ( param.startsWith(MLParams.MSG_ACTION_PREFIX) )
           {
            // Expected shape is "msg.action.<key>.<id>". For example, "msg.action.K.42.x" becomes
            // "K.42", giving key "K" and message ID 42.
            param = param.substring( MLParams.MSG_ACTION_PREFIX.length() );
            int dot = param.indexOf(".");
            // Names with no dot after the prefix carry no message ID and are skipped.
            if ( dot<0 ) continue; // while
            MAction mact = MAction.forKey( param.substring(0,dot) );
            MessageID mid = null;
            if ( mact!=null )
             {
              try {
                    long bigid;
                    // A non-numeric or out-of-range ID throws here, so the parameter is ignored
                    // and the search goes on.
                    bigid = Long.parseLong( param.substring(dot+1) );
                    mid = ModelBuilder.SID.getMessageID( bigid );
                  }
              catch ( NumberFormatException nfx )
               { mid = null; }
             }

            // build event
            if ( mact!=null && mid!=null )
             result = new Event( params, mact, mid );
           }
         }
       }

      // Never returns null: with no match the event is UNKNOWN.
      if ( result==null )
       result = new Event( params );
      return result;
     } // interpretParams

  }
