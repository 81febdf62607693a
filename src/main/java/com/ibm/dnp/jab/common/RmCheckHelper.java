package com.ibm.dnp.jab.common;

import com.ibm.dnp.jab.was.RmCheckService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.util.web.WebUtilMessages;

import java.util.Locale;

/**
 * Runs one RM check for a FIN or MX message through the RmCheckService and keeps its result.
 */
public class RmCheckHelper
{
  /** The FIN network service; a FIN copy service replaces it. */
  public static final String FIN_SERVICE = "swift.fin";

  private final RmCheckService service;
  private String fincopy;
  private RmCheckResult result;

  public RmCheckHelper(RmCheckService service) {
    if (service == null) throw new NullPointerException("RmCheckService");
    this.service = service;
  }

  /**
   * FIN system and service messages (category 0) need no RM authorisation.
   * @param mt the stored message type ("FIN103") or its number ("103")
   */
  public static boolean isExemptFIN(String mt) {
    mt = finNumber(mt);
    return mt == null || mt.length() == 0 || mt.charAt(0) == '0';
  }

  /** The MT number of a stored FIN message type: "FIN103" gives "103". */
  private static String finNumber(String mt) {
    return (mt != null && mt.startsWith("FIN")) ? mt.substring(3) : mt;
  }

  /**
   * The 8-character BIC of a FIN address (BIC8, BIC11 or LT address) or of an MX distinguished
   * name ("ou=...,o=bankbebb,o=swift").
   * @throws IllegalArgumentException if there is no BIC in the address
   */
  public static String toBic8(String addr) {
    if (addr == null) throw new IllegalArgumentException("address is null");
    String a = addr.trim();
    if (a.indexOf('=') >= 0) {
      String bic = null;
      for (String rdn : a.split(",")) {
        String[] nv = rdn.trim().split("=", 2);
        if (nv.length == 2 && nv[0].trim().equalsIgnoreCase("o") && !nv[1].trim().equalsIgnoreCase("swift"))
          bic = nv[1].trim();
      }
      a = (bic == null) ? "" : bic;
    }
    if (a.length() < 8) throw new IllegalArgumentException("no BIC in address: " + addr);
    a = a.substring(0, 8).toUpperCase(Locale.ROOT);
    for (int i = 0; i < 8; ++i)
      if (!Character.isLetterOrDigit(a.charAt(i))) throw new IllegalArgumentException("no BIC in address: " + addr);
    return a;
  }

  /** toBic8 for the checks, whose callers handle LocException: an address without a BIC is invalid input. */
  private static String checkedBic8(String addr) throws LocException {
    try {
      return toBic8(addr);
    } catch (IllegalArgumentException iax) {
      throw new LocException(WebUtilMessages.INVALID_INPUT_DATA_0, iax);
    }
  }

  /**
   * @param service the FIN copy service the message names
   * @param mode not used
   */
  public void setFINCopyInfo(String service, String mode) {
    fincopy = service;
  }

  public String getFINCopy() {
    return fincopy;
  }

  /**
   * @param ou not used (the check is the same for every organizational unit)
   * @return whether the message may be sent (toSend) or received
   */
  public boolean rmCheckFIN(String ownaddr, String coraddr, boolean toSend, String mt, String ou)
    throws LocException
  {
    if (isExemptFIN(mt)) {
      result = new RmCheckResult(true, 'E', false);
      return true;
    }
    String svc = (fincopy != null) ? fincopy : FIN_SERVICE;
    result = service.checkRM(checkedBic8(ownaddr), checkedBic8(coraddr), toSend, svc, "fin." + finNumber(mt));
    return result.isPassed();
  }

  public boolean rmCheckMX(String ownaddr, String coraddr, boolean toSend, String svc, String mt, String ou)
    throws LocException
  {
    result = service.checkRM(checkedBic8(ownaddr), checkedBic8(coraddr), toSend, svc, mt);
    return result.isPassed();
  }

  public RmCheckResult getResult() {
    return result;
  }
}
