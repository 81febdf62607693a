/*
 * Runs the administration tool in-process, with System.out and System.err both sent into one byte
 * buffer, so each test can check the exit code and the printed text together. capture and restore
 * bracket every test. run clears the buffer before each call, so out() shows only the latest
 * call's output. The last test skips the command line and writes a header folder to XML through
 * the utility writer.
 */
package com.ibm.dnp.admt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.admt.common.WBIFNUtils;
import com.ibm.dnp.admt.msg.ComIbmDniFolder;
import com.ibm.dnp.admt.msg.EventStoreRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The administration tool as main runs it (AdmTool.run gives the exit code main exits with):
 * help, and the usage errors that end with exit code 8.
 */
public class AdmToolTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private PrintStream oldErr;

    @Before
    public void capture() {
        // The original streams are saved so restore can put them back; otherwise later tests in
        // the same JVM would print into this buffer.
        oldOut = System.out;
        oldErr = System.err;
        // One stream serves for both out and err, so messages appear in the buffer in the order
        // the tool printed them, whichever stream it used.
        PrintStream ps = new PrintStream(out, true);
        System.setOut(ps);
        System.setErr(ps);
    }

    @After
    public void restore() {
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    private int run(String... args) throws Exception {
        // Without the reset, a contains check after the second run could also match text left by
        // an earlier run in the same test.
        out.reset();
        return new AdmTool().run(args);
    }

    private String out() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        // No arguments acts like help: exit code 0 and a command list that includes cleanup,
        // migratelist and migtpl.
        assertEquals(0, run());
        assertTrue(out(), out().contains("cleanup") && out().contains("migratelist") && out().contains("migtpl"));
        assertEquals(0, run("help"));
        assertTrue(out(), out().contains("DNPT0002I 'help' command completed successfully."));
        // a command's own usage
        assertEquals(0, run("cleanup", "-h"));
        assertTrue(out(), out().contains("Usage: dnpadm cleanup -q <queue> -ou <ou>"));
    }

    @Test
    public void usageErrorsEndWithEight() throws Exception {
        // Each usage error ends with 8: an unknown command, an unknown parameter, a missing
        // mandatory -q, an invalid -tl value and a -props file that does not exist.
        assertEquals(8, run("nosuchcmd"));
        assertTrue(out(), out().contains("DNPT0006E"));
        assertEquals(8, run("cleanup", "-q", "Q1", "-ou", "OU1", "-bogus", "x"));
        assertTrue(out(), out().contains("DNPT0012E Parameter 'bogus' is invalid."));
        assertEquals(8, run("cleanup", "-ou", "OU1"));
        assertTrue(out(), out().contains("DNPT0011E Mandatory parameter 'q' was not specified."));
        assertEquals(8, run("cleanup", "-q", "Q1", "-ou", "OU1", "-tl", "loud"));
        assertTrue(out(), out().contains("DNPT0013E"));
        assertEquals(8, run("cleanup", "-q", "Q1", "-ou", "OU1", "-props", "no-such-file.properties"));
        assertTrue(out(), out().contains("DNPT0007E"));
    }

    @Test
    public void headerFolderWithOnlyAFunctionResponseIsWritten() throws Exception {
        // Only the OU and a function response are set. The writer nests the empty response as
        // Function/DniEvent/Store/Response at the end of the output.
        ComIbmDniFolder folder = new ComIbmDniFolder();
        folder.ou = "OU1";
        folder.functionResponse = new EventStoreRequest();
        StringWriter w = new StringWriter();
        WBIFNUtils.writeXml(w, folder);
        assertTrue(w.toString(), w.toString().endsWith("<Function><DniEvent><Store><Response></Response></Store></DniEvent></Function>"));
    }
}
