package com.ibm.dnq.mpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnp.nlsutil.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
  * The MessageCtntImpl class implements the content container of a message. Methods of 
  * this class react on the instance's representation format, whether that is valid or 
  * not.<p/>
  *
  * The 'MessageCtntImpl' has methods 'updateFormat(...)', which performs a 
  * lazy updates, and ensures consistency between the different status of the message.
  * Such an update is only executed if the requested format is not current. The 
  * states are represented by the 'is_internal_current', 'is_formed_current' and 
  * 'is_flat_current' Boolean flags.<p/> 
  *
  * List of formats:
  * <ol> 
  *   <li>ContentFlat: messages content in flat (e.g. XML) format as String</li>
  *   <li>ContentFormed: formed representation of the content.</li>
  *   <li>ContentInternal: internal representation held by the internal API.</li>
  * </ol>
  */
public class MessageCtntImpl implements MPMessageContent {
  //logging support
  private static final String CLS = MessageCtntImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  private static final String MTHafmt = "assertFormat"; //$NON-NLS-1$
  private static final String MTHufmt = "updateFormat"; //$NON-NLS-1$
  private static final String MTHscfl = "setContentFlat"; //$NON-NLS-1$
  private static final String MTHvalm = "validateMessage"; //$NON-NLS-1$
  
  //member cache objects 
  public static final Pattern XML_ESCAPED_LINEBREAK = Pattern.compile("&#13;\r?");
  
  //handle to internal API wrapper
  private final MessageValidator message_validator;  
  //format specific variable section
  private boolean is_internal_current; //status for internal format: current or not
  /**
   * Created at the end of the constructor, after the format flags and flat format name are set, so
   * it sees a fully initialised owner.
   */
  private FormedCtntImpl formed_content; //formed content instance
  private boolean is_formed_current; //status for formed format: current or not
  private String flat_content; //message content flat format
  /**
   * Chosen once in the constructor and never changed; every import and export uses it.
   */
  private String flat_format_name; //flat format name [XML_BEAUTIFIED, SWIFTFIN]
  /**
   * Only when true are escaped line breaks rewritten after export.
   */
  private boolean flat_is_xml; //status for flat format: representing XML or SWIFT
  private boolean is_flat_current; //status for flat format: current or not
  
  /**
    * Constructor
    * @param msgval the message validator instance handle
    */
  public MessageCtntImpl(MessageValidator msgval) throws LocException {
    if (msgval == null)
      throw new NullPointerException("MessageValidator");
    message_validator = msgval;
    
    //start state: internal representation. Also set according flat XML/SWIFT, 
    //depending on being a MT message type.
    markFormat(Format.INTERNAL);
    // SWIFTFIN is used only if the domain is for MT and the internal API lists that format name;
    // otherwise XML_BEAUTIFIED applies.
    if (msgval.getMessageDefSetSO().getMessageDomainSO().isForMT() && 
        msgval.getInternalApi().getFormatNames().contains("SWIFTFIN")) {
      //this is MT: assume SWIFT format
      flat_format_name = "SWIFTFIN";
      flat_is_xml = false;
    }
    //fall back to default XML
    if (flat_format_name == null) {
      flat_format_name = "XML_BEAUTIFIED";
      flat_is_xml = true;
    }
    
    //create formed container instance with this instance
    formed_content = createFormedContent();
  }
  
  /**
    * This method creates the formed content associated with this message.
    */
  protected FormedCtntImpl createFormedContent() {
    return new FormedCtntImpl(this);
  }
  
  /**
    * This method returns whether any of the representations can be used.
    */
  public final boolean isAvailable() {
    // When this is false, updateFormat() throws, because there is nothing to synchronise from.
    return is_internal_current || is_formed_current || is_flat_current;
  }
  
