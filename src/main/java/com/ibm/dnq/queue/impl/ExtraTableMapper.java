package com.ibm.dnq.queue.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraTableMapper {

	/**
	 * By default each real table maps to its own enum name as its only domain, for example
	 * DNIFUNDS to ["DNIFUNDS"].
	 */
	protected final EnumMap<ExtraTable, List<String>> table2domain = new EnumMap<ExtraTable, List<String>>(ExtraTable.class);

	protected final Map<String,ExtraTable> domain2table = new HashMap<String,ExtraTable>();

	/**
	 * Contains predefined tables only, NO config driven extra FIN tables
	 */
	public ExtraTableMapper() {
		for (ExtraTable table : ExtraTable.values()) {
			if (!table.isNone()) {
				table2domain.put(table, Collections.singletonList(table.name()));
				domain2table.put(table.name(), table);
			}
		}
	}

	/**
	 * Uses the extra FIN table for configured extra fin msgdomains
	 * 
	 * @param extrafin the msg domains that will be stored into 'ExtraTable.DNIFIN'
	 */
	public ExtraTableMapper(final List<String> extrafin) {
		// The defaults are loaded first so configured domains can be checked against the
		// predefined names.
		this();

		if (extrafin == null || extrafin.isEmpty()) {
			return;
		}

		// first collect extra fins...
		final List<String> findomlist = new ArrayList<String>(1 + extrafin.size());
		// DNIFIN keeps its own name first; for example ["X","Y"] yields DNIFIN to
		// ["DNIFIN","X","Y"], and X and Y each map to DNIFIN.
		findomlist.add(ExtraTable.DNIFIN.name());

		for (final String domain : extrafin) {
			// Null and empty names are skipped; a duplicate or a predefined table name throws
			// IllegalArgumentException.
			if (domain != null && domain.length() >= 1) {
				if (domain2table.containsKey(domain)) {
					throw new IllegalArgumentException(domain);
				}
				domain2table.put(domain, ExtraTable.DNIFIN);
				findomlist.add(domain);
			}
		}

		// ...then replace list
		table2domain.put(ExtraTable.DNIFIN, findomlist);
	}

	/**
	 * @param table the extra table
	 * @return The List of msgdomain names that the table takes, <br/> 
	 * null if the table=none|null
	 */
	public List<String> getDomains(final ExtraTable table) {
		if (table == null || table.isNone()) {
			return null;
		}
		final List<String> result = table2domain.get(table);
		// Every real table has at least one domain after construction, so an empty or missing list
		// means inconsistent state.
		if (result == null || result.isEmpty()) {
			throw new IllegalStateException(table.name() + '=' + result);
		}
		return result;
	}
	
	/**
	 * @param table the extra table
	 * @return the single msgdomain name that the table takes, <br/> 
	 *     null if none or multiple domains, <br/> 
	 *     null if the table=none|null
	 */
	public String getDomain(final ExtraTable table) {
		if (table == null || table.isNone()) {
			return null;
		}
		String result = null; 		
		List<String> lod = table2domain.get(table);
		// DNIFIN configured with extra domains has several, so it yields null here.
		if (lod != null && lod.size()==1) {
			result = lod.get(0);
		}
		return result;
	}

	/**
	 * @param msgdom the msg domain
	 * @return the matching extra table or {@link ExtraTable#none none}
	 */
	public ExtraTable getTable(final String msgdom) {
		// Unknown and null domains map to none, never to null.
		ExtraTable result = domain2table.get(msgdom);
		if (result == null) {
			result = ExtraTable.none;
		}
		return result;
	}

	/**
	 * Implements msgdomain matching using multiple tables
	 * 
	 * @param sb     will be appended
	 * @param match  do search matching domains (i.e. result contains tables' domains), 
	 *               otherwise do search non-matching domains 
	 *               (i.e. result is not in tables' domains)
	 * @param tables <em>non-null</em>
	 */
	public void addSqlCondition(final StringBuilder sb, final boolean match, final ExtraTable... tables) {
		// Only the first element is checked here; the loop below checks the rest. An empty array
		// throws ArrayIndexOutOfBoundsException.
		if (tables[0] == null) {
			throw new NullPointerException("ExtraTable...");
		}
		if (tables[0].isNone()) {
			throw new IllegalArgumentException("ExtraTable.none");
		}

		// A single table with a single domain yields "='DNIFUNDS' "; otherwise a list such as "
		// not in('DNIFIN','X')".
		final boolean single = tables.length == 1 && table2domain.get(tables[0]).size() == 1;
		if (single) {
			if (match) {
				sb.append('=');
			} else {
				sb.append("<>");
			}
			sb.append('\'').append(table2domain.get(tables[0]).get(0)).append("' ");
		} else {
			if (!match) {
				sb.append(" not");
			}
			sb.append(" in(");

			for (ExtraTable et : tables) {
				if (et == null) {
					throw new NullPointerException("ExtraTable...");
				}
				if (et.isNone()) {
					throw new IllegalArgumentException("ExtraTable.none");
				}
				for (String mdname : table2domain.get(et)) {
					sb.append('\'').append(mdname).append("',");
				}
			}
			// Drops the trailing comma after the last quoted domain.
			sb.setLength(sb.length() - 1);
			sb.append(')');
		}
	}

	@Override
	public String toString() {
		String cn = getClass().getName();
		// Keeps the simple class name, giving for example "ExtraTableMapper{DNIFIN=DNIFIN, ...}"
		// in HashMap order.
		cn = cn.substring(cn.lastIndexOf('.') + 1);
		final StringBuilder sb = new StringBuilder(132);
		sb.append(cn).append(domain2table);
		return sb.toString();
	}
}
