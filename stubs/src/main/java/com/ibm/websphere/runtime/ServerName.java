/*
 * Stand-in for the application server's runtime class com.ibm.websphere.runtime.ServerName: the
 * full server name "cell\node\server" from the system properties dnp.server.cell/node/name
 * (defaults: the host name and "server1").
 */
package com.ibm.websphere.runtime;

import java.net.InetAddress;

public final class ServerName
{
  private ServerName() {}

  public static String getFullName() {
    String host;
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (Exception x) {
      host = "localhost";
    }
    return System.getProperty("dnp.server.cell", host + "Cell") + "\\" + System.getProperty("dnp.server.node", host + "Node")
        + "\\" + System.getProperty("dnp.server.name", "server1");
  }
}
