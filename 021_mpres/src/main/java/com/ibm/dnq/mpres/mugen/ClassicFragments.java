package com.ibm.dnq.mpres.mugen;

import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.mpres.FieldLevelHelp;
import com.ibm.dnq.mpres.FormButton;
import com.ibm.dnq.mpres.FormField;
import com.ibm.dnq.mpres.MarkupTarget;
import com.ibm.dnq.mpres.PresentationDOM;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.panel.PanelInfo;
import com.ibm.dnq.mpres.panel.PanelItem;
import com.ibm.dnq.util.MarkupUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/** Classic mode HTML source code fragments. */
public final class ClassicFragments
{

    /* Tracing */
    private static final String CLS = ClassicFragments.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);


    /* Constants */
    private static final String FRAGMENTS_BUNDLE = "nls.classicfrags";
    private static final boolean EMBED_VISUAL_LAYOUT = false;
    private static final boolean EMBED_LAYOUT_COMMENTS = false;


    /** Device output. */
    private MarkupTarget markup_target;

    /** Locale for writing static text. */
    private Locale markup_locale;

    /** Current TABINDEX. */
    private int tab_index;

    /** Access to literals and field-level help. */
    private PresentationDOM pres_dom;

    /** (LEGACY) Collected JavaScript. */
    private Map<String, String> javascript_adapters;

    /** Collected validation information. */
    private Map<String, String> javascript_validation;

    /** Collected information for expansion areas. */
    private Map<String, ExpansionInfo> expansion_infos;

    /** NLS strings for JavaScript. */
    private ResourceBundle frags_bundle;

    /** Icon for collapsible section. */
    private String img_section_opened;
    private String img_section_closed;


    /** Creates classic fragments.
      *
      * @param pdom  The presentation.
      * @param target  The device for displaying images etc.
      * @param loc  The locale for writing static text.
      * @param tabidx  The start TABINDEX value.
      */
    ClassicFragments(PresentationDOM pdom, MarkupTarget target, Locale loc, int tabidx)
    {
        pres_dom = pdom;
        markup_target = target;
        markup_locale = loc;
        tab_index = tabidx;
        // The first two maps are HashMaps, so the order of functions and validation entries in the
        // script is unspecified. Expansion data keeps the order in which each ID was first
        // obtained.
        javascript_adapters = new HashMap<String, String>(111);
        javascript_validation = new HashMap<String, String>(111);
        expansion_infos = new LinkedHashMap<String, ExpansionInfo>();
        // getBundle throws MissingResourceException when no bundle for the base name is found, so
        // construction fails instead of leaving the bundle null.
        frags_bundle = ResourceBundle.getBundle(FRAGMENTS_BUNDLE, loc);
        // Icon links are resolved through markup_target, so these lines must stay after it is
        // assigned.
        img_section_opened = getLink(Icons.SECTION_OPENED);
        img_section_closed = getLink(Icons.SECTION_CLOSED);
    }


    /** JavaScript function names used in the generated markup. */
    private static final class JS
    {
        private static final String PREPARE_SUBMIT = "qPS";
        private static final String SELECT_OPTION = "qSO";
        private static final String SWAP_STATE = "dnqSwapState";
        private static final String SHOW_OCC = "dnqShowOcc";
        private static final String SWITCH_OCC = "dnqSwitchOcc";
        private static final String OPEN_PROMPT = "qOP";
        private static final String ENABLE_EXPANSION = "qEE";
        private static final String ENABLE_VALIDATION = "dnqEnableValidation";
    }


    /** Output the root table. */
    final void introRootTable()
        throws IOException
    {
        // Close this with extroRootTable; the fragments in between write table rows.
        print("\n<table class=\"nil\">\n");
    }


    /** End the root table. */
    final void extroRootTable()
        throws IOException
    { print("\n</table>\n"); }


    /** Output a title row for the device.
      *
      * @param mtype  The message type or null.
      * @param litkey  The literal of the panel or null.
      */
    final void printTitle(String mtype, String litkey)
        throws IOException
    {
        // Nothing is written when neither a message type nor a panel literal is given.
        if((litkey == null || litkey.length() < 1)
            && (mtype == null || mtype.length() < 1))
            return;

        print("<tr><td align=\"left\"");
        print(">\n");

        // start div
        print("<div");
        print(" style=\"white-space: nowrap; font-weight: bold;");
        print(" padding-bottom: 5px;\">\n&nbsp;");

        // message title
        boolean havemt = false;
        if(mtype != null && mtype.length() > 0)
        {
            print(MarkupUtil.escapeHtmlText(mtype));
            havemt = true;
        }

        // artifact title
        if(litkey != null && litkey.length() > 0)
        {
            String title = lookupLiteral(litkey);
            // The colon separator appears only after a printed message type.
            if(havemt) print(": ");
            print(MarkupUtil.escapeHtmlText(title));
        }

        print("\n</div>");
        print("\n</td></tr>\n");

        // create space
        print("<tr style=\"height: 5px;\"><td>&nbsp;</td></tr>\n");
    }


    /** Output the table and table row for a block.
      *
      * @param txtkey  The literal key of the block.
      * @param notice  The warning to show or null.
      * @param collapse  Whether the block is collapsed.
      * @param tagref  The expansion ID or the section name.
      */
    final void introSection(String txtkey, ProblemNotice notice, boolean collapse, String tagref)
        throws IOException
    {
        // Pair this with extroSection using the same collapse and tagref. Only the collapsed form
        // opens the div and table that extroSection closes.
        print("<tr><td>\n");

        // section title
        String title = lookupLiteral(txtkey);
        if(collapse) printCollapsibleTitle(title, tagref, null);
        else if(title != null) print("<b>").print(title).print("</b>");

        // warning
        if(notice != null)
            printWarningSymbol(notice, true);

        print("<br/>\n");
        print("</td></tr>\n");

        // start collapsible table
        if(collapse)
            introCollapsiblePart(tagref, null);
    }


    /** End the table of a block.
      *
      * @param collapse  Whether the block is collapsed.
      * @param tagref  The expansion ID or the section name.
      */
    final void extroSection(boolean collapse, String tagref)
        throws IOException
    {
        // table of collapsible section
        if(collapse) extroCollapsiblePart(tagref);
    }


    /** Write a collapsible title line.
      *
      * @param title  The title to display.
      * @param collid  The HTML realm that is meant to collapse.
      * @param toolTipLtkk  Optional FLH key to be shown as tooltip.
      */
    final void printCollapsibleTitle(String title, String collid, String toolTipLtkk)
        throws IOException
    {
        // link that toggles the realm
        print("<a href=\"javascript:");
        // This realm ID links the toggle, the image id xc_img_<collid> below and the div id
        // xc_div_<collid> from introCollapsiblePart. All three must use the same value.
        print(JS.SWAP_STATE).print("('").print(collid).print("');\"");

        // tool tip and occ style
        printTabIndex();
        if (toolTipLtkk != null) {
            String toolTip  = lookupLiteral(toolTipLtkk);
            print("\ttitle=\"");
            print(MarkupUtil.escapeHtmlAttr((title!=null?"<b>"+title+"</b><br/>":"")+toolTip)).print("\"");
            // The class is occ_ plus the key without its first two characters, so the key must
            // have at least two characters.
            print("\tclass=\"occ_").print(toolTipLtkk.substring(2)).print("\"");
        }
        print(">");

        // initially shown as opened
        print("<img src=\"");
        // The image always starts opened, matching the div, which introCollapsiblePart writes with
        // no hiding style.
        print(img_section_opened);
        // the id ties the image to the realm
        print("\" border=\"0\" id=\"xc_img_").print(collid).print("\"");
        print("/>\n");

        // display title
        if(title != null)
            print("<b").print(">").print(title).print("</b>");
        else print("&nbsp;+&nbsp;");

        print("</a>");
    }


    /** Output the collapsible table and its row.
      *
      * @param collid  The HTML realm that is meant to collapse.
      * @param csscls  Class name for the div and the table or null.
      */
    final void introCollapsiblePart(String collid, String csscls)
        throws IOException
    {
        // collapsible div
        print("<tr><td><div id=\"xc_div_").print(collid);
        if(csscls != null) print("\" class=\"").print(csscls);
        print("\">\n");

        print("<table class=\"");
        if(csscls != null) print(csscls);
        else print("nil");
        print("\">\n");
    }


    /** Close the collapsible table and its row.
      *
      * @param collid  The HTML realm that is meant to collapse.
      */
    final void extroCollapsiblePart(String collid)
        throws IOException
    {
        print("\n</table></div></td></tr>\n");
    }


    /** Output the first table for an occurrence of a collection.
      *
      * @param seqid  The collection ID.
      * @param occnum  The occurrence number.
      * @param collapsible  Whether the occurrence is collapsible.
      * @return Always null.
      */
    final String introOccurrenceBorder(String seqid, int occnum, boolean collapsible)
        throws IOException
    {
        print("<tr");
        print("><td>\n");

        // overall rendering is a thin border
        print("<div class=\"border\" style=\"");
        // Only non-collapsible occurrences get the top margin.
        if(!collapsible) print(" margin-top:5px;");
        print("\">\n<table class=\"nil\">\n");

        return null;
    }


    /** End the table for an occurrence of a collection. */
    final void extroOccurrenceBorder()
        throws IOException
    {
        print("</table></div></td></tr>\n");
    }


    /** Output the collapsible table and its row.
      *
      * @param txtkey  The literal key for the sequence.
      * @param notice  The warning to show or null.
      * @param cursor  The cursor ID or null.
      * @param seqid  The sequence ID
      * @param occused  Number of occurrences belonging to the sequence.
      * @param add  Whether the user may add occurrences.
      * @param toolTipLtkk  Optional FLH key to be shown as tooltip.
      * @return Always null.
      */
    final String introSequence(String txtkey, ProblemNotice notice,
        String cursor, String seqid, int occused, boolean add, String toolTipLtkk)
        throws IOException
    {
        // header
        print("<tr class='sh'");
        if(cursor != null && cursor.length() > 0) {
            print(" id='").print(cursor).print("'");
        }
        print("><td>");

        // clickable title
        String title = lookupLiteral(txtkey);
        // An empty title is replaced so the toggle link still has clickable text.
        if(title == null || title.length() < 1) title = "...";
        printCollapsibleTitle(title, seqid, toolTipLtkk);

        // occurrence counter
        print("&nbsp;(").print(String.valueOf(occused)).print(")&nbsp;");

        // warning
        if(notice != null)
            printWarningSymbol(notice, true);

        // add button
        if(add) {
            String tta = getMsg("tooltip.occ.add");
            print("&nbsp;\n");
            print("<input type=\"image\" alt=\"");
            print(tta).print("\" title=\"");
            print(tta).print("\" name=\"");
            // The button name is the OCC_CREATE prefix followed by the sequence ID, so the
            // submitted name carries the sequence.
            print(FormButton.ButtonType.OCC_CREATE.getPrefix()).print(seqid).print("\"");
            printTabIndex();
            print(" src=\"").print(getLink(Icons.NEW)).print("\"/>\n");
        }

        // occurrences
        String name = FormField.FieldType.OCCURRENCES.buildFieldName(seqid);
        // The occurrence count goes back with the form under the sequence's OCCURRENCES field
        // name.
        print("<input type=\"hidden\" name=\"").print(name).print("\" value=\"");
        print(String.valueOf(occused)).print("\" />\n");

        print("</td></tr>\n");

        // collapsible
        introCollapsiblePart(seqid, "sb");

        return null;
    }


    /** End the collapsible table for a sequence.
      *
      * @param seqid  The sequence ID.
      * @param seqjs  JavaScript code to be added to the sequence label or null.
      */
    final void extroSequence(String seqid, String seqjs)
        throws IOException
    { extroCollapsiblePart(seqid); }


    /** Output a header row before the occurrence.
      *
      * @param occid  The occurrence ID.
      * @param cursor  The cursor ID or null.
      * @param del  Whether the user may delete the occurrence.
      * @param occnum  The occurrence number.
      * @param inmsg  The number of occurrences.
      * @param txtkey  The literal key of the title or null.
      */
    final void printOccurrenceHeader(String seqid, String seqjs, String occid, String occjs,
        String cursor, boolean add, boolean del, int occnum, int inmsg, String txtkey)
        throws IOException
    {
        // header
        print("<tr class='oh'");
        if(cursor != null && cursor.length() > 0) {
            print(" id='").print(cursor).print("'");
        }
        print(">");
        print("<td>");
        print("(").print(occnum).print("/").print(inmsg).print(")");
        print("&nbsp;&nbsp;");

        if (del) {
            String ttd = getMsg("tooltip.occ.del");
            // delete button
            print("<input type=\"image\" alt=\"");
            print(ttd).print("\" title=\"");
            print(ttd).print("\" name=\"");
            // The button name is the OCC_REMOVE prefix followed by the occurrence ID.
            print(FormButton.ButtonType.OCC_REMOVE.getPrefix()).print(occid).print("\"");
            printTabIndex();
            print(" src=\"").print(getLink(Icons.DELETE)).print("\" ");
            print("onclick=\"").print(JS.PREPARE_SUBMIT).print("('d");
            print("');\" />\n");
        }

        // title
        if(txtkey != null && txtkey.length() > 0)
            print("&nbsp;<span class='oht'>").print(lookupLiteral(txtkey)).print("</span>");

        print("</td></tr>\n");
    }


    /** Output a table row containing a selection of a choice.
      *
      * @param txtkey  The literal key of the panel.
      * @param notice  The warning to show or null.
      * @param cursor  The cursor ID or null.
      * @param choiceid  The ID of the choice.
      * @param pname  The field name of the selection.
      * @param chctxt  The context for the refresh button.
      * @param neither  Whether to offer an empty option.
      * @param options  The information for the pop-up menu.
      * @param selected  The worker ID of the selected option.
      * @param toolTipLtkk  Hover text (optional, may be null).
      */
    final void introChoiceSelectionRW(String txtkey, ProblemNotice notice,
        String cursor, String choiceid, String pname, String chctxt, boolean neither, List<OptionInfo> options, String selected, String toolTipLtkk)
        throws IOException
    {
        // header
        print("<tr class='ch'");
        if(cursor != null && cursor.length() > 0) {
            print(" id='").print(cursor).print("'");
        }
        print("><td>");

        // get label
        if (txtkey != null)
            print(lookupLiteral(txtkey));

        // selection
        print("&nbsp;\n").print("<select");

        // tooltip
        if(toolTipLtkk != null)
        {
            // With choice set, the tooltip holds only section, panel and description.
            String toolTip = lookupFieldLevelHelp(toolTipLtkk,true);
            print(" title=\"").print(MarkupUtil.escapeHtmlAttr(toolTip)).print("\"");
        }

        print(" size='1'");
        printTabIndex();
        print(" name='").print(pname).print("' ");
        /* Note: the select's id is the choice ID plus ".menu" */
        print("id='").print(choiceid).print(".menu' ");
        // All client ids of a choice share the prefix choiceid plus a dot. For choice c1 the menu
        // is c1.menu, each option row is c1.<optionID>, the reload row is c1.reload, and the
        // select handler gets "c1.". Renaming one of these breaks the pairing.
        print("onchange=\"").print(JS.SELECT_OPTION).print("('").print(choiceid).print(".');\">\n");

        /* optional empty option */
        if (neither) {
            print("<option value=''>").print(getMsg("choice.empty.rw")).print("</option>\n");
        }

        // Example: with options a and b, b omitted and a selected, the reload row is written but
        // hidden. With b selected, it is shown. Without any omitted option, no row is written.
        boolean needrefreshbutton = false; // whether omitted options exist
        boolean hiderefreshbutton = true; // whether no omitted option is chosen

        // add options
        for(OptionInfo oinfo : options)
        {
            // menu entry
            boolean chosen = oinfo.getOptionID().equals(selected);
            print("<option value='").print(oinfo.getOptionID());

            // omitted options get their own class
            if(oinfo.getOmitted()) {
                print("' class='om");
                needrefreshbutton = true;
                if (chosen) hiderefreshbutton = false;
            }
            if(chosen)
                print("' selected='selected");

            // Each attribute above leaves its value quote open; the next piece closes it, and this
            // line closes the last one. Example: an omitted, chosen option o2 gives value='o2'
            // class='om' selected='selected'.
            print("'>");
            print(lookupLiteral(oinfo.getTitleKey()));
            if(oinfo.getOmitted()) print("...");
            print("</option>\n");
        }

        print("</select>\n");

        if(notice != null)
            printWarningSymbol(notice, true);

        print("</td></tr>\n");

        if (needrefreshbutton)
        {
            /* Reloading makes omitted options available; the row is hidden
             * unless an omitted option is chosen.
             */
            print("<tr class='co'");
            if (hiderefreshbutton) print(" style='display:none;'");
            print(" id='").print(choiceid).print(".reload'");
            print("><td class='om'>");
            printRefreshButton(chctxt);
            print("&nbsp;").print(getMsg("choice.panel.omitted"));
            print("</td></tr>\n");
        }
    }


    /** Output a table row containing a selection of a choice.
      *
      * @param txtkey  The literal key of the panel.
      * @param notice  The warning to show or null.
      * @param option  The information for the label or null.
      */
    final void introChoiceSelectionRO(String txtkey, ProblemNotice notice, OptionInfo option)
        throws IOException
    {
        // header
        print("<tr class='ch'><td>");

        // get label
        if (txtkey != null)
            print(lookupLiteral(txtkey));

        /* Note: the warning is not shown for read-only choices. */
        print("&nbsp;\n");

        if (option != null)
            print(lookupLiteral(option.getTitleKey()));
        else
            print(getMsg("choice.empty.ro"));

        print("</td></tr>\n");
    }


    /** Close the table after a choice selection menu (read/write).
      *
      * @param choiceid  The ID of the choice.
      * @param selected  The worker ID of the selected option.
      */
    final void extroChoiceSelectionRW(String choiceid, String selected)
        throws IOException
    {
        // noop
    }


    /** Close table after choice selection menu (read-only). */
    final void extroChoiceSelectionRO() throws IOException
    {
        // noop
    }


    /** Output a table row containing a choice option.
      *
      * @param opkey  The literal key of the option.
      * @param notice  Warning message or null.
      * @param edit  Whether the choice is editable.
      * @param choiceid  The choice ID or null.
      * @param optid  The option ID.
      * @param selected  Whether this option is currently selected.
      * @param omitted  Whether the option is omitted.
      */
    final void introChoiceOption(String opkey, ProblemNotice notice,
        boolean edit, String choiceid, String optid, boolean selected, boolean omitted)
        throws IOException
    {
        // header
        if(notice != null)
        {
            print("<tr><td>");
            printWarningSymbol(notice, true);
            print("&nbsp;").print(lookupLiteral(opkey)).print("</td></tr>\n");
        }

        // The warning row above is written even for omitted options, but the option row is not.
        // extroChoiceOption must get the same omitted flag to keep the tags balanced.
        if(omitted)
            return;

        // option row
        print("<tr class='co'");

        // row id for switching options on the client
        if(edit && choiceid != null)
            print(" id=\"").print(choiceid).print('.').print(optid).print("\"");

        // hide unselected options
        if(edit && !selected)
            print(" style='display:none;'");

        print(">");
        print("<td><table class='pl'>\n");
    }


    /** Close the table for a selected choice option.
      *
      * @param omitted  Whether the option is omitted.
      */
    final void extroChoiceOption(boolean omitted)
        throws IOException
    {
        // nothing to do
        if(omitted)
            return;

        // option panel
        print("</table></td></tr>\n");
    }


    /** Output a table row containing a warning from the panel.
      *
      * @param notice  The warning or null.
      */
    final void printPanelWarning(ProblemNotice notice)
        throws IOException
    {
        // nothing without a warning
        if(notice == null)
            { return; }

        // warning
        print("<tr><td>");
        printWarningSymbol(notice, true);
        print("</td></tr>\n");
    }


    /** Output a table and table row for the panel.
      *
      * @param pi  The panel to convert.
      */
    final void introPanel(PanelInfo pi)
        throws IOException
    {
        print("<tr><td>\n");
        print("<table class=\"nil\">\n");

        // columns of nested table
        printGridRow(pi.getColumns());
    }


    /** End the table and table row for the panel.
      *
      * @param pi  The panel to convert.
      */
    final void extroPanel(PanelInfo pi)
        throws IOException
    {
        print("</table></td></tr>\n");
    }


    /** Output a table row for the panel.
      *
      * @param pi  The panel to convert.
      * @param row  The row to convert.
      */
    final void introPanelRow(PanelInfo pi, int row)
        throws IOException
    {
        // ensure all cells start topaligned
        print("<tr style=\"vertical-align:top;");
        print("\">\n");
    }


    /** End the table row for the panel.
      *
      * @param pi  The panel to convert.
      * @param row  The row to convert.
      */
    final void extroPanelRow(PanelInfo pi, int row)
        throws IOException
    { print("</tr>\n"); }


    /** Output a table cell for the item.
      *
      * @param pit  The item to convert.
      */
    final void introPanelCell(PanelItem pit)
        throws IOException
    {
        // opening tag
        print("<td");

        // horizontal alignment: 5 centered, 6 right
        switch(pit.getAlignment())
        {
        case 5:
            print(" align=\"center\""); break;
        case 6:
            print(" align=\"right\""); break;
        // Any other alignment value writes no align attribute, leaving the browser default.
        default:
            break;
        }

        // column span
        if(pit.getWidth() > 1)
            print(" colspan=\"").print(String.valueOf(pit.getWidth())).print("\"");

        // finish tag
        print(">\n");
    }


    /** End the table cell for the item.
      *
      * @param pit  The item to convert.
      */
    final void extroPanelCell(PanelItem pit)
        throws IOException
    {
        // finish block
        print("</td>\n");
    }


    /* other fragments */


    /** Output a text field label.
      * @param litkey  The literal key to display (a field label).
      * @param emphd  Show the label in bold.
      * @param toolTipLtkk  Optional tool tip key to be shown as tooltip.
      */
    final void printLabel(String litkey, boolean emphd, String toolTipLtkk)
        throws IOException
    {
        // field label
        print("<div style=\"white-space:nowrap;");
        if(emphd) print(" font-weight:bold;");
        print("\"");
        if(toolTipLtkk != null)
        {
            String toolTip = lookupLiteral(toolTipLtkk);
            print("\n\ttitle=\"").print(MarkupUtil.escapeHtmlAttr(toolTip));
            print("\" ");
        }
        print(">");

        // The label text is escaped. The tooltip above comes from the plain literal, not from
        // field-level help.
        String text = lookupLiteral(litkey);
        print(MarkupUtil.escapeHtmlText(text)).print("</div>");
    }


    /** Output a text field or text area.
      *
      * @param id  The text ID. Optional (may be null).
      * @param name  The text field name.
      * @param value  The default value or null.
      * @param width  The width of the field (in columns).
      * @param height  The height of the field (in lines).
      * @param ro  Whether the field is read-only.
      * @param wrap  Whether the field wraps lines.
      * @param notice  The warning or null for no warning.
      * @param prompts  The action code of the prompting link or null.
      * @param refresh  The action code for reloading or null.
      * @param expid  The ID of the expansion area or null.
      * @param anchor  The ID of an anchor after the field or null.
      * @param toolTipLtkk  Optional tool tip key to be shown as tooltip.
      * @param maxOccurs  The max occurrences as a string
      */
    final void printTextField(String id, String name,
        String value, int width, int height, boolean ro, boolean wrap,
        ProblemNotice notice, String prompts, String refresh, String expid, String anchor, String toolTipLtkk, String maxOccurs)
        throws IOException
    {
        // rendering decision
        String valign = null;
        // The wrapping table is opened only when extra cells follow the field. valign then doubles
        // as the flag that this table is open, so the closing tags below are written only in that
        // case. Multi-line fields align the extra cells to the top.
        if(notice != null || prompts != null || refresh != null || anchor != null) {
            print("<table class=\"nil\">\n<tr><td>");
            valign = height > 1 ? "top" : "middle";
        }

        // JavaScript to display message on focus
        String statustextfn = null;
        if(notice != null) {
            String statustext = getMessage(notice);
            statustext = encodeJavaScriptString(statustext);
            // The function name is built from the notice's link. The message is quote-escaped
            // because it goes into a single-quoted JavaScript string.
            statustextfn = "onFocusText" + notice.getLink();
            print("\n<script type='text/javascript'>function ");
            print(statustextfn).print("(){return '");
            print(statustext).print("';}</script>\n");
        }

        // input field size
        final boolean area = height > 1;
        if(area) {
            print("<textarea cols=\"").print(String.valueOf(width)).print("\" rows=\"");
            print(String.valueOf(height)).print("\" ");
            if(!wrap) print("wrap=\"off\" ");
            if (maxOccurs != null)
                print("max=\"" + maxOccurs + "\" ");
        }
        else {

            // widen the field to fit a longer value
            if (value != null && value.length() > width) width = value.length();
            // Both size and maxlength use the width, and a single-line field was widened to its
            // value's length, so a longer default value is not cut. Example: width 10 with a
            // 14-character value gives size and maxlength 14.
            print("<input type=\"text\" size=\"").print(String.valueOf(width));
            print("\" maxlength=\"").print(String.valueOf(width)).print("\" ");
        }

        print("\n\tclass=\"").print(ro ? "tf ro" : "tf").print("\" ");

        // Read-only fields are taken out of the tab order.
        if(ro) print("readonly=\"readonly\" tabindex=\"-1\"");
        else printTabIndex();

        // note: id's must be unique
        if(id != null)
            print("\n\tid=\"").print(id).print("\" ");

        // field name: used for processing form!
        if(name != null)
            print("\n\tname=\"").print(name).print("\" ");

        // tooltip for editable fields
        if((!ro) && (toolTipLtkk != null)){
            String toolTip = lookupFieldLevelHelp(toolTipLtkk,false);
            print("\n\ttitle=\"").print(MarkupUtil.escapeHtmlAttr(toolTip));
            print("\" ");
        }

        // client-side validation
        if(!ro)
        {
            // calculate validation information
            int linelength = width;
            int linecount = height;
            // A single-line field gets no line limit.
            if(linecount == 1) linecount = -1;
            // For a text area of width 60 and height 5 without wrapping, this yields len 60 and
            // num 5. Wrapping drops the column limit and sets the line limit to 1. A numeric
            // maxOccurs then overrides the line limit, e.g. "3" gives num 3. A non-numeric value
            // leaves the limit unchanged.
            if(wrap) { linelength = -1; linecount = 1; }
            if (maxOccurs != null)
                try { linecount = Integer.parseInt(maxOccurs); } catch (NumberFormatException ignore) {}

            // The pattern is the literal of the tooltip key, except for keys starting with "?".
            // lookupFieldLevelHelp also treats those keys as having no syntax literal. Validation
            // data is kept only for text areas, and only when at least one limit or a pattern
            // exists.
            String regexp = null;
            if (toolTipLtkk != null && !toolTipLtkk.startsWith("?"))
                regexp = lookupLiteral(toolTipLtkk);

            // calculate validation code and add to updater
            if(area && (regexp != null || linelength > 0 || linecount > 0))
                prepareClientSideValidation(name, linelength, linecount, regexp);
        }

        // note the field name for initialisation script
        // this is done for read-only fields too
        if(expid != null) {
            // The info is recorded even for read-only fields, and writeExpansionCode skips those.
            // Each field using the same expansion ID overwrites the read-only flag.
            ExpansionInfo xi = obtainExpansionInfo(expid);
            xi.setReadOnly(ro);
            if(name != null)
                xi.setParamName(name);
        }

        // JavaScript to display message on focus
        if (statustextfn != null)
            print("\n\tonfocus=\"window.status=").print(statustextfn).print("();\" onblur=\"window.status='';\"\n\t");


        // data value and close
        if(area) {
            print("\n\t>");
            if(value != null && (value.startsWith("\r\n") || value.startsWith("\n")))
                print("\n"); // browsers strip one leading line break
            if(value != null)
            {
                // Text-area content uses text escaping, while the value attribute below uses
                // attribute escaping.
                value = MarkupUtil.escapeHtmlText(value);
                print(value);
            }
            print("</textarea>\n");
        } else {
            if(value != null)
            {
                value = MarkupUtil.escapeHtmlAttr(value);
                print("\n\tvalue=\"").print(value).print("\" ");
            }
            print("/>\n");
        }

        if(anchor != null)
            print("<span id=\"").print(anchor).print("\"></span>\n");

        // end of table with widgets
        if(valign != null)
        { print("\n</td>\n"); }

        // warning in separate cell
        if(notice != null) {
            print("<td valign=\"").print(valign).print("\">");
            // avoid a duplicate id when the field id equals the warning anchor
            final boolean duplicateid = (id != null && id.equals(notice.getLink()));
            printWarningSymbol(notice, !duplicateid);
            print("</td>");
        }

        // prompting button in separate cell
        if(prompts != null) {
            // The prompt button id is cws_ plus the field name. It is passed to the prompt
            // function along with the action code and the field name.
            String bid = "cws_" + name;
            String ttc = getMsg("tooltip.codewords");
            print("<td valign=\"").print(valign).print("\">");
            // type="button" keeps the prompt button from submitting the form.
            print("<button type=\"button\" class=\"cws\" title=\"").print(ttc);
            print("\" id=\"").print(bid).print("\"");
            printTabIndex();
            print(" onclick=\"").print(JS.OPEN_PROMPT).print("(event,'");
            print(bid).print("','").print(prompts).print("','").print(name);
            print("');\" onkeypress=\"keypress(event);\">");

            print("<img src=\"").print(getLink(Icons.CODEWORDS)).print("\"></button></td>\n");
        }

        // refresh button in separate cell
        if(refresh != null) {
            print("<td valign=\"").print(valign).print("\">");
            printRefreshButton(refresh);
            print("</td>\n");
        }

        // close table with widgets
        if(valign != null)
        { print("\n</tr></table>\n"); }
    }


    /** Output a form submission button for reloading panels. */
    private final void printRefreshButton(String context)
        throws IOException
    {
        final String ttr = getMsg("tooltip.refresh");
        // An image input submits the form and sends its name with .x and .y suffixes. The name is
        // the REFRESH prefix plus the context, or the bare prefix when the context is null.
        print("<input type=\"image\" src=\"");
        print(getLink(Icons.REFRESH));
        print("\" name=\"");
        print(FormButton.ButtonType.REFRESH.getPrefix());
        if (context!=null) print(context);
        print("\" alt=\"");
        print(ttr).print("\" title=\"");
        print(ttr).print("\"");
        printTabIndex();
        print("/>");
    }


    /** Output a table cell for the item. Used in printable views.
      *
      * @param value  The field value.
      * @param width  The width of the field (in columns).
      * @param height  The height of the field (in lines).
      * @param mark  Whether the field is meant to be filled in.
      * @param notice  The warning or null.
      */
    final void printPrintableTextField(String value, int width, int height, boolean mark, ProblemNotice notice)
        throws IOException
    {
        // line breaks
        if(value != null)
        {
            // security aspect: prevent injection of markup
            value = MarkupUtil.escapeHtmlText(value);

            // presentation aspect: substitute line breaks
            value = value.replaceAll("\r?\n", "\n<br/>\n");
        }

        // rendering decision
        String valign = null;
        // The value was escaped before the <br/> tags were inserted; the other order would escape
        // the tags. Example: a<b, a line break, then c becomes a&lt;b, a <br/>, then c.
        if(notice != null) {
            print("<table class=\"nil\">\n<tr><td>");
            valign = height > 1 ? "top" : "middle";
        }

        // format box size
        print("<div style=\"white-space: nowrap; padding: 3px; margin-bottom: 3px;");

        // make box reflect input boxes
        if(mark) print(" border: 1px solid #000000; background-color: #cccccc;");
        else print(" border: 1px solid #cccccc; background-color: #EEEEEE;");
        // An empty value prints a non-breaking space so the box keeps its height.
        print("\">\n");

        // data value and close
        if(value != null && value.length() > 0) print(value);
        else print("&nbsp;");
        print("\n</div>");

        // end of table with widgets
        if(valign != null)
        { print("\n</td>\n"); }

        // warning in separate cell
        if(notice != null) {
            print("<td valign=\"").print(valign).print("\">");
            // No id is written on the warning in the printable view.
            printWarningSymbol(notice, false);
            print("</td>");
        }

        // close table with widgets
        if(valign != null)
        { print("\n</tr></table>\n"); }
    }


    /** Output a marker for the expansion area. */
    final void printExpansionArea(String text,
        String expid, int exptype, String expdata)
        throws IOException
    {
        // nothing to show
        if(text == null && expid == null)
            { return; }

        // container div
        print("<div class=\"xa\"");
        if(expid != null)
        {
            // the DIV's ID is the area ID
            print(" id='").print(expid).print("'");

            // write these pieces of information too
            ExpansionInfo xi = obtainExpansionInfo(expid);
            xi.setAreaID(expid);
            xi.setType(exptype);
            xi.setData(expdata);
        }
        print(">");

        // literal
        if(text != null)
        {
            text = MarkupUtil.escapeHtmlText(text);
            print(text);
        }
        else print("&nbsp;");
        print("</div>");
    }


    /* JavaScript (LEGACY) */


    /** Reserve a JavaScript function name.
      *
      * @param jscode  JavaScript code or null.
      * @return The identifier of the code.
      */
    final String createJS(String jscode)
    {
        // compile function name
        String key = "jsDNQ" + javascript_adapters.size();

        // store for adding later
        javascript_adapters.put(key, jscode);
        // The name is "jsDNQ" plus the map size before insertion. Entries are never removed, so
        // names run jsDNQ0, jsDNQ1 and so on without colliding. A null body only reserves the
        // name; writeJavaScriptCode writes no function for it.
        return key;
    }


    /** Reserve a JavaScript function name.
      *
      * @return The identifier of the code.
      */
    final String createJSID()
    { return createJS(null); }


    /** Calculate & remember client-side validation data.
      *
      * @param name  The panel parameter name.
      * @param linelength  The column limit or negative number.
      * @param linecount  The row limit or negative number.
      * @param regexp  A regular expression or null.
      */
    final void prepareClientSideValidation(String name,
        int linelength, int linecount, String regexp)
    {
        StringBuilder sb = new StringBuilder(150);
        sb.append('{');

        // maximum column count
        if(linelength > 0)
            sb.append("len:").append(linelength).append(',');

        // maximum line count
        if(linecount > 0)
            sb.append("num:").append(linecount).append(',');

        // optional regular expression
        if(regexp != null)
        {
            // escape literal backslashes for RE
            regexp = regexp.replaceAll("\\\\", "\\\\\\\\");
            // escape literal quotes around RE
            regexp = regexp.replaceAll("\"", "\\\\\"");
            // Backslashes are doubled before quotes get a backslash. In the other order, the
            // backslash added before each quote would itself be doubled. Example: a"b\d becomes
            // a\"b\\d, which a double-quoted JavaScript string reads back as a"b\d.
            sb.append("re:\"").append(regexp).append('"');
        }

        // drop a trailing comma
        if(sb.charAt(sb.length() - 1) == ',')
            sb.setLength(sb.length() - 1);

        // By now the trailing comma left by the last present entry has been cut. Examples: length
        // 60, count 5 and no pattern give {len:60,num:5}. Negative limits and no pattern give {}.
        sb.append('}');
        // There is one entry per field name, so a later call for the same name replaces the
        // earlier data.
        javascript_validation.put(name, sb.toString());
    }


    /** Write generated JavaScript code. */
    final void writeJavaScriptCode() throws IOException
    {
        // nothing to do
        if(javascript_adapters.isEmpty()
            && javascript_validation.isEmpty())
            { return; }

        // create new SCRIPT block
        print("<script type=\"text/javascript\">\n");

        // print function definitions
        for(String func: javascript_adapters.keySet())
        {
            // print only if code was given
            String body = javascript_adapters.get(func);
            if(body != null)
            {
                // function name
                print("function ");
                print(func);
                print("() {\n");

                // given code
                print(body);

                // end code
                print("\n}\n");
            }
        }

        // validation data
        if(!javascript_validation.isEmpty())
        {
            // batch validation data for all fields
            print(JS.ENABLE_VALIDATION).print("({\n");

            // Each entry is the quoted parameter name followed by its validation object, all
            // inside one call argument.
            for(String param: javascript_validation.keySet())
            {
                // get validation information
                String info = javascript_validation.get(param);

                // write out data
                print("\"").print(param).print("\":");
                print(info);
                print(",\n");
            }

            // end of argument
            print("});");
        }

        // end script block
        print("</script>\n");
    }


    /** Prepare a string for use in an attribute of a JavaScript function.
      *
      * @param before  A meaningful String.
      * @return The altered String with quotes escaped.
      */
    static final String encodeJavaScriptString(String before)
    {
        // Each single or double quote gets a backslash, e.g. it's "x" becomes it\'s \"x\".
        // Backslashes are doubled first, and CR and LF become \r and \n.
        String after = before.replaceAll("\\\\", "\\\\\\\\");
        after = after.replaceAll("'", "\\\\'");
        after = after.replaceAll("\"", "\\\\\"");
        after = after.replaceAll("\\r", "\\\\r").replaceAll("\\n", "\\\\n");
        return after;
    }


    /** Get existing or create a container for expansion information. */
    final ExpansionInfo obtainExpansionInfo(String expid)
    {
        // This creates at most one container per expansion ID, so the field and the area fill the
        // same object whichever is written first.
        ExpansionInfo result = expansion_infos.get(expid);
        if(result == null)
        {
            result = new ExpansionInfo(expid);
            expansion_infos.put(expid, result);
        }
        return result;
    }


    /** Write expansion initialisation code. */
    final void writeExpansionCode() throws IOException
    {
        // nothing to do
        if(expansion_infos.isEmpty())
            { return; }

        // create new SCRIPT block
        print("<script type=\"text/javascript\">\n");

		// iterate all info except those for ro fields
		NEXT_INFO: for(ExpansionInfo exinf: expansion_infos.values())
        {
			if (exinf.isReadOnly()) continue;

            // check for all information
            if(exinf.getParamName() == null || exinf.getAreaID() == null)
            {
                // An entry needs both the parameter name, set by printTextField, and the area ID,
                // set by printExpansionArea. The isLoggable check avoids building the message when
                // CONFIG is off.
                if(LOGGER.isLoggable(Level.CONFIG))
                    LOGGER.logp(Level.CONFIG, CLS, "writeExpansionCode", 
						"incomplete expansion " + exinf);
                continue NEXT_INFO;
            }

            // write function parameters
            print(JS.ENABLE_EXPANSION);
            print("('").print(exinf.getParamName()).print("','");
            // The type is written as a bare number. The data, if any, follows as a double-quoted
            // string with line breaks escaped.
            print(exinf.getAreaID()).print("',").print(exinf.getType());
            if(exinf.getData() != null)
                print(",\"").print(encodeExpansionData(exinf.getData())).print("\"");
            print(");\n");
        }

        // end script block
        print("</script>\n");
    }


    /** Line breaks to escape in JavaScript strings. */
    protected static final Pattern LINEBREAK = Pattern.compile("\\r?\\n");


    /** Prepare string for use in an attribute of a JavaScript function.
      *
      * @param before  A meaningful String.
      * @return The altered String with line breaks escaped.
      */
    static final String encodeExpansionData(String before)
    {
       // The replacement yields a backslash followed by n. So "a\r\nb" becomes a\nb as two
       // characters, which a JavaScript string literal reads back as a line break.
       // Backslashes and double quotes get a backslash first.
       String quoted = before.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
       String after = ClassicFragments.LINEBREAK.matcher(quoted).replaceAll("\\\\n");
       return after;
    }



    /* HTML emitters */


    /** Output the TABINDEX attribute; no attribute is written. */
    final void printTabIndex()
        throws IOException
    {
    }


    /** Output a hot spot for user messages.
      *
      * @param wfn  The warning to display
      * @param id  Whether to add the ID (default id from warning)
      */
    final void printWarningSymbol(ProblemNotice wfn, boolean id)
        throws IOException
    {
        // get text of icon
        String text = getMessage(wfn);
        if(text != null)
            text = text.replaceAll("\"", "&quot;");

        print("\n<img src=\"").print(getLink(Icons.WARNING));
        if(text != null) {
            print("\" alt=\"").print(text);
            print("\" title=\"").print(text);
        }

        // only if desired and if warning specified
        if(id && wfn != null)
            print("\" id=\"").print(wfn.getLink());

        // This closes whichever attribute value is still open: src, title or id. Without a notice,
        // only the icon source is written.
        print("\"></img>\n");
    }


    /** Format the warning message for the markup locale.
      * Returns null if there is no warning. */
    final String getMessage(ProblemNotice wfn)
    {
        if(wfn == null)
            { return null; }

        // locale decides on language
        return wfn.format(MessageConst.CodeType.USER_RSP, markup_locale);
    }


    /** Get the URL to an icon (for immediate usage).
      * @param icon  The icon definition.
      **/
    private final String getLink(Icons icon)
    { return this.markup_target.getLink(icon.getFilename()); }


    /** Get text from ClassicFragments NLS bundle. */
    private final String getMsg(String key)
    {
        // A missing key shows up as #key#, e.g. #tooltip.refresh#, instead of throwing.
        String msg = null;

        // null-safe
        if(frags_bundle != null)
        {
            try
            {
                // may fail
                msg = frags_bundle.getString(key);
            }
            catch(MissingResourceException mrx)
            {}
        }

        // assign default value if not found
        if(msg == null) msg = "#" + key + "#";
        return msg;
    }

    /** Find literal from ID.
      * @param key  The literal key.
      */
    private final String lookupLiteral(String key)
    {
        // A null or empty key is returned unchanged, so a null key yields null.
        if(key == null || key.length() < 1)
            { return key; }

        return this.pres_dom.getLiteralResolver().getLiteral
            (key, markup_locale);
    }

    /** Find tooltip from key.
      * @param key  The field-level help key.
      * @param choice  Whether the tooltip is for a choice selection.
      */
    private final String lookupFieldLevelHelp(String key, boolean choice )
    {
        // A null or empty key is returned as is. An empty string results when no help exists or it
        // has neither syntax nor description.
        String result = "";

        if(key == null || key.length() < 1)
            { return key; }

        FieldLevelHelp fldLvlHlp = this.pres_dom.getLiteralResolver().getFieldLevelHelp(key);

        if (fldLvlHlp != null)
        {
            String section_ltkk = fldLvlHlp.getSectionTitle();
            String panel = lookupLiteral(fldLvlHlp.getPanelName());
            String description = lookupLiteral(fldLvlHlp.getDescription());
            // For choice tooltips neither label nor syntax is looked up, so the text holds only
            // section, panel and description.
            String label       = choice ? null : lookupLiteral(fldLvlHlp.getLabel(key));
            // a key starting with ? has no syntax literal
            String syntax      = key.startsWith("?") ? null : choice ? null : lookupLiteral(key);

            // Only if have something to write

            if (syntax != null || description != null)
            {
                // The section key loses its first two characters to form the occ_ prefix, as in
                // printCollapsibleTitle, so it must be at least two characters long. Example: abX
                // gives occ_X:.
                result += (section_ltkk != null? ("occ_" + section_ltkk.substring(2) + ":"): "");
                result += (panel != null ? "<b>" + panel + "</b><br/>" : "");
                result += (description != null ? (description + "<br/>") : "");

                // The label appears only together with the syntax. Example:
                // occ_X:<b>Panel</b><br/>Text<br/><b>Label</b><br/>syntax.
                if (syntax != null)
                {
                    result += (label != null ? "<b>" + label + "</b><br/>" : "");
                    result += (syntax != null ? syntax : "");
                }
            }
         }

        return result;
    }


    /** Forward output. */
    private final ClassicFragments print(Object msg)
        throws IOException
    {
        // String.valueOf turns null into "null" and lets numbers be passed directly. Returning
        // this allows chained print calls.
        markup_target.append(String.valueOf(msg));
        return this;
    }


    /** Output alternating red and blue when the visual layout is embedded. */
    final void printGridRow(int cols)
        throws IOException
    {
        // While EMBED_VISUAL_LAYOUT is false, nothing is printed.
        if(EMBED_VISUAL_LAYOUT) print(gridRow(null, cols));
    }


    /** Build a row of alternating red and blue cells. */
    final StringBuffer gridRow(StringBuffer sb, int cols)
    {
        // The capacity covers 28-character cells plus the row tags. Three columns need 94
        // characters and get 110.
        if(sb == null) sb = new StringBuffer(20 + cols * 30);
        // Even columns are red and odd ones blue, so three columns give red, blue, red.
        sb.append("<tr>");
        for(int i=0; i<cols; i++)
            if(i % 2 == 0) sb.append("<td bgcolor='#ff0000'>.</td>");
            else sb.append("<td bgcolor='#0000ff'>.</td>");
        sb.append("</tr>\n");
        return sb;
    }
}
