/*
 * Serves configuration lookups by passing each query to a ConfigCache built in init, and adds
 * trace and debug logging around the results. init reads the cache invalidation time from the
 * service configuration and fetches the CfgDataService from the registry. It wraps that service in
 * a CfgDataServiceLoggingProxy when FINE logging is enabled at that moment. Each query method logs
 * entry, forwards the call to the cache, and warns and returns null when the cache gives null.
 * Otherwise it writes the result at FINE and logs exit. init must run before any query, because
 * configCache is only assigned there.
 */
package com.ibm.dnq.config.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.cfgdata.CfgDataService;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigCacheServiceImpl extends AbstractPermService implements ConfigCacheService
{
    private static final String CLS = ConfigCacheServiceImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);
    private static final String NEW_LINE = System.getProperty("line.separator");

    public static final String CONFIG_INVALIDATION = "config.invalidationTime"; // Name of config entry for the invalidation time
    private static final int DEFAULT_INVALIDATION_MINS = 3; // Default invalidation time if no config entry is set

    /**
     * Assigned only in init, so a query made before init finds it null.
     */
    private ConfigCache configCache;

    public ConfigCacheServiceImpl() throws LocException
    { }

    @Override
    public void init() throws LocException
    {
        enter("init");
        // Falls back to 3 minutes when the entry is absent. A present entry must be a String
        // holding a decimal integer, or the cast or Integer.parseInt throws; for example "10"
        // gives 10 minutes.
        int mockInvalidationTime = DEFAULT_INVALIDATION_MINS;
        if( !getConfig().containsKey(CONFIG_INVALIDATION) )
            LOGGER.warning("Config-Cache service config entry '" + CONFIG_INVALIDATION + "' missing.");
        else
            mockInvalidationTime = Integer.parseInt( (String)getConfig().get(CONFIG_INVALIDATION) ); // Use what's in the configuration entry if it exists

        LOGGER.info("Config-cache invalidation time set to '" + mockInvalidationTime + "' minutes.");
        LOGGER.fine("Retrieving integration layer service instance from service-registry.");
        CfgDataService integrationApi = (CfgDataService)getRegistry().getService(CfgDataService.class);

        // The proxy is chosen once, from the effective level at init. Changing the logger level
        // later neither adds nor removes the proxy.
        Level level = getLevel(LOGGER);
        // Levels compare by integer value. FINE is 500, so FINE, FINER, FINEST and ALL pass this
        // test, while INFO at 800 does not.
        if( level.intValue() <= Level.FINE.intValue() )
        {
            LOGGER.fine("Instantiating new config cache (with logging proxy).");
            CfgDataServiceLoggingProxy proxyApi = new CfgDataServiceLoggingProxy(integrationApi);
            configCache = new ConfigCache( proxyApi, mockInvalidationTime );
        }
        else
        {
          LOGGER.fine("Instantiating new config cache (without logging proxy).");
          configCache = new ConfigCache(integrationApi, mockInvalidationTime);
        }
        exit("init");
    }

	@Override
	public List<String> getAllOUNam() throws LocException
	{
	    enter("getAllOUNam");
		// A null from the cache is handed on to the caller as null after a warning, not turned
		// into an empty list.
		List<String> OUs = configCache.getAllOUNam(); // Cache query
		if( OUs == null )
		{
		  LOGGER.warning("getAllOUNam(): returning null");
	      return null;
		}
		
        Level level = getLevel(LOGGER);
        if( level.intValue() <= Level.FINE.intValue() )
        {
          // Names are appended with no separator, so a result of A and B logs as "returns -> AB".
          String msg = "getAllOUNam(): returns -> ";
          for( String OU : OUs )
          {
            msg += OU;
          }
          LOGGER.fine(msg);
        }		
		exit("getAllOUNam");
		return OUs;
	}

	@Override
	public List<ConfigObject> getConfigObjectList(String ou, String COS) throws LocException
	{
	    enter("getConfigObjectList");
		List<ConfigObject> list = configCache.getConfigObjectList(ou, COS); // Cache query
		if( list == null )
		{
		  LOGGER.warning("getConfigObjectList(ou='" + ou +"', cos='" + COS +"'): returning null");
          return null;
		}
		
        Level level = getLevel(LOGGER);
        if( level.intValue() <= Level.FINE.intValue() )
        {
          // The message, including toString on every object, is only built when FINE is enabled,
          // so the extra cost is paid only when debugging.
          String msg = "getConfigObjectList(ou='" + ou +"', cos='" + COS +"'): returns " + list.size() + " entries" + NEW_LINE;
          for( ConfigObject object : list )
            msg += object.toString() + NEW_LINE;
          LOGGER.fine(msg);
        }        		
        exit("getConfigObjectList");
		return list;
	}

    @Override
    public ConfigObject getConfigObject(String ou, String COS, String CT, String coName) throws LocException
    {
        enter("getConfigObject");
        ConfigObject co = configCache.getConfigObject(ou, COS, CT, coName);
        if( co == null )
        {
          LOGGER.warning("getConfigObjectList(ou='" + ou +"', cos='" + COS +"', ct='" + CT +"', co='" + coName +"'): returning null");
          return null;
        }
        
        Level level = getLevel(LOGGER);
        if( level.intValue() <= Level.FINE.intValue() )
        {
          String msg = "getConfigObjectList(ou='" + ou +"', cos='" + COS +"', ct='" + CT +"', co='" + coName +"'): returns " + NEW_LINE;
          msg += co.toString();
          LOGGER.fine(msg);
        }       
        exit("getConfigObject");
        return co;
    }

    @Override
    public Set<String> getAttNamSet(String ou, String COS, String ct, String co) throws LocException
    {
        enter("getAttNamSet");
        // The set comes straight from the cache and is returned as is; the FINE dump writes one
        // attribute name per line.
        Set<String> set = configCache.getAttNamSet(ou, COS, ct, co);
        if( set == null )
        {
          LOGGER.warning("getAttNamSet(ou='" + ou +"', cos='" + COS +"', ct='" + ct +"', co='" + co +"'): returning null");    
          return null;
        }
        
        Level level = getLevel(LOGGER);
        if( level.intValue() <= Level.FINE.intValue() )
        {
          String msg = "getAttNamSet(ou='" + ou +"', cos='" + COS +"', ct='" + ct +"', co='" + co +"'): returns " + NEW_LINE;
          for( String entry : set )
            msg += entry + NEW_LINE;
          LOGGER.fine(msg);
        }        
        exit("getAttNamSet");
        return set;
    }

    @Override
    public List<String> getAttNamList(String ou, String COS, String ct, String co) throws LocException
    {
        enter("getAttNamList");
        List<String> list = configCache.getAttNamList(ou, COS, ct, co);
        if( list == null )
        {
          LOGGER.warning("getAttNamList(ou='" + ou +"', cos='" + COS +"', ct='" + ct +"', co='" + co +"'): returning null");
          return null;
        }
        
        Level level = getLevel(LOGGER);
        if( level.intValue() <= Level.FINE.intValue() )
        {
          String msg = "getAttNamList(ou='" + ou +"', cos='" + COS +"', ct='" + ct +"', co='" + co +"'): returns " + NEW_LINE;
          for( String entry : list )
            msg += entry + NEW_LINE;
          LOGGER.fine(msg);
        }
        
        exit("getAttNamList");
        return list;
    }
    
    /**
     * Walks up the parent loggers until one has an explicit level, matching how java.util.logging
     * inherits levels. It returns null only when no logger in the chain, the root included, has a
     * level set.
     */
    public static Level getLevel( Logger logger )
    {
      Level level = logger.getLevel();
      while( level == null && logger.getParent() != null )
      {
        logger = logger.getParent();
        level = logger.getLevel();
      }
      return level;
    }
    
    private void enter(final String method)
    {
      // entering and exiting log at FINER. getClass gives the runtime class, so a subclass is
      // logged under its own simple name.
      LOGGER.entering(((ConfigCacheServiceImpl)this).getClass().getSimpleName(), method + "()");
    }
    
    private void exit(final String method)
    {
      LOGGER.exiting(((ConfigCacheServiceImpl)this).getClass().getSimpleName(), method + "()");
    }  
}
