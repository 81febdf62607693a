/*
 * Builds JSON text for bank address records by concatenating trimmed field values into a
 * StringBuffer, escaping each one through esc. bankAToJson wraps one record under a "Result" key
 * with its full address fields. bankAToJsonL emits a "blst" array of shorter entries, except that
 * a one-element list is handed to bankAToJson, so callers can receive either shape. A null string
 * field becomes an empty string.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.refdata.BankAddress;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * JSON Generator for the Bank Address Directory (generates JSON objects for Bank Addresses):
 */
public class JsonGenerator
{
//-----------------------------------------------------------------------------------------------//
    private static final String   CLS    = JsonGenerator.class.getName(); 
    /**
     * Logger named after the class; entering and exiting records are logged at FINER level, so
     * they appear only when that level is enabled.
     */
    private static final Logger   LOGGER = Logger.getLogger(CLS);

    private static final String   MTHjson   = "bankATOjson";
	private static final String   MTHjsonL  = "bankATOjsonL";

	// constructor
	public JsonGenerator(){}
	
	// escape a value for use inside a JSON string literal
	private static String esc(String s){
		StringBuilder sb = new StringBuilder(s.length());
		for( int i=0; i < s.length(); i++ ){
			char c = s.charAt(i);
			if( c=='"' || c=='\\' )
				sb.append('\\').append(c);
			else if( c < 0x20 || c=='<' || c=='>' )
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	// genearte JSON for single bank object 
	public String bankAToJson(BankAddress bankA){
		LOGGER.entering(CLS, MTHjson);

		String becinst = "";
		String adr1 = "";
		String adr2 = "";
		String adr3 = "";
		String adr4 = "";
		String zip = "";
		String loc = "";
		String cty = "";
		String branch = "";
        String bic = "";
        String branchInfo = "";
		
		// With a null bankA nothing is appended between the key and the closing brace, so the
		// result is {"Result":}.
		StringBuffer resp = new StringBuffer("{\"Result\":");
		if( bankA!=null ){
			if(bankA.getInstitution_name()!=null )
				becinst = bankA.getInstitution_name().trim();
			if(bankA.getBranchInformation()!=null )
				branchInfo = bankA.getBranchInformation().trim();
			if( bankA.getPhysical_Address1()!=null )
				adr1 = bankA.getPhysical_Address1().trim();
			if( bankA.getPhysical_Address2()!=null )
				adr2 = bankA.getPhysical_Address2().trim();
			if( bankA.getPhysical_Address3()!=null )
				adr3 = bankA.getPhysical_Address3().trim();
			if( bankA.getPhysical_Address4()!=null )
				adr4 = bankA.getPhysical_Address4().trim();
			if( bankA.getZipCode()!= null )
				zip = bankA.getZipCode().trim();
			if( bankA.getLocation()!= null )
				loc = bankA.getLocation().trim();
			if( bankA.getCountry()!=null )
				cty = bankA.getCountry().trim();
			if( bankA.getBranch() != null )
				branch = bankA.getBranch().trim();
			if( bankA.getBic()!= null )
				bic = bankA.getBic().trim();
			
			resp.append("{\"inst\":\""+esc(becinst)+"\",");
			resp.append("\"binfo\":\""+esc(branchInfo)+"\",");
			resp.append("\"adr1\":\""+esc(adr1)+"\",");
			resp.append("\"adr2\":\""+esc(adr2)+"\",");
			resp.append("\"adr3\":\""+esc(adr3)+"\",");
			resp.append("\"adr4\":\""+esc(adr4)+"\",");
			resp.append("\"zip\":\""+esc(zip)+"\",");
			resp.append("\"n\":\""+esc(loc)+"\",");
			// The id is the BIC followed directly by the branch code, e.g. bic "ABCDEFGH" and
			// branch "XXX" give "ABCDEFGHXXX".
			resp.append("\"id\":\""+esc(bic+branch)+"\",");
			resp.append("\"cty\":\""+esc(cty)+"\"}");
		}
		resp.append("}");

        LOGGER.exiting( CLS, MTHjson );
		return resp.toString();
	}

	// generate JSON for list of Bank objects:
	public String bankAToJsonL(ArrayList<BankAddress> bankAList){
		LOGGER.entering( CLS, MTHjsonL );

		// Each loop iteration reassigns every one of these in its if or else branch, so no value
		// carries over from the previous entry.
		String bic = ""; // not null
		String branch = ""; // not null
		String loc = "";
		String name = "";
		String cty = "";
		String branchI = "";

		BankAddress bankA = null;

		StringBuffer resp = new StringBuffer("{\"blst\":[");
		if( bankAList!=null ){
			// Only lists of two or more are written as an array; an empty or null list yields
			// {"blst":[]}.
			if( bankAList.size() > 1 ){
				for( int i=0; i < bankAList.size(); i++ ){
					// Each element must be non-null, since a null entry throws
					// NullPointerException on the first getter call.
					bankA = bankAList.get(i);
					if( bankA.getInstitution_name()!=null )
						name = bankA.getInstitution_name().trim();
					else
						name = "";
					if( bankA.getLocation()!=null )
						loc = bankA.getLocation().trim();
					else
						loc = "";
					if( bankA.getCountry()!=null )
						cty = bankA.getCountry().trim();
					else
						cty = "";
					if( bankA.getBranchInformation()!=null )
						branchI = bankA.getBranchInformation().trim();
					else
						branchI = "";
					if( bankA.getBranch()!=null )
						branch = bankA.getBranch().trim();
					else
						branch = "";
					if( bankA.getBic()!=null )
						bic = bankA.getBic().trim();
					else
						bic = "";
					
					resp.append("{\"id\":\""+esc(bic+branch)+"\",");
					resp.append("\"inst\":\""+esc(name)+"\",");
					resp.append("\"n\":\""+esc(loc)+"\",");
					resp.append("\"cty\":\""+esc(cty)+"\",");
					resp.append("\"branchI\":\""+esc(branchI)+"\"}");
					
					// add comma to the end of object entry only if there is a next entry, otherwise it is the last one in the list:
					if( (i+1)<bankAList.size() )
						resp.append(", ");
				}
				
			}
			// This early return gives the single-object shape and skips the exiting log below.
			if( bankAList.size()==1 )
				// single entry: return it as a single bank object
				return bankAToJson(bankAList.get(0));
		}
		resp.append("]}");
		
        LOGGER.exiting(CLS, MTHjsonL);
		return resp.toString();
	}
}
