/*
 * Reads the topology of OU1 through the standalone registry's TopologyService: org units, queues,
 * local addresses, custom actions, options, create restrictions, test message sets and reports.
 * Two tests build subclasses instead. One is a JsonTopoSvcImpl given the registry service's config
 * map through its service_config field, after casting that service to RemoteTopoSvcImpl. The other
 * is a RemoteTopoSvcImpl whose configuration calls are overridden to return a single local address
 * object.
 */
package com.ibm.dnq.topology.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.nlsutil.LocMessageListImpl;
import com.ibm.dnp.util.model.AddressFormat;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.config.ConfigObject;
import com.ibm.dnq.topology.CustomAction;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OUOptions;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Topology from the configuration cache (remote provider stand-in data) and from JSON settings.
 */
public class RemoteTopoSvcImplTest
{
  private static TopologyService topology() throws Exception {
    return ServiceRegistry.getStandalone().getService(TopologyService.class);
  }

  private static OrgUnitMO ou1() {
    return ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID("OU1"));
  }

  @Test
  public void orgUnitsQueuesAndAddresses() throws Exception {
    List<OrgUnit> ous = topology().getOrgUnits();
    assertEquals(2, ous.size());
    assertEquals("Org unit 1", topology().getOrgUnit(ModelBuilder.ID.getOrgUnitID("OU1")).getDisplayName());
    List<Queue> queues = topology().getQueues(ou1());
    assertEquals(7, queues.size());
    EnumSet<QueuePurpose> purposes = EnumSet.noneOf(QueuePurpose.class);
    for (Queue q : queues) purposes.add(q.getID().getPurpose());
    // Seven queues and seven distinct purposes means each purpose occurs exactly once in OU1.
    assertEquals(EnumSet.of(QueuePurpose.CREATE, QueuePurpose.EDIT, QueuePurpose.DISPLAY, QueuePurpose.AUTHORIZE,
        QueuePurpose.DOUBLEAUTH, QueuePurpose.RETYPE, QueuePurpose.APPLICATION), purposes);
    Queue auth = topology().getQueue(ou1(), ModelBuilder.ID.getQueueID("FINAUTH", QueueType.MAIN, QueuePurpose.AUTHORIZE));
    assertEquals(Arrays.asList("dnq.accept", "dnq.reject"), auth.getActionList());
    // Filtering by LT leaves one of the two addresses, and a null format set returns both.
    List<LocalAddress> lt = topology().getLocalAddresses(ou1(), EnumSet.of(AddressFormat.LT));
    assertEquals(1, lt.size());
    assertEquals("LA1", lt.get(0).getKey());
    assertEquals(2, topology().getLocalAddresses(ou1(), null).size());
  }

  @Test
  public void customActionsOptionsRestrictionsReports() throws Exception {
    LocMessageListImpl msgs = new LocMessageListImpl();
    // The result keeps one slot per requested name, in order. dnq.submit and NOPE give null, only
    // REPAIR resolves, and msgs collects one message.
    List<CustomAction> cas = topology().getCustomActions(ou1(), Arrays.asList("dnq.submit", "REPAIR", "NOPE"), msgs);
    assertNull(cas.get(0));
    assertEquals("Send to repair", cas.get(1).getCustomLabel());
    assertNull(cas.get(2));
    assertEquals(1, msgs.getMessages().size());
    OUOptions opts = topology().getOUOptions(ou1());
    assertEquals(OUOptions.LineWrapMode.CHAR, opts.getLineWrapMode());
    assertFalse(topology().isTTBypass(ou1()));
    Queue create = topology().getQueue(ou1(), ModelBuilder.ID.getQueueID("FINCREATE", QueueType.MAIN, QueuePurpose.CREATE));
    assertTrue(topology().getCreateRestrictions(create).getMessageDomains().contains("DNIFIN"));
    assertEquals(1, topology().getTestMessageDefSets(ou1(), ModelBuilder.MO.getMessageDomainMO(ModelBuilder.ID.getMessageDomainID("DNIFIN"))).size());
    List<ReportPO> reports = new ArrayList<ReportPO>();
    topology().getAllReports("OU1", reports);
    assertEquals("DAILY", reports.get(0).getCO());
  }

  /** JsonTopoSvcImpl reads the same model from its json.* settings. */
  @Test
  public void jsonSettingsGiveTheSameModel() throws Exception {
    // The registry service's config map is passed to the JSON implementation in an instance
    // initializer, so both read the same settings. The JSON one is still expected to list four
    // queues of OU1, against seven.
    final Map<String, String> cfg = ((RemoteTopoSvcImpl) topology()).getConfig();
    TopologyService json = new JsonTopoSvcImpl() {
      { service_config = cfg; }
    };
    assertEquals("OU1", json.getOrgUnits().get(0).getID().getName());
    assertEquals(4, json.getQueues(ou1()).size());
    assertEquals("LA1", json.getLocalAddress(ou1(), "LA1").getKey());
  }

  /** A local address whose config type differs in case is listed, as the getters select it. */
  @Test
  public void localAddressOfTypeInOtherCaseIsListed() throws Exception {
    TopologyService svc = new RemoteTopoSvcImpl() {
      // Overridden to do nothing, so no configuration service is needed, and getCOList supplies
      // the only config object.
      protected void ensureConfigService() { }
      protected List<ConfigObject> getCOList(String ouname) {
        Map<String, String> att = new HashMap<String, String>();
        att.put("Address", "BANKBEBBAXXX");
        att.put("AddressType", "LT");
        // The object has kind dnqerlocaladdress and type LT, and the unfiltered listing must still
        // return LA1.
        return Arrays.asList(new ConfigObject(ouname, "dnqerlocaladdress", "LA1", att));
      }
    };
    assertEquals("LA1", svc.getLocalAddresses(ou1(), null).get(0).getKey());
  }
}
