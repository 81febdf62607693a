package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnq.web.mer.MsgPresAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * An action requested through a URL path.
 * Currently, these paths are of the form:
 * <ul>
 * <li>/view/instid/orgunitid/queueid/msgnum</li>
 * <li>/open/instid/orgunitid/queueid/msgnum</li>
 * <li>/tmpl/instid/orgunitid/queueid/msgnum</li>
 * <li>/create/instid/orgunitid/queueid/msgdefset/sender/msgtype</li>
 * <li>/trigger/action/triggerid</li>
 * <li>/parse</li>
 * </ul>
 * </p>
 */
public final class QAAction {

    private final QAState ql_state;

    /** Creates an action bound to the given state; the state must not be <code>null</code>. */
    public QAAction(QAState qas) {
        // The field is never null, so methods reading the state need no null check of their own.
        qas.getClass(); // fails fast on null
        ql_state = qas;
    }

    /** An action that the QA can be asked to perform. */
    public static enum ActionType {
        /** View a message. */
        VIEW("view"),
        /** Open an existing message for editing or other processing. */
        OPEN("open"),
        /** Create a new message of given type. */
        CREATE("create"),
        /** Instantiate a new message from a template. */
        INSTANTIATE("tmpl"),
        /** Trigger a message processing action of the target application. */
        TRIGGER("trigger"),
        /** Parse a file for warnings and errors. */
        PARSABLE("parse");

        /**
         * Maps each path element to its constant. Path elements must be unique, since a repeated
         * one would silently replace the earlier constant here.
         */
        private static final Map<String,ActionType> pe_to_action;
        static {
            Map<String,ActionType> pe2a = new HashMap<String,ActionType>();
            for (ActionType at : values()) {
                pe2a.put( at.getPathElement(), at );
            }
            // Built once when the class loads and read-only afterwards, so lookups need no
            // synchronization.
            pe_to_action = Collections.unmodifiableMap(pe2a);
        }
        private final String path_element;
        ActionType(String pe) { path_element=pe; }

        public final String getPathElement() { return path_element; }

        /**
         * Matching is case-sensitive. Returns null for an unknown element such as "View", and also
         * for null.
         */
        public static final ActionType forPathElement(String pe) { return pe_to_action.get(pe); }
    }

    /** An object representing a properly parsed action string. */
    public static final class Event {
        /**
         * Each constructor fills only the fields its action kind uses and sets all others to null.
         * Callers must check getType() before reading a getter.
         */
        private final ActionType action_type;

        private final InstanceID inst_id;
        private final OrgUnitID orgunit_id;
        private final QueueID queue_id;
        private final MessageID msg_id;

        private final MessageDefSetID msgdefset_id;
        private final String sender_key;
        private final String msgtype_variant;

        private final MsgPresAction msg_action;
        private final String usrdef_action;
        private final String trigger_id;

        /** Creates regular Event from given arguments. */
        protected Event(
            ActionType at, InstanceID instid, OrgUnitID ouid,
            QueueID qid, MessageID msgid
        ) {
            action_type = at;
            inst_id = instid;
            orgunit_id = ouid;
            queue_id = qid;
            msg_id = msgid;
            // Unused fields for this kind of event:
            msgdefset_id = null;
            sender_key = null;
            msgtype_variant = null;
            msg_action = null;
            usrdef_action = null;
            trigger_id = null;
        }

        /** Creates Event of type CREATE from given arguments. */
        protected Event(
            ActionType at, InstanceID instid, OrgUnitID ouid,
            QueueID qid, MessageDefSetID rsid, String sender, String mtvar
        ) {
            action_type = at;
            inst_id = instid;
            orgunit_id = ouid;
            queue_id = qid;
            msgdefset_id = rsid;
            sender_key = sender;
            msgtype_variant = mtvar;
            // Unused fields for this kind of event:
            msg_id = null;
            msg_action = null;
            usrdef_action = null;
            trigger_id = null;
        }

        /** Creates Event of type TRIGGER from given arguments. */
        protected Event(ActionType at, MsgPresAction msgact, String usrdefact, String trigid) {
            action_type = at;
            msg_action = msgact;
            usrdef_action = usrdefact;
            trigger_id = trigid;
            // Unused fields for this kind of event:
            inst_id = null;
            orgunit_id = null;
            queue_id = null;
            msg_id = null;
            msgdefset_id = null;
            sender_key = null;
            msgtype_variant = null;
        }

        /** Creates Event of type PARSABLE from given arguments. */
        protected Event(ActionType at) {
            action_type = at;
            // Unused fields for this kind of event:
            inst_id  = null;
            orgunit_id  = null;
            queue_id = null;
            msg_id = null;
            msgdefset_id = null;
            sender_key = null;
            msgtype_variant = null;
            msg_action = null;
            usrdef_action = null;
            trigger_id = null;
        }

        public final ActionType getType()           { return action_type; }

