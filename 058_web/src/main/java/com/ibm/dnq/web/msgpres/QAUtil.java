package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.util.XPathHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Helper class for servlets providing queue access for Message Preparation.
 *
 * @see QueueAccessServlet
 */
public final class QAUtil
{
  /** Name of this class for LOGGER and resource bundles etc. */
  private static final String CLS = QAUtil.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Character limit for the comment field. */
  public static final int LIMIT_HEADER_COMMENT = 4000;
  /** Character limit for the description field. */
  public static final int LIMIT_TEMPLATE_DESCR = 240;

  /**
   * This class only provides static methods and therefore must not be instantiated.
   */
  private QAUtil()
  {
  }

  /**
   * Update queue level and header level message attributes with the new content.
   * <p>
   * Updates use the data in the MPContext.
   * </p>
   * @param mm the MMI object obtained from the MessageMO object
   * @param mis the message info services
   * @param mps the MessagePresentedState object
   * @param action the action we want to perform
   * @param caspec the current-action specifier
   * @param nowpar <code>true</code> means the header message standards, the message type and the local address shall be updated as well
   * @return either <code>null</code> or a list of informational messages (typically showing that some data has been truncated)
   * @throws LocException on virtually any problem
   */
  public static final List<? extends LocMessage> updateMessage(final MessageModifier mm,
                                                               final MessageInfoService mis,
                                                               final MsgPState         mps,
                                                               final RoutingAction     action,
                                                               final ERCurrentActionSpec caspec,
                                                               final boolean           nowpar)
  throws LocException
  {
    final String METHOD = "updateMessage";
    // Three flags chosen by the op mode below: ulcu updates the changing user, upyl writes the
    // payload, and uhfs writes the edited header fields back into the header document.
    boolean ulcu = false;
    boolean upyl = false;
    boolean uhfs = false;
    // CREATE and EDIT set all three flags, except that upyl stays false when the session has no
    // payload. AUTHORIZE and RETYPE only record the changing user. Every other mode leaves all
    // three false.
    switch (mps.getMPSession().getOpMode())
    {
      case CREATE:
      case EDIT:
        if (!mps.getMPSession().hasNoPayload())
          upyl = true;
        ulcu = true;
        uhfs = true;
        break;
      case AUTHORIZE:
      case RETYPE:
        ulcu = true;
        break;
      default:
        // nothing
    }
    // Null when the session has no payload. upyl is then false, so the payload export below does
    // not use it.
    final MessageValidator msgval = mps.getMPSession().hasNoPayload() ? null : mps.getMPSession().getMessageContent().getMessageValidator();

    final ComIbmDniHeader comibmdni = mps.getComIbmDniHeader();
    final ERHeaderSetter ersetter = (ERHeaderSetter)comibmdni.getSetter(ERHeaderSetter.class);
    // The current action is set on the header before anything else, so the later format() of the
    // header includes it.
    ersetter.setERCurrentAction(caspec);

    final MPContext mpctxt = mps.getMPContext();
    final QueueMO qmo = mps.getMessageMO().getQueueMO();
    LocMessage commentproblem = null;

    // prepare the comment - truncate it if it is too long
    String rem = mpctxt.getComment();
    // An empty comment is treated as no comment.
    if ((rem != null) && (rem.length() < 1))
      rem = null;
    if ((rem != null) && (rem.length() > LIMIT_HEADER_COMMENT))
    {
      // The header comment keeps at most 4000 characters. A 5000-character comment keeps its first
      // 4000, and an informational message naming the limit is returned.
      rem = rem.substring(0, LIMIT_HEADER_COMMENT);
      commentproblem = new LocMessageImpl(MsgPresMessages.COMMENT_TRUNCATED_CHARS_1, new Object[] { String.valueOf(LIMIT_HEADER_COMMENT) });
    }
    // The header gets the comment truncated to 4000 characters. The template description further
    // down may be cut shorter, but that does not change this value.
    ersetter.setComment(rem);

    final Document comibmdnidoc = comibmdni.getDocument();
    if (uhfs)
    {
      final List<? extends HeaderField> hflist = mpctxt.getHeaderFields();
      if ((hflist != null) && !hflist.isEmpty())
      {
        XPathHelper xph = null;
        // Header fields are written into the DOM before the analyzer extracts the outline from
        // that same document, so the outline reflects the user's edits.
        for (HeaderField hf : mpctxt.getHeaderFields())
        {
          if (hf.isEditable())
          {
            // The XPath helper is created lazily, so it is only built when at least one editable
            // field exists.
            if (xph == null)
              xph = createXPathHelper();
            String value = mpctxt.getHeaderFieldValue(hf);
            // An empty field value is passed on as null.
            if ((value == null) || (value.length() < 1))
              value = null;
            updateHeaderField(comibmdnidoc, hf, value, xph);
          }
        }
      }
    }

    if (nowpar)
    {
      // The message standards are updated in the header document before the outline is extracted
      // from it.
      mis.updateHeaderMessageStandards(msgval.getMessageDefSetSO(),
                                       mps.getMessageMO().getMessageTypeID(),
                                       comibmdni);
    }

    MessageAnalyzer ma = null;
    final String mt = mps.getMessageMO().getMessageTypeID().getType();
    if ((upyl || uhfs) && (msgval != null))
      ma = mis.createAnalyzer(msgval.getMessageDefSetSO());

    if (upyl)
    {
      // The payload is stored as the validator's XML export.
      final String payload = msgval.getInternalApi().exportMessage("XML");
      mm.setPayload(payload);
      if (LOGGER.isLoggable(Level.FINEST))
        LOGGER.logp(Level.FINEST, CLS, METHOD, "contents of message " + mm.getID().getNumeral() + ":\n" + payload);

      // Template queues also store the comment as a description, with the shorter 240-character
      // limit.
      if (QueueType.TEMPLATE.equals(qmo.getID().getType()))
      {
        // prepare the description - truncate it if it is too long
        if ((rem != null) && (rem.length() > LIMIT_TEMPLATE_DESCR))
        {
          // This replaces any earlier truncation message, so only one truncation message is ever
          // returned. A 5000-character comment on a template yields a 4000-character header
          // comment, a 240-character description and a message naming 240.
          rem = rem.substring(0, LIMIT_TEMPLATE_DESCR);
          commentproblem = new LocMessageImpl(MsgPresMessages.COMMENT_TRUNCATED_CHARS_1, new Object[] { String.valueOf(LIMIT_TEMPLATE_DESCR) });
        }
        mm.setDescription(rem);
      }
    }

    List<? extends LocMessage> problems = null;
    if (ma != null)
    {
      // The outline and problems come from the header document as already modified above.
      problems = ma.extractOutline(mt, comibmdnidoc, msgval);
      updateMessageModifier(mm, ma.getOutline());
      if (nowpar)
      {
        mm.updateMessageType(ma.getOutline().getMessageType());
        mm.updateLocalAddress(ma.getOutline().getLocalAddress());
      }

      // This may change the header again, so the header is formatted only after this step.
      mis.updateHeaderProperties(msgval.getMessageDefSetSO(),
                                 comibmdni,
                                 ma.getOutline());
    }
    // The work folder holds the fully updated header. Moving this line earlier would store a stale
    // header.
    final String comibmdnistr = comibmdni.format();
    mm.setWorkFolder(comibmdnistr);
    mm.setRoutingRequired(action.getRoutingStatus());
    if (ulcu)
      mm.updateChangingUser();

    if (LOGGER.isLoggable(Level.FINE))
    {
      final StringBuilder sb = new StringBuilder(500 + comibmdnistr.length());
      sb.append(qmo).append(' ').append(action).append(' ').append(comibmdnistr);
      LOGGER.logp(Level.FINE, CLS, METHOD, sb.toString());
    }

    // Returns null when there are no problems and no truncation. When both exist, the truncation
    // message comes first.
    List<? extends LocMessage> result;
    if (commentproblem == null)
      result = problems;
    else if (problems == null)
      result = Collections.singletonList(commentproblem);
    else
    {
      // The list is sized for the truncation message plus the analyzer's problems.
      final List<LocMessage> al = new ArrayList<LocMessage>(1 + problems.size());
      al.add(commentproblem);
      al.addAll(problems);
      result = al;
    }
    return result;
  }

