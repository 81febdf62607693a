package com.ibm.dnq.mpres;

//
// XML Schema Elements
//

/**
 * supported XML elements.
 */
public enum PresDomElem {
	// top level elements
	Root("webform") ,
	Title("title"),

	// form tree elements
	Field("field"),
	Option("option"),
	Choice("choice"),
	Alternative("strucalt"),
	Panel("panel"),
	Cabinet("cabinet"),
	Layout("layout"),

	// layout interior elements
	LabelControl("label"),
	TextAreaControl("textarea"),
	ExpansionControl("expansion");

	/**
	 * elem - XML element name
	 */
	public final String elem;

	/**
	 * @param elem - XML element name
	 */
	private PresDomElem (String elem) {
		// Names are compared with getNodeName by exact equality, so a prefixed or differently
		// cased tag is not recognised.
		this.elem = elem;
	}

	/**
	 * @return .elem
	 */
	public final String getElementName () {
		return elem;
	}
}