        /*
         * For action types VIEW, OPEN, and INSTANTIATE (plus CREATE for the first three)
         */
        public final InstanceID getInstanceID()       { return inst_id; }
        public final OrgUnitID getOrgUnitID()         { return orgunit_id; }
        public final QueueID getQueueID()           { return queue_id; }
        public final MessageID getMessageID()       { return msg_id; }

        /*
         * For action type CREATE
         */
        public final MessageDefSetID getMsgDefSetID() { return msgdefset_id; }
        public final String getSenderKey()            { return sender_key; }
        public final String getMTVariant()  { return msgtype_variant; }

        /*
         * For action type TRIGGER; in first case, we have a predefined action.
         */
        public final MsgPresAction getMsgAction()       { return msg_action; }
        public final String getUsrDefAction()           { return usrdef_action; }
        public final String getTriggerID()              { return trigger_id; }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder(120);
            sb.append("QAAction.Event:").append(action_type);
            // Only non-null parts are appended. A PARSABLE event therefore prints just
            // "QAAction.Event:PARSABLE".
            if (inst_id != null) {
                sb.append('/').append(inst_id.getName()).append(':');
                if (orgunit_id != null) sb.append(orgunit_id.getName());
                sb.append(':');
                if (queue_id != null) sb.append(queue_id.toStringID());
            }
            if (msg_id != null) sb.append('/').append(msg_id.getNumeral());
            if (msgdefset_id != null) {
                sb.append('/').append(msgdefset_id.getName()).append(':');
                if (sender_key != null) sb.append(sender_key);
                sb.append(':');
                if (msgtype_variant != null) sb.append(msgtype_variant);
            }
            if ((msg_action != null) || (usrdef_action != null)) {
                sb.append('/');
                if (msg_action != null) sb.append(msg_action);
                else sb.append("UD:").append(usrdef_action);
                sb.append(':');
                if (trigger_id != null) sb.append(trigger_id);
            }
            return sb.toString();
        }
    }

    /**
     * Reads a request URL path into a QAAction.Event object.
     * Returns <code>null</code> if the path is missing, too short,
     * names no known action, or lacks fields required by the action.
     */
    public static final Event parseAction(String path) {
        // Rejects "" and "/". Any path of two or more characters goes on to splitting.
        if ((path == null) || (path.length() < 2)) return null;
        // The first character is dropped unread, and split drops trailing empty fields. For
        // example, "/view/I1/OU1/Q1/42" gives ["view","I1","OU1","Q1","42"].
        String[] fields = path.substring(1).split("/"); // Cut first slash
        // This happens for "//": the remainder "/" splits into an empty array.
        if (fields.length < 1) return null;
        ActionType at = ActionType.forPathElement(fields[0]);
        if (at == null) return null;
        Event result = null;
        switch (at) {
            case VIEW:
            case OPEN:
            case INSTANTIATE:
                // Needs at least five fields (action plus four ids). Further segments are ignored.
                if (fields.length > 4) {
                    String inst = fields[1];
                    String ou = fields[2];
                    String que = fields[3];
                    String msg = fields[4];
                    // A non-numeric message number throws NumberFormatException here instead of
                    // producing a null result.
                    long numeral = Long.parseLong(msg);
                    InstanceID inid = ModelBuilder.SID.getInstanceID(inst);
                    OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
                    QueueID qid = ModelBuilder.SID.getQueueID(que);
                    MessageID msgid = ModelBuilder.SID.getMessageID(numeral);
                    result = new Event( at, inid, ouid, qid, msgid );
                }
                break;
            case CREATE:
                // Needs seven fields. The sender and message type variant are kept as raw strings,
                // without any lookup.
                if (fields.length > 6) {
                    String inst = fields[1];
                    String ou = fields[2];
                    String que = fields[3];
                    String ds = fields[4];
                    String sk = fields[5];
                    String mtv = fields[6];
                    InstanceID inid = ModelBuilder.SID.getInstanceID(inst);
                    OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
                    QueueID qid = ModelBuilder.SID.getQueueID(que);
                    MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
                    result = new Event(at, inid, ouid, qid, dsid, sk, mtv);
                }
                break;
            case TRIGGER:
                // Needs the action key and the trigger id. Anything after them is ignored.
                if (fields.length >= 3) {
                    String action = fields[1];
                    String trigid = fields[2];
                    MsgPresAction msgact = MsgPresAction.forKey(action);
                    // Exactly one of the predefined action and the user-defined action string is
                    // set. A key that forKey does not recognise is kept verbatim as a user-defined
                    // action.
                    if (msgact != null)
                        result = new Event(at, msgact, null, trigid);
                    else
                        result = new Event(at, null, action, trigid);
                }
                break;
            case PARSABLE:
                // Always true, since fields[0] matched; "/parse/extra" is accepted too.
                if (fields.length >= 1)
                    result = new Event(at);
                break;
        }
        return result;
    }
}
