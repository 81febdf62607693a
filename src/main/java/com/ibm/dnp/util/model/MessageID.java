package com.ibm.dnp.util.model;

/** Identifies a message in the queue store by its number. */
public interface MessageID extends java.io.Serializable
{
  /** Stands for a message that is being created and not yet stored. */
  MessageID NEW_MESSAGE = new MessageIdentifier(-1L);

  long getNumeral();
}
