package com.ibm.dnp.util.model;

/** Identifies a message domain. */
public interface MessageDomainID extends java.io.Serializable
{
  String getName();
}
