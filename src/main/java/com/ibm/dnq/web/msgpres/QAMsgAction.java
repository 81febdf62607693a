/*
 * Binds each predefined message action to its URL key, whether it needs validation, whether it
 * discards changes, and its routing status. A lookup map built once from all constants lets forKey
 * turn a key such as "submit" back into SUBMIT, giving null for anything unknown.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.RoutingStatus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* Associates Message Actions to String keys.
*/
public enum QAMsgAction implements RoutingAction
{
   /** Submit action (requires validation). */
   SUBMIT("submit", true, false, RoutingStatus.ROUTING_BUSINESS),
   /** Save action as draft. */
   SAVE_DRAFT("draft", false, false, RoutingStatus.ROUTING_USER_ACTION),
   /** Save action as template. */
   SAVE_TEMPLATE("template", false, false, RoutingStatus.ROUTING_USER_ACTION),
   /** Just accept the message. */
   ACCEPT("accept", false, false, RoutingStatus.ROUTING_BUSINESS),
   /** Just reject the message. */
   REJECT("reject", false, false, RoutingStatus.ROUTING_BUSINESS),
   /** Quit (discarding changes). */
   QUIT("quit", false, true, null);

   /**
    * Filled from values() at class load and then made unmodifiable; keys must stay distinct, or a
    * later constant silently replaces an earlier one.
    */
   private static final Map<String, QAMsgAction> key_to_action;
   static
   {
      Map<String, QAMsgAction> k2a;
      k2a = new HashMap<String, QAMsgAction>();
      for (QAMsgAction vm : QAMsgAction.values())
         k2a.put(vm.getKey(), vm);
      key_to_action = Collections.unmodifiableMap(k2a);
   }

   private final String action_key;
   private final boolean val_required;
   private final boolean discard_changes;
   /**
    * Null for QUIT, so callers of getRoutingStatus must handle null.
    */
   private final RoutingStatus routing_status;

   QAMsgAction(final String key, final boolean vreq, final boolean disc, final RoutingStatus rs)
   {
      this .action_key = key;
      this .val_required = vreq;
      this .discard_changes = disc;
      this .routing_status = rs;
   }

   public final String getKey()
   {
      return this .action_key;
   }

   public final boolean isValidationRequired()
   {
      return this .val_required;
   }

   public final boolean isDiscardChanges()
   {
      return this .discard_changes;
   }

   public final boolean isUserDefined()
   {
      // Always false here; keys with no matching constant become user-defined actions in
      // QAAction.parseAction instead.
      return false;
   }

   public final RoutingStatus getRoutingStatus()
   {
      return this .routing_status;
   }

   public static final QAMsgAction forKey(final String key)
   {
      // Case-sensitive exact match, so "Submit", an unknown key or null all return null.
      return key_to_action.get(key);
   }
}
