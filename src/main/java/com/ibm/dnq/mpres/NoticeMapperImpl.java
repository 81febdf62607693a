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
 * General-purpose notice mapper; virtually all of the real work is done in the
 * protected implementation methods. This mapper is the default for many
 * presentation formats but may not be the best choice for some options. In
 * particular, cursor mapping is always done in general code, which may be
 * inadequate for a specific format with a finer-grained identification scheme.
 *
 */
public final class NoticeMapperImpl {
    /**
     * Class name; for tracing.
     */
    private static final String CLS = NoticeMapperImpl.class.getName();
    /**
     * Base logger; all messages issued to this logger.
     */
    private final static Logger LOGGER = Logger.getLogger(CLS);
    /**
     * Cursor position identifier; this is copied to the WFDOM so that the
     * cursor mapper phase can relocate the cursor.
     */
    private static final String CURSOR_POSITION_ID = "dnqcp";
    /**
     * Presentation DOM being manipulated; final to ensure visibility and
     * immutability following construction.
     */
    private final PresentationDOM pres_dom;
    /**
     * WFDOM root element; all paths are relative to this, so it is consistent
     * across all instances for a given definition. Cached here for faster
     * access.
     */
    private final Element webform_root;
    /**
     * Presentation notices; initially taken from pres_dom, new ones added and
     * ultimately returned from getNotices().
     * Allocated lazily, by the constructor or by the first addition (mapNotices).
     */
    private ArrayList<ProblemNotice> mapped_notices;

    /**
     * Construct an instance.
     *
     * @param pdom Midway DOM being navigated in, etc.
     *
     * @throws DOMException if anything is wrong with the WFDOM.
     * @throws LocException the mandatory root element is missing
     */
    public NoticeMapperImpl(PresentationDOM pdom) throws DOMException,
            LocException {
        // Constructor does enough so that getNotices can return something.
        pres_dom = pdom;
        // The root is the "webform" child of the document, and every reference is resolved below
        // it. Construction fails here rather than leaving a null root for later resolution.
        webform_root = PDOMHelper.getChildByName(pdom.getDocument(),
                "webform", 0);
        if (webform_root == null) {
            throw new LocException(MsgPresMessages.PDOM_NODE_MISSING_2,
                    new Object[]{"webform", pdom.getDocument()});
        }

        // Allocate the list and seed it with the notices from the DOM.
        List<? extends ProblemNotice> initial = pres_dom.getNotices();
        // With no initial notices the list stays null until mapNotices adds some, and getNotices
        // covers that case. The copy keeps additions out of the DOM's own list, which may be
        // unmodifiable.
        if (!initial.isEmpty()) {
            // Use our copy to avoid messing with the original.
            mapped_notices = new ArrayList<>(initial);
        }
    }

    /**
     * Returns the problem notices; initially these are the problem notices from
     * the presentation DOM, then more are added as mapping proceeds.
     *
     * @return Unmodifiable list of notices, could be empty.
     */
    public final List<? extends ProblemNotice> getNotices() {
        List<ProblemNotice> result = null;
        // Null means nothing has been seeded or added yet, and an empty list spares callers a null
        // check. The wrapper is a live view, so notices added later by mapNotices show up in a
        // list fetched earlier.
        if (mapped_notices == null) {
            // Someone fetched notices before any were allocated.
            result = Collections.emptyList();
        } else {
            // Put it in an unmodifiable wrapper to prevent
            // accidental removal of notices from the DOM.
            result = Collections.unmodifiableList(mapped_notices);
        }
        return result;
    }

