package com.ibm.dnp.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	/** The queue store keeps the queue type as one character. */
	@Test
	public void queueTypeChars()
	{
		for (QueueType qt : QueueType.values()) assertEquals(qt, QueueType.get(qt.getTypeChar()));
		assertEquals(QueueType.TEMPLATE, QueueType.get('T'));
		assertNull(QueueType.get('X'));
	}

	/** Model objects for the same item are equal whatever class carries them. */
	@Test
	public void sameItemIsEqual()
	{
		OrgUnitMO ou = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID("OU1"));
		QueueID qid = ModelBuilder.ID.getQueueID("Q1", QueueType.MAIN, QueuePurpose.EDIT);
		QueueMO special = new QueueModelObject(ou, qid) { };
		QueueMO plain = ModelBuilder.MO.normalMO(special);
		assertEquals(QueueModelObject.class, plain.getClass());
		assertEquals(plain, special);
		assertTrue(special.equalsMO(plain));
	}
}
