package com.ibm.dnq.web.msgpres;

import com.ibm.dnq.util.RoutingStatus;

/**
 * This is a data class which associates a user-defined action with a button:
 * its key, button label, validation flag, routing status and routing action.
 * Instances are created by <tt>QASupportedActions</tt> and are immutable.
 * The label text is taken as-is when the instance is created.
 */
public final class QAUsrDefMsgAction
          implements UserDefMessageAction, RoutingAction
{
    public final static String KEY_PREFIX = "usrdef.";


    private final String action_key;
    private final String button_label;
    private final boolean val_required;
    private final RoutingStatus routing_status;
    private final String routing_action;


    /**
     * Set all information at once.
     * The key must carry the <tt>usrdef.</tt> prefix, and the routing status
     * must be business or user action.
     */
    public QAUsrDefMsgAction(String key, String label, boolean valreq,
                             RoutingStatus rs, String ra) {

        if (key == null) { throw new NullPointerException("key"); }
        if (label == null) { throw new NullPointerException("label"); }
        if (rs == null) { throw new NullPointerException("RoutingStatus"); }
        if (label == null) { throw new NullPointerException("ra"); }

        // KEY_PREFIX must match the literal used in QASupportedActions.createAction, or every
        // custom button fails here.
        if (!key.startsWith(QAUsrDefMsgAction.KEY_PREFIX)) {
            throw new IllegalArgumentException("key without prefix: " + key);
        }

        // Only these two statuses are accepted; QASupportedActions maps action types "B" and "U"
        // to them.
        if (rs != RoutingStatus.ROUTING_BUSINESS &&
            rs != RoutingStatus.ROUTING_USER_ACTION) {

            throw new IllegalArgumentException("RoutingStatus=" + rs);
        }

        action_key = key;

        button_label = label;

        val_required = valreq;

        routing_status = rs;

        routing_action = ra;
    }


    public final String getKey() { return action_key; }


    public final boolean isValidationRequired() { return val_required; }


    /**
     * A user-defined action never discards changes.
     */
    public final boolean isDiscardChanges() { return false; }


    public final boolean isUserDefined() { return true; }


    public final String getButtonLabel() {
        return button_label;
    }


    public final RoutingStatus getRoutingStatus() { return routing_status; }


    public final String getRoutingAction() { return routing_action; }


    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder(120);

        String cn = getClass().getName();
        // Keeps only the simple class name, giving output such as
        // "QAUsrDefMsgAction(usrdef.0,Approve,ROUTING_BUSINESS,approve)".
        cn = cn.substring(cn.lastIndexOf('.') + 1);

        sb.append(cn).append('(').append(action_key).append(',').append(button_label)
          .append(',').append(routing_status).append(',').append(routing_action).append(')');

        return sb.toString();
    }


}
