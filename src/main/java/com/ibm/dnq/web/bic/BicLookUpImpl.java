/*
 * Turns a reference-data bank address for a BIC and branch into up to four display lines: name
 * with branch details, first address line, ZIP plus location, and country. trimString normalises
 * each field so that blank fields are left out.
 */
package com.ibm.dnq.web.bic;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnq.acorn.BicLookup;
import com.ibm.dnq.refdata.RefDataService;

import java.util.ArrayList;
import java.util.List;

public class BicLookUpImpl implements BicLookup {
	private RefDataService refData_service;

	public BicLookUpImpl(RefDataService refData_service) {
		super();
		this.refData_service = refData_service;
	}

	@Override
	public List<String> getBicInfo(String bic, String branch) {
		BankAddress baddr = null;
		// A lookup failure is swallowed, so both a failure and an unknown combination make the
		// method return null.
		try {
			baddr = refData_service.getBankAddressBB(bic, branch);
		} catch (LocException e) {
		}
		if (baddr == null) {
			return null;
		}
		// We have information about BIC-branch combination
		ArrayList<String> bicInfos = new ArrayList<String>();
		String line = null;
		String extra = null;
		// line 1 - institution name (+branch info if available)
		line = trimString(baddr.getInstitution_name());
		extra = trimString(baddr.getBranchInformation());
		if (extra != null) {
			line = line + " " + extra;
		}
		bicInfos.add(line);
		// line 2 - address line 1
		line = trimString(baddr.getPhysical_Address1());
		if (line != null) {
			bicInfos.add(line);
		}
		// line 3 - ZIP and location info
		line = "";
		extra = trimString(baddr.getZipCode());
		if (extra != null) {
			line = extra;
		}
		extra = trimString(baddr.getLocation());
		if (extra != null) {
			// ZIP "8001" with location "Zurich" gives "8001 Zurich". A location alone gives
			// "Zurich" with no leading space.
			if (line.length() < 1) {
				line = extra;
			} else {
				line = line + " " + extra;
			}
		}
		if (line.length() > 0) {
			bicInfos.add(line);
		}
		// line 4 - country

		line = trimString(baddr.getCountry());
		if (line != null) {
			bicInfos.add(line);
		}
		return bicInfos;
	}

	/**
	 * Returns the trimmed text, or null for input that is null, empty or only whitespace.
	 */
	public static final String trimString(String str) {
		if (str == null || str.length() < 1) {
			return null;
		}
		String result = str.trim();
		if (result.length() < 1) {
			result = null;
		}
		return result;
	}

}
