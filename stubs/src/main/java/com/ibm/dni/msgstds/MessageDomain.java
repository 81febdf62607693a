/* Stand-in for the message-standards engine (not the product): a message domain (DNIFIN, DNIFUNDS, DNIENI). */
package com.ibm.dni.msgstds;

public interface MessageDomain
{
  String getName();
}
