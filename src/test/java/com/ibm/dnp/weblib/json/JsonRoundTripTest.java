package com.ibm.dnp.weblib.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

public class JsonRoundTripTest
{
	enum MK implements JsonMemberKey {
		name, amount, ok, ids, note;
		public String getMemberName() { return name(); }
	}

	@Test
	public void writtenTextParsesBackToTheSameValues() throws ParseException
	{
		StringBuilder sb = new StringBuilder("{");
		JSONizer.addString(sb, MK.name, "Q \"1\"\n<b>").append(',');
		JSONizer.addSimple(sb, MK.amount, "12.50").append(',');
		JSONizer.addBoolean(sb, MK.ok, true).append(',');
		JSONizer.appendName(sb, MK.ids).append('[');
		JSONizer.appendSimple(sb, "7").append(',');
		JSONizer.appendSimple(sb, "FINEDIT").append(',');
		JSONizer.closeArray(sb).append(',');
		JSONizer.addStringNN(sb, MK.note, null).append(',');
		JSONizer.closeObject(sb);

		JsonValue jv = new JsonParser().parse(sb.toString());
		assertEquals("Q \"1\"\n<b>", jv.get(MK.name).asString());
		assertEquals("12.50", jv.get(MK.amount).asNumber().toString());
		assertTrue(jv.get(MK.ok).asBoolean());
		JsonArray ids = jv.get(MK.ids).asArray();
		assertEquals(2, ids.getLength());
		assertEquals(7L, ids.iterator().next().asNumber().getLong());
		assertEquals("", jv.get(MK.note).asString());
		assertTrue(jv.get("absent").isNull());
		assertFalse(jv.get(MK.amount).asNumber().isInt());
	}

	@Test
	public void malformedTextGivesTheOffset()
	{
		try {
			new JsonParser().parse("{\"a\":[1,]}");
			fail();
		} catch (ParseException px) {
			assertEquals(8, px.getErrorOffset());
		}
	}
}
