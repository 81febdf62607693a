/*
 * Runs the web application once per JVM in an embedded Jetty on localhost, and gives tests helpers
 * to seed the in-memory H2 database and to make HTTP calls. start must run before any call: it
 * sets the dnq.db system properties before the server starts, and it records the port that call
 * uses. Later start calls return at once. addMessage and sql open their own connections to the
 * same named in-memory database, which DB_CLOSE_DELAY=-1 keeps alive between connections. call
 * sends BASIC credentials derived from the user name, replays and records that user's session
 * cookie in COOKIES, and gathers status, headers and body into a Resp.
 */
package com.ibm.dnq.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Test support: the web application (src/main/webapp with its web.xml and jetty-env.xml) in an
 * embedded Jetty on localhost, one per test JVM, on an in-memory H2 database; HTTP calls as a
 * logged-in user (BASIC).
 */
public final class WebTestServer {
	/**
	 * Null until start has run; it doubles as the started flag, so the server is built at most
	 * once per JVM.
	 */
	private static Server server;
	/**
	 * The port the connector actually bound, since start asks for port 0; call builds every URL
	 * with it.
	 */
	private static int port;
	/** Session cookie of each user, so that one user's calls share a session as in a browser. */
	private static final Map<String, String> COOKIES = new java.util.HashMap<String, String>();

	/** One response: status, body, headers. */
	public static final class Resp {
		public int code;
		public String body;
		public Map<String, List<String>> headers;

