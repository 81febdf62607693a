package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnq.security.MessageAddressSecFilter;

/** 
 * Provides an interface for all MessageAddresses we want to become part 
 * of our internal security system.<br>
 * These are the local addresses besides the queues.
 */
public interface LocalAddress extends MessageAddressSecFilter.LocalAddressMOl
{
    /** @return the unique ID of this message address.*/
    public MessageAddressID getID();

    /** 
     * @return the address format in which this address need to be routed.
     */
    public AddressFormat getAddressFormat();

    /**
     * Key used to reference this local address.
     */
    public String getKey();

    /**
     * The display name of this local address.
     */
    public String getDisplayName();
}
