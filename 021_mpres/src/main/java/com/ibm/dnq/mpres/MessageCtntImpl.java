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
* Provides a uniform representation of a message, allowing for all formats (formed,
* flat, internal).
*/
public class MessageCtntImpl implements MPMessageContent {

  private static final String CLS = MessageCtntImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  private static final String MTHvalm = "validateMessage";
  private static final String MTHgmti = "getMessageTitle";
  private static final String MTHufmt = "updateFormat";
  private static final String MTHafmt = "assertFormat";
  /**
   * Method names used as the source method in log records.
   */
  private static final String MTHscfl = "setContentFlat";


  /**
  * Regular expression denominating (the beginning) of escaped line breaks in XML flats.
  */
  public static final Pattern XML_ESCAPED_LINEBREAK = Pattern.compile("&#13;\r?");


  /**
  * A reference to major MessageValidator structures.
  */
  private final MessageValidator message_validator;


  /**
   * Meaningful only while is_flat_current is set. It can hold stale text otherwise.
   */
  private String flat_content;

  /**
  * Whether the internal content is current.
  */
  private boolean is_internal_current;

  private FormedCtntImpl formed_content;

  /**
  * The formed content is usually generated on demand, so must be checked.
  */
  private boolean is_formed_current;

  private String flat_format_name;
  /**
  * Chooses whether the flat message uses XML markup. This affects the use of
  * line breaks.
  */
  private boolean flat_is_xml;

  /**
  * The flat content is usually generated on demand, so must be checked.
  */
  private boolean is_flat_current;


  /**
  * Creates a message content object from the supplied MessageValidator.
  * The internal representation of the message is marked current. The flat content
  * is chosen to be SWIFTFIN, if that format is supported by the MessageValidator.
  * @param msgval the MessageValidator to be used by this
  */
  public MessageCtntImpl(MessageValidator msgval) throws LocException {

    if (msgval == null)
      throw new NullPointerException("MessageValidator");

    message_validator = msgval;

    // Only the internal format is current at first. Flat and formed are produced on demand by
    // updateFormat.
    markFormat(Format.INTERNAL);

    // This assumes that XML format is present.
    List<String> fmts = msgval.getInternalApi().getFormatNames();
    // SWIFTFIN is preferred when offered. Otherwise the XML export is used, which switches on the
    // line-break handling in updateFlatFromInternal.
    if (fmts.contains("SWIFTFIN")) {
      flat_format_name = "SWIFTFIN";
      flat_is_xml = false;
    } // if
    else {
      flat_format_name = "XML_BEAUTIFIED";
      flat_is_xml = true;
    } // else

    // The formed content may be created by a sub-class.
    formed_content = createFormedContent();
  } // \ctor


  /**
  * Creates a {@link FormedCtntImpl} to represent the formed-in form of this message.
  */
  protected FormedCtntImpl createFormedContent() {
    // May be overridden by sub-class, if required.
    return new FormedCtntImpl(this);
  } // createFormedContent


  /**
  * Provides the fundamental status query for this {@link MPMessageContent}.
  */
  public final boolean isAvailable() {
    // At least one format must be current, or no conversion in updateFormat has a source.
    return is_internal_current || is_formed_current || is_flat_current;
  } // isAvailable


  /**
  * Brings the specified format up to date from a current one.
  * @param fmt the required format
  * @return problems detected while updating the internal format from the formed-in
  *  content, or null
  *
  * @see #assertFormat
  */
  public final List<ProblemNotice> updateFormat(Format fmt) throws LocException {
    
    // Because of this check, every branch below can assume that some format is current.
    if (!isAvailable()) {
      LocException lx = new LocException(MsgPresMessages.NO_FORMAT_CURRENT_0);
      LogUtil.log(LOGGER, CLS, MTHufmt, lx);
      throw lx;
    } // if no format set
    
    List<ProblemNotice> result = null; 

    switch (fmt) {
      
      case INTERNAL: {
          if (!is_internal_current) {
            // The formed content is preferred over the flat one as the source. Only the formed
            // path reports problems.
            if (is_formed_current)
              result = updateInternalFromFormed();
            else
              updateInternalFromFlat();
          } // if
        } // case INTERNAL
        break;

      case FLAT: {
          if (!is_flat_current) {
            // Flat is not current here, so if internal is not current either, formed must be the
            // current one.
            if (!is_internal_current)
              result = updateInternalFromFormed();

            updateFlatFromInternal();
          } // if
        } // case FLAT
        break;

      case FORMED: {
          if (!is_formed_current) {
            // Formed is not current here, so if internal is not current either, flat must be the
            // current one.
            if (!is_internal_current)
              updateInternalFromFlat();

            updateFormedFromInternal();
          } // if
        } // case FORMED
        break;
    } // switch fmt

    // An empty problem list is reported as null, matching the "or null" contract.
    if ((result != null) && result.isEmpty())
      result = null;

    return result;
  } // updateFormat


  /**
  * Updates the flat format from the internal format.
  */
  protected final void updateFlatFromInternal() throws LocException {

    String new_flat = null;
    try {
      new_flat = message_validator.getInternalApi().exportMessage(flat_format_name);
    }
    catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateFlatFromInternal", lx);
      throw lx;
    }

    // Escaped carriage returns in an XML export are turned back into CR characters.
    if (flat_is_xml && (new_flat != null) && (new_flat.length() > 0))
      new_flat = XML_ESCAPED_LINEBREAK.matcher(new_flat).replaceAll("\r");

