/*
 * Turns a presentation DOM into form markup. walkNode walks the tree depth first and hands each
 * recognized element to a visit method and then, after its children, to a leave method; both write
 * through ClassicFragments. Each visit returns a context object; that object decides which
 * children are walked, becomes the entry context of those children, and is handed back to the
 * matching leave method. Panel layouts are collected in a panel builder and written out as rows
 * and cells only when a section, sequence, border, option or choice boundary flushes them, and
 * finally when the root closes. initGenerator must run before the walk, because every visit method
 * uses the state it sets.
 */
package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.FormField;
import com.ibm.dnq.mpres.MarkupGenerator;
import com.ibm.dnq.mpres.MarkupTarget;
import com.ibm.dnq.mpres.MsgPresMessages;
import com.ibm.dnq.mpres.PDOMHelper;
import com.ibm.dnq.mpres.PresDomAttr;
import com.ibm.dnq.mpres.PresDomElem;
import com.ibm.dnq.mpres.PresentationDOM;
import com.ibm.dnq.mpres.PresentationFlags;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.panel.ClassicPanelBuilder;
import com.ibm.dnq.mpres.panel.PanelBuilder;
import com.ibm.dnq.mpres.panel.PanelInfo;
import com.ibm.dnq.mpres.panel.PanelItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as both the generator and its own visitor: generateMarkup sets node_visitor to this, so
 * every dispatch in walkNode comes back to the visit and leave methods below.
 */
public final class ClassicMuGenImpl implements MarkupGenerator, MuGenVisitor {
	private static final String CLS = ClassicMuGenImpl.class.getName() ;
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * Classifies walked nodes. UNKNOWN covers element names missing from NODE_TYPE_MAP and every
	 * node that is neither an element nor the document, such as text; walkNode skips the children
	 * of such nodes.
	 */
	protected enum PDNodeType {
		UNKNOWN, DOCUMENT, ROOT, TITLE, FIELD, OPTION, CHOICE, ALTERNATIVE, PANEL, CABINET
	}

	/**
	 * Maps element tag names to node types. It is read-only after class load, and a lookup miss
	 * leaves a node as UNKNOWN.
	 */
	private static final Map<String, PDNodeType> NODE_TYPE_MAP;
	static {
		Map<String, PDNodeType> ntm = new HashMap<String, PDNodeType>(16);
		ntm.put(PresDomElem.Root.elem,        PDNodeType.ROOT);
		ntm.put(PresDomElem.Title.elem,       PDNodeType.TITLE);
		ntm.put(PresDomElem.Field.elem,       PDNodeType.FIELD);
		ntm.put(PresDomElem.Option.elem,      PDNodeType.OPTION);
		ntm.put(PresDomElem.Choice.elem,      PDNodeType.CHOICE);
		ntm.put(PresDomElem.Alternative.elem, PDNodeType.ALTERNATIVE);
		ntm.put(PresDomElem.Panel.elem,       PDNodeType.PANEL);
		ntm.put(PresDomElem.Cabinet.elem,     PDNodeType.CABINET);
		NODE_TYPE_MAP = Collections.unmodifiableMap(ntm);
	}

	/**
	 * The fields below are per-run state, reset by initGenerator on each generateMarkup call, so
	 * one instance cannot serve two generations at the same time.
	 */
	private PresentationDOM   pres_dom;
	private MarkupTarget      markup_target;
	private boolean is_print;
	private boolean is_retype;
	private boolean is_editable;
	/**
	 * Shared by fields and choices: every visitField and visitChoice call advances it, even when
	 * the resulting ID is not used.
	 */
	private int                 misc_counter; // number for generating unique IDs
	/**
	 * Null when there are no notices. Keyed by notice link, so a later notice with the same link
	 * replaces an earlier one.
	 */
	private Map<String, ProblemNotice> error_map; // ProblemNotice lookup map
	private MuGenVisitor   node_visitor;
	private ClassicFragments html_frags;
	private PanelBuilder panel_builder;

	/**
	 * Fixed at class load. It is true when the context class loader finds a resource of that name;
	 * any exception, including a null class loader, leaves it false.
	 */
	protected static final boolean test_mode;

	static {
		boolean testmode = false;
		try {
			Object obj = Thread.currentThread().getContextClassLoader().getResource("com.ibm.dnq.mpres.testmode") ;
			testmode = obj != null;
		} catch (Exception ignore) { }
		test_mode = testmode;
	}

	public ClassicMuGenImpl() { }

