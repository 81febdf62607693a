package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.comibmdniheader.dnqer.ERSection;
import com.ibm.dnq.comibmdniheader.domains.DnqEniSection;
import com.ibm.dnq.comibmdniheader.domains.DnqFinSection;
import com.ibm.dnq.comibmdniheader.domains.DnqFundsSection;
import com.ibm.dnq.comibmdniheader.domains.DnqMsifSection;

import org.w3c.dom.Document;

/**
 * Representation of the com.ibm.dni_header context item.
 * It implements wrapper methods over XPath expressions for conformity with header definition.
 */
public interface ComIbmDniHeader
{
    /**
     * Provides a DOM representation of the Header.
     * @return the Document object which represents the com.ibm.dni_header context item.
     */
    Document getDocument();
    
    /**
     * Formats string representation conformally with rules of Context Manager.
     * @return string representation of the com.ibm.dni_header context item.
     */
    String format() throws LocException;
    
    /**
     * Returns MsgStandardInfo section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a MsgStandardInfo object: object for accessing data.
     */
    HMsgStandardInfo getMsgStandardInfo() throws DnqHeaderParsingException;

    /** 
     * Returns MsgContextInfo section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a MsgContextInfo object: object for accessing data
     */
    HMsgContextInfo getMsgContextInfo() throws DnqHeaderParsingException;
    
    /**
     * Returns HistoryList section content.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return the History List section content as a string.
     */
    String getHistoryList() throws DnqHeaderParsingException;

    /** 
     * Returns HistorySection section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a HistorySection object: object for accessing data from all relevant HistorySection elements. 
     */
    HistorySection getHistorySection() throws LocException;
    
    /**
     * Returns the DNQ section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a DnqSection object: object for accessing data from this section.
     */
    DnqSection getDnqSection() throws DnqHeaderParsingException;
    
    /**
     * Returns DNQER section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a ERSection object: object for accessing data from this section.
     */
    ERSection getEntryRepairSection() throws DnqHeaderParsingException;

    /**
     * Returns DNQMSIF section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a DnqMsifSection object: object for accessing data from this section.
     */
    DnqMsifSection getMsifSection() throws DnqHeaderParsingException;

    /**
     * Returns DNQFUNDS section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a DnqFundsSection object: object for accessing data from this section.
     */
    DnqFundsSection getFundsSection() throws DnqHeaderParsingException;
    
    /**
     * Returns DNQFIN section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a DnqFinSection object: object for accessing data from this section.
     */
    DnqFinSection getFinSection() throws DnqHeaderParsingException;

    /**
     * Returns DNQENI section.
     * 		Throws DnqHeaderParsingException if section is missing
     * @return a DnqEniSection object: object for accessing data from this section.
     */
    DnqEniSection getEniSection() throws DnqHeaderParsingException;
    
    
    /**
     * Returns a setter of the requested type bound to this header.
     * @param klass class of the requested setter
     */
    <T extends HeaderSectionSetter> T getSetter(Class<T> klass) throws DnqHeaderSetterException;
}
