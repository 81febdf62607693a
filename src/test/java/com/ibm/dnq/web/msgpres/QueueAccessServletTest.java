/*
 * Drives the queue access pages over HTTP through WebTestServer and checks both the responses and
 * the stored rows of DNI.DNQE_MESSAGES. The helpers store a message in the engine's XML form with
 * its detail row. They also read or set single columns over their own H2 connection, and rebuild
 * the form a browser would post from a returned page. Every test starts with fresh sessions for
 * its three users, so no message left open by an earlier test is still in a session.
 */
package com.ibm.dnq.web.msgpres;

import static org.junit.Assert.*;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 5: queue access (/queacc) as a logged-in user: view, open (lock), create, template, change local
 * address, next step, acknowledge; then its rules (no right, locked message, another message open, bad path).
 * The HTTP session (kept by a cookie) holds the open message between the calls.
 */
public class QueueAccessServletTest {

	/**
	 * %s is the reference of field 20; message(queue, ref) fills it with the same ref it writes
	 * into the detail row.
	 */
	static final String FIN = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n:20:%s\r\n:23B:CRED\r\n"
		+ ":32A:240502EUR100,00\r\n:50K:ORDERING\r\n:59:BENEFICIARY\r\n:71A:SHA\r\n-}";

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	/**
	 * Runs before each test, giving each user an empty session.
	 */
	@Before
	public void newSessions() {
		for (String user : new String[] { "user1", "clerk1", "viewer1" })
			WebTestServer.newSession(user);
	}

	/**
	 * A FIN 103 of OU1 in a main queue as the back end stores it: payload in the engine's XML form,
	 * with its detail row; returns its id.
	 */
	static long message(String queue, String ref) throws Exception {
		return message(queue, ref, String.format(FIN, ref));
	}

	/**
	 * The row comes first, from addMessage, which gives the id. Its payload is then replaced by
	 * the XML export of fin, so fin must be text that imports under definition set DNIFIN2010. The
	 * MERGE keyed on ID writes the detail row with ref as its last value, so a second call for the
	 * same id updates that row instead of adding one.
	 */
	static long message(String queue, String ref, String fin) throws Exception {
		long id = WebTestServer.addMessage(queue, 'M', ref);
		CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
		MessageValidator mv = mds.createMessageValidator(mds.getMessageDefSetSO("DNIFIN2010").getID(), ValidatorMode.BATCH);
		mv.getInternalApi().importMessage("SWIFTFIN", fin);
		update(id, "PAYLOAD", mv.getInternalApi().exportMessage("XML"));
		WebTestServer.sql("MERGE INTO DNI.DNQE_ME_DNIFIN KEY(ID) VALUES (?, NULL, 100, 'EUR', 'N', NULL, NULL, NULL, ?)", id, ref);
		return id;
	}

