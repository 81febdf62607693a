/*
 * Runs the print service node on the sample print order read from a classpath resource, with
 * placeholders rewritten per test to point at fresh work and output directories or at a copy
 * command. Device type 1 puts the print file into the output directory, device type 0 runs the
 * device string as a command on a temporary file, and type 7 fails. Tests check the printed text,
 * the terminals the node propagates to, the values left in the local and global environments, and
 * the inserts of the MbUserException thrown on failure. BIC lookups go to an in-memory H2 database
 * set up once per class.
 */
package com.ibm.dnq.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brokerexample.BrokerRun;
import brokerexample.PrintServiceExample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessage;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbUserException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The print service node run as brokerexample.PrintServiceExample runs it, on the sample order. */
public class DnqPrintServiceTest {
    /**
     * Its device type, output path and work path are the placeholders that order replaces.
     */
    static final String ORDER = "/broker/print-order.xml";
    /**
     * Fresh for each test: work receives temporary files and must be empty after every run shown
     * here, and out receives print files or command output.
     */
    File work;
    File out;

    /** The order's BIC data source BICDB: the reference table of the shipped schema and sample data, in H2. */
    @BeforeClass
    public static void bicDataSource() {
        // Keyed by the data source name BICDB, which bicExpansion passes to doBICExpansion.
        // DB_CLOSE_DELAY=-1 keeps the in-memory database across connections, and INIT runs both
        // scripts on connect; the escaped semicolon separates the two RUNSCRIPT commands instead
        // of ending the INIT setting.
        System.setProperty("broker.dsn.BICDB.url", "jdbc:h2:mem:bictest;MODE=DB2;DB_CLOSE_DELAY=-1;"
                + "INIT=RUNSCRIPT FROM 'classpath:/sql/dnq-schema.sql'\\;RUNSCRIPT FROM 'classpath:/sql/dnq-sample-data.sql'");
    }

    @Before
    public void dirs() throws Exception {
        // A new temporary base per test keeps the directory counts asserted below free of files
        // from other tests.
        File base = Files.createTempDirectory("print").toFile();
        work = new File(base, "work");
        out = new File(base, "out");
        work.mkdir();
        out.mkdir();
    }

    String order(String deviceType, String device) throws Exception {
        return order(work, deviceType, device);
    }

    /** The sample order with device type, print device and working directory replaced. */
    static String order(File work, String deviceType, String device) throws Exception {
        String xml = new String(Files.readAllBytes(new File(DnqPrintServiceTest.class.getResource(ORDER).toURI()).toPath()), "UTF-8");
        // Plain string replacement: the device type only changes where the sample has
        // "<PrintDeviceType>1<", and every occurrence of each placeholder path is replaced, so
        // device may be a directory or a whole command line.
        return xml.replace("<PrintDeviceType>1<", "<PrintDeviceType>" + deviceType + "<")
                .replace("target/print/out", device).replace("target/print/work", work.getPath());
    }

    /**
     * Returns null instead of throwing when the path is absent, which lets tests assert that an
     * element was removed.
     */
    static String value(MbElement root, String path) throws Exception {
        MbElement e = root.getFirstElementByPath(path);
        return e == null ? null : e.getValueAsString();
    }

    @Test
    public void printOrderGivesPrintFileMovedToOutputDirectory() throws Exception {
        DnqPrintService node = new DnqPrintService();
        node.evaluate(PrintServiceExample.order(order("1", out.getPath())));

        // An empty work directory shows the temporary file did not stay behind once the print file
        // reached out.
        assertEquals(0, work.list().length);
        File[] files = out.listFiles();
        assertEquals(1, files.length);
        // The name is a fixed prefix, a 14-digit stamp and the .prt suffix.
        assertTrue(files[0].getName().matches("P_OU1_PRINTQ_7_\\d{14}\\.prt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        for (String s : new String[] {"Msg Type     : 103", "Context Information", "External Msg ID:", "EXT-0001",
                "MergedACK     : {1:F21", "Comment       : checked by alice", "Message History", "User         : alice",
                "Queue        : CREATEQ - [M]", ":20:", "REF12345", "Receivers Address", "SAMPLE BANK GERMANY",
                "FRANKFURT AM MAIN", "End of Msg: 1/1"})
            assertTrue(s, text.contains(s));
        // Exactly one message goes to out, and Response carries 0 both as its own value and as the
        // value of its first child.
        List<MbMessageAssembly> sent = node.getOutputTerminal("out").getPropagated();
        assertEquals(1, sent.size());
        MbElement print = sent.get(0).getLocalEnvironment().getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint");
        assertEquals("0", value(print, "Response"));
        assertEquals("0", print.getFirstElementByPath("Response").getFirstChild().getValueAsString());
        // The current message id is held zero-padded to 16 digits.
        assertEquals("0000000000000001", value(sent.get(0).getGlobalEnvironment().getRootElement(),
                "Variables/ComIbmDnqPrint/Processing/CurrentMsgId"));
    }

