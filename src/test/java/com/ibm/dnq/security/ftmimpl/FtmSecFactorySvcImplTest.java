/*
 * Checks the filters the registry's SecurityFactoryService builds for viewer1, user1 and clerk1,
 * applying them through the TopologyService to the org units, queues, queue families, message
 * queries and reports of OU1. callContext sets the caller subject and wraps a proxied request and
 * session into a ServletCallContext that carries the caller identity. Every filter call takes that
 * context, so a test creates it before asking for a filter. The caller subject is set through a
 * static call, and logout clears it after each test so one test's user cannot carry into the next.
 */
package com.ibm.dnq.security.ftmimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnp.util.services.ServiceRegistry;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.infra.jee.WSUserIdentity;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.QueueSecInfo;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.websphere.security.auth.WSSubject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * Security filters of the registry's SecurityFactoryService for users of the provider stand-in data,
 * with the caller identity as the web side sets it up (WSSubject, WSUserIdentity, ServletCallContext).
 */
public class FtmSecFactorySvcImplTest
{
  /**
   * OU1 as a model object, used by every test as the org unit whose queues and reports are
   * filtered.
   */
  private static final OrgUnitMO OU1 = ModelBuilder.MO.getOrgUnitMO(ModelBuilder.ID.getOrgUnitID("OU1"));

  @After
  public void logout() {
    WSSubject.setCallerSubject(null);
  }

  /** The call context of a request of the user, with an HTTP session. */
  public static ServletCallContext callContext(String user) throws Exception {
    // The subject must be set before WSUserIdentity.getCallerIdentity runs below, since that call
    // takes the current caller.
    WSSubject.setCallerSubject(WSSubject.createSubject(user, "default"));
    final Map<String, Object> attrs = new HashMap<String, Object>();
    // The session proxy keeps attributes in a map and returns null from every other method.
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(FtmSecFactorySvcImplTest.class.getClassLoader(),
        new Class<?>[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getAttribute") ? attrs.get(a[0])
            : m.getName().equals("setAttribute") ? attrs.put((String) a[0], a[1]) : null);
    final Map<String, Object> rattrs = new HashMap<String, Object>();
    // The request returns that one session from getSession and keeps its own attribute map, so
    // request and session attributes stay apart.
    HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(FtmSecFactorySvcImplTest.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session
            : m.getName().equals("getAttribute") ? rattrs.get(a[0])
            : m.getName().equals("setAttribute") ? rattrs.put((String) a[0], a[1]) : null);
    ServletCallContext scc = ServletCallContext.create(req, null);
    scc.setUserIdentity(WSUserIdentity.getCallerIdentity());
    return scc;
  }

  private static SecurityFactoryService security() throws Exception {
    return ServiceRegistry.getStandalone().getService(SecurityFactoryService.class);
  }

  private static TopologyService topology() throws Exception {
    return ServiceRegistry.getStandalone().getService(TopologyService.class);
  }

  private static List<String> names(List<Queue> queues) {
    List<String> l = new ArrayList<String>();
    for (Queue q : queues) l.add(q.getID().getName());
    return l;
  }

  @Test
  public void viewerSeesOrgUnitButOnlyItsQueue() throws Exception {
    ServletCallContext scc = callContext("viewer1");
    // viewer1 is expected to see both org units for VIEW, but only the display queue within OU1.
    // Asking for DELETE alone returns no org unit.
    List<OrgUnit> ous = topology().getOrgUnits(security().getOrgUnitSecFilter(scc), EnumSet.of(Action.VIEW));
    assertEquals(2, ous.size());
    QueueSecFilter qsf = security().getQueueSecFilter(scc, OU1);
    List<Queue> queues = topology().getQueues(OU1, qsf, EnumSet.of(Action.VIEW));
    assertEquals("[FINDISPLAY]", names(queues).toString());
    // no action asked for that the filters support: nothing passes
    assertTrue(topology().getOrgUnits(security().getOrgUnitSecFilter(scc), EnumSet.of(Action.DELETE)).isEmpty());
  }

  @Test
  public void orgUnitRightShowsAllQueues() throws Exception {
    ServletCallContext scc = callContext("user1");
    // user1 holds a right on the org unit itself, so all seven queues of OU1 pass the filter.
    assertEquals(7, topology().getQueues(OU1, security().getQueueSecFilter(scc, OU1), EnumSet.of(Action.VIEW)).size());
    // history alone is no org-unit right: the clerk sees the queues with queue rights only
    ServletCallContext clerk = callContext("clerk1");
    assertEquals("[FINCREATE, FINEDIT, FININPUT]",
        names(topology().getQueues(OU1, security().getQueueSecFilter(clerk, OU1), EnumSet.of(Action.VIEW))).toString());
  }

  @Test
  public void queueFamiliesAndTemplateRights() throws Exception {
    List<Queue> queues = topology().getQueues(OU1);
    // filterQueueFamilies maps queue IDs to their QueueSecInfo. user1 gets AdminTemplates on the
    // create queue, while clerk1 gets no TEMPLATE type there and no queue types at all on the
    // authorize queue.
    Map<QueueID, QueueSecInfo> sup = security().getQueueSecFilter(callContext("user1"), OU1).filterQueueFamilies(queues);
    QueueID create = ModelBuilder.ID.getQueueID("FINCREATE", QueueType.MAIN, QueuePurpose.CREATE);
    assertTrue(sup.get(create).getUserOperations().contains(QueueSecInfo.UserOperation.AdminTemplates));
    Map<QueueID, QueueSecInfo> clerk = security().getQueueSecFilter(callContext("clerk1"), OU1).filterQueueFamilies(queues);
    assertFalse(clerk.get(create).getQueueTypes().contains(QueueType.TEMPLATE));
    QueueID auth = ModelBuilder.ID.getQueueID("FINAUTH", QueueType.MAIN, QueuePurpose.AUTHORIZE);
    assertTrue(clerk.get(auth).getQueueTypes().isEmpty());
  }

  /** Queue-level USE alone means message rights are checked per message. */
  @Test
  public void messageQueryTypeFollowsRights() throws Exception {
    Queue edit = topology().getQueue(OU1, ModelBuilder.ID.getQueueID("FINEDIT", QueueType.MAIN, QueuePurpose.EDIT));
    EnumSet<Action> view = EnumSet.of(Action.VIEW);
    // For the same queue and VIEW the query type differs by user: ALL for user1, CHECK_RIGHTS for
    // clerk1 and NONE for viewer1.
    assertEquals(MessageSecFilter.QueryType.ALL, security().getMessageSecFilter(callContext("user1"), edit).selectQueryType(edit, view));
    assertEquals(MessageSecFilter.QueryType.CHECK_RIGHTS, security().getMessageSecFilter(callContext("clerk1"), edit).selectQueryType(edit, view));
    assertEquals(MessageSecFilter.QueryType.NONE, security().getMessageSecFilter(callContext("viewer1"), edit).selectQueryType(edit, view));
  }

  @Test
  public void reportFilterKeepsGrantedReports() throws Exception {
    List<ReportPO> reports = new ArrayList<ReportPO>();
    topology().getAllReports("OU1", reports);
    // filterReports changes the list it is given, so user1 filters a copy and the original stays
    // whole for the viewer1 check, which empties it.
    List<ReportPO> copy = new ArrayList<ReportPO>(reports);
    security().getMWHReportSecFilter(callContext("user1")).filterReports(copy, OU1);
    assertEquals(1, copy.size());
    security().getMWHReportSecFilter(callContext("viewer1")).filterReports(reports, OU1);
    assertTrue(reports.isEmpty());
  }
}
