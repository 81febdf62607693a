/*
 * Starts the standalone registry's QueueService once per class against an in-memory H2 database
 * built from the shipped schema. The database holds rights rows for one user in org unit TOU, and
 * a stray message row on a queue the six-queue topology list never names. Each test gets an
 * organizer for a user through Filter and adds draft messages with add. The tests then exercise
 * locking, paged listing, rights marking, queue counts, finding, header-action batches, validation
 * and topology reload. Events the service records are collected in EVENTS. All tests share one
 * database, so those that count messages use a queue of their own or compare counts before and
 * after.
 */
package com.ibm.dnq.queue.impl;

import static org.junit.Assert.*;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.util.model.*;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.queue.*;
import com.ibm.dnq.queue.util.jdbc.DB2DnqMessageKeyHolder;
import com.ibm.dnq.queue.util.jdbc.SqlTemplate;
import com.ibm.dnq.queue.util.jdbc.TransactionStrategy;
import com.ibm.dnq.security.*;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;
import com.ibm.dnq.util.RoutingStatus;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.*;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The queue store jobs against H2 (shipped schema) through the registry's QueueService.
 */
public class QueueServiceTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database for the JVM's lifetime, so the schema loaded
	 * in start survives between connections; MODE=DB2 lets DB2-style SQL run on H2.
	 */
	static final String URL = "jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1";
	/**
	 * All queues and organizers belong to this one org unit, matching the TOU rows of the rights
	 * tables.
	 */
	static final OrgUnitMO OU = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID("TOU"));
	/**
	 * Topology handed out by the list provider; each call returns a copy, so later additions only
	 * show once the service reloads its cached list.
	 */
	static final List<QueueMO> QUEUES = new ArrayList<QueueMO>();
	/**
	 * One entry per recorded event, as org unit name, a colon and the message code.
	 */
	static final List<String> EVENTS = new ArrayList<String>();
	static JdbcDataSource ds;
	static QueueService qs;

	/**
	 * Main queue of the given purpose, as the topology lists it; drafts gives the draft queue of
	 * the same name.
	 */
	static QueueMO queue(String name, QueuePurpose p) {
		return ModelBuilder.MO.getQueueMO(OU, ModelBuilder.ID.getQueueID(name, QueueType.MAIN, p));
	}

	/** The draft queue of a create queue: where new messages are kept. */
	static QueueMO drafts(String name) {
		return ModelBuilder.MO.getQueueMO(OU, ModelBuilder.ID.getQueueID(name, QueueType.DRAFT, QueuePurpose.CREATE));
	}

	/**
	 * Runs the statements in order on one connection and closes it; an exception stops the
	 * remaining statements.
	 */
	static void sql(String... stmts) throws Exception {
		try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
			for (String q : stmts)
				s.execute(q);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ds = new JdbcDataSource();
		ds.setURL(URL);
		// Role R9 in TOU grants FIN103, local address BANKBEBBXXX and the five listed queues; the
		// last row puts a message on GHOSTQ, which QUEUES never lists.
		sql("RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'",
			// rights of alice in TOU: FIN 103 on any queue with local address BANKBEBBXXX
			"insert into DNI.DNI_USER_RESOLVED values ('alice','TOU','R9')",
			"insert into DNI.DNI_ROLE_RESOLVED values ('TOU','R9','DnqERMessageRightsDNIFIN','ALL','FIN103',null)",
			"insert into DNI.DNI_ROLE_RESOLVED values ('TOU','R9','DnqERLocalAddress','ALL','Address','BANKBEBBXXX')",
			"insert into DNI.DNI_ROLE_RESOLVED select 'TOU','R9','DnqERQueue',X,null,null from (values 'LISTQ','ACCQ','BATCHQ','FINDQ','RIGHTSQ') T(X)",
			// a queue in the database that no topology knows
			"insert into DNI.DNQE_MESSAGES(STORETIME,OU,QUEUE,QUEUETYPE,ROUTINGREQ,MSGDOMAIN,MSGTYPE,LOCALADDRESS) "
				+ "values (CURRENT TIMESTAMP,'TOU','GHOSTQ','M','A','DNIFIN','FIN103','BANKBEBBXXX')");
		for (String n : new String[] { "LISTQ", "ACCQ", "BATCHQ", "FINDQ", "RIGHTSQ" })
			QUEUES.add(queue(n, QueuePurpose.CREATE));
		// HIDDENQ is in the topology but refused by Filter, so the service knows it while users
		// cannot open it.
		QUEUES.add(queue("HIDDENQ", QueuePurpose.CREATE));
		qs = ServiceRegistry.getStandalone().getService(QueueService.class);
		// The recorder is registered before the backend is provided; startReportsUnchartedQueue
		// expects the GHOSTQ event to be in EVENTS by then.
		qs.provideEventRecorder(new EventRecorder() {
			public void recordEvent(OrgUnitID org, LocMessage msg) {
				// an org unit the topology lacks comes as null (the starter stores its event at SYSOU)
				EVENTS.add((org != null ? org.getName() : "SYSOU") + ":" + msg.getMessageConst().getMessageCode(null).getCode());
			}
		});
		qs.provideBackendInfo(ds, "DNI", new QueueListProvider() {
			public List<QueueMO> getQueueList() {
				return new ArrayList<QueueMO>(QUEUES);
			}
		});
	}

	/**
	 * The default filter checks message rights against the rights tables (CHECK_RIGHTS).
	 */
	static QcOrganizer org(String user) throws LocException {
		return qs.getOrganizer(new Filter(user), OU);
	}

	/**
	 * Adds a message to the draft queue of qname with routing not required and fixed test values;
	 * the payload embeds ref, and the id the queue assigns is returned.
	 */
	static MessageID add(QcOrganizer org, String qname, String type, String laddr, String ref, String amount) throws LocException {
		QcQueue q = org.getQueue(drafts(qname), Action.USE);
		MessageModifier m = org.newMessage(ModelBuilder.MO.getMessageMO(q, MessageID.NEW_MESSAGE,
				ModelBuilder.MO.getMessageDomainMO(ModelBuilder.ID.getMessageDomainID("DNIFIN")),
				ModelBuilder.ID.getMessageTypeID(type), ModelBuilder.ID.getMessageAddressID(laddr)));
		m.setRoutingRequired(RoutingStatus.NONE);
		m.setPayload("{4::20:" + ref + "-}");
		m.setApplicationReference(ref);
		m.setAmount(new BigDecimal(amount));
		m.setCurrency("EUR");
		m.setDescription("desc " + ref);
		m.setWorkFolder("<ComIbmDni/>");
		m.setRemoteAddress("BANKDEFFXXX");
		return q.addMessage(m, Action.USE);
	}

	@Test
	public void startReportsUnchartedQueue() {
		// Expected for the GHOSTQ row inserted in start.
		assertTrue(EVENTS.toString(), EVENTS.contains("TOU:" + QueueMessages.QUEUE_NOT_CONFIGURED_2.getMessageCode(null).getCode()));
	}

	@Test
	public void addPeekLockUpdateAndUnlock() throws Exception {
		QcOrganizer alice = org("alice");
		QcOrganizer bob = org("bob");
		MessageID id = add(alice, "ACCQ", "FIN103", "BANKBEBBXXX", "ACC1", "12.50");
		QcQueue aq = alice.getQueue(drafts("ACCQ"), Action.VIEW);

		Message peek = aq.peekMessage(id, Action.VIEW);
		assertEquals("{4::20:ACC1-}", peek.getPayload());
		assertEquals("desc ACC1", peek.getDescription());

		// Taking the lock makes this user the lock owner until update, release or a break.
		MessageModifier m = aq.getMessageLocked(id, Action.EDIT);
		assertEquals("alice", alice.getMessageLock(id).getLockOwner());
		// another user can neither lock nor release it
		try {
			// The second user gets a LocException both when locking and when releasing a lock held
			// by someone else.
			bob.getQueue(drafts("ACCQ"), Action.EDIT).getMessageLocked(id, Action.EDIT);
			fail("locked by alice");
		} catch (LocException expected) {
		}
		try {
			bob.releaseLock(id);
			fail("lock of alice");
		} catch (LocException expected) {
		}
		m.setPayload("{4::20:ACC1B-}");
		m.setAmount(new BigDecimal("99"));
		m.setDescription("changed");
		m.setHeader("RFH2 v2");
		// update writes the changes and releases the lock, so no lock is left afterwards.
		m.update();
		assertNull(alice.getMessageLock(id));
		Message again = aq.peekMessage(id, Action.VIEW);
		assertEquals("{4::20:ACC1B-}", again.getPayload());
		assertEquals("changed", again.getDescription());
		assertEquals("RFH2 v2", again.getHeader());
		// accessMessage reports as header the work folder set in add, while peekMessage returns
		// the header set by setHeader.
		QcMessageInfo info = alice.accessMessage(drafts("ACCQ"), id, Action.VIEW, Action.VIEW, false, true, true);
		assertEquals("{4::20:ACC1B-}", info.getPayload());
		assertEquals("<ComIbmDni/>", info.getHeader());

		// own lock released, another one broken by bob
		aq.getMessageLocked(id, Action.EDIT);
		assertTrue(alice.releaseLock(id));

		aq.getMessageLocked(id, Action.EDIT);
		// breakLock by another user, given the peeked message, succeeds and leaves no lock.
		assertTrue(bob.breakLock(peek));
		assertNull(alice.getMessageLock(id));
	}

	@Test
	public void listPagesCountsAndBoundary() throws Exception {
		QcOrganizer alice = org("alice");
		MessageID m1 = add(alice, "LISTQ", "FIN103", "BANKBEBBXXX", "L1", "1");
		MessageID m2 = add(alice, "LISTQ", "FIN103", "BANKBEBBXXX", "L2", "2");
		MessageID m3 = add(alice, "LISTQ", "FIN103", "BANKBEBBXXX", "L3", "3");
		// Two of the five messages lack rights: FIN202 is not granted and OTHERBICXXX is not the
		// granted local address, so counts and lists see only m1 to m3.
		add(alice, "LISTQ", "FIN202", "BANKBEBBXXX", "L4", "4");   // type without right
		add(alice, "LISTQ", "FIN103", "OTHERBICXXX", "L5", "5");   // address without right
		QueueMO q = drafts("LISTQ");
		ListMessagesSortCriteria sort = new ListMessagesSortCriteriaImpl(ListMessagesSortCriteria.Criterion.MESSAGE_ID,
				ListMessagesSortCriteria.Order.ASCENDING);
		EnumSet<Action> acts = EnumSet.of(Action.VIEW);

		assertEquals(3, alice.countMessages(q, Action.VIEW, acts, null));
		QcListMessagesResult p1 = alice.listMessages(q, Action.VIEW, acts, null, sort,
				new ListMessagesPageSpecImpl(2, ListMessagesPageSpec.Direction.FORWARD));
		assertEquals(Arrays.asList(m1, m2), ids(p1));
		assertEquals(new BigDecimal("1"), p1.getList().get(0).getDNIFIN().getAmount().stripTrailingZeros());

		// Paging goes by boundary strings: the last item's boundary equals the one composeBoundary
		// builds from sort and m2, and a forward page after it holds just m3.
		String last = p1.getList().get(1).getBackend().getBoundarySpec();
		assertEquals(last, qs.getUtility().composeBoundary(sort, m2));
		QcListMessagesResult p2 = alice.listMessages(q, Action.VIEW, acts, null, sort,
				new ListMessagesPageSpecImpl(2, ListMessagesPageSpec.Direction.FORWARD, last, false));
		assertEquals(Arrays.asList(m3), ids(p2));
		// Backward from m3's boundary returns the page before it, still in ascending order: m1,
		// then m2.
		QcListMessagesResult back = alice.listMessages(q, Action.VIEW, acts, null, sort,
				new ListMessagesPageSpecImpl(2, ListMessagesPageSpec.Direction.BACKWARD,
						qs.getUtility().composeBoundary(sort, m3), false));
		assertEquals(Arrays.asList(m1, m2), ids(back));

		// sorted by amount descending: the sort key column joins the FIN details
		ListMessagesSortCriteria byAmount = new ListMessagesSortCriteriaImpl(ListMessagesSortCriteria.Criterion.AMOUNT,
				ListMessagesSortCriteria.Order.DESCENDING);
		// With page size -1 all three rows come back, highest amount first.
		QcListMessagesResult pa = alice.listMessages(q, Action.VIEW, acts, null, byAmount,
				new ListMessagesPageSpecImpl(-1, ListMessagesPageSpec.Direction.FORWARD));
		assertEquals(Arrays.asList(m3, m2, m1), ids(pa));
		assertEquals(pa.getList().get(1).getBackend().getBoundarySpec(), qs.getUtility().composeBoundary(byAmount, m2));
	}

	@Test
	public void listAllWithRightsMarksAuthorizedMessages() throws Exception {
		QcOrganizer alice = org("alice");
		MessageID ok = add(alice, "RIGHTSQ", "FIN103", "BANKBEBBXXX", "R1", "1");
		MessageID no = add(alice, "RIGHTSQ", "FIN202", "BANKBEBBXXX", "R2", "1");
		// ALL_WITH_RIGHTS lists messages regardless of rights and marks each one in
		// UserRightsInfo; only the FIN103 message is authorized.
		QcListMessagesResult r = qs.getOrganizer(new Filter("alice", MessageSecFilter.QueryType.ALL_WITH_RIGHTS), OU)
				.listMessages(drafts("RIGHTSQ"), Action.VIEW, EnumSet.of(Action.VIEW), null, null, null);
		assertEquals(Arrays.asList(ok, no), ids(r));
		// the rights tables grant FIN103 only
		for (MessageMO mo : r.getMessageMOs())
			assertEquals(mo.getID().equals(ok), r.getUserRightsInfo().authorized(mo));
	}

	@Test
	public void queueInfoCountsPerFamily() throws Exception {
		QcOrganizer alice = org("alice");
		// The count is compared with the one before adding, since other tests also add to FINDQ.
		int before = count(alice, "FINDQ");
		add(alice, "FINDQ", "FIN103", "BANKBEBBXXX", "QI1", "1");
		assertEquals(before + 1, count(alice, "FINDQ"));
	}

	@Test
	public void findByReferenceAndId() throws Exception {
		QcOrganizer alice = org("alice");
		MessageID id = add(alice, "FINDQ", "FIN103", "BANKBEBBXXX", "FINDME7", "1");
		FindMessageCriteriaImpl byRef = new FindMessageCriteriaImpl();
		// The pattern matches FINDME7 despite the case difference and the trailing *; results are
		// limited to 5.
		byRef.setReference("findme*");
		Set<FindMessageResultItem> found = alice.findMessages(byRef, 5, Action.VIEW, Action.VIEW);
		assertEquals(1, found.size());
		FindMessageResultItem item = found.iterator().next();
		assertEquals(id, item.getID());
		assertEquals("FINDME7", item.getReference());
		assertTrue(item.isAccessible());

		FindMessageCriteriaImpl byId = new FindMessageCriteriaImpl();
		byId.setMessageID(id.getNumeral());
		assertEquals(drafts("FINDQ").getID(), alice.findMessage(byId, Action.VIEW, Action.VIEW).getQueueID());
		// both criteria at once do not validate
		byId.setReference("X");
		try {
			alice.findMessage(byId, Action.VIEW, Action.VIEW);
			fail("two criteria");
		} catch (LocException expected) {
		}
	}

	@Test
	public void headerActionBatchSendsToRouting() throws Exception {
		QcOrganizer alice = org("alice");
		add(alice, "BATCHQ", "FIN103", "BANKBEBBXXX", "B1", "1");
		add(alice, "BATCHQ", "FIN103", "BANKBEBBXXX", "B2", "1");
		QueueMO q = drafts("BATCHQ");
		final List<Long> visited = new ArrayList<Long>();
		// The visitor accepts each message by returning true; with routing status BUSINESS both
		// messages leave the draft queue, which then counts 0.
		BatchSummary sum = alice.execHeaderActionBatch(q, Action.VIEW, Action.EDIT, new HeaderActionVisitor() {
			public boolean visitMessage(MessageMO message, String header) {
				visited.add(message.getID().getNumeral());
				return true;
			}
			public RoutingStatus getRoutingStatus() { return RoutingStatus.BUSINESS; }
			public String getComIbmDni() { return "<ComIbmDni/>"; }
			public boolean getUpdateLCU() { return true; }
		}, null);
		assertEquals(2, sum.getSuccessCount());
		assertEquals(2, visited.size());
		assertEquals(0, alice.countMessages(q, Action.VIEW, EnumSet.of(Action.VIEW), null));
	}

	@Test
	public void queueTheUserMayNotSeeIsRefused() throws Exception {
		try {
			// Filter refuses HIDDENQ, so getQueue throws even though the topology lists it.
			org("alice").getQueue(queue("HIDDENQ", QueuePurpose.CREATE), Action.VIEW);
			fail("hidden queue");
		} catch (LocException expected) {
		}
	}

	@Test
	public void filterSortAndPageValidation() throws Exception {
		QcOrganizer alice = org("alice");
		QueueMO q = drafts("LISTQ");
		ListMessagesFilterCriteriaImpl filter = new ListMessagesFilterCriteriaImpl();
		// Nine domains exceed the limit of eight that validateFilter allows.
		filter.setMessageDomain(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I"));
		try {
			alice.validateFilter(q, filter);
			fail("more than 8 domains");
		} catch (LocException expected) {
		}
		ListMessagesSortCriteria sort = new ListMessagesSortCriteriaImpl(ListMessagesSortCriteria.Criterion.MESSAGE_ID,
				ListMessagesSortCriteria.Order.ASCENDING);
		try {
			// A boundary string not built for the MESSAGE_ID criterion makes listMessages throw.
			alice.listMessages(q, Action.VIEW, EnumSet.of(Action.VIEW), null, sort,
					new ListMessagesPageSpecImpl(2, ListMessagesPageSpec.Direction.FORWARD, "st;SN;x;1", false));
			fail("boundary of another criterion");
		} catch (LocException expected) {
		}
	}

	@Test
	public void clearCachedQueueListReloadsTopology() throws Exception {
		QueueMO late = queue("LATEQ", QueuePurpose.CREATE);
		// This organizer is taken before LATEQ joins QUEUES; the service's cached list lacks it
		// until clearCachedQueueList reloads the topology through the provider.
		QcOrganizer before = org("alice");
		QUEUES.add(late);
		try {
			before.getQueue(late, Action.VIEW);
			fail("not yet in topology");
		} catch (LocException expected) {
		}
		qs.clearCachedQueueList();
		assertNotNull(org("alice").getQueue(late, Action.VIEW));
	}

	/** A full batch of skipped messages with one store time ends the batch instead of reading it again. */
	@Test(timeout = 20000)
	public void headerActionBatchEndsOnSkippedMessagesOfOneStoretime() throws Exception {
		QcOrganizer alice = org("alice");
		MessageID a = add(alice, "FINDQ", "FIN103", "BANKBEBBXXX", "SKIP1", "1");
		MessageID b = add(alice, "FINDQ", "FIN103", "BANKBEBBXXX", "SKIP2", "1");
		// Both messages get one identical store time and the batch size equals their number, so a
		// whole batch is skipped messages of one store time; the timeout fails the test if the
		// batch keeps rereading them.
		sql("update DNI.DNQE_MESSAGES set STORETIME=TIMESTAMP '2030-01-01 00:00:00' where ID in (" + a.getNumeral() + "," + b.getNumeral() + ")");
		((QcInternal.Organizer) alice).setBatchSize(2);
		BatchSummary sum = alice.execHeaderActionBatch(drafts("FINDQ"), Action.VIEW, Action.EDIT, new HeaderActionVisitor() {
			// Returning false skips each message, so the summary counts at least the two.
			public boolean visitMessage(MessageMO message, String header) { return false; }
			public RoutingStatus getRoutingStatus() { return RoutingStatus.BUSINESS; }
			public String getComIbmDni() { return "<ComIbmDni/>"; }
			public boolean getUpdateLCU() { return true; }
		}, null);
		assertTrue(sum.getSkippedCount() >= 2);
	}

	/** A funds message keeps a security id longer than its column when it is updated, as when it is added. */
	@Test
	public void fundsUpdateCapsLongSecurityId() throws Exception {
		QcOrganizer alice = org("alice");
		QcQueue q = alice.getQueue(drafts("FINDQ"), Action.USE);
		MessageModifier m = alice.newMessage(ModelBuilder.MO.getMessageMO(q, MessageID.NEW_MESSAGE,
				ModelBuilder.MO.getMessageDomainMO(ModelBuilder.ID.getMessageDomainID("DNIFUNDS")),
				ModelBuilder.ID.getMessageTypeID("MT502"), ModelBuilder.ID.getMessageAddressID("BANKBEBBXXX")));
		m.setRoutingRequired(RoutingStatus.NONE);
		m.setPayload("{4::20:F1-}");
		MessageID id = q.addMessage(m, Action.USE);
		MessageModifier lm = q.getMessageLocked(id, Action.EDIT);
		// The id has 37 characters; the expected stored value is its first 34 followed by "<", 35
		// in all.
		lm.setSecurityID("ISIN-0123456789-0123456789-0123456789");
		lm.update();
		assertEquals("ISIN-0123456789-0123456789-0123456<", q.peekMessage(id, Action.VIEW).getSecurityID());
	}

	/** A template run again with another key holder hands the new key to that holder. */
	@Test
	public void sqlTemplateGivesEachKeyHolderItsKey() throws Exception {
		// The identity column numbers inserted rows from 1, so the first run yields key 1 and the
		// second key 2.
		sql("create table DNI.KEYTEST(ID integer generated always as identity, X integer)");
		SqlTemplate t = new SqlTemplate(ds);
		t.setTransactionType(TransactionStrategy.TRANSACTION_TYPE_NONE);
		// The creator prepares the same insert on each run, without a transaction.
		t.setStatementCreator(con -> con.prepareStatement("insert into DNI.KEYTEST(X) values (1)"));
		DB2DnqMessageKeyHolder first = new DB2DnqMessageKeyHolder("DNI"), second = new DB2DnqMessageKeyHolder("DNI");
		t.executeUpdate(first);
		t.executeUpdate(second);
		// Each holder keeps the key of its own run: the second gets 2 and the first still holds 1.
		assertEquals(new BigDecimal(2), second.getRetrievedKey());
		assertEquals(new BigDecimal(1), first.getRetrievedKey());
	}

	static int count(QcOrganizer org, String qname) throws LocException {
		// The factory wraps the count the service passes in; the family with the given name is
		// found and its DRAFT member's count returned, and a missing family fails the test.
		List<QueueFamilyInfo<QueueInfo>> infos = org.listQueueInfo(EnumSet.of(Action.VIEW), new QueueInfo.Factory<QueueInfo>() {
			public QueueInfo create(final int n) {
				return new QueueInfo() {
					public int getMessageCount() { return n; }
				};
			}
		});
		for (QueueFamilyInfo<QueueInfo> fi : infos)
			if (fi.getQueueID().getName().equals(qname))
				return fi.get(QueueType.DRAFT).getMessageCount();
		throw new AssertionError(qname + " not listed");
	}

	static List<MessageID> ids(QcListMessagesResult r) {
		// Ids keep the list's order, so the assertions check the sort order too.
		List<MessageID> l = new ArrayList<MessageID>();
		for (QcMsgListItem i : r.getList())
			l.add(i.getMessageID());
		return l;
	}

	/**
	 * Queue and message filter of a user: every queue but HIDDENQ, every message; message rights
	 * of list queries come from the rights tables (CHECK_RIGHTS unless given).
	 */
	static class Filter implements QueueSecFilter, MessageSecFilter, UserIdentity {
		/**
		 * Returned alike as the name for broker, history and local use.
		 */
		final String user;
		/**
		 * Returned by selectQueryType for every queue.
		 */
		final QueryType queryType;
		Filter(String user) { this(user, QueryType.CHECK_RIGHTS); }
		Filter(String user, QueryType qt) { this.user = user; this.queryType = qt; }
		public UserIdentity getUserIdentity() { return this; }
		public String getNameForBroker() { return user; }
		public String getNameForHistory() { return user; }
		public String getNameForLocal() { return user; }
		/**
		 * Only HIDDENQ is refused, whatever the actions.
		 */
		public boolean isAllowed(QueueMO queue, EnumSet<Action> a) { return !queue.getID().getName().equals("HIDDENQ"); }
		public void filterQueues(Collection<? extends QueueMO> queues, EnumSet<Action> a) {
			// Removes refused queues from the given collection in place through its iterator.
			for (Iterator<? extends QueueMO> it = queues.iterator(); it.hasNext();)
				if (!isAllowed(it.next(), a))
					it.remove();
		}
		/**
		 * No per-family security info is given; the map is always empty.
		 */
		public Map<QueueID, QueueSecInfo> filterQueueFamilies(Collection<? extends QueueMO> queues) { return new HashMap<QueueID, QueueSecInfo>(); }
		public MessageSecFilter getMessageSecFilter(QueueMO queue) { return this; }
		public MessageSecFilter getMessageSecFilter() { return this; }
		public QueryType selectQueryType(QueueMO queue, EnumSet<Action> a) { return queryType; }
		/**
		 * Ignores the query type and rights info: every message gets a copy of all the requested
		 * actions.
		 */
		public Map<? extends MessageMO, EnumSet<Action>> filterActions(QueryType t, Set<? extends MessageMO> m, EnumSet<Action> a, UserRightsInfo r) { return filterActions(m, a); }
		public boolean isAllowed(MessageMO message, EnumSet<Action> a) { return true; }
		public Map<? extends MessageMO, EnumSet<Action>> filterActions(Set<? extends MessageMO> messages, EnumSet<Action> a) {
			Map<MessageMO, EnumSet<Action>> m = new HashMap<MessageMO, EnumSet<Action>>();
			for (MessageMO mo : messages)
				m.put(mo, EnumSet.copyOf(a));
			return m;
		}
		/**
		 * No-op, so actions stay as passed for whole queues and org units.
		 */
		public void filterActionsForAll(QueueMO queue, EnumSet<Action> a) { }
		public void filterActionsInOU(OrgUnitMO ou, EnumSet<Action> a) { }
	}
}
