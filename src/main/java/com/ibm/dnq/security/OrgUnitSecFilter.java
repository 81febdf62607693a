package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Provides methods to filter a collection of OrgUnits and to perform permission
 * checks for a single OrgUnit.
 */
public interface OrgUnitSecFilter extends SecurityFilter {
    /*
     * Removes the org units the user is not allowed to access.
     */
    public void filterOrgUnits(Collection<? extends OrgUnitMO> oUnits, EnumSet<Action> actionsToCheck)
            throws LocException;

    /**
     * Single-unit counterpart of filterOrgUnits: checks one org unit against the given actions and
     * reports the outcome as a boolean.
     */
    public boolean isAllowed(OrgUnitMO oUnit, EnumSet<Action> actionsToCheck) throws LocException;
}
