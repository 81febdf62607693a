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
 * @exclude
 */
public final class NoticeMapperImpl {
	private static final String CLS = NoticeMapperImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);

	/**
	 * @param pdom wrapped PresentationDOM
	 * @throws DOMException if unable to access underlying DOM
	 * @throws LocException if underlying DOM has no presentation root element
	 */
	public NoticeMapperImpl (PresentationDOM pdom)
		throws DOMException, LocException
	{
		pres_dom = pdom;

		// verify root expected for presentation DOM
		webform_root = PDOMHelper.getChildByName(pres_dom.getDocument(),
												 PresDomElem.Root.elem, 0);
		// Without the root element no reference can resolve, so construction fails.
		if(webform_root == null) {
			throw new LocException(MsgPresMessages.PDOM_NODE_MISSING_2,
								new Object[] { PresDomElem.Root.elem, pres_dom.getDocument() });
		}

		// copy any existing notices for remapping
		List<? extends ProblemNotice> initial = pres_dom.getNotices();
		// mapped_notices stays null when there are none; getNotices and mapNotices treat null as
		// an empty list.
		if(initial.isEmpty() == false) {
			mapped_notices = new ArrayList<ProblemNotice>(initial);
		}
	}

	/**
	 * get mapped notices.
	 *
	 * @return list of mapped notices, empty if none.
	 */
	public final List<? extends ProblemNotice> getNotices () {
		List<ProblemNotice> result = null;

		if(mapped_notices == null) {
			result = Collections.emptyList();
		} else {
			// This is a view, not a copy, so notices mapped later show through in a list returned
			// earlier.
			result = Collections.unmodifiableList(mapped_notices);
		}

		return result;
	}

	/**
	 * add and map list of ProblemNotice.
	 * Notices without a field reference but with an anchor link are
	 * resolved through the anchor in the metadata.
	 *
	 * @param notices list of (unmapped) ProblemNotice, ignored if null or empty
	 * @throws DOMException error resolving Reference or is-a-a-DOM-element conflict
	 */
	public final void mapNotices (List<ProblemNotice> notices)
		throws DOMException
	{
		if(notices == null || notices.isEmpty() == true) {
			return;
		}

		if(mapped_notices == null) {
			mapped_notices = new ArrayList<ProblemNotice>(notices.size());
		} else {
			// saves any internal growing/copying
			mapped_notices.ensureCapacity(mapped_notices.size() + notices.size());
		}

		for(ProblemNotice problem : notices) {
			mapped_notices.add(problem);
			// The id comes from the list size after adding, so numbering runs from one across all
			// calls. With two notices copied in the constructor, the first mapped here gets
			// "dnqwfn3". Ids stay distinct only while the list only grows.
			String id = "dnqwfn" + mapped_notices.size();
			problem.setIdent(id); // keep unique, for correlated assignments
			String ref = problem.getFieldReference();
			// Only notices without a field reference try the anchor. An anchor that maps to no
			// reference clears the link; a link that is no anchor key stays unchanged.
			if(ref == null && problem.getLink() != null) {
				// possible anchor reference
				Anchor anc = Anchor.forKey(problem.getLink());
				if(anc != null) {
					String shref = pres_dom.getMetadata().getAnchor(anc);
					ref = pres_dom.getMetadata().toRef(shref);
					if(ref == null) {
						problem.setLink(null);
					}
				}
			}
			// An empty or unresolved reference leaves the notice listed with its ident but
			// unmapped.
			if(ref != null && ref.length() > 0) {
				// replace ref path with id
				problem.setLink(id);
				mapNotice(ref, problem);
			}
		}
	}

	/**
	 * map cursor field (not ProblemNotice) to DOM element.
	 * If the resolved <tt>Element</tt> already carries an Error attribute,
	 * its value is returned; otherwise a Cursor attribute is set on it.
	 * <p>
	 * Note that Error takes precedence over Cursor if both are found on the
	 * same <tt>Element</tt>.
	 *
	 * @param ref Reference string, in flat Web Form style
	 *            <blockquote><pre>
	 *            [ title :: ] field_name [ occurrence ] [ ( .. path .. ) ]
	 *            [ alternative /] field_name [ occurrence ]
	 *            </pre></blockquote>
	 * @return mapped identifier, null if no positioning found
	 * @throws DOMException error resolving Reference error is-a-a-DOM-element conflict
	 */
	public final String mapCursor (String ref)
		throws DOMException
	{
		final String MTH = "mapCursor";

		// debug trace header
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if(trcfiner) {
			LOGGER.entering(CLS, MTH, ref);
		}

		if(ref == null || ref.length() < 1) {
			if(trcfiner) {
				LOGGER.exiting(CLS, MTH, "no cursor position");
			}
			return null;
		}

		// resolve the reference to the Presentation DOM Element
		Element elem = resolveReference(ref, true);
		if(elem == null) {
			if(trcfiner) {
				LOGGER.exiting(CLS, MTH, "no element found");
			}
			return null;
		}

		String id = null;

		// check for existing error notice on the element
		if(elem.hasAttribute(PresDomAttr.Error.attr)) {
			id = elem.getAttribute(PresDomAttr.Error.attr);
		} else {
			// otherwise set the fixed cursor identifier
			id = "dnqcp";
			Attr attribute = pres_dom.getDocument().createAttribute(PresDomAttr.Cursor.attr);
			attribute.setValue(id);
			elem.getAttributes().setNamedItem(attribute);
		}

		// exit debug trace
		if(trcfiner) {
			LOGGER.exiting(CLS, MTH, id);
		}

		return id;
	}

	/**
	 * map a single notice.
	 *
	 * @param ref Reference string, in flat Web Form style
	 *            <blockquote><pre>
	 *            [ title :: ] field_name [ occurrence ] [ ( .. path .. ) ]
	 *            [ alternative /] field_name [ occurrence ]
	 *            </pre></blockquote>
	 * @param notice the notice to map and set link (id) into
	 * @throws DOMException error resolving Reference or is-a-a-DOM-element conflict
	 */
	protected void mapNotice (String ref, ProblemNotice notice)
		throws DOMException
	{
		final String MTH = "mapNotice";

		// debug trace header
		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if(trcfiner) {
			LOGGER.entering(CLS, MTH, new Object[] { ref, notice });
		}

		// resolve the reference to the Presentation DOM Element
		Element elem = resolveReference(ref, false);
		// The link holds the id set by mapNotices just before this call. When no element resolves,
		// the link keeps that id although no element carries it.
		String id = notice.getLink();
		if(elem != null) {
			// check for existing notice
			if(elem.hasAttribute(PresDomAttr.Error.attr)) {
				// An element holds one Error attribute, so later notices on the same element take
				// the first notice's id as their link and share one marker.
				notice.setLink(elem.getAttribute(PresDomAttr.Error.attr));
			} else {
				Attr attribute = pres_dom.getDocument().createAttribute(PresDomAttr.Error.attr);
				attribute.setValue(id);
				elem.getAttributes().setNamedItem(attribute);
			}
		}

		// exit debug trace
		if(trcfiner) {
			LOGGER.exiting(CLS, MTH, "notice link: " + notice.getLink());
		}
	}


	//
	// resolve references
	//

	/**
	 * resolve reference to Presentation DOM Element.
	 *
	 * @param ref Reference string, in flat Web Form style
	 *            <blockquote><pre>
	 *            [ title :: ] field_name [ occurrence ] [ ( .. path .. ) ]
	 *            [ alternative /] field_name [ occurrence ]
	 *            </pre></blockquote>
	 * @param cursor true if mapping the cursor, adjusts Element for that attribute
	 * @return corresponding Presentation DOM Element, null if not found
	 * @throws DOMException error accessing the DOM
	 */
	private final Element resolveReference (String ref, boolean cursor)
		throws DOMException
	{
		final String MTH = "resolveReference";

		// reference processing happens step-by-step:
		//   field -> panel -> layout/textarea
		String[] path = ref.split("/", -1);
		ResolveState rs = new ResolveState(path, 0, webform_root);

		// stop reference resolution when first point of divergence found
		boolean panel = resolveToPanel(rs);
		// Resolution stops at the first unmatched section, at a panel, or at the path end; only
		// the panel case continues into the layout.
		if(rs.isResolved() == false) {
			// if/when panel found, use relative reference to resolve in layout
			if(panel) {
				resolveInPanel(rs);
			}
		} else {
			// path was fully resolved; check for special handling (possibly reassign)
			boolean tracefine = LOGGER.isLoggable(Level.FINE);
			// Reassignment happens only after full resolution, and at most one of the cases below
			// applies.
			Node parent = rs.wfdom_element.getParentNode();
			if(parent != null) {
				if(PresDomElem.Option.elem.equals(parent.getNodeName())) {
					// reassign reference to/from alternative/occurrence
					if(cursor) {
						// move only cursor from alt to parent choice
						// (messages can be set directly onto the alternative)
						if(tracefine) {
							LOGGER.logp(Level.FINE, CLS, MTH, "reassigning cursor to grandparent choice");
						}
						// get the choice, and mark the path as done
						rs.updateState((Element) parent.getParentNode(), -1);
					} else {
						// move to the choice associated with the alternative
						Node choice = parent.getParentNode();
						if(choice != null &&
						   choice.getNodeType() == Node.ELEMENT_NODE &&
						   PresDomElem.Choice.elem.equals(choice.getNodeName()) ) {
							if(tracefine) {
								LOGGER.logp(Level.FINE, CLS, MTH, "reassigning missing choice to parent");
							}
							rs.updateState((Element) choice, -1);
						}
					}
				} else if(cursor == false && PresDomElem.Cabinet.elem.equals(rs.wfdom_element.getNodeName()) ) {
					// notice on a cabinet goes to its parent field
					if(parent.getNodeType() == Node.ELEMENT_NODE &&
					   PresDomElem.Field.elem.equals(parent.getNodeName()) ) {
						if(tracefine) {
							LOGGER.logp(Level.FINE, CLS, MTH, "reassigning missing cabinet to parent");
						}
						rs.updateState((Element) parent, -1);
					}
				} else if(cursor && ref.endsWith("]") == false &&
						  (PresDomElem.Field.elem.equals(parent.getNodeName()) ||
						   PresDomElem.Option.elem.equals(parent.getNodeName()) )) {
					// without an explicit occurrence, the cursor is attached
					// onto the field/option rather than one of its occurrences
					if(tracefine) {
						LOGGER.logp(Level.FINE, CLS, MTH, "reassigning cursor from occurrence to parent");
					}
					rs.updateState((Element) parent, -1);
				}
			}
		}

		if(LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CLS, MTH, "located " +
					(rs.isResolved() ? "fully" : String.valueOf(rs.path_position)) + ": " +
					rs.wfdom_element);
		}

		// When resolution stops early this is the deepest element matched so far, not null. A
		// reference matching nothing yields the root element, so the notice or cursor lands on the
		// nearest resolved ancestor.
		return rs.wfdom_element;
	}

	/**
	 * resolve sections until panel.
	 *
	 * @param rs state object, positioned at first scanned section
	 * @return true if Panel <tt>Element</tt> found, and
	 *              rs state object is positioned ON that location
	 */
	private final boolean resolveToPanel (ResolveState rs)
		throws DOMException
	{
		// Also false when already resolved at entry, so a resolved state is never rescanned.
		if(rs == null || rs.isResolved()) {
			return false;
		}

		// continue resolving, in order to find associated panel
		boolean panel = false;
		Element next = rs.wfdom_element;
		while(next != null && panel == false && rs.isResolved() == false) {
			// An empty section returns the current element, so the position advances without
			// moving. A null stops the loop and leaves the state on the last match.
			next = resolveRefSection(rs.wfdom_element, rs.getNextSection());
			if(next != null) {
				rs.updateState(next, 1);
				// Stops right after the panel section, leaving the position on the first section
				// to match inside the layout. A panel in last position leaves the path fully
				// resolved.
				panel = PresDomElem.Panel.elem.equals(next.getNodeName());
			}
		}

		return panel;
	}

	/**
	 * resolve panel to <tt>TextAreaControl</tt> field
	 * using path resolution state as remaining information.
	 *
	 * @param rs resolution state positioned on the panel
	 * @return true if iff <tt>Element</tt> found, and
	 *         rs state object is positioned ON that location
	 * @throws DOMException PresentationDOM has DOM-compliance error
	 */
	private final boolean resolveInPanel (ResolveState rs)
		throws DOMException
	{
		// debugging
		final String MTH = "resolveInPanel";

		if(rs == null || rs.isResolved()) {
			return false;
		}

		// once a panel is identified, look for its layout
		Element layout = PDOMHelper.getChildByName(rs.wfdom_element, PresDomElem.Layout.elem, 0);
		if(layout == null) {
			if(LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CLS, MTH, "no layout child");
			}
			return false;
		}

		// find the associated textarea element
		Element elem = resolveInLayout(rs, layout);
		boolean match = (elem != null);
		if(match) {
			// The match covered all remaining sections, so the path is marked fully resolved.
			rs.updateState(elem, -1);
		}

		return match;
	}

	/**
	 * find associated textarea control for given reference.
	 *
	 * @param rs reference state, positioned at interim
	 * @param layout layout element
	 * @return associated <tt>Element</tt>, null if not found
	 * @throws DOMException
	 */
	private final Element resolveInLayout (ResolveState rs, Element layout)
		throws DOMException
	{
		// debugging
		final String MTH = "resolveInLayout";

		boolean trcfiner = LOGGER.isLoggable(Level.FINER);
		if(trcfiner) {
			LOGGER.entering(CLS, MTH, new Object[] { rs, layout });
		}

		// loop through the layout children,
		// and find first textarea matching on relative ref
		Element elem = null;
		// Only direct textarea children count, and the first match wins over later ones with the
		// same relative reference.
		for(Node node = layout.getFirstChild(); node != null && elem == null; node = node.getNextSibling()) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				String name = node.getNodeName();
				if(PresDomElem.TextAreaControl.elem.equals(name)) {
					Element element = (Element) node;
					String relref = element.getAttribute(PresDomAttr.TextAreaRelRef.attr);
					if(trcfiner) {
						LOGGER.logp(Level.FINER, CLS, MTH, "textarea " + relref);
					}
					if(matchRelativeRef(rs, relref)) {
						elem = element;
					}
				}
			}
		}

		if(trcfiner) {
			LOGGER.exiting(CLS, MTH, elem);
		}

		return elem;
	}

	/**
	 * resolve reference section. Normal case is xx[ nn ];
	 * if xx is normal field, handle occurrence;
	 * otherwise ambiguous case where both field and alternative exist at this level.
	 *
	 * @param elem current reference prior to resolving this step
	 * @param section a single section of the field names separated by '/'
	 * @return single matching <tt>Element</tt>, null if unresolved / ambiguous
	 * @throws DOMException error accessing the DOM
	 */
	private final Element resolveRefSection (Element elem, String section)
		throws DOMException
	{
		// debugging
		final String MTH = "resolveRefSection";

		if(section == null || section.length() < 1) {
			return elem;
		}

		// A "#" section ends structural resolution here; such sections can only match through a
		// textarea relative reference.
		if(section.startsWith("#")) {
			// special identifiers are not resolved here
			return null;
		}

		boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

		String selectedoption = null;
		// Under a choice, only the option whose id equals the selected value as text is a
		// candidate. Without a selection nothing under the choice resolves.
		if(PresDomElem.Choice.elem.equals(elem.getNodeName())) {
			if(elem.hasAttribute(PresDomAttr.ChoiceSelected.attr) == false) {
				// do not want to make a choice decision...
				if(trcfinest) {
					LOGGER.logp(Level.FINEST, CLS, MTH, "choice without selection");
				}
				return null;
			}
			// only the selected option is considered
			selectedoption = elem.getAttribute(PresDomAttr.ChoiceSelected.attr);
		}

		// drop any title prefix
		int idx = section.indexOf("::");
		// The title prefix is cut before looking for "[", so "T::f[2]" becomes "f[2]" and idx
		// below refers to the shortened text.
		if(idx >= 0) {
			section = section.substring(idx+2);
		}

		// extract name and then occurrence (if exists)
		idx = section.indexOf('[');
		String name = idx < 0 ? section : section.substring(0, idx);
		if(trcfinest) {
			LOGGER.logp(Level.FINEST, CLS, MTH, "name = " + name);
		}
		String uqname = null;

		// also accept the name without its qualifier
		int nsend = name.lastIndexOf(':');
		// A qualified name "q:f" also matches a field named "f"; the part before the last colon is
		// not checked.
		if(nsend >= 0) {
			uqname = name.substring(nsend+1);
		} else {
			uqname = " "; // matches no field name
		}

		// loop through components looking for name match.
		// found entry is not safe until checked for Omit status and/or Occurrences.
		// save a list in case of select override and/or omit...
		List<Element> candidates = new ArrayList<Element>();
		for(Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if(PresDomElem.Field.elem.equals(node.getNodeName()) ||
				   (PresDomElem.Option.elem.equals(node.getNodeName()) && selectedoption != null &&
				    selectedoption.equals(element.getAttribute(PresDomAttr.OptionID.attr))) ) {
					String candidateName = element.getAttribute(PresDomAttr.FieldName.attr);
					if(name.equals(candidateName) || uqname.equals(candidateName)) {
						candidates.add(element);
					}
				}
			}
		}

		// check results
		if(candidates.isEmpty()) {
			if(trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "name not found");
			}
			return null;
		} else if(candidates.size() > 1) {
			// prefer non-empty for ambiguous...
			if(trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "have " + candidates.size() + " candidates, dropping omitted options");
			}
			for(Iterator<Element> iter = candidates.iterator(); iter.hasNext();) {
				Element element = iter.next();
				// hasChildNodes counts any child node, text included, so a candidate holding only
				// whitespace is kept.
				if(element.hasChildNodes() == false) {
					// safely remove at iterator position
					iter.remove();
				}
			}
		}

		// again check results
		if(candidates.isEmpty()) {
			// this is possible, since we dropped all empty candidates
			if(trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "no remaining candidate");
			}
			return null;
		} else if(candidates.size() > 1) {
			if(trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "name is ambiguous");
			}
			return null;
		}

		// finally have single target Element.
		// however, depends on contained occurrences...
		Element field = candidates.get(0);

		// A childless field ends this step whatever occurrence the section asked for.
		if(field.hasChildNodes() == false) {
			// no occurrences to resolve, use the field itself
			if(trcfinest) {
				LOGGER.logp(Level.FINEST, CLS, MTH, "found field without children, ignoring occurrence");
			}
			return field;
		}

		// have (one or more) occurrence(s), which need to resolve
		int occnum = 1;
		if(idx >= 0) {
			try {
				int idx2 = section.indexOf(']', idx+1);
				// Occurrence defaults to 1. "f[3]" gives 3, while "f[]", "f[x]" or a missing "]"
				// give 1. Zero or negative numbers parse and are looked up as they are.
				if(idx2 > idx+1) {
					occnum = Integer.parseInt(section.substring(idx+1, idx2));
				}
			} catch(NumberFormatException nfx) {
				// keep default occurrence
				if(LOGGER.isLoggable(Level.CONFIG)) {
					LOGGER.logp(Level.CONFIG, CLS, MTH, "bad occurrence in " + section);
				}
			}
		}

		if(trcfinest) {
			LOGGER.logp(Level.FINEST, CLS, MTH, "occ  = " + occnum);
		}

		if(occnum > 1) {
			// check that anything is displayed, default is 1
			int inuse = PDOMHelper.getAttrAsInt(field, PresDomAttr.OccUsed.attr, 1);
			if(inuse < occnum) {
				// no point in going further, default to overall field
				if(trcfinest) {
					LOGGER.logp(Level.FINEST, CLS, MTH, "occurrence not visible");
				}
				return field;
			}
		}

		// find desired occurrence element (within field)
		Element occurrence = null;
		for(Node node = field.getFirstChild(); node != null && occurrence == null; node = node.getNextSibling()) {
			if(isOccurrenceElement(node)) {
				Element element = (Element) node;
				// A child without occnum counts as occurrence 1, so a lone choice, alternative,
				// panel or cabinet child answers "[1]".
				int eoccnum = PDOMHelper.getAttrAsInt(element, PresDomAttr.OccNum.attr, 1);
				if(eoccnum == occnum) {
					occurrence = element;
				}
			}
		}

		// Null when no child carries that number; the caller then stays on the field's parent
		// rather than on the field.
		return occurrence;
	}

	/**
	 * check if node acts as an occurrence, ie. tree topology node.
	 *
	 * @param node to check
	 * @return true if element with an occurrence number attribute,
	 *         or a choice, alternative, panel or cabinet element
	 */
	protected boolean isOccurrenceElement (Node node) {
		if(node == null || node.getNodeType() != Node.ELEMENT_NODE) {
			return false;
		}
		Element element = (Element) node;
		if(element.hasAttribute(PresDomAttr.OccNum.attr)) {
			// any Element can have an OccNum attribute
			return true;
		}
		String name = element.getNodeName();
		return PresDomElem.Choice.elem.equals(name) ||
			   PresDomElem.Alternative.elem.equals(name) ||
			   PresDomElem.Panel.elem.equals(name) ||
			   PresDomElem.Cabinet.elem.equals(name);
	}

	/**
	 * match relative reference against current path location.
	 * The relative reference must cover all remaining path sections.
	 *
	 * @param rs path reference
	 * @param relref relative reference match relative to parent
	 * @return matches if true
	 */
	private final boolean matchRelativeRef (ResolveState rs, String relref) {
		final String MTH = "matchRelativeRef";

		// Within resolveInPanel the state is never resolved here, so an empty relative reference
		// does not match.
		if(relref == null || relref.length() < 1) {
			// match only if was fully resolved
			return rs.isResolved();
		} else if(rs.isResolved()) {
			// nothing left to match the relative reference against
			return false;
		}

		// Unlike the reference path, trailing empty sections are dropped here, so "f/g/" counts as
		// two sections.
		String[] rrsections = relref.split("/");
		// The relative reference must cover exactly the sections left after the panel. For
		// example, "p/f[2]/g" positioned after "p" leaves two, matched pairwise against "f[2]/g".
		boolean match = (rrsections.length == rs.path_sections.length - rs.path_position);
		for(int i = 0; match && i < rrsections.length; i++) {
			match = matchSection(rrsections[i], rs.path_sections[rs.path_position+i]);
		}

		if(LOGGER.isLoggable(Level.FINER)) {
			LOGGER.logp(Level.FINER, CLS, MTH, "match=" + match + " for " + relref);
		}

		return match;
	}

	/**
	 * match section names and occurrences.
	 *
	 * @param s1 relative reference string
	 * @param s2 rs path section
	 * @return true if match
	 */
	private final boolean matchSection (String s1, String s2) {
		final String MTH = "matchSection";

		// Identity covers two nulls; a single null never matches.
		if(s1 == s2) {
			return true;
		} else if(s1 != null && s1.equals(s2) == true) {
			return true;
		} else if(s1 == null || s2 == null) {
			return false;
		}

		// drop any title prefix
		int ns = s1.indexOf("::");
		if(ns >= 0) {
			s1 = s1.substring(ns+2);
		}
		ns = s2.indexOf("::");
		if(ns >= 0) {
			s2 = s2.substring(ns+2);
		}

		// extract name and then occurrence (if exists)
		char nameend = s1.startsWith("#") ? '(' : '[';
		int ne1 = s1.indexOf(nameend);
		int ne2 = s2.indexOf(nameend);

		String name1 = ne1 < 0 ? s1 : s1.substring(0, ne1);
		String name2 = ne2 < 0 ? s2 : s2.substring(0, ne2);

		if(name1.equals(name2) == false) {
			return false;
		}
		if(ne1 < 0 && ne2 < 0) {
			return true;
		} else if(nameend == '(') {
			// index is not compared for special identifiers
			return true;
		}

		char occend = nameend == '(' ? ')' : ']';

		int occ1 = 1;
		int occ2 = 1;
		if(ne1 >= 0) {
			try {
				int ie1 = s1.indexOf(occend, ne1+1);
				if(ie1 > ne1+1) {
					occ1 = Integer.parseInt(s1.substring(ne1+1, ie1));
				}
			} catch(NumberFormatException nfx) {
				if(LOGGER.isLoggable(Level.CONFIG)) {
					LOGGER.logp(Level.CONFIG, CLS, MTH, "bad index in s1: " + s1);
				}
			}
		}
		if(ne2 >= 0) {
			try {
				int ie2 = s2.indexOf(occend, ne2+1);
				if(ie2 > ne2+1) {
					occ2 = Integer.parseInt(s2.substring(ne2+1, ie2));
				}
			} catch(NumberFormatException nfx) {
				if(LOGGER.isLoggable(Level.CONFIG)) {
					LOGGER.logp(Level.CONFIG, CLS, MTH, "bad index in s2: " + s2);
				}
			}
		}
		return (occ1 == occ2);
	}


	//
	// our state
	//

	private static final String CURSOR_POSITION_ID = "dnqcp";

	private final PresentationDOM pres_dom;

	private final Element webform_root;

	private ArrayList<ProblemNotice> mapped_notices;


	/**
	 * path resolution state: path sections, current position and current element.
	 */
	private static final class ResolveState {
		private final String[] path_sections;
		private int path_position;
		private Element wfdom_element;

		ResolveState (String[] path, int pos, Element elem) {
			path_sections = path;
			path_position = pos;
			wfdom_element = elem;
		}

		final boolean isResolved () {
			return path_position >= path_sections.length;
		}

		final String getNextSection () {
			return isResolved() ? null : path_sections[path_position];
		}

		/**
		 * @param elem new current element
		 * @param steps sections consumed; negative marks the path as fully resolved
		 */
		final void updateState (Element elem, int steps) {
			wfdom_element = elem;
			// Integer.MAX_VALUE puts the position past any path length, so isResolved holds, later
			// steps stop and the log reports "fully".
			path_position = steps < 0 ? Integer.MAX_VALUE : path_position + steps;
		}

		final ResolveState copyState () {
			return new ResolveState(path_sections, path_position, wfdom_element);
		}
	}
}