  /**
   * Update the message modifier attributes from a message outline.
   * 
   * @param mm the message modifier where message attributes will be updated
   * @param outline the message outline object featuring updated message attributes
   * @throws LocException
   */
  public static final void updateMessageModifier(final MessageModifier mm,
                                                 final MessageOutline  outline)
  throws LocException
  {
    mm.setRemoteAddress(outline.getRemoteAddress());
    mm.setPriority(outline.getPriority());
    mm.setAmount(outline.getAmount());
    mm.setCurrency(outline.getCurrency());
    mm.setValueDate(outline.getValueDate());
    // Falls back to the transaction reference when the outline has no application reference.
    String flexref = outline.getApplicationReference();
    if (flexref == null)
      flexref = outline.getTransactionReference();
    mm.setApplicationReference(flexref);
    mm.setInputSequenceNumber(outline.getISN());
    mm.setOutputSequenceNumber(outline.getOSN());
    mm.setSessionId(outline.getSession());
    mm.setUnits(outline.getUnits());
    mm.setSecurityID(outline.getSecurityID());
    mm.setSecurityStandard(outline.getSecurityStandard());
    mm.setOrderReference(outline.getOrderReference());
    mm.setCaseId(outline.getCaseId());
    mm.setCaseCreator(outline.getCaseCreator());
    // A null possible-duplicate value leaves the modifier's current flag untouched.
    if (outline.getPossibleDuplicate() != null)
      mm.setPossibleDuplicate(outline.getPossibleDuplicate());
  }

