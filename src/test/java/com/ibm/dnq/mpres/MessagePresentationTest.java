/*
 * Drives message presentation as the web tier does. An MPSession wraps MessageCtntImpl over a
 * validator that holds the MT103, and RenderingImpl with ClassicMuGenImpl renders its formed view
 * as HTML and registers the form. formValues then scrapes the inputs and text areas the way a
 * browser would post them, and a test changes entries and passes them to interpretForm under the
 * form's instance ID. Field names come from the short IDs in the PresentationMDC's reference map,
 * found by suffix: id plus "_p" for plain values and id plus "_r" for retyped ones. A form must be
 * rendered and registered before lookupForm or interpretForm can find it.
 */
package com.ibm.dnq.mpres;

import static org.junit.Assert.*;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.mpres.mugen.ClassicMuGenImpl;
import com.ibm.dnq.mpres.retype.RetypeFieldCache;
import com.ibm.dnq.mpres.retype.RetypeFieldCollection;
import com.ibm.dnq.util.Parameters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Message presentation as the web tier drives it: a FIN MT103 from the message-standards engine
 * is rendered as an HTML form, the form is posted back, occurrences are added and removed,
 * retyped data are checked, notices are mapped and code words offered.
 */
public class MessagePresentationTest {

    /**
     * The 32A field carries the amount 1234,56 in EUR; several tests alter this text with replace
     * before opening a session.
     */
    static final String MT103 = "{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}{4:\r\n"
        + ":20:REF12345\r\n:23B:CRED\r\n:32A:240115EUR1234,56\r\n:50K:/12345678\r\nJOHN DOE\r\n"
        + ":59:/87654321\r\nJANE ROE\r\n:71A:SHA\r\n-}";

    /**
     * Full field references end with these suffixes, which idOf matches with endsWith.
     */
    static final String AMOUNT = "/SW32A[00001]/AMOUNT[00001]/#text(1)";
    static final String CURRENCY = "/SW32A[00001]/CURRENCY[00001]/#text(1)";

    /** A session on a fresh engine validator holding the FIN message. */
    static MPSession session(OperationMode mode, String fin) throws LocException {
        CommonMessageDomainService svc = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
        MessageValidator mv = svc.createMessageValidator(
            svc.getMessageDefSetSO("DNIFIN2010").getID(), ValidatorMode.INTERACTIVE);
        mv.getInternalApi().importMessage("SWIFTFIN", fin);
        // nanoTime makes each session ID distinct.
        return new SessionImpl("test@" + System.nanoTime(), mode, new MessageCtntImpl(mv));
    }

    /** Renders the formed view and registers the form, as MessagePresentationServlet does. */
    static String render(MPSession sess, RetypeFieldCollection rf, MPRendering[] out) throws Exception {
        // The content switches to FORMED here and back to FLAT in flat(), so each view is produced
        // fresh from the message.
        sess.getMessageContent().updateFormat(MPMessageContent.Format.FORMED);
        MPRendering r = new RenderingImpl(sess, true, rf, new ClassicMuGenImpl(), null);
        r.prepareGeneration();
        StringBuilder sb = new StringBuilder();
        r.generateMarkup(new MarkupTargetAdapter(sb));
        // Registering makes this rendering the latest form; a form registered earlier is then no
        // longer found.
        r.registerForm();
        if (out != null) out[0] = r;
        return sb.toString();
    }

    /** What a browser posts for the form: every input and text area with its value. */
    static Map<String,String> formValues(String html) {
        Map<String,String> m = new LinkedHashMap<String,String>();
        // Values containing ">" must be written as &gt; for this pattern to capture the whole tag,
        // and unescape turns them back.
        Matcher im = Pattern.compile("<input([^>]*)>").matcher(html);
        while (im.find()) {
            String a = im.group(1);
            String type = attr(a, "type"), name = attr(a, "name");
            // Inputs without a name, and image and button inputs, are left out, the way a browser
            // leaves out unclicked buttons.
            if (name != null && !"image".equals(type) && !"button".equals(type))
                m.put(name, unescape(attr(a, "value")));
        }
        // DOTALL lets content that spans lines match, and the lazy group stops at the first
        // closing tag.
        Matcher tm = Pattern.compile("<textarea([^>]*)>(.*?)</textarea>", Pattern.DOTALL).matcher(html);
        while (tm.find())
            m.put(attr(tm.group(1), "name"), unescape(tm.group(2)));
        return m;
    }

