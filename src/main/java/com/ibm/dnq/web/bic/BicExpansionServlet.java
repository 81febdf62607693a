/*
 * Answers bank-address lookups for a BIC and optional branch code from the request parameters BIC
 * and BRANCH, writing the result as JSON produced by JsonGenerator. GET and POST share doEither,
 * and any LocException it throws is rethrown as a ServletException. The lengths of the upper-cased
 * BIC and branch decide which RefDataService query runs. A lookup slower than one second is
 * logged, and when no case applies the response body is empty.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.web.mer.MerWebMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class BicExpansionServlet extends AjapiServletBase
{
    private static final String CLS = BicExpansionServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * Request parameter names read by doEither.
     */
    private static final String BIC = "BIC";
    private static final String BRANCH = "BRANCH";

    // SubServices...
    protected RefDataService refData_service;

    /******************************************************************/
    /***     I N I T I A L I Z A T I O N                            ***/
    /******************************************************************/

    @Override
    public void init()
        throws ServletException
    {
        LOGGER.entering(CLS, "init");

        // Fetched once at init; every lookup in doEither goes through this service.
        this.refData_service = (RefDataService) initService(RefDataService.class);

        LOGGER.exiting(CLS, "init");
    }

    /******************************************************************/
    /***     D O    G E T    /    D O    P O S T                     ***/
    /******************************************************************/

    @Override
    protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp)
    	throws ServletException, IOException
    {
        try
        {
            doEither(sreq, srsp);
        }
        catch(LocException le)
        {
            // The localized text becomes the ServletException message, with the original kept as
            // cause.
            throw new ServletException(le.getLocalizedMessage(), le);
        }
    }

    @Override
    protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp)
    	throws ServletException, IOException
    {
        try
        {
            doEither(sreq, srsp);
        }
        catch(LocException le)
        {
            throw new ServletException(le.getLocalizedMessage(), le);
        }
    }
    
    /******************************************************************/
    /***     D O    G E T    /    D O    P O S T    -- C O N T ' D   ***/
    /******************************************************************/

    protected void doEither(HttpServletRequest sreq, HttpServletResponse srsp)
    	throws ServletException, IOException, LocException
    {
        final String MTH = "doEither";

        // Trimming and upper-casing with a fixed locale keeps the case mapping independent of the
        // server's default locale; a missing parameter stays null.
        String bic = sreq.getParameter(BIC);
        if (bic != null)
            bic = bic.trim().toUpperCase(java.util.Locale.ENGLISH);

        String branch = sreq.getParameter(BRANCH);
        if (branch != null)
            branch = branch.trim().toUpperCase(java.util.Locale.ENGLISH);
        
        // The timing covers only the reference-data queries, not JSON generation or writing the
        // response.
        long start = System.currentTimeMillis();

        BankAddress baddress = null;
        ArrayList<BankAddress> baddrlist = null;
        if (bic != null)
        {
            // The literal SWHQ is expanded into four fixed BIC lookups, each with branch XXX,
            // collected into one list in that order.
            if (bic.equals("SWHQ"))
            {
                baddrlist = new ArrayList<BankAddress>();
                bic = "SWHQBEBB";
                branch = "XXX";
                BankAddress baddressTmp = refData_service.getBankAddressBB(bic, branch);
                baddrlist.add(baddressTmp);
                bic = "SWHQHKHK";
                branch = "XXX";
                baddressTmp = refData_service.getBankAddressBB(bic, branch);
                baddrlist.add(baddressTmp);
                bic = "SWHQNLNL";
                branch = "XXX";
                baddressTmp = refData_service.getBankAddressBB(bic, branch);
                baddrlist.add(baddressTmp);
                bic = "SWHQUSUS";
                branch = "XXX";
                baddressTmp = refData_service.getBankAddressBB(bic, branch);
                baddrlist.add(baddressTmp);
            }
            else if (bic.length() < 8)
            {
                // A BIC under eight characters is a prefix. With no branch it gives a prefix list,
                // and a three-character branch narrows that list. Any other branch length leaves
                // both results null.
                if (branch == null || branch.length() == 0)
                    baddrlist = refData_service.getBankAddressListBp(bic);
                else if (branch.length() == 3)
                    baddrlist = refData_service.getBankAddressListBpB(bic, branch);
            }
            else if (bic.length() == 8)
            {
                // An eight-character BIC with no branch lists its entries; a three-character
                // branch fetches one address, and a one- or two-character branch lists by branch
                // prefix. A BIC over eight characters matches no case.
                if (branch == null || branch.length() == 0)
                    baddrlist = refData_service.getBankAddressListBp(bic);
                else if (branch.length() == 3)
                    baddress = refData_service.getBankAddressBB(bic, branch);
                else if (branch.length() < 3)
                    baddrlist = refData_service.getBankAddressListBBp(bic, branch);
            }
        }

        long end = System.currentTimeMillis();
        if ((end - start) > 1000)
        {
            // Milliseconds are shown as seconds with one decimal: 1234 ms gives 12.34, which
            // rounds to 12, then 1.2.
            double duration = Math.round((end - start) / 100.0) / 10.0;
            LocMessage lm = new LocMessageImpl(MerWebMessages.BIC_LOOKUP_TOO_SLOW_1, new Object[] {
                String.valueOf(duration)
            });
            LogUtil.log(LOGGER, CLS, MTH, lm);
        }


        JsonGenerator jsng = new JsonGenerator();
        // A single address takes precedence over a list; if neither was set, the empty string is
        // written.
        String data = "";
        if (baddress != null)
            data = jsng.bankAToJson(baddress);
        else if (baddrlist != null)
            data = jsng.bankAToJsonL(baddrlist);
        
        // Caching is disabled so each lookup reaches the servlet, and the writer is flushed after
        // the body.
        dontCacheResponse(srsp);
        srsp.getWriter().write(data);
        srsp.getWriter().flush();
    }
}
