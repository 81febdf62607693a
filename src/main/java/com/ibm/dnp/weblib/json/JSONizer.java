package com.ibm.dnp.weblib.json;

/**
 * Appends JSON text to a StringBuilder. Members and elements are written each followed by the
 * caller's comma; {@link #closeObject(StringBuilder)} and {@link #closeArray(StringBuilder)}
 * replace a trailing comma by the closing bracket.
 */
public final class JSONizer
{
	private JSONizer()
	{
		// static only
	}

	/** Appends the member name and colon. */
	public static StringBuilder appendName(StringBuilder sb, JsonMemberKey key)
	{
		return appendString(sb, key.getMemberName()).append(':');
	}

	/** Appends a quoted, escaped string; null as JSON null. */
	public static StringBuilder appendString(StringBuilder sb, String s)
	{
		if (s == null)
			return sb.append("null");
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				// '<' too, so the text is safe inside an HTML script element
				if (c < 0x20 || c == '<' || c == 0x2028 || c == 0x2029)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.append('"');
	}

	/** Appends a simple value: a JSON number as is (not quoted), anything else as a string. */
	public static StringBuilder appendSimple(StringBuilder sb, String s)
	{
		if (s != null && s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?"))
			return sb.append(s);
		return appendString(sb, s);
	}

	public static StringBuilder addString(StringBuilder sb, JsonMemberKey key, String value)
	{
		return appendString(appendName(sb, key), value);
	}

	/** Like {@link #addString}, but null is written as the empty string. */
	public static StringBuilder addStringNN(StringBuilder sb, JsonMemberKey key, String value)
	{
		return addString(sb, key, value == null ? "" : value);
	}

	public static StringBuilder addSimple(StringBuilder sb, JsonMemberKey key, String value)
	{
		return appendSimple(appendName(sb, key), value);
	}

	public static StringBuilder addBoolean(StringBuilder sb, JsonMemberKey key, boolean value)
	{
		return appendName(sb, key).append(value);
	}

	public static StringBuilder closeObject(StringBuilder sb)
	{
		return close(sb, '}');
	}

	public static StringBuilder closeArray(StringBuilder sb)
	{
		return close(sb, ']');
	}

	private static StringBuilder close(StringBuilder sb, char c)
	{
		int last = sb.length() - 1;
		if (last >= 0 && sb.charAt(last) == ',')
			sb.setCharAt(last, c);
		else
			sb.append(c);
		return sb;
	}
}
