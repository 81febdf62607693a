/* Stand-in for the message-standards engine (not the product): a message domain as configured in the settings. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.EnumSet;
import java.util.List;

import com.ibm.dni.msgstds.MessageDomain;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;

public class MessageDomainSO implements MessageDomainMO, MessageDomain
{
  private final String name;
  private final boolean for_mt;
  private final EnumSet<AddressFormat> address_formats;
  private final MTInspector inspector;

  public MessageDomainSO(String name, boolean forMT, EnumSet<AddressFormat> addressFormats, List<String> formats)
  {
    this.name = name;
    for_mt = forMT;
    address_formats = addressFormats;
    inspector = new MTInspector(this, formats);
  }

  public MessageDomainID getID() { return ModelBuilder.ID.getMessageDomainID(name); }
  public String getName() { return name; }
  /** Whether the domain holds SWIFT MT (FIN) messages. */
  public boolean isForMT() { return for_mt; }
  public EnumSet<AddressFormat> getAddressFormats() { return EnumSet.copyOf(address_formats); }
  public MTInspector getMTInspector() { return inspector; }
  public MTInspector getMessageClassifier() { return inspector; }
  public boolean equalsMO(MessageDomainMO o) { return o != null && o.getID() != null && name.equals(o.getID().getName()); }

  @Override
  public String toString() { return "MessageDomainSO(" + name + ")"; }
}
