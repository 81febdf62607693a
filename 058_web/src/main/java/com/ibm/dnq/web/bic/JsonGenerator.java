/*
 * Renders BankAddress values as JSON text by building the strings by hand, passing every value
 * through esc. bankAToJson emits one object under "Result" with name, address lines, zip,
 * location, id and country. bankAToJsonL emits a "blst" array of shorter objects, but it hands a
 * one-element list to bankAToJson, so callers can get either shape. Null fields become empty
 * strings, and values are trimmed before escaping.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.refdata.BankAddress;

import java.util.ArrayList;
import java.util.logging.Logger;

public class JsonGenerator {
	
	private static final String CLS = JsonGenerator.class.getName();
	private static final Logger LOGGER = Logger.getLogger ( CLS );
	
	private static final String MTHjson = "bankATOjson";
	private static final String MTHjsonL = "bankATOjsonL";
	
	private static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}
	
		public String bankAToJson(BankAddress bankA) {
			
			LOGGER.entering ( CLS, MTHjson );
			
			String 
			instName = "",
			addr1	= "",
			addr2	= "",
			addr3	= "",
			addr4	= "",
			zip		= "",
			loc		= "",
			cty		= "",
			branch	= "",
			bic 	= "";
			
			StringBuffer resp = new StringBuffer("{\"Result\":");
			
			if (bankA != null){
				if (bankA.getInstitution_name() != null) {instName = bankA.getInstitution_name().trim();}
				if (bankA.getPhysical_Address1() != null){addr1 = bankA.getPhysical_Address1().trim();}
				if (bankA.getPhysical_Address2() != null){addr2 = bankA.getPhysical_Address2().trim();}
				if (bankA.getPhysical_Address3() != null){addr3 = bankA.getPhysical_Address3().trim();}
				if (bankA.getPhysical_Address4() != null){addr4 = bankA.getPhysical_Address4().trim();}
				if (bankA.getZipCode() != null)			 {zip = bankA.getZipCode().trim();}
				if (bankA.getLocation() != null) 		 {loc = bankA.getLocation().trim();}
				if (bankA.getCountry() != null)			 {cty = bankA.getCountry().trim();}
				if (bankA.getBranch() != null) 			 {branch = bankA.getBranch().trim();}
				if (bankA.getBic() != null) 			 {bic = bankA.getBic().trim();}

				resp.append("{\"inst\":\"" + esc(instName) + "\"," );
				resp.append("\"adr1\":\"" +  esc(addr1)    + "\","  );
				resp.append("\"adr2\":\"" +  esc(addr2)    + "\","  );
				resp.append("\"adr3\":\"" +  esc(addr3)    + "\","  );
				resp.append("\"adr4\":\"" +  esc(addr4)    + "\","  );
				resp.append("\"zip\":\"" +   esc(zip)	 + "\","  );
				resp.append("\"n\":\"" +      esc(loc) 	 + "\","  );
				// The id joins BIC and branch without a separator, for example "ABCDEFGH" and
				// "XXX" give "ABCDEFGHXXX".
				resp.append("\"id\":\"" + esc(bic + branch)+ "\"," );
				resp.append("\"cty\":\"" +    esc(cty)	 + "\"}" );
			} 
			resp.append("}");

			LOGGER.exiting ( CLS, MTHjson );
			return resp.toString();
		}
		
		public String bankAToJsonL(ArrayList<BankAddress> bankAList) {
			
			LOGGER.entering ( CLS, MTHjsonL );
			
			String
			bic		= "",
			branch 	= "",
			loc		= "",
			name	= "",
			cty		= "",
			branchI	= "";
			
			BankAddress bankA = null;
			
			StringBuffer resp = new StringBuffer ("{\"blst\":[");

			if (bankAList != null) {
				
				// Each field is reset to "" in its else branch, so a null field does not keep the
				// value from the previous entry.
				if (bankAList.size() > 1)
				{
					for (int i = 0; i < bankAList.size(); i++) {
						
						bankA = bankAList.get(i);
						if (bankA.getInstitution_name() != null) {name = bankA.getInstitution_name().trim();} else {name = "";}
						if (bankA.getLocation() != null)		 {loc  = bankA.getLocation().trim();} 		  else {loc = "";}
						if (bankA.getCountry() != null)			 {cty  = bankA.getCountry().trim();} 	 	  else {cty = "";}
						if (bankA.getBranchInformation() != null){branchI = bankA.getBranchInformation().trim();} else {branchI = "";}
						if (bankA.getBranch() != null)		 	 {branch = bankA.getBranch().trim();}         else {branch = "";}
						if (bankA.getBic() != null)			 	 {bic = bankA.getBic().trim();}               else {bic = "";}

						resp.append("{\"id\":\"" + esc(bic + branch) + "\",");
						resp.append("\"inst\":\"" + esc(name) + "\",");
						resp.append("\"n\":\"" + esc(loc) + "\",");
						resp.append("\"cty\":\"" + esc(cty) + "\",");
						resp.append("\"branchI\":\"" + esc(branchI) + "\"}");
							
						// The separator goes only between entries, so the entry at index size-1
						// has no trailing comma.
						if (i + 1 < bankAList.size()) resp.append(", ");
					}
				}
				// a single entry is rendered as one result object instead of a list
				if (bankAList.size() == 1) return bankAToJson(bankAList.get(0));
			}
			// A null or empty list produces {"blst":[]}.
			resp.append("]}");

			LOGGER.exiting ( CLS, MTHjsonL );
			return resp.toString();
		}
}
