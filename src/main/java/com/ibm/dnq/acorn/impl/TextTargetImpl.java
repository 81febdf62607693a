package com.ibm.dnq.acorn.impl;

import com.ibm.dnq.acorn.TextTarget;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;

/**
 * Default Implementation for TextTarget interface.<br>
 * Writes the lines to an {@link Appendable}, wrapping lines longer than the line width.
 * @see com.ibm.dnq.acorn.TextRenderer#render(TextTarget)
 */
public class TextTargetImpl implements TextTarget {

	/** Target Appendable  */
	protected Appendable target;
	/** Line width limit: 0 or negative means no limit. */
	protected int lineWidth;
	/** Line Separator appended after each line. */
	protected String lineSeparator;
	/** Strings for the separators, initialized from {@link #initSeparators} */
	protected EnumMap<Separator, String> sepMap;
	
	/** Counter of lines and separators written. */
	protected int lineCount;
	/** The separator written last, {@code null} after a regular line. */
	protected Separator lastSep;
	
	/** Limits on the separator length, which otherwise follows {@link #lineWidth}. */
	public static final int MIN_SEP_LEN = 1, MAX_SEP_LEN = 132;
	
	/** Spaces used for indenting continuation lines; its length limits the indentation. */
	protected final String INDENT = "                                        ";
	
	/** Constructor initializing the fields from parameters.
	 * @param target Appendable receiving the text
	 * @param nl New line string to be emitted, {@code null} will be converted to "".
	 * @param lw Line width limit, if below 1, no limit will be applied.
	 */
	public TextTargetImpl(Appendable target, int lw, String nl) {
		super();
		this.target = target;
		this.lineWidth = lw;
		// With an empty separator, successive lines run together without breaks.
		this.lineSeparator = (nl != null) ? nl : "";
		// Separator strings depend on lineWidth, so it must be set before this call.
		initSeparators();
		reset();
	}
	
	/** Builds the separator strings, with a length of the line width clipped to the separator limits. */
	protected void initSeparators() {
		// Width 0 or negative gives one-character separators; width 200 gives 132.
		int seplen = this.lineWidth;
		if (seplen < MIN_SEP_LEN) {
			seplen = MIN_SEP_LEN;
		}
		if (seplen > MAX_SEP_LEN) {
			seplen = MAX_SEP_LEN;
		}
		
		this.sepMap = new EnumMap<Separator, String>(Separator.class);
		// One buffer is refilled for each separator; new String copies it, so each map entry keeps
		// its own characters.
		char[] ca = new char[seplen];
		for (Separator sep: Separator.values()) {
			Arrays.fill(ca,sep.sepChar);
			this.sepMap.put(sep,new String(ca));
		}
	}
	
	/** Resets the line counter and the last separator. */
	protected void reset() {
		this.lineCount=0;
		this.lastSep  =null; 
	}
	
	// TextTarget - Interface implementation
	
	@Override
	public final void write(String line, int contindent) throws IOException {
		// Counted before writing, so a line whose append throws is still counted.
		this.lineCount++;
		this.lastSep = null;
		writeLine(line,contindent);
	}
	/** Inner Helper - writes a line, hard-breaking it at the line width. <br>*/
	protected void writeLine(String line, int contindent) throws IOException {
		// Width below 1 disables wrapping; a line of exactly lineWidth characters is not split,
		// and an empty line yields just the separator.
		if ((this.lineWidth < 1) || (line.length() <= this.lineWidth)) { // short-circuit all cases which do not require wrapping
			this.target.append(line).append(this.lineSeparator);
		} else {
			// protect against misconfiguration
			if (contindent >= this.lineWidth) {
				// An indent at least as wide as the line would leave no room for content, so
				// indentation is dropped.
				contindent = 0;                   // disable indentation instead of raising an exception
			}
			// Indentation is capped at the length of INDENT.
			if (contindent >= INDENT.length()) {
				contindent = INDENT.length();
			}
			
			String indent = null;
			if (contindent > 0) {
				indent = INDENT.substring(0,contindent);
			}
			int pos = 0;
			do {
				if ((pos > 0) && (indent != null)){
					this.target.append(indent);        // indent continuation lines
				}
				// Example: width 10, indent 2, 25 characters give 0..10, then 10..18 and 18..25,
				// each continuation holding 8 characters after 2 spaces.
				int upto = pos + this.lineWidth;    // char-exclusive for substring(pos, upto)
				if (pos > 0) {
					upto -= contindent;                 // if there is a continuation line, we must limit its content
				}
				if (upto > line.length()) {
					upto = line.length();             // short last line
				}
				this.target.append(line.substring(pos, upto)).append(this.lineSeparator);
				pos = upto;
			} while (pos < line.length());
		}
		
	}
	
	@Override
	public final void write(Separator sep) throws IOException {
		// A null separator writes nothing and is not counted.
		if (sep == null) {
			return;
		}
		this.lineCount++;
		// getSeparator reports this separator until the next regular line.
		this.lastSep = sep;
		writeSeparator(sep);
	}
	/** Inner Helper - Emits the string for separators; may be overridden by further implementations.
	 * @param sep */
	protected void writeSeparator(Separator sep) throws IOException {
		this.target.append(this.sepMap.get(sep)).append(this.lineSeparator);
	}
	
	@Override
	public int getCount() { 
		return this.lineCount;
	}
	@Override
	public Separator getSeparator() {
		return this.lastSep;
	}
	
	
}
