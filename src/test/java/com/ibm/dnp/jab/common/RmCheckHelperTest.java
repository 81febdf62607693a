/*
 * Writes RM authorisation rows once into the database behind the registry's data source, then
 * checks the helper's FIN, FIN copy and MX checks and its BIC8 conversion against those rows. Each
 * test builds a new helper on the registry's RmCheckService. The helper keeps the outcome of its
 * last check, which the tests read through getResult: pass or fail, failure kind and RM stage.
 */
package com.ibm.dnp.jab.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.util.services.ServiceRegistry;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RM checks through the registry's RmCheckService on RM authorisations (DNI.DNQ_RMA) the test writes.
 */
public class RmCheckHelperTest
{
  @BeforeClass
  public static void authorisations() throws Exception {
    ServiceRegistry.getStandalone().getService(RmCheckService.class);
    DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/dni/dbRR");
    try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
      // Creates the tables from the shared schema script. MERGE with KEY replaces rows that have
      // the same four key values, so running the setup again adds no duplicates.
      s.execute("RUNSCRIPT FROM 'classpath:sql/dnq-schema.sql'");
      // For sender BANKBEBB, BANKDEFF on swift.fin allows fin.1* and fin.2* in stage E, and
      // BANKGB2L allows only fin.103 in stage T. Two more BANKDEFF rows cover fin.103 on
      // swift.xmlcopy and pacs.* on swift.funds.
      s.execute("MERGE INTO DNI.DNQ_RMA KEY (OWN_BIC,COR_BIC,DIRECTION,SERVICE) VALUES"
          + " ('BANKBEBB','BANKDEFF','S','swift.fin','fin.1*,fin.2*','E'), ('BANKBEBB','BANKGB2L','S','swift.fin','fin.103','T'),"
          + " ('BANKBEBB','BANKDEFF','S','swift.xmlcopy','fin.103','E'), ('BANKBEBB','BANKDEFF','S','swift.funds','pacs.*','E')");
    }
  }

  private static RmCheckHelper helper() throws Exception {
    return new RmCheckHelper(ServiceRegistry.getStandalone().getService(RmCheckService.class));
  }

  @Test
  public void finCheckPassesFailsAndTrial() throws Exception {
    RmCheckHelper h = helper();
    // Sender and receiver come as longer BIC forms but match the BIC8 rows. FIN103 falls under
    // fin.1*, so the check passes with stage E.
    assertTrue(h.rmCheckFIN("BANKBEBBAXXX", "BANKDEFFXXX", true, "FIN103", null));
    assertEquals('E', h.getResult().getRmStage());
    // category 3 is not authorised for sending
    assertFalse(h.rmCheckFIN("BANKBEBBAXXX", "BANKDEFFXXX", true, "FIN300", null));
    assertTrue(h.getResult().isFailed());
    // trial phase: fails with stage T, which the callers accept
    assertFalse(h.rmCheckFIN("BANKBEBBAXXX", "BANKGB2LXXX", true, "FIN103", null));
    assertEquals('T', h.getResult().getRmStage());
    // system messages need no authorisation
    assertTrue(h.rmCheckFIN("BANKBEBBAXXX", "NOBANKXXXXX", true, "FIN012", null));
  }

  @Test
  public void finCopyAndMx() throws Exception {
    RmCheckHelper h = helper();
    // "XMLCOPY" is not a known FIN copy service and is flagged as such. "swift.xmlcopy" matches
    // the service of the fin.103 row, so the same FIN103 check then passes.
    h.setFINCopyInfo("XMLCOPY", null);
    assertFalse(h.rmCheckFIN("BANKBEBBAXXX", "BANKDEFFXXX", true, "FIN103", null));
    assertTrue(h.getResult().isUnknownFINCopy());
    h.setFINCopyInfo("swift.xmlcopy", null);
    assertTrue(h.rmCheckFIN("BANKBEBBAXXX", "BANKDEFFXXX", true, "FIN103", null));
    // The sender is a DN and the receiver is reduced from a DN to BANKDEFF by toBic8.
    // pacs.008.001.02 on swift.funds matches the pacs.* row.
    assertTrue(h.rmCheckMX("ou=xxx,o=bankbebb,o=swift", RmCheckHelper.toBic8("cn=a,o=bankdeff,o=swift"), true,
        "swift.funds", "pacs.008.001.02", null));
  }

  @Test
  public void addressesWithoutBic() {
    // "bankbebbaxxx" becomes "BANKBEBB": upper case, first eight characters. Too short, no bank
    // part in the DN and a hyphen are each rejected with IllegalArgumentException.
    assertEquals("BANKBEBB", RmCheckHelper.toBic8("bankbebbaxxx"));
    for (String bad : new String[] { "BANK", "ou=x,o=swift", "BANK-BEBB" }) {
      try {
        RmCheckHelper.toBic8(bad);
        fail(bad);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
