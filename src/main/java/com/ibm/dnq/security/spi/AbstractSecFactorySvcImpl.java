/*
 * Hands out security filters for a SecurityServiceContext, creating each one lazily and caching it
 * in that context. Every public getter takes the same path. It checks that the context carries a
 * user identity and builds a ServiceKey from the filter interface and an optional scope object. It
 * then looks the key up in the context. On a miss it calls the subclass's create method, runs
 * init(ssc) only if isValid() is false, and registers the new filter under the key. Subclasses
 * supply the create methods and choose whether message filters are scoped by queue or by org unit.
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

/**
 * Creates security filters on demand, invokes {@code ContextualService.init(...)} on them when they are not valid
 * and caches them in the {@code SecurityServiceContext}.
 */
public abstract class AbstractSecFactorySvcImpl extends AbstractPermService implements SecurityFactoryService {
    /**
     * Every getter calls this first, because each one calls methods on ssc next. A null context,
     * or one without a user identity, ends the call with an unchecked exception, so nothing is
     * created or cached for it.
     */
    protected void assertUserIdentity(SecurityServiceContext ssc) throws DnqSecurityException {
        if (ssc == null || ssc.getUserIdentity() == null) {
            throw new RuntimeException("@@@ missing user identity");
        }
    }

    public final OrgUnitSecFilter getOrgUnitSecFilter(SecurityServiceContext ssc) throws LocException {
        assertUserIdentity(ssc);
        // The scope is null, so every call builds an equal key. After the first registration,
        // later calls on the same context find the cached filter.
        ServiceKey key = new ServiceKey(OrgUnitSecFilter.class, null);
        OrgUnitSecFilter ousf = (OrgUnitSecFilter) ssc.lookupService(key);
        if (ousf == null) {
            OrgUnitSFSPI ousfspi = createOrgUnitSFSPI(ssc);
            // isValid is consulted only for a newly created filter. An instance found by
            // lookupService is returned without this check and without a second init.
            if (!ousfspi.isValid()) {
                ousfspi.init(ssc);
            }
            ousf = ousfspi;
            // Registration comes after init, so only an initialised filter is cached. If create or
            // init throws, nothing is registered and the next call tries again.
            ssc.registerService(key, ousfspi);
        }
        return ousf;
    }

    public final QueueSecFilter getQueueSecFilter(SecurityServiceContext ssc,
                                                  OrgUnitMO ou) throws LocException {
        assertUserIdentity(ssc);
        // Forces a NullPointerException for a null org unit. Each org unit, as compared by its
        // equals method, gets its own cached queue filter.
        ou.getClass();
        ServiceKey key = new ServiceKey(QueueSecFilter.class, ou);
        QueueSecFilter qsf = (QueueSecFilter) ssc.lookupService(key);
        if (qsf == null) {
            QueueSFSPI qsfspi = createQueueSFSPI(ssc, ou);
            if (!qsfspi.isValid()) {
                qsfspi.init(ssc);
            }
            qsf = qsfspi;
            ssc.registerService(key, qsfspi);
        }
        return qsf;
    }

