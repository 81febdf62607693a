package com.ibm.dnq.mpres;

/**
 * Element and attribute names shared by all code that builds or reads the Presentation DOM.
 * Changing a value changes the markup that producers and consumers must agree on.
 */
public final class PDOMConstants
	{
	public final static String ELEM_ROOT = "webform";	// root element
	public final static String ELEM_TITLE = "title";
	public final static String ELEM_FIELD = "field";
	public final static String ELEM_OPTION = "option";
	public final static String ELEM_CHOICE = "choice";
	/**
	 * The constant name and its value differ ("strucalt"), so search the generated markup by the
	 * value.
	 */
	public final static String ELEM_ALTERNATIVE = "strucalt";
	public final static String ELEM_PANEL = "panel";
	public final static String ELEM_CABINET = "cabinet";
	public final static String ELEM_LAYOUT = "layout";
	public final static String ELEM_CONTROL_LABEL = "label";
	public final static String ELEM_CONTROL_TEXTAREA = "textarea";
	public final static String ELEM_CONTROL_EXPANSION = "expansion";
	
	// common attributes
	public final static String ATTR_TITLE_MT = "mt";
	public final static String ATTR_TEXT_KEY = "key";
	public final static String ATTR_SHORT_REF = "refid";		// used by <option>, <choice>, <strucalt>
	public final static String ATTR_NAME = "name";			// used by <field>, <panel>; for <option> the name is prepended to the title
	public final static String ATTR_TITLE = "attrTitle";	// note that this is distinct from above element (used by <field>, <option>, <strucalt>)
	/**
	 * These flags use "0" and "1". The occurrence flags and the choice and option flags below use
	 * "true" and "false", so a reader must test each attribute in its own form.
	 */
	public final static String ATTR_ERROR = "error";		// "0" or "1" (used by <field>, <panel>, <strucalt>; for <panel> it is not resolved)
	public final static String ATTR_CURSOR = "cursor";		// "0" or "1" (used by <field>, <panel>, <option>, <strucalt>, <cabinet>, layout <expid>; for <panel> this is not resolved)
	public final static String ATTR_COLLAPSIBLE = "collapse";		// "0" or "1" (used by <panel>; default is 0)
	public final static String ATTR_BORDER = "border";		// "0" or "1" (used by <panel>; default is 0)
	/**
	 * The occurrence attributes carry integers written as strings, so readers must parse them.
	 */
	public final static String ATTR_OCC_USED = "occused";		// integer (used by <option>, <choice>, <strucalt>, <panel>)
	public final static String ATTR_OCC_MAX = "occmax";		// integer (used by <option>, <choice>, <strucalt>, <panel>, <layout>)
	public final static String ATTR_OCCURRENCE = "occnum";	// integer (used by <field>, <panel>, <strucalt>, <cabinet>, <layout>)
	/**
	 * Extension attributes use "true" or "false", not the "0"/"1" form of the common flags above.
	 */
	public final static String ATTR_OCC_ADD = "occadd";		// "true" or "false" (used by <panel>, <strucalt>, <cabinet>; extension node)
	public final static String ATTR_OCC_DEL = "occdel";		// "true" or "false" (used by <panel>, <strucalt>, <cabinet>; extension node)

	// Attributes used in <choice> (extension node)
	public final static String ATTR_CHOICE_NEITHER = "neither";		// "true" or "false"
	public final static String ATTR_CHOICE_SELECTED = "chosen";		// "true" or "false"

	// Attributes used in <option>
	public final static String ATTR_OPTION_ID = "opt";				// option selected (independent of text value)
	public final static String ATTR_OPTION_OMIT = "omit";			// "true" or "false"

	// Attributes used in <field> layout
	public final static String ATTR_CONTROL_X = "x";
	public final static String ATTR_CONTROL_Y = "y";
	public final static String ATTR_CONTROL_WIDTH = "width";
	public final static String ATTR_CONTROL_HEIGHT = "height";
	
	// Attributes used within <label>
	public final static String ATTR_LABEL_ALIGN = "align";			// one of left, center, right
	public final static String ATTR_LABEL_EMPH_DEF = "emphd";	// "false" or "true": default is true
	
	// Attributes used within <textarea>
	public final static String ATTR_TEXTAREA_READONLY = "ro";		// "0" or "1" (used by <field>, <textarea>; default is 0)
	public final static String ATTR_TEXTAREA_WRAP = "wrap";		// "false" or "true": text that scrolls can be linewrapped by reformatting
	public final static String ATTR_TEXTAREA_EMPTYFICANT = "empty";	// "false" or "true": (false is default)
	/**
	 * This attribute has three values, so a plain boolean parse would lose "global".
	 */
	public final static String ATTR_TEXTAREA_RETYPE = "retype";		// "global", "true" or "false" (global is default)
	public final static String ATTR_TEXTAREA_CODEWORDS = "cwlist";		// "true" or "false"
	public final static String ATTR_TEXTAREA_IMSGTYPE = "imsg";		// if present, this is the message type of an included message
	public final static String ATTR_TEXTAREA_RELREF = "relref";		// used for UUStrucAlt children to find correct retype node
	public final static String ATTR_TEXTAREA_MAX = "maxOccurs";  //Maximum length of TypeText for next LineData
	
	// Attributes used within <expansion> (extension node)
	public final static String ATTR_EXPANSION_ID = "expid";				// ID for popup of this expansion
	public final static String ATTR_EXPANSION_TYPE = "exptype";			// standard values defined in DNQMsgPresConstants
	public final static String ATTR_EXPANSION_DATA = "expdata";			// an inline-XML fragment
	
	// extension attribute for descriptor nodes
	public static final String ATTR_ANCHOR = "anchor";					// value is a dot-separated list of descriptor anchors





	/**
	 * Together with the final class, this leaves no way to create an instance, so the class only
	 * holds constants.
	 */
	private PDOMConstants()	// prevents instantiation
		{}

}
