package com.ibm.dnq.acorn;

/**
 * Exception Note Sections<br>
 * A rendered note is composed of a sequence of sections, which may either
 * contain data found from inspecting the source document 
 * or some fixed text.
 *
 */
public enum OutputSection {
	/** Top of output.
	 * Presents configurable fields from the {@code AboutKey} enum. */
	Header (true),
	/** Fixed header section. */
	FixedHeader1,
	/** Present data in the {@code ComIbmDni/Context} element. 
	 * Presents configurable fields from the {@code AboutKey} enum. */
	Context (true),
	/** Service-specific information from the {@code ComIbmDni/Dnf/FIN} element,
	 * or, in absence of that, from the "DNF_O_FT" function. */
	ServiceInfo,
	/** Main block for "About the Exception".<br> 
	 * Presents configurable fields from the {@code AboutKey} enum. */
	Info (true),
	/** The Payload as formatted into segments. */
	PayloadFormatted,
	/** The Payload as formatted into segments, including empty fields. */
	PayloadFormattedWithEmptyFields,
	/** Payload being rendered unformatted. */
	PayloadUnformatted,
	/** Payload which could not be parsed. */
	UnparsablePayload,
	/** Monitoring Log / Activity Log (often shortened to history). */
	History,
	/** Trailer. */
	Trailer (true),
	/** Can be used as configurable separator. */
	Splitter,
	/**
	 * EnumSet and EnumMap iterate in this declaration order, so OutputSpecHelper's sample section
	 * order comes from here.
	 */
	;
	/** If this section is about-based, it can hold a list of Keys. */
	public final boolean needsAbout;
	
	/**
	 * Only Header, Context, Info and Trailer pass true; OutputSpecImpl accepts key lists only for
	 * these and requires one when they are listed.
	 */
	private OutputSection(boolean about) { this.needsAbout = about; }
	/**
	 * Sections with fixed or non-keyed content are not about-based.
	 */
	private OutputSection() { this(false); }
	/** Return whether this section is about based. */
	public final boolean isAboutBased() { return this.needsAbout; }
}
