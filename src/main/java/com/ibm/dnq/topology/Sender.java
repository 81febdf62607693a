/*
 * Read-only view of a message address used as a sender, exposing its key, display name, value,
 * format and description.
 */
package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressMO;

public interface Sender extends MessageAddressMO

  {
  public String getDisplayName();
  public String getKey();
  public AddressFormat getAddressFormat();
  public String getValue();
  public String getDescription();
  }
