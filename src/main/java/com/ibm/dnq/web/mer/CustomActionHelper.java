package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LocMessageListImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper for processing and evaluating custom actions
 * and for finding out what's been configured as an 'action'
 * for a given queue.
 * 
 */
public class CustomActionHelper
{
   // logging stuff
     private static final String CLS =
        CustomActionHelper.class.getName();
     private static final Logger LOGGER =
        Logger.getLogger(CLS);
     
   // built-in business actions by configured key
     private static final Map<String,MessageAction> BUILTIN_ACTIONS_LIST;
     static
     {
        Map<String,MessageAction> builtin =
           new HashMap<String,MessageAction>();
        // Each key gets a "dnq." prefix so it can be matched directly against the keys configured
        // in a queue's action list. Keys must be unique; on a collision the later enum value
        // replaces the earlier one.
        for (BuiltinBusinessAction action : BuiltinBusinessAction.values())
           builtin.put("dnq." + action.getKey(), action);
        BUILTIN_ACTIONS_LIST =
          Collections.unmodifiableMap(builtin);
     }
     private static final Map<String,MsgPresAction> BUILTIN_ACTIONS_PRES;
     static
     {
        Map<String,MsgPresAction> builtin =
           new HashMap<String,MsgPresAction>();
        // In presentation, "dnq.submit" maps straight to SUBMIT. This means the label suffix
        // lookup in evaluateActionList only applies to the message list map.
        builtin.put("dnq.submit", MsgPresAction.SUBMIT);
        builtin.put("dnq.accept", MsgPresAction.ACCEPT);
        builtin.put("dnq.reject", MsgPresAction.REJECT);
        BUILTIN_ACTIONS_PRES = 
           Collections.unmodifiableMap(builtin);
     }
     
