package com.ibm.dnq.acorn;

import java.util.EnumMap;
import java.util.List;

/**
 * Simple implementation of {@link OutputSpec}.
 */
public class OutputSpecImpl implements OutputSpec {
	/** List of Sections to render */
	protected List<OutputSection> specSections;
	/** Map for About Sections */
	protected EnumMap<OutputSection,List<AboutKey>> specAboutMap;
	
	/** Constructor, taking the list of Sections to render as a parameter.
	 * @param sections List of Sections to render {@link #setSections(List)} */
	public OutputSpecImpl(List<OutputSection> sections) {
		// The map exists before setSections runs, so getAboutKeys never sees a null map.
		this.specAboutMap = new EnumMap<OutputSection, List<AboutKey>>(OutputSection.class);
		setSections(sections);
	}

	// Property Get & Set
	@Override
	public List<OutputSection> getSections() {
		return this.specSections;
	}
	/** Set the list of sections to be returned.
	 * No checks are performed at this point! 
	 * @param sections List of sections that will overwrite the current one. {@code null} fields are not validated */
	public void setSections(List<OutputSection> sections) {
		// Stored by reference, so later changes by the caller show through getSections.
		this.specSections = sections;
	}

	@Override
	public List<AboutKey> getAboutKeys(OutputSection section) {
		// Non-about sections always give null, which is why isValid asks only about-based sections
		// for keys.
		if ((section == null) || !section.isAboutBased()) { //not an about based section, so maybe an error
			return null;
		} 
		return this.specAboutMap.get(section); 
	}
	/** Set the list of Keys present in an about-based section.<br>
	 * The keys are not validated.
	 * @param section OutputSection identifying which list is to be filled; only {@link OutputSection#isAboutBased() about based sections} are supported.
	 * @param keys Keys that will overwrite the current ones. {@code null} fields are not validated. <br>
	 */
	public void setAboutKeys(OutputSection section, List<AboutKey> keys) {
		if (section == null) {
			throw new NullPointerException("OutputSection");
		} else if (!section.isAboutBased()) {
			// Refused because getAboutKeys would never return a list stored for this section.
			throw new IllegalArgumentException("OutputSection." + section);
		}
		// Replaces any earlier list; a null list is stored as is and makes isValid fail if the
		// section is listed.
		this.specAboutMap.put(section, keys);
	}

	// property checks and combinations
	/** Utility Method performing basic validation of this spec.<br>
	 * @return Output of {@code isValid(this)} 
	 * @see #isValid(OutputSpec)
	 */
	public final boolean isValid() {
		return isValid(this);
	}
	/** Utility Method performing basic validation of passed spec.<br>
	 * conservative "true" criteria: {@code getSections() != null,} and all elements are {@code !=null },
	 * and every about-based section has a key list without {@code null}s.
	 * @param spec Spec to be validated: {@code null} fails immediately.
	 * @return {@code false} if any required entries are missing or any {@code null}'s are present 
	 */
	public static boolean isValid(OutputSpec spec) {
		if (spec == null) {
			return false;
		}
		List<OutputSection> sections = spec.getSections();
		if (sections == null) {
			return false;
		}
		// Duplicate sections are allowed and are simply checked again.
		for (OutputSection section : sections) {
			if (section == null) {
				return false;	// an undefined spec returns false 
			}
			// Sections that are not about-based need no key list.
			if (section.isAboutBased()) { // should have list
				List<AboutKey> keys = spec.getAboutKeys(section);
				if (keys == null) {
					return false;
				}
				for (AboutKey key : keys) {
					if (key == null) {
						return false;
					}
				}
			}
		}
		// An empty section list or an empty key list also passes.
		return true; // no counter-evidence
	}
}
