package com.ibm.dnq.config;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.services.PermanentService;

import java.util.List;

/**
 * ConfigCache component provides a list of Configuration Objects to
 * manage the related Configuration Object as a whole.
 */
public interface ConfigCacheService extends PermanentService {

	/**
	 * This method delivers the list of valid OU names.
	 * If the cache is already initialized, a maximum of one remote call is performed.
	 * If retrieving the configuration from the server fails, a LocException is thrown.
	 * 
	 * @return list containing OU names retrieved, or null if none are available
	 * @throws LocException thrown in case remote call fails to retrieve configuration
	 */
	public List<String> getAllOUNam() throws LocException;

	/**
	 * This method delivers all configuration information that belongs to the specified OU and COS
	 * If an entry already exists in the cache, then this entry is returned immediately.
	 * If the cache is not yet initialized,
	 * a maximum of two remote calls are performed:
	 * one to rebuild the cache and one to retrieve the requested configuration.
	 * 
	 * @param ou    name of the Organizational Unit for which list is to be retrieved
	 * @param cos   name of the Class-of-Service for which list is to be retrieved.
	 * @return list of configuration objects.
	 * @throws LocException thrown in case remote call fails to retrieve configuration
	 */
	public List<ConfigObject> getConfigObjectList(String ou, String cos) throws LocException;

	/**
	 * This method clears the content of the cache.
	 */
	public void clearCache();
}
