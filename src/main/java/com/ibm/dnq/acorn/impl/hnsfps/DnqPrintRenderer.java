/*
 * Renders a message definition tree and its current values as plain text into a shared
 * DnqPrintMsgOutput grid. render calls itself and branches on the kind of definition. A Field
 * loops over its occurrences and builds a reference for each, then writes its title and any
 * selector text. It then recurses into the chosen child, into all its children, or into its panel.
 * A Panel places its controls by their coordinates, while Label, TextArea and ExpansionArea write
 * text. Each call returns a row count relative to its yOffset, which the caller adds to its own
 * row counter.
 */
package com.ibm.dnq.acorn.impl.hnsfps;

import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.ControlDef;
import com.ibm.dni.msgval.controls.ExpansionArea;
import com.ibm.dni.msgval.controls.Label;
import com.ibm.dni.msgval.controls.Panel;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.acorn.BicLookup;

import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Message renderer: renders the definition of a message and its values
 * as text into a {@link DnqPrintMsgOutput}.
 *
 */
public final class  DnqPrintRenderer {
    /** Class and logger names used for tracing.*/
    private final static String                 CLS       = DnqPrintRenderer.class.getName();

    /**
     * Entry and exit of render and getLiteral are traced at FINE, but only while fTrcPerf is
     * false.
     */
    private final static Logger                 LOGGER    = Logger.getLogger(CLS);

    /**
     * Gives access to the definition tree and to the data values by reference string; every read
     * and count goes through it.
     */
    private        final MessageEditingAndValidationApi meavApi;
    /**
     * Shared output grid; every branch writes into it with absolute column and row numbers.
     */
    private        final DnqPrintMsgOutput msgOutBuf;
    /**
     * May be null, in which case ExpansionArea controls produce no text.
     */
    private        final BicLookup bicLookup;
    /**
     * When true, a field's panel values start on the next row at absolute column 10 instead of
     * after the title.
     */
    private        final boolean bValuesOn10;
    /**
     * When true, a field with no data at its first occurrence is skipped entirely.
     */
    private        final boolean displayOnlyFieldsWithData;
    private        final boolean fhandleOptionInsert;
    /**
     * Levels above 2 or 3 print references, rendered text and buffer dumps to standard output.
     */
    private static       int debug = 0;

    /**
     * When true, per-call FINE tracing is replaced by entering/exiting records around each child
     * render.
     */
    private        boolean fTrcPerf;

    /**
     * Set to the field and reference of each occurrence as it is rendered.
     */
    private Field lastFieldDefinition;
    private String lastFieldReference;

    public DnqPrintRenderer( MessageEditingAndValidationApi meavApi,
                                        DnqPrintMsgOutput     msgOutBuf,
                                        BicLookup    bicLup,
                                        boolean bValuesOn10,
                                        boolean displayOnlyFieldsWithData,
                                        boolean fhandleOptionInsert
                                                                                                  ) {
        this.meavApi = meavApi;
        this.msgOutBuf = msgOutBuf;
        this.bicLookup = bicLup;
        this.bValuesOn10 = bValuesOn10;
        this.displayOnlyFieldsWithData = displayOnlyFieldsWithData;
        this.fhandleOptionInsert = fhandleOptionInsert;
    }

  public void setTracePerformance(boolean trcperf) {
      this.fTrcPerf = trcperf;
  }

  /**
   * Starts at the root definition with no parent, an empty reference and origin 0,0; the returned
   * row count is not used.
   */
  public final void doRender() throws LocException {
        render(this.meavApi.getDefinition(), null, "", 0, 0);
    }

