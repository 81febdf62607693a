package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.nlsutil.LocException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 This cache keeps the retype field definitions loaded from resources,
 so that each resource is parsed only once.
 <p>
 Failures while loading a resource are remembered as well, and
 the same exception is thrown again on subsequent queries.
 Call {@link #clear} whenever the resources change.
 </p><p>
 This implementation uses a single HashMap, synchronized during
 lookup and resource loading.
 </p>
 */
public final class RetypeFieldCache
{
    // ========================================================================
    // Class attributes
    // ========================================================================

    private static final String CLS = RetypeFieldCache.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);


    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The constant singleton instance of the cache. */
    public static final RetypeFieldCache CACHE = new RetypeFieldCache();


    /** The internal map associating resources to definitions
        or to the exception that occurred while loading them.
        mu: set, never <code>null</code> */
    protected final Map<String, Object> cacheMap;


    // ========================================================================
    // Operations
    // ========================================================================

    /**
     Private constructor, the attributes used internally.
     */
    private RetypeFieldCache()
    {
        cacheMap = new HashMap<String, Object>();

    } // constructor


    /**
     Obtains the definitions from the given resource.
     Loading is done via {@link ReFldFileParser#parseResource}.
     The result of loading, definitions or exception, is remembered
     under the given resource and used for subsequent queries
     with the same resource.
    
     @param   resource     the resource from which to retrieve definitions
    
     @return  the retype field definitions,
              cached or obtained from the resource location,
              never <code>null</code>
    
     @throws  NullPointerException
         if <code>resource</code> is <code>null</code>
     @throws  LocException
         if loading the resource fails or has failed before
     */
    public final RetypeFieldDefinitions getDefinitions(final String resource)
        throws LocException
    {
        // A null key is rejected up front, because HashMap would accept it.
        if (resource == null)
            throw new NullPointerException("resource");

        final String MTH = "getDefinitions";
        LOGGER.entering(CLS, MTH, resource);

        RetypeFieldDefinitions result = null;

        // synchronize for consistent cache contents
        synchronized (cacheMap) {

            // Lookup and loading share one lock, so concurrent requests for a resource parse it
            // only once. Other lookups wait while a load is running.
            Object cached = cacheMap.get(resource);
            if (cached instanceof RetypeFieldDefinitions) {

                // everything okay, found definitions
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CLS, MTH,
                                "resource '" + resource + "' found in cache: "
                    			+ cached);
                result = (RetypeFieldDefinitions)cached;

            } else if (cached instanceof LocException) {

                // error loading before, throw exception again
                LocException lx = (LocException)cached;
                LOGGER.throwing(CLS, MTH, lx);
                // The same exception object is rethrown on every later request until clear() is
                // called.
                throw lx;

            } else {    // (cached == null)

                // no cache entry available, load from resource
                if (LOGGER.isLoggable(Level.FINE))
                    LOGGER.logp(Level.FINE, CLS, MTH,
                                "loading resource '" + resource + "'");
                try {
                    // Parsing runs while the lock is held.
                    result = ReFldFileParser.parseResource(resource);
                    cacheMap.put(resource, result);

                } catch (LocException lx) {
                    // Remembering the failure stops a missing or broken resource from being
                    // reloaded on every request.
                    cacheMap.put(resource, lx);
                    throw lx;
                }

            } // if cache value type

        }
        // Reached only on success; failures leave through the throws above.
        LOGGER.exiting(CLS, MTH, result);
        return result;

    } // getDefinitions


    /**
     Clears the contents of the cache.
     */
    public final void clear()
    {
        synchronized (cacheMap) {
            // Drops both definitions and remembered failures, so the next request for any resource
            // loads it again.
            cacheMap.clear();
            LOGGER.logp(Level.FINE, CLS, "clear", "cache cleared");
        }
    }


}