		/**
		 * Names are matched ignoring case, and only the first value is returned. HttpURLConnection
		 * lists the status line under a null key, which equalsIgnoreCase simply rejects.
		 */
		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet())
				if (name.equalsIgnoreCase(e.getKey())) return e.getValue().get(0);
			return null;
		}
	}

	/**
	 * Synchronized together with the null check, so that test classes starting at the same time
	 * still share one server.
	 */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		// An empty database user, which matches the empty user and password that addMessage and
		// sql connect with.
		System.setProperty("dnq.db.user", "");
		// H2 runs the INIT scripts, schema then sample data, on connections made with this URL.
		// The escaped semicolon separates the two RUNSCRIPT commands inside the URL setting.
		// DB_CLOSE_DELAY=-1 keeps the data for the whole JVM.
		System.setProperty("dnq.db.url", "jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'\\;RUNSCRIPT FROM 'classpath:sql/dnq-sample-data.sql'");
		System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
		server = new Server();
		ServerConnector conn = new ServerConnector(server);
		conn.setHost("localhost");
		// Port 0 lets the system pick a free port; the real one is read back after the server
		// starts.
		conn.setPort(0);
		server.addConnector(conn);
		// The webapp directory is resolved against the basedir system property, or against the
		// working directory when that property is not set.
		WebAppContext wac = new WebAppContext(new File(System.getProperty("basedir", "."), "src/main/webapp").getAbsolutePath(), "/");
		// Parent-first class loading, so the web application uses the classes of the test
		// classpath.
		wac.setParentLoaderPriority(true);
		// The WebInf, WebXml and JettyWebXml configurations read WEB-INF and web.xml; Env and Plus
		// read jetty-env.xml and set up its JNDI entries.
		wac.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration() });
		// Registers the Jasper initializer so that JSPs can be compiled. The
		// ServletContainerInitializersStarter bean added below runs it, and Jasper gets its
		// instances through the InstanceManager attribute.
		wac.setAttribute("org.eclipse.jetty.containerInitializers",
			Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		wac.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		wac.addBean(new ServletContainerInitializersStarter(wac), true);
		// A servlet or filter that fails on startup makes server.start throw, instead of leaving a
		// half-started context.
		wac.setThrowUnavailableOnStartupException(true);
		server.setHandler(wac);
		server.start();
		// Read only after server.start, once the connector has bound.
		port = conn.getLocalPort();
	}

	/** The header (COMIBMDNI column) of a FIN message of OU1. */
	public static final String HEADER = "<Root><MQRFH2><ComIbmDni><OU>OU1</OU><MsgStandardInfo><Domain>DNIFIN</Domain>"
		+ "<DefinitionSet>DNIFIN2010</DefinitionSet><Type>FIN103</Type></MsgStandardInfo><Dnq/></ComIbmDni></MQRFH2><Environment><ComIbmDni><Dnq><Properties/></Dnq></ComIbmDni></Environment></Root>";

	/** Stores a FIN 103 with header and reference in a queue of OU1 (as the back end would); returns its id. */
	public static long addMessage(String queue, char qtype, String ref) throws Exception {
		// A minimal FIN 103 whose field 20 carries ref.
		String fin = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\n:20:" + ref
			+ "\n:23B:CRED\n:32A:240502EUR100,00\n:50K:ORDERING\n:59:BENEFICIARY\n:71A:SHA\n-}";
		// Same database name as the URL set in start, but without INIT, so the scripts are not run
		// again on the data the server already loaded.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1", "", "");
			java.sql.PreparedStatement ps = c.prepareStatement("insert into DNI.DNQE_MESSAGES(STORETIME,OU,QUEUE,QUEUETYPE,ROUTINGREQ,"
				+ "MSGDOMAIN,MSGTYPE,LOCALADDRESS,REMOTEADDRESS,DIRECTION,POSSIBLEDUPLICATE,MQHEADERENC,COMIBMDNI,PAYLOAD) "
				+ "values (CURRENT TIMESTAMP,'OU1',?,?,'A','DNIFIN','FIN103','BANKBEBBAXXX','BANKDEFFXXXX','S','N',273,?,?)",
				java.sql.Statement.RETURN_GENERATED_KEYS)) {
			ps.setString(1, queue);
			ps.setString(2, String.valueOf(qtype));
			// Every stored message gets the same OU1 FIN header as UTF-8 bytes in COMIBMDNI.
			ps.setBytes(3, HEADER.getBytes(StandardCharsets.UTF_8));
			// the store keeps the engine's XML form of a message
			com.ibm.dni.msgval.MessageEditingAndValidationApi api = com.ibm.dnp.util.services.ServiceRegistry.getStandalone()
				.getService(com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService.class)
				.createMessageValidator(com.ibm.dnp.util.model.ModelBuilder.ID.getMessageDefSetID("DNIFIN2010"),
					com.ibm.dni.msgstds.ibmapi.ValidatorMode.BATCH).getInternalApi();
			// The engine imports the SWIFT text with CRLF line ends, and its XML export becomes
			// the PAYLOAD bytes.
			api.importMessage("SWIFTFIN", fin.replace("\n", "\r\n"));
			ps.setBytes(4, api.exportMessage("XML").getBytes(StandardCharsets.UTF_8));
			ps.executeUpdate();
			long id;
			try (java.sql.ResultSet rs = ps.getGeneratedKeys()) {
				// Reads the generated ID of the single inserted row; it keys the DNIFIN row below.
				rs.next();
				id = rs.getLong(1);
			}
			// The per-domain row repeats the value date, amount and currency of the FIN text, and
			// stores the reference in APPLREFERENCE.
			try (java.sql.PreparedStatement ps2 = c.prepareStatement("insert into DNI.DNQE_ME_DNIFIN(ID,VALUEDATE,AMOUNT,CURRENCY,PRIORITY,APPLREFERENCE) "
				+ "values (?,DATE '2024-05-02',100,'EUR','N',?)")) {
				ps2.setLong(1, id);
				ps2.setString(2, ref);
				ps2.executeUpdate();
			}
			return id;
		}
	}

	/** Runs SQL on the application's database, with the values of its ? parameters. */
	public static void sql(String stmt, Object... args) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1", "", "");
			java.sql.PreparedStatement ps = c.prepareStatement(stmt)) {
			// JDBC parameters are 1-based, so args[i] fills the (i+1)-th ?.
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.execute();
		}
	}

	/** Drops the session cookie of a user: the next call starts a new HTTP session. */
	public static void newSession(String user) {
		COOKIES.remove(user);
	}

	public static Resp get(String user, String path) throws Exception {
		return call(user, "GET", path, null, null);
	}

	public static Resp post(String user, String path, String ctype, String body) throws Exception {
		return call(user, "POST", path, ctype, body);
	}

	public static Resp call(String user, String method, String path, String ctype, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// Redirects come back as they are, so tests can check a 302 status and its Location
		// header.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// A null user sends no Authorization header. Otherwise the password is the user name
		// followed by pw.
		if (user != null)
			c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + user + "pw").getBytes(StandardCharsets.UTF_8)));
		// A null user never has a cookie stored (see below), so an anonymous call never carries
		// one.
		if (COOKIES.containsKey(user))
			c.setRequestProperty("Cookie", COOKIES.get(user));
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", ctype);
			try (OutputStream os = c.getOutputStream()) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		Resp r = new Resp();
		r.code = c.getResponseCode();
		r.headers = c.getHeaderFields();
		String sc = r.header("Set-Cookie");
		if (sc != null && user != null)
			COOKIES.put(user, sc.split(";")[0]);
		// HttpURLConnection throws from getInputStream on 4xx and 5xx, so error bodies come from
		// getErrorStream, which can return null.
		InputStream in = r.code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bo);
			in.close();
		}
		// A response without a body gives an empty string, never null.
		r.body = bo.toString("UTF-8");
		return r;
	}
}
