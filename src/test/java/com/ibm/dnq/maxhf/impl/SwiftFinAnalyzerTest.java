/*
 * Reads an MT103 resource, imports it into a DNIFIN2010 validator in interactive mode, and creates
 * a MessageAnalyzer for that validator's definition set. extractOutline returns a list of problems
 * and fills the outline that getOutline then returns. updateHeaderProperties copies that outline
 * into a fresh ComIbmDniHeader, so the calls must run in the order import, extract, getOutline,
 * update.
 */
package com.ibm.dnq.maxhf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageValidator;
import com.ibm.dni.msgstds.ibmapi.ValidatorMode;
import com.ibm.dnp.nlsutil.Message;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.maxhf.MessageAnalyzer;
import com.ibm.dnq.maxhf.MessageInfoService;
import com.ibm.dnq.maxhf.MessageOutline;

/** A FIN MT103 through the engine stand-in and the message outline, as the program joins them. */
public class SwiftFinAnalyzerTest
{
  static String mt103() throws Exception
  {
    try (InputStream in = SwiftFinAnalyzerTest.class.getResourceAsStream("/engine/mt103.fin")) {
      // The \A delimiter makes the whole stream one token; CRLF is first reduced to LF, so
      // "a\r\nb\nc" becomes "a\r\nb\r\nc" with no doubled CR.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim().replace("\r\n", "\n").replace("\n", "\r\n");
    }
  }

  static MessageValidator validator(String text) throws Exception
  {
    CommonMessageDomainService mds = ServiceRegistry.getStandalone().getService(CommonMessageDomainService.class);
    MessageValidator mv = mds.createMessageValidator(ModelBuilder.ID.getMessageDefSetID("DNIFIN2010"), ValidatorMode.INTERACTIVE);
    mv.getInternalApi().importMessage("SWIFTFIN", text);
    return mv;
  }

  @Test
  public void outlineHasAmountCurrencyAndAddresses() throws Exception
  {
    MessageValidator mv = validator(mt103());
    MessageInfoService mis = ServiceRegistry.getStandalone().getService(MessageInfoService.class);
    MessageAnalyzer ma = mis.createAnalyzer(mv.getMessageDefSetSO());
    List<Message> problems = ma.extractOutline("FIN103", null, null, mv);
    MessageOutline mo = ma.getOutline();
    assertTrue(problems.toString(), problems.isEmpty());
    // BigDecimal.equals compares scale too, so the outline amount must carry exactly two decimals:
    // 1000.5 would fail.
    assertEquals(new BigDecimal("1000.50"), mo.getAmount());
    assertEquals("EUR", mo.getCurrency());
    assertEquals("240315", new SimpleDateFormat("yyMMdd").format(mo.getValueDate()));
    assertEquals("BANKBEBBAXXX", mo.getLocalAddress());
    assertEquals("BANKDEFFXXXX", mo.getRemoteAddress());
    assertEquals("MUR0001", mo.getApplicationReference()); // tag 108 overrides tag 20
    assertEquals(Integer.valueOf(1), mo.getISN());
    ComIbmDniHeader h = mis.createComIbmDniHeader(mv.getMessageDefSetSO());
    mis.updateHeaderProperties(mv.getMessageDefSetSO(), h, mo);
    // The header writes the amount with thirteen decimals, not as the outline's 1000.50.
    assertTrue(h.format(), h.format().contains("<Amount>1000.5000000000000</Amount><Currency>EUR</Currency>"));
  }

  @Test
  public void messageWithoutBasicHeaderGetsNoSessionInItsHeader() throws Exception
  {
    // Cutting the text at "{2:" removes the basic header block, so the header gets the currency
    // but no SessionId element.
    MessageValidator mv = validator(mt103().substring(mt103().indexOf("{2:")));
    MessageInfoService mis = ServiceRegistry.getStandalone().getService(MessageInfoService.class);
    MessageAnalyzer ma = mis.createAnalyzer(mv.getMessageDefSetSO());
    ma.extractOutline("FIN103", null, null, mv);
    ComIbmDniHeader h = mis.createComIbmDniHeader(mv.getMessageDefSetSO());
    mis.updateHeaderProperties(mv.getMessageDefSetSO(), h, ma.getOutline());
    assertTrue(h.format(), h.format().contains("<Currency>EUR</Currency>") && !h.format().contains("SessionId"));
  }

  @Test
  public void badAmountIsAnOutlineProblem() throws Exception
  {
    // A letter inside the amount is reported as a problem in the returned list rather than thrown.
    MessageValidator mv = validator(mt103().replace("EUR1000,50", "EUR10X0,50"));
    MessageAnalyzer ma = ServiceRegistry.getStandalone().getService(MessageInfoService.class).createAnalyzer(mv.getMessageDefSetSO());
    assertFalse(ma.extractOutline("FIN103", null, null, mv).isEmpty());
  }
}
