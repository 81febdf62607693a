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
 * ConfigCacheServiceImpl provides cached access to the configuration
 * objects delivered by the remote configuration provider.
 */
public class ConfigCacheServiceImpl extends AbstractPermService 
        implements ConfigCacheService {
	//--------------------------------------------------------------------------
	// CONSTANTS

    private static final String CLS =
            ConfigCacheServiceImpl.class.getName();

	/**
     * This is the logger that will be used for logging items.
     */
    private static final Logger LOGGER = Logger.getLogger(CLS);

    private static final String MTHinit = "init";

    private static final String MTHgaon = "getAllOUNam";
    private static final String MTHgcol = "getConfigObjectList";

    private static final String NEW_LINE = 
    		System.getProperty("line.separator");
    
    /**
     * Config parameter holding the cache invalidation time in minutes.
     * If not set, then the DEFAULT value is used.
     */
    public static final String CONFIG_INVALIDATION = "config.invalidationTime";

    //--------------------------------------------------------------------------
    // VARIABLES

    private ConfigCache configurationCache;

    /**
     * Default invalidation time when the environment is missing it.
     */
    private static final int DEFAULT_INVALIDATION_MINS = 3;

    //--------------------------------------------------------------------------
    // public API

    /*
     * Init
     */
    @Override
    public void init() throws LocException {
    	LOGGER.entering(CLS, MTHinit);

        // Falls back to 3 minutes when the entry is missing. A value that is not a number makes
        // init throw NumberFormatException.
        int cacheInvalidTime = DEFAULT_INVALIDATION_MINS;
        if (!getConfig().containsKey(CONFIG_INVALIDATION)) 
        {
            logWarning(MTHinit, "Config-Cache service config entry '"+
            		CONFIG_INVALIDATION+"' missing.");
        }
        else
        {
        	cacheInvalidTime = Integer.parseInt((String)getConfig().get(CONFIG_INVALIDATION));
        }
        
        LOGGER.logp(Level.INFO, CLS, MTHinit,
            "Config-cache invalidation time set to '"+cacheInvalidTime+"' minutes.");
   
        RemoteProviderService remprov =
            (RemoteProviderService)
            getRegistry().getService(RemoteProviderService.class);

        // create the cache backed by the remote configuration provider
        configurationCache = new ConfigCache(remprov, cacheInvalidTime);

    	LOGGER.exiting(CLS, MTHinit);
    }

    /**
     * Get ALL OU NAMES from the cache
     * 
     * @return OU's as strings - NO LDAP-URL!!
     */
    public List<String> getAllOUNam()
           throws LocException {
        LOGGER.entering(CLS, MTHgaon);

        // Null means there was no OU list for SYSOU/DniOUCos, and it is passed on to the caller.
        List<String> OUs = configurationCache.getAllOUNam();

        if (OUs == null) {

            logWarning(MTHgaon, "returning null");
            return null;
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            String msg = MTHgaon+"(): returns -> ";
            // The names are appended without a separator. This text is built only when FINE
            // logging is enabled.
            for(String OU : OUs) {
                msg += OU;
            }
            logFine(MTHgaon,msg);
        }

        LOGGER.exiting(CLS, MTHgaon);
        return OUs;
    }

    /**
     * Return the config objects for an OU and COS.
     */
    public List<ConfigObject> getConfigObjectList(String ou, String cos)
                          throws LocException
    {
        LOGGER.entering(CLS, MTHgcol);

        List<ConfigObject> list = configurationCache.getConfigObjectList(ou, cos);
        if (list == null) {
            logWarning(MTHgcol, "(ou='"+ou+"', cos='"+cos+"'): returning null");
            return null;
        }
        
        if (LOGGER.isLoggable(Level.FINE)) {
            String msg = MTHgcol+"(ou='"+ou+"', cos='"+cos+"'): returns "+list.size()+" entries"+NEW_LINE;
            for(ConfigObject object : list) {
            	msg += object.toString() +NEW_LINE;
            }
            logFine(MTHgcol, msg);
        }

        LOGGER.exiting(CLS, MTHgcol);
        return list;
    }

    /**
     * This method clears the content of the cache.
     */
    public void clearCache() {
        // An emptied cache is rebuilt on the next lookup even if the timestamp has not expired.
        configurationCache.invalidate();
    }
    
    /******************************
     * non-public methods ****
     ******************************/

    private static final void logWarning(String method, String msg) {
        LOGGER.logp(Level.WARNING, CLS, method, msg);
    }
    private static final void logFine(String method, String msg) {
        LOGGER.logp(Level.FINE, CLS, method, msg);
    }
}
