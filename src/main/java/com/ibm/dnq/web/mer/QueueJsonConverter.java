/*
 * Serializes org units, queue IDs, queue family descriptions with their permitted actions, and
 * per-family message counts as JSON text appended to a caller's StringBuilder. Each public
 * converter first rejects a null input, then grows the builder through
 * MsgListJsonConverter.ensureSpace by a rough size estimate, then writes members through JSONizer
 * helpers. The list converters reuse the single-item converters, and convertQFamilyInfo hands its
 * action parts to appendMLBActions and appendQTActionMap. Array and object bodies get a comma
 * after every entry, including the last, and the closing bracket is left to JSONizer.closeArray or
 * closeObject.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnp.weblib.json.JsonMemberKey;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

// QueueDataServlet result converter.
public class QueueJsonConverter {
    /**
     * Only static converters are offered, so no instance is ever created.
     */
    private QueueJsonConverter() { /* nothing */ }
    
// MKs for JSON
    public static enum OrgUnitMK implements JsonMemberKey {
        name, displayName;
        public final String getMemberName() { return name(); }
    }
    
    public static StringBuilder convertOUList(StringBuilder sb, Collection<? extends OrgUnit> oucoll) 
    { 
      if (oucoll==null) throw new NullPointerException("Collection of OrgUnit");
      // Two brackets plus 411 characters per org unit, so 3 units reserve 1235 characters; this
      // only sizes the buffer and does not limit the output.
      int estlen = 2+411*oucoll.size();
      // The builder returned by ensureSpace replaces the argument from here on, and that builder
      // is the one returned to the caller.
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('[');
      for (OrgUnit ou : oucoll) {
            // A null element is written as JSON null, so array positions still follow the
            // collection's order.
            if (ou==null) { sb.append("null"); }
            else {
                sb.append('{');
                JSONizer.addSimple(sb,OrgUnitMK.name,ou.getID().getName());
                // The display name is added only when it differs from the ID's name; a unit whose
                // display name equals its name yields an object with just the name member.
                if (!ou.getID().getName().equals(ou.getDisplayName())) {
                    sb.append(',');
                    JSONizer.addString(sb,OrgUnitMK.displayName,ou.getDisplayName());
                }
                sb.append('}');
            }
            // A comma follows every element, including the last; closeArray is left to finish the
            // array.
            sb.append(',');
        }
        JSONizer.closeArray(sb);
        return sb;
    }
    
    public enum QueueDataMK implements JsonMemberKey {
        id, purpose, qtype, name;
        public final String getMemberName() { return name(); }
    }
    
    public static StringBuilder convertQueueList(StringBuilder sb, List<? extends QueueMO> qlist) 
    {
      if (qlist==null) throw new NullPointerException("List of QueueMO");
      // Two brackets plus 101 characters per queue, so 10 queues reserve 1012 characters.
      int estlen = 2 + 101*qlist.size();
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('[');
      for (QueueMO qmo : qlist) {
            // Null entries become JSON null; every other queue is written from its QueueID alone.
            if (qmo==null)  { sb.append("null"); }
            else            { convertQueueID(sb,qmo.getID()); }
            sb.append(',');
        }
        JSONizer.closeArray(sb);
        return sb;
    }
    
    /**
     * Writes one queue ID as an object with id, purpose, qtype and name members, in that order; a
     * null ID throws.
     */
    public static StringBuilder convertQueueID(StringBuilder sb, QueueID qid)
    {
      if (qid==null) throw new NullPointerException("QueueID");
      int estlen = 100;
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('{');
      JSONizer.addSimple(sb, QueueDataMK.id,      qid.toStringID());
      sb.append(',');
      // Purpose and queue type are turned into strings with String.valueOf before being written,
      // like the id and name members.
      JSONizer.addSimple(sb, QueueDataMK.purpose, String.valueOf(qid.getPurpose().getPurpose()));
      sb.append(',');
      JSONizer.addSimple(sb, QueueDataMK.qtype,   String.valueOf(qid.getType().getTypeChar()));
      sb.append(',');
      JSONizer.addSimple(sb, QueueDataMK.name,    qid.getName());
      sb.append('}');
      return sb;
    }
    
    public enum QueueFamilyInfoMK implements JsonMemberKey {
        name, purpose, qtypes, actions, qtactions;
        public final String getMemberName() { return name(); }
    }
    
    public static StringBuilder convertQFamilyInfoList(
                StringBuilder sb, List<? extends QueueDataServlet.QFamilyInfo> qfilist)
    {
      if (qfilist==null) throw new NullPointerException("List of QFamilyInfo");
      // Two brackets plus 241 characters per family, matching the 240 reserved per family by
      // convertQFamilyInfo.
      int estlen = 2 + 241*qfilist.size();
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('[');
      for (QueueDataServlet.QFamilyInfo qfi : qfilist) {
            if (qfi==null)  { sb.append("null"); }
            else            { convertQFamilyInfo(sb,qfi); }
            sb.append(',');
        }
        JSONizer.closeArray(sb);
        return sb;
    }
    
    public static StringBuilder convertQFamilyInfo(
                StringBuilder sb, QueueDataServlet.QFamilyInfo qfi)
    {
      // Only qfi is checked here; qfi.qid and qfi.qtypes are dereferenced without checks, so they
      // must be non-null.
      if (qfi==null) throw new NullPointerException("QueueID");
      int estlen = 240;
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('{');
      JSONizer.addSimple(sb, QueueFamilyInfoMK.name, qfi.qid.getName());
      sb.append(',');
      JSONizer.addSimple(sb, QueueFamilyInfoMK.purpose, String.valueOf(qfi.qid.getPurpose().getPurpose()));
      sb.append(',');
      JSONizer.appendName(sb, QueueFamilyInfoMK.qtypes);
      sb.append('[');
      // Each queue type in the family becomes one type-character string in the qtypes array.
      for (QueueType qt : qfi.qtypes) {
          JSONizer.appendSimple(sb, String.valueOf(qt.getTypeChar()));
          sb.append(',');
      }
      JSONizer.closeArray(sb);
      sb.append(',');
      JSONizer.appendName(sb, QueueFamilyInfoMK.actions);
      // A null mlButtons collection gives an empty actions array, but amiqActions must not be null
      // because appendQTActionMap throws on null.
      appendMLBActions(sb,qfi.mlButtons);
      sb.append(',');
      JSONizer.appendName(sb, QueueFamilyInfoMK.qtactions);
      appendQTActionMap(sb,qfi.amiqActions);
      sb.append('}');
      return sb;
    }