    static String attr(String attrs, String name) {
        // The leading \b keeps "type" from matching inside a longer word such as "xtype"; only the
        // first match counts.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<"; a missing value
        // becomes an empty string.
        return s == null ? "" : s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /** Short id of the form field whose full reference ends with the given suffix. */
    static String idOf(PresentationMDC mdc, String suffix) {
        // Keys are short IDs and values are full references; the first entry in iteration order
        // whose reference matches wins.
        for (Map.Entry<String,String> e : mdc.getRefMap().entrySet())
            if (e.getValue().endsWith(suffix)) return e.getKey();
        fail("no form field for " + suffix + " in " + mdc.getRefMap().values());
        // Never reached, since fail throws.
        return null;
    }

    static String flat(MPSession sess) throws LocException {
        sess.getMessageContent().updateFormat(MPMessageContent.Format.FLAT);
        return sess.getMessageContent().getContentFlat();
    }

    @Test
    public void mt103RendersFormWithAmountFieldAndFlatText() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        PresentationMDC mdc = sess.lookupForm(r[0].getInstanceID());
        String id = idOf(mdc, AMOUNT);
        assertEquals("1234,56", formValues(html).get(FormField.FieldType.PLAIN.buildFieldName(id)));
        assertTrue(html.contains("qPS("));
        assertTrue(flat(sess).contains(":32A:240115EUR1234,56"));
    }