  /**
    * This method updates a representation of the message content to a given
    * level. If content is not current, it is synchronized from the other 
    * representations.
    *
    * @param fmt format to synch to (range: FLAT, INTERNAL, FORMED)
    * @return notices from that conversion or null
    */
  public final List<ProblemNotice> updateFormat(Format fmt) throws LocException {
    //throw an exception in case this instance has no current format
    if (!isAvailable()) {
      // Synchronising needs at least one current representation to copy from.
      LocException lx = new LocException(MsgPresMessages.NO_FORMAT_CURRENT_0);
      LogUtil.log(LOGGER, CLS, MTHufmt, lx);
      throw lx;
    }
    
    //the notices returned when updating internal from formed representation
    List<ProblemNotice> problems = null; 
    //update to requested level by synching on current
    switch (fmt) {
      case FLAT : {
        // If neither flat nor internal is current, formed must be, since availability was checked.
        // The path is therefore formed to internal to flat.
        if (!is_flat_current) {
          if (!is_internal_current)
            problems = updateInternalFromFormed();
          updateFlatFromInternal();
        }
        break;
      }
      case INTERNAL : {
        if (!is_internal_current) {
          //if formed is current, update from it
          if (is_formed_current) {
            // Formed takes precedence over flat when both are current.
            problems = updateInternalFromFormed();
          } else { //from flat
            updateInternalFromFlat();
          } //if is formed
        } //if not current
        break;
      }
      case FORMED : {
        if (!is_formed_current) {
          // If neither formed nor internal is current, flat must be, so the path is flat to
          // internal to formed.
          if (!is_internal_current)
            updateInternalFromFlat();
          updateFormedFromInternal();
        }
        break;
      }
    } //switch fmt: update to desired level
    // An empty notice list is normalised to null so callers need only one check.
    if (problems != null && problems.isEmpty())
      problems = null;
    return problems;
  }

