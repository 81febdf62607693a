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
import java.util.Collection;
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

/**
 *   Provides methods for individual XIL rendering steps
 *   using the classic fragment approach.
 */
public final class ClassicFragments {

	private static final String CLS = ClassicFragments.class.getName();
	private static final Logger LOGGER = Logger.getLogger (CLS);
	
	private static final String FRAGMENTS_BUNDLE = "nls.classicfrags";
	
	// flag for embedding the visual layout of the page (not used)
	private static final boolean EMBED_VISUAL_LAYOUT = false;
	
	// flag for embedding HTML comments for the layout fragments (not used)
	private static final boolean EMBED_LAYOUT_COMMENTS = false;
	
	private PresentationDOM pres_dom;
	private MarkupTarget markup_target;
	private Locale markup_locale;
	private int tab_index;
	
	private Map<String, String> javascript_adapters;
	private Map<String, String> javascript_validation;
	
	private Map<String, ExpansionInfo> expansion_infos;
	private ResourceBundle frags_bundle;
	
	private String img_section_opened;
	private String img_section_closed;
	
	
	private static final class JS {
		
		private static final String PREPARE_SUBMIT = "qPS";
		private static final String SELECT_OPTION = "qSO";
		private static final String SWAP_STATE = "dnqSwapState";
		private static final String SHOW_OCC = "dnqShowOcc";
		private static final String SWITCH_OCC = "dnqSwitchOcc";
		private static final String OPEN_PROMPT = "qOP";
		
		private static final String ENABLE_EXPANSION = "qEE";
		private static final String ENABLE_VALIDATION = "dnqEnableValidation";
		
	}
	
	
	ClassicFragments (PresentationDOM pdom,
	                   MarkupTarget target,
	                   Locale loc,
	                   int tabidx) {
		this.pres_dom = pdom;
		this.markup_target = target;
		this.markup_locale = loc;
		this.tab_index = tabidx;
		
		javascript_adapters = new HashMap<String, String> (111);
		javascript_validation = new HashMap<String, String> (111);
		expansion_infos = new LinkedHashMap<String, ExpansionInfo> ();
		
		// ResourceBundle.getBundle throws MissingResourceException when no bundle is found, so
		// construction fails without it.
		frags_bundle = ResourceBundle.getBundle (FRAGMENTS_BUNDLE, loc);
		
		// Icon links are resolved once per instance.
		img_section_opened = getLink (Icons.SECTION_OPENED);
		img_section_closed = getLink (Icons.SECTION_CLOSED);
	}
	
	// -------------------------------------------------------------------------
	// General framework
	// -------------------------------------------------------------------------
	/**
	   initiates the rendering of a document;
	*/
	final
	void introRootTable ()
		throws IOException {
		
		print ("\n<table class=\"nil\">\n");
	}
	
	
	/**
	   terminates the rendering of a document;
	*/
	final
	void extroRootTable ()
		throws IOException {
		
		print ("\n</table>\n");
	}
	
	
	/**
	   prints a document title consisting of a message type
	   and a literal; nothing is printed unless one of its
	   arguments is set 
	*/
	final
	void printTitle (String mtype, String litkey)
		throws IOException {
		
		// Returns only when both the message type and the literal key are null or empty.
		if ((litkey == null) || (litkey.length()<1)) {
			if ((mtype == null) || (mtype.length()<1))
				return;
		}
		
		print ("<tr><td");
		print (" align=\"left\"");
		print (">\n");
		print ("<div style=\"white-space: nowrap;");
		print (" font-weight: bold;");
		print (" padding-bottom: 5px;\">\n");
		print ("&nbsp;");
		
		boolean havemt = false;
		
		// print the message type, if any
		if ((mtype != null) && (mtype.length()> 0)) {
			print (MarkupUtil.escapeHtmlText (mtype));
			havemt = true;
		} 
		
		// print the non-null literal, if any, separated from the message type
		if ((litkey != null) && (litkey.length()> 0)) {
			String title = lookupLiteral (litkey);
			// The colon separator appears only when both a type and a literal are printed.
			if (havemt)
				print (": ");
			print (MarkupUtil.escapeHtmlText (title));
		}
		
		print ("\n</div>");
		
		print ("\n</td></tr>\n");
		
		// pad with some empty space
		print ("<tr style=\"height: 5px;\"><td>&nbsp;</td></tr>\n");
	}
	
	/**
	   prepares the rendering of a section consisting with a bold-face title;
	   the name parameter is assigned to a layer identifier that can be 
	   prefixed by "xc_div_" or "xc_img_"
	   
	   @param  collapse  if true, the section content can be collapsed
	*/
	final
	void introSection (String txtkey, 
	               ProblemNotice notice, 
	               boolean collapse, 
	               String tagref)
		throws IOException {
		
		print ("<tr><td>\n");
		
		// print the text but only if an textkey was passed
		String title = lookupLiteral (txtkey);
		
		// With collapse set, the title becomes a link and the body opens as a collapsible part,
		// which extroSection must close with the same flag and tagref.
		if (collapse) {
			printCollapsibleTitle (title, tagref, null);
		}
		else {
			if (title != null) {
				print ("<b>");
				print (title);
				print ("</b>");
			}
		}
		
		if (notice != null) {
			// print a warning symbol with the link as its id
			printWarningSymbol (notice, true);
		}
		
		print ("<br/>\n");
		
		print ("</td></tr>\n");
		
		if (collapse) {
			introCollapsiblePart (tagref, null);
		}
	}
	
	/**
	   terminates the rendering of a section consisting with a bold-face title;
	*/
	final
	void extroSection (boolean collapse, String tagref)
		throws IOException {
		
		if (collapse) {
			extroCollapsiblePart (tagref);
		}
	}
	
