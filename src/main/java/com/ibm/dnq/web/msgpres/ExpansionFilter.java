package com.ibm.dnq.web.msgpres;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnq.mpres.MPSession;
import com.ibm.dnq.mpres.PDOMHelper;
import com.ibm.dnq.mpres.PresDomAttr;
import com.ibm.dnq.mpres.PresDomElem;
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
 * PDOM transformation to replace bank abbreviations (BIC) with
 * full postal address.
 */
public class ExpansionFilter implements PresentationFilter {
    
    private static final String CLS = ExpansionFilter.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    private static final String MTHppd = "processPDOM",
                                MTHpex = "performExpansion",
                                MTHbic = "expandBIC";
    
    /**
     * Reference data service that the filter uses to provide
     * information that are missing from the respective (preformatted) 
     * message that is to be rendered.
     */
    protected final RefDataService refdata_service;
    
    /**
     * Create a new expansion filter.
     * @param refdsvc reference data service to use to get information missing from the 
     *        SWIFT message. When <code>null</code> is provided, the filter will do nothing.
     */
    public ExpansionFilter(RefDataService refdsvc) {
        // A null service is accepted; expandBIC then returns at once and nothing is expanded.
        refdata_service = refdsvc;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ibm.dnq.mpres.PresentationFilter#processPDOM(com.ibm.dnq.mpres.PresentationDOM, com.ibm.dnq.mpres.MPSession)
     */
    @Override
    public void processPDOM(PresentationDOM pdom, MPSession sess) throws LocException { 
        try { performExpansions(pdom); }
        catch (XPathException xpx) { 
            LOGGER.logp(Level.SEVERE, CLS, MTHppd, xpx.getMessage(), xpx);
            // processPDOM may only throw LocException, so the XPath failure is logged at SEVERE
            // and rethrown unchecked, which aborts the whole presentation instead of skipping one
            // control.
            throw new RuntimeException(xpx);
        }
    }
    
    /**
     * Perform expansions for all expansion controls of the PDOM.
     * @param pdom PDOM to process.
     * @throws LocException on errors.
     * @throws XPathException on errors.
     */
    protected void performExpansions(PresentationDOM pdom) throws LocException, XPathException {
        // use XPath methods to find the expansion controls
        XPathHelper xph = new XPathHelper();
        NodeList explist = xph.resolveToNodeList(pdom.getDocument(), "//"+PresDomElem.ExpansionControl.elem);
        // process the expansions
        for (int i=0; i<explist.getLength(); i++) {
            // check the expansion control
             Element exp = (Element)explist.item(i);
             String expid = exp.getAttribute(PresDomAttr.ExpansionID.attr);
             // get the text area(s) for it
             NodeList textareas = xph.resolveToNodeList(exp, 
                     "../"+PresDomElem.TextAreaControl.elem+"[@"+PresDomAttr.ExpansionID.attr+"='"+expid+"']");
             // The path is relative to the expansion control, so only sibling text areas with the
             // same expansion ID count; a control without one is skipped, not treated as an error.
             if (textareas == null || textareas.getLength() < 1) {
                 if (LOGGER.isLoggable(Level.CONFIG)) LOGGER.logp(Level.CONFIG, CLS, MTHpex, "no textarea for expansion "+expid);
                 continue;
             }
             // get expansion data
             String expdata = exp.getAttribute(PresDomAttr.ExpansionData.attr);
             // A missing type falls back to -1, which reaches the default branch and is only
             // logged.
             int exptype = PDOMHelper.getAttrAsInt(exp, PresDomAttr.ExpansionType.attr, -1);
             // expand depending on the type
             switch (exptype) {
             // BIC expansion: needs one field with an 8 digit code (and optionally a 3 digit code),
             // or two fields with these codes
             case 1:
                 expandBIC(xph, exp, exptype, expid, expdata, textareas);
                 break;
             // unknown expansion type
             default:
                 if (LOGGER.isLoggable(Level.CONFIG)) 
                     LOGGER.logp(Level.CONFIG, CLS, MTHpex, "unknown expansion type "+exptype+" for "+expid);
                 break;
             }
         }
    }
    
    /**
     * Perform a BIC expansion.
     * @param xph XPath helper to use.
     * @param exp expansion control Element to be processed.
     * @param exptype expansion type code that was already recognized.
     * @param expid identifier of the expansion control.
     * @param expdata data of the expansion control (not used here).
     * @param textareas list of text areas that were found to be associated with the expansion control.
     * @throws LocException on transaction errors.
     * @throws XPathException on XPath errors.
     */
    protected void expandBIC(XPathHelper xph, Element exp, int exptype, 
            String expid, String expdata, NodeList textareas) throws LocException, XPathException {
        // we need a refdata service - otherwise, the result will always be null
        if (refdata_service == null) return;
        // search for the input(s)
        String bic = null, branch = "XXX";
        // single text area: expected format <bic8><branch3>
        if (textareas.getLength() == 1) {
            // input must be at least 8 characters
            Element texar = (Element)textareas.item(0);
            String input = PDOMHelper.getTextChildren(texar, null);
            if (input.length() < 1) {
                if (LOGGER.isLoggable(Level.FINEST)) LOGGER.logp(Level.FINEST, CLS, MTHbic, "no input to expand for "+expid);
                return;
            }
            // With one text area the first 8 characters are the BIC and the last 3 the branch,
            // e.g. "ABCDEFGH123" gives "ABCDEFGH" and "123". Input shorter than 8 leaves bic null,
            // so no lookup happens; 9 or 10 characters keep branch "XXX".
            if (input.length() >= 8) bic = input.substring(0, 8);
            if (input.length() >= 11) branch = input.substring(input.length()-3, input.length());
        // two text areas: expected exactly <bic8> and <branch>
        } else if (textareas.getLength() == 2) {
            bic = PDOMHelper.getTextChildren((Element)textareas.item(0), null);
            // A longer first field is cut to 8 characters; a shorter one is passed on unchanged.
            if (bic != null && bic.length() > 8) bic = bic.substring(0, 8);
            branch = PDOMHelper.getTextChildren((Element)textareas.item(1), null);
            if (branch == null || branch.length() < 1) branch = "XXX";
        }
        // get the bank address
        String expanded = null;
        // Zero or more than two text areas leave bic null, so the control is left as it is.
        if (bic != null) {
            try {
                BankAddress ba = refdata_service.getBankAddressBB(bic, branch);
                // An empty or null formatted address also leaves the control's content untouched.
                expanded = formatBankAddress(ba);
            } catch (LocException lx) { 
                LOGGER.logp(Level.CONFIG, CLS, MTHbic, "BIC expansion failed for \""+bic+","+branch+"\"", lx);
            }
        }
        // set the content
        if (expanded != null && expanded.length() > 0) exp.setTextContent(expanded);
    }
    
    /**
     * Convert a bank address structure into a standard formatted string.
     * @param ba bank address (may be <code>null</code>).
     * @return the formatted address string, one item per line
     *         (<code>null</code> when there is no data).
     */
    protected String formatBankAddress(BankAddress ba) {
        if (ba == null) return null;
        StringBuilder sb = new StringBuilder(1024);
        String value = trimString(ba.getInstitution_name()); if (value != null) sb.append(value).append('\n');
        String branchInformation = trimString(ba.getBranchInformation()); if (branchInformation != null) sb.append(branchInformation).append('\n');
        value = trimString(ba.getPhysical_Address1()); if (value != null) sb.append(value).append('\n');
        // Zip and location share one line, joined by a space only when both exist, e.g. "12345"
        // and "Town" give "12345 Town"; the line break follows if either is present.
        String zip = trimString(ba.getZipCode()); if (zip != null) sb.append(zip);
        value = trimString(ba.getLocation()); if (value != null) { if (zip != null) sb.append(' '); sb.append(value); }
        if (zip != null || value != null) sb.append('\n');
        value = trimString(ba.getCountry()); if (value != null) sb.append(value).append('\n');
        // Returns null instead of an empty string so the caller can skip the update.
        return sb.length() > 0 ? sb.toString() : null;
    }
    
    /**
     * Trims a string value and returns <code>null</code> when the string is empty.
     * @param str string to trim.
     * @return the trimmed string or <code>null</code> (there are no 0-length strings returned!).
     */
    public final static String trimString(String str) {
        if (str == null || str.length() < 1) return null;
        // Whitespace-only input also yields null, so callers only ever check for null.
        String result = str.trim();
        if (result.length() < 1) result = null;
        return result;
    }

}
