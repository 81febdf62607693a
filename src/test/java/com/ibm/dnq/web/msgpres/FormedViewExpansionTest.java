package com.ibm.dnq.web.msgpres;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6, formed view: a BIC field (here the receiver's address) is shown with its expansion area,
 * filled with the bank address from the reference data and bound to the field's input.
 */
public class FormedViewExpansionTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void bicFieldShowsTheBankAddress() throws Exception {
		WebTestServer.newSession("user1");
		long id = QueueAccessServletTest.message("FINEDIT", "QAEXPAND");
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id).code);
		String page = WebTestServer.get("user1", "/show").body;
		int input = page.indexOf("value=\"BANKDEFFXXXX\"");
		assertTrue(page, input > 0);
		String name = page.substring(page.lastIndexOf("name=\"", input) + 6, page.indexOf('"', page.lastIndexOf("name=\"", input) + 6));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<div class=\"xa\" id='(xa\\d+)'>SAMPLE BANK GERMANY\n").matcher(page);
		assertTrue(page, m.find(input));
		assertTrue(page, page.contains("qEE('" + name + "','" + m.group(1) + "',1,\".\");"));
	}
}
