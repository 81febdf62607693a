/*
 * Supplies fixed configuration tag names. Each field is set by its initializer and has a getter
 * but no setter, so every instance returns the same four strings.
 */
package com.ibm.dnp.admt.common;

/**
 * Internal configuration tag names.
 * 
 */
public class MerInternalConfigAttributes {
	
	public MerInternalConfigAttributes()
    {
        return;
    }
	
	public String getDomain() { 
    	return domain;
    }

    public String getOlddefset() { 
    	return olddefset;
    }

    public String getNewdefset() { 
    	return newdefset;
    }
    
    public String getDomainNameTag() { 
    	return domainNameTag;
    }
    
    private String domain = "Domain";
    private String domainNameTag = "Name";
    private String olddefset = "OldDefinitionSet";
    private String newdefset = "NewDefinitionSet";    
    
}
