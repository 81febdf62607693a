package com.ibm.dnq.config.impl;

import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This component represents the special service to provide access to configuration data.
 * <p>
 * The local variable {@link #configurationCache} points to an object implementing the cache for
 * configuration data. The invalidation period of the cache (in minutes) is set via the
 * {@link #CONFIG_INVALIDATION} property.
 * </p>
 */
public class ConfigCacheServiceImpl extends AbstractPermService implements ConfigCacheService {
    private static final String CLS = ConfigCacheServiceImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /** name of the invalidation-period property */
    public static final String CONFIG_INVALIDATION = "config.invalidationTime";
    /** default value for invalidation time in minutes */
    private static final int DEFAULT_INVALIDATION_MINS = 3;

    /** Object containing the internal configuration-cache. */
    private ConfigCache configurationCache;

    @Override
    public void init() throws LocException {
        final String MTH = "init";
        LOGGER.entering(CLS, "init");

        // get invalidation period from config or set default value
        int cacheInvalidTime = DEFAULT_INVALIDATION_MINS;

        // The property value must be a String holding a decimal integer; otherwise the cast or
        // parseInt throws out of init. No range is checked, and a period of zero or less makes
        // every lookup reload.
        if (getConfig().containsKey(CONFIG_INVALIDATION)) {
            cacheInvalidTime = Integer.parseInt((String) getConfig().get(CONFIG_INVALIDATION));
        } else {
            if (LOGGER.isLoggable(Level.FINER))
                LOGGER.logp(Level.FINER, CLS, MTH, "service property '" + CONFIG_INVALIDATION + "' not set");
        }

        if (LOGGER.isLoggable(Level.FINE))
            LOGGER.logp(Level.FINE, CLS, MTH, "Config-cache invalidation time set to '" + cacheInvalidTime + "' minutes.");

        // initialize configuration cache
        final RemoteProviderService remprov = (RemoteProviderService) getRegistry().getService(RemoteProviderService.class);
        // The constructor already tries the first load. A failure there is only logged, so init
        // still succeeds and the first read retries.
        this.configurationCache = new ConfigCache(remprov, cacheInvalidTime);

        LOGGER.exiting(CLS, "init");
    }

    /* (non-Javadoc)
     * @see com.ibm.dnq.config.ConfigCacheService#getOrgUnitList()
     */
    @Override
    public List<ConfigObject> getOrgUnitList() throws LocException {
        return this.configurationCache.getOrgUnitList();
    }

    /* (non-Javadoc)
     * @see com.ibm.dnq.config.ConfigCacheService#getConfigObjectList(java.lang.String, java.lang.String)
     */
    @Override
    public List<ConfigObject> getConfigObjectList(String ou, String cos) throws LocException {
        final String MTH = "getConfigObjectList";
        LOGGER.entering(CLS, MTH, new Object[] { ou, cos });

        final List<ConfigObject> result = this.configurationCache.getConfigObjectList(ou, cos);

        LOGGER.exiting(CLS, MTH, result);

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.dnq.config.ConfigCacheService#clearCache()
     */
    @Override
    public void clearCache() {
        // Drops the cached data but keeps the expiry time. The next read finds the cache empty and
        // reloads.
        this.configurationCache.invalidate();
    }
}
