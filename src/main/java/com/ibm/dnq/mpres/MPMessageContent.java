package com.ibm.dnq.mpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;

import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
  * The MPMessageContent interface is a container for different representations of a 
  * message content: flat, formed and internal.
  * This object holds the current status of format conversion and performs conversions 
  * to and from the formats. The object is unique within a MPSession instance.
  *   
  */
public interface MPMessageContent {  
  /** Validation messages Logger. */
  final static Logger VALIDATION_LOGGER = Logger.getLogger (
        MPMessageContent.class.getName() + ".Validation");
        
  /** the message format enforced for all instances */
  enum Format {
    /**
     * MessageCtntImpl tracks one "current" flag per constant and switches over these names without
     * a default branch. A constant added here would be silently ignored by those switches.
     */
    FLAT, FORMED, INTERNAL
  }
  
  /**
    * This method returns whether a message content is available. This method is used 
    * for error checks.
    */
  boolean isAvailable();
  
  /**
    * This method updates a representation of the message content to a given
    * level. If content is not current, it is synchronized from the other 
    * representations.
    *
    * @param fmt format to synch to (range: FLAT, FORMED, INTERNAL)
    * @return notices from that conversion or null
    */
  List<ProblemNotice> updateFormat(Format fmt) throws LocException;
  
  /**
    * This method returns the representation of the message content using the flat 
    * format, either built from internal content or provided by the requester.
    *
    * @return content in flat format
    */
  String getContentFlat();
   
  /**
    * This method sets the message content in flat format. Afterwards the flat format
    * is the current one.
    *   
    * @param content message content flat
    **/
  void setContentFlat(String content);
  
  /**
    * This method returns the formed content container. The returned object is never 
    * null.
    *
    * @return formed content container
    */
  MPFormedContent getContentFormed();

  /**
    * This method returns the message validator of this message set.
    *
    * @return message validator instance
    */
  public MessageValidator getMessageValidator();
  
  /**
    * Performs validation of the message content. If 'formed' is not current, it will 
    * be updated first.
    * This method returns notices that are a result of 'updateFormat()' call and all
    * notices from invoking the internal API.
    *
    * @return information notices from validation or null
    */
  List<ProblemNotice> validateMessage() throws LocException;

  /**
    * This method gets a message title from internal API and returns it as string
    * for given Locale.
    *
    * @param loc requesting Locale instance
    * @return message title string, possibly empty
    */
  String getMessageTitle(Locale loc);
  
  /**
    * This method gets a tool tip from internal API and returns it as string
    * for given Locale.
    *
    * @param loc requesting Locale instance
    * @return message tool tip string, possibly empty
    */
  String getMessageTooltip(Locale loc);
}
