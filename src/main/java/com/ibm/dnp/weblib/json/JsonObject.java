package com.ibm.dnp.weblib.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; iterating it yields its member names in text order.
 */
public final class JsonObject implements Iterable<String>
{
	private final Map<String, JsonValue> members = new LinkedHashMap<String, JsonValue>();

	void put(String name, JsonValue value)
	{
		members.put(name, value);
	}

	/** The member, or null if there is none of that name. */
	public JsonValue getMember(String name)
	{
		return members.get(name);
	}

	public JsonValue getMember(JsonMemberKey key)
	{
		return getMember(key.getMemberName());
	}

	public Iterator<String> iterator()
	{
		return members.keySet().iterator();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, JsonValue> e : members.entrySet()) {
			JSONizer.appendString(sb, e.getKey()).append(':').append(e.getValue()).append(',');
		}
		return JSONizer.closeObject(sb).toString();
	}
}