    /**
     * Map the given notices by adding them to the PDOM, in order of
     * occurrence.
     *
     * @param notices New notices, if any.
     *
     * @throws DOMException if anything is wrong with the WFDOM.
     */
    public final void mapNotices(List<ProblemNotice> notices)
            throws DOMException {
        // Avoid allocating anything if there's nothing to do.
        if (notices == null || notices.isEmpty()) {
            // A null or empty batch leaves both the notice list and the DOM untouched, even when
            // the list is still null.
            return;
        }

        // Process any wfdom elements for which we have new notices.
        if (mapped_notices == null) {
            // Sized for the incoming batch. The other branch makes room for the existing notices
            // plus the batch.
            mapped_notices = new ArrayList<>(notices.size());
        } else {
            // Eliminate resize operations.
            mapped_notices.ensureCapacity(mapped_notices.size() +
                    notices.size());
        }

        // Notices are handled in list order, and each is appended before its ID is built. IDs are
        // therefore 1-based positions in the combined list. Example: with 3 seeded notices, the
        // first new notice becomes "dnqwfn4". Seeded notices get no ID here.
        for (ProblemNotice problem : notices) {
            // First order of business is to put it in the list; the
            // position is used to generate an identifier.
            mapped_notices.add(problem);

            // Generate an ID since we have one place to find them all. The
            // link value is used to tie the notice to the element.
            String id = "dnqwfn" + mapped_notices.size();
            // Every new notice gets an ID, even one that ends up tied to no element.
            problem.setIdent(id);

            // An explicit field reference wins; the link is consulted as an anchor key only when
            // there is no reference.
            String ref = problem.getFieldReference();
            if (ref == null && problem.getLink() != null) {
                // No explicitly stored reference, try to find an anchor.
                Anchor anc = Anchor.forKey(problem.getLink());
                if (anc != null) {
                    String shref = pres_dom.getMetadata().getAnchor(anc);
                    ref = pres_dom.getMetadata().toRef(shref);
                    // The anchor has no metadata path, so the link is cleared. The notice then
                    // reaches the test below with no reference and stays untied.
                    if (ref == null) {
                        // Anchor set, but doesn't have corresponding (MDC)
                        // path to field. Remove anchor related to misssing
                        // field.
                        problem.setLink(null);
                    }
                } // if no anchor, then no reference/field either.
            }

            // Null and empty references both leave the notice unmapped. Its link is then whatever
            // it had before, or null if cleared above.
            if (ref != null && ref.length() > 0) {
                // Can attempt to resolve. If successful, tie notice to region.
                problem.setLink(id);
                mapNotice(ref, problem);
            }
        }
    }

