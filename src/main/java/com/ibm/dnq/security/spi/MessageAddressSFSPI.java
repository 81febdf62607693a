package com.ibm.dnq.security.spi;

import com.ibm.dnp.util.services.ContextualService;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.SecurityServiceContext;

/**
 * SPI implementing service must support automatic invocation of {@code ContextualService.init(...)} and {@code ContextualService.isValid()}.
 */
public interface MessageAddressSFSPI
        extends ContextualService<SecurityServiceContext>, MessageAddressSecFilter {
}
