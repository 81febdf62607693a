package com.ibm.dnq.refdata;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnp.util.services.PermanentService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Lookups of bank addresses, currency fractions and countries. For getBankAddress, only the
 * expdata length equal to the length of bicBranch is used. A 12-character value drops its ninth
 * character: "ABCDEFGH-XYZ" gives BIC "ABCDEFGH" and branch "XYZ". An 8-character value gets
 * branch "XXX". The implementation in this package returns null instead of throwing when no
 * supported length matches or a backing service is absent. It reports backing failures as
 * LocException.
 */
public interface RefDataService extends PermanentService {
	
	/**
	 * Retrieves {@link BankAddress} information identified by the passed BICBranch.
	 * 
	 * This component derives the request BIC and branch information from the given
	 * BICBranch according to its length and the supported ISO 9362 styles. 
	 * The client has to provide a newline separated list of the BIC lengths
	 * he is passing, e.g.
	 * <ul>
	 * <li> expdata = "8\n12\n"
	 * <li> BankAddress = getBankAddress(BICBranch, expdata)
	 * </ul>
	 * 
	 * The supported BIC lengths to be specified in expdata are
	 * <ul>
	 * <li> 8 - meaning length of the BIC; Derived branch information is "XXX"
	 * <li> 11 - meaning length of the BIC is 8 followed by 3 characters describing the branch
	 * <li> 12 - the BIC is taken from the first 8 characters, the branch from the last 3 characters
	 * </ul>
	 * 
	 * Only a length matching the length of the given BICBranch leads to a request.
	 * @param bicBranch to be used as client BIC query ID
	 * @param expdata newline separated list of BIC lengths
	 * @return {@link BankAddress} information
	 * @throws LocException
	 */
	public BankAddress getBankAddress(String bicBranch, String expdata) throws LocException;

	/**
	 * Retrieves {@link BankAddress} information identified by the passed BIC and Branch.
	 * @param bic
	 * @param branch
	 * @return {@link BankAddress} information
	 * @throws LocException
	 */
	public BankAddress getBankAddressBB(String bic, String branch) throws LocException;

	/**
	 * Retrieves list of {@link BankAddress} information identified by the passed BIC Prefix
	 * @param bicPattern
	 * @return {@link ArrayList} of {@link BankAddress}
	 * @throws LocException
	 */
	public ArrayList<BankAddress> getBankAddressListBp(String bicPattern) throws LocException;

	/**
	 * Retrieves list of {@link BankAddress} information identified by the passed BIC
	 * and Alphanumeric prefix branch information.
	 * @param bic
	 * @param branchPattern
	 * @return {@link ArrayList} of {@link BankAddress}
	 * @throws LocException
	 */
	public ArrayList<BankAddress> getBankAddressListBBp(String bic, String branchPattern) throws LocException;
	
	/**
	 * Retrieves list of {@link BankAddress} information identified by the given BIC prefix and
	 * branch.
	 * @param bicPattern to be matched against BIC
	 * @param branch for which the {@link BankAddress} list should be returned
	 * @return {@link ArrayList} of {@link BankAddress}
	 * @throws LocException
	 */
	public ArrayList<BankAddress> getBankAddressListBpB(String bicPattern, String branch) throws LocException;
	
	/**
	 * Gets currency fractions
	 * @return {@link Map} of fractions per currency
	 * @throws LocException
	 */
	public Map<String, Integer> getCurrencyFractions() throws LocException;
	
	/**
	 * Gets countries as list of String
	 * @return list of country IDs as String
	 * @throws LocException
	 */
	public Collection<String> getCountryAsString() throws LocException;

}
