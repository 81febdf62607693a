/*
 * Answers BIC, currency and country lookups with plain JDBC queries on tables in the schema passed
 * with each call. Every lookup goes through query, which opens a connection from the given data
 * source and binds the string parameters. It reads a fixed number of columns per row as strings
 * and closes everything before it returns. The BIC lookups go through listBanks, which adds the
 * shared column list, the WHERE clause and the ordering. No state is kept between calls.
 */
package com.ibm.dnp.refdata.impl;

import com.ibm.dnp.refdata.BIService;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnp.refdata.CTService;
import com.ibm.dnp.refdata.CUService;
import com.ibm.dnp.util.services.AbstractPermService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Reference data from the tables DNI_BIC_INFO, DNI_CURRENCY and DNI_COUNTRY of the given schema.
 * One class serves the BIC, currency and country services.
 */
public class RefDataDbServiceImpl extends AbstractPermService implements BIService, CUService, CTService {

	/**
	 * The order matters: listBanks reads these eleven columns by position into BankAddress.
	 */
	private static final String BIC_COLUMNS = "BIC_CODE,BRANCH_CODE,INSTITUTION_NAME,BRANCH_INFORMATION,"
			+ "PHYSICAL_ADDRESS_1,PHYSICAL_ADDRESS_2,PHYSICAL_ADDRESS_3,PHYSICAL_ADDRESS_4,ZIP_CODE,LOCATION,COUNTRY_NAME";

	public BankAddress getBankAddressBB(String bic, String branch, DataSource ds, String schema) throws RefDataException {
		List<BankAddress> l = listBanks(ds, schema, "BIC_CODE=? and BRANCH_CODE=?", bic, branch);
		// Rows come sorted by BIC and branch, so when several match, the first in that order is
		// returned.
		return l.isEmpty() ? null : l.get(0);
	}

	public List<BankAddress> getBankAddressListBp(String bicPattern, DataSource ds, String schema) throws RefDataException {
		// Appending % makes LIKE match by prefix; a % or _ inside the pattern also acts as a
		// wildcard.
		return listBanks(ds, schema, "BIC_CODE like ?", bicPattern + "%");
	}

	public List<BankAddress> getBankAddressListBBp(String bic, String branchPattern, DataSource ds, String schema) throws RefDataException {
		return listBanks(ds, schema, "BIC_CODE=? and BRANCH_CODE like ?", bic, branchPattern + "%");
	}

	public List<BankAddress> getBankAddressListBpB(String bicPattern, String branch, DataSource ds, String schema) throws RefDataException {
		return listBanks(ds, schema, "BIC_CODE like ? and BRANCH_CODE=?", bicPattern + "%", branch);
	}

	public Map<String, Integer> getCurrencyFractions(DataSource ds, String schema) throws RefDataException {
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		// Codes are trimmed of padding; if a code appears twice after trimming, the value from the
		// later row wins.
		for (String[] row : query(ds, "select CURRENCY_CODE,FRACTION_DIGITS from " + schema + ".DNI_CURRENCY", 2))
			result.put(row[0].trim(), Integer.valueOf(row[1]));
		return result;
	}

	public List<String> getCountryAsString(DataSource ds, String schema) throws RefDataException {
		ArrayList<String> result = new ArrayList<String>();
		for (String[] row : query(ds, "select COUNTRY_CODE from " + schema + ".DNI_COUNTRY order by COUNTRY_CODE", 1))
			result.add(row[0].trim());
		return result;
	}

	private ArrayList<BankAddress> listBanks(DataSource ds, String schema, String where, String... args) throws RefDataException {
		ArrayList<BankAddress> result = new ArrayList<BankAddress>();
		// The schema goes into the SQL text because table names cannot be bound as parameters;
		// only the values in where are bound.
		String sql = "select " + BIC_COLUMNS + " from " + schema + ".DNI_BIC_INFO where " + where + " order by BIC_CODE,BRANCH_CODE";
		for (String[] r : query(ds, sql, 11, args))
			result.add(new BankAddress(r[0].trim(), r[1].trim(), r[2], r[3], new String[] { r[4], r[5], r[6], r[7] }, r[8], r[9], r[10]));
		return result;
	}

	/** Runs the query with the given parameters and returns the first columns of every row as strings. */
	private List<String[]> query(DataSource ds, String sql, int columns, String... args) throws RefDataException {
		List<String[]> rows = new ArrayList<String[]>();
		// Try-with-resources closes the connection, the statement and the result set, even when
		// reading fails.
		try (Connection conn = ds.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setString(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String[] row = new String[columns];
					for (int i = 0; i < columns; i++)
						row[i] = rs.getString(i + 1);
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			// The SQL text becomes the exception message and the SQLException becomes its cause.
			throw new RefDataException(sql, e);
		}
		return rows;
	}
}
