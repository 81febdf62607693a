package com.ibm.dnq.sdf;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Support the processing of single and multiple record delimiters.
 * <br> The user can specify multiple delimiter character strings. In these case, 
 * each delimiter can be unique and/ or delimiter characters can repeat. 
 * <br> This implementation is based on the following principles:
 * <ul>
 * <li>Once a delimiter character has been received and matches one of the defined
 *     delimiters, this candidate becomes the active set, the only permissible one 
 *     for the current record.
 * <li>A delimiter character of the active set is accepted only once per record.
 * <li>Once the record has been processed, reset() clears the used flags of the active set.
 * </ul>
 */
public class RecordDelimiter { 
	
	private static final String CLS = RecordDelimiter.class.getName();
	/** The local logger */
	private static final Logger LOGGER = Logger.getLogger(CLS);
	private static final String CSTR_EMPTY_SET = "EmptySet";
	
	private List<DelimiterChar> activeSet = null;
	private ArrayList<ArrayList<DelimiterChar>> candidates = new ArrayList<ArrayList<DelimiterChar>>();
	
	private boolean fRequired = true;
	
	/**
	 * Construct a delimiter object from an array of delimiter strings.
	 * <p>
	 * Each string becomes one candidate set; its characters are applied one character at a time.
	 * Without delimiters no delimiter is required.
	 * @param ordered if false, the first candidate becomes the active set immediately
	 * @param delimiters
	 */
	public RecordDelimiter(boolean ordered, String... delimiters) {

		TraceHelper.traceEntry(LOGGER, CLS, ordered);
		activeSet = null;
		if (delimiters.length > 0) {
			ArrayList<DelimiterChar> dLocal = null;
			for (String tmp : delimiters) {
				dLocal = new ArrayList<DelimiterChar>();
				for (int i=0; i<tmp.length(); i++) {
					dLocal.add(new DelimiterChar(tmp.charAt(i)));
				}
				candidates.add(dLocal);
				// When not ordered, the first delimiter string is active from the start. The other
				// candidates are then never chosen, because the selection in isValidDelimiter only
				// runs while no set is active.
				if (!ordered && activeSet == null)
					activeSet = dLocal;
			}
			if (candidates.size() > 0)
				LOGGER.finest(candidates.toString());
		} else {
			LOGGER.finest(CSTR_EMPTY_SET);
			// With no delimiter strings, isValidDelimiter always returns false and isRequired
			// never returns true.
			this.fRequired = false;
		}
	}
	
	
	/**
	 * Check a single character against the delimiters.
	 * 
	 * @param c
	 * @return true if c matches a not yet used character of the active set.
	 *         If no set is active yet, a candidate containing c becomes the active set.
	 */
	public boolean isValidDelimiter(char c) {
		
		boolean valid = false;
		TraceHelper.traceEntry(LOGGER, CLS, c);
		if (fRequired) {
			if (activeSet == null && !candidates.isEmpty()) {
				// No set active yet: pick a candidate containing c
				for (ArrayList<DelimiterChar> ls : candidates) {
					for (DelimiterChar dc : ls) 
						if (activeSet == null && dc.getchar() == c) {
							activeSet = ls;
							break;
						}
				}		
			}
			
			// c is rejected if it is not in the active set or was already accepted for the current
			// record.
			if (activeSet != null) {	
				// Set is active
				for (DelimiterChar dc : activeSet) {
					if (dc.getchar() == c && !dc.isUsed())  {
						dc.setUsed();
						valid = true;
						break;
					}
				}
			}
		} 
		return valid;
	}

	
	/**
	 * Clear the used flags of the active set.
	 */
	public void reset() {
		TraceHelper.traceEntry(LOGGER, CLS);
		// The chosen set stays active after reset. Only the used flags are cleared, so the next
		// record accepts the same characters again.
		if (activeSet != null)
			for (DelimiterChar dc : activeSet)
				dc.clearUsed();
	}
	
	/**
	 * @param i
	 * @return whether a delimiter is required; always false if i is not positive
	 */
	public boolean isRequired(int i) {
		boolean required = false;
		if (i > 0)
			required = fRequired;
		TraceHelper.traceExit(LOGGER, CLS, required);
		return required;
	}
	
	
	/**
	 * Describe the object.
	 */
	@Override
	public String toString() {
		StringBuilder lString = new StringBuilder();
		lString.append("RecordDelimiter {");
		for (ArrayList<DelimiterChar> list : candidates) {
			for (DelimiterChar tmp : list)
				lString.append("<0x").append(Util.getHex(new byte[]{tmp.getbyte()})).append(">");
		}
		lString.append("} Activeset=");
		if (activeSet != null)  
			lString.append(true);
		else 
			lString.append(false);
		return lString.toString();
	}
	
	
	/**
	 * return the value of the byte array
	 * @return byte[]
	 */
	public byte[] valueOf() {
	
		// Returns null when no set is active and the candidates hold no characters.
		byte[] bReturn = null;
		int iLen = 0;
		int iCount = 0; 
		if (activeSet != null) {
			bReturn = new byte[activeSet.size()];
			for (DelimiterChar dc : activeSet)
				bReturn[iCount++] = dc.getbyte(); 
		} else {
			// return all candidates
			for (ArrayList<DelimiterChar> ls : candidates)
				iLen += ls.size();
			if (iLen > 0) {
				bReturn = new byte[iLen];
				// iLen changes here from the total size to the write index. Example: with
				// candidates "AB" and "C" and none active, the result is the three bytes A, B, C.
				iLen = 0;
				for (ArrayList<DelimiterChar> ls : candidates) {
					for (DelimiterChar dc : ls) 
						bReturn[iLen++] = dc.getbyte();
				}
			}
		}
		return bReturn;
	}   
   
   
}