    public final MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc,
                                                      QueueMO queue) throws LocException {
        assertUserIdentity(ssc);
        queue.getClass();
        // When the subclass scopes message filters by org unit, the queue only selects its org
        // unit. All queues whose getOrgUnitMO() results are equal then share one filter from the
        // overload below, and no queue-scoped message key is ever built.
        if (!haveQueueSpecificMessageSFSPI()) {
            return getMessageSecFilter(ssc, queue.getOrgUnitMO());
        }
        // The key type MessageSecFilter is shared with the org-unit overload. The entries stay
        // apart because the scope differs: a queue here, an org unit there.
        ServiceKey key = new ServiceKey(MessageSecFilter.class, queue);
        MessageSecFilter msf = (MessageSecFilter) ssc.lookupService(key);
        if (msf == null) {
            MessageSFSPI msfspi = createMessageSFSPI(ssc, queue);
            if (!msfspi.isValid()) {
                msfspi.init(ssc);
            }
            msf = msfspi;
            ssc.registerService(key, msfspi);
        }
        return msf;
    }

    public final MessageSecFilter getMessageSecFilter(SecurityServiceContext ssc,
                                                      OrgUnitMO ou) throws LocException {
        assertUserIdentity(ssc);
        ou.getClass();
        ServiceKey key = new ServiceKey(MessageSecFilter.class, ou);
        MessageSecFilter msf = (MessageSecFilter) ssc.lookupService(key);
        if (msf == null) {
            MessageSFSPI msfspi = createMessageSFSPI(ssc, ou);
            if (!msfspi.isValid()) {
                msfspi.init(ssc);
            }
            msf = msfspi;
            ssc.registerService(key, msfspi);
        }
        return msf;
    }

    public final MessageDomainSecFilter getMessageDomainSecFilter(SecurityServiceContext ssc,
                                                                  QueueMO queue) throws LocException {
        assertUserIdentity(ssc);
        queue.getClass();
        ServiceKey key = new ServiceKey(MessageDomainSecFilter.class, queue);
        MessageDomainSecFilter mdsf = (MessageDomainSecFilter) ssc.lookupService(key);
        if (mdsf == null) {
            MessageDomainSFSPI mdsfspi = createMessageDomainSFSPI(ssc, queue);
            if (!mdsfspi.isValid()) {
                mdsfspi.init(ssc);
            }
            mdsf = mdsfspi;
            ssc.registerService(key, mdsfspi);
        }
        return mdsf;
    }

    public final MessageAddressSecFilter getLocalAddressSecFilter(SecurityServiceContext ssc,
                                                                  QueueMO queue) throws LocException {
        assertUserIdentity(ssc);
        queue.getClass();
        // Cached under the MessageAddressSecFilter interface with the queue as scope, giving one
        // local-address filter per queue in each context.
        ServiceKey key = new ServiceKey(MessageAddressSecFilter.class, queue);
        MessageAddressSecFilter masf = (MessageAddressSecFilter) ssc.lookupService(key);
        if (masf == null) {
            MessageAddressSFSPI masfspi = createLocalAddressSFSPI(ssc, queue);
            if (!masfspi.isValid()) {
                masfspi.init(ssc);
            }
            masf = masfspi;
            ssc.registerService(key, masfspi);
        }
        return masf;
    }

    public final MessageTypeSecFilter getMessageTypeSecFilter(SecurityServiceContext ssc,
                                                              QueueMO queue) throws LocException {
        assertUserIdentity(ssc);
        queue.getClass();
        ServiceKey key = new ServiceKey(MessageTypeSecFilter.class, queue);
        MessageTypeSecFilter mtsf = (MessageTypeSecFilter) ssc.lookupService(key);
        if (mtsf == null) {
            MessageTypeSFSPI mtsfspi = createMessageTypeSFSPI(ssc, queue);
            if (!mtsfspi.isValid()) {
                mtsfspi.init(ssc);
            }
            mtsf = mtsfspi;
            ssc.registerService(key, mtsfspi);
        }
        return mtsf;
    }

    //----------------------------------------
    // Filters
    //----------------------------------------

    protected abstract OrgUnitSFSPI createOrgUnitSFSPI(SecurityServiceContext ssc)
            throws LocException;

    /**
     * The create methods run only on a cache miss for their key, with the same object that forms
     * the key's scope. The returned SPI object is itself the filter handed to callers.
     */
    protected abstract QueueSFSPI createQueueSFSPI(SecurityServiceContext ssc,
                                                   OrgUnitMO ou) throws LocException;

    /**
     * Return true if this factory  uses and creates MsgSF specific to Queue. False means object specific to OrgUnit.
     */
    protected abstract boolean haveQueueSpecificMessageSFSPI();

    /**
     * Create MessageSF if haveQueueSpecificMessageSFSPI() return true.
     */
    protected abstract MessageSFSPI createMessageSFSPI(SecurityServiceContext ssc,
                                                       QueueMO queue) throws LocException;

    /**
     * Create MessageSF if haveQueueSpecificMessageSFSPI() return false.
     */
    protected abstract MessageSFSPI createMessageSFSPI(SecurityServiceContext ssc,
                                                       OrgUnitMO ou) throws LocException;

    protected abstract MessageDomainSFSPI createMessageDomainSFSPI(SecurityServiceContext ssc,
                                                                   QueueMO queue) throws LocException;

    protected abstract MessageAddressSFSPI createLocalAddressSFSPI(SecurityServiceContext ssc,
                                                                   QueueMO queue) throws LocException;

    protected abstract MessageTypeSFSPI createMessageTypeSFSPI(SecurityServiceContext ssc,
                                                               QueueMO queue) throws LocException;

    protected abstract MWHReportSFSPI createMWHReportSFSPI(SecurityServiceContext ssc) throws LocException;


    public final MWHReportSecFilter getMWHReportSecFilter(SecurityServiceContext ssc) throws LocException {
        assertUserIdentity(ssc);
        // Like the org-unit filter, the report filter has no scope object, so one is kept per
        // context.
        ServiceKey key = new ServiceKey(MWHReportSecFilter.class, null);
        MWHReportSecFilter sf = (MWHReportSecFilter) ssc.lookupService(key);
        if (sf == null) {
            MWHReportSFSPI mwhsfspi = createMWHReportSFSPI(ssc);
            if (!mwhsfspi.isValid()) {
                mwhsfspi.init(ssc);
            }
            sf = mwhsfspi;
            ssc.registerService(key, mwhsfspi);
        }
        return sf;
    }
}
