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
 * Implementation of the Presentation DOM (PDOM) Generator.
 * Generates a presentation model (DOM) of a message, which can be rendered
 * into a Web based message editor.  Also provides a set of
 * helper (utility) functions used by specializations of the PresDomGenImpl
 * type.
 */
public class PresDomGenImpl {
  private static final String CLS = PresDomGenImpl.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLS);

  /** Example: /meta:{http://www.iso.org/iso15022}:Block4/:Block4/tag:{http://www.swift.com/mt}:F70/:F70/add:freeform[2]/:freeform[1]#text */
  protected static final Pattern REFERENCE_SPLITTER = Pattern.compile("(?:\\[\\d*\\])?/(?:[\\w:]*:(?:IBM)?)?");

  /** limit number of field elements "inside" a panel */
  public static final int LIMIT_PANEL_ELEMENTS = 20;
  /** limit number of field elements "inside" a complex, i.e. containing components, option */
  public static final int LIMIT_OPTION_CHILDREN = 18;

  /**
   * This helper class provides storage for data describing expansion fields
   * in the layout model.
   */
  private static final class ExpansionData {
    public static final String EXPANSION_ID_PREFIX = "xa";
    private String exp_id;
    private int exp_type;
    private String exp_data;

    public ExpansionData(int id, int x_type, String x_data) {
      exp_id = EXPANSION_ID_PREFIX + id;
      exp_type = x_type;
      exp_data = x_data;
    }

    public final String getID() {
      return exp_id;
    }

    public final int getType() {
      return exp_type;
    }

    public final String getData() {
      return exp_data;
    }

    public final String toString() {
      StringBuilder sb = new StringBuilder(50);
      sb.append("ExpansionData.").append(exp_id).append('(').append(exp_type).append(',').append(exp_data).append(')');
      return sb.toString();
    }
  }


  /** operating mode of the session for which the DOM shall be generated */
  protected final OperationMode op_mode;
  /** view mode to use for the rendering of the DOM */
  protected final ViewMode view_mode;
  /** fields to retype */
  protected final RetypeFieldCollection retype_fields;
  /** isEditable will be true if the operating mode and the view mode are editable */
  private final boolean is_editable;

  /**
   * Flag to indicate if omission of choice options (and optional fields
   * containing large numbers of subfields) is allowed.
   * Omission is allowed only if the message is editable.
   */
  private final boolean is_omission_allowed;

  /**
   * The PDOMSource that provides the content of the message to render
   * into a Presentation DOM (PDOM).
   */
  private final PDOMSource message_content;
  /**
   * The 'core' message editing and validation class is a wrapper around
   * all basic message information operations.
   * It is retrieved from the message_content object.
   * Its field definitions are the basic model of the message.
   */
  private final MessageEditingAndValidationApi meav_api;

  /** flag to indicate SWIFT/MT message, just handy caching */
  private final boolean is_mt_msg;
  /** flag to indicate SWIFT/MT FIN 105 message, just handy caching */
  private final boolean is_fin105;
  /** flag to indicate SWIFT/MT message of a type ending in 98 */
  private final boolean is_finx98;

  private Document pres_dom;
  private String session_id;
  private PresentationMDC pres_mdc;

  /** if true, the Request Management anchor needs to be placed on a FieldRef */
  private boolean place_rmcheck_anchor;
  /** if true, the SWIFT FIN Copy Service anchor needs to be placed on a FieldRef */
  private boolean place_fincopy_anchor;
  private Map<String, LiteralKey> literal_keys; // map of literal ids -> LiteralKey
  private Map<String, FieldLevelHelp> field_lvl_hlp; // map of field level help(keyed by ltkk)
  private int literal_counter;
  private List<ProblemNotice> mapped_notices;
  private int notice_counter;
  private String mtype_tooltip_ltkk;
  private int expansion_counter;


  /**
   * Create with message source, operating mode, view mode, and retype fields. Setup does not apply NLS.
   * @param source - source of the message
   * @param op - operation mode
   * @param view - view mode
   * @param rfcoll - fields to retype, can be null
   */
  public PresDomGenImpl(PDOMSource source, OperationMode op, ViewMode view, RetypeFieldCollection rfcoll) throws LocException {
    if (source == null) throw new NullPointerException("PDOMSource");
    if (op == null) throw new NullPointerException("OpMode");
    if (view == null) throw new NullPointerException("ViewMode");
    message_content = source;
    meav_api = source.getMessageValidator().getInternalApi();
    is_mt_msg = source.getMessageValidator().getMessageDefSetSO().getMessageDomainSO().isForMT();
    is_fin105 = is_mt_msg && "FIN105".equals(meav_api.getMessageType());
    // getMessageType is read here for MT messages only.
    is_finx98 = is_mt_msg && meav_api.getMessageType().endsWith("98");
    op_mode = op;
    view_mode = view;
    retype_fields = rfcoll;
    is_editable = op.isMessageEditable() && view.isInteractive();
    // Omission follows editability exactly.
    is_omission_allowed = is_editable;
    literal_keys = new HashMap<String, LiteralKey>();
    literal_counter = 0;
    field_lvl_hlp = new HashMap<String, FieldLevelHelp>();
    mapped_notices = new ArrayList<ProblemNotice>();
    notice_counter = 0;
    expansion_counter = 0;
  } // PresDomGenImpl()

  /** Assign the DNQ session ID to be used with this session. */
  public final void setSessionID(String sessid) {
    session_id = sessid;
  }

  /** Get the DNQ session ID used with this session, if any. */
  public final String getSessionID() {
    return session_id;
  }

  /**
   * Set the anchors for which setup we should look for appropriate FieldRefs.
   * @param anchors - indicators for anchor to be placed if needed and found
   */
  public final void setAnchors(EnumSet<Anchor> anchors) {
    if (anchors == null) throw new NullPointerException("EnumSet of Anchor");
    // Anchors are placed only in MT messages. Without a call to this method both flags stay false.
    place_rmcheck_anchor = anchors.contains(Anchor.RM_CHECK) && is_mt_msg;
    place_fincopy_anchor = anchors.contains(Anchor.FIN_COPY_SERVICE) && is_mt_msg;
  } // setAnchors(EnumSet<Anchor> anchors)

  /**
   * Setup generation data, i.e. the DOM document and the presentation MDC.
   * Does not apply NLS.
   */
  private final void setupGenerator() throws LocException {
    // create document for DOM
    Document doc = null;
    try {
      DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
      dbfac.setValidating(false);
      DocumentBuilder db = dbfac.newDocumentBuilder();
      doc = db.newDocument();
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_DOCUMENT_FAILED_0, x);
    }
    pres_dom = doc;
    pres_mdc = new PresMdcImpl(session_id);
  } // setupGenerator()

  /**
   * Generate the DOM.
   */
  public final PresentationDOM generateDOM() throws LocException {
    final String MTH = "generateDOM";
    LOGGER.entering(CLS, MTH);
    // Creates a new document and MDC and must come before createRoot. The MDC takes session_id, so
    // setSessionID must be called before generateDOM. Literal, notice and expansion counters and
    // maps are not reset, so a second call adds to those of the first.
    setupGenerator();
    // create root node, i.e. <webform>
    Element root = createRoot();
    // create message title <title>
    createTitle(root);
    // walk message definition tree and create DOM
    Field rootdef = meav_api.getDefinition();
    PDGVisitContext vc = new PDGVisitContext(root);
    walkFieldDefinition(vc, new VisiteeImpl(rootdef), null);
    // get a literal resolver
    LiteralResolver lires = new LiResImpl(literal_keys, message_content.getMessageValidator().getBundleClassLoader(), field_lvl_hlp);
    PresentationDOM pdom = new PresDomImpl(pres_dom, pres_mdc, lires, mapped_notices, op_mode, view_mode, mtype_tooltip_ltkk);
    LOGGER.exiting(CLS, MTH, pdom);
    return pdom;
  } // generateDOM()


  /**
   * Walk the field definition and build the DOM for it.
   */
  private final void walkFieldDefinition(PDGVisitContext context, MVVisitee visitee, FieldRef paref) throws LocException {
    final String MTH = "walkFieldDefinition";
    Field fld = visitee.getFieldDef();
    boolean trcfiner = LOGGER.isLoggable(Level.FINER);
    if (trcfiner) LOGGER.entering(CLS, MTH, new Object[]{MDUtil.toTrace(fld), paref});
    
    // first see if this field is "visible"
    String parefstr = (paref != null) ? paref.getReference() : "";
    // A hidden field gets no element, and none of its children are visited.
    if (!fld.isConditionalDisplayConditionsMet(meav_api, parefstr)) return; // do not display field unless condition(s) are met

    // determine relative reference to field(definition), this is used in several places
    String relref = MDUtil.getRelRef(meav_api, fld, parefstr);
    // create current FieldRef
    FieldRef curef = null;
    if (paref != null) {
      // The index stays -1 until the occurrence loop sets 1..n. curef is changed in place per
      // occurrence and passed as parent to the recursive calls, which build their references from
      // its current index.
      curef = paref.createChildRef(relref, -1);
    } else {
      curef = new FieldRef("/"+relref, -1);
    }
    // create and visit sub context
    PDGVisitContext subcontext = visitFieldDefinition(context, visitee, curef, relref, parefstr);
    // An omitted option keeps the element made by visitFieldDefinition but gets no content.
    if ((subcontext == null) || subcontext.isOmitted()) return;
    // get list of field children, or update subcontext if the visit requires to
    List<? extends MVVisitee> children = subcontext.getChildren();
    int occurrences = subcontext.getOccurrences();
    if (children == null) {
      try {
        // getting the children may fail, e.g. for an imbedded message
        children = VisiteeImpl.convert(fld.getChildDefinitions(meav_api, curef.getBase()));
      } catch (Exception x) {
        LogUtil.log(LOGGER, CLS, MTH, x);
        // visitImbeddedProblem always returns null. After a failure the field keeps its element
        // with a notice attached and gets no children.
        children = visitImbeddedProblem(subcontext, fld, curef, x);
        if (children == null) {
          if (trcfiner) LOGGER.exiting(CLS, MTH, "imbedded message type unknown");
          return; // no children, exit
        }
      }
    }
    // walk children for each occurrence
    for (int occ=1; occ<=occurrences; occ++) {
      // This must come before visitFieldOccurrence, which reads the reference and index of this
      // occurrence.
      curef.setIndex(occ);
      // create and visit occurrence context
      PDGVisitContext subsubctxt = visitFieldOccurrence(subcontext, visitee, curef, children);
      // get list of occurrence children, or update subsubctxt if the visit requires to
      List<? extends MVVisitee> occchildren = null;
      // A null occurrence context, for example when there is no valid default alternative, puts
      // all children directly under the field element.
      if (subsubctxt == null) {
        subsubctxt = subcontext;
      } else {
        occchildren = subsubctxt.getChildren();
      }
      if (occchildren == null) occchildren = children;

      for (MVVisitee child : occchildren) {
        walkFieldDefinition(subsubctxt, child, curef);
      }
    } // for occurrences
    if (trcfiner) LOGGER.exiting(CLS, MTH);
  } // walkFieldDefinition()


  /** attaches a notice about the unavailable children to the context's element, returns no children */
  private final List<? extends MVVisitee> visitImbeddedProblem(PDGVisitContext context, Field fld, FieldRef fldref, Throwable dart) throws LocException {
    final String MTH = "visitImbeddedProblem";
    String ref = fldref.getBase();
    LocMessage msg = new DnqException(MsgPresMessages.CHILDREN_NOT_AVAILABLE_1, new Object[]{ref}, dart);
    LogUtil.log(LOGGER, CLS, MTH, msg);
    ProblemNotice pn = new NoticeImpl(msg, ref, null);
    attachNotice(context.getElement(), pn);
    // Always null, so walkFieldDefinition stops at this field.
    return null;
  } // visitImbeddedProblem()


  /** creates the <field> or <option> element of a field definition */
  private final PDGVisitContext visitFieldDefinition(PDGVisitContext context, MVVisitee visitee, FieldRef ref, String relrefstr, String parefstr) throws LocException {
    final String MTH = "visitFieldDefinition";
    Field flddef = visitee.getFieldDef();
    if (LOGGER.isLoggable(Level.FINEST)) {
      StringBuilder sb = new StringBuilder(1000);
      sb.append("title ").append(flddef.getTitleKey()).append('\n').append(relrefstr);
      sb.append("\nchoice:").append(flddef.isContentTypeChoice()).append(",border:").append(flddef.isBorder()).append(",collapse:").append(flddef.isCollapsable());
      LOGGER.logp(Level.FINEST, CLS, MTH, sb.toString());
    }
    PDGVisitContext subcontext = context.newVisitSubContext(null);
    determineOccurrences(subcontext, flddef, ref);
    // skip visit for no occurrences
    if ((subcontext.getOccurrences() < 1) && !is_editable) return null;

    // create element for this field
    Element fieldnode = null;
    // defaults
    String name = relrefstr;
    String frf = ref.getBase();
    String ftk = null;
    String nodename = "field";
    boolean omit = false;
    boolean collapsible = flddef.isCollapsable() && view_mode.isInteractive(); // do not show collapsed field menu items in non-interactive mode
    boolean border = flddef.isBorder();
    // for fields at the root we do not need collapsible or the field's border
    if (parefstr.length() < 1) {
      collapsible = false;
      border = false;
    }
    int selidx = -1;
    // set name and key, only if a choice and this is an option
    if ((visitee.getSelector() != null) && (visitee.getSelectorLevel() < 1)) {
      nodename = "option";
      name = stripNamespace(name);
      ftk = mapLiteralKey(visitee.getSelector().getValueKey());
      selidx = visitee.getSelectorIndex();
      // Reads the "chosen" attribute that visitChoice put on the context element.
      omit = isOmissible(context, visitee, ref);
    }
    subcontext.setOmitted(omit);
    // determine if "Keywords" and UI elements are enabled
    boolean showhere = (flddef.getMax() > 1) || collapsible;
    boolean pushdown = !showhere;
    String mappedtitlekey = null;
    if (pushdown && !isEmpty(flddef.getTitleKey())) {
      // Pushdown Title. A field that is not shown here passes its title
      // down to its content.
      // For example, <field id="f4Bis" contentType="custom" title="f4Bis">
      //                <field id="f4Bis1" max="1" contentType="simple" title="Bis1" />
      //              </field>
      mappedtitlekey = mapLiteralKey(flddef.getTitleKey());
      subcontext.setPushdownTitle(mappedtitlekey);
    } else {
      // Without a title key there is nothing to push down.
      pushdown = false;
    }
    // we need a key to place a UI element
    if (isEmpty(ftk) && showhere) {
      // Reuses the ID mapped above, since every mapLiteralKey call registers a new ID.
      if (mappedtitlekey == null) mappedtitlekey = mapLiteralKey(flddef.getTitleKey());
      ftk = mappedtitlekey;
    }
    // if title is missing, use the panel's first label
    if (isEmpty(ftk) && showhere && (flddef.getPanels() != null) && !flddef.getPanels().isEmpty()) {
      // The first Label control of the first panel supplies the key.
      Panel pnl = (Panel)flddef.getPanels().get(0);
      LiteralKey likey = null;
      Iterator ctrliter = pnl.getContents().iterator();
      while ((likey == null) && ctrliter.hasNext()) {
        Object candidate = ctrliter.next();
        if (candidate instanceof Label) likey = ((Label)candidate).getLabelKey();
      }
      if (likey != null) ftk = mapLiteralKey(likey);
    }
    // if we have still no title disable collapsible
    if (isEmpty(ftk) && collapsible) collapsible = false;
    if ((!isEmpty(ftk) || pushdown)) {
      // for valid panel title, reset pushdown in current and parent contexts
      String pfa = context.getPushdownTitle();
      // Once a field shows a key or pushes its own title, a pending title from above is cleared on
      // the context and every ancestor, so it is not shown again deeper down.
      if (!isEmpty(pfa)) {
        PDGVisitContext pvc = context;
        while (pvc != null) {
          pvc.setPushdownTitle(null);
          pvc = pvc.getParent();
        }
      }
    }
    // build name
    int dblcolon = relrefstr.indexOf("::");
    if (dblcolon >= 0) {
      // For example, "add::freeform" gives the name "freeform".
      name = relrefstr.substring(dblcolon + 2);
    }
    try {
      fieldnode = pres_dom.createElement(nodename);
      Attr a = null;
      NamedNodeMap attribs = fieldnode.getAttributes();

      // setting the tooltip - starts here
      String toolTipKey = flddef.getNlsToolTipKey();
      // Tooltip keys of a single character are ignored.
      if (toolTipKey != null && toolTipKey.length() > 1) {
        LiteralKey ltk = meav_api.getLiteralKey(toolTipKey);
        // An unknown key comes back as a LiteralKey with an empty key.
        if (ltk.getKey() != null && ltk.getKey().length() > 0) {
          // Repeating fields show the tooltip themselves. Other fields leave it on the parent
          // context, where visitChoice or assignPanelTitle consumes it.
          if (flddef.getMax() > 1) { // title attributes are set here only for repeating fields
            String ltkk = mapLiteralKey(ltk);
            a = pres_dom.createAttribute("attrTitle");
            a.setValue(ltkk);
            fieldnode.getAttributes().setNamedItem(a);
            FieldLevelHelp fldLvlHlp = subcontext.getFieldLevelHelp();
            if (fldLvlHlp == null) {
              fldLvlHlp = new FieldLevelHelp();
              if (subcontext != null) {
                subcontext.setFieldLevelHelp(fldLvlHlp);
              }
            }
            fldLvlHlp.setSectionTitle(ltkk);
          } else {
            // defer to child elements
            context.setTooltipLtk(ltk);
            // At type level the tooltip also becomes the message-type tooltip handed to
            // PresDomImpl.
            if (context.isTypeLevel()) {
              String ltkk = mapLiteralKey(ltk);
              mtype_tooltip_ltkk = ltkk;
            }
          }
        }
      }
      // setting the tooltip - ends here

      // add attributes
      if (!isEmpty(ftk)) {
        a = pres_dom.createAttribute("key");
        a.setValue(ftk);
        attribs.setNamedItem(a);
      }
      a = pres_dom.createAttribute("name");
      a.setValue(name);
      attribs.setNamedItem(a);
      if (selidx >= 0) {
        a = pres_dom.createAttribute("opt");
        a.setValue(String.valueOf(selidx));
        attribs.setNamedItem(a);
      }
      if (omit) {
        a = pres_dom.createAttribute("omit");
        a.setValue("omit");
        attribs.setNamedItem(a);
      }
      if (collapsible) {
        a = pres_dom.createAttribute("collapse");
        a.setValue("collapse");
        attribs.setNamedItem(a);
      }
      if (border) {
        a = pres_dom.createAttribute("border");
        a.setValue("border");
        attribs.setNamedItem(a);
      }
      // add occurrence count, if there
      addOccurrenceAttributes(fieldnode, frf, subcontext, flddef.getMax(), false);
      context.getElement().appendChild(fieldnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{nodename, frf}, x);
    }
    // update subcontext
    subcontext.setElement(fieldnode);

    // omit children on omission
    if (omit || (subcontext.getOccurrences() < 1)) subcontext.setChildren(PDGVisitContext.NO_CHILDREN);
    // apply retype - only if it is not yet done by a parent field and not omitted
    if ((retype_fields != null) && !subcontext.isRetype() && !omit && (subcontext.getOccurrences() > 0)) {
      subcontext.setRetype(isRetypeField(context, name));
    }

    return subcontext;
  } // visitFieldDefinition()

  /**
   * Determines if a choice option should be presented to the UI
   * as 'omittable'.
   * Omission is only allowed if the message is editable. Not selected options
   * of a choice with a selection are omitted. Otherwise repeating fields are
   * not omitted, and fields are omitted if their first panel has more than
   * LIMIT_PANEL_ELEMENTS elements or, without panels, if they have more than
   * LIMIT_OPTION_CHILDREN children.
   */
  protected boolean isOmissible(PDGVisitContext context, MVVisitee visitee, FieldRef ref) {
    // Options are only ever omitted in an editable message.
    if (!is_omission_allowed) return false;
    final String MTH = "isOmissible";
    Boolean result = null;
    // do not allow omission in a FIN x98 message
    if (is_finx98) result = Boolean.FALSE;
    // check on choices
    if ((result == null) && (visitee.getSelector() != null) && (visitee.getSelectorLevel() < 1)) {
      // for a choice we decide based on its index and a possible selection
      String selectedoption = context.getElement().getAttribute("chosen");
      boolean haveselection = selectedoption.length() > 0;
      int selidx = visitee.getSelectorIndex();
      boolean isselected = (selidx >= 0) && haveselection && String.valueOf(selidx).equals(selectedoption);
      if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTH, "elem="+context.getElement()+" selidx="+selidx+", selopt="+selectedoption+", "+ref);
      // With a selection every other option is omitted. The selected option is never omitted,
      // since isselected skips both branches and result stays null.
      if (haveselection && !isselected) {
        result = Boolean.TRUE; // not selected options are omitted
      } else if (!isselected) {
        // check on repetitive field
        if ((result == null) && (visitee.getFieldDef().getMax() > 1)) result = Boolean.FALSE;
        // check on panels with many elements
        if ((result == null) && (visitee.getFieldDef().getPanels().size() > 0)) {
          Panel pnl = (Panel)visitee.getFieldDef().getPanels().get(0);
          int panelelements = pnl.getContents().size();
          // The test is strictly greater: 21 controls omit the option, 20 do not.
          result = panelelements > LIMIT_PANEL_ELEMENTS;
        }
        // omit fields that contain lots(>LIMIT_OPTION_CHILDREN) of subfields
        if (result == null) {
          int children = -1;
          try {
            children = visitee.getFieldDef().getChildDefinitions(meav_api, ref.getBase()).size();
          } catch (LocException lx) {
            // number of children stays unknown
          }
          // A failed lookup (-1) or zero children leaves result null, so the option is kept. 19
          // children omit it, 18 do not.
          if (children > 0) result = children > LIMIT_OPTION_CHILDREN;
        }
      }
    }
    if ((result != null) && result && LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTH, "omitting "+visitee);
    return (result != null) ? result.booleanValue() : false;
  } // isOmissible()


  /**
   * Determines if the field of the parameter name is to be retyped in the
   * current view of the message content.
   * <p>
   * Works by going through the set of retype field specifications (field data)
   * and comparing the last element of the retype field spec with the
   * name of the current field. The name is stripped from its namespace prefix
   * before that.<br>
   * Upon match, the remaining elements of the retype spec are matched, from
   * the second to last to the first, against the names of the current context
   * and its parents, walking up the context hierarchy. If all elements of the
   * retype spec have been matched, the field shall be subject to retype.
   *
   * @param context - context of the parent of the field in question
   * @param fldname - name of the field being checked
   *
   * @return true if field of parameter name is to be subject to retype
   */
  protected boolean isRetypeField(PDGVisitContext context, String fldname) {
    if (retype_fields == null) return false;

    String name = toPlainName(fldname);
    boolean match = false;
    for (RetypeFieldSpec spec : retype_fields) {
      List<String> path = spec.getPath();
      // The last path element must equal the plain field name exactly.
      if (!name.equals(path.get(path.size()-1))) continue;
      boolean promising = true;
      PDGVisitContext where = context;
      // The remaining path elements are matched against the names of ancestor contexts, walking
      // upward. Contexts in between may be skipped, so path [A,C] also matches field C inside B
      // inside A.
      for (int i=path.size()-2; (i>=0) && promising && (where != null); i--) {
        String parent = path.get(i);
        promising = false;
        while (!promising && (where != null)) {
          // Contexts without an element are passed over. Elements without a "name" attribute
          // (choice, panel, cabinet) give "" from getAttribute and so never match.
          if (where.getElement() != null) {
            String candidate = where.getElement().getAttribute("name");
            candidate = toPlainName(candidate);
            promising = parent.equals(candidate);
          }
          where = where.getParent();
        }
      }
      if (promising) {
        match = true;
        break;
      }
    }
    return match;
  } // isRetypeField()


  /**
   * Returns the plain field name stripped of its namespace prefix.
   */
  public final static String toPlainName(String name) {
    if (name == null) return null;
    // This literal prefix is ten characters long, so exactly it is removed. Any other name loses
    // everything up to its last ':'. A name without ':' comes back unchanged, because lastIndexOf
    // gives -1 and substring(0) is the whole string.
    if (name.startsWith("screen:IBM")) {
      name = name.substring(10);
    } else {
      name = name.substring(name.lastIndexOf(':') + 1);
    }
    return name;
  } // toPlainName

  /** examines context and visits appropriate building block element */
  private final PDGVisitContext visitFieldOccurrence(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException {
    final String MTH = "visitFieldOccurrence";
    Field fld = visitee.getFieldDef();
    // rendering of both panel and children is not supported
    if (fld.isRenderOfPanelAndChildrenRequired()) {
      DnqException e = new DnqException(MsgPresMessages.UNKNOWN_ERROR_1, new Object[]{"Rendering of both panel and children of a field is not implemented."});
      LOGGER.logp(Level.SEVERE, CLS, MTH, ref.getReference()+" "+MDUtil.toTrace(fld), e);
      throw e;
    }
    PDGVisitContext subcontext = null;
    if (fld.isContentTypeChoice()) {
      // A choice without selectors is rendered as a structural alternative.
      if (fld.getSelectors().size() > 0) subcontext = visitChoice(context, visitee, ref, children);
      else subcontext = visitAlternative(context, visitee, ref, children);
    } else {
      // determine panel, if one needs to be processed
      List panels = fld.getPanels();
      Panel pan = null;
      // A panel is used only if the field defines panels and one applies to this reference.
      // Otherwise the occurrence becomes a cabinet.
      if ((panels != null) && !panels.isEmpty()) pan = fld.getPanel(meav_api, ref.getReference());
      if (pan != null) subcontext = visitPanel(context, visitee, ref, pan, children);
      else subcontext = visitCabinet(context, visitee, ref, children);
    }
    return subcontext;
  } // visitFieldOccurrence()

  /**
   * Determines the number of occurrences the message has for this field.
   * @param context - the context contains the occurrences to be set
   */
  private final void determineOccurrences(PDGVisitContext context, Field fld, FieldRef ref) throws LocException {
    int occurrences = 0;
    if (fld.getMax() <= 1) { // for non-repeating fields we take the occurrence from the editable property
      if (is_editable) occurrences = 1; // an editable message always shows the field
      else {
        // for non-repeating non-editable copy the instance from the message
        String key = message_content.getKeyByPrefix(ref.getBase());
        // A non-repeating field in view mode gets 1 only if the content holds a key under its base
        // reference. Otherwise it gets 0 and the field is skipped.
        if (key != null) occurrences = 1;
      }
    } else { // for repeating fields we get the occurrences property
      // The second argument is true in non-interactive views.
      occurrences = message_content.getOccurrenceCount(ref.getBase(), !view_mode.isInteractive());
    }
    context.setOccurrences(occurrences);
  } // determineOccurrences()

  /** create the root <webform> node */
  private final Element createRoot() throws LocException {
    Element root = null;
    try {
      root = pres_dom.createElement("webform");
      pres_dom.appendChild(root);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"webform", ""}, x);
    }
    return root;
  } // createRoot()

  /** create <title> under the <root> */
  private final Element createTitle(Element root) throws LocException {
    Element title = null;
    String mt = meav_api.getMessageType();
    String tk = mapLiteralKey(meav_api.getMessageTitleKey());
    try {
      title = pres_dom.createElement("title");
      if (!isEmpty(mt)) {
        Attr a = pres_dom.createAttribute("mt");
        a.setValue(mt);
        title.getAttributes().setNamedItem(a);
      }
      if (!isEmpty(tk)) {
        Attr a = pres_dom.createAttribute("key");
        a.setValue(tk);
        title.getAttributes().setNamedItem(a);
      }
      root.appendChild(title);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"title", ""}, x);
    }
    return title;
  } // createTitle()


  /** creates <choice> */
  private final PDGVisitContext visitChoice(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException {
    Field flddef = visitee.getFieldDef();
    String occref = ref.getReference();
    // create element for a choice
    Element occnode = null;
    try {
      occnode = pres_dom.createElement("choice");
      // add name as refid
      addOccurrenceAttributes(occnode, occref, ref.getIndex());
      FieldLevelHelp fldLvlHlp = null;
      String pdt = context.getPushdownTitle();
      if (!isEmpty(pdt)) {
        // add pushdown to occurrence (Keywords button)
        addAttribute(occnode, "key", pdt);
        fldLvlHlp = context.getFieldLevelHelp();
        if (fldLvlHlp == null) {
          fldLvlHlp = new FieldLevelHelp();
          context.setFieldLevelHelp(fldLvlHlp);
        }
        fldLvlHlp.setPanelName(pdt);
      }

      // tooltip for the choice's parent
      LiteralKey ltk = context.getTooltipLtk();
      if (ltk != null) {
        String ltkk = mapLiteralKey(ltk);
        Attr a = pres_dom.createAttribute("attrTitle");
        a.setValue(ltkk);
        occnode.getAttributes().setNamedItem(a);
        // The deferred tooltip is consumed here so that no deeper element applies it again.
        context.setTooltipLtk(null);
        fldLvlHlp = context.getFieldLevelHelp();
        // The help is registered under the tooltip ID only when the context holds a
        // FieldLevelHelp.
        if (fldLvlHlp != null) {
          fldLvlHlp.setDescription(ltkk);
          field_lvl_hlp.put(ltkk, fldLvlHlp);
        }
      }

      context.getElement().appendChild(occnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"choice", occref}, x);
    }
    PDGVisitContext subcontext = context.newVisitSubContext(occnode);
    // Options do not inherit the pushdown title, because it was already used as the choice's key
    // above.
    subcontext.setPushdownTitle("");
    // for the choice determine which children to add
    // without a selection, the key used in the message content determines the option
    Integer selection = message_content.getChoiceSelection(occref);
    int selected = -1;
    String keysuffix = null;
    if (selection == null) {
      String keyused = message_content.getKeyByPrefix(occref);
      // Only a key longer than the occurrence reference yields a non-empty suffix.
      if ((keyused != null) && (keyused.length() > occref.length())) {
        keysuffix = keyused.substring(occref.length());
      }
    }
    List<MVVisitee> childlist = new ArrayList<MVVisitee>(children.size());
    List selectors = flddef.getSelectors();
    Iterator iter = selectors.iterator();
    int index = -1;
    while ((iter != null) && iter.hasNext()) {
      Selector candidate = (Selector)iter.next();
      // The index is counted before the erase check, so it always equals the selector's position
      // in the list, erase selectors included.
      index++; // index starts at 0
      if (candidate.isErase()) {
        // nothing to show and nothing to select, we got nothing
        addAttribute(occnode, "neither", null);
        // In view mode, a selection that points at an erase selector, or any negative selection,
        // ends the loop. Nothing is listed and "chosen" is not set.
        if (!is_editable && isSelectedOption(selection, index, true)) { // we can not select anything
          iter = null;
        }
        continue;
      }
      // get child always from first descendant index
      // MVVisitee does not need the actual child, it just uses it as a reference
      MVVisitee child = children.get((Integer)candidate.getDescendentIndices().get(0));
      boolean itsme = false;
      // Matching by key suffix runs only when the content holds no explicit selection, and only
      // until an option is chosen.
      if ((selected < 0) && (selection == null) && (child != null) && (keysuffix != null)) {
        // check reference element names and indices, against the keysuffix
        MsgDefNav mdn = new MsgDefNav(meav_api);
        FieldRefBuilder frb = mdn.buildSelectorRef(visitee.getFieldDef(), occref, candidate, false);
        String suffix = frb.getReference().substring(occref.length());
        // A trailing occurrence index is cut off, so any occurrence of the option's element
        // matches.
        if (suffix.endsWith("]")) suffix = suffix.substring(0, suffix.lastIndexOf('['));
        // The key suffix must go on with a non-alphanumeric character. So "/F20" matches
        // "/F20[1]/..." but not "/F20C/...".
        itsme = keysuffix.startsWith(suffix) && ((keysuffix.length() == suffix.length()) || !Character.isLetterOrDigit(keysuffix.charAt(suffix.length())));
      }
      itsme |= (selected < 0) && isSelectedOption(selection, index, false);
      // Editable messages list every non-erase option. View-only messages list only the chosen
      // one.
      if (is_editable || itsme) {
        // use the index of the selector
        MVVisitee v = new VisiteeImpl(candidate, index, 0, child.getFieldDef());
        childlist.add(v);
        if (itsme) selected = childlist.size()-1;
      }
      if (!is_editable && (selected >= 0)) {
        iter = null; // no need to continue parsing for view only
      }
    }
    if (selected >= 0) {
      // This stores the selector index, not the position in childlist, since erase selectors are
      // absent from childlist. isOmissible compares the stored value against selector indices.
      String chosen = String.valueOf(childlist.get(selected).getSelectorIndex());
      addAttribute(occnode, "chosen", chosen);
    }
    subcontext.setChildren(childlist);
    return subcontext;
  } // visitChoice()


  /**
   * Determines if the construct of index optindex satisfies the selection.
   * The function takes into account the parameter empty, which determines if
   * the UI wants to see a selection for 'empty'.
   * The selection is processed as follows:<ol>
   * <li>if there is no selection => false
   * <li>if the selection matches the index optindex => true
   * <li>if there is no match but empty is set and the selection is smaller
   * than zero => true
   * </ol>
   */
  protected boolean isSelectedOption(Integer selection, int optindex, boolean empty) {
    if (selection == null) return false;
    boolean result = (selection.intValue() == optindex);
    // For example, selection -1 with empty true matches every index, and with empty false it
    // matches none.
    if (!result && empty) result = (selection.intValue() < 0);
    return result;
  } // isSelectedOption()


  /**
   * Create <strucalt> for a structural alternative.
   * Also see visitChoice().
   */
  private final PDGVisitContext visitAlternative(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException {
    final String MTH = "visitAlternative";
    String occref = ref.getReference();

    MVVisitee chosen = null;
    if (visitee.getSelector() != null) {
      List indices = visitee.getSelector().getDescendentIndices();
      int newlevel = visitee.getSelectorLevel() + 1;
      // When the selector's descendant path goes deeper, the alternative at the next level is
      // taken without looking at the content.
      if (newlevel < indices.size()) {
        MVVisitee child = children.get((Integer)indices.get(newlevel));
        chosen = new VisiteeImpl(visitee.getSelector(), visitee.getSelectorIndex(), newlevel, child.getFieldDef());
      }
    }
    if (chosen == null) {
      String key = message_content.getKeyByPrefix(occref);
      if ((key != null) && (key.length() > occref.length())) {
        // The +1 skips the '/' that follows the occurrence reference in the key.
        key = key.substring(occref.length() + 1); // reduce the key to find the correct child
        Iterator<? extends MVVisitee> iter = children.iterator();
        while ((chosen == null) && iter.hasNext()) {
          MVVisitee candidate = iter.next();
          String childrelref = MDUtil.getRelRef(meav_api, candidate.getFieldDef(), occref);
          // The first child whose relative reference is a prefix of the key wins, so child order
          // matters.
          if (key.startsWith(childrelref)) chosen = candidate;
        }
      }
    }
    if (chosen == null) {
      int index = visitee.getFieldDef().getPositionOfDefaultDisplay(meav_api, occref);
      if ((index < 0) || (index >= children.size())) {
        if (LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, MTH, "invalid default alternative at "+ref);
        // Returning null makes walkFieldDefinition walk all children directly under the field's
        // element.
        return null;
      }
      chosen = children.get(index);
    }

    // create element for this alternative
    Element occnode = null;
    try {
      occnode = pres_dom.createElement("strucalt");
      // Occurrence attributes are added only for repeating fields or later occurrences.
      if ((ref.getIndex() > 1) || (visitee.getFieldDef().getMax() > 1)) addOccurrenceAttributes(occnode, occref, ref.getIndex());
      context.getElement().appendChild(occnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"strucalt", occref}, x);
    }
    PDGVisitContext subcontext = context.newVisitSubContext(occnode);
    subcontext.setChildren(Collections.singletonList(chosen));
    return subcontext;
  } // visitAlternative()

  /** creates <panel> */
  private final PDGVisitContext visitPanel(PDGVisitContext context, MVVisitee visitee, FieldRef ref, Panel pan, List<? extends MVVisitee> children) throws LocException {
    // create element for this panel, can unambiguously use refId
    Element occnode = null;
    try {
      occnode = pres_dom.createElement("panel");
      if ((ref.getIndex() > 1) || (visitee.getFieldDef().getMax() > 1)) addOccurrenceAttributes(occnode, ref.getReference(), ref.getIndex());
      context.getElement().appendChild(occnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"panel", ref.getReference()}, x);
    }
    PDGVisitContext subcontext = context.newVisitSubContext(occnode);
    walkPanelDefinition(subcontext, visitee, ref, pan);
    // This must follow walkPanelDefinition, which reads the pushdown title to set the layout key.
    // It is cleared afterwards so the occurrence's children do not use it.
    subcontext.setPushdownTitle(""); // panel title takes precedence
    return subcontext;
  } // visitPanel()

  /** creates <cabinet> */
  private final PDGVisitContext visitCabinet(PDGVisitContext context, MVVisitee visitee, FieldRef ref, List<? extends MVVisitee> children) throws LocException {
    // create element for this cabinet, can unambiguously use refId
    Element occnode = null;
    try {
      occnode = pres_dom.createElement("cabinet");
      if ((ref.getIndex() > 1) || (visitee.getFieldDef().getMax() > 1)) addOccurrenceAttributes(occnode, ref.getReference(), ref.getIndex());
      context.getElement().appendChild(occnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"cabinet", ref.getReference()}, x);
    }
    // build parameters as values to Attributes of fields
    List attrlist = visitee.getFieldDef().getAttributes();
    if ((attrlist != null) && !attrlist.isEmpty()) {
      Iterator iter = attrlist.iterator();
      while (iter.hasNext()) {
        Attribute attr = (Attribute)iter.next();
        String fullref = ref.toString() + "/attribute::" + attr.getName();
        String value = message_content.getMessageContent(fullref);
        if (value != null) {
          // Each field attribute present in the content goes into the MDC as plain form data under
          // the short ID of its full reference. Absent attributes are skipped.
          String param = FormField.FieldType.PLAIN.buildFieldName(pres_mdc.toID(fullref));
          pres_mdc.addData(param, value);
        }
      } // while attributes
    } // if any attributes
    PDGVisitContext subcontext = context.newVisitSubContext(occnode);
    return subcontext;
  } // visitCabinet()

  private final void addOccurrenceAttributes(Element elem, String ref, PDGVisitContext context, int max, boolean needref) throws DOMException {
    if ((max <= 1) && !needref) return;
    String sref = pres_mdc.toID(ref);
    Attr a = null;
    NamedNodeMap attribs = elem.getAttributes();
    a = pres_dom.createAttribute("refid");
    a.setValue(sref);
    attribs.setNamedItem(a);
    if (max <= 1) return;
    // handle occurrences
    int occurrences = context.getOccurrences();
    // For example, max 5 with 5 used gives occused=5, occmax=5 and occdel but no occadd. A
    // non-editable message gets neither occadd nor occdel.
    boolean add = is_editable && (occurrences < max);
    boolean del = is_editable && (occurrences > 0);
    a = pres_dom.createAttribute("occused");
    a.setValue(String.valueOf(occurrences));
    attribs.setNamedItem(a);
    a = pres_dom.createAttribute("occmax");
    a.setValue(String.valueOf(max));
    attribs.setNamedItem(a);
    if (add) {
      a = pres_dom.createAttribute("occadd");
      a.setValue("occadd");
      attribs.setNamedItem(a);
    }
    if (del) {
      a = pres_dom.createAttribute("occdel");
      a.setValue("occdel");
      attribs.setNamedItem(a);
    }
  }

  /**
   * occnum is always written. refid is written only for a non-empty reference.
   */
  private final void addOccurrenceAttributes(Element elem, String ref, int occnum) throws DOMException {
    Attr a = null;
    NamedNodeMap attribs = elem.getAttributes();
    if ((ref != null) && (ref.length() > 0)) {
      a = pres_dom.createAttribute("refid");
      a.setValue(pres_mdc.toID(ref));
      attribs.setNamedItem(a);
    }
    a = pres_dom.createAttribute("occnum");
    a.setValue(String.valueOf(occnum));
    attribs.setNamedItem(a);
  } // addOccurrenceAttributes()

  /** adds a single attribute to a node */
  private final void addAttribute(Element elem, String name, String value) throws LocException {
    // A null value gives the attribute its own name as value, as in ro="ro".
    if (value == null) value = name;
    try {
      Attr a = pres_dom.createAttribute(name);
      a.setValue(value);
      elem.getAttributes().setNamedItem(a);
    } catch (Exception x) {
      String ref = determineRef(elem);
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ATTRIBUTE_FAILED_3, new Object[]{name, elem.getNodeName(), ref}, x);
    }
  } // addAttribute()


  /** walks panel definition */
  private final void walkPanelDefinition(PDGVisitContext subcontext, MVVisitee visitee, FieldRef ref, Panel pan) throws LocException {
    final String MTH = "walkPanelDefinition";
    Element layoutnode = null;
    try {
      layoutnode = pres_dom.createElement("layout");
      subcontext.getElement().appendChild(layoutnode);
    } catch (Exception x) {
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{"layout", ref}, x);
    }
    String pdt = subcontext.getPushdownTitle();
    if (!isEmpty(pdt)) {
      assignPanelTitle(subcontext, pdt, layoutnode);
    }
    // One map per panel, so a TextArea and the ExpansionArea it refers to share one ExpansionData
    // and one "xa" ID. The counter is generator-wide, so IDs differ across panels.
    Map<ExpansionArea, ExpansionData> ea2ed = new HashMap<ExpansionArea, ExpansionData>();
    Iterator iter = pan.getContents().iterator();
    while (iter.hasNext()) {
      ControlDef ctrl = (ControlDef)iter.next();
      // Returns null only for unknown controls, and those match neither branch below.
      Element ctrlnode = visitPanelControl(subcontext, ctrl, layoutnode);
      if ((Object)ctrl instanceof TextArea) {
        TextArea texar = (TextArea)(Object)ctrl;
        ExpansionData exdat = null;
        if (texar.getExpansionArea() != null) exdat = getExpData(ea2ed, texar.getExpansionArea());
        visitPanelTextArea(subcontext, ref, texar, ctrlnode, exdat);
      } else if ((Object)ctrl instanceof ExpansionArea) {
        ExpansionArea expar = (ExpansionArea)(Object)ctrl;
        ExpansionData exdat = getExpData(ea2ed, expar);
        visitPanelExpArea(subcontext, ref, expar, ctrlnode, exdat);
      }
    }
    // Replaces the child list so walkFieldDefinition does not walk the field's child definitions
    // for this occurrence. The panel's controls are its whole content.
    subcontext.setChildren(PDGVisitContext.NO_CHILDREN); // visiting all the controls is ending this visit
  } // walkPanelDefinition()

  /**
   * Assigns the keywords title given by titlekey to the <layout> element,
   * by setting its 'key' attribute.
   */
  private final void assignPanelTitle(PDGVisitContext subcontext, String titlekey, Element layout) throws LocException {
    NamedNodeMap attribs = layout.getAttributes();
    Attr a = pres_dom.createAttribute("key");
    a.setValue(titlekey);
    attribs.setNamedItem(a);
    // tooltip for the key title - starts here
    FieldLevelHelp fldLvlHlp = new FieldLevelHelp();
    fldLvlHlp.setPanelName(titlekey);
    subcontext.setFieldLevelHelp(fldLvlHlp);
    LiteralKey ltk = subcontext.getTooltipLtk();
    if (ltk != null) {
      String ltkk = mapLiteralKey(ltk);
      fldLvlHlp.setDescription(ltkk);
      subcontext.setTooltipLtk(null);
    }
    // tooltip for the key title - ends here
  } // assignPanelTitle()

  /** process the panel control definition */
  private final Element visitPanelControl(PDGVisitContext subcontext, ControlDef ctrl, Element layout) throws LocException {
    final String MTH = "visitPanelControl";
    if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTH, ((Object)ctrl).getClass().getName()+" xyw="+ctrl.getX()+","+ctrl.getY()+","+ctrl.getWidth());
    String elemname = null;
    String textkey = null;
    String alignment = null;
    boolean emphd = false;
    if ((Object)ctrl instanceof Label) {
      Label l = (Label)(Object)ctrl;
      elemname = "label";
      textkey = mapLiteralKey(l.getLabelKey());
      alignment = l.getPosition();
      emphd = l.isBold();
    } else if ((Object)ctrl instanceof TextArea) {
      elemname = "textarea";
    } else if ((Object)ctrl instanceof ExpansionArea) {
      elemname = "expansion";
    }
    if (elemname == null) {
      if (LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, MTH, "unknown control type "+ctrl);
      return null; // unknown control, ignoring
    }
    Element ctrlnode = createControlElement(subcontext, layout, elemname, ctrl.getX(), ctrl.getY(), ctrl.getWidth(), textkey, alignment, emphd);
    return ctrlnode;
  } // visitPanelControl()

  /** create a control element with position, width, check if key, alignment, and bold flag */
  private final Element createControlElement(PDGVisitContext subcontext, Element layout, String elemname, int x, int y, int w, String tk, String algn, boolean emphd) throws LocException {
    Element ctrlnode = null;
    try {
      ctrlnode = pres_dom.createElement(elemname);
      NamedNodeMap attribs = ctrlnode.getAttributes();
      Attr a = null;
      a = pres_dom.createAttribute("x");
      a.setValue(String.valueOf(x));
      attribs.setNamedItem(a);
      a = pres_dom.createAttribute("y");
      a.setValue(String.valueOf(y));
      attribs.setNamedItem(a);
      a = pres_dom.createAttribute("width");
      a.setValue(String.valueOf(w));
      attribs.setNamedItem(a);
      if (!isEmpty(tk)) {
        a = pres_dom.createAttribute("key");
        a.setValue(tk);
        attribs.setNamedItem(a);
        FieldLevelHelp flh = subcontext.getFieldLevelHelp();
        // A label's key is recorded as the label of the context's help object, which is created if
        // missing.
        if (flh == null) {
          flh = new FieldLevelHelp();
          subcontext.setFieldLevelHelp(flh);
        }
        flh.setLabel(tk);
      }
      if (!isEmpty(algn)) {
        a = pres_dom.createAttribute("align");
        a.setValue(algn);
        attribs.setNamedItem(a);
      }
      if (emphd) {
        a = pres_dom.createAttribute("emphd");
        a.setValue("emphd");
        attribs.setNamedItem(a);
      }
      layout.appendChild(ctrlnode);
    } catch (Exception e) {
      // determineRef never throws, so the original exception is the one reported.
      String ref = (subcontext == null) ? "" : determineRef(subcontext.getElement());
      throw new DnqException(MsgPresMessages.PDOM_CREATE_ELEMENT_FAILED_2, new Object[]{elemname, ref}, e);
    }
    return ctrlnode;
  } // createControlElement()


  /** process the panel control definition as TextArea */
  private final void visitPanelTextArea(PDGVisitContext subcontext, FieldRef ref, TextArea texar, Element texarnode, ExpansionData exdat) throws LocException {
    if (texar.getHeight() > 1) addAttribute(texarnode, "height", String.valueOf(texar.getHeight()));
    if (texar.getMax() > 1) addAttribute(texarnode, "maxOccurs", String.valueOf(texar.getMax()));
    // build reference, name to use for MD retrieval
    String relref = MDUtil.getRelRef(meav_api, texar);
    FieldRef txtref = normalizeTextAreaRelRef(ref, relref);
    // Captured before fetchTextAreaContents changes txtref's index, so the registrations below use
    // this value.
    String txtrefstr = txtref.getReference();
    String shortref = pres_mdc.toID(txtrefstr);
    // flag retype based on the retype fields or on the textarea definition
    boolean retype = false;
    // Without retype specs the textarea definition decides. With specs the definition is ignored,
    // and the field's flag or a path match decides.
    if (retype_fields == null) {
      retype = texar.isRetype(meav_api, txtrefstr);
    } else {
      retype = subcontext.isRetype();
      if (!retype) retype = isRetypeTextArea(subcontext, relref, txtrefstr);
    }
    if (retype) pres_mdc.registerRetypeField(txtrefstr);
    // flag if textarea can contain imbedded message(s)
    boolean imbedded = !isEmpty(texar.getImbeddedMessageReference());
    // add attributes on textarea data
    addAttribute(texarnode, "refid", shortref);
    addAttribute(texarnode, "relref", relref);
    if (!texar.isEditable()) addAttribute(texarnode, "ro", null);
    // FIN 105 special wrapping
    if (is_fin105 && txtrefstr.indexOf(":F77F[") >= 0) addAttribute(texarnode, "wrap", null);
    if (is_finx98 && txtrefstr.indexOf(":F77E[") >= 0) addAttribute(texarnode, "empty", null);
    if (retype) addAttribute(texarnode, "retype", null);
    if (texar.isPromptsAvailable(meav_api, txtrefstr)) addAttribute(texarnode, "cwlist", null);
    if (imbedded) addAttribute(texarnode, "imsg", null);
    if (is_editable && texar.isEditable()) {
      // setting the tooltip - starts here
      String toolTipKey = texar.getNlsToolTipKey();
      String ltkk = "";
      LiteralKey ltk = null;
      if (toolTipKey != null && toolTipKey.length() > 1) {
        ltk = meav_api.getLiteralKey(toolTipKey);
        // if not a valid toolTipKey, it will return a LK without Key parameter, hence the check below
        if (ltk.getKey() != null && ltk.getKey().length() > 0) ltkk = mapLiteralKey(ltk);
      }
      // when ltkk is empty there are two scenarios which are handled below
      // case 1: the tooltip key has no valid literal key
      // case 2: ltk is null - which means that there is no getNlsToolTipKey
      if (ltkk.length() == 0) {
        // "?$" IDs use the same counter as the "_$" IDs from mapLiteralKey, so numbers never
        // repeat. The stored LiteralKey may be null, when there is no tooltip key, or have an
        // empty key.
        ltkk = "?$" + literal_counter;
        ++literal_counter;
        literal_keys.put(ltkk, ltk);
      }
      FieldLevelHelp fldLvlHlp = subcontext.getFieldLevelHelp();
      if (fldLvlHlp != null) {
        fldLvlHlp.addSyntax(ltkk);
        field_lvl_hlp.put(ltkk, fldLvlHlp);
      }
      addAttribute(texarnode, "attrTitle", ltkk);
      // setting the tooltip - ends here
    }
    // add anchors if possible
    if (exdat != null) {
      addAttribute(texarnode, "expid", exdat.getID());
      // This anchor needs expansion data and a Block2 reference with a destination address or LT
      // identifier. Clearing the flag limits it to the first such textarea.
      if (place_rmcheck_anchor && (txtrefstr.indexOf(":Block2[") >= 0) && ((txtrefstr.indexOf(":DestinationAddress[") >= 0) || (txtrefstr.indexOf(":LTIdentifier[") >= 0))) {
        // place the anchor on the first matching Block 2 textarea only
        addAttribute(texarnode, "anchor", Anchor.RM_CHECK.getKey());
        pres_mdc.registerAnchor(Anchor.RM_CHECK, shortref);
        place_rmcheck_anchor = false;
      }
    }
    // Only the first Block3 F103 textarea gets this anchor, and it needs no expansion data.
    if (place_fincopy_anchor && (txtrefstr.indexOf(":Block3[") >= 0) && (txtrefstr.indexOf(":F103[") >= 0)) {
      // first match is first in order which is the placement for the anchor
      addAttribute(texarnode, "anchor", Anchor.FIN_COPY_SERVICE.getKey());
      pres_mdc.registerAnchor(Anchor.FIN_COPY_SERVICE, shortref);
      place_fincopy_anchor = false;
    }
    // Retyped content is read only when the operation mode allows retyping. Otherwise ordinary
    // content is shown, even for retype fields.
    fetchTextAreaContents(txtref, texar, texarnode, retype && op_mode.isMessageRetypeable());
    pres_mdc.registerTextArea(txtrefstr, texar);
  } // visitPanelTextArea()


  /**
   * Determines if the textarea reference is to be subject to retyping.
   * <p>
   * This code is based on the set of retype field specifications, i.e. the
   * retype field data. It is working as follows:<br>
   * The reference is split into its single elements. Going from the end, the
   * elements of a retype field specification are searched in the split
   * reference, again going from the end. If all elements of the spec are
   * found, the textarea reference is accepted to match the retype field
   * spec, i.e. the element is to be retyped. To speed up things a potential
   * match is checked against the name of the last element in the retype field
   * spec first; this quick check only tests for a contained string.<br>
   * Namespace prefixes and index information are ignored in the matching
   * process.
   * <p>
   * The context parameter is currently ignored.
   *
   * @param relref - relative reference to the textarea being checked
   * @param fullref - full reference to the textarea being checked
   *
   * @return true if the textarea's reference matches a retype field
   */
  protected boolean isRetypeTextArea(PDGVisitContext context, String relref, String fullref) {
    if (retype_fields == null) return false;

    String[] splitref = null;
    boolean match = false;
    for (RetypeFieldSpec spec : retype_fields) {
      List<String> path = spec.getPath();
      // quick check for the last element present in the reference path
      boolean promising = relref.indexOf(path.get(path.size()-1)) >= 0;
      if (!promising) continue;
      // The split is done once, for the first promising spec, and reused for all later specs.
      if (splitref == null) {
        // split only once
        String ref = fullref;
        // strip off any #text... pieces, those can make the splitter code fail
        int idx = ref.lastIndexOf("#");
        if (idx >= 0) ref = ref.substring(0, idx);
        // Each separator is an optional "[n]" index, a '/', and an optional run of word characters
        // and colons ending in ':'. Index and prefix vanish and only element names remain. Limit 0
        // drops trailing empty strings, but a reference that starts with a separator keeps a
        // leading empty element.
        splitref = REFERENCE_SPLITTER.split(ref, 0);
      }
      // position of element to compare with from the end
      int pos = splitref.length - 1;
      // try match of all elements
      for (int i=path.size()-1; (i>=0) && promising && (pos>=0); i--) {
        String wanted = path.get(i);
        promising = false;
        while (!promising && (pos>=0)) {
          // Every split element is consumed once, whether it matched or not.
          promising = wanted.equals(splitref[pos]);
          pos--;
        }
      }
      if (promising) {
        match = true;
        break;
      }
    } // for retype field specs
    return match;
  } // isRetypeTextArea()


  /** process the panel control definition as ExpansionArea */
  private final void visitPanelExpArea(PDGVisitContext subcontext, FieldRef ref, ExpansionArea expar, Element exparnode, ExpansionData exdat) throws LocException {
    if (expar.getHeight() > 1) addAttribute(exparnode, "height", String.valueOf(expar.getHeight()));
    addAttribute(exparnode, "expid", exdat.getID());
    addAttribute(exparnode, "exptype", String.valueOf(exdat.getType()));
    if (exdat.getData() != null) addAttribute(exparnode, "expdata", exdat.getData());
  } // visitPanelExpArea()


  /** normalize a textarea relative reference and return the textarea's fieldref */
  protected FieldRef normalizeTextAreaRelRef(FieldRef baseref, String relref) {
    if ((relref != null) && (relref.length() >= 1) ) {
      // pad short bracket contents with leading zeros to a width of 5, for example:
      // /Ftext[A]#text -> /Ftext[0000A]#text
      int idx = relref.indexOf('[');
      while (idx >= 0) {
        int idx2 = relref.indexOf(']', idx);
        if (idx2 < 0) break;
        // idx2-1-idx is the length of the bracket content. Empty brackets and contents of five or
        // more characters are left as they are.
        if (idx+1 < idx2) {
          // bracket is not empty
          if (idx2 - 1 - idx < 5) {
            StringBuilder sb = new StringBuilder(relref.length()+4);
            sb.append(relref);
            // Inserts 5 minus content-length zeros. idx2-idx is the content length plus one, so
            // "000000".substring(idx2-idx) leaves 6-(len+1) characters. For "[A]", idx2-idx is 2
            // and four zeros go in, giving "[0000A]".
            sb.insert(idx+1, "000000".substring(idx2-idx));
            relref = sb.toString();
            // After padding, the bracket spans exactly seven characters from '[' through ']', so
            // this moves idx just past the closing bracket.
            idx += 7;
          } else {
            idx = idx2 + 1;
          }
        } else {
          idx = idx2 + 1;
        }
      }

      // check if we need to add namespace prefixes to path elements,
      // FieldRefs _must_ see namespace prefixed references
      StringBuilder sb = new StringBuilder(baseref.length()+1+3+relref.length()+3+60);
      sb.append(baseref.getReference());
      // search the namespace prefix of the base reference
      idx = sb.length();
      String nspfx = null;
      // Looks for the last quoted namespace prefix in the base reference. nspfx then holds the
      // opening quote through the colon, as in "ns": with its quotes. Without such a prefix nspfx
      // stays null and no path element gets one.
      int nsend = sb.lastIndexOf("\":");
      int nsbgn = sb.lastIndexOf("\"", nsend-1); // -1 -> can not be found
      if ((nsend >= 0) && (nsbgn >= 0)) nspfx = sb.substring(nsbgn, nsend+2);
      if (!relref.startsWith("/")) sb.append('/');
      sb.append(relref);

      // prefix the path elements of the relative reference with the namespace
      if (nspfx != null) {
        // The search starts at the end of the base reference, so only slashes of the appended
        // relative part get a prefix. The elements of the base keep their form.
        idx = sb.indexOf("/", idx);
        while (idx >= 0) {
          boolean inserted = ntarrInsertNamespaceIf(sb, idx+1, nspfx);
          // Steps over the inserted prefix, which may itself contain '/', so the next search does
          // not stop inside it.
          if (inserted) idx += nspfx.length();
          idx = sb.indexOf("/", idx+1);
        }
      }

      // a '#text' reference gets the index '(1)' appended
      if (relref.endsWith("#text")) sb.append("(1)");

      FieldRef txtref = new FieldRef(sb.toString());
      if (txtref.getIndex() >= 0) txtref.setIndex(txtref.getIndex());
      return txtref;
    }
    String ref = baseref.getReference();
    return new FieldRef(ref);
  } // normalizeTextAreaRelRef()


  /**
   * Inserts nspfx at position idx in sb if there is no namespace prefix, yet.
   * We can exit with not inserted when
   * <ol>
   * <li>token at idx equals "attribute::"
   * <li>token at idx, or after a leading "name::", equals a '#' as in "#text"
   * <li>token at idx, or after a leading "name::", equals '"'
   * </ol>
   *
   * @param sb - input/output buffer
   * @param idx - position to insert into sb iff. conditions are okay to insert
   * @param nspfx - what to insert at combination of sb.toString and idx
   *
   * @return true if prefix was inserted
   */
  protected boolean ntarrInsertNamespaceIf(StringBuilder sb, int idx, String nspfx) {
    boolean insert = true;
    // check for attribute part
    if (sb.indexOf("attribute::", idx) == idx) insert = false;
    // skip a leading "name::" part
    if (insert && (idx < sb.length())) {
      int dblcolon = sb.indexOf("::", idx);
      if (dblcolon > idx) {
        // idx   /name::   ...
        // dblcolon    ^
        boolean skipto = true;
        // Only a run of letters and digits counts as a leading name. A "::" further on, behind a
        // '/' or a quote, does not move idx.
        for (int i=idx; skipto && (i<dblcolon); i++) skipto = Character.isLetterOrDigit(sb.charAt(i));
        // The prefix then goes after the "::", so add::freeform gets the prefix between "add::"
        // and "freeform".
        if (skipto) idx = dblcolon + 2;
      }
    }
    if (insert && (idx < sb.length())) {
      // check for any part that starts with a '#' or '"'
      char c = sb.charAt(idx);
      // A '"' means the element already carries a prefix, and '#' marks a text step such as
      // "#text". At the very end of the buffer insert stays true and the prefix is appended.
      insert = (c != '#') && (c != '"');
    }
    if (insert) sb.insert(idx, nspfx);
    return insert;
  } // ntarrInsertNamespaceIf()


  /**
   * Fetches contents of a textarea.
   */
  private final void fetchTextAreaContents(FieldRef textref, TextArea texar, Element texarnode, boolean retype) throws LocException {
    final String MTH = "fetchTextAreaContents";
    boolean multiline = texar.getMax() > 1;
    boolean cancel = false;
    String line;
    int i = 1;
    while (!cancel) {
      // A multi-line textarea reads indices 1, 2, ... until the first missing line. A single-line
      // textarea reads once with the reference's own index.
      if (multiline) textref.setIndex(i);
      else cancel = true;
      String lineref = textref.getReference();
      // for retypeable field, use special data read
      line = retype ? message_content.getRetypedContent(lineref) : message_content.getMessageContent(lineref);
      if (line == null) cancel = true;
      else {
        try {
          // A failing edit is logged at FINE and the unedited line is kept.
          line = texar.edit(meav_api, lineref, line);
        } catch (LocException lx) {
          if (LOGGER.isLoggable(Level.FINE)) LOGGER.logp(Level.FINE, CLS, MTH, "failed to 'edit' "+lineref, lx);
        }
        try {
          // Every line becomes its own text node under the textarea.
          Text linenode = pres_dom.createTextNode(line);
          texarnode.appendChild(linenode);
        } catch (Exception x) {
          throw new DnqException(MsgPresMessages.PDOM_CREATE_TEXTNODE_FAILED_1, new Object[]{textref}, x);
        }
      }
      i++;
    }
  } // fetchTextAreaContents()


  /**
   * Given a literal key maps it to a new literal id and keeps track of
   * the mapping. Returns an empty string for an empty literal key.
   */
  protected final String mapLiteralKey(LiteralKey likey) {
    if (isEmpty(likey)) return "";
    // There is no reuse: the same key mapped twice gets two IDs.
    String id = "_$" + literal_counter;
    ++literal_counter;
    literal_keys.put(id, likey);
    return id;
  } // mapLiteralKey()


  /**
   * Add the notice object into our storage and set a reference to it in the given element.
   */
  protected final void attachNotice(Element elem, ProblemNotice notice) throws LocException {
    // first assign an ID
    String id = "dnqpdg"+notice_counter;
    notice_counter += 1;
    // set ID in problem data and reference from parsed Element
    if (elem.hasAttribute("error")) id = elem.getAttribute("error");
    else addAttribute(elem, "error", id);
    // An element that already has an "error" ID keeps it, so several notices share one link. The
    // counter advances either way.
    notice.setLink(id);
    mapped_notices.add(notice);
  } // attachNotice()


  /** given an expansion area and a map of already known expansion fields returns the current */
  protected ExpansionData getExpData(Map<ExpansionArea, ExpansionData> ea2ed, ExpansionArea exar) {
    ExpansionData result = ea2ed.get(exar);
    if (result == null) {
      // IDs are "xa0", "xa1", ... in order of first use.
      result = new ExpansionData(expansion_counter++, exar.getExpansionNumber(), exar.getExpansionControlData());
      ea2ed.put(exar, result);
    }
    return result;
  }


  /** returns the reference of the element's refid attribute, or an empty string */
  private final String determineRef(Element elem) {
    // Used on error paths. All exceptions are swallowed so that reporting a failure cannot itself
    // fail.
    if (elem == null) return "";
    String ref = "";
    try {
      String sref = elem.getAttribute("refid");
      if (!isEmpty(sref)) ref = pres_mdc.toRef(sref);
    } catch (Exception ignore) {
    }
    return ref;
  } // determineRef()


  /**
   * Strips a namespace prefix from the name.
   * These prefixes take the form of '"...": .
   */
  private final static String stripNamespace(String name) {
    if (name != null) {
      int index = name.lastIndexOf("\":");
      // For example, "ns":F20 with the quotes becomes F20.
      if (index >= 0) name = name.substring(index+2);
    }
    return name;
  } // stripNamespace()


  /** returns true if the argument is empty */
  public final static boolean isEmpty(String s) {
    return (s == null) || (s.length() < 1);
  }

  /** returns true if the LiteralKey argument is invalid */
  public final static boolean isEmpty(LiteralKey likey) {
    // A LiteralKey counts as empty when it is null or its key string has length 0.
    return (likey == null) || (likey.getKey().length() < 1);
  }

} // class PresDomGenImpl
