package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;

/**
  * The NoticeImpl class is the implementation of the message presentation problem 
  * notice.
  *   
  */
public class NoticeImpl extends LocMessageImpl implements ProblemNotice {
  /**
   * Final, unlike the link and ident, which can be replaced after construction.
   */
  private final String field_reference; //the reference of relevant form field
  private String link_marker; //the marker to attach the notice at its form field
  private String ident_ity; //the identity name for the HTML markup
  private String error_code; //the optional error code
 
  /**
    * Constructor: creates a notice copy with the given field reference.
    * 
    * @param msg the underlying loc messsage
    * @param ref the optional field reference
    * @param link the optional notice link marker for the data model at ref
    * @throw NullPointerException if loc message is null
    */
  public NoticeImpl(LocMessage msg, String ref, String link) {
    this(msg, ref, link, null);
  }
  
  /**
    * Constructor: creates a notice copy with the given field reference.
    * @param msg the underlying loc messsage
    * @param ref the optional field reference
    * @param link the optional notice link marker for the data model at ref
    * @param ecode optional error code
    * @throw NullPointerException if loc message is null
    */
  public NoticeImpl(LocMessage msg, String ref, String link, String ecode) {
    // Only the message constant and arguments are taken from msg. A null msg throws here before
    // any field is set.
    super(msg.getMessageConst(), msg.getArguments());
    field_reference = ref;
    link_marker = link;
    // Ident starts equal to the link but is stored separately, so setLink() and setIdent() do not
    // affect each other.
    ident_ity = link;
    error_code = ecode;
  }
  
  /**
    * Constructor: creates a notice copy with the same field reference.
    * @param notice the notice whose values are to copy
    */
  public NoticeImpl(ProblemNotice notice) {
    // The copy takes the source's current link, reference and error code. Its ident is reset to
    // that link, not copied from the source's ident.
    this(notice, notice.getFieldReference(), notice.getLink(), notice.getErrorCode());
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - interface ProblemNotice  
  //////////////////////////////////////////////////////////////////////////////////////
  /**
    * This method returns the field whose value caused the error.<p/>
    *
    * Implementation details:<br/>
    * The reference is passed at the constructor and is always returned by this 
    * method.
    *
    * @return the field reference whose value caused the error
    */
  public final String getFieldReference() {
    return field_reference;
  }
  
  /**
    * This method returns the link as attached to this notice's relating field.
    * The link identifies an HTML markup spot to link a notice to.
    *
    * @return the markup link of the notices's field within presentation scheme
    */
  public final String getLink() {
    return link_marker;
  }
  
  /**
    * This method sets the link of this notice. By default, the link is the one 
    * passed at construction.
    *
    * @param link the link to set at this notice
    */
  public final void setLink(String link) {
    link_marker = link;
  }
  
  /**
    * This method returns the ident of the notice. It is initialized with the link
    * passed at construction.
    *
    * @return the markup ident of the notices's field within presentation scheme
    */
  public final String getIdent() {
    return ident_ity;
  }
  
  /**
    * This method sets the ident of this notice. By default, the ident is the link 
    * passed at construction.
    *
    * @param id the ident to set at this notice
    */
  public final void setIdent(String id) {
    ident_ity = id;
  }
    
  /**
    * This method returns the client error code, if available.
    *
    * @return optional client error code or null
    */
  public final String getErrorCode() {
    return error_code;
  }
}
