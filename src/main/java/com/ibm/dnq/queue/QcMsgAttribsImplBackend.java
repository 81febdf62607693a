package com.ibm.dnq.queue;

import java.util.Date;

/** Implementation of the backend attributes of a message
 * ({@link QcMsgAttribsBackend}).
 */
public class QcMsgAttribsImplBackend implements QcMsgAttribsBackend
{
	// fields ---------------------------------------------------------------

	protected Date     storeTime;

	/**
	 * The four lock fields go together; only clearLock resets them as a group. The constructors
	 * store them as given without checking they agree.
	 */
	protected boolean  lockIsSet;
	protected Date     lockTime;
	protected String   lockUser;
	protected boolean  lockUserSelf;
	protected String   changingUser;
	protected boolean  changingUserSelf;

	protected String   description;

	protected String   boundarySpec;


	// constructors ---------------------------------------------------------

	/** Creates an object without setting the attributes.
	 * Each attribute has its default value.
	 */
	public QcMsgAttribsImplBackend()
	{
		// nothing to do
	}

	/** Creates an object, initializing all attributes according to the
	 * corresponding function parameter.
	 */
	public QcMsgAttribsImplBackend
		(Date     storeTime,
		 boolean  lockIsSet,
		 Date     lockTime,
		 String   lockUser,
		 boolean  lockUserSelf,
		 String   changingUser,
		 boolean  changingUserSelf,
		 String   description,
		 String   boundarySpec)
	{
		// Booleans are taken as given and references may be null. The class defaults are false and
		// null when the empty constructor is used.
		this.storeTime        = storeTime;
		this.lockIsSet        = lockIsSet;
		this.lockTime         = lockTime;
		this.lockUser         = lockUser;
		this.lockUserSelf     = lockUserSelf;
		this.changingUser     = changingUser;
		this.changingUserSelf = changingUserSelf;
		this.description      = description;
		this.boundarySpec     = boundarySpec;
	}

	/** (Shallow) copy constructor.
	 * @throws java.lang.NullPointerException if {@code that} is {@code null}
	 */
	public QcMsgAttribsImplBackend
		(QcMsgAttribsBackend that)
	{
		// The null check has to come first, since every following line calls a getter on that.
		if (that == null)
			throw new NullPointerException("QcMsgAttribsBackend");

		// no 'immutable' attributes here -> get() and copy are needed for all
		this.storeTime        = that.getStoreTime();
		// Lock and changing-user flags are copied by value; Dates and Strings are shared with the
		// source getters.
		this.lockIsSet        = that.isLocked();
		this.lockTime         = that.getLockTime();
		this.lockUser         = that.getLockUser();
		this.lockUserSelf     = that.isLockUserSelf();
		this.changingUser     = that.getLastChangingUser();
		this.changingUserSelf = that.isLastChangingUserSelf();
		this.description      = that.getDescription();
		this.boundarySpec     = that.getBoundarySpec();
	}


	// implemented methods of QcMsgAttribsBackend ---------------------------

	@Override public Date getStoreTime()
	{
		return storeTime;
	}

	@Override public boolean isLocked()
	{
		return lockIsSet;
	}

	/**
	 * Only the lock attributes are reset; changing user, description, store time and boundary spec
	 * stay as they are.
	 */
	public void clearLock()
	{
		// clear, i.e. none of the locking attributes has a value
		lockIsSet    = false;
		lockTime     = null;
		lockUser     = null;
		lockUserSelf = false;
	}

	@Override public Date getLockTime()
	{
		return lockTime;
	}

	@Override public String getLockUser()
	{
		return lockUser;
	}

	@Override public boolean isLockUserSelf()
	{
		return lockUserSelf;
	}

	@Override public String getLastChangingUser()
	{
		return changingUser;
	}

	@Override public boolean isLastChangingUserSelf()
	{
		return changingUserSelf;
	}

	@Override public String getDescription()
	{
		return description;
	}

	/** Set/modify the 'description' of this message.
	 */
	public void setDescription
		(String description)
	{
		// Null is accepted, which removes the description from toString.
		this.description = description;
	}

	@Override public String getBoundarySpec()
	{
		return boundarySpec;
	}


	// overridden methods of Object -----------------------------------------

	/** Returns a string containing all non-{@code null} attributes of this
	 * instance.
	 */
	@Override public String toString()
	{
		StringBuilder sb = new StringBuilder(300);
		sb.append(getClass().getName()).append('[');
		if (storeTime != null) {
			sb.append("storeTime=").append(storeTime).append(',');
		}
		// Lock state is printed as a bare flag with no '=', and only when set.
		if (lockIsSet)
			sb.append("locked,");
		if (lockTime != null) {
			sb.append("lockTime=").append(lockTime).append(',');
		}
		// The "self::" marker appears only when a lock user exists, e.g. "lockUser=self::U1".
		// lockUserSelf alone prints nothing.
		if (lockUser != null) {
			sb.append("lockUser=");
			if (lockUserSelf)
				sb.append("self::");
			sb.append(lockUser).append(',');
		}
		if (changingUser != null) {
			sb.append("changingUser=");
			if (changingUserSelf)
				sb.append("self::");
			sb.append(changingUser).append(',');
		}
		if (description != null) {
			sb.append("description=").append(description).append(',');
		}
		if (boundarySpec != null) {
			sb.append("boundarySpec=").append(boundarySpec).append(',');
		}
		// Removes the trailing comma. With no lock, all references null and neither flag printed,
		// the result is "<class name>[]".
		if (sb.charAt(sb.length()-1) == ',') {
			sb.setLength(sb.length()-1);
		}
		sb.append(']');
		return sb.toString();
	}

}	// class QcMsgAttribsImplBackend
