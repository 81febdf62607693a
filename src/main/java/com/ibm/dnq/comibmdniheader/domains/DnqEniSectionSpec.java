package com.ibm.dnq.comibmdniheader.domains;

/**
 * Properties that may be set for the &lt;DNIENI&gt; section of a DNQER header.
 */
public final class DnqEniSectionSpec {

  // ---- fields

  static final String COPYRIGHT = "";

  /**
   * Any field may stay null. The ENI setter passes both values through unchanged, with no
   * validation or trimming.
   */
  private String caseId;

  private String caseCreator;

  // ---- construction

  public DnqEniSectionSpec() {
    super();
  }

  /**
   * Both arguments are stored as given, null included.
   */
  public DnqEniSectionSpec(final String caseId, final String caseCreator) {
    super();
    this.caseId = caseId;
    this.caseCreator = caseCreator;
  }

  // ---- exposed interface

  /**
   * @return the caseId
   */
  public String getCaseId() {
    return this.caseId;
  }

  /**
   * @param caseId
   *          the caseId to set
   */
  public void setCaseId(final String caseId) {
    this.caseId = caseId;
  }

  /**
   * @return the caseCreator
   */
  public String getCaseCreator() {
    return this.caseCreator;
  }

  /**
   * @param caseCreator
   *          the caseCreator to set
   */
  public void setCaseCreator(final String caseCreator) {
    this.caseCreator = caseCreator;
  }

} // end of class DnqEniSectionSpec
