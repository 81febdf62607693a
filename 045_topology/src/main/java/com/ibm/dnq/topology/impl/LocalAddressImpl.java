package com.ibm.dnq.topology.impl;

import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageAddressModelObject;
import com.ibm.dnq.topology.LocalAddress;

/**
 * Implementation of LocalAddress interface.
 * 
 */
public class LocalAddressImpl extends MessageAddressModelObject implements LocalAddress {

	//
	//---- Nested classes
	//
	
	public static class Comparator implements java.util.Comparator<LocalAddress> {

		/**
		 * Nulls sort first and two nulls compare equal; a null key from another implementation
		 * would throw NullPointerException.
		 */
		public int compare(LocalAddress la1, LocalAddress la2) {

			if ( la1 == la2 ) return 0;
			if ( null == la1 ) return -1;
			if ( null == la2 ) return 1;
			return la1.getKey().compareTo( la2.getKey() );
		}
	}
	
	public static Comparator COMPARATOR = new Comparator();


	//
	//---- Private members
	//
	
	private final AddressFormat addrFormat;
	private final String addrKey;	// lchan
	private final String dispName;
	
	
	//
	//---- Construction
	//
	
	/**
	 * Creates a new LocalAddress object.
	 * 
	 * @param id MessageAddressID object (This will serve as both the message address and parent)
	 * @param af Address format (see AddressFormat class)
	 * @param key Local channel address: usually the channel name,
	 *            but may be a use-dependent unique integer
	 * @param disp Display name (optional)
	 */
	public LocalAddressImpl(MessageAddressID id, AddressFormat af, String key, String disp) {
		super(id);
		if (key == null) {
			throw new NullPointerException("key");
		}
		addrFormat = af;
		addrKey = key;
		dispName = disp;
	}

	@Override
	public final AddressFormat getAddressFormat() {
		return addrFormat;
	}

	@Override
	public final String getKey() {
		return addrKey;
	}

	@Override
	public final String getDisplayName() {
		return dispName;
	}

	
	//--------
	//---- com.ibm.dnp.util.model.AbstractMO implementation
	//--------
	
	
	@Override
	protected void toString(StringBuilder sb) {
		// For this class the last '.' is at index 25, so the first 26 characters are removed.
		sb.delete(0, getClass().getName().lastIndexOf('.') + 1);
		// The builder must hold "::", or indexOf gives -1 and insert throws
		// StringIndexOutOfBoundsException.
		int dblcln = sb.indexOf("::");
		sb.insert(dblcln, '@');
		sb.insert(dblcln+1, addrKey);
		// Example: "X::Y" with key "ch1" becomes "X@ch1::Y", and dblcln moves from 1 to 5, the
		// first colon; the format then lands between the colons.
		dblcln += 1+addrKey.length();
		if ( null != addrFormat ) {
			sb.insert(dblcln+1, addrFormat);
		}
		if ( null != dispName ) {
			sb.append('/').append(dispName);
		}
	}
}
