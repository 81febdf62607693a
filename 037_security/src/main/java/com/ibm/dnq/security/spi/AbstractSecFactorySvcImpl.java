/*
 * Implements every factory method as a lookup-or-create cache held in the caller's security
 * service context. Each getter first checks that the context carries a user identity, then builds
 * a ServiceKey from the filter interface plus an optional org unit or queue, and returns what the
 * context's lookupService yields for that key. On a miss it asks a subclass create method for an
 * SPI object, calls init only when isValid reports false, registers the object under the key and
 * returns it. Subclasses supply the create methods and decide whether message filters are kept per
 * queue or per org unit.
 */
package com.ibm.dnq.security.spi;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.security.DnqSecurityException;
import com.ibm.dnq.security.MWHReportSecFilter;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.MessageDomainSecFilter;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.MessageTypeSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.security.SecurityServiceContext;

public abstract class AbstractSecFactorySvcImpl extends AbstractPermService
    implements SecurityFactoryService
{
    private final static String COPYRIGHT = "Licensed materials - Property of IBM, 5655-FIN, 5724-D96, (C) Copyright IBM Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Throws an unchecked RuntimeException, not the declared DnqSecurityException, when the
     * context is null or has no user identity; every public getter calls this first, so a null
     * context fails here rather than at lookupService.
     */
    protected void assertUserIdentity(SecurityServiceContext ssc) throws DnqSecurityException {
        if (ssc == null || ssc.getUserIdentity() == null)
            throw new RuntimeException("@@@ missing user identity");
    }

    /**
     * The getters are final, so subclasses can change behaviour only through the create methods
     * below, never the caching steps.
     */
    public final OrgUnitSecFilter getOrgUnitSecFilter(SecurityServiceContext ssc)
        throws LocException
    {
        assertUserIdentity(ssc);
        // The null second part means one org unit filter is kept per context, whatever org unit is
        // later checked against it.
        ServiceKey key = new ServiceKey(OrgUnitSecFilter.class, null);
        OrgUnitSecFilter ousf = (OrgUnitSecFilter)ssc.lookupService(key);
        if (ousf == null) {
            OrgUnitSFSPI ousfspi = createOrgUnitSFSPI(ssc);
            // A create method may hand back an object that is already valid; it is then registered
            // without a second init call.
            if (!ousfspi.isValid())
                ousfspi.init(ssc);
            ousf = ousfspi;
            // Registration comes after init, so if init throws a LocException nothing is stored,
            // and the next call runs create again.
            ssc.registerService(key, ousfspi);
        }
        return ousf;
    }

    public final MWHReportSecFilter getMWHReportSecFilter(SecurityServiceContext ssc)
        throws LocException
    {
        assertUserIdentity(ssc);
        ServiceKey key = new ServiceKey(MWHReportSecFilter.class, null);
        MWHReportSecFilter sf = (MWHReportSecFilter)ssc.lookupService(key);
        if (sf == null) {
            MWHReportSFSPI mwhsfspi = createMWHReportSFSPI(ssc);
            if (!mwhsfspi.isValid())
                mwhsfspi.init(ssc);
            sf = mwhsfspi;
            ssc.registerService(key, mwhsfspi);
        }
        return sf;
    }

    public final QueueSecFilter getQueueSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException
    {
        assertUserIdentity(ssc);
        // Calling getClass is a null check: a null org unit throws NullPointerException before any
        // key is built or any filter is created.
        ou.getClass();
        ServiceKey key = new ServiceKey(QueueSecFilter.class, ou);
        QueueSecFilter qsf = (QueueSecFilter)ssc.lookupService(key);
        if (qsf == null) {
            QueueSFSPI qsfspi = createQueueSFSPI(ssc, ou);
            if (!qsfspi.isValid())
                qsfspi.init(ssc);
            qsf = qsfspi;
            ssc.registerService(key, qsfspi);
        }
        return qsf;
    }

    public final MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, QueueMO queue)
        throws LocException
    {
        assertUserIdentity(ssc);
        queue.getClass();
        // Without queue-specific message filters, the request is routed to the org unit overload,
        // so queues A and B in org unit U both get the one filter stored under the key for
        // MessageSecFilter and U; the identity check then runs a second time in that overload.
        if (!haveQueueSpecificMessageSFSPI())
            return getMessageSecFilter(ssc, queue.getOrgUnitMO());
        // Keyed by the queue itself, so each queue gets its own message filter, kept apart from
        // org-unit-keyed entries by the second key part.
        ServiceKey key = new ServiceKey(MessageSecFilter.class, queue);
        MessageSecFilter msf = (MessageSecFilter)ssc.lookupService(key);
        if (msf == null) {
            MessageSFSPI msfspi = createMessageSFSPI(ssc, queue);
            if (!msfspi.isValid())
                msfspi.init(ssc);
            msf = msfspi;
            ssc.registerService(key, msfspi);
        }
        return msf;
    }

    public final MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException
    {
        assertUserIdentity(ssc);
        ou.getClass();
        ServiceKey key = new ServiceKey(MessageSecFilter.class, ou);
        MessageSecFilter msf = (MessageSecFilter)ssc.lookupService(key);
        if (msf == null) {
            MessageSFSPI msfspi = createMessageSFSPI(ssc, ou);
            if (!msfspi.isValid())
                msfspi.init(ssc);
            msf = msfspi;
            ssc.registerService(key, msfspi);
        }
        return msf;
    }

    public final MessageDomainSecFilter getMessageDomainSecFilter(SecurityServiceContext ssc, QueueMO queue)
        throws LocException
    {
        assertUserIdentity(ssc);
        queue.getClass();
        // Domain, address and type filters are always keyed per queue; unlike message filters they
        // have no org unit fallback.
        ServiceKey key = new ServiceKey(MessageDomainSecFilter.class, queue);
        MessageDomainSecFilter mdsf = (MessageDomainSecFilter)ssc.lookupService(key);
        if (mdsf == null) {
            MessageDomainSFSPI mdsfspi = createMessageDomainSFSPI(ssc, queue);
            if (!mdsfspi.isValid())
                mdsfspi.init(ssc);
            mdsf = mdsfspi;
            ssc.registerService(key, mdsfspi);
        }
        return mdsf;
    }

    public final MessageAddressSecFilter getLocalAddressSecFilter(SecurityServiceContext ssc, QueueMO queue)
        throws LocException
    {
        assertUserIdentity(ssc);
        queue.getClass();
        // The local address filter is stored under the MessageAddressSecFilter interface, even
        // though its getter and create method are named for local addresses.
        ServiceKey key = new ServiceKey(MessageAddressSecFilter.class, queue);
        MessageAddressSecFilter masf = (MessageAddressSecFilter)ssc.lookupService(key);
        if (masf == null) {
            MessageAddressSFSPI masfspi = createLocalAddressSFSPI(ssc, queue);
            if (!masfspi.isValid())
                masfspi.init(ssc);
            masf = masfspi;
            ssc.registerService(key, masfspi);
        }
        return masf;
    }

    public final MessageTypeSecFilter getMessageTypeSecFilter(SecurityServiceContext ssc, QueueMO queue)
        throws LocException
    {
        assertUserIdentity(ssc);
        queue.getClass();
        ServiceKey key = new ServiceKey(MessageTypeSecFilter.class, queue);
        MessageTypeSecFilter mtsf = (MessageTypeSecFilter)ssc.lookupService(key);
        if (mtsf == null) {
            MessageTypeSFSPI mtsfspi = createMessageTypeSFSPI(ssc, queue);
            if (!mtsfspi.isValid())
                mtsfspi.init(ssc);
            mtsf = mtsfspi;
            ssc.registerService(key, mtsfspi);
        }
        return mtsf;
    }

    // create methods

    protected abstract OrgUnitSFSPI createOrgUnitSFSPI(SecurityServiceContext ssc)
        throws LocException;

    protected abstract MWHReportSFSPI createMWHReportSFSPI(SecurityServiceContext ssc)
        throws LocException;

    protected abstract QueueSFSPI createQueueSFSPI(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException;

    /**
     * Consulted on every queue-based message filter request; its answer decides whether the queue
     * or its org unit becomes the cache key.
     */
    protected abstract boolean haveQueueSpecificMessageSFSPI();

    protected abstract MessageSFSPI createMessageSFSPI(SecurityServiceContext ssc, QueueMO queue)
        throws LocException;

    /**
     * Reached both by direct org unit requests and by the queue overload when it falls back to the
     * queue's org unit.
     */
    protected abstract MessageSFSPI createMessageSFSPI(SecurityServiceContext ssc, OrgUnitMO ou)
        throws LocException;

    protected abstract MessageDomainSFSPI createMessageDomainSFSPI(SecurityServiceContext ssc, QueueMO queue)
        throws LocException;

    protected abstract MessageAddressSFSPI createLocalAddressSFSPI(SecurityServiceContext ssc, QueueMO queue)
        throws LocException;

    protected abstract MessageTypeSFSPI createMessageTypeSFSPI(SecurityServiceContext ssc, QueueMO queue)
        throws LocException;

} // Abstract class AbstractSecFactorySvcImpl