  /**
    * This method updates the flat format part of this instance by exporting the
    * internal representation. Assumes internal to be current.
    */
  protected final void updateFlatFromInternal() throws LocException {
    // The flag copy at the end makes flat current only when internal really was current.
    String flat = null;
    try {
      flat = this.message_validator.getInternalApi().exportMessage(
          this.flat_format_name);
    } catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateFlatFromInternal", lx);
      throw lx;
    }
    //ensure escaped linebreaks are only CR and not &#13;
    if (flat_is_xml && flat != null && flat.length() > 0)
      flat = XML_ESCAPED_LINEBREAK.matcher(flat).replaceAll("\r");
    // Example: "a&#13;\r\nb" becomes "a\r\nb", and "a&#13;b" becomes "a\rb".
    flat_content = flat;
    this.is_flat_current = this.is_internal_current;
  }

  /**
    * This method updates the internal format part by importing the flat content
    * using 'flat_format_name'.
    */
  protected final void updateInternalFromFlat() throws LocException {
    try {
      this.message_validator.getInternalApi().importMessage(
          this.flat_format_name, this.flat_content);
    } catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateInternalFromFlat", lx);
      throw lx;
    }
    // Currency passes along the chain: internal counts as current only if the flat source was.
    this.is_internal_current = this.is_flat_current;
  }

  /**
    * This method updates the formed content's attributes from internal format part.
    */
  protected final void updateFormedFromInternal() throws LocException {
    try {
      this.formed_content.readFromInternal();
    } catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateFormedFromInternal", lx);
      throw lx;
    }
    // Formed counts as current only if the internal source was.
    this.is_formed_current = this.is_internal_current;
  }

  /**
    * This method updates the internal representation by writing the formed 
    * representation to it.
    *
    * @return notices from writing to internal
    */
  protected final List<ProblemNotice> updateInternalFromFormed() 
      throws LocException {
    // The false flag is what separates this from validateMessage(), which passes true. The notices
    // are returned, not thrown.
    List<ProblemNotice> result = this.formed_content.writeToInternal(false, null);
    this.is_internal_current = this.is_formed_current;
    return result;
  }
  
  /**
    * This method asserts the given representation level. If it was not current, the 
    * method logs and throws LocRuntimeException with message id 
    * FORMAT_NOT_CURRENT_1.
    * @param fmt format to assure
    */
  public final void assertFormat(Format fmt) {
    boolean current = false;
    switch (fmt) {
      case FLAT: {current = is_flat_current; break;}
      case FORMED: {current = is_formed_current; break;}
      case INTERNAL: {current = is_internal_current; break;}
    } //switch 
    // A runtime exception is used so callers need not declare it. Each call logs before throwing.
    if (!current) {
      LocRuntimeException lrx = new LocRuntimeException(MsgPresMessages.FORMAT_NOT_CURRENT_1, 
            new Object[] {fmt});
      LogUtil.log(LOGGER, CLS, MTHafmt, lrx);
      throw lrx;
    } 
  }
  
  /**
    * This method marks the given format as the only current representation; all other
    * formats are marked as not current.
    *  
    * @param fmt format to mark as being current
    */
  protected final void markFormat(Format fmt) {
    //flat is current when the calling fmt is set to FLAT
    is_flat_current = Format.FLAT.equals(fmt);
    //formed is current when fmt is set to FORMED
    is_formed_current = Format.FORMED.equals(fmt);
    //internal is current when fmt is set to internal
    is_internal_current = Format.INTERNAL.equals(fmt);
  }
  
  /**
    * This method explicitly invalidates one representation format of the message.
    * 
    * @param fmt format to be invalidated
    */
  protected final void invalidateFormat(Format fmt) {
    switch (fmt) {
      case FLAT: {is_flat_current = false; break;} 
      case FORMED: {is_formed_current = false; break;} 
      case INTERNAL: {is_internal_current = false; break;} 
    } //switch 
  }
  
  //////////////////////////////////////////////////////////////////////////////////////
  // - MPMessageContent  
  //////////////////////////////////////////////////////////////////////////////////////
  /**
    * This method retrieves the message content in flat format.
    * @return message content in flat representation as string
    */
  public final String getContentFlat() {
    return this.flat_content;
  }
  
  /**
    * This method sets the message content in flat format and marks the flat format 
    * as the current one.
    *
    * @param msg message content in flat representation
    */
  public final void setContentFlat(String msg) {
    //only small level content logging
    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTHscfl, msg); 
    this.flat_content = msg;
    // Marking FLAT current invalidates formed and internal, so the next updateFormat() re-derives
    // them from this string.
    markFormat(Format.FLAT);
  }
  
  /**
    * This method returns the associated formed content object.
    * @return formed content object
    */
  public final MPFormedContent getContentFormed() {
    return this.formed_content; 
  }
  
  /**
    * This method returns the message validator of this message set.
    * @return message validator instance
    */
  public final MessageValidator getMessageValidator() {
    return this.message_validator;
  }

  /**
    * Performs validation of the message content. If 'formed' is not current, it will 
    * be updated first. Then the formed representation is written to internal with
    * validation.
    * This method returns notices that are a result of 'updateFormat()' call and all
    * notices from invoking the internal API.
    *
    * @return information notices from validation or null
    */
  public List<ProblemNotice> validateMessage() throws LocException {
    //invoke the reformatting to formed representation, which returns the notices 
    //from updating from formed to internal
    List<ProblemNotice> result = new ArrayList<ProblemNotice>();
    // After this call formed is current, or an exception has been thrown.
    List<ProblemNotice> problems = updateFormat(Format.FORMED);
    if (problems != null && !problems.isEmpty()) {
      result.addAll(problems);
      for (ProblemNotice notice : problems)
        LogUtil.log(VALIDATION_LOGGER, CLS, MTHvalm, notice);
    }
    
    //write formed to internal container and append validation problems
    problems = this.formed_content.writeToInternal(true, null);
    // Internal is current exactly when formed is.
    this.is_internal_current = this.is_formed_current;
    if (problems != null && !problems.isEmpty())
      result.addAll(problems);

    //return null if there are no notices
    return result.isEmpty() ? null : result;
  }
  
  /**
    * This method gets a message title from internal API and returns it as string
    * for given Locale.
    *
    * @param loc requesting Locale instance
    * @return message title string, possibly empty
    */
  public String getMessageTitle(Locale loc) {
    final String MTH = "getMessageTitle"; 
    String title = "";
    try {
      LiteralKey titlekey = this.message_validator.getInternalApi().
          getMessageTitleKey();
      // A missing title key leaves the title empty instead of failing.
      if (titlekey != null)
        title = LiResImpl.getLiteral(titlekey, loc, 
              this.message_validator.getBundleClassLoader());
    } catch (Exception x) {
      // Any exception is logged at CONFIG and swallowed, so callers always get a string, possibly
      // empty.
      if (LOGGER.isLoggable(Level.CONFIG))
        LOGGER.logp(Level.CONFIG, CLS, MTH, "", x);
      //no-op: do nothing but leave title empty
    }
    return title;
  }
  
  /**
    * This method gets a tool tip from internal API and returns it as string
    * for given Locale.
    *
    * @param loc requesting Locale instance
    * @return message tool tip string, possibly empty
    */
  public String getMessageTooltip(Locale loc) {
    final String MTH = "getMessageTooltip"; 
    String tooltip = "";
    try {
      LiteralKey tooltipkey = this.message_validator.getInternalApi().
          getMessageToolTipKey();
      // A missing tool tip key leaves the tool tip empty instead of failing.
      if (tooltipkey != null)
        tooltip = LiResImpl.getLiteral(tooltipkey, loc, 
              this.message_validator.getBundleClassLoader());
    } catch (Exception x) {
      // Any exception is logged at CONFIG and swallowed, so callers always get a string, possibly
      // empty.
      if (LOGGER.isLoggable(Level.CONFIG))
        LOGGER.logp(Level.CONFIG, CLS, MTH, "", x);
      //no-op: do nothing but leave tooltip empty
    }
    return tooltip;
  }
}
