package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.HistorySection;
import com.ibm.dnq.comibmdniheader.dnqer.ERFunction;
import com.ibm.dnq.comibmdniheader.dnqer.ERUserAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Scans the history section of a ComIbmDniHeader for the users that worked on a message.
 */
public class HistoryScanner
{
//----- Class Variables -------------------------------------------------------------------
      private static final String CLS = HistoryScanner.class.getName();
      private static final Logger LOGGER = Logger.getLogger(CLS);
//----- Local Classes ---------------------------------------------------------------------


 /** The various modes in which a history scan can operate. */
  public static enum ScanMode
  {
   NONE,     /**< No scan required. */
   NORMAL,   /**< Stops at the most recent entry in which the message was created
                  or edited and submitted. */
   ELEPHANT, /**< Scans the whole history. */
  };//enum ScanMode
//----- Instance Variables ----------------------------------------------------------------
 
 protected final ComIbmDniHeader cid_header;
 
//----- Construction/Destruction ----------------------------------------------------------

 /** Create a HistoryScanner.
 
     @param   cidhdr  The ComIbmDniHeader containing the message history. */
 public HistoryScanner(ComIbmDniHeader cidhdr)
 {
  // Rejected at construction so scans never need to test the header.
  if (cidhdr == null)
  {
   throw new NullPointerException("ComIbmDniHeader");
  }
  this.cid_header = cidhdr;
 }//construction
   
//----- Executable methods ----------------------------------------------------------------
    
 /** Scan for users in the ComIbmDniHeader that have created or modified the message.

     @param   sm  The scanning mode to be used.
     
     @return A list of users, or an empty list if none. The list
             is not weeded for duplicates. */
 public List<String> scanForUsers(ScanMode sm)
 throws LocException
 {
  if (sm == null)
  {
   throw new NullPointerException("HistoryScanner.ScanMode");
  }
  List<String> result = null;
  
  // NONE returns an immutable empty list without reading the header, so callers must not add to
  // the result.
  if (sm == ScanMode.NONE)
  {
   return Collections.emptyList();
  }
  // A missing history section or element yields the same immutable empty list.
  final HistorySection hisec = this.cid_header.getHistorySection();
  final Element hisel = (hisec != null) ? hisec.getElement() : null;
  if (hisel == null)
  {
   result = Collections.emptyList();
  }
  else
  {
   result = findUsers(hisel,sm);
  }
  return result;
 }//scanForUsers
 
 /** Search for all HistoryEntry elements under the given history element
     and return all user identifiers within them. 
     
     This does not check for duplicates. The entries are visited from last to first.
     
     @param   base  The History element containing HistoryEntry elements.
     @param   sm    The scanning mode to be used.
     
     @return A list of user identifiers, possibly empty and never null. */
 protected List<String> findUsers(final Element base, final ScanMode sm)
 {
  if (base == null)
  {
   throw new NullPointerException("Element::History");
  }
  if (sm == null)
  {
   throw new NullPointerException("HistoryScanner.ScanMode");
  }  
  if (sm == ScanMode.NONE)
  {
   return Collections.emptyList();
  }
  final List<String> result = new ArrayList<>();
  /* Traverse backwards so that the most recent entries are seen first. */
  Node child = base.getLastChild();
  // Walks from last to first child. Text nodes and elements other than HistoryEntry are skipped.
  while (child != null)
  {
   if (child.getNodeType() == Node.ELEMENT_NODE)
   {
    if ("HistoryEntry".equals(child.getNodeName()))
    {
     boolean more = findUserInEntry((Element)child,sm,result);
     if (!more)
     {
      /* Stop the scan. */
      child = null;
     }      
    }//if history entry
   }//if element
   // child is nulled to stop the scan, hence the guard before getPreviousSibling.
   child = (child!=null) ? child.getPreviousSibling() : null;
  }//for each entry
  return result;
 }//findUsers

