/*
 * Mutable report record, set through setReportInfo and setDisplayName and read through the
 * ReportPO getters. Equality and hash use type, name, configuration object and org units, but not
 * the display name.
 */
package com.ibm.dnp.util.model;

import java.io.Serializable;
import java.util.Objects;

/** Plain implementation of {@link ReportPO}, filled by the topology service. */
public class ReportObject implements ReportPO, Serializable
{
  private static final long serialVersionUID = 1L;

  private String type;
  private String name;
  private String co;
  private String ou;
  private String display_name;

  /** The toolbar flag is not kept: no page shows the report viewer's toolbar. */
  public void setReportInfo(String type, String name, String co, String ou, boolean toolbar)
  {
    this.type = type;
    this.name = name;
    this.co = co;
    this.ou = ou;
  }

  public void setDisplayName(String dispname)
    { display_name = dispname; }

  @Override
  public String getTypeStr()
    { return type; }

  @Override
  public String getName()
    { return name; }

  @Override
  public String getCO()
    { return co; }

  @Override
  public String getOU()
    { return ou; }

  @Override
  public void appendOU(String other)
  {
    // A null unit, or one equal to the whole current value, changes nothing; otherwise it is added
    // after a comma, so ou "A" plus "B" gives "A,B".
    if (other == null || other.equals(ou)) return;
    ou = (ou == null) ? other : ou + ',' + other;
  }

  /**
   * Falls back to the report name while no display name is set.
   */
  @Override
  public String getDisplayName()
    { return (display_name != null) ? display_name : name; }

  @Override
  public boolean equals(Object o)
  {
    // Only other ReportObject instances can be equal, not other ReportPO implementations.
    if (!(o instanceof ReportObject)) return false;
    ReportObject r = (ReportObject) o;
    return Objects.equals(type, r.type) && Objects.equals(name, r.name) && Objects.equals(co, r.co) && Objects.equals(ou, r.ou);
  }

  @Override
  public int hashCode()
    { return Objects.hash(type, name, co, ou); }

  @Override
  public String toString()
    { return "Report(" + ou + ':' + co + ':' + type + '/' + name + ')'; }
}