    flat_content = new_flat;
    // The target takes the source's currency rather than true. Flags of other formats are left
    // alone, so several formats may be current together.
    is_flat_current = is_internal_current;
  } // updateFlatFromInternal


  /**
  * Updates the internal format from the flat format.
  */
  protected final void updateInternalFromFlat() throws LocException {
    try {
      message_validator.getInternalApi().importMessage(
        flat_format_name, flat_content);
    }
    catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateInternalFromFlat", lx);
      throw lx;
    }
    // Currency passes from flat to internal. If the flat content was stale, internal stays stale.
    is_internal_current = is_flat_current;
  } // updateInternalFromFlat


  /**
  * Updates the formed-in format from the current internal format.
  */
  protected final void updateFormedFromInternal() throws LocException {

    try {
      formed_content.readFromInternal();
    }
    catch (LocException lx) {
      LogUtil.log(LOGGER, CLS, "updateFormedFromInternal", lx);
      throw lx;
    }
    // The formed format is current only if the internal format it was read from was current.
    is_formed_current = is_internal_current;
  } // updateFormedFromInternal


  /**
  * Generates the internal format from the formed-in content of the message.
  * @return a list of problems that were detected during the copying of the
  *  formed-in content into the internal format, or null
  */
  protected final List<ProblemNotice> updateInternalFromFormed() throws LocException {

    List<ProblemNotice> result = formed_content.writeToInternal(false, null);
    // Internal inherits the formed format's currency, in the same way as the other update methods.
    is_internal_current = is_formed_current;
    return result;
  } // updateInternalFromFormed


  /**
  * Asserts that the specified format is currently available.
  */
  public final void assertFormat(Format fmt) {

    boolean is_current = false;
    switch (fmt) {
      case INTERNAL: is_current = is_internal_current; break;
      case FLAT    : is_current = is_flat_current; break;
      case FORMED  : is_current = is_formed_current; break;
    }
    if (!is_current) {
      LocRuntimeException lrx = new LocRuntimeException(
        MsgPresMessages.FORMAT_NOT_CURRENT_1, new Object[]{fmt});
      LogUtil.log(LOGGER, CLS, MTHafmt, lrx);
      throw lrx;
    }
  } // assertFormat


  /**
  * Marks a format as the current one.
  */
  protected final void markFormat(Format fmt) {

    // Exactly one flag ends up true, and only when fmt is non-null.
    is_flat_current     = Format.FLAT.equals(fmt);
    is_formed_current   = Format.FORMED.equals(fmt);
    is_internal_current = Format.INTERNAL.equals(fmt);
  } // markFormat


  /**
  * Marks a format as not current.
  */
  protected final void invalidateFormat(Format fmt) {

    // Only the named format is cleared. If all three end up cleared, updateFormat throws.
    switch (fmt) {
      case INTERNAL: is_internal_current = false; break;
      case FLAT    : is_flat_current     = false; break;
      case FORMED  : is_formed_current   = false; break;
    }
  }

  /**
  * Returns the contents of this message as a flat text string.
  */
  public final String getContentFlat() {
    return flat_content;
  } // \getter


  /**
  * Sets the contents of this message in the flat representation, and resets the status.
  * The contents of all the other representations are invalidated.
  * @param msg the new flat content for this message
  */
  public final void setContentFlat(String msg) {

    if (LOGGER.isLoggable(Level.FINE))
      LOGGER.logp(Level.FINE, CLS, MTHscfl, msg);

    flat_content = msg;
    // Every other representation becomes stale, so the next updateFormat rebuilds from this text.
    markFormat(Format.FLAT);
  } // setContentFlat


  /**
  * Returns the formed-in representation of this message.
  */
  public final MPFormedContent getContentFormed() {
    return formed_content;
  } // getContentFormed


  /**
  * Accesses the internal validation engine for this {@link MPMessageContent}.
  */
  public final MessageValidator getMessageValidator() {
    return message_validator;
  } // \getter


  /**
  * Validates the message and returns the problems found, or null if there are none.
  */
  public List<ProblemNotice> validateMessage() throws LocException {

    List<ProblemNotice> result = new ArrayList<ProblemNotice>();

    // The formed content must be current before it is written back with the first argument true.
    // Problems from both steps are merged.
    List<ProblemNotice> problems = updateFormat(Format.FORMED);
    if ((problems != null) && !problems.isEmpty()) {
      result.addAll(problems);

      for (ProblemNotice pn : problems)
        LogUtil.log(VALIDATION_LOGGER, CLS, MTHvalm, pn);
    }

    problems = formed_content.writeToInternal(true, null);
    // As in updateInternalFromFormed, internal follows the formed currency.
    is_internal_current = is_formed_current;
    if ((problems != null) && !problems.isEmpty())
      result.addAll(problems);

    // null when neither step found a problem.
    return (result.isEmpty() ? null : result);
  } // validateMessage


  /**
  * Returns the localised title for the current content of this message.
  */
  public String getMessageTitle(Locale loc) {

    // This empty string is returned when there is no title key or when any exception occurs below.
    String result = "";

    try {
      LiteralKey ltk = message_validator.getInternalApi().getMessageTitleKey();
      if (ltk != null) {
        result = LiResImpl.getLiteral(ltk, loc, message_validator.getBundleClassLoader());
      }
    }
    catch (Exception x) {
      // Reporting an error is harmless, there is a sensible default.
      if (LOGGER.isLoggable(Level.CONFIG)) {
        LOGGER.logp(Level.CONFIG, CLS, MTHgmti, "failed to get message title", x);
      }
    }

    return result;
  } // getMessageTitle

} // class MessageCtntImpl
