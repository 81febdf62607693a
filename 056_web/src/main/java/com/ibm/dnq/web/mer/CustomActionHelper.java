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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper: Action evaluation.
 */
public class CustomActionHelper
{

    //-----------
    // Constants
    //-----------
    
    private static final String CLS = CustomActionHelper.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    /**
     * Built-in actions, derived from keys.
     */
    public static final Map<String, MessageAction> BUILTIN_ACTIONS_LIST;
    public static final Map<String, MsgPresAction> BUILTIN_ACTIONS_PRES;
    
    //-------------------------
    // Class Initializer
    //-------------------------
    
    static
    {
        // For lists: map to business action
        Map<String, MessageAction> builtin = new HashMap<>();
        for (MessageAction action : BuiltinBusinessAction.values())
        {
            // Gives "dnq.submitV", "dnq.submitA", "dnq.accept" and "dnq.reject". There is no plain
            // "dnq.submit" entry, which evaluateActionList resolves separately.
            builtin.put("dnq." + action.getKey(), action);
        }
        BUILTIN_ACTIONS_LIST = Collections.unmodifiableMap(builtin);

        // For pres: map to MsgPresAction
        Map<String, MsgPresAction> builtinPres = new HashMap<>();
        // The presentation map uses the unsuffixed submit key, unlike the list map.
        builtinPres.put("dnq.submit", MsgPresAction.SUBMIT);
        builtinPres.put("dnq.accept", MsgPresAction.ACCEPT);
        builtinPres.put("dnq.reject", MsgPresAction.REJECT);
        BUILTIN_ACTIONS_PRES = Collections.unmodifiableMap(builtinPres);
    }
    
    //---------
    // Methods
    //---------
    
    /**
     * Evaluate business actions.
     * For main or draft baskets only, otherwise there are no actions.
     * 
     * @param toposvc
     *            topology service, must not be null
     * @param qmo
     *            queue to be examined, must not be null
     * @return list of custom actions, or empty list
     * @throws NullPointerException
     *             if parameter(s) are null
     * @throws LocException
     *             if there is a problem
     */
    public static List<MessageAction> getBusinessActions(TopologyService toposvc, QueueMO qmo)
            throws LocException
    {
        if (toposvc == null)
        {
            throw new NullPointerException("TopologyService");
        }

        if (qmo == null)
        {
            throw new NullPointerException("QueueMO");
        }
        
        List<MessageAction> result = null;
        if (MerUtil.isMainOrDraft(qmo))
        {
            // Passing opened=false means a retype queue is allowed only REJECT here.
            EnumSet<BuiltinBusinessAction> allowed = BuiltinBusinessAction.getDefaultActions(qmo.getID(), false);
            result = evaluateActionList(toposvc, qmo, BUILTIN_ACTIONS_LIST, allowed);
        }
        else
        {
            // Immutable empty list. evaluateActionList returns a mutable list on its own
            // non-main/draft path.
            result = Collections.emptyList();
        }
        
        return result;
    }
    
