/*
 * Drives the message list through the embedded server: screen pages, the JSON list page with its
 * sort and filter state, and single, batch and custom actions on messages stored with addMessage.
 * Sort and filter are posted and fetched back within user1's session, and all tests share that
 * session through the cookie WebTestServer keeps. Locks are written straight into
 * DNI.DNQE_MESSAGES with WebTestServer.sql before the unlock and break-lock actions. The last
 * tests expect 400, 403 or error codes for malformed paths, bad JSON and missing rights.
 */
package com.ibm.dnq.web.mer;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: message list screens, message list data (pages, sort, filter) and message list actions,
 * through the real web.xml as logged-in users; then the rules they rest on.
 */
public class MsgListTest {
	/**
	 * Org unit and queue id used as a path suffix. The second letter of the queue id is the queue
	 * type given to addMessage (M here, B in GBFININPUT below).
	 */
	static final String Q = "/OU1/GMFININPUT";
	/**
	 * Ids of the two messages stored once for the class: m1 has reference MLREF1, m2 has MLREF2.
	 */
	static long m1, m2;

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
		m1 = WebTestServer.addMessage("FININPUT", 'M', "MLREF1");
		m2 = WebTestServer.addMessage("FININPUT", 'M', "MLREF2");
	}

	@Test
	public void screensPageSortFilterAndSingleActions() throws Exception {
		for (String s : new String[] { "/ui/dojo/ml" + Q, "/ui/dojo/tl/OU1/CMFINCREATE", "/ui/dojo/ql/OU1" })
			assertEquals(s, 200, WebTestServer.get("user1", s).code);
		// The list page is JSON with an entry per message, plus a page-control header.
		Resp r = WebTestServer.call("user1", "GET", "/msglist" + Q + "/page", null, null);
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("\"msgid\":" + m2));
		assertNotNull(r.header("X-IBM-DNQ-PageControl"));
		// newest first, then a filter on the reference of the first message
		assertEquals(200, WebTestServer.post("user1", "/msglist" + Q + "/applysort", "application/json", "{\"sortBy\":\"msgid\",\"order\":\"desc\"}").code);
		assertEquals(200, WebTestServer.post("user1", "/msglist" + Q + "/applyfilter", "application/json", "{\"reference\":\"MLREF1\"}").code);
		// The stored filter and sort come back as the exact JSON that was posted, key order
		// included.
		assertEquals("{\"reference\":\"MLREF1\"}", WebTestServer.get("user1", "/msglist" + Q + "/fetchfilter").body);
		assertEquals("{\"sortBy\":\"msgid\",\"order\":\"desc\"}", WebTestServer.get("user1", "/msglist" + Q + "/fetchsort").body);
		r = WebTestServer.get("user1", "/msglist" + Q + "/page");
		// With the filter on MLREF1, only m1 is left.
		assertTrue(r.body, r.body.contains("\"msgid\":" + m1) && !r.body.contains("\"msgid\":" + m2));
		// Clearing the filter matters, because the other tests share user1's session and look for
		// their own messages in the page. The descending sort stays set.
		assertEquals(200, WebTestServer.post("user1", "/msglist" + Q + "/clearfilter", "application/json", "").code);
		// view and open answer the queue access link
		r = WebTestServer.post("user1", "/msgaction" + Q + "/sa/view/" + m1, null, null);
		// view answers a JSON redirect to the queue access view link, which puts INST before the
		// org unit and queue.
		assertEquals("{\"result\":\"redirect\",\"location\":\"/queacc/view/INST/OU1/GMFININPUT/" + m1 + "\"}", r.body);
		r = WebTestServer.post("user1", "/msgaction" + Q + "/sa/print/" + m1, null, null);
		assertEquals(r.body, 200, r.code);
		assertTrue(r.body, r.body.contains("printout") && r.body.contains("MLREF1"));
	}

	@Test
	public void batchAndCustomActions() throws Exception {
		// Two messages of type B, reached through queue id GBFININPUT. The batch action takes
		// repeated msgids form fields.
		long b1 = WebTestServer.addMessage("FININPUT", 'B', "MLBACK1"), b2 = WebTestServer.addMessage("FININPUT", 'B', "MLBACK2");
		Resp r = WebTestServer.post("user1", "/msgaction/OU1/GBFININPUT/ba/retryRouting", "application/x-www-form-urlencoded", "msgids=" + b1 + "&msgids=" + b2);
		assertEquals(r.body, 200, r.code);
		// The order of ids in drops is not fixed, so both orders are accepted.
		assertTrue(r.body, r.body.contains("\"drops\":[" + b1 + "," + b2 + "]") || r.body.contains("\"drops\":[" + b2 + "," + b1 + "]"));
		long e1 = WebTestServer.addMessage("FINEDIT", 'M', "MLEDIT1");
		r = WebTestServer.post("user1", "/msgaction/OU1/EMFINEDIT/act", "application/json",
			"{\"action\":\"custom.REPAIR\",\"msgids\":[" + e1 + "],\"comment\":\"please repair\"}");
		assertEquals(r.body, 200, r.code);
		assertTrue(r.body, r.body.contains("\"result\":\"ok\""));
	}

	@Test
	public void lockedMessageOffersBreakLockButNoUnlock() throws Exception {
		long m = WebTestServer.addMessage("FININPUT", 'M', "MLLOCK");
		// The lock is written directly into the table, as if admin held the message.
		WebTestServer.sql("update DNI.DNQE_MESSAGES set LOCKUSER='admin', LOCKTIME=CURRENT TIMESTAMP where ID=?", m);
		Resp r = WebTestServer.get("user1", "/msglist" + Q + "/page");
		// Cuts the page down to this message's entry, from its msgid to the next closing brace.
		String item = r.body.substring(r.body.indexOf("\"msgid\":" + m));
		item = item.substring(0, item.indexOf('}'));
		assertTrue(item, item.contains("breakLock") && item.contains("\"lockUser\":\"admin\""));
		r = WebTestServer.post("user1", "/msgaction" + Q + "/sa/unlock/" + m, null, null);
		// Unlocking another user's lock must fail, either with an HTTP error or with a user
		// message in the body.
		assertTrue(r.body, r.code >= 400 || r.body.contains("userMessages"));
	}

	@Test
	public void unlockBreakLockRedirectAndBatchUnlock() throws Exception {
		String e = "/msgaction/OU1/EMFINEDIT";
		long own = WebTestServer.addMessage("FINEDIT", 'M', "MLOWN"), other = WebTestServer.addMessage("FINEDIT", 'M', "MLOTHER");
		// own is locked by user1 and other by admin, so user1 can unlock the first but must break
		// the lock of the second.
		WebTestServer.sql("update DNI.DNQE_MESSAGES set LOCKUSER='user1', LOCKTIME=CURRENT TIMESTAMP where ID=?", own);
		WebTestServer.sql("update DNI.DNQE_MESSAGES set LOCKUSER='admin', LOCKTIME=CURRENT TIMESTAMP where ID=?", other);
		Resp r = WebTestServer.post("user1", e + "/sa/unlock/" + own, null, null);
		assertTrue(r.body, r.body.contains("DNQE5022I"));
		// breaking another user's lock takes the org unit's UNLOCK right, which clerk1 lacks
		assertTrue(WebTestServer.post("clerk1", e + "/sa/breakLock/" + other, null, null).code >= 400);
		r = WebTestServer.post("user1", e + "/sa/breakLock/" + other, null, null);
		assertTrue(r.body, r.body.contains("DNQE5023I"));
		r = WebTestServer.post("user1", e + "/sa/redirect/" + own, null, null);
		assertTrue(r.body, r.body.contains("\"drops\":[" + own + "]"));
		// other is locked again, now by user1, so that the batch unlock has a lock to release.
		WebTestServer.sql("update DNI.DNQE_MESSAGES set LOCKUSER='user1', LOCKTIME=CURRENT TIMESTAMP where ID=?", other);
		r = WebTestServer.post("user1", e + "/ba/unlock", "application/x-www-form-urlencoded", "msgids=" + other);
		assertTrue(r.body, r.body.contains("DNQE5035I"));
	}

	@Test
	public void badPathsAndMissingRights() throws Exception {
		// An org unit without a queue is too few path arguments, which gives 400.
		assertEquals(400, WebTestServer.get("user1", "/ui/dojo/ml/OU1").code);
		// %3C decodes to '<', a character the path check refuses.
		assertEquals(400, WebTestServer.get("user1", "/ui/dojo/ml/OU1/G%3CFININPUT").code);
		assertEquals(400, WebTestServer.post("user1", "/msgaction" + Q + "/sa/nosuch/" + m1, null, null).code);
		// view exists only as a single action (sa), not as a batch action (ba).
		assertEquals(400, WebTestServer.post("user1", "/msgaction" + Q + "/ba/view", "application/x-www-form-urlencoded", "msgids=" + m1).code);
		Resp r = WebTestServer.post("user1", "/msglist" + Q + "/applyfilter", "application/json", "{\"msgid\":\"x\"}");
		// A text msgid in a filter gives 500 with DNQE5039E, not 400.
		assertTrue(r.body, r.code == 500 && r.body.contains("DNQE5039E"));
		// a viewer has no right on this queue; nobody here may move or copy
		assertTrue(WebTestServer.get("viewer1", "/msglist" + Q + "/page").code >= 400);
		assertEquals(403, WebTestServer.get("user1", "/queuedata/moco/OU1").code);
		// The copy action (sat) takes the target queue before the message id.
		Resp c = WebTestServer.post("user1", "/msgaction" + Q + "/sat/copy/DMFINDISPLAY/" + m1, null, null);
		assertTrue(c.body, c.code >= 400 && c.body.contains("DNQD1050E"));
	}

	@Test
	public void sortOrderThatIsNoObjectIsASyntaxError() throws Exception {
		// A JSON array instead of an object must be refused with DNQE5073E; only the code in the
		// body is checked, not the status.
		Resp r = WebTestServer.post("user1", "/msglist" + Q + "/applysort", "application/json", "[\"msgid\"]");
		assertTrue(r.body, r.body.contains("DNQE5073E"));
	}
}
