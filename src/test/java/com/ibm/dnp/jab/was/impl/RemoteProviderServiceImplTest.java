/*
 * Exercises the registry's remote provider against a running RemoteProviderServer: reading
 * configuration object sets, storing events and fetching security roles narrowed by CO specs.
 * store returns before the server has the event, so the event test polls the server's recorded
 * events before it asserts. The last test calls the static reply parser directly, to check that an
 * Error element in a reply is raised as an exception whose wrapped message carries the error text.
 */
package com.ibm.dnp.jab.was.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dnp.jab.common.COKey;
import com.ibm.dnp.jab.common.COspec;
import com.ibm.dnp.jab.common.ConfigurationException;
import com.ibm.dnp.jab.common.EventData;
import com.ibm.dnp.jab.common.JabMessages;
import com.ibm.dnp.jab.common.RoleDefIf;
import com.ibm.dnp.jab.was.RemoteProviderService;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.util.services.ServiceRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.provider.RemoteProviderServer;

/**
 * The remote provider from the registry, over JMS to the provider server stand-in and its data file.
 */
public class RemoteProviderServiceImplTest
{
  private static RemoteProviderService provider() throws Exception {
    return ServiceRegistry.getStandalone().getService(RemoteProviderService.class);
  }

  @Test
  public void configurationObjectSetRoundTrip() throws Exception {
    // Outer keys have the form OU:type:name, and each inner map holds that object's attributes,
    // such as Purpose or AddressType.
    Map<String, Map<String, String>> cos = provider().getConfigurationObjectSet("OU1", "DnqERCos");
    assertEquals("edit", cos.get("OU1:DnqERQueue:FINEDIT").get("Purpose"));
    assertEquals("LT", cos.get("OU1:DnqERLocalAddress:LA1").get("AddressType"));
    // an unknown set is empty, not an error
    assertTrue(provider().getConfigurationObjectSet("NOOU", "DnqERCos").isEmpty());
  }

  @Test
  public void eventReachesProvider() throws Exception {
    EventData ev = new EventData(new LocMessageImpl(JabMessages.EVENT_SEND_FAILED_0));
    ev.setParameters(new Object[] { "p1" });
    EventData nested = new EventData(new LocMessageImpl(JabMessages.TIMEOUT_1, "id-1"));
    ev.setNested(nested);
    // The event carries a nested event. The assertions below expect both event IDs and the
    // parameter in the server's record.
    provider().store("SYSOU", ev, false);
    // From the assertions, EVENT_SEND_FAILED_0 is recorded as DNPJ0005E and TIMEOUT_1 as
    // DNPJ0012E.
    String code = JabMessages.DNPJ0005E.getCode(), nestedCode = JabMessages.DNPJ0012E.getCode();
    // Up to 100 tries 50 ms apart, about five seconds, until the nested event's code shows up; it
    // is the last thing the test waits for.
    for (int i = 0; i < 100 && RemoteProviderServer.getRunning().getEvents().toString().indexOf(nestedCode) < 0; ++i)
      Thread.sleep(50);
    String events = RemoteProviderServer.getRunning().getEvents().toString();
    // The first parameter is written as a Parameter1 element next to the EventId.
    assertTrue(events, events.contains("<EventId>" + code + "</EventId>") && events.contains("<Parameter1>p1</Parameter1>"));
    assertTrue(events, events.contains("<EventId>" + nestedCode + "</EventId>"));
    try {
      // An EventData built without a message has no ID, and store rejects it with
      // IllegalArgumentException.
      provider().store("SYSOU", new EventData(), false);
      fail("event without ID");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void rolesNarrowedByCriteria() throws Exception {
    // The wildcard spec on MER_QUEUE leaves clerk1 one role with three CO keys. A key outside that
    // spec, MER/Action, has no attributes in it, and an unknown user gets an empty list.
    List<? extends RoleDefIf> roles = provider().getSecurityRoles("OU1", "clerk1", Arrays.asList(new COspec("MER_QUEUE", "*")));
    assertEquals(1, roles.size());
    assertEquals(3, roles.get(0).getCOKeys().size());
    assertEquals("Y", roles.get(0).getAttributes(new COKey("OU1", "MER_QUEUE", "FINEDIT")).get("USE"));
    assertNull(roles.get(0).getAttributes(new COKey("OU1", "MER", "Action")));
    assertTrue(provider().getSecurityRoles("OU1", "nobody", Arrays.asList(new COspec("MER", "Action"))).isEmpty());
  }

  @Test
  public void providerErrorBecomesConfigurationException() throws Exception {
    try {
      // The catch casts to LocException, so a different exception type fails the test with a
      // ClassCastException rather than an assertion. wrap turns it into a ConfigurationException
      // whose message contains "down".
      RemoteProviderServiceImpl.response("<ComIbmDni><Function><DniConfig><GetCOS><Response><Error>down</Error></Response></GetCOS></DniConfig></Function></ComIbmDni>");
      fail("error reply");
    } catch (Exception x) {
      assertTrue(String.valueOf(ConfigurationException.wrap((com.ibm.dnp.nlsutil.LocException) x).getMessage()).contains("down"));
    }
  }
}
