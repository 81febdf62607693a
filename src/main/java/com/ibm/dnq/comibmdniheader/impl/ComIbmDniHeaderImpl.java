/*
 * Wraps a W3C DOM header document and reads its sections through one XPathUtil. Structural
 * sections (message standard info, message context info, history, DNQ, entry repair) are found by
 * a HeaderSchema path and wrapped in Impl objects, and a getter returns null when a node it needs
 * is missing. Property sections (MSIF, FUNDS, ENI, FIN) are read as text relative to the
 * ENV_DNI_DNQ node and captured in anonymous objects. Requests for a setter and formatting of the
 * whole header are handed to the HeaderSerializationService, with this header as argument. Setters
 * built from this header, as DnqEniSectionSetterImpl is, edit the same document that getDocument
 * returns.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocRuntimeException;
import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.DnqHeaderParsingException;
import com.ibm.dnq.comibmdniheader.DnqHeaderSetterException;
import com.ibm.dnq.comibmdniheader.DnqSection;
import com.ibm.dnq.comibmdniheader.HMsgContextInfo;
import com.ibm.dnq.comibmdniheader.HMsgStandardInfo;
import com.ibm.dnq.comibmdniheader.HeaderSectionSetter;
import com.ibm.dnq.comibmdniheader.HeaderSerializationService;
import com.ibm.dnq.comibmdniheader.HistorySection;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSection;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSection;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSection;
import com.ibm.dnq.comibmdniheader.domains.DnqMsifSection;

import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implements the {@link ComIbmDniHeader}.
 */
public class ComIbmDniHeaderImpl implements ComIbmDniHeader {

  // ---- fields
  final static String CLASS_NAME = ComIbmDniHeaderImpl.class.getName();
  final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

  /**
   * getSetter and format delegate to this service. Unlike the document, it is stored without a
   * null check.
   */
  protected final HeaderSerializationService service;
  protected final Document document;
  /**
   * Each instance has its own XPathUtil. It is used for every lookup here and is passed into the
   * section objects built below, so they resolve their sub-paths with the same helper.
   */
  protected final XPathUtil xpath;

  // ---- construction

  protected ComIbmDniHeaderImpl(final Document document,
      final HeaderSerializationService service) throws LocRuntimeException {
    super();
    this.xpath = new XPathUtil();

    // A null document is rejected at once, because every getter resolves its paths against it.
    if (document == null) {
      throw new IllegalArgumentException("ComIbmDniHeaderImpl(doc, service)" +
          ": doc cannot be null.");
    }
    this.document = document;
    this.service = service;
  }

  // ---- exposed interface

  @Override
  final public Document getDocument() {
    // Returns the live document held in the field, not a copy. Changes made by setters built from
    // this header show up here and in later getter calls.
    return this.document;
  }

  @Override
  public <T extends HeaderSectionSetter> T getSetter(final Class<T> setter)
      throws DnqHeaderSetterException {
    // The service decides which implementation to build for the requested setter type. It gets
    // this header so that the setter can reach the same document.
    return this.service.getSetter(this, setter);
  }

  @Override
  final public String format() throws LocException {
    // The header is formatted by the service, with this header as argument.
    return this.service.formatHeader(this);
  }

  // ---- HEADER SECTION getters

