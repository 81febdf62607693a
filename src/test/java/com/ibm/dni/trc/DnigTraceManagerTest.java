/*
 * Checks that reconfiguring trace levels applies a component's level to every package registered
 * under it, with "tst" and "TST" treated as the same component, and that a level text the manager
 * does not recognise leaves that logger's level unset. It also checks that the reconfiguration
 * timestamp is kept and that a package registered later gets its component's current level.
 */
package com.ibm.dni.trc;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class DnigTraceManagerTest
{
	@Test
	public void reconfigureSetsTheLevelOfEachPackageOfAComponent()
	{
		DnigTraceManager mgr = DnigTraceManager.getInstance();
		mgr.registerPackage("test.trc.one", "tst");
		mgr.registerPackage("test.trc.two", "TST");
		mgr.registerPackage("test.trc.other", "OTH");
		Map<String, String> levels = new HashMap<String, String>();
		// "d" comes out as Level.FINEST on both TST packages; "no such level" for OTH sets
		// nothing, so that logger's level stays null.
		levels.put("TST", "d");
		levels.put("OTH", "no such level");
		mgr.reconfigure("2026-01-01T00:00:00", levels);
		assertEquals(Level.FINEST, Logger.getLogger("test.trc.one").getLevel());
		assertEquals(Level.FINEST, Logger.getLogger("test.trc.two").getLevel());
		assertEquals(null, Logger.getLogger("test.trc.other").getLevel());
		assertEquals("2026-01-01T00:00:00", mgr.getTimestampOfLastReconfiguration());
		// Registered after reconfigure, yet it still gets FINEST, so the manager keeps the last
		// levels per component and applies them on registration.
		mgr.registerPackage("test.trc.three", "TST");
		assertEquals(Level.FINEST, Logger.getLogger("test.trc.three").getLevel());
	}
}
