/* Stand-in for the message-standards engine (not the product): how a validator is used. */
package com.ibm.dni.msgstds.ibmapi;

public enum ValidatorMode
{
  INTERACTIVE, BATCH
}
