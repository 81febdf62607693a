package com.ibm.dnq.mpres.mugen;

import java.util.Objects;

/**
 * (very small) struct-like holder for expansion information.
 */
public class ExpansionInfo {
  private static final String COPYRIGHT = "";
  /******* get info *******************************************************/
  public ExpansionInfo(String expid) { exp_id = Objects.requireNonNull(expid); }
  /**
   * Never null: the constructor rejects a null ID with NullPointerException. All other fields
   * start as null, false or 0 until a setter changes them.
   */
  public final String getID() { return exp_id; }
  public final boolean isReadOnly() { return read_only; }
  public final String getParamName() { return param_name; }
  public final String getAreaID() { return exparea_id; }
  public final int getType() { return exp_type; }
  public final String getData() { return exp_data; }
  /******* set info *******************************************************/
  public final void setParamName(String name) { param_name = name; }
  public final void setReadOnly(boolean readonly) { read_only = readonly; }
  public final void setAreaID(String areaid) { exparea_id = areaid; }
  public final void setType(int type) { exp_type = type; }
  public final void setData(String data) { exp_data = data; }
  /******* members ********************************************************/
  protected final String exp_id;              // expansion ID, key expansion area
  protected boolean      read_only;           // read-only flag
  protected String       param_name;          // parameter (XML attribute) name
  protected String       exparea_id;          // expansion area ID
  protected int          exp_type;            // expansion type
  protected String       exp_data;            // expansion data
  /***********************************************************************/
  /******* for debug purposes: info as string *****************************/
  public String toString() {
  // The capacity is only a starting size; the builder grows for longer values. Unset fields print
  // as "null".
  final StringBuilder strb = new StringBuilder(80);
    strb.append("ExpansionInfo(").append(exp_id); // expansion-area private ID
    // The read-only marker is followed by the type separator. For example, ID "a", type 3, name
    // "n" and area "b" give ExpansionInfo(a:r/o,,3,n,b), and without the flag
    // ExpansionInfo(a,3,n,b).
    if(read_only) strb.append(":r/o,"); // read-only flag (optional)
    strb.append(',').append(exp_type); // expansion type
    strb.append(',').append(param_name); // parameter (attribute) name
    strb.append(',').append(exparea_id).append(')'); // expansion area-ID
    return strb.toString();
  }
  /***********************************************************************/
}