	static Connection db() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// each helper can open and close its own connection against the data the server writes.
		return DriverManager.getConnection("jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1", "", "");
	}

	/** Sets a column of a stored message (a BLOB column gets the text in UTF-8). */
	static void update(long id, String column, String value) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("update DNI.DNQE_MESSAGES set " + column + " = ? where ID = ?")) {
			// Only these two column names are written as UTF-8 bytes; any other column gets the
			// string as is.
			if ("PAYLOAD".equals(column) || "COMIBMDNI".equals(column)) ps.setBytes(1, value.getBytes(StandardCharsets.UTF_8));
			else ps.setString(1, value);
			ps.setLong(2, id);
			ps.executeUpdate();
		}
	}

	/** A column of a stored message as text. */
	static String column(long id, String column) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("select " + column + " from DNI.DNQE_MESSAGES where ID = ?")) {
			ps.setLong(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Null stands both for a missing row and for an SQL NULL, so assertNull(column(id,
				// "LOCKUSER")) passes for an unlocked message.
				if (!rs.next()) return null;
				// Every column is read as bytes and decoded as UTF-8, whether it holds a payload
				// or plain text.
				byte[] b = rs.getBytes(1);
				return b == null ? null : new String(b, StandardCharsets.UTF_8);
			}
		}
	}

	/** POSTs a form (name, value, name, value...). */
	static Resp post(String user, String path, String... nv) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Names and values are taken two at a time, so nv needs an even length, or nv[i + 1]
		// throws. For example ("a", "x y", "b", "1") gives a=x+y&b=1.
		for (int i = 0; i < nv.length; i += 2)
			sb.append(i > 0 ? "&" : "").append(URLEncoder.encode(nv[i], "UTF-8")).append('=').append(URLEncoder.encode(nv[i + 1], "UTF-8"));
		return WebTestServer.post(user, path, "application/x-www-form-urlencoded", sb.toString());
	}

	/**
	 * What a browser posts from a page: its text and hidden inputs and text areas, then the given
	 * name/value pairs (e.g. the button pressed).
	 */
	static String[] fields(String page, String... extra) {
		List<String> nv = new ArrayList<String>();
		// An input tag puts its attributes in group 1; a text area puts them in group 2 and its
		// content in group 3. DOTALL lets that content span lines, and the reluctant .*? stops at
		// the first closing tag.
		Matcher m = Pattern.compile("<input\\b([^>]*)>|<textarea\\b([^>]*)>(.*?)</textarea>", Pattern.DOTALL).matcher(page);
		while (m.find()) {
			String attrs = m.group(1) != null ? m.group(1) : m.group(2);
			String type = attr(attrs, "type");
			// Inputs other than text and hidden, such as buttons, are skipped, because a browser
			// sends only the pressed button; callers add it through extra. An input without a type
			// gets "" from attr and is skipped as well, while a text area is always taken.
			if (m.group(1) != null && !"text".equals(type) && !"hidden".equals(type)) continue;
			nv.add(attr(attrs, "name"));
			// Values arrive HTML-escaped in the page and are unescaped before posting, as a
			// browser would.
			nv.add(unescape(m.group(1) != null ? attr(attrs, "value") : m.group(3)));
		}
		// The extra pairs come after the page's fields, so a name present in both is posted twice.
		nv.addAll(Arrays.asList(extra));
		return nv.toArray(new String[0]);
	}

	private static String attr(String attrs, String name) {
		// The name goes into the pattern as is, and only a double-quoted value matches. The \b
		// keeps "type" from matching inside "subtype". A missing attribute gives "".
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
		return m.find() ? unescape(m.group(1)) : "";
	}

	private static String unescape(String s) {
		// &amp; is replaced last, so &amp;lt; becomes the text &lt; instead of being unescaped
		// twice into <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** The value of the named input of a page. */
	static String input(String page, String name) {
		// Takes the first value="..." after the first name="..." it finds, so the value attribute
		// must follow the name in the tag. A missing name fails the assertion and shows the whole
		// page.
		int i = page.indexOf("name=\"" + name + "\"");
		assertTrue(name + " in " + page, i >= 0);
		int v = page.indexOf("value=\"", i) + 7;
		return page.substring(v, page.indexOf('"', v));
	}

	@Test
	public void viewThenOpenLocksTheMessage() throws Exception {
		long id = message("FINEDIT", "QAVIEW");
		Resp r = WebTestServer.get("user1", "/queacc/view/i/OU1/EMFINEDIT/" + id);
		assertEquals(302, r.code);
		assertTrue(r.header("Location").endsWith("/show"));
		Resp s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<h1 id=\"title\">View FIN103 " + id + "</h1>"));
		assertTrue(s.body.contains("name=\"msgpf.action.quit\""));
		assertFalse(s.body.contains("msgpf.action.submit"));
		// Viewing takes no lock.
		assertNull(column(id, "LOCKUSER"));

		// In the same session, opening the viewed message switches to editing and locks it.
		r = WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id);
		assertEquals(302, r.code);
		s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<h1 id=\"title\">Edit FIN103 " + id + "</h1>"));
		assertTrue(s.body.contains("name=\"msgpf.action.submit\""));
		// QAVIEW, the field 20 reference, is now an editable input value.
		assertTrue(s.body.contains("value=\"QAVIEW\""));
		assertEquals("user1", column(id, "LOCKUSER"));
	}

	@Test
	public void createFromScratchAndFromTemplate() throws Exception {
		// The path gives the definition set, local address and type of the new message.
		Resp r = WebTestServer.get("user1", "/queacc/create/i/OU1/CMFINCREATE/DNIFIN2010/LA1/FIN103");
		assertEquals(r.body, 302, r.code);
		Resp s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("name=\"msgpf.action.submit\""));
		assertTrue(s.body, s.body.contains("wf.InstanceID.pitch"));
		// Quits the new message, passing the page's presentation session value as the form would.
		post("user1", "/show/f", "msgpf.action.quit", "Quit", "wf.PresentationSession", input(s.body, "wf.PresentationSession"));

		long tmpl = message("FINCREATE", "TMPL1");
		// Turns the stored message into a template row of the queue.
		update(tmpl, "QUEUETYPE", "T");
		// straight on to /show, or first a note (e.g. the template moved to the OU's current definition set)
		r = WebTestServer.get("user1", "/queacc/tmpl/i/OU1/CMFINCREATE/" + tmpl);
		// Either answer is accepted, because a note page may come before /show.
		assertTrue(r.body, r.code == 302 || r.body.contains("<a id=\"nextlink\" href=\"/show\">"));
		s = WebTestServer.get("user1", "/show");
		// Posts the page back with the context view button.
		s = post("user1", "/show/f", fields(s.body, "msgpf.viewmode.context", "Context"));
		assertTrue(s.body, s.body.contains("created from template " + tmpl));
		// Creating from a template leaves the template itself unlocked.
		assertNull(column(tmpl, "LOCKUSER"));
	}

	@Test
	public void changeLocalAddressOffersTheAddressesAndRoutes() throws Exception {
		long id = message("FINEDIT", "QALADDR");
		assertEquals(302, WebTestServer.get("user1", "/queacc/chLAddr/i/OU1/EMFINEDIT/" + id).code);
		Resp s = WebTestServer.get("user1", "/show");
		assertTrue(s.body, s.body.contains("<select name=\"wf.NewLocalAddress\">"));
		assertTrue(s.body, s.body.contains("<option value=\"LA1\" selected>"));
		assertTrue(s.body, s.body.contains("name=\"msgpf.action.chLAddr\""));
		// fields collects only inputs and text areas, not the select, so the chosen address LA1 is
		// added as an extra pair together with the pressed button.
		s = post("user1", "/show/f", fields(s.body, "wf.NewLocalAddress", "LA1", "msgpf.action.chLAddr", "Change local address"));
		assertEquals(s.body, 302, s.code);
		// The change is stored in COMIBMDNI as a user action, with the address of LA1 as its
		// information.
		assertTrue(column(id, "COMIBMDNI").contains("<UserAction>CHANGELOCALADDR</UserAction><UserActionInformation>BANKBEBBAXXX</UserActionInformation>"));
	}

	@Test
	public void anotherOpenMessageIsAcknowledgedBeforeItIsReplaced() throws Exception {
		long a = message("FINEDIT", "QAACKA");
		long b = message("FINEDIT", "QAACKB");
		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + a).code);
		Resp r = WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + b);
		// With a still open, opening b answers 200 with a note page instead of redirecting, and b
		// stays unlocked until the note is acknowledged.
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("OtherMessageIsOpen"));
		assertTrue(r.body, r.body.contains("DNQE6139I"));
		// The acknowledge link is an anchor, so its href is rewritten into name/value form to
		// reuse input.
		String ack = input(r.body.replace("id=\"nextlink\" href=", "name=\"nextlink\" value="), "nextlink");
		assertEquals("/queacc/ack/open/OU1/EMFINEDIT/" + b, ack);
		assertNull(column(b, "LOCKUSER"));

		// Following the link releases a and locks b for the same user.
		r = WebTestServer.get("user1", ack);
		assertEquals(r.body, 302, r.code);
		assertNull(column(a, "LOCKUSER"));
		assertEquals("user1", column(b, "LOCKUSER"));
	}

	@Test
	public void noRightLockedMessageAndBadPathEndOnTheExitPage() throws Exception {
		long id = message("FINEDIT", "QARULES");
		// viewer1 gets the exit page with DNQE6130E and a link back to the queue list.
		Resp r = WebTestServer.get("viewer1", "/queacc/view/i/OU1/EMFINEDIT/" + id);
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("DNQE6130E"));
		assertTrue(r.body, r.body.contains("id=\"exitlink\" href=\"/queues\""));

		assertEquals(302, WebTestServer.get("user1", "/queacc/open/i/OU1/EMFINEDIT/" + id).code);
		// A message locked by user1 sends clerk1 to an exit page linking to the queue's message
		// list, and the lock stays with user1.
		r = WebTestServer.get("clerk1", "/queacc/open/i/OU1/EMFINEDIT/" + id);
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("id=\"exitlink\" href=\"/ui/dojo/ml/OU1/EMFINEDIT\""));
		assertEquals("user1", column(id, "LOCKUSER"));

		// A non-numeric id is a bad path and exits to the queue list.
		r = WebTestServer.get("clerk1", "/queacc/open/i/OU1/EMFINEDIT/x" + id);
		assertTrue(r.body, r.body.contains("id=\"exitlink\" href=\"/queues\""));
		// clerk1 has no open message in its session, so the next step answers DNQE6132E.
		r = WebTestServer.get("clerk1", "/queacc/next/" + id + "/form");
		assertTrue(r.body, r.body.contains("DNQE6132E"));
	}

	@Test
	public void aTemplateNoLongerInTheQueueEndsOnTheExitPage() throws Exception {
		// No stored row has this id.
		Resp r = WebTestServer.get("user1", "/queacc/tmpl/i/OU1/CMFINCREATE/999999");
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("DNQE6113E"));
	}

	@Test
	public void changeLocalAddressOfAnUnparsableMessageGoesToItsEditor() throws Exception {
		long id = message("FINEDIT", "QALAUNP");
		// Only the stored type changes; the payload stays parsable, yet the request still ends in
		// a redirect.
		update(id, "MSGTYPE", "DNIUNPARSABLE");
		Resp r = WebTestServer.get("user1", "/queacc/chLAddr/i/OU1/EMFINEDIT/" + id);
		assertEquals(r.body, 302, r.code);
	}
}
