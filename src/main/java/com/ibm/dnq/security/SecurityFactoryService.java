/*
 * Factory contract, kept as a permanent service, that returns each kind of security filter for a
 * SecurityServiceContext. The org-unit and report getters take only the context, while the others
 * also take the queue or org unit the filter is for. Every getter may throw LocException.
 */
package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.PermanentService;

public interface SecurityFactoryService
    extends PermanentService
{

    public OrgUnitSecFilter getOrgUnitSecFilter(SecurityServiceContext ssc)
        throws LocException;

    public QueueSecFilter getQueueSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException;

    /**
     * Overloaded with the org-unit variant below, so callers choose by whether they hold a queue
     * or an org unit.
     */
    public MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, QueueMO q)
        throws LocException;

    public MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException;

    public MessageDomainSecFilter getMessageDomainSecFilter(SecurityServiceContext ssc, QueueMO q)
        throws LocException;

    public MessageAddressSecFilter getLocalAddressSecFilter(SecurityServiceContext ssc, QueueMO q)
        throws LocException;

    public MessageTypeSecFilter getMessageTypeSecFilter(SecurityServiceContext ssc, QueueMO q)
        throws LocException;

    public MWHReportSecFilter getMWHReportSecFilter(SecurityServiceContext ssc)
        throws LocException;
}
