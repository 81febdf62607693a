/*
 * Builds an in-memory H2 database in DB2 mode from the schema script on the classpath, seeds bank,
 * currency and country rows, and binds the data source and schema name under JNDI before asking
 * the standalone registry for a RefDataService. The three tests then query that one shared service
 * instance, so they rely on start having run first, which @BeforeClass ensures.
 */
package com.ibm.dnq.refdata.impl;

import static org.junit.Assert.*;

import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.refdata.RefDataService;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reference data from the shipped schema's tables through the registry's RefDataService, which
 * finds its data source and schema by the JNDI names of its settings.
 */
public class RefDataServiceTest {

	static RefDataService rds;

	@BeforeClass
	public static void start() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
		// so connections the service opens later still see the schema and rows.
		ds.setURL("jdbc:h2:mem:dnq;MODE=DB2;DB_CLOSE_DELAY=-1");
		try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
			s.execute("RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'");
			// MERGE with KEY updates a row whose key already exists instead of inserting a
			// duplicate, so re-running the setup in the same JVM leaves one row per key.
			s.execute("MERGE INTO DNI.DNI_BIC_INFO (BIC_CODE,BRANCH_CODE,INSTITUTION_NAME,LOCATION,COUNTRY_NAME) KEY (BIC_CODE,BRANCH_CODE) VALUES "
					+ "('TESTBEBB','XXX','TEST BANK','BRUSSELS','BELGIUM'),('TESTBEBB','ANT','TEST BANK','ANTWERP','BELGIUM'),"
					+ "('TESTDEFF','XXX','TEST BANK DE','FRANKFURT','GERMANY')");
			s.execute("MERGE INTO DNI.DNI_CURRENCY KEY (CURRENCY_CODE) VALUES ('JPY',0),('EUR',2)");
			s.execute("MERGE INTO DNI.DNI_COUNTRY KEY (COUNTRY_CODE) VALUES ('BE','BELGIUM')");
		}
		// Both names are bound before the service is obtained on the line after, so they are in
		// place whenever the service resolves them.
		bind("java:comp/env/jdbc/dni/dbRR", ds);
		bind("java:comp/env/dniRuntimeSchemaName", "DNI");
		rds = ServiceRegistry.getStandalone().getService(RefDataService.class);
	}

	/**
	 * Binds value under a slash-separated name, looking up one context per segment and creating
	 * any subcontext not found. For java:comp/env/jdbc/dni/dbRR it walks java:comp, env, jdbc and
	 * dni, then binds dbRR. rebind replaces an earlier binding instead of failing.
	 */
	static void bind(String name, Object value) throws Exception {
		Context ctx = new InitialContext();
		String[] parts = name.split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			try {
				ctx = (Context) ctx.lookup(parts[i]);
			} catch (NameNotFoundException x) {
				ctx = ctx.createSubcontext(parts[i]);
			}
		}
		ctx.rebind(parts[parts.length - 1], value);
	}

	@Test
	public void bankAddressByLengthOfBicBranch() throws Exception {
		// The second argument lists accepted BIC lengths, one per line. An 8-character BIC is
		// expected to give branch XXX, and the 11- and 12-character forms both resolve to ANT.
		assertEquals("XXX", rds.getBankAddress("TESTBEBB", "8\n11\n12").getBranch());
		assertEquals("ANT", rds.getBankAddress("TESTBEBBANT", "8\n11\n12").getBranch());
		assertEquals("ANT", rds.getBankAddress("TESTBEBBXANT", "8\n11\n12").getBranch());
		// a length not asked for gives no lookup
		assertNull(rds.getBankAddress("TESTBEBBANT", "8\n12"));
	}

	@Test
	public void bankAddressListsByPrefix() throws Exception {
		// All three seeded rows start with TEST. Filtering by BIC TESTBEBB and branch prefix A
		// leaves only ANT, and filtering by prefix TEST with branch XXX leaves the two XXX rows.
		assertEquals(3, rds.getBankAddressListBp("TEST").size());
		assertEquals("[ANT]", branches(rds.getBankAddressListBBp("TESTBEBB", "A")));
		assertEquals("[XXX, XXX]", branches(rds.getBankAddressListBpB("TEST", "XXX")));
	}

	@Test
	public void currencyFractionsAndCountries() throws Exception {
		assertEquals(Integer.valueOf(0), rds.getCurrencyFractions().get("JPY"));
		assertEquals(Integer.valueOf(2), rds.getCurrencyFractions().get("EUR"));
		assertTrue(rds.getCountryAsString().contains("BE"));
	}

	/**
	 * Collects the branch codes in list order and returns them in List.toString form, e.g. [ANT].
	 */
	static String branches(List<BankAddress> l) {
		List<String> b = new ArrayList<String>();
		for (BankAddress a : l)
			b.add(a.getBranch());
		return b.toString();
	}
}
