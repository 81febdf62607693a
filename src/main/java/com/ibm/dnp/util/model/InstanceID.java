package com.ibm.dnp.util.model;

/** Identifies a server instance. */
public interface InstanceID extends java.io.Serializable
{
  /** The instance of a single-instance installation. */
  InstanceID DEFAULT = new InstanceIdentifier("DEFAULT");

  String getName();
}
