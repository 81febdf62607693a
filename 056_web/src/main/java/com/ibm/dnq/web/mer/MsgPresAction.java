/*
 * Enumerates the actions available while presenting a message, each with a request key and flags
 * for validation, discarding changes and on-the-fly execution. Routed actions wrap a RoutingAction
 * and reuse its key. forKey resolves a request key through a map built once when the enum is
 * initialised.
 */
package com.ibm.dnq.web.mer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MsgPresAction implements MessageAction {
    VALIDATE("validate", /* on-the-fly */ true, true, false),
    QUIT("quit", false, false, true),
    SUBMIT(BuiltinRoutingAction.SUBMIT, true),
    ACCEPT(BuiltinRoutingAction.ACCEPT, false),
    REJECT(BuiltinRoutingAction.REJECT, false),
    SAVE_DRAFT(BuiltinRoutingAction.SAVE_DRAFT, false),
    SAVE_TEMPLATE(BuiltinRoutingAction.SAVE_TEMPLATE, false);

    /**
     * Unknown keys give null from forKey; if two constants shared a key, the later one in
     * declaration order would win.
     */
    private static final Map<String, MsgPresAction> KEY_TO_ACTION;
    static {
        Map<String, MsgPresAction> k2a = new HashMap<String, MsgPresAction>();
        for (MsgPresAction value : MsgPresAction.values()) {
            k2a.put(value.getKey(), value);
        }
        KEY_TO_ACTION = Collections.unmodifiableMap(k2a);
    }

    private final String actionKey;
    private final RoutingAction rouAction;
    private final boolean onTheFly;
    private final boolean validationRequired;
    private final boolean discardChanges;

    /**
     * Used by unrouted actions: VALIDATE runs on the fly and requires validation, while QUIT
     * discards changes without validating.
     */
    MsgPresAction(String key, boolean otf, boolean validate, boolean discard) {
        actionKey = key;
        rouAction = null;
        onTheFly = otf;
        validationRequired = validate;
        discardChanges = discard;
    }

    /**
     * Routed actions are never on the fly and never discard changes; only the validate flag
     * varies, and SUBMIT alone sets it.
     */
    MsgPresAction(RoutingAction ra, boolean validate) {
        actionKey = ra.getKey();
        rouAction = ra;
        onTheFly = false;
        validationRequired = validate;
        discardChanges = false;
    }

    public final String /* NonNull */ getKey() { return actionKey; }
    public final boolean isCustomAction() { return false; }
    /**
     * For QUIT this gives "(quit)".
     */
    public final String getCustomLabel() { return "(" + actionKey + ")"; }

    public final boolean isValidationRequired() { return validationRequired; }
    public final boolean isConfirmationRequired() { return false; }
    public final boolean isBatchExecutable() { return false; }

    public final boolean isDiscardChanges() { return discardChanges; }

    public final boolean isRouted() { return rouAction != null; }
    public final /* Null */ RoutingAction getRoutingAction() { return rouAction; }

    public final boolean isOnTheFly() { return onTheFly; }

    public static final MsgPresAction forKey(String key) {
        return KEY_TO_ACTION.get(key);
    }
}
