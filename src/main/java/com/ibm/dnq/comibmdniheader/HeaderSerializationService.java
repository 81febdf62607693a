package com.ibm.dnq.comibmdniheader;

import com.ibm.dnp.util.services.PermanentService;

import org.w3c.dom.Document;

/**
 * Service for extracting data from various header sections.
 */
public interface HeaderSerializationService
    extends PermanentService
{
    /**
     * Both readHeader overloads and formatHeader report problems as DnqHeaderParsingException,
     * while getSetter uses DnqHeaderSetterException.
     */
    public static final String COPYRIGHT = "";

    /**
     * Constructor of header from string returned by queue engine.
     *
     * @param str string containing XML document of header.
     */
    ComIbmDniHeader readHeader(String str) throws DnqHeaderParsingException;

    /**
     * Constructor of header from DOM document retrieved from queue engine.
     *
     * @param doc Document object containing XML representation of header.
     */
    ComIbmDniHeader readHeader(Document doc) throws DnqHeaderParsingException;

    /**
     * Constructs the string representation of header for Context Manager.
     *
     * @param header object representing header.
     * @return string containing XML header document.
     */
    String formatHeader(ComIbmDniHeader header) throws DnqHeaderParsingException;
    
    /**
     * Returns a setter of the requested type bound to the given header.
     *
     * @param header object representing header.
     * @param klass class of the requested setter.
     */
    <T extends HeaderSectionSetter> T getSetter(ComIbmDniHeader header,Class<T> klass) throws DnqHeaderSetterException;
}
