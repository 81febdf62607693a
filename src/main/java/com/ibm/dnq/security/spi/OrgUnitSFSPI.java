package com.ibm.dnq.security.spi;

import com.ibm.dnp.util.services.ContextualService;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;

/**
 * {@code AbstractSecFactorySvcImpl} invokes {@code ContextualService.init(...)} when {@code ContextualService.isValid()} returns false.
 */
public interface OrgUnitSFSPI
        extends ContextualService<SecurityServiceContext>, OrgUnitSecFilter {
}
