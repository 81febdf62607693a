package com.ibm.dnq.mpres;

import com.ibm.dnq.maxhf.HeaderField;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  * The ContextImpl class is the implementation of the message presentation session 
  * context.
  *   
  */
public class ContextImpl implements MPContext {
  private String user_comment; //user defined comment
  /**
   * Final and set once; null when MP was called with no session id.
   */
  private final String lock_user; //user id locking the session
  /**
   * Final and set once; null under the same condition as lock_user.
   */
  private final Date lock_time; //time when session locked
  /**
   * Kept as given, not copied, so later changes the caller makes to the list show through here.
   */
  protected List<? extends HeaderField> header_fields; //list of available form header fields
  /**
   * Keyed by HeaderField.getID(), not by the field instance. Two field objects with the same id
   * therefore share one value.
   */
  protected final Map<String, String> header_field_values; //form header field values
  
  /**
    * Constructor
    */
  public ContextImpl(String luser, Date ltime, List<? extends HeaderField> hflist) {
    lock_user = luser;
    lock_time = ltime;
    header_fields = hflist;
    // Always starts empty, even when a field list is supplied.
    header_field_values = new HashMap<String, String>();
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - interface MPContext  
  //////////////////////////////////////////////////////////////////////////////////////
  
  /**
    * This method returns the user id of the session's lock maintainer or null
    * if MP was called with no session id.
    *
    * @return user id of lock user or null
    */
  public final String getLockUser() {
    return lock_user;
  }
  
  /**
    * This method returns the time stamp when the lock for this session was obtained
    * or null if MP was called with no session id.
    *
    * @return time when lock was obtained or null
    */
  public final Date getLockTime() {
    return lock_time;
  }
  
  /**
    * This method gets the optional comment associated to this session. Note that 
    * the comment is neither parsed nor interpreted.
    *
    * @return session comment or null
    */
  public final String getComment() {
    return user_comment;
  }
   /**
    * This method sets the optional comment associated to this session. Note that 
    * the comment is neither parsed nor interpreted.
    * 
    * @param rem remark to associate or null
    */
  public final void setComment(String rem) {
    user_comment = rem;
  }
  
  /**
    * This method returns the list of header fields associated with this session.
    * The order represents the order when parsed or presented in a screen form.
    * @return list of header field instances or null
    */
  public final List<? extends HeaderField> getHeaderFields() {
    return header_fields;
  }
  
  /**
    * This method associates the ordered list of header fields with this session. Order
    * represents the order when being parsed or presented.
    * The act of setting the list of fields will also clear the current values associated
    * with the previously set header fields.
    * @param hflist header field instance list or null
    */
  public final void setHeaderFields(List<? extends HeaderField> hflist) {
    // The values are cleared even when the same list is set again, so callers must set the values
    // after the fields.
    this.header_fields = hflist;
    this.header_field_values.clear();
  }
  
  /**
    * This method gets the value of the given header field, either one of the fields of
    * the enum or a custom field. Note that the value is not interpreted or validated.
    *
    * @param hf header field to get the value for
    * @return value of header field or null
    */
  public final String getHeaderFieldValue(HeaderField hf) {
    if (hf == null)
      throw new NullPointerException("HeaderField");
    // Null is returned both for a field that was never set and for one explicitly set to null.
    return header_field_values.get(hf.getID());
  }
  
  /**
    * This method sets the value of the given header field. All values are dealt as 
    * string - no parsing or interpretation behavioral attached. The value is stored 
    * under the field's id.
    *
    * @param hf header field to set the value for
    * @param value value string
    */
  public final void setHeaderFieldValue(HeaderField hf, String value) {
    if (hf == null)
      throw new NullPointerException("HeaderField");
    // HashMap accepts a null value. A later put with the same id overwrites the earlier value.
    header_field_values.put(hf.getID(), value);
  }
}
