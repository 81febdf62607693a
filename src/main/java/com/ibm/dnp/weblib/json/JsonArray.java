/*
 * JSON array of values, filled through the package-private add and written out by toString.
 */
package com.ibm.dnp.weblib.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array.
 */
public final class JsonArray implements Iterable<JsonValue>
{
	private final List<JsonValue> elements = new ArrayList<JsonValue>();

	void add(JsonValue value)
	{
		elements.add(value);
	}

	public int getLength()
	{
		return elements.size();
	}

	public Iterator<JsonValue> iterator()
	{
		return elements.iterator();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("[");
		// Each element is followed by a comma that closeArray turns into ']', so two elements give
		// "[a,b]" and none gives "[]".
		for (JsonValue v : elements)
			sb.append(v).append(',');
		return JSONizer.closeArray(sb).toString();
	}
}
