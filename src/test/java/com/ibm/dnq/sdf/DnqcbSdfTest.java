/*
 * Runs the SDF batch tool in a child JVM for each call and points both the child and this test at
 * one per-test queue directory through the mqstandin.dir property, then inspects what lands on the
 * queues and in output files. sdf builds the command line and keeps the combined output in the out
 * field, which the assertions use as their failure message. opts supplies the fixed instance, org
 * unit, queue manager, control and input queue options. browse and put read and write queue
 * messages directly with RFH2 headers, and a few tests call the parsing and control-queue classes
 * in-process instead.
 */
package com.ibm.dnq.sdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDF batch tool as its main runs it (a separate JVM, since main ends with System.exit), on
 * files the test writes and queues of the MQ stand-in.
 */
public class DnqcbSdfTest {

    /**
     * Three FIN messages with CRLF line ends: an MT103 with a block 3 reference, an MT202 and an
     * MT199. Queued payloads are compared byte for byte with these strings.
     */
    private static final String MSG1 = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{3:{108:MUR1}}{4:\r\n"
        + ":20:REF001\r\n:23B:CRED\r\n:32A:250101EUR1000,50\r\n:59:/678\r\nPAYEE\r\n:71A:SHA\r\n-}";
    private static final String MSG2 = "{1:F01BANKBEBBAXXX0000000000}{2:I202BANKDEFFXXXXN}{4:\r\n"
        + ":20:REF002\r\n:21:REL002\r\n:32A:250102USD20,\r\n:58A:BANKUS33\r\n-}";
    private static final String MSG3 = "{1:F01BANKBEBBAXXX0000000000}{2:I199BANKDEFFXXXXN}{4:\r\n"
        + ":20:REF003\r\n:79:HELLO\r\n-}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File mq;
    private String out;

    @Before
    public void setUp() throws Exception {
        // A fresh folder per test keeps queue contents from leaking between tests. Setting the
        // property here also lets the in-process MQ calls in browse and put use the same directory
        // as the child.
        mq = tmp.newFolder("mq");
        System.setProperty("mqstandin.dir", mq.getPath());
    }

    /**
     * Starts java from java.home and uses the surefire test class path when it is set, otherwise
     * this JVM's class path. stderr is merged into stdout and read to the end before waitFor, so a
     * full output pipe cannot stall the child. Returns the exit code.
     */
    private int sdf(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dmqstandin.dir=" + mq.getPath(), "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), DnqcbSdf.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return p.waitFor();
    }

