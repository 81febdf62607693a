package com.ibm.dnq.print;

import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbUserException;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.controls.ChildPanel;
import com.ibm.dni.msgval.controls.ExpansionArea;
import com.ibm.dni.msgval.controls.Label;
import com.ibm.dni.msgval.controls.Panel;
import com.ibm.dni.msgval.controls.Selector;
import com.ibm.dni.msgval.controls.TextArea;
import com.ibm.dni.msgval.general.LiteralKey;
import com.ibm.dni.msgval.general.ValidationMessages;
import com.ibm.dni.msgval.msgdefs.Any;
import com.ibm.dni.msgval.msgdefs.Data;
import com.ibm.dni.msgval.msgdefs.Field;
import com.ibm.dni.msgval.msgdefs.MsgDef;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.MessageConst;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * DnqPrintRenderer implements the rendering of an input message into a DnqPrintMsgOutput. It returns the
 * number of lines the rendering of a definition has taken in height.<br>
 *
 * The DnqPrintRenderer takes as input the definition of the message part to process, its parent and
 * the reference of the parent, and recursively renders all child definitions.<br>
 */
public final class DnqPrintRenderer
{
	private static final String sourceClass = DnqPrintRenderer.class.getName();
	
	private static final String TEXT_OCC_ON_NEW_LINE   = "";
	private static final String TEXT_OCC_NOT_ON_NEW_LINE = "";
	private static final String TEXT_TIT_ON_NEW_LINE   = "";
	private static final String TEXT_TIT_NOT_ON_NEW_LINE = "";
	private static final String TEXT_SEL_ON_NEW_LINE   = "";
	private static final String TEXT_SEL_NOT_ON_NEW_LINE = "";
	private static final String TEXT_CNT_ON_NEW_LINE   = "";
	private static final String TEXT_CNT_NOT_ON_NEW_LINE = "";
	
	private static final String TEXT_BETWEEN_FIELD_AND_PANEL_FIN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_PANEL_FUN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_PANEL_DEP = "";
	
	private static final String TEXT_AFTER_PANEL_FIN             = "";
	private static final String TEXT_AFTER_PANEL_FUN             = "";
	private static final String TEXT_AFTER_PANEL_DEP             = "";
	
	private static final String TEXT_BETWEEN_FIELD_AND_OPTION_FIN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_OPTION_FUN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_OPTION_DEP = "";
	
	private static final String TEXT_AFTER_OPTION_FIN             = "";
	private static final String TEXT_AFTER_OPTION_FUN             = "";
	private static final String TEXT_AFTER_OPTION_DEP             = "";
	
	private static final String TEXT_BETWEEN_FIELD_AND_CONTENT_FIN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_CONTENT_FUN = "";
	private static final String TEXT_BETWEEN_FIELD_AND_CONTENT_DEP = "";
	
	private static final String TEXT_AFTER_CONTENT_FIN             = "";
	private static final String TEXT_AFTER_CONTENT_FUN             = "";
	private static final String TEXT_AFTER_CONTENT_DEP             = "";
	
	private static final String TEXT_BETWEEN_FIELD_AND_CHOICE_FIN  = "";
	private static final String TEXT_BETWEEN_FIELD_AND_CHOICE_FUN  = "";
	private static final String TEXT_BETWEEN_FIELD_AND_CHOICE_DEP  = "";
	
	private static final String TEXT_AFTER_CHOICE_FIN              = "";
	private static final String TEXT_AFTER_CHOICE_FUN              = "";
	private static final String TEXT_AFTER_CHOICE_DEP              = "";
	
	private String sTextBetweenFieldAndPanel;
	private String sTextAfterPanel;
	private String sTextBetweenFieldAndOption;
	private String sTextAfterOption;
	
	private String sTextBetweenFieldAndContent;
	private String sTextAfterContent;
	private String sTextBetweenFieldAndChoice;
	private String sTextAfterChoice;
	
	private static int debug = 0;
	
	/**
	 * Set by each rendered Field occurrence and read only by the ChildPanel branch.
	 */
	private Field lastFieldDefinition = null;
	private String lastFieldReference = null;
	
	private String sMsgDomain = null;
	private boolean bValuesOn10 = true;
	
	String separatorline_single = null;
	
	private Logger logger;
	private boolean bDoBICExpansion = false;
	
	private DnqPrintService printService = null;
	