	/**
	   prints the title to initiate a collapsible section
	*/
	final
	void printCollapsibleTitle (String title, 
	                                 String collid,
	                                 String toolTipLtkk)
		throws IOException {
		
		print ("<a href=\"javascript:");
		print (JS.SWAP_STATE);
		print ("('");
		print (collid);
		print ("');\"");
		printTabIndex ();
		if (toolTipLtkk != null) {
			String toolTip = lookupLiteral (toolTipLtkk);
			// The tooltip markup is entity-escaped inside the attribute, so after attribute
			// decoding the title text contains <b> and <br/> tags.
			print ("\ttitle=\"");
			if (title != null) {
				print ("&lt;b&gt;");
				print (MarkupUtil.escapeHtmlAttr (title));
				print ("&lt;/b&gt;&lt;br/&gt;");
			}
			print (MarkupUtil.escapeHtmlAttr (toolTip));
			print ("\"");
			print ("\tclass=\"occ_");
			// The key must have at least two characters. The class is occ_ plus the key without
			// its first two characters, the same form lookupFieldLevelHelp puts in front of
			// section titles.
			print (toolTipLtkk.substring (2)); // skip ??
			print ("\"");
		}
		print (">");
		
		print ("<img src=\"");
		print (img_section_opened);
		// This image id, xc_img_ plus collid, pairs with the div id xc_div_ plus collid written by
		// introCollapsiblePart; both use the collid passed to the swap call above.
		print ("\" border=\"0\" id=\"xc_img_");
		print (collid);
		print ("\"/>\n");
		
		if (title != null) {
			print ("<b");
			print (">");
			print (title);
			print ("</b>");
		}
		else {
			print ("&nbsp;+&nbsp;");
		}
		print ("</a>");
	}
	
	/**
	   prepares the rendering of the collapsible part
	   of a section or occurrence border or of a sequence
	   
	   @param  collid  identifies the layer
	   @param  csscls  optional CSS class for the <table> element
	*/
	final
	void introCollapsiblePart (String collid, String csscls)
		throws IOException {
		
		print ("<tr><td><div id=\"xc_div_");
		print (collid);
		
		if (csscls != null) {
			print ("\" class=\"");
			print (csscls);
		}
		
		print ("\">\n");
		
		print ("<table class=\"");
		if (csscls != null)
			print (csscls);
		else
			print ("nil");
		print ("\">\n");
	}
	
	/**
	   terminates the rendering of the collapsible part
	   of a section or occurrence border or of a sequence
	*/
	final
	void extroCollapsiblePart (String collid)
		throws IOException {
		
		print ("\n</table></div></td></tr>\n");
	}
	
	// -------------------------------------------------------------------------
	// Occurrence borders
	// -------------------------------------------------------------------------
	
	/**
	   introduces a rectangular border around the current occurrence
	   
	   @param  seqid  identifies the corresponding sequence element
	   @param  occnum  the one-based occurrence number
	*/
	final
	String introOccurrenceBorder (String seqid,
	                                  int occnum,
	                                  boolean collapsible)
		throws IOException {

		print ("<tr");
		
		print ("><td>\n");
		
		print ("<div class=\"border\" style=\"");
		if (!collapsible) {
			// use a little bit more margin if an occ header is emitted
			print (" margin-top:5px;");
		}
		print ("\">\n");
		
		print ("<table class=\"nil\">\n");
		
		// Always returns null.
		return null;
	}
	
	
	/**
	   terminates the introduction of a rectangular border
	   around the current occurrence
	*/
	final
	void extroOccurrenceBorder ()
		throws IOException {
		
		print ("</table></div></td></tr>\n");
	}
	
