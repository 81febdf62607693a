/*
 * Answers a request that carries BIC and optional BRANCH parameters with a JSON string of bank
 * addresses taken from the reference data service. init fetches the service from the registry
 * once, and both doGet and doPost hand over to doEither. doEither upper-cases the inputs and picks
 * one service lookup from the trimmed lengths of the BIC and branch. It converts the lookup result
 * with the shared JsonGenerator, stores the text as a request attribute and writes it to the
 * response. When no length combination matches, the response body is empty.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.infra.jee.WSInfra;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.web.BasicHttpServlet;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet called by AJAX query, to obtain a bank info, given bic and/or branch, from the Reference Data service
 */

public final class BicExpansionServlet extends BasicHttpServlet {
	
	private static final String CLS = BicExpansionServlet.class.getName();
	private static final Logger LOGGER = Logger.getLogger ( CLS );
	
    /** Query request parameter for BIC */
    private final static String BIC = "BIC";
    
    /** Query request parameter for BRANCH */
    private final static String BRANCH = "BRANCH";
    
    /** The refData service instance */
    protected RefDataService refData_service;
    
    /**
     * JsonGenerator methods keep their working values in locals and its only fields are static, so
     * one instance serves every request of this servlet.
     */
    JsonGenerator jsonG = new JsonGenerator();

	/**
	 * Initially loads the refData service
	 */
    public void init() throws ServletException {
    	
    	LOGGER.entering(CLS, "init");
        
    	try {
            // A failed registry lookup is wrapped into a ServletException, so init fails and the
            // container does not put the servlet into service.
            refData_service = (RefDataService) WSInfra.SERVICE_REGISTRY.getService( RefDataService.class );
    	} catch (LocException dx) {
            throw new ServletException( dx.getLocalizedMessage(), dx);
    	}
        
    	LOGGER.exiting(CLS, "init");
    }
    
    /**
     * Executes GET to servlet
     */
    protected void doGet ( HttpServletRequest sreq, HttpServletResponse srsp ) throws ServletException, IOException {
    	try {
    		doEither(sreq, srsp);
    	} catch(ServletException se) {
    		throw se;
    	} catch(IOException ie) {
    		throw ie;
    	}
        return;
    }

   /**
	* Executes POST to servlet  -- which will call doEither
	*/
    protected void doPost( HttpServletRequest sreq, HttpServletResponse srsp )throws ServletException, IOException {
    	try {
    		doEither(sreq, srsp);
    	} catch(ServletException se) {
    		throw se;
    	} catch(IOException ie) {
    		throw ie;
    	}
    }

	 /** 
	  * Executes either GET or POST request to servlet
	  */
    protected void doEither ( HttpServletRequest sreq, HttpServletResponse srsp ) throws ServletException, IOException {

   	   // Stays empty when no case below matches, for example a BIC of nine or more characters, or
   	   // a branch of four characters; the empty string is then written as the body.
   	   String bicExpansionData = "";
   	   
   	   String bic = sreq.getParameter(BIC);
   	   String branch = sreq.getParameter(BRANCH);
   	   
   	   if (bic != null) {
   		   
   		   // Locale.ENGLISH keeps upper-casing independent of the server's default locale.
   		   // Trimming is applied only in the length checks, so the untrimmed value goes to the
   		   // service.
   		   bic = bic.toUpperCase(java.util.Locale.ENGLISH);
   		   
   		   // Fewer than eight characters is treated as a partial BIC. For example "DEUT" with
   		   // branch "ABC" uses getBankAddressListBpB, and "DEUT" with an empty or absent branch
   		   // uses getBankAddressListBp.
   		   if (bic.trim().length() < 8) {
   			   
   			if (branch != null) {
   				
   				branch = branch.toUpperCase(java.util.Locale.ENGLISH);

   				// With a partial BIC, a branch of one, two, or four or more characters matches
   				// neither check and leaves the result empty.
   				if (branch.trim().length() == 3) {
   					
   					try {
   						bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBpB(bic, branch));
   					} catch (LocException le) {
   						throw new ServletException(le.getLocalizedMessage(), le);
   					}
   				}
   				if (branch.trim().length() == 0) {
   					
   					try {
   						bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic));
   					} catch (LocException le) {
   						throw new ServletException(le.getLocalizedMessage(), le);
   					}
   				}
   			}
    					
   			// branch is never set back to null above, so this case cannot overlap with the
   			// non-null branch cases.
   			if (branch == null) {
   				
   				try {
   					bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic)); 			// list of branches for partial bic
   				} catch (LocException le) {
   					throw new ServletException(le.getLocalizedMessage(), le);
   				}
   			}
   		}
					
   		// Exactly eight characters is a full BIC. Branch length 3 gives one address, lengths 1 or
   		// 2 give a prefix list, and length 0 or no branch gives every branch of the BIC.
   		if (bic.trim().length() == 8) {
    				
   			if (branch != null) {
   					
   				branch = branch.toUpperCase(java.util.Locale.ENGLISH);

   				if (branch.trim().length() == 3) {
    						
   					try {
   						// bankAToJson produces a single "Result" object, not the "blst" array the
   						// other cases return.
   						bicExpansionData = jsonG.bankAToJson(refData_service.getBankAddressBB(bic, branch)); // 1 bank address for 8 character bic + branch
   					} catch (LocException le) {
   						throw new ServletException(le.getLocalizedMessage(), le);
   					}
   				}
    						
   				if (branch.trim().length() == 0) {
   					
   					try {
   						bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic)); 			// list of branches for 8 character bic
   					} catch (LocException le) {
   						throw new ServletException(le.getLocalizedMessage(), le);
   					}
    				}
   				
   				if (branch.trim().length() == 1 || branch.trim().length() == 2) {
    					
   					try {
   						bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBBp(bic, branch));			// list of branches for 8 character bic + partial branch
   					} catch (LocException le) {
   						throw new ServletException(le.getLocalizedMessage(), le);
   					}
    				}
    			}
    			if (branch == null) {
    				
    				try {
    					bicExpansionData = jsonG.bankAToJsonL(refData_service.getBankAddressListBp(bic)); 					// list of branches for 8 character bic
    				} catch (LocException le) {
    					throw new ServletException(le.getLocalizedMessage(), le);
    				}
    			}
   		   }
   		}
    	// The same text is kept as a request attribute under KEY_RESULT_LIST for code that reads
    	// the request after this servlet.
    	sreq.setAttribute(BicExpConstants.KEY_RESULT_LIST, bicExpansionData);
    	// The body is written as is; no content type is set here.
    	srsp.getWriter().write(bicExpansionData);
    	srsp.getWriter().flush();
    }
}
