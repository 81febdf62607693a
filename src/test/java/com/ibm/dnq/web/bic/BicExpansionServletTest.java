/*
 * Calls the /bic servlet of the shared test server as user1 and checks the JSON it builds from the
 * sample reference data. A BIC with a branch gives the institution and address, a bare BIC8 gives
 * its branch list, and an unknown or absent BIC gives an empty body.
 */
package com.ibm.dnq.web.bic;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: BIC expansion JSON (/bic?BIC=...&BRANCH=...) from the reference data. */
public class BicExpansionServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void bankAddressOfABicAndTheBranchesOfABic8() throws Exception {
		// The BIC is sent in lower case and is still expected to find the bank.
		String one = WebTestServer.get("user1", "/bic?BIC=bankbebb&BRANCH=XXX").body;
		assertTrue(one, one.startsWith("{\"Result\":{\"inst\":\"SAMPLE BANK BELGIUM\""));
		assertTrue(one, one.contains("\"adr1\":\"RUE DE LA LOI 1\""));

		String list = WebTestServer.get("user1", "/bic?BIC=BANKBEBB").body;
		assertTrue(list, list.startsWith("{\"blst\":["));
		assertTrue(list, list.contains("ANTWERP BRANCH") && list.contains("HEAD OFFICE"));
	}

	@Test
	public void unknownOrMissingBicGivesNoAddress() throws Exception {
		assertEquals("", WebTestServer.get("user1", "/bic?BIC=NOSUCHBK&BRANCH=XXX").body);
		assertEquals("", WebTestServer.get("user1", "/bic").body);
	}
}