	// -------------------------------------------------------------------------
	// Sequence rendering
	// -------------------------------------------------------------------------
	final
	String introSequence (String txtkey,
                       ProblemNotice notice,
                       String cursor,
                       String seqid,
                       boolean edit,
                       int occused,
                       int occmax,
                       boolean add,
                       String toolTipLtkk)
		throws IOException {
		
		print ("<tr class='sh'");
		
		if (cursor != null && cursor.length () > 0) {
			print (" id='");
			print (cursor);
			print ("'");
		}
        
        print (">");
		
		print ("<td>");
		
		String title = lookupLiteral (txtkey);
		
		if ((title == null) || (title.length ()<1)) {
			title = "..."; 
		}
   
		printCollapsibleTitle (title, seqid, toolTipLtkk);
		
        print ("&nbsp;(");
        print (String.valueOf (occused));
        print (")&nbsp;");
        
		if (notice != null) {
			printWarningSymbol (notice, true);
		}

		if (edit) {
			// The hidden field carries the occurrence count as rendered, under the name built from
			// seqid.
			String name = FormField.FieldType.OCCURRENCES.buildFieldName  (seqid);
			print ("<input type=\"hidden\" name=\"");
			print (name);
			print ("\" value=\"");
			print (String.valueOf (occused));
            print ("\" />\n");
		}
		
		if (edit && add) {
			// The offered number of additions is capped at 100. Example: occmax 500 with 20 used
			// gives 480, which is printed as 100.
			int deltaOcc = occmax-occused;
			if (deltaOcc>100)
				deltaOcc = 100;
			
			String tta = getMsg ("tooltip.occ.add");
			print ("&nbsp;\n");
			print ("<span class=\"ocl\">");
			print (getMsg ("label.occ.add"));
			print ("</span> ");

			print ("<input type=\"text\"");
			print (" class=\"of\"");
			print (" size=\"3\" value=\"");
			print (1);
			print ("\" title=\"");
			print (getMsg ("tooltip.occ.num"));
			print (" ");
			print (deltaOcc);
			print (" ");
			print (getMsg ("tooltip.occ.num2"));
			// Short.MAX_VALUE or more is treated as unbounded, so no total is mentioned.
			if (occmax < Short.MAX_VALUE) {
				print ("\n");
				print (getMsg ("tooltip.occ.total"));
				print (" ");
				print (occmax);
				print (".");
			}
			print ("\" name=\"");
            print ("occ_no_");
			print (seqid);
			print ("\"");
		    printTabIndex ();
			print (" data-delta-occ=\"");
			print (String.valueOf (deltaOcc));
			print ("\" onkeyup=\"verifyOccNum(this)\" ");
			print ("/>\n");
			
			print ("&nbsp;");
			print ("<input type=\"image\" alt=\"");
			print (tta);
			print (		 "\" title=\"");
			print (tta);
			print (		 "\" name=\"");
	  		print (FormButton.ButtonType.OCC_CREATE.getPrefix ());
			print (		 seqid);
			print (			"\"");
			printTabIndex ();
			print (" src=\"");
			print (getLink (Icons.NEW));
			print ("\"/>\n");									
		}
		
        print ("</td></tr>\n");
        
        // Opens the collapsible body with class sb; extroSequence must close it with the same
        // seqid.
        introCollapsiblePart (seqid, "sb");
	   	
	   	// there are no occurrence identifiers
	   	return null;
	}
	
	
	/**
	 * ends the rendering of a sequence
	 */
	final
	void extroSequence (String seqid,
                     String seqjs,
                     boolean appendAddButton)
		throws IOException {
		
		if (appendAddButton) {
			// if the append button is required it also appears at the
			// final occurrence
			String tta = getMsg ("tooltip.occ.add");
			print ("<tr><td>");

			print ("<span class=\"ocl\">");
			print (getMsg ("label.occ.add"));
			print ("</span> ");
			print ("<input type=\"image\" alt=\"");
			print (tta);
			print (		 "\" title=\"");
			print (tta);
			print (		 "\" name=\"");
	  		print (FormButton.ButtonType.OCC_APPEND.getPrefix ());
			print (		 seqid);
			print (			"\"");
			print (" src=\"");
			print (getLink (Icons.NEW));
			print ("\"></td></tr>\n");
		}

        extroCollapsiblePart (seqid);
	}
	
	
	// occurrence header
	final
	void printOccurrenceHeader (String seqid,
                 String seqjs,
                 String occid,
                 String occjs,
                 String cursor,
                 boolean del,
                 int occnum,
                 int inmsg,
                 String txtkey)
		throws IOException {
		
		print ("<tr class='oh'");

		if (cursor != null && cursor.length () > 0) {
			print (" id='");
			print (cursor);
			print ("'");
		}
		
		print ("><td>");

		print ("(");
		print (occnum);
		print ("/");
		print (inmsg);
		print (")&nbsp;&nbsp;");

		if (del) {
			String ttd = getMsg ("tooltip.occ.del");
			print ("<input type=\"image\" alt=\"");
			print (ttd);
			print ("\" title=\"");
			print (ttd);
			print ("\" name=\"");
	  		print (FormButton.ButtonType.OCC_REMOVE.getPrefix ());
			print (occid);
			print ("\"");
			printTabIndex ();
			print (" src=\"");
			print (getLink (Icons.DELETE));
			print ("\" onclick=\"");
			print (JS.PREPARE_SUBMIT);
			print ("('d");
			print ("');\" />\n");
		}
		
		if (txtkey != null && txtkey.length () > 0) {
			print ("&nbsp;<span class='oht'>");
			print (lookupLiteral (txtkey));
			print ("</span>");
		}

		print ("</td></tr>\n");
	}
	
	
	/**
	   renders a read-write selection
	*/
	final
	void introChoiceSelectionRW (String txtkey,
	                             ProblemNotice notice,
	                             String cursor,
	                             String choiceid,
	                             String pname,
	                             String chctxt,
	                             boolean neither,
	                             List<OptionInfo> options,
	                             String selected,
                                 String toolTipLtkk)
		throws IOException {
		
   	
		print ("<tr class='ch'");

		if (cursor != null && cursor.length () > 0) {
			print (" id='");
			print (cursor);
			print ("'");
		}
		
		print ("><td>");
		
		if (txtkey != null)
			print (lookupLiteral (txtkey));
			
		print ("&nbsp;\n<select");
		if (toolTipLtkk != null) {
			String toolTip = lookupFieldLevelHelp (toolTipLtkk, true);
			print (" title=\"");
			print (MarkupUtil.escapeHtmlAttr (toolTip));
			print ("\"");
		}
		print (" size='1'");
		printTabIndex ();
		print (" name='");
		print (pname);
		print ("' id='");
		print (choiceid);
		// The select id is choiceid.menu, and onchange passes "choiceid." as a prefix. Option rows
		// from introChoiceOption use ids of the form choiceid.optid, and the refresh row uses
		// choiceid.reload.
		print (".menu' onchange=\"");
		print (JS.SELECT_OPTION);
		print ("('");
		print (choiceid);
		print (".");
		print ("');\">\n");

		if (neither) {
			print   ("<option value=''>");
			print (getMsg ("choice.empty.rw"));
			print ("</option>\n");
		}

		boolean needrefreshbutton = false;
		boolean hiderefreshbutton = true;

		for (OptionInfo oinfo : options) {
			boolean chosen = oinfo.getOptionID ().equals (selected);
			
			print ("<option value='");
			print (oinfo.getOptionID ());

			// Omitted options get class om and a trailing "...". Any omitted option makes the
			// refresh row necessary, but the row is only visible when the selected option is
			// omitted.
			if (oinfo.getOmitted ()) {
				print ("' class='om");
				needrefreshbutton = true;
				if (chosen) {
					hiderefreshbutton = false;
				}
			}

			if (chosen) {
				print ("' selected='selected");
			}

			print ("'>");
			print (lookupLiteral (oinfo.getTitleKey ()));
			if (oinfo.getOmitted()) {
				print ("...");
			}
			print ("</option>\n");
		}
			
		print ("</select>\n");

		// print a warning symbol, if required
		if (notice != null) {
			printWarningSymbol (notice, true);
		}

		print ("</td></tr>\n");

		// if there are omitted options among the options above,
		// add a further row with the refresh button and a corresponding message

		if (needrefreshbutton) {
			
			print ("<tr class='co'");
			// A hidden row is still written, with its id.
			if (hiderefreshbutton) {
				print (" style='display:none;'");
			}
			print (" id='");
			print (choiceid);
			print (".reload'>");
			
			print ("<td class='om'>");
	        printRefreshButton (chctxt);
			print ("&nbsp;");
			print (getMsg ("choice.panel.omitted"));
			print ("</td></tr>\n");
		}
	}
	
	
	/**
	   renders a read-only selection
	*/
	final
	void introChoiceSelectionRO (String txtkey,
	                             ProblemNotice notice,
	                             OptionInfo option)
		throws IOException {
	   
		print ("<tr class='ch'><td>");
		
		if (txtkey != null)
			print (lookupLiteral (txtkey));
			
		print ("&nbsp;\n");
		
		// print the text of the option, if any was selected
		if (option != null)
			print (lookupLiteral (option.getTitleKey ()));
		else
			print (getMsg ("choice.empty.ro"));
		
		print ("</td></tr>\n");
	}
	
	
	/**
	   completes the rendering of a read-write choice selection
	   
	   @param  choiceid  the id of the choice
	   @param  selected  the selected option
	*/
	final
	void extroChoiceSelectionRW (String choiceid, String selected)
		throws IOException {
	}

