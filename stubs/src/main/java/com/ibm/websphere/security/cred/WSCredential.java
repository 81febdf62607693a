/*
 * Stand-in for the application server's credential (com.ibm.websphere.security.cred.WSCredential):
 * the names of an authenticated user, as the servlet container's login gives them.
 */
package com.ibm.websphere.security.cred;

public interface WSCredential
{
  /** The user's login name. */
  String getSecurityName();

  /** The user's unique name within the realm. */
  String getUniqueSecurityName();

  /** "realm/uniqueName". */
  String getRealmUniqueSecurityName();
}
