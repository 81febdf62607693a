/*
 * Wraps a WebSphere credential as a UserIdentity and computes its three user names once, at
 * construction. getCallerIdentity reads the caller Subject, requires exactly one public
 * WSCredential, and builds the identity from that credential. Any failure is logged and rethrown
 * as a DnqSecurityException. equals and hashCode depend only on the wrapped credential, so
 * identities built from equal credentials are equal whatever their derived names.
 */
package com.ibm.dnq.infra.jee;

import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.UserIdentity;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.util.Set;
import java.util.logging.Logger;

import javax.security.auth.Subject;

public class WSUserIdentity
  implements UserIdentity
{
  private static final String
    CLS = WSUserIdentity.class.getName();
  private static final Logger
    LOGGER = Logger.getLogger(CLS);

  /**
   * transient makes default serialization skip the credential, while the three final names are
   * serialized.
   */
  private final transient WSCredential
    ws_cred;
  private final String
    user_name_broker,
    user_name_history,
    user_name_local;

  protected WSUserIdentity(WSCredential wsc)
    throws DnqSecurityException
  {
    // fails fast on a null credential
    wsc.getClass();
    ws_cred = wsc;
    try
    {
      user_name_broker = normalizeForBroker(wsc);
      user_name_history = normalizeForHistory(wsc);
      user_name_local = normalizeForLocal(wsc);
    } catch (Exception x) {
      // If the realm-unique name cannot be read either, "???" stays as the message argument so
      // that the original failure is still reported.
      String name = "???";
      try { name = wsc.getRealmUniqueSecurityName();
      }
      catch (Exception ignore) {
      }
      DnqSecurityException dsx = new DnqSecurityException(InfraMessages.UID_NORMALIZATION_FAILED_1, new Object[] { name }, x);

      LogUtil.log(LOGGER, CLS, "<constructor>", dsx);
      throw dsx;
    }
  }

  private static final String normalizeForBroker(WSCredential wsc)
    throws Exception
  {
    String name = wsc.getSecurityName();
    // the broker name is limited to 24 characters
    if (name.length() > 24) {
      // For example, a 30-character security name keeps only its first 24 characters, and names of
      // 24 or fewer characters pass unchanged.
      name = name.substring(0, 24);
    }
    return name;
  }

  private static final String normalizeForHistory(WSCredential wsc)
    throws Exception
  {
    return wsc.getUniqueSecurityName();
  }

  private static final String normalizeForLocal(WSCredential wsc)
    throws Exception
  {
    return wsc.getUniqueSecurityName();
  }

  public static final WSUserIdentity getCallerIdentity()
    throws DnqSecurityException
  {
    String MTH = "getCallerIdentity";
    Set<WSCredential> creds = null;
    try {
      Subject sub = WSSubject.getCallerSubject();
      creds = sub.getPublicCredentials(WSCredential.class);
    } catch (Exception x) {
      DnqSecurityException dsx = new DnqSecurityException(InfraMessages.CREDENTIALS_NOT_ACCESSIBLE_0, x);
      LogUtil.log(LOGGER, CLS, MTH, dsx);
      throw dsx;
    }
    // Zero and several credentials are both rejected; with two credentials, for example, the
    // message arguments are the WSCredential class name and "2".
    if (creds.size() != 1) {
      DnqSecurityException dsx = new DnqSecurityException(InfraMessages.NO_UNIQUE_CREDENTIAL_2, new Object[] { WSCredential.class.getName(), String.valueOf(creds.size()) });

      LogUtil.log(LOGGER, CLS, MTH, dsx);
      throw dsx;
    }
    WSUserIdentity uid = new WSUserIdentity(creds.iterator().next());

    return uid;
  }

  public final WSCredential getWSCredential() {
    return ws_cred;
  }

  public final String getNameForBroker() {
    return user_name_broker;
  }

  public String getNameForHistory() {
    return user_name_history;
  }

  public String getNameForLocal() {
    return user_name_local;
  }

  public final boolean equals(Object o) {
    if (o == null)
      return false;
    if (o == this) {
      return true;
    }
    if (!(o instanceof WSUserIdentity)) {
      return false;
    }

    // Only the credentials are compared, so the derived names play no part in equality.
    return ws_cred.equals(((WSUserIdentity)o).getWSCredential());
  }

  public final int hashCode() {
    return ws_cred.hashCode();
  }
}