	/**
	   completes the rendering of a choice
	*/
	final
	void extroChoiceSelectionRO ()
		throws IOException {
	}
	

	
	// -------------------------------------------------------------------------
	// Choices and options
	// -------------------------------------------------------------------------
	/**
	   introduces a choice option
	   
	   @param  choiceid  the id if the choice, or null
	   @param  optid  the id for this option, or null
	   @param  selected  whether this option is the selected one
	*/
	final
	void introChoiceOption (String opkey,
	                        ProblemNotice notice,
	                        boolean edit,
	                        String choiceid,
	                        String optid,
	                        boolean selected,
	                        boolean omitted)
		throws IOException {
	   	
	   	if (notice != null) {
		   
			print ("<tr><td>");
		   
			// print a warning symbol with the link as its id
			printWarningSymbol (notice, true);
		   
			// print the text of the option
			print ("&nbsp;");
			print (lookupLiteral (opkey));
			
			print ("</td></tr>\n");
		}
		
		// The notice row above is still printed for an omitted option; only the option row itself
		// is skipped.
		if (omitted)
		   return;
		
		print ("<tr class='co'");
		if (edit && choiceid != null) {
	   
			// an identifier is set in every case since every block
			// is turned visible or hidden depending on the selection
			print (" id=\"");
			print (choiceid);
			print (".");
			print (optid);
			print ("\"");
		}
	   
		// In edit mode only the selected option's row is visible; the others start hidden.
		if (edit && !selected) {
			print (" style='display:none;'");
		}

		print (">");
	   
		// wrap the instances/panels in an inner table to spot this option

		print ("<td><table class='pl'>\n");
		
	}
	
	
	/**
	   terminates an option
	*/
	final void extroChoiceOption (boolean omitted)
		throws IOException {
		
		// This must receive the same omitted flag as introChoiceOption, otherwise the closing tags
		// would not match the ones opened.
		if (omitted)
			return;
		
		print ("</table></td></tr>\n");
	}

