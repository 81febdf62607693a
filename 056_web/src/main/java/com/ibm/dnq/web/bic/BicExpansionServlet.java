/*
 * Answers GET and POST requests with bank address data for a BIC and an optional branch, written
 * as JSON text in the raw response body. init looks up the RefDataService once. doGet and doPost
 * both pass to doEither, which upper-cases the inputs and picks one reference-data lookup by the
 * trimmed lengths of the BIC and branch. It renders the result through the shared JsonGenerator
 * and writes it out. A lookup LocException becomes a ServletException, and input that matches no
 * case gives an empty body.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.weblib.WSInfra;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.web.BasicHttpServlet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JavaScript helper servlet.
 * Handles JavaScript request to supply BIC Address Expansion information.
 */
@SuppressWarnings("serial")
public final class BicExpansionServlet extends BasicHttpServlet
{

    //-----------
    // Constants
    //-----------
    
    private static final String CLS = BicExpansionServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    
    //------------------
    // Attribute Names
    //------------------
    
	private static final String BIC = "BIC";
	private static final String BRANCH = "BRANCH";

    //-------
    // Fields
    //-------
    
    protected RefDataService refData_service;
	JsonGenerator jsonG = new JsonGenerator();

    //---------
    // Methods
    //---------
    

    /*
     * @see javax.servlet.GenericServlet#init()
     */
    public void init()
        throws ServletException{
    	
        final String MTH = "init";
        LOGGER.entering(CLS, MTH);
        
        try
        {
            // Resolved once per servlet instance, and doEither reads this field on every request.
            // A registry LocException is wrapped so the container sees a ServletException with the
            // localized text.
            refData_service = (RefDataService)WSInfra.SERVICE_REGISTRY.getService(RefDataService.class);
        }
        catch(LocException dx)
        {
            throw new ServletException(dx.getLocalizedMessage(), dx);
        }
        
        LOGGER.exiting(CLS, MTH);
    }


    /*
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp) throws ServletException, IOException{
        // Both catch blocks rethrow unchanged, so GET and POST behave exactly like doEither.
        try
        {
            doEither(sreq, srsp);
        }
        catch(ServletException se)
        {
            throw se;
        }
        catch(IOException ie)
        {
            throw ie;
        }
    }





    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp)
        throws ServletException, IOException
    {
        try
        {
            doEither(sreq, srsp);
        }
        catch(ServletException se)
        {
            throw se;
        }
        catch(IOException ie)
        {
            throw ie;
        }
    }

    /**
     * BIC expansion servlet handler.
     * 
     * @param sreq
     *            HTTP request
     * @param srsp
     *            HTTP response
     * @throws ServletException
     * @throws IOException
     */
    protected void doEither(HttpServletRequest sreq, HttpServletResponse srsp)
            throws ServletException, IOException {
    
    	// Stays empty when no case below matches, and the response body is then empty. Examples
    	// are a missing BIC, a trimmed BIC longer than 8 characters, or a BIC under 8 characters
    	// with a branch of 1, 2 or more than 3 characters.
    	String bicExpansionData = "";
    	
        String bic = sreq.getParameter(BIC);
        String branch = sreq.getParameter(BRANCH);	
    	
		if (bic!=null){
			
			// The fixed English locale keeps upper-casing independent of the server's default
			// locale. Lengths below are measured after trimming, but the untrimmed value is what
			// gets passed on.
			bic = bic.toUpperCase(java.util.Locale.ENGLISH);
			
			if (bic.trim().length()<8 ) {
				if (branch!=null){
					
					branch = branch.toUpperCase(java.util.Locale.ENGLISH);
					if (branch.trim().length()==3) {
						try {
							// Example: BIC "abcd" and branch "x1y" become "ABCD" and "X1Y". The
							// BIC length is 4, under 8, and the branch length is 3, so both values
							// go to this lookup.
							bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBpB(bic, branch));
						} catch (LocException le) {							
		                    throw new ServletException(le.getLocalizedMessage(), le);
						}
					}				
					if (branch.trim().length()==0) {
		                try {
							bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic));
		                } catch (LocException le) {
		                    throw new ServletException(le.getLocalizedMessage(), le);
		                }
					}			
				}
				// Without a BRANCH parameter, a short BIC uses the same BIC-only lookup as an
				// empty branch.
				if (branch==null){
					
	                try {
	                	bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic));
	                } catch (LocException le) {
	                    throw new ServletException(le.getLocalizedMessage(), le);
	                }
				}
			}	
			
			if (bic.trim().length()==8) {
				if (branch!=null){
					
					branch = branch.toUpperCase(java.util.Locale.ENGLISH);
					if (branch.trim().length()==3) {
						try {
							// An 8-character BIC with a 3-character branch is the only case
							// rendered with bankAToJson instead of bankAToJsonL.
							bicExpansionData = jsonG.bankAToJson(refData_service.getBankAddressBB(bic, branch));
		                } catch (LocException le) {
		                    throw new ServletException(le.getLocalizedMessage(), le);
		                }
					}				
					if (branch.trim().length()==0) {
		                try {
							bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic));
		                } catch (LocException le) {
		                    throw new ServletException(le.getLocalizedMessage(), le);
		                }
					}			
					// A 1- or 2-character branch with an 8-character BIC goes to
					// getBankAddressListBBp. The same branch with a shorter BIC matches no case.
					if (branch.trim().length()==1||branch.trim().length()==2) {
						try {
							bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBBp(bic, branch));
		                } catch (LocException le) {
		                    throw new ServletException(le.getLocalizedMessage(), le);
		                }
					}			
				}
				if (branch==null){
	                try {
						bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic));
	                } catch (LocException le) {
	                    throw new ServletException(le.getLocalizedMessage(), le);
	                }
				}
					     
			}
		}
		
		
		
        // The same string is stored as a request attribute as well as being written to the
        // response below.
        sreq.setAttribute("BicExpansion.ResultList", bicExpansionData);

        srsp.getWriter().write(bicExpansionData);
        srsp.getWriter().flush();
    }
}