     /**
      * Context in which actions are evaluated.
      */
     public enum Context
     {
        MSG_LIST,
        MSG_PRES
     }
     
/**
 * Finds all of the business actions available on this queue.
 * This is used primarily by Message List.
 * 
 * @param toposvc topology service
 * @param qmo model queue object
 * @return zero or more actions
 * @throws LocException
 */
  public static List<MessageAction> getBusinessActions
                                       (TopologyService toposvc, QueueMO qmo)
                                    throws LocException
  {
   // sanity
     if (toposvc == null)
        throw new NullPointerException("TopologyService");
     if (qmo == null)
        throw new NullPointerException("QueueMO");
     
   // static business actions
     List<MessageAction> result = null;
     // Only main and draft queues get business actions. Note that the empty list returned here is
     // immutable, unlike the list evaluateActionList returns for the same case.
     if (MerUtil.isMainOrDraft(qmo))
     {
        EnumSet<BuiltinBusinessAction> allowed = BuiltinBusinessAction
                          .getDefaultActions(qmo.getID(),false);
        result = evaluateActionList(toposvc,qmo,Context.MSG_LIST,allowed);
     }
     else
     {  // non-business can't have business actions
        result = Collections.emptyList();
     }

     return result;
  }
  
/**
 * Evaluates the actions configured for the queue.
 * 
 * @param toposvc topology service
 * @param qmo model queue object
 * @param where context in which the actions are used
 * @param allowed in case of built-in actions, the allowed set to default to if there is none configured.
 * @return the evaluated actions
 * @throws LocException 
 */
  public static java.util.List<MessageAction> evaluateActionList(TopologyService toposvc,
                                                         QueueMO qmo,
                                                         Context where,
                                                         Collection<? extends MessageAction> allowed)
                                                  throws LocException
  {
   // sanity
     if (toposvc == null)
        throw new NullPointerException("TopologyService");
     if (qmo == null)
        throw new NullPointerException("QueueMO");
     if (where == null)
        throw new NullPointerException("CustomActionHelper.Context");
     if (allowed == null)
        throw new NullPointerException("List of allowed MessageAction");
     final String MTH = "evaluateActionList";
     LOGGER.entering(CLS,MTH,qmo);

     // Every list returned by evaluateActionList is a new mutable ArrayList with this much room
     // left for callers to append to.
     int         spare = 5; // extra list capacity

   // non-business queue has no business actions
     if (!MerUtil.isMainOrDraft(qmo))
     {
        LOGGER.exiting(CLS,MTH,"wrong queue type, no business actions");
        return new ArrayList<MessageAction>(spare);
     }

   // main queue supports custom and built-in actions
     QueueID      mainqid = ModelBuilder.ID.getQueueIDMain(qmo.getID());
     Queue       topoque = toposvc.getQueue
                                  (qmo.getOrgUnitMO(),mainqid);
     List<MessageAction> result = null;
     // When there is no topology queue or no configured list, the whole allowed set is returned in
     // its own iteration order. The require-open filter does nothing when topoque is null.
     if ((topoque == null) || (topoque.getActionList() == null))
     {  // default actions disposition
        result = new ArrayList<MessageAction>(allowed.size()+spare);
        result.addAll(allowed);
        // apply the "require open" setting
        if (where == Context.MSG_LIST)
           filterForRequireOpen(result,topoque);
        LOGGER.exiting(CLS,MTH,"default actions");
        return result;
     }

   // evaluate and look up the action objects
     List<String> actionlist = topoque.getActionList();
     if (LOGGER.isLoggable(Level.FINER))
        LOGGER.logp(Level.FINER,CLS,MTH,"actions: "+actionlist);
     LocMessageList locmsgs = new LocMessageListImpl();
     // The returned list is read by index below, so it must line up with actionlist. Slots for
     // built-in keys are never read. Problems only end up in locmsgs and are logged, not thrown.
     List<CustomAction> cusactions = toposvc
                                          .getCustomActions(qmo.getOrgUnitMO(),
                                                            actionlist,locmsgs);
     if (locmsgs.getMessages() != null)
        for (LocMessage lm: locmsgs.getMessages())
        {
           LogUtil.log(LOGGER,CLS,MTH,lm);
        }
     Map<String,? extends MessageAction> known = null;
     switch (where)
     {
     case MSG_LIST:
         known = BUILTIN_ACTIONS_LIST;
         break;
     case MSG_PRES:
        known = BUILTIN_ACTIONS_PRES;
        break;
     // This can only be reached if Context gains a value that is not handled here.
     default:
        throw new IllegalArgumentException("CustomActionHelper.Context: "+where);
     }
     result = new ArrayList<MessageAction>(actionlist.size()+spare);
     for (int i=0;i<actionlist.size();i++)
     {
        String key = actionlist.get(i);
        if (key.startsWith("dnq."))
        {  // built-in action
           if (LOGGER.isLoggable(Level.FINEST))
              LOGGER.logp(Level.FINEST,CLS,MTH,"built-in action: "+key);
           MessageAction mact = known.get(key);
           // A plain "dnq.submit" resolves to the "V" variant when the queue allows editing and to
           // the "A" variant otherwise. For example, "dnq.submit" becomes "dnq.submitV".
           if ((mact == null) &&
               key.equals("dnq.submit"))
           {  // inject the label part as needed
              String suffix = MerUtil.allowsEdit(qmo) ? "V" : "A";
              mact = known.get(key+suffix);
           }
           // A built-in action must be both known and in the allowed set. The result keeps the
           // configured order, not the order of allowed.
           if ((mact != null) && allowed.contains(mact))
              result.add(mact);
           else
           if ((qmo.getID().getPurpose() != QueuePurpose.RETYPE) ||
               !key.equals("dnq.accept"))
           {               
              MessageConst mc = (mact != null) ? MerWebMessages.BUILTIN_ACTION_NOT_ALLOWED_3
                                               : MerWebMessages.BUILTIN_ACTION_UNKNOWN_3;
              LocMessage lm = new LocMessageImpl(mc,new Object[]{key,
                                                                 qmo.getID().getName(),
                                                                 qmo.getOrgUnitID().getName()});
              LogUtil.log(LOGGER,CLS,MTH,lm);
           }
        }
        else
        {  // custom action
           CustomAction ca = cusactions.get(i);
           // A custom action that could not be found is left out. Its problem was already reported
           // through locmsgs.
           if (ca != null)
           {
              result.add(new CustomMessageAction(ca));
              // The action is still offered, but the warning records that its validation will not
              // happen on a queue that does not allow editing.
              if (ca.isValidationRequired() && !MerUtil.allowsEdit(qmo))
              {
                 LocMessage lm = new LocMessageImpl(MerWebMessages.CUSTOM_ACTION_WILL_NOT_VALIDATE_3,
                                                    new Object[]{key,
                                                                 qmo.getID().getName(),
                                                                 qmo.getOrgUnitID().getName()});
                 LogUtil.log(LOGGER,CLS,MTH,lm);
              }  // will not edit message
           }  // custom action found
        }  // custom action
     }  // loop thru possible actions
     // The require-open setting applies only to Message List, never to presentation.
     if (where == Context.MSG_LIST)
         filterForRequireOpen(result,topoque);
     LOGGER.exiting(CLS,MTH,result);
     return result;
  }

/** Filters the list of evaluated actions for the
 * "require open" setting.
 * @param actions evaluated actions, filtered in place
 * @param topoque topology queue, may be null
 */
  private static void filterForRequireOpen(List<MessageAction> actions,
                                           Queue topoque)
  {
   // easy cases
     if (actions.isEmpty() || (topoque == null))
        return;
     List<String> alro = topoque.getActionListRequireOpen();
     if ((alro == null) || alro.isEmpty())
        return;
     
   // some actions need to be removed
     final String MTH = "filterForRequireOpen";
     for (String key: alro)
     {  
        if (key.startsWith("dnq."))
        {  // built-in action
           // Only the message list map is used here, since this filter runs only for MSG_LIST. The
           // submit suffix is decided by the topology queue here, not by the model queue.
           MessageAction mact = BUILTIN_ACTIONS_LIST.get(key);
           if ((mact == null) &&
               key.equals("dnq.submit"))
           {  // inject the label part as needed
              String suffix = MerUtil.allowsEdit(topoque) ? "V" : "A";
              mact = BUILTIN_ACTIONS_LIST.get(key+suffix);
           }
           // List.remove drops only the first match, so this loops until every occurrence of the
           // action is gone.
           while ((mact != null) && actions.remove(mact))
           {
              if (LOGGER.isLoggable(Level.FINEST))
                 LOGGER.logp(Level.FINEST,CLS,MTH,"filtered "+mact);
           }
        }
        else
        {  // custom action
           // Custom actions are keyed with a "custom." prefix; for example, configured "x" matches
           // an action keyed "custom.x". The iterator's remove avoids a
           // ConcurrentModificationException.
           key = "custom." + key;
           for (Iterator<MessageAction> iter = actions.iterator();iter.hasNext();)
           {
              MessageAction act = iter.next();
              if ((act instanceof CustomMessageAction) && 
                  (key.equals(((CustomMessageAction)act).getKey())))
              {
                 iter.remove();
                 if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.logp(Level.FINEST,CLS,MTH,"filtered "+act);
              }
           }
        }
     }  // loop thru require-open list
  }

  
/** 
 * Gets a list of only the print actions from the full list of
 * actions configured for the current queue. 
 * The queue supplies the configured browser print action list.
 * @param actions all actions of the queue
 * @param topoque topology queue
 * @return the print-enabled actions
 */
  public static List<MessageAction> getEnabledPrintActions(List<MessageAction> actions, Queue topoque)
  {
     // Both arguments must be non-null; a null topoque throws here, unlike in isPrintAction.
     if (actions.isEmpty())
    	 return new ArrayList<MessageAction>(0);
	 
     List<String> brprtal = topoque.getBrowserPrintActionList();
	 if (brprtal == null || brprtal.isEmpty()) 
		 return new ArrayList<MessageAction>(0);
					 		 
	 final String MTH = "getEnabledPrintActions";
	 ArrayList<MessageAction> result =
	           new ArrayList<MessageAction>(brprtal.size());
	 for (String key: brprtal)
	 {  	
		MessageAction mact;
		if (key.startsWith("dnq.")){  // built-in action
			// The "dnq." prefix is stripped to get the presentation key; for example, "dnq.accept"
			// becomes "accept".
			key = key.substring("dnq.".length());
			mact = MsgPresAction.forKey(key);			
			if (mact != null && actions.indexOf(mact) >= 0) {
				// This adds the matching instance taken from actions, and only its first
				// occurrence. The result follows the order of the print list, not the order of
				// actions.
				result.add(actions.get(actions.indexOf(mact)));
				if (LOGGER.isLoggable(Level.FINEST))
				  LOGGER.logp(Level.FINEST,CLS,MTH,"print enabled "+mact);
			}
		}
		else
		{  // custom action
		   key = "custom." + key;
		   for (Iterator<MessageAction> iter = actions.iterator();iter.hasNext();)
		   {
			  MessageAction act = iter.next();
			  if ((act instanceof CustomMessageAction) && 
			  (key.equals(((CustomMessageAction)act).getKey())))
			  {
			     // Every custom action with a matching key is added. A key listed twice in the
			     // print list adds the action twice.
			     result.add(act);
			     if (LOGGER.isLoggable(Level.FINEST))
				            LOGGER.logp(Level.FINEST,CLS,MTH,"enabled print "+act);
			  }
		   }
		}
	  }   	  
      return result; 	  
  }

/** 
 * Returns true if the action is configured as a browser print action
 * of the queue.
 */
  public static boolean isPrintAction(MessageAction act, Queue topoque)
  {
    List<String> prtactions = (topoque != null) ? topoque.getBrowserPrintActionList() : null;
    // Returns false on a null action, queue or print list instead of throwing.
    if (prtactions  == null || act == null || topoque == null)
    	return false;
    for (String mactkey: prtactions)
    {
 	 if (mactkey.startsWith("dnq."))
 	      {  // built-in action
 	         mactkey = mactkey.substring("dnq.".length());
 	         
 	         // Any key beginning with SUBMIT's key is compared as SUBMIT's key. This lets each
 	         // labelled submit variant match a single configured "dnq.submit".
 	         String actKey = ((act.getKey().startsWith(MsgPresAction.SUBMIT.getKey())) ? MsgPresAction.SUBMIT.getKey() : act.getKey());
 	         if (mactkey.equals(actKey))
 	            return true;
 	      }
       else
       {  // custom action
           mactkey = "custom." + mactkey;
 	      if ((act instanceof CustomMessageAction) && 
 	  	     (mactkey.equals(((CustomMessageAction)act).getKey())))
 	         return true;
 	   }
    }                      
    return false;
  }  
}
