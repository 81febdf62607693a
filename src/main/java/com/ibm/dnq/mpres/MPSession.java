package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.util.Parameters;

import java.util.List;

/**
  * The MPSession interface is the container for the message presentation session. A 
  * MP session is referenced by a session ID string. It holds the message content, 
  * the current notices, the cursor and the registered forms.
  *
  * @see MPMessageContent
  */
public interface MPSession {
  /**
    * This method gets the session identifier.
    *
    * @return session identifier
    */
  String getSessionID();
  
  /**
    * This method returns the current operation mode. If there is no message content 
    * available, operation mode is undefined.
    *
    * @return current operation mode instance or null
    */
  OperationMode getOpMode();
  
  /**
    * This method tells the caller whether the MP service was invoked without any 
    * message payload.
    *
    * @return false if the caller provided a message with the service request, true 
    *     otherwise
    */
  boolean hasNoPayload();
  
  /**
    * This method retrieves the message content. If there is no message content, the 
    * method returns null.
    *
    * @return message content object or null
    */
  MPMessageContent getMessageContent();

  /**
    * This method sets the message content.
    *
    * @param mcnt message content instance
    */
  void setMessageContent(MPMessageContent mcnt);

  /**
    * This method retrieves the current notice list.
    *
    * @return list of information notices
    */
  List<ProblemNotice> getNotices();
  
  /**
    * This method sets the notices list.
    *
    * @param nlist list of information notices
    */
  void setNotices(List<ProblemNotice> nlist);
  
  /**
    * This method sets the cursor to the given message model reference value.
    *
    * @param ref model reference string or null
    */
  void setCursor(String ref);
  
  /**
    * This method returns the cursor reference value. Returns null if no cursor was 
    * present or if it could not be determined.
    * 
    * @param highest flag for 'return highest cursor position' when true, otherwise
    *     'return first invalid element'
    * @return cursor reference string or null
    */
  String getCursor(boolean highest);
  
  /**
    * This method retrieves the number of times a retry attempt was logged.
    *
    * @return retry count
    */
  int getRetryCount();
  
  /**
    * This method sets the number of times a retry was attempted.
    *
    * @param n new retry attempt count
    */
  void setRetryCount(int n); 
  
  /**
    * This method writes the given presentation data container to the session as the 
    * latest form.
    * 
    * @param mdc message data container as source
    */
  void registerForm(PresentationMDC mdc);
  
  /**
    * This method returns the display data container associated with the form whose ID 
    * is passed as argument or null if such form is not present in the session.
    *
    * @param formID instance ID of the form to return
    * @return display data container to return or null
    */
  PresentationMDC lookupForm(String formID);
  
  /**
    * This method returns the instance ID of the latest form written to the session or 
    * null if there is none.
    *
    * @return instance ID of current form in the session, or null
    */
  String getLatestFormID();
  
  /**
    * This method interprets the parameters of a form request for the form with the 
    * given instance id.
    * 
    * @param formInstanceId form instance id
    * @param parms parameters instance to retrieve values from
    * @return list of information notices
    */
  List<ProblemNotice> interpretForm(String formInstanceId, Parameters parms) throws LocException;
  
  /**
    * This method applies a retyped field content to the currently formed content.
    * 
    * @param vtoken the value certified by the form
    * @return list of information notices
    */
  List<ProblemNotice> checkRetypedData(String vtoken) throws LocException;

  /**
    * Switches upper-case presentation and input of the message content on or off.
    *
    * @param upper true for upper case
    */
  void setUppercaseMode(boolean upper);
}
