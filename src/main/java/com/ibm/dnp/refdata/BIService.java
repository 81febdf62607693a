package com.ibm.dnp.refdata;

import com.ibm.dnp.refdata.impl.RefDataException;
import com.ibm.dnp.util.services.PermanentService;

import java.util.List;

import javax.sql.DataSource;

/**
 * BIC directory lookups in the reference tables of the given data source and schema. A pattern
 * is a prefix of the BIC or branch code.
 */
public interface BIService extends PermanentService {

	/** The entry of the BIC (8 characters) and branch (3 characters), or null. */
	BankAddress getBankAddressBB(String bic, String branch, DataSource ds, String schema) throws RefDataException;

	List<BankAddress> getBankAddressListBp(String bicPattern, DataSource ds, String schema) throws RefDataException;

	List<BankAddress> getBankAddressListBBp(String bic, String branchPattern, DataSource ds, String schema) throws RefDataException;

	List<BankAddress> getBankAddressListBpB(String bicPattern, String branch, DataSource ds, String schema) throws RefDataException;
}
