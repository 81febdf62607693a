/*
 * Checks that opening a FIN 103 whose field 71A is empty stops on a problem page instead of the
 * editor. Viewing the message still redirects. Opening it in a new session answers 200 with the
 * field's path and the flat and quit links, and it already locks the message for user1. The form
 * step then redirects to the edit page.
 */
package com.ibm.dnq.web.msgpres;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5, next step: a message with a field without data opens (lock) on the problem page that
 * names the field and offers edit formed / edit flat / quit; viewing it needs no choice.
 */
public class QueueAccessEmptyFieldsTest {

	/**
	 * Same as QueueAccessServletTest.FIN except that :71A: carries no data.
	 */
	static final String FIN = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n:20:%s\r\n:23B:CRED\r\n"
		+ ":32A:240502EUR100,00\r\n:50K:ORDERING\r\n:59:BENEFICIARY\r\n:71A:\r\n-}";

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void openWithEmptyFieldAsksForTheNextStep() throws Exception {
		WebTestServer.newSession("user1");
		long id = QueueAccessServletTest.message("FINEDIT", "QAEMPTY", String.format(FIN, "QAEMPTY"));
		assertEquals(302, WebTestServer.get("user1", "/queacc/view/i/OU1/EMFINEDIT/" + id).code);

		// A new session, so the open below starts without whatever the view left in the old one.
		WebTestServer.newSession("user1");
		Resp r = WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id);
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("DNIY0005E"));
		assertTrue(r.body, r.body.contains("/FIN[1]/Text_Block[1]/SW71A[1]"));
		assertTrue(r.body, r.body.contains("id=\"NextStep_flat\" href=\"/queacc/next/" + id + "/flat\""));
		assertTrue(r.body, r.body.contains("id=\"NextStep_quit\" href=\"/queacc/next/" + id + "/quit\""));
		assertEquals("user1", QueueAccessServletTest.column(id, "LOCKUSER"));

		r = WebTestServer.get("user1", "/queacc/next/" + id + "/form");
		assertEquals(302, r.code);
		Resp s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<h1 id=\"title\">Edit FIN103 " + id + "</h1>"));
		assertTrue(s.body.contains("name=\"msgpf.action.submit\""));
	}
}
