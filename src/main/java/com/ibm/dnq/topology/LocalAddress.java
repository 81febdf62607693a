package com.ibm.dnq.topology;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressMO;

/**
 * Local Address between DNQ and MER
 * 
 */
public interface LocalAddress extends MessageAddressMO {
	AddressFormat getAddressFormat();
	/**
	 * Never null for LocalAddressImpl, whose constructor rejects a null key; COMPARATOR orders by
	 * it.
	 */
	String getKey();
	String getDisplayName();
}
