package com.ibm.dnq.comibmdniheader.domains;

/**
 * Properties that may be set for the MSIF section of a DNQER header.
 */
public final class DnqMsifSectionSpec {

  // ---- fields

  public static final String COPYRIGHT = "";

  /**
   * All three references are plain strings with no format or length check. Null means the value
   * has not been set.
   */
  private String swiftReference;
  private String service;
  private String appHdrMsgRef;

  // ---- construction

  public DnqMsifSectionSpec() {
    super();
  }

  // ---- exposed interface

  /**
   * @return the swiftReference
   */
  public String getSwiftReference() {
    return this.swiftReference;
  }

  /**
   * @param swiftReference
   *          the swiftReference to set
   */
  public void setSwiftReference(final String swiftReference) {
    this.swiftReference = swiftReference;
  }

  /**
   * @return the service
   */
  public String getService() {
    return this.service;
  }

  /**
   * @param service
   *          the service to set
   */
  public void setService(final String service) {
    this.service = service;
  }

  /**
   * @return the appHdrMsgRef
   */
  public String getAppHdrMsgRef() {
    return this.appHdrMsgRef;
  }

  /**
   * @param appHdrMsgRef
   *          the appHdrMsgRef to set
   */
  public void setAppHdrMsgRef(final String appHdrMsgRef) {
    this.appHdrMsgRef = appHdrMsgRef;
  }

} // end of class DnqMsifSectionSpec
