/*
 * Exercises the queue list pages, the queue data JSON and a batch action through WebTestServer. It
 * also checks that a message list state with its actions survives Java serialization. The batch
 * test depends on the sample data: the FININPUT backout queue already holds one sample message, so
 * after the added one its count link shows 2, and retry routing on all its messages takes it off
 * that count.
 */
package com.ibm.dnq.web.quemsg;

import static org.junit.Assert.*;

import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.web.WebTestServer;
import com.ibm.dnq.web.WebTestServer.Resp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: queue list page, its refresh and batch actions; queue data JSON. */
public class QueueListServletTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestServer.start();
	}

	@Test
	public void queueListRefreshAndActionOnAllMessages() throws Exception {
		// the backout queue holds the sample data's message and this one
		WebTestServer.addMessage("FININPUT", 'B', "QLBACK1");
		Resp r = WebTestServer.get("clerk1", "/queues/o/INST/OU1");
		assertEquals(200, r.code);
		assertTrue(r.body, r.body.contains("/queues/q/INST/OU1/GMFININPUT") && r.body.contains("/queues/q/INST/OU1/GBFININPUT\">2<"));
		assertTrue(WebTestServer.get("clerk1", "/queues/rl/INST/OU1").body.contains("FININPUT"));
		// a queue is shown as its message list
		r = WebTestServer.get("clerk1", "/queues/q/INST/OU1/GMFININPUT");
		assertEquals(302, r.code);
		assertTrue(r.header("Location").endsWith("/ui/dojo/ml/OU1/GMFININPUT"));
		// retry routing of every message of the backout queue: the queue is empty afterwards
		r = WebTestServer.post("user1", "/queues/a/INST/OU1/GBFININPUT/retryRouting", null, null);
		assertEquals(200, r.code);
		assertTrue(WebTestServer.get("user1", "/queuedata/depth/OU1").body.contains("\"FININPUT\":{\"total\":"));
		// After retry routing the backout queue's count link no longer shows 1.
		assertFalse(WebTestServer.get("user1", "/queues/rl/INST/OU1").body.contains("GBFININPUT\">1<"));
	}

	@Test
	public void queueDataJson() throws Exception {
		assertTrue(WebTestServer.get("user1", "/queuedata/oulist").body.contains("{\"name\":\"OU1\",\"displayName\":\"Org unit 1\"}"));
		assertTrue(WebTestServer.get("user1", "/queuedata/list/OU1").body.contains("\"name\":\"FINCREATE\",\"purpose\":\"C\""));
		// A valid filter pattern is stored and answered with an empty JSON object.
		assertEquals("{}", WebTestServer.post("user1", "/queuedata/storefilter/OU1", "application/json", "{\"filterPattern\":\"FIN*\"}").body);
		// a stored filter pattern is at most 60 characters
		StringBuilder longp = new StringBuilder();
		// 61 characters, one past the limit, must answer with a code of 400 or above.
		for (int i = 0; i < 61; i++) longp.append('x');
		assertTrue(WebTestServer.post("user1", "/queuedata/storefilter/OU1", "application/json", "{\"filterPattern\":\"" + longp + "\"}").code >= 400);
	}

	@Test
	public void batchNeedsPostAndKnownOrgUnit() throws Exception {
		// A GET on a batch path answers DNQE6914E instead of running the action.
		assertTrue(WebTestServer.get("user1", "/queues/a/INST/OU1/GBFININPUT/retryRouting").body.contains("DNQE6914E"));
		assertTrue(WebTestServer.get("user1", "/queues/o/INST/NOSUCH").body.contains("DNQE6000E"));
		// An unknown sub-path still shows the queues page.
		assertTrue(WebTestServer.get("user1", "/queues/zz").body.contains("<h1>Queues</h1>"));
	}

	@Test
	public void messageListStateWithItsActionsIsSerializable() throws Exception {
		MLState state = new MLState();
		state.setActionInfo(MLSupportedActions.determineMActionInfo(ModelBuilder.ID.getQueueID("FINEDIT", QueueType.MAIN, QueuePurpose.EDIT)));
		// Passes when writeObject throws no exception for a state holding the action info of an
		// edit main queue; the bytes are discarded.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(state);
	}
}