    @Test
    public void otherDeviceTypeRunsPrintCommandAndDeletesTempFile() throws Exception {
        File printed = new File(out, "printed.txt");
        // With device type 0, $FILE stands for the temporary file, so cp leaves a readable copy
        // after the node deletes the original.
        MbMessageAssembly in = PrintServiceExample.order(order("0", "cp $FILE " + printed.getPath()));
        new DnqPrintService().evaluate(in);

        assertTrue(new String(Files.readAllBytes(printed.toPath()), "UTF-8").contains("Message History"));
        assertEquals(0, work.list().length);
        // The TempFile element is gone once the command succeeded.
        assertEquals(null, value(in.getGlobalEnvironment().getRootElement(), "Variables/ComIbmDnqPrint/Queue/Parameter/TempFile"));
    }

    @Test
    public void nextMessageStartsOnNewPageInPrintFile() throws Exception {
        File printed = new File(out, "printed.txt");
        String xml = order("0", "cp $FILE " + printed.getPath());
        // The first message block runs from its indented PrintMessage tag up to the closing
        // Messages tag; appending a copy with sequence number 2 gives an order with two messages.
        String msg = xml.substring(xml.indexOf("  <PrintMessage>"), xml.indexOf("</Messages>"));
        new DnqPrintService().evaluate(PrintServiceExample.order(xml.replace(msg, msg + msg.replace("<SequenceNumber>1<", "<SequenceNumber>2<"))));

        String text = new String(Files.readAllBytes(printed.toPath()), "UTF-8");
        // The first message's trailer is followed by the node's NL separator and a form feed, so
        // the second message starts on a new page.
        assertTrue(text.contains("End of Msg: 1/1 =====" + DnqPrintService.NL + "\fMessage already printed"));
    }

    @Test
    public void missingBrokerNameStopsBeforePrinting() throws Exception {
        MbMessageAssembly in = PrintServiceExample.order(order("1", out.getPath()));
        // Without the broker name the node must stop with DNQP1157E before any file is written and
        // before anything is propagated.
        in.getGlobalEnvironment().getRootElement().getFirstElementByPath("ComIbmDni/Properties/Common/Broker").detach();
        DnqPrintService node = new DnqPrintService();
        try {
            node.evaluate(in);
            fail();
        } catch (MbUserException e) {
            Object[] ins = e.getInserts();
            assertEquals("DNQP1157E", ins[ins.length - 1]);
        }
        assertEquals(0, work.list().length + out.list().length);
        assertTrue(node.getOutputTerminal("out").getPropagated().isEmpty());
    }

    @Test
    public void unknownDeviceTypeFailsToAllocateOutput() throws Exception {
        try {
            // Device type 7 is refused when the output is opened: the first insert names the OPEN
            // step and neither directory holds a file afterwards.
            new DnqPrintService().evaluate(PrintServiceExample.order(order("7", out.getPath())));
            fail();
        } catch (MbUserException e) {
            Object[] ins = e.getInserts();
            assertEquals("DNQP1158E", ins[ins.length - 1]);
            assertEquals("OPEN", ins[0]);
        }
        assertEquals(0, work.list().length + out.list().length);
    }

    @Test
    public void messageThatDoesNotParseGoesToAlternateAndPrintsRawPayload() throws Exception {
        // Cutting the block 1 and block 2 headers short keeps the payload from parsing; the node
        // still prints the raw payload and sends one message to out besides the event on
        // alternate.
        String xml = order("1", out.getPath()).replace("{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}", "{1:F01BANK{2:I103");
        DnqPrintService node = new DnqPrintService();
        node.evaluate(PrintServiceExample.order(xml));

        List<MbMessageAssembly> alt = node.getOutputTerminal("alternate").getPropagated();
        assertFalse(alt.isEmpty());
        MbElement print = alt.get(0).getLocalEnvironment().getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint");
        assertEquals("DNQP1155I", value(print, "EventID"));
        // The message id is reported in hex-literal form in the event parameters.
        assertEquals("X'0000000000000001'", value(print, "Parameters/Parameter1"));
        String text = new String(Files.readAllBytes(out.listFiles()[0].toPath()), "UTF-8");
        assertTrue(text.contains(":32A:261217EUR1000,00"));
        assertEquals(1, node.getOutputTerminal("out").getPropagated().size());
    }

    @Test
    public void bicExpansionReadsReferenceTableAndCachesResult() throws Exception {
        MbMessageAssembly in = PrintServiceExample.order(order("1", out.getPath()));
        MbMessage localEnv = in.getLocalEnvironment();
        DnqpQueue queue = new DnqpQueue();
        // The indent of 4 passed below prefixes each later address line with four spaces in the
        // expected text.
        queue.setProperty("lineEmpty", "          ");
        DnqPrintService node = new DnqPrintService();

        // Address lines are joined with NL, and the lookup caches the institution under Bic, then
        // the BIC, then the branch, in the local environment passed in.
        assertEquals("SAMPLE BANK GERMANY" + DnqPrintService.NL + "    FRANKFURT AM MAIN" + DnqPrintService.NL + "    HEAD OFFICE",
                node.doBICExpansion("BICDB", "DNI", "BANKDEFF", "XXX", 4, in, localEnv, queue));
        MbElement cached = localEnv.getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint/Bic/BANKDEFF/XXX");
        assertEquals("SAMPLE BANK GERMANY", value(cached, "Institution"));
        // A BIC missing from the table yields text containing "Address not found" rather than an
        // exception.
        assertTrue(node.doBICExpansion("BICDB", "DNI", "NOSUCHXX", "XXX", 4, in, localEnv, queue).contains("Address not found"));
    }
}
