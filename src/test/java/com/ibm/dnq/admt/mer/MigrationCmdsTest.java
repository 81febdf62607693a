/*
 * Runs AdmTool's migratelist and migtpl commands in a child JVM against a file-based H2 database
 * in DB2 mode, then checks both the database rows and the tab-separated output files the commands
 * leave behind. setUp builds a fresh database for each test from the classpath schema script and
 * seeds four DNQE_MESSAGES rows whose payload is an MT103 converted to XML. It also writes the
 * DnqAdmUtilityConfig.xml that maps the DNIFIN domain from DNIFIN2009 to DNIFIN2010, and the
 * properties file passed with -props. admTool starts the process and keeps its merged output in
 * out, while column and file read back what the process wrote. Some tests change this seed before
 * calling admTool: they delete the configuration, turn on authorization or supply piped input.
 */
package com.ibm.dnq.admt.mer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dni.msgstds.MessageDomainService;
import com.ibm.dni.msgstds.MessageProcessor;
import com.ibm.dnp.admt.AdmTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * migratelist and migtpl as AdmTool's main runs them (a separate JVM, since they read their
 * configuration from $DNQ_PATH/run/data), on an H2 database with the shipped schema and templates
 * on the old DNIFIN definition set.
 */
public class MigrationCmdsTest {

    /**
     * SWIFT block text with CRLF line ends inside block 4; setUp imports it on the old set and
     * exports it as XML for the payload, and the migtpl test later finds its :20: reference as an
     * SW20 element.
     */
    private static final String FIN = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n:20:TPL001\r\n:23B:CRED\r\n"
        + ":32A:250101EUR100,\r\n:59:/123\r\nPAYEE\r\n:71A:SHA\r\n-}";

    /**
     * Each test gets its own root, so the database, the DNQ_PATH folder, the properties file and
     * the output CSVs never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String url;
    private File settings;
    private File dnqPath;
    /**
     * Merged stdout and stderr of the last admTool run, used as the assertion message when an exit
     * code is wrong.
     */
    private String out;
    /**
     * Written to the child's standard input and then closed; it stays empty unless a test sets it,
     * as the credentials test does.
     */
    private String input = "";