  /**
   * Create a new {@link XPathHelper}.
   * @return the XPath helper
   * @throws LocException on any problem
   */
  public static final XPathHelper createXPathHelper()
  throws LocException
  {
    final String METHOD = "createXPathHelper";
    XPathHelper result = null;
    try
    {
      // Any construction failure is logged and rethrown as a LocException.
      result = new XPathHelper();
    }
    catch (Exception x)
    {
      final LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1, new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, METHOD, lx);
      throw lx;
    }
    return result;
  }

  /**
   * Set/replace the value of a header field, at its XPath and all alternate XPaths, in the ComIbmDniHeader document.
   * @param comibmdnidoc the DOM document featuring the ComIbmDniHeader
   * @param hf the header field
   * @param value the new value for the header field
   * @param xph the XPath helper
   * @throws LocException on virtually any problem
   * @see #createXPathHelper()
   */
  public static final void updateHeaderField(final Document    comibmdnidoc,
                                             final HeaderField hf,
                                             final String      value,
                                             final XPathHelper xph)
  throws LocException
  {
    final String METHOD = "updateHeaderField";
    Objects.requireNonNull(comibmdnidoc);
    Objects.requireNonNull(hf);
    Objects.requireNonNull(xph);
    try
    {
      // The same value goes to the main XPath and every alternate XPath. If one path fails,
      // nothing here undoes the paths already written.
      xph.updateElementText(comibmdnidoc, comibmdnidoc, hf.getXPath(), value);
      for (String xp : hf.getAlternateXPaths())
      {
        xph.updateElementText(comibmdnidoc, comibmdnidoc, xp, value);
      }
    }
    catch (Exception x)
    {
      final LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1, new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, METHOD, lx);
      throw lx;
    }
  }

  /**
   * Helper method to add an item to a list.
   * @param <T> the generic type of the list items parameter
   * @param target either <code>null</code> or a modifiable list
   * @param item the item to be added
   * @return the target list
   */
  public static final <T> List<T> addToList(List<T> target, T item)
  {
    // Callers must use the returned list, because a new list is created when target is null.
    if (target == null)
      target = new ArrayList<T>();
    target.add(item);
    return target;
  }

  /**
   * Helper method to add items to a list. 
   * @param <T> the generic type of the list items parameter
   * @param target either <code>null</code> or a modifiable list
   * @param items some items to be added
   * @return the target list
   */
  public static final <T> List<T> addToList(List<T> target, List<? extends T> items)
  {
    // items must not be null. Five spare slots are reserved for later additions.
    if (target == null)
      target = new ArrayList<T>(items.size() + 5);
    else if (target instanceof ArrayList<?>)
      ((ArrayList<?>)target).ensureCapacity(target.size() + items.size() + 5);
    target.addAll(items);
    return target;
  }

  /**
   * Remove any completion corrections which might be embedded in the header.
   * <p>
   * This change is done in memory only.
   * </p>
   * @param cidhdr the header to be corrected
   * @throws LocException on any problem
   */
  public static final void clearRepairedErrors(final ComIbmDniHeader cidhdr)
  throws LocException
  {
    final String METHOD = "clearRepairedErrors";
    final Document comibmdnidoc = cidhdr.getDocument();

    try
    {
      final XPathHelper xph = createXPathHelper();
      Node completion;
      Node tempNode = null;

      // Each resolve returns one node, so each path removes at most one node. Paths that are
      // absent are skipped.
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnq/Completion");
      if (completion != null)
      {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }

      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnf/FIN/Completion");
      if (completion != null)
      {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }

      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Function/DNF_O_FT/*/Response/Completion");
      if (completion != null)
      {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Function/DNF_O_FT/*/Notification/Completion");
      if (completion != null)
      {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }

      completion = xph.resolveToNode(comibmdnidoc, "Root/Environment/ComIbmDni/Dnq/Properties/NetworkInformation/Completion");
      if (completion != null)
      {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
  
      // remove the merged ack, if present
      Node mergedack = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnf/FIN/MergedAcknowledgment");
      if (mergedack != null)
      {
        tempNode = mergedack.getParentNode();
        tempNode.removeChild(mergedack);
      }
    }
    catch (Exception x)
    {
      final LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1, new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, METHOD, lx);
      throw lx;
    }
  }
}
