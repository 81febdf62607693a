/*
 * Finds the ComIbmDni, History and service elements in a parsed DOM tree, and copies selected text
 * values from ComIbmDni and the environment properties into a map keyed by AboutKey. The locate
 * methods follow fixed element paths through DomHelper. inspectComIbmDni fills either the caller's
 * map or a new one, which lets several calls add to the same result.
 */
package com.ibm.dnq.acorn.impl;

import com.ibm.dnq.acorn.AboutKey;
import com.ibm.dnq.acorn.DataCollector;
import com.ibm.dnq.util.DomHelper;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Implementation of {@link DataCollector}.
 *
 */
public class DataCollectorImpl implements DataCollector {

	private static final String CLS = DataCollectorImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS); //$NON-NLS-1$

	@Override
	public Element locateRfh2ComIbmDni(Element root) {
		return DomHelper.getDescendant(root, "MQRFH2","ComIbmDni");
	}

	@Override
	public Element locateHistory(Element comibmdni) { 
		return DomHelper.getChildByName(comibmdni, "History");
	}

	@Override
	public Element locateService(Element comibmdni) { 
		// Dnf/FIN is tried first. Function/DNF_O_FT is searched only when that gives null, so FIN
		// wins when both exist.
		Element result = DomHelper.getDescendant(comibmdni, "Dnf","FIN");
		if (result == null) {
			result = DomHelper.getDescendant(comibmdni, "Function","DNF_O_FT");
		}
		return result;
	}

	@Override
	public EnumMap<AboutKey,String> inspectComIbmDni(
			Element   comibmdni, Element   envprop,
			Collection<AboutKey> keys, EnumMap<AboutKey,String> about, boolean replace) {
		final String MTH = "inspectComIbmDni";

		// The FINER check is made once, so the entering and exiting traces are always either both
		// written or both skipped.
		boolean trcfiner=LOGGER.isLoggable(Level.FINER);
		if (trcfiner) LOGGER.entering(CLS,MTH,new Object[]{comibmdni, envprop, keys, about, Boolean.valueOf(replace)});
		
		// A null collection selects every AboutKey. Keys with no case in the switch below, such as
		// Queue or Timestamp, still leave no entry.
		if (keys == null) { 
			keys = EnumSet.allOf(AboutKey.class);
		}
		if (about == null) {
			about = new EnumMap<AboutKey, String>(AboutKey.class);
		}
		
		for (AboutKey key: keys) {
			// Null keys are skipped. An entry already in the map is kept unless replace is true.
			if ((key == null) || (about.containsKey(key) && !replace)) {
				continue;	//nothing to do
			}
			String value = null;
			switch(key) {
			case MessageType:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"MsgStandardInfo","Type")));
				break;
			case ExternalMessageID:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"ExternalMessageId")));
				break;
			case OrgUnit:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"OU")));
				break;
			case LocalAddress:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(envprop,"LocalAddress")));
				break;
			case RemoteAddress:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(envprop,"RemoteAddress")));
				break;
			case NetworkCode:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(envprop,"NetworkInformation","NetworkCode")));
				break;
			case NetworkString:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(envprop,"NetworkInformation","NetworkString")));
				break;
			case MessageDomain:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"MsgStandardInfo","Domain")));
				break;
			case DefinitionSet:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"MsgStandardInfo","DefinitionSet")));
				break;
			case UserComment:
				value = DomHelper.getTextChildren((DomHelper.getDescendant(comibmdni,"Dnq","ER","Comment")));
				break;
			// Keys handled here leave value null, so nothing is stored for them.
			default: // keys not collected from these elements
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLS, MTH, "ignoring AboutKey."+key); //$NON-NLS-1$
				}
			}
			// Null or empty text is never stored. With replace true, a lookup that finds nothing
			// therefore keeps the old value instead of clearing it.
			if ((value != null) && (value.length()>0)) {
				about.put(key, value);
			}
		} // for(keys as key)
		
		if (trcfiner) LOGGER.exiting(CLS, MTH, about);
		return about;
	} // inspectComIbmDni


} // DataCollectorImpl