    /**
     * Evaluate action list.
     * This follows the same order as configured in the topology.
     * If there is no topology, returns the allowed actions.
     * 
     * @param toposvc
     *            topology service, must not be null
     * @param qmo
     *            queue to be examined, must not be null
     * @param known
     *            map of known message actions and/or built-in actions, must not be null
     * @param allowed
     *            list of allowed actions, must not be null
     * @return list of custom actions, or allowed actions
     * @throws NullPointerException
     *             if parameter(s) are null
     * @throws LocException
     *             if there is a problem
     */
    public static List<MessageAction> evaluateActionList(TopologyService toposvc, QueueMO qmo,
            Map<String, ? extends MessageAction> known, Collection<? extends MessageAction> allowed)
            throws LocException
    {
        
        if (toposvc == null)
        {
            throw new NullPointerException("TopologyService");
        }

        if (qmo == null)
        {
            throw new NullPointerException("QueueMO");
        }
        
        if (known == null)
        {
            throw new NullPointerException("Map of known MessageAction");
        }
        
        if (allowed == null)
        {
            throw new NullPointerException("List of allowed MessageAction");
        }
        
        final String MTH = "evaluateActionList";
        LOGGER.entering(CLS, MTH, qmo);
        
        // Spare capacity beyond the expected size, so callers can append a few actions without the
        // list growing.
        final int spare = 5;
        
        // Main or draft basket only
        if (!MerUtil.isMainOrDraft(qmo))
        {
            LOGGER.exiting(CLS, MTH, "wrong queue type, no business actions");
            return new ArrayList<>(spare);
        }
        
        // Get the topological queue definition (of main basket, same org-unit)
        QueueID mainqid = ModelBuilder.ID.getQueueIDMain(qmo.getID());
        // Configuration always comes from the main queue of the same org unit, so a draft queue
        // shares its main queue's action list.
        Queue topoque = toposvc.getQueue(qmo.getOrgUnitMO(), mainqid);
        List<MessageAction> result = null;
        
        // No topology for queue, or topology without action list
        // - there are no configured actions
        // - returned actions from defaults only
        if (topoque == null || topoque.getActionList() == null)
        {
            // Order follows the allowed collection; for an EnumSet that is declaration order.
            result = new ArrayList<>(allowed.size() + spare);
            result.addAll(allowed);
            
            LOGGER.exiting(CLS, MTH, "default actions");
            return result;
        }
        
        // Configured actions
        List<String> actionlist = topoque.getActionList();
        if (LOGGER.isLoggable(Level.FINER))
        {
            LOGGER.logp(Level.FINER, CLS, MTH, "actions: " + actionlist);
        }
        
        LocMessageList locmsgs = new LocMessageListImpl();
        
        // Custom actions actually used, parallel to actions
        List<CustomAction> cusactions = toposvc.getCustomActions(qmo.getOrgUnitMO(), actionlist, locmsgs);
        
        // Report any problems
        if (locmsgs.getMessages() != null)
        {
            // Problems from resolving custom actions are only logged and do not stop evaluation.
            for (LocMessage lm : locmsgs.getMessages())
            {
                LogUtil.log(LOGGER, CLS, MTH, lm);
            }
        }
        
        // Return the actions
        // - built-in = from allowed list
        // - custom from topology (kept in parallel with action list)
        // - items parallel action list: may have null for custom
        result = new ArrayList<>(actionlist.size() + spare);
        // Index i addresses both actionlist and cusactions, so the two lists must stay the same
        // length and order.
        for (int i=0; i<actionlist.size(); ++i)
        {
            String key = actionlist.get(i);
            
            // Built-in action
            if (key.startsWith("dnq."))
            {
                if (LOGGER.isLoggable(Level.FINEST))
                {
                    LOGGER.logp(Level.FINEST, CLS, MTH, "built-in action: " + key);
                }
                
                // Map submit -> submitV or submitA depending on mode
                MessageAction mact = known.get(key);
                // "dnq.submit" maps to "dnq.submitV" when the queue allows editing, otherwise to
                // "dnq.submitA".
                if (mact == null && key.equals("dnq.submit"))
                {
                    String suffix = MerUtil.allowsEdit(qmo) ? "V" : "A"; 
                    mact = known.get(key + suffix);
                }
                
                // Add action if have action AND it is allowed
                if (mact != null && allowed.contains(mact))
                {
                    // The result keeps the configured order; a configured action that is not
                    // allowed is dropped.
                    result.add(mact);
                }
                
                // If action is not known, or not allowed, send message
                // but allow ACCEPT during RETYPE (don't send the message)
                else if (qmo.getID().getPurpose() == QueuePurpose.RETYPE && key.equals("dnq.accept"))
                {}
                else
                {
                    // The message depends on the cause: "not allowed" when the key resolved,
                    // "unknown" when it did not. The offending key, queue name and org-unit name
                    // are reported.
                    MessageConst mc = (mact != null)
                            ? MerWebMessages.BUILTIN_ACTION_NOT_ALLOWED_3
                            : MerWebMessages.BUILTIN_ACTION_UNKNOWN_3;
                    LocMessage lm =
                            new LocMessageImpl(mc, new Object[] { key, qmo.getID().getName(),
                                    qmo.getOrgUnitID().getName() });
                    LogUtil.log(LOGGER, CLS, MTH, lm);
                }
            }
            
            // Custom action
            else
            {
                // A null entry here is skipped without a further message.
                CustomAction ca = cusactions.get(i);
                
                // If known (custom actions are always allowed), add it
                if (ca != null)
                {
                    result.add(new CustomMessageAction(ca));

                    // Warn about validation on submit from read-only basket
                    if (ca.isValidationRequired() && !MerUtil.allowsEdit(qmo))
                    {
                        LocMessage lm =
                                new LocMessageImpl(MerWebMessages.CUSTOM_ACTION_WILL_NOT_VALIDATE_3,
                                        new Object[] { key, qmo.getID().getName(), qmo.getOrgUnitID().getName() });
                        LogUtil.log(LOGGER, CLS, MTH, lm);
                    }
                }
            }
        }
        
        LOGGER.exiting(CLS, MTH, result);
        return result;
    }
    
}
