package com.ibm.dnq.print;

import java.util.ArrayList;

/**
 * Holds the contents of the "Output" portion of an ITPM message,
 * as individual lines of text.  Also has various utility methods.
 *
 * Design:
 * The buffer is a simple ArrayList.  Each entry is one output line. This
 * allows methods like "get(n)" which are necessary to insert text into the
 * output array at a given position based on message declarations.
 *
 * To better support the need to locate data within the line and insert
 * text into the line, a StringBuilder is used for each logical "line".
 * This allows useful methods like "length()", "charAt(n)" and "replace()".
 *
 * Empty "filler" rows are inserted as needed so that text can be placed
 * at any row position.
 *
 */
public final class DnqPrintMsgOutput
{

	private ArrayList <StringBuilder> alOutputLines = null;


public DnqPrintMsgOutput()
{
		//Initialise output array list
	alOutputLines = new ArrayList<StringBuilder>();
}


// These methods are useful for implementing arbitrary output shaping rules

/**
 * Convert the entire output array list into a string.  Trailing spaces are
 * removed from each line, and the buffer is emptied in the process.
 *
 * The output will be formatted as an arbitrary set of lines.
 *
 * @return a line-by-line string of output data
 */
public final String toString()
{
	StringBuilder sbRet = new StringBuilder("");

	// Lines are removed as they are appended, so this call empties the buffer and a second call
	// returns an empty string. Every line, the last included, ends with NL.
	while (alOutputLines.size() > 0)
	{
		StringBuilder sbLine = alOutputLines.remove(0);
		// Only blanks are trimmed; tabs and other white space stay.
		while (sbLine.length() > 0 && sbLine.charAt(sbLine.length()-1) == ' ') { sbLine.deleteCharAt(sbLine.length()-1); }
		sbRet.append(sbLine);
		sbRet.append(DnqPrintService.NL);
	}

	alOutputLines.clear();

	//Return the message content
	return sbRet.toString();
}


/**
 * Return the current contents of the output data in this object, formatted
 * as a string with arbitrary line separation.  Trailing spaces in the data
 * have been removed.
 *
 * @return String representation of this object, with actual content
 */
public final String dumpBuffer()
{
	StringBuilder sbRet = new StringBuilder("");

	// Gives the same text as toString() but leaves the buffer intact.
	for (int i = 0; i < alOutputLines.size(); i++)
	{
		StringBuilder sbLine = alOutputLines.get(i);
		int iLastNonWhiteSpace = sbLine.length() - 1;

		while (iLastNonWhiteSpace >= 0 && sbLine.charAt(iLastNonWhiteSpace) == ' ') { iLastNonWhiteSpace--; }

		sbRet.append(sbLine.subSequence(0, iLastNonWhiteSpace + 1));
		sbRet.append(DnqPrintService.NL);
	}

  return sbRet.toString();
}


/**
 * Insert the given string into the output buffer at the given x/y position.
 * This method prepares the overall output buffer by expanding as needed to have
 * the correct line number, and further inserts suitable filler blanks in the
 * given line in order to achieve the correct column position.  Finally, any
 * possibly existing contents at the starting position are overlaid by what is
 * now considered to be the necessary output data.
 *
 * The roles of x and y are as follows.  The x-axis (columns) refers to
 * the output line, while the y-axis (rows) refers to the line number.
 *
 * @param text is the text to be inserted
 * @param x is the starting x-position for the given text
 * @param y is the starting y-position for the given text
 */
public final void insertText(String text, int x, int y)
{
	// Null or empty text adds no rows.
	if (text == null || text.length() == 0) return;

		//Round out the buffer as needed - generate the correct number of rows
	while (y >= alOutputLines.size()) { alOutputLines.add(new StringBuilder("")); }

	StringBuilder line = alOutputLines.get(y);

		//If the beginning x-position is past the current end of the output
		//data, we need to add filler blank space to make up the difference
	if (line.length() < x)
	{
		while (line.length() < x) { line.append(' '); }

		//Append the output text directly to the output buffer
		line.append(text);
	}

	else
	{
		// Overlays in place, and replace clamps the end to the line length: "abc" with "XYZ" at x
		// = 2 gives "abXYZ". A negative x or y throws.
		line.replace(x, x + text.length(), text);
	}
}


} /* end class DnqPrintMsgOutput */
