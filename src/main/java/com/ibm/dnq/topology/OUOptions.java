package com.ibm.dnq.topology;

/** Options for an Organizational Unit (OU).
*/
public interface OUOptions
{
  /** "Line Wrap Mode" options. */
  public enum LineWrapMode
  { /** No line wrapping. */ NO, /** Line wrapping at char limit. */ CHAR };

  /** Options for the "FIN extracts field 20 and/or 108 into field 20". */
  public enum FINRefExtract
  { /** Use field 108 contents if present; otherwise use field 20 contents. */ F108_F20, /** Extract from field 20. */ F20 };

  /** Tests whether translation tables are bypassed.
    */
  public boolean isTTBypass();

  /** Returns this OU's "Line Wrap Mode" for input and output messages. */
  public LineWrapMode getLineWrapMode();

  /** Whether to upper-case message texts before parsing the message content.
    * Does not affect other values, e.g. addresses, names, etc.
    */
  public boolean isAllUpperMT();

  /** Returns this OU's "FIN extracts field 20 and/or 108 into field 20" option. */
  public FINRefExtract getFINRefExtract();

  /** Returns the resource path of the configuration file containing retype field definitions and no-retype header definitions. */
  public String getRetypeFieldsPath();

  /** The prefix required for the property specifying the retype fields .xml configuration source. */
  public static final String RETYPE_FIELDS_PATH_PREFIX = "dnq/mer/";
}
