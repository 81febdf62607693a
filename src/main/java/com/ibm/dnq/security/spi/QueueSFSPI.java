package com.ibm.dnq.security.spi;

import com.ibm.dnp.util.services.ContextualService;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;

/**
 * {@code AbstractSecFactorySvcImpl} invokes {@code ContextualService.init(...)} when {@code ContextualService.isValid()} returns false.
 */
public interface QueueSFSPI
        extends ContextualService<SecurityServiceContext>, QueueSecFilter {
}
