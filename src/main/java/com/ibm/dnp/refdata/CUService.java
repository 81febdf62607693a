package com.ibm.dnp.refdata;

import com.ibm.dnp.refdata.impl.RefDataException;
import com.ibm.dnp.util.services.PermanentService;

import java.util.Map;

import javax.sql.DataSource;

/**
 * Currency lookups in the reference tables of the given data source and schema.
 */
public interface CUService extends PermanentService {

	/** Currency code to number of fraction digits. */
	Map<String, Integer> getCurrencyFractions(DataSource ds, String schema) throws RefDataException;
}
