/* Stand-in for the message-standards engine (not the product): a parser that turns a message text into the
   message tree of the api. */
package com.ibm.dni.msgval.parser;

import com.ibm.dnp.nlsutil.LocException;

public interface MessageEditingAndValidationParser
{
  void parse(String message) throws LocException;
}
