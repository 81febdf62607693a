package com.ibm.dnq.web.msgpres;

import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.DnqSectionSetter;
import com.ibm.dnq.comibmdniheader.dnqer.ERCurrentActionSpec;
import com.ibm.dnq.comibmdniheader.dnqer.ERHeaderSetter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Static helper methods to support the update process. */
public final class QAUtil
{
    /** Constant with class name. */
    private static final String CLS = QAUtil.class.getName();

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** Maximum length of a header comment. */
    public static final int LIMIT_HEADER_COMMENT = 4000;

    /** Maximum length of a template description. */
    public static final int LIMIT_TEMPLATE_DESCR = 240;

    /** Modes of update.
     * @see #updateMessage */
    public static enum UpdateMode { 
        /** Plain update */
        Plain, 
        /** Message now parsable */
        NowParsable, 
        /** Local address change; the payload is stored too. */
        ChangeLAddrMT, 
        /** Local address change; the payload is not stored. */
        ChangeLAddrMX };

    /** Prevent instantiation. */
    private QAUtil()
    {
        super();
    }

    /** Updates the given message modifier.
     *
     * @param mm  message modifier to update
     * @param mis  message info service
     * @param frx  how to extract the FIN reference, or null for the default
     * @param mps  message presentation state
     * @param msgact  message action, must be routed
     * @param caspec  current action to write into the ER header
     * @param updmode  update mode
     * @return list of problems during the operation, or (more often) null.
     * @throws LocException  on error
     */
    public static final List<? extends LocMessage> updateMessage(
        final MessageModifier mm, final MessageInfoService mis, final OUOptions.FINRefExtract frx, final MsgPState mps, 
        final MessageAction msgact, final ERCurrentActionSpec caspec,
        final UpdateMode updmode)
        throws LocException
    {
        // The action must already be routed, because its routing status is written to the modifier
        // further down; an unrouted action fails here before anything has been changed.
        if (!msgact.isRouted())
            throw new IllegalArgumentException("MessageAction");
        
        final RoutingAction action = msgact.getRoutingAction();

        // These four flags gate later steps: ulcu gates updateChangingUser, upyl gates storing the
        // payload, uhfs gates header field updates and uxat gates outline extraction.
        boolean ulcu = false;
        boolean upyl = false;
        boolean uhfs = false;
        boolean uxat = false;
        
        // CREATE and EDIT enable every step. AUTHORIZE and RETYPE only record the changing user.
        // CHANGE_LADDR stores the payload only in ChangeLAddrMT mode. Any other mode enables none
        // of them, yet the ER action, comment, work folder and routing status are still written.
        switch (mps.getOpMode())
        {
        case CREATE:    // falls through
        case EDIT:
        	// The payload is stored and the outline extracted only when the session has one; msgval is null otherwise.
        	if (!mps.getMPSession().hasNoPayload()) upyl = true;
            ulcu = true;
            uhfs = true;
            uxat = upyl;
            break;
        case AUTHORIZE:  // falls through
        case RETYPE:
            ulcu = true;
            break;
        case CHANGE_LADDR:
            upyl = (updmode == UpdateMode.ChangeLAddrMT);
            ulcu = true;
            break;
        default:
            break;
        }
        
        // retrive some shortcuts
        final MessageValidator msgval = 
        		mps.getMPSession().hasNoPayload() ? null : 
        			mps.getMPSession().getMessageContent().getMessageValidator();
        final ComIbmDniHeader comibmdni = mps.getComIbmDniHeader();

        // comment
        final ERHeaderSetter ersetter = 
        	(ERHeaderSetter)comibmdni.getSetter(ERHeaderSetter.class);
        // All header changes must come before comibmdni.format() below, or they never reach the
        // work folder.
        ersetter.setERCurrentAction(caspec);
        final MPContext mpctxt = mps.getMPContext();
        final QueueMO qmo = mps.getMessageMO().getQueueMO();

        LocMessage commentproblem = null;
        String rem = mpctxt.getComment();
        // An empty comment is treated like a missing one, so the header gets null rather than "".
        if (rem != null && rem.length() < 1)
            rem = null;
        // Comments longer than the header limit are cut and reported rather than rejected; a
        // 4500-char comment keeps its first 4000 chars.
        if (rem != null && rem.length() > LIMIT_HEADER_COMMENT)
        {
            rem = rem.substring(0, LIMIT_HEADER_COMMENT);
            commentproblem = new LocMessageImpl(
            	MsgPresMessages.COMMENT_TRUNCATED_CHARS_1, 
            	new Object[] { String.valueOf(LIMIT_HEADER_COMMENT) });
        }
        ersetter.setComment(rem);

        // update other header fields...
        Document comibmdnidoc = comibmdni.getDocument();
        // Header fields are only written in CREATE or EDIT mode; non-editable fields are always
        // left as they are.
        if (uhfs)
        {
            // ... only if enabled
    	    List<? extends HeaderField> hflist = mpctxt.getHeaderFields();
    	    if (hflist != null && !hflist.isEmpty())
    	    {
        	    XPathHelper xph = null;
                for (HeaderField hf: mpctxt.getHeaderFields()) // iterator all fields
                {
            	    // ... but only those that we are allowed to update.
            	    if (hf.isEditable())
            	    {
            	        // The XPath helper is created lazily, so nothing is built when no field is
            	        // editable.
            	        if (xph == null)
            	            xph = createXPathHelper();
            	        String value = mpctxt.getHeaderFieldValue(hf);
            	        // An empty value is passed on as null, like the comment above.
            	        if (value == null || value.length() < 1)
            	            value = null;
            	        updateHeaderField(comibmdnidoc, hf, value, xph);
            	    }
                }
    	    }
        }
        
        // if we are doing anything with the payload, we may need to lodge
        // the message details.
        final MessageMO mmo = mps.getMessageMO();
        final String mt = mmo.getMessageTypeID().getType();
        // Both branches write into comibmdni, so they must also run before the work folder is
        // formatted. NowParsable reads msgval and therefore needs a payload.
        switch (updmode)
        {
        case NowParsable:
            mm.updateMessageType(mt);
            mm.updateLocalAddress(mmo.getLocalAddressID().getAddress());
            mis.updateHeaderMessageStandards(msgval.getMessageDefSetSO(), mmo.getMessageTypeID(), comibmdni);
            break;
        case ChangeLAddrMT: // falls through
        case ChangeLAddrMX:
            // Local Address is stored in message modifier AND in DnqSection!
            mm.updateLocalAddress(mmo.getLocalAddressID().getAddress());
            ((DnqSectionSetter)comibmdni.getSetter(DnqSectionSetter.class)).setLocalAddress(mmo.getLocalAddressID());
            break;
        default:
            break;
        }
        
        // if the payload has changed, store it
        if (upyl)
        {
            final String payload = msgval.getInternalApi().exportMessage("XML");
            mm.setPayload(payload);
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.logp(Level.FINEST, CLS, "updateMessage",
                    "contents of message " + mm.getID().getNumeral() +":\n" + payload);
            // Template descriptions have a tighter limit than the header comment. A 300-char
            // comment stays whole in the header but becomes a 240-char description. A second cut
            // replaces the earlier problem, so only one truncation is reported. The description is
            // set even when the comment is null.
            if (QueueType.TEMPLATE.equals(qmo.getID().getType()))
            {
                if (rem != null && rem.length() > LIMIT_TEMPLATE_DESCR)
                {
                    rem = rem.substring(0, LIMIT_TEMPLATE_DESCR);
                    commentproblem = new LocMessageImpl(
                    	MsgPresMessages.COMMENT_TRUNCATED_CHARS_1, 
                    	new Object[] { String.valueOf(LIMIT_TEMPLATE_DESCR) });
                }
                mm.setDescription(rem);
            }
        }
        
        // extract the outline from the payload and apply it to the message modifier
        List<? extends LocMessage> problems = null;
        // The outline is read from the formatted header document and the validator. Header
        // properties taken from it are written before the work folder is formatted.
        if (uxat)
        {
            MessageAnalyzer ma = mis.createAnalyzer(msgval.getMessageDefSetSO());
            problems = ma.extractOutline(mt, comibmdnidoc, msgval);
            updateMessageModifier(mm, ma.getOutline(), frx);
            // write some header data from outline before updating work folder
            mis.updateHeaderProperties(msgval.getMessageDefSetSO(), comibmdni, ma.getOutline());
        }

        // do the stuff that is always updated.

        // add the ComIbmDni structure to the work folder.
        final String comibmdnistr = comibmdni.format();
        // From here on comibmdni is only read; later changes to it would not be stored.
        mm.setWorkFolder(comibmdnistr);

        // the routing status derives from the action.

        mm.setRoutingRequired(action.getRoutingStatus());

        if (ulcu)
            mm.updateChangingUser();

        if (LOGGER.isLoggable(Level.FINE))
        {
            // The 500 chars are headroom for the queue and action text.
            StringBuilder sb = new StringBuilder(500 + comibmdnistr.length());
            sb.append(qmo).append(' ').append(action).append(' ').append(comibmdnistr);
            LOGGER.logp(Level.FINE, CLS, "updateMessage", sb.toString());
        }
        // combine the comment problem with the extraction problems
        List<? extends LocMessage> result = null;
        // The comment problem always comes first. Null means no problems at all. The extraction
        // list may be returned as the same instance, and the singleton list cannot be changed.
        if (commentproblem == null)
            result = problems;
        else if (problems == null)
            result = Collections.singletonList(commentproblem);
        else
        {
            List<LocMessage> al = new ArrayList<LocMessage>(1 + problems.size());
            al.add(commentproblem);
            al.addAll(problems);
            result = al;
        }
        return result;
    }

