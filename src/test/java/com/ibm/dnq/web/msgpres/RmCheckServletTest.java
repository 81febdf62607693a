/*
 * Checks the JSON answer of the RM check for the message open in user1's session. A correspondent
 * with a stored relationship passes. An unknown one fails without an error code. A malformed,
 * empty or short address fails with an error code. With no message open, the own BIC reads "?" and
 * an error code is set.
 */
package com.ibm.dnq.web.msgpres;

import static com.ibm.dnq.web.msgpres.QueueAccessServletTest.*;
import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: RM check of the open message against a correspondent (/rmcheck?raddr=...[&fincopy=...]). */
public class RmCheckServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void checksTheCorrespondentOfTheOpenMessage() throws Exception {
		// Stores the relationship from BANKBEBB to BANKDEFF that lets the first check pass; MERGE
		// keeps reruns from adding a duplicate row.
		WebTestServer.sql("MERGE INTO DNI.DNQ_RMA KEY(OWN_BIC, COR_BIC, DIRECTION, SERVICE) VALUES ('BANKBEBB', 'BANKDEFF', 'S', 'swift.fin', '*', 'E')");
		WebTestServer.newSession("user1");
		MessagePresentationServletTest.open(message("FINEDIT", "RMCHECK"));

		String ok = WebTestServer.get("user1", "/rmcheck?raddr=BANKDEFFXXX").body;
		assertEquals("{\"passed\":true,\"ownBic\":\"BANKBEBBAXXX\",\"corBic\":\"BANKDEFFXXX\"}", ok);
		String no = WebTestServer.get("user1", "/rmcheck?raddr=BANKNL2AXXX").body;
		assertTrue(no, no.startsWith("{\"passed\":false,"));
		assertFalse(no, no.contains("errorCode"));
		String bad = WebTestServer.get("user1", "/rmcheck?raddr=BANK-DEFF").body;
		assertTrue(bad, bad.startsWith("{\"passed\":false,") && bad.contains("\"errorCode\""));
		// an empty or short address has no BIC: invalid input, as on the MX branch
		for (String raddr : new String[] { "", "BANK" }) {
			WebTestServer.Resp r = WebTestServer.get("user1", "/rmcheck?raddr=" + raddr);
			assertEquals(r.body, 200, r.code);
			assertTrue(r.body, r.body.startsWith("{\"passed\":false,") && r.body.contains("\"errorCode\":\"DNQE6913E\""));
		}

		// A new session has no open message.
		WebTestServer.newSession("user1");
		String none = WebTestServer.get("user1", "/rmcheck?raddr=BANKDEFFXXX").body;
		assertTrue(none, none.startsWith("{\"passed\":false,\"ownBic\":\"?\"") && none.contains("\"errorCode\""));
	}
}
