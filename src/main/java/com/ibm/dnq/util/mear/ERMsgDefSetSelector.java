/*
 * Picks a test message definition set for a message domain by plugging an activation override into
 * the inherited selector. The override asks the topology service for the test sets configured for
 * one org unit and domain, then resolves that set's ID through the message domain service.
 */
package com.ibm.dnq.util.mear;

import com.ibm.dni.msgstds.ibmapi.ActivationOverride;
import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSO;
import com.ibm.dni.msgstds.ibmapi.MessageDefSetSelector;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDefSetID;
import com.ibm.dnp.util.model.MessageDefSetMO;
import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnq.topology.TopologyService;

import java.util.List;
import java.util.logging.Logger;

public class ERMsgDefSetSelector extends MessageDefSetSelector {

/** Class name for Logging */
private static final String CLS = ERMsgDefSetSelector.class.getName();

/** Logger */
private static final Logger LOGGER = Logger.getLogger(CLS);


/**
 * The same domain service goes both to the superclass and to the override, so lookups in both use
 * one service.
 */
public ERMsgDefSetSelector( CommonMessageDomainService cmds, TopologyService tops, OrgUnitMO oumo ) {
	super(cmds, new AO(cmds, tops, oumo));
}


private static class AO implements ActivationOverride {
	
	private final CommonMessageDomainService msgdom_service;
	private final TopologyService  topology_service;
	private final OrgUnitMO         org_unit;
	
	private AO( CommonMessageDomainService cmds, TopologyService tops, OrgUnitMO oumo ) {
		// getClass() throws NullPointerException on a null argument, so a missing dependency fails
		// here at construction rather than later during a lookup.
		cmds.getClass();
		tops.getClass();
		oumo.getClass();
		
		msgdom_service   = cmds;
		topology_service = tops;
		org_unit         = oumo;
	}
	
	/**
	 * Returns null when the domain ID is null or no test set is configured, and throws when the
	 * choice is ambiguous or unresolvable.
	 */
	public MessageDefSetSO getTestMsgDefSetSO( MessageDomainID mdid ) throws LocException {
		if ( mdid == null ) return null;
		
		MessageDomainMO        mdmo  = ModelBuilder.MO.getMessageDomainMO(mdid);
		List<MessageDefSetMO>  mdsl  = topology_service.getTestMessageDefSets(org_unit, mdmo);
		
		if ( mdsl == null || mdsl.isEmpty() ) return null;
		
		// Two or more configured sets give no single answer, so this is logged and thrown instead
		// of picking one.
		if ( mdsl.size() > 1 ) {
			LocException lx = 
				new LocException( ERUtilMessages.MULTIPLE_TEST_MSGDEFSETS_2, 
				                  new Object[]{org_unit.getID().getName(), 
				                               mdid.getName()} );
			LogUtil.log(LOGGER, CLS, "getTestMsgDefSetSO", lx);
			throw lx;
		}
		
		// The list now holds exactly one set.
		MessageDefSetID mdsid = mdsl.get(0).getID();
		MessageDefSetSO mdsso = msgdom_service.getMessageDefSetSO(mdsid);
		// A null means the domain service does not know the ID named by the topology.
		if ( mdsso == null ) {
			LocException lx = 
				new LocException( ERUtilMessages.INVALID_TEST_MSGDEFSET_3, 
				                  new Object[]{mdsid.getName(),
				                               org_unit.getID().getName(), 
				                               mdid.getName()} );
			LogUtil.log(LOGGER, CLS, "getTestMsgDefSetSO", lx);
			throw lx;
		}
		
		return mdsso;
	}
	
}

}