    /** Applies the data in the message outline to the given message modifier.
     * @param mm  message modifier to apply data
     * @param outline  outline to read data from
     * @param frx  how to extract the FIN reference, or null for the default
     * @throws LocException  on error
     */
    public static final void updateMessageModifier(
        final MessageModifier mm, final MessageOutline outline, final OUOptions.FINRefExtract frx)
        throws LocException
    {
        // Every value is copied even when null, clearing the old one; only possible duplicate is
        // treated differently below.
        mm.setRemoteAddress(outline.getRemoteAddress());
        mm.setPriority(outline.getPriority());
        mm.setAmount(outline.getAmount());
        mm.setCurrency(outline.getCurrency());
        mm.setValueDate(outline.getValueDate());

        String finref = null;
        // Null selects F108_F20. F20 uses only the transaction reference. Every other option
        // prefers the application reference and falls back to the transaction reference when that
        // is null.
        switch (frx != null ? frx : OUOptions.FINRefExtract.F108_F20)
        {
        case F20:
            finref = outline.getTransactionReference();
            break;
        default:
            finref = outline.getApplicationReference();
            if (finref == null)
                finref = outline.getTransactionReference();
        }
        mm.setApplicationReference(finref);
        mm.setInputSequenceNumber(outline.getISN());
        mm.setOutputSequenceNumber(outline.getOSN());
        mm.setSessionId(outline.getSession());
        mm.setUnits(outline.getUnits());
        mm.setSecurityID(outline.getSecurityID());
        mm.setSecurityStandard(outline.getSecurityStandard());
        mm.setOrderReference(outline.getOrderReference());
        // extract the case id.
        mm.setCaseId(outline.getCaseId());
        mm.setCaseCreator(outline.getCaseCreator());
        // only overwrite value if not null
        if (outline.getPossibleDuplicate() != null)
            mm.setPossibleDuplicate(outline.getPossibleDuplicate());
    }

