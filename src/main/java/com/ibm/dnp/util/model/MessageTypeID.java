package com.ibm.dnp.util.model;

/** Identifies a message type. */
public interface MessageTypeID extends java.io.Serializable
{
  /** The type of a message whose type is not (yet) known. */
  MessageTypeID EMPTY = new MessageTypeIdentifier("");

  /** The type of a message the message standards could not parse. */
  MessageTypeID UNPARSABLE = new MessageTypeIdentifier("DNIUNPARSABLE");

  String getType();
}