    @Before
    public void setUp() throws Exception {
        String db = new File(tmp.getRoot(), "db").getPath();
        // The child process reaches the same database file through dnp.adm.jdbc.database in the
        // properties written below, not through this URL.
        url = "jdbc:h2:file:" + db + ";MODE=DB2;TIME ZONE=UTC";
        MessageDomainService mds = MessageDomainService.Lookup.getService();
        // Parsing the FIN text on DNIFIN2009 makes the stored XML payload match the old definition
        // set that the seeded headers name.
        MessageProcessor p = mds.createProcessor(mds.getMessageDefinitionSet("DNIFIN2009"));
        p.importMessage(FIN, "SWIFTFIN");
        String xml = p.exportMessage("XML");
        // The connection closes before any child starts, which lets the child open the same H2
        // file.
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'");
            // 10: template on the old set, 11: template on the new set, 12: message on the old set,
            // 13: template on the old set that does not parse
            insert(c, 10, "T", "DNIFIN2009", xml);
            // Already on the new set, so migratelist must leave this row out.
            insert(c, 11, "T", "DNIFIN2010", xml);
            // Queue type M makes this row a message, so migtpl must skip it even though it is on
            // the old set.
            insert(c, 12, "M", "DNIFIN2009", xml);
            // A payload that is not XML, which migtpl is expected to mark DNIUNPARSABLE while
            // keeping its own text.
            insert(c, 13, "T", "DNIFIN2009", "garbage");
            // Gives template 10 a description row; both output CSVs are expected to carry a
            // description column for it.
            c.createStatement().execute("INSERT INTO DNI.DNQE_MSGDESC VALUES (10, CAST(X'54706C206F6E65' AS BLOB))");
        }
        // Passed to the child as DNQ_PATH; the commands look for their configuration in run/data
        // below it.
        dnqPath = tmp.newFolder("dnq");
        File data = new File(dnqPath, "run/data");
        data.mkdirs();
        Files.write(new File(data, "DnqAdmUtilityConfig.xml").toPath(), ("<DnqAdmUtilityConfig><Domain><Name>DNIFIN</Name>"
            + "<OldDefinitionSet>DNIFIN2009</OldDefinitionSet><NewDefinitionSet>DNIFIN2010</NewDefinitionSet></Domain>"
            + "</DnqAdmUtilityConfig>").getBytes(StandardCharsets.UTF_8));
        // Backslashes become slashes so a Windows path still forms a valid file: database
        // reference; authorization=false means the tool asks for no credentials.
        settings = new File(tmp.getRoot(), "dnpadm.properties");
        Files.write(settings.toPath(), ("dnp.adm.jdbc.database=file:" + db.replace('\\', '/') + "\n"
            + "dnp.adm.jdbc.authorization=false\ndnp.adm.instance=INST\ndnp.adm.event.queueName=DNI_R_EVENT\n")
            .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Inserts one DNQE_MESSAGES row: queue type T goes to queue FINCREATE and any other value to
     * FININPUT; the definition set goes only into the COMIBMDNI header XML, which the migtpl test
     * reads back after migration.
     */
    private static void insert(Connection c, int id, String qt, String defset, String payload) throws Exception {
        try (PreparedStatement p = c.prepareStatement("INSERT INTO DNI.DNQE_MESSAGES (ID, STORETIME, OU, QUEUE, QUEUETYPE,"
            + " ROUTINGREQ, MSGDOMAIN, MSGTYPE, LOCALADDRESS, COMIBMDNI, PAYLOAD) VALUES (?, CURRENT TIMESTAMP, 'OU1', ?, ?, 'A',"
            + " 'DNIFIN', 'FIN103', 'BANKBEBBXXX', ?, ?)")) {
            p.setInt(1, id);
            p.setString(2, qt.equals("T") ? "FINCREATE" : "FININPUT");
            p.setString(3, qt);
            p.setBytes(4, ("<Root><MQRFH2><ComIbmDni><OU>OU1</OU><MsgStandardInfo><Domain>DNIFIN</Domain><DefinitionSet>" + defset
                + "</DefinitionSet><Type>FIN103</Type></MsgStandardInfo><History><HistoryEntry><UserId>u1</UserId></HistoryEntry>"
                + "</History></ComIbmDni></MQRFH2></Root>").getBytes(StandardCharsets.UTF_8));
            p.setBytes(5, payload.getBytes(StandardCharsets.UTF_8));
            p.executeUpdate();
        }
    }

    /**
     * The child gets the same class path as the test, taken from surefire.test.class.path when
     * Maven sets it and from java.class.path otherwise, so it finds AdmTool, the H2 driver and the
     * classpath resources. It runs in the temporary root, so a relative -of file lands where
     * file() reads it. -props always goes after the test's own arguments.
     */
    private int admTool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), AdmTool.class.getName()));
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-props", settings.getPath()));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
        pb.environment().put("DNQ_PATH", dnqPath.getPath());
        Process p = pb.start();
        // Closing stdin after the supplied text means a prompt reading past it sees end of input
        // instead of waiting forever.
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // All output is read before waitFor, so the child cannot block on a full pipe buffer while
        // the test waits for it to exit.
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor();
    }

    /**
     * Reads one column of row id as raw bytes decoded as UTF-8; it is used alike for the header
     * XML, the payload and MSGTYPE.
     */
    private String column(int id, String col) throws Exception {
        try (Connection c = DriverManager.getConnection(url, "sa", "");
             PreparedStatement ps = c.prepareStatement("SELECT " + col + " FROM DNI.DNQE_MESSAGES WHERE ID=?")) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return new String(rs.getBytes(1), StandardCharsets.UTF_8);
            }
        }
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Each check starting with a line break anchors an ID at the start of a CSV line, so "12"
     * inside another field cannot satisfy it; rows 10, 12 and 13 are on DNIFIN2009, and 11 is not.
     */
    @Test
    public void migratelistListsMessagesAndTemplatesOnOldSets() throws Exception {
        assertEquals(0, admTool("migratelist", "-of", "list.csv"));
        String csv = file("list.csv");
        assertTrue(csv, csv.contains("10\tOU1\tFINCREATE\tT\tDNIFIN\tFIN103\t") && csv.contains("DNIFIN2009\tTpl one"));
        assertTrue(csv, csv.contains("\n12\t") && csv.contains("\n13\t") && !csv.contains("\n11\t"));
    }

    @Test
    public void migtplMovesTemplatesToTheNewSet() throws Exception {
        assertEquals(0, admTool("migtpl", "-of", "tpl.csv"));
        String h10 = column(10, "COMIBMDNI");
        // After migration the header names DNIFIN2010 and carries the MGTPLUP marker, while the
        // payload still holds the original :20: value.
        assertTrue(h10, h10.contains("<DefinitionSet>DNIFIN2010</DefinitionSet>") && h10.contains("MGTPLUP"));
        assertTrue(column(10, "PAYLOAD"), column(10, "PAYLOAD").contains("<SW20>TPL001</SW20>"));
        // the template that does not parse is marked unparsable; the message (12) is no template
        assertEquals("DNIUNPARSABLE", column(13, "MSGTYPE"));
        assertTrue(column(13, "PAYLOAD"), column(13, "PAYLOAD").contains("garbage")); // its own text, not template 10's
        assertTrue(column(12, "COMIBMDNI").contains("DNIFIN2009"));
        String csv = file("tpl.csv");
        // Template 10's line lists the old set, the new set, the description and Y; unparsable
        // template 13 is still listed, and message 12 is not.
        assertTrue(csv, csv.contains("DNIFIN2009\tDNIFIN2010\tTpl one\tY") && csv.contains("\n13\t") && !csv.contains("\n12\t"));
    }

    @Test
    public void migtplRehearseChangesNothingAndOutputFileIsMandatory() throws Exception {
        // With -r the database keeps the old set and the FIN103 type, yet the CSV is still written
        // with its Y column.
        assertEquals(0, admTool("migtpl", "-of", "tpl.csv", "-r"));
        assertTrue(column(10, "COMIBMDNI").contains("DNIFIN2009"));
        assertEquals("FIN103", column(13, "MSGTYPE"));
        assertTrue(file("tpl.csv").contains("\tY"));
        // Leaving out -of ends with exit code 8 and the DNPT0011E text.
        assertEquals(8, admTool("migtpl"));
        assertTrue(out, out.contains("DNPT0011E Mandatory parameter 'outputfile' was not specified."));
    }

    @Test
    public void missingConfigurationEndsWithTwelve() throws Exception {
        // Without the domain configuration both commands end with exit code 12.
        new File(dnqPath, "run/data/DnqAdmUtilityConfig.xml").delete();
        assertEquals(12, admTool("migtpl", "-of", "tpl.csv"));
        assertTrue(out, out.contains("DNQA1000E"));
        assertEquals(12, admTool("migratelist", "-of", "list.csv"));
    }

    @Test
    public void credentialsAreReadFromPipedInput() throws Exception {
        // Switching authorization on makes the tool ask for credentials; the H2 user created next
        // is what the piped user and password lines must match.
        Files.write(settings.toPath(), new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8)
            .replace("authorization=false", "authorization=true").getBytes(StandardCharsets.UTF_8));
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("CREATE USER ADM PASSWORD 'admpw' ADMIN");
        }
        input = "ADM\nadmpw\n"; // user and password, as a script pipes them
        int rc = admTool("migratelist", "-of", "list.csv");
        assertEquals(out, 0, rc);
    }
}
