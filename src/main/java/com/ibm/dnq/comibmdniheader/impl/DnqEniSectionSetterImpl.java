/*
 * Rebuilds the DNIENI element under the header's Properties folder from a DnqEniSectionSpec. The
 * folder is looked up, an earlier DNIENI child is removed, and a new one is built with CaseId and
 * CaseCreator, each guarded by DomBuilder.optional on its value.
 */
package com.ibm.dnq.comibmdniheader.impl;

import com.ibm.dnq.comibmdniheader.ComIbmDniHeader;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSectionSetter;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSectionSpec;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class DnqEniSectionSetterImpl extends AbstractHeaderSetter implements DnqEniSectionSetter {

  // ---- construction

  /**
   * Ensures that the setter is initialised with a header.
   */
  public DnqEniSectionSetterImpl(final ComIbmDniHeader header) {
    super(header.getDocument());
  }

  // ---- exposed interface

  @Override
  public void setEniSection(final DnqEniSectionSpec spec)
      throws DOMException {

    /**
     * <pre>
     * <![CDATA[
     * <Properties>
     *   .
     *   <DNIENI>
     *     <CaseId>ADI00001</CaseId>
     *     <CaseCreator>0100</CaseCreator>
     *   </DNIENI>
     *   .
     * </Properties>
     * ]]>
     * </pre>
     */

    final String root = "DNIENI";
    final String caseId = toString(spec.getCaseId());
    final String caseCreator = toString(spec.getCaseCreator());

    // When the Properties folder is missing, getFolder throws a DOMException (NOT_FOUND_ERR)
    // carrying the serialized document, and nothing is changed.
    final Node props = getFolder(HeaderSchema.ENV_DNI_DNQ_PROPS);
    // Only the first child named DNIENI is removed, and this happens before the new section is
    // built.
    this.removeChild(props, "DNIENI");
    new DomBuilder(this.doc, props)
        .element(root).right()
        .optional(caseId).element("CaseId").text(caseId)
        .optional(caseCreator).element("CaseCreator").text(caseCreator);
  }

  // ---- private implementation

  private String toString(final String value) {
    return value;
  }

} // end of class DnqEniSectionSetterImpl
