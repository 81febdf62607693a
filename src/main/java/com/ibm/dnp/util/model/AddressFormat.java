package com.ibm.dnp.util.model;

/** Format of a message address: a logical terminal (LT) or a distinguished name (DN). */
public enum AddressFormat
{
  LT, DN
}
