package com.ibm.dnq.topology.impl;

import com.ibm.dnq.topology.CreateRestrictions;

import java.util.Set;

/**
 * Holds the three pattern sets without checking or copying them, so the getters return exactly
 * what the constructor received, null included.
 */
public class CreateRestrImpl
        implements CreateRestrictions
{
    protected Set<String> msgDomains;
    protected Set<String> localAddrs;
    protected Set<String> msgTypes;
    /**
     * 
     * @param mdnames a set of regex of message-domains
     * @param laddrs a set of regex of local addresses
     * @param mtypes a set of regex of message types
     */
    public CreateRestrImpl(Set<String> mdnames, Set<String> laddrs, Set<String> mtypes)
    {
        // Stored by reference: later changes the caller makes to these sets show through the
        // getters.
        msgDomains = mdnames;
        localAddrs = laddrs;
        msgTypes = mtypes;
    }
    /**
     * @return the set of message domains for which create access is restricted.
     */
    @Override
    public Set<String> getMessageDomains()
    {
        return msgDomains;
    }
    /**
     * @return the set of local addresses for which create access is restricted.
     */
    @Override
    public Set<String> getLocalAddresses()
    {
        return localAddrs;
    }
    /**
     * @return the set of message types for which create access is restricted.
     */
    @Override
    public Set<String> getMessageTypes()
    {
        return msgTypes;
    }
    
    @Override public String toString()
    {
        StringBuilder sb = new StringBuilder(120);
        
        String cn = this.getClass().getName();
        int pos = cn.lastIndexOf('.');
        // lastIndexOf gives -1 for a class in the default package, so pos+1 keeps the whole name.
        // Example output: "CreateRestrImpl:MD=[...];LA=[...];MT=[...]", with a null set printed as
        // "null".
        cn = cn.substring(pos+1);  // unqualified
        sb.append(cn)
        .append(":MD=").append(msgDomains)
        .append(";LA=").append(localAddrs)
        .append(";MT=").append(msgTypes)
        ;
        
        return sb.toString();
    }
    
}
