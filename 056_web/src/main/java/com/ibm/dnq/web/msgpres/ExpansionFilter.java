/*
 * Fills expansion elements of a presentation document with bank addresses from reference data.
 * processPDOM runs performExpansions, which finds every expansion element and the textarea
 * siblings that share its expid. For expansion type 1, expandBIC reads a BIC and branch from those
 * textareas, asks the RefDataService for the bank address, and replaces the element's text with
 * the result of formatBankAddress. Lookup failures are only logged and leave the element
 * unchanged. XPath failures are logged and rethrown unchecked.
 */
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
 * Expansion of <code>//expansion</code> nodes using reference data.
 * Sets the text content of each expansion node to the bank address found
 * for the BIC entered in its associated textarea nodes, if any.
 * <br>
 */
public class ExpansionFilter
implements PresentationFilter {

    private static final String CLS = ExpansionFilter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    private static final String MTHppd = "processPDOM";
    private static final String MTHpex = "performExpansion";
    private static final String MTHbic = "expandBIC";

    /**
     * May be null, in which case expandBIC returns at once and no expansion element is changed.
     */
    protected final RefDataService refdata_service;

    public ExpansionFilter(RefDataService refdsvc) {
        
        super();
        refdata_service = refdsvc;
    }

    public void processPDOM(PresentationDOM pdom, MPSession sess)
    throws LocException {

        try {
            performExpansions(pdom);
        }
        catch (XPathException xpx) {

            LOGGER.logp(Level.SEVERE, CLS, MTHppd, xpx.getMessage(), xpx);

            // Wrapped as unchecked because processPDOM may only throw LocException.
            throw new RuntimeException(xpx);
        }
    }

    protected void performExpansions(PresentationDOM pdom)
    throws LocException, XPathException {
        
        XPathHelper xph = new XPathHelper();
        // Matches expansion elements at any depth of the document, in document order.
        NodeList explist = xph.resolveToNodeList(pdom.getDocument(), "//expansion");

        for (int i = 0; i < explist.getLength(); i++) {

            Element exp = (Element) explist.item(i);

            String expid = exp.getAttribute("expid");

            // Allow multiple textarea nodes per expid:
            NodeList textareas = xph.resolveToNodeList(exp, "../textarea[@expid='" + expid + "']");
            if (textareas == null || textareas.getLength() < 1) {

                if (LOGGER.isLoggable(Level.CONFIG)) {
                    LOGGER.logp(Level.CONFIG, CLS, MTHpex, "no textarea for expansion " + expid);
                }
                // IGNORE
            }
            else {

                String expdata = exp.getAttribute("expdata");
                // -1 is passed as the fallback, and -1 goes to the default branch, so an element
                // without a usable exptype is skipped.
                int exptype = PDOMHelper.getAttrAsInt(exp, "exptype", -1);

                switch (exptype) {
                    
                    case 1: // BIC expansion
                        expandBIC(xph, exp, exptype, expid, expdata, textareas);
                        break;

                    default:
                        if (LOGGER.isLoggable(Level.CONFIG)) {
                            LOGGER.logp(Level.CONFIG, CLS, MTHpex, "unknown expansion type " +  exptype + " for " + expid);
                        }
                        // IGNORE
                }
            }
        }
    }

    protected void expandBIC(XPathHelper xph, Element exp, int exptype, String expid, String expdata, NodeList textareas)
    throws LocException, XPathException {
        
        if (refdata_service == null) {
            return;
        }
        
        // Generate address for BIC:
        String bic = null;
        // Stays the branch when the input gives none, e.g. for a 9- or 10-character entry.
        String branch = "XXX";
        
        if (textareas.getLength() == 1) {
            
            // Input is an 8 character BIC, optionally followed by a 3 character branch id.
            Element texar = (Element) textareas.item(0);
            String input = PDOMHelper.getTextChildren(texar, null);
        
            if (input.length() < 1) {

                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLS, MTHbic, "no input to expand for " + expid);
                }
                // IGNORE
                return;
            }
            
            // Input shorter than 8 characters leaves bic null, so no lookup happens. For
            // "ABCDEFGH123" the BIC is "ABCDEFGH" and the branch is "123".
            if (input.length() >= 8) {

                bic = input.substring(0, 8);
            }
            if (input.length() >= 11) {
                
                // The branch is always the last three characters. In a 12-character input the
                // ninth character therefore belongs to neither part.
                branch = input.substring(input.length() - 3, input.length());
            }
        }
        
        else if (textareas.getLength() == 2) {
            
            // With two textareas, the first holds the whole BIC unchecked for length and the
            // second the branch. Three or more textareas leave bic null and nothing is expanded.
            bic = PDOMHelper.getTextChildren((Element) textareas.item(0), null);
            branch = PDOMHelper.getTextChildren((Element) textareas.item(1), null);

            if (branch == null || branch.length() < 1) {

                branch = "XXX";
            }
        }
            
        String expanded = null;
        if (bic != null) {
            
            try {
                BankAddress ba = refdata_service.getBankAddressBB(bic, branch);
                expanded = formatBankAddress(ba);
            }
            catch (LocException lx) {

                // Only logged, so expanded stays null and the element keeps its content.
                LOGGER.logp(Level.CONFIG, CLS, MTHbic, "BIC expansion failed for \"" + bic + "," + branch + "\"", lx);
            }
        }

        // Graceful degradation: keep original content if nothing was expanded.
        if (expanded != null && expanded.length() > 0) {
            
            // Replaces all children of the expansion element with a single text node.
            exp.setTextContent(expanded);
        }
    }

    /**
     * Builds newline-separated lines for the institution name, the first address line, the zip and
     * location, and the country, leaving out blank fields. For name "Bank", zip "1000", location
     * "Town" and country "XX" the result is "Bank\n1000 Town\nXX\n".
     */
    protected String formatBankAddress(BankAddress ba) {
        
        if (ba == null) {
            return(null);
        }

        StringBuilder sb = new StringBuilder(1024);
        String value = ExpansionFilter.trimString(ba.getInstitution_name());

        if (value != null) {
            
            sb.append(value).append('\n');
        }

        value = ExpansionFilter.trimString(ba.getPhysical_Address1());
        if (value != null) {
            
            sb.append(value).append('\n');
        }

        String zip = ExpansionFilter.trimString(ba.getZipCode());
        if (zip != null) {
            
            sb.append(zip);
        }
        
        value = ExpansionFilter.trimString(ba.getLocation());
        if (value != null) {

            // The space is added only when both zip and location are present, so a lone location
            // gives "Town\n".
            if (zip != null) {

                sb.append(' ');
            }
            sb.append(value).append('\n');
        }
        else {
            
            // skip partial address
            sb.append('\n');
        }
        
        value = ExpansionFilter.trimString(ba.getCountry());
        if (value != null) {
            sb.append(value).append('\n');
        }

        return(sb.length() > 0 ? sb.toString() : null);
    }

    /**
     * Trim whitespace and control characters.
     * 
     * @param str Might be <code>null</code>.
     * @return <code>null</code> if <code>str</code> is <code>null</code> or blank, trimmed string otherwise.
     */
    public final static String trimString(String str) {
    
        if (str == null || str.length() < 1) {
            return null;
        }
        
        // String.trim drops leading and trailing characters up to U+0020, which covers ASCII
        // control characters. An input of "  " therefore yields null.
        String result = str.trim();
        
        if (result.length() < 1) {
            result = null;
        }
        
        return result;
    }
}
