package com.ibm.dnq.comibmdniheader;

/**
 * Defines read-only access to the standard information about a reason (for returning something, for rejecting a message
 * etc.).
 */
public interface HReason
{
  /**
   * Returns the reason code.
   * 
   * @return the reason code
   */
  public String getCode();

  /**
   * Returns the reason value (short description)
   * 
   * @return the reason value
   */
  public String getValue();

  /**
   * Returns an extensive explanation of the reason
   * 
   * @return explanation
   */
  public String getExplanation();

  /**
   * Returns the error code for validation errors.
   * 
   * @return the error code for validation errors
   */
  public String getValidationErrorCode();

  /**
   * Returns a list of parameters needed to instantiate the variables in the reason explanation
   * 
   * @return a list of parameters needed to instantiate the variables in the reason explanation
   */
  public String[] getParameters();

}
