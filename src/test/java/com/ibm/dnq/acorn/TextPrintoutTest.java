/*
 * Renders a FIN 103 through the registered renderer factory's TextRenderer and checks the
 * resulting text. The about data comes from a parsed RFH2 header through the DataCollector, with
 * the queue added by hand. The history comes from the same ComIbmDni element, and the payload is a
 * MessageValidator that imported the raw FIN text. The caller's BicLookup is asked about BICs in
 * the payload, and its answer appears in the printout. Other tests render with no payload, and
 * reuse a renderer after resetData.
 */
package com.ibm.dnq.acorn;

import static org.junit.Assert.*;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.util.services.ServiceRegistry;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Text printout of a message through the registered renderer factory: header, context and history
 * from the message header, the formatted payload with BICs expanded by the caller's lookup.
 */
public class TextPrintoutTest {

    /**
     * Blocks 1, 2 and 4 of an MT103, with CRLF line ends inside block 4 and "-}" closing it. Block
     * 2 names BANKDEFF as receiver.
     */
    static final String MT103 = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n"
        + ":20:REF12345\r\n:32A:240115EUR1234,56\r\n:59:/87654321\r\n:71A:SHA\r\n-}";

    /**
     * The ComIbmDni folder sits inside MQRFH2 and holds the standard info (DNIFIN, type 103), the
     * OU, the external ID and one history entry.
     */
    static final String HEADER = "<Root><MQRFH2><ComIbmDni>"
        + "<MsgStandardInfo><Domain>DNIFIN</Domain><Type>103</Type></MsgStandardInfo>"
        + "<OU>OU1</OU><ExternalMessageId>EXT-77</ExternalMessageId>"
        + "<History><HistoryEntry><TimeStamp>2024-01-15T10:11:12.123Z</TimeStamp>"
        + "<Service>DNQ</Service><Function>Submit</Function><UserId>alice</UserId>"
        + "<QueueName>FINEDIT</QueueName></HistoryEntry></History>"
        + "</ComIbmDni></MQRFH2></Root>";

    /**
     * A batch-mode validator on the DNIFIN2010 definition set parses the text as SWIFTFIN. The
     * validator itself is the payload given to the renderer.
     */
    static MessageValidator fin(String text) throws Exception {
        CommonMessageDomainService svc = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
        MessageValidator mv = svc.createMessageValidator(svc.getMessageDefSetSO("DNIFIN2010").getID(), ValidatorMode.BATCH);
        mv.getInternalApi().importMessage("SWIFTFIN", text);
        return mv;
    }

    /**
     * The Header section lists message type and queue, and the Context section lists org unit and
     * external message ID. Only the sections passed in are in the spec.
     */
    static OutputSpec spec(OutputSection... sections) {
        OutputSpecImpl spec = new OutputSpecImpl(new ArrayList<OutputSection>(Arrays.asList(sections)));
        spec.setAboutKeys(OutputSection.Header, Arrays.asList(AboutKey.MessageType, AboutKey.Queue));
        spec.setAboutKeys(OutputSection.Context, Arrays.asList(AboutKey.OrgUnit, AboutKey.ExternalMessageID));
        return spec;
    }

    @Test
    public void printoutHasHeaderContextHistoryAndExpandedBic() throws Exception {
        RendererFactoryService rfs = ServiceRegistry.getStandalone().getService(RendererFactoryService.class);
        DataCollector dc = rfs.getDataCollector();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(HEADER.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element cid = dc.locateRfh2ComIbmDni(root);
        EnumMap<AboutKey,String> about = dc.inspectComIbmDni(cid, null, null, null, false);
        // The Header section lists the queue, so the about data gets a Queue entry.
        about.put(AboutKey.Queue, "FINEDIT");

        // Records each BIC and branch the renderer asks about, so the test can check the lookup
        // was used.
        final List<String> asked = new ArrayList<String>();
        TextRenderer tr = rfs.newTextRenderer();
        tr.setLocale(Locale.ENGLISH);
        tr.setOutputSpec(spec(OutputSection.Header, OutputSection.Context, OutputSection.PayloadFormatted, OutputSection.History));
        tr.setAboutData(about);
        tr.setHistory(dc.locateHistory(cid));
        tr.setPayload(fin(MT103));
        tr.setBicLookup(new BicLookup() {
            public List<String> getBicInfo(String bic, String branch) {
                // BIC and branch arrive separately. For the receiver they join to BANKDEFFXXX, and
                // "INSTITUTE OF BANKDEFF" shows the BIC argument is the eight-character part.
                asked.add(bic + branch);
                return Arrays.asList("INSTITUTE OF " + bic);
            }
        });
        StringBuilder out = new StringBuilder();
        tr.render(out);
        String text = out.toString();

        // (?s) lets .* cross line breaks, so the label, colon and value may be separated by any
        // spacing.
        assertTrue(text, text.matches("(?s).*Message Type\\s*:\\s*103.*"));
        assertTrue(text, text.matches("(?s).*Org Unit\\s*:\\s*OU1.*EXT-77.*"));
        assertTrue(text, text.contains("1234,56"));
        assertTrue(asked.toString(), asked.contains("BANKDEFFXXX"));
        assertTrue(text, text.contains("INSTITUTE OF BANKDEFF"));
        // The history timestamp is printed as "2024-01-15 10:11:12", without the T, milliseconds
        // or Z, and before the user and the queue.
        assertTrue(text, text.matches("(?s).*2024-01-15 10:11:12.*alice.*FINEDIT.*"));
    }

    @Test
    public void printoutWithoutPayloadSaysSo() throws Exception {
        // Neither payload nor unparsable payload is set, and the formatted payload section prints
        // a "No payload" note.
        TextRenderer tr = ServiceRegistry.getStandalone().getService(RendererFactoryService.class).newTextRenderer();
        tr.setOutputSpec(spec(OutputSection.PayloadFormatted));
        StringBuilder out = new StringBuilder();
        tr.render(out);
        assertTrue(out.toString(), out.toString().contains("No payload"));
    }

    @Test
    public void reusedRendererDropsUnparsablePayloadOfPreviousMessage() throws Exception {
        TextRenderer tr = ServiceRegistry.getStandalone().getService(RendererFactoryService.class).newTextRenderer();
        tr.setOutputSpec(spec(OutputSection.PayloadFormatted, OutputSection.UnparsablePayload));
        // Truncated FIN text set as unparsable payload for the first render.
        tr.setUnparsablePayload("{1:F01BANK{2:I103");
        tr.render(new StringBuilder());
        // After resetData and a new parsed payload, the text of the earlier unparsable payload
        // must not appear in the next render.
        tr.resetData();
        tr.setPayload(fin(MT103));
        StringBuilder out = new StringBuilder();
        tr.render(out);
        assertFalse(out.toString(), out.toString().contains("{1:F01BANK{2:I103"));
    }
}
