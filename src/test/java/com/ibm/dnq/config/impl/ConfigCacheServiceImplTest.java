/*
 * Checks configuration caching both through the ConfigCacheService from the standalone registry
 * and directly on a ConfigCache built with a lambda provider. The lambda tests count provider
 * calls to tell fetches from cache hits. They also check that a failing provider and a provider
 * returning null each surface as a DnqConfigException with its own message constant.
 */
package com.ibm.dnq.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.dnp.jab.common.RemoteConfigProviderIf;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.config.ConfigCacheService;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.config.DnqConfigException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConfigCacheServiceImplTest
{
  @Test
  public void orgUnitsAndObjectSetsFromRemoteProvider() throws Exception {
    ConfigCacheService svc = ServiceRegistry.getStandalone().getService(ConfigCacheService.class);
    List<ConfigObject> ous = svc.getOrgUnitList();
    assertEquals(2, ous.size());
    assertEquals("DniOU", ous.get(0).getCT());
    // The object set for OU1 is fetched after clearCache; the test expects it to hold more than
    // ten objects.
    svc.clearCache();
    List<ConfigObject> cos = svc.getConfigObjectList("OU1", "DnqERCos");
    assertTrue(cos.size() > 10);
  }

  /** A set is fetched once and served from the cache until it is invalidated. */
  @Test
  public void cachesUntilInvalidated() throws Exception {
    final AtomicInteger calls = new AtomicInteger();
    // Each call is counted and returns one object keyed as the OU followed by ":T:X", with the
    // attribute a=1.
    RemoteConfigProviderIf prov = (ou, cos) -> {
      calls.incrementAndGet();
      Map<String, Map<String, String>> m = new HashMap<String, Map<String, String>>();
      m.put(ou + ":T:X", Collections.singletonMap("a", "1"));
      return m;
    };
    ConfigCache cache = new ConfigCache(prov, 3);
    // Construction alone already calls the provider once.
    assertEquals(1, calls.get());
    assertEquals("1", cache.getConfigObjectList("A", "S").get(0).getAttNamVals().get("a"));
    cache.getConfigObjectList("A", "S");
    // Trace: 1 call after construction, and two gets for the same OU and set raise it only to 2,
    // so the second get came from the cache.
    assertEquals(2, calls.get());
    cache.invalidate();
    cache.getConfigObjectList("A", "S");
    // invalidate followed by one get raises the count from 2 to 4, so both steps reach the
    // provider.
    assertEquals(4, calls.get());
  }

  @Test
  public void providerFailureAndMissingData() throws Exception {
    // Construction does not throw even though the provider fails; the failure only surfaces on the
    // first get, as the INTERNAL constant.
    ConfigCache failing = new ConfigCache((ou, cos) -> { throw new IllegalStateException("down"); }, 3);
    try {
      failing.getConfigObjectList("A", "S");
      fail("provider failure");
    } catch (DnqConfigException x) {
      assertEquals(ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_INTERNAL_1, x.getMessageConst());
    }
    // A provider returning null is reported with the TIMEOUT constant, not the INTERNAL one.
    ConfigCache empty = new ConfigCache((ou, cos) -> null, 3);
    try {
      empty.getOrgUnitList();
      fail("no data");
    } catch (DnqConfigException x) {
      assertEquals(ConfigMessages.FAILED_TO_RETRIEVE_CONFIG_TIMEOUT_1, x.getMessageConst());
    }
  }
}
