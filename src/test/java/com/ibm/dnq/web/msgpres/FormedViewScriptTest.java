package com.ibm.dnq.web.msgpres;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Formed view: the page loads js/msgpres.js ahead of the generated form, and the script defines
 * every function the form's links, handlers and inline scripts call.
 */
public class FormedViewScriptTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void scriptDefinesWhatTheFormCalls() throws Exception {
		WebTestServer.newSession("user1");
		Resp s = MessagePresentationServletTest.open(QueueAccessServletTest.message("FINEDIT", "MPSCRIPT"));
		// validated with a bad currency, so that the form also shows a notice
		s = QueueAccessServletTest.post("user1", "/show/f",
			QueueAccessServletTest.fields(s.body.replace("value=\"EUR\"", "value=\"XX1\""), "msgpf.action.validate", "Validate"));
		int src = s.body.indexOf("<script src=\"/js/msgpres.js\"></script>");
		assertTrue(s.body, src > 0 && src < s.body.indexOf("<div class=\"formed\">"));
		Resp js = WebTestServer.get("user1", "/js/msgpres.js");
		assertEquals(200, js.code);

		Set<String> called = new TreeSet<String>();
		Matcher m = Pattern.compile("(?:javascript:|\\son\\w+=\"|^)(\\w+)\\(", Pattern.MULTILINE).matcher(s.body);
		while (m.find()) called.add(m.group(1));
		assertTrue(called.toString(), called.containsAll(Arrays.asList("dnqSwapState", "qOP", "qEE", "verifyOccNum", "dnqShowNotice", "dnqEnableValidation")));
		for (String f : called) assertTrue(f, js.body.contains("function " + f + "("));
	}
}
