package com.ibm.dnq.mpres;

import com.ibm.dnq.maxhf.HeaderField;

import java.util.Date;
import java.util.List;

/**
  * The MPContext interface represents the session context. Applications have a certain
  * control over the session since they have access to the session context 
  * information. A context can have a comment and a list of custom header fields. The
  * MP does not store this information at all. It may be the application's duty to 
  * store this information somewhere else.
  *
  * The API does not differentiate a custom header field from the official ones.
  *   
  * @see HeaderField
  */
public interface MPContext {
  /**
    * This method returns the user id of the session's lock maintainer. If this 
    * method returns null the 'mpres' was called with no session id and must handle
    * this information adequately.
    *
    * @return user id of lock user or null
    */
  String getLockUser();
  
  /**
    * This method returns the time stamp when the lock for this session was obtained.
    * Behavior of this method is as described for 'getLockUser()'.
    *
    * @return time when lock was obtained or null
    */
  Date getLockTime();
  
  /**
    * This method gets the optional comment associated to this session. Note that 
    * the comment is neither parsed nor interpreted.
    *
    * @return session comment or null
    */
  String getComment();
  
  /**
    * This method sets the optional comment associated to this session. Note that 
    * the comment is neither parsed nor interpreted.
    * 
    * @param rem remark to associate or null
    */
  void setComment(String rem);
  
  /**
    * This method returns the list of header fields associated with this session.
    * The order represents the order when parsed or presented in a screen form.
    * @return list of header field instances
    */
  List<? extends HeaderField> getHeaderFields();
  
  /**
    * This method associates the ordered list of header fields with this session. Order
    * represents the order when being parsed or presented.
    * The act of setting the list of fields will also clear the current values associated
    * with the previously set header fields.
    * @param hflist header field instance list or null
    */
  void setHeaderFields(List<? extends HeaderField> hflist);
  
  /**
    * This method gets the value of the given header field, either one of the fields of
    * the enum or a custom field. Note that the value is not interpreted or validated.
    *
    * @param hf header field to get the value for
    * @return value of header field or null
    */
  String getHeaderFieldValue(HeaderField hf);
  
  /**
    * This method sets the value of the given header field. All values are dealt as 
    * string - no parsing or interpretation behavioral attached.
    *
    * @param hf header field to set the value for
    * @param value value string
    */
  void setHeaderFieldValue(HeaderField hf, String value);
}
