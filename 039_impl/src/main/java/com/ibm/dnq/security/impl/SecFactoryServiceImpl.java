/*
 * Builds the security filter objects for org units, reports, queues, messages, message domains,
 * local addresses and message types. Each call creates a fresh filter and initializes it with the
 * caller's security context, this factory and a remote provider service. The provider is looked up
 * once in init and kept in a field that every create method reads, so init must run before any
 * filter is created. Filters built for a queue or org unit receive that object through their
 * constructor, while the message filters are tied to neither.
 */
package com.ibm.dnq.security.impl;

import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.SecurityServiceContext;
import com.ibm.dnq.security.impl.spi.MWHReportSFSPImpl;
import com.ibm.dnq.security.impl.spi.MessageAddressSFSPImpl;
import com.ibm.dnq.security.impl.spi.MessageDomainSFSPImpl;
import com.ibm.dnq.security.impl.spi.MessageSFSPImpl;
import com.ibm.dnq.security.impl.spi.MessageTypeSFSPImpl;
import com.ibm.dnq.security.impl.spi.OrgUnitSFSPImpl;
import com.ibm.dnq.security.impl.spi.QueueSFSPImpl;
import com.ibm.dnq.security.spi.AbstractSecFactorySvcImpl;
import com.ibm.dnq.security.spi.MWHReportSFSPI;
import com.ibm.dnq.security.spi.MessageAddressSFSPI;
import com.ibm.dnq.security.spi.MessageDomainSFSPI;
import com.ibm.dnq.security.spi.MessageSFSPI;
import com.ibm.dnq.security.spi.MessageTypeSFSPI;
import com.ibm.dnq.security.spi.OrgUnitSFSPI;
import com.ibm.dnq.security.spi.QueueSFSPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecFactoryServiceImpl extends AbstractSecFactorySvcImpl {

    // ===============================================================================
    // Private class data.
    // ===============================================================================

    private static final String CLAZZ = SecFactoryServiceImpl.class.getName();
    private final static Logger LOGGER = Logger.getLogger(CLAZZ);

    // ===============================================================================
    // Interface methods.
    // ===============================================================================

    /*
     * Initialize service. 
     */
    @Override
    public void init() throws LocException {
        // Every filter this factory creates shares the remote provider found below; if the lookup
        // yields null, that null is passed on to each filter's init.
        LOGGER.logp(Level.FINER, CLAZZ, "init", "Initialize factory"); 
        // Find remote provider.
        remoteProvider = (RemoteProviderService)getRegistry().getService(RemoteProviderService.class);
    }

    // ===============================================================================
    // Protected methods.
    // ===============================================================================

    @Override
    protected OrgUnitSFSPI createOrgUnitSFSPI(SecurityServiceContext context) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createOrgUnitSFSPI", "Create new filter");
        OrgUnitSFSPImpl filter = new OrgUnitSFSPImpl();
        // Passing this lets the filter reach back to the factory. Because init runs before the
        // filter is returned, callers only ever get filters that have completed init.
        filter.init(context, this, remoteProvider);
        return filter;
    }
 
    @Override
    protected MWHReportSFSPI createMWHReportSFSPI(SecurityServiceContext context) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createMWHReportSFSPI", "Create new filter");
        MWHReportSFSPImpl filter = new MWHReportSFSPImpl();
        filter.init(context, this, remoteProvider);
        return filter;
    }

    @Override
    protected QueueSFSPI createQueueSFSPI(SecurityServiceContext context, OrgUnitMO ou) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createQueueSFSPI", "Create new filter");
        // The org unit is handed over at construction, before init, so it is already in place when
        // init runs.
        QueueSFSPImpl filter = new QueueSFSPImpl(ou);
        filter.init(context, this, remoteProvider);
        return filter;
    }

    /**
     * The value is fixed to false and the method is final, so no subclass can change the answer.
     * In line with this, the queue and org-unit versions of createMessageSFSPI below build
     * identical MessageSFSPImpl filters.
     */
    @Override
    protected final boolean haveQueueSpecificMessageSFSPI() {
        return false;
    }
    
    @Override
    protected MessageSFSPI createMessageSFSPI(SecurityServiceContext context, QueueMO queue) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createMessageSFSPI", "Create new filter");
        // The queue argument is not passed on, so the result is the same kind of filter as one
        // created for an org unit.
        MessageSFSPImpl filter = new MessageSFSPImpl();
        filter.init(context, this, remoteProvider);
        return filter;
    }

    @Override
    protected MessageSFSPI createMessageSFSPI(SecurityServiceContext context, OrgUnitMO ou) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createMessageSFSPI", "Create new filter");
        MessageSFSPImpl filter = new MessageSFSPImpl();
        filter.init(context, this, remoteProvider);
        return filter;
    }

    @Override
    protected MessageDomainSFSPI createMessageDomainSFSPI(SecurityServiceContext context, QueueMO queue) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createMessageDomainSFSPI", "Create new filter");
        // The message domain, local address and message type filters all take the queue in their
        // constructor, so each is bound to that one queue before init.
        MessageDomainSFSPImpl filter = new MessageDomainSFSPImpl(queue);
        filter.init(context, this, remoteProvider);
        return filter;
    }

    @Override
    protected MessageAddressSFSPI createLocalAddressSFSPI(SecurityServiceContext context, QueueMO queue) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createLocalAddressSFSPI", "Create new filter");
        // The MessageAddressSFSPI returned here is created for the queue's local addresses.
        MessageAddressSFSPImpl filter = new MessageAddressSFSPImpl(queue);
        filter.init(context, this, remoteProvider);
        return filter;
    }

    @Override
    protected MessageTypeSFSPI createMessageTypeSFSPI(SecurityServiceContext context, QueueMO queue) throws LocException {
        LOGGER.logp(Level.FINER, CLAZZ, "createMessageTypeSFSPI", "Create new filter");
        MessageTypeSFSPImpl filter = new MessageTypeSFSPImpl(queue);
        filter.init(context, this, remoteProvider);
        return filter;
    }

    // ===============================================================================
    // Private data.
    // ===============================================================================

    private RemoteProviderService remoteProvider;

}
