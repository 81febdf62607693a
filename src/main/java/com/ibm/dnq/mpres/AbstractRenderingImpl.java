package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

/**
  * The AbstractRenderingImpl class is an abstract superclass to be used by all 
  * implementation of interface MPRendering.
  *
  */
public abstract class AbstractRenderingImpl implements MPRendering {
  /**
   * Never null; the constructor rejects a null session, so getNotices() and registerForm() use it
   * without checks.
   */
  private final MPSession mp_session; //MP session instance
  /**
   * Never null; the constructor rejects null flags.
   */
  protected final PresentationFlags pres_flags; //presentation flags
  /**
   * Starts empty, so no anchor is produced until enableAnchor() turns it on.
   */
  protected final EnumSet<Anchor> anchor_set; //set of enabled anchors
  //subclass instances must maintain two objects, the PresentationDOM object and the
  //PresentationMDC object that are both bound to the same PresentationScheme object.
  protected PresentationDOM pres_dom; //the presentation DOM to render
  /**
   * Null until a subclass assigns it. getInstanceID() copes with null, but registerForm() does
   * not.
   */
  protected PresentationMDC pres_mdc; //the message data container associated with the DOM
  //notices mapped for this instance. Null indicates that the session's notices apply.
  protected List<? extends ProblemNotice> mapped_notices;
  //mapped cursor reference. Null indicates that cursor has never been set for this 
  //instance.
  protected String mapped_cursor;

  /**
    * Constructor
    */
  public AbstractRenderingImpl(MPSession session, PresentationFlags pflags) {
    // Fail at construction rather than on first use, since the field is final and is dereferenced
    // without checks later.
    if (session == null)
      throw new NullPointerException("MPSession");
    if (pflags == null)
      throw new NullPointerException("PresentationFlags");
    mp_session = session;
    pres_flags = pflags;
    //initialize anchor set as belonging to same enum and empty
    anchor_set = EnumSet.noneOf(Anchor.class);
  }
  
  /**
    * This method simply returns the MPSession that was passed at construction.
    *
    * @return MPSession instance
    */
  public final MPSession getSession() {
    return mp_session;
  }
  
  /**
    * This method returns the instance identifier as provided in the last message 
    * created within this instance.
    *
    * Implementation details:
    * The instance id is read from the presentation data container, if there is one.
    * 
    * @return instance identifier, never null
    */
  public final String getInstanceID() {
    // Stays null when no MDC is set yet; the fallback below turns that into an empty string.
    String id = null;
    if (pres_mdc != null) {
      id = pres_mdc.getInstanceID();
    }
        
    //if instance id was still not read return empty string
    if (id == null)
      id = "";
    // Never null. It is empty both when there is no MDC and when the MDC holds no id.
    return id;
  }
  
  /**
    * This method simply returns the notice list of the rendering instance. The returned
    * notice list should correspond to a rendering that was generated. Because a session 
    * can only have one set of current notices, other instances may hold different 
    * notices. Note that the problem notice instances also hold the 
    * reference to the model or detail element where applicable.
    *
    * Implementation details:
    * Method simply returns the 'mapped_notices' field of this class - or the ones
    * maintained by the MPSession.
    *
    * @return list of problem notice instances
    */
  public final List<? extends ProblemNotice> getNotices() {
    // Notices mapped for this instance take precedence. Only while none are mapped does the
    // session's current list show through.
    return mapped_notices != null ? mapped_notices : mp_session.getNotices();
  }
  
  /**
    * This method returns the cursor of this rendering instance. Returns null if no 
    * cursor was present or if it could not be determined.
    * 
    * Implementation details:
    * Method simply returns the 'mapped_cursor' field of this class.
    *
    * @return cursor string or null
    */
  public final String getCursor() {
    // Null until a subclass maps a cursor; there is no fallback to the session cursor here.
    return mapped_cursor;
  }

  /**
    * This method turns on or off the anchor with the given type. If the anchor of
    * the given type is on, the instance will produce an HTML anchor with that type
    * and name equal the anchor type.
    *
    * @param anc anchor type to toggle
    * @param enable true to enable producing the anchor, false otherwise
    */
  public final void enableAnchor(Anchor anc, boolean enable) {
    // Checked explicitly so the message names the argument; an EnumSet would also reject null on
    // add.
    if (anc == null)
      throw new NullPointerException("Anchor");
    // Adding an enabled anchor twice or removing one that is not set has no effect.
    if (enable)
      anchor_set.add(anc);
    else
      anchor_set.remove(anc);
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - abstract interface section  
  //////////////////////////////////////////////////////////////////////////////////////
    
  /**
    * This method executed the first phase of the rendering generation, the preparational
    * tasks. The MPSession's message content is read, the data contents are mapped onto
    * the presentation scheme, notices are maintained and the mapped cursor is computed. 
    *
    * @throw LocException for message generation issues
    */
  public abstract void prepareGeneration() throws LocException;

  /**
    * This method uses the presentation scheme and the data set to create HTML markup
    * which will be written to the given writer target.
    *
    * @param wtarget writer target for the generated HTML markup
    *
    * @throw LocException for message generation issues
    * @throw IOException for write and stream operation problems to writer target
    */
   public abstract void generateMarkup(MarkupTarget wtarget) throws IOException, LocException;

  /**
    * This method shrinks the presentation MDC and registers it as the latest form in 
    * the session.
    *
    */
  public void registerForm() {
    //the MDC must be shrunk prior registration
    pres_mdc.shrink();
    // Order matters: the session receives the already shrunk MDC. pres_mdc must have been assigned
    // by the subclass first, or the shrink call above throws NullPointerException.
    mp_session.registerForm(pres_mdc);
  }
}
