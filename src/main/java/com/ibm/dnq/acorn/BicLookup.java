package com.ibm.dnq.acorn;

import java.util.List;

/**
 * Callback for looking up a BIC in an external database.
 *
 */
public interface BicLookup {

	/**
	 * Prepare details for a BIC. This method may return {@code null}
	 * if there is nothing to present for the BIC.
	 * @param bic The BIC to be looked up.
	 * @return List of formatted text lines presented for this BIC, or {@code null} if the BIC 
	 * is not reported in the output.
	 * 
	 * @see Renderer#setBicLookup(BicLookup)
	 */
	List<String> getBicInfo(String bic, String region);
}
