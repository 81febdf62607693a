/* Stand-in for the message-standards engine (not the product): an entry of a message type catalog. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Locale;

public interface MtcEntry
{
  String getTitle(Locale locale);
}
