/*
 * Builds the security filters handed out through AbstractSecFactorySvcImpl, each backed by the
 * remote security provider that init looks up in the service registry. Every create method
 * constructs a concrete filter and routes it through initFilter, which gives the filter the
 * caller's context, this factory and that provider. Filters later call back into the factory, as
 * the queue filter does to obtain message filters. init must run before any create method, since
 * FtmSecFilterBase.init throws NullPointerException on a null provider.
 */
package com.ibm.dnq.security.ftmimpl;

import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnq.security.SecurityServiceContext;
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

/**
 * Factory Service de fabrication des filtres.
 */
public class FtmSecFactorySvcImpl extends AbstractSecFactorySvcImpl {
    
    //== CLASS ================================

    private static final String CLS = FtmSecFactorySvcImpl.class.getName() ;
    private static final Logger LOGGER = Logger.getLogger( CLS) ;

    //== INSTANCE =============================

    /** JAB Remote Security Provider **/
    protected RemoteProviderService remoteProvider;

    //= S E R V I C E  C O N T R A C T =======================================================================================
    
    public FtmSecFactorySvcImpl() { }

    public void init() throws LocException {
        // The cast assumes the registry returns a RemoteProviderService for that class key.
        remoteProvider = (RemoteProviderService)getRegistry().getService( RemoteProviderService.class) ;
    }


    //= S E C  F I L T E R  F A C T O R Y =======================================================================================

    protected <T extends FtmSecFilterBase> T initFilter( SecurityServiceContext context, T filter) throws LocException {
        if (LOGGER.isLoggable(Level.FINER)) LOGGER.logp( Level.FINER, CLS, "initFilter", String.valueOf( filter)) ;
        // Filter init rejects a null context, factory or provider with NullPointerException and
        // then initializes the base context service, so each filter returned is ready to fetch and
        // cache rights.
        filter.init( context, this, remoteProvider);
        return filter;
    }
    
    protected OrgUnitSFSPI createOrgUnitSFSPI( SecurityServiceContext context) throws LocException {
        return initFilter( context, new FtmOrgUnitFilterImpl()) ;
    }

    protected MWHReportSFSPI createMWHReportSFSPI( SecurityServiceContext context) throws LocException {
        return initFilter( context, new FtmReportFilterImpl()) ;
    }

    protected QueueSFSPI createQueueSFSPI( SecurityServiceContext context, OrgUnitMO ou) throws LocException {
        // Only the queue filter keeps the organizational unit, and it rejects queues from any
        // other unit with IllegalArgumentException.
        return initFilter( context, new FtmQueueFilterImpl( ou)) ;
    }


    /**
     * Returning false matches both message factory methods below, which build the same filter
     * whether given a queue or a unit and ignore that argument.
     */
    protected final boolean haveQueueSpecificMessageSFSPI() { return false ; }

    protected MessageSFSPI createMessageSFSPI( SecurityServiceContext context, QueueMO queue) throws LocException {
        return initFilter( context, new FtmMessageFilterImpl()) ;
    }

    protected MessageSFSPI createMessageSFSPI( SecurityServiceContext context, OrgUnitMO ou) throws LocException {
        return initFilter( context, new FtmMessageFilterImpl()) ;
    }

    protected MessageDomainSFSPI createMessageDomainSFSPI( SecurityServiceContext context, QueueMO queue) throws LocException {
        // The queue is only checked for null here, and the filter is built without it.
        if ( queue == null) throw new NullPointerException( "QueueMO") ; 
        return initFilter( context, new FtmMessageDomainFilterImpl()) ;
    }

    protected MessageAddressSFSPI createLocalAddressSFSPI( SecurityServiceContext context, QueueMO queue) throws LocException {
        if ( queue == null) throw new NullPointerException( "QueueMO") ; 
        return initFilter( context, new FtmLocalAddressFilterImpl()) ;
    }

    protected MessageTypeSFSPI createMessageTypeSFSPI( SecurityServiceContext context, QueueMO queue) throws LocException {
        if ( queue == null) throw new NullPointerException( "QueueMO") ; 
        return initFilter( context, new FtmMessageTypeFilterImpl()) ;
    }
}
