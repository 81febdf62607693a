package com.ibm.dnq.web.report;

import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnq.topology.OrgUnit;

import java.io.Serializable;
import java.util.List;

/**
 * Per-session holder of the org units, reports and schema for the report page. It is kept as a
 * session attribute, hence serializable.
 */
public class RepState
  implements Serializable
{
  
  /** name of session-attribute to store state */
  public static final String LOOKUP_KEY = RepState.class.getName();
  
  /** list of organizational units */
  private List<OrgUnit> ou_list;
  /** list of reports */
  private List<ReportPO> report_list;
  /** the schema for the report lookup */
  private String strSchema;
  
  /** list of report names */
  private List<ReportPO> reportNames;
  
  
  public final List<OrgUnit> getOrgUnitList()
  {
    return ou_list;
  }
  
  /**
   * Stores the given list itself, without copying it.
   */
  public final void setOrgUnitList(List<OrgUnit> ous)
  {
    this.ou_list = ous;
  }
  
  public final void setSchema(String s)
  {
    strSchema = s;
  }
  
  public final String getSchema()
  {
    return strSchema;
  }
  
  public final void setReportList(List<ReportPO> reps)
  {
    report_list = reps;
  }
  
  public final List<ReportPO> getReportList()
  {
    return report_list;
  }
}
