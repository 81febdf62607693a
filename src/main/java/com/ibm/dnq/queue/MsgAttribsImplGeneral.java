package com.ibm.dnq.queue;

import com.ibm.dnp.util.model.MessageAddressID;
import com.ibm.dnp.util.model.MessageDirection;

/** Implementation of the DSA message service interface <i>MsgAttribsGeneral</i>.
 * All attributes are set/set-able at construction time.
 * No validation/check of the values is performed.
 */
public class MsgAttribsImplGeneral implements MsgAttribsGeneral
{
	// fields ----------------------------------------------------------------

	protected MessageAddressID   localAddressID;
	protected MessageAddressID   remoteAddressID;
	protected MessageDirection   direction;
	/**
	 * A Boolean rather than a boolean, so there are three states. Null means not set and is left
	 * out of toString, while false is still printed.
	 */
	protected Boolean            posDup;


	// constructors ----------------------------------------------------------

	/** Constructor setting all attributes to {@code null}.
	 */
	public MsgAttribsImplGeneral()
	{
		// nothing to do
	}

	/** Constructor setting all four given attributes to the given values.
	 */
	public MsgAttribsImplGeneral
		(MessageAddressID  localAddressID,
		 MessageAddressID  remoteAddressID,
		 MessageDirection  direction,
		 Boolean           posDup)
	{
		// Each argument is stored as given, null included, with no checks between the values.
		this.localAddressID  = localAddressID;
		this.remoteAddressID = remoteAddressID;
		this.direction       = direction;
		this.posDup          = posDup;
	}

	/** Constructor setting all attributes to the values of the given instance.
	 * @throws java.lang.NullPointerException if {@code that} is {@code null}
	 */
	public MsgAttribsImplGeneral
		(MsgAttribsGeneral that)
	{
		// all attributes are nullable and cannot be immutable -> no copy-check
		if (that == null)
			throw new NullPointerException("MsgAttribsGeneral");

		this.localAddressID  = that.getLocalAddressID();
		this.remoteAddressID = that.getRemoteAddressID();
		this.direction       = that.getDirection();
		// Nothing is cloned; the address IDs and direction are shared with whatever the source
		// getters return.
		this.posDup          = that.getPossibleDuplicate();
	}


	// implemented/overridden methods of MsgAttribsGeneral -------------------

	@Override public MessageAddressID getLocalAddressID()
	{
		// These getters are not final and return the stored references directly.
		return localAddressID;
	}

	@Override public MessageAddressID getRemoteAddressID()
	{
		return remoteAddressID;
	}

	@Override public MessageDirection getDirection()
	{
		return direction;
	}

	@Override public Boolean getPossibleDuplicate()
	{
		return posDup;
	}


	// overridden methods (except of interface) ------------------------------

	/** Returns a string containing all non-{@code null} attributes of this
	 * instance.
	 */
	@Override public String toString()
	{
		StringBuilder sb = new StringBuilder(200);
		sb.append(getClass().getName()).append('[');
		if (localAddressID != null) {
			sb.append("localAddressID=").append(localAddressID).append(',');
		}
		if (remoteAddressID != null) {
			sb.append("remoteAddressID=").append(remoteAddressID).append(',');
		}
		if (direction != null) {
			sb.append("direction=").append(direction).append(',');
		}
		if (posDup != null) {
			sb.append("posDup=").append(posDup).append(',');
		}
		// Removes the trailing comma, e.g. "<class name>[direction=X,posDup=false]". With all four
		// null, the result is "<class name>[]".
		if (sb.charAt(sb.length()-1) == ',') {
			sb.setLength(sb.length()-1);
		}
		sb.append(']');
		return sb.toString();
	}

}