// append list of MsgListButtons as action list
    protected static void appendMLBActions(StringBuilder sb, 
                Collection<? extends MsgListButton> actions) 
    {
      // A null collection yields an empty array; individual buttons must be non-null since getKey
      // is called on each.
      sb.append('[');
      if (actions!=null) {
        for (MsgListButton act : actions) {
            JSONizer.appendSimple(sb, act.getKey());
            sb.append(',');
        }
      }
      JSONizer.closeArray(sb);
    }
    
// append map from queue type to actions
    public static StringBuilder appendQTActionMap(StringBuilder sb, 
            EnumMap<QueueType,EnumSet<MsgListAction>> actionmap)   
    {
      if (actionmap==null) throw new NullPointerException("Map from QueueType to actions");
      // 24 characters times two per map entry, so 3 queue types reserve 144; an empty map reserves
      // nothing and writes an empty object.
      int estlen = 24*2*actionmap.size();
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      sb.append('{');
      for (Map.Entry<QueueType,? extends Collection<? extends MessageAction>> entry 
               : actionmap.entrySet()) {
          // Each member name is the queue type's character, and its value is the action list
          // written by MsgListJsonConverter.appendActions.
          JSONizer.appendString(sb, String.valueOf(entry.getKey().getTypeChar()));
          sb.append(':');
          MsgListJsonConverter.appendActions(sb,entry.getValue());
          sb.append(',');
      }
      JSONizer.closeObject(sb);
      return sb;
    }
    
// message count list
    public enum QueueFamilyDepthsMK implements JsonMemberKey {
        total, depths;
        public final String getMemberName() { return name(); }
    }
    
    public static StringBuilder convertQueueLengths(
                StringBuilder sb, Collection<? extends QueueFamilyInfo<? extends QueueInfo>> qlcoll) 
    {
      if (qlcoll==null) throw new NullPointerException("Collection of QueueFamilyInfo");
      int estlen = 2 + 101*qlcoll.size();
      sb = MsgListJsonConverter.ensureSpace(sb,estlen);
      // The result is an object keyed by family name, not an array; null families are skipped
      // rather than written as null, and two families with the same name produce the same key
      // twice.
      sb.append('{');
      for (QueueFamilyInfo<? extends QueueInfo> qfi : qlcoll) {
          if (qfi==null) continue;
          JSONizer.appendSimple(sb, qfi.getQueueID().getName());
          sb.append(':');
          sb.append('{');
          JSONizer.appendName(sb, QueueFamilyDepthsMK.total);
          // total holds the family's overall message count; depths then maps each queue type
          // character to that type's count taken from qfi.get(qt).
          sb.append(qfi.getMessageCount()).append(',');
          JSONizer.appendName(sb, QueueFamilyDepthsMK.depths);
          sb.append('{');
          for (QueueType qt : qfi.keySet()) {
              JSONizer.appendSimple(sb, String.valueOf(qt.getTypeChar()));
              sb.append(':').append(qfi.get(qt).getMessageCount()).append(',');
          }
          JSONizer.closeObject(sb);
          // closeObject finishes the depths object, and this closes the family's object and adds
          // the separator that the outer closeObject finishes.
          sb.append("},");
      }
      JSONizer.closeObject(sb);
      return sb;
    }

}
