package com.ibm.dnq.security.spi;

import com.ibm.dnp.util.services.ContextualService;
import com.ibm.dnq.security.MWHReportSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;

/**
 * Provider-side contract joining the report filter with a service bound to SecurityServiceContext;
 * it adds no members.
 */
public interface MWHReportSFSPI
    extends ContextualService<SecurityServiceContext>, MWHReportSecFilter
{
	
}
