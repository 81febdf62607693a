package com.ibm.dnp.nlsutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.logging.Level;

import org.junit.Test;

public class LocExceptionTest
{
	private static final String BUNDLE = "foundation.TestMessages";
	private static final ClassLoader LOADER = LocExceptionTest.class.getClassLoader();
	private static final MessageConst QUEUE_DEPTH_2 = new MessageConst(
			new MessageCode("DNPX0001E", BUNDLE, "DNPX0001E", LOADER, false, null), null, "QUEUE_DEPTH_2");
	private static final MessageConst QUEUE_READY_1 = new MessageConst(
			new MessageCode("DNPX0002I", BUNDLE, "DNPX0002I", LOADER, false, null), null, "QUEUE_READY_1");
	private static final MessageConst NO_TEXT_1 = new MessageConst(
			new MessageCode("DNPX0003W", BUNDLE, "DNPX0003W", LOADER, false, null), null, "NO_TEXT_1");

	@Test
	public void exceptionFormatsItsTextWithArgumentsInTheLocale()
	{
		// FINEDIT and 3 fill the text in both the English and the German bundle.
		LocException lx = new LocException(QUEUE_DEPTH_2, new Object[] { "FINEDIT", 3 }, new IllegalStateException());
		assertEquals("DNPX0001E: Queue FINEDIT holds 3 messages.", lx.format(Locale.ENGLISH));
		assertEquals("DNPX0001E: Warteschlange FINEDIT enth\u00e4lt 3 Nachrichten.", lx.format(Locale.GERMAN));
		// getMessage gives the same text as format with Locale.ROOT.
		assertEquals(lx.format(Locale.ROOT), lx.getMessage());
		// A null locale is accepted when asking for the level.
		assertEquals(Level.SEVERE, lx.getLevel((Locale) null));
	}

	@Test
	public void levelFollowsTheCodeSuffixAndMissingTextShowsTheArguments()
	{
		assertEquals(Level.INFO, new LocMessageImpl(QUEUE_READY_1, "Q1").getLevel(null));
		LocMessage lm = new LocMessageImpl(NO_TEXT_1, "Q1", 7);
		assertEquals(Level.WARNING, lm.getLevel(null));
		// With no text for this code, the output is the code followed by the arguments "Q1, 7".
		assertEquals("DNPX0003W: Q1, 7", lm.format(Locale.ENGLISH));
	}

	@Test
	public void listAddsALocalizedCauseOnlyWhenItsConstantDiffers()
	{
		LocMessageList list = new LocMessageListImpl();
		// A new list gives null, not an empty list, until something is added.
		assertNull(list.getMessages());
		LocException cause = new LocException(QUEUE_READY_1, new Object[] { "Q1" });
		// This message's constant differs from its cause's, so the cause is added after it: two
		// entries. The next message shares QUEUE_READY_1 with its cause, so it adds only itself: 2
		// + 1 = 3, with the cause at index 1.
		list.addMessageWithCause(new LocException(QUEUE_DEPTH_2, new Object[] { "Q1", 1 }, cause));
		list.addMessageWithCause(new LocException(QUEUE_READY_1, new Object[] { "Q2" }, cause));
		assertEquals(3, list.getMessages().size());
		assertEquals(cause, list.getMessages().get(1));
	}
}
