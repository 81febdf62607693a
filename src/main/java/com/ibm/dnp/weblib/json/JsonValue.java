package com.ibm.dnp.weblib.json;

/**
 * A parsed JSON value: null, boolean, number, string, object or array. The {@code as...}
 * methods give null (false for a boolean) when the value is of another kind.
 */
public final class JsonValue
{
	public static final JsonValue NULL = new JsonValue(null);

	private final Object value;

	JsonValue(Object value)
	{
		this.value = value;
	}

	public boolean isNull()
	{
		return value == null;
	}

	public boolean isBoolean()
	{
		return value instanceof Boolean;
	}

	public boolean isNumber()
	{
		return value instanceof JsonNumber;
	}

	public boolean isString()
	{
		return value instanceof String;
	}

	public boolean isObject()
	{
		return value instanceof JsonObject;
	}

	public boolean isArray()
	{
		return value instanceof JsonArray;
	}

	public boolean asBoolean()
	{
		return Boolean.TRUE.equals(value);
	}

	public JsonNumber asNumber()
	{
		return isNumber() ? (JsonNumber) value : null;
	}

	public String asString()
	{
		return isString() ? (String) value : null;
	}

	public JsonObject asObject()
	{
		return isObject() ? (JsonObject) value : null;
	}

	public JsonArray asArray()
	{
		return isArray() ? (JsonArray) value : null;
	}

	/** The member of this object, or {@link #NULL} if there is none or this is no object. */
	public JsonValue get(String name)
	{
		JsonValue v = isObject() ? ((JsonObject) value).getMember(name) : null;
		return v == null ? NULL : v;
	}

	public JsonValue get(JsonMemberKey key)
	{
		return get(key.getMemberName());
	}

	/** The value as JSON text. */
	@Override
	public String toString()
	{
		return isString() ? JSONizer.appendString(new StringBuilder(), (String) value).toString() : String.valueOf(value);
	}
}
