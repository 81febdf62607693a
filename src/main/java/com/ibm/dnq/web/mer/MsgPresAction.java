/*
 * Defines the actions offered while a message is presented, each with a lookup key and flags for
 * on-the-fly execution, required validation and discarding changes. Routed constants take their
 * key from a BuiltinRoutingAction and keep it, so isRouted is true only for them. A static map
 * built from all constants lets forKey turn a key back into its action, giving null for an unknown
 * key.
 */
package com.ibm.dnq.web.mer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MsgPresAction implements MessageAction {

  /**
   * Flag order is key, on the fly, validation required, discard changes; QUIT is the only constant
   * that discards changes.
   */
  VALIDATE("validate", true, true, false),                      //$NON-NLS-1$
  PRINT("print",true,false,false),
  QUIT("quit", false, false, true),                             //$NON-NLS-1$
  SUBMIT(BuiltinRoutingAction.SUBMIT, true),
  ACCEPT(BuiltinRoutingAction.ACCEPT, false),
  REJECT(BuiltinRoutingAction.REJECT, false),
  SAVE_DRAFT(BuiltinRoutingAction.SAVE_DRAFT, false),
  SAVE_TEMPLATE(BuiltinRoutingAction.SAVE_TEMPLATE, false),
  CHANGE_LADDR(BuiltinRoutingAction.CHANGE_LADDR, false);

  private static final Map<String,MsgPresAction> KEY_TO_ACTION;

  static {
    // If two constants shared a key, the later one would replace the earlier here, so keys must
    // stay distinct for forKey to reach every action.
    final Map<String,MsgPresAction> k2a = new HashMap<String,MsgPresAction>();
    for (final MsgPresAction value : values())
      k2a.put(value.getKey(), value);
    KEY_TO_ACTION = Collections.unmodifiableMap(k2a);
  }

  private final String actionKey;
  private final RoutingAction rouAction;  // is optional
  private final boolean onTheFly;
  private final boolean validationRequired;
  private final boolean discardChanges;

  MsgPresAction(final String key, final boolean otf, final boolean validate, final boolean discard) {
    this.actionKey = key;
    this.rouAction = null;
    this.onTheFly = otf;
    this.validationRequired = validate;
    this.discardChanges = discard;
  }

  /**
   * Routed actions are never on the fly and never discard changes; only validation varies, e.g.
   * SUBMIT validates while ACCEPT does not.
   */
  MsgPresAction(final RoutingAction ra, final boolean validate) {
    this.actionKey = ra.getKey();
    this.rouAction = ra;
    this.onTheFly = false;
    this.validationRequired = validate;
    this.discardChanges = false;
  }

  public final String getKey() {
    return this.actionKey;
  }

  public final boolean isCustomAction() {
    return false;
  }

  public final String getCustomLabel() {
    return "(" + this.actionKey + ")";    //NON-NLS-1
  }

  public final boolean isValidationRequired() {
    return this.validationRequired;
  }

  public final boolean isConfirmationRequired() {
    return false;
  }

  public final boolean isBatchExecutable() {
    return false;
  }

  public final boolean isDiscardChanges() {
    return this.discardChanges;
  }

  public final boolean isRouted() {
    return this.rouAction != null;
  }

  public final RoutingAction getRoutingAction() {
    return this.rouAction;
  }

  public final boolean isOnTheFly() {
    return this.onTheFly;
  }

  public static final MsgPresAction forKey(final String key) {
    return KEY_TO_ACTION.get(key);
  }

} // EOF
