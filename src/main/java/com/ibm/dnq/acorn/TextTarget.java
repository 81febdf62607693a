package com.ibm.dnq.acorn;

import java.io.IOException;

/**
 * Line-based text target interface.<br>
 * It is communicating between text renderers and the layer that receives the results.
 * 
 * @see TextRenderer#render(TextTarget)
 */
public interface TextTarget {

	/** Predefined types of separator lines. */
	public enum Separator {
    /** Top-level separator. */
    Top (1,'='),
    /** Sub-section separator. */
    Sub (2,'-')
    ;
    
    /** Level of the entry. */
    public final int sepLevel;
    /** The character that is repeated to form the separator line. */
    public final char sepChar;
    /**
     * Top is level 1 with '=', Sub is level 2 with '-'. TextTargetImpl repeats sepChar over the
     * line width clipped to 1..132, e.g. width 80 gives 80 '=' for Top.
     */
    Separator(int l, char c) { this.sepLevel=l; this.sepChar=c; }
    /** {@link #sepLevel} */
    public final int getLevel() { return this.sepLevel; }
    /** {@link #sepChar} */
    public final char getChar() { return this.sepChar; }
  }
  
  
	/** Write one regular line.
   * @param line String containing the line content.
   * @param contindent Indentation of continuation lines if the target wraps the line.
   * @throws IOException If writing fails.
	 */
	public void write(String line, int contindent) throws IOException;

	/** Write a separator line. */
	public void write(Separator sep) throws IOException;
	
	/** Number of lines and separators written. */
	public int getCount();
	/** The Separator that was written last, or {@code null} if a regular line followed it. */
	public Separator getSeparator();

}
