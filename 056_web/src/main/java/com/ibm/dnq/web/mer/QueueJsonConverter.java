package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;

import java.util.List;

/**
 * Converts queue data into JSON encoded strings.
 */
public class QueueJsonConverter {

    /** Prevent instances. */
    private QueueJsonConverter() { }



    /**
     * Enumeration of the member keys for the JSON queue payload.
     * 
     * <p>The format of a JSON payload is:</p>
     * 
     * <pre>
     * [
     *  {"id": "<em>{id-string}</em>", "purpose": "<em>{purpose}</em>", "qtype": "<em>{type}</em>", "name": "<em>{name}</em>"},
     *  ...]
     * </pre>
     */
    static public enum QueueDataMK implements JsonMemberKey {
        /**
         * The JSON key of each member is exactly the constant name, so renaming a constant changes
         * the wire format that clients read.
         */
        id,
        purpose,
        qtype,
        name;

        @Override
        public final String getMemberName() {
            return name();
        }
    }

    /**
     * Encodes a list of queues, producing a JSON encoded string.
     * 
     * <p>Member key values are {@link QueueDataMK}.</p>
     * 
     * @param sb an existing string builder to append to; if null then create a new string builder.
     * 
     * @param qlist queue list; must not be null; null entries are written as JSON null.
     * 
     * @return the string builder containing the data, or the same string builder that was given.
     * 
     * @see QueueJsonConverter
     */
    static public StringBuilder convertQueueList(StringBuilder sb, final List<? extends QueueMO> qlist) {

        // The list must not be null; null entries inside it are allowed.
        if(qlist == null)
            throw new NullPointerException("List of QueueMO");

        // array brackets plus an estimate per queue entry
        final int estlen = 2 + (101 * qlist.size());

        sb = MsgListJsonConverter.ensureSpace(sb, estlen);

        sb.append('[');

        for(QueueMO qmo : qlist) {
            if(qmo == null)
                sb.append("null");
            else
                convertQueueID(sb, qmo.getID());
            // A comma follows every entry, including the last. The array is finished by
            // JSONizer.closeArray rather than by appending ']'.
            sb.append(',');
        }

        JSONizer.closeArray(sb);

        return sb;
    }



    /**
     * Convert a queue ID to a JSON string.
     * 
     * <p>Member keys are {@link QueueDataMK#id}, {@link QueueDataMK#purpose},
     * {@link QueueDataMK#qtype}, {@link QueueDataMK#name}.</p>
     * 
     * @param sb an existing string builder; we append without a '\n' or other padding
     * @param qid queue ID
     * 
     * @return the string builder containing the data
     */
    static public StringBuilder convertQueueID(StringBuilder sb, final QueueID qid) {

        if(qid == null)
            throw new NullPointerException("QueueID");

        // estimated space for one queue entry
        final int estlen = 100;
        sb = MsgListJsonConverter.ensureSpace(sb, estlen);

        sb.append('{');

        JSONizer.addSimple(sb, QueueDataMK.id, qid.toStringID());
        sb.append(',');
        // Purpose and type are written as JSON strings, not numbers: the type is its single type
        // character.
        JSONizer.addSimple(sb, QueueDataMK.purpose, String.valueOf(qid.getPurpose().getPurpose()));
        sb.append(',');
        JSONizer.addSimple(sb, QueueDataMK.qtype, String.valueOf(qid.getType().getTypeChar()));
        sb.append(',');
        // The member order written is id, purpose, qtype, name. This follows these calls, not the
        // enum order.
        JSONizer.addSimple(sb, QueueDataMK.name, qid.getName());

        sb.append('}');

        return sb;
    }
}
