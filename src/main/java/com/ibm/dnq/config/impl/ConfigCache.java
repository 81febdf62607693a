package com.ibm.dnq.config.impl;

import com.ibm.dnp.jab.common.RemoteConfigProviderIf;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.nlsutil.MessageCode;
import com.ibm.dnp.nlsutil.MessageConst;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.config.DnqConfigException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class represents a cache for configuration data.
 */
public final class ConfigCache {

    private static final String CLAZZ = ConfigCache.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

    protected static final String OU = "OU";
    protected static final String CT = "CT";
    protected static final String CO = "CO";

    /** represents the organizational unit for system tasks */
    protected static final String SYSTEM_OU = "SYSOU";
    /** represents the configuration object set for all known organizational units */
    protected static final String SYSTEM_COS = "DniOUCos";

    /**
     * Holds three maps: objects under "ou:ct:co", object sets under "ou:cos" as lists of object
     * keys, and the raw system OU data. Writers lock this object. The getters do not, so
     * ConfigCache calls them while it holds the same lock.
     */
    protected static class Cache {
        /** Map describing configuration object set */
        private final Map<String, List<String>> configObjectSets = new HashMap<String, List<String>>();;
        /** Map of configuration objects bundled in configuration object sets */
        private final Map<String, ConfigObject> configObjects = new HashMap<String, ConfigObject>();
        /** Map of organizational units */
        private final Map<String, Map<String, String>> dniOuCosMap = new HashMap<String, Map<String, String>>();

        public void clear() {
            synchronized (this) {
                dniOuCosMap.clear();
                configObjects.clear();
                configObjectSets.clear();
            }
        }

        /**
         * Only isEmpty reads this map, so a non-empty system OU result is what makes the cache
         * count as filled.
         */
        public void resetDniOuCosMap(Map<String, Map<String, String>> map) {
            assert map != null;
            synchronized (this) {
                dniOuCosMap.clear();
                dniOuCosMap.putAll(map);
            }
        }

