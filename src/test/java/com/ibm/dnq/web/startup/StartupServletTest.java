package com.ibm.dnq.web.startup;

import static org.junit.Assert.*;

import com.ibm.dnq.web.WebTestServer;

import com.ibm.dnq.queue.impl.QueueMessages;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.provider.RemoteProviderServer;

/** Job 1: the application starts from web.xml (StartupServlet): services, queue store, reference data, startup event; pages need a login. */
public class StartupServletTest {

	@BeforeClass
	public static void start() throws Exception {
		// a message in a queue the topology lacks: the queue store's scan at startup reports it
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'", "", "");
			Statement s = c.createStatement()) {
			s.execute("insert into DNI.DNQE_MESSAGES(STORETIME,OU,QUEUE,QUEUETYPE,ROUTINGREQ,MSGDOMAIN,MSGTYPE,LOCALADDRESS) "
				+ "values (CURRENT TIMESTAMP,'OU1','NOSUCHQ','M','A','DNIFIN','FIN103','BANKBEBBAXXX')");
		}
		WebTestServer.start();
	}

	@Test
	public void startupEventStored() throws Exception {
		List<String> events = null;
		for (int i = 0; i < 50; i++) {
			events = RemoteProviderServer.getRunning().getEvents();
			if (events.toString().contains("DNQE680")) break;
			Thread.sleep(100);
		}
		assertTrue(events.toString(), events.toString().contains("DNQE6800I"));
		// the starter handed the queue store its event recorder
		assertTrue(events.toString(), events.toString().contains(QueueMessages.QUEUE_NOT_CONFIGURED_2.getMessageCode(null).getCode()));
	}

	/** The engine got the currencies of the reference data; the queue store answers from its database. */
	@Test
	public void referenceDataAndQueueStoreInPlace() throws Exception {
		assertTrue(WebTestServer.get("user1", "/msglist/OU1/GMFININPUT/curr").body.contains("{\"isoCode\":\"KWD\"}"));
		assertTrue(WebTestServer.get("user1", "/queuedata/depth/OU1").body.contains("\"FINCREATE\":{\"total\":"));
	}

	@Test
	public void pagesNeedALogin() throws Exception {
		WebTestServer.Resp r = WebTestServer.get(null, "/queues");
		assertEquals(401, r.code);
		assertTrue(r.header("WWW-Authenticate").toLowerCase().startsWith("basic"));
	}
}
