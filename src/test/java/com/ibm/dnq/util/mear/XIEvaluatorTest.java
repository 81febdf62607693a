/*
 * Checks XIEvaluator.evalExtraInfo, which turns a request's operation and id parameters into a
 * user message in a LocMessageList. The params helper builds those two parameters from a map keyed
 * by the XIConstants names. One test expects an English message naming a created draft. The other
 * expects false, and no message list at all, for an unknown operation or an id such as abc.
 */
package com.ibm.dnq.util.mear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.nlsutil.LocMessageList;
import com.ibm.dnp.nlsutil.LocMessageListImpl;
import com.ibm.dnq.util.Parameters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class XIEvaluatorTest
{
	/**
	 * Each value is a one-element String array, the shape of a servlet request parameter map,
	 * wrapped by Parameters.MapOfString.
	 */
	private static Parameters params(String op, String id)
	{
		Map<String, String[]> m = new HashMap<String, String[]>();
		m.put(XIConstants.MESSAGE_OP, new String[] { op });
		m.put(XIConstants.MESSAGE_ID, new String[] { id });
		return new Parameters.MapOfString(m);
	}

	/** The exit info of a created draft becomes the user message naming the draft. */
	@Test
	public void exitInfoGivesUserMessage()
	{
		LocMessageList lml = new LocMessageListImpl();
		assertTrue(XIEvaluator.evalExtraInfo(params("crdrf", "42"), lml));
		assertEquals(ERUtilMessages.NEW_DRAFT_CREATED_1, lml.getMessages().get(0).getMessageConst());
		assertEquals("DNQE1104I: New draft created: 42", lml.getMessages().get(0).format(Locale.ENGLISH));
	}

	@Test
	public void incompleteExitInfoGivesNothing()
	{
		LocMessageList lml = new LocMessageListImpl();
		assertFalse(XIEvaluator.evalExtraInfo(params("crxyz", "42"), lml));
		assertFalse(XIEvaluator.evalExtraInfo(params("crmsg", "abc"), lml));
		// getMessages stays null rather than empty when nothing was added, so both refused calls
		// left the list untouched.
		assertNull(lml.getMessages());
	}
}
