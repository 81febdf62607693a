package com.ibm.dnp.jab.common;

import java.util.Collection;
import java.util.List;

/**
 * Remote security provider.
 */
public interface RemoteSecurityProviderIf
{
  /**
   * @return the roles of the user in the organizational unit, narrowed to the objects the
   *         criteria select
   */
  List<? extends RoleDefIf> getSecurityRoles(String ou, String user, Collection<? extends COspec> criteria)
    throws SecurityException, TimeoutException;
}