	/**
	 * Derives the flags. Retype mode holds only when retype hiding is on and the form is not
	 * read-only, and print mode means non-interactive. The number handed to ClassicFragments is
	 * one plus the notice count, so 3 notices give 4.
	 */
	private final void initGenerator(PresentationDOM pdom, MarkupTarget target, List<? extends ProblemNotice> notices) throws LocException {
		pres_dom = pdom;
		markup_target = target;
		// extract processing flags
		PresentationFlags pflags = pdom.getFlags();
		is_retype = pflags.isHideRetype() && !pflags.isReadOnly();
		is_editable = pflags.isEditable();
		is_print = !pflags.isInteractive();
		// set up misc. stuff
		misc_counter = 1;
		int tabidx = 1;
		error_map = null;
		if (notices != null && !notices.isEmpty()) {
			tabidx += notices.size();
			error_map = new HashMap<String, ProblemNotice>(notices.size());
			for (ProblemNotice problem : notices) {
				error_map.put(problem.getLink(), problem);
			}
		}
		// create anything else
		html_frags = new ClassicFragments(pdom, target, target.getLocale(), tabidx);
		// create panel builder
		panel_builder = createPanelBuilder();
	}

	/**
	 * Called once per initGenerator, so each generation starts with a new builder. Subclasses can
	 * override it to supply another PanelBuilder.
	 */
	protected PanelBuilder createPanelBuilder() {
		return new ClassicPanelBuilder();
	}

	@Override
	public final void generateMarkup(PresentationDOM pdom, MarkupTarget con, List<? extends ProblemNotice> notices) throws LocException {
		final String MTH = "generateMarkup";
		// initialize
		initGenerator(pdom, con, notices);
		try {
			// print error messages
			html_frags.writeNotices(notices);
			// walk the document
			node_visitor = this;
			walkNode(pdom.getDocument(), null, 0);
			// output test mode meta information
			if (test_mode) dumpMetaData();
		} catch (Exception x) {
			LogUtil.log(LOGGER, CLS, MTH, x);
			LocException lx = new LocException(MsgPresMessages.PDOM_GENERATE_MARKUP_FAILED_0, null, x);
			LogUtil.log(LOGGER, CLS, MTH, lx);
			throw lx;
		}
	}

	/**
	 * Works in three steps: it classifies the node, calls the visit method, walks the children
	 * with the returned context, and then calls the leave method with that same context. DOCUMENT
	 * and TITLE have no leave hook.
	 */
	private final void walkNode(final Node n, final MuGenContext entrycontext, final int level) throws LocException, DOMException, IOException {
		final String MTH = "walkNode";
		PDNodeType whatnode = PDNodeType.UNKNOWN;
		Element elem = null;

		// find the node type
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE: elem = (Element) n;
			PDNodeType nt = NODE_TYPE_MAP.get(n.getNodeName());
			if (nt != null) whatnode = nt;
			break;
		case Node.DOCUMENT_NODE: whatnode = PDNodeType.DOCUMENT;
			break;
		}
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.logp(Level.FINEST, CLS, MTH, "level "+level+", type "+whatnode);

		// call visitor for the node
		MuGenContext subcontext = null;
		// DOCUMENT has no visit method and always descends. Unknown nodes get SKIP_CHILDREN, so
		// nothing below an unrecognized element is walked.
		switch (whatnode) {
		case DOCUMENT: subcontext = MuGenContext.VISIT_CHILDREN;   break;
		case ROOT: subcontext = node_visitor.visitRoot(entrycontext, elem);         break;
		case TITLE: subcontext = node_visitor.visitTitle(entrycontext, elem);       break;
		case FIELD: subcontext = node_visitor.visitField(entrycontext, elem);       break;
		case OPTION: subcontext = node_visitor.visitOption(entrycontext, elem);     break;
		case CHOICE: subcontext = node_visitor.visitChoice(entrycontext, elem);     break;
		case ALTERNATIVE: subcontext = node_visitor.visitAlternative(entrycontext, elem); break;
		case PANEL: subcontext = node_visitor.visitPanel(entrycontext, elem);       break;
		case CABINET: subcontext = node_visitor.visitCabinet(entrycontext, elem);   break;
		default: subcontext = MuGenContext.SKIP_CHILDREN; break;
		}

		// iterate over children of the node
		Node[] children = null;
		// A non-null context chooses the children itself through hasChildren and getChildren. A
		// null context still walks every child node.
		if (subcontext != null) {
			if (subcontext.hasChildren())
				children = subcontext.getChildren(n);
		} else if (n.hasChildNodes()) {
			children = MuGenContext.VISIT_CHILDREN.getChildren(n);
		}
		// Each child receives this node's subcontext as its entry context. This is how an option
		// sees its ChoiceContext and a panel sees its enclosing FieldContext. The level value is
		// used only for logging.
		for (int i = 0; children != null && i<children.length; i++) {
			walkNode(children[i], subcontext, level+1);
		}

