/*
 * Walks a presentation DOM recursively and writes classic HTML markup for it through a
 * ClassicFragments writer. generateMarkup first sets the per-run state: the view flags, a map from
 * problem link to notice, the fragment writer and a fresh panel builder. It then walks from the
 * document node, dispatching each recognized element name to a visit method before its children
 * and a leave method after them. The visit methods return context objects (field, occurrence,
 * choice, panel) that the children receive as their entry context and that the matching leave call
 * gets back. Panel layouts are collected in the panel builder and written as table rows and cells
 * before section, sequence, choice, option or warning markup and at the end of the root, so panel
 * output stays in document order.
 */
package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.FormField;
import com.ibm.dnq.mpres.MarkupGenerator;
import com.ibm.dnq.mpres.MarkupTarget;
import com.ibm.dnq.mpres.MsgPresMessages;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.PDOMHelper;
import com.ibm.dnq.mpres.PresentationDOM;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.ViewMode;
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
 * Generate &apos;classic&apos; Web Access presentation using the MuGenVisitor API.
 * Implements MarkupGenerator.
 */
public final class ClassicMuGenImpl implements MarkupGenerator, MuGenVisitor
    {
    private static final String CLS = ClassicMuGenImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    // node types handled by the walker, identified by element name
    protected static enum PDNodeType
        {
        /**
         * UNKNOWN marks nodes whose subtree is skipped; DOCUMENT is set from the node type rather
         * than a name, so it has no entry in the name map.
         */
        UNKNOWN, DOCUMENT, ROOT, TITLE, FIELD, OPTION, CHOICE, ALTERNATIVE, PANEL, CABINET;
        }

    // mapping of element and node types
    private static final Map<String, PDNodeType> NODE_TYPE_MAP;
    static
        {
        Map<String, PDNodeType> ntm = new HashMap<>(16);

        // Any element name not listed here stays UNKNOWN in walkNode, and that element and
        // everything below it produce no markup.
        ntm.put("webform", PDNodeType.ROOT);
        ntm.put("title", PDNodeType.TITLE);
        ntm.put("field", PDNodeType.FIELD);
        ntm.put("option", PDNodeType.OPTION);
        ntm.put("choice", PDNodeType.CHOICE);
        ntm.put("strucalt", PDNodeType.ALTERNATIVE);
        ntm.put("panel", PDNodeType.PANEL);
        ntm.put("cabinet", PDNodeType.CABINET);

        // Wrapped read-only because the map is shared by every generator instance and only read
        // during walks.
        NODE_TYPE_MAP = Collections.unmodifiableMap(ntm);
        }

    /**
     * Holds the settings of a field or option so that the matching leave call can close exactly
     * what the visit opened, and so that child occurrences can read the sequence data through
     * OccContext.field_context.
     */
    private static class FieldContext extends MuGenContext.Impl
        {
        /** true if this field should be handled in a separate &lt;div&gt; */
        private boolean is_section;

        /** true if this field supports shortcut collapsing */
        private boolean is_collapsible;

        /** true if this field should have a visible border */
        private boolean has_border;

        /** field sequence id */
        private String sequence_id;

        /** js code for field sequence */
        private String sequence_js;

        /** number of occurrences which already have been written */
        private int occ_used;

        /** max number of occurrences */
        private int occ_max;

        /** true if sequence add operation should be supported */
        private boolean occ_add;

        /** true if sequence delete operation should be supported */
        private boolean occ_del;

        private FieldContext()
            {
            // Passes true as the children flag, so the walker descends into the field's child
            // nodes.
            super(true);
            }
        }

    /**
     * Per-occurrence state for alternatives, cabinets, choices and panels; has_border decides
     * whether an occurrence border is opened on entry and closed on exit.
     */
    private static class OccContext extends MuGenContext.Impl
        {
        /** enclosing field context, or null */
        protected FieldContext field_context;

        /** occurrence id */
        protected String occ_id;

        /** occurrence number */
        protected int occ_num;

        /** true if this occurrence should be considered as a container */
        protected boolean has_border;

        protected OccContext(MuGenContext ctxt, boolean children)
            {
            super(children);
            // Only a FieldContext entry context links the occurrence to a field; under any other
            // parent field_context stays null and the occurrence counts as a single one.
            if (ctxt instanceof FieldContext)
                field_context = (FieldContext) ctxt;
            }
        }

    /**
     * Created by visitChoice and passed to the option children, which cast their entry context to
     * this type, so option elements are only valid directly under a choice.
     */
    private static class ChoiceContext extends OccContext
        {
        /** input control name for choice selection */
        protected String param_name;

        /** id of selection structure */
        protected String choice_id;

        /** text label for this choice */
        protected String choice_text;

        /** warning message for this choice */
        protected ProblemNotice error_notice;

        /** true until first sub-field found */
        protected boolean is_first = true;

        /** id of selected option */
        protected String selected_option;

        protected ChoiceContext(MuGenContext ctxt, boolean children)
            {
            super(ctxt, children);
            }
        }

    /**
     * Passes false as the children flag and supplies its own child array, so the walker does not
     * use the panel's DOM children.
     */
    private static class PanelContext extends OccContext
        {
        /** DOM element for layout, or null */
        protected Element layout_elem;

        /** pre-computed children */
        protected Node[] child_nodes;

        protected PanelContext(MuGenContext ctxt, Node layout)
            {
            super(ctxt, false);
            // A null or non-element layout node leaves layout_elem null, and that null is what
            // gets handed to the panel builder.
            if (layout instanceof Element)
                layout_elem = (Element) layout;
            }

        /** get children nodes */
        @Override
        public Node[] getChildren(Node n)
            {
            // Ignores the node argument and returns the stored array, which is null until
            // setChildren stores one.
            return child_nodes;
            }

        private void setChildren(Node[] na)
            {
            // Keeps the children flag in step with the array: null or empty means nothing is
            // visited.
            has_children = na != null && na.length > 0;
            child_nodes = na;
            }
        }

    /** current PresentationDOM */
    private PresentationDOM pres_dom;

    /** Locale-enabled output stream / writer */
    private MarkupTarget markup_target;

    /** true when in print mode */
    private boolean is_print;

    /** true when retype fields should be written */
    private boolean is_retype;

    /** true when normal fields should be editable */
    private boolean is_editable;

    /** counter for producing miscellaneous unique IDs */
    private int misc_counter;

    /**
     * Map of problem IDs, where each ID maps to the corresponding warning notice.
     * It is used to quickly get to the warning message for a problem ID.
     * The map is null when there are no notices.
     */
    private Map<String, ProblemNotice> error_map;

    /** node visitor ... here = this */
    private MuGenVisitor node_visitor;

    /** HTML fragment code */
    private ClassicFragments html_frags;

    /** object for building panels */
    private PanelBuilder panel_builder;

    /*****************************************************************************************************************/

    public ClassicMuGenImpl()
        {
        }

    /** initialize for markup generation */
    private final void initGenerator(PresentationDOM pdom, MarkupTarget target, List<? extends ProblemNotice> errnotlist) throws LocException
        {
        // Called at the start of every generateMarkup run, so each run replaces all state left
        // over from an earlier one.
        pres_dom = pdom;
        markup_target = target;

        OperationMode op = pdom.getOpMode();
        ViewMode view = pdom.getViewMode();
        // Retype fields need both a retypeable message and editable comments; either being false
        // disables retyping.
        is_retype = op.isMessageRetypeable() && op.isCommentEditable();
        // Editing requires both an editable message and an interactive view.
        is_editable = op.isMessageEditable() && view.isInteractive();
        // Print mode depends only on the view: any non-interactive view prints, whatever the
        // operation mode allows.
        is_print = !view.isInteractive();

        // start count at 1
        misc_counter = 1;
        // Starts at 1 and grows by one per notice, e.g. three notices give 4, and the result is
        // handed to ClassicFragments.
        int tabidx = 1;

        // prepare for warnings
        error_map = null;
        if (errnotlist != null && !errnotlist.isEmpty())
            {
            tabidx += errnotlist.size();
            error_map = new HashMap<>(errnotlist.size());
            for (ProblemNotice problem : errnotlist)
                {
                // Keyed by the notice link, which elements refer to through their error attribute;
                // a duplicate link keeps the last notice.
                error_map.put(problem.getLink(), problem);
                }
            }

        html_frags = new ClassicFragments(pdom, target, target.getLocale(), tabidx);

        // Overridable hook; called per run so every generation starts with an empty panel builder.
        panel_builder = createPanelBuilder();
        }

    protected PanelBuilder createPanelBuilder()
        {
        return new ClassicPanelBuilder();
        }

    /**
     * Entry point: set up the state, then walk the whole DOM, which writes all markup to the
     * target as it goes.
     */
    public final void generateMarkup(PresentationDOM pdom, MarkupTarget con, ViewMode vmode, List<? extends ProblemNotice> errnotlist) throws LocException
        {
        final String MTH = "generateMarkup";

        // Kept outside the try, so a LocException from setup reaches the caller as it is and is
        // not wrapped.
        initGenerator(pdom, con, errnotlist);
        try
            {
            // The walker dispatches through node_visitor, so it must be set before the walk
            // starts.
            node_visitor = this;
            // Starts at the document node with no entry context; DOCUMENT maps to VISIT_CHILDREN,
            // so the walk reaches the root element.
            walkNode(pdom.getDocument(), null, 0);
            if (test_mode)
                dumpMetaData();
            }
        catch (Exception x)
            {
            // Any failure during the walk, including I/O and DOM errors, is logged and then
            // rethrown wrapped in a LocException with the generic failure message.
            LogUtil.log(LOGGER, CLS, MTH, x);

            LocException lx = new LocException(MsgPresMessages.PDOM_GENERATE_MARKUP_FAILED_0, null, x);
            LogUtil.log(LOGGER, CLS, MTH, lx);
            throw lx;
            }
        }

    /** recursive method for walking nodes of presentation DOM */
    private final void walkNode(Node n, MuGenContext entrycontext, int level) throws LocException, DOMException, IOException
        {
        final String MTH = "walkNode";

        // determine nodes of interest
        PDNodeType whatnode = PDNodeType.UNKNOWN;
        Element elem = null;

        // Only element and document nodes are classified; text, comment and other node types stay
        // UNKNOWN and are skipped.
        switch (n.getNodeType())
            {
            case Node.ELEMENT_NODE:
                // for our purposes, we don't need different element types, only element names ...
                elem = (Element) n;
                PDNodeType nt = NODE_TYPE_MAP.get(n.getNodeName());
                if (nt != null)
                    whatnode = nt;
                break;

            case Node.DOCUMENT_NODE:
                whatnode = PDNodeType.DOCUMENT;
                break;

            default:
                // whatnode remains at UNKNOWN and we simply skip this node
                break;
            }

        if (LOGGER.isLoggable(Level.FINEST))
            {
            LOGGER.logp(Level.FINEST, CLS, MTH, "level " + level + ", type " + whatnode);
            }

        // determine context
        MuGenContext subcontext = null;
        // Each recognized type goes to its visit method, which writes opening markup and returns
        // the context that the children receive.
        switch (whatnode)
            {
            case DOCUMENT:
                // The document node needs no markup of its own, so it only forwards the walk to
                // its children.
                subcontext = MuGenContext.VISIT_CHILDREN;
                break;

            case ROOT:
                subcontext = node_visitor.visitRoot(entrycontext, elem);
                break;

            case TITLE:
                subcontext = node_visitor.visitTitle(entrycontext, elem);
                break;

            case FIELD:
                subcontext = node_visitor.visitField(entrycontext, elem);
                break;

            case OPTION:
                subcontext = node_visitor.visitOption(entrycontext, elem);
                break;

            case CHOICE:
                subcontext = node_visitor.visitChoice(entrycontext, elem);
                break;

            case ALTERNATIVE:
                subcontext = node_visitor.visitAlternative(entrycontext, elem);
                break;

            case PANEL:
                subcontext = node_visitor.visitPanel(entrycontext, elem);
                break;

            case CABINET:
                subcontext = node_visitor.visitCabinet(entrycontext, elem);
                break;

            default:
                // unknown node -> skip
                subcontext = MuGenContext.SKIP_CHILDREN;
                break;
            }

        // determine child nodes
        // a null context is treated as equivalent to VISIT_CHILDREN
        Node[] children = null;
        if (subcontext != null)
            {
            // The context decides the child list; a PanelContext, for example, returns its stored
            // array instead of the DOM children.
            if (subcontext.hasChildren())
                children = subcontext.getChildren(n);
            }
        else if (n.hasChildNodes())
            {
            children = MuGenContext.VISIT_CHILDREN.getChildren(n);
            }

        // visit child nodes
        for (int i = 0; children != null && i < children.length; i++)
            {
            // Each child gets this node's subcontext as its entry context; this is how an option
            // finds its ChoiceContext and an occurrence finds its FieldContext.
            walkNode(children[i], subcontext, level + 1);
            }

        // exit nodes
        switch (whatnode)
            {
            case ROOT:
                node_visitor.leaveRoot(subcontext, elem);
                break;

            case FIELD:
                node_visitor.leaveField(subcontext, elem);
                break;

            case OPTION:
                node_visitor.leaveOption(subcontext, elem);
                break;

            case CHOICE:
                node_visitor.leaveChoice(subcontext, elem);
                break;

            case ALTERNATIVE:
                node_visitor.leaveAlternative(subcontext, elem);
                break;

            case PANEL:
                node_visitor.leavePanel(subcontext, elem);
                break;

            case CABINET:
                node_visitor.leaveCabinet(subcontext, elem);
                break;

            default:
                // don't do anything ...
                break;
            }
        }

    /*****************************************************************************************************************/

    public MuGenContext visitRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        html_frags.introRootTable();
        return MuGenContext.VISIT_CHILDREN;
        }

    public void leaveRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // Panel items collected since the last container would not be written at all if they were
        // not flushed before the root table closes.
        flushPanelInfo();

        // end of overall table
        html_frags.extroRootTable();

        // write expansion area data
        html_frags.writeExpansionCode();

        // end of javascript code
        html_frags.writeJavaScriptCode();
        }

    public MuGenContext visitTitle(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // title is not rendered
        return MuGenContext.SKIP_CHILDREN;
        }

    public MuGenContext visitField(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        FieldContext fctxt = new FieldContext();
        // Only the presence of these attributes counts; their values are ignored.
        boolean collapse = elem.hasAttribute("collapse");
        boolean border = elem.hasAttribute("border");

        // link for section expansion
        String tagref = String.valueOf(misc_counter++);

        // is this field in a collapsible section?
        String title = elem.getAttribute("key");
        ProblemNotice notice = getError(elem);

        // A field becomes a section when it is collapsible, has a non-empty key, or has an error
        // notice that resolves in the map.
        boolean section = collapse || (title != null && title.length() > 0) || notice != null;
        fctxt.is_section = section;
        fctxt.is_collapsible = collapse;
        fctxt.has_border = border;

        // occurrences of field
        fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, "occmax", 1);
        boolean sequence = fctxt.occ_max > 1;

        // in case we do some container, render pending panel instead
        if (section || sequence || border)
            flushPanelInfo();

        // A sequence takes precedence over a section: a field that is both only gets sequence
        // markup, and leaveField checks in the same order.
        if (sequence)
            {
            fctxt.sequence_id = elem.getAttribute("refid");
            fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, "occused", 1);
            fctxt.occ_add = elem.hasAttribute("occadd");
            fctxt.occ_del = elem.hasAttribute("occdel");

            String cursor = elem.getAttribute("cursor");

            // optionally read the content for attrTitle and pass it to introSequence
            String titleKey = null;
            if (elem.hasAttribute("attrTitle"))
                {
                titleKey = elem.getAttribute("attrTitle");
                }

            // The returned script code is stored so that extroSequence and each occurrence header
            // can refer to the sequence.
            fctxt.sequence_js = html_frags.introSequence(title, notice, cursor, fctxt.sequence_id, fctxt.occ_used, fctxt.occ_add, titleKey);
            }
        else if (section)
            {
            // Outside sequences sequence_id carries the section link, which leaveField hands back
            // to extroSection.
            fctxt.sequence_id = tagref;
            html_frags.introSection(title, notice, collapse, tagref);
            }

        return fctxt;
        }

    public void leaveField(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        FieldContext fctxt = (FieldContext) context;

        // Mirrors visitField's precedence so that each closing fragment matches the fragment that
        // was opened.
        if (fctxt.occ_max > 1)
            html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js);
        else if (fctxt.is_section)
            html_frags.extroSection(fctxt.is_collapsible, fctxt.sequence_id);
        }

    public MuGenContext visitOption(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // The entry context must be the ChoiceContext of the enclosing choice; under any other
        // parent the cast fails.
        ChoiceContext cctxt = (ChoiceContext) context;

        // render pending panel before the option
        flushPanelInfo();

        String opttext = elem.getAttribute("key");
        String optid = elem.getAttribute("opt");
        boolean omitted = elem.hasAttribute("omit");

        // A fresh FieldContext lets occurrences below the option read the option's own occmax and
        // sequence data.
        FieldContext fctxt = new FieldContext();
        fctxt.is_collapsible = false;
        fctxt.has_border = false;

        // occurrences of field
        fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, "occmax", 1);
        boolean sequence = fctxt.occ_max > 1;

        // The option counts as selected when its opt value equals the choice's chosen attribute.
        boolean selected = optid.equals(cctxt.selected_option);
        ProblemNotice notice = getError(elem);

        html_frags.introChoiceOption(opttext, notice, is_editable, cctxt.choice_id, optid, selected, omitted);

        // Omitted options never open a sequence; leaveOption tests the same two conditions before
        // closing one.
        if (sequence && !omitted)
            {
            fctxt.sequence_id = elem.getAttribute("refid");
            fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, "occused", 1);
            fctxt.occ_add = elem.hasAttribute("occadd");
            fctxt.occ_del = elem.hasAttribute("occdel");

            String title = elem.getAttribute("key");
            String cursor = elem.getAttribute("cursor");

            // No notice is passed here because the option's notice has already gone into the
            // option intro.
            fctxt.sequence_js = html_frags.introSequence(title, null, cursor, fctxt.sequence_id, fctxt.occ_used, fctxt.occ_add, null);
            }

        cctxt.is_first = false;
        return fctxt;
        }

    public void leaveOption(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // no more panel
        flushPanelInfo();

        FieldContext fctxt = (FieldContext) context;
        boolean sequence = fctxt.occ_max > 1;
        boolean omitted = elem.hasAttribute("omit");

        if (sequence && !omitted)
            html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js);

        html_frags.extroChoiceOption(omitted);
        }

    public MuGenContext visitChoice(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // has_border is forced on, so visitOccurrenceIntro always opens a border for a choice and
        // leaveOccurrenceExtro always closes it.
        ChoiceContext cctxt = new ChoiceContext(context, true);
        cctxt.has_border = true;

        // render pending panel before the choice
        flushPanelInfo();

        // occurrence handling and intro border
        visitOccurrenceIntro(cctxt, elem);

        String shref = elem.getAttribute("refid");
        // The form parameter name of the selector is built from the choice's refid using the
        // SELECTOR field type.
        cctxt.param_name = FormField.FieldType.SELECTOR.buildFieldName(shref);
        cctxt.choice_text = elem.getAttribute("key");
        cctxt.error_notice = getError(elem);

        String selected = elem.getAttribute("chosen");
        boolean neither = elem.hasAttribute("neither");
        cctxt.selected_option = selected;

        // select ID and script name
        cctxt.choice_id = "dnqch" + misc_counter;
        ++misc_counter;

        // An editable choice gets the full option list for a selection control; a read-only one
        // only gets the chosen option, or null when none resolves.
        if (is_editable)
            {
            String cursor = elem.getAttribute("cursor");
            String title = null;
            if (elem.hasAttribute("attrTitle"))
                {
                title = elem.getAttribute("attrTitle");
                }

            List<OptionInfo> options = collectOptionInfo(elem.getChildNodes());
            html_frags.introChoiceSelectionRW(cctxt.choice_text, cctxt.error_notice, cursor, cctxt.choice_id, cctxt.param_name, shref, neither, options,
                    selected, title);
            }
        else
            {
            OptionInfo option = collectOptionInfo(elem.getChildNodes(), selected);
            html_frags.introChoiceSelectionRO(cctxt.choice_text, cctxt.error_notice, option);
            }

        // no need for any extra line breaks from now on
        cctxt.is_first = false;
        return cctxt;
        }

    protected List<OptionInfo> collectOptionInfo(NodeList options)
        {
        // Assumes every child node of the choice is an element; one OptionInfo is built per child
        // in document order, omitted options included with their flag set.
        List<OptionInfo> result = new ArrayList<>(options.getLength());

        for (int i = 0; i < options.getLength(); i++)
            {
            Element opt = (Element) options.item(i);
            String optid = opt.getAttribute("opt");
            String tikey = opt.getAttribute("key");
            boolean omit = opt.hasAttribute("omit");
            result.add(new OptionInfo(optid, tikey, omit));
            }

        return result;
        }

    protected OptionInfo collectOptionInfo(NodeList options, String selected)
        {
        // if 'selected' is empty, there is no selected option, indicated by null
        if (selected == null || selected.length() < 1)
            return null;

        // if 'selected' is not empty, it corresponds to an option. Go through the options and find the option.
        // Once it is found, return its content in an OptionInfo object. If the option is not found, it is an error,
        // but to be tolerant we return null then.

        OptionInfo result = null;
        // The loop stops at the first option whose opt value matches, so with duplicate ids the
        // first one wins.
        for (int i = 0; result == null && i < options.getLength(); i++)
            {
            Element opt = (Element) options.item(i);
            String optid = opt.getAttribute("opt");
            if (selected.equals(optid))
                {
                String tikey = opt.getAttribute("key");
                boolean omit = opt.hasAttribute("omit");
                result = new OptionInfo(optid, tikey, omit);
                }
            }

        return result;
        }

    public void leaveChoice(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        ChoiceContext cctxt = (ChoiceContext) context;

        // Uses the same is_editable test as visitChoice, so the closing fragment matches the kind
        // of selection that was opened.
        if (is_editable)
            html_frags.extroChoiceSelectionRW(cctxt.choice_id, cctxt.selected_option);
        else
            html_frags.extroChoiceSelectionRO();

        // The border is closed after the selection markup, mirroring the order in visitChoice.
        leaveOccurrenceExtro(cctxt, elem);
        }

    public MuGenContext visitAlternative(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        OccContext octxt = new OccContext(context, true);
        // The occurrence intro comes before any warning, so a warning is printed inside the
        // occurrence border.
        visitOccurrenceIntro(octxt, elem);

        ProblemNotice notice = getError(elem);
        if (notice != null)
            {
            // print the warning that applies to this alternative
            flushPanelInfo();
            html_frags.printPanelWarning(notice);
            }

        return octxt;
        }

    public void leaveAlternative(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        OccContext octxt = (OccContext) context;

        // Flushes pending panels only when the occurrence is bordered or part of a sequence;
        // otherwise panels keep collecting across this boundary.
        flushPanelOnLeaveOcc(octxt);
        leaveOccurrenceExtro(octxt, elem);
        }

    public MuGenContext visitPanel(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        // print the warning that applies to this panel
        ProblemNotice notice = getError(elem);
        // Unlike alternatives and cabinets, a panel's warning is printed before its occurrence
        // intro, so it appears outside the border.
        if (notice != null)
            {
            flushPanelInfo();
            html_frags.printPanelWarning(notice);
            }

        // Only the first layout child is used; without one the layout is null.
        Element layout = PDOMHelper.getChildByName(elem, "layout", 0);
        PanelContext pctxt = new PanelContext(context, layout);
        visitOccurrenceIntro(pctxt, elem);

        // The layout is only collected here; it is written later when some container, occurrence
        // end or root end flushes the builder.
        panel_builder.addToPanel(pctxt.layout_elem);

        return pctxt;
        }

    public void leavePanel(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        PanelContext pctxt = (PanelContext) context;
        // Consecutive panels that are neither bordered nor in a sequence are not flushed here and
        // so end up rendered together in one panel.
        flushPanelOnLeaveOcc(pctxt);
        leaveOccurrenceExtro(pctxt, elem);
        }

    public MuGenContext visitCabinet(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        OccContext octxt = new OccContext(context, true);
        // Same order as visitAlternative: the border opens first, then any warning is printed
        // inside it.
        visitOccurrenceIntro(octxt, elem);

        ProblemNotice notice = getError(elem);
        if (notice != null)
            {
            // print the warning that applies to this cabinet
            flushPanelInfo();
            html_frags.printPanelWarning(notice);
            }

        return octxt;
        }

    public void leaveCabinet(MuGenContext context, Element elem) throws LocException, DOMException, IOException
        {
        OccContext octxt = (OccContext) context;
        flushPanelOnLeaveOcc(octxt);
        leaveOccurrenceExtro(octxt, elem);
        }

    /*****************************************************************************************************************/

    private final void visitOccurrenceIntro(OccContext octxt, Element elem) throws IOException
        {
        // When the entry context is not a FieldContext, field_context is null and the occurrence
        // is treated as single, not collapsible and without an implicit border.
        FieldContext fctxt = octxt.field_context;

        // multiple occurrences?
        boolean multiocc = fctxt != null && fctxt.occ_max > 1;
        // A border already requested by the caller, as visitChoice does, is kept; otherwise one is
        // needed for multiple occurrences or a bordered field.
        if (!octxt.has_border)
            octxt.has_border = multiocc || (fctxt != null && fctxt.has_border);

        // occnum defaults to 0 when the attribute is missing.
        octxt.occ_num = PDOMHelper.getAttrAsInt(elem, "occnum", 0);

        String cursor = elem.getAttribute("cursor");
        octxt.occ_id = elem.getAttribute("refid");

        String jsoid = null;
        if (octxt.has_border)
            {
            // The sequence id is passed only for multiple occurrences; the returned script id is
            // needed by the occurrence header below.
            jsoid = html_frags.introOccurrenceBorder(multiocc ? fctxt.sequence_id : null, octxt.occ_num, fctxt != null && fctxt.is_collapsible);
            }

        if (multiocc)
            {
            // title key is taken from the parent element
            String tikey = ((Element) elem.getParentNode()).getAttribute("key");

            html_frags.printOccurrenceHeader(fctxt.sequence_id, fctxt.sequence_js, octxt.occ_id, jsoid, cursor, fctxt.occ_add, fctxt.occ_del, octxt.occ_num,
                    fctxt.occ_used, tikey);
            }

        }

    private final void leaveOccurrenceExtro(OccContext octxt, Element elem) throws IOException
        {
        // Relies on has_border being unchanged since visitOccurrenceIntro, so every opened border
        // gets exactly one close.
        if (octxt.has_border)
            {
            html_frags.extroOccurrenceBorder();
            }
        }

    private final void flushPanelOnLeaveOcc(OccContext context) throws IOException
        {
        // Uses the same conditions that make an occurrence a visible unit, so its panel content
        // does not merge with what follows.
        if (context.has_border || (context.field_context != null && context.field_context.occ_max > 1))
            {
            // new panel in case we mark an occurrence or a sequence
            flushPanelInfo();
            }
        }

    private final void flushPanelInfo() throws IOException
        {
        // Nothing is written for an empty builder, so the method can be called before every
        // container without producing empty tables.
        if (panel_builder.isPanelEmpty())
            return;

        processPanelInfo(panel_builder.getPanelInfo());
        // Resetting after processing stops the same items from being written again at the next
        // flush.
        panel_builder.resetPanel();
        }

    private final void processPanelInfo(PanelInfo pi) throws IOException
        {
        html_frags.introPanel(pi);

        boolean done = false;
        // Rows are read from 0 upward until the first row with no item, e.g. with rows 0 and 1
        // filled and row 2 empty, rows 0 and 1 are written and nothing after row 2 is checked.
        int row = 0;
        while (!done)
            {
            // the first empty row ends the panel
            PanelItem pit = pi.getFirstItem(row);
            if (pit == null)
                done = true;
            else
                {
                html_frags.introPanelRow(pi, row);

                while (pit != null)
                    {
                    html_frags.introPanelCell(pit);
                    // A cell item may carry no element; processControl then writes a non-breaking
                    // space so the cell is not empty.
                    processControl(pit.getElement());
                    html_frags.extroPanelCell(pit);

                    pit = pi.getNextItem(row, pit);
                    }

                html_frags.extroPanelRow(pi, row);
                }
            row++;
            }

        html_frags.extroPanel(pi);
        }

    private final void processControl(Element elem) throws IOException
        {
        final String MTH = "processControl";

        if (elem == null)
            {
            print("&nbsp;");
            return;
            }

        String tag = elem.getTagName();
        if ("layout".equals(tag))
            {
            // A layout element is shown as a plain label and is never emphasized, whatever its
            // attributes.
            String text = elem.getAttribute("key");
            boolean emphd = false;
            String title = null;
            if (elem.hasAttribute("attrTitle"))
                {
                title = elem.getAttribute("attrTitle");
                }

            html_frags.printLabel(text, false, title);
            }
        else if ("label".equals(tag))
            {
            String text = elem.getAttribute("key");
            boolean emphd = elem.hasAttribute("emphd");
            String title = null;
            if (elem.hasAttribute("attrTitle"))
                {
                title = elem.getAttribute("attrTitle");
                }

            html_frags.printLabel(text, emphd, title);
            }
        else if ("textarea".equals(tag))
            {
            // Width and height default to 1 when missing.
            int width = PDOMHelper.getAttrAsInt(elem, "width", 1);
            int height = PDOMHelper.getAttrAsInt(elem, "height", 1);
            // The element's text children are joined with newlines to form the field value.
            String text = PDOMHelper.getTextChildren(elem, "\n");

            // id applied to field
            String id = null;
            // The field id is the notice link when a notice exists, otherwise the cursor
            // attribute, otherwise null.
            ProblemNotice notice = getError(elem);
            if (notice != null)
                id = notice.getLink();

            if (id == null && elem.hasAttribute("cursor"))
                id = elem.getAttribute("cursor");

            boolean retypeable = elem.hasAttribute("retype");
            boolean retype = is_retype && retypeable;

            // Print mode is always read-only; in retype mode only retypeable fields are writable;
            // otherwise the field is read-only when editing is off or it has the ro attribute.
            boolean readonly = is_print;
            if (!readonly)
                {
                if (is_retype)
                    readonly = !retype;
                else
                    readonly = !(is_editable) || elem.hasAttribute("ro");
                }

            // make sure retypeable text isn't empty
            if (retypeable && readonly && (text == null || text.length() < 1))
                {
                // read-only retypeable fields get a placeholder text
                text = "***";
                }

            // 1) prompt for cw list on this field?
            // 2) print refresh control on this field?
            boolean prompts = !readonly && !is_retype && elem.hasAttribute("cwlist");
            // Prompting is only offered for writable fields outside retype mode, while a refresh
            // control is offered for any writable field with imsg.
            boolean refresh = !readonly && elem.hasAttribute("imsg");

            String expid = null;
            if (elem.hasAttribute("expid"))
                expid = elem.getAttribute("expid");

            if (is_print)
                {
                html_frags.printPrintableTextField(text, width, height, retype, notice);
                }
            else
                {
                // the field name depends on the field type
                FormField.FieldType fft = FormField.FieldType.PLAIN;
                // Field type precedence: RETYPE, then STRUCTURAL for refresh fields, then
                // EMPTYFICANT, else PLAIN; the type decides the parameter name built from refid.
                if (retype)
                    fft = FormField.FieldType.RETYPE;
                else if (refresh)
                    fft = FormField.FieldType.STRUCTURAL;
                else if (elem.hasAttribute("empty"))
                    fft = FormField.FieldType.EMPTYFICANT;

                String sref = elem.getAttribute("refid");
                String param = fft.buildFieldName(sref);

                String anchor = null;
                if (elem.hasAttribute("anchor"))
                    anchor = elem.getAttribute("anchor");

                boolean wrap = elem.hasAttribute("wrap");

                String title = null;
                if (elem.hasAttribute("attrTitle"))
                    {
                    title = elem.getAttribute("attrTitle");
                    }

                String maxOccurs = null;
                if (elem.hasAttribute("maxOccurs"))
                    {
                    maxOccurs = elem.getAttribute("maxOccurs");
                    }

                // The refid is passed as prompt and refresh reference only when the matching flag
                // is set; otherwise null disables that control.
                html_frags.printTextField(id, param, text, width, height, readonly, wrap, notice, (prompts) ? sref : null, (refresh) ? sref : null, expid, anchor, title,
                    maxOccurs);
                }
            }
        else if ("expansion".equals(tag))
            {
            String text = PDOMHelper.getTextChildren(elem, "\n");
            // Empty expansion text is passed on as null.
            if ("".equals(text))
                text = null;

            // expansion data is only passed when editable
            String expid = null;
            int exptype = 0;
            String expdata = null;
            // Outside editable mode the id, type and data stay null, 0 and null, so the area is
            // shown without expansion data.
            if (is_editable)
                {
                expid = elem.getAttribute("expid");
                exptype = PDOMHelper.getAttrAsInt(elem, "exptype", 0);
                expdata = elem.getAttribute("expdata");
                }

            html_frags.printExpansionArea(text, expid, exptype, expdata);
            }
        else if (LOGGER.isLoggable(Level.CONFIG))
            {
            // Unknown control tags are only logged at CONFIG level and write no markup.
            LOGGER.logp(Level.CONFIG, CLS, MTH, "unknown control " + tag);
            }
        }

    /*****************************************************************************************************************/

    /** produce HTML comment with some meta-information from the DOM */
    protected void dumpMetaData() throws IOException
        {
        // Writes the metadata reference map as one key=value line per entry inside an HTML
        // comment, in the map's iteration order.
        print("\n<!-- 14893 meta information for automated tests\n");

        Map<String, String> id2ref = pres_dom.getMetadata().getRefMap();

        // print id - ref map entries
        for (Map.Entry<String, String> me : id2ref.entrySet())
            {
            print(me.getKey());
            print("=");
            print(me.getValue());
            print("\n");
            }

        print("-->\n");
        }

    /*****************************************************************************************************************/

    /** get error notice for an element */
    private final ProblemNotice getError(Element elem)
        {
        // Returns null when there are no notices, no element, or no error attribute.
        if (error_map == null || elem == null || !elem.hasAttribute("error"))
            return null;

        ProblemNotice wfn = null;
        String id = elem.getAttribute("error");
        // An empty error value, or one whose link is not in the map, also yields null.
        if (id.length() > 0)
            wfn = error_map.get(id);

        return wfn;
        }

    // is test mode enabled
    protected static final boolean test_mode;
    /**
     * Set once when the class loads, from whether the context class loader finds a resource with
     * this name; any exception, such as a missing class loader, leaves it false.
     */
    static
        {
        boolean testmode = false;
        try
            {
            Object obj = Thread.currentThread().getContextClassLoader().getResource("com.ibm.dnq.mpres.testmode");
            testmode = (obj != null);
            }
        catch (Exception ignore)
            {
            }
        test_mode = testmode;
        }

    // Low level Output method ..................................................................

    /** append text to the markup target */
    private final void print(Object msg) throws IOException
        {
        // String.valueOf turns a null message into the text "null" rather than failing.
        markup_target.append(String.valueOf(msg));
        }
    }
