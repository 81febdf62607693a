package com.ibm.dnq.acorn;

import java.util.List;

/**
 * Specification of what is needed to create output.
 *
 * @see #getAboutKeys(OutputSection)
 * @see AboutKey
 */
public interface OutputSpec {

	/**
	 * Get the list of sections used for output, in rendering order.
	 * To be valid this list must not contain {@code null}s.<br>
	 * Note that duplicates are <b>not</b> prohibited.
	 * @return A list (or {@code null} if no list was set). Retrieved elements should be treated 
	 * as read-only.
	 */
	public List<OutputSection> getSections();
	
	/**
	 * Get the list of Keys for a given section.<br>
	 * Key lists are only supported for about-based sections {@link OutputSection#isAboutBased()}.
	 * @param section Section for which the keys are requested.
	 * @return A list of the keys. To be valid, keys may not be {@code null}.
	 * Retrieved elements should be treated as read-only.
	 */
	public List<AboutKey> getAboutKeys(OutputSection section);
}
