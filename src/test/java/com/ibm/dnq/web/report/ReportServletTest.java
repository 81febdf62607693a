/*
 * Checks that the reports page lists the user's org unit, and that the zap endpoints clear the
 * configuration cache. The zap page opens, clearconfig answers DNQE5079I, an unknown zap action
 * answers 400, and queue data still lists OU1 after the clear.
 */
package com.ibm.dnq.web.report;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: reports page and config-cache zap (the test class path carries the zap mode resource
 * com.ibm.dnq.web.mer.zapmode).
 */
public class ReportServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void reportsOfTheUsersOrgUnits() throws Exception {
		Resp r = WebTestServer.get("user1", "/reports");
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("<td>MWH</td><td>OU1</td>"));
	}

	@Test
	public void zapClearsTheConfigCache() throws Exception {
		assertEquals(200, WebTestServer.get("user1", "/zap/ui").code);
		// An empty JSON body is enough for the clear action.
		Resp r = WebTestServer.post("user1", "/zap/clearconfig", "application/json", "");
		assertEquals(r.body, 200, r.code);
		assertTrue(r.body, r.body.contains("DNQE5079I"));
		assertEquals(400, WebTestServer.post("user1", "/zap/nosuch", "application/json", "").code);
		assertTrue(WebTestServer.get("user1", "/queuedata/oulist").body.contains("OU1"));
	}
}
