package com.ibm.dnq.web.mer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of actions you need to do with one or more
 * messages in Message List.
 * 
 * Keeps list of routing actions as well.
 * 
 */
public enum MsgListAction
    implements MessageAction
{
	VIEW("view",false),
	OPEN("open",false),
	CHANGE_LADDR("chLAddr",false),
	UNLOCK("unlock",true),
	BREAK_LOCK("breakLock",false),
	PRINT("print",false),
	/**
	 * Routing values take their key from the routing action and are always batchable.
	 */
	MOVE(BuiltinRoutingAction.MOVE),
	COPY(BuiltinRoutingAction.COPY),
	DELETE(BuiltinRoutingAction.DELETE),
	REDIRECT(BuiltinRoutingAction.REDIRECT),
	UNDO_REDIRECT(BuiltinRoutingAction.UNDO_REDIRECT),
	RETRY_ROUTING(BuiltinRoutingAction.RETRY_ROUTING);
	
   // this enum as a whole
      private static final Map<String,MsgListAction>
         KEY_TO_ACTION;
      static
      {
         Map<String,MsgListAction> k2a =
            new HashMap<String,MsgListAction>();
         // Keys must be unique; a duplicate would silently replace the earlier value in the lookup
         // map.
         for (MsgListAction value: values())
            k2a.put(value.getKey(),value);
         KEY_TO_ACTION =
            Collections.unmodifiableMap(k2a);
      }
	
   // each enum value
	   private final String    actionKey;
	   private final boolean   isBatchable;
	   private final RoutingAction     rouAction; // may be null
	   
/** Constructs a non-routing enum value.
 * 
 * @param key
 * @param batch
 */
		private MsgListAction(String key, boolean batch)
		{
			this.actionKey = key;
			this.rouAction = null;
		   this.isBatchable = batch;
		}
		
	private MsgListAction(RoutingAction ra)
	{
		this.actionKey = ra.getKey();
		this.rouAction  = ra;
		this.isBatchable = true;
	}
		
   /**
    * Gets the unique key for the action
    * @return key
    */
      public final String getKey()
      {
   			return actionKey;
   		}
      
/** Always return false; built-ins (enum) are not custom */
	public final boolean isCustomAction()
	{
		return false;
	}

/** For built-in actions, return the key in parentheses. */
	public final String getCustomLabel() {
		// For example, UNLOCK gives "(unlock)".
		return "(" + actionKey + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

/** Always return false for built-in actions. */
	public final boolean isValidationRequired() {
		return false;
	}

	public final boolean isConfirmationRequired()
	{
		// Only DELETE asks for confirmation.
		return (this == DELETE);
	}

/** Always return false for built-in actions. */
	public final boolean isBatchExecutable() {
		return false;
	}

/** Always return false for built-in actions. */
	public final boolean isDiscardChanges() {
		return false;
	}
	
	public final boolean isRouted()
	{
		return (rouAction != null);
	}

	public final RoutingAction getRoutingAction()
	{
		return rouAction;
	}
	
	public final boolean isTargetted()
	{
		// Always false for non-routing values, because they have no routing action.
		return ((rouAction != null) && rouAction.isTargetted());
	}
		
/**
 * Finds the equivalent action, which may or may not exist.
 * 
 * @param key
 * @return action
 */
	public static final MsgListAction forKey(String key)
	{
		// Returns null for an unknown or null key.
		return KEY_TO_ACTION.get(key);
	}
}
