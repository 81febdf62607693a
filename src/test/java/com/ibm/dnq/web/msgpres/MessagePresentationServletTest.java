/*
 * Walks opened messages through the /show presentation as user1. The queue access link opens and
 * locks a message, and each later post to /show/f, /show/t, /show/c or /show/h carries the page's
 * own fields plus one view or action button. The letter after /show/ follows the current view:
 * formed, flat text, context or history, as the checks on the form action show. Results are read
 * back from the database row: the lock user, the COMIBMDNI header, the payload and the routing
 * flag.
 */
package com.ibm.dnq.web.msgpres;

import static com.ibm.dnq.web.msgpres.QueueAccessServletTest.*;
import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: message presentation (/show) of an opened message: formed, flat, context and history views,
 * flat edit, comment, validate (a funds message through the funds user exits), submit, accept (with browser print), reject, save draft, save template, print,
 * quit; then its rules (message type kept, valid and RM-authorised message for submit, no open message,
 * another presentation session, a quit without state).
 */
public class MessagePresentationServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Before
	public void newSession() {
		// Each test starts without a session cookie, so presentation state from one test does not
		// reach the next.
		WebTestServer.newSession("user1");
	}

	/** Opens a new message of FINEDIT for user1 and returns the formed page. */
	static Resp open(long id) throws Exception {
		// Opening answers 302; the page is then fetched from /show with the same session cookie.
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id).code);
		Resp s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<form id=\"msgpf\" method=\"post\" action=\"/show/f\">"));
		return s;
	}

	@Test
	public void editCommentValidateAndSubmit() throws Exception {
		// FINEDIT checks the relationship management authorisation (RMA) of sender and receiver
		WebTestServer.sql("MERGE INTO DNI.DNQ_RMA KEY(OWN_BIC, COR_BIC, DIRECTION, SERVICE) VALUES ('BANKBEBB', 'BANKDEFF', 'S', 'swift.fin', '*', 'E')");
		long id = message("FINEDIT", "MPSUBMIT");
		Resp s = open(id);
		s = post("user1", "/show/f", fields(s.body, "msgpf.viewmode.flat", "Flat"));
		assertTrue(s.body, s.body.contains("action=\"/show/t\""));
		assertTrue(s.body, s.body.contains(":20:MPSUBMIT"));

		// an edit in the flat view, then a change of the message type, which the presentation refuses
		String flat = s.body.replace(":20:MPSUBMIT", ":20:MPSUBMIT2");
		// Changing I103 to I202 in block 2 changes the message type, which is refused with
		// DNQE6118E. The same edit without that change is accepted next.
		Resp refused = post("user1", "/show/t", fields(flat.replace("I103BANK", "I202BANK"), "msgpf.viewmode.context", "Context"));
		assertTrue(refused.body, refused.body.contains("DNQE6118E"));
		s = post("user1", "/show/t", fields(flat, "msgpf.viewmode.context", "Context"));
		assertTrue(s.body, s.body.contains("action=\"/show/c\""));

		// A comment is typed into the context view's empty textarea before validating, and it must
		// survive the round trip.
		s = post("user1", "/show/c", fields(s.body.replace("></textarea>", ">checked by user1</textarea>"), "msgpf.action.validate", "Validate"));
		assertTrue(s.body, s.body.contains("DNQE6103I"));
		assertTrue(s.body, s.body.contains(">checked by user1</textarea>"));

		s = post("user1", "/show/c", fields(s.body, "msgpf.viewmode.history", "History"));
		assertTrue(s.body, s.body.contains("<table class=\"history\">"));

		// A successful submit from the history view redirects to the queue's list screen.
		s = post("user1", "/show/h", fields(s.body, "msgpf.action.submit", "Submit"));
		assertEquals(s.body, 302, s.code);
		assertTrue(s.header("Location").endsWith("/ui/dojo/ml/OU1/EMFINEDIT"));
		// Submit releases the lock, writes the comment into the header and writes the flat edit
		// into the payload.
		assertNull(column(id, "LOCKUSER"));
		assertTrue(column(id, "COMIBMDNI"), column(id, "COMIBMDNI").contains("checked by user1"));
		assertTrue(column(id, "PAYLOAD").contains("MPSUBMIT2"));
	}

	@Test
	public void submitNeedsAValidMessageWithRMAuthorisation() throws Exception {
		// FIN is used as a format with the reference as its only argument. Here the receiver is
		// changed away from the one authorised in editCommentValidateAndSubmit.
		long id = message("FINEDIT", "MPNORMA", String.format(FIN, "MPNORMA").replace("BANKDEFFXXXX", "BANKNL2AXXXX"));
		Resp s = open(id);
		s = post("user1", "/show/f", fields(s.body, "msgpf.action.submit", "Submit"));
		assertEquals(200, s.code);
		// A refused submit stays on the page with status 200, shows both codes and keeps the lock.
		assertTrue(s.body, s.body.contains("DNQE6153I"));
		assertTrue(s.body, s.body.contains("DNQE6105E"));
		assertEquals("user1", column(id, "LOCKUSER"));
	}

	@Test
	public void quitUnlocksTheMessage() throws Exception {
		long id = message("FINEDIT", "MPQUIT");
		Resp s = open(id);
		assertEquals("user1", column(id, "LOCKUSER"));
		// Only the presentation session field and the Quit button are posted.
		s = post("user1", "/show/f", "wf.PresentationSession", input(s.body, "wf.PresentationSession"), "msgpf.action.quit", "Quit");
		assertEquals(s.body, 302, s.code);
		assertNull(column(id, "LOCKUSER"));
		// the state is gone: the page tells so
		s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<p id=\"problem\">NoMessageOpen</p>"));
		// a quit without state still leaves, to a link within the application only
		s = post("user1", "/show/c", "msgpf.action.quit", "Quit", "hiddenexitlink", "http://elsewhere/x");
		assertEquals(302, s.code);
		assertTrue(s.header("Location"), s.header("Location").endsWith("/queues"));
	}

	@Test
	public void anotherPresentationSessionIsRefused() throws Exception {
		long id = message("FINEDIT", "MPOTHER");
		Resp s = open(id);
		// A presentation session value the server never issued is refused, and the message stays
		// locked by user1.
		s = post("user1", "/show/f", "wf.PresentationSession", "stale@1@0", "msgpf.action.submit", "Submit");
		assertTrue(s.body, s.body.contains("<p id=\"problem\">OtherMessageOpened</p>"));
		assertEquals("user1", column(id, "LOCKUSER"));
	}

	@Test
	public void acceptWithBrowserPrintAndReject() throws Exception {
		// FINAUTH prints on accept (BrowserPrintActionList): the printout waits in the session for the list page
		long id = message("FINAUTH", "MPACCEPT");
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/AMFINAUTH/" + id).code);
		Resp s = post("user1", "/show/f", fields(WebTestServer.get("user1", "/show").body, "msgpf.action.accept", "Accept"));
		assertEquals(s.body, 302, s.code);
		// The header must record the accept, the print and the authorise function, in this order.
		assertTrue(column(id, "COMIBMDNI"), column(id, "COMIBMDNI").contains("<UserAction>ACCEPT</UserAction><Printed>True</Printed><Function>AUTHORIZE</Function>"));
		s = WebTestServer.get("user1", "/ui/dojo/ml/OU1/AMFINAUTH");
		assertTrue(s.body, s.body.contains("<pre id=\"printout\">") && s.body.contains("User Action: Accept"));
		// The printout is shown once: a second list page no longer carries it.
		assertFalse(WebTestServer.get("user1", "/ui/dojo/ml/OU1/AMFINAUTH").body.contains("printout"));

		id = message("FINAUTH", "MPREJECT");
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/AMFINAUTH/" + id).code);
		s = post("user1", "/show/f", fields(WebTestServer.get("user1", "/show").body, "msgpf.action.reject", "Reject"));
		assertEquals(s.body, 302, s.code);
		assertNull(column(id, "LOCKUSER"));
		assertTrue(column(id, "COMIBMDNI").contains("<UserAction>REJECT</UserAction>"));
	}

	@Test
	public void saveDraftAndSaveTemplateHandTheMessageToRouting() throws Exception {
		long id = message("FINEDIT", "MPDRAFT");
		// Save draft redirects and sets ROUTINGREQ to U.
		Resp s = post("user1", "/show/f", fields(open(id).body, "msgpf.action.draft", "Save draft"));
		assertEquals(s.body, 302, s.code);
		assertEquals("U", column(id, "ROUTINGREQ"));
		assertTrue(column(id, "COMIBMDNI").contains("<UserAction>SAVE</UserAction><Function>EDIT</Function>"));

		long tmpl = message("FINCREATE", "MPTMPL");
		// A message of type T, reached through queue id CTFINCREATE, is opened as a template.
		update(tmpl, "QUEUETYPE", "T");
		WebTestServer.get("user1", "/queacc/open/i/OU1/CTFINCREATE/" + tmpl);
		s = WebTestServer.get("user1", "/show");
		s = post("user1", "/show/f", fields(s.body, "msgpf.action.template", "Save template"));
		assertEquals(s.body, 302, s.code);
		assertTrue(column(tmpl, "COMIBMDNI"), column(tmpl, "COMIBMDNI").contains("<QueueType>TEMPLATE</QueueType><QueueName>FINCREATE</QueueName><UserAction>SAVE</UserAction>"));
	}

	@Test
	public void fundsMessageIsValidatedThroughTheFundsUserExits() throws Exception {
		// a setr.010 (DNIFUNDS) whose registration address indicator is false, which user exit 6 refuses;
		// posted from the formed view with an amount of more decimals than its currency (Amt/@Ccy) has
		long id = WebTestServer.addMessage("FINEDIT", 'M', "MPFUNDS");
		// The setr.010 XML comes from a test resource and replaces the FIN payload that addMessage
		// stored.
		String xml = new String(getClass().getResourceAsStream("/engine/setr010.xml").readAllBytes(), "UTF-8");
		// The FIN header is turned into a DNIFUNDS one by swapping domain, definition set and
		// message type as text.
		String hdr = WebTestServer.HEADER.replace("DNIFIN<", "DNIFUNDS<").replace("DNIFIN2010", "DNIFUNDS45").replace(">FIN103<", ">setr.010.001.03<");
		WebTestServer.sql("update DNI.DNQE_MESSAGES set MSGDOMAIN='DNIFUNDS', MSGTYPE='setr.010.001.03', COMIBMDNI=?, PAYLOAD=? where ID=?",
			hdr.getBytes("UTF-8"), xml.replace("<RegnAdrInd>true", "<RegnAdrInd>false").getBytes("UTF-8"), id);
		// The DNIFUNDS row supplies the order reference ORD1 that the formed page must show.
		WebTestServer.sql("insert into DNI.DNQE_ME_DNIFUNDS(ID,ORDERREFERENCE) values (?,?)", id, "ORD1");
		Resp s = open(id);
		assertTrue(s.body, s.body.contains("Edit setr.010.001.03 " + id + " - Formed") && s.body.contains("value=\"ORD1\""));
		// 100.25 becomes 100.255, three decimals where EUR has two, so validation reports
		// CurrencyAndAmount as well as UserExit6.
		s = post("user1", "/show/f", fields(s.body.replace("value=\"100.25\"", "value=\"100.255\""), "msgpf.action.validate", "Validate"));
		assertTrue(s.body, s.body.contains("DNQE6104I") && s.body.contains("code:'UserExit6'") && s.body.contains("code:'CurrencyAndAmount'"));
		s = post("user1", "/show/f", fields(s.body, "msgpf.viewmode.flat", "Flat"));
		// The flat view shows the XML HTML-escaped, with the amount as it was posted.
		assertTrue(s.body, s.body.contains("&lt;Document xmlns=&quot;urn:swift:xsd:setr.010.001.03&quot;&gt;")
			&& s.body.contains("&lt;Amt Ccy=&quot;EUR&quot;&gt;100.255&lt;/Amt&gt;"));
	}

	@Test
	public void printOfAViewedMessage() throws Exception {
		long id = message("FININPUT", "MPPRINT");
		// Opened with the view link instead of open, then printed by posting only the session
		// field and the Print button.
		assertEquals(302, WebTestServer.get("user1", "/queacc/view/i/OU1/GMFININPUT/" + id).code);
		Resp s = WebTestServer.get("user1", "/show");
		s = post("user1", "/show/c", "wf.PresentationSession", input(s.body, "wf.PresentationSession"), "msgpf.action.print", "Print");
		assertTrue(s.body, s.body.contains("<pre id=\"printout\">") && s.body.contains("MPPRINT"));
	}

	@Test
	public void aMessageWithoutPayloadIsSubmitted() throws Exception {
		long id = message("FINEDIT", "MPNOPAYL");
		// With an empty payload the message still opens, and submit must still redirect.
		update(id, "PAYLOAD", "");
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id).code);
		Resp s = WebTestServer.get("user1", "/show");
		s = post("user1", "/show/c", fields(s.body, "msgpf.action.submit", "Submit"));
		assertEquals(s.body, 302, s.code);
	}
}
