/*
 * Runs DnqAttributeExtraction.evaluate on a message that AttexExample.message builds from a header
 * and a payload, then reads the properties the node places under ComIbmDni/Dnq/Properties in the
 * global environment of the one assembly sent to "out". Header and payload come from /broker
 * resources, and the tests vary them by plain string replacement. The checks cover network
 * information, FIN and funds properties, and message direction.
 */
package com.ibm.dnq.attex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import brokerexample.AttexExample;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbMessageAssembly;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** The attribute extraction node run as brokerexample.AttexExample runs it. */
public class DnqAttributeExtractionTest {

    static String res(String name) throws Exception {
        // Reading through File requires the resource to sit in a directory on the class path; File
        // rejects a URI that is not a file: URI, such as one pointing inside a jar.
        return new String(Files.readAllBytes(new File(DnqAttributeExtractionTest.class.getResource("/broker/" + name).toURI()).toPath()), "UTF-8");
    }

    /** Runs the node; returns the global environment's ComIbmDni/Dnq/Properties as propagated to "out". */
    static MbElement properties(String header, String payload) throws Exception {
        DnqAttributeExtraction node = new DnqAttributeExtraction();
        node.evaluate(AttexExample.message(header, payload));
        // Exactly one propagation to "out" is required, so a node that sends nothing, or sends
        // twice, fails here.
        List<MbMessageAssembly> sent = node.getOutputTerminal("out").getPropagated();
        assertEquals(1, sent.size());
        return sent.get(0).getGlobalEnvironment().getRootElement().getFirstElementByPath("ComIbmDni/Dnq/Properties");
    }

    static String value(MbElement root, String path) throws Exception {
        MbElement e = root.getFirstElementByPath(path);
        return e == null ? null : e.getValueAsString();
    }

    @Test
    public void finMessagePropertiesGoToGlobalEnvironment() throws Exception {
        MbElement p = properties(res("fin103-header.xml"), res("fin103.fin"));
        assertEquals("SWIFTNETFIN", value(p, "NetworkInformation/NetworkType"));
        assertEquals("ACK", value(p, "NetworkInformation/NetworkCode"));
        assertEquals("{1:F21BANKBEBBAXXX0000000000}{4:{177:2612171200}{451:0}}", value(p, "NetworkInformation/NetworkString"));
        assertEquals("1000.00", value(p, "DNIFIN/Amount"));
        assertEquals("EUR", value(p, "DNIFIN/Currency"));
        assertEquals("BANKBEBBAXXX", value(p, "LocalAddress"));
        assertEquals("BANKDEFFXXXX", value(p, "RemoteAddress"));
        assertEquals("REF12345", value(p, "DNIFIN/TransactionReference"));
        // as the analyzer's walker: tag 108 over tag 20, the sequence number of an input message is its ISN
        assertEquals("MUR12345", value(p, "DNIFIN/ApplicationReference"));
        assertEquals("0", value(p, "DNIFIN/SessionISN"));
        assertEquals("I", value(p, "MessageDirection"));
        assertNull(p.getFirstElementByPath("MSIF"));
    }

    @Test
    public void outputMessageWithoutTag108HasOsnAndTag20() throws Exception {
        // Removing block 3 drops tag 108, and the new block 2 turns the message into an output
        // one, so the application reference falls back to the :20: value and the sequence number
        // is reported as the OSN instead of the ISN.
        MbElement p = properties(res("fin103-header.xml"), res("fin103.fin").replace("{3:{108:MUR12345}}", "")
            .replace("{2:I103BANKDEFFXXXXN}", "{2:O1031200261217BANKDEFFAXXX00000000002612171200N}"));
        assertEquals("REF12345", value(p, "DNIFIN/ApplicationReference"));
        assertEquals("0", value(p, "DNIFIN/SessionOSN"));
        assertNull(p.getFirstElementByPath("DNIFIN/SessionISN"));
        assertEquals("O", value(p, "MessageDirection"));
    }

    @Test
    public void xmlMessagePropertiesGoToGlobalEnvironment() throws Exception {
        MbElement p = properties(res("funds-header.xml"), res("funds.xml"));
        assertEquals("SWIFTNETINTERACT", value(p, "NetworkInformation/NetworkType"));
        assertEquals("SNL12345-2026-12-17T10:00:00.1234.000001Z", value(p, "MSIF/SwiftNetReference"));
        assertEquals("ORDER-REF-77", value(p, "MSIF/ApplicationHeader/MsgRef"));
        assertEquals("ORDER-REF-77", value(p, "DNIFUNDS/OrderReference"));
        assertEquals("150", value(p, "DNIFUNDS/Units"));
        assertEquals("LU0000000001", value(p, "DNIFUNDS/FinInstrmDtlsId"));
        assertNull(p.getFirstElementByPath("DNIFIN"));
    }

    @Test
    public void networkCodeIsAckOnlyForZeroAfterTag451() throws Exception {
        String header = res("fin103-header.xml");
        // An error after 451:1 gives NAK, and so does a header with no 451 tag at all.
        assertEquals("NAK", value(properties(header.replace("{451:0}", "{451:1}{405:H01}"), res("fin103.fin")), "NetworkInformation/NetworkCode"));
        assertEquals("NAK", value(properties(header.replace("{451:0}", ""), res("fin103.fin")), "NetworkInformation/NetworkCode"));
    }

    @Test
    public void unparsableMessageGetsHeaderPropertiesOnly() throws Exception {
        // Dropping the definition set and typing the message DNIUNPARSABLE lets only
        // header-derived properties through, such as the ACK code.
        String header = res("fin103-header.xml").replace("<DefinitionSet>DNIFIN2010</DefinitionSet><Type>FIN103</Type>", "<Type>DNIUNPARSABLE</Type>");
        MbElement p = properties(header, "{1:F01BANK{4:\r\n:32A:garbage\r\n-}");
        assertEquals("ACK", value(p, "NetworkInformation/NetworkCode"));
        // The DNIFIN element must still exist; only its children are expected to be absent.
        assertNull(p.getFirstElementByPath("DNIFIN").getFirstChild());
    }
}