    /**
     * Map the cursor to the given position; this implementation simply
     * resolves the reference relative to the WFDOM, and tags the element.
     * If the element already carries a notice ID, that ID is used as the
     * cursor position.
     *
     * @param ref Reference to process; may be null or empty.
     *
     * @return Final cursor position location identifier, or null if none set.
     *
     * @throws DOMException if the requested position is outside the document.
     */
    public final String mapCursor(String ref) throws DOMException {
        final String methodName = "mapCursor";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, methodName, ref);
        }

        // Go fail fast here if there isn't a position.
        if (ref == null || ref.length() < 1) {
            if (trcfiner) {
                LOGGER.exiting(CLS, methodName, "no cursor position");
            }
            // Null and empty references return before any DOM lookup, so no "cursor" attribute is
            // written.
            return null;
        }

        // Resolve the element in the WFDOM so we can tag it.
        Element elem = resolveReference(ref, true);
        // There is no element to tag, so no cursor position is reported and the DOM is unchanged.
        if (elem == null) {
            // Presumably, there isn't a usable position now.
            if (trcfiner) {
                LOGGER.exiting(CLS, methodName, "no element found");
            }
            return null;
        }

        // Find or assign a position; if any of the error notices has
        // an identifier, then use it. If there isn't any suitable
        // identifier handy, fall back to a synthetic one.
        String id = null;
        // An element already tagged by mapNotice carries a notice ID in "error". Reusing it puts
        // the cursor on that notice, and no "cursor" attribute is added. Only untagged elements
        // get the fixed "dnqcp" value, so repeated calls can put that value on several elements.
        if (elem.hasAttribute("error")) {
            id = elem.getAttribute("error");
        } else {
            // Nothing tagged it yet, so tag it with the synthetic one.
            id = CURSOR_POSITION_ID;
            // The attribute comes from the presentation document because the DOM only accepts
            // attribute nodes created by the document that owns the element.
            Attr attr = pres_dom.getDocument().createAttribute(
                    "cursor");
            attr.setValue(id);
            elem.getAttributes().setNamedItem(attr);
        }

        if (trcfiner) {
            LOGGER.exiting(CLS, methodName, id);
        }
        return id;
    }

    /**
     * Map the given notice.
     *
     * @param ref     Notice reference from the notice list, already fetched.
     * @param notice  Notice itself, for adding the link.
     *
     * @throws DOMException if anything is wrong with the reference.
     */
    protected void mapNotice(String ref, ProblemNotice notice)
            throws DOMException {
        final String methodName = "mapNotice";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);
        if (trcfiner) {
            LOGGER.entering(CLS, methodName, new Object[]{ref, notice});
        }

        // Notices use the non-cursor heuristics: content under an option moves to an enclosing
        // choice, and a cabinet inside a field moves to the field.
        Element elem = resolveReference(ref, false);
        // This is the link mapNotices just set: "dnqwfn" plus the notice's position.
        String id = notice.getLink();
        if (elem != null) {
            // The first notice on an element wins, and later notices take its ID as their link, so
            // several notices share one element and one ID. Example: if "dnqwfn2" tagged the
            // element first, notice 5 is relinked to "dnqwfn2". With no element found, the notice
            // keeps its own ID as link, though nothing in the DOM carries it.
            if (elem.hasAttribute("error")) {
                // Something is already marked with this error; use color.
                notice.setLink(elem.getAttribute("error"));
            } else {
                // We are first; use our id as the color.
                Attr attr = pres_dom.getDocument().createAttribute("error");
                attr.setValue(id);
                elem.getAttributes().setNamedItem(attr);
            }
        }
        
        if (trcfiner) {
            LOGGER.exiting(CLS, methodName, "notice link: " + notice.getLink());
        }
    }

    /**
     * Resolve the reference relative to the WFDOM; amazingly complex, of
     * course. Even in ideal circumstances. Returns the most specific element
     * that could be resolved, starting from the root.
     * The webform element is the root, and never occurs in the reference.
     *
     * @param ref Reference to process; presumably, there's at least one section.
     * @param cursor Look for a cursor position, impacing some heuristics.
     *
     * @return Element where notice should be tied.
     *
     * @throws DOMException if anything is wrong with the reference.
     *
     * @see #mapCursor
     * @see #mapNotice
     */
    private final Element resolveReference(String ref, boolean cursor)
            throws DOMException {
        final String methodName = "resolveReference";

        // Prep for working on this reference: sections to process, and current
        // WFDOM element being navigated in.
        String[] path = ref.split("/", -1);
        // The limit -1 keeps trailing empty sections, so "p/f/" splits to ["p", "f", ""].
        // resolveRefSection passes empty sections without moving. Navigation starts at the webform
        // root, which never appears in the reference.
        ResolveState rs = new ResolveState(path, 0, webform_root);

        // Hunt down the panel where the field should reside. Nothing
        // contained directly in the webform element.
        boolean panel = resolveToPanel(rs);

        // Locate the field, occurrence, or most specific element for which we
        // have any white fuzzies...
        if (!rs.isResolved()) {
            // With a panel reached, all remaining sections are matched at once against the relref
            // of the layout's textareas. Without a panel, the deepest element matched so far is
            // returned, which may be the root.
            if (panel) {
                // Looks we need to lookup a field directly in the layout.
                resolveInPanel(rs);
            } // else no panel: webform's child should be a panel; if not,
                  // we can only assume the webform node was modified, and the
                  // "fix" is to leave it at the root.
        } else {
            // Path has been fully resolved, but there are heuristics when
            // it comes time to tag something with an error.
            boolean tracefine = LOGGER.isLoggable(Level.FINE);
            // Every adjustment below passes -1 to updateState, so the state stays resolved and
            // only the element changes. The branches are exclusive: content under an option never
            // gets the cabinet or occurrence rules.
            Node parent = rs.wfdom_element.getParentNode();
            if (parent != null) {
                if ("option".equals(parent.getNodeName())) {
                    if (cursor) {
                        // Use the grandparent if a choice option is in error,
                        // because the option itself isn't very visible. That's
                        // only for cursor positioning; leave notice tagged on
                        // the option itself.
                        if (tracefine) {
                            LOGGER.logp(Level.FINE, CLS, methodName,
                                    "reassigning cursor to grandparent choice");
                        }
                        // Cursor only: the option's parent is taken whatever its name.
                        rs.updateState((Element) parent.getParentNode(), -1);
                    } else {
                        // Absent choice is a problem that we can identify in
                        // general code; we won't try to reassign notice unique
                        // to one choice option to all of them.
                        Node choice = parent.getParentNode();
                        // For notices, the target moves only when the option's parent is a
                        // "choice" element; otherwise the notice stays on the resolved element.
                        if (choice != null && choice.getNodeType() == Node.ELEMENT_NODE &&
                                "choice".equals(choice.getNodeName())) {
                            if (tracefine) {
                                LOGGER.logp(Level.FINE, CLS, methodName,
                                        "reassigning missing choice to parent");
                            }
                            rs.updateState((Element) choice, -1);
                        }
                    }
                } else if (!cursor && "cabinet".equals(rs.wfdom_element.getNodeName())) {
                    // Cabinets nested in a field are tagged on the field.
                    if (parent.getNodeType() == Node.ELEMENT_NODE &&
                            "field".equals(parent.getNodeName())) {
                        if (tracefine) {
                            LOGGER.logp(Level.FINE, CLS, methodName,
                                    "reassigning missing cabinet to parent");
                        }
                        // Only notices move from a cabinet to its field; the cursor stays on the
                        // cabinet.
                        rs.updateState((Element) parent, -1);
                    }
                } else if (cursor && !ref.endsWith("]") &&
                        ("field".equals(parent.getNodeName()) ||
                         "option".equals(parent.getNodeName()))) {
                    // In order to position the cursor at a particular occurrence,
                    // all occurrences need to have an 'occnum' attribute which may
                    // not always be true. That's ok if there's only one visible
                    // occurrence. Since the reference names no occurrence,
                    // and we have a field/option parent, we need to tag up
                    // one level.
                    if (tracefine) {
                        LOGGER.logp(Level.FINE, CLS, methodName,
                                "reassigning cursor from occurrence to parent");
                    }
                    // A trailing "]" means the reference named an occurrence, and the cursor stays
                    // on it. Example: "p/f" resolving to an occurrence under field f moves to f,
                    // while "p/f[2]" stays on the occurrence.
                    rs.updateState((Element) parent, -1);
                }
            }
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            // path_position is printed only when unresolved, since once resolved it may hold
            // Integer.MAX_VALUE.
            LOGGER.logp(Level.FINE, CLS, methodName, "located " +
                    (rs.isResolved() ? "fully" : rs.path_position) + ": " +
                    rs.wfdom_element);
        }
        return rs.wfdom_element;
    }

    /**
     * Move the navigation up to the next panel if necessary. The state is
     * already initialized.
     *
     * @param rs State to advance
     *
     * @return Must return true for stuff to be in a panel.
     *
     * @throws DOMException propagated trouble.
     */
    private final boolean resolveToPanel(ResolveState rs)
            throws DOMException {
        // A null or resolved state reports no panel and is left alone.
        if (rs == null || rs.isResolved())
            return false;

        boolean panel = false;
        Element next = rs.wfdom_element;
        // Descends one section per matched child until a "panel" element is reached, the sections
        // run out, or a section fails. On failure the state keeps the last matched element and
        // position. Example: for "g/h", if "g" resolves to a field occurrence that is a "panel"
        // element, the loop stops at position 1, leaving "h" for the layout.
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
     * Resolve a field by looking in the panel's layout.
     *
     * @param rs  State with the current element (panel) to navigate under.
     *
     * @returns  True if field resolved.
     *
     * @throws DOMException propagated trouble, such as unexpected child
     *                      elements, etc.
     */
    private final boolean resolveInPanel(ResolveState rs)
            throws DOMException {
        final String methodName = "resolveInPanel";

        if (rs == null || rs.isResolved()) 
            return false;

        // Find the layout and resolve in it.
        Element layout = PDOMHelper.getChildByName(rs.wfdom_element, "layout", 0);
        // Without a layout the state stays on the panel, and resolveReference returns the panel.
        if (layout == null) {
            // No layout, no task to perform.
            if (LOGGER.isLoggable(Level.FINER)) {
                LOGGER.logp(Level.FINER, CLS, methodName, "no layout child");
            }
            return false;
        }

        Element elem = resolveInLayout(rs, layout);
        boolean match = elem != null;
        if (match) {
            // A textarea match consumes all remaining sections at once.
            rs.updateState(elem, -1); // fully resolved
        }
        return match;
    }

    /**
     * Look for a textarea whose relative reference matches the remaining
     * sections of the state.
     *
     * @param rs  State to use when testing for match; not modified.
     * @param layout Layout in which we're looking.
     *
     * @return  Element that should receive notice, if any.
     *
     * @throws DOMException if a child of the layout is an unexpected type.
     */
    private final Element resolveInLayout(ResolveState rs, Element layout)
            throws DOMException {
        final String methodName = "resolveInLayout";
        boolean trcfiner = LOGGER.isLoggable(Level.FINER);

        if (trcfiner) {
            LOGGER.entering(CLS, methodName, new Object[]{rs, layout});
        }

        Element elem = null;
        // Only direct element children of the layout are examined. The first textarea whose relref
        // matches wins, and later ones are never tested.
        for (Node n = layout.getFirstChild(); n != null && elem == null;
             n = n.getNextSibling()) {
            // We only care about textareas; the rest are content like labels.
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String name = n.getNodeName();
                if ("textarea".equals(name)) {
                    Element e = (Element) n;
                    // A missing relref reads as an empty string. That matches only a resolved
                    // state, and callers pass unresolved ones, so such textareas never match.
                    String relref = e.getAttribute("relref");
                    if (trcfiner) {
                        LOGGER.logp(Level.FINER, CLS, methodName, "textarea " + relref);
                    }

                    // Match the remaining sections against the textarea's
                    // relative reference.
                    if (matchRelativeRef(rs, relref)) {
                        elem = e;
                    }
                }
            }
        }

        if (trcfiner) {
            LOGGER.exiting(CLS, methodName, elem);
        }
        return elem;
    }

    /**
     * Look a reference section in the context of the current one.
     *
     * @param elem    Current element whose children are searched.
     * @param section Reference section to resolve.
     *
     * @return  Element that matches the section, if any.
     *
     * @throws DOMException propagated trouble; parent and section cannot be
     *         examined to a consistent evaluation.
     */
    private final Element resolveRefSection(Element elem, String section)
            throws DOMException {
        // A null or empty section returns the current element, so resolveToPanel still advances
        // one position without moving; this is how empty sections from "a//b" are passed. A "#"
        // section never resolves here.
        final String methodName = "resolveRefSection";

        // Must have a section to lookup.
        if (section == null || section.length() < 1) 
            return elem;
        // Can't cope with this, and would have to be final section anyhow
        if (section.startsWith("#")) 
            return null;

        // Fetch the tie-breaker for identifying duplicate identifiers.
        boolean trcfinest = LOGGER.isLoggable(Level.FINEST);
        String selectedoption = null;
        // Under a choice, only the option whose "opt" equals "chosen" is searched, and a choice
        // without "chosen" fails the section. Field children are searched either way.
        if ("choice".equals(elem.getNodeName())) {
            if (!elem.hasAttribute("chosen")) {
                // Either editor errors or an actual broken reference.
                if (trcfinest) {
                    LOGGER.logp(Level.FINEST, CLS, methodName, "choice without selection");
                }
                return null;
            }
            selectedoption = elem.getAttribute("chosen");
        }
        
        // Identifiers have a module and identifier separated by "::", so we
        // need to discern only the local name of the element (field, etc.).
        int idx = section.indexOf("::");
        // Example: "mod::pkg:fld[3]" becomes "pkg:fld[3]" here. The name is then "pkg:fld", uqname
        // "fld", and the occurrence 3.
        if (idx >= 0) {
            // Only keep the field name past the "::" delim.
            section = section.substring(idx + 2);
        }

        // Deconstruct section to find name and occurrence. Note the loose
        // definition; we are not to ensure validity of the complete structure.
        idx = section.indexOf('[');
        // idx now indexes the stripped section and is reused below to read the occurrence.
        String name = idx < 0 ? section : section.substring(0, idx);
        if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, methodName, "name = " +  name);
        }

        // Extract the unqualified name, used for cabinets and packages.
        String uqname = null;
        int nsend = name.lastIndexOf(':');
        if (nsend >= 0) {
            uqname = name.substring(nsend + 1);
        } else {
            // With no ":", the unqualified name is a single space, so only the full name can match
            // a name attribute other than " ".
            uqname = " ";
        }

        // Look for the field(s) with a matching name attribute.
        List<Element> candidates = new ArrayList<>();
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) n;
                if ("field".equals(n.getNodeName()) || ("option".equals(n.getNodeName()) &&
                        selectedoption != null && selectedoption.equals(e.getAttribute("opt"))
                    )) {
                    String cn = e.getAttribute("name");
                    // Either the qualified or the unqualified name may match. Two children hit by
                    // different names count as duplicates.
                    if (name.equals(cn) ||
                            uqname.equals(cn)) {
                        // We have a match; for now, just remember, because we
                        // still need to break ties.
                        candidates.add(e);
                    }
                }
            }
        }

        // Our next target depends on the number of candidates found: none is
        // bad, more than one is worse yet, but one is fine.
        if (candidates.isEmpty()) {
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, methodName, "name not found");
            }
            return null;
        } else if (candidates.size() > 1) {
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, methodName, "have " +
                        candidates.size() +
                        " candidates, dropping omitted options");
            }
            // Filter out omitted options, which means throw out anything
            // without a child. What remains is either one (likely), or
            // the ambiguity persists.
            Iterator<Element> iter = candidates.iterator();
            while (iter.hasNext()) {
                Element e = iter.next();
                // Childless candidates are dropped only when there are several; a single childless
                // candidate is still accepted below.
                if (!e.hasChildNodes()) {
                    iter.remove();
                }
            }
        }

        if (candidates.isEmpty()) {
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, methodName, "no remaining candidate");
            }
            return null;
        } else if (candidates.size() > 1) {
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, methodName, "name is ambiguous");
            }
            // Ambiguity fails the section rather than picking one, so navigation stops at the
            // parent.
            return null;
        }

        // Now, the clues to the occurrence...
        Element field = candidates.get(0);
        // A childless field is returned whatever occurrence was asked for.
        if (!field.hasChildNodes()) {
            // The field was found, but has no children, so there is no
            // occurrence to look for.
            if (trcfinest) {
                LOGGER.logp(Level.FINEST, CLS, methodName, "found field without children, " +
                        "ignoring occurrence");
            }
            return field;
        }

        // Extract occurrence as a 1-based value; missing or non-numeric
        // values imply occ 1.
        int occnum = 1;
        // Example: "f" and "f[]" give 1, and "f[x]" logs and gives 1. "f[0]" gives 0, which skips
        // the visibility check and matches only an occurrence whose occnum is 0.
        if (idx >= 0) {
            try {
                int idx2 = section.indexOf(']', idx + 1);
                if (idx2 > idx + 1) {
                    occnum = Integer.parseInt(section.substring(idx + 1, idx2));
                }
            } catch (NumberFormatException nfx) {
                // The occurrence is specified but doesn't make sense.
                if (LOGGER.isLoggable(Level.CONFIG)) {
                    LOGGER.logp(Level.CONFIG, CLS, methodName, "bad occurrence in " + section);
                }
            }
        }
        if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, methodName, "occ  = " +  occnum);
        }

        // Check that the occurrence is at least vaguely possible.
        if (occnum > 1) {
            // occused is read with 1 as the default. Asking beyond the used occurrences ties to
            // the field instead of failing. Example: with occused 2, "f[3]" returns the field.
            int inuse = PDOMHelper.getAttrAsInt(field, "occused", 1);
            if (inuse < occnum) {
                // Presume matching notice goes on field as a whole if occ
                // is not visible.
                if (trcfinest) {
                    LOGGER.logp(Level.FINEST, CLS, methodName, "occurrence not visible");
                }
                return field;
            }
        }

        // Scan for an occurrence; that's any child element tagged
        // as an occurrence.
        Element occurrence = null;
        // The first occurrence element whose occnum matches wins, whatever its position. Choice,
        // strucalt, panel or cabinet children without occnum count as occurrence 1. No match
        // returns null and stops navigation.
        for (Node n = field.getFirstChild(); n != null && occurrence == null;
             n = n.getNextSibling()) {
            if (isOccurrenceElement(n)) {
                Element e = (Element) n;
                // Missing "occnum" is treated as occurrence 1.
                int eoccnum = PDOMHelper.getAttrAsInt(e, "occnum", 1);
                // Occurrence number is always taken from the 'occnum'
                // attribute instead of relying on element's index.
                if (eoccnum == occnum) {
                    occurrence = e;
                }
            }
        }

        // Null if no matching occurrence was found.
        return occurrence;
    }

    /**
     * Auxilliary method for resolveRefSection; determine if an element is
     * an occurrence of the field. Based on an attribute, except for choices,
     * strucalts, panels and cabinets, which are discerned by element name.
     * This method is protected so that subclasses may extend the view of an
     * occurrence.
     *
     * @param n Child node of the field to examine.
     *
     * @return True if this node is an element tagged as an occurrence, or
     * is one of the element types treated as an occurrence.
     *
     * @see #resolveRefSection
     */
    protected boolean isOccurrenceElement(Node n) {
        // Text and other non-element nodes are never occurrences. An "occnum" attribute makes any
        // element an occurrence, whatever its name.
        if (n != null && n.getNodeType() == Node.ELEMENT_NODE) {
            Element e = (Element) n;
            if (e.hasAttribute("occnum")) {
                // Tagged as an occurrence.
                return true;
            } else {
                String name = e.getNodeName();
                return "choice".equals(name) || "strucalt".equals(name) ||
                        "panel".equals(name) ||
                        "cabinet".equals(name);
            }
        } else {
            return false; // Not an element.
        }
    }

    /**
     * Identify an item with a relative reference. The relative reference must
     * have exactly as many sections as remain unresolved in the state, and
     * each section must match.
     *
     * @param rs        State to use; not modified.
     * @param relref    Relative reference to match.
     *
     * @return True if reference can be resolved based on given state.
     */
    private final boolean matchRelativeRef(ResolveState rs, String relref) {
        final String methodName = "matchRelativeRef";

        // An empty relref matches only when no section is left; any remaining section needs a
        // non-empty relref.
        if (relref == null || relref.length() < 1) {
            return rs.isResolved();
        } else if (rs.isResolved()) {
            return false;
        }

        // Break out sections to compare and match, iterating down to the leaf
        String[] rrsections = relref.split("/");
        // The counts must be equal, so a relref never matches just a prefix of the remaining
        // sections. Unlike the path split, this split drops trailing empty sections: "f/" gives
        // ["f"]. Example: remaining ["f", "g[2]"] matches relref "f/g[2]" but not "g[2]".
        boolean match = rrsections.length == (rs.path_sections.length - rs.path_position);

        // Match each section; could be reference to panel itself
        for (int i = 0; match && i < rrsections.length; ++i) {
            match = matchSection(rrsections[i], rs.path_sections[rs.path_position + i]);
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.logp(Level.FINER, CLS, methodName, "match=" + match + " for " + relref);
        }
        return match;
    }

    /**
     * Do the sections match? The parameters are compared by the names before
     * the occurrence suffix, and with the occurrence suffix if present.
     *
     * @param s1 Relative reference section
     * @param s2 Parsed reference section
     *
     * @return True if sections match.
     *
     * @see #matchRelativeRef
     */
    private final boolean matchSection(String s1, String s2) {
        final String methodName = "matchSection";

        if (s1 == s2 || (s1 != null && s1.equals(s2))) {
            // Identical values match trivially.
            return true;
        } else if (s1 == null || s2 == null) {
            // Mismatch if only one is null.
            return false;
        } else {
            // Need to break down and compare parts. Start by dropping
            // everything to the left of "::" in both sections.
            int ns = s1.indexOf("::");
            // Module prefixes are dropped on both sides, so "mod::f" and "f" compare equal.
            if (ns >= 0) {
                s1 = s1.substring(ns + 2);
            }
            ns = s2.indexOf("::");
            if (ns >= 0) {
                s2 = s2.substring(ns + 2);
            }

            // Compare the name sections, instances first
            char nameend = s1.startsWith("#") ? '(' : '[';
            int ne1 = s1.indexOf(nameend);
            int ne2 = s2.indexOf(nameend);
            String name1 = ne1 < 0 ? s1 : s1.substring(0, ne1);
            String name2 = ne2 < 0 ? s2 : s2.substring(0, ne2);
            // Names must match exactly after prefix removal. A "pkg:" qualifier is not stripped
            // here, unlike in resolveRefSection.
            if (!name1.equals(name2)) {
                return false;
            }
            // Names match, but maybe there aren't occurrences
            if (ne1 < 0 && ne2 < 0) {
                return true;
            }

            // "#" sections match on name alone, whatever is inside the parentheses.
            if (nameend == '(') {
                return true; // Trivial match for elements
            }
            char occend = nameend == '(' ? ')' : ']';
            // Both default to 1, so "f", "f[]", "f[1]" and "f[x]" all match each other. "f[2]"
            // matches only a suffix that parses to 2.
            int occ1 = 1;
            int occ2 = 1;

            // Extract occurrence as a 1-based value; missing or non-numeric
            // values imply occ 1.
            if (ne1 >= 0) {
                try {
                    int ie1 = s1.indexOf(occend, ne1 + 1);
                    if (ie1 > ne1 + 1) {
                        occ1 = Integer.parseInt(s1.substring(ne1 + 1, ie1));
                    }
                } catch (NumberFormatException nfx) {
                    if (LOGGER.isLoggable(Level.CONFIG)) {
                        LOGGER.logp(Level.CONFIG, CLS, methodName, "bad index in s1: " + s1);
                    }
                }
            }
            if (ne2 >= 0) {
                try {
                    int ie2 = s2.indexOf(occend, ne2 + 1);
                    if (ie2 > ne2 + 1) {
                        occ2 = Integer.parseInt(s2.substring(ne2 + 1, ie2));
                    }
                } catch (NumberFormatException nfx) {
                    if (LOGGER.isLoggable(Level.CONFIG)) {
                        LOGGER.logp(Level.CONFIG, CLS, methodName, "bad index in s2: " + s2);
                    }
                }
            }

            // Finally, compare the occurrences; name matched already.
            return occ1 == occ2;
        }
    }

    /**
     * State to maintain while resolving references: the sections of the
     * reference, the position reached in them, and the WFDOM element reached.
     */
    private static final class ResolveState {
        /**
         * Sections to process, split from a relative reference string with
         * the "/" separator.
         */
        private final String[] path_sections;
        /**
         * Index into sections where our navigation has put us. This could
         * advance beyond the section array, which indicates that we have
         * finished navigating.
         */
        private int path_position;
        /**
         * Element from which navigating could continue. Presumably not null
         * in normal operation...
         */
        private Element wfdom_element;

        /**
         * Construct an instance,, setting the members.
         *
         * @param path  Sections to navigate into.
         * @param pos   Initial position within sections.
         * @param elem  Initial element.
         */
        ResolveState(String[] path, int pos, Element elem) {
            path_sections = path;
            path_position = pos;
            wfdom_element = elem;
        }

        /**
         * Are there any more sections? If so, we're not finished yet.
         *
         * @return  True if there aren't any more sections to process.
         */
        final boolean isResolved() {
            return path_position >= path_sections.length;
        }

        /**
         * Get the next section, the first one that hasn't been processed yet.
         *
         * @return Next unresolved section string, or null if resolved.
         */
        final String getNextSection() {
            // Once resolved this is null, which resolveRefSection treats like an empty section,
            // returning the current element.
            return isResolved() ? null : path_sections[path_position];
        }

        /**
         * Update the state to indicate progress.
         *
         * @param elem  New element in which to continue navigation.
         * @param steps Number of sections to advance, or -1 to fully resolve.
         */
        final void updateState(Element elem, int steps) {
            wfdom_element = elem;
            // -1 jumps to Integer.MAX_VALUE, so isResolved holds however many sections exist.
            // Callers check isResolved before adding steps, since adding to that value would wrap
            // to a negative position.
            path_position = steps < 0 ? Integer.MAX_VALUE : path_position + steps;
        }

        /**
         * Copies the state for a scratch resolution. Always returns a new
         * instance.
         *
         * @return Copy of state.
         */
        final ResolveState copyState() {
            return new ResolveState(path_sections, path_position, wfdom_element);
        }
    }
}
