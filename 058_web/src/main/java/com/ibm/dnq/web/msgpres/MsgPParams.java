package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.mpres.FormButton;
import com.ibm.dnq.mpres.ViewMode;
import com.ibm.dnq.util.Parameters;

import java.util.Iterator;

/**
 * Abstraction of parameters needed for processing code.
 */
public final class MsgPParams
{
//----- Version Information --------------------------------------------------------------------
       private static final String COPYRIGHT = "";
//----- Constants ------------------------------------------------------------------------------
       /** The prefix for all parameters that communicate view modes. */
       public static final String PARAM_PREFIX_VIEW_MODE     = "msgpf.viewmode.";
       /** The prefix for all parameters that communicate message actions. */
       public static final String PARAM_PREFIX_MESSAGE_ACTION= "msgpf.action.";
       /** The prefix for all parameters that communicate header field identifiers. */
       public static final String PARAM_PREFIX_HEADER_FIELD  = "msgpf.headerfield.";
/** The names of the presentation parameters communicated by a form. */
public static final ParamNames NAMES = new ParamNames();

//----- Types ----------------------------------------------------------------------------------

 /** Representation of some parameter names. */
 public static final class ParamNames
 {
  /**
   * Private, so NAMES is the only instance.
   */
  private ParamNames()
  {
  }
  
  /** The name for the instance identifier (pitch). */
  public final String getInstance()
  {
   // The instance id is sent twice, as pitch and as catch, under these two names.
   return "wf.InstanceID.pitch";
  }
  
 /** The name for the instance identifier sent again (catch). */
 public final String getInstanceAgain()
 {
  return "wf.InstanceID.catch";
 }
 
  /** The name for the message's comment field. */
  public final String getComment()
  {
   return "wf.Comment";
  }

    /** The name for the flat format field. */
    public final String getFlatFormat()
    {
	 return "wf.FlatFormat";
    }

 /** The name for the codeword answer. */
 public final String getCodewordWhich()
 {
  return "wf.cwd.Codeword";
 }

 /** The name for the codeword cancel field. */
 public final String getCodewordCancel()
 {
  return "wf.cwd.Cancel";
 }
 
}//class ParamNames

//----- Construction ---------------------------------------------------------------------------
 /** Not to be instantiated. */
 private MsgPParams()
 {
 }

//----- Types ----------------------------------------------------------------------------------

 /** The kind of submission that the presentation program has received. */
 public static enum SubmitType
 {
  UNKNOWN,    /**< Unrecognized submission. */
  VIEW_MODE,  /**< Submission for a change in view mode. */
  MESSAGE_ACTION, /**< Submission for a message action. */
  WEBFORM;    /**< Submission for a webform button. */
 }//enum SubmitType

//---------------------------------------------------------------------------------------------- 
/** A submission received by the presentation, together with its parameters. */
public static final class Event
{
    /** The type of the event. */
    private final SubmitType submit_type;
    
    /** The parameters with which this event occurs. */
    private final Parameters submit_params;
    
    /** The ViewMode for this event, iff this is a view mode change. */
    private final ViewMode view_mode;
    
    /** The MessageAction for this event, iff this is some message action change. */
    private final MessageAction msg_action;

    /** The FormButton for this event, iff this is a web form button submission. */
    private final FormButton form_button;

    /** @return the value of submit_type */
    public final SubmitType getType() { return this.submit_type; }

    /** @return the value of submit_params */
    public final Parameters getParams() { return this.submit_params; }

    /** @return the value of view_mode */
    public final ViewMode getViewMode() { return this.view_mode; }

    /** @return the value of msg_action */
    public final MessageAction getMessageAction() { return this.msg_action; }

    /** @return The form button for this event. */
    public final FormButton getFormButton() { return this.form_button; }

    /**
     * Creates an unknown submit event.
     * @param p the parameters for this event
     */
    public Event (final Parameters p)
    {
        // Each typed constructor fills only the field for its type. The others stay null, so
        // callers must check getType first.
        this (SubmitType.UNKNOWN, p, null, null, null, null);
    }

