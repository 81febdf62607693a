package com.ibm.dnq.admt.mer;

import java.util.ListResourceBundle;

/**
 * List resource bundle for the MER admin tool messages. Each row pairs a key with a
 * java.text.MessageFormat pattern, so a literal quote is written as two quotes and ''{0}'' prints
 * the argument inside single quotes.
 */
public final class AdmMerToolMessages
 extends ListResourceBundle {

  /**
   * Base name for the message bundle, in the nls subpackage.
   */
  public static final String BUNDLE_NAME = "com.ibm.dnq.admt.mer.nls.AdminMerMessages";

  private static final ClassLoader CLASS_LOADER = AdmMerToolMessages.class
                                                    .getClassLoader();

  /**
   * Message keys. Callers look up text by name(), so renaming a constant changes its key, and the
   * key must match its row in contents.
   */
  public static enum msg {
    DNQA0003I,
    DNQA0004I,
    DNQA0005I,
    DNQA1101I,
    DNQA1205I,
    DNQA0006I,
    DNQA0008I,
    DNQA0007I,
    DNQA0009I,
    DNQA0010I,
    DNQA0011I,
    DNQA0012I,
    DNQA0014E,
    DNQA0013I,
    DNQA0015I,
    DNQA0016I,
    DNQA0017I,
    DNQA1100I,
    DNQA1005E,
    DNQA1001E,
    DNQA0018I,
    DNQA1002I,
    DNQA0019I,
    DNQA0020I,
    DNQA0021I,
    DNQA0022I,
    DNQA0023E,
    DNQA0024E,
    DNQA0025E,
    DNQA0026I,
    DNQA1000E,
    DNQA1003E,
    DNQA1004E,
    DNQA1201I,
    DNQA1200I,
    DNQA1207I,
    DNQA1208I,
    DNQA1206I,
    DNQA1204I,
    DNQA1203I,
    DNQA1202I,
    DNQA1209E,
    DNQA1205E,
  }

  public AdmMerToolMessages() {
  }

  /**
   * ListResourceBundle reads this array to build its key lookup, so every key must be a String and
   * should appear only once.
   */
  protected Object[][] getContents() {
    return contents;
  }

  /**
   * Placeholder numbers follow argument order, not their place in the text. DNQA0004I takes the OU
   * as {0} ahead of the queue and type, and DNQA0020I and DNQA0023E take the count as {2}.
   * {0,number,#} prints without grouping, so 1234 shows as '1234'. The choice format picks the
   * word: 0 gives "messages", 1 gives "message", above 1 gives "messages". DNQA1101I with 1 yields
   * "DNQA1101I Found '1' message."
   */
  static final Object[][] contents = { { "msgdom_not_found",
    "Message Domain ''{0}'' not found." },

  { "old_def_not_found",
    "Old message definition set ''{0}'' not found." },

  { "new_def_not_found",
    "New message definition set ''{0}'' not found." },


  {
   msg.DNQA0003I.name(),
   "DNQA0003I Processing messages that were not modified after ''{0}'' UTC."
  },
  {
   msg.DNQA0004I.name(),
   "DNQA0004I Cleaning up queue ''{1}'' of type ''{2}'' in OU ''{0}''."
  },
  {
   msg.DNQA0005I.name(),
   "DNQA0005I Running in rehearsal mode, messages will not be disposed of."
  },

  {
   msg.DNQA1101I.name(),
   "DNQA1101I Found ''{0,number,#}'' {0,choice,0#messages|1#message|1<messages}."
  },

  {
   msg.DNQA1205I.name(),
   "DNQA1205I Can not parse the template with the ID ''{0,number,#}''; reason=''{1}''."
  },

  {
   msg.DNQA0006I.name(),
   "DNQA0006I Removing message ''{0}''."
  },

  {
   msg.DNQA0008I.name(),
   "DNQA0008I Transaction committed; processed {0} messages so far."
  },
  {
   msg.DNQA0007I.name(),
   "DNQA0007I Not removing message ''{0}''."
  },

  {
   msg.DNQA0009I.name(),
   "DNQA0009I Cleanup in progress; number of messages processed so far={0}."
  },

  {
   msg.DNQA0010I.name(),
   "DNQA0010I Cleanup complete; number of processed messages={0}."
  },

  {
   msg.DNQA0011I.name(),
   "DNQA0011I Message warehouse record x''{0}'' was updated."
  },

  {
   msg.DNQA0012I.name(),
   "DNQA0012I No message warehouse ID available for message ''{0}''."
  },

  {
   msg.DNQA0014E.name(),
   "DNQA0014E Message warehouse record x''{0}'' was not updated."
  },

  {
   msg.DNQA0013I.name(),
   "DNQA0013I Message warehouse record x''{0}'' was not found."
  },

  {
   msg.DNQA0015I.name(),
   "DNQA0015I Message warehouse record x''{0}'' of component ''{1}'' was not updated."
  },

  {
   msg.DNQA0016I.name(),
   "DNQA0016I Message warehouse record x''{0}'' already in status ''{1}''."
  },

  {
   msg.DNQA0017I.name(),
   "No outdated messages in queue ''{0}'' for OU ''{1}''; total number of messages={2}."
  },


  {
   msg.DNQA1100I.name(),
   "DNQA1100I No messages or templates found."
  },

  {
    msg.DNQA1001E.name(),
    "DNQA1001E Can not write to file ''{0}''; Reason: ''{1}''"
   },

  {
   msg.DNQA0018I.name(),
   "Starting to dispose of messages from queue ''{0}'' for OU ''{1}''; total number of messages={2}."
  },
  
  {
   msg.DNQA1002I.name(),
   "DNQA1002I Outputfile written to ''{0}''."
  },

  {
   msg.DNQA0019I.name(),
   "There are {0} outdated messages to be processed."
  },

  {
   msg.DNQA0020I.name(),
   "Processed {2} messages on queue ''{0}'' for OU ''{1}''."
  },

  {
   msg.DNQA0021I.name(),
   "{0} outdated messages are being routed."
  },

  {
   msg.DNQA0022I.name(),
   "{0} outdated messages are locked."
  },

  {
   msg.DNQA0023E.name(),
   "Cleanup process ended with an exception after removing {2} messages from MER queue ''{0}'' for OU ''{1}''; reason=''{3}''."
  },

  {
   msg.DNQA0024E.name(),
   "DNQA0024E The MER queue cleanup utility failed to close the database connection."
  },

  {
   msg.DNQA0025E.name(),
   "DNQA0025E Error during attempt to access the database; reason=''{0}''."
  },

  {
   msg.DNQA0026I.name(),
   "DNQA0026I JVM received a shutdown signal during the processing of a ''{0}'' command."
  },
/**
* Read the config file for the message admin utility
*/
{
 msg.DNQA1000E.name(),
 "DNQA1000E Reading the config file ''{0}'' failed; Reason: ''{1}''"
}, 
{
 msg.DNQA1003E.name(),
 "DNQA1003E The message administration utility failed to close the database connection."
},

{
 msg.DNQA1004E.name(),
 "DNQA1004E The message administration utility process ended with an exception after issuing the command ''{0}''; reason=''{1}''."
},

/**
* DNQA1201I: Zero migratable old message format templates found
*/
{
 msg.DNQA1201I.name(),
 "DNQA1201I No templates found that can be migrated."
},

{
 msg.DNQA1200I.name(),
 "DNQA1200I Running in rehearsal mode, templates will not be updated in the database."
},

{
 msg.DNQA1207I.name(),
 "DNQA1207I ''{0,number,#}'' {0,choice,0#templates|1#template|1<templates} would have been migrated as unparsable."
},

{
 msg.DNQA1208I.name(),
 "DNQA1208I ''{0,number,#}'' {0,choice,0#templates|1#template|1<templates} would have been migrated."
},

/**
 * 	Produce no migration error in case a message could not be imported to the MER DB (table MESSAGES)
 * 	DNQA1206I: {0} is the message ID which couldn't be imported
 * 	{1} is supposed to hold the error message subject to translation
 */
 {
  msg.DNQA1206I.name(),
  "DNQA1206I Error occurred while importing the message with the ID ''{0,number,#}''; reason=''{1}''."
 },

/**
 * DNQA1204: original message was sucessfully parsed but then stored as unparsed
 */
 {
  msg.DNQA1204I.name(),
  "DNQA1204I ''{0,number,#}'' {0,choice,0#templates have|1#template has|1<templates have} been migrated as unparsable."
 },

/**
*	DNQA1203I: Number of successfully migrated messages
*/
 {
  msg.DNQA1203I.name(),
  "DNQA1203I ''{0,number,#}'' {0,choice,0#templates|1#template|1<templates} have been migrated."
 },

/**
*	DNQA1202I: Number of found messages that were subject to migration
*/
 {
  msg.DNQA1202I.name(),
 "DNQA1202I Found ''{0,number,#}'' {0,choice,0#templates|1#template|1<templates}."
 },

/**
 * 	DNQA1209E	error occurred while appending a history entry to a message's ComIbmDni header
 * 	{0} is supposed to hold the reason
 */
 {
  msg.DNQA1209E.name(),
  "DNQA1209E Error occurred while appending a new history entry to the ComIbmDni header; reason=''{0}''."
 },

/**
 * 	DNQA1205E	parsing of a message template failed; therefore the template couldn't be migrated
 * 	{0} is supposed to hold a template ID which is part of a message header element
 * 	{1} is supposed to hold a parse error message subject to translation
 */
 {
  msg.DNQA1205E.name(),
  "DNQA1205E Can not parse the template with the ID ''{0,number,#}''; reason=''{1}''."
 } };

}
