package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.util.Parameters;

import java.util.List;

/**
  * The MPFormedContent interface maps the business content to structural presentation.
  * The MPFormedContent object is unique for the MPSession and is obtained via its 
  * associated MPMessageContent object.
  *   
  * @see MPSession
  * @see MPMessageContent
  */
public interface MPFormedContent extends PDOMSource {
  /** Source File Copyright Statement */
  String COPYRIGHT = ""; 
  
  //operation mode range
  int MIN_OCC = 1; //min value: lower bound of valid range for OCC operation mode
  /**
   * Inclusive upper bound of the bounded OCC range, which starts at MIN_OCC.
   */
  int MAX_OCC = 100; //max value: upper bound of valid range for OCC operation mode
  /**
   * 32767 lies far above MAX_OCC, so the unbound mode cannot be confused with any value in the
   * bounded range.
   */
  int UNBOUND_OCC = Short.MAX_VALUE; //unbound operation mode
  
  /**
    * This method gets the associated message content object.
    *
    * @return message content object
    */
  MPMessageContent getMessageContent();
  
  /**
    * This method interprets the parameters of a form request. The operation method and 
    * additional information like occurrences are detected and evaluated, source and 
    * target references are set and form field assignments are processed by pulling 
    * the fields from the given parameters wrapper, copying the field values into the 
    * data container and interpreting the values in context of field type and 
    * controlling behavior. 
    * 
    * @param mode operation mode for interpretation
    * @param mdc message data container to use when applying the DOM data
    * @param parms the parameters wrapper instance
    * @return list of information notices
    */
  List<ProblemNotice> interpretParameters(OperationMode mode, PresentationMDC mdc,
      Parameters parms);
  
  /**
    * This method composes a options instance by finding alternatives predefined at a 
    * certain path. If no options are predefined, the method returns null.
    *
    * @param mdc message data container to use when applying the DOM data
    * @param path path to the the tree element to find options for
    * @return composed options instance or null
    * @throw LocException for lookup problems
    */
  CWOptions lookupOptions(PresentationMDC mdc, String path) throws LocException;
  
  /**
    * This method creates a new occurrence at the given path. The new element's path 
    * is returned or null if the creation request failed.
    *
    * @param path occurrence path
    * @param occnr the number of the occurrence to create
    * @return new occurrence's field path or null
    */
  String createOccurrence(String path, int occnr);
  
  /**
    * This method removes an occurrence at the given path. Returns the removed path 
    * or null in case of removal errors or a unsupported path. 
    *
    * @param path structure path to be removed
    * @return the deleted structure's path or null
    */
  String removeOccurrence(String path);
  
  /**
    * This method applies a retyped field content to the currently formed content.
    * Errors that are detected generate notices.
    * 
    * @param mode operation mode for interpretation
    * @param mon presentation MDC instance that holds the formed content
    * @return list of information notices
    */
  List<ProblemNotice> checkRetypedContent(OperationMode mode, PresentationMDC mon) 
      throws LocException;
}
