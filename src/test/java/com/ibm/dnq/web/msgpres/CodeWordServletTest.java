/*
 * Opens a FINEDIT message through MessagePresentationServletTest.open, then takes the form
 * instance id and a field reference id out of the formed page. With those it asks /cw/json for the
 * field's code words. The answer must have rc 0 and an EUR entry, rc -100 for an unknown form
 * instance, and rc 302 once the session cookie is dropped.
 */
package com.ibm.dnq.web.msgpres;

import static com.ibm.dnq.web.msgpres.QueueAccessServletTest.*;
import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: code words of a field of the open message's form (/cw/{fmt}/{refid}/{form instance}). */
public class CodeWordServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void codeWordsOfTheCurrencyField() throws Exception {
		WebTestServer.newSession("user1");
		Resp s = MessagePresentationServletTest.open(message("FINEDIT", "CWLOOKUP"));
		String inst = input(s.body, "wf.InstanceID.pitch");
		// The first qOP handler of a cws_ element carries the field's reference id as its third
		// argument, captured in group 1.
		Matcher m = Pattern.compile("qOP\\(event,'cws_\\w+','(\\w+)'").matcher(s.body);
		assertTrue(s.body, m.find());

		Resp r = WebTestServer.get("user1", "/cw/json/" + m.group(1) + "/" + inst);
		// The JSON is served as text/plain.
		assertTrue(r.header("Content-Type"), r.header("Content-Type").startsWith("text/plain"));
		assertTrue(r.body, r.body.startsWith("{\"rc\":0,\"cw\":[[\""));
		assertTrue(r.body, r.body.contains("[\"EUR\""));
		// a form instance the session does not know, and no session at all
		assertEquals("{\"rc\":-100}", WebTestServer.get("user1", "/cw/json/" + m.group(1) + "/stale.1").body);
		WebTestServer.newSession("user1");
		// After newSession the call carries no cookie, so the instance from the old session is not
		// found and rc is 302.
		assertEquals("{\"rc\":302}", WebTestServer.get("user1", "/cw/json/" + m.group(1) + "/" + inst).body);
	}
}