	// -------------------------------------------------------------------------
	// Panels
	// -------------------------------------------------------------------------
	/**
	   generates the warning symbol above the error cells
	*/
	final
	void printPanelWarning (ProblemNotice notice)
		throws IOException {
		
		if (notice == null)
			return;
		
		print ("<tr><td>");
		printWarningSymbol (notice, true);
		print ("</td></tr>\n");
	}
	
	
	/**
	   introduces a panel with all its rows and cells
	   
	   @param  pi  provides all information about a panel
	*/
	final
	void introPanel (PanelInfo pi)
		throws IOException {
		
		print ("<tr><td>\n");
		print ("<table class=\"nil\">\n");
		
		printGridRow (pi.getColumns ());
	}
	
	
	/**
	   closes a panel by terminating its table
	*/
	final
	void extroPanel (PanelInfo pi)
		throws IOException {
		
		print ("</table></td></tr>\n");
	}
	
	
	/**
	   introduces a table row
	   
	   @param  pi  provides all information about a panel
	   @param  row  the table row to initiate
	*/
	final
	void introPanelRow (PanelInfo pi, int row)
		throws IOException {
		
		print ("<tr style=\"vertical-align:top;");
		print ("\">\n");
	}
	
	
	/**
	   closes a table row
	*/
	final
	void extroPanelRow (PanelInfo pi, int row)
		throws IOException {
		
		print ("</tr>\n");
	}
	
	
	/**
	   makes a <td> element where contents are expected to be added
	*/
	final
	void introPanelCell (PanelItem pit)
		throws IOException {
		
		print ("<td");
		
		// if centered or right-aligned elements shall be used consistently
		// within a panel, it is needed to explicitly align the label cells
		// to the right within the same column as the corresponding fields
		
		switch (pit.getAlignment ()) {
			case 5: // centered
				print (" align=\"center\"");
				break;
				
			case 6: // right-adjusted
				print (" align=\"right\"");
				break;

		}
		
		// the cell width is specified ..
		if (pit.getWidth () > 1) {
			print (" colspan=\"");
			print (String.valueOf (pit.getWidth ()));
			print ("\"");
		}
		print (">\n");
	}
	
	
	/**
	   closes a <td> element
	*/
	final
	void extroPanelCell (PanelItem pit)
		throws IOException {
		
		print ("</td>\n");
	}
	
	
	
	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------
	/**
	   prints a field label
	   
	   @param  litkey  literal key; the literal is looked up and printed
	   @param  emphd  emphasized label; must be set in case of mandatory
	     or logically required fields
	*/
	final
	void printLabel (String litkey,
	                 boolean emphd,
	                 String toolTipLtkk)
		throws IOException {
		
		print ("<div style=\"white-space:nowrap;");
		
		if (emphd)
			print (" font-weight:bold;");
		
		print ("\"");
		
		if (toolTipLtkk != null) {
			String toolTip = lookupLiteral (toolTipLtkk);
			print ("\n\ttitle=\"");
			print (MarkupUtil.escapeHtmlAttr (toolTip));
			print ("\" ");
		}
		
		print (">");
		
		String text = lookupLiteral (litkey);
		print (MarkupUtil.escapeHtmlText (text));
		
		print ("</div>");
	}
	
	
	/**
	 * prints a text field or text area, together with an optional
	 * warning symbol, codeword prompt button and refresh button
	 *
	 * @param  ro  whether the field is read-only
	 */
	final
	void printTextField (String id,
			             String name,
			             String value,
			             int width,
			             int height,
			             boolean ro,
			             boolean wrap,
			             ProblemNotice notice,
			             String prompts,
			             String refresh,
			             String expid,
			             String anchor,
			             String toolTipLtkk,
			             String maxOccurs)
		throws IOException {
		
		// ---------------------------------------------------------------------
		// Setup for the general case
		// ---------------------------------------------------------------------
		String valign = null;
			
		// if additional elements are printed, the text area (or line)
		// is embedded into a table
		if ((notice != null)
		 || (prompts != null) 
		 || (refresh != null)
		 || (anchor != null)) {
			
			// The wrapper table is opened exactly when valign is set, so the later checks on
			// valign close it, and the trailing cells can rely on valign being non-null.
			print ("<table class=\"nil\">\n");
			print ("<tr><td>");
			valign = (height>1)? "top" : "middle";
		}
		
		// ---------------------------------------------------------------------
		// Printing the text field itself
		// ---------------------------------------------------------------------
		boolean area = (height>1);
		
		if (area) {
			print ("<textarea cols=\"");
			print (String.valueOf (width));
			print ("\" rows=\"");
			print (String.valueOf (height));
			print ("\" ");
			// wrapping is the default; only wrap=off is printed
			if (!wrap) {
				print ("wrap=\"off\" ");
			}
			if (maxOccurs != null) {
				print ("max=\"");
				print (maxOccurs);
				print ("\" ");
			}
		} else {
			// A preset value longer than the width widens the field, so that maxlength does not
			// cut the value. Example: width 10 with a 14-character value gives size and maxlength
			// 14.
			if ((value != null) && (value.length () > width)) {
				width = value.length ();
			}
			print ("<input type=\"text\" size=\"");
			print (String.valueOf (width));
			print ("\" maxlength=\"");
			print (String.valueOf (width));
			print ("\" ");
		}
		
		print ("\n\tclass=\"");
		print (ro? "tf ro" : "tf");
		print ("\" ");
		
		if (ro) {
			// Read-only fields are taken out of the tab order and get no tooltip or validation
			// data.
			print ("readonly=\"readonly\" tabindex=\"-1\"");
		}
		else {
			printTabIndex ();
		}
		
		if (id != null) {
			print ("\n\tid=\"");
			print (id);
			print ("\" ");
		}
		if (name != null) {
			print ("\n\tname=\"");
			print (name);
			print ("\" ");
		}
        if (!ro && (toolTipLtkk != null)) {
			String toolTip = lookupFieldLevelHelp (toolTipLtkk, false);
			print ("\n\ttitle=\"");
			print (MarkupUtil.escapeHtmlAttr (toolTip));
			print ("\" ");
        }
        
		if (!ro) {
			int linelength = width;
			int linecount = height;

			// A count of 1 is turned into -1, the value that leaves the count out of the
			// validation data.
			if (linecount == 1) {
				linecount = -1;
			}

			if (wrap) {
				// wrapped lines have no fixed length
				linelength = -1;
				linecount = 1;
			}

			// A numeric maxOccurs overrides the line count derived above; a non-numeric one is
			// ignored and leaves the count unchanged.
			if (maxOccurs != null) {
				try {
					linecount = Integer.parseInt (maxOccurs);
				} catch (NumberFormatException ignore) {
				}
			}

			String regexp = null;
			// The tooltip key also serves as the literal key of the validation pattern; keys
			// starting with "?" carry no pattern.
			if ((toolTipLtkk != null) && (!toolTipLtkk.startsWith ("?"))) {
				regexp = lookupLiteral (toolTipLtkk);
			}

			// Validation data is only collected for text areas, and only when a limit or a pattern
			// applies; single-line fields are bounded by maxlength alone.
			if (area && ((regexp != null) || (linelength>0) || (linecount>0))) {
				prepareClientSideValidation (name, linelength, linecount, regexp);
			}
		}
		
		if (expid != null) {
			ExpansionInfo xi = obtainExpansionInfo (expid);
			// The read-only flag decides in writeExpansionCode whether a script is emitted for
			// this expid.
			xi.setReadOnly (ro);
			if (name != null)
				xi.setParamName (name);
		}
		
		if (area) {
			print ("\n\t>");

			// a line break right after the start tag is dropped,
			// so a leading line break of the value is doubled
			if ((value != null) 
			 && (value.startsWith ("\r\n") || value.startsWith ("\n"))) {
				print ("\n");
			}
			
			if (value != null) {
				value = MarkupUtil.escapeHtmlText (value);
				print (value);
			}
			print ("</textarea>\n");
		}
		else {
			if (value != null) {
				value = MarkupUtil.escapeHtmlAttr (value);
				print ("\n\tvalue=\"");
				print (value);
				print ("\" ");
			}
			print ("/>\n");
		}
		
		// ---------------------------------------------------------------------
		// Trailing table cells
		// ---------------------------------------------------------------------
		if (anchor != null) {
			print ("<span id=\"");
			print (anchor);
			print ("\"></span>\n");
		}
		
		// With only an anchor requested, the wrapper table holds this single cell.
		if (valign != null) {
			print ("\n</td>\n");
		}
		
		// if a warning icons was specified, print it
		if (notice != null) {
			print ("<td valign=\"");
			print (valign);
			print ("\">");
			// When the field already carries the notice link as its id, the warning button gets no
			// id, so the id is not repeated on the page.
			boolean duplicateid = ((id != null) && id.equals (notice.getLink ()));
			printWarningSymbol (notice, !duplicateid);
			print ("</td>");
		}
		
		// create a codeword prompt button if it was necessary
		if (prompts != null) {
			String bid = "cws_" + name;
			String ttc = getMsg ("tooltip.codewords");
			print ("<td valign=\"");
			print (valign);
			print ("\">");
			print ("<button type=\"button\" class=\"cws\"");
			print (" title=\"");
			print (ttc);
			print ("\" id=\"");
			print (bid);
			print ("\"");
			printTabIndex ();
			print (" onclick=\"");
			print (JS.OPEN_PROMPT);
			print ("(event,'");
			print (bid);
			print ("','");
			print (prompts);
			print ("','");
			print (name);
			print ("');\" onkeypress=\"keypress(event);\">");
			print ("<img src=\"");
			print (getLink (Icons.CODEWORDS));
			print ("\"></button></td>\n");
		}
		
		// create a refresh icons if necessary
		if (refresh != null) {
			print ("<td valign=\"");
			print (valign);
			print ("\">");
   		   	printRefreshButton (refresh);
			print ("</td>\n");
		}
		
		if (valign != null) {
			print ("\n</tr></table>\n");
		}
	}
	
	
	// prints an image button that refreshes the given context
	private final 
	void printRefreshButton (String context) 
		throws IOException {
		
		String ttr = getMsg ("tooltip.refresh");
		
		print ("<input type=\"image\" src=\"");
        print (getLink (Icons.REFRESH));
		print ("\" name=\"");
		print (FormButton.ButtonType.REFRESH.getPrefix ());
		if (context != null)
			print (context);
		print ("\" alt=\"");
		print (ttr);
		print ("\" title=\"");
		print (ttr);
		print ("\"");
		printTabIndex ();
		print ("/>");
	}
	