    @Test
    public void registeredFormIsFoundOnlyWhileLatest() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103);
        MPRendering[] first = new MPRendering[1], second = new MPRendering[1];
        render(sess, null, first);
        PresentationMDC mdc = sess.lookupForm(first[0].getInstanceID());
        assertNotNull(mdc);
        // The "@NOSESSION@" lookup returns the same object as the latest registered form.
        assertSame(mdc, sess.lookupForm("@NOSESSION@"));
        render(sess, null, second);
        assertNull(sess.lookupForm(first[0].getInstanceID()));
        assertEquals(second[0].getInstanceID(), sess.getLatestFormID());
    }

    @Test
    public void postedFormChangesTheMessage() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        Map<String,String> post = formValues(html);
        String id = idOf(sess.lookupForm(r[0].getInstanceID()), AMOUNT);
        // Only the amount changes; every other field is posted unchanged, so blocks 1 and 2 and
        // the 50K lines must survive.
        post.put(id + "_p", "999,99");
        sess.interpretForm(r[0].getInstanceID(), new Parameters.MapOfString(post));
        String fin = flat(sess);
        assertTrue(fin, fin.contains(":32A:240115EUR999,99"));
        assertTrue(fin, fin.startsWith("{1:F01BANKBEBBAXXX0000000000}{2:I103BANKDEFFXXXXN}"));
        assertTrue(fin, fin.contains(":50K:/12345678\r\nJOHN DOE\r\n"));
    }

    @Test(expected = LocException.class)
    public void postOfUnknownFormIsRefused() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103);
        render(sess, null, null);
        sess.interpretForm("no-such-form", new Parameters.MapOfString(new LinkedHashMap<String,String>()));
    }

    @Test
    public void occurrenceIsAddedAndRemoved() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        // Posts the form unchanged before the occurrence operations on the formed content.
        sess.interpretForm(r[0].getInstanceID(), new Parameters.MapOfString(formValues(html)));
        PresentationMDC mdc = sess.lookupForm(r[0].getInstanceID());
        // toRef turns the short ID back into the full reference of the 71A field.
        String base = mdc.toRef(idOf(mdc, "/SW71A"));
        MPFormedContent formed = sess.getMessageContent().getContentFormed();

        // Adding after occurrence 1 returns the reference with suffix [00002] and raises the count
        // from 1 to 2; removing it returns the base reference and brings the count back to 1.
        String added = formed.createOccurrence(base, 1);
        assertEquals(base + "[00002]", added);
        assertEquals(2, formed.getOccurrenceCount(base, false));
        assertEquals(base, formed.removeOccurrence(added));
        assertEquals(1, formed.getOccurrenceCount(base, false));
    }

    @Test
    public void retypedAmountIsChecked() throws Exception {
        // The definitions come from a classpath file kept in RetypeFieldCache.CACHE and are
        // filtered to domain DNIFIN, type 103.
        RetypeFieldCollection rf = RetypeFieldCache.CACHE.getDefinitions("mpres/retype-fields.txt")
            .getFields(ModelBuilder.ID.getMessageDomainID("DNIFIN"), ModelBuilder.ID.getMessageTypeID("103"));
        MPSession sess = session(OperationMode.RETYPE, MT103);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, rf, r);
        PresentationMDC mdc = sess.lookupForm(r[0].getInstanceID());
        String id = idOf(mdc, AMOUNT);
        assertEquals(1, mdc.getRetypeFields().size());
        Map<String,String> post = formValues(html);
        assertEquals("retyped field is shown empty", "", post.get(id + "_r"));

        // 1234,65 differs from the message's 1234,56, so exactly one notice tied to the amount
        // field is expected.
        post.put(id + "_r", "1234,65");
        sess.interpretForm(r[0].getInstanceID(), new Parameters.MapOfString(post));
        List<ProblemNotice> notices = sess.checkRetypedData(r[0].getInstanceID());
        assertEquals(1, notices.size());
        assertEquals(MsgPresMessages.RETYPED_DATA_NOT_CORRECT_1, notices.get(0).getMessageConst());
        assertTrue(notices.get(0).getFieldReference().endsWith(AMOUNT));

        post.put(id + "_r", "1234,56");
        sess.interpretForm(r[0].getInstanceID(), new Parameters.MapOfString(post));
        // A correct retype gives null, not an empty list.
        assertNull(sess.checkRetypedData(r[0].getInstanceID()));
    }

    @Test
    public void validationNoticeIsMappedToItsField() throws Exception {
        // "EU11234" makes the currency invalid, which yields a validation notice on the 32A field.
        MPSession sess = session(OperationMode.EDIT, MT103.replace("EUR1234", "EU11234"));
        MPMessageContent ctnt = sess.getMessageContent();
        List<ProblemNotice> notices = ctnt.validateMessage();
        assertNotNull(notices);
        ProblemNotice pn = null;
        for (ProblemNotice n : notices)
            if (n.getFieldReference() != null && n.getFieldReference().contains("/SW32A")) pn = n;
        assertNotNull(String.valueOf(notices), pn);
        sess.setNotices(notices);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        assertNotNull("notice tied to a form element", pn.getIdent());
        // After setNotices and rendering, the notice carries an identifier that appears in the
        // generated HTML.
        assertTrue(html.contains(pn.getIdent()));
    }

    @Test
    public void currencyFieldOffersCodeWords() throws Exception {
        // the currencies come from the reference data at start-up
        ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class)
            .setCurrencies(java.util.Collections.singletonMap("EUR", 2));
        MPSession sess = session(OperationMode.EDIT, MT103);
        MPRendering[] r = new MPRendering[1];
        render(sess, null, r);
        PresentationMDC mdc = sess.lookupForm(r[0].getInstanceID());
        CWOptions cwo = sess.getMessageContent().getContentFormed().lookupOptions(mdc, idOf(mdc, CURRENCY));
        // The currency field offers code words in SINGLE_REPLACE mode and includes EUR, while the
        // 20 field offers no options at all.
        assertEquals(CWOptions.MergeMode.SINGLE_REPLACE, cwo.getMergeMode());
        boolean eur = false;
        for (CWItem it : cwo.getItems()) eur |= "EUR".equals(it.getCodeWord());
        assertTrue(eur);
        assertNull(sess.getMessageContent().getContentFormed().lookupOptions(mdc, idOf(mdc, "/SW20[00001]/#text(1)")));
    }

    @Test
    public void postInViewModeLeavesMessageUnchanged() throws Exception {
        MPSession sess = session(OperationMode.VIEW, MT103);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        Map<String,String> post = formValues(html);
        post.put(idOf(sess.lookupForm(r[0].getInstanceID()), AMOUNT) + "_p", "999,99");
        // In VIEW mode interpretForm returns null, and the posted amount never reaches the
        // message.
        assertNull(sess.interpretForm(r[0].getInstanceID(), new Parameters.MapOfString(post)));
        assertTrue(flat(sess).contains(":32A:240115EUR1234,56"));
    }

    @Test
    public void faultyRetypeDefinitionsAreRefusedEveryTime() {
        // Two rounds show that a faulty file fails on the repeat call too, not only on the first
        // load.
        for (int i = 0; i < 2; i++) {
            try {
                RetypeFieldCache.CACHE.getDefinitions("mpres/retype-faulty.txt");
                fail("syntax error not reported");
            } catch (LocException lx) {
                assertEquals(MsgPresMessages.CRF_INVALID_FILE_3, lx.getMessageConst());
            }
        }
    }

    @Test
    public void uppercaseModeShowsContentInUpperCase() throws Exception {
        MPSession sess = session(OperationMode.EDIT, MT103.replace(":20:REF12345", ":20:ref12345"));
        // With uppercase mode on, the lowercase reference is shown in capitals in the form.
        sess.setUppercaseMode(true);
        MPRendering[] r = new MPRendering[1];
        String html = render(sess, null, r);
        String id = idOf(sess.lookupForm(r[0].getInstanceID()), "/SW20[00001]/#text(1)");
        assertEquals("REF12345", formValues(html).get(id + "_p"));
    }

    @Test
    public void noticeTextWithLineBreakStaysInItsScriptString() throws Exception {
        // The added line makes field 20 invalid; its notice text must appear in the page's script
        // string with the line break escaped as \n before the closing quote.
        MPSession sess = session(OperationMode.EDIT, MT103.replace(":20:REF12345", ":20:REF12345\r\nX"));
        sess.setNotices(sess.getMessageContent().validateMessage());
        String html = render(sess, null, null);
        assertTrue(html, html.contains("is not valid: REF12345\\nX.'"));
    }
}
