package com.ibm.dnq.security;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.PermanentService;

/**
 * The Security Factory Service creates some specific security filters
 */
public interface SecurityFactoryService extends PermanentService {

    /**
     * Interface fields are implicitly public, static and final, so this text is a compile-time
     * constant and is inlined wherever it is referenced. AbstractSecFactorySvcImpl declares a
     * private field of the same name, which hides this one within that class.
     */
    public final static String COPYRIGHT = "Licensed materials - Property of IBM, 5655-FIN, 5724-D96, (C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Create a {@link com.ibm.dnq.security.OrgUnitSecFilter} that is specialized for the
     * user identified in the security service context.
     * @param ssc the security service context
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.OrgUnitSecFilter
     */
    OrgUnitSecFilter getOrgUnitSecFilter(SecurityServiceContext ssc)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.QueueSecFilter} that is specialized for the
     * user identified in the security service context and the org unit
     * identified in the org unit MO.
     * @param ssc the security service context
     * @param ou the org unit MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.QueueSecFilter
     */
    QueueSecFilter getQueueSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MessageSecFilter} that is specialized for the
     * user identified in the security service context and the queue identified in the queue MO.
     * Return a queue specific SFF if queue specific message SFFs are provided,
     * else return the one maintained for the queue's org unit.
     * @param ssc the security service context
     * @param queue the queue MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MessageSecFilter
     */
    MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, QueueMO queue)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MessageSecFilter} that is specialized for the
     * user identified in the security service context and the org unit identified in the org unit MO.
     * @param ssc the security service context
     * @param ou the org unit MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MessageSecFilter
     */
    MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MessageDomainSecFilter} that is specialized for the
     * user identified in the security service context and the queue identified in the queue MO.
     * @param ssc the security service context
     * @param queue the queue MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MessageDomainSecFilter
     */
    MessageDomainSecFilter getMessageDomainSecFilter(SecurityServiceContext ssc, QueueMO queue)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MessageAddressSecFilter} that is specialized for the
     * user identified in the security service context and the queue identified in the queue MO.
     * @param ssc the security service context
     * @param queue the queue MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MessageAddressSecFilter
     */
    MessageAddressSecFilter getLocalAddressSecFilter(SecurityServiceContext ssc, QueueMO queue)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MessageTypeSecFilter} that is specialized for the
     * user identified in the security service context and the queue identified in the queue MO.
     * @param ssc the security service context
     * @param queue the queue MO
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MessageTypeSecFilter
     */
    MessageTypeSecFilter getMessageTypeSecFilter(SecurityServiceContext ssc, QueueMO queue)
            throws LocException;

    /**
     * Create a {@link com.ibm.dnq.security.MWHReportSecFilter} that is specialized for the
     * user identified in the security service context.
     * @param ssc the security service context
     * @exception com.ibm.dnp.nlsutil.LocException if an internal problem occurs
     * @return the SFF
     * @see com.ibm.dnq.security.MWHReportSecFilter
     */
    MWHReportSecFilter getMWHReportSecFilter(SecurityServiceContext ssc)
            throws LocException;

} // Interface SecurityFactoryService