    /** Creates an x-path helper.
     * @return new xph (not null)
     * @throws LocException  on error
     */
    public static final XPathHelper createXPathHelper()
    	throws LocException
    {
        // Any failure while constructing the helper is logged and rethrown as XML_ACCESS_FAILED_1,
        // so callers only see LocException.
        XPathHelper xph = null;
        try
        {
            xph = new XPathHelper();
            return xph;
        }
        catch (Exception x)
        {
            LocException lx = new LocException(
                MsgPresMessages.XML_ACCESS_FAILED_1, 
                new Object[] { x.toString() },
    	        x);
            LogUtil.log(LOGGER, CLS, "createXPathHelper", lx);
            throw lx;
        }
    }

    /** Updates one header field with a (new) value.
     * @param comibmdnidoc  document to update
     * @param hf  header field to attend to.
     * @param value  value to overwrite it with
     * @param xph  x-path helper to use
     * @throws LocException  on error
     */
    public static final void updateHeaderField(
        final Document comibmdnidoc, final HeaderField hf, final String value, final XPathHelper xph)
        throws LocException
    {
            // A null value is allowed and passed through; the document, field and helper must not
            // be null.
            if (comibmdnidoc == null)
                throw new NullPointerException("comibmdnidoc");   // NO I18N
            if (hf == null)
                throw new NullPointerException("hf");   // NO I18N
            if (xph == null)
                throw new NullPointerException("xph");   // NO I18N
            try
            {
                // The primary path and every alternate path get the same value. If one path fails,
                // the paths before it stay updated.
                xph.updateElementText(comibmdnidoc, comibmdnidoc, hf.getXPath(), value);
                for (String xp: hf.getAlternateXPaths())
                    xph.updateElementText(comibmdnidoc, comibmdnidoc, xp, value);
            }
            catch (Exception x)
            {
                // As in createXPathHelper, any failure is logged and wrapped as
                // XML_ACCESS_FAILED_1.
                LocException lx = new LocException(
                    MsgPresMessages.XML_ACCESS_FAILED_1, 
                    new Object[] { x.toString() },
        	        x);
                LogUtil.log(LOGGER, CLS, "updateHeaderField", lx);
                throw lx;
            }
    }

