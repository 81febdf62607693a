/* Stand-in for the message-standards engine (not the product): the local address and direction of a message. */
package com.ibm.dni.msgstds.ibmapi;

import com.ibm.dnp.util.model.MessageDirection;

public class Relationship
{
  private final String local_address;
  private final String remote_address;
  private final MessageDirection direction;

  public Relationship(String localAddress, String remoteAddress, MessageDirection direction)
  {
    local_address = localAddress;
    remote_address = remoteAddress;
    this.direction = direction;
  }

  public String getLocalAddress() { return local_address; }
  public String getRemoteAddress() { return remote_address; }
  public MessageDirection getMessageDirection() { return direction; }

  @Override
  public String toString() { return local_address + "/" + direction; }
}
