package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.PDOMHelper;
import com.ibm.dnq.mpres.PresentationDOM;
import com.ibm.dnq.mpres.PresentationFilter;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.XPathHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fills the expansion elements marked in a PDOM with text taken from reference data,
 * such as the bank address for a BIC.
 * @see PresentationDOM
 * @see RefDataService
 */
public class ExpansionFilter
implements PresentationFilter
{
//----- Version Information ------------------------------------------------------------------
       private static final String COPYRIGHT = "";
//----- Class Variables ----------------------------------------------------------------------
private static final String CLS = ExpansionFilter.class.getName();
private static final Logger LOGGER = Logger.getLogger(CLS);
//----- Local Methods ------------------------------------------------------------------------
private static final String MTHppd = "processPDOM";
private static final String MTHpex = "performExpansion";
private static final String MTHbic = "expandBIC";

//----- Instance Variables -------------------------------------------------------------------

/** The service used for performing the expansions. */
protected final RefDataService refdata_service;

//----- Construction -------------------------------------------------------------------------
/** Create an ExpansionFilter.
    @param  refdsvc The RefDataService used for the expansions, may be null. */
public ExpansionFilter(RefDataService refdsvc)
{
 refdata_service = refdsvc;
}

//----- Executable methods -------------------------------------------------------------------
/** Perform all expansions found in the PDOM. */
public void processPDOM(PresentationDOM pdom,
                        MPSession       sess)
throws LocException
{
 try
 {
  performExpansions(pdom);
 }
 catch(XPathException xpx)
 {
  LOGGER.logp(Level.SEVERE, CLS, MTHppd, xpx.getMessage(), xpx);
  // processPDOM may only throw LocException, so the XPath failure is wrapped unchecked. The query
  // is fixed, so a failure here would fail every message, not just this one.
  throw new RuntimeException(xpx); /* something seriously wrong for all messages */
 }
}

/** Locate <i>expansion</i> elements and corresponding <i>textarea</i> elements
    and attempt expansions. */
protected void performExpansions(PresentationDOM pdom)
throws LocException, XPathException
{
 final XPathHelper xph = new XPathHelper();  
 final NodeList explist = xph.resolveToNodeList(
                                pdom.getDocument(), 
                                "//expansion");
 for(int inx=0; inx<explist.getLength(); inx++)
 {
  final Element exp = (Element)explist.item(inx);
  final String expid = exp.getAttribute("expid");
  // Only textarea siblings of the expansion with the same expid match. The expid is placed
  // unescaped between single quotes, so it must not contain one or the expression cannot be
  // parsed.
  final NodeList textareas = xph.resolveToNodeList(
                                   exp, 
                                   "../" 
                                   + "textarea"
                                   + "[@" + "expid" + "='" + expid + "']");
  // An expansion with no partner textarea is skipped, and only CONFIG logging shows it.
  if ((textareas==null) || (textareas.getLength() < 1))
  {
   if (LOGGER.isLoggable(Level.CONFIG))
   {
    LOGGER.logp(Level.CONFIG, CLS, MTHpex, "no textarea for expansion " + expid);
   }
   continue;
  }//if textarea not found
  final String expdata = exp.getAttribute("expdata");
  // -1 is the fallback value, and it lands in the default branch, so the expansion is left
  // untouched.
  final int exptype = PDOMHelper.getAttrAsInt(
                                     exp, 
                                     "exptype", 
                                     -1);
  switch (exptype)
  {
  case 1: /* BIC expansion */
   expandBIC(xph, exp, exptype, expid, expdata, textareas);
   break;
  default:
   if (LOGGER.isLoggable(Level.CONFIG))
   {
    LOGGER.logp(Level.CONFIG, CLS, MTHpex, 
                "unknown expansion type " + exptype + " for " + expid);
   }
   break;
  }//switch
 }//for
}

//----- Processing BIC expansions --------------------------------------------------------------

/** Perform a simple expansion of BICs from reference data service. 
    Can contain a 8 character BIC or 11 character BIC.
    Leaves the expansion unchanged if the BIC cannot be expanded.
    @param xph         A XPathHelper for resolving relative paths.
    @param exp         The expansion element to put the result into.
    @param exptype     The type of the expansion, should be the BIC expansion type.
    @param expid       The expansion ID, not the text area ID!
    @param expdata     Expansion data from the PDOM.
    @param textareas   The corresponding text areas where the input is found,
                       either one combined or two separate text areas. */
protected void expandBIC(XPathHelper xph,
                         Element     exp,
                         int         exptype,
                         String      expid, 
                         String      expdata, 
                         NodeList    textareas)
throws LocException, XPathException
{
 // The constructor allows a null service, and then BIC expansions silently do nothing.
 if (refdata_service == null)
 {
  return; //just ignore
 }
 String bic = null;
 String branch = "XXX";
 if (textareas.getLength()==1) /* single text area with BIC and branch combined */
 {
  final Element texar = (Element)textareas.item(0);
  final String input = PDOMHelper.getTextChildren(texar, null);
  if (input.length() < 1)
  {
   if (LOGGER.isLoggable(Level.FINEST))
   {
    LOGGER.logp(Level.FINEST, 
                CLS, MTHbic, 
                "no input to expand for " + expid);
   }
   return;
  }//if no input
  // The first 8 characters are the BIC, and the branch comes only from the last 3 characters. For
  // example, "ABCDEFGH123" gives "ABCDEFGH" and "123"; 9 or 10 characters keep "XXX". Under 8
  // characters bic stays null and nothing is expanded. The input is not trimmed.
  if (input.length()>=8)
  {
   bic = input.substring(0,8);
  }
  if (input.length()>=11)
  {
   branch = input.substring(input.length() - 3, input.length());
  }
 }//if single BIC text area
 else
 if (textareas.getLength()==2) /* separate BIC and branch fields */
 {
  // The first textarea in document order is the BIC and the second the branch. The BIC is used as
  // entered, with no length check.
  bic = PDOMHelper.getTextChildren((Element)textareas.item(0), null);
  branch = PDOMHelper.getTextChildren((Element)textareas.item(1), null);
  /* If branch not supplied, it defaults to "XXX" for all branches. */
  if ((branch == null) || (branch.length() < 1))
  {
   branch = "XXX";
  }
 }//if separate BIC/branch text areas
 // With more than two textareas bic stays null and the expansion is left as it was.
 String expanded = null;
 if (bic != null)
 {
  try
  {
   final BankAddress ba = refdata_service.getBankAddressBB(bic, branch);
   expanded = formatBankAddress(ba);
  }
  catch(LocException lx)
  {
   // A failed lookup is only logged, and the expansion keeps its current content.
   LOGGER.logp(Level.CONFIG, CLS, MTHbic, 
               "BIC expansion failed for \"" 
               + bic + "," + branch 
               + "\"",
               lx);
  }
 }//if have bic
 // Only a non-empty result replaces the content, so a failed or empty expansion never clears what
 // was there.
 if ((expanded != null) && (expanded.length() > 0))
 {
  /* Replace anything already in the expansion. */
  exp.setTextContent(expanded);
 }//if have expansion
}

//----- Utility functions --------------------------------------------------------------------

/** Format the address data from a BankAddress object into a simple block of text.
    @param ba  The bank address to be formatted.
    @return The block of text describing the bank address, or null if the
            bank address is null. */
protected String formatBankAddress(BankAddress ba)
{
 if (ba == null)
 {
  return null;
 }
 // Layout is name, address line, "zip location" on one line, then country, each ending in '\n'.
 // The space is written only when both zip and location exist.
 final StringBuilder sb = new StringBuilder(1024);
 String value = trimString(ba.getInstitution_name());
 if (value != null)
 {
  sb.append(value).append('\n');
 }
 value = trimString(ba.getPhysical_Address1());
 if (value != null)
 {
  sb.append(value).append('\n');
 }
 String zip = trimString(ba.getZipCode());
 if (zip != null)
 {
  sb.append(zip);
 }
 value = trimString(ba.getLocation());
 if (value != null)
 {
  if (zip != null)
  {
   sb.append(' ');  
  }
  sb.append(value).append('\n');
 }
 else
 {
  // The line break is written even when zip is also missing. So a non-null address always yields
  // at least "\n", and the null return below is not reached.
  sb.append('\n');
 }
 value = trimString(ba.getCountry());
 if (value != null)
 {
  sb.append(value).append('\n');
 }
 return (sb.length() > 0) ? sb.toString() : null;
}

/** Normalize a String by trimming whitespace. The result will be null if is the input
    parameter is null, is a zero length String, or a String containing only whitespace
    characters. 
 
    @param str The String to be trimmed. The input String is not changed.
    @return The trimmed String or null. */
public static final String trimString(final String str)
{
 // null, "" and whitespace-only all give null; "  AB  " gives "AB".
 if ((str == null) || (str.length()<1))
 {
  return null;
 }
 String result = str.trim();
 if (result.length()<1)
 {
  result = null;
 }
 return result;
}

}//ExpansionFilter
