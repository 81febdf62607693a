package com.ibm.dnq.mpres;

import com.ibm.dnp.nlsutil.LocException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class that maps notices and the cursor into the 
 * Presentation DOM.
 * The concrete implementation depends on the MPR XMLGen 
 * and the DNP webform DOM.
 *
 */
public final class NoticeMapperImpl {

	/** class name for tracing */
	private static final String CLS = NoticeMapperImpl.class.getName();

	private static final Logger LOGGER = Logger.getLogger(CLS);


	/** internal id for a cursor problem */
	private static final String CURSOR_POSITION_ID = "dnqcp";

	/**
	 * The Presentation DOM to be handled.
	 * Never null.
	 */
	private final PresentationDOM pres_dom;

	/**
	 * The root (element) node of the DNP Webform DOM.
	 * Never null.
	 */
	private final Element webform_root;

	/**
	 * The list of processed notice objects.
	 * This is a subset of all notices passed.
	 * Null if no notice has been processed.
	 *
	 */
	private ArrayList<ProblemNotice> mapped_notices;


	/**
	 * Constructs the initial NoticeMapper from the given PresentationDOM.
	 * @param pdom The PresentationDOM which must have at least the "webform" node.
	 * @throws DOMException if any DOM inconsistency is detected.
	 * @throws LocException if some other processing exception occurs.
	 */
	public NoticeMapperImpl(PresentationDOM pdom)
	throws DOMException, LocException {
		super();

		pres_dom = pdom;
		// The webform element is the root from which every reference is resolved. Without it no
		// notice or cursor could be placed, so construction fails with a LocException.
		webform_root = PDOMHelper.getChildByName(pdom.getDocument(), 
				"webform", 0);

		if (webform_root == null) {
			throw new LocException(MsgPresMessages.PDOM_NODE_MISSING_2,
					new Object[] { 
					"webform", pdom.getDocument() } );
		}

		List<? extends ProblemNotice> initial =
			pres_dom.getNotices();

		// An empty PDOM list leaves mapped_notices null, which getNotices reports as an empty
		// list. Copied notices count toward the ids numbered in mapNotices.
		if (!initial.isEmpty()) {
			// pre-mapped notices from the PDOM
			mapped_notices =
				new ArrayList<ProblemNotice>(initial);
		}
	}



	/**
	 * Gets all notices that have been mapped so far
	 * from all notices passed to <code>mapNotices</code>.
	 * This result may be inconsistent while notices are being mapped.
	 *
	 * @return An unmodifiable list of mapped notices.
	 *         The list may be empty but never null.
	 */
	public final List<? extends ProblemNotice> getNotices() {
		List<ProblemNotice> result = null;

		if (mapped_notices == null) {
			result = Collections.emptyList();
		}
		else {
			// The view is backed by mapped_notices, so a list obtained earlier also shows notices
			// appended by later mapNotices calls.
			result = Collections.unmodifiableList(mapped_notices);

			// note: don't bother checking notice status now
		}

		return result;
	}


	/**
	 * Maps a list of notice objects to the Presentation DOM.
	 * The objects may modify the Presentation DOM's notice list
	 * and the cursor position.
	 *
	 * @param notices   Null is tolerated (returns unmodified).
	 *                  The list may be empty.
	 * @throws DOMException if any DOM inconsistency is detected.
	 */
	public final void mapNotices(List<ProblemNotice> notices)
	throws DOMException {

		if (notices == null || notices.isEmpty())
			return;

		// The early return above keeps mapped_notices null when nothing was ever mapped.
		if (mapped_notices == null) {
			mapped_notices =
				new ArrayList<ProblemNotice>(notices.size());
		}
		else {
			mapped_notices.ensureCapacity(
					mapped_notices.size() + notices.size());
		}

		for (ProblemNotice problem : notices) {
			// Adding before building the id makes the suffix the 1-based position in the whole
			// list, pre-mapped notices included. With two notices taken from the PDOM, the first
			// notice passed here becomes "dnqwfn3". The ids stay unique because this class only
			// appends to the list.
			mapped_notices.add(problem);
			// note: it would be nicer to remove a notice that could
			//       not be mapped into the current text resources,
			//       but it cannot be done in a single pass through
			//       the server messages... even worse if we would
			//       want to remove all notices that have a .cursor
			//       reference attached

			// id is unique
			String id = "dnqwfn" + mapped_notices.size();
			problem.setIdent(id);

			String ref = problem.getFieldReference();

			// check for obsolete link="Anchor..." reference
			if (ref == null && problem.getLink() != null) {
				// Only a notice without a field reference falls back to its link, read as an
				// Anchor key. The metadata maps the anchor to its current short reference and then
				// to a field reference.
				Anchor anc = Anchor.forKey(problem.getLink());
				if (anc != null) {
					// look up what this anchor is currently mapped to
					String shref = pres_dom.getMetadata().getAnchor(anc);
					ref = pres_dom.getMetadata().toRef(shref);

					// let the anchor just disappear if we cannot
					// find a reference field any more
					if (ref == null)
						problem.setLink(null);
				}
			}

			if (ref != null && ref.length() > 0) {
				// The link must be the notice's own id before mapNotice runs, because mapNotice
				// writes getLink() into the element's error attribute. A notice without a
				// reference still stays in the list, with no DOM attachment.
				problem.setLink(id); // override any explicit field link
				mapNotice(ref, problem);
			}
		}

	} // > mapNotices


