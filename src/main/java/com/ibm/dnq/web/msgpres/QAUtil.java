/*
 * Writes the state of a message presentation session back into a message modifier. The current
 * action, comment, editable header fields and derived attributes go into a ComIbmDni header
 * document, which is then formatted and stored as the modifier's work folder, and the payload is
 * set on the modifier. updateMessage drives this: it picks what to update from the session's
 * operation mode and the update mode, and calls updateHeaderField, createXPathHelper and
 * updateMessageModifier on the way. Smaller helpers build a page title, append to lists that may
 * be null, and strip Completion and MergedAcknowledgment elements from a header.
 */
package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.DnqSectionSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.maxhf.HeaderField;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;
import com.ibm.dnq.mpres.MPContext;
import com.ibm.dnq.queue.MessageModifier;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.util.XPathHelper;
import com.ibm.dnq.web.mer.MessageAction;
import com.ibm.dnq.web.mer.RoutingAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class QAUtil {

  private static final String CLS = QAUtil.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /**
   * The class holds only static members, so no instance is ever created.
   */
  private QAUtil() { }
  
  /**
   * Plain copies no derived values; NowParsable copies type, local address and message standards;
   * both ChangeLAddr modes copy the local address, and in CHANGE_LADDR operation mode only
   * ChangeLAddrMT also exports the payload.
   */
  public static enum UpdateMode {
    Plain,
    NowParsable,
    ChangeLAddrMT,
    ChangeLAddrMX
  }

  /**
   * Writes the current action, the comment, the editable header fields and, depending on operation mode
   * and update mode, the payload and derived attributes back into the message modifier and its work folder.
   * @param msgact must be routed, otherwise an IllegalArgumentException is thrown
   * @param updmode see UpdateMode
   * @return messages about a truncated comment and problems from header analysis, or null
   */
  public static final List<? extends LocMessage> updateMessage(
      final MessageModifier mm,
      final MessageInfoService mis,
      final OUOptions.FINRefExtract frx,
      final MsgPState mps,
      final MessageAction msgact,
      final ERCurrentActionSpec caspec,
      final UpdateMode updmode)
    throws LocException {

    // determine various update parameters
    if (!msgact.isRouted()) {
      throw new IllegalArgumentException("MessageAction");
    }
    final RoutingAction action = msgact.getRoutingAction();
    // These four flags decide, in order, whether updateChangingUser is called, whether the payload
    // is exported, whether editable header fields are copied, and whether header analysis runs.
    boolean ulcu = false;
    boolean upyl = false;
    boolean uhfs = false;
    boolean uxat = false;
    // CREATE and EDIT set every flag, but set the payload flag only when the session has a
    // payload. AUTHORIZE and RETYPE only update the changing user. Any other mode leaves all flags
    // false, so only the action, comment, work folder and routing flag are written.
    switch (mps.getOpMode()) {
      case CREATE:
      case EDIT:
        if (!mps.getMPSession().hasNoPayload()) {
          upyl = true;
        }
        ulcu = true;
        uhfs = true;
        uxat = true;
        break;
      case AUTHORIZE:
      case RETYPE:
        ulcu = true;
        break;
      case CHANGE_LADDR:
        upyl = updmode == UpdateMode.ChangeLAddrMT;
        ulcu = true;
        break;
      default:
    }

    // double check option of no payload first in order to avoid a NPE
    MessageValidator msgval = mps.getMPSession().hasNoPayload() ? null : mps.getMPSession().getMessageContent().getMessageValidator();
    // All header changes below go into this one object, which is formatted only near the end.
    ComIbmDniHeader comibmdni = mps.getComIbmDniHeader();

    // set current action into ComIbmDniHeader
    final ERHeaderSetter ersetter = (ERHeaderSetter) comibmdni.getSetter(ERHeaderSetter.class);
    // The current action is stored before anything else, so it is part of the formatted work
    // folder on every path that returns normally.
    ersetter.setERCurrentAction(caspec);

    // contact MPContext
    final MPContext mpctxt = mps.getMPContext();
    final QueueMO qmo = mps.getMessageMO().getQueueMO();
    LocMessage commentproblem = null;

    // prepare comment to put it into message
    String rem = mpctxt.getComment();
    // An empty comment becomes null, so setComment receives null instead of an empty string.
    if (rem != null && rem.length() < 1) {
      rem = null;
    }
    // A 4500-character comment keeps its first 4000 characters and records a truncation message
    // that carries "4000".
    if (rem != null && rem.length() > LIMIT_HEADER_COMMENT) {
      rem = rem.substring(0, LIMIT_HEADER_COMMENT);
      commentproblem = new LocMessageImpl(MsgPresMessages.COMMENT_TRUNCATED_CHARS_1,
          new Object[] { String.valueOf(LIMIT_HEADER_COMMENT) });
    }
    ersetter.setComment(rem);

    Document comibmdnidoc = comibmdni.getDocument();

    // copy tricky fields back
    if (uhfs) {
      List<? extends HeaderField> hflist = mpctxt.getHeaderFields();
      // The loop asks mpctxt for the header fields a second time; the list fetched here only
      // guards against null or empty.
      if (hflist != null && !hflist.isEmpty()) {
        XPathHelper xph = null;
        // copy all editable header fields into ComIbmDni
        for (HeaderField hf : mpctxt.getHeaderFields()) {
          if (hf.isEditable()) {
            // The XPathHelper is built lazily on the first editable field, so a list with no
            // editable fields never constructs one.
            if (xph == null) {
              xph = createXPathHelper();
            }
            String value = mpctxt.getHeaderFieldValue(hf);
            // An empty edited value is passed on as null, like the comment.
            if (value == null || value.length() < 1) {
              value = null;
            }
            updateHeaderField(comibmdnidoc, hf, value, xph);
          }
        }
      }
    }


    // set some fields from derivation into ComIbmDni
    final MessageMO mmo = mps.getMessageMO();
    // The message type string is used both by the NowParsable branch and by the later header
    // analysis.
    final String mt = mmo.getMessageTypeID().getType();
    // Plain and any other mode fall through to default and copy nothing here.
    switch (updmode) {
      case NowParsable:
        // copy properties necessary for MessageAnalyzer into ComIbmDni as well as into MessageModifier
        mm.updateMessageType(mt);
        mm.updateLocalAddress(mmo.getLocalAddressID().getAddress());
        mis.updateHeaderMessageStandards(
            msgval.getMessageDefSetSO(), 
            mmo.getMessageTypeID(),
            comibmdni);
        break;
      // The local address goes into both the modifier and the Dnq section of the header, so both
      // carry the same value.
      case ChangeLAddrMT:
      case ChangeLAddrMX:
        // copy eventually new local address into ComIbmDni
        mm.updateLocalAddress(mmo.getLocalAddressID().getAddress());
        ((DnqSectionSetter) comibmdni.getSetter(DnqSectionSetter.class)).setLocalAddress(mmo.getLocalAddressID());
        break;
      default:
    }

    // extract eventually modified payload at last
    if (upyl) {
      // The payload is the validator's XML export; at FINEST level the whole payload text is
      // logged under the message number.
      String payload = msgval.getInternalApi().exportMessage("XML"); //$NON-NLS-1$
      mm.setPayload(payload);
      if (LOGGER.isLoggable(Level.FINEST)) {
        LOGGER.logp(Level.FINEST, CLS, "updateMessage", "contents of message "
            + mm.getID().getNumeral() + ":\n" + payload);
      }

      // For template queues the description comes from the comment, cut to 240 characters. A
      // 300-character comment becomes 240 characters, and its message replaces any earlier
      // truncation message, so only one is ever returned.
      if (QueueType.TEMPLATE.equals(qmo.getID().getType())) {
        String descr = rem;
        if (rem != null && rem.length() > LIMIT_TEMPLATE_DESCR) {
          descr = rem.substring(0, LIMIT_TEMPLATE_DESCR);
          commentproblem = new LocMessageImpl(MsgPresMessages.COMMENT_TRUNCATED_CHARS_1,
              new Object[] { String.valueOf(LIMIT_TEMPLATE_DESCR) });
        }
        mm.setDescription(descr);
      }
    }

    // finalize ComIbmDni body by means of Headerfield analysis
    List<? extends LocMessage> problems = null;
    // The analyzer builds an outline from the type, the header document and the validator. The
    // outline values are copied into the modifier and then into the header properties, so both
    // carry them.
    if (uxat && msgval != null) {
      final MessageAnalyzer ma = mis.createAnalyzer(msgval.getMessageDefSetSO());
      problems = ma.extractOutline(mt, comibmdnidoc, msgval);
      updateMessageModifier(mm, ma.getOutline(), frx);
      mis.updateHeaderProperties(
          msgval.getMessageDefSetSO(),
          comibmdni,
          ma.getOutline());
    }

    // format ComIbmDni header and store it as work folder
    final String comibmdnistr = comibmdni.format();
    // The header is formatted only after every header change above, so the stored work folder
    // reflects them all.
    mm.setWorkFolder(comibmdnistr);
    // The routing-required flag is taken from the routed action that was checked at the start.
    mm.setRoutingRequired(action.getRoutingStatus());

    // update the changing user
    if (ulcu) {
      mm.updateChangingUser();
    }

    if (LOGGER.isLoggable(Level.FINE)) {
      // The builder is presized to the header length plus 500 for the queue and action text.
      final StringBuilder sb = new StringBuilder(500 + comibmdnistr.length());
      sb.append(qmo).append(' ').append(action).append(' ').append(comibmdnistr);
      LOGGER.logp(Level.FINE, CLS, "updateMessage", sb.toString());
    }

    // see what was corrected
    List<? extends LocMessage> result = null;
    // The result is null when there is nothing to report. The truncation message comes first,
    // followed by any analysis problems, in a new list.
    if (commentproblem == null) {
      result = problems;
    } else if (problems == null) {
      result = Collections.singletonList(commentproblem);
    } else {
      List<LocMessage> al = new ArrayList<>(1 + problems.size());
      al.add(commentproblem);
      al.addAll(problems);
      result = al;
    }
    return result;
  }

  /**
   * Copies the analyzed outline values into the modifier. The application reference is chosen by
   * the extraction option.
   */
  public static final void updateMessageModifier(
      final MessageModifier mm, 
      final MessageOutline outline, 
      final OUOptions.FINRefExtract frx) 
    throws LocException {

    // firstly complete message modifier
    mm.setRemoteAddress(outline.getRemoteAddress());
    mm.setPriority(outline.getPriority());
    mm.setAmount(outline.getAmount());
    mm.setCurrency(outline.getCurrency());
    mm.setValueDate(outline.getValueDate());
    String finref = null;
    // A null option counts as F108_F20: the application reference is used, or the transaction
    // reference when it is null. F20 uses only the transaction reference.
    switch (frx != null ? frx : OUOptions.FINRefExtract.F108_F20) {
      case F20:
        finref = outline.getTransactionReference();
        break;
      case F108_F20:
      default:
        finref = outline.getApplicationReference();
        if (finref == null) {
          finref = outline.getTransactionReference();
        }
    }
    mm.setApplicationReference(finref);
    mm.setInputSequenceNumber(outline.getISN());
    mm.setOutputSequenceNumber(outline.getOSN());
    mm.setSessionId(outline.getSession());
    mm.setUnits(outline.getUnits());
    mm.setSecurityID(outline.getSecurityID());
    mm.setSecurityStandard(outline.getSecurityStandard());
    mm.setOrderReference(outline.getOrderReference());
    mm.setCaseId(outline.getCaseId());
    mm.setCaseCreator(outline.getCaseCreator());
    // When the outline has no possible-duplicate value, this call does not touch the modifier's
    // setting.
    if (outline.getPossibleDuplicate() != null) {
      mm.setPossibleDuplicate(outline.getPossibleDuplicate());
    }
  }

  /**
   * Caps on the comment length in the header and on the template description length, used by
   * updateMessage.
   */
  public static final int LIMIT_HEADER_COMMENT = 4000;
  public static final int LIMIT_TEMPLATE_DESCR = 240;

  /**
   * Builds the page title from the localized operation mode, the message type and the message
   * number, joined by single blanks and each left out when unavailable.
   */
  public static final void updatePageTitle(final ServletCallContext scc, final MsgPState mps) {
    // get operation mode
    String om = mps.getOpMode().name();
    try {
      Locale loc = scc.getRequest().getLocale();
      if (loc == null) {
        loc = Locale.getDefault();
      }
      ResourceBundle rb = ResourceBundle.getBundle("nls.msgpres", loc);
      // The label is looked up as "opmode." plus the enum name in the nls.msgpres bundle. Any
      // failure, such as a missing bundle or key, is swallowed, and the plain enum name is kept.
      om = rb.getString("opmode." + om);
    } catch (Exception x) {}

    // get message type
    String mt = mps.getMessageMO().getMessageTypeID().getType();
    // Unparsable and empty message types are left out of the title.
    if (MessageTypeID.UNPARSABLE.getType().equals(mt)
        || MessageTypeID.EMPTY.getType().equals(mt)) {
      mt = null;
    }

    // get message id
    String mid = null;
    // A new message has no number yet, so the title shows none.
    if (!MessageID.NEW_MESSAGE.equals(mps.getMessageMO().getID())) {
      mid = String.valueOf(mps.getMessageMO().getID().getNumeral());
    }

    // join the available parts separated by blanks
    StringBuilder sb = new StringBuilder(44);
    // A separator is added only when something precedes it; for example, "EDIT" with no type and
    // number 17 gives "EDIT 17".
    if (om != null) {
      sb.append(om);
    }
    if (mt != null) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(mt);
    }
    if (mid != null) {
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(mid);
    }

    mps.setPageTitle(sb.toString());
  }

  /**
   * Wraps any failure to construct the helper in a logged LocException with the XML access
   * message.
   */
  public static final XPathHelper createXPathHelper() throws LocException {
    XPathHelper xph = null;
    try {
      xph = new XPathHelper();
    } catch (Exception x) {
      LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1,
          new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, "createXPathHelper", lx);
      throw lx;
    }
    return xph;
  }

  public static final void updateHeaderField(
      final Document comibmdnidoc,
      final HeaderField hf,
      final String value,
      final XPathHelper xph) 
    throws LocException {

    // fail early on null parameters
    comibmdnidoc.getClass();
    hf.getClass();
    xph.getClass();
    try {
      // The same value goes to the primary XPath and then to each alternate path, so every copy of
      // the field agrees. A failure part way leaves the paths already written changed.
      xph.updateElementText(comibmdnidoc, comibmdnidoc, hf.getXPath(), value);
      for (final String xp : hf.getAlternateXPaths()) {
        xph.updateElementText(comibmdnidoc, comibmdnidoc, xp, value);
      }
    } catch (Exception x) {
      LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1,
          new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, "updateHeaderField", lx);
      throw lx;
    }
  }

  /**
   * Creates a new ArrayList when the target is null, so callers must keep the returned list.
   */
  public static final <T> List<T> addToList(final List<T> target, final T item) {
    List<T> cpy = target;
    if (cpy == null) {
      cpy = new ArrayList<T>();
    }
    cpy.add(item);
    return cpy;
  }

  public static final <T> List<T> addToList(final List<T> target, final List<? extends T> items) {
    List<T> cpy = target;
    if (cpy == null) {
      // A new list gets the item count plus 5 as capacity. An existing ArrayList grows once before
      // addAll; other list types are used as they are. items must not be null.
      cpy = new ArrayList<T>(items.size() + 5);
    } else if (cpy instanceof ArrayList) {
      ((ArrayList<T>) cpy).ensureCapacity(cpy.size() + items.size() + 5);
    }
    cpy.addAll(items);
    return cpy;
  }

  /**
   * Removes Completion and MergedAcknowledgment elements from the ComIbmDni header.
   */
  public static final void clearRepairedErrors(ComIbmDniHeader cidhdr) throws LocException {
    // Each path is resolved to at most one node, so a wildcard path removes only the node it
    // resolves to. Paths that resolve to null are skipped.
    final String METHOD = "clearRepairedErrors";
    Document comibmdnidoc = cidhdr.getDocument();
    try {
      XPathHelper xph = createXPathHelper();
      Node completion;
      Node tempNode = null;
      // known places in the ComIbmDni header where a Completion element can be found
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnq/Completion");
      if (completion != null) {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnf/FIN/Completion");
      if (completion != null) {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Function/DNF_O_FT/*/Response/Completion");
      if (completion != null) {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      completion = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Function/DNF_O_FT/*/Notification/Completion");
      if (completion != null) {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      completion = xph.resolveToNode(comibmdnidoc, "Root/Environment/ComIbmDni/Dnq/Properties/NetworkInformation/Completion");
      if (completion != null) {
        tempNode = completion.getParentNode();
        tempNode.removeChild(completion);
      }
      // MergedAcknowledgment exists only under the FIN section, so it is checked once after the
      // Completion paths.
      Node mergedack = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnf/FIN/MergedAcknowledgment");
      if (mergedack != null) {
        tempNode = mergedack.getParentNode();
        tempNode.removeChild(mergedack);
      }
    } catch (Exception x) {
      LocException lx = new LocException(MsgPresMessages.XML_ACCESS_FAILED_1,
          new Object[] { x.toString() }, x);
      LogUtil.log(LOGGER, CLS, METHOD, lx);
      throw lx;
    }
  }
}
