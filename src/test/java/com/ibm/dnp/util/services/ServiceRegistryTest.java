/*
 * Builds a registry from a test properties file and uses small service interfaces and
 * implementations to check how it creates services. GreeterImpl.init reads its own settings and
 * asks the same registry for Namer, so one service can be resolved while another initialises. The
 * tests check that a service is initialised once and then returned as the same instance. An
 * interface with no configured implementation gives DNPS0002E. A configured class that cannot be
 * loaded gives SERVICE_CREATION_FAILED_2 with the ClassNotFoundException as cause.
 */
package com.ibm.dnp.util.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ibm.dnp.nlsutil.LocException;

public class ServiceRegistryTest
{
	public interface Greeter extends PermanentService
	{
		String greet();
	}

	public interface Namer extends PermanentService
	{
		String name();
	}

	public interface Broken extends PermanentService
	{
	}

	public interface Unconfigured extends PermanentService
	{
	}

	public static class GreeterImpl extends AbstractPermService implements Greeter
	{
		/**
		 * Counts init calls so the test can show the registry initialises the service only once.
		 */
		int inits;
		String text;

		@Override
		public void init() throws LocException
		{
			inits++;
			// "greeting" comes from this service's settings and the name comes from Namer, which
			// gives "Hello world" with the test properties.
			text = getConfig().get("greeting") + " " + getRegistry().getService(Namer.class).name();
		}

		public String greet()
		{
			return text;
		}
	}

	public static class NamerImpl implements Namer
	{
		public String name()
		{
			return "world";
		}
	}

	/**
	 * JUnit creates a new test instance per method, so each test gets its own registry and no
	 * services cached by another test.
	 */
	private final ServiceRegistry registry = new ServiceRegistry("/foundation/test-services.properties");

	@Test
	public void startsTheConfiguredServiceOnceWithItsSettings() throws LocException
	{
		Greeter g = registry.getService(Greeter.class);
		assertEquals("Hello world", g.greet());
		assertEquals("registry", ((GreeterImpl) g).getConfig().get("name.source"));
		// Two settings reach the service: "greeting" and "name.source".
		assertEquals(2, ((GreeterImpl) g).getConfig().size());
		assertSame(g, registry.getService(Greeter.class));
		assertEquals(1, ((GreeterImpl) g).inits);
	}

	@Test
	public void unconfiguredServiceGivesALocalizedError()
	{
		try {
			registry.getService(Unconfigured.class);
			fail();
		} catch (LocException lx) {
			assertEquals("DNPS0002E: No implementation is configured for service " + Unconfigured.class.getName() + ".",
					lx.getMessage());
		}
	}

	@Test
	public void missingImplementationClassIsReportedWithItsCause()
	{
		try {
			registry.getService(Broken.class);
			fail();
		} catch (LocException lx) {
			assertSame(ServiceMessages.SERVICE_CREATION_FAILED_2, lx.getMessageConst());
			assertTrue(lx.getCause() instanceof ClassNotFoundException);
		}
	}
}
