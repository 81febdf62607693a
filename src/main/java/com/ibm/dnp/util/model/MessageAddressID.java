package com.ibm.dnp.util.model;

/** Identifies a message address. */
public interface MessageAddressID extends java.io.Serializable
{
  String getAddress();
}
