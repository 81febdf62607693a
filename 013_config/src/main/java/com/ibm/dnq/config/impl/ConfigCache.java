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
 * ConfigCache cache.
 * <BR>
 * Caches configuration objects retrieved from the remote
 * configuration provider, keyed by OU, CT and CO.
 * <BR>
 *  
 */
public final class ConfigCache {

	
    //----------------------------------------------------------------
    // Constants

    private static final String CLAZZ = ConfigCache.class.getName();

    /**
     * This is the logger that will be used for logging items.
     */
    private static final Logger LOGGER = Logger.getLogger(CLAZZ);

    /**
     * These strings name the parts of a composite cache key.
     */
    protected static final String OU = "OU";
    protected static final String CT = "CT";
    protected static final String CO = "CO";
    
    /**
     * The key searching the initial configuration file.
     */
    protected static final String initOU  = "SYSOU";    
    protected static final String initCOS = "DniOUCos";  

    /**
     * Holds the three parts of a cache key written as "ou:ct:co".
     */
    private static class CompositeKey {
    	private String ou;
    	private String ct;
    	private String co;
    	public CompositeKey(String ou, String ct, String co) {
    		super();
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

    /**
     * configObjectSets maps "ou:cos" to a list of "ou:ct:co" labels, and configObjects maps each
     * such label to its object. Callers of the lookups hold the lock on this instance.
     */
    protected static class Cache {
    	
		//--------------------------------------------------------------------------
		// fields
		/**
		 * Set of configuration objects.
		 */
		private final Map<String,List<String>> configObjectSets = new HashMap<String, List<String>>();
		private final Map<String, ConfigObject> configObjects = new HashMap<String, ConfigObject>();
		private final Map<String, Map<String, String>> dniOuCosMap = new HashMap<String, Map<String, String>>();

    	
		public Cache() {
			
		}
		
		public void clear() {
			synchronized (this) {
				dniOuCosMap.clear();
				configObjects.clear();
				configObjectSets.clear();
			}
		}
		
        /**
         * This method sets the content of the cache using the 'map'.
         * 
         * @param map cache.
         */
		
		public void resetDniOuCosMap(Map<String, Map<String, String>> map) {
			// Called only with data from a lookup that has already succeeded. The old content is
			// dropped only after that point, so a failed lookup never reaches this method.
			assert map != null;
			synchronized (this) {
				dniOuCosMap.clear();
				dniOuCosMap.putAll(map);
			}
		}
		
		 /**
         * This method wraps the specified map containing Configuration Objects
         * in an appropriate manner to be reused for each operation against the 
         * configuration cache.
         *   
         * @param map Map that is to be cached 
         * @param cos Class-of-Service the objects belong to
         */		
		public void addObject(Map<String, Map<String, String>> map, String cos) {
			assert map != null;
			assert cos != null;
	    
			// One list is built per OU in each call. Each "ou:cos" entry therefore holds only the
			// labels of that OU's entries in the call.
			Map<String, List<String>> listsInCall = new HashMap<String, List<String>>();
			
			Set<String> st_outer = map.keySet(); 
			synchronized (this) {
				for (String st_outer_key : st_outer) {
					Map<String, String> values = map.get(st_outer_key);
					
					if (LOGGER.isLoggable(Level.FINE))
						LOGGER.logp(Level.FINE, CLAZZ, "addObject", "Attributes for key {0} [{1}]", new Object[] {st_outer_key, values});
					
					CompositeKey key = this.generateKey(st_outer_key);    			
	    			String COSsLabel = key.getOu() + ":" + cos;
	    			String cosObjLbl = key.getOu() + ":" + key.getCt() + ":" + key.getCo();
	
	    			Set<String> st_inner = values.keySet();
	    			// Copying the attributes keeps later changes to the provider's map out of the
	    			// cache.
	    			Map<String, String> attributes = new HashMap<String, String>();
	    			for (String st_inner_key : st_inner) {
	    				attributes.put(st_inner_key, values.get(st_inner_key));
	    			}
	    			ConfigObject confObject=new ConfigObject(key.getOu(), key.getCt(), key.getCo(), attributes);
	    			
					List<String> objectsInCOS = listsInCall.get(COSsLabel);
					if (objectsInCOS == null) {
						objectsInCOS = new ArrayList<String>();
						listsInCall.put(COSsLabel, objectsInCOS);
					}
					objectsInCOS.add(cosObjLbl);
					configObjects.put(cosObjLbl, confObject);
					// A later call for the same OU and COS replaces this list rather than merging
					// into it.
					configObjectSets.put(COSsLabel, Collections.unmodifiableList(objectsInCOS));
				}
			}
		}
		
    	/**
    	 * Splits on ':' and ignores any parts after the third. Trailing empty parts are dropped by
    	 * split, so "A:B:" has two parts and is rejected. If this throws inside addObject, the
    	 * entries stored before it stay in the cache.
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
			// Returns null when nothing has been stored for this OU and COS.
			return list == null ? null : Collections.unmodifiableList(list);
		}
		
		public ConfigObject getConfigObject(String key) {
			return configObjects.get(key);
		}
		
		public int size() {
			return configObjects.size();
		}
		
		/**
		 * True only when all three maps are empty. An empty map from the provider therefore leaves
		 * the cache empty, and the next lookup rebuilds it again.
		 */
		public boolean isEmpty() {
			return configObjects.isEmpty() && configObjectSets.isEmpty() && dniOuCosMap.isEmpty();
		}
    }
    
	//--------------------------------------------------------------------------
	// fields
	/**
	 * Set of configuration objects.
	 */
    protected final Cache cache = new Cache();

    /**
     * Provider of the remote configuration data.
     */
    protected final RemoteConfigProviderIf remoteConfigProvider;

    /**
     * Starts at the creation time, so the cache counts as expired until initialize succeeds.
     */
    protected Calendar confTimestamp = Calendar.getInstance();

    /**
     * Guards reads and writes of confTimestamp.
     */
    private final Object timestampLock = new Object();

    /**
     * Invalid cache period in minutes.
     */
    protected final int invalidPeriod;

	//--------------------------------------------------------------------------
	// Constructor

    /**
     *  Constructor
     *  Loads the initial configuration; a failure is only logged.
     */
    public ConfigCache(RemoteConfigProviderIf cfgprov, int invalidPeriod) {
        super();
        this.invalidPeriod = invalidPeriod;
        remoteConfigProvider = cfgprov;
        // A failure here is only logged. The cache stays empty and expired, so the first lookup
        // retries the load and reports any error.
        try {
        	// retrieve initial configuration information
			initialize();
		} catch (LocException e) {
			LOGGER.logp(Level.WARNING, CLAZZ, "ConfigCache", "Failed to initialize cache", e);
		}
    }

    /**
     * Get the Invalidation Period
     */
    public int getInvalidationPeriod() {
        return this.invalidPeriod;
    }
    
    /**
     * Initializes cache with the data from the remote configuration provider
     * @throws DnqConfigException 
     */
    public void initialize() throws DnqConfigException {
    	Map<String,Map<String,String>> data = null;
        // get configuration data from server
    	data = lookUpConfigurationData(initOU, initCOS);
        // update cache
        cache.resetDniOuCosMap(data);
		LOGGER.logp(Level.FINE, CLAZZ, "fillDniOuCos", "Set initial content of cache [{0}]", data);
        synchronized (this.timestampLock) {
        	// set time-stamp
            this.confTimestamp = Calendar.getInstance();
            int current = this.confTimestamp.get(Calendar.MINUTE);
            this.confTimestamp.set(Calendar.MINUTE, current + invalidPeriod);
        }    	
    }
    
    /**
     * This method determines the validity of the cache for configuration objects.
     * <p>
     * Retrieves the cache validity status.
     * 
     * @return true: cache is valid,
     *         false: otherwise.
     */
    public boolean cacheStillValid() {
    	synchronized (this.timestampLock) {
    	   // The cache is valid strictly before the expiry time. It is no longer valid at that
    	   // exact moment.
    	   return Calendar.getInstance().before(this.confTimestamp);
        }
    }

    /**
     * This method invalidates the cache for configuration objects.
     */
    public void invalidate() {
    	cache.clear();
		LOGGER.logp(Level.FINE, CLAZZ, "invalidate", "Invalidated cache");
    }

    /**
     * This method retrieves the list of valid OU names.
     */
    public List<String> getAllOUNam() throws DnqConfigException {
    	List<String> ouNameList = null;
    	synchronized (cache) {
    		List<String> keys = getCOSEntryList(initOU, initCOS);
			if (keys != null) {
				ouNameList = new ArrayList<String>();
				for (String key : keys) {
					// In the SYSOU/DniOUCos set, the CO part of each key is the OU name.
					ouNameList.add(cache.getConfigObject(key).getCO());
				}
			}    			
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getAllOUNam", "Retrieved list of OU names [{0}]", ouNameList);
    	return ouNameList;
    }
    
    /**
     * Return the config objects for an OU and COS.
     */
    public List<ConfigObject> getConfigObjectList(String ou, String cos)
    				throws DnqConfigException
    {
    	List<ConfigObject> coList = null;
    	synchronized (cache) {
    		List<String> keys = getCOSEntryList(ou, cos);
    		if (keys != null) {
    			coList = new ArrayList<ConfigObject>();
    			for (String key : keys) {
    				coList.add(cache.getConfigObject(key));
    			}
    		}        	
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getConfigObjectList", "Retrieved list of COs for OU ''{0}'' and COS ''{1}''", new Object[] {ou, cos, coList});
        return coList;
    }

    /**
     * Return a single config objects.
     */
    public ConfigObject getConfigObject(String ou, String cos, String type, String name)
				throws DnqConfigException {
    	ConfigObject object = null;
    	synchronized (cache) {
    		// The key is not checked against the COS list here. A non-empty list for this ou and
    		// cos is enough, which differs from the attribute getters below.
    		String key = ou+":"+type+":"+name;
    		List<String> keys = getCOSEntryList(ou, cos);
    		if (keys != null && !keys.isEmpty()) {
    			object = cache.getConfigObject(key);
    		}    				
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getConfigObject", "Retrieved CO for OU ''{0}'', COS ''{1}'', type ''{2}'', and name ''{3}''", new Object[] {ou, cos, type, name, object});
    	return object;
    }

    /**
	* This method retrieves a Set containing all attribute names for a specific OU, CT and CO.
	*   
	* @param ou OU column value in cache.
	* @param cos Class-of-Service column value in cache.
	* @param ct CT column value in cache.
	* @param co CO column value in cache.
	* @return set containing the attribute names of the OU::CT::CO tuple.
	*/
    public Set<String> getAttNamSet(String ou, String cos, String ct, String co)
	       	 				throws DnqConfigException {
    	Set<String> attrNameSet = null;
    	synchronized (cache) {
    		String key = ou+":"+ct+":"+co;
    		List<String> confObjNms = getCOSEntryList(ou, cos);    	
    		// Returns null unless the key is listed for this OU and COS.
    		if (confObjNms != null && confObjNms.contains(key)) {
    			attrNameSet = cache.getConfigObject(key).getAttNamsSt(); 
    		}
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getAttNamSet", "Retrieved set of attribute names for OU ''{0}'', COS ''{1}'', CT ''{2}'', and CO ''{3}''", new Object[] {ou, cos, ct, co, attrNameSet});
    	return attrNameSet;    	
    }

    /**
	* This method retrieves a List containing all attribute names for a specific OU, CT and CO.
	*   
	* @param ou OU column value in cache.
	* @param cos Class-of-Service column value in cache.
	* @param ct CT column value in cache.
	* @param co CO column value in cache.
	* @return list containing the attribute names of the OU::CT::CO tuple.
	*/
    public List<String> getAttNamList(String ou, String cos, String ct, String co)
				throws DnqConfigException {
    	List<String> attrNameList = null;
    	synchronized (cache) {
    		String key = ou+":"+ct+":"+co;
    		List<String> confObjNms = getCOSEntryList(ou, cos);    	
    		if (confObjNms != null && confObjNms.contains(key)) {
    			attrNameList = cache.getConfigObject(key).getAttNamsLs();
    		}
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getAttNamList", "Retrieved list of attribute names for OU ''{0}'', COS ''{1}'', CT ''{2}'', and CO ''{3}''", new Object[] {ou, cos, ct, co, attrNameList});
    	return attrNameList;
    }
    
    /**
     * This method retrieves a map containing all attributes for a specific CO.
     * The map contains attribute 'names' to attribute 'values' mappings.
     * 
     * @param ou OU column value in cache.
     * @param cos Class-of-Service column value in cache.
	 * @param ct CT column value in cache.
	 * @param co CO column value in cache.
     * @return map containing attribute 'names' to attribute 'values' mappings
     */
    public Map<String,String> getAttNamVal(String ou, String cos, String ct, String co)
			throws DnqConfigException {   	
    	Map<String,String> attrNameValue = null;
    	synchronized (cache) {
    		String key = ou+":"+ct+":"+co;
    		List<String> confObjNms = getCOSEntryList(ou, cos);    	
    		if (confObjNms != null && confObjNms.contains(key)) {
    			attrNameValue = cache.getConfigObject(key).getAttNamVals();
    		}
    	}
    	LOGGER.logp(Level.FINE, CLAZZ, "getAttNamVal", "Retrieved list of attribute values for OU ''{0}'', COS ''{1}'', CT ''{2}'', and CO ''{3}''", new Object[] {ou, cos, ct, co, attrNameValue});
    	return attrNameValue;
    }

    /******************************
     * non-public methods ****
     ******************************/
    
    /**
     * This method retrieves a List containing all keys for all configuration objects for a specific OU and COS.
     *   
     * @param ou OU column value in cache.
     * @param cos Class-of-Service column value in cache.
     * @return set containing all keys that build an OU::CT::CO tuple.
     */
    protected List<String> getCOSEntryList(String ou, String cos)
    								throws DnqConfigException {
    	final String METHOD = "getCOSEntryList";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { ou, cos });
   	 	List<String> keys = null;
        synchronized (cache) {
            // check if cache exists and is still valid
	   	 	if (cache.isEmpty() || !cacheStillValid()) {
	    		// cache could not be built or invalid period
	        	LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Cache for configuration data is empty or invalid.");
	        	try {
	        		// clear cache and rebuild
	        		invalidate();
	        		initialize();
	        	} catch (DnqConfigException e) {
	        		LOGGER.throwing(CLAZZ, METHOD, e);
	                throw e;
	        	}
	        }
	   	 	
	   	 	keys = cache.getConfigObjectSet(ou, cos);
	        // An empty or missing list triggers a remote call on every call. Stored lists are
	        // keyed by the OU found in the returned keys, not by the requested ou, so keys stay
	        // null when the provider answers under another OU.
	        if (keys == null || keys.isEmpty()) {
	        	// cache does not exist yet, load it from server and add to the cache
        		Map<String, Map<String, String>> data = null;
        		try {
        			data = lookUpConfigurationData(ou, cos);
        		} catch (DnqConfigException e) {
        			LOGGER.throwing(CLAZZ, METHOD, e);
        	  		throw e;
        		}
        		cache.addObject(data, cos);
        		 			
     			LOGGER.logp(Level.FINE, CLAZZ, METHOD, "Added configuration for OU ''{0}'' and COS ''{1}'' to cache [{2}]", new Object[] {ou, cos, data});
	
        		keys = cache.getConfigObjectSet(ou, cos);
	        }
    	}	    	
    	LOGGER.exiting(CLAZZ, METHOD, keys);
    	return keys;
     }
    
    /**
     * This method sends a request to the remote configuration provider to retrieve a certain set of 
     * Configuration Objects for a specific OU. If the request returns 'null', a DnqConfigException
     * is thrown with an appropriate error code. If the remote lookup throws an exception, it is wrapped into
     * a DnqConfigException.
     *   
     * @param ou OU column value in cache
     * @param cos Class-of-Service column value in cache
     * @return map containing all configuration objects identified by a composed key of the fields OU, CT and CO.
     * @throws DnqConfigException
     */
    private Map<String, Map<String, String>> lookUpConfigurationData(String ou, String cos) throws DnqConfigException {
    	final String METHOD = "lookUpConfigurationData";
        LOGGER.entering(CLAZZ, METHOD, new Object[] { ou, cos });

        Map<String, Map<String, String>> data = null;
        DnqConfigException ex = null;
        try {
			data = remoteConfigProvider.getConfigurationObjectSet(ou, cos);
        }
        catch (Exception e) {
            if (LOGGER.isLoggable(Level.CONFIG))
                LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "Failed to retrieve config data for OU '" + ou + "' and COS '" + cos +  "'", e);
			// A LocException keeps the provider's user-response code in the message. Any other
			// exception is reported as an internal failure.
			if (e instanceof LocException) {
				ex = wrapLocException(ou, (LocException) e);
			} 
			else {
				ex = new DnqConfigException(
					ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_INTERNAL_1,
					new Object[] { ou }, e);
			}
			LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
			throw ex;
		}
		// The provider answering null is reported with the timeout message.
		if (data == null) {
			LOGGER.logp(Level.CONFIG, CLAZZ, METHOD, "No configuration data for OU ''{0}'' and COS ''{1}''.", new Object[] { ou, cos });
			ex = new DnqConfigException(
					ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_TIMEOUT_1,
					new Object[] { ou });
			LogUtil.log(LOGGER, CLAZZ, METHOD, ex);
			throw ex;
		}
		LOGGER.exiting(CLAZZ, METHOD, data);
		return data;
    }

    /**
     * Wrap the exception coming back from the remote configuration provider with
     * corresponding message to indicate the nature of the failure.
     *   
     * @param ou Organization Unit for which the request was sent
     * @param e LocException that was thrown from the remote provider
     * @return a DnqConfigException indicating that the connector couldn't retrieve any configuration objects
     *         from the remote service
     */
    private DnqConfigException wrapLocException(String ou, LocException e) {
        MessageConst mct = e.getMessageConst();
        MessageCode mc = 
        	mct.getMessageCode(MessageConst.CodeType.USER_RSP);
		DnqConfigException exception = new DnqConfigException(
			ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_2,
			new Object[] { ou, mc.getCode() }, e);
		return exception; 
    }
}
