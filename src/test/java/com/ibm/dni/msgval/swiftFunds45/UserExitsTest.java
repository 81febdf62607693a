/*
 * Tests funds message handling for the DNIFUNDS domain and the DNIFUNDS45 definition set through
 * the standalone service registry. A sample message is read from a resource and imported as
 * beautified XML. It is then checked for format detection, message type, outline extraction,
 * validation errors from exits and rules, prompts, formed-view rendering, and rejection of unknown
 * or truncated input. The helpers build on each other: setr010 supplies the text, load imports it
 * into a validator's internal API, and check runs validation into a fresh list. Failing cases are
 * derived by string replacement on the sample.
 */
package com.ibm.dni.msgval.swiftFunds45;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dni.msgval.MessageEditingAndValidationApi;
import com.ibm.dni.msgval.ParseException;
import com.ibm.dni.msgval.ValidationError;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.mpres.MPMessageContent;
import com.ibm.dnq.mpres.MPRendering;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.MarkupTargetAdapter;
import com.ibm.dnq.mpres.MessageCtntImpl;
import com.ibm.dnq.mpres.OperationMode;
import com.ibm.dnq.mpres.ProblemNotice;
import com.ibm.dnq.mpres.RenderingImpl;
import com.ibm.dnq.mpres.SessionImpl;
import com.ibm.dnq.mpres.mugen.ClassicMuGenImpl;

/** Funds messages through the engine stand-in with the user exits it loads for DNIFUNDS. */
public class UserExitsTest
{
  /**
   * Returns the whole resource as one string. A missing resource yields a null stream, which makes
   * the Scanner constructor throw.
   */
  static String setr010() throws Exception
  {
    try (InputStream in = UserExitsTest.class.getResourceAsStream("/engine/setr010.xml")) {
      // The \A delimiter matches only at the start of input, so next() returns everything. Empty
      // input would throw NoSuchElementException.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
  }

  /**
   * Creates an interactive validator and imports xml into it. Import failures such as an
   * undetermined type propagate to the caller.
   */
  static MessageEditingAndValidationApi load(String xml) throws Exception
  {
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    MessageValidator mv = mds.createMessageValidator(ModelBuilder.ID.getMessageDefSetID("DNIFUNDS45"), ValidatorMode.INTERACTIVE);
    mv.getInternalApi().importMessage("XML_BEAUTIFIED", xml);
    return mv.getInternalApi();
  }

  /**
   * Returns the errors that checkMessage appends. An empty list means no rule or exit reported
   * anything.
   */
  static List<ValidationError> check(String xml) throws Exception
  {
    List<ValidationError> l = new ArrayList<ValidationError>();
    load(xml).checkMessage(l);
    return l;
  }

  @Test
  public void fundsMessageIsRecognisedAndDefined() throws Exception
  {
    String xml = setr010();
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    // The classifier must name the same format that load imports with.
    assertEquals("XML_BEAUTIFIED", mds.getMessageDomainSO("DNIFUNDS").getMessageClassifier().determineMessageFormat(xml));
    MessageEditingAndValidationApi api = load(xml);
    assertTrue(api.getUserExits() instanceof UserExits);
    assertEquals("setr.010.001.03", api.getMessageType());
    assertEquals("ACME", api.read("/Document/SbcptOrdrV03/MltplOrdrDtls/InvstmtAcctDtls/AcctPties/PmryOwnr/Pty/NodelessChoice1/Org/Nm/#text"));
  }

  @Test
  public void fundsOutlineComesFromTheProbes() throws Exception
  {
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    MessageValidator mv = mds.createMessageValidator(ModelBuilder.ID.getMessageDefSetID("DNIFUNDS45"), ValidatorMode.INTERACTIVE);
    mv.getInternalApi().importMessage("XML_BEAUTIFIED", setr010());
    MessageAnalyzer ma = ServiceRegistry.getStandalone().getService(MessageInfoService.class).createAnalyzer(mv.getMessageDefSetSO());
    // The outline fields checked below are read from the analyzer after extractOutline returns an
    // empty list.
    assertEquals(Collections.emptyList(), ma.extractOutline("setr.010.001.03", null, null, mv));
    assertEquals("ORD1", ma.getOutline().getOrderReference());
    // BigDecimal.equals also compares scale, so the amount must keep exactly two decimals.
    assertEquals(new java.math.BigDecimal("100.25"), ma.getOutline().getAmount());
    assertEquals("EUR", ma.getOutline().getCurrency());
  }

  @Test
  public void validMessagePassesTheExits() throws Exception
  {
    assertEquals(Collections.emptyList(), check(setr010()));
  }

  @Test
  public void missingRegistrationAddressFailsExit6() throws Exception
  {
    // Flipping the indicator to false must yield exactly one error, referenced at the primary
    // owner of the first account party.
    List<ValidationError> l = check(setr010().replace("<RegnAdrInd>true", "<RegnAdrInd>false"));
    assertEquals(1, l.size());
    assertEquals(SwiftValidationMessages.ERROR_FUNDS45_REGISTRATIONADDRESSINDICATOR1_Rule_1, l.get(0).getMessageConst());
    assertTrue(l.get(0).getReference().endsWith("/AcctPties[1]/NodelessChoice1/PmryOwnr"));
  }

  @Test
  public void repeatedLegsInRepeatedSwitchesFailTheBulkRule() throws Exception
  {
    // Two switch blocks, each holding two legs, are inserted before MsgId. Two errors result, the
    // first from MultipleSwitchOrderRule.
    String sw = "<SwtchOrdrDtls><RedLegDtls>1</RedLegDtls><RedLegDtls>2</RedLegDtls></SwtchOrdrDtls>";
    List<ValidationError> l = check(setr010().replace("<MsgId>", sw + sw + "<MsgId>"));
    assertEquals(2, l.size());
    assertEquals("MultipleSwitchOrderRule", l.get(0).getRuleName());
  }

  @Test
  public void amountWithTooManyDecimalsIsReportedAsCurrencyAndAmount() throws Exception
  {
    // Setting EUR to two fraction digits on the shared service makes 100.255 one decimal too long,
    // so a single CurrencyAndAmount error is expected.
    ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class).setCurrencies(Collections.singletonMap("EUR", 2));
    List<ValidationError> l = check(setr010().replace("100.25", "100.255"));
    assertEquals(1, l.size());
    assertEquals("CurrencyAndAmount", l.get(0).getRuleName());
  }

