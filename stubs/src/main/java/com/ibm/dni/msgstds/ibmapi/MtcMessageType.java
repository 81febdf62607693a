/* Stand-in for the message-standards engine (not the product): a message type of a catalog. */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Locale;

import com.ibm.dni.msgval.general.Literals;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.MessageTypeMO;
import com.ibm.dnp.util.model.ModelBuilder;

public class MtcMessageType implements MtcEntry, MessageTypeMO
{
  private final String variant;
  private final MessageDomainSO domain;

  public MtcMessageType(String variant, MessageDomainSO domain)
  {
    this.variant = variant;
    this.domain = domain;
  }

  public MessageDomainMO getMessageDomainMO() { return domain; }

  public MessageTypeID getID() { return ModelBuilder.ID.getMessageTypeID(variant); }
  public String getVariant() { return variant; }
  public String getTitle(Locale locale) { return new Literals().getString(variant); }

  @Override
  public String toString() { return variant; }
}
