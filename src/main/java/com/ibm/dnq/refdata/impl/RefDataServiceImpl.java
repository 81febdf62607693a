/*
 * Serves reference-data lookups by delegating to BIService, CUService and CTService, handing each
 * the DataSource and schema name that init resolved. init must run first: it reads the
 * "datasource" and "schema" config values, resolves both through JNDI and caches the three service
 * references. Until then the service fields are null, and every lookup returns null without
 * querying anything. Each lookup turns a RefDataException into a DnqException carrying a
 * RefDataMessages constant, logs it and rethrows it. Only getBankAddress does work of its own,
 * splitting a combined BIC/branch string into its parts.
 */
package com.ibm.dnq.refdata.impl;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.refdata.BIService;
import com.ibm.dnp.refdata.BankAddress;
import com.ibm.dnp.refdata.CTService;
import com.ibm.dnp.refdata.CUService;
import com.ibm.dnp.refdata.impl.RefDataException;
import com.ibm.dnp.util.services.AbstractPermService;
import com.ibm.dnq.refdata.RefDataService;
import com.ibm.dnq.util.DnqException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class RefDataServiceImpl extends AbstractPermService implements RefDataService {
	
	/* initialise constants */
	private static final String CLS = RefDataServiceImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLS);
	private static final String MTHini = "init";
	/**
	 * This method name is logged for all five bank-address methods, including the list lookups.
	 */
	private static final String MTHgba = "getBankAddress";
	private static final String MTHgcf = "getCurrencyFractions";
	private static final String MTHgcstr = "getCountryAsString";

	/** Name for database/datasource table parameter. */
	public static final String PARAM_DATABASE_NAME = "datasource";

	/** Name for database schema parameter. */
	public static final String PARAM_DATABASE_SCHEMA = "schema";

	/**
	 * Both are set only by init and are passed unchanged on every service call.
	 */
	private DataSource dataSource = null;
	private String schemaName = null;
	
	/**
	 * If one of these is null, its methods return null instead of failing.
	 */
	protected BIService bi_service;
	protected CUService cu_service;
	protected CTService ct_service;
	
	
	/**
	 * Initializes the RefDataService. Obtains direct references to
	 * other services to avoid using the service registry at runtime.
	 * 
	 * @throws LocException
	 */
	public void init() throws LocException {
		final String MTH = MTHini;
		LOGGER.entering(CLS, MTH);

		// Database (table) name
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		String dataSourceLookupStr = (String) this.service_config.get( PARAM_DATABASE_NAME );
		// Trimming first means a whitespace-only value is rejected just like a missing one.
		if (dataSourceLookupStr != null) {
			dataSourceLookupStr = dataSourceLookupStr.trim();
		}
		
		if ( (dataSourceLookupStr == null) || (dataSourceLookupStr.length() < 1) ) {
			DnqException dx = new DnqException( RefDataMessages.DATASOURCE_NOT_FOUND_IN_CONFIG_0 );
			LogUtil.log( LOGGER, CLS, MTHini, dx );
			throw dx;
		}
		
		// Database schema
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		String schemaLookupStr = (String) this.service_config.get( PARAM_DATABASE_SCHEMA );
		if (schemaLookupStr != null) {
			schemaLookupStr = schemaLookupStr.trim();
		}
		
		if ( (schemaLookupStr == null) || (schemaLookupStr.length() < 1) ) {
			DnqException dx = new DnqException( RefDataMessages.SCHEMA_NOT_FOUND_IN_CONFIG_0 );
			LogUtil.log( LOGGER, CLS, MTHini, dx );
			throw dx;
		}

		
		// JNDI lookup
		// - - - - - - - - - - - - - - - - - - - - - - - - - - - -
		String jndiname = "<InitialContext>";
		// jndiname always holds the name of the lookup in progress, so the error message names the
		// step that failed.
		try {
			InitialContext ctxt = new InitialContext();
			
			jndiname = dataSourceLookupStr;
			this.dataSource = (DataSource) ctxt.lookup( jndiname );
			
			
			jndiname = schemaLookupStr;
			// The schema config value is itself a JNDI name, and the schema string is the object
			// bound under it.
			this.schemaName = (String) ctxt.lookup( jndiname );
		}
		catch (NamingException e) {
			DnqException e1 = new DnqException( RefDataMessages.JNDI_LOOKUP_FAILED_1, new Object[] {jndiname}, e );
			LogUtil.log( LOGGER, CLS, MTHini, e1 );
			throw e1;
		}
		
		
		// Service references obtained once at init
		bi_service = (BIService) this.service_registry.getService( BIService.class );
		cu_service = (CUService) this.service_registry.getService( CUService.class );
		ct_service = (CTService) this.service_registry.getService( CTService.class );
		
		LOGGER.exiting(CLS, MTH);
	} // init
	
	/**
	 * Each expdata entry is trimmed and parsed as an integer. Entries that are not numbers, such
	 * as an empty line, are skipped through the NumberFormatException catch. Example:
	 * "ABCDEFGH123" has length 11, so with expdata "8\n11\n" only "11" matches, giving bic
	 * "ABCDEFGH" and branch "123". A length-8 input instead gets branch "XXX".
	 */
	public BankAddress getBankAddress(String bicBranch, String expdata) throws LocException {
		BankAddress bankA = null;
		String[] expdataA;
		expdataA = expdata.split("\n");
		boolean requestBankA = false;
		String bic = "";
		String branch = "";
			
		for (int i=0; i < expdataA.length; i++) {
			try {
				if (Integer.parseInt(expdataA[i].trim()) == bicBranch.length()) {
					requestBankA = true;
					
					switch (Integer.parseInt(expdataA[i].trim())) {
						case 8:
							// bicBranch is the BIC8 of the client
							bic = bicBranch;
							branch = "XXX";
							break;
						case 11: 
							// The first 8 characters of bicBranch
							// are the BIC of the client followed by the 3 character
							// branch
							bic = bicBranch.substring(0,8);
							branch = bicBranch.substring(8,11);
							break;    
						// Example: "ABCDEFGHX123" yields bic "ABCDEFGH" and branch "123". The
						// character at index 8 is dropped.
						case 12: // The first 8 characters of bicBranch are the BIC of the client;
							// the branch is the 3 characters after the 9th
							bic = bicBranch.substring(0, 8);
							branch = bicBranch.substring(9,12);
							break;
						// A listed length that matches the input but is not 8, 11 or 12 cancels
						// the request.
						default:
							requestBankA = false;
							break;
					}
				}
			} catch (NumberFormatException nfe) {
				// no action;
			}
		}
		
		try {
			// The service is called only if some expdata entry equals the input length. If none
			// matches, the method returns null without querying.
			if (requestBankA && bi_service != null) {
				bankA = bi_service.getBankAddressBB(bic, branch, dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.BI_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgba, dx);
			throw(dx);
		}
		
		return bankA;
	}
	
	/**
	 * The BIC and branch are passed as given, with no length checks or splitting.
	 */
	public BankAddress getBankAddressBB(String bic, String branch) throws LocException {
		BankAddress bankA = null;
		
		try {
			if (bi_service != null) {
				bankA = bi_service.getBankAddressBB(bic, branch, dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.BI_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgba, dx);
			throw(dx);
		}
		
		return bankA;
	}
	
	public ArrayList<BankAddress> getBankAddressListBp(String bicPattern) throws LocException {
		ArrayList<BankAddress> bankAList = null;
		
		try {
			if (bi_service != null) {
				// The cast means the service must return an ArrayList here. The same holds for the
				// other list methods.
				bankAList = (ArrayList<BankAddress>) bi_service.getBankAddressListBp(bicPattern, dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.BI_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgba, dx);
			throw(dx);
		}
		
		return bankAList;
	}
	
	public ArrayList<BankAddress> getBankAddressListBBp(String bic, String branchPattern) throws LocException {
		ArrayList<BankAddress> bankAList = null;
		
		try {
			if (bi_service != null) {
				bankAList = (ArrayList<BankAddress>) bi_service.getBankAddressListBBp(bic, branchPattern, dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.BI_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgba, dx);
			throw(dx);
		}
		
		return bankAList;
	}

	public ArrayList<BankAddress> getBankAddressListBpB(String bicPattern,
			String branch) throws LocException {
		ArrayList<BankAddress> bankAList = null;
		
		try {
			if (bi_service != null) {
				bankAList = (ArrayList<BankAddress>) bi_service.getBankAddressListBpB(bicPattern, branch, dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.BI_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgba, dx);
			throw(dx);
		}
		
		return bankAList;
	}
	
	/**
	 * The cast means CUService must return a HashMap. The method returns null if cu_service is
	 * null.
	 */
	public Map<String, Integer> getCurrencyFractions() throws LocException {
		HashMap<String, Integer> curMap = null;
		
		try {
			if (cu_service != null) {
				curMap = (HashMap<String, Integer>) cu_service.getCurrencyFractions(dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.CU_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgcf, dx);
			throw(dx);
		}
		
		return curMap;
	}
	
	public Collection<String> getCountryAsString() throws LocException {
		ArrayList<String> ctyAList = null;
		
		try {
			if (ct_service != null) {
				// The cast means CTService must return an ArrayList of country IDs. The method
				// returns null if ct_service is null.
				ctyAList = (ArrayList<String>) ct_service.getCountryAsString(dataSource, schemaName);
			}
		} catch (RefDataException rde) {
			DnqException dx = new DnqException(RefDataMessages.CT_SERVICE_FAILED_0, rde);
			LogUtil.log(LOGGER, CLS, MTHgcstr, dx);
			throw(dx);
		}
		
		return ctyAList;
	}

}
