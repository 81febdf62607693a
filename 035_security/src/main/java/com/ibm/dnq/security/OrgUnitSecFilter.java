package com.ibm.dnq.security;

import com.ibm.dnp.util.model.InstanceMO;
import com.ibm.dnp.util.model.OrgUnitMO;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Defines security functions for org units and instances of a queue manager.
 * Implementors of this interface decide which items of input collection is allowed and which item is not allowed
 * to pass into output collection according to granted user rights.
 */
public interface OrgUnitSecFilter extends SecurityFilter {
    /**
     * This method diminishes the user actions that need a set of org units. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call.
     * The actions are considered as independent, it's possible to remove only one action and keep the others.
     * The optimal behavior handles the set passed into an input parameter. That means only these actions that are
     * needed to process should be handled and the action(s) that are not processed should be omitted
     * carefully. In other words, the method's behavior should conform the called resource contract and
     * access only the relevant data and no more.
     * <pre>
     *  void applyFilter(OrgUnitSecFilter ousf){
     *        EnumSet actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try view, delete and move actions here
     *        actions.add(Action.VIEW);
     *        actions.add(Action.DELETE);
     *        actions.add(Action.MOVE);
     *        //get accessible org units into accessibleOus vector
     *        List list = new ArrayList(accessibleOus);
     *        ousf.filterOrgUnits(list, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedVIEW = actions.contains(Action.VIEW);
     *        boolean isAllowedNONE = actions.isEmpty();
     *        //process org units which have survived the call
     *        ....
     *  }
     * </pre>
     *
     * @param ous     Org unit IDs.
     * @param actions Relevant actions for which user rights should be requested.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterOrgUnits(Collection<? extends OrgUnitMO> ous,
                        EnumSet<Action> actions)
            throws DnqSecurityException;

    /**
     * This method diminishes the user actions that need a set of instances. Caller supplies an EnumSet action parameter
     * to specify the requested user actions. The parameter is updated to specify resulting user actions after the
     * call.
     * The actions are considered as independent, it's possible to remove only one action and keep the others.
     * The optimal behavior handles the set passed into an input parameter. That means only these actions that are
     * needed to process should be handled and the action(s) that are not processed should be omitted
     * carefully. In other words, the method's behavior should conform the called resource contract and
     * access only the relevant data and no more.
     * <pre>
     *  void applyFilter(OrgUnitSecFilter ousf){
     *        EnumSet actions = EnumSet.noneOf(Action.class); //start with no rights
     *        //try view, delete and move actions here
     *        actions.add(Action.VIEW);
     *        actions.add(Action.DELETE);
     *        actions.add(Action.MOVE);
     *        //get accessible instances into accessibleInstances vector
     *        List list = new ArrayList(accessibleInstances);
     *        ousf.filterInstances(list, actions);
     *        //now actions have changed due to security settings
     *        boolean isAllowedVIEW = actions.contains(Action.VIEW);
     *        boolean isAllowedNONE = actions.isEmpty();
     *        //process instances which have survived the call
     *        ....
     *  }
     * </pre>
     *
     * @param insts   Instances for security actions scan.
     * @param actions Relevant actions for which user rights should be requested.
     * @throws DnqSecurityException Failure explanation.
     */
    void filterInstances(Collection<? extends InstanceMO> insts,
                         EnumSet<Action> actions)
            throws DnqSecurityException;
}
