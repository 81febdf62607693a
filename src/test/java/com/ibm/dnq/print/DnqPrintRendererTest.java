/*
 * Runs the renderer's main on a sample FIN 103 message file with stdout redirected into a buffer,
 * then checks that field values appear in the captured text.
 */
package com.ibm.dnq.print;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** DnqPrintRenderer main renders a message file to text on stdout. */
public class DnqPrintRendererTest {

    @Test
    public void finMessageFileIsRenderedFieldByField() throws Exception {
        String file = new File(getClass().getResource("/broker/fin103.fin").toURI()).getPath();
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing main still
        // leaves stdout intact for later tests.
        System.setOut(new PrintStream(buf, true));
        try {
            // The arguments are the domain name DNIFIN, a rules package path and the absolute path
            // of the test resource.
            DnqPrintRenderer.main(new String[] {"DNIFIN", "com/ibm/dni/msgval/swiftFin2010/rules", file});
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        assertTrue(out, out.contains("REF12345"));
        assertTrue(out, out.contains("BENEFICIARY"));
    }
}
