/*
 * Calls DnqPrintZFile main with a return code, a command verb and its keys, captures what it
 * prints and checks the explanation text.
 */
package com.ibm.dnq.print;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** DnqPrintZFile main explains a dynamic allocation return code. */
public class DnqPrintZFileTest {

    /**
     * Swaps System.out for a buffer around main and restores it in finally, returning everything
     * printed.
     */
    static String main(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            DnqPrintZFile.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void allocationErrorIsSplitIntoReasonAndInfoCode() {
        // 263170 is hex 40402: the expected output takes the upper 16 bits, 4, as reason code and
        // the lower 16 bits, hex 402 or 1026, as info code.
        String out = main("263170", "FREE", "OUTDES(OUTDES3T)");
        assertTrue(out, out.contains("rs = 4 (hex: 4), ic = 1026 (hex: 402)"));
        assertTrue(out, out.contains("The output descriptor does not exist."));
    }

    @Test
    public void keyErrorNamesTheRejectedKeyOfTheCommand() {
        // For this negative code the output names a key by position and text; FI(X), the first key
        // after the verb, is reported as key 2.
        String out = main("-1022", "ALLOC", "FI(X)", "BAD(1)");
        assertTrue(out, out.contains("Key 2 'FI(X)' not accepted, key syntax is invalid"));
    }
}
