package com.ibm.dnq.queue.impl;

import java.util.Objects;

import com.ibm.dnq.queue.util.jdbc.SqlTemplate;

/**
 * Base class giving access to the basic implementation of the DnqQueue database.
 */
public class DBBasicDao {
	
	/**
	 * Indicates the copyright owner of derived work.
	 */
	private static final String COPYRIGHT = "Licensed materials - Property of Example Corp, 5655-FIN, 5724-D96, (C) Copyright Example Corp. 2002, 2009   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  
  
	
	
	
	
	/**
	 * Both fields are final and checked in the constructor, so they are never null once a Dao
	 * exists.
	 */
	protected final DataBaseInfo data_base_info;
	protected final QcLiveUserIdent user_identity;
	
	
	
	/**
	 * Creates a Dao operating on the given data-base-info for the given user.
	 * Both arguments must be not null, they are enforced by using Objects#requireNonNull(Object).<br>
	 * @param dbi is the object which this Dao should operate on.
	 * @param luid is the user reference for all kind of updates this Dao is creating.
	 * @throws NullPointerException iff {@code dbi} or {@code luid} are <code>null</code>.
	 */
	protected DBBasicDao(DataBaseInfo dbi, QcLiveUserIdent luid) {
		// Both checks run before any field is assigned, so a null argument fails construction
		// without leaving a partly set Dao.
		Objects.requireNonNull(dbi);
        Objects.requireNonNull(luid);
		data_base_info	= dbi;
		user_identity	= luid;
	}
	
	
	/**
	 * Creates a new Dao sharing the data-base-info and user-identity of the given one.<br>
	 * @param dao is the Dao we use the data-base-info and user-identity from; not <code>null</code>.
	 * @throws NullPointerException iff {@code dao} is <code>null</code>.
	 */
	protected DBBasicDao(DBBasicDao dao) {
		// A null dao fails with a NullPointerException on this call, before the other constructor
		// runs.
		this(dao.getDataBaseInfo(), dao.getCurrentUser());
	}
	
	

	
	/**
	 * @return a new created {@link SqlTemplate} on current DataSource.
	 */
	protected SqlTemplate createSqlTemplate() {
		// Each call builds a new template and reads the data source at call time, so templates are
		// never shared between callers.
		return new SqlTemplate(data_base_info.getDataSource());
	}
	
	/**
	 * 
	 * @return Returns the {@link DataBaseInfo} for this object; is not <code>null</code>.
	 */
    public final DataBaseInfo getDataBaseInfo() {
        return data_base_info;
    }

    /**
     * 
     * @return Returns the {@link QcLiveUserIdent} for read; not <code>null</code>.
     */
    public final QcLiveUserIdent getCurrentUser() {
        return user_identity;
    }
	
}