  @Override
  public HMsgStandardInfo getMsgStandardInfo() throws DnqHeaderParsingException {
    // A null from extractNode means the message-info node is absent, and the method then returns
    // null instead of a wrapper.
    final Node msginfo = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI_MSGINFO);
    return (msginfo == null ? null : new HMsgStandardInfoImpl(this.xpath, msginfo));
  }

  @Override
  public HMsgContextInfo getMsgContextInfo() throws DnqHeaderParsingException {
    // Unlike the message info, the context info is built on the MQ_DNI node itself. A missing node
    // again gives null.
    final Node dni = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI);
    return (dni == null ? null : new HMsgContextInfoImpl(this.xpath, dni));
  }

  /**
   * Returns DNQER history list.
   * <p>
   * 
   * @return the formatted history section, or null if it is missing.
   * @throws DnqHeaderParsingException
   *           if error occurs during the absolute xpath evaluation.
   */
  @Override
  public String getHistoryList() throws DnqHeaderParsingException {

    final Node historyList = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI_HISTORY);
    // The history node is turned back into a string through transformDom. A missing node gives
    // null, not an empty string.
    return (historyList == null ? null : this.xpath.transformDom(historyList));
  }

  /**
   * Returns object representation of History section of DNQ header.
   */
  @Override
  public HistorySection getHistorySection() throws LocException {

    /* Acquire the node */
    final Node node = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI_HISTORY);

    /* Map the node to a domain object or return null */
    return node == null ? null : new HistorySectionImpl((Element) node, this.xpath);
  }

  // ---- pre-defined section getters

  @Override
  public DnqSection getDnqSection() throws DnqHeaderParsingException {

    DnqSection dnqSection = null;
    final Node dniDni = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI_DNQ);
    final Node dnqProp = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ);
    // A DNQ section needs both the MQ_DNI_DNQ node and the ENV_DNI_DNQ properties node. If either
    // is missing, the method returns null.
    if ((dniDni != null) && (dnqProp != null)) {
      dnqSection = new DnqSectionImpl(this.xpath, dniDni, dnqProp);
    }
    return dnqSection;
  }

  @Override
  public ERSection getEntryRepairSection() throws DnqHeaderParsingException {
    ERSection ersection = null;
    final Node dniDnqEr = this.xpath.extractNode(this.document, HeaderSchema.MQ_DNI_DNQ_ER);
    final Node akiMsgInfo = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ_ER);
    // As in getDnqSection, both the MQ_DNI_DNQ_ER and ENV_DNI_DNQ_ER nodes must exist, otherwise
    // the result stays null.
    if ((dniDnqEr != null) && (akiMsgInfo != null)) {
      ersection = new ERSectionImpl(this.xpath, dniDnqEr, akiMsgInfo);
    }
    return ersection;
  }

  // ---- predefines properties getters

  @Override
  public DnqMsifSection getMsifSection()
      throws DnqHeaderParsingException {

    // This is the same properties node that the FUNDS, ENI and FIN getters use. Each value below
    // is read through a path relative to it, built as PROPERTIES + "/" + section + "/" + element
    // name.
    final Node properties = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ);
    final String swiftNetReference = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.MSIF + "/SwiftNetReference");

    final String service = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.MSIF + "/Service");

    // The application header reference sits one level deeper than the other MSIF values, under
    // ApplicationHeader/MsgRef.
    final String appHdrMsgRef = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES
        + "/" + HeaderSchema.MSIF + "/ApplicationHeader/MsgRef");

    // The values are read once, above, and captured by this object, so it is a snapshot: later
    // edits to the document, for example by a setter, do not change what it returns. Unlike the
    // structural getters, this method does not return null when the values are absent.
    return new DnqMsifSection() {

      @Override
      public String getSwiftNetReference() {
        return swiftNetReference;
      }

      @Override
      public String getService() {
        return service;
      }

      @Override
      public String getAppHdrMsgRef() {
        return appHdrMsgRef;
      }
    };
  }

  @Override
  public DnqFundsSection getFundsSection()
      throws DnqHeaderParsingException {

    final Node properties = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ);
    // Units are returned as the stored element text, not as a BigDecimal. The funds setter writes
    // them padded to 13 fraction digits, or unchanged when padding would need rounding.
    final String units = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FUNDS + "/Units");

    // The element names differ from the getter names: FinInstrmDtlsId feeds getSecurityID and
    // FinInstrmDtlsStandard feeds getSecurityStandard.
    final String securityId = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FUNDS + "/FinInstrmDtlsId");

    final String securityStandard = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FUNDS + "/FinInstrmDtlsStandard");

    final String orderReference = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FUNDS + "/OrderReference");

    // TradeDateTime comes back as the stored text. The funds setter writes it as
    // yyyy-MM-dd'T'HH:mm:ss in UTC.
    final String tradeDateTime = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FUNDS + "/TradeDateTime");

    return new DnqFundsSection() {

      @Override
      public String getOrderReference() {
        return orderReference;
      }

      @Override
      public String getSecurityID() {
        return securityId;
      }

      @Override
      public String getSecurityStandard() {
        return securityStandard;
      }

      @Override
      public String getUnits() {
        return units;
      }

      public String getTradeDateTime() {
        return tradeDateTime;
      }
    };
  }

  @Override
  public DnqEniSection getEniSection() throws DnqHeaderParsingException {
    // Same pattern as the MSIF getter: case id and case creator are read as text under
    // PROPERTIES/ENI and captured.
    final Node properties = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ);
    final String caseId = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.ENI + "/CaseId");

    final String caseCreator = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.ENI + "/CaseCreator");

    return new DnqEniSection() {

      @Override
      public String getCaseId() {
        return caseId;
      }

      @Override
      public String getCaseCreator() {
        return caseCreator;
      }
    };
  }

  @Override
  public DnqFinSection getFinSection() throws DnqHeaderParsingException {
    // All FIN values come back as strings, including those the FIN setter writes from Integer,
    // Date and BigDecimal. For example, an amount set as 1.3 reads back as 1.3000000000000, and a
    // value date reads back as yyyy-MM-dd.
    final Node properties = this.xpath.extractNode(this.document, HeaderSchema.ENV_DNI_DNQ);

    final String sessionId = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/SessionId");

    final String sessionOSN = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/SessionOSN");

    final String sessionISN = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/SessionISN");

    final String remoteISN = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/RemoteISN");

    final String valueDate = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/ValueDate");

    final String amount = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/Amount");

    final String currency = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/Currency");

    final String applicationReference = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/ApplicationReference");

    final String deliveryMonitoring = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/DeliveryMonitoring");

    final String obsolescencePeriod = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/ObsolescencePeriod");

    final String relatedReference = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/RelatedReference");

    final String service = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/Service");

    final String transactionReference = this.xpath.extractValue(properties, HeaderSchema.PROPERTIES + "/"
        + HeaderSchema.FIN + "/TransactionReference");

    // The object holds the thirteen values read above and does not read the document again.
    return new DnqFinSection() {

      @Override
      public String getSessionId() {
        return sessionId;
      }

      @Override
      public String getSessionOSN() {
        return sessionOSN;
      }

      @Override
      public String getSessionISN() {
        return sessionISN;
      }

      @Override
      public String getRemoteISN() {
        return remoteISN;
      }

      @Override
      public String getValueDate() {
        return valueDate;
      }

      @Override
      public String getAmount() {
        return amount;
      }

      @Override
      public String getCurrency() {
        return currency;
      }

      @Override
      public String getApplicationReference() {
        return applicationReference;
      }

      @Override
      public String getDeliveryMonitoring() {
        return deliveryMonitoring;
      }

      @Override
      public String getObsolescencePeriod() {
        return obsolescencePeriod;
      }

      @Override
      public String getRelatedReference() {
        return relatedReference;
      }

      @Override
      public String getService() {
        return service;
      }

      @Override
      public String getTransactionReference() {
        return transactionReference;
      }
    };
  }
} // end of class ComIbmDniHeaderImpl
