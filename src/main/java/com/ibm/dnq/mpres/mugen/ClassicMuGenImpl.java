package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.mpres.FormField;
import com.ibm.dnq.mpres.MarkupGenerator;
import com.ibm.dnq.mpres.MarkupTarget;
import com.ibm.dnq.mpres.MsgPresMessages;
import com.ibm.dnq.mpres.PDOMHelper;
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

/** The markup generator for classic forms.
 * <p>
 * <b>Functionality</b>
 * The implementation processes the presentation DOM node by node by walking the document
 * tree using the recursive routine <code>walkNode()</code>.
 * For each node <code>walkNode()</code> finds the appropriate visitor method of the member
 * <code>node_visitor</code> and invokes it. If the visitor returns a context, 
 * <code>walkNode()</code> processes the children selected by that context with a recursive
 * call of <code>walkNode()</code>. If a <code>null</code> context is returned, all child
 * nodes are walked with a <code>null</code> context.
 * </p>
 * 
 * <p>Problem notices are written first; fields referring to a notice are marked up with it.
 * Layout controls are collected into panels which are written out as tables.
 * </p>
 * @see com.ibm.dnq.mpres.MarkupGenerator
 */
public final class ClassicMuGenImpl implements MarkupGenerator, MuGenVisitor
{
  private static final String CLS = ClassicMuGenImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);
  
  protected enum PDNodeType { UNKNOWN, DOCUMENT, ROOT, TITLE, FIELD, OPTION, CHOICE, ALTERNATIVE, PANEL, CABINET };
  /**
   * Keys are exact, case-sensitive element names. Elements not listed map to UNKNOWN and are
   * skipped by walkNode. Controls such as label, textarea and expansion are written by
   * processControl from panel cells instead.
   */
  private static final Map<String, PDNodeType> NODE_TYPE_MAP;
  static
  {
    Map<String, PDNodeType> map = new HashMap<String, PDNodeType>(16);
    map.put("webform", PDNodeType.ROOT);
    map.put("title", PDNodeType.TITLE);
    map.put("field", PDNodeType.FIELD);
    map.put("option", PDNodeType.OPTION);
    map.put("choice", PDNodeType.CHOICE);
    map.put("strucalt", PDNodeType.ALTERNATIVE);
    map.put("panel", PDNodeType.PANEL);
    map.put("cabinet", PDNodeType.CABINET);
    NODE_TYPE_MAP = Collections.unmodifiableMap(map);
  }
  
  private PresentationDOM pres_dom;
  private MarkupTarget markup_target;
  /**
   * Set to true in printable (non-interactive) mode. Text areas are then
   * written as printable fields instead of input fields.
   */
  private boolean is_print;
  private boolean is_retype;
  private boolean is_editable;
  private int misc_counter;
  private Map<String,ProblemNotice> error_map;

  private MuGenVisitor node_visitor;
  private ClassicFragments html_frags;
  private PanelBuilder panel_builder;

  static private class FieldContext extends MuGenContext.Impl
  {
    private boolean is_section;
    private boolean is_collapsible;
    private boolean has_border;
    private String sequence_id;
    private String sequence_js;
    private int occ_used;
    private int occ_max;
    private boolean occ_add;
    private boolean occ_del;
    
    private FieldContext() { super(true); }
  }
  
  static private class OccContext extends MuGenContext.Impl
  {
    protected FieldContext field_context;
    protected String occ_id;
    protected int occ_num;
    protected boolean has_border;
    
    /**
     * field_context stays null when the entry context is not a FieldContext.
     */
    protected OccContext(MuGenContext ctxt, boolean children)
    {
      super(children);
      // basically, just any kind of context may come here
      if (ctxt instanceof FieldContext)
      {
        field_context = (FieldContext)ctxt;
      }
    }
  }
  
  static private class PanelContext extends OccContext
  {
    protected Element layout_elem;
    protected Node[] child_nodes;
    
    protected PanelContext(MuGenContext ctxt, Node layout)
    {
      // Created with no children, so walkNode does not descend into a panel element. getChildren
      // returns child_nodes, which stays null unless setChildren is called.
      super(ctxt, false);
      if (layout instanceof Element)
        layout_elem = (Element)layout;
    }
    
    public Node[] getChildren(Node n)
    {
      return child_nodes;
    }
    
    private void setChildren(Node[] na)
    {
      // A null or empty array means walkNode visits no children.
      has_children = (na != null && na.length > 0);
      child_nodes = na;
    }
  }
  
  static private class ChoiceContext extends OccContext
  {
    protected String param_name;
    protected String choice_id;
    protected String choice_text;
    protected ProblemNotice error_notice;
    protected boolean is_first = true;
    protected String selected_option;
    
    protected ChoiceContext(MuGenContext ctxt, boolean children)
    {
      super(ctxt, children);
    }
  }
  /**
   * The recursive node processor.
   * The node is evaluated, and a visitor is invoked which
   * returns another "sub" context.
   * <ol>
   * <li>If <code>null</code> is returned, all child nodes are walked
   * with a <code>null</code> context.
   * <li>If a context is returned and it has children, the child nodes
   * it selects are walked with that context.
   * </ol>
   * After the children the matching leave method of the visitor is invoked.
   * @param n the node
   * @param entrycontext the context returned for <code>n</code>'s parent, 
   * or <code>null</code> for the document node
   * @param level maintained for logging reasons only
   */
  private final void walkNode(Node n, MuGenContext entrycontext, int level) 
    throws LocException, DOMException, IOException
  {
    String methodName = "walkNode";
    PDNodeType whatnode = PDNodeType.UNKNOWN;

    Element elem = null;
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE:
        elem = (Element) n;
        PDNodeType nt = NODE_TYPE_MAP.get(n.getNodeName());
        if (nt != null)
        {
          whatnode = nt;
        }
        break;
      case Node.DOCUMENT_NODE:
        whatnode = PDNodeType.DOCUMENT;  // don't care about (other) document types
        break;
    }

    if (LOGGER.isLoggable(Level.FINEST))
    {
      LOGGER.logp(Level.FINEST, CLS, methodName, "level " + level + ", type " + whatnode);
    }

    MuGenContext subcontext = null;
    switch (whatnode)
    {
      case DOCUMENT: // visit all children of the document
        subcontext = MuGenContext.VISIT_CHILDREN;
        break;
      case ROOT:
        subcontext = node_visitor.visitRoot(entrycontext, elem);
        break;
      case TITLE:
        subcontext = node_visitor.visitTitle(entrycontext, elem);
        break;
      case FIELD:
        // processes field with sequence or selection
        subcontext = node_visitor.visitField(entrycontext, elem);
        break;
      case OPTION:
        // processes selection OPTION of a CHOICE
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
      // Text nodes, unmapped elements and other node types land here, and their subtrees are
      // skipped.
      default:
        // does not want children to be visited.
        subcontext = MuGenContext.SKIP_CHILDREN;
        break;
    }

    Node[] children = null;
    // A null context from a visitor means all child nodes are walked with a null context. None of
    // the visitors in this class returns null.
    if (subcontext != null)
    {
      if (subcontext.hasChildren()) // children selected by the context
        children = subcontext.getChildren(n);
    }
    else if (n.hasChildNodes()) // no context: visit all child nodes
      children = MuGenContext.VISIT_CHILDREN.getChildren(n);

    for (int i = 0; children != null && i < children.length; i++) 
      walkNode(children[i], subcontext, level+1);
          
    // Each leave method receives the context its visit method returned, so the casts in the leave
    // methods match the visit return types. DOCUMENT, TITLE and unknown nodes have no leave step.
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
    }
    
  }


  /*
  @see com.ibm.dnq.mpres.MarkupGenerator#generateMarkup(com.ibm.dnq.mpres.PresentationDOM, 
        com.ibm.dnq.mpres.MarkupTarget, java.util.List)
   */
  public final void generateMarkup(PresentationDOM pdom, MarkupTarget con, List<? extends ProblemNotice> notices) 
  throws LocException
  {
    String methodName = "generateMarkup";

    // initialization
     this.initGenerator(pdom, con, notices);

    try 
    {
      // write problems
      html_frags.writeNotices(notices);

      // walk over document (synchronously)
      node_visitor = this;
      // node_visitor must be set before walking, since walkNode dispatches every visit and leave
      // through it. Notices are written first, so they precede the form markup.
      walkNode(pdom.getDocument(), null, 0);
      
      // meta information for automated tests
      if (test_mode) this.dumpMetaData();
    } 
     
    catch (Exception x) 
    {
      // Every failure in the walk, including a LocException, is logged and rethrown wrapped in a
      // new LocException with the generic PDOM_GENERATE_MARKUP_FAILED_0 message. Failures in
      // initGenerator occur before the try and propagate unwrapped.
      LogUtil.log(LOGGER, CLS, methodName, x);
        LocException lx = new LocException(MsgPresMessages.PDOM_GENERATE_MARKUP_FAILED_0, null, x);
        LogUtil.log(LOGGER, CLS, methodName, lx);
        throw lx;
      }
  }
  
  /** Initializes this markup generator. */
  private final void initGenerator(PresentationDOM pdom, MarkupTarget con, List<? extends ProblemNotice> notices) throws LocException
  {
    this.pres_dom = pdom;
    this.markup_target = con;
    
    // set misc. flags
    PresentationFlags pflags = pdom.getFlags();
    // Retype mode applies only when hiding of retype is requested and the form is not read-only.
    this.is_retype = pflags.isHideRetype() && !pflags.isReadOnly();
    this.is_editable = pflags.isEditable();
    this.is_print = !pflags.isInteractive();
    // misc_counter numbers both field section ids and choice ids, so the two never share a number
    // within one document. For example, a first field gets "1" and a following choice gets
    // "dnqch2".
    this.misc_counter = 1;
    
    // map problem entries from problem list
    int tabidx = 1;
    this.error_map = null;
    if (notices != null && !notices.isEmpty())
    {
      // The tab index handed to the fragments starts after one slot per notice: with 3 notices it
      // is 4, and without notices it is 1.
      tabidx += notices.size();
      this.error_map = new HashMap<String,ProblemNotice>(notices.size());
      for (ProblemNotice problem : notices)
      {
        // Notices are keyed by their link, so a later notice with the same link replaces an
        // earlier one. When notices is null or empty, the map is not built here.
        this.error_map.put(problem.getLink(), problem);
      }
    }
      
    this.html_frags = new ClassicFragments(pdom, con, con.getLocale(), tabidx);
    panel_builder = createPanelBuilder();
  }
  
  protected PanelBuilder createPanelBuilder()
  {
    return new ClassicPanelBuilder();
  }
  
  
  /*
   * Opens the root table.
   */
  public MuGenContext visitRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException
  {
    this.html_frags.introRootTable();
    return MuGenContext.VISIT_CHILDREN;
  }
  
  /*
   * Flushes the pending panel, closes the root table and writes
   * the expansion and JavaScript code.
   */
  public void leaveRoot(MuGenContext context, Element elem) throws LocException, DOMException, IOException
  {
    this.flushPanelInfo();    
    this.html_frags.extroRootTable();  
    this.html_frags.writeExpansionCode();
    this.html_frags.writeJavaScriptCode();
  }
  
  /*
   * The title is skipped.
   */
  public MuGenContext visitTitle(MuGenContext context, Element elem) 
      throws LocException, DOMException, IOException
  {
     return MuGenContext.SKIP_CHILDREN;
  }
 
  /*
  * Processes a field element. A field with a title, a collapse attribute or
  * an error notice is written as a section; a field with more than one
  * possible occurrence is written as a sequence.
  */
  public MuGenContext visitField(MuGenContext context, Element elem) 
  throws LocException, DOMException, IOException
  {
    FieldContext fctxt = new FieldContext();

    // -----------------------
    //  collect elem data
    // -----------------------
    boolean collapse = elem.hasAttribute("collapse");
    boolean border = elem.hasAttribute("border");
    // The counter advances for every field, even when tagref ends up unused.
    String tagref = String.valueOf(misc_counter++);

    String title = elem.getAttribute("key");
    ProblemNotice notice = this.getError(elem);

    // getAttribute returns an empty string for a missing attribute, so the length test decides
    // whether a title exists.
    boolean section = collapse || (title != null && title.length() > 0) || notice != null;
    fctxt.is_section = section;
    fctxt.is_collapsible = collapse;
    fctxt.has_border = border;

    // -----------------------
    // field start and sequence
    // -----------------------
    fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, "occmax", 1);
    boolean sequence = (fctxt.occ_max > 1);
    // Pending panel cells must be written before a section, sequence or bordered field opens;
    // otherwise they would appear inside the new markup.
    if (section || sequence || border) this.flushPanelInfo();
    // A sequence takes precedence over a section: a repeated field with a title or notice opens
    // only the sequence, and leaveField tests in the same order.
    if (sequence) 
    {
      fctxt.sequence_id = elem.getAttribute("refid");
      fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, "occused", 1);
      if (this.is_editable)
      {
        fctxt.occ_add = elem.hasAttribute("occadd");
        fctxt.occ_del = elem.hasAttribute("occdel");
      }
      String cursor = elem.getAttribute("cursor");
      String titleKey = null;
      if (elem.hasAttribute("attrTitle"))
        titleKey = elem.getAttribute("attrTitle");
      fctxt.sequence_js = this.html_frags.introSequence(title, notice, cursor, fctxt.sequence_id, is_editable, fctxt.occ_used, fctxt.occ_max, fctxt.occ_add, titleKey);
    }

    else if (section) 
    {
      fctxt.sequence_id = tagref;
      // use synthesized tagref as id for javascript elements
      this.html_frags.introSection(title, notice, collapse, tagref);
    }
    return fctxt;
  }

  /*
   * Closes the sequence or section opened by the entry visit.
   * 
   *  @param context the context returned by the matching entry call
   */
  public void leaveField(MuGenContext context, Element elem) 
  throws LocException, DOMException, IOException
  {
    FieldContext fctxt = (FieldContext)context;

    if (fctxt.occ_max > 1)
    {
      // The third argument is true only when adding occurrences is allowed and at least one is in
      // use. occ_add is false whenever the form is not editable.
      this.html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js, (fctxt.occ_add && fctxt.occ_used > 0));
    }
    else if (fctxt.is_section)
    {
      this.html_frags.extroSection(fctxt.is_collapsible, fctxt.sequence_id);    
    }
  }

  /*
   * Processes choice option (as children of a selection node).
   * The context (from choice) has the correct type for us here.
   */
    public MuGenContext visitOption(MuGenContext context, Element elem) 
  throws LocException, DOMException, IOException
    {
      // The cast requires every option element to be a direct child of a choice, so that the entry
      // context is the ChoiceContext returned by visitChoice.
      ChoiceContext cctxt = (ChoiceContext)context;
      // Pending panel cells are written before the option opens, and leaveOption flushes again so
      // the option's own cells stay inside it.
      this.flushPanelInfo();
      String opttext = elem.getAttribute("key");
      String optid = elem.getAttribute("opt");
      boolean omitted = elem.hasAttribute("omit");
      FieldContext fctxt = new FieldContext();  // occurrence on selection option?
      fctxt.is_collapsible = false;
      fctxt.has_border = false;
      fctxt.occ_max = PDOMHelper.getAttrAsInt(elem, "occmax", 1);
      boolean sequence = (fctxt.occ_max > 1);
      // chosen may name an option that does not exist, in which case no option is marked selected.
      boolean selected = optid.equals(cctxt.selected_option);

      ProblemNotice notice = this.getError(elem);
      
      this.html_frags.introChoiceOption(opttext, notice, this.is_editable, cctxt.choice_id, optid, selected, omitted);
      // An omitted option never opens a sequence. leaveOption rereads the omit attribute so that
      // it closes exactly what was opened here.
      if (sequence && !omitted)
      {
        fctxt.sequence_id = elem.getAttribute("refid");
        fctxt.occ_used = PDOMHelper.getAttrAsInt(elem, "occused", 1);
        if (this.is_editable)
        {
          fctxt.occ_add = elem.hasAttribute("occadd");
          fctxt.occ_del = elem.hasAttribute("occdel");
        }
        String title = elem.getAttribute("key");
        String cursor = elem.getAttribute("cursor");
        fctxt.sequence_js = this.html_frags.introSequence(title, null, cursor, fctxt.sequence_id, this.is_editable, fctxt.occ_used, fctxt.occ_max, fctxt.occ_add, null);
      }
      cctxt.is_first = false;
      return fctxt;
    }

    /*
     * Closes the sequence and the choice option opened by the entry visit.
     */
    public void leaveOption(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
    {
      this.flushPanelInfo();
      FieldContext fctxt = (FieldContext)context;
      
      boolean sequence = (fctxt.occ_max > 1);
      boolean omitted = elem.hasAttribute("omit");
      
      if (sequence && !omitted)
      {
        this.html_frags.extroSequence(fctxt.sequence_id, fctxt.sequence_js, (fctxt.occ_add && fctxt.occ_used > 0));
      }
      this.html_frags.extroChoiceOption(omitted);
    }

    /*
     *  Processes top node of a choice system.
     */
    
    public MuGenContext visitChoice(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
    {
      
      // A choice always gets a border, because has_border is set before visitOccurrenceIntro,
      // which only computes a border when none is set yet.
      ChoiceContext cctxt = new ChoiceContext(context, true);  // is in table row with border
      cctxt.has_border = true;

      flushPanelInfo();
      visitOccurrenceIntro(cctxt, elem);
      
      String shref = elem.getAttribute("refid");
      cctxt.param_name = FormField.FieldType.SELECTOR.buildFieldName(shref);
      cctxt.choice_text = elem.getAttribute("key");
      cctxt.error_notice = this.getError(elem);
      
      String selected = elem.getAttribute("chosen");
      boolean neither = elem.hasAttribute("neither");
      cctxt.selected_option = selected;  // may be non-existent option at this point!
      cctxt.choice_id = "dnqch" + misc_counter;
      misc_counter++;

      // -----------------------
      // display choices in select box for editing
      // -----------------------
      if (this.is_editable)
      {
        String cursor = elem.getAttribute("cursor");
        String title = null;
        if (elem.hasAttribute("attrTitle"))
          title = elem.getAttribute("attrTitle");
        List<OptionInfo> options = this.collectOptionInfo(elem.getChildNodes());
        this.html_frags.introChoiceSelectionRW(cctxt.choice_text, cctxt.error_notice, cursor, cctxt.choice_id, cctxt.param_name, shref, neither, options, selected, title);
      }
      
      // -----------------------
      // display the selected choice, only, read-only!
      // -----------------------
      else
      {
        OptionInfo option = this.collectOptionInfo(elem.getChildNodes(), selected);
        this.html_frags.introChoiceSelectionRO(cctxt.choice_text, cctxt.error_notice, option);
      }

      cctxt.is_first = false;
      return cctxt;
     
    }
    
    protected List<OptionInfo> collectOptionInfo(NodeList options)
    {
      List<OptionInfo> result = new ArrayList<OptionInfo>(options.getLength());
      for (int i = 0; i < options.getLength(); i++)
      {
        // Every child node of the choice is cast to Element, so the choice must contain no text,
        // comment or other non-element nodes between its options.
        Element opt = (Element)options.item(i);
        String optid = opt.getAttribute("opt");
        String tikey = opt.getAttribute("key");
        boolean omit = opt.hasAttribute("omit");
        result.add(new OptionInfo(optid, tikey, omit));
      }
      return result;      
    }
    
    protected OptionInfo collectOptionInfo(NodeList options, String selected)
    {
      // Returns null when no option is chosen or none matches. With duplicate opt values, the
      // first match wins.
      if (selected == null || selected.length() < 1) return null;
      OptionInfo result = null;
      for (int i = 0; result == null && i < options.getLength(); i++)
      {
        Element opt = (Element)options.item(i);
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
    
    public void leaveChoice(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
    {
      ChoiceContext cctxt = (ChoiceContext)context;

      if (this.is_editable) this.html_frags.extroChoiceSelectionRW(cctxt.choice_id, cctxt.selected_option);
      else this.html_frags.extroChoiceSelectionRO();
      
      this.leaveOccurrenceExtro(cctxt, elem);
      
    }
    
    /*
     * The alternative is entered for every occurrence. A border and an
     * occurrence header are written as needed, followed by a warning
     * if the alternative refers to an error notice.
     */
    public MuGenContext visitAlternative(MuGenContext context, Element elem) 
      throws LocException, DOMException, IOException
    {
      OccContext octxt = new OccContext(context, true);
      
      visitOccurrenceIntro(octxt, elem);

      // add warning
      ProblemNotice notice = this.getError(elem);
      if (notice != null)
      {
        this.flushPanelInfo();
        this.html_frags.printPanelWarning(notice);
      }
      return octxt;
    }
    
    public void leaveAlternative(MuGenContext context, Element elem) 
      throws LocException, DOMException, IOException
    {
      OccContext octxt = (OccContext)context;
      this.flushPanelOnLeaveOcc(octxt);
      this.leaveOccurrenceExtro(octxt, elem);
    }

    public MuGenContext visitPanel(MuGenContext context, Element elem) 
      throws LocException, DOMException, IOException
    {
      // The warning is written before the occurrence border opens, whereas alternatives and
      // cabinets write theirs inside it.
      ProblemNotice notice = this.getError(elem);
      if (notice != null)
      {
        this.flushPanelInfo();
        html_frags.printPanelWarning(notice);
      }
      Element layout = PDOMHelper.getChildByName(elem, "layout", 0);
      PanelContext pctxt = new PanelContext(context, layout);
      visitOccurrenceIntro(pctxt, elem);
      
      // build temp. panel structure
      this.panel_builder.addToPanel(pctxt.layout_elem);
      return pctxt;
    }
    
    public void leavePanel(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
   {
      PanelContext pctxt = (PanelContext)context;
      this.flushPanelOnLeaveOcc(pctxt);
      this.leaveOccurrenceExtro(pctxt, elem);
   }

    public MuGenContext visitCabinet(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
    {
      OccContext octxt = new OccContext(context, true);      
      visitOccurrenceIntro(octxt, elem);
      
      // add warning
      ProblemNotice notice = this.getError(elem);
      if (notice != null)
      {
        this.flushPanelInfo();
        html_frags.printPanelWarning(notice);
      }
      return octxt;
    }

    public void leaveCabinet(MuGenContext context, Element elem) 
    throws LocException, DOMException, IOException
    {
      OccContext octxt = (OccContext)context;
      this.flushPanelOnLeaveOcc(octxt);
      this.leaveOccurrenceExtro(octxt, elem);
    }
    
    /**
     * When the entry context is not a FieldContext, field_context is null and the occurrence is
     * treated as single, not collapsible and without an implicit border. A
     * context that already has a border keeps it. Otherwise a border is drawn for a field with
     * occmax above 1 or with the border attribute.
     */
    private final void visitOccurrenceIntro(OccContext octxt, Element elem) throws IOException
    {
      FieldContext fctxt = octxt.field_context;
      boolean multiocc = fctxt != null && fctxt.occ_max > 1;
      if (!octxt.has_border)  // implicit border for repeated occurrences or bordered fields
        octxt.has_border = multiocc || (fctxt != null && fctxt.has_border);
      
      octxt.occ_num = PDOMHelper.getAttrAsInt(elem, "occnum", 0);
      String cursor = elem.getAttribute("cursor");
      octxt.occ_id = elem.getAttribute("refid");
      String jsoid = null;
      if (octxt.has_border)
      {
        jsoid = this.html_frags.introOccurrenceBorder(multiocc ? fctxt.sequence_id : null, octxt.occ_num, fctxt != null && fctxt.is_collapsible);
      }
      if (multiocc)
      {
        // the key is at the parent element
        String tikey = ((Element)elem.getParentNode()).getAttribute("key");
        this.html_frags.printOccurrenceHeader(fctxt.sequence_id, fctxt.sequence_js, octxt.occ_id, jsoid, cursor, fctxt.occ_del, octxt.occ_num, fctxt.occ_used, tikey);
      }      
    }
    
    private final void leaveOccurrenceExtro(OccContext octxt, Element elem) throws IOException
    {
      if (octxt.has_border)
      {
        this.html_frags.extroOccurrenceBorder();
      }
    }

    /**
     * An occurrence with its own border, or one inside a repeated field, writes its pending panel
     * before the border closes, so its cells do not carry over into the next occurrence. Other
     * occurrences leave pending cells in the builder.
     */
    private final void flushPanelOnLeaveOcc(OccContext context) throws IOException
    {
      if (context.has_border ||
        (context.field_context != null && context.field_context.occ_max > 1)
        ) 
      {
        flushPanelInfo();
      }
    }
    
  /* Writes the collected panel as a table and resets the panel builder.
  */
  private final void flushPanelInfo() throws IOException
  {
    // skip if panel is empty
    if (this.panel_builder.isPanelEmpty())
      return;
    // get layout info
    PanelInfo pi = this.panel_builder.getPanelInfo();
    processPanelInfo(pi);
    //reset panel data!
    this.panel_builder.resetPanel();
  }
  
  private final void processPanelInfo(PanelInfo pi) throws IOException
  {
    this.html_frags.introPanel(pi);

    // iterate row by row over panel cells
    boolean done = false;
    int row = 0;
    // Rows are read from 0 upward until a row has no first item, so a row without items ends the
    // panel and later rows are not written.
    while (!done)
    {
      PanelItem pit = pi.getFirstItem(row);
      if (pit == null)
      {
        done = true;
      }
      else
      {
        this.html_frags.introPanelRow(pi, row);
        while (pit != null)
        {
          this.html_frags.introPanelCell(pit);
          this.processControl(pit.getElement());
          this.html_frags.extroPanelCell(pit);
          pit = pi.getNextItem(row, pit);
        }
        this.html_frags.extroPanelRow(pi, row);
      }
      row++;
    }
    this.html_frags.extroPanel(pi);
  }
  
  /**
   * Processes a single control of a panel cell: a layout or label text,
   * a text area or an expansion area. An empty cell is written as a
   * non-breaking space.
   */
  private final void processControl(Element elem) throws IOException
  {
    String methodName = "processControl";

    if (elem == null)  // empty layout cell
    {
      this.print("&nbsp;");
      return;
    }

    String tag = elem.getTagName();
    if("layout".equals(tag))
    {
      String text = elem.getAttribute("key");
      boolean emphd = false;
      String title = null;
      if (elem.hasAttribute("attrTitle"))
        title = elem.getAttribute("attrTitle");
      // Layout texts are never emphasized.
      html_frags.printLabel(text, emphd, title);
    }
    else if ("label".equals(tag))
    {
      String text = elem.getAttribute("key");
      boolean emphd = elem.hasAttribute("emphd");
      String title = null;
      if (elem.hasAttribute("attrTitle"))
        title = elem.getAttribute("attrTitle");
      this.html_frags.printLabel(text, emphd, title);
    }
    else if ("textarea".equals(tag))
    {
      int width = PDOMHelper.getAttrAsInt(elem, "width", 1);
      int height = PDOMHelper.getAttrAsInt(elem, "height", 1);
      String text = PDOMHelper.getTextChildren(elem, "\n");
      
      String id = null;
      ProblemNotice notice = this.getError(elem);
      if (notice != null)
      {
        // The notice link takes precedence over the cursor attribute as the field id.
        id = notice.getLink();
      }
      if (id == null && elem.hasAttribute("cursor"))
        id = elem.getAttribute("cursor");
      boolean retypeable = elem.hasAttribute("retype");
      boolean retype = this.is_retype && retypeable; 
      // Print mode is always read-only. In retype mode only fields carrying retype are writable.
      // Otherwise a field is read-only when the form is not editable or the field has ro. For
      // example, on an editable form with retype mode off, a field with ro is read-only.
      boolean readonly = this.is_print;
      if (!readonly)
      {
        if (this.is_retype)
          readonly = !retype;
        else
          readonly = !this.is_editable || elem.hasAttribute("ro");
      }
	  // An empty read-only retype field shows "***" in place of its text.
	  if(retypeable && readonly  && (text == null || text.length() < 1))
          	text = "***";

      // Prompts are offered only for writable fields outside retype mode, and refresh only for
      // writable fields.
      boolean prompts = (!readonly && !this.is_retype) && elem.hasAttribute("cwlist");
      boolean refresh = !readonly && elem.hasAttribute("imsg");
      String expid = null;
      // the expansion id is taken even if the field is not editable
      if(elem.hasAttribute("expid"))
      {
        expid = elem.getAttribute("expid");
      }
      
      if (this.is_print)
      {
        // no input field but a printable field
        this.html_frags.printPrintableTextField(text, width, height, retype, notice);
      }
      else
      {
        String sref = null;
        String param = null;
          // The parameter name is built whenever the form is editable, even for a field made
          // read-only by ro. Otherwise sref and param stay null.
          if (is_editable || !readonly)
        {
          // Field type precedence is retype, then structural refresh, then empty, and plain
          // otherwise.
          FormField.FieldType fft = FormField.FieldType.PLAIN;
          if (retype)
            fft = FormField.FieldType.RETYPE;
          else if (refresh)
            fft = FormField.FieldType.STRUCTURAL;
          else if (elem.hasAttribute("empty"))
            fft = FormField.FieldType.EMPTYFICANT;
          sref = elem.getAttribute("refid");
          param = fft.buildFieldName(sref);
        }

        String anchor = null;
        if (elem.hasAttribute("anchor")) 
          anchor = elem.getAttribute("anchor");
        boolean wrap = elem.hasAttribute("wrap");
        String title = null;
        if (elem.hasAttribute("attrTitle"))
          title = elem.getAttribute("attrTitle");
        String maxOccurs = null;
        if (elem.hasAttribute("maxOccurs"))
          maxOccurs = elem.getAttribute("maxOccurs");

        this.html_frags.printTextField(id, param, text, width, height, readonly, wrap, notice, 
          (prompts ? sref : null), (refresh ? sref : null), expid, anchor, title, maxOccurs);
      }
    }
    else if ("expansion".equals(tag))
    {
      String text = PDOMHelper.getTextChildren(elem, "\n");
      // An empty text is passed on as null.
      if ("".equals(text)) text = null;
      String expid = null;
      int exptype = 0;
      String expdata = null;
      // Outside editable mode the expansion area gets no id, type 0 and no data.
      if (this.is_editable)
      {
        expid = elem.getAttribute("expid");
        exptype = PDOMHelper.getAttrAsInt(elem, "exptype", 0);
        expdata = elem.getAttribute("expdata");

      }
      html_frags.printExpansionArea(text, expid, exptype, expdata);
    }
    else
    {
      // Unknown controls are only logged, so the cell stays empty.
      if (LOGGER.isLoggable(Level.CONFIG)) 
        LOGGER.logp(Level.CONFIG, CLS, methodName, "unknown control " + tag);
    }
   }

  /*
  Writes the refid map of the presentation metadata as a comment for automated tests.
   */
  protected void dumpMetaData() throws IOException
  {
     // add meta information (as comment).
      print("\n<!-- 14893 meta information for automated tests\n");
      // Each refid map entry is written as one key=value line inside the markup comment.
      Map<String,String> id2ref = pres_dom.getMetadata().getRefMap();
      for(java.util.Map.Entry<String,String> me : id2ref.entrySet())
      {
        print(me.getKey());
        print("=");
        print(me.getValue());
        print("\n");
      }
      print("-->\n");
  }

  /**
   * Obtains a error notice from the notices given to this generator.
   * @param elem the DOM element (may be <code>null</code>)
   * @return a notice, or <code>null</code> if <code>elem</code> does not
   * refer to a error notice (or <code>elem == null)</code>
   */
  private final ProblemNotice getError(Element elem)
  {
    // Returns null when there are no notices, elem is null, the error attribute is missing or
    // empty, or its id matches no notice.
    if (error_map != null && elem != null && elem.hasAttribute("error"))
    {
      ProblemNotice notice = null;
      String id = elem.getAttribute("error");
      if (id.length() > 0)
      {
        notice = (ProblemNotice)error_map.get(id);
      }
      return notice;
    }
    return null;
  }
 

  /**
   * Appends the string value of the given object to the markup target.
   */
  private final void print(Object msg) throws IOException
  {
    this.markup_target.append(String.valueOf(msg));
  }

  /*
  Set when the resource "com.ibm.dnq.mpres.testmode" is available:
  meta information for automated tests is then appended to the markup.
   */
  protected static final boolean test_mode;
  static
  {
    boolean testmode = false;
    try
    {
     // The resource is looked up once, at class load, via the context class loader. Any exception,
     // including one from a missing loader, leaves test mode off.
     Object resource = Thread.currentThread().getContextClassLoader().getResource("com.ibm.dnq.mpres.testmode");
       testmode = (resource != null);
    }
    catch(Exception ignore)
    {
    }
    test_mode = testmode;
  }


}
