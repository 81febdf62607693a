/* Stand-in for the message-standards engine (not the product): a message definition set as configured in the
   settings: its domain, rules package, first day of activity and message types (a pattern). */
package com.ibm.dni.msgstds.ibmapi;

import java.util.Date;
import java.util.regex.Pattern;

import com.ibm.dni.msgstds.MessageDefinitionSet;
import com.ibm.dnp.util.model.MessageDefSetModelObject;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.ModelBuilder;

public class MessageDefSetSO extends MessageDefSetModelObject implements MessageDefinitionSet
{
  private final String name;
  private final MessageDomainSO domain;
  private final String rules_package;
  private final Date active_from;
  private final Pattern types;
  private final String[] variants;

  public MessageDefSetSO(String name, MessageDomainSO domain, String rulesPackage, Date activeFrom, String types, String[] variants)
  {
    super(domain, ModelBuilder.ID.getMessageDefSetID(name)); // equal to the model object of the same set
    this.name = name;
    this.domain = domain;
    rules_package = rulesPackage;
    active_from = activeFrom;
    this.types = Pattern.compile(types);
    this.variants = variants;
  }

  public String getName() { return name; }
  public MessageDomainSO getMessageDomainSO() { return domain; }
  public MessageDomainSO getMessageDomain() { return domain; }
  public MessageDomainID getMessageDomainID() { return domain.getID(); }
  public String getRulesPackage() { return rules_package; }
  public String[] getVariants() { return variants.clone(); }
  public boolean isActiveAt(Date date) { return date == null || !date.before(active_from); }
  public Date getActiveFrom() { return active_from; }
  /** Whether the set defines no message type. */
  public boolean isEmpty() { return variants.length == 0 && types.pattern().isEmpty(); }
  public boolean isApplicableTo(String messageType) { return messageType != null && types.matcher(messageType).matches(); }

  @Override
  public String toString() { return "MessageDefSetSO(" + name + ")"; }
}
