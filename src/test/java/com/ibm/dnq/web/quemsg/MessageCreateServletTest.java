/*
 * Walks the message-create pages of queue CMFINCREATE for OU1. One path lists the choices of the
 * queue, the definition set page marks its choice selected, and choosing the type redirects to the
 * queue access create path. The template choices redirect to the template list and to queue access
 * tmpl. A user without the right is redirected to /queues, and an unknown domain or sender reports
 * DNQE6003E.
 */
package com.ibm.dnq.web.quemsg;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7 (message create): domain, sender, definition set, type and templates lead to queue access. */
public class MessageCreateServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void chooseDomainSenderDefSetAndType() throws Exception {
		Resp r = WebTestServer.get("user1", "/create/q/INST/OU1/CMFINCREATE");
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("/create/d/INST/OU1/CMFINCREATE/DNIFIN") && r.body.contains("/create/s/INST/OU1/CMFINCREATE/DNIFIN/LA1"));
		r = WebTestServer.get("user1", "/create/r/INST/OU1/CMFINCREATE/LA1/DNIFIN2010");
		assertTrue(r.body, r.body.contains("class=\"selected\"><a href=\"/create/r/INST/OU1/CMFINCREATE/LA1/DNIFIN2010\""));
		r = WebTestServer.get("user1", "/create/m/INST/OU1/CMFINCREATE/LA1/DNIFIN2010/FIN103");
		assertEquals(302, r.code);
		// The target path gives the definition set before the local address, the reverse of the
		// order in the create path.
		assertTrue(r.header("Location"), r.header("Location").endsWith("/queacc/create/INST/OU1/CMFINCREATE/DNIFIN2010/LA1/FIN103"));
	}

	@Test
	public void templates() throws Exception {
		// The queue page is visited first because /create/vt carries no queue in its path and
		// takes it from the session.
		WebTestServer.get("user1", "/create/q/INST/OU1/CMFINCREATE");
		Resp r = WebTestServer.get("user1", "/create/vt");
		// The template list of the queue is a page of its own, reached by redirect.
		assertTrue(r.header("Location"), r.header("Location").endsWith("/ui/dojo/tl/OU1/CMFINCREATE"));
		r = WebTestServer.get("user1", "/create/t/INST/OU1/CMFINCREATE/3");
		assertTrue(r.header("Location"), r.header("Location").endsWith("/queacc/tmpl/INST/OU1/CMFINCREATE/3"));
	}

	@Test
	public void unknownSelectionsAreReportedAndAQueueWithoutRightIsLeft() throws Exception {
		Resp r = WebTestServer.get("viewer1", "/create/q/INST/OU1/CMFINCREATE");
		assertEquals(302, r.code);
		assertTrue(r.header("Location"), r.header("Location").endsWith("/queues"));
		assertTrue(WebTestServer.get("user1", "/create/d/INST/OU1/CMFINCREATE/NOSUCH").body.contains("DNQE6003E"));
		assertTrue(WebTestServer.get("user1", "/create/s/INST/OU1/CMFINCREATE/DNIFIN/NOSUCH").body.contains("DNQE6003E"));
	}

	@Test
	public void aDomainChosenOnAQueueWithoutRightIsLeft() throws Exception {
		Resp r = WebTestServer.get("viewer1", "/create/d/INST/OU1/CMFINCREATE/DNIFIN");
		assertEquals(302, r.code);
		assertTrue(r.header("Location"), r.header("Location").endsWith("/queues"));
	}
}