    /**
     * Puts the operation and its file first, then the common options, then any extras, e.g.
     * opts("-export", f, "-keep") ends with -keep.
     */
    private String[] opts(String op, File f, String... more) {
        List<String> l = new ArrayList<>(Arrays.asList(op, f.getPath(), "-i", "INST", "-ou", "OU1", "-qmgr", "QM1",
            "-cntrl", "CTRL.Q", "-queue", "IN.Q", "-rsvc", "no"));
        l.addAll(Arrays.asList(more));
        return l.toArray(new String[0]);
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The messages on a queue of the stand-in, browsed (RFH2 folder list + payload). */
    private static List<String[]> browse(String queue) throws Exception {
        // Reads without removing anything: the first get uses BROWSE_FIRST and every later one
        // BROWSE_NEXT. The loop ends only when get throws, and any reason other than no message
        // available fails the test. The cast expects each message to begin with an RFH2 header.
        MQQueueManager qm = new MQQueueManager("QM1");
        MQQueue q = qm.accessQueue(queue, MQC.MQOO_BROWSE);
        List<String[]> msgs = new ArrayList<>();
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = MQC.MQGMO_BROWSE_FIRST;
        try {
            while (true) {
                MQMessage m = new MQMessage();
                q.get(m, gmo);
                gmo.options = MQC.MQGMO_BROWSE_NEXT;
                MQRFH2 rfh2 = (MQRFH2) new MQHeaderList(m).get(0);
                byte[] payload = new byte[m.getDataLength()];
                m.readFully(payload);
                // Each entry holds the header's folders joined into one string, followed by the
                // payload decoded as UTF-8.
                msgs.add(new String[] { String.join("", rfh2.getFolderStrings()), new String(payload, StandardCharsets.UTF_8) });
            }
        } catch (MQException e) {
            assertEquals(MQC.MQRC_NO_MSG_AVAILABLE, e.reasonCode);
        }
        q.close();
        qm.disconnect();
        return msgs;
    }

    @Test
    public void importPutsEachFinMessageWithItsHeaderAndEvents() throws Exception {
        // The input separates messages with CRLF. The tool should report two imported and put each
        // payload unchanged on IN.Q with an OU1 folder.
        File in = write("in.fin", MSG1 + "\r\n" + MSG2 + "\r\n");
        assertEquals(out, 0, sdf(opts("-import", in)));
        assertTrue(out, out.contains("DNQB2010I 2 messages imported"));

        List<String[]> msgs = browse("IN.Q");
        assertEquals(2, msgs.size());
        assertEquals(MSG1, msgs.get(0)[1]);
        assertEquals(MSG2, msgs.get(1)[1]);
        assertTrue(msgs.get(0)[0], msgs.get(0)[0].contains("<OU>OU1</OU>"));
        // without a config provider the warehouse copy is on, with the parsed message fields
        List<String[]> mwh = browse("INST.OU1.DNI_R_MWH");
        assertEquals(2, mwh.size());
        // Field 32A holds 1000,50 with a comma decimal, and the folder carries it as 1000.50.
        assertTrue(mwh.get(0)[0], mwh.get(0)[0].contains("<TransactionReference>REF001</TransactionReference>"));
        assertTrue(mwh.get(0)[0], mwh.get(0)[0].contains("<Amount>1000.50</Amount>"));
        StringBuilder events = new StringBuilder();
        // The folders of all event messages are joined, so the two codes may come from different
        // events.
        for (String[] e : browse("INST.OU1.DNI_R_EVENT")) {
            events.append(e[0]);
        }
        assertTrue(events.toString(), events.indexOf("DNQB0001I") > 0 && events.indexOf("DNQB0009I") > 0);
    }

    @Test
    public void exportWritesTheOuMessagesAndRemovesThemUnlessKeep() throws Exception {
        File in = write("in.fin", MSG1 + "\r\n" + MSG2 + "\r\n");
        assertEquals(out, 0, sdf(opts("-import", in)));
        File exp = new File(tmp.getRoot(), "out.fin");

        // With -keep the export leaves both messages on IN.Q. The second export, without it,
        // writes the file again and leaves the queue empty.
        assertEquals(out, 0, sdf(opts("-export", exp, "-keep")));
        // the default format separates the messages with '$'
        assertEquals(MSG1 + "$" + MSG2, new String(Files.readAllBytes(exp.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, browse("IN.Q").size());

        assertTrue(exp.delete());
        assertEquals(out, 0, sdf(opts("-export", exp)));
        assertTrue(exp.length() > 0);
        assertEquals(0, browse("IN.Q").size());
    }

    @Test
    public void importRestartsAfterTheCommittedMessagesOfAnInterruptedRun() throws Exception {
        // Given this control message, the tool is expected to skip the one committed message and
        // put only MSG2 and MSG3.
        File in = write("in.fin", MSG1 + "\r\n" + MSG2 + "\r\n" + MSG3 + "\r\n");
        // the control message an interrupted run leaves: import running (2), one message committed
        QueueManager qm = new QueueManager("QM1");
        // Opens the control queue for this file and queue, then stores status 2, total 3 and one
        // committed message. The commit makes the control message visible to the child process
        // started below.
        SDFControlQueue cq = new SDFControlQueue(new SDFTaskID());
        cq.open(qm, "CTRL.Q", in.getName(), in.getPath(), "IN.Q", (byte) 0xFF);
        ControlMsg cm = cq.read();
        cm.setStatus(2);
        cm.setTotal(3);
        cm.increaseCommitted(1);
        cq.write(cm);
        cq.commit();
        cq.close();
        qm.close();

        assertEquals(out, 0, sdf(opts("-import", in)));
        assertTrue(out, out.contains("DNQB0100I"));
        List<String[]> msgs = browse("IN.Q");
        assertEquals(2, msgs.size());
        assertEquals(MSG2, msgs.get(0)[1]);
        assertEquals(MSG3, msgs.get(1)[1]);
    }

    @Test
    public void helpAndVersionEndWithZero() throws Exception {
        assertEquals(out, 0, sdf("-help"));
        assertTrue(out, out.contains("-import"));
        assertEquals(out, 0, sdf("-version"));
        assertTrue(out, out.contains("MQ classes stand-in"));
    }

    @Test
    public void optionErrorsEndWithFour() throws Exception {
        File in = write("in.fin", MSG1);
        // Exit code 4 is expected both for an unknown option and for a missing mandatory one, and
        // nothing may reach IN.Q.
        assertEquals(out, 4, sdf(opts("-import", in, "-bogus")));
        // a missing mandatory option (the queue)
        assertEquals(out, 4, sdf("-import", in.getPath(), "-i", "INST", "-ou", "OU1", "-qmgr", "QM1", "-cntrl", "CTRL.Q", "-rsvc", "no"));
        assertTrue(out, out.contains("DNQB0003E"));
        assertEquals(0, browse("IN.Q").size());
    }

    @Test
    public void badFormatAndEmptyFileImportNothing() throws Exception {
        // A valid first message does not rescue the file: a following line that is not a block
        // fails the import with exit 8. An empty file gets the same code with its own reason, and
        // IN.Q stays empty in both cases.
        assertEquals(out, 8, sdf(opts("-import", write("bad.fin", MSG1 + "\r\nnot a block\r\n"))));
        assertTrue(out, out.contains("DNQB0025E Invalid input file format - 'Invalid delimiter'"));
        assertEquals(out, 8, sdf(opts("-import", write("empty.fin", ""))));
        assertTrue(out, out.contains("DNQB0025E Invalid input file format - 'File size 0'"));
        assertEquals(0, browse("IN.Q").size());
    }

    @Test
    public void finFieldsAndSenderMapping() throws Exception {
        // reset runs first so values left by an earlier parse cannot leak into these assertions.
        MessageFields.reset();
        MTFINMessage.parseMsgDetails(MSG1);
        assertEquals("BANKBEBBAXXX", MessageFields.Sender.getValue());
        assertEquals("BANKDEFFXXXX", MessageFields.Receiver.getValue());
        assertEquals("103", MessageFields.MessageType.getValue());
        assertEquals("REF001", MessageFields.TransactionReference.getValue());
        // The YYMMDD value 250101 from field 32A is expected as 2025-01-01.
        assertEquals("2025-01-01", MessageFields.ValueDate.getValue());
        assertEquals("EUR", MessageFields.Currency.getValue());
        assertEquals("1000.50", MessageFields.Amount.getValue());
        assertEquals("MUR1", MessageFields.ApplicationReference.getValue());

        StringBuilder sb = new StringBuilder(MSG2);
        // mapSender replaces the 12-character sender of block 1 in the buffer. An 8-character
        // address is rejected with an OptionException whose error info is 12.
        MTFINMessage.mapSender(sb, "BANKGB2LAXXX");
        assertTrue(sb.toString().startsWith("{1:F01BANKGB2LAXXX0000000000}"));
        try {
            MTFINMessage.mapSender(sb, "BANKGB2L");
            fail();
        } catch (OptionException e) {
            assertEquals(12, e.getErrorInfo());
        }
        try {
            // A message with bare LF line ends is rejected with an UnsupportedCharsetException
            // whose charset name is NOCRLF.
            MTFINMessage.parseMsgDetails(MSG3.replace("\r\n", "\n"));
            fail();
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            assertEquals("NOCRLF", e.getCharsetName());
        }
    }

    @Test
    public void eventTimeStampsHaveTheMillisecondsAsTheirFirstFractionDigits() throws Exception {
        // One imported message gives exactly two events. Each TimeStamp must end in six fraction
        // digits whose last three are 000, e.g. .123000.
        assertEquals(out, 0, sdf(opts("-import", write("in.fin", MSG1))));
        List<String[]> events = browse("INST.OU1.DNI_R_EVENT");
        assertEquals(2, events.size());
        for (String[] e : events) {
            assertTrue(e[0], e[0].matches("(?s).*<TimeStamp[^>]*>[-0-9T:]+\\.\\d{3}000</TimeStamp>.*"));
        }
    }

    @Test
    public void importSplitsM2MessagesAtTheirFourHashes() throws Exception {
        // With -format M2 the file is split at the four hashes, so two messages are queued.
        assertEquals(out, 0, sdf(opts("-import", write("in.m2", MSG1 + "####" + MSG2), "-format", "M2")));
        assertEquals(2, browse("IN.Q").size());
    }

    @Test
    public void exportWritesAWholeMessageOfTwoByteCharacters() throws Exception {
        // 40000 copies of é, two bytes each in UTF-8, make a payload of about 80 KB that the
        // export must write whole.
        String big = MSG3.replace("HELLO", new String(new char[40000]).replace('\0', '\u00e9'));
        // An OU folder alone is enough for the OU1 export to pick the message up.
        put(big, "<ComIbmDni><OU>OU1</OU></ComIbmDni>");
        File exp = new File(tmp.getRoot(), "out.fin");
        assertEquals(out, 0, sdf(opts("-export", exp, "-keep")));
        assertEquals(big, new String(Files.readAllBytes(exp.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exportLeavesAMessageWithoutFoldersBetweenItsOwn() throws Exception {
        // MSG3 is put between the two imports without any folders. The export removes the two OU1
        // messages and must leave this one, so one message remains.
        assertEquals(out, 0, sdf(opts("-import", write("a.fin", MSG1))));
        put(MSG3);
        assertEquals(out, 0, sdf(opts("-import", write("b.fin", MSG2))));
        assertEquals(out, 0, sdf(opts("-export", new File(tmp.getRoot(), "out.fin"))));
        assertEquals(1, browse("IN.Q").size());
    }

    /** Puts a message on IN.Q as another program would: an RFH2 with these folders, then the payload. */
    private static void put(String payload, String... folders) throws Exception {
        MQQueueManager qm = new MQQueueManager("QM1");
        MQQueue q = qm.accessQueue("IN.Q", MQC.MQOO_OUTPUT);
        MQMessage m = new MQMessage();
        // Marks the message body as starting with an RFH2 header, which is written before the
        // payload bytes.
        m.format = MQC.MQFMT_RF_HEADER_2;
        MQRFH2 rfh2 = new MQRFH2();
        rfh2.setFolderStrings(folders);
        rfh2.write(m);
        m.write(payload.getBytes(StandardCharsets.UTF_8));
        q.put(m);
        q.close();
        qm.disconnect();
    }
}