 /** Find the user of one ComIbmDniHeader history entry and add it to the list
     if it applies.
     
     @return True if the scan should go on with the next entry. */
 protected boolean findUserInEntry(Element entry,
                                   ScanMode sm,
                                   List<String> users)
 {
  if (entry == null)
  {
   throw new NullPointerException("Element::HistoryEntry");
  }
  if (sm == null)
  {
   throw new NullPointerException("HistoryScanner.ScanMode");
  }  
  if (users == null)
  {
   throw new NullPointerException("List::users");
  }
  if (sm == ScanMode.NONE)
  {
   return false;
  }
  /* Scan the entry for content */
  String user        = null;
  String component   = null;
  String service     = null;
  String function    = null;
  String useraction  = null;
  
  Node fels = entry.getFirstChild();
  // If a child name repeats within an entry, the last one wins.
  for(Node child=fels; child!=null; child=child.getNextSibling())
  {
   if (child.getNodeType() == Node.ELEMENT_NODE)
   {
    if ("UserId".equals(child.getNodeName()))
    {
     user = child.getTextContent();
    }
    else
    if ("Component".equals(child.getNodeName()))
    {
     component = child.getTextContent();
    }
    else
    if ("Service".equals(child.getNodeName()))
    {
     service = child.getTextContent();
    }
    else
    if ("Function".equals(child.getNodeName()))
    {
     function = child.getTextContent();
    }
    else
    if ("UserAction".equals(child.getNodeName()))
    {
     useraction = child.getTextContent();
    }
   }//if element
  }//for each child
   
  /* Only a complete entry tells whether its user applies. */
  if ((user != null) && (component != null)
      && (service != null)
      && (function != null))
  {
   // Among complete entries, only DNQ/ER ones can contribute a user, and then only for the
   // combinations in includeUserFor. useraction may be null and still counts as complete.
   if ("DNQ".equals(component) 
       && "ER".equals(service)
       && includeUserFor(function,useraction))
   {
    users.add(user);
   }
   boolean proceed = true;
   // The stop test does not check component or service. In NORMAL mode any complete create or edit
   // entry with a submit action ends the scan, after its user was possibly added above.
   if ((sm == ScanMode.NORMAL)
       &&
        ( ERFunction.CREATE.getValue().equals(function)
          || 
          ERFunction.EDIT.getValue().equals(function)
        )
       && ERUserAction.SUBMIT.getValue().equals(useraction)
      )
   {
    proceed = false; /* normal mode stops as soon as it finds a submitter for the message */
   }
   return proceed;
  }//if history entry completed
  else
  {
   // Incomplete entry, still capture the user
   if ((user != null) && (!"".equals(user)))
   {
    // Incomplete entries add any non-empty user, whatever the function or action.
    users.add(user);
   }
   if (LOGGER.isLoggable(Level.FINE))
   {
    final StringBuilder sb = new StringBuilder(120);
    sb.append("incomplete history entry:")
      .append(" user=").append(user)
      .append(" component=").append(component)
      .append(" service=").append(service)
      .append(" function=").append(function);
    LOGGER.logp(Level.FINE, CLS, "findUserInEntry", sb.toString());
   }
  }//else incomplete
  // Incomplete entries never stop the scan, even in NORMAL mode.
  return true;
 }//findUserInEntry

 /** Based on history entry function and user action, determine if it is one of the
     applicable categories. */
 protected boolean includeUserFor(final String function, 
                                  final String useraction)
 {
  // Three accepted groups: list with copy or move; create or edit with submit or save; authorize,
  // double authorize or retype with accept or reject.
  if( ERFunction.LIST.getValue().equals(function)
      &&
          (ERUserAction.COPY.getValue().equals(useraction)
           || 
           ERUserAction.MOVE.getValue().equals(useraction))
       )
  {
   return true;
  }
  if ((ERFunction.CREATE.getValue().equals(function)
       ||
       ERFunction.EDIT.getValue().equals(function))
      &&
      (ERUserAction.SUBMIT.getValue().equals(useraction)
       || 
       ERUserAction.SAVE.getValue().equals(useraction))
     )
  {
   return true;
  }
  if ((ERFunction.AUTHORIZE.getValue().equals(function)
       ||
       ERFunction.DOUBLE_AUTHORIZE.getValue().equals(function)
       ||
       ERFunction.RETYPE.getValue().equals(function))
      &&
      (ERUserAction.ACCEPT.getValue().equals(useraction)
       || 
       ERUserAction.REJECT.getValue().equals(useraction))
     )
  {
   return true;
  }
  return false;
 }
 
}//HistoryScanner