	/**
	 * Maps the cursor position after the notices.
	 * The cursor reference will be dereferenced in the XML generator's 
	 * PresentationDOM. The appropriate notice is then modified
	 * to point to the affected node of the PDOM.
	 * 
	 * @param ref    The cursor position.
	 *               The string must be non-empty.
	 *               A null cursor string is tolerated and just ignored.
	 * @return The id of the mapped notice for the cursor position.
	 *         The id is nulled if the refenced element of the DOM does not exist.
	 *         Finally, null is returned if the string is empty (or null). 
	 * @throws DOMException if any DOM inconsistency is detected.
	 */
	public final String mapCursor(String ref) 
	throws DOMException {
		final String MTH = "mapCursor"; // for tracing
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.entering(CLS, MTH, ref);
		}

		String id = null;
		if (ref != null && 
				ref.length() >= 1) {
			// Cursor mode changes how option, cabinet and occurrence hits are lifted to a parent
			// in resolveReference.
			Element elem = resolveReference(ref, true);
			if (elem == null) {
				if (trcfiner) {
					LOGGER.exiting(CLS, MTH, "no element found");
				}
				return null;
			}

			// The cursor is mapped after the notices, so an element that already carries a notice
			// id reuses that id instead of getting a cursor attribute. The caller then gets the
			// notice's id back.
			if (elem.hasAttribute("error")) {
				// put into the cursor notice only if the ViewGen 
				// does not need to access it differently
				id = elem.getAttribute("error");
			}
			else {
				id = CURSOR_POSITION_ID;
				Attr attr = pres_dom.getDocument().createAttribute(
						"cursor");
				attr.setValue(id);
				// setNamedItem replaces a cursor attribute already present, so repeated calls
				// leave one marker.
				elem.getAttributes().setNamedItem(attr);
			}
		}
		else {
			if (trcfiner) {
				LOGGER.exiting(CLS, MTH, "no cursor position");
			}
			return null;
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, MTH, 
					id);
		}

		return id;
	}


	/** 
	 * Maps a single notice to the Presentation DOM.
	 * The concrete implementation depends on the MPR XMLGen 
	 * and the DNP webform DOM.
	 * 
	 * @param ref    The field reference string, possibly with occurrence.
	 *               The string must not be empty.
	 * @param notice The notice to be linked to the DOM.
	 *               Must not be null.
	 * @throws DOMException if any DOM inconsistency is detected.
	 */
	protected void mapNotice(String ref, ProblemNotice notice)
	throws DOMException {
		final String MTH = "mapNotice"; // for tracing
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.entering(CLS, MTH, 
					new Object[] { ref, notice });
		}

		// note: throw exception if the reference is invalid?

		Element elem = resolveReference(ref, false);
		// This is the id that mapNotices has just set as the notice's link.
		String  id   = notice.getLink();

		// With no element, the notice keeps its own id as link, but no DOM node carries it.
		if (elem != null) {
			// The first notice on an element wins. A later notice for the same element is relinked
			// to the stored id, so both share one error attribute.
			if (elem.hasAttribute("error")) {
				notice.setLink(elem.getAttribute("error"));
			}
			else {
				Attr attr = pres_dom.getDocument().createAttribute(
						"error");
				attr.setValue(id);
				elem.getAttributes().setNamedItem(attr);
			}
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, MTH, 
					"notice link: " + notice.getLink());
		}
	}


	/**
	 * Gets the DOM node for a field reference with occurrence number.
	 *
	 * @param ref  The field reference with occurrence, 
	 *                e.g. 'NotebookField[5]/Group0000/Date'.
	 *             The string's format must be correct.
	 * @param cursor If true, the ref is used for the cursor 
	 *               position, otherwise for a field.
	 *               
	 * @return The DOM node which is referenced. May be null.
	 *
	 * @throws DOMException  If any DOM inconsistency is detected.
	 */
	private final Element resolveReference(String ref, boolean cursor)
	throws DOMException {
		final String MTH = "resolveReference";

		// split into string sections, 
		// e.g. 'NotebookField[5]', 'Group0000', and 'Date'
		String[] path = ref.split("/", -1);
		// The -1 limit keeps empty sections, e.g. 'A//B' gives 'A', '', 'B'. resolveRefSection
		// returns the parent for an empty section, so that section is consumed without moving.
		ResolveState rs = new ResolveState(path, 0, webform_root);

		// maintain state in a simple struct in order to 
		// easier update the reference pointer
		boolean panel = resolveToPanel(rs);
		// When resolution stops early, rs keeps the deepest element matched so far, or
		// webform_root if nothing matched. That element gets the notice or cursor. A panel as the
		// last section counts as resolved and takes the branch below.
		if (!rs.isResolved()) {
			// skip subsequent steps when reference is resolved already
			if (panel) {
				// Sections after a panel are not matched as child fields. They are compared with
				// the relref of a textarea in the panel's layout.
				resolveInPanel(rs);
			}
			//  else nothing more to be done
		}
		else {
			// generate choice when we resolved to a choice option
			// modify: a non-occurrence field within an occurrence

			boolean tracefine = LOGGER.isLoggable(Level.FINE);
			Node parent = rs.wfdom_element.getParentNode();
			if (parent != null) {
				if ("option".equals(parent.getNodeName())) {
					if (cursor) {
						// special workaround for cursor position to a MPR field 
						// that is a GenericList item
						if (tracefine) {
							LOGGER.logp(Level.FINE, CLS, MTH, 
									"reassigning cursor to grandparent choice");
						}
						// For the cursor, the option's grandparent is taken whatever its name. It
						// must be an Element, or the cast fails.
						rs.updateState(
								(Element) parent.getParentNode(), 
								-1);
					}
					else {
						// always use a whole choice (not an option) when valid
						Node choice = parent.getParentNode();

						// For a field, the option is replaced only by a choice element. Otherwise
						// the option itself is kept.
						if (choice != null && 
								choice.getNodeType() == Node.ELEMENT_NODE &&
								"choice".equals(choice.getNodeName())) {
							if (tracefine) {
								LOGGER.logp(Level.FINE, CLS, MTH, 
								"reassigning missing choice to parent");
							}
							rs.updateState(
									(Element) choice, -1);
						}
					}
				}
				else if (!cursor && "cabinet".equals(rs.wfdom_element.getNodeName())) {
					// always use a field instead of a cabinet (the topmost part of the DOM)
					if (parent.getNodeType() == Node.ELEMENT_NODE &&
							"field".equals(parent.getNodeName())) {
						if (tracefine) {
							LOGGER.logp(Level.FINE, CLS, MTH, 
									"reassigning missing cabinet to parent");
						}
						// A cabinet is kept unless its parent is a field element.
						rs.updateState((Element) parent, -1);
					}
				}
				else if (cursor && !ref.endsWith("]") && 
						("field".equals(parent.getNodeName()) || 
								"option".equals(parent.getNodeName()))) {
					// when the virtual field reference was used (no explicit occurrence
					// index was given) and we resolved a field *within* 
					// the occurrence, then move the cursor to the occurrence parent
					if (tracefine) {
						LOGGER.logp(Level.FINE, CLS, MTH, 
								"reassigning cursor from occurrence to parent");
					}
					// This applies only when the whole reference does not end in ']'. 'A/B[2]'
					// keeps the resolved element, while 'A/B' moves to its field or option parent.
					rs.updateState((Element) parent, -1);
				}
			}
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, 
					"located " + (rs.isResolved() ? "fully" : String.valueOf(rs.path_position)) + ": " + 
					rs.wfdom_element);
		}

		return rs.wfdom_element;

	} // > resolveReference



	/**
	 * Matches an absolute reference to a panel element, resolving all
	 * step before. Any element that is nested in a panel must be handled 
	 * differently referencing a layout textarea.
	 * 
	 * @param rs The reference state, with an absolute reference.
	 * @return True if a panel could be resolved.
	 *         False if no panel could be found, and also if the
	 *         reference was pointing to some other kind element
	 *         which does not need to be treated differently.
	 * @throws DOMException If any DOM inconsistency is detected.
	 */
	private final boolean resolveToPanel(ResolveState rs)
	throws DOMException {

		if (rs == null || rs.isResolved())
			return false;

		// try to resolve to "panel"
		boolean panel   = false;

		Element next = rs.wfdom_element;
		// Each pass consumes one section. The loop stops at the first panel, at a section that
		// cannot be matched (rs stays on the last match), or at the end of the path.
		while (next != null && !panel && !rs.isResolved()) {

			next = resolveRefSection(rs.wfdom_element, rs.getNextSection());

			if (next != null) {
				rs.updateState(next, 1);
				panel = "panel".equals(next.getNodeName());
			}
		}

		return panel;
	}


	/**
	 * Matches an absolute reference within a panel, 
	 * that has already been resolved until a panel.
	 * @param rs The reference state.
	 * @return True if the reference could be resolved 
	 *         to a textarea element.
	 * @throws DOMException If any DOM inconsistency is detected.
	 */
	private final boolean resolveInPanel(ResolveState rs)
	throws DOMException {
		final String MTH = "resolveInPanel"; 

		if (rs == null || rs.isResolved())
			return false;

		Element layout = PDOMHelper.getChildByName(
				rs.wfdom_element, "layout", 0);
		if (layout == null) {
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH, "no layout child");
			}
			return false;
		}

		Element elem = resolveInLayout(rs, layout);
		boolean match = (elem != null);
		if (match) {
			// A textarea match consumes all remaining sections, so the state is marked fully
			// resolved. Without a match, rs stays on the panel.
			rs.updateState(elem, -1);
		}

		return match;
	}


	/**
	 * Resolves a textarea in odd layout hierarchy, 
	 * relative to
	 * the given layout element.
	 * 
	 * @param rs     The reference resolution state.
	 * @param layout The layout element. Never null.
	 * @return The matched textarea, if any.
	 * @throws DOMException If any XML DOM inconsistency is detected.
	 */
	private final Element resolveInLayout(ResolveState rs, Element layout)
	throws DOMException {
		final String MTH = "resolveInLayout"; // for tracing
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);

		if (trcfiner) {
			LOGGER.entering(CLS, MTH, 
					new Object[] { rs, layout });
		}

		Element elem  = null;

		// Only direct textarea children of the layout are checked, and the first whose relref
		// matches wins.
		for (Node n=layout.getFirstChild(); n!=null && elem==null; 
		n=n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = n.getNodeName();
			if ("textarea".equals(name)) {
				Element e = (Element) n;
				String relref = e.getAttribute("relref");

				if (trcfiner) {
					LOGGER.logp(Level.FINER, CLS, MTH, 
							"textarea " + relref);
				}

				if (matchRelativeRef(rs, relref)) {
					elem = e;
				}
			}
		}

		if (trcfiner) {
			LOGGER.exiting(CLS, MTH, elem);
		}

		return elem;
	}


	/**
	 * Resolves the XML DOM node for a certain section
	 * of a path, relative to the given parent's child nodes.
	 * The field must be appropriate to the section 
	 * (by name and occurrence).
	 *
	 * @param elem    The parent DOM node.
	 *                The caller ensures it is not null.
	 * @param section A path section (string) 
	 *                that can be any DNP field name.
	 *                Null is tolerated and returns the
	 *                passed element unmodified.
	 *
	 * @return The selected XML element, or null when not found 
	 *         (i.e. no match by name or occurrence index) or ambiguous
	 *         (i.e. group-omitted choice, or multiple group-omitted 
	 *         alternatives, or multiple matches for the plain name).
	 *
	 * @throws DOMException if any DOM inconsistency is detected.
	 */
	private final Element resolveRefSection(Element elem, String section) 
	throws DOMException {
		final String MTH = "resolveRefSection"; 

		if (section == null || 
				section.length() < 1)
			return elem;

		// section can be "#choiceIdent"
		//           or "name"
		//           or "base::name"
		//           or "name[occurrence]"
		if (section.startsWith("#")) {
			// A '#choiceIdent' section never matches, so resolution stops at the element reached
			// so far.
			return null;
		}

		boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

		int idx = section.indexOf("::");
		if (idx >= 0) { // ignore DB base part
			section = section.substring(idx+2);
		}

		idx  = section.indexOf('[');
		String name = (idx < 0) ? section : section.substring(0, idx);
		if (trcfinest) {
			LOGGER.logp(Level.FINEST, CLS, MTH, 
					"name = " + name);
		}


		// further ensure that we don't match just by some
		// ending of a longer field's name
		String uqname = null;

		// check for fully qualified name first;
		// if this fails, try with the unqualified name
		int nsend = name.lastIndexOf(':');
		// For 'ns:Date[2]', name is 'ns:Date' and uqname is 'Date'. A child whose name attribute
		// equals either one is a candidate.
		if (nsend >= 0) {
			uqname = name.substring(nsend+1);
		}
		else {
			uqname = " "; // never matches a field name
		}

		// - - - - - - - - - - - - - - - - - - - - - 
		//                            handle field name
		List<Element> candidates = new ArrayList<Element>();

		for (Node n=elem.getFirstChild(); n!=null; n=n.getNextSibling()) {

			if (n.getNodeType() == Node.ELEMENT_NODE && 
					("field".equals(n.getNodeName()) || 
					 "option".equals(n.getNodeName()))) {

				Element e = (Element) n;
				String cn = e.getAttribute(
						"name");
				if (name.equals(cn) || uqname.equals(cn)) {
					candidates.add(e);
				}
			}
			// ignore all other nodes
		}

		if (candidates.isEmpty()) {
			if (trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"name not found");
			}
			return null;
		}
		else if (candidates.size() > 1) {
			// favor options that have something under, so we 
			// don't hit "?" []s
			if (trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"have " + candidates.size() + " candidates, dropping omitted options");
			}
			// Candidates without child nodes are dropped. Exactly one must remain, otherwise the
			// section counts as ambiguous and yields null.
			for (Iterator<Element> iter=candidates.iterator(); iter.hasNext(); ) {
				Element e = iter.next();
				if (!e.hasChildNodes()) {
					iter.remove();
				}
			}
		}

		if (candidates.isEmpty()) {
			// no occurrence can possibly match, just return NULL
			// note that this can *never* be a case of an occurrence node
			if (trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"no remaining candidate");
			}
			return null;
		}
		else if (candidates.size() > 1) {
			// it is even ambiguous and cannot be smart about a field name
			if (trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"name is ambiguous");
			}
			return null;
		}


		Element field = candidates.get(0);
		if (!field.hasChildNodes()) {
			if (trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, 
						"found field without children, ignoring occurrence");
			}
			return field; // return field, ignoring any occurrence index
		}


		// - - - - - - - - - - - - - - - - - - - - - 
		//                                handle occurrence
		// else the field may have occurrences if we went through 
		// all the above considerations

		int occnum = 1;
		if (idx >= 0) {
			try {
				// 'Date[]' or a missing ']' keeps occurrence 1. A non-numeric index is logged and
				// also falls back to 1.
				int occEnd = section.indexOf(']', idx+1);
				if (occEnd > idx+1) {
					occnum = Integer.parseInt(
							section.substring(idx+1, occEnd));
				}
			}
			catch (NumberFormatException nfx) {
				if (LOGGER.isLoggable(Level.CONFIG)) {
					LOGGER.logp(Level.CONFIG, CLS, MTH, 
							"bad occurrence in " + section);
				}
			}
		}

		if (trcfinest) {
			LOGGER.logp(Level.FINEST, CLS, MTH, 
					"occ  = " + occnum);
		}

		// An index of 1 or less skips this check. An index beyond occused (default 1), e.g.
		// 'Date[3]' with occused=2, returns the field itself rather than null, so the next section
		// is searched among the field's children.
		if (occnum > 1) {
			// may break when not all occurrences of a field are generated in the DOM
			int inuse = PDOMHelper.getAttrAsInt(field, 
					"occused", 1);
			if (inuse < occnum) {
				if (trcfinest) {
					LOGGER.logp(Level.FINEST, CLS, MTH, 
							"occurrence not visible");
				}
				return field;
			}
		}

		Element occurrence = null;
		for (Node n=field.getFirstChild(); n!=null && occurrence==null; 
				n=n.getNextSibling()) {

			if (isOccurrenceElement(n)) {
				Element e = (Element) n;
				// An occurrence element without occnum counts as occurrence 1.
				int eoccnum = PDOMHelper.getAttrAsInt(e, 
						"occnum", 1);
				if (eoccnum == occnum) { // matching occurrence
					occurrence = e;
				}
			}
			// ignore all other nodes
		}

		// This is null when no occurrence child has the requested number. Resolution then stops at
		// the parent.
		return occurrence;

	} // > resolveRefSection


	/**
	 * An element is considered an occurrence if the name matches a 
	 * set of well-known node names and/or there is a generic occnum attribute.
	 * @param n A Node, ideally an element.
	 * @return True if a defined occurrence is detected.
	 */
	protected boolean isOccurrenceElement(Node n)
	{
		if (n == null || 
				n.getNodeType() != Node.ELEMENT_NODE)
			return false;
		
		Element e = (Element) n;
		// tolerate any kind of element
		if (e.hasAttribute("occnum")) {
			return true;
		}

		// backward compatible code that relies on some policies 
		// for the mapped nodes but should generally be replaced 
		// by the attribute check before
		String name = e.getNodeName();
		return "choice".equals(name) || 
		       "strucalt".equals(name) || 
		       "panel".equals(name) || 
		       "cabinet".equals(name);
	}


	/**
	 * Matches an absolute reference versus a relative reference, 
	 * at the current resolution state of <code>rs</code>.
	 * 
	 * @param rs     The reference state.
	 * @param relref The relative reference, one or more 
	 *               <code>{name}[{occurrence}]</code> (sections),
	 *               separated by <code>/</code>.
	 *               
	 * @return True if the relref matches the absolute reference state.
	 */
	private final boolean matchRelativeRef(ResolveState rs, String relref) {
		final String MTH = "matchRelativeRef"; // for tracing

		// An empty relref matches only a fully resolved state. resolveInLayout runs only while
		// unresolved, so there an empty relref never matches.
		if (relref == null || 
				relref.length() < 1)
			return rs.isResolved(); // discussable

		// reference has been fully resolved?
		if (rs.isResolved()) {
			return false;
		}

		// Unlike resolveReference, this split drops trailing empty sections. The relref must cover
		// exactly the remaining path: with 4 sections and position 2 it needs 2 sections, compared
		// pairwise.
		String[] rrsections = relref.split("/");
		boolean  match = (rrsections.length == (rs.path_sections.length - rs.path_position));
		for (int i=0; match && i<rrsections.length; i++) {
			match = matchSection(rrsections[i], rs.path_sections[rs.path_position + i]);
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, MTH, 
					"match=" + match + " for " + relref);
		}

		return match;
	}


	/**
	 * Matches a relative reference section (several steps may have 
	 * been resolved into the current node).
	 * With the assumption that an absolute path section does not 
	 * contain a group omit, <code>"R2Text"</code> does <i>not</i> match 
	 * <code>"R2Text(A)"</code>.
	 * <p>
	 * Either of the path sections may have a base::prefix 
	 * (which is considered).
	 * </p>
	 * 
	 * @param s1 A relative section which may or may not have an
	 * occurrence number.
	 *        Can be empty or null (then matching trivially).
	 * @param s2 An absolute section, which has a mandatory occurrence number.
	 *           Can be empty or null (then never matching).
	 *        
	 * @return True if the sections without prefixes (the base::part) match
	 *              in both the name and the occurrence. 
	 */
	private final boolean matchSection(String s1, String s2) {
		final String MTH = "matchSection"; // for tracing

		// Identical strings, or two nulls, match at once. A single null never matches.
		if (s1 == s2 || 
				(s1 != null && s1.equals(s2))) {
			return true;
		}
		else if (s1 == null || s2 == null) {
			return false;
		}

		// ignore base:: part
		int ns = s1.indexOf("::");
		if (ns >= 0) {
			s1 = s1.substring(ns+2);
		}
		ns = s2.indexOf("::");
		if (ns >= 0) {
			s2 = s2.substring(ns+2);
		}

		// occurrence is enclosed by [occ] or (alternative)
		char nameend = s1.startsWith("#") ? '(' : '[';

		// The delimiter is chosen from s1 only. A '#alternative' relative section is cut at '('
		// and matched by name alone.
		int nameEnd1 = s1.indexOf(nameend); // always match the first name[
		int nameEnd2 = s2.indexOf(nameend);

		String name1 = (nameEnd1 < 0) ? s1 : s1.substring(0, nameEnd1);
		String name2 = (nameEnd2 < 0) ? s2 : s2.substring(0, nameEnd2);
		if (!name1.equals(name2)) {
			return false;
		}

		// if both have no occurrence number, ok
		if (nameEnd1 < 0 && nameEnd2 < 0) {
			return true;
		}

		// alternatives are matched by name only
		if (nameend == '(') {
			return true;
		}

		char occend = (nameend == '(') ? ')' : ']';

		// compare the occurrence number if both sides have any
		int occ1 = 1;
		int occ2 = 1;

		// A side without an index counts as occurrence 1, so 'Date' matches 'Date[1]' but not
		// 'Date[2]'. Empty brackets and non-numeric indexes also count as 1.
		if (nameEnd1 >= 0) 
			try {
				int occEnd1 = s1.indexOf(occend, nameEnd1+1);
				if (occEnd1 > nameEnd1+1) {
					occ1 = Integer.parseInt(
							s1.substring(nameEnd1+1, occEnd1));
				}
			}
		catch (NumberFormatException nfx) {
			if (LOGGER.isLoggable(Level.CONFIG)) {
				LOGGER.logp(Level.CONFIG, CLS, MTH, 
						"bad index in s1: " + s1);
			}
		}

		if (nameEnd2 >= 0) 
			try {
				int occEnd2 = s2.indexOf(occend, nameEnd2+1);
				if (occEnd2 > nameEnd2+1) {
					occ2 = Integer.parseInt(
							s2.substring(nameEnd2+1, occEnd2));
				}
			}
		catch (NumberFormatException nfx) {
			if (LOGGER.isLoggable(Level.CONFIG)) {
				LOGGER.logp(Level.CONFIG, CLS, MTH, 
						"bad index in s2: " + s2);
			}
		}

		return (occ1 == occ2);

	} // > matchSection



	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Simple struct that holds the go-ahead state 
	 * for resolving a reference.
	 * 
	 * Each path section corresponds to a hierarchy-level node.
	 *
	 */
	private static final class ResolveState {

		/**
		 * The path sections to resolve. Never null.
		 */
		private final String[] path_sections;

		/**
		 * Current path position.
		 * Ranges 0..n, or Integer.MAX_VALUE once resolved completely.
		 */
		private int path_position;

		/**
		 * Current position of the WfDoc.
		 * Can change when DmQry XML Generator objects change the base path.
		 */
		private Element wfdom_element;

		/**
		 * Creates a new resolution state.
		 * @param path The path sections to resolve. 
		 *             Must not be null.
		 * @param pos  The current path position.
		 *             Can be 0..path.length (which is end of path).
		 * @param elem The current resolution position inside a XML DOM tree.
		 *             Must not be null.
		 */
		ResolveState(String[] path, int pos, Element elem) {
			super();

			path_sections = path;
			path_position = pos;
			wfdom_element = elem;
		}

		final boolean isResolved() {
			// Using >= lets the Integer.MAX_VALUE sentinel count as resolved.
			return (path_position >= path_sections.length);
		}

		final String getNextSection() {
			return isResolved() ? null : path_sections[path_position];
		}

		/**
		 * Updates the resolution state upon a local match.
		 * @param elem  The last returned (matching) node.
		 * @param steps The number of path sections consumed,
		 *              or a negative value to mark the path as fully resolved.
		 */
		final void updateState(Element elem, int steps) {
			wfdom_element = elem;
			// A negative step count sets the sentinel, so every later phase sees the path as
			// resolved and skips its work.
			path_position = 
				(steps < 0) ? Integer.MAX_VALUE : (path_position + steps);
		}

		final ResolveState copyState() {
			return new ResolveState(
					path_sections, path_position, wfdom_element);
		}
	}

}
