/*
 * Gives process-wide access to the standalone service registry and to the WebSphere server's full
 * name.
 */
package com.ibm.dnq.infra.jee;

import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.websphere.runtime.ServerName;

public final class WSInfra
{
  /**
   * The process-wide service registry (the same as com.ibm.dnp.weblib.WSInfra.SERVICE_REGISTRY).
   */
  public static final ServiceRegistry SERVICE_REGISTRY = ServiceRegistry.getStandalone();

  public static final String getServerName()
  {
    return ServerName.getFullName();
  }
}