	// -------------------------------------------------------------------------
	
	/**
	   completes a short read-write text field in print view:
	   This is a styled area for text that consumes as many characters
	   in width and height as specified.
	*/
	final
	void printPrintableTextField (String value,
	                              int width,
	                              int height,
	                              boolean mark,
	                              ProblemNotice notice)
		throws IOException {
		
		if (value != null) {
			value = MarkupUtil.escapeHtmlText (value);
			// Escaping comes before inserting <br/>, otherwise the inserted tags would be escaped
			// too. CRLF and LF both become a break.
			value = value.replaceAll ("\r?\n", "\n<br/>\n");
		}
		
		// if additional elements are printed, the text area (or line)
		// is embedded into a table
		String valign = null;
		if (notice != null) {
			print ("<table class=\"nil\">\n");
			print ("<tr><td>");
			valign = (height>1)? "top" : "middle";
		}
		
		// always use a <div> element for the text
		print ("<div style=\"white-space: nowrap;");
		print (" padding: 3px; margin-bottom: 3px;");
		if (mark) {
			print (" border: 1px solid #000000;");
			print (" background-color: #cccccc;");
		}
		else {
			print (" border: 1px solid #cccccc;");
			print (" background-color: #EEEEEE;");
		}
		print ("\">\n");
		// An empty value still prints a non-breaking space inside the div.
		if ((value != null) && (value.length () > 0)) {
			print (value);
		}
		else {
			print ("&nbsp;");
		}
		print ("\n</div>");
		
		if (valign != null) {
			print ("\n</td>\n");
		}
		
		// if a warning icons was specified, print it
		if (notice != null) {
			print ("<td valign=\"");
			print (valign);
			print ("\">");
			// print the warning symbol without an id
			printWarningSymbol (notice, false);
			print ("</td>");
		}
		
		if (valign != null) {
			print ("\n</tr></table>\n");
		}
	}
	
	/**
	   prints the expansion area of a text field;
	   the field itself is supposed to be printed by the caller
	*/
	final
	void printExpansionArea (String text,
	                         String expid,
	                         int exptype,
	                         String expdata)
		throws IOException {
		
		// Nothing is printed when both text and id are null.
		if ((text == null) && (expid == null)) {
			return;
		}
		
		print ("<div class=\"xa\"");
		
		if (expid != null) {
			print (" id='");
			print (expid);
			print ("'");
			
			ExpansionInfo xi = obtainExpansionInfo (expid);
			xi.setAreaID (expid);
			xi.setType (exptype);
			xi.setData (expdata);
		}
		
		print (">");
		
		if (text != null) {
			// insert contents in a div
			text = MarkupUtil.escapeHtmlText (text);
			print (text);
		}
		else {
			print ("&nbsp;");
		}
		
		print ("</div>");
	}
	
	
	/**
	   registers a JavaScript function body under a generated name
	   and returns that name
	*/
	final
	String createJS (String jscode) {
		// Keys are derived from the map size and entries are never removed, so names run jsDNQ0,
		// jsDNQ1, ... and stay unique within this instance.
		String key = "jsDNQ" + javascript_adapters.size ();
		javascript_adapters.put (key, jscode);
		return key;
	}
	
