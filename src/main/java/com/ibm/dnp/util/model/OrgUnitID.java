package com.ibm.dnp.util.model;

/** Identifies a organizational unit. */
public interface OrgUnitID extends java.io.Serializable
{
  String getName();
}
