package com.ibm.dnq.config;

import com.ibm.dnp.nlsutil.LocException;

import java.util.List;

/**
 * Read access to configuration held by the cache: the organizational units and, per unit, the
 * objects of a configuration object set. Implementations may answer null instead of throwing, so
 * callers must check for both.
 */
public interface ConfigSource {

    /**
     * Returns the list of {@link ConfigObject} representing the list of
     * organizational units (OU) that are known to the configuration-cache
     * service.
     *
     * @return Returns the list of organizational units (OU) or
     *         <code>null</code> in case of errors.
     * @throws LocException
     *             In case of any error.
     */
    public List<ConfigObject> getOrgUnitList() throws LocException;

    /**
     * This method return the configured {@link ConfigObject} objects for the
     * organizational unit (<code>ou</code>) given from a specific configuration
     * object set (<code>cos</code>).
     * @param ou Organizational unit for which the configured objects shall be
     *        provided.
     * @param cos Configuration Object Set that identifies the sought objects
     *        within the scope of the organizational unit.
     * @return Returns a list of {@link ConfigObject} objects representing the
     *         configured objects of the organizational unit for the given
     *         configuration object set (<code>cos</code>) or <code>null</code>
     *         in case of errors.
     * @throws LocException In case of any error.
     */
    public List<ConfigObject> getConfigObjectList(String ou, String cos)
        throws LocException;

}