	final
	String createJSID () {
		// Reserves a unique name without a body; writeJavaScriptCode skips null bodies, so no
		// function is emitted for it.
		return createJS (null);
	}

	
	/**
	 * saves validation data in a map; the data will further processed
	 * by {@link #writeJavaScriptCode()} 
	 *  
	 * @param  name  field name used to identify the field
	 * @param  linelength  line length, or -1
	 * @param  linecount  line number, or -1
	 * @param  regexp  regexp (JavaScript syntax) that describes
	 *   a valid input, or null
	 */
	final
	void prepareClientSideValidation (String name, 
	                                  int linelength, 
	                                  int linecount,
	                                  String regexp) {
		
		StringBuilder sb = new StringBuilder (150);
		sb.append ('{');
		
		if (linelength>0) {
			sb.append ("len:")
			  .append (linelength)
			  .append (',');
		}
		
		if (linecount>0) {
			sb.append ("num:")
			  .append (linecount)
			  .append (',');
		}
		
		if (regexp != null) {
			// Backslashes are doubled before quotes are escaped. In the other order, the backslash
			// put in front of each quote would be doubled as well. Example: a\d"x becomes a\\d\"x
			// inside the quoted re value.
			String escaped = regexp.replaceAll ("\\\\", "\\\\\\\\")
			                       .replaceAll ("\"" , "\\\\\"" );
			sb.append ("re:\"")
			  .append (escaped)
			  .append ('"');
		}
		
		// remove a comma following the last element
		if (sb.charAt (sb.length ()-1) == ',') {
			sb.setLength (sb.length ()-1);
		}
		
		sb.append ('}');
		
		// A second call for the same field name replaces the earlier entry.
		javascript_validation.put (name, sb.toString ());
	}
	
	
	final
	void writeJavaScriptCode ()
		throws IOException {
		
		if (javascript_adapters.isEmpty () 
		 && javascript_validation.isEmpty ()) {
			return;
		}
		
		print ("<script type=\"text/javascript\">\n");
		
		// HashMap order is unspecified, so the functions may be printed in any order.
		for (String func : javascript_adapters.keySet ()) {
			
			String body = javascript_adapters.get (func);
			if (body != null) {
				print ("function ");
				print (func);
				print ("() {\n");
				
				print (body);
				
				print ("\n}\n");
			}
		}
		
		if (!javascript_validation.isEmpty ()) {
			print (JS.ENABLE_VALIDATION);
			print ("({\n");
			for (String param : javascript_validation.keySet ()) {
				String info = javascript_validation.get (param);
				print ("\"");
				print (param);
				print ("\":");
				print (info);
				print (",\n");
			}
			// Every real entry above ends with a comma, so this empty-keyed entry keeps the object
			// literal well formed. Entries come in HashMap order, which is unspecified.
			print ("\"\":{}");
			print ("});");
		}
		
		print ("</script>\n");
	}
	
	/**
	 * escapes apostrophes and double quotes so the given string, when
	 * used in between quotes in a piece of script code, is 
	 * not interpreted as terminating quote
	 */
	static final
	String encodeJavaScriptString (String before) {
		
		String after = before.replaceAll ("\\\\", "\\\\\\\\")
		                     .replaceAll ("'"   , "\\\\'")
		                     .replaceAll ("\"" , "\\\\\"")
		                     .replaceAll ("\\r" , "\\\\r")
		                     .replaceAll ("\\n" , "\\\\n");
		return after;
	}
	
	
	final
	ExpansionInfo obtainExpansionInfo (String expid) {
		
		// Field calls and area calls can arrive in either order and merge into one entry per
		// expid. The LinkedHashMap keeps first-registration order for writeExpansionCode.
		ExpansionInfo result = expansion_infos.get (expid);
		
		if (result == null) {
			result = new ExpansionInfo (expid);
			expansion_infos.put (expid, result);
		}
		
		return result;
	}
	
	
	final
	void writeExpansionCode ()
		throws IOException {
		
		if (expansion_infos.isEmpty ()) {
			return;
		}
		
		print ("<script type=\"text/javascript\">\n");
		
		for (ExpansionInfo exinf : expansion_infos.values ()) {
			
			// Read-only fields get no expansion script.
			if (exinf.isReadOnly ()) {
				continue;
			}
			
			// An entry needs both the parameter name from printTextField and the area id from
			// printExpansionArea; incomplete entries are only logged at CONFIG.
			if ((exinf.getParamName () != null)
			 && (exinf.getAreaID () != null)) {
				
				print (JS.ENABLE_EXPANSION);
				print ("('");
				print (exinf.getParamName ());
				print ("','");
				print (exinf.getAreaID ());
				print ("',");
				print (exinf.getType ());
				
				if (exinf.getData () != null) {
					print (",\"");
					print (encodeExpansionData (exinf.getData ()));
					print ("\"");
				}
				
				print (");\n");
			}
			else {
				if (LOGGER.isLoggable (Level.CONFIG))
					LOGGER.logp (Level.CONFIG, CLS, "writeExpansionCode",
						"incomplete expansion " + exinf);
			}
		}
		
		print ("</script>\n");
	}
	
	
	/**
	 * converts the line breaks of the text into "\n" escapes so it
	 * can be used as a data argument in the expansion of an area
	 * 
	 * @param  before  the unescaped text
	 * 
	 * @return  string of escaped text
	 */
	protected static final Pattern LINEBREAK = Pattern.compile ("\\r?\\n");
	static final
	String encodeExpansionData (String before) {
		// CRLF and LF become the two characters backslash and n, so the data stays on one line
		// inside the double-quoted script string. Example: a, CRLF, b becomes a\nb with a literal
		// backslash.
		String quoted = before.replaceAll ("\\\\", "\\\\\\\\")
		                      .replaceAll ("\"" , "\\\\\"");
		String after = LINEBREAK.matcher (quoted)
		                        .replaceAll ("\\\\n");
		return after;
	}
	