    /**
     * Creates a view mode change event.
     * @param p the parameters for this event
     * @param vm the view mode for this event
     */
    public Event (final Parameters p, final ViewMode vm)
    {
        this (SubmitType.VIEW_MODE, p, vm, null, null, null);
    }

    /**
     * Creates a message action event.
     * @param p the parameters for this event
     * @param ma the message action for this event
     */
    public Event (final Parameters p, final MessageAction ma)
    {
        this (SubmitType.MESSAGE_ACTION, p, null, ma, null, null);
    }

    /**
     * Creates a web form event.
     * @param p the parameters for this event
     * @param fb The form button.
     */
    public Event (final Parameters p, final FormButton fb)
    {
        this (SubmitType.WEBFORM, p, null, null, null, fb);
    }

    /**
     * Full constructor.
     * @param st the submit type
     * @param p the parameters
     * @param vm the view mode
     * @param ma the message action
     * @param fom not used
     * @param fb the form button
     */
    protected Event (final SubmitType st, final Parameters p, final ViewMode vm, final MessageAction ma, Object fom, final FormButton fb)
    {
        // The fom argument is accepted but never stored.
        submit_type = st;
        submit_params = p;
        view_mode = vm;
        msg_action = ma;
        form_button = fb;
    }
}//class Event

/** Get the parameter name for a view mode, or an empty String if none. */
public static final String getParamViewMode (ViewMode vmode)
{
    // A null view mode gives "", otherwise for example "msgpf.viewmode." plus the key.
    return vmode == null ? "" : PARAM_PREFIX_VIEW_MODE + vmode.getKey();
}

/** Get the parameter name for a message action, or an empty String if none. */
public static final String getParamMessageAction (MessageAction mact)
{
    return mact == null ? "" : PARAM_PREFIX_MESSAGE_ACTION + mact.getKey();
}//getParamMessageAction

/** Analyze the parameters and return the ``user action''. */
public static final Event interpretParams(final MsgPState mps,
                                   final Parameters params)
{
 // Precedence is view modes, then message actions, then form buttons, then UNKNOWN. The first
 // match wins, so a request with several names resolves to the earliest. mps and params must not
 // be null.
 Event result = null;

 /* Consider the various view modes and message actions. */

 if ((result == null) 
     && (mps.getViewModes() != null))
 {
  // Iterates in the order mps returns its view modes, which decides ties.
  Iterator<ViewMode> iter = mps.getViewModes().iterator();
  while ((result == null) && iter.hasNext())
  {
   ViewMode candidate = iter.next();
   if (params.containsName(getParamViewMode(candidate)))
   {
    /* A view mode was submitted. */
    result = new Event(params,candidate);
   }
  }
 }

 if ((result == null) 
     && (mps.getMessageActions() != null))
 {
  final Iterator<MessageAction> iter = mps.getMessageActions().iterator();
  while (result == null && iter.hasNext())
  {
   final MessageAction candidate = iter.next();
   if (params.containsName(getParamMessageAction(candidate)))
   {
    result = new Event(params,candidate);
   }//if
  }//while
 }//if

 /* Check for form button actions from web forms. */

 if ( result == null )
 {
     Iterator<String> iter = params.getNames ();
     while (result == null && iter.hasNext())
     {
      String param = iter.next();
      /* strip the coordinate suffix of image buttons */
      if (param.endsWith(".x") || param.endsWith(".y") || (param.endsWith(".z")))
      {
	   param = param.substring(0,param.length()-2);
      }
      // The first parameter name that maps to a button wins, in the order params.getNames() yields
      // them.
      FormButton fb = FormButton.fromName (param);
      if ( fb != null )
      {
       result = new Event (params, fb);
      }//if form button
     }//while
 }//if

 /* With no other choice, the submission is of UNKNOWN type. */
 if (result == null)
 {
  result = new Event(params);
 }//if
 return result;
}//interpretParams


/** Get the parameter name for a header field, or an empty String if none. */

public static final String getParamHeaderField(final HeaderField hf)
{
    // A null field gives "", otherwise the header field prefix plus its ID.
    return hf == null ? "" : PARAM_PREFIX_HEADER_FIELD + hf.getID();
}//getParamHeaderField
 
}//class MsgPParams
