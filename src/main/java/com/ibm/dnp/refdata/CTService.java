package com.ibm.dnp.refdata;

import com.ibm.dnp.refdata.impl.RefDataException;
import com.ibm.dnp.util.services.PermanentService;

import java.util.Collection;

import javax.sql.DataSource;

/**
 * Country lookups in the reference tables of the given data source and schema.
 */
public interface CTService extends PermanentService {

	/** The 2-character country codes. */
	Collection<String> getCountryAsString(DataSource ds, String schema) throws RefDataException;
}
