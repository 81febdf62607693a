package com.ibm.dnp.util.model;

/** A report configured for one or more organizational units. */
public interface ReportPO
{
  /** The report type (for example the report engine's document type). */
  String getTypeStr();

  String getName();

  /** Name of the configuration object that defines the report. */
  String getCO();

  /** The organizational unit(s) of the report; several are separated by ','. */
  String getOU();

  /** Adds one more organizational unit the report is offered in. */
  void appendOU(String ou);

  /** Display name: the description if one is configured, else the name. */
  String getDisplayName();
}
