package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;

/**
 * Checks that a message still matches the state from which an editing page was created.
 */
public interface MessageEditChecker
{
//----- Version Information ----------------------------------------------------------------
       static final String COPYRIGHT = "";

//----- Executable methods -----------------------------------------------------------------

 /** Check the MessageValidator against the state from which this checker was created.

     @throws LocException If a mis-match is detected, or if there is a problem determining
                          if the states match.
 */
 public void check(MessageValidator msgval)
 throws LocException;
 
}// MessageEditChecker
