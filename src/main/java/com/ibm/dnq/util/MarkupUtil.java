package com.ibm.dnq.util;

/**
 * Escaping of text put into HTML or XML markup. A <code>null</code> text gives
 * <code>null</code>.
 */
public final class MarkupUtil
{
	private MarkupUtil()
	{
	}

	/** Text for element content: escapes <code>&amp; &lt; &gt;</code>. */
	public static String escapeHtmlText(String text)
	{
		return escape(text, false);
	}

	/** Text for a (double- or single-quoted) attribute value: also escapes both quotes. */
	public static String escapeHtmlAttr(String text)
	{
		return escape(text, true);
	}

	/** Text for XML element content: escapes <code>&amp; &lt; &gt;</code>. */
	public static String escapeXmlText(String text)
	{
		return escape(text, false);
	}

	private static String escape(String text, boolean attr)
	{
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append(attr ? "&quot;" : "\""); break;
				case '\'': sb.append(attr ? "&#39;" : "'"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
