package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;

/**
 A complete collection of retype field definitions, identified
 by a version identifier.<br>
 Implementations may be threadsafe or not.
 */
public interface RetypeFieldDefinitions
{
    /**
     Obtains the version identifier of these definitions.
     <p>
     In the current implementation, the version identifier is either
     the one given in the definitions resource, or the resource
     location from which the definitions came.
     </p>

     @return  the version identifier for these definitions,
              never <code>null</code>
     */
    String getVersionID();


    /**
     Attempts to find a collection of fields for the given IDs.

     @param   msgdom       the message domain ID identifying the collection
     @param   msgtype      the message type ID identifying the collection
    
     @return  the matching collection, or <code>null</code>
     */
    RetypeFieldCollection getFields(MessageDomainID msgdom,
                                    MessageTypeID msgtype);


    /**
     Attempts to find a collection of fields for the given names.

     @param   msgdom       the message domain name identifying the collection
     @param   msgtype      the message type name identifying the collection
    
     @return  the matching collection, or <code>null</code>
     */
    RetypeFieldCollection getFields(String msgdom, String msgtype);


}
