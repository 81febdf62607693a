package com.ibm.dnq.acorn;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Helper methods related to {@link OutputSpec}
 *
 * @see OutputSpec
 * @see OutputSpecImpl
 */
public final class OutputSpecHelper {
	/**
	 * Static helpers only, so no instances.
	 */
	private OutputSpecHelper() {
	}
	
	/** 
	 * Get a simple spec based on the sample default configuration.<br>
	 * You might want to replace any of these standard keys with your own before using the instance: <blockquote>
	 * - {@code Header} {{@link AboutKey#Queue}, {@link AboutKey#UserAction}, {@link AboutKey#MessageType}, {@link AboutKey#TimestampUTC}}<br>
	 * - {@code Context} {{@link AboutKey#OrgUnit}, {@link AboutKey#MessageID}, {@link AboutKey#ExternalMessageID}, {@link AboutKey#EntryRepairID}}<br>
	 * - {@code Info} {{@link AboutKey#LocalAddress}, {@link AboutKey#RemoteAddress}, {@link AboutKey#NetworkCode}, {@link AboutKey#NetworkString}, {@link AboutKey#UserComment}} </blockquote> 
	 * @return The new spec.
	 */
	public static OutputSpec getSampleSpec() {
		// EnumSet iterates in OutputSection declaration order, so the rendering order comes from
		// the enum, not from the argument order; duplicates cannot occur.
		OutputSpecImpl result = new OutputSpecImpl(new ArrayList<OutputSection>(EnumSet.of(
				OutputSection.Header,
				OutputSection.Context,
				OutputSection.ServiceInfo,
				OutputSection.Info,
				OutputSection.PayloadFormatted
				)));
		
		// Every about-based section in the list needs its own key list, or isValid fails.
		List<AboutKey> akl = new ArrayList<AboutKey>();		
		akl.add(AboutKey.Queue);
		akl.add(AboutKey.UserAction);
		akl.add(AboutKey.MessageType);
		akl.add(AboutKey.TimestampUTC);
		result.setAboutKeys(OutputSection.Header, akl);
		
		// A fresh list per section, since setAboutKeys stores the list reference itself.
		akl = new ArrayList<AboutKey>();
		akl.add(AboutKey.OrgUnit);
		akl.add(AboutKey.MessageID);
		akl.add(AboutKey.ExternalMessageID);
		akl.add(AboutKey.EntryRepairID);
		result.setAboutKeys(OutputSection.Context, akl);
		
		akl = new ArrayList<AboutKey>();
		akl.add(AboutKey.LocalAddress);
		akl.add(AboutKey.RemoteAddress);
		akl.add(AboutKey.NetworkCode);
		akl.add(AboutKey.NetworkString);
		akl.add(AboutKey.UserComment);
		result.setAboutKeys(OutputSection.Info, akl);
		
		if (!result.isValid()) {
			// we should never come here, but as we are a sample... just in case...
			throw new IllegalStateException("OutputSpecHelper.getSampleSpec");
		}
		return result;
	}
}
