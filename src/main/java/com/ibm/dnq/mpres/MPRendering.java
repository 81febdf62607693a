package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.List;

/**
  * The MPRendering interface represents the HTML markup instance.
  *   
  */
public interface MPRendering {
  
  /**
    * This method simply returns the MPSession that was passed at construction.
    *
    * @return MPSession instance
    */
  MPSession getSession();
  
  /**
    * This method returns the instance identifier as provided in the last message 
    * created within this instance.
    *
    * @return instance identifier, never null
    */
  String getInstanceID();
  
  /**
    * This method simply returns the notice list of the rendering instance. The returned
    * notice list should correspond to a rendering that was generated. Because a session 
    * can only have one set of current notices, other instances may hold different 
    * notices. Note that the problem notice instances also hold the 
    * reference to the model or detail element where applicable.
    *
    * @return list of information notices
    */
  List<? extends ProblemNotice> getNotices();
  
  /**
    * This method returns the cursor of this rendering instance. Returns null if no 
    * cursor was present or if it could not be determined.
    * 
    * @return cursor string or null
    */
  String getCursor();
  
  /**
    * This method turns on or off the anchor with the given type. If the anchor of
    * the given type is on, the instance will produce an HTML anchor with that type
    * and name equal the anchor type.
    *
    * @param anc anchor type to toggle
    * @param enable true to enable producing the anchor, false otherwise
    */
  void enableAnchor(Anchor anc, boolean enable);
    
  /**
    * This method executed the first phase of the rendering generation.
    *
    * @throw LocException for message generation issues
    */
  void prepareGeneration() throws LocException;

  /**
    * This method produces the markup text in correspondence to the instance data.
    *
    * @param wtarget writer target for the generated HTML markup
    *
    * @throw LocException for message generation issues
    * @throw IOException for write and stream operation problems to writer target
    */
  void generateMarkup(MarkupTarget wtarget) throws IOException, LocException;

  /**
    * This method registers the presentation MDC as the latest form in the session.
    *
    */
  void registerForm();

}
