/*
 * Stores a FININPUT message with WebTestServer.addMessage, then posts JSON criteria to
 * /find/locate/OU1 and checks the status field. A match gives one, with the message id and queue
 * id, and an unknown reference gives miss. An empty reference or a text msgid must be refused with
 * an HTTP error.
 */
package com.ibm.dnq.web.mer;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: find a message by id or by reference. */
public class FindMessagesServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void findByIdAndReference() throws Exception {
		// Queue FININPUT with type M is expected back as queue id GMFININPUT.
		long m = WebTestServer.addMessage("FININPUT", 'M', "FINDREF7");
		Resp r = WebTestServer.post("user1", "/find/locate/OU1", "application/json", "{\"reference\":\"FINDREF7\"}");
		assertEquals(r.body, 200, r.code);
		assertTrue(r.body, r.body.startsWith("{\"status\":\"one\"") && r.body.contains("\"msgid\":" + m + ",") && r.body.contains("\"qid\":\"GMFININPUT\""));
		r = WebTestServer.post("user1", "/find/locate/OU1", "application/json", "{\"msgid\":" + m + "}");
		assertTrue(r.body, r.body.contains("\"ref\":\"FINDREF7\""));
		assertTrue(WebTestServer.post("user1", "/find/locate/OU1", "application/json", "{\"reference\":\"NOSUCHREF\"}").body.startsWith("{\"status\":\"miss\""));
	}

	@Test
	public void emptyOrBadCriteriaAreRefused() throws Exception {
		assertTrue(WebTestServer.post("user1", "/find/locate/OU1", "application/json", "{\"reference\":\"\"}").code >= 400);
		Resp r = WebTestServer.post("user1", "/find/locate/OU1", "application/json", "{\"msgid\":\"abc\"}");
		// A msgid that is text must be refused with code DNQE5080E in the error body, not only
		// with an error status.
		assertTrue(r.body, r.code >= 400 && r.body.contains("DNQE5080E"));
	}
}