        /**
         * Every key of map must read "ou:ct:co". Example: keys "A:T:X" and "A:T:Y" with cos "S"
         * store the objects "A:T:X" and "A:T:Y" and the set "A:S" = [A:T:X, A:T:Y]. A malformed
         * key throws after earlier keys were already stored. An empty map stores nothing.
         */
        public void addObject(Map<String, Map<String, String>> map, String cos) {
            assert map != null;
            assert cos != null;
            Map<String, List<String>> listsInCall = new HashMap<String, List<String>>();
            Set<String> st_outer = map.keySet();

            synchronized (this) {
                for (String st_outer_key : st_outer) {
                    Map<String, String> values = map.get(st_outer_key);

                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLAZZ, "addObject", "Attributes for key {0} [{1}]", new Object[] {
                            st_outer_key, values });
                    }

                    CompositeKey key = generateKey(st_outer_key);
                    String COSsLabel = key.getOu() + ":" + cos;
                    String cosObjLbl = key.getOu() + ":" + key.getCt() + ":" + key.getCo();

                    Set<String> st_inner = values.keySet();
                    // Copy the attributes so the ConfigObject does not share the provider's inner
                    // map.
                    Map<String, String> attributes = new HashMap<String, String>();
                    for (String st_inner_key : st_inner) {
                        attributes.put(st_inner_key, values.get(st_inner_key));
                    }

                    ConfigObject confObject = new ConfigObject(key.getOu(), key.getCt(), key.getCo(), attributes);
                    List<String> objectsInCOS = listsInCall.get(COSsLabel);
                    if (objectsInCOS == null) {
                        objectsInCOS = new ArrayList<String>();
                        listsInCall.put(COSsLabel, objectsInCOS);
                    }
                    objectsInCOS.add(cosObjLbl);
                    configObjects.put(cosObjLbl, confObject);
                    // Each put stores a view of the growing list of that OU, so after the loop every
                    // set label written here lists the keys of its OU in this call. The label uses
                    // the key's own OU, not one given by a caller.
                    configObjectSets.put(COSsLabel, Collections.unmodifiableList(objectsInCOS));
                }
            }
        }

        /**
         * split drops trailing empty parts, so "A:T:" has two parts and is rejected. Parts after
         * the third are ignored, so "A:T:X:Z" yields co "X".
         */
        private CompositeKey generateKey(String combinedKey) {
            String[] parts = combinedKey.split(":");

            if (parts.length < 3) {
                LOGGER.severe("Key '" + combinedKey + "' is malformed");

                throw new IllegalArgumentException("Key '" + combinedKey + "' is malformed");
            }

            String ou = parts[0];
            String ct = parts[1];
            String co = parts[2];

            return new CompositeKey(ou, ct, co);
        }

        public List<String> getConfigObjectSet(String ou, String COS) {
            String key = ou + ":" + COS;
            List<String> list = configObjectSets.get(key);

            return (list == null ? null : Collections.unmodifiableList(list));
        }

        public ConfigObject getConfigObject(String key) {
            return configObjects.get(key);
        }

        public int size() {
            return configObjects.size();
        }

        /**
         * True only when all three maps are empty. invalidate makes it true, and a successful
         * initialize with non-empty system data makes it false.
         */
        public boolean isEmpty() {
            return configObjects.isEmpty() && configObjectSets.isEmpty() && dniOuCosMap.isEmpty();
        }
    }

    /**
     * Also the lock that ConfigCache holds across reload and read, so invalidate cannot clear
     * entries between them.
     */
    protected final Cache cache = new Cache();;

    /** Object containing connection to the config-provider. */
    protected final RemoteConfigProviderIf remoteConfigProvider;
    /** time stamp when cache will invalidated */
    protected Calendar confTimestamp = Calendar.getInstance();
    /** guards reads and writes of confTimestamp */
    private final Object timestampLock = new Object();
    /** specifies the time-span after which the cache gets invalidated */
    protected final int invalidPeriod;

    /**
     * Constructor that is to be used to create the configuration-cache.
     *
     * @param cfgprov {@link RemoteConfigProviderIf} that this cache uses to
     *        communicate with the provider.
     * @param invalidPeriod Invalidation period of the cache in minutes.
     */
    public ConfigCache(RemoteConfigProviderIf cfgprov, int invalidPeriod) {
        this.invalidPeriod = invalidPeriod;
        this.remoteConfigProvider = cfgprov;

        try {
            // A failed first load is only logged. The cache stays empty and the timestamp stays at
            // construction time, so the first read retries the load and throws if it fails again.
            initialize();
        } catch (LocException e) {
            LOGGER.logp(Level.WARNING, CLAZZ, "ConfigCache", "Failed to initialize cache", e);
        }
    }

    /**
     * Returns the invalidation period (in minutes).
     *
     * @return The invalidation period in minutes.
     */
    public int getInvalidationPeriod() {
        return invalidPeriod;
    }

    /**
     * Initializes the configuration-cache.
     *
     * @throws DnqConfigException If the configuration data can't be retrieved.
     */
    public void initialize() throws DnqConfigException {
        // initialize cache by filling DniOUCos map
        Map<String, Map<String, String>> data = null;
        // lookUpConfigurationData never returns null, so the reset never receives null. Only the
        // system OU map is filled here. The object sets, including the system set behind
        // getOrgUnitList, are fetched on first request by getCOSEntryList.
        data = lookUpConfigurationData(SYSTEM_OU, SYSTEM_COS);

        cache.resetDniOuCosMap(data);

        LOGGER.logp(Level.FINE, CLAZZ, "fillDniOuCos", "Set initial content of cache [{0}]", data);

        // set timestamp of the cache
        synchronized (timestampLock) {
            confTimestamp = Calendar.getInstance();
            int current = confTimestamp.get(Calendar.MINUTE);
            // Calendar is lenient by default, so a minute past 59 rolls into the hour: 10:58 plus
            // 3 minutes sets minute 61, which reads as 11:01.
            confTimestamp.set(Calendar.MINUTE, current + invalidPeriod);
        }
    }

    /**
     * Checks if the contents of this configuration-cache are still valid. If
     * not, it might have to be refilled by calling {@link #initialize()}.
     *
     * @return Returns <code>true</code> as long as this configuration-cache is
     *         still valid. Otherwise <code>false</code> is returned.
     */
    public boolean cacheStillValid() {
        synchronized (timestampLock) {
            // Valid only while now is strictly before the expiry. With a period of zero or less,
            // the next call finds the cache stale and reloads.
            return Calendar.getInstance().before(confTimestamp);
        }
    }

    /**
     * This method invalidates the cache.
     */
    public void invalidate() {
        // The timestamp is left as is. The cache now counts as empty, so the next getCOSEntryList
        // reloads it.
        cache.clear();

        // logging
        LOGGER.logp(Level.FINE, CLAZZ, "invalidate", "Invalidated cache");
    }

    /**
     * Returns a {@link List} of the {@link ConfigObject} objects representing
     * the organizational units of the system.
     *
     * @return Returns the list of {@link ConfigObject} objects representing the
     *         organizational units.
     */
    public List<ConfigObject> getOrgUnitList() throws DnqConfigException {
        List<ConfigObject> ouList = null;

        // Held across load and lookup so the object keys and the objects come from the same fill.
        synchronized (cache) {
            // get config object names bundled in config object set
            List<String> keys = getCOSEntryList(SYSTEM_OU, SYSTEM_COS);

            if (keys != null) {
                ouList = new ArrayList<ConfigObject>(keys.size());
                for (String key : keys)
                    ouList.add(cache.getConfigObject(key));
            }
        }

        // logging
        LOGGER.logp(Level.FINE, CLAZZ, "getOrgUnitList", "Retrieved list of OU objacts [{0}]", ouList);

        return ouList;
    }

    /**
     * Returns a {@link List} of the {@link ConfigObject} objects representing the
     * configured objects of organizational unit <code>ou</code> bundled behind
     * configuration object set <code>cos</code>.
     *
     * @param ou Represents the name of the organizational unit from whom a list
     *        of {@link ConfigObject} objects shall be returned.
     * @param cos Represents the name of the configuration object set that
     *        gathers the objects of organizational unit <code>ou</code>.
     * @return Returns the list of {@link ConfigObject} objects belonging to the
     *         organizational unit with name <code>ou</code>.
     */
    public List<ConfigObject> getConfigObjectList(String ou, String cos) throws DnqConfigException {
        List<ConfigObject> coList = null;

        // Same lock as in getOrgUnitList, for the same reason.
        synchronized (cache) {
            // get config object names bundled in config object set
            List<String> keys = getCOSEntryList(ou, cos);

            if (keys != null) {
                coList = new ArrayList<ConfigObject>(keys.size());
                for (String key : keys)
                    coList.add(cache.getConfigObject(key));
            }
        }

        // logging
        LOGGER.logp(Level.FINE, CLAZZ, "getConfigObjectList", "Retrieved list of COs for OU ''{0}'' and COS ''{1}''",
                        new Object[] { ou, cos, coList });

        return coList;
    }

    /**
     * Returns the list of {@link ConfigObject} names contained in the
     * configuration object set named <code>cos</code> of organizational unit
     * named <code>ou</code>. This configuration object set represents a bundle
     * of the objects of an organizational unit.
     * <p>
     * If necessary, the existing cache will be refilled. Thus the cache may be
     * initialized by calling this method the first time. The cached
     * configuration data may denote outdated values, depending on the
     * invalidation timeout configured.
     * </p>
     *
     * @param ou Represents the name of the organizational unit from whom a list
     *        of {@link ConfigObject} names shall be returned.
     * @param cos Represents the name of the configuration object set that
     *        bundles the objects of organizational unit <code>ou</code>.
     * @return Returns <code>null</code> in case no objects are cached for
     *         <code>ou</code> and <code>cos</code>. Otherwise a list of all
     *         configuration object names is returned.
     * @throws DnqConfigException if anything goes wrong.
     */
    protected List<String> getCOSEntryList(String ou, String cos) throws DnqConfigException {
        final String METHOD = "getCOSEntryList";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { ou, cos });

        // list of object names in a configuration object set
        List<String> keys = null;

        synchronized (cache) {
            // Clear before reloading so that object sets from the past period are dropped too. The
            // cache lock is reentrant, so invalidate can lock it again here. If initialize throws,
            // the cache stays cleared and the next call retries.
            if ( cache.isEmpty() || !cacheStillValid() ) {
                LOGGER.logp(Level.FINE, CLAZZ, "getCOSEntryList", "Cache for configuration data is empty or invalid.");

                try {
                    invalidate();
                    initialize();
                } catch (DnqConfigException e) {
                    LOGGER.throwing(CLAZZ, METHOD, e);
                    throw e;
                }
            }

            // get config object names bundled in config object set
            keys = cache.getConfigObjectSet(ou, cos);

            // A set that is absent or empty is fetched from the provider. An empty provider result
            // stores nothing, so each such call queries the provider again.
            if (keys == null || keys.isEmpty()) {
                Map<String, Map<String, String>> data = null;

                try {
                    data = lookUpConfigurationData(ou, cos);
                } catch (DnqConfigException e) {
                    LOGGER.throwing(CLAZZ, METHOD, e);
                    throw e;
                }

                cache.addObject(data, cos);

                LOGGER.logp(Level.FINE, CLAZZ, "getCOSEntryList",
                                "Added configuration for OU ''{0}'' and COS ''{1}'' to cache [{2}]",
                                new Object[] { ou, cos, data });

                // Can still be null when the provider returned no entries, or only entries whose
                // OU differs from the requested one.
                keys = cache.getConfigObjectSet(ou, cos);
            }
        }

        LOGGER.exiting(CLAZZ, "getCOSEntryList", keys);

        return keys;
    }

    /**
     * Retrieves configuration data for specified organizational unit (
     * <code>ou</code>) from a specific configuration object set (
     * <code>cos</code>) from configuration provider.
     * <p>
     * The keys of the returned map are strings of the form
     * <code>ou:type:object</code>; the values are maps of the configured
     * attributes and their values.
     * </p>
     *
     * @param ou Represents the name of the organizational unit from whom
     *        configuration data shall be returned.
     * @param cos Represents the name of the configuration object set that
     *        bundles the objects of organizational unit <code>ou</code>.
     * @return Returns the configuration data; never <code>null</code>.
     * @throws DnqConfigException If the data can't be retrieved or the provider
     *         returns no data.
     */
    private Map<String, Map<String, String>> lookUpConfigurationData(String ou, String cos) throws DnqConfigException {
        // Any provider failure becomes a DnqConfigException. A LocException keeps its
        // user-response code; other failures use the internal-error message. A null result is
        // reported with the timeout message, so callers never receive null.
        final String METHOD = "lookUpConfigurationData";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { ou, cos });

        Map<String, Map<String, String>> data = null;

        try {
            data = remoteConfigProvider.getConfigurationObjectSet(ou, cos);
        } catch (final Exception e) {
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve config data for OU '" + ou
                                + "' and COS '" + cos + "'", e);

            DnqConfigException ex = null;

            if (e instanceof LocException) {
                ex = wrapLocException(ou, (LocException)e);
            } else {
                ex = new DnqConfigException(ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_INTERNAL_1,
                                new Object[] { ou }, e);
            }

            LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
            throw ex;
        }

        if (data == null) {
            // log trace
            LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "No configuration data for OU ''{0}'' and COS ''{1}''.",
                            new Object[] { ou, cos });

            // return exception
            final DnqConfigException ex =
                            new DnqConfigException(ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_TIMEOUT_1,
                                            new Object[] { ou });
            LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
            throw ex;
        }

        // log trace
        LOGGER.exiting(CLAZZ, METHOD, data);

        return data;
    }

    /**
     * Translate a given {@link LocException} into a {@link DnqConfigException}.
     *
     * @param ou Name of the organizational unit to be logged.
     * @param e LocException to be translated
     * @return A new instance of the {@link DnqConfigException} containing the
     *         translated {@link LocException}'s details.
     */
    private DnqConfigException wrapLocException(String ou, LocException e) {
        // The code carried into the new message is the user-response code of the original message.
        final MessageConst mct = e.getMessageConst();
        final MessageCode mc = mct.getMessageCode(MessageConst.CodeType.USER_RSP);
        final DnqConfigException exception =
                        new DnqConfigException(ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_2, new Object[] { ou,
                                        mc.getCode() }, e);

        return exception;
    }

    /**
     * The three parts of a key "ou:ct:co", in that order.
     */
    private static class CompositeKey {
        private String ou;
        private String ct;
        private String co;

        public CompositeKey(String ou, String ct, String co) {
            this.ou = ou;
            this.ct = ct;
            this.co = co;
        }

        public String getOu() {
            return ou;
        }

        public String getCt() {
            return ct;

        }

        public String getCo() {
            return co;
        }
    }
}
