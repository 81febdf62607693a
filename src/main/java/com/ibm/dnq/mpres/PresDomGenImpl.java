package com.ibm.dnq.mpres;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.ControlDef;
import com.ibm.dni.msgval.controls.ExpansionArea;
import com.ibm.dni.msgval.controls.Label;
import com.ibm.dni.msgval.controls.Panel;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dni.msgval.msgdefs.Attribute;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.mdnav.FieldRefBuilder;
import com.ibm.dnq.mpres.mdnav.MDUtil;
import com.ibm.dnq.mpres.mdnav.MVVisitee;
import com.ibm.dnq.mpres.mdnav.MsgDefNav;
import com.ibm.dnq.mpres.mdnav.VisiteeImpl;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;
import com.ibm.dnq.mpres.retype.RetypeFieldSpec;
import com.ibm.dnq.util.DnqException;
import com.ibm.dnq.util.FieldRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Text;

/**
 * PDOM generator implementation.
 *
 */

public class PresDomGenImpl
{
	// Trace/log control...
	private static final String CLS = PresDomGenImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	// Pattern to use for splitting NTRU reference into an array after first truncating at '#'.
	protected static final Pattern REFERENCE_SPLITTER = Pattern.compile("(?:\\[\\d*\\])?/(?:[\\w:]*:(?:IBM)?)?");

	// Limits on number of ...
	public static final int LIMIT_PANEL_ELEMENTS = 20;	// .. visual elements (fields/labels) on a panel
	public static final int LIMIT_OPTION_CHILDREN = 18;	// .. narrative components (field(s)), associated with an option

	protected final PresentationFlags pres_flags;
	protected final RetypeFieldCollection retype_fields;
// Configuration settings and building options...
	private final boolean is_editable;
	private final boolean is_omission_allowed;

	private final PDOMSource message_content;
	private final MessageEditingAndValidationApi meav_api;
	private final boolean is_mt_msg;
	private final boolean is_fin105;
	private final boolean is_finx98;

// PDOM creation support...
	private Document pres_dom;
	private String session_id;
	private PresentationMDC pres_mdc;
	private boolean place_rmcheck_anchor;
	private boolean place_fincopy_anchor;

// Literal resolution and related data...
	private Map<String,LiteralKey> literal_keys;
	private Map<String,FieldLevelHelp> field_lvl_hlp;
	private int literal_counter;

// Validation notices and status info...
	private List<ProblemNotice> mapped_notices;
	private int notice_counter;

// Internal info...
	private int expansion_counter;


	/** Holds data related to an edit specification of a field. */
	private static final class ExpansionData
	{
		/** Prefix for expansion IDs. */
		public static final String EXPANSION_ID_PREFIX = "xa";


		private String exp_id;
		private int exp_type;
		private String exp_data;


		/**
		 * Constructor.
		 *
		 * @param id ID to assign
		 * @param xtype Control type (from MDD)
		 * @param data Associated data (from MDD)
		 *
		 */
		public ExpansionData(int id, int xtype, String data)
		{
			// The ID is the prefix plus the counter value; id 3 gives "xa3".
			exp_id = EXPANSION_ID_PREFIX + id;
			exp_type = xtype;
			exp_data = data;
		}


		/**
		 * Get the expansion area ID.
		 *
		 * @return ID string
		 */
		public final String getID()
		{
			return exp_id;
		}


		/**
		 * Get the expansion control type (from MDD).
		 *
		 * @return Type code
		 */
		public final int getType()
		{
			return exp_type;
		}


		/**
		 * Get the expansion control data (from MDD).
		 *
		 * @return String (can be <code>null</code>)
		 */
		public final String getData()
		{
			return exp_data;
		}


		@Override
		public final String toString()
		{
			StringBuilder sb = new StringBuilder(50);

			sb.append("ExpansionData.").append(exp_id);
			sb.append('(').append(exp_type).append(',').append(exp_data).append(')');

			return sb.toString();
		}
	}


	/**
	 * Create a new PDOMGenerator.
	 *
	 * @param source PDOMSource for the message/field content
	 * @param pflags Configuration and options for PDOM building
	 * @param rfcoll Fields to be 'retyped' or <code>null</code> 
	 */
	public PresDomGenImpl(PDOMSource source, PresentationFlags pflags, RetypeFieldCollection rfcoll) throws LocException
	{
		super();

		if (source == null) {
			throw new NullPointerException("PDOMSource");
		}
		if (pflags == null) {
			throw new NullPointerException("PresentationFlags");
		}

		message_content = source;
		meav_api = source.getMessageValidator().getInternalApi();
		is_mt_msg = source.getMessageValidator().getMessageDefSetSO().getMessageDomainSO().isForMT();
		is_fin105 = is_mt_msg && "FIN105".equals(meav_api.getMessageType());
		// True for any MT message type ending in "98".
		is_finx98 = is_mt_msg && meav_api.getMessageType().endsWith("98");
		pres_flags = pflags;
		retype_fields = rfcoll;

		is_editable = pres_flags.isEditable();
		// Options can be omitted only when editing.
		is_omission_allowed = is_editable;

		literal_keys = new HashMap<String,LiteralKey>();
		literal_counter = 0;
		
		field_lvl_hlp = new HashMap<String,FieldLevelHelp>();

		mapped_notices = new ArrayList<ProblemNotice>();
		notice_counter = 0;

		expansion_counter = 0;
	}


	/**
	 * Set the session ID.
	 *
	 * @param sessid ID to use
	 *
	 */
	public final void setSessionID(String sessid)
	{
		// Must be set before generateDOM, which hands it to the new PresMdcImpl.
		session_id = sessid;
	}


	/**
	 * Get the session ID.
	 *
	 * @return The ID set earlier
	 */
	public final String getSessionID()
	{
		return session_id;
	}


	/**
	 * Set the anchors to be created when found the associated field(s) exist. Anchors that are not
	 * applicable to the message type associated with this generator (e.g. RMA Check Anchors are only
	 * applicable to SWIFT MT messages) will be ignored.
	 *
	 * @param anchors Anchor types; not <code>null</code>
	 *
	 */
	public final void setAnchors(EnumSet<Anchor> anchors)
	{
		if (anchors == null) {
			throw new NullPointerException("EnumSet of Anchor");
		}

		// Anchors are ignored for non-MT messages. They must be set before generateDOM, because
		// the flags are read during the walk and cleared once an anchor is placed.
		place_rmcheck_anchor = anchors.contains(Anchor.RM_CHECK) && is_mt_msg;
		place_fincopy_anchor = anchors.contains(Anchor.FIN_COPY_SERVICE) && is_mt_msg;
	}


	/**
	 * Initialize the pres DOM object(s) to use for a new message.
	 *
	 * @throws LocException If fails
	 *
	 */
	private final void setupGenerator() throws LocException
	{
		Document doc = null;

		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();

			dbfac.setValidating(false);

			DocumentBuilder db = dbfac.newDocumentBuilder();

			doc = db.newDocument();
		} catch (Exception x) {
				throw new DnqException(MsgPresMessages.PDOM_CREATE_DOCUMENT_FAILED_0, x);
		}

