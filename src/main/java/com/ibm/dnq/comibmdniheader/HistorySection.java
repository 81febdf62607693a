package com.ibm.dnq.comibmdniheader;

import org.w3c.dom.Element;

/**
 * History section of the HEADER.
 */
public interface HistorySection
{
    /**
     * Gives direct DOM access to the history section element.
     */
    Element getElement();
}
