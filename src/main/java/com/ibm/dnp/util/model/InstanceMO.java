package com.ibm.dnp.util.model;

/** Model object of a server instance. */
public interface InstanceMO
{
  InstanceID getID();
}
