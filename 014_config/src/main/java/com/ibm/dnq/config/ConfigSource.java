package com.ibm.dnq.config;

import com.ibm.dnp.nlsutil.LocException;

import java.util.List;

/**
 * Configuration source
 */

public interface ConfigSource {

    /**
     * Loads configuration objects from the config instances.
     *
     * @param inOUNAM      if specified, definitions for this OUNAM are loaded
     * @param inFindKey    if specified, finds values for this key only (CD - config item code)
     * @return the found ConfigObject-s
     * @throws LocException in case of an error while loading the configuration
     */
    List<ConfigObject> getConfigObjectList(String inOUNAM, String inFindKey) throws LocException;

    /**
     *
     * @return a list of all available OUNAMs
     */
    List<String> getAllOUNam() throws LocException;
}
