package com.ibm.dnp.jab.common;

import java.util.Map;

/**
 * Remote configuration provider.
 */
public interface RemoteConfigProviderIf
{
  /**
   * @return the objects of the configuration object set cos of the organizational unit ou, keyed
   *         "ou:type:name", each with its attributes
   */
  Map<String, Map<String, String>> getConfigurationObjectSet(String ou, String cos)
    throws ConfigurationException, TimeoutException;
}