	/**
	 * prints a Javascript block consisting of the problem notices
	 * passed as argument
	 */
	final
	void writeNotices (Collection<? extends ProblemNotice> notices)
		throws IOException {
		
		if ((notices == null) || notices.isEmpty ())
			return;
		
		print ("<script type=\"text/javascript\">\n");
		print ("dnqNotices={");
		
		if (notices != null) {
			boolean first = true;
			for (ProblemNotice notice : notices) {
				
				String ident = notice.getIdent ();
				
				// Notices without an ident are skipped, which is why the comma is keyed to the
				// first printed entry rather than to the loop position.
				if ((ident != null) && (ident.length ()>=1)) {
				
					// A null message becomes an empty string; any other message has its quotes
					// escaped for the single-quoted value.
					String text = getMessage (notice);
					if (text == null)
						text = "";
					else
						text = encodeJavaScriptString (text);
					
					if (first)
						first = false;
					else 
						print (",");
					
					print ("\n'");
					print (ident);
					print ("':{link:'");
					print (notice.getLink ());
					print ("',text:'");
					print (text);
					print ("',code:'");
					// A missing error code yields code:''.
					if (notice.getErrorCode () != null) {
						print (notice.getErrorCode ());
					}
					print ("'}");
				}
			}
		}
		
		print ("\n};</script>");
	}
	
	
	// -------------------------------------------------------------------------
	// Low-level helper methods
	// -------------------------------------------------------------------------
	/**
	 * prints no tab index; the tab index passed to the
	 * constructor is not used
	 */
	final
	void printTabIndex ()
		throws IOException {
	}
	
	
	/**
	   prints a warning button for the given notice
	   
	   @param  id  whether the link of the notice is used as id
	*/
	final
	void printWarningSymbol (ProblemNotice wfn, boolean id)
		throws IOException {
		
		print ("\n<button type=\"button\" class=\"wn\"");
		
		// With id false no id attribute is written, but the handlers still refer to the notice
		// link.
		if (id && (wfn != null)) {
			print (" id=\"");
			print (wfn.getLink ());
			print ("\"");
		}

		if (wfn != null) {
			print (" onfocus=\"dnqShowNotice(this,'");
			print (wfn.getLink ());
			print ("');\" onblur=\"dnqHideTooltip();\"");
			print (" onclick=\"this.onfocus();\"");
		}
		
		print (">");
		print ("<img src=\"");
		print (getLink (Icons.WARNING));
		print ("\" alt=\"");
		print (getMsg ("tooltip.warning"));
		print ("\"/></button>\n");
	}
	
	
	/**
	   gets the formatted user message of the given notice
	*/
	final
	String getMessage (ProblemNotice wfn) {
		
		// Returns null for a null notice.
		if (wfn == null) return null; 
		
		return wfn.format (MessageConst.CodeType.USER_RSP, markup_locale);
	}
	
	
	private final
	String getLink (Icons icon) {
		return markup_target.getLink (icon.getFilename ());
	}
	
	
	private final
	String getMsg (String key) {
		
		String msg = null;
		if (frags_bundle != null) {
			try {
				msg = frags_bundle.getString (key);
			} catch (MissingResourceException mrx) {
				// ignore
			}
		}
		// A missing key shows up as #key# in the output instead of failing the rendering.
		if (msg == null) {
			msg = "#" + key + "#";
		}
		return msg;
	}
	
	
	private final
	String lookupLiteral (String key) {
		
		// Null and empty keys are returned unchanged, so a null key yields null.
		if ((key == null) || (key.length ()<1)) {
			return key;
		}
		else {
			return pres_dom.getLiteralResolver ()
			               .getLiteral (key, markup_locale);
		}
	}

	
	/**
	 * builds the field level help text for the given key
	 */
	private final
	String lookupFieldLevelHelp (String key, boolean choice) {

		String result = "";
		
		// A null or empty key returns the key itself; a key without help yields the empty string.
		if ((key == null) || (key.length ()<1)) {
			return key;
		}
		else {
			FieldLevelHelp fldLvlHlp =
			pres_dom.getLiteralResolver ()
			.getFieldLevelHelp (key);
			if (fldLvlHlp != null) {

				String section_ltkk = fldLvlHlp.getSectionTitle ();
				String panel = lookupLiteral (fldLvlHlp.getPanelName ());
				String description = lookupLiteral (fldLvlHlp.getDescription ());
                String label = (!choice)? lookupLiteral (fldLvlHlp.getLabel (key)) : null;
				// Syntax text is only looked up for field keys not starting with "?"; choices get
				// neither label nor syntax.
				String syntax = (!key.startsWith ("?"))? 
					(!choice)? lookupLiteral (key) : null
				: null;

				if ((syntax != null) || (description != null) || (section_ltkk != null)) {
					// Section titles need at least two characters. Example: a section key abcde
					// gives the prefix occ_cde:.
					result +=  (section_ltkk != null)? "occ_" + section_ltkk.substring (2) + ":" : "";
					result +=  (panel != null)? "<b>" + panel + "</b><br/>" : "";
					result +=  (description != null)? description + "<br/>" : "";
					if (syntax != null) {
						result += (label != null)? "<b>" + label + "</b><br/>"  : "";
						result += (syntax != null)? syntax : "";
					}
				}
			}
			return result;
		}
	}


	/**
	   prints the string value of the object to the markup target
	*/
	private final
	void print (Object msg)
		throws IOException {
		// String.valueOf prints null as "null" and numbers in decimal.
		markup_target.append (String.valueOf (msg));
	}
	
	
	/**
	   does not print a grid row
	*/
	final
	void printGridRow (int cols)
		throws IOException {
	}
	
	
	/**
	   fills a row with as many cells, one for each grid column;
	   creates a distinct background to mark the panel structure
	*/
	final
	StringBuffer gridRow (StringBuffer sb, int cols) {
		
		if (sb == null) {
			// The initial capacity is 20 plus 30 per column; example: 4 columns give 140. Cells
			// alternate in colour, starting with red at column 0.
			sb = new StringBuffer (20 + 30*cols);
		}
		
		sb.append ("<tr>");
		
		for (int i=0; i<cols; i++) {
			if ((i%2) == 0) {
				sb.append ("<td bgcolor='#ff0000'>.</td>");
			}
			else {
				sb.append ("<td bgcolor='#0000ff'>.</td>");
			}
		}
		
		sb.append ("</tr>\n");
		
		return sb;
	}
	
}