  @Test
  public void promptsAndVariable() throws Exception
  {
    // EUR is configured here as well, so the prompt check below sees it among the known
    // currencies.
    ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class).setCurrencies(Collections.singletonMap("EUR", 2));
    MessageEditingAndValidationApi api = load(setr010());
    UserExits ux = (UserExits) api.getUserExits();
    assertEquals("EUR", ux.getPrompts(1, "Ccy", "/Document").get(0).getValue());
    assertEquals("1", ux.getVariable(3, "PstlAdr", new StringBuilder(
        "/Document/SbcptOrdrV03/MltplOrdrDtls/InvstmtAcctDtls/AcctPties/PmryOwnr/Pty/Org")));
  }

  @Test
  public void formedViewRendersAndValidatesThroughTheExits() throws Exception
  {
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    MessageValidator mv = mds.createMessageValidator(ModelBuilder.ID.getMessageDefSetID("DNIFUNDS45"), ValidatorMode.INTERACTIVE);
    mv.getInternalApi().importMessage("XML_BEAUTIFIED", setr010().replace("<RegnAdrInd>true", "<RegnAdrInd>false"));
    // The session wraps the validator in EDIT mode and is switched to the FORMED format.
    // prepareGeneration is then called before generateMarkup.
    MPSession sess = new SessionImpl("funds", OperationMode.EDIT, new MessageCtntImpl(mv));
    sess.getMessageContent().updateFormat(MPMessageContent.Format.FORMED);
    MPRendering r = new RenderingImpl(sess, true, null, new ClassicMuGenImpl(), null);
    r.prepareGeneration();
    StringBuilder html = new StringBuilder();
    r.generateMarkup(new MarkupTargetAdapter(html));
    // The order reference must appear in the markup. Validating the flipped indicator must then
    // report a code containing UserExit6.
    assertTrue(html.indexOf("ORD1") > 0);
    String codes = "";
    for (ProblemNotice n : sess.getMessageContent().validateMessage()) codes += n.getErrorCode() + " ";
    assertTrue(codes, codes.contains("UserExit6"));
  }

  @Test
  public void unknownTypeIsNotDetermined() throws Exception
  {
    String xml = setr010().replace("setr.010.001.03", "setr.999.001.01");
    // A ParseException carrying the not-determined constant passes the test. Any other exception
    // propagates, and a normal return fails with AssertionError.
    try {
      load(xml);
    }
    catch (ParseException px) {
      assertEquals(com.ibm.dni.msgval.general.ValidationMessages.ERROR_MESSAGE_NOT_DETERMINED_0, px.getMessageConst());
      return;
    }
    throw new AssertionError("parsed");
  }

  @Test
  public void fundsMessageWithTrailingCommentIsDetermined() throws Exception
  {
    // A comment after the root element must not stop type determination.
    assertEquals("setr.010.001.03", load(setr010() + "<!-- sent by ACME -->").getMessageType());
  }

  @Test
  public void truncatedMessageIsNotRecognised() throws Exception
  {
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    // Input cut off inside the first tag is not classified, so the format comes back null.
    assertEquals(null, mds.getMessageDomainSO("DNIFUNDS").getMessageClassifier().determineMessageFormat("<Document"));
  }
}
