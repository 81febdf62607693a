package com.ibm.dnp.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dnq.util.MerUtil;

import org.junit.Test;

public class ModelBuilderTest
{
	/** A queue ID goes into a request path as its string ID and comes back as the same ID. */
	@Test
	public void queueStringIdRoundTrip()
	{
		QueueID qid = ModelBuilder.ID.getQueueID("PAY_OUT.1", QueueType.TEMPLATE, QueuePurpose.DOUBLEAUTH);
		String sid = qid.toStringID();
		assertTrue(sid, MerUtil.SANITY_PATTERN.matcher(sid).matches());
		assertEquals(qid, ModelBuilder.SID.getQueueID(sid));
		assertEquals(ModelBuilder.ID.getQueueID("PAY_OUT.1", QueueType.MAIN, QueuePurpose.DOUBLEAUTH),
				ModelBuilder.ID.getQueueIDMain(qid));
	}

	@Test
	public void badStringIdsAreRejected()
	{
		for (String bad : new String[] { null, "EM", "XMQ1", "EXQ1", "EMa/b" }) {
			try {
				ModelBuilder.SID.getQueueID(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
				// ok
			}
		}
	}
}