	/**
	 * DnqPrintRenderer constructor making the DnqPrintRenderer
	 * 
	 * @param caller - (input) the caller as a DnqPrintService instance
	 * @param sMsgDomain - (input) the message domain : "DNIFIN" for DNQFIN
	 * @param bValuesOn10 - (input) render panel values starting at column 10 on a new line : true or false
	 * @param bDoBICExpansion - (input) expand BIC inside format area: true or false
	 * @param separatorline_single - (input) the single separator line
	 * 
	 */
	public DnqPrintRenderer(DnqPrintService caller, String sMsgDomain, 
			                boolean bValuesOn10, 
			                boolean bDoBICExpansion,
			                String separatorline_single)
	{
		logger = Logger.getLogger(sourceClass);
		this.printService = caller;
		this.sMsgDomain = sMsgDomain;
		this.bValuesOn10 = bValuesOn10;
		this.bDoBICExpansion = bDoBICExpansion;
		this.separatorline_single = separatorline_single;
		
		// The marker texts are chosen per domain only when debug is above 0. Domains other than
		// DNIFIN and DNIFUNDS take the DEP set.
		if (debug > 0)
		{
			if (sMsgDomain.equals("DNIFIN"))
			{
				sTextBetweenFieldAndPanel      = TEXT_BETWEEN_FIELD_AND_PANEL_FIN     ;
				sTextAfterPanel                = TEXT_AFTER_PANEL_FIN                 ;
				sTextBetweenFieldAndOption     = TEXT_BETWEEN_FIELD_AND_OPTION_FIN    ;
				sTextAfterOption               = TEXT_AFTER_OPTION_FIN                ;
				sTextBetweenFieldAndContent    = TEXT_BETWEEN_FIELD_AND_CONTENT_FIN   ;
				sTextAfterContent              = TEXT_AFTER_CONTENT_FIN               ;
				sTextBetweenFieldAndChoice     = TEXT_BETWEEN_FIELD_AND_CHOICE_FIN    ;
				sTextAfterChoice               = TEXT_AFTER_CHOICE_FIN                ;
			}
			else if (sMsgDomain.equals("DNIFUNDS"))
			{
				sTextBetweenFieldAndPanel      = TEXT_BETWEEN_FIELD_AND_PANEL_FUN     ;
				sTextAfterPanel                = TEXT_AFTER_PANEL_FUN                 ;
				sTextBetweenFieldAndOption     = TEXT_BETWEEN_FIELD_AND_OPTION_FUN    ;
				sTextAfterOption               = TEXT_AFTER_OPTION_FUN                ;
				sTextBetweenFieldAndContent    = TEXT_BETWEEN_FIELD_AND_CONTENT_FUN   ;
				sTextAfterContent              = TEXT_AFTER_CONTENT_FUN               ;
				sTextBetweenFieldAndChoice     = TEXT_BETWEEN_FIELD_AND_CHOICE_FUN    ;
				sTextAfterChoice               = TEXT_AFTER_CHOICE_FUN                ;
			}
			else
			{
				sTextBetweenFieldAndPanel      = TEXT_BETWEEN_FIELD_AND_PANEL_DEP     ;
				sTextAfterPanel                = TEXT_AFTER_PANEL_DEP                 ;
				sTextBetweenFieldAndOption     = TEXT_BETWEEN_FIELD_AND_OPTION_DEP    ;
				sTextAfterOption               = TEXT_AFTER_OPTION_DEP                ;
				sTextBetweenFieldAndContent    = TEXT_BETWEEN_FIELD_AND_CONTENT_DEP   ;
				sTextAfterContent              = TEXT_AFTER_CONTENT_DEP               ;
				sTextBetweenFieldAndChoice     = TEXT_BETWEEN_FIELD_AND_CHOICE_DEP    ;
				sTextAfterChoice               = TEXT_AFTER_CHOICE_DEP                ;
			}
		}
	} // End of constructor

