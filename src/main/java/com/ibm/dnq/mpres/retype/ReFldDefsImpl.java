package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;

import java.util.Map;

/**
 A basic implementation of retype field definitions.
 Instances are not synchronized, so multiple threads sharing
 instances must synchronize access themselves, or may not modify them.
 */
public class ReFldDefsImpl implements RetypeFieldDefinitions
{

    // ========================================================================
    // Instance attributes
    // ========================================================================

    /** The identifier for this local definition version.
        mu: set, never <code>null</code> */
    protected final String versionID;

    /** The collections contained in these definitions.
        Stored as a dictionary of dictionaries, keyed by message domain ID
        and then by message type ID.
        mu: set, never <code>null</code> */
    protected final Map<MessageDomainID, Map<MessageTypeID, RetypeFieldCollection>> mapOfMaps;


    // ========================================================================
    // Constructor
    // ========================================================================

    /**
     Instantiates a new definition.
    
     @param   version      The identifier for this exact version
                           of retype field definitions
     @param   mofm         the collections making up the definitions,
                           stored as a dictionary of dictionaries
    
     @throws  NullPointerException
         if <code>version</code> is <code>null</code>,
         or if <code>mofm</code> is <code>null</code>
     */
    public ReFldDefsImpl(final String version,
                         final Map<MessageDomainID, Map<MessageTypeID, RetypeFieldCollection>> mofm)
    {
        if (version == null)
            throw new NullPointerException("version");
        if (mofm == null)
            throw new NullPointerException("Map of Map");

        versionID  = version;
        // The map is kept by reference, so lookups reflect any later change to it or to its inner
        // maps.
        mapOfMaps  = mofm;

    } // constructor


    // ========================================================================
    // Methods from RetypeFieldDefinitions
    // ========================================================================

    public final String getVersionID()
    {
        return versionID;
    }

    
    public final RetypeFieldCollection getFields(final String msgdom,
                                                 final String msgtype)
    {
        // Names are converted to IDs through ModelBuilder.ID, so this lookup uses the same keys
        // the parser stored.
        final MessageDomainID mdid = ModelBuilder.ID.getMessageDomainID(msgdom);
        final MessageTypeID   mtid = ModelBuilder.ID.getMessageTypeID(msgtype);
        return getFieldCollection(mdid, mtid);
    }


    /**
     * Both overloads go through getFieldCollection, so a subclass overriding it changes both.
     */
    public final RetypeFieldCollection getFields(final MessageDomainID mdid,
                                                 final MessageTypeID mtid)
    {
        return getFieldCollection(mdid, mtid);
    }


    // ========================================================================
    // Lookup methods for derived classes
    // ========================================================================

    /**
     Attempts to find a collection for the given IDs.

     @param   mdid         the message domain ID of the desired collection
     @param   mtid         the message type ID of the desired collection
    
     @return  the matching collection, or <code>null</code>
     */
    protected RetypeFieldCollection getFieldCollection(final MessageDomainID mdid,
                                                       final MessageTypeID mtid)
    {
        final Map<MessageTypeID, RetypeFieldCollection> m = mapOfMaps.get(mdid);
        // An unknown domain and an unknown type both give null, which callers must treat as "no
        // retype fields".
        if (m == null)
            return null;
        return m.get(mtid);
    }


    // ========================================================================
    // Overridden methods from Object
    // ========================================================================

    /**
     Provides a human-readable identification of the definitions
     for debugging and logging.
     */
    @Override
    public final String toString() {
    
        final StringBuilder sb = new StringBuilder(120);
        String cn = getClass().getName();
        cn = cn.substring(cn.lastIndexOf(".")+1);
        sb.append(cn).append('[').append(versionID).append(']');

        // Only domain names are listed, in the map's iteration order. After the name and version,
        // two domains A and B give "(A,B)", and an empty map gives "()".
        sb.append('(');
        for (MessageDomainID mdid : mapOfMaps.keySet())
            sb.append(mdid.getName()).append(',');

        // When nothing was appended, the last character is '(' and is left in place.
        if (sb.charAt(sb.length()-1) == ',')// strip trailing separator
            sb.setLength(sb.length()-1);
        sb.append(')');
        return sb.toString();
    
    } // toString

}
