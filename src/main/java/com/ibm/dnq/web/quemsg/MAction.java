/*
 * Lists the per-message actions, each with the short key used in links, and maps each action to
 * the security Action checked for it. A static map resolves keys back to constants. Event pairs an
 * action with a message id and that security action.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnq.security.Action;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum MAction
{
    VIEW("view"), OPEN("open"),MOVE("move"), COPY("copy"), DELETE("del"), REDIRECT("redir"), UNDO_REDIRECT("undir"), RETRY_ROUTING("retry"), UNLOCK("unlock");

    private final String action_name;

    private MAction(final String an) {
        this.action_name = an;
    }

    public final String action() { return action_name; }
    /**
     * Returns the key unchanged when both prefix and suffix are null or empty. Otherwise it
     * concatenates them and skips null parts, so DELETE with "btn_" and null gives "btn_del". The
     * builder is sized to the exact length of the result.
     */
    public final String action(final String prefix, final String suffix) {
        if ((prefix == null || prefix.length() < 1) &&
            (suffix == null || suffix.length() < 1)) {
            return action_name;
        }
        int len = action_name.length();
        if (prefix != null) { len += prefix.length(); }
        if (suffix != null) { len += suffix.length(); }
        StringBuilder sb = new StringBuilder(len);
        if (prefix != null) { sb.append(prefix); }
        sb.append(action_name);
        if (suffix != null) { sb.append(suffix); }
        return sb.toString();
    }

    // lookup of actions by their key
    private static final Map<String,MAction> key_to_action;
    static {
        Map<String,MAction> k2a = new HashMap<String,MAction>();
        for (MAction vm : values()) { k2a.put(vm.action(),vm); }
        key_to_action = Collections.unmodifiableMap(k2a);
    }

    public static final MAction forKey(final String key) {
        return key_to_action.get(key);
    }

    public static final class Event
    {
        private final MAction action_type;
        private final MessageID msg_id;
        private final Action sec_filter_action;

        protected Event(final MAction at, final MessageID msgId) {
            action_type = at;
            msg_id = msgId;
            // OPEN, REDIRECT and UNDO_REDIRECT all map to EDIT. Every current constant has a case;
            // the default is reached only by a constant added without one, and it also keeps the
            // final field definitely assigned.
            switch (action_type) {
              case UNLOCK:
                sec_filter_action = Action.UNLOCK;
                break;
              case COPY:
                sec_filter_action = Action.COPY;
                break;
              case DELETE:
                sec_filter_action = Action.DELETE;
                break;
              case MOVE:
                sec_filter_action = Action.MOVE;
                break;
              case RETRY_ROUTING:
                sec_filter_action = Action.RETRY;
                break;
              case OPEN:
              case REDIRECT:
              case UNDO_REDIRECT:
                sec_filter_action = Action.EDIT;
                break;
              case VIEW:
                sec_filter_action = Action.VIEW;
                break;
              default:
                sec_filter_action = null;
                break;
            }
        }

        public final MAction getType() { return action_type; }

        public final MessageID getMessageID() { return msg_id; }

        public final Action getSecFilterAction() { return sec_filter_action; }

        /**
         * Writes the constant name, then the message numeral, and leaves the numeral out when no
         * message id is set.
         */
        public final String toString() {
            StringBuilder sb = new StringBuilder(120);
            sb.append("MLAction.Event:").append(action_type).append('/');
            sb.append('/');
            if (msg_id != null) { sb.append(msg_id.getNumeral()); }
            return sb.toString();
        }
    }
}
