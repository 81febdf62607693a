package com.ibm.dnq.security.spi;

import com.ibm.dnp.util.services.ContextualService;
import com.ibm.dnq.security.MWHReportSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;

/**
 * This is the representation of an MWH Report Security Filter Service Provider Interface (SPI).
 * This interface defines a service type to be implemented in order to communicate
 * with the common SF infrastructure.
 *
 **/
public interface MWHReportSFSPI
    extends ContextualService<SecurityServiceContext>, MWHReportSecFilter {

    public final static String COPYRIGHT = "Licensed materials - Property of IBM, 5655-FIN, 5724-D96, (C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

} // Interface MWHReportSFSPI
