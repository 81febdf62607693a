/*
 * Holds one BIC directory row as the reference data service reads it. Every field is set once in
 * the constructor, and the four address lines share one array that separate getters read.
 */
package com.ibm.dnp.refdata;

/**
 * One entry of the BIC directory: the bank (BIC and branch code) with its name and address.
 */
public class BankAddress {

	private final String bic;
	private final String branch;
	private final String institution_name;
	private final String branchInformation;
	/**
	 * Kept as given, not copied; the getters expect at least four lines.
	 */
	private final String[] physical_Address;
	private final String zipCode;
	private final String location;
	private final String country;

	public BankAddress(String bic, String branch, String institution_name, String branchInformation,
			String[] physical_Address, String zipCode, String location, String country) {
		this.bic = bic;
		this.branch = branch;
		this.institution_name = institution_name;
		this.branchInformation = branchInformation;
		this.physical_Address = physical_Address;
		this.zipCode = zipCode;
		this.location = location;
		this.country = country;
	}

	public String getBic() { return bic; }
	public String getBranch() { return branch; }
	public String getInstitution_name() { return institution_name; }
	public String getBranchInformation() { return branchInformation; }
	/**
	 * With a shorter array these getters throw ArrayIndexOutOfBoundsException; listBanks builds a
	 * four-element array.
	 */
	public String getPhysical_Address1() { return physical_Address[0]; }
	public String getPhysical_Address2() { return physical_Address[1]; }
	public String getPhysical_Address3() { return physical_Address[2]; }
	public String getPhysical_Address4() { return physical_Address[3]; }
	public String getZipCode() { return zipCode; }
	public String getLocation() { return location; }
	public String getCountry() { return country; }

	public String toString() {
		// Joins BIC and branch with no separator, so BIC ABCDEFGH and branch XXX give ABCDEFGHXXX,
		// followed by the name and the location.
		return bic + branch + " " + institution_name + ", " + location;
	}
}