		// Each call starts a new document and MDC, but the literal, help, notice and expansion
		// state is kept.
		pres_dom = doc;
		pres_mdc = new PresMdcImpl(session_id);
	}


	/**
	 * Generate the Presentation DOM for a message.
	 *
	 * @return A PresentationDOM object
	 *
	 * @throws LocException if fails
	 */
	public final PresentationDOM generateDOM() throws LocException
	{
		final String MTH = "generateDOM";

		LOGGER.entering(CLS, MTH);

		setupGenerator();

		// Create the root element of the DOM...
		Element root = createRoot();
		// Add the element indicating the message type and message level title to it:
		createTitle(root);
		// Traverse field definitions, creating a Field element for each visible field
		// and a Text element for each real field in the input (UI) message, along the way...
		Field rootdef = meav_api.getDefinition();
		PDGVisitContext vc = new PDGVisitContext(root);

		// The null parent reference marks the root, which gets an absolute reference and no border
		// or collapsible section.
		walkFieldDefinition(vc, new VisiteeImpl(rootdef), null);

		// The 'resolver' is used by the PresDomImpl class to assist the caller in retrieving
		// actual text for literal keys and associated data:
		LiteralResolver lires =
			new LiResImpl(literal_keys,
				message_content.getMessageValidator().getBundleClassLoader(), field_lvl_hlp);
		// The PresDomImpl object is returned as a wrapper around the PDOM of the Generator:
		PresentationDOM pdom = new PresDomImpl(pres_dom, pres_mdc, lires, mapped_notices, pres_flags);

		LOGGER.exiting(CLS, MTH, pdom);

		return pdom;
	}


	/**
	 * Process the definition of a field. This the main (recursive) method that gets called for the root
	 * of the MD tree and for each element within it. It will call one of the visit[XXX] methods, as
	 * appropriate.
	 *
	 * In this context we refer to a 'field' as an abstract node in the MD tree, and to an 'element'
	 * as an actual node in the pDOM tree under construction (it could be a field or some other part
	 * like a layout).
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the MsgDef field definition to be visited (could be a <choice> selector,
	 *                or an MT field in the message body)
	 * @param paref Reference to the pDOM parent of that element (or <code>null</code> if a root)
	 *
	 * @throws LocException If fails
	 *
	 */
	private final void walkFieldDefinition(PDGVisitContext context, MVVisitee visitee, FieldRef paref) throws LocException
	{
		final String MTH = "walkFieldDefinition";

		Field fld = visitee.getFieldDef();
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.entering(CLS, MTH, new Object[] { MDUtil.toTrace(fld), paref });
		}

		String parefstr = paref != null ? paref.getReference() : "";

		// Check the conditional display conditions (if any) of the field:
		if (!fld.isConditionalDisplayConditionsMet(meav_api, parefstr)) {
			return;
		}

		String relref = MDUtil.getRelRef(meav_api, fld, parefstr);
		FieldRef curef = null;

		if (paref != null) {
			curef = paref.createChildRef(relref, -1);
		} else {
			// The root reference is absolute. The index stays -1 until the occurrence loop sets
			// it.
			curef = new FieldRef("/" + relref, -1);
		}

		if (paref == null) {	// Root field?
			// Remember the tooltip of the message definition as the type level tooltip:
			LiteralKey ltk = meav_api.getMessageToolTipKey();

			// This is a static field, so it holds the tooltip of the latest root walked by any
			// generator. Panel and choice help compare against it before using a tooltip as a
			// description.
			PDGVisitContext.typeLtk = ltk;
			context.setTypeLevel(true);
		}

		PDGVisitContext subcontext = visitFieldDefinition(context, visitee, curef, relref, parefstr);

		if (subcontext == null || subcontext.isOmitted()) {
			// Field not visible:
			return;
		}

		// Process the occurrences of the field...
		List<? extends MVVisitee> children = subcontext.getChildren();
		// In edit mode this can be 0; the field element then stays in the DOM with no occurrence
		// elements.
		int occurrences = subcontext.getOccurrences();

		if (children == null) {
			try {
				// Children are resolved once from the base reference and reused for every
				// occurrence, unless an occurrence supplies its own list.
				children = VisiteeImpl.convert(fld.getChildDefinitions(meav_api, curef.getBase()));
			} catch (Exception x) {
				LogUtil.log(LOGGER, CLS, MTH, x);
				// visitImbeddedProblem always returns null, so after the notice is attached this
				// field's children are skipped.
				children = visitImbeddedProblem(subcontext, fld, curef, x);

				if (children == null) {
					if (trcfiner) {
						LOGGER.exiting(CLS, MTH, "imbedded message type unknown");
					}

					// Typically, the message definition could not be retrieved by name:
					return;
				}
			}
		}

		for (int occ = 1 ; occ <= occurrences ; occ++) {
			// The same FieldRef is re-indexed for each occurrence. Children build their references
			// from it during this iteration, so they must be walked before the next setIndex.
			curef.setIndex(occ);

			// Create the elements for this particular occurrence of the visited field...
			PDGVisitContext subsubctxt = visitFieldOccurrence(subcontext, visitee, curef, children);
			List<? extends MVVisitee> occchildren = null;

			// A null result (an alternative without a valid default) makes every child definition
			// be walked under the field's own element.
			if (subsubctxt == null) {
				subsubctxt = subcontext;
			} else {
				occchildren = subsubctxt.getChildren();
			}

			if (occchildren == null) {	// Specified per-occurrence?
				occchildren = children;	// No...
			}

			// Traverse children (if any)...
			for (MVVisitee child : occchildren) {
				walkFieldDefinition(subsubctxt, child, curef);
			}
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, MTH);
		}
	}


	/**
	 * Process a field of which the (child)-definition(s) could not be loaded. This will place a notice on
	 * the field element providing some diagnostics to the caller.
	 *
	 * @param context Current 'visitor' state
	 * @param fld MDD of the field
	 * @param fldref Reference to the pDOM element (field parent)
	 * @param dart Original or an error reason (the actual cause)
	 *
	 * @return Always <code>null</code>, indicating a failure to the caller
	 */
	private final List<? extends MVVisitee> visitImbeddedProblem(PDGVisitContext context, Field fld, FieldRef fldref, Throwable dart) throws LocException
	{
		final String MTH = "visitImbeddedProblem";

		String ref = fldref.getBase();
		LocMessage msg = new DnqException(MsgPresMessages.CHILDREN_NOT_AVAILABLE_1,
								new Object[] { ref }, dart);

		LogUtil.log(LOGGER, CLS, MTH, msg);

		ProblemNotice pn = new NoticeImpl(msg, ref, null);

		attachNotice(context.getElement(), pn);

		return null;
	}


	/**
	 * Process the definition of a field. This creates an "outer" element for the field itself.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the MsgDef field definition to be visited (could be a <choice> selector,
	 *                or an MT field in the message body)
	 * @param ref Reference to the pDOM element to be created (field)
	 * @param relrefstr Relative reference of field, e.g. "Block2[1]/BlockBody[1]/Sender[1]" 
	 * @param parefstr Reference (as a String) to the pDOM parent of that element or "" if none
	 *
	 * @return A subcontext to be used when processing its child(ren) (if any), or <code>null</code>
	 *         if the field does not occur and is not editable
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitFieldDefinition(PDGVisitContext context, MVVisitee visitee, FieldRef ref, String relrefstr, String parefstr) throws LocException
	{
		final String MTH = "visitFieldDefinition";

		Field flddef = visitee.getFieldDef();
		// Provide some essential info about the field to be processed...

		if (LOGGER.isLoggable(Level.FINEST)) {
			StringBuilder sb = new StringBuilder(1000);

			sb.append("title ").append(flddef.getTitleKey());
			sb.append('\n').append(relrefstr);
			sb.append("\nchoice:").append(flddef.isContentTypeChoice());
			sb.append(",border:").append(flddef.isBorder());
			sb.append(",collapse:").append(flddef.isCollapsable());

			LOGGER.logp(Level.FINEST, CLS, MTH, sb.toString());
		}

		PDGVisitContext subcontext = context.newVisitSubContext(null);

		determineOccurrences(subcontext, flddef, ref);

		// In read mode a field with no occurrences is left out entirely. In edit mode its element
		// is still created, carrying OccUsed 0, and its children are suppressed below.
		if (subcontext.getOccurrences() < 1) {
			if (!is_editable) {
				// Do not return elements for non-occurred fields in 'read' case:
				return null;
			}
		}

		Element fieldnode = null;
		String name = relrefstr;
		String frf = ref.getBase();
		String ftk = null;
		String nodename = PresDomElem.Field.elem;
		boolean omit = false;
		// Mark the field as collapsible or border-highlighted, as marked in the MD...
		boolean collapsible = flddef.isCollapsable() && pres_flags.isInteractive();
		boolean border = flddef.isBorder();

		// parefstr is empty only for the root field.
		if (parefstr.length() < 1) {
			// No border or collapsible section for the root field:
			collapsible = false;
			border = false;
		}

		int selidx = -1;

		// Selector level 0 means an option of a choice. Deeper levels are alternatives below that
		// option and are handled as ordinary fields.
		if (visitee.getSelector() != null && visitee.getSelectorLevel() < 1) {
			// The field is an option of a <choice> field:
			nodename = PresDomElem.Option.elem;
			name = stripNamespace(name);
			ftk = mapLiteralKey(visitee.getSelector().getValueKey());
			selidx = visitee.getSelectorIndex();
			omit = isOmissible(context, visitee, ref);
		}

		subcontext.setOmitted(omit);

		// A title is placed on this element only for repeatable or collapsible fields. Otherwise
		// it is pushed down to the next choice or panel layout below.
		boolean showhere = flddef.getMax() > 1 || collapsible;
		boolean pushdown = !showhere;
		String mappedtitlekey = null;

		if (pushdown && !isEmpty(flddef.getTitleKey())) {
			mappedtitlekey = mapLiteralKey(flddef.getTitleKey());
			subcontext.setPushdownTitle(mappedtitlekey);
		} else {
			// Without a title key nothing is pushed down, so ancestors keep any pending title.
			pushdown = false;
		}

		if (isEmpty(ftk) && showhere) {
			if (mappedtitlekey == null) {
				mappedtitlekey = mapLiteralKey(flddef.getTitleKey());
			}

			ftk = mappedtitlekey;
		}

		if (isEmpty(ftk) && showhere && flddef.getPanels() != null && !flddef.getPanels().isEmpty()) {
			// So the field-level title is empty, but we may be able to use the label key from the first
			// label encountered on the first panel (if any)...
			Panel pnl = (Panel)flddef.getPanels().get(0);
			LiteralKey likey = null;

			for (Iterator ctrliter = pnl.getContents().iterator() ; likey == null && ctrliter.hasNext() ; ) {
				Object candidate = ctrliter.next();

				if (candidate instanceof Label) {
					likey = ((Label)candidate).getLabelKey();
				}
			}

			if (likey != null) {
				ftk = mapLiteralKey(likey);
			}
		}

		if (isEmpty(ftk) && collapsible) {
			// Otherwise we'd have a collapsible section without a title:
			collapsible = false;
		}

		if (!isEmpty(ftk) || pushdown) {
			// A title is shown here or pushed down, so clear any pending pushdown titles of the ancestors:
			String pfa = context.getPushdownTitle();

			if (!isEmpty(pfa)) {

				// The clearing starts at the parent and walks up to the root, so an outer title is
				// not placed again further down.
				for (PDGVisitContext pvc = context ; pvc != null ; pvc = pvc.getParent()) {
					pvc.setPushdownTitle(null);
				}
			}
		}

		// Make use of the name following an axis ('::') as needed...
		int dblcolon = relrefstr.indexOf("::");

		if (dblcolon >= 0) {
			name = relrefstr.substring(dblcolon+2);
		}

		try {
			fieldnode = pres_dom.createElement(nodename);

			Attr attrNode = null;
			NamedNodeMap attribs = fieldnode.getAttributes();
			LiteralKey ltk = flddef.getToolTipKey();

			if (ltk != null && ltk.getKey() != null && ltk.getKey().length() > 0) {
				if (flddef.getMax() > 1) {
					String ltkk = mapLiteralKey(ltk);

					// A repeatable field gets its tooltip as help key and section title:
					attrNode = pres_dom.createAttribute(PresDomAttr.HelpKey.attr);
					attrNode.setValue(ltkk);

					fieldnode.getAttributes().setNamedItem(attrNode);

					FieldLevelHelp fldLvlHlp = subcontext.getFieldLevelHelp();

					if (fldLvlHlp == null) {
						fldLvlHlp = new FieldLevelHelp();

						if (subcontext != null) {
							subcontext.setFieldLevelHelp(fldLvlHlp);
						}
					}

					fldLvlHlp.setSectionTitle(ltkk);
				} else {	// Pass the tooltip on to the parent context:
					context.setTooltipLtk(ltk);
				}
			}

			if (!isEmpty(ftk)) {
				attrNode = pres_dom.createAttribute(PresDomAttr.TextKey.attr);
				attrNode.setValue(ftk);
				attribs.setNamedItem(attrNode);
			}

			attrNode = pres_dom.createAttribute(PresDomAttr.FieldName.attr);
			attrNode.setValue(name);
			attribs.setNamedItem(attrNode);

			if (selidx >= 0) {
				attrNode = pres_dom.createAttribute(PresDomAttr.OptionID.attr);
				attrNode.setValue(String.valueOf(selidx));

				attribs.setNamedItem(attrNode);
			}

			if (omit) {
				attrNode = pres_dom.createAttribute(PresDomAttr.OptionOmit.attr);
				attrNode.setValue(PresDomAttr.OptionOmit.attr);
				attribs.setNamedItem(attrNode);
			}

			if (collapsible) {
				attrNode = pres_dom.createAttribute(PresDomAttr.FieldCollapsible.attr);
				attrNode.setValue(PresDomAttr.FieldCollapsible.attr);
				attribs.setNamedItem(attrNode);
			}

			if (border) {
				attrNode = pres_dom.createAttribute(PresDomAttr.FieldBorder.attr);
				attrNode.setValue(PresDomAttr.FieldBorder.attr);
				attribs.setNamedItem(attrNode);
			}

			// needref is false, so only repeatable fields get occurrence attributes here.
			addOccurrenceAttributes(fieldnode, frf, subcontext, flddef.getMax(), false);

			context.getElement().appendChild(fieldnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[] { nodename, frf }, x);
		}


		subcontext.setElement(fieldnode);

		// Omitted options and non-occurring fields keep their element, but their children are not
		// walked.
		if (omit || subcontext.getOccurrences() < 1) {
			subcontext.setChildren(PDGVisitContext.NO_CHILDREN);
		}

		// The name lookup is skipped when the context already carries the retype flag.
		if (retype_fields != null && !subcontext.isRetype() && !omit && subcontext.getOccurrences() > 0) {
			// There is a limited collection of nested field names to set the isRetype flag on:
			subcontext.setRetype(isRetypeField(context, name));
		}

		return subcontext;
	}


	/**
	 * Look at the field to see if it can be omitted (usually for OPTION elements only). Properties of the field itself,
	 * including its parent, may be checked.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the MsgDef field definition to be visited
	 * @param ref pDOM reference of the field definition
	 *
	 * @return <code>true</code> if the option can be omitted from the DOM tree, or <code>false</code> if it must/should be present
	 *
	 */
	protected boolean isOmissible(PDGVisitContext context, MVVisitee visitee, FieldRef ref)
	{
		// Options are only ever omitted in edit mode. In read mode visitChoice already lists just
		// the chosen option.
		if (!is_omission_allowed) {
			return false;
		}

		final String MTH = "isOmissible";

		Boolean result = null;

		if (is_finx98) {	// Hard-coded stuff for now
			result = Boolean.FALSE;
		}

		if (result == null && visitee.getSelector() != null && visitee.getSelectorLevel() < 1) {
			// DOM getAttribute returns "" for a missing attribute, so an unset selection reads as
			// no selection.
			String selectedoption = context.getElement().getAttribute(PresDomAttr.ChoiceSelected.attr);
			boolean haveselection = selectedoption.length() > 0;
			int selidx = visitee.getSelectorIndex();
			boolean isselected = selidx >= 0 && haveselection && String.valueOf(selidx).equals(selectedoption);

			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "elem=" + context.getElement() + " selidx=" + selidx + ", selopt=" +
						selectedoption + ", " + ref);
			}

			if (haveselection && !isselected) {
				// Typical case for fields that have a specific option selected: omit all others.
				result = Boolean.TRUE;
			} else if (!isselected) {
				if (result == null && visitee.getFieldDef().getMax() > 1) {
					// Keep the option if it's for a repeating field, without looking at all possible children:
					result = Boolean.FALSE;
				}

				// Only the first panel is counted. More than LIMIT_PANEL_ELEMENTS (20) controls
				// omits the option; 20 or fewer keeps it, and the children are then not examined.
				if (result == null && visitee.getFieldDef().getPanels().size() > 0) {
					Panel pnl = (Panel)visitee.getFieldDef().getPanels().get(0);
					int panelelements = pnl.getContents().size();

					// Omit if the panel is too large:
					result = panelelements > LIMIT_PANEL_ELEMENTS;
				}

				if (result == null) {
					int children = -1;

					try {
						children = visitee.getFieldDef().getChildDefinitions(meav_api, ref.getBase()).size();
					} catch (LocException lx) {
						// Ignore...
					}

					// If the children cannot be loaded, or there are none, the option is kept.
					// More than LIMIT_OPTION_CHILDREN (18) omits it.
					if (children > 0) {
						result = children > LIMIT_OPTION_CHILDREN;
					}
				}
			}
		}

		if (result != null && result && LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLS, MTH, "omitting " + visitee);
		}

		return result != null ? result.booleanValue() : false;
	}


	/**
	 * Check if a field of which the name is <code>fldname</code> is to be "retyped" in the current context.
	 *
	 * @param context Current 'visitor' state
	 * @param fldname Name of the field
	 * @return <code>true</code> if the field is eligible for retyping
	 */
	protected boolean isRetypeField(PDGVisitContext context, String fldname)
	{
		if (retype_fields == null) {
			return false;
		}

		String name = toPlainName(fldname);
		boolean match = false;

		for (RetypeFieldSpec spec : retype_fields) {
			List<String> path = spec.getPath();

			// The last path element must equal the plain field name exactly. The earlier elements
			// are then sought among the FieldName attributes of the ancestor elements, nearest
			// first, in order and with gaps allowed.
			if (!name.equals(path.get(path.size()-1))) {
				// Not an obvious candidate:
				continue;
			}

			boolean promising = true;
			PDGVisitContext where = context;

			for (int i = path.size()-2 ; i >= 0 && promising && where != null ; i--) {
				String parent = path.get(i);

				promising = false;

				// Look for the parent name among the ancestor elements:
				while (!promising && where != null) {
					if (where.getElement() != null) {
						String candidate = where.getElement().getAttribute(PresDomAttr.FieldName.attr);

						candidate = toPlainName(candidate);
						promising = parent.equals(candidate);
					}

					where = where.getParent();
				}
			}

			if (promising) {
				// Got it...
				match = true;
				break;
			}
		}

		return match;
	}


	/**
	 * Convert a name likely in namespace "long format" to "short format".
	 *
	 * @param name Label, field name, element name or namespace-qualified variant thereof
	 * @return Name without its prefix
	 */
	public static final String toPlainName(String name)
	{
		if (name == null) {
			return null;
		}

		// "screen:IBM" is ten characters long, so "screen:IBMLine" gives "Line". Otherwise
		// everything up to the last ':' is removed. A name without ':' is returned whole, because
		// lastIndexOf gives -1.
		if (name.startsWith("screen:IBM")) {
			name = name.substring(10);
		} else {
			name = name.substring(name.lastIndexOf(':')+1);
		}

		return name;
	}


	/**
	 * Add an element for a particular occurrence of the field (choice, alternative, panel or cabinet).
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the visited field; may represent 'select' constructs applicable to it
	 * @param ref Reference identifying the field occurrence in the pDOM tree
	 * @param children Resolved children field definitions holding MVVisitee info
	 *
	 * @return The context for the children of that occurence
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitFieldOccurrence(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException
	{
		final String MTH = "visitFieldOccurrence";

		Field fld = visitee.getFieldDef();

		// A field needing both its panel and its children rendered always fails here.
		if (fld.isRenderOfPanelAndChildrenRequired()) {
			// Rendering both the panel and the children of a field is not supported:
			DnqException e = new DnqException(MsgPresMessages.UNKNOWN_ERROR_1, new Object[] {
				"Rendering of both panel and children of a field is not implemented." });

			LOGGER.logp(Level.SEVERE, CLS, MTH, ref.getReference() + " " + MDUtil.toTrace(fld), e);

			throw e;
		}

		PDGVisitContext subcontext = null;

		if (fld.isContentTypeChoice()) {
			// A choice with selectors becomes a Choice element. One without selectors becomes an
			// Alternative.
			if (fld.getSelectors().size() > 0) {
				subcontext = visitChoice(context, visitee, ref, children);
			} else {
				subcontext = visitAlternative(context, visitee, ref, children);
			}
		} else {
			List panels = fld.getPanels();
			Panel pan = null;

			// The panel for this occurrence may still be null, in which case a cabinet is used.
			if (panels != null && !panels.isEmpty()) {
				// Retrieve the panel definition for this field occurrence:
				pan = fld.getPanel(meav_api, ref.getReference());
			}

			if (pan != null) {
				subcontext = visitPanel(context, visitee, ref, pan, children);
			} else {
				subcontext = visitCabinet(context, visitee, ref, children);
			}
		}

		return subcontext;
	}


	/**
	 * Determine and save the number of occurrences of the field.
	 *
	 * @param context Current 'visitor' state
	 * @param fld MsgDef type of the field
	 * @param ref Reference to the pDOM element
	 *
	 */
	private final void determineOccurrences(PDGVisitContext context, Field fld, FieldRef ref) throws LocException
	{
		int occurrences = 0;

		// In edit mode a non-repeatable field always counts once, so its inputs are produced. In
		// read mode it counts only when some content key starts with its base reference.
		if (fld.getMax() <= 1) {
			// For an unrepeatable field, checking its prefix is enough when reading:
			if (is_editable) {
				occurrences = 1;
			} else {
				String key = message_content.getKeyByPrefix(ref.getBase());

				if (key != null) {
					occurrences = 1;
				}
			}
		} else {
			occurrences = message_content.getOccurrenceCount(ref.getBase(), !pres_flags.isInteractive());
		}

		context.setOccurrences(occurrences);
	}


	/**
	 * Create the root node of the DOM tree.
	 *
	 * @return The root node (can not be <code>null</code>)
	 *
	 * @throws LocException If fails
	 *
	 */
	private final Element createRoot() throws LocException
	{
		Element root = null;

		try {
			root = pres_dom.createElement(PresDomElem.Root.elem);

			pres_dom.appendChild(root);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
							new Object[] {
							PresDomElem.Root.elem,
							"" }, x);
		}

		return root;
	}


	/**
	 * Create the node identifying the message type and its title.
	 *
	 * @param root The root element
	 *
	 * @return The created element
	 *
	 * @throws LocException If fails
	 *
	 */
	private final Element createTitle(Element root) throws LocException
	{
		Element title = null;
		String mt = meav_api.getMessageType();
		String tk = mapLiteralKey(meav_api.getMessageTitleKey());

		try {
			title = pres_dom.createElement(PresDomElem.Title.elem);

			Attr attrNode = null;

			if (!isEmpty(mt)) {
				attrNode = pres_dom.createAttribute(PresDomAttr.MsgType.attr);
				attrNode.setValue(mt);
				title.getAttributes().setNamedItem(attrNode);
			}

			if (!isEmpty(tk)) {
				attrNode = pres_dom.createAttribute(PresDomAttr.TextKey.attr);
				attrNode.setValue(tk);
				title.getAttributes().setNamedItem(attrNode);
			}

			root.appendChild(title);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] {
									PresDomElem.Title.elem,
									""}, x);
		}

		return title;
	}


	/**
	 * Process a choice field for a specific occurrence.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the visited field (a PDOM element for which a field definition exists)
	 * @param ref Reference as to how it occurs in the pDOM tree
	 * @param children Definitions for the field's (MsgDef) children, not expected to be <code>null</code>
	 *
	 * @return The context for the children of that occurence
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitChoice(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException
	{
		Field flddef = visitee.getFieldDef();
		String occref = ref.getReference();
		Element occnode = null;

		try {
			occnode = pres_dom.createElement(PresDomElem.Choice.elem);

			addOccurrenceAttributes(occnode, occref, ref.getIndex());

			if (flddef.getMin() > 0) {
				// Indicate that an option MUST be selected:
				addAttribute(occnode, PresDomAttr.FieldMandatory.attr, null);
			}

			FieldLevelHelp fldLvlHlp = null;
			String pdt = context.getPushdownTitle();

			if (!isEmpty(pdt)) {
				addAttribute(occnode, PresDomAttr.TextKey.attr, pdt);
				fldLvlHlp = context.getFieldLevelHelp();
				if (fldLvlHlp == null) {
					fldLvlHlp = new FieldLevelHelp();
					context.setFieldLevelHelp(fldLvlHlp);
				}

				fldLvlHlp.setPanelName(pdt);
			}

			LiteralKey ltk = context.getTooltipLtk();

			if (ltk != null) {
				String ltkk = mapLiteralKey(ltk);
				Attr attrNode = pres_dom.createAttribute(PresDomAttr.HelpKey.attr);

				attrNode.setValue(ltkk);
				occnode.getAttributes().setNamedItem(attrNode);
				context.setTooltipLtk(null);	// Don't map to intermediate panels

				fldLvlHlp = context.getFieldLevelHelp();
				if (fldLvlHlp != null) {
					if (PDGVisitContext.typeLtk == null ||
						(PDGVisitContext.typeLtk != null && !ltk.getKey().equals(PDGVisitContext.typeLtk.getKey()))) {
						fldLvlHlp.setDescription(ltkk);
					}
					
					field_lvl_hlp.put(ltkk, fldLvlHlp);
				}
			}

			context.getElement().appendChild(occnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] {
									PresDomElem.Choice.elem,
									occref}, x);
		}

		PDGVisitContext subcontext = context.newVisitSubContext(occnode);

		// The title (if any) has been placed on the choice element:
		subcontext.setPushdownTitle("");

		// Check for a valid or probable selection for the field occurrence:
		Integer selection = message_content.getChoiceSelection(occref);
		int selected = -1;
		String keysuffix = null;

		// Without an explicit selection, the first content key under this occurrence is used to
		// work out which option is present.
		if (selection == null) {
			String keyused = message_content.getKeyByPrefix(occref);

			if (keyused != null && keyused.length() > occref.length()) {
				keysuffix = keyused.substring(occref.length());
			}
		}

		// Process the available options...
		List<MVVisitee> childlist = new ArrayList<MVVisitee>(children.size());
		List selectors = flddef.getSelectors();
		Iterator iter = selectors.iterator();
		int index = -1;

		while (iter != null && iter.hasNext()) {
			Selector candidate = (Selector)iter.next();
			MVVisitee child;

			// The index counts every selector, erase ones included. It is therefore the selector
			// position that becomes the OptionID and the ChoiceSelected value.
			index++;

			if (candidate.isErase()) {
				// Mark the presence of an "Erase" or "Neither" option:
				addAttribute(occnode, PresDomAttr.ChoiceNeither.attr, null);

				// In read mode, a selected erase option (or any negative selection) ends the loop
				// before any option is added, so the choice is shown empty.
				if (!is_editable && isSelectedOption(selection, index, true)) {
					// Skip remaining fields:
					iter = null;
				}

				continue;
			}

			// Only the first descendant index is used here. Deeper levels of the same selector are
			// followed by visitAlternative through the selector level.
			child = children.get((Integer)candidate.getDescendentIndices().get(0));

			boolean itsme = false;

			if (selected < 0 && selection == null && child != null && keysuffix != null) {
				// Compare the reference of the option with the key used in the message content:
				MsgDefNav mdn = new MsgDefNav(meav_api);
				FieldRefBuilder frb = mdn.buildSelectorRef(visitee.getFieldDef(), occref, candidate, false);
				String suffix = frb.getReference().substring(occref.length());

				// Turn the selector FieldRef into a suffix without index:
				if (suffix.endsWith("]")) {
					suffix = suffix.substring(0, suffix.lastIndexOf('['));
				}

				// The match must end at a name boundary. With keysuffix "X12[1]", suffix "X1" is
				// rejected because '2' is a digit, while "X12" is accepted because '[' follows.
				itsme = keysuffix.startsWith(suffix) && (keysuffix.length() == suffix.length() ||
						(!Character.isLetterOrDigit(keysuffix.charAt(suffix.length()))));
			}

			// An explicit selection counts only while no option has been chosen yet, so the first
			// match wins.
			itsme |= selected < 0 && isSelectedOption(selection, index, false);

			// Edit mode lists every option. Read mode lists only the chosen one.
			if (is_editable || itsme) {
				// Add an option entry...
				MVVisitee v = new VisiteeImpl(candidate, index, 0, child.getFieldDef());

				childlist.add(v);

				if (itsme) {
					// This is a position in childlist, which differs from the selector index once
					// erase options precede it. The attribute below therefore reads the selector
					// index back.
					selected = childlist.size() - 1;
				}
			}

			// In read mode, nothing after the chosen option is examined.
			if (!is_editable && selected >= 0) {
				// Skip remaining fields:
				iter = null;
			}
		}

		if (selected >= 0) {
			String chosen = String.valueOf(childlist.get(selected).getSelectorIndex());

			// Set before the options are walked. isOmissible reads this attribute from the choice
			// element to decide which options to leave out.
			addAttribute(occnode, PresDomAttr.ChoiceSelected.attr, chosen);
		}

		subcontext.setChildren(childlist);

		return subcontext;
	}


	/**
	 * Determines whether the particular option number is to be considered "selected" by the caller.
	 *
	 * @param selection Selection option indication; nullable
	 * @param optindex Option index being considered
	 * @param empty Is the option an empty one? If yes, a negative selection also counts as selected
	 *
	 */
	protected boolean isSelectedOption(Integer selection, int optindex, boolean empty)
	{
		if (selection == null) {
			return false;
		}

		boolean result = selection.intValue() == optindex;

		// An erase option also counts as selected for any negative selection, such as -1.
		if (!result && empty) {
			result = selection.intValue() < 0;
		}

		return result;
	}


	/**
	 * Process an alternative field for a specific occurrence.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the visited field (a PDOM element for which a field definition exists)
	 * @param ref Reference as to how it occurs in the pDOM tree
	 * @param children Visitee objects for the field's (MsgDef) children
	 *
	 * @return The context for the chosen child of that occurence, or <code>null</code> if there is none
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitAlternative(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException
	{
		final String MTH = "visitAlternative";

		String occref = ref.getReference();
		MVVisitee chosen = null;

		if (visitee.getSelector() != null) {
			// Follow the descendent indices of the selector to the next level:
			List indices = visitee.getSelector().getDescendentIndices();
			// Each nested alternative level takes the next descendant index of the same selector.
			// Once the indices run out, the content keys and the default display position decide.
			int newlevel = visitee.getSelectorLevel() + 1;

			if (newlevel < indices.size()) {
				MVVisitee child = children.get((Integer)indices.get(newlevel));

				chosen = new VisiteeImpl(visitee.getSelector(), visitee.getSelectorIndex(), newlevel, child.getFieldDef());
			}
		}

		if (chosen == null) {
			// Check for a valid or probable selection for the field occurrence:
			String key = message_content.getKeyByPrefix(occref);
	
			if (key != null && key.length() > occref.length()) {
				// Check the options using the child references:
				key = key.substring(occref.length()+1);
	
				Iterator<? extends MVVisitee> iter = children.iterator();
	
				while (chosen == null && iter.hasNext()) {
					MVVisitee candidate = iter.next();
					String childrelref = MDUtil.getRelRef(meav_api, candidate.getFieldDef(), occref);
	
					// This is a prefix match with no boundary check. The first child in definition
					// order whose relative reference starts the key is chosen.
					if (key.startsWith(childrelref)) {
						chosen = candidate;
					}
				}
			}
		}

		// Not found? Use the default display position of the field, if valid:
		if (chosen == null) {
			int index = visitee.getFieldDef().getPositionOfDefaultDisplay(meav_api, occref);

			if (index < 0 || index >= children.size()) {
				if (LOGGER.isLoggable(Level.CONFIG)) {
					LOGGER.logp(Level.CONFIG, CLS, MTH, "invalid default alternative at " + ref);
				}

				// Returning null makes the caller walk all children under the field's own context.
				return null;
			}

			chosen = children.get(index);
		}

		Element occnode = null;

		try {
			occnode = pres_dom.createElement(PresDomElem.Alternative.elem);

			// Occurrence attributes are added only when the field repeats or this is a later
			// occurrence.
			if (ref.getIndex() > 1 || visitee.getFieldDef().getMax() > 1) {
				// Add occurrence attributes as needed:
				addOccurrenceAttributes(occnode, occref, ref.getIndex());
			}

			context.getElement().appendChild(occnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] {
									PresDomElem.Alternative.elem,
									occref}, x);
		}

		PDGVisitContext subcontext = context.newVisitSubContext(occnode);

		subcontext.setChildren(Collections.singletonList(chosen));

		return subcontext;
	}


	/**
	 * Process a panel-containing field for the specified occurrence.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the visited field (a PDOM element for which a field definition exists)
	 * @param ref Reference as to how it occurs in the pDOM tree
	 * @param pan Definition of the panel to use
	 * @param children Definitions for the field's (MsgDef) children, not expected to be <code>null</code>
	 *
	 * @return The context for the children of that occurence
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitPanel(PDGVisitContext context, MVVisitee visitee, FieldRef ref, Panel pan, List<? extends MVVisitee> children) throws LocException
	{
		Element occnode = null;

		try {
			occnode = pres_dom.createElement(PresDomElem.Panel.elem);

			if (ref.getIndex() > 1 || visitee.getFieldDef().getMax() > 1) {
				// Add occurrence attributes as needed:
				addOccurrenceAttributes(occnode, ref.getReference(), ref.getIndex());
			}

			context.getElement().appendChild(occnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] {
									PresDomElem.Panel.elem,
									ref.getReference()}, x);
		}

		PDGVisitContext subcontext = context.newVisitSubContext(occnode);

		walkPanelDefinition(subcontext, visitee, ref, pan);

		// Ensure we do not try to place the title for this field twice:
		subcontext.setPushdownTitle("");

		return subcontext;
	}


	/**
	 * Process a field with no known panels.
	 *
	 * @param context Current 'visitor' state
	 * @param visitee Info about the visited field (a PDOM element for which a field definition exists)
	 * @param ref Reference as to how it occurs in the pDOM tree
	 * @param children Definitions for the field's (MsgDef) children, not expected to be <code>null</code>
	 *
	 * @return The context for the children of that occurence
	 *
	 * @throws LocException If fails
	 *
	 */
	private final PDGVisitContext visitCabinet(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException
	{
		Element occnode = null;

		try {
			occnode = pres_dom.createElement(PresDomElem.Cabinet.elem);

			if (ref.getIndex() > 1 || visitee.getFieldDef().getMax() > 1) {
				// Add occurrence attributes as needed:
				addOccurrenceAttributes(occnode, ref.getReference(), ref.getIndex());
			}

			context.getElement().appendChild(occnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] {
									PresDomElem.Cabinet.elem,
									ref.getReference()}, x);
		}

		// Store the values of the field's attributes (if any) as plain form data:
		List attrlist = visitee.getFieldDef().getAttributes();

		if (attrlist != null && !attrlist.isEmpty()) {
			Iterator iter = attrlist.iterator();

			while (iter.hasNext()) {
				Attribute attr = (Attribute)iter.next();
				// Attribute values are stored as plain form data, keyed by the short ID of
				// "<ref>/attribute::<name>". Attributes with no value are skipped.
				String fullref = ref.toString() + "/attribute::" + attr.getName();
				String value = message_content.getMessageContent(fullref);

				if (value != null) {
					String param = FormField.FieldType.PLAIN.buildFieldName(pres_mdc.toID(fullref));

					pres_mdc.addData(param, value);
				}
			}
		}

		PDGVisitContext subcontext = context.newVisitSubContext(occnode);

		return subcontext;
	}


	/**
	 * Add attributes for occurrences used, maximum occurrences, occurrence allows addition/deletion
	 * and a short reference to an element that represents an occurred field, for a given field reference.
	 *
	 * @param elem Recipient element
	 * @param ref String field reference for which the attributes will be set up
	 * @param context Context values to get from
	 * @param max Maximum occurrences of the field
	 * @param needref Is the short reference required even for a non-repeatable field?
	 *
	 * @throws DOMException If fails
	 *
	 */
	private final void addOccurrenceAttributes(Element elem, String ref, PDGVisitContext context, int max, boolean needref) throws DOMException
	{
		// A non-repeatable field gets nothing, unless needref asks for the ShortRef.
		if (max <= 1 && !needref) {
			return;
		}

		String sref = pres_mdc.toID(ref);
		Attr attrNode = null;
		NamedNodeMap attribs = elem.getAttributes();

		attrNode = pres_dom.createAttribute(PresDomAttr.ShortRef.attr);
		attrNode.setValue(sref);
		attribs.setNamedItem(attrNode);

		if (max <= 1) {
			return;
		}

		int occurrences = context.getOccurrences();
		// With max 3 in edit mode: 3 used gives only OccDelete, 0 used gives only OccAdd, 1 or 2
		// used gives both. Read mode gives neither.
		boolean add = is_editable && occurrences < max;
		boolean del = is_editable && occurrences > 0;

		attrNode = pres_dom.createAttribute(PresDomAttr.OccUsed.attr);
		attrNode.setValue(String.valueOf(occurrences));
		attribs.setNamedItem(attrNode);

		// OccMax -- maximum occurrences allowed
		attrNode = pres_dom.createAttribute(PresDomAttr.OccMax.attr);
		attrNode.setValue(String.valueOf(max));
		attribs.setNamedItem(attrNode);

		if (add) {	// ...an occurrence can be added
			attrNode = pres_dom.createAttribute(PresDomAttr.OccAdd.attr);
			attrNode.setValue(PresDomAttr.OccAdd.attr);
			attribs.setNamedItem(attrNode);
		}

		if (del) {
			attrNode = pres_dom.createAttribute(PresDomAttr.OccDelete.attr);
			attrNode.setValue(PresDomAttr.OccDelete.attr);
			attribs.setNamedItem(attrNode);
		}
	}


	/**
	 * Add attributes for occurrence number and a short reference to an element that represents an occurred field,
	 * for a given field reference.
	 *
	 * @param elem Recipient element
	 * @param ref String field reference for which the attributes will be set up
	 * @param occnum Occurrence number of the field
	 *
	 * @throws DOMException If fails
	 *
	 */
	private final void addOccurrenceAttributes(Element elem, String ref, int occnum) throws DOMException
	{
		Attr attrNode = null;
		NamedNodeMap attribs = elem.getAttributes();

		// ShortRef is left out for an empty reference; OccNum is always set.
		if (ref != null && ref.length() > 0) {
			attrNode = pres_dom.createAttribute(PresDomAttr.ShortRef.attr);
			attrNode.setValue(pres_mdc.toID(ref));
			attribs.setNamedItem(attrNode);
		}

		attrNode = pres_dom.createAttribute(PresDomAttr.OccNum.attr);
		attrNode.setValue(String.valueOf(occnum));
		attribs.setNamedItem(attrNode);
	}


	/**
	 * Attach an attribute with the given name to an element (and set it to a simple value).
	 * The attribute string value may be <code>null</code> (will then be set to the name of the attribute).
	 *
	 * @param elem Element
	 * @param name Attribute name
	 * @param value Attribute value or <code>null</code>
	 *
	 * @throws LocException If fails
	 *
	 */
	private final void addAttribute(Element elem, String name, String value) throws LocException
	{
		// A null value gives a flag-style attribute whose value is its own name.
		if (value == null) {
			value = name;
		}

		try {
			Attr attrNode = pres_dom.createAttribute(name);

			attrNode.setValue(value);
			elem.getAttributes().setNamedItem(attrNode);
		} catch (Exception x) {
			String ref = determineRef(elem);

			throw new DnqException(MsgPresMessages.PDOM_CREATE_ATTRIBUTE_FAILED_3,
								new Object[] {
									name,
									elem.getNodeName(),
									ref}, x);
		}
	}


	/**
	 * Process the definition of a panel and its controls for a specific occurrence.
	 *
	 * @param subcontext Current 'visitor' state, with its element valid for the content of the panel
	 * @param visitee The MVVisitee that holds the field definition (MD)
	 * @param ref Reference as to how it occurs in the pDOM tree
	 * @param pan Definition of the panel (can not be <code>null</code>)
	 *
	 * @throws LocException If fails
	 * @throws NullPointerException If 'pan' is <code>null</code>
	 */
	private final void walkPanelDefinition(PDGVisitContext subcontext, MVVisitee visitee, FieldRef ref, Panel pan) throws LocException
	{
		final String MTH = "walkPanelDefinition";

		Element layoutnode = null;

		try {
			layoutnode = pres_dom.createElement(PresDomElem.Layout.elem);
			subcontext.getElement().appendChild(layoutnode);
		} catch (Exception x) {
			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
								new Object[] { PresDomElem.Layout.elem, ref }, x);
		}

		String pdt = subcontext.getPushdownTitle();	// Title pushed down from a parent...

		if (!isEmpty(pdt)) {
			assignPanelTitle(subcontext, pdt, layoutnode);
		}

		// The map is per panel, so a text area and the expansion area it refers to share one
		// ExpansionData. Whichever of the two comes first creates it.
		Map<ExpansionArea,ExpansionData> ea2ed = new HashMap<ExpansionArea,ExpansionData>();

		for (Iterator iter = pan.getContents().iterator() ; iter.hasNext() ; ) {
			ControlDef ctrl = (ControlDef)iter.next();
			// The result is null only for control types that are not processed further below.
			Element ctrlnode = visitPanelControl(subcontext, ctrl, layoutnode);

			if (ctrl instanceof TextArea) {
				TextArea texar = (TextArea)ctrl;
				ExpansionData exdat = null;

				if (texar.getExpansionArea() != null) {
					exdat = getExpData(ea2ed, texar.getExpansionArea());
				}

				visitPanelTextArea(subcontext, ref, texar, ctrlnode, exdat);
			} else if (ctrl instanceof ExpansionArea) {
				ExpansionArea expar = (ExpansionArea)ctrl;
				ExpansionData exdat = getExpData(ea2ed, expar);

				visitPanelExpArea(subcontext, ref, expar, ctrlnode, exdat);
			}
		}

		// The panel covers the content; the children are not walked:
		subcontext.setChildren(PDGVisitContext.NO_CHILDREN);
	}


	/**
	 * Mark a panel with its associated title and update the context state.
	 *
	 * @param subcontext Current 'visitor' state
	 * @param titlekey Title to use
	 * @param layout Layout element of the panel
	 *
	 * @throws LocException If fails
	 */
	private final void assignPanelTitle(PDGVisitContext subcontext, String titlekey, Element layout) throws LocException
	{
		NamedNodeMap attribs = layout.getAttributes();
		Attr attrNode = pres_dom.createAttribute(PresDomAttr.TextKey.attr);

		attrNode.setValue(titlekey);
		attribs.setNamedItem(attrNode);

		// For field level help support...
		FieldLevelHelp fldLvlHlp = new FieldLevelHelp();

		fldLvlHlp.setPanelName(titlekey);

		subcontext.setFieldLevelHelp(fldLvlHlp);

		LiteralKey ltk = subcontext.getTooltipLtk();

		if (ltk != null) {
			String ltkk = mapLiteralKey(ltk);

			if (PDGVisitContext.typeLtk == null ||
				(PDGVisitContext.typeLtk != null && !ltk.getKey().equals(PDGVisitContext.typeLtk.getKey()))) {
				fldLvlHlp.setDescription(ltkk);
			}

			// Cleared so the same tooltip is not mapped again on nested panels.
			subcontext.setTooltipLtk(null);
		}
	}


	/**
	 * Process a control at the panel level.
	 *
	 * @param subcontext Current 'visitor' state
	 * @param ctrl Definition of the control
	 * @param layout Layout PDOM element
	 *
	 * @return PDOM element for the control, or <code>null</code> if it could not be processed
	 *
	 * @throws LocException If fails
	 *
	 */
	private final Element visitPanelControl(PDGVisitContext subcontext, ControlDef ctrl, Element layout) throws LocException
	{
		final String MTH = "visitPanelControl";

		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLS, MTH, ctrl.getClass().getName() + " xyw=" + ctrl.getX() + ',' + ctrl.getY() + ',' + ctrl.getWidth());
		}

		String elemname = null;
		String textkey = null;
		String alignment = null;
		boolean emphd = false;

		if (ctrl instanceof Label) {
			Label l = (Label)ctrl;
			elemname = PresDomElem.LabelControl.elem;
			textkey = mapLiteralKey(l.getLabelKey());
			alignment = l.getPosition();
			emphd = l.isBold();
		} else if (ctrl instanceof TextArea) {
			elemname = PresDomElem.TextAreaControl.elem;
		} else if (ctrl instanceof ExpansionArea) {
			elemname = PresDomElem.ExpansionControl.elem;
		}

		if (elemname == null) {
			if (LOGGER.isLoggable(Level.CONFIG)) {
				LOGGER.logp(Level.CONFIG, CLS, MTH, "unknown control type " + ctrl);
			}

			return null;
		}

		// Create the element for the basic (common) data...
		Element ctrlnode = createControlElement(subcontext, layout, elemname,
						ctrl.getX(), ctrl.getY(), ctrl.getWidth(), textkey, alignment, emphd);

		return ctrlnode;
	}


	/**
	 * Create an element (with attributes) for the basic (common) data of a control.
	 *
	 * @param subcontext Parent (panel) visitor state
	 * @param layout Layout PDOM element
	 * @param elemname Name of the element
	 * @param x Attribute for the display X position
	 * @param y Attribute for the display Y position
	 * @param w Attribute for the display Width
	 * @param tk Text/translatable key, if any, or <code>null</code>
	 * @param algn Alignment, as reported, or <code>null</code>
	 * @param emphd Must the control appear emphasized
	 *
	 * @return Created element; never <code>null</code>
	 *
	 * @throws LocException if fails
	 */
	private final Element createControlElement(PDGVisitContext subcontext, Element layout, String elemname, int x, int y, int w, String tk, String algn, boolean emphd) throws LocException
	{
		Element ctrlnode = null;

		try {
			ctrlnode = pres_dom.createElement(elemname);

			NamedNodeMap attribs = ctrlnode.getAttributes();
			Attr attrNode = null;

			attrNode = pres_dom.createAttribute(PresDomAttr.ControlPosX.attr);
			attrNode.setValue(String.valueOf(x));
			attribs.setNamedItem(attrNode);

			attrNode = pres_dom.createAttribute(PresDomAttr.ControlPosY.attr);
			attrNode.setValue(String.valueOf(y));
			attribs.setNamedItem(attrNode);

			attrNode = pres_dom.createAttribute(PresDomAttr.ControlWidth.attr);
			attrNode.setValue(String.valueOf(w));
			attribs.setNamedItem(attrNode);

			if (!isEmpty(tk)) {
				attrNode = pres_dom.createAttribute(PresDomAttr.TextKey.attr);
				attrNode.setValue(tk);
				attribs.setNamedItem(attrNode);

				// For field level help support...
				FieldLevelHelp flh = subcontext.getFieldLevelHelp();

				if (flh == null) {
					flh = new FieldLevelHelp();
					subcontext.setFieldLevelHelp(flh);
				}

				flh.setLabel(tk);
			}

			if (!isEmpty(algn)) {
				attrNode = pres_dom.createAttribute(PresDomAttr.LabelAlign.attr);
				attrNode.setValue(algn);
				attribs.setNamedItem(attrNode);
			}

			if (emphd) {
				// Strong (bold) labels:
				attrNode = pres_dom.createAttribute(PresDomAttr.LabelStrong.attr);
				attrNode.setValue(PresDomAttr.LabelStrong.attr);
				attribs.setNamedItem(attrNode);
			}

			layout.appendChild(ctrlnode);
		} catch (Exception e) {
			String ref = subcontext == null ? "" : determineRef(subcontext.getElement());

			throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2,
							new Object[] { elemname, ref }, e);
		}

		return ctrlnode;
	}


	/**
	 * Process a text area at the panel level.
	 *
	 * @param subcontext Current 'visitor' state
	 * @param ref Reference of the field currently being processed
	 * @param texar Definition of the text area
	 * @param texarnode PDOM element associated with the control
	 * @param exdat Expansion data associated with the control, or <code>null</code>
	 *
	 * @throws LocException If fails
	 *
	 */
	private final void visitPanelTextArea(PDGVisitContext subcontext, FieldRef ref, TextArea texar, Element texarnode, ExpansionData exdat) throws LocException
	{
		if (texar.getHeight() > 1) {
			addAttribute(texarnode, PresDomAttr.ControlHeight.attr, String.valueOf(texar.getHeight()));
		}

		if (texar.getMax() > 1) {
			addAttribute(texarnode, PresDomAttr.TextAreaMaxLines.attr, String.valueOf(texar.getMax()));
		}

		// The 'relative' reference of the text area, like Block2[1]/BlockBody[1]/[0001]/Line[1]
		String relref = MDUtil.getRelRef(meav_api, texar);
		FieldRef txtref = normalizeTextAreaRelRef(ref, relref);
		String txtrefstr = txtref.getReference();
		String shortref = pres_mdc.toID(txtrefstr);
		boolean retype = false;

		// Without a retype collection the message definition decides. With one, the definition
		// flag is ignored and only the context flag or the path match count.
		if (retype_fields == null) {
			// Use the MDT flag/attribute:
			retype = texar.isRetype(meav_api, txtrefstr);
		} else {
			// Use the configured collection of retype fields:
			retype = subcontext.isRetype();
			if (!retype) {
				retype = isRetypeTextArea(subcontext, relref, txtrefstr);
			}
		}

		if (retype) {
			pres_mdc.registerRetypeField(txtrefstr);
		}

		boolean imbedded = !isEmpty(texar.getImbeddedMessageReference());

		addAttribute(texarnode, PresDomAttr.ShortRef.attr, shortref);
		addAttribute(texarnode, PresDomAttr.TextAreaRelRef.attr, relref);

		if (!texar.isEditable()) {
			addAttribute(texarnode, PresDomAttr.TextAreaReadOnly.attr, null);
		}

		if (is_fin105 && txtrefstr.indexOf(":F77F[") >= 0) {
			addAttribute(texarnode, PresDomAttr.TextAreaWrap.attr, null);
		}

		if (is_finx98 && txtrefstr.indexOf(":F77E[") >= 0) {
			addAttribute(texarnode, PresDomAttr.TextAreaEmptyficant.attr, null);
		}

		if (retype) {
			addAttribute(texarnode, PresDomAttr.TextAreaRetype.attr, null);
		}

		if (texar.isPromptsAvailable(meav_api, txtrefstr)) {
			addAttribute(texarnode, PresDomAttr.TextAreaCodewords.attr, null);
		}

		if (imbedded) {
			// Notify the client of an imbedded message reference:
			addAttribute(texarnode, PresDomAttr.TextAreaIsMsgType.attr, null);
		}

		if (is_editable && texar.isEditable()) {
			String ltkk = "";
			LiteralKey ltk = null;

			ltk = texar.getToolTipKey();

			if (ltk != null && ltk.getKey() != null && ltk.getKey().length() > 0) {
				ltkk = mapLiteralKey(ltk);
			}

			// An editable text area always gets a HelpKey. Without a usable tooltip, a "?$N" key
			// is made from the shared counter and filed with ltk, even when ltk is null.
			if (ltkk.length() == 0) {	// None? Invent a help key and file it...
				ltkk = "?$" + literal_counter;
				literal_counter++;
				literal_keys.put(ltkk, ltk);
			}

			// Add this text area information to the field level help:
			FieldLevelHelp fldLvlHlp = subcontext.getFieldLevelHelp();

			if (fldLvlHlp != null) {
				fldLvlHlp.addSyntax(ltkk);
				field_lvl_hlp.put(ltkk, fldLvlHlp);
			}

			addAttribute(texarnode, PresDomAttr.HelpKey.attr, ltkk);
		}

		if (exdat != null) {
			addAttribute(texarnode, PresDomAttr.ExpansionID.attr, exdat.getID());

			// The RM check anchor goes only on a text area that has an expansion area. It is
			// placed once per generator, because the flag is cleared afterwards.
			if (place_rmcheck_anchor && txtrefstr.indexOf(":Block2[") >= 0 &&
				(txtrefstr.indexOf(":DestinationAddress[") >= 0 || txtrefstr.indexOf(":LTIdentifier[") >= 0)) {
				addAttribute(texarnode, PresDomAttr.Anchor.attr, Anchor.RM_CHECK.getKey());
				pres_mdc.registerAnchor(Anchor.RM_CHECK, shortref);
				place_rmcheck_anchor = false;
			}
		}

		// Likewise placed only once per generator.
		if (place_fincopy_anchor &&
			txtrefstr.indexOf(":Block3[") >= 0 && txtrefstr.indexOf(":F103[") >= 0) {
			addAttribute(texarnode, PresDomAttr.Anchor.attr, Anchor.FIN_COPY_SERVICE.getKey());
			pres_mdc.registerAnchor(Anchor.FIN_COPY_SERVICE, shortref);
			place_fincopy_anchor = false;
		}

		// Retyped content is read instead of the message content only when the field is retyped
		// and isHideRetype() is set.
		fetchTextAreaContents(txtref, texar, texarnode, retype && pres_flags.isHideRetype());
		pres_mdc.registerTextArea(txtrefstr, texar);
	}


	/**
	 * Check (for a text area, whose relative reference is given) if it is to be "retyped" in the current context.
	 *
	 * @param context Current 'visitor' state
	 * @param relref Relative reference of the text area
	 * @param fullref Full field reference of the text area
	 *
	 * @return <code>true</code> if the field is eligible for retyping
	 */
	protected boolean isRetypeTextArea(PDGVisitContext context, String relref, String fullref)
	{
		if (retype_fields == null) {
			return false;
		}

		String[] splitref = null;
		boolean match = false;

		for (RetypeFieldSpec spec : retype_fields) {
			List<String> path = spec.getPath();

			// The last path element must appear in the relative reference:
			boolean promising = relref.indexOf(path.get(path.size()-1)) >= 0;

			if (!promising) {
				continue;
			}

			if (splitref == null) {
				// Split the reference only once, when needed:
				String ref = fullref;
				// Cutting at the last '#' keeps the text suffix out of the tokens, so the final
				// field name comes out without its subscript.
				int idx = ref.lastIndexOf("#");   // Truncate '#text' or '#N' suffix

				if (idx >= 0) {
					ref = ref.substring(0, idx);
				}

				splitref = REFERENCE_SPLITTER.split(ref, 0);
			}

			// Path elements are matched from the last one backwards against the tokens. They must
			// appear in order, but other levels may sit between them.
			int pos = splitref.length - 1;

			for (int i = path.size()-1 ; i >= 0 && promising && pos >= 0 ; i--) {
				String wanted = path.get(i);

				promising = false;

				while (!promising && pos >= 0) {
					promising = wanted.equals(splitref[pos]);
					pos--;
				}
			}

			if (promising) {
				// Got it...
				match = true;
				break;
			}
		}

		return match;
	}


	/**
	 * Process an expansion area at the panel level.
	 *
	 * @param subcontext Current 'visitor' state
	 * @param ref Reference of the field currently being processed
	 * @param expar Definition of the expansion area
	 * @param exparnode PDOM element associated with the control
	 * @param exdat Expansion data associated with the control
	 *
	 * @throws LocException If fails
	 *
	 */
	private final void visitPanelExpArea(PDGVisitContext subcontext, FieldRef ref, ExpansionArea expar, Element exparnode, ExpansionData exdat) throws LocException
	{
		if (expar.getHeight() > 1) {
			addAttribute(exparnode, PresDomAttr.ControlHeight.attr, String.valueOf(expar.getHeight()));
		}

		addAttribute(exparnode, PresDomAttr.ExpansionID.attr, exdat.getID());
		addAttribute(exparnode, PresDomAttr.ExpansionType.attr, String.valueOf(exdat.getType()));

		if (exdat.getData() != null) {
			addAttribute(exparnode, PresDomAttr.ExpansionData.attr, exdat.getData());
		}
	}


	/**
	 * Create a reference for the content of a particular text area occurrence, with short subscripts
	 * padded to five digits and the namespace prefix of the base reference applied.
	 *
	 * @param baseref Base reference
	 * @param relref See MsgDefNav.getRelRef
	 */
	protected FieldRef normalizeTextAreaRelRef(FieldRef baseref, String relref)
	{
		// Every path returns a new FieldRef, so the line indexes set while fetching content never
		// change the field's own reference.
		if (relref == null || relref.length() < 1) {
			String ref = baseref.getReference();

			return new FieldRef(ref);
		}

		// Pad subscripts of less than five digits with leading zeros...
		int idx = relref.indexOf('[');

		while (idx >= 0) {
			int idx2 = relref.indexOf(']', idx);

			if (idx2 < 0) {
				break;
			}

			if (idx + 1 < idx2) {
				// Subscripts of five or more digits are left unchanged, and empty ones are skipped
				// below.
				if (idx2 - 1 - idx < 5) {
					StringBuilder sb = new StringBuilder(relref.length() + 4);

					sb.append(relref);
					// Pads a one-to-four digit subscript to five digits by inserting the missing
					// zeros. For "[1]", idx2 - idx is 2, so "0000" is inserted and it becomes
					// "[00001]". For "[12]", it is 3, so "000" gives "[00012]".
					sb.insert(idx+1, "000000".substring(idx2 - idx));
					relref = sb.toString();
					// The padded subscript now spans seven characters from '[' to ']', so this
					// moves just past the ']' before the next '[' is searched for.
					idx += 7;
				} else {
					idx=idx2+1;
				}
			} else {
				// Empty subscript:
				idx = idx2 + 1;
			}

			idx = relref.indexOf('[', idx);
		}

		// Now append the relative reference to the base reference...
		StringBuilder sb = new StringBuilder(baseref.length() + 1 + 3 + relref.length() + 3 + 60);

		sb.append(baseref.getReference());

		// Marks where the appended relative part begins, so only slashes from here on get the
		// namespace inserted.
		idx = sb.length();

		// Look for a namespace prefix on the last level of the base reference:
		String nspfx = null;
		// Finds the last prefix of the form "ns": anywhere in the base reference, quotes and colon
		// included. Without a '":' both indexes end up -1 and no prefix is applied.
		int nsend = sb.lastIndexOf("\":");
		int nsbgn = sb.lastIndexOf("\"", nsend-1);

		if (nsend >= 0 && nsbgn >= 0) {
			nspfx = sb.substring(nsbgn, nsend+2);
		}

		if (!relref.startsWith("/")) {
			sb.append('/');
		}

		sb.append(relref);

		if (nspfx != null) {
			// Introduce the namespace before the field names of the appended part where appropriate:
			idx = sb.indexOf("/", idx);

			while (idx >= 0) {
				// The name starts just after the slash. When the prefix was inserted, its length
				// is skipped before looking for the next slash.
				boolean inserted = ntarrInsertNamespaceIf(sb, ++idx, nspfx);

				if (inserted) {
					idx += nspfx.length();
				}

				idx = sb.indexOf("/", idx);
			}
		}

		if (relref.endsWith("#text")) {
			sb.append("(1)");
		}

		FieldRef txtref = new FieldRef(sb.toString());

		if (txtref.getIndex() >= 0) {
			txtref.setIndex(txtref.getIndex());
		}

		return txtref;
	}


	/**
	 * Check and see if the namespace prefix needs to be inserted before a referenced node name within the
	 * reference (field name part, never axis name), and insert it if so.
	 *
	 * @param sb StringBuilder holding the current reference
	 * @param idx Index in the StringBuilder where the field name (possibly containing subscripts) will start
	 * @param nspfx Namespace prefix to insert
	 *
	 * @return <code>true</code> if it was inserted, <code>false</code> if left unchanged
	 *
	 */
	protected boolean ntarrInsertNamespaceIf(StringBuilder sb, int idx, String nspfx)
	{
		// Don't prefix "attribute::" fields:
		boolean insert = true;

		// An attribute step never gets the prefix.
		if (sb.indexOf("attribute::", idx) == idx) {
			insert = false;
		}

		if (insert && idx < sb.length()) {
			// Skip an axis name (alphanumerical characters followed by '::'):
			int dblcolon = sb.indexOf("::", idx);

			if (dblcolon > idx) {
				boolean skipto = true;

				for (int i = idx ; skipto && i < dblcolon ; i++) {
					skipto = Character.isLetterOrDigit(sb.charAt(i));
				}

				if (skipto) {
					idx = dblcolon+2;
				}
			}
		}

		if (insert && idx < sb.length()) {
			// Also skip '#text' subscripts and literals:
			char c = sb.charAt(idx);

			// Names starting with '#' or a quote are left as they are.
			insert = c != '#' && c != '"';
		}

		if (insert) {
			sb.insert(idx, nspfx);
		}

		return insert;
	}


	/**
	 * Fetch the line(s) of content of a text area given its <code>FieldRef</code> object and add them
	 * as text nodes to the text area element.
	 *
	 * @param textref FieldRef describing the field
	 * @param texar Field definition
	 * @param texarnode PDOM element for the text area
	 * @param retype Send retyped data (if any) to the target DOM
	 */
	private final void fetchTextAreaContents(FieldRef textref, TextArea texar, Element texarnode, boolean retype) throws LocException
	{
		final String MTH = "fetchTextAreaContents";
		boolean multiline = texar.getMax() > 1;
		boolean cancel = false;
		int i = 1;

		while (!cancel) {
			// A multi-line area reads lines 1, 2, ... until the first missing line. A single-line
			// area reads once through its unindexed reference.
			if (multiline) {
				textref.setIndex(i);
			} else {
				// Single line only:
				cancel = true;
			}

			String lineref = textref.getReference();
			String line = retype ? message_content.getRetypedContent(lineref) : message_content.getMessageContent(lineref);

			if (line == null) {
				cancel = true;

				continue;
			}

			try {
				// If editing fails, the unedited line is still added.
				line = texar.edit(meav_api, lineref, line);
			} catch (LocException lx) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.logp(Level.FINE, CLS, MTH, "failed to 'edit' " + lineref, lx);
				}
			}

			try {
				// Each line becomes its own text node, in order.
				Text linenode = pres_dom.createTextNode(line);

				texarnode.appendChild(linenode);
			} catch (Exception x) {
				throw new DnqException(MsgPresMessages.PDOM_CREATE_TEXTNODE_FAILED_1, new Object[] { textref }, x);
			}

			i++;
		}
	}


	/**
	 * Key mapping. Maps a label, title, helpkey or...to a unique string identifier, and
	 * records the mapping.
	 *
	 * @param likey Key object to map
	 * @return Unique string identifier (mapped key), or "" if the key is empty
	 */
	protected final String mapLiteralKey(LiteralKey likey)
	{
		if (isEmpty(likey)) {
			return "";
		}

		// Each call makes a new ID, even for a key mapped before: "_$0", "_$1", and so on. The
		// counter is shared with the "?$N" keys, so no number is used twice. Empty keys get "" and
		// are not recorded.
		String id = "_$" + literal_counter;

		literal_counter++;
		literal_keys.put(id, likey);

		return id;
	}


	/**
	 * Attach a notice (error or warning) to an element in the PDOM tree. Also add the notice to the list of
	 * mapped notices.
	 *
	 * @param elem Element to which the notice applies
	 * @param notice Notice that is to be assigned to the element
	 *
	 * @throws LocException If the attribute could not be added to the element
	 *
	 */
	protected final void attachNotice(Element elem, ProblemNotice notice) throws LocException
	{
		// Create a notice ID:
		String id = "dnqpdg" + notice_counter;

		notice.setIdent(id);
		notice_counter++;

		// Every notice gets its own ident, but all notices on one element share the link stored in
		// its Error attribute.
		if (elem.hasAttribute(PresDomAttr.Error.attr)) {
			// Re-use a previously assigned link:
			id = elem.getAttribute(PresDomAttr.Error.attr);
		} else {
			addAttribute(elem, PresDomAttr.Error.attr, id);
		}

		notice.setLink(id);
		mapped_notices.add(notice);
	}


	/**
	 * Retrieve or create the expansion data object for a given expansion area. If not previously
	 * encountered, it is mapped to a new expansion ID.
	 *
	 * @param ea2ed Previously created control-info mapping
	 * @param exar ExpansionArea to process
	 *
	 * @return A (non-<code>null</code>) ExpansionData object
	 */
	protected ExpansionData getExpData(Map<ExpansionArea,ExpansionData> ea2ed, ExpansionArea exar)
	{
		ExpansionData result = ea2ed.get(exar);

		if (result == null) {
			// expansion_counter spans the whole generator, so IDs such as "xa0" and "xa1" stay
			// unique even though the map is per panel.
			result = new ExpansionData(expansion_counter++, exar.getExpansionNumber(), exar.getExpansionControlData());
			ea2ed.put(exar, result);
		}

		return result;
	}


	/**
	 * Determine the field reference associated with a specific element, based on its short reference
	 * and the PresentationMDC object.
	 *
	 * @param elem Element for which a reference is needed
	 *
	 * @return The reference; can be the empty string
	 */
	private final String determineRef(Element elem)
	{
		if (elem == null) {
			return "";
		}

		// Used only while building error messages. Any failure yields "", so the original error is
		// still the one reported.
		String ref = "";

		try {
			String sref = elem.getAttribute(PresDomAttr.ShortRef.attr);

			if (!isEmpty(sref)) {
				ref = pres_mdc.toRef(sref);
			}
		} catch (Exception ignore) {
		}

		return ref;
	}


	/**
	 * Remove the namespace part from an element name, if possible.
	 *
	 * @param name Element or attribute name
	 *
	 * @return Name without namespace
	 */
	private final static String stripNamespace(String name)
	{
		if (name != null) {
			// Cuts everything up to the '":' ending a quoted prefix, so '"ns":Sender' gives
			// "Sender". Names without it are unchanged.
			int index = name.lastIndexOf("\":");

			if (index >= 0) {
				name = name.substring(index + 2);
			}
		}

		return name;
	}


	/**
	 * See if a string denotes an empty value (<code>null</code> or a zero-length string).
	 *
	 * @param s String to process
	 *
	 * @return <code>true</code> if it does, <code>false</code> if not
	 */
	public static final boolean isEmpty(String s)
	{
		return s == null || s.length() < 1;
	}


	/**
	 * See if a literal key denotes an empty value (<code>null</code> or a zero-length key).
	 *
	 * @param likey Literal key value to process (could be <code>null</code>)
	 *
	 * @return <code>true</code> if it does, <code>false</code> if not
	 */
	public static final boolean isEmpty(LiteralKey likey)
	{
		return likey == null || likey.getKey().length() < 1;
	}
}
