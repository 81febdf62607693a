package com.ibm.dnq.util.web.taglib;

import static org.junit.Assert.assertEquals;

import com.ibm.dnq.util.web.UrlGenImpl;

import org.junit.Test;

public class ELFunctionsTest
{
	/** The user is the value of the first part of a DN, or the name before the first ','. */
	@Test
	public void userFromDN()
	{
		assertEquals("jdoe", ELFunctions.getUserFromDN("cn=jdoe,ou=x"));
		assertEquals("jdoe", ELFunctions.getUserFromDN("jdoe,ou=x"));
		assertEquals("jdoe", ELFunctions.getUserFromDN("jdoe"));
		assertEquals("", ELFunctions.getUserFromDN(null));
	}

	/** Generated links carry each path element encoded, so getPathInfo gives it back. */
	@Test
	public void generatedUrl()
	{
		assertEquals("/app/queues/q/INST/OU 1/EMQ1".replace(" ", "%20"),
				new UrlGenImpl("/app/queues").generateUrl(new String[] { "q", "INST", "OU 1", "EMQ1" }));
	}
}
