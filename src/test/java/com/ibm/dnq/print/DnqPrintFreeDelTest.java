/*
 * Drives a print order whose command exits with code 3 through the print service, and checks that
 * the failure leaves the temporary print file on disk with its path recorded under the queue
 * parameters in the global environment. It then runs the cleanup node on the same assembly. That
 * run must delete the file, drop the TempFile element and propagate one message with response 0.
 */
package com.ibm.dnq.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import brokerexample.PrintServiceExample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessageAssembly;
import com.ibm.broker.plugin.MbUserException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The cleanup node after a failed print order, run as brokerexample.PrintFreeDelExample runs it. */
public class DnqPrintFreeDelTest {

    @Test
    public void failedOrderLeavesTempFileThatFreeDelDeletes() throws Exception {
        // Device type 0 makes the device string a command line, so "exit 3" fails only after the
        // temporary file has been written, as the exists check below shows.
        MbMessageAssembly in = PrintServiceExample.order(DnqPrintServiceTest.order(Files.createTempDirectory("print").toFile(), "0", "exit 3"));
        try {
            new DnqPrintService().evaluate(in);
            fail();
        } catch (MbUserException e) {
            // the print command failed; the flow's failure path runs DnqPrintFreeDel
            Object[] ins = e.getInserts();
            // The last insert carries the message code and the second insert the command's exit
            // code.
            assertEquals("DNQP1161E", ins[ins.length - 1]);
            assertEquals("3", ins[1]);
        }
        // The same assembly is reused, so the cleanup node sees the global environment exactly as
        // the failed evaluate left it.
        MbElement param = in.getGlobalEnvironment().getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint/Queue/Parameter");
        File temp = new File(param.getFirstElementByPath("TempFile").getValueAsString());
        assertTrue(temp.exists());

        DnqPrintFreeDel node = new DnqPrintFreeDel();
        node.evaluate(in);

        assertFalse(temp.exists());
        assertNull(param.getFirstElementByPath("TempFile"));
        // Exactly one message reaches out, and the response in its local environment is reset to
        // 0.
        List<MbMessageAssembly> sent = node.getOutputTerminal("out").getPropagated();
        assertEquals(1, sent.size());
        assertEquals("0", sent.get(0).getLocalEnvironment().getRootElement().getFirstElementByPath("Variables/ComIbmDnqPrint/Response").getValueAsString());
    }
}
