package com.ibm.dnp.admt.common;

import java.util.List;

/**
 * DomainLookupService is to provide getter methods for Domain list
 * 
 */
public interface DomainLookupService {

	/**
	 * Gets Definition Manager Newer default DomainSet name corresponding to
	 * domain name specified
	 * 
	 * @return String newdefset name will be returned
	 * @param domainname
	 *            the name of the domain
	 * 
	 */
	String lookupNewDefSets(String domainname);

	/**
	 * Gets Definition Manager Old default DomainSets names corresponding to
	 * domain name specified
	 * 
	 * @return list of old definition set names of old domain will be returned
	 * @param domainname
	 *            the name of the domain
	 * 
	 */
	List<String> lookupOldDefSets(String domainname);

	/**
	 * Gets the DefinitionSet spec contained in the ComIbmDni message
	 * 
	 * @return String actual definition set spec will be returned
	 * @param comibmdni
	 *            the comibmdni message of the IU
	 * 
	 */
	String lookupActualDefSet(byte[] comibmdni);

}
