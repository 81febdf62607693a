package com.ibm.dnq.infra.jee;

import com.ibm.websphere.runtime.ServerName;

public final class WSInfra
{
  /**
   * Full server name as reported by the WebSphere runtime.
   */
  public static final String getServerName()
  {
    return ServerName.getFullName();
  }
}
