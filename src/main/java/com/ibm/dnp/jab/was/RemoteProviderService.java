package com.ibm.dnp.jab.was;

import com.ibm.dnp.jab.common.EventHandlerIf;
import com.ibm.dnp.jab.common.RemoteConfigProviderIf;
import com.ibm.dnp.jab.common.RemoteSecurityProviderIf;
import com.ibm.dnp.util.services.PermanentService;

/**
 * Interface for providing various remote services.
 */
public interface RemoteProviderService
		extends PermanentService, EventHandlerIf, RemoteConfigProviderIf, RemoteSecurityProviderIf {
}