		// leave hook for node
		switch (whatnode) {
		case ROOT:        node_visitor.leaveRoot(subcontext, elem);   break;
		case FIELD:       node_visitor.leaveField(subcontext, elem);  break;
		case OPTION:      node_visitor.leaveOption(subcontext, elem); break;
		case CHOICE:      node_visitor.leaveChoice(subcontext, elem); break;
		case ALTERNATIVE: node_visitor.leaveAlternative(subcontext, elem); break;
		case PANEL:       node_visitor.leavePanel(subcontext, elem); break;
		case CABINET:     node_visitor.leaveCabinet(subcontext, elem); break;
		default: break;
		}
	}

	/**
	 * Opens the outer table that holds all following output; leaveRoot closes it.
	 */
	public MuGenContext visitRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		html_frags.introRootTable();
		return MuGenContext.VISIT_CHILDREN;
	}

	/**
	 * Flushes first, so that pending panel cells land inside the root table before it is closed.
	 * The generated script code then follows the table.
	 */
	public void leaveRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		flushPanelInfo();
		html_frags.extroRootTable();
		// write json/JavaScript arrays etc
		html_frags.writeExpansionCode();
		html_frags.writeJavaScriptCode();
	}

	/**
	 * Titles produce no output here: fields and choices read their title text from their own
	 * TextKey attribute instead.
	 */
	public MuGenContext visitTitle(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		return MuGenContext.SKIP_CHILDREN;
	}

	/**
	 * Chooses one of three wrappers for the field: a sequence when the maximum occurrence count is
	 * above 1, otherwise a section when there is a reason for one, otherwise none. A border alone
	 * opens no wrapper, but it is recorded for the nested occurrences.
	 */
	public MuGenContext visitField(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		FieldContext fctxt = new FieldContext();
		boolean collapse = elem.hasAttribute(PresDomAttr.FieldCollapsible.attr);
		boolean border = elem.hasAttribute(PresDomAttr.FieldBorder.attr);
		// get sub-element title and error
		String tagref = String.valueOf(misc_counter++);
		String title = elem.getAttribute(PresDomAttr.TextKey.attr);
		ProblemNotice notice = getError(elem);
		// get occurrence info
		boolean section = collapse || (title != null && title.length() > 0) || notice != null;
		fctxt.is_section = section;
		fctxt.is_collapsible = collapse;
		fctxt.has_border = border;
		fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, PresDomAttr.OccMax.attr, 1);
		// Any of the three cases flushes the pending panel first. Otherwise earlier cells would be
		// written inside the new wrapper.
		boolean sequence = fctxt.occ_max > 1;
		// flush
		if (section || sequence || border) flushPanelInfo();
		// Open collapse/expand div
		if (sequence) {
			fctxt.sequence_id = elem.getAttribute(PresDomAttr.ShortRef.attr);
			fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, PresDomAttr.OccUsed.attr, 1);
			// Add and delete are read only in editable forms; otherwise both stay false, so no add
			// or delete controls are requested.
			if (is_editable) {
				fctxt.occ_add = elem.hasAttribute(PresDomAttr.OccAdd.attr);
				fctxt.occ_del = elem.hasAttribute(PresDomAttr.OccDelete.attr);
			}
			String cursor = elem.getAttribute(PresDomAttr.Cursor.attr);

			String titleKey = null;
			if(elem.hasAttribute(PresDomAttr.HelpKey.attr)){
				titleKey = elem.getAttribute(PresDomAttr.HelpKey.attr);
			}

			// The returned script identifier is kept in the context because leaveField and the
			// occurrence headers of the children need it.
			fctxt.sequence_js = html_frags.introSequence(title, notice, cursor, fctxt.sequence_id, is_editable,
					                                     fctxt.occ_used, fctxt.occ_max, fctxt.occ_add, titleKey);
		} else if (section) {
			// A plain section has no short reference of its own, so it uses the counter-based tag
			// reference as its ID.
			fctxt.sequence_id = tagref;
			html_frags.introSection(title, notice, collapse, tagref);
		}
		return fctxt;
	}

	/**
	 * Repeats visitField's precedence test, so that exactly the wrapper that was opened gets
	 * closed. The last argument is true only when adding is allowed and at least one occurrence is
	 * in use.
	 */
	public void leaveField(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		FieldContext fctxt = (FieldContext) context;
		// Close collapse/expand div
		if (fctxt.occ_max > 1) {
			html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js, fctxt.occ_add && fctxt.occ_used > 0);
		} else if (fctxt.is_section) {
			html_frags.extroSection(fctxt.is_collapsible, fctxt.sequence_id);
		}
	}

	public MuGenContext visitOption(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		// The entry context must be the ChoiceContext from visitChoice, or the cast fails. This
		// means options are only handled directly under a choice.
		ChoiceContext cctxt = (ChoiceContext) context;
		flushPanelInfo();
		String opttext = elem.getAttribute(PresDomAttr.TextKey.attr);
		String optid = elem.getAttribute(PresDomAttr.OptionID.attr);
		boolean omitted = elem.hasAttribute(PresDomAttr.OptionOmit.attr);
		FieldContext fctxt = new FieldContext();
		fctxt.is_collapsible = false;
		fctxt.has_border = false;
		fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, PresDomAttr.OccMax.attr, 1);
		boolean sequence = fctxt.occ_max > 1;
		// DOM getAttribute returns an empty string for a missing attribute, so optid is never null
		// here. An option is selected when its ID equals the choice's selected value.
		boolean selected = optid.equals(cctxt.selected_option);
		ProblemNotice notice = getError(elem);
		html_frags.introChoiceOption(opttext, notice, is_editable, cctxt.choice_id, optid, selected, omitted);
		// An omitted option never gets a sequence wrapper, even when its maximum is above 1.
		if (sequence && !omitted) {
			fctxt.sequence_id = elem.getAttribute(PresDomAttr.ShortRef.attr);
			fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, PresDomAttr.OccUsed.attr, 1);
			if (is_editable) {
				fctxt.occ_add = elem.hasAttribute(PresDomAttr.OccAdd.attr);
				fctxt.occ_del = elem.hasAttribute(PresDomAttr.OccDelete.attr);
			}
			String title = elem.getAttribute(PresDomAttr.TextKey.attr);
			String cursor = elem.getAttribute(PresDomAttr.Cursor.attr);
			//TODO: Need to add the help key for options.
			fctxt.sequence_js = html_frags.introSequence(title, null, cursor, fctxt.sequence_id, is_editable,
                                                         fctxt.occ_used, fctxt.occ_max, fctxt.occ_add, null);
		}
		cctxt.is_first = false;
		// Returns a FieldContext, so the occurrences under an option are treated like the
		// occurrences of a field; with a maximum above 1 they get borders and headers.
		return fctxt;
	}

	/**
	 * Flushes before closing, so the option's panel content stays inside the option markup. The
	 * sequence is closed under the same test that opened it.
	 */
	public void leaveOption(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		flushPanelInfo();
		FieldContext fctxt = (FieldContext) context;
		boolean sequence = fctxt.occ_max > 1;
		boolean omitted = elem.hasAttribute(PresDomAttr.OptionOmit.attr);
		if (sequence && !omitted) html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js, fctxt.occ_add && fctxt.occ_used > 0);
		html_frags.extroChoiceOption(omitted);
	}

	public MuGenContext visitChoice(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		// Passing true for children and setting has_border forces visitOccurrenceIntro to open a
		// border around every choice, whatever its field context says.
		ChoiceContext cctxt = new ChoiceContext(context, true);
		cctxt.has_border = true;
		flushPanelInfo();
		visitOccurrenceIntro(cctxt, elem);
		String shref = elem.getAttribute(PresDomAttr.ShortRef.attr);
		cctxt.param_name = FormField.FieldType.SELECTOR.buildFieldName(shref);
		cctxt.choice_text = elem.getAttribute(PresDomAttr.TextKey.attr);
		cctxt.error_notice = getError(elem);
		String selected = elem.getAttribute(PresDomAttr.ChoiceSelected.attr);
		boolean neither = elem.hasAttribute(PresDomAttr.ChoiceNeither.attr);
		boolean mandatory = elem.hasAttribute(PresDomAttr.FieldMandatory.attr);
		cctxt.selected_option = selected;
		// The choice ID is built from the shared counter. For example, a counter of 5 gives the ID
		// dnqch5 and leaves the counter at 6.
		cctxt.choice_id = "dnqch"+misc_counter; misc_counter++;
		if (is_editable) {
			String cursor = elem.getAttribute(PresDomAttr.Cursor.attr);
			String help = null;
			if(elem.hasAttribute(PresDomAttr.HelpKey.attr)) {
				help = elem.getAttribute(PresDomAttr.HelpKey.attr);
			}
			// Editable forms list all options. Read-only forms pass only the selected option, or
			// null when nothing is selected or nothing matches. Every child node of the choice
			// must be an element, or the cast in collectOptionInfo fails.
			List<OptionInfo> options = collectOptionInfo(elem.getChildNodes());
			html_frags.introChoiceSelectionRW(cctxt.choice_text, cctxt.error_notice, cursor, cctxt.choice_id,
					cctxt.param_name, shref, neither, mandatory, options, selected, help);
		} else {
			OptionInfo option = collectOptionInfo(elem.getChildNodes(), selected);
			html_frags.introChoiceSelectionRO(cctxt.choice_text, cctxt.error_notice, option);
		}
		cctxt.is_first = false;
		return cctxt;
	}

	/**
	 * Returns one entry per child, in document order; omitted options are included with their omit
	 * flag set.
	 */
	protected List<OptionInfo> collectOptionInfo(NodeList options) {
		List<OptionInfo> result = new ArrayList<OptionInfo>(options.getLength());
		for (int i = 0; i < options.getLength(); i++) {
			Element opt = (Element) options.item(i);
			String optid = opt.getAttribute(PresDomAttr.OptionID.attr);
			String tikey = opt.getAttribute(PresDomAttr.TextKey.attr);
			boolean omit = opt.hasAttribute(PresDomAttr.OptionOmit.attr);
			result.add(new OptionInfo(optid, tikey, omit));
		}
		return result;
	}

	/**
	 * Stops at the first option whose ID matches. It returns null for a null or empty selection
	 * and when no option matches.
	 */
	protected OptionInfo collectOptionInfo(NodeList options, String selected) {
		if (selected == null || selected.length() < 1) return null;
		OptionInfo result = null;
		for (int i = 0; (result == null && i < options.getLength()); i++) {
			Element opt = (Element) options.item(i);
			String optid = opt.getAttribute(PresDomAttr.OptionID.attr);
			if (selected.equals(optid)) {
				String tikey = opt.getAttribute(PresDomAttr.TextKey.attr);
				boolean omit = opt.hasAttribute(PresDomAttr.OptionOmit.attr);
				result = new OptionInfo(optid, tikey, omit);
			}
		}
		return result;
	}

	/**
	 * Closes the selection in the same mode it was opened in, then closes the border. No flush is
	 * needed here, because leaveOption has already flushed each option's panel content.
	 */
	public void leaveChoice(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		ChoiceContext cctxt = (ChoiceContext) context;
		if (is_editable) {
			html_frags.extroChoiceSelectionRW(cctxt.choice_id, cctxt.selected_option);
		} else {
			html_frags.extroChoiceSelectionRO();
		}
		leaveOccurrenceExtro(cctxt, elem);
	}

	/**
	 * The occurrence intro runs before the warning, so the warning appears inside the border. The
	 * flush before the warning keeps earlier cells ahead of it.
	 */
	public MuGenContext visitAlternative(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		OccContext octxt = new OccContext(context, true);
		visitOccurrenceIntro(octxt, elem);
		ProblemNotice notice = getError(elem);
		if (notice != null) {
			flushPanelInfo();
			html_frags.printPanelWarning(notice);
		}
		return octxt;
	}

	/**
	 * Flushes before closing the border, so that the alternative's panel content stays inside it.
	 */
	public void leaveAlternative(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		OccContext octxt = (OccContext) context;
		flushPanelOnLeaveOcc(octxt);
		leaveOccurrenceExtro(octxt, elem);
	}

	/**
	 * Unlike alternatives and cabinets, the warning is printed before the occurrence intro, so it
	 * appears outside any border. Only the first Layout child is used.
	 */
	public MuGenContext visitPanel(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		ProblemNotice notice = getError(elem);
		if (notice != null) {
			flushPanelInfo();
			html_frags.printPanelWarning(notice);
		}
		Element layout = PDOMHelper.getChildByName(elem, PresDomElem.Layout.elem, 0);
		// PanelContext is built with children off, so walkNode does not descend into the panel.
		// Instead, its layout is added to the shared panel builder and written out on a later
		// flush.
		PanelContext pctxt = new PanelContext(context, layout);
		visitOccurrenceIntro(pctxt, elem);
		panel_builder.addToPanel(pctxt.layout_elem);
		return pctxt;
	}

	/**
	 * Same closing order as leaveAlternative: flush first, then close the border.
	 */
	public void leavePanel(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		PanelContext pctxt = (PanelContext) context;
		flushPanelOnLeaveOcc(pctxt);
		leaveOccurrenceExtro(pctxt, elem);
	}

	/**
	 * Handled exactly like an alternative: occurrence intro first, then any warning after a flush.
	 */
	public MuGenContext visitCabinet(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		OccContext octxt = new OccContext(context, true);
		visitOccurrenceIntro(octxt, elem);
		ProblemNotice notice = getError(elem);
		if (notice != null) {
			flushPanelInfo();
			html_frags.printPanelWarning(notice);
		}
		return octxt;
	}

	/**
	 * Flushes the collected panels before closing the border, as leaveAlternative does.
	 */
	public void leaveCabinet(MuGenContext context, Element elem) throws LocException, DOMException, IOException {
		OccContext octxt = (OccContext) context;
		flushPanelOnLeaveOcc(octxt);
		leaveOccurrenceExtro(octxt, elem);
	}

	// -- private --

	private final void visitOccurrenceIntro(OccContext octxt, Element elem) throws IOException {
		// When the entry context is not a FieldContext, field_context is null and the occurrence
		// is treated as single, not collapsible and without an implicit border.
		FieldContext fctxt = octxt.field_context;
		// A multi-occurrence case exists only when a FieldContext with a maximum above 1 encloses
		// this node.
		boolean multiocc = fctxt != null && fctxt.occ_max > 1;
		// A border that is already set, as on a choice, is kept. Otherwise a border is added for
		// multi-occurrence fields or for fields that have their own border.
		if (!octxt.has_border) octxt.has_border = multiocc || (fctxt != null && fctxt.has_border);
		// The occurrence number falls back to 0 when the attribute is missing.
		octxt.occ_num = PDOMHelper.getAttrAsInt(elem, PresDomAttr.OccNum.attr, 0);
		String cursor = elem.getAttribute(PresDomAttr.Cursor.attr);
		octxt.occ_id = elem.getAttribute(PresDomAttr.ShortRef.attr);
		String jsoid = null;
		if (octxt.has_border) {
			// The sequence ID is passed only for multi-occurrence cases, and collapsibility comes
			// from the enclosing field. The returned script identifier goes into the header below.
			jsoid = html_frags.introOccurrenceBorder(multiocc ? fctxt.sequence_id : null, octxt.occ_num, fctxt != null && fctxt.is_collapsible);
		}
		if (multiocc) {
			// The header title is the parent element's TextKey, so the parent node must be an
			// element.
			String tikey = ((Element)elem.getParentNode()).getAttribute(PresDomAttr.TextKey.attr);
			html_frags.printOccurrenceHeader(fctxt.sequence_id, fctxt.sequence_js, octxt.occ_id, jsoid, cursor, fctxt.occ_del, octxt.occ_num, fctxt.occ_used, tikey);
		}
	}

	/**
	 * Reads the same has_border flag the intro set, so the border is closed exactly when one was
	 * opened.
	 */
	private final void leaveOccurrenceExtro(OccContext octxt, Element elem) throws IOException {
		if (octxt.has_border) html_frags.extroOccurrenceBorder();
	}

	/**
	 * Flushes under the same conditions that put this occurrence in a border or a sequence, so
	 * panel content cannot leak past the closing markup.
	 */
	private final void flushPanelOnLeaveOcc(OccContext context) throws IOException {
		if (context.has_border || (context.field_context!=null && context.field_context.occ_max > 1)) flushPanelInfo();
	}

	/**
	 * Does nothing for an empty builder. The reset after writing keeps the same cells from being
	 * written again on the next flush.
	 */
	private final void flushPanelInfo() throws IOException {
		if (panel_builder.isPanelEmpty()) return;
		processPanelInfo(panel_builder.getPanelInfo());
		panel_builder.resetPanel();
	}

	/**
	 * Rows are numbered from 0, and writing stops at the first row with no first item. For
	 * example, if rows 0 and 1 have items and row 2 has none, two rows are written and any later
	 * rows are ignored.
	 */
	private final void processPanelInfo(PanelInfo pi) throws IOException {
		html_frags.introPanel(pi);
		boolean done = false;
		for (int row = 0; !done; row++) {
			PanelItem pit = pi.getFirstItem(row);
			if (pit == null) {
				done = true;
			} else {
				html_frags.introPanelRow(pi, row);
				while (pit != null) {
					html_frags.introPanelCell(pit);
					processControl(pit.getElement());
					html_frags.extroPanelCell(pit);
					pit = pi.getNextItem(row, pit);
				}
				html_frags.extroPanelRow(pi, row);
			}
		}
		html_frags.extroPanel(pi);
	}

	/**
	 * A null element fills its cell with a non-breaking space. Otherwise the tag name selects one
	 * of four control kinds.
	 */
	private final void processControl(Element elem) throws IOException {
		final String MTH = "processControl";
		if (elem == null) {
			print("&nbsp;");
			return;
		}
		String tag = elem.getTagName();
		// A Layout element in a cell is shown as a label, never emphasized, with its help key as
		// title.
		if (PresDomElem.Layout.elem.equals(tag)) { // special case
			String text = elem.getAttribute(PresDomAttr.TextKey.attr);
			boolean emphd = false;
			String title = null;
			if(elem.hasAttribute(PresDomAttr.HelpKey.attr)){
				title = elem.getAttribute(PresDomAttr.HelpKey.attr);
			}

			html_frags.printLabel(text,emphd,title);

		} else if (PresDomElem.LabelControl.elem.equals(tag)) {
			String text = elem.getAttribute(PresDomAttr.TextKey.attr);
			boolean emphd = elem.hasAttribute(PresDomAttr.LabelStrong.attr);
			String title = null;
			if(elem.hasAttribute(PresDomAttr.HelpKey.attr)){
				title = elem.getAttribute(PresDomAttr.HelpKey.attr);
			}
			html_frags.printLabel(text,emphd,title);
		} else if (PresDomElem.TextAreaControl.elem.equals(tag)) {
			// Width and height fall back to 1 when their attributes are missing.
			int width = PDOMHelper.getAttrAsInt(elem, PresDomAttr.ControlWidth.attr, 1);
			int height = PDOMHelper.getAttrAsInt(elem, PresDomAttr.ControlHeight.attr, 1);
			String text = PDOMHelper.getTextChildren(elem, "\n");
			String id = null;
			// The notice link takes precedence over the cursor attribute as the control ID; the ID
			// stays null when neither exists.
			ProblemNotice notice = getError(elem);
			if (notice != null) id = notice.getLink();
			if (id == null && elem.hasAttribute(PresDomAttr.Cursor.attr))
				id = elem.getAttribute(PresDomAttr.Cursor.attr);
			boolean retypeable = elem.hasAttribute(PresDomAttr.TextAreaRetype.attr);
			boolean retype = is_retype && retypeable;
			// Print mode is always read-only. In retype mode, only retypeable areas are writable.
			// Otherwise an area is read-only when the form is not editable or the area has the
			// read-only attribute. For example, in retype mode an area without the retype
			// attribute becomes read-only.
			boolean readonly = is_print;
			if (!readonly) {
				if (is_retype) {
					readonly = !retype;
				} else {
					readonly = (!is_editable || elem.hasAttribute(PresDomAttr.TextAreaReadOnly.attr));
				}
			}
			if (retypeable && readonly && (text == null || text.length() < 1)) {
				// show a placeholder for an empty retypeable value
				text = "***";
			}
			// Prompts apply only to writable areas outside retype mode, and refresh only to
			// writable areas.
			boolean prompts = (!readonly && ! is_retype) && elem.hasAttribute(PresDomAttr.TextAreaCodewords.attr);
			boolean refresh = !readonly && elem.hasAttribute(PresDomAttr.TextAreaIsMsgType.attr);
			String expid = null;
			if (elem.hasAttribute(PresDomAttr.ExpansionID.attr))
				expid = elem.getAttribute(PresDomAttr.ExpansionID.attr);
			if (is_print) {
				html_frags.printPrintableTextField(text, width, height, retype, notice);
			} else {
				String sref = null;
				String param = null;
				// A field name is built only for editable forms or writable areas. The type
				// precedence is RETYPE, then STRUCTURAL, then EMPTYFICANT, then PLAIN.
				if (is_editable || !readonly) {
					FormField.FieldType fft = FormField.FieldType.PLAIN;
					if (retype) {
						fft = FormField.FieldType.RETYPE;
					} else if (refresh) {
						fft = FormField.FieldType.STRUCTURAL;
					} else if (elem.hasAttribute(PresDomAttr.TextAreaEmptyficant.attr)) {
						fft = FormField.FieldType.EMPTYFICANT;
					}
					sref = elem.getAttribute(PresDomAttr.ShortRef.attr);
					param = fft.buildFieldName(sref);
				}
				String anchor = null;
				if (elem.hasAttribute(PresDomAttr.Anchor.attr)) anchor = elem.getAttribute(PresDomAttr.Anchor.attr);
				boolean wrap = elem.hasAttribute(PresDomAttr.TextAreaWrap.attr);


				String title = null;
				if(elem.hasAttribute(PresDomAttr.HelpKey.attr)){
					title = elem.getAttribute(PresDomAttr.HelpKey.attr);
				}
				String maxOccurs = null;

				if (elem.hasAttribute(PresDomAttr.TextAreaMaxLines.attr)){
					maxOccurs = elem.getAttribute(PresDomAttr.TextAreaMaxLines.attr);
				}

				// The short reference is passed only in the prompt and refresh positions whose
				// flags are set, and null otherwise.
				html_frags.printTextField(id, param, text, width, height, readonly, wrap, notice, (prompts ? sref : null), (refresh ? sref : null), expid, anchor, title, maxOccurs);
			}
		} else if (PresDomElem.ExpansionControl.elem.equals(tag)) {
			// Empty text is passed as null. The expansion ID, type and data are read only in
			// editable forms, and otherwise stay null, 0 and null.
			String text = PDOMHelper.getTextChildren(elem, "\n");
			if ("".equals(text)) text = null;
			String expid = null;
			int exptype = 0;
			String expdata = null;
			if (is_editable) {
				expid = elem.getAttribute(PresDomAttr.ExpansionID.attr);
				exptype = PDOMHelper.getAttrAsInt(elem, PresDomAttr.ExpansionType.attr, 0);
				expdata = elem.getAttribute(PresDomAttr.ExpansionData.attr);
			}
			html_frags.printExpansionArea(text, expid, exptype, expdata);
		} else {
			// An unknown tag writes nothing inside its cell; the cell has already been opened and
			// is still closed by processPanelInfo.
			if (LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, MTH, "unknown control "+tag);
		}
	}

	/**
	 * Writes each reference map entry as key=value inside an HTML comment, in the map's iteration
	 * order.
	 */
	protected void dumpMetaData() throws IOException {
		print("\n<!-- 14893 meta information for automated tests\n");
		Map<String, String> id2ref = pres_dom.getMetadata().getRefMap();
		for (Map.Entry<String, String> me : id2ref.entrySet()) {
			print(me.getKey()); print("="); print(me.getValue()); print("\n");
		}
		print("-->\n");
	}

	/**
	 * Returns null when there are no notices, the element is null, it has no Error attribute, the
	 * ID is empty, or no notice has that link.
	 */
	private final ProblemNotice getError(Element elem) {
		if (error_map == null || elem==null || !elem.hasAttribute(PresDomAttr.Error.attr)) return null;
		ProblemNotice wfn = null;
		String id = elem.getAttribute(PresDomAttr.Error.attr);
		if (id.length() > 0) wfn = error_map.get(id);
		return wfn;
	}

	/**
	 * Goes through String.valueOf, so a null argument is written as the text null.
	 */
	private final void print(Object msg) throws IOException {
		markup_target.append(String.valueOf(msg));
	}

	/**
	 * Built with children on, so the field's children are walked with this context as their entry
	 * context.
	 */
	private static class FieldContext extends MuGenContext.Impl {
		private boolean is_section;     // regard title as section
		private boolean is_collapsible; // Collapsible section
		private boolean has_border;     // Section with box/sequence
		private String  sequence_id;    // section/sequence ID
		private String  sequence_js;
		private int     occ_used;       // number of used occurrences
		/**
		 * A value above 1 makes the field a sequence, and the nested occurrences then get borders
		 * and headers.
		 */
		private int     occ_max;        // > 1 indicates mutable
		private boolean occ_add;
		private boolean occ_del;
		private FieldContext() { super(true); }
	}

	/**
	 * field_context is set only when the entry context is a FieldContext. Under a choice, for
	 * example, it stays null, and the occurrence is treated as single.
	 */
	private static class OccContext extends MuGenContext.Impl {
		protected FieldContext field_context;
		protected String occ_id;
		protected int occ_num;
		protected boolean has_border;
		protected OccContext(MuGenContext ctxt, boolean children) {
			super(children);
			if (ctxt instanceof FieldContext) {
				field_context = (FieldContext) ctxt;
			}
		}
	}

	/**
	 * Shared between visitChoice, each visitOption under it and leaveChoice. It carries the choice
	 * ID and the selected option ID.
	 */
	private static class ChoiceContext extends OccContext {
		protected String param_name;
		protected String choice_id;
		protected String choice_text;
		protected ProblemNotice error_notice;
		protected boolean is_first = true;
		protected String selected_option;
		protected ChoiceContext(MuGenContext ctxt, boolean children) { super(ctxt, children); }
	}

	/**
	 * Built with children off. getChildren returns only the array given to setChildren, and
	 * has_children becomes true only for a non-empty array.
	 */
	private static class PanelContext extends OccContext {
		protected Element layout_elem;
		protected Node[]  child_nodes;
		protected PanelContext(MuGenContext ctxt, Node layout) {
			super(ctxt, false);
			if (layout instanceof Element) layout_elem = (Element) layout;
		}
		/**
		 * The node argument is ignored, and the result is null until setChildren has stored an
		 * array.
		 */
		@Override
		public Node[] getChildren(Node n) { return child_nodes; }
		private void setChildren(Node[] na) {
			has_children = (na!=null && na.length>0);
			child_nodes = na;
		}
	}

}
