package com.ibm.dnp.util.model;

/** Identifies a message definition set. */
public interface MessageDefSetID extends java.io.Serializable
{
  String getName();
}
