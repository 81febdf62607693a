package com.ibm.dnp.util.model;

/** Direction of a message as seen from the local address: sent, received or not known. */
public enum MessageDirection
{
  SEND, RECEIVE, UNKNOWN
}
