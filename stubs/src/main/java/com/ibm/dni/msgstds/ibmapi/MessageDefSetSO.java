/* Stand-in for the message-standards engine (not the product): a message definition set as configured in the
   settings: its domain, rules package, first day of activity and message types (a pattern). */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Date;
import java.util.regex.Pattern;

import com.ibm.dni.msgstds.MessageDefinitionSet;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;

public class MessageDefSetSO implements MessageDefSetMO, MessageDefinitionSet
{
  private final String name;
  private final MessageDomainSO domain;
  private final String rules_package;
  private final Date active_from;
  private final Pattern types;
  private final String[] variants;

  public MessageDefSetSO(String name, MessageDomainSO domain, String rulesPackage, Date activeFrom, String types, String[] variants)
  {
    this.name = name;
    this.domain = domain;
    rules_package = rulesPackage;
    active_from = activeFrom;
    this.types = Pattern.compile(types);
    this.variants = variants;
  }

  public MessageDefSetID getID() { return ModelBuilder.ID.getMessageDefSetID(name); }
  public String getName() { return name; }
  public MessageDomainSO getMessageDomainSO() { return domain; }
  public MessageDomainSO getMessageDomain() { return domain; }
  public MessageDomainMO getMessageDomainMO() { return domain; }
  public MessageDomainID getMessageDomainID() { return domain.getID(); }
  public String getRulesPackage() { return rules_package; }
  public String[] getVariants() { return variants.clone(); }
  public boolean isActiveAt(Date date) { return date == null || !date.before(active_from); }
  public Date getActiveFrom() { return active_from; }
  /** Whether the set defines no message type. */
  public boolean isEmpty() { return variants.length == 0 && types.pattern().isEmpty(); }
  public boolean isApplicableTo(String messageType) { return messageType != null && types.matcher(messageType).matches(); }
  public boolean equalsMO(MessageDefSetMO o) { return o != null && o.getID() != null && name.equals(o.getID().getName()); }

  @Override
  public String toString() { return "MessageDefSetSO(" + name + ")"; }
}
