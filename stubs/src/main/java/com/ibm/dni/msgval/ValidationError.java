/* Stand-in for the message-standards engine (not the product): an error found by a check, with the reference of the
   element and the name of the rule. */
package com.ibm.dni.msgval;

import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.MessageConst;

public class ValidationError extends LocMessageImpl
{
  private static final long serialVersionUID = 1L;
  private String reference;
  private String ruleName;

  public ValidationError(MessageConst mc, Object[] args, String reference, String ruleName)
  {
    super(mc, args);
    this.reference = reference;
    this.ruleName = ruleName;
  }

  public String getReference() { return reference; }
  public void setReference(String ref) { reference = ref; }
  public String getRuleName() { return ruleName; }
  public void setRuleName(String name) { ruleName = name; }
}