	/**
	 * render is a centerpiece of the rendering process, and implements an internal renderer
	 * for the definition provided by parameter.
	 * The initial call uses the start node returned by api.getDefinition.
	 *
	 * @param api    - the Api object used to read the message data
	 * @param definition - the message part description that is going to be rendered
	 * @param parent - the parent of the current message fragment to be rendered
	 * @param parentReference - reference to the parent
	 * @param sBicDBDSN - BIC DB DSN - name of BIC directory database to be used when BIC expansion enabled
	 * @param sBicDBSchema - BIC DB schema - schema of BIC directory database to be used when BIC expansion enabled
	 * @param msgOutBuf - output text structure class implementation
	 * @param xOffset  - current cursor position in current line
	 * @param yOffset  - current Y position (current line number)
	 * @param displayOnlyFieldsWithData - boolean on/off value which fields should be displayed
	 * @param fhandleOptionInsert - true to insert the selector option of non-choice parents
	 * @param assembly - MbMessageAssembly passed on to the BIC expansion.
	 * @param localEnv - MbMessage passed on to the BIC expansion.
	 * @param queue - DnqpQueue passed on to the BIC expansion.
	 * @param fTrcPerf - boolean (true means do not generate too much traces)
	 *
	 * @return the number of lines rendered.
	 * @throws LocException 
	 * @throws MbUserException 
	 */
	public final int render(MessageEditingAndValidationApi api,
			                Object    definition,
			                Object    parent,
			                String    parentReference,
			                String    sBicDBDSN,
			                String    sBicDBSchema,
			                DnqPrintMsgOutput msgOutBuf,
			                int       xOffset,
			                int       yOffset,
			                boolean   displayOnlyFieldsWithData,
			                boolean   fhandleOptionInsert,
			                MbMessageAssembly assembly,
			                MbMessage localEnv,
			                DnqpQueue queue,
			                boolean fTrcPerf
			               )
	throws LocException, MbUserException
	{
		final String MTH = "render";
		
		boolean fTrcFct  = logger.isLoggable(Level.FINE); // -> level. at least FINE
		// Performance mode turns off the render entry/exit trace and keeps only the named section
		// traces around the recursive calls.
		if (fTrcPerf) fTrcFct = false;
		
		// x is the column and y the line count within this call, both relative to xOffset/yOffset.
		// Every branch returns y, and callers add it to their own y.
		int x = 0;
		int y = 0;
		
		if (fTrcFct)logger.entering(sourceClass, MTH);
		
		// Dispatch on the type of the message part definition
		if (definition instanceof Field)
		{
			Field field = (Field)definition;
			if (field.isConditionalDisplayConditionsMet(api, parentReference) == false)
			{
				if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
				return y;
			}
		
			int occurrence = 0;
			// Post-increment makes occurrence 1-based inside the body: with getMax() = 3 the body
			// runs for occurrences 1, 2 and 3.
			while (occurrence++ < field.getMax())
			{
				String reference = (parentReference + "/" + MVUtil.getMsgDefRelRef(api, field, parentReference) + "[" + Integer.toString(occurrence) + "]");
				if (debug > 3) System.out.println("Field Ref :" + reference);

				// Stop when there are no more child fields that need to be rendered
				if (api.numberOf(reference, "") == 0  &&  (displayOnlyFieldsWithData  ||  occurrence > 1))
				{
					break;
				}
				// Remembered before the children are rendered, so a ChildPanel inside this field's
				// panel resolves against this occurrence. These fields are never cleared, but a
				// ChildPanel puts back its own values after each child it renders; after other
				// child recursion they hold the innermost field rendered last.
				lastFieldDefinition = field;
				lastFieldReference  = reference;
				
				// Get the field title
				LiteralKey lk = field.getTitleKey();
				String FieldTitle = getLiteral(lk);
		
				// Examine all children of this field
				List contents = field.getChildDefinitions(api, reference);
				
				Panel panel = field.getPanel(api, reference);
				List selectors = field.getSelectors();
						
				// Find the position of the content that is enabled (only applicable when the
				// content type is a choice)
				String selectorChosenDisplayValue = "";
				// -1 means no content of the choice holds data; otherwise the first content with
				// data wins.
				int choice = -1;
				if (field.isContentTypeChoice())
				{
					for (int i = 0; i < contents.size() && choice < 0; i++)
					{
						// A non-node field looks up the content relative to its own reference; a
						// node field builds the content reference and counts it in the context of
						// the field reference.
						if (!field.isNode())
						{
							if (api.numberOf(reference + "/" + MVUtil.getMsgDefRelRef(api, (MsgDef)contents.get(i), reference), "") > 0)
							{
								choice = i;
							}
						}
						else
						{
							if (api.numberOf(MVUtil.buildMsgDefRef(api, (MsgDef)contents.get(i), 0), reference) > 0)
							{
								choice = i;
							}
						}
					}
					// The default display position is used only when there are no selectors, so a
					// choice with selectors and no data keeps choice = -1.
					if ((choice == -1) && (selectors.size() == 0))
					{
						choice = field.getPositionOfDefaultDisplay(api, reference);
					}
					// Determine the display value of the chosen selector
					if (selectors.size() > 0)
					{
						// With no choice, an erase selector leaves the display value empty.
						// Otherwise the first non-erase selector whose path exists exactly once
						// ends the search. An empty literal leaves the value empty.
						for (int i = 0; i < selectors.size(); i++)
						{
							Selector selector = (Selector)selectors.get(i);
							if(choice == -1)
							{
								if (selector.isErase())
								{
									selectorChosenDisplayValue = "";
									break;
								}
							}
							else
							{
								if (!selector.isErase())
								{
									String selectorReference = reference + "/";
									if (!field.isNode() && field.isContentTypeChoice())
									{
										// For a non-node choice field the selector path is
										// evaluated on the field itself, hence "self::".
										selectorReference = selectorReference + "self::";
									}
									if (api.numberOf(selectorReference + MVUtil.getSelectorRelRef(api, selector), "") == 1)
									{
										// show selector value in key section
										String s = getLiteral(selector.getValueKey());
										if (s.length() > 0)
										{
											selectorChosenDisplayValue = s;
										}
										break;
									}
								}
							}
						}
					}
				}
				
				if (debug > 0)
				{
					if (field.isOccurrenceRenderedBeforeTitle() && field.getMax() > 1)
					{
						if (field.isOccurrenceOnNewLine())
						{
							msgOutBuf.insertText(TEXT_OCC_ON_NEW_LINE,xOffset + x, yOffset + y);
							x = 0;
							++y;
						}
						else
						{
							msgOutBuf.insertText(TEXT_OCC_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x += TEXT_OCC_NOT_ON_NEW_LINE.length();
						}
					}
		
					if (field.isTitleOnNewLine())
					{
						msgOutBuf.insertText(TEXT_TIT_ON_NEW_LINE,xOffset + x, yOffset + y);
						x = 0;
						++y;
					}
					else
					{
						msgOutBuf.insertText(TEXT_TIT_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
		                x += TEXT_TIT_NOT_ON_NEW_LINE.length();
					}
		
					if (FieldTitle.length() > 0)
					{
						msgOutBuf.insertText(FieldTitle + " ",xOffset + x,yOffset + y);
						x += FieldTitle.length() + 1;
					}
			
					if (!field.isOccurrenceRenderedBeforeTitle() && field.getMax() > 1)
					{
						if (field.isOccurrenceOnNewLine())
						{
							msgOutBuf.insertText(TEXT_OCC_ON_NEW_LINE,xOffset + x, yOffset + y);
							x = 0;
							++y;
						}
						else
						{
							msgOutBuf.insertText(TEXT_OCC_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
			                x += TEXT_OCC_NOT_ON_NEW_LINE.length();
						}
					}
					if (field.isContentTypeChoice())
					{
						if (selectors.size() > 0)
						{
							if (field.isSelectorOnNewLine())
							{
								msgOutBuf.insertText(TEXT_SEL_ON_NEW_LINE,xOffset + x, yOffset + y);
								x = 0;
								++y;
							}
							else
							{
								msgOutBuf.insertText(TEXT_SEL_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
								x += TEXT_SEL_NOT_ON_NEW_LINE.length();
							}
							msgOutBuf.insertText(sTextBetweenFieldAndOption + selectorChosenDisplayValue + sTextAfterOption,xOffset + x, yOffset + y);
							x += (sTextBetweenFieldAndOption + selectorChosenDisplayValue + sTextAfterOption).length();
						}
					}
					else
					{
						if ((panel != null) && (parent instanceof Field))
						{
							Field p = (Field)parent;
							if (p.isContentTypeChoice())
							{
								//not for a choice selector value
							}
							else if(fhandleOptionInsert)
							{
								msgOutBuf.insertText(sTextBetweenFieldAndOption + selectorChosenDisplayValue + sTextAfterOption,xOffset + x, yOffset + y);
								x += (sTextBetweenFieldAndOption + selectorChosenDisplayValue + sTextAfterOption).length();
							}
						}	
					}
					if (field.isContentTypeChoice())
					{
						if (field.isContentsOnNewLine())
						{
							msgOutBuf.insertText(TEXT_CNT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x = 0;
							++y;
						}
						else
						{
							msgOutBuf.insertText(TEXT_CNT_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x += TEXT_CNT_NOT_ON_NEW_LINE.length();
						}
			
						// Do the one content that should be displayed
						if (choice != -1)
						{
							//Get Choice Brackets & render contents
							msgOutBuf.insertText(sTextBetweenFieldAndChoice,xOffset + x, yOffset + y);
							x += sTextBetweenFieldAndChoice.length();
							
							if (fTrcPerf)logger.entering(sourceClass, "render_choice");
							
							// The child is placed at the current column. Its returned height moves
							// y below it, and the closing text goes on that line at the same
							// column.
							y += render(api, contents.get(choice), field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset+x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_choice");
							
							msgOutBuf.insertText(sTextAfterChoice,xOffset + x, yOffset + y);
							x += sTextAfterChoice.length();
						}
						else
						{
							// A choice with nothing chosen still takes one line.
							++y;
						}
						
					}
					else if (panel == null)
					{   // Leaf node without panel: render all contents
						if (field.isContentsOnNewLine())
						{
							msgOutBuf.insertText(TEXT_CNT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x = 0;
							++y;
						}
						else
						{
							msgOutBuf.insertText(TEXT_CNT_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x += TEXT_CNT_NOT_ON_NEW_LINE.length();
						}
						//Get Content Brackets & render contents
						msgOutBuf.insertText(sTextBetweenFieldAndContent,xOffset + x, yOffset + y);
						x += sTextBetweenFieldAndContent.length();
						          
						for (int i = 0; i < contents.size(); i++)
						{
							if (fTrcPerf)logger.entering(sourceClass, "render_contents");
							
							y += render(api, contents.get(i), field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset+x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_contents");
						}
						msgOutBuf.insertText(sTextAfterContent,xOffset + x, yOffset + y);
						x += sTextAfterContent.length();   
					}
					else
					{
						//Get Panel Brackets
						msgOutBuf.insertText(sTextBetweenFieldAndPanel,xOffset + x, yOffset + y);
						x += sTextBetweenFieldAndPanel.length();
						if(bValuesOn10)
						{
							// Column 10 is passed as an absolute x, not added to xOffset, so panel
							// values start at column 10 whatever the nesting depth. ++y moves them
							// to the line under the title.
							x = 10;
							++y;
							
							if (fTrcPerf)logger.entering(sourceClass, "render_panel_pos10");
							
							y += render(api, panel, field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf); 
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_panel_pos10");
						}
						else
						{
							if (fTrcPerf)logger.entering(sourceClass, "render_panel");
							
							y += render(api, panel, field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset + x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf); 
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_panel");
						}
						msgOutBuf.insertText(sTextAfterPanel,xOffset + x, yOffset + y);
						x += sTextAfterPanel.length();
					}
			
					if (field.getMax() > 1)
					{
						if (field.isOccurrenceOnNewLine())
						{
							msgOutBuf.insertText(TEXT_OCC_ON_NEW_LINE,xOffset + x, yOffset + y);
							x = 0;
							++y;
						}
						else
						{
							msgOutBuf.insertText(TEXT_OCC_NOT_ON_NEW_LINE,xOffset + x, yOffset + y);
							x += TEXT_OCC_NOT_ON_NEW_LINE.length();
						}
					}
				}
				else
				{ // print without > or < boundaries
		
					if (field.isOccurrenceRenderedBeforeTitle() && field.getMax() > 1)
					{
						if (field.isOccurrenceOnNewLine())
						{
							x = 0;
							++y;
						}
					}
		
					if (field.isTitleOnNewLine())
					{
						x = 0;
						++y;
					}
		
					if (FieldTitle.length() > 0)
					{
						msgOutBuf.insertText(FieldTitle + " ",xOffset + x,yOffset + y);
						x += FieldTitle.length() + 1;
					}
		
					if (!field.isOccurrenceRenderedBeforeTitle() && field.getMax() > 1)
					{
						if (field.isOccurrenceOnNewLine())
						{
							x = 0;
							++y;
						}
					}
		
					if (field.isContentTypeChoice())
					{
						if (selectors.size() > 0)
						{
							if (field.isSelectorOnNewLine())
							{
								x = 0;
								++y;
							}
							msgOutBuf.insertText(selectorChosenDisplayValue,xOffset + x, yOffset + y);
							x += selectorChosenDisplayValue.length();
						}
					}
					else
					{
						if ((panel != null) && (parent instanceof Field))
						{
							Field p = (Field)parent;
							if (p.isContentTypeChoice())
							{
								//not for a choice selector value
							}
							else if(fhandleOptionInsert)
							{
								msgOutBuf.insertText(selectorChosenDisplayValue,xOffset + x, yOffset + y);
								x += selectorChosenDisplayValue.length();
							}
						}
					}		
					if (field.isContentTypeChoice())
					{
						if (field.isContentsOnNewLine())
						{
							x = 0;
							++y;
						}
						
						// Do the one content that should be displayed
						if (choice != -1)
						{
							if (fTrcPerf)logger.entering(sourceClass, "render_child_choice");
							
							y += render(api, contents.get(choice), field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset+x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_child_choice");
						}					
						else
						{
							++y;
						}
						
					}
					else if (panel == null)
					{ // Leaf node without panel: render all contents
						if (field.isContentsOnNewLine())
						{
							x = 0;
							++y;
						}
			
						for (int i = 0; i < contents.size(); i++)
						{
							if (fTrcPerf)logger.entering(sourceClass, "render_child_contents");
							
							y += render(api, contents.get(i), field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset+x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
							
							if (fTrcPerf)logger.exiting(sourceClass, "render_child_contents");
						}
					}
					else if (bValuesOn10)
					{
						// Absolute column 10 as in the marked layout; the panel is rendered from
						// the next line.
						x = 10;  // field values start at column 10 on the next line
						++y;
						if (fTrcPerf)logger.entering(sourceClass, "render_field_values_pos10");
						
						y += render(api, panel, field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
						
						if (fTrcPerf)logger.exiting(sourceClass, "render_field_values_pos10");
					}
					else
					{
						if (fTrcPerf)logger.entering(sourceClass, "render__field_values");
						
						y += render(api, panel, field, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset + x, yOffset + y, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
						
						if (fTrcPerf)logger.exiting(sourceClass, "render__field_values");
					}
			
					if (field.getMax() > 1 && field.isOccurrenceOnNewLine())
					{
						x = 0;
						++y;
					}
				}
			}
			// Return the number of lines that have been rendered
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
			return y;
		} // is Field
		else if (definition instanceof Panel )
		{
			Panel panel = (Panel)definition;

			String reference = parentReference;
			if (debug > 3) System.out.println("Panel Ref :" + reference);
			List contents = panel.getContents();

			int maxy = 0;
			for (int i = 0; i < contents.size(); i++)
			{
				if (fTrcPerf)logger.entering(sourceClass, "render_panel_contents");
				
				// Every panel content starts at the same xOffset/yOffset and places itself by its
				// own X/Y, so y is overwritten, not summed, and only the largest value counts.
				y = render(api, contents.get(i), panel, reference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset, yOffset, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
				
				if (fTrcPerf)logger.exiting(sourceClass, "render_panel_contents");
				if(y > maxy)
					maxy = y;
			}
			if (debug > 2) System.out.println("Panel Res :" + msgOutBuf.dumpBuffer() );
			
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(maxy + 1));
			// A panel's height is its lowest child line plus one. With labels at Y 0 and 2 this
			// returns 3; an empty panel still returns 1.
			return maxy + 1;
		} // is Panel
		else if (definition instanceof ChildPanel )
		{
			ChildPanel childPanelDefinition = (ChildPanel)definition;
			// Starts at -1 so that a missing last field, or no child whose name matches, gives a
			// height of 0.
			int maxy = -1;
			// The child definitions are taken from the last rendered Field
			if(lastFieldDefinition != null && lastFieldReference != null)
			{
				if (debug > 3) System.out.println("ChildPanel");
				Field savedFieldDefinition = lastFieldDefinition;
				String savedFieldReference = lastFieldReference;
				
				//get Child name
				List contents = lastFieldDefinition.getChildDefinitions(api, lastFieldReference);
				String childName = MVUtil.getChildPanelRelRef(api, childPanelDefinition);
				x += childPanelDefinition.getX();
				y += childPanelDefinition.getY();
				
				//loop panel defs
				for (int i = 0; i < contents.size(); i++)
				{
					MsgDef def = (MsgDef)contents.get(i);
		
					String defName = MVUtil.getMsgDefName(def);
					if (def instanceof Any)
					{
						// Any definitions get the "any::" prefix so their names compare with the
						// relative reference returned for the ChildPanel.
						defName = "any::" + defName;
					}
					if (defName.equals(childName))
					{
						if (fTrcPerf)logger.entering(sourceClass, "render_child_panel");
						
						// The ChildPanel is passed as parent and the remembered field occurrence
						// as reference, not the panel's own reference.
						y = render(api, def, childPanelDefinition, lastFieldReference, sBicDBDSN, sBicDBSchema, msgOutBuf, xOffset, yOffset, displayOnlyFieldsWithData, fhandleOptionInsert, assembly, localEnv, queue, fTrcPerf);
						lastFieldDefinition = savedFieldDefinition;
						lastFieldReference  = savedFieldReference;
						
						if (fTrcPerf)logger.exiting(sourceClass, "render_child_panel");
						if(y > maxy)
							maxy = y;
					}
				}
				if (debug > 2) System.out.println(msgOutBuf.dumpBuffer() );
			}
			
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(maxy + 1));
			return maxy + 1;
		} // is ChildPanel
		else if (definition instanceof Data)
		{
			// sMsgDomain must be non-null whenever a Data definition is rendered, because equals
			// is called on it.
			if (sMsgDomain.equals("DNIFIN"))
			{
				Data data = (Data)definition;
				
				// The parent must be a Field here; any other parent throws ClassCastException. For
				// DNIFIN the label keeps only the part after the last ':', e.g. "a:b" becomes "b".
				String parentLabel = MVUtil.getMsgDefName((Field)parent);
				parentLabel = parentLabel.substring( parentLabel.lastIndexOf(':')+1 ); 
				
				String reference = parentReference + "/" + MVUtil.getDataRelRef(api, data);
				if (debug > 3) System.out.println("Data  Ref :" + reference );
				
				String val = null;
				try
				{
					// A failed read is not rethrown; the value is set to null and the line is
					// still written.
					val = api.read(reference);
				}
				catch (LocException le)
				{
					if (debug > 3) le.printStackTrace();
					val = null; 
				}
				if (debug > 2) System.out.println("Data  Res :" + val);
				
				msgOutBuf.insertText(parentLabel + ": " + val ,xOffset + x, yOffset + y);		
					// Each rendered data value takes one line, so this branch returns 1 for DNIFIN
					// and DNIFUNDS and 0 for other domains.
					x=0; ++y; //new line
			}
			
			if (sMsgDomain.equals("DNIFUNDS"))
			{
				Data data = (Data)definition;
				
				String parentLabel = MVUtil.getMsgDefName((Field)parent);
				
				String reference = parentReference + "/" + MVUtil.getDataRelRef(api, data);
				if (debug > 3) System.out.println("Data  Ref :" + reference);
				
				String val = null;
				try
				{
					val = api.read(reference);
				}
				catch (LocException le)
				{
					if (debug > 3) le.printStackTrace();
					val = null;
				}
				if (debug > 2) System.out.println("Data  Res :" + val);
				msgOutBuf.insertText(parentLabel + ": " + val ,xOffset + x, yOffset + y);		
					x=0; ++y; //new line
			}
			
			if(sMsgDomain.equals("DNQDEPRECATED"))
			{
				Object errorValues[] = new Object[] { "Rendering data definition reference=" + parentReference } ;
				// Data definitions are rejected for this domain.
				throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1, errorValues);
			}
			
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
			return y;
		} // is Data
		else if (definition instanceof Label )
		{
			Label labelDefinition = (Label)definition;
			String display;
			String label = getLiteral(labelDefinition.getLabelKey());
			
		  // The label is cut to the control width, e.g. width 5 turns "Reference" into "Refer".
		  if(label.length() > labelDefinition.getWidth())
		  	display = label.substring(0, labelDefinition.getWidth());
		  else
		  	display = label;
		  
		  if(labelDefinition.isBold());
		  	
		  x += labelDefinition.getX();
		  y += labelDefinition.getY();
		  
		 	msgOutBuf.insertText(display, xOffset + x ,yOffset + y);
		 	if (debug > 2) System.out.println("Label     :" + display);
			
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
			// Returns the label's own Y, so the enclosing panel's height depends on its lowest
			// control.
			return y;
		} // is Label
		else if (definition instanceof TextArea)
		{
			TextArea textArea = (TextArea)definition;
			String display = "";

			String name = MVUtil.getTextAreaRelRef(api, textArea);
			String reference;
			if (name.length() > 0)
			{
				reference = parentReference + "/" + name;
			}
			else
			{
				reference = parentReference;
			}

			if (debug > 3) System.out.println("Text  Ref :" + reference);
			
			x += textArea.getX();
			y += textArea.getY();
			
			String displayLiteral = textArea.getLiteral(api, reference);
			// Check if the TextArea is literal or not
			if (displayLiteral.length() <= 0)
			{
				boolean repeats = false;
				if (name.indexOf("[]") != -1)
				{
					repeats = true;
				}
				// The i == 0 clause guarantees one pass for a non-repeating area; a repeating one
				// ends only through the break.
				for (int i = 0; (i == 0 || repeats); i++)
				{
					String dataReference = getDataReference(reference, i + 1);
					display = api.read(dataReference);
					if (display == null)
					{
						// Stop repeating once the parent of the data reference no longer exists
						if(repeats && api.numberOf(dataReference.substring(0, dataReference.lastIndexOf('/')), "") == 0)
						{
							break;
						}
						else
						{
							display = "";
						}
					}
					// ie. i > 0 only occurs when it is a "repeating" textarea
					if (i > 0)
					{
						++y;
					}
					msgOutBuf.insertText(display, xOffset + x, yOffset + y);
				} 
			}
			else {
				display = displayLiteral;
				msgOutBuf.insertText(display, xOffset + x, yOffset + y);
			}
			
			if (debug > 2) System.out.println("Text  Res :" + display);
			
			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
			return y;
		} // is TextArea
		else if (definition instanceof ExpansionArea)
		{
			ExpansionArea expansionArea = (ExpansionArea)definition;

			// The control data holds the relative reference(s) of the BIC (and optionally branch code) leaves
			String text = expansionArea.getExpansionControlData();
			
			// Only the first line of the control data is used. A newline at position 0 is not cut
			// off, because the test requires an index greater than 0.
			if (text.indexOf("\n") > 0) 
			{
				text = text.substring(0,text.indexOf("\n"));
			}
			
			//prepare BIC
			String sBicCode = null;
			String sBranchCode = "XXX";
			
			// With ";" the first reference names the BIC leaf and the second the branch code leaf.
			if (text.contains(";"))
			{
				String[] ref = text.split(";");
				try
				{
					String ltId = api.read(parentReference + "/" + ref[0] + "/#text"); //[1st]
					// Fewer than 8 characters gives "BICERROR". A missing branch code leaf falls
					// back to "XXX".
					sBicCode = (ltId != null && ltId.length() >= 8) ? ltId.substring(0,8) : "BICERROR";
					String bc = api.read(parentReference + "/" + ref[1] + "/#text"); //[2nd]
					sBranchCode = (bc != null) ? bc : "XXX";
				}
				catch (LocException le) 
				{
					// Read failures are only logged. Rendering goes on with whatever values were
					// read before the failure.
					logger.logp(Level.WARNING, sourceClass, MTH, "Failed to retrieve values for ''{0}'' [{1}]", new Object[] { text, le});
				}
			}
			else 
			{
				String reference = (parentReference + "/" + text + "/#text"); //leaf reference
				
				try
				{
					String res = api.read(reference);
					
					// A single leaf holds BIC and branch together: an 11-character value gives
					// characters 0 to 7 as BIC and 8 to 10 as branch code, both upper-cased.
					// Shorter than 8 leaves the BIC null, so nothing is expanded.
					if (res != null && res.length() >= 8)
					{
						sBicCode = res.substring(0,8).toUpperCase();
						
						if (res.length() >= 11)
						{
							sBranchCode = res.substring(res.length() - 3, res.length()).toUpperCase();
						}
					}
					
				}
				catch (LocException le)
				{
					logger.logp(Level.WARNING, sourceClass, MTH, "Failed to retrieve value for ''{0}'' [{1}]", new Object[] { reference, le});
				}
			}
			
			// printService is used only when expansion is enabled and a BIC was found. The test
			// entry points pass a null service and disable expansion.
			if(bDoBICExpansion)
			{
				x += expansionArea.getX();
				y += expansionArea.getY();
			
				// Display BIC info in print view
				if(sBicCode != null && sBranchCode != null)
				{
					// The starting column is passed on so the service can lay out the expanded
					// text from there.
					String sBicLine = printService.doBICExpansion(sBicDBDSN, sBicDBSchema, sBicCode, sBranchCode, xOffset + x, assembly, localEnv, queue);
					msgOutBuf.insertText(sBicLine, xOffset + x, yOffset + y);
					x = 0;
					++y;
				}
			}

			if (fTrcFct)logger.exiting(sourceClass, MTH, Integer.valueOf(y));
			return y;
		} // is ExpansionArea
		else
		{   // All supported message part definitions are handled above.
			
			Object errorValues[] = new Object[] { "unknown definition class" } ;
			// Any other definition type ends rendering with a programming-error exception.
			throw new LocException(ValidationMessages.ERROR_PROGRAMMING_ERROR_1,	errorValues);
		}
	}
	
	/**
	 * private method for getting the real translated literal of a label or a field for example
	 * 
	 * @param key - (input)the literalKey
	 * @return the translated literal, or an empty string when no key is given
	 * @throws MbUserException
	 */
	private String getLiteral(LiteralKey key) throws MbUserException
	{
		// Lookup the literal base on the key provided
		final String MTH = "getLiteral";
		boolean fTrcFct = logger.isLoggable(Level.FINE); // level FINE
		String sLiteral = "";
		String sBundle = null;
		
		if (fTrcFct)logger.entering(sourceClass, MTH);
		
		// A null key yields "". A key with a null or empty text is returned as it is, without a
		// bundle lookup.
		if (key != null)
		{
			sLiteral = key.getKey();
			sBundle = key.getResourceBundleBaseName();
			
			if (sLiteral != null && sLiteral.length() > 0)
			{
				ResourceBundle bundle = null;
				
				try
				{
					bundle = ResourceBundle.getBundle(sBundle);
				}
				catch (MissingResourceException mrx)
				{
					logger.logp(Level.SEVERE, sourceClass, MTH, "Exception when getting resource bundle ''{0}'': {1}", new Object[] {sBundle, mrx});
					String sEvtId = PrintMessages.ERROR_GET_BUNDLE.getMessageCode(MessageConst.CodeType.EVENT).getCode();
					// Characters 4 to 7 of the event code are used as the message number, so the
					// code must be at least 8 characters long.
					throw new MbUserException(sourceClass, MTH, "dnqcpmsg", sEvtId.substring(4, 8), 
							                  "Exception when getting resource bundle " + sBundle + ": " + mrx.toString(),
							                  new Object[] {sBundle, mrx.toString(), sEvtId});
				}
				
				try
				{
					if (bundle != null)
					{
						// ResourceBundle.getString throws MissingResourceException, a
						// RuntimeException, for an unknown key. It is caught below and rethrown as
						// MbUserException.
						sLiteral = bundle.getString(key.getKey());
					}
				}
				catch (RuntimeException rtx)
				{
					logger.logp(Level.SEVERE, sourceClass, MTH, "Exception when getting literal with key {0} from resource bundle {1}: {2}",
							    new Object[] {key.getKey(), sBundle, rtx});
					String sEvtId = PrintMessages.ERROR_GET_LITERAL.getMessageCode(MessageConst.CodeType.EVENT).getCode();
					throw new MbUserException(sourceClass, MTH, "dnqcpmsg", sEvtId.substring(4,8),
							                  "Exception when getting literal with key " + key.getKey() + " from resource bundle " + sBundle + ": " + rtx.toString(),
							                  new Object[] {key.getKey(), sBundle, rtx.toString(), sEvtId});
				}
			}
		}
		
		if (fTrcFct)logger.exiting(sourceClass, MTH, sLiteral);
		return sLiteral;
	}
	
	/**
	 * Static utility method for getting a data reference for a specific occurrence based on the data reference input.
	 * @param ref - the reference, possibly containing an empty occurrence "[]"
	 * @param occurrence - the occurrence number, starting at 1
	 */
	private final static String getDataReference(String ref, int occurrence)
	{
		// Only the first "[]" is filled in.
		int position = ref.indexOf("[]");
		if (position != -1)
		{
			StringBuilder dataReference = new StringBuilder(ref);
			// Inserting after '[' puts the number between the brackets, e.g. "a/b[]/c" with
			// occurrence 2 gives "a/b[2]/c".
			dataReference.insert(position + 1, Integer.toString(occurrence));

			return dataReference.toString();
		}

		// A reference without "[]" is returned unchanged for every occurrence.
		return ref;
	}
	
	/**
	 * Entry point for test or standalone run 
	 * 
	 * @param args - [sMsgDomain, sPackageName, sFileName] or none to run on the built-in message 
	 */
	public static void main(String[] args)
	{
		String sMsgDomain = null;
		String sPackageName = null;
		String sTestMsg = null;
		
		// Only zero or three arguments are accepted; any other count prints usage and returns.
		if(args.length == 0)
		{
			sMsgDomain = "DNIFIN";
			sPackageName = "com/ibm/dni/msgval/swiftFin2010/rules";
			sTestMsg = "{1:F01PTSATWFHAXXX3149505850}{2:O0111022100706DYLRXXXXHXXX00002555741007061822S}{4:{175:1822}{106:100706PTSATWFHAXXX3149467255}{108:TEST000000}{175:1822}{107:100706PTSATWFHAXXX3149505849}}{5:{CHK:D1F0D5B4E317}{SYS:}}";
		}
		else if(args.length == 3)
		{
			sMsgDomain = args[0];
			sPackageName = args[1];
			try
			{
				StringBuffer buffer = new StringBuffer();
				FileInputStream fis = new FileInputStream(args[2]);
				// The file is read with the platform default charset, one character at a time.
				InputStreamReader isr = new InputStreamReader(fis);
				Reader in = new BufferedReader(isr);
				int ch;
				while ((ch = in.read()) > -1)
				{
				    buffer.append((char)ch);
				}
				in.close();
				sTestMsg = buffer.toString();
			}
			catch(IOException e)
			{
				e.printStackTrace();			
				return;
			}
		}	
		else
		{
			System.out.println("Usage: " + sourceClass + " <msg_domain> <package_name> <msg_file>");
			System.out.println("  where <msg_domain> can be, for example, one of following:");
			System.out.println("  o  DNIBULKPMT");
			System.out.println("  o  DNIEINVOICE");
			System.out.println("  o  DNIENI");
			System.out.println("  o  DNIFIN");
			System.out.println("  o  DNIFUNDS");
			System.out.println("  o  DNISNSYS");
			System.out.println("For example:");
			System.out.println("  " + sourceClass + "  DNIFIN       com/ibm/dni/msgval/swiftFin2011/rules       E:/Denali/MV/boedep2/103ansi.txt");
			System.out.println("  " + sourceClass + "  DNIBULKPMT   com/ibm/dni/msgval/swiftMX/bulkpmt21/rules  E:/Denali/Defects/d23252/bulkpmt21.xml");
			System.out.println("  " + sourceClass + "  DNIEINVOICE  com/ibm/dni/msgval/swiftMX/einvoice10/rules E:/Denali/Defects/d23252/einvoice10.xml");
			System.out.println("  " + sourceClass + "  DNIFUNDS     com/ibm/dni/msgval/swiftFunds40/rules       E:/Denali/ComIbmDni/TplImpMX/Funds_Test_Messages/OrdrConfStsRpt026.xml");
			return;
		}
		
		try
		{
			// Determine message format name: FIN messages not starting with '<' use the SWIFTFIN format.
			String sMsgFormat = "XML";
			// The message must not be empty, because its first character decides the format. A
			// DNIFIN message starting with '<' is imported as XML.
			if(sMsgDomain.equals("DNIFIN") && !sTestMsg.substring(0, 1).equals("<"))
			{
				sMsgFormat = "SWIFTFIN";
			}
			// No print service and no BIC expansion are used here, so the BIC database arguments
			// passed below can be null.
			DnqPrintRenderer renderer = new DnqPrintRenderer(null, sMsgDomain, true, false, "------------------single separator line--------------------------");
			MessageEditingAndValidationApi api = new MessageEditingAndValidationApi(sPackageName);
			api.saveObject("ComIbmDni:editorView", "FormattedView");
			api.importMessage(sMsgFormat, sTestMsg);
			
			Field startNode = api.getDefinition();
			
			// Initiate document rendering by:
			DnqPrintMsgOutput msgOutBuf = new DnqPrintMsgOutput();
			boolean bOnlyFieldsWithData = true; // false to also render fields with no data
			// Rendering starts at the root definition with an empty parent reference, at column 0
			// and line 0.
			renderer.render(api, startNode , null ,"", null, null, msgOutBuf, 0, 0, bOnlyFieldsWithData, false, null, null, null, false); // no assembly 
			System.out.println(msgOutBuf);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	 
	public static void test_performance(String[] args)
	{
		System.out.println("Starting test");
		long lStart = getCpuTime();

		String testMsg1 = "{1:F01PTSATWFHAXXX3149505850}{2:O0111022100706DYLRXXXXHXXX00002555741007061822S}{4:{175:1822}{106:100706PTSATWFHAXXX3149467255}{108:TEST000000}{175:1822}{107:100706PTSATWFHAXXX3149505849}}{5:{CHK:D1F0D5B4E317}{SYS:}}";

		for (int i = 0; i < 1; i++)
		{
			DnqPrintRenderer renderer = new DnqPrintRenderer(null, "DNIFIN", true, false, "------------------single separator line--------------------------"); // no BIC DB expansion
			try {
				MessageEditingAndValidationApi api = new MessageEditingAndValidationApi("com/ibm/dni/msgval/swiftFin2010/rules");
				api.saveObject("ComIbmDni:editorView", "FormattedView");
				api.importMessage("SWIFTFIN", testMsg1);
				Field startNode = api.getDefinition();
				// Initiate document rendering by:
				DnqPrintMsgOutput msgOutBuf = new DnqPrintMsgOutput();
				boolean bOnlyFieldsWithData = true; // false to also render fields with no data
				renderer.render(api, startNode , null ,"", null, null, msgOutBuf, 0, 0, bOnlyFieldsWithData, false, null, null, null, false); // no assembly 
				System.out.println(msgOutBuf);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		long lStop = getCpuTime();
		// CPU time is in nanoseconds; dividing by 1,000,000 gives milliseconds. The result is 0
		// when the JVM cannot measure thread CPU time.
		System.out.println("Finished. cputime=" + ((lStop-lStart)/1000000L) + "ms");
	}
	
	/**
	 * Gets the current thread CPU time.
	 *
	 * @return current thread CPU time in nanoseconds if available, otherwise 0
	 */
	private static final long getCpuTime()
	{
	   ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

	   // Returns 0 when thread CPU time is not supported, so timings then read as 0.
	   return (threadBean.isCurrentThreadCpuTimeSupported()) ? threadBean.getCurrentThreadCpuTime() : 0L;
	}
}
