package com.ibm.dnq.config;

import com.ibm.dnp.util.services.PermanentService;

/**
 * This is an interface for the configuration-cache on DNq-side.
 */
public interface ConfigCacheService extends ConfigSource, PermanentService {

    /**
     * Resets the content of the cache.
     */
    public void clearCache();
}
