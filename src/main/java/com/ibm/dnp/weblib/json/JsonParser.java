/*
 * Parses JSON text by recursive descent over a shared text and cursor. parse resets both, reads
 * one value, then requires that only blanks remain. value dispatches on the first non-blank
 * character and recurses for members and elements, calling string for names and string values.
 * Each error is a ParseException at the cursor where reading stopped.
 */
package com.ibm.dnp.weblib.json;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * Parses JSON text (RFC 8259) into a {@link JsonValue}.
 */
public class JsonParser
{
	private String text;
	private int pos;

	/** @throws ParseException at the offset of the first error */
	public JsonValue parse(String json) throws ParseException
	{
		text = json;
		pos = 0;
		JsonValue v = value();
		skipBlanks();
		// Trailing content fails here; for example, "1 2" fails at offset 2.
		if (pos < text.length())
			throw error("end of text expected");
		return v;
	}

	private ParseException error(String what)
	{
		return new ParseException(what + " at offset " + pos, pos);
	}

	private void skipBlanks()
	{
		while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0)
			pos++;
	}

	private boolean take(char c)
	{
		// Blanks are skipped before the test, so whitespace around every punctuation mark is
		// accepted.
		skipBlanks();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) throws ParseException
	{
		if (!take(c))
			throw error("'" + c + "' expected");
	}

	private JsonValue value() throws ParseException
	{
		skipBlanks();
		if (pos >= text.length())
			throw error("value expected");
		char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			JsonObject o = new JsonObject();
			if (!take('}')) {
				do {
					// string does not skip blanks itself, so they are skipped before each member
					// name.
					skipBlanks();
					String name = string();
					expect(':');
					// A repeated name keeps its first position but takes the later value.
					o.put(name, value());
				} while (take(','));
				expect('}');
			}
			return new JsonValue(o);
		}
		if (c == '[') {
			pos++;
			JsonArray a = new JsonArray();
			if (!take(']')) {
				do
					a.add(value());
				while (take(','));
				expect(']');
			}
			return new JsonValue(a);
		}
		if (c == '"')
			return new JsonValue(string());
		for (String lit : new String[] { "true", "false", "null" })
			if (text.startsWith(lit, pos)) {
				pos += lit.length();
				return lit.equals("null") ? JsonValue.NULL : new JsonValue(Boolean.valueOf(lit));
			}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String num = text.substring(start, pos);
		if (!num.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
			// Resetting pos makes the error point at the value's start; "01" and "-" both fail the
			// pattern.
			pos = start;
			throw error("value expected");
		}
		return new JsonValue(new JsonNumber(new BigDecimal(num)));
	}

	private String string() throws ParseException
	{
		if (pos >= text.length() || text.charAt(pos) != '"')
			throw error("string expected");
		pos++;
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length())
				throw error("unterminated string");
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c < 0x20)
				throw error("control character in string");
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length())
				throw error("unterminated string");
			c = text.charAt(pos++);
			int i = "\"\\/bfnrt".indexOf(c);
			if (i >= 0)
				sb.append("\"\\/\b\f\n\r\t".charAt(i));
			else if (c == 'u' && pos + 4 <= text.length() && text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
				// Each escape gives one UTF-16 unit, so a surrogate pair needs two escapes.
				sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
			} else
				throw error("invalid escape");
		}
	}
}
