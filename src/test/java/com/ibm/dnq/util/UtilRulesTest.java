package com.ibm.dnq.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class UtilRulesTest
{
	private enum At { open }

	/** REST path arguments: exact count (plus the action) and only safe characters. */
	@Test
	public void checkArguments()
	{
		assertTrue(MerUtil.checkArguments(At.open, 2, new String[] { "open", "OU1", "EMQ1" }, "/open/OU1/EMQ1"));
		assertFalse(MerUtil.checkArguments(At.open, 2, new String[] { "open", "OU1" }, "/open/OU1"));
		assertFalse(MerUtil.checkArguments(At.open, 2, new String[] { "open", "OU1", "<script>" }, "/x"));
	}

	/** A header field is written to its path; missing elements on the way are created. */
	@Test
	public void updateElementTextCreatesPath() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<Root><Environment/></Root>")));
		XPathHelper xph = new XPathHelper();
		xph.updateElementText(doc, doc, "Root/Environment/ComIbmDni/Dnq/Properties/Priority", "N");
		xph.updateElementText(doc, doc, "Root/Environment/ComIbmDni/Dnq/Properties/Priority", "U");
		assertEquals("U", xph.resolveToText(doc, "Root/Environment/ComIbmDni/Dnq/Properties/Priority"));
		assertEquals(1, xph.resolveToNodeList(doc, "//Priority").getLength());
	}

	/** Occurrence indexes are five digits in brackets, text lines are numbered in parentheses. */
	@Test
	public void fieldRefIndexes()
	{
		FieldRef ref = new FieldRef("/Block4/F20", -1);
		assertEquals("/Block4/F20", ref.getReference());
		ref.setIndex(3);
		assertEquals("/Block4/F20[00003]", ref.toString());
		FieldRef line = ref.createChildRef("#text", -1);
		line.setIndex(2);
		assertEquals("/Block4/F20[00003]/#text(2)", line.getReference());
		FieldRef parsed = new FieldRef("/Block4/F20[12]");
		assertEquals("/Block4/F20", parsed.getBase());
		assertEquals(12, parsed.getIndex());
		assertEquals(0, new FieldRef("/a/b[]").getIndex());
	}
}
