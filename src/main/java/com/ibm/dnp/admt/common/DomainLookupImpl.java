/*
 * Answers questions about a fixed list of Domain objects: a named domain's new default definition
 * set, its old definition sets, and whether a given old set belongs to it. Lookups scan the list
 * in order and take the first domain whose name matches exactly, giving null when none matches.
 * containsOldDefSetwithCaching keeps each domain's old-set list in a per-instance map after the
 * first lookup. Separately, lookupActualDefSet pulls the DefinitionSet text out of a message
 * payload.
 */
package com.ibm.dnp.admt.common;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * DomainLookupImpl is created to get New default DomainSet, Old default DomainSet and actual DefinitionSet spec for the Domain handler
 * 
 */
public class DomainLookupImpl implements DomainLookupService{

	private static final String CLASS = DomainLookupImpl.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS);
    /**
     * Supplied at construction and read on every uncached lookup.
     */
    List<Domain> domains;
    /**
     * Holds results by domain name, null lists included, and is never cleared. Later changes to
     * domains are therefore not seen for names already cached.
     */
    HashMap<String,List<String>>olddefsetCaches=new HashMap<String,List<String>>();
	static final String DEFINITION_SET_START_TAG = "<DefinitionSet>";
    static final String DEFINITION_SET_END_TAG = "</DefinitionSet>";
    
	
	public DomainLookupImpl(List<Domain> domains){
		super();
		this.domains=domains;
	}

    @Override
	public String lookupNewDefSets(String domainname) {
		for (Domain d : domains) {
			if (d.getName().equals(domainname)) {
				return d.getNewDefSet();
			}
		}
		return null;
	}

	/**
	 * Returns false when the domain is unknown or has no old-set list.
	 */
	public boolean containsOldDefSet(String domainname, String defset) {       
        boolean contains = false;
        final String sourceMethod = "containsDefSet";
        LOGGER.entering(CLASS, sourceMethod);
        List<String> lst = lookupOldDefSets(domainname);
        if (lst != null) {
            contains = lst.contains(defset);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.logp(Level.FINER, CLASS, sourceMethod, "DOMAIN [" + domainname + "] OLDDEFSET [" + defset + "] CONTAINSOLDDEFSET ["
                + contains + "]");
        }
        LOGGER.exiting(CLASS, sourceMethod);
        return contains;
    }
	public boolean containsOldDefSetwithCaching(String domainname, String defset) {       
        boolean contains = false;
        final String sourceMethod = "containsOldDefSetwithCaching";
        LOGGER.entering(CLASS, sourceMethod);
        List<String> lst = null;
        // Uses containsKey rather than a null check on get, so a domain that was not found is
        // cached as null and not searched again.
        if(olddefsetCaches.containsKey(domainname)){
        	lst=olddefsetCaches.get(domainname);
        }
        else{
        	lst = lookupOldDefSets(domainname);
        	olddefsetCaches.put(domainname, lst);
        }
        
        if (lst != null) {
            contains = lst.contains(defset);
        }
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.logp(Level.FINER, CLASS, sourceMethod, "DOMAIN [" + domainname + "] OLDDEFSET [" + defset + "] CONTAINSOLDDEFSET ["
                + contains + "]");
        }
        LOGGER.exiting(CLASS, sourceMethod);
        return contains;
    }
	
	@Override
    public List<String> lookupOldDefSets(String domainname) {       
        for(Domain d:domains){
            if(d.getName().equals(domainname)){
                return d.getOldDefset();
            }
        }
        return null;
    }
	
	@Override
	public String lookupActualDefSet(byte[] comibmdni) {
		final String sourceMethod = "lookupOldDefSet";
	    LOGGER.entering(CLASS, sourceMethod);

	    // The bytes go through Utils to hex and back to a string. The text between the first
	    // DefinitionSet start tag and the first end tag is returned, so
	    // "<DefinitionSet>ABC</DefinitionSet>" gives "ABC". Returns null when either tag is
	    // missing or the end tag comes first.
	    String comibmString = Utils.convertHexToString(Utils.getHex(comibmdni));
	    if (LOGGER.isLoggable(Level.FINER)) {
	        LOGGER.logp(Level.FINER, CLASS, sourceMethod, comibmString);
	    }

	    if (comibmString.contains(DEFINITION_SET_START_TAG) && comibmString.contains(DEFINITION_SET_END_TAG) && (comibmString.indexOf(DEFINITION_SET_START_TAG) < comibmString.indexOf(DEFINITION_SET_END_TAG))) {
	        return comibmString.substring((comibmString.indexOf(DEFINITION_SET_START_TAG) + DEFINITION_SET_START_TAG.length()), comibmString.indexOf(DEFINITION_SET_END_TAG));
	    }

	    LOGGER.exiting(CLASS, sourceMethod);
	    return null;
	}

}