    /** Adds an item to a list. If the list is null, a new one is created.
     * @param target  list to add item to, or null.
     * @param item  item to add
     * @return target or new list
     */
    public static final <T> List<T> addToList(final List<T> target, final T item)
    {
        List<T> result;
        // The target is changed in place; a new list is only made for null.
        if (target == null)
            result = new ArrayList<T>();
        else
            result = target;
        result.add(item);
        return result;
    }

    /** Adds an items to a list. If the list is null, a new one is created.
     * @param target  list to add items to, or null.
     * @param items  items to add
     * @return target or new list
     */
    public static final <T> List<T> addToList(final List<T> target, final List<? extends T> items)
    {
        List<T> result;
        // The items list must not be null. The extra 5 slots leave room for a few later single
        // adds.
        if (target == null)
            result = new ArrayList<T>(items.size() + 5);
        else
        {
            result = target;
            // Only ArrayList can grow ahead of time; other list types just use addAll.
            if (result instanceof ArrayList)
                // the cast is required to reach ensureCapacity
                ((ArrayList<T>)result).ensureCapacity(result.size() + items.size() + 5);
        }
        result.addAll(items);
        return result;
    }

    /** Clears any "repaired errors" from the ComIbmDni structure.
     * @param cidhdr  header to update
     * @throws LocException  on error
     */
    public static final void clearRepairedErrors(final ComIbmDniHeader cidhdr)
    	throws LocException
    {
        final String METHOD = "clearRepairedErrors";

            Document comibmdnidoc = cidhdr.getDocument();

            try
            {

            XPathHelper xph = createXPathHelper();
            
            Node completion;
            Node tempNode = null;
            
        	// Each path yields at most one node, so with the * wildcard only the resolved node is
        	// removed. Missing nodes are skipped.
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
            
            // The merged acknowledgment is removed with the completions. If a later step fails,
            // earlier removals stay in the document.
            final Node mergedack = xph.resolveToNode(comibmdnidoc, "Root/MQRFH2/ComIbmDni/Dnf/FIN/MergedAcknowledgment");
            if (mergedack != null)
            {
                tempNode = mergedack.getParentNode();
                tempNode.removeChild(mergedack);
            }
            }
	        catch (Exception x)
	        {
	            // Any failure in any lookup or removal is logged and reported as
	            // XML_ACCESS_FAILED_1.
	            LocException lx = new LocException(
	                MsgPresMessages.XML_ACCESS_FAILED_1, 
	                new Object[] { x.toString() },
	    	        x);
	            LogUtil.log(LOGGER, CLS, METHOD, lx);
	            throw lx;
	        }
    }
}
