/*
 * Runs the cleanup command through AdmTool against a file-based H2 database in DB2 mode, with MQ's
 * data directory set inside a temporary folder. setUp creates the schema, four messages with
 * detail and warehouse rows, and a properties file for the tool. Each test runs cleanup with extra
 * options, then reads back table contents, the event queue or the log file. The checks cover which
 * messages count as outdated (age, lock, queue, queue type), rehearsal, the warehouse status
 * change, exit code 8 for bad options and 12 for a database failure.
 */
package com.ibm.dnq.admt.mer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.admt.AdmTool;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.headers.MQHeaderList;
import com.ibm.mq.headers.MQRFH2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * cleanup as AdmTool runs it, on an H2 database with the shipped schema and events on the MQ
 * stand-in's queues.
 */
public class CleanupCmdTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String url;
    private File settings;

    @Before
    public void setUp() throws Exception {
        // A new folder per test, set before any queue manager is opened, so each test starts with
        // its own empty queues.
        System.setProperty("mqstandin.dir", tmp.newFolder("mq").getPath());
        String db = new File(tmp.getRoot(), "db").getPath();
        // The tool opens the same database file through dnp.adm.jdbc.database in the properties
        // written below.
        url = "jdbc:h2:file:" + db + ";MODE=DB2;TIME ZONE=UTC";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'");
            // The L makes day a long: 30 * 86,400,000 = 2,592,000,000 would overflow int.
            long day = 24 * 3600 * 1000L;
            Timestamp old = new Timestamp(System.currentTimeMillis() - 30 * day);
            Timestamp young = new Timestamp(System.currentTimeMillis() - day);
            // 1 outdated and unlocked, 2 outdated but locked, 3 young, 4 outdated on another queue
            insert(c, 1, "Q1", old, null);
            insert(c, 2, "Q1", old, "user1");
            insert(c, 3, "Q1", young, null);
            insert(c, 4, "Q2", old, null);
            // Detail rows for messages 1 and 3, to show that a detail row is deleted along with
            // its message.
            s.execute("INSERT INTO DNI.DNQE_ME_DNIFIN (ID, CURRENCY) VALUES (1, 'EUR'), (3, 'USD')");
            // the warehouse view of OU1
            s.execute("CREATE TABLE DNI.DNIV_MWH_OU1 (MWH_WMQI_MSG_ID VARBINARY(254), MWH_EXT_IDENTIFIER VARCHAR(32),"
                + " MWH_MSG_STATUS VARCHAR(32), GMT_TMSTMP TIMESTAMP)");
            s.execute("INSERT INTO DNI.DNIV_MWH_OU1 VALUES (X'01', 'ComIbmDnqER', 'Stored', NULL)");
        }
        settings = new File(tmp.getRoot(), "dnpadm.properties");
        // Backslashes are escapes in a properties file, so Windows paths are written with forward
        // slashes. The path then ends in "/db", which the failure test depends on.
        Files.write(settings.toPath(), ("dnp.adm.jdbc.database=file:" + db.replace('\\', '/') + "\n"
            + "dnp.adm.jdbc.authorization=false\n"
            + "dnp.adm.wmq.qmgrName=QM1\n"
            + "dnp.adm.instance=inst\n"
            + "dnp.adm.event.queueName=DNI_R_EVENT\n"
            + "dnp.adm.mwhTable.name=DNIV_MWH\n"
            + "dnp.adm.mwhTable.schema=DNI\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void insert(Connection c, int id, String queue, Timestamp t, String lockUser) throws Exception {
        try (PreparedStatement p = c.prepareStatement("INSERT INTO DNI.DNQE_MESSAGES (ID, STORETIME, OU, QUEUE, QUEUETYPE,"
            + " ROUTINGREQ, MSGDOMAIN, MSGTYPE, LOCALADDRESS, LOCKUSER, EXTERNALID) VALUES (?, ?, 'OU1', ?, 'M', 'A', 'DNIFIN', 'FIN103',"
            + " 'BANKBEBBXXX', ?, ?)")) {
            p.setInt(1, id);
            p.setTimestamp(2, t);
            p.setString(3, queue);
            p.setString(4, lockUser);
            // EXTERNALID is the single byte of the ID, so message 1 has X'01'.
            p.setBytes(5, new byte[] { (byte) id });
            p.executeUpdate();
        }
    }

    private String ids(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = DriverManager.getConnection(url, "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                // Joins the first column with commas, for example "2,3,4"; no rows give "".
                sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
            }
        }
        return sb.toString();
    }

    private int cleanup(String... more) throws Exception {
        // Base arguments: queue Q1, OU OU1, this test's properties and the temp folder as log
        // path, where Q1.log appears.
        String[] args = { "cleanup", "-q", "Q1", "-ou", "OU1", "-props", settings.getPath(), "-lp", tmp.getRoot().getPath() };
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        // Extra options go after the base arguments.
        System.arraycopy(more, 0, all, args.length, more.length);
        return new AdmTool().run(all);
    }

    /** The event ids on the event queue of the run. */
    private static String events() throws Exception {
        // The queue name is built from the instance, the OU and the configured event queue name.
        // The loop reads until get throws, and any reason code other than no message available
        // fails the test.
        MQQueueManager qm = new MQQueueManager("QM1");
        MQQueue q = qm.accessQueue("INST.OU1.DNI_R_EVENT", MQC.MQOO_INPUT_SHARED);
        StringBuilder sb = new StringBuilder();
        try {
            while (true) {
                MQMessage m = new MQMessage();
                q.get(m, new MQGetMessageOptions());
                // The EventId text comes from the first folder string of the first header; 9 is
                // the length of "<EventId>".
                String f = ((MQRFH2) new MQHeaderList(m).get(0)).getFolderStrings()[0];
                sb.append(f.substring(f.indexOf("<EventId>") + 9, f.indexOf("</EventId>"))).append(' ');
            }
        } catch (MQException e) {
            assertEquals(MQC.MQRC_NO_MSG_AVAILABLE, e.reasonCode);
        }
        qm.disconnect();
        return sb.toString().trim();
    }

    @Test
    public void cleanupDeletesOutdatedUnlockedMessagesWithDetailRows() throws Exception {
        // Only message 1 is 30 days old, unlocked and on Q1. Message 2 is locked, 3 is one day old
        // and 4 is on Q2. Cleanup removes 1 with its detail row, marks its warehouse row Disposed
        // and logs one processed message.
        assertEquals(0, cleanup("-mwh", "yes"));
        assertEquals("2,3,4", ids("SELECT ID FROM DNI.DNQE_MESSAGES ORDER BY ID"));
        assertEquals("3", ids("SELECT ID FROM DNI.DNQE_ME_DNIFIN"));
        assertEquals("Disposed", ids("SELECT MWH_MSG_STATUS FROM DNI.DNIV_MWH_OU1"));
        String events = events();
        assertTrue(events, events.startsWith("DNQA0018I") && events.contains("DNQA0020I") && events.contains("DNQA0022I"));
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "Q1.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("DNQA0010I Cleanup complete; number of processed messages=1."));
    }

    @Test
    public void rehearseChangesNothing() throws Exception {
        // With -r the run ends with 0 but leaves messages, detail rows and warehouse status
        // unchanged.
        assertEquals(0, cleanup("-r", "-mwh", "yes"));
        assertEquals("1,2,3,4", ids("SELECT ID FROM DNI.DNQE_MESSAGES ORDER BY ID"));
        assertEquals("1,3", ids("SELECT ID FROM DNI.DNQE_ME_DNIFIN ORDER BY ID"));
        assertEquals("Stored", ids("SELECT MWH_MSG_STATUS FROM DNI.DNIV_MWH_OU1"));
    }

    @Test
    public void periodAndQueueTypeDecideWhatIsOutdated() throws Exception {
        // with a period of 0 minutes the young message is outdated too; on the template queue type nothing matches
        assertEquals(0, cleanup("-period", "P0DT0H0M", "-mwh", "no", "-qt", "T"));
        assertEquals("1,2,3,4", ids("SELECT ID FROM DNI.DNQE_MESSAGES ORDER BY ID"));
        // With period 0 on the main queue type, the unlocked Q1 messages 1 and 3 go. Locked 2 and
        // 4 on Q2 remain.
        assertEquals(0, cleanup("-period", "P0DT0H0M", "-mwh", "no"));
        assertEquals("2,4", ids("SELECT ID FROM DNI.DNQE_MESSAGES ORDER BY ID"));
        // "7 days" is not in the P0DT0H0M form and "X" is not a queue type; both end with 8.
        assertEquals(8, cleanup("-period", "7 days"));
        assertEquals(8, cleanup("-qt", "X"));
    }

    @Test
    public void databaseFailureEndsWithTwelve() throws Exception {
        String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        // Turns the database path ending "/db" into "/nodb", so the tool opens a new file that the
        // schema script never ran on.
        Files.write(settings.toPath(), text.replace("/db\n", "/nodb\n").getBytes(StandardCharsets.UTF_8));
        // a database without the message table
        assertEquals(12, cleanup());
    }
}
