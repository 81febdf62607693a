package com.ibm.dnq.web.msgpres;

import static com.ibm.dnq.web.msgpres.QueueAccessServletTest.*;
import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7 (unparsable message editing, /unpar): a message stored as unparsable is opened into the
 * unparsable editor, mended, parsed and handed on to the presentation; then its rules (a stored
 * payload that does not parse, FIN or funds, is mended in contents mode, still not parsable, no open message, quit).
 */
public class UnparsableMessageServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Before
	public void newSession() {
		WebTestServer.newSession("user1");
	}

	/** An unparsable message of FINEDIT (the back end wraps the raw text), opened by user1; returns the editor page. */
	static Resp openUnparsable(long[] id, String raw) throws Exception {
		id[0] = message("FINEDIT", "UNPAR");
		update(id[0], "MSGTYPE", "DNIUNPARSABLE");
		update(id[0], "PAYLOAD", "<DniUnparsable>" + raw.replace("&", "&amp;").replace("<", "&lt;") + "</DniUnparsable>");
		Resp r = WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id[0]);
		assertEquals(r.body, 302, r.code);
		assertTrue(r.header("Location"), r.header("Location").endsWith("/unpar/call"));
		Resp s = WebTestServer.get("user1", "/unpar/call");
		assertTrue(s.body, s.body.contains("<form id=\"umform\" method=\"post\" action=\"/unpar/submit\">"));
		return s;
	}

	@Test
	public void mendParseAndProceedToThePresentation() throws Exception {
		long[] id = new long[1];
		String broken = String.format(FIN, "UNPAR1").replace(":23B:", "23B:");
		Resp s = openUnparsable(id, broken);
		assertTrue(s.body, s.body.contains("23B:CRED"));

		s = post("user1", "/unpar/submit", fields(s.body.replace("\n23B:", "\n:23B:"), "button.parse", "Parse"));
		assertTrue(s.body, s.body.contains("<span id=\"parsable\">parsable</span>"));

		s = post("user1", "/unpar/submit", fields(s.body, "button.proceed", "Proceed"));
		assertEquals(s.body, 302, s.code);
		assertTrue(s.header("Location").endsWith("/show"));
		s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("value=\"UNPAR1\""));
		assertEquals("user1", column(id[0], "LOCKUSER"));
	}

	@Test
	public void storedPayloadThatDoesNotParseIsMendedInContentsMode() throws Exception {
		long id = message("FINEDIT", "UNPAR2");
		update(id, "PAYLOAD", column(id, "PAYLOAD").replace("</SW23B>", "</SW23>"));
		Resp s = WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id);
		assertTrue(s.body, s.body.contains("DNIY0010E"));
		s = WebTestServer.get("user1", "/unpar/call");
		assertFalse(s.body, s.body.contains("name=\"msgtype\""));

		// the stored type (FIN103) is the type the engine reads from the mended content
		s = post("user1", "/unpar/submit", fields(s.body.replace("&lt;/SW23&gt;", "&lt;/SW23B&gt;"), "button.parse", "Parse"));
		assertTrue(s.body, s.body.contains("<span id=\"parsable\">parsable</span>"));
		s = post("user1", "/unpar/submit", fields(s.body, "button.proceed", "Proceed"));
		assertEquals(s.body, 302, s.code);
		assertTrue(WebTestServer.get("user1", "/show").body.contains("value=\"UNPAR2\""));
	}

	@Test
	public void storedFundsPayloadThatDoesNotParseKeepsItsType() throws Exception {
		// sample message 11: a setr.010.001.03 whose end tag </Amt> is misspelt
		assertTrue(WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/11").body.contains("DNIY0010E"));
		Resp s = WebTestServer.get("user1", "/unpar/call");
		s = post("user1", "/unpar/submit", fields(s.body.replace("&lt;/Amtt&gt;", "&lt;/Amt&gt;"), "button.parse", "Parse"));
		assertTrue(s.body, s.body.contains("<span id=\"parsable\">parsable</span>") && !s.body.contains("DNQE6187E"));
		assertEquals(302, post("user1", "/unpar/submit", fields(s.body, "button.proceed", "Proceed")).code);
		assertTrue(WebTestServer.get("user1", "/show").body.contains("Edit setr.010.001.03 11 - Formed"));
	}

	@Test
	public void stillUnparsableStaysInTheEditorAndQuitUnlocks() throws Exception {
		long[] id = new long[1];
		Resp s = openUnparsable(id, "no message at all");
		s = post("user1", "/unpar/submit", fields(s.body, "button.proceed", "Proceed"));
		assertEquals(200, s.code);
		assertTrue(s.body, s.body.contains("DNQE6189E"));
		assertTrue(s.body, s.body.contains("no message at all"));

		s = post("user1", "/unpar/submit", "button.quit", "Quit");
		assertEquals(302, s.code);
		assertNull(column(id[0], "LOCKUSER"));
		s = WebTestServer.get("user1", "/unpar/call");
		assertTrue(s.body, s.body.contains("<p id=\"problem\">NoMessageOpen</p>"));
	}
}
