package com.ibm.dnq.topology;

/**
 * Options for an organizational unit.
 */
public interface OUOptions
{
	/** Prefix before retype fields files if specified only by name.
	 */
	String RETYPE_FIELDS_PATH_PREFIX = "dnq/mer/";
  /**
   * If set, bypass the Test Type dialog (when sending or receiving messages).
   */
  boolean isTTBypass();
  /**
   * Specify strategy used when removing reference numbers in message FINs.
   */
  FINRefExtract getFINRefExtract();
  /**
   * Get path to retype fields file, may be null.
   */
  String getRetypeFieldsPath();
  /**
   * Various strategies for removing reference numbers from message FINs.
   */
  enum FINRefExtract
  {
    /**
     * Look for reference numbers in both F108 (MIR) and F20 (SENDERS REFERENCE) of all messages:
     * use F108 value if found, else F20.
     */
    F108_F20,
    /**
     * Only look in F20 for reference numbers (all message types).
     */
    F20
  }
}
