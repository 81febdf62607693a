package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Generates the links for the message presentation actions and parses them back.
 */
public final class MsgPAction
{
//----- Version Information --------------------------------------------------------------------
       private static final String COPYRIGHT = "";
//----- Types ----------------------------------------------------------------------------------
       
 /** Different type of user actions that the message presentation system can accept. */
 public static enum ActionType
 {
  SUBMIT_FORMED   ("f"),     /**< Submit from the formed UI. */
  SUBMIT_FLAT     ("t"),     /**< Submit from the flat UI. */
  SUBMIT_CONTEXT  ("c"),     /**< Submit for context editing. */
  SUBMIT_HISTORY  ("h"),     /**< Submit for the history view. */
  OPEN_PRINT      ("p");     /**< Open the print output. */
  
  private static final String COPYRIGHT = "";  
   
  /** The path element for this ActionType. */
  private final String path_element;
 
  /** Map of path elements to ActionTypes. */
  private static final Map<String,ActionType> pe_to_action;
  /**
   * Runs after all constants exist, so values() is complete. Path elements must be unique, or a
   * later constant overwrites an earlier one in the map.
   */
  static
  {
   final Map<String,ActionType> pe2a = new HashMap<>();
   for(ActionType at: ActionType.values())
   {
    pe2a.put(at.getPathElement(),at);
   }
   pe_to_action = Collections.unmodifiableMap(pe2a);
  }//initialize map
  
  /** Create an ActionType.
  
      @param   pe  The path element associated with the type. */
  private ActionType(String pe)
  {
   this.path_element = pe;
  }
  
 /** Get the path element for this ActionType. */  
 public final String getPathElement()
 {
  return this.path_element;
 }

 /** Get the ActionType for a path element.
 
     @param   pe  The path element to translate, may be null/empty.
     
     @return The matching ActionType or null if none match. */
 public static final ActionType forPathElement(String pe)
 {
  // A null or unknown path element returns null, since HashMap allows a null key lookup.
  return pe_to_action.get(pe);
 }
 
 }//enum  ActionType
 
 /** A message presentation user action event. */
 public static final class Event
 {
  /** The type of action that this is. */
  private final ActionType action_type;
  
  /** Create an Event.
  
      @param   at  An ActionType, not a null. */
  protected Event(ActionType at)
  {
   // at is not checked here. getType relies on callers passing non-null, as parseAction does.
   this.action_type = at;
  }
  
 /** Get the type of this event.
 
     @return The ActionType, never null. */
 public final ActionType getType()
 { 
  return this.action_type;
 }

 /** Get a human-readable description of this object.
 
     @return A human-readable String. */
 public final String toString()
 {
  final StringBuilder sb = new StringBuilder(120);
  sb.append("MsgPAction.Event:").append(this.action_type);
  return sb.toString();
 }
 
 }//class Event
 
//----- Instance Variables ---------------------------------------------------------------------

 /** The shared state for the page being presented. */
 private final MsgPState      msgp_state;
 
 /** The object used to generate the base for URLs for sending form-data to the presentation
     servlet. */
 private final UrlGenerator   url_generator;

//----- Construction ---------------------------------------------------------------------------

 /** Create a MsgPAction for processing HTTP requests that return the results of 
     a message presentation.
 
     @param   mps     The MsgPState that describes the form data to be submitted,
                      cannot be null.
     @param   urlgen  An object used to generate the base of the URLs used for the 
                      form submissions, cannot be null. */
 public MsgPAction(final MsgPState mps,
                   final UrlGenerator urlgen)
 {
  // getClass() forces a NullPointerException now rather than when the first link is generated.
  mps.getClass();
  urlgen.getClass();
  this.msgp_state = mps;
  this.url_generator = urlgen;
 }//construction

//----- Executable methods ---------------------------------------------------------------------

 /** Get the parameter name informaton. */
 public final MsgPParams.ParamNames getParamNames()
 {
  return MsgPParams.NAMES;
 }

    /** Get the URL for submitting the results of a formed UI.
    
        @return The URL. */
    public final String getLinkSubmitFormed()
    {
	 // Every link is a single path element, the one parseAction reads back.
	 return this.url_generator.generateUrl(new String[]{ActionType.SUBMIT_FORMED.getPathElement()});
    }

    /** Get the URL for submitting the results of a flat UI.
    
        @return The URL. */
    public final String getLinkSubmitFlat()
    {
	 return this.url_generator.generateUrl(new String[]{ActionType.SUBMIT_FLAT.getPathElement()});
    }

    /** Get the URL for starting context editing.
    
        @return The URL. */
    public final String getLinkSubmitContext()
    {
	 return this.url_generator.generateUrl(new String[]{ActionType.SUBMIT_CONTEXT.getPathElement()});
    }

     /** Get the URL for the history view.
     
         @return the URL. */
     public final String getLinkSubmitHistory()
     {
      return this.url_generator.generateUrl(new String[]{ActionType.SUBMIT_HISTORY.getPathElement()});
     }

 /** Get the URL for printing.
 
     @return the URL. */
 public final String getLinkOpenPrint()
 {
  return this.url_generator.generateUrl(new String[]{ActionType.OPEN_PRINT.getPathElement()});
 }

//---- Static methods ---------------------------------------------------------------------------

  /** Parse the action from a request path such as "/f".
  
      @return The Event, or null if the path names no known action. */
  public static final Event parseAction(final String path)
  {
   final Event result;
   // The first character is dropped without checking that it is '/'. "/f" gives "f"; "/f/x" uses
   // only "f"; "//f" gives "" first and so returns null.
   if ((path == null) || (path.length()<2))
   {
    return null;
   } 
   final String[] fields = path.substring(1).split("/");
   // For "//" the remainder "/" splits to an empty array, because trailing empty strings are
   // removed.
   if (fields.length<1)
   {
    return null;
   } 
   final ActionType at = ActionType.forPathElement(fields[0]);
   if (at == null)
   {
    return null;
   } 
   result = new Event(at);
   return result;
  }//parseAction
 
}//MsgPAction
