package com.ibm.dnq.mpres;

//
// XML Schema Attributes
//

/**
 * <tt>PresentationDOM</tt> attribute tags.
 * <p>
 * Defines the property name, for getting and setting the attribute.
 */
public enum PresDomAttr {
	//
	// MetaData
	//

	/** message type, value: String */
	MsgType("mt"),

	/** MTT key, value: String */
	TextKey("key"),

	/** property reference identifier, value: String */
	ShortRef("refid"),

	//
	// Field
	//

	/** field name, corresponds to FlatBuffer, value: String */
	FieldName("name"),

	/** associated Help Key, value: String */
	HelpKey("helpkey"),

	/** associated notice identifier, value: String */
	Error("error"),

	/** cursor position identifier, value: String */
	Cursor("cursor"),

	/** structure is initially collapsed, value: Boolean */
	FieldCollapsible("collapse"),

	/** draw border around list of occurrences, value: Boolean */
	FieldBorder("border"),

	/** mandatory field, value: Boolean */
	FieldMandatory("mandatory"),

	//
	// Occurrence
	//

	/** number of occurrences displayed, value: Integer */
	OccUsed("occused"),

	/** maximum number of occurrences, value: Integer */
	OccMax("occmax"),

	/** occurrence number, used for resolve, value: Integer */
	OccNum("occnum"),

	// special in-field actions denoted by event source:

	/** add a new occurrence at this position, value: Integer (position) */
	OccAdd("occadd"),

	/** deletes last instance of position in 'occadd', value: Integer (position) */
	OccDelete("occdel"),


	//
	// Choice
	//

	/** no alternatives set, value: Boolean */
	ChoiceNeither("neither"),

	/** currently chosen alternative, value: Integer (id) */
	ChoiceSelected("chosen"),


	//
	// Alternative
	//

	/** identifier used by associated option, value: Integer */
	OptionID("opt"),

	/** no data for option, value: Boolean */
	OptionOmit("omit"),


	//
	// Control Attributes
	//

	/** control horizontal location (paint widget), value: Integer */
	ControlPosX("x"),

	/** control vertical location (paint widget), value: Integer */
	ControlPosY("y"),

	/** control horizontal size (paint widget), value: Integer */
	ControlWidth("width"),

	/** control vertical size (paint widget), value: Integer */
	ControlHeight("height"),


	//
	// LabelControl
	//

	/** label alignment, values: "L", "R", "C", value: String */
	LabelAlign("align"),

	/** label is emphasised, value: Boolean */
	LabelStrong("emphd"),


	//
	// TextAreaControl
	//

	/** multi-line edit control read only, value: Boolean */
	TextAreaReadOnly("ro"),

	/** text area wraps at word/character boundaries, if false wrap only at delimiters, value: Boolean */
	TextAreaWrap("wrap"),

	/** constraints for non-empty value, value: Boolean */
	TextAreaEmptyficant("empty"),

	/** should retype and compared for warning / error, value: Boolean */
	TextAreaRetype("retype"),

	/** true if codewords interpreted, value: Boolean */
	TextAreaCodewords("cwlist"),

	/** true if associated MsgType controls ProblemNotice display, value: Boolean */
	TextAreaIsMsgType("imsg"),

	/** relative reference of the edited field, value: String */
	TextAreaRelRef("relref"),

	/** number of visible lines, value: Integer */
	TextAreaMaxLines("maxlines"),


	//
	// ExpansionControl
	//

	/** expansion object id, value: String */
	ExpansionID("expid"),

	/** expansion object type, value: String */
	ExpansionType("exptype"),

	/** expansion object data, value: String */
	ExpansionData("expdata"),


	//
	// NoticeDetail
	//

	/** anchor mapping in metadata section, value : Anchor */
	Anchor("anchor");


	/**
	 * @param attr - attribute name
	 */
	private PresDomAttr (String attr) {
		// These strings are the attribute names read and written in the DOM, so renaming one
		// changes the document format. The value types noted above are not enforced here. OccUsed
		// and OccNum are read with a default of 1 when absent. ChoiceSelected is compared with
		// OptionID as text, so both must be written in the same form. Error and Cursor hold ids
		// such as "dnqwfn1" and "dnqcp".
		this.attr = attr;
	}

	/**
	 * attr - attribute name
	 */
	public final String attr;


	/**
	 * @return .attr
	 */
	public final String getAttrName () {
		// Returns the same string as the public attr field, which NoticeMapperImpl reads directly.
		return attr;
	}
}