  /**
   * Render the contents of an output message
   *
   * <p>This function invokes itself recursively.
   *
   * @param def MsgDef (field definition etc) to be rendered
   * @param parent Object
   * @param parentReference String
   * @param xOffset int
   * @param yOffset int
   * @return int
   */
  protected final int render(
      Object def,
      Object parent,
      String parentReference,
      int xOffset,
      int yOffset
      ) throws LocException {
     final String MTH = "render";
     // x and y are relative to xOffset and yOffset; y also becomes the returned row count.
     boolean fTrcFct = (!fTrcPerf && LOGGER.isLoggable(Level.FINE) ) ;
     if(fTrcFct) LOGGER.entering(CLS, MTH);

     int ych;
     int x = 0;
     int y = 0;

    if (def instanceof Field) {
      Field fld = (Field)def;

      // A field whose conditional display conditions fail writes nothing and reports 0 rows.
      if (!fld.isConditionalDisplayConditionsMet(meavApi, parentReference)) {
          if(fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
        return y;
      }

      int occ = 0;
      // occ is incremented before use, so occurrences are numbered from 1 up to getMax(); a max of
      // 3 gives 1, 2 and 3.
      while (occ++ < fld.getMax()) {
        // With an empty parent reference and a relative reference "A", the first occurrence
        // becomes "/A[1]".
        String reference =
            parentReference + "/" +
            MVUtil.getMsgDefRelRef(meavApi, (MsgDef)fld, parentReference) + "[" +
            Integer.toString(occ) + "]";
        if( debug > 3) System.out.println("Field Ref :"+reference);

       // The first empty occurrence is still rendered unless displayOnlyFieldsWithData is set; any
       // later empty occurrence ends the loop.
       if (meavApi.numberOf(reference, "") == 0 &&
           (this.displayOnlyFieldsWithData || occ > 1)) {
          break;
       }

       lastFieldDefinition = fld;
       lastFieldReference = reference;

       LiteralKey lk = fld.getTitleKey();
       String FieldTitle = getLiteral(lk);
       List  contents = fld.getChildDefinitions(meavApi, reference);
       Panel panel = fld.getPanel(meavApi, reference);
       List  selectors = fld.getSelectors();
       String selectorChosenDisplayValue = "";
       int choice = -1;

       if (fld.isContentTypeChoice()) {
         // The valued selector is a choice -- if a choice is valued choose that as
         // our chosen one, otherwise choose the default
         for (int choiceIndex = 0; choiceIndex < contents.size() && choice < 0; choiceIndex++) {
           // The choice becomes the first child whose reference has at least one occurrence under
           // this field's reference.
           if (meavApi.numberOf(MVUtil.buildMsgDefRef(meavApi, (MsgDef)contents.get(choiceIndex), 0), reference) > 0) {
             choice = choiceIndex;
           }
         }

         // The default display position is used only when nothing is valued and there are no
         // selectors.
         if (choice == -1 && selectors.size() == 0) {
           // No suitable selection made, choose default.
           choice = fld.getPositionOfDefaultDisplay(meavApi, reference);
         }
         if (selectors.size() > 0) {
           // Chosen Value is usually only displayed if there is a selector, assume
           // valued selector otherwise, erase if no choice & last selector is
           // erasing. Above all this is of course handled by a modification/
           // annotation to a panel!! Annotations are ignored here.
           for (int selectIndex = 0; selectIndex < selectors.size(); selectIndex++) {
             Selector sel = (Selector)selectors.get(selectIndex);

             // With no valued child, the first erasing selector stops the search and leaves the
             // display text empty.
             if (choice == -1) {
               if (sel.isErase()) {
                 selectorChosenDisplayValue = "";
                 break;
               }
             }
             else if (!sel.isErase()) {
               String selectorReference = reference + "/";
               // A non-erasing selector whose path has exactly one occurrence supplies the display
               // text; if its literal is empty, the search still stops with an empty value.
               if (meavApi.numberOf(selectorReference + MVUtil.getSelectorRelRef(meavApi, sel),
                                        "") ==
                   1) {
                 // Found selected String
                 String s = getLiteral(sel.getValueKey());
                 if (s.length() > 0) {
                   selectorChosenDisplayValue = s;
                 }
                 break;
               }
             }
           }
         }
       }
       if (fld.isOccurrenceRenderedBeforeTitle()) {
         // check if we are rendering a multiple occurrence field on occ level
         if (fld.getMax() <= 1 || fld.isOccurrenceOnNewLine() == false) {

         }
         else {
           x = 0;
           // Multi-occurrence fields set to a new line per occurrence start each occurrence on a
           // fresh row before the title.
           y++;
         }
       }

       if (fld.isTitleOnNewLine()) {
         x = 0;
         y++;
       }
       // Now deal with title
       if (FieldTitle.length() > 0) {
           // The title is followed by one space, so a six-character title fills columns 0 to 6 and
           // leaves x at 7.
           msgOutBuf.insertText( FieldTitle + " ", xOffset + x, yOffset + y);
           x += FieldTitle.length() + 1;
       }

       if (fld.isOccurrenceRenderedBeforeTitle() == false) {
         // check if we are rendering a multiple occurrence field on occ level
         if (fld.getMax() <= 1 || fld.isOccurrenceOnNewLine() == false) {

         }
         else {
           x = 0;
           y++;
         }
       }

       // now deal with selectors drawing value (there may be none!)
       if (fld.isContentTypeChoice()) {
         if (selectors.size() > 0) {
           if (fld.isSelectorOnNewLine()) {
             x = 0;
             y++;
           }
           // Writes the selector's display text after the title and advances x past it.
           msgOutBuf.insertText(selectorChosenDisplayValue, xOffset + x, yOffset + y);
           x += selectorChosenDisplayValue.length();
         }
       }
       else {
           if (panel != null && parent instanceof Field) {
               Field p = (Field)parent;
               if(!p.isContentTypeChoice() && fhandleOptionInsert) {
                   msgOutBuf.insertText(selectorChosenDisplayValue, xOffset + x, yOffset + y);
                   x += selectorChosenDisplayValue.length();
               }
           }
       }
       // now deal with value(s) of field
       if (fld.isContentTypeChoice()) {
         // it is a choice field, render the choosen child
         if (fld.isContentsOnNewLine()) {
           x = 0;
           y++;
         }
         // Without a chosen child the choice field still takes one row.
         if (choice != -1) {
           if(fTrcPerf) LOGGER.entering(CLS, "render_child_choice");
           // The chosen child is rendered at the current position, and its row count moves y down.
           ych = render( contents.get(choice), fld, reference, xOffset + x, yOffset + y);
           if(fTrcPerf) LOGGER.exiting(CLS, "render_child_choice");
           y += ych;
         }
         else {
           y++;
         }
       }
       else {
         if (panel == null) {
           // field has no panel it must have children - (should be all...)
           if (fld.isContentsOnNewLine()) {
             x = 0;
             y++;
           }
           // Children are stacked, each starting on the row after the rows used by the previous
           // child.
           for (int contentspos = 0; contentspos < contents.size(); contentspos++) {
               if(fTrcPerf) LOGGER.entering(CLS, "render_child_contents");
               ych = render( contents.get(contentspos), fld, reference, xOffset + x, yOffset + y);
               if(fTrcPerf) LOGGER.exiting(CLS, "render_child_contents");
              y += ych;
           }
         }
         else {
           // Panel to be resolved - placement of value of field must be determined
           if (bValuesOn10) {
             // if the layout does not fill in for the value we prefered to put it at 10
             x = 10;
             // Column 10 here is absolute, not added to xOffset, so a field indented to column 4
             // still puts its value at column 10.
             y++;
             if(fTrcPerf) LOGGER.entering(CLS, "render_field_values_pos10");
             ych = render(panel, fld, reference, x, yOffset + y);
             if(fTrcPerf) LOGGER.exiting(CLS, "render_field_values_pos10");
             y += ych;
           }
           else {
             if(fTrcPerf) LOGGER.entering(CLS, "render__field_values");
             ych = render(panel, fld, reference, xOffset + x, yOffset + y);
             if(fTrcPerf) LOGGER.exiting(CLS, "render__field_values");
             y += ych;
           }
         }
       }
       // and take a line in case we have to for occ
       if (fld.getMax() <= 1 || fld.isOccurrenceOnNewLine() == false) {
         ;
       }
       else {
         // After a multi-occurrence field's occurrence set to a new line, the next occurrence
         // begins on a new row at column 0.
         x = 0;
         y++;
       }
     }
     if(fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
     return y;
   }

  else if (def instanceof Panel) {
    Panel panel = (Panel)def;

    // recursion for found panel controls
    // get the reference to the field which determines what is necessary here.
    String reference = parentReference; //100% assumption!
    if (debug > 3) System.out.println("Panel Ref :" + reference);

    List contents = panel.getContents();
    int shiftx = 0 , shifty = 0;
    // A panel holding only one TextArea is shifted left by that control's X; the control adds X
    // back, so its text starts exactly at xOffset.
    if(contents.size() == 1 && contents.get(0) instanceof TextArea ) {
        TextArea child = (TextArea) contents.get(0);
         shiftx = child.getX();
    }

    int maxy = 0;
    for (int contentspos = 0; contentspos < contents.size(); contentspos++) {
        if(fTrcPerf) LOGGER.entering(CLS, "render_panel_contents");
         ControlDef child = (ControlDef)contents.get(contentspos);
        // A child whose Y lies above the largest row count returned so far is pushed down. For
        // example, an ExpansionArea at Y 0 writing three lines returns 3; a following Label at Y 1
        // gets shifty 2 and lands at row 3.
        if(child.getY() + shifty < maxy)
            shifty = maxy - child.getY();
        ych = render(child, panel, reference, xOffset - shiftx, yOffset + shifty);

        if(fTrcPerf) LOGGER.exiting(CLS, "render_panel_contents");
        if(ych > maxy)
          maxy = ych;
    }

    // The panel's result adds the final downward shift and one row to the largest child result.
    maxy = maxy + shifty + 1;
    if (debug > 2) System.out.println("Panel Res :" + msgOutBuf.dumpBuffer());
    if (fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(maxy));
    return maxy;
  }

  else if (def instanceof Data) {
       // Data fields not implemented
    throw new UnsupportedOperationException(com.ibm.dni.msgval.msgdefs.Data.class.getName());
  }

    else if (def instanceof Label) {
        final Label    lbl;

        lbl = (Label) def;

        final String  display;

        final String label = getLiteral(((Label)def).getLabelKey());

        // Labels longer than their width are cut; width 5 turns "Currency" into "Curre".
        if( label.length() > lbl.getWidth())
            display = label.substring(0, lbl.getWidth());
        else
            display = label ;


        final boolean  bold = lbl.isBold();
        if( bold ) {
            // do nothng for a while
        }

        // The label is written at its own offset within the panel, and its Y is returned as the
        // row count.
        x += lbl.getX(); y += lbl.getY();

        msgOutBuf.insertText( display, xOffset + x, yOffset + y);

   if (debug > 2) System.out.println("Label     :" + display);
   if (fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
   return y;
  }
    else if(def instanceof TextArea) {
        final TextArea textArea = (TextArea)def;
        final String name = MVUtil.getTextAreaRelRef(meavApi, textArea);
        String reference;
        String display = "";

        // A TextArea without a name reads the value at the parent reference itself.
        if (name.length() > 0)
            reference = parentReference + "/" + name;
        else
            reference = parentReference;

        if (debug > 3)  System.out.println("Text  Ref :" + reference);

        x += textArea.getX();
        y += textArea.getY();

        // A non-empty literal is written as is, and no data is read.
        final String displayLiteral = textArea.getLiteral(meavApi, reference);
        if( displayLiteral.length() > 0) {
            display= displayLiteral;
            msgOutBuf.insertText( display, xOffset + x, yOffset + y);
        } else { //not literal, data path
            boolean repeats = false;
            // Only a name containing "[]" is read as a repeating series; any other name is read
            // once.
            if (name.indexOf("[]") != -1)  // only repeated fields have []
                repeats = true;

            // The loop body runs once for a non-repeating area; for a repeating one it continues
            // until the break below.
            for (int occ = 0; occ == 0 || repeats; occ++) {
                // Occurrence numbers start at 1, so "a[]/b" is read as "a[1]/b", then "a[2]/b" and
                // so on.
                String dataReference = getDataReference(reference, occ + 1);
                display = meavApi.read(dataReference);
                if (display == null) {
                    // A repeating series ends when the path above the last "/" of the data
                    // reference has no occurrences; otherwise a missing value becomes empty text.
                    if (repeats && meavApi.numberOf(dataReference.substring(0,
                                 dataReference.lastIndexOf('/')),"") == 0) {
                            break; // break out of loop as we are repeating
                        }
                    display = "";
                }

                // Each occurrence after the first is written one row lower, in the same column.
                if(occ > 0) y++;

                msgOutBuf.insertText( display, xOffset + x, yOffset + y);
            }
        } // no literal in textarea

   if (debug > 2) System.out.println("Text  Res :" + display);
   if (fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
   return y;
    }//TextArea

    else if(def instanceof ExpansionArea) {
        // Without a lookup nothing is written, and 0 rows are reported.
        if (bicLookup == null)
        {
            if (fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
            return y;
        }

        final ExpansionArea expansionArea = (ExpansionArea)def;
        String text = expansionArea.getExpansionControlData();
        String sBicCode = null, sBranchCode = "XXX";

        // Only the control data before its first newline is used; a newline in position 0 is not
        // cut off.
        if (text.indexOf("\n") > 0)
            text = text.substring(0, text.indexOf("\n"));

        if (text.contains(";"))
        {
            // The "first;second" form names two separate paths, one for the code and one for the
            // branch.
            final String[] ref = text.split(";");
            try
            {
                // SWIFT BIC CODE
                final String ltId = meavApi.read(parentReference + "/" + ref[0] + "/#text");
                // Only the first eight characters are used; a missing value gives the marker text
                // instead, so a lookup is still made.
                sBicCode = (ltId != null) ? ltId.substring(0, Math.min(8, ltId.length())) : "BICERROR";

                // Branch Code
                final String bc = meavApi.read(parentReference + "/" + ref[1] + "/#text");
                // Without a branch value, the branch code stays "XXX".
                if (bc != null)
                    sBranchCode = bc;
            }
            catch (LocException le)
            {
                // A failed read is only logged; the codes keep whatever values they had reached.
                LOGGER.logp(Level.WARNING, CLS, "render",
                    "Failed to retrieve values for ''{0}'' [{1}]", new Object[]{text, le});
            }
        }
        else
        {
            final String reference = parentReference + "/" + text + "/#text";

            try
            {
                // A single path holds both codes: a value of 11 characters yields its first 8 and
                // its last 3 characters, upper-cased.
                final String res = meavApi.read(reference);

                if (res != null && res.length() >= 8)
                {
                    sBicCode = res.substring(0, 8).toUpperCase();
                    if (res.length() >= 11)
                        sBranchCode = res.substring(res.length() - 3, res.length()).toUpperCase();
                }
            }
            catch (LocException le)
            {
                LOGGER.logp(Level.WARNING, CLS, "render",
                    "Failed to retrieve value for ''{0}'' [{1}]", new Object[]{reference, le});
            }
        }

        x += expansionArea.getX();
        y += expansionArea.getY();

        List<String> bicinfo = null;

        if (sBicCode != null)
            bicinfo = bicLookup.getBicInfo(sBicCode, sBranchCode);

        if (bicinfo != null) {
            // Each returned line takes its own row, so the result is the control's Y plus the
            // number of lines.
            for (String bicline : bicinfo) {
                msgOutBuf.insertText( bicline, xOffset + x, yOffset + y);
                y++;
            }
        }

        x = 0;

   if(fTrcFct) LOGGER.exiting(CLS, MTH, Integer.valueOf(y));
   return y;
    } // anything else


   final Object[] errorValues = new Object[] {
     "unknown definition class"};
   // Any other definition type is reported as a programming error.
   throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, errorValues);
  }

  /**
   * get a string for a particular label
   * @return String, "" if none exists
   */
  private String getLiteral(LiteralKey key) {
    final String MTH = "getLiteral";
    boolean fTrcFct = (!fTrcPerf && LOGGER.isLoggable(Level.FINE) ) ;
    // A null key yields an empty string.
    String sLiteral = "";
    String sBundle = null;

    if (fTrcFct)LOGGER.entering(CLS, MTH);
    if (key != null) {
      sLiteral = key.getKey();
      sBundle = key.getResourceBundleBaseName();
      // a missing bundle or text is logged and the key itself is returned
      if (sLiteral != null && sLiteral.length() > 0) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(sBundle);
          sLiteral = bundle.getString(key.getKey());
        }
        catch (RuntimeException rtx) {
          // A missing bundle or key is logged, and the key itself is returned as the text.
          LOGGER.logp(Level.SEVERE, CLS, MTH, sBundle + " " + sLiteral, rtx);
        }
      }
    }

    if(fTrcFct) LOGGER.exiting(CLS, MTH, sLiteral);
    return sLiteral;
  }

  /**
   * Puts the occurrence number just after the first "[" of the first "[]", so "x/y[]/z" with 2
   * becomes "x/y[2]/z"; a reference without "[]" is returned unchanged.
   */
  private static final String getDataReference(String ref, int occurrence) {
     int position = ref.indexOf("[]");

      if (position != -1) {
        StringBuilder dataReference = new StringBuilder(ref);
        dataReference.insert(position + 1, Integer.toString(occurrence));
        return dataReference.toString();
     }

    return ref;
  }

 }
