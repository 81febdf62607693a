/*
 * Models the steps of message creation as path-encoded actions: it generates the URL for each step
 * and parses an incoming path back into an Event. ActionType pairs each step with a short path
 * element and offers a reverse lookup. The link methods pass that element, plus queue, sender,
 * definition-set and template fields, to a UrlGenerator, and parseAction reads the same fields
 * back from the same positions. The message-type and template links read the current queue, sender
 * and catalog from the MCState given at construction. Event is an immutable value that holds the
 * fields its action carries and leaves the rest null.
 */
package com.ibm.dnq.web.quemsg;

import com.ibm.dni.msgstds.ibmapi.MtcMessageType;
import com.ibm.dnp.util.model.InstanceID;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.util.web.UrlGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MCAction
{
    /**
     * These are request parameter names, and the instance getters below return the same constants.
     */
    public static final String PARAM_MSG_DOMAIN = "msgdom";
    public static final String PARAM_SENDER = "sender";
    public static final String PARAM_MSG_DEF_SET = "msgdefset";
    public static final String PARAM_MESSAGE_TYPE = "msgtype";
    public static final String PARAM_TEMPLATE = "template";

    /**
     * Each path element is the first segment of its action's link and the key that parseAction
     * resolves. All twelve elements are distinct, so the reverse map holds one entry per constant.
     */
    public static enum ActionType
    {
        ACCESS_QUEUE("q"),
        CHANGE_QUEUE("cq"),
        VIA_TEMPLATES("vt"),
        VIA_MSGTYPES("vm"),
        SUBMIT_MSG_DOMAIN("d"),
        CHANGE_MSG_DOMAIN("cd"),
        SUBMIT_SENDER("s"),
        CHANGE_SENDER("cs"),
        SUBMIT_MSG_DEF_SET("r"),
        CHANGE_MSG_DEF_SET("cr"),
        SELECT_MESSAGE_TYPE("m"),
        SELECT_TEMPLATE("t");

        ActionType(final String pe) {
            this.path_element = pe;
        }

        private final String path_element;
        public final String getPathElement() { return path_element; }

        /**
         * Filled in the enum's static initializer, which runs after all constants exist, so
         * values() is complete. The map is wrapped as unmodifiable, so later code cannot change
         * the lookup.
         */
        private static final Map<String,ActionType> pe_to_action;
        static {
            Map<String,ActionType> pe2a = new HashMap<String,ActionType>();
            for (ActionType at : values()) { pe2a.put(at.getPathElement(),at); }
            pe_to_action = Collections.unmodifiableMap(pe2a);
        }
        /**
         * Returns null for an unknown or null element. For example, "cq" gives CHANGE_QUEUE and
         * "x" gives null.
         */
        public static final ActionType forPathElement(final String pe) {
            return pe_to_action.get(pe);
        }
    }

    public final String getParamMessageDomain() { return PARAM_MSG_DOMAIN; }

    public final String getParamSender() { return PARAM_SENDER; }

    public final String getParamMessageDefSet() { return PARAM_MSG_DEF_SET; }

    public final String getParamMsgType() { return PARAM_MESSAGE_TYPE; }

    public final String getParamTemplate() { return PARAM_TEMPLATE; }

    /**
     * Result of parseAction. Which fields are set depends on the action type and the others are
     * null, so callers check getType before reading fields.
     */
    public static final class Event
    {
        private final ActionType action_type;
        private final InstanceID inst_id;
        private final OrgUnitID ou_id;
        private final QueueID queue_id;
        private final String sender_key;
        private final MessageDefSetID defset_id;
        private final String mt_variant;
        private final MessageID template_id;

        /**
         * For actions that carry nothing beyond their type; every id field is null.
         */
        protected Event(final ActionType at) {
            action_type = at;
            inst_id = null;
            ou_id = null;
            queue_id = null;
            sender_key = null;
            defset_id = null;
            mt_variant = null;
            template_id = null;
        }

        protected Event(final ActionType at,
                        final InstanceID inst,
                        final OrgUnitID ou,
                        final QueueID queue)
        {
            action_type = at;
            inst_id = inst;
            ou_id = ou;
            queue_id = queue;
            sender_key = null;
            defset_id = null;
            mt_variant = null;
            template_id = null;
        }

        /**
         * The parameter order puts the definition set before the sender key, while the path puts
         * the sender first; parseAction swaps them when it calls this constructor.
         */
        protected Event(final ActionType at,
                        final InstanceID inst,
                        final OrgUnitID ou,
                        final QueueID queue,
                        final MessageDefSetID dsid,
                        final String sdrkey,
                        final String mtvar)
        {
            action_type = at;
            inst_id = inst;
            ou_id = ou;
            queue_id = queue;
            sender_key = sdrkey;
            defset_id = dsid;
            mt_variant = mtvar;
            template_id = null;
        }

        /**
         * For template selection: the queue ids plus the template's message id, with sender, set
         * and variant left null.
         */
        protected Event(final ActionType at,
                        final InstanceID inst,
                        final OrgUnitID ou,
                        final QueueID queue,
                        final MessageID tid)
        {
            action_type = at;
            inst_id = inst;
            ou_id = ou;
            queue_id = queue;
            sender_key = null;
            defset_id = null;
            mt_variant = null;
            template_id = tid;
        }

        public final ActionType getType() { return action_type; }

        public final InstanceID getInstanceID() { return inst_id; }

        public final OrgUnitID getOrgUnitID() { return ou_id; }

        public final QueueID getQueueID() { return queue_id; }

        public final String getSenderKey() { return sender_key; }

        public final MessageDefSetID getMsgDefSetID() { return defset_id; }

        public final String getMTVariant() { return mt_variant; }

        public final MessageID getTemplateID() { return template_id; }

        /**
         * Appends the queue triple only when a queue id is set, and the sender triple only when a
         * sender key is set, writing empty text for any null part. For example, a SELECT_TEMPLATE
         * event gives "MCAction.Event:SELECT_TEMPLATE/I/O/Q/7".
         */
        public final String toString() {
            StringBuilder sb = new StringBuilder(120);
            sb.append("MCAction.Event:").append(action_type);
            if (queue_id != null) {
                sb.append('/');
                if (inst_id != null) { sb.append(inst_id.getName()); }
                sb.append('/');
                if (ou_id != null) { sb.append(ou_id.getName()); }
                sb.append('/');
                if (queue_id != null) { sb.append(queue_id.toStringID()); }
            }
            if (template_id != null) {
                sb.append('/').append(template_id.getNumeral());
            }
            if (sender_key != null) {
                sb.append('/');
                if (sender_key != null) { sb.append(sender_key); }
                sb.append('/');
                if (defset_id != null ) { sb.append(defset_id.getName()); }
                sb.append('/');
                if (mt_variant != null) { sb.append(mt_variant); }
            }
            return sb.toString();
        }
    }

    /**
     * Both arguments are required: getClass() throws NullPointerException on null before either
     * field is set.
     */
    public MCAction(final MCState mcs, final UrlGenerator urlgen) {
        mcs.getClass();
        urlgen.getClass();
        this.mc_state = mcs;
        this.url_generator = urlgen;
    }

    /**
     * Read by the message-type and template links when they are built, so those links reflect the
     * state at call time.
     */
    private final MCState mc_state;
    private final UrlGenerator url_generator;

    /**
     * Produces four segments (ACCESS_QUEUE, instance name, org unit name, queue string id), the
     * layout parseAction needs to build an ACCESS_QUEUE event.
     */
    public final String getLinkAccessQueue(final QueueMO que) {
        que.getClass();
        return url_generator.generateUrl(
          new String[] { ActionType.ACCESS_QUEUE.getPathElement(),
                         que.getInstanceID().getName(),
                         que.getOrgUnitID().getName(),
                         que.getID().toStringID() });
    }

    /**
     * This static overload and those below forward to the instance method, so a null mca throws
     * NullPointerException.
     */
    public static final String getLinkAccessQueue(final MCAction mca, final QueueMO que) {
        return mca.getLinkAccessQueue(que);
    }

    /**
     * Links of this kind carry only their action element, so parseAction returns an Event holding
     * just the type for them.
     */
    public final String getLinkChangeQueue() {
        return url_generator.generateUrl(
          new String[] { ActionType.CHANGE_QUEUE.getPathElement() });
    }

    public static final String getLinkChangeQueue(final MCAction mca) {
        return mca.getLinkChangeQueue();
    }

    public final String getLinkViaTemplates() {
        return url_generator.generateUrl(
          new String[] { ActionType.VIA_TEMPLATES.getPathElement() });
    }
    public static final String getLinkViaTemplates(final MCAction mca) {
        return mca.getLinkViaTemplates();
    }

    public final String getLinkViaMessageTypes() {
        return url_generator.generateUrl(
          new String[] { ActionType.VIA_MSGTYPES.getPathElement() });
    }

    public static final String getLinkViaMessageTypes(final MCAction mca) {
        return mca.getLinkViaMessageTypes();
    }

    public final String getLinkSubmitMessageDomain() {
        return url_generator.generateUrl(
          new String[] { ActionType.SUBMIT_MSG_DOMAIN.getPathElement() });
    }

    public static final String getLinkSubmitMessageDomain(final MCAction mca) {
        return mca.getLinkSubmitMessageDomain();
    }

    public final String getLinkChangeMessageDomain() {
        return url_generator.generateUrl(
          new String[] { ActionType.CHANGE_MSG_DOMAIN.getPathElement() });
    }

    public static final String getLinkChangeMessageDomain(final MCAction mca) {
        return mca.getLinkChangeMessageDomain();
    }

    public final String getLinkSubmitSender() {
        return url_generator.generateUrl(
          new String[] { ActionType.SUBMIT_SENDER.getPathElement() });
    }

    public static final String getLinkSubmitSender(final MCAction mca) {
        return mca.getLinkSubmitSender();
    }

    public final String getLinkChangeSender() {
        return url_generator.generateUrl(
          new String[] { ActionType.CHANGE_SENDER.getPathElement() });
    }

    public static final String getLinkChangeSender(final MCAction mca) {
        return mca.getLinkChangeSender();
    }

    public final String getLinkSubmitMessageDefSet() {
        return url_generator.generateUrl(
          new String[] { ActionType.SUBMIT_MSG_DEF_SET.getPathElement() });
    }

    public static final String getLinkSubmitMessageDefSet(final MCAction mca) {
        return mca.getLinkSubmitMessageDefSet();
    }

    public final String getLinkChangeMessageDefSet() {
        return url_generator.generateUrl(
          new String[] { ActionType.CHANGE_MSG_DEF_SET.getPathElement() });
    }

    public static final String getLinkChangeMessageDefSet(final MCAction mca) {
        return mca.getLinkChangeMessageDefSet();
    }

    /**
     * Segment order is action, instance, org unit, queue, sender key, definition-set name,
     * variant, and parseAction reads these back as fields 1 to 6. Changing the order here needs
     * the same change there.
     */
    public final String getLinkSelectMessageType(final MtcMessageType mt) {
        return url_generator.generateUrl(
          new String[] { ActionType.SELECT_MESSAGE_TYPE.getPathElement(),
                         mc_state.getQueue().getInstanceID().getName(),
                         mc_state.getQueue().getOrgUnitID().getName(),
                         mc_state.getQueue().getID().toStringID(),
                         mc_state.getSelectedSender().getKey(),
                         mc_state.getCatalog().getMessageDefSetSO().getID().getName(),
                         mt.getVariant() });
    }

    public static final String getLinkSelectMessageType(final MCAction mca, final MtcMessageType mt) {
        return mca.getLinkSelectMessageType(mt);
    }

    /**
     * The numeral is written as decimal text because parseAction reads it back with
     * Long.parseLong.
     */
    public final String getLinkSelectTemplate(final MInfo minf) {
        return url_generator.generateUrl(
          new String[] { ActionType.SELECT_TEMPLATE.getPathElement(),
                         mc_state.getQueue().getInstanceID().getName(),
                         mc_state.getQueue().getOrgUnitID().getName(),
                         mc_state.getQueue().getID().toStringID(),
                         String.valueOf(minf.getID().getNumeral()) });
    }

    public static final String getLinkSelectTemplate(final MCAction mca, final MInfo minf) {
        return mca.getLinkSelectTemplate(minf);
    }

    // parses a path of the form "/<action>/<field>/..." into an event
    public static final Event parseAction(final String path) {
        // A null, empty or one-character path gives null. substring(1) drops the first character
        // without checking it, so the path is expected to start with '/'.
        if (path == null || path.length() < 2) { return null; }
        // split drops trailing empty strings. So "//" leaves an empty array, caught by the next
        // check, and "/q/I/O/Q/" yields four fields.
        String[] fields = path.substring(1).split("/");
        if (fields.length < 1) { return null; }
        ActionType at = ActionType.forPathElement(fields[0]);
        // An unknown action element gives null rather than an Event.
        if (at == null) { return null; }
        Event result = null;
        switch (at) {
          case ACCESS_QUEUE: {
            // Needs at least four fields and ignores any extras. For example, "/q/I1/OU1/Q1" gives
            // an ACCESS_QUEUE event for queue Q1, while "/q/I1/OU1" leaves the result null.
            if (fields.length > 3) {
                String inst = fields[1];
                String ou = fields[2];
                String que = fields[3];
                InstanceID inid = ModelBuilder.SID.getInstanceID(inst);
                OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
                QueueID qid = ModelBuilder.SID.getQueueID(que);
                result =  new Event(at,inid,ouid,qid);
            }
          } break;
          case SELECT_MESSAGE_TYPE: {
            // Needs seven fields. The sender key and variant stay raw strings, and only the ids go
            // through ModelBuilder.SID.
            if (fields.length > 6) {
                String inst = fields[1];
                String ou = fields[2];
                String que = fields[3];
                String snd = fields[4];
                String ds = fields[5];
                String mtv = fields[6];
                InstanceID inid = ModelBuilder.SID.getInstanceID(inst);
                OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
                QueueID qid = ModelBuilder.SID.getQueueID(que);
                MessageDefSetID dsid = ModelBuilder.SID.getMessageDefSetID(ds);
                result = new Event(at,inid,ouid,qid,dsid,snd,mtv);
            }
          } break;
          case SELECT_TEMPLATE: {
            if (fields.length > 4) {
                String inst = fields[1];
                String ou = fields[2];
                String que = fields[3];
                String tmpl = fields[4];
                // A non-numeric template segment throws NumberFormatException, which propagates
                // out of parseAction because nothing here catches it.
                long numeral = Long.parseLong(tmpl);
                InstanceID inid = ModelBuilder.SID.getInstanceID(inst);
                OrgUnitID ouid = ModelBuilder.SID.getOrgUnitID(ou);
                QueueID qid = ModelBuilder.SID.getQueueID(que);
                MessageID tid = ModelBuilder.SID.getMessageID(numeral);
                result = new Event(at,inid,ouid,qid,tid);
            }
          } break;
          default:
            // Every other action yields a type-only Event, whatever extra fields the path holds.
            result = new Event(at);
        }
        return result;
    }
}
