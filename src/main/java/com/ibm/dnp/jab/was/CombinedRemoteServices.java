package com.ibm.dnp.jab.was;

import com.ibm.dnp.jab.common.CommandHandlerIf;

/**
 * Interface aggregating the remote provider and command services.
 */
public interface CombinedRemoteServices extends RemoteProviderService, CommandHandlerIf {
}
