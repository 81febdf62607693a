package com.ibm.dnq.mpres.retype;

import com.ibm.dnp.util.model.MessageDomainID;
import com.ibm.dnp.util.model.MessageTypeID;

import java.util.Collection;

/**
 A collection of retype fields definitions.
 Can be implemented as threadsafe or not.
 */
public interface RetypeFieldCollection
    extends Iterable<RetypeFieldSpec>
{
    /**
     Obtains the message domain ID for which fields are defined.

     @return  the message domain ID,
              never <code>null</code>
     */
    MessageDomainID getMessageDomainID();

    
    /**
     Obtains the message type ID for which fields are defined.

     @return  the message type ID,
              never <code>null</code>
     */
    MessageTypeID getMessageTypeID();

    
    /**
     Obtains the collection of field specs.
    
     @return  the field specs for this collection,
              never <code>null</code>
     */
    Collection<RetypeFieldSpec> getSpecs();


}
