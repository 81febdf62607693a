/*
 * Serves JSON about org units and their queues to a browser client, choosing a handler by the
 * first path segment: GET "oulist", "moco", "list" and "depth", and POST "storefilter", with the
 * second segment naming the org unit for every call type but "oulist". Each GET handler gets a
 * security filter bound to the request context, asks the topology or queue service for what that
 * filter allows, turns the result into JSON with QueueJsonConverter and sends it. The POST handler
 * stores a filter pattern in the session's QLState. Handlers record problems on a shared
 * AjapiStatus, and doGet and doPost send a failure reply only when that status ends up failed. The
 * three services are looked up once in init and then shared by all requests.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.json.JsonParser;
import com.ibm.dnp.weblib.json.JsonValue;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.QueueSecInfo;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.QueueFamilyInfo;
import com.ibm.dnq.util.QueueInfo;
import com.ibm.dnq.util.QueueInfoImpl;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;
import com.ibm.dnq.web.quemsg.QLState;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

//----------------------------------------------------------------
//  QueueDataServlet
//----------------------------------------------------------------
//
// Lists queues in a structure reflecting the topology (by OrgUnits).
//
//----------------------------------------------------------------
public final 
class QueueDataServlet
    extends AjapiServletBase
{
      /**
       * Class name passed as the source class to every logp and LogUtil.log call in this servlet.
       */
      private static final String CLS = QueueDataServlet.class.getName();
      private static final Logger LOGGER = Logger.getLogger(CLS);

      //----------------------------
      // public constants
      //----------------------------

      public static final int MAX_JSON_QFILTER_LEN = 60;

      //----------------------------
      // Data Structures
      //----------------------------
      
      protected static class QFamilyInfo {
          /**
           * Identifies the queue family, and is the only field the constructor sets;
           * handleFetchQueueList fills in the rest before the list goes to the JSON converter.
           */
          public final QueueID qid;
          /**
           * Queue types that the security info reports for this family; they become the keys of
           * amiqActions.
           */
          public EnumSet<QueueType> qtypes;
          /**
           * Set only for CREATE-purpose queues, so it stays null for every other queue.
           */
          public EnumSet<MsgListButton> mlButtons;
          /**
           * One entry per type in qtypes; a type with no permitted operation maps to an empty set
           * rather than being left out.
           */
          public EnumMap< QueueType, EnumSet<MsgListAction> > amiqActions;
          public QFamilyInfo(QueueID id) {
              qid = id;
          }
          @Override
          public String toString() {
              StringBuilder sb = new StringBuilder(132);
              // A null qid prints as "<null>", while the other fields go through
              // StringBuilder.append, so a null one prints as "null".
              sb.append("QFamilyInfo:").
                 append((qid!=null)?qid.toStringID():"<null>").
                 append(":").append(qtypes).
                 append(":").append(mlButtons).
                 append(":").append(amiqActions);
              return sb.toString();
          }
      }

      //----------------------------
      // Instance Variables
      //----------------------------

      protected SecurityFactoryService security_factory;
      protected TopologyService topology_service;
      protected QueueService queue_service;
      
      //----------------------------------------------------------------
      //  init()
      //----------------------------------------------------------------
      public void init() throws ServletException {
          // The services are looked up once here; the fields are not reassigned anywhere in this
          // servlet, so concurrent requests all share the same instances.
          security_factory = (SecurityFactoryService) initService(SecurityFactoryService.class);
          topology_service = (TopologyService) initService(TopologyService.class);
          queue_service = (QueueService) initService(QueueService.class);
      }
 
      //----------------------------------------------------------------
      //  doGet()
      //----------------------------------------------------------------
      protected final void doGet(HttpServletRequest req, HttpServletResponse rsp) 
              throws ServletException,IOException
      {
          // Handlers read the request through status.scc() rather than through req, so they depend
          // on the context built here.
          AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
          try {
              handleGetRequest(status, req, rsp);
          }
          catch(LocException lx) {
              status.fail();
              status.addMessageWithCause(lx);
          }
          catch(RuntimeException rtx) {
              // Any other runtime failure is wrapped in a localized message holding its string
              // form, so the client still gets a readable reason; unlike a LocException it is also
              // logged.
              LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[]{String.valueOf(rtx)}, rtx);
              LogUtil.log(LOGGER, CLS, "doGet", lx);
              status.fail();
              status.addMessageWithCause(lx);
          }
          // On success the handler has already sent its JSON, so a reply is written here only when
          // the status was marked failed.
          if( status.isFail() ) sendFailureReply(status);
      }
      
      //----------------------------------------------------------------
      //  handleGetRequest()
      //----------------------------------------------------------------
      protected void handleGetRequest(AjapiStatus status, HttpServletRequest req, HttpServletResponse rsp) 
              throws LocException,IOException
      {
          String[] fields = getPathInfo(status.scc().getRequest());
          // assertMinimumFields reports a missing call type by failing the status instead of
          // throwing, so the status has to be checked before fields[0] is read.
          ParameterUtil.assertMinimumFields(status, fields, 1);
          if( status.isFail() ) return;

          String calltype = fields[0];
          // "oulist" is handled before determineOU runs, so it is the only GET call that works
          // without an org unit segment.
          if( "oulist".equals(calltype) ) {
              handleFetchOrgUnitList( status );
          }
          else {    
              // The org unit comes from the field at index 1; if it is missing or invalid
              // determineOU fails the status and nothing else runs.
              OrgUnitID ouid = ParameterUtil.determineOU(status, fields, 1);
              if( status.isFail() ) return;

              //--- target queue search list
              if( "moco".equals(calltype) ) {
                  handleFetchTargetQueueList(status, ouid);
              }
              //--- full queue list
              else if( "list".equals(calltype) ) {
                 handleFetchQueueList(status, ouid);
              }
              //--- queue depths
              else if( "depth".equals(calltype) ) {
                 handleFetchQueueDepths(status, ouid);
              }
              //--- bad synatx
              else {
                  // Any unknown call type ends here and is reported through the status, not by an
                  // exception.
                  ParameterUtil.badRequestInfo(status);
              }
          }
      }
      
      //----------------------------------------------------------------
      //  doPost()
      //----------------------------------------------------------------
      protected final void doPost(HttpServletRequest req, HttpServletResponse rsp)
              throws ServletException,IOException
      {
          AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
          try {
              handlePostRequest(status, req, rsp);
          }
          catch(LocException lx) {
              status.fail();
              status.addMessageWithCause(lx);
          }
          catch(RuntimeException rtx) {
              LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1, new Object[]{String.valueOf(rtx)}, rtx);
              LogUtil.log(LOGGER, CLS, "doPost", lx);
              status.fail();
              status.addMessageWithCause(lx);
          }
          if( status.isFail() ) sendFailureReply(status);
      }
      
      //----------------------------------------------------------------
      //  handlePostRequest()
      //----------------------------------------------------------------
      protected void handlePostRequest(AjapiStatus status, HttpServletRequest req, HttpServletResponse rsp) 
              throws LocException,IOException
      {
          String[] fields = getPathInfo(status.scc().getRequest());
          ParameterUtil.assertMinimumFields(status, fields, 1);
          if( status.isFail() ) return;

          OrgUnitID ouid = ParameterUtil.determineOU(status, fields, 1);
          if( status.isFail() ) return;

          // The ID is turned into a model object because that object is what QLState keys the
          // stored pattern by.
          OrgUnitMO ou = ModelBuilder.MO.getOrgUnitMO( ouid );

          String calltype = fields[0];
          if( "storefilter".equals(calltype) ) {
              // "storefilter" is the only POST call type; every other value gets the bad-request
              // reply.
              saveQueueListFilterPattern(status, ou);
          }
          else {
              ParameterUtil.badRequestInfo(status);
          }
      }
      
      //----------------------------------------------------------------
      //  saveQueueListFilterPattern()
      //----------------------------------------------------------------
      protected void saveQueueListFilterPattern(AjapiStatus status, OrgUnitMO ou) 
              throws IOException,LocException
      {
          String MTH = "saveQueueListFilterPattern";   
          
          String json = readBody(status.scc().getRequest());
          // getSession(true) creates a session if there is none, so the session itself is never
          // null; a new session, though, holds no QLState and is rejected below.
          final HttpSession sess = status.scc().getRequest().getSession(true);
          

          // An empty body fails the status without adding a message.
          if( (json==null) || (json.length()<1) ) {
              status.fail();
              return;
          }
          // The length is checked before parsing, so a 61-character body is rejected without being
          // parsed; the raw body is logged at SEVERE to help diagnose the failure.
          if( json.length() > MAX_JSON_QFILTER_LEN ) {
              LocException lx = new LocException(MerWebMessages.FILTER_TOO_LONG_0);
              LogUtil.log(LOGGER, CLS, MTH, lx);
              LOGGER.logp(Level.SEVERE, CLS, MTH, json);
              throw lx; 
          }
          JsonValue jv = null;
          try {
              JsonParser jp = new JsonParser();
              jv = jp.parse(json);
          }
          catch(ParseException px) { 
              // A syntax error becomes a localized LocException, which doPost reports as a
              // failure.
              LocException lx = new LocException(MerWebMessages.INVALID_FILTER_SYNTAX_0, px);
              LogUtil.log(LOGGER, CLS, MTH, lx);
              LOGGER.logp(Level.SEVERE, CLS, MTH, json);
              throw lx; 
          }
          if( LOGGER.isLoggable(Level.FINE) ) {
              LOGGER.logp(Level.FINE, CLS, MTH, jv.asString());
          }

          // A valid JSON body without a "filterPattern" key leaves the session state unchanged and
          // still gets the "{}" reply.
          if( jv.get("filterPattern") != null ) {
              final String filterPattern = jv.get("filterPattern").asString();
              final QLState qls = (QLState)sess.getAttribute(QLState.LOOKUP_KEY);
              // Whichever piece is missing (the session state, the pattern value or the org unit),
              // the reply is a 400 carrying the org-unit-not-accessible message.
              if( (qls == null) || (filterPattern == null) || (ou == null) ) {
                  status.fail(HttpServletResponse.SC_BAD_REQUEST);
                  LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1,new Object[]{ou});
                  if( LOGGER.isLoggable(Level.FINE) ) {
                      LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
                  }
                  status.addMessage(lm);
                  return;
              }
              // The pattern is stored against this org unit, so each org unit keeps its own filter
              // within the same session state.
              qls.setFilterPattern(filterPattern, ou);
          }

          // An empty JSON object tells the client the call succeeded.
          sendJsonReply(status, "{}");
      }

      //----------------------------------------------------------------
      //  handleFetchOrgUnitList()
      //----------------------------------------------------------------
      protected void handleFetchOrgUnitList(AjapiStatus status) 
              throws LocException,IOException
      {
          String MTH = "handleFetchOrgUnitList";

          OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter( status.scc() );

          // Only org units on which the caller may perform USE are returned.
          List<OrgUnit> ous = topology_service.getOrgUnits(ousf, EnumSet.of(Action.USE));
          // The result is copied so that the sort below works on a private list and leaves the
          // list the service returned untouched.
          ous = new ArrayList<>(ous);
          // Sorts by ID name using String.compareTo, which is case-sensitive: "Zeta" sorts before
          // "alpha".
          Collections.sort(ous,new Comparator<OrgUnit>() { 
              public int compare(OrgUnit o1, OrgUnit o2) {
                  return o1.getID().getName().compareTo( o2.getID().getName() );
              }});

          if( LOGGER.isLoggable(Level.FINE) ) {
              LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(ous));
          }

          StringBuilder sb = QueueJsonConverter.convertOUList(null, ous);
          String json = sb.toString();
          sendJsonReply(status, json);
      }

      //----------------------------------------------------------------
      //  handleFetchTargetQueueList()
      //----------------------------------------------------------------
      protected void handleFetchTargetQueueList(AjapiStatus status, OrgUnitID ouid) 
              throws LocException,IOException
      {
          String MTH = "handleFetchTargetQueueList";

          OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter( status.scc() );
          // A null result covers both an unknown org unit and one the caller may not VIEW, and
          // both give the same 400 reply.
          OrgUnit ou = topology_service.getOrgUnit(ouid, ousf, EnumSet.of(Action.VIEW));
          if( ou == null ) {
              status.fail(HttpServletResponse.SC_BAD_REQUEST);
              LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, new Object[]{ouid.getName()});
              if( LOGGER.isLoggable(Level.FINE) ) {
                  LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
              }
              status.addMessage(lm);
              return;
          }

          MessageSecFilter msf = security_factory.getMessageSecFilter( status.scc(), ou );
          EnumSet<Action> actions = EnumSet.of(Action.MOVE,Action.COPY);
          // The set is handed in to be narrowed to what the caller may do in this org unit; if
          // neither MOVE nor COPY survives, the caller cannot use any queue here as a target, so
          // the reply is 403.
          msf.filterActionsInOU( ou, actions );
          if( actions.isEmpty() ) {
              status.fail(HttpServletResponse.SC_FORBIDDEN);
              LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, new Object[]{ouid.getName()});
              if( LOGGER.isLoggable(Level.FINE) ) {
                  LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
              }
              status.addMessage(lm);
              return;
          }

          // No queue security filter is applied here; the list holds every queue of the org unit,
          // and a null result is treated as empty.
          List<? extends Queue> queues = topology_service.getQueues(ou);
          if( queues == null ) {
              queues = Collections.emptyList();
          }
          // CREATE-purpose queues are left out because they are not offered as move or copy
          // targets; the service's list is copied rather than changed.
          if( ! queues.isEmpty() ) {  // filter out the CREATE queues
              List<Queue> filtered = new ArrayList<Queue>(queues.size());
              for(Queue q : queues) {
                 if( q.getID().getPurpose() != QueuePurpose.CREATE ) { 
                     filtered.add(q);
                 }
              }
              queues = filtered;
          }

          StringBuilder sb = QueueJsonConverter.convertQueueList(null,queues);
          String json = sb.toString();
          sendJsonReply(status, json);
      }


      //----------------------------------------------------------------
      //  handleFetchQueueList()
      //----------------------------------------------------------------
      protected void handleFetchQueueList(AjapiStatus status, OrgUnitID ouid) 
              throws LocException,IOException
      {
          String MTH = "handleFetchQueueList";

          OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter( status.scc() );
          OrgUnit ou = topology_service.getOrgUnit(ouid, ousf, EnumSet.of(Action.VIEW));
          if( ou == null ) {
              status.fail(HttpServletResponse.SC_BAD_REQUEST);
              LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1, new Object[]{ouid.getName()});
              if( LOGGER.isLoggable(Level.FINE) ) {
                  LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
              }
              status.addMessage(lm);
              return;
          }

          QueueSecFilter qsf = security_factory.getQueueSecFilter( status.scc(), ou );
          // Only queues the caller may VIEW are fetched, and the same filter then works out the
          // caller's rights per queue family.
          List<? extends Queue> queues = topology_service.getQueues(ou,qsf,EnumSet.of(Action.VIEW));
          if( queues == null ) {
              queues = Collections.emptyList();
          }
          if( LOGGER.isLoggable(Level.FINEST) ) {
              LOGGER.logp(Level.FINEST, CLS, MTH, String.valueOf(queues));
          }

          // Queues that have no entry in this map are skipped in the loop below, so the reply can
          // hold fewer entries than queues.
          Map<QueueID,QueueSecInfo> qsimap = qsf.filterQueueFamilies( queues );
          if( LOGGER.isLoggable(Level.FINEST) ) {
              LOGGER.logp(Level.FINEST, CLS, MTH, String.valueOf(qsimap));
          }
          
          // The queue count is an upper bound for the list size, because queues without security
          // info are dropped.
          List<QFamilyInfo> qfil = new ArrayList<QFamilyInfo>(queues.size());

          for(Queue que : queues) {
              QueueSecInfo qsi = qsimap.get(que.getID());
              if( qsi == null ) continue;

              QFamilyInfo qinfo = new QFamilyInfo(que.getID());
              qinfo.qtypes = qsi.getQueueTypes();

              // Buttons exist only for CREATE queues: CREATE_MESSAGE needs the MAIN type and
              // CREATE_TEMPLATE needs AdminTemplates, so either, both or neither may appear.
              if( que.getID().getPurpose() == QueuePurpose.CREATE ) {
                  EnumSet<MsgListButton> mlb = EnumSet.noneOf(MsgListButton.class);
                  if( qinfo.qtypes.contains(QueueType.MAIN) ) { 
                      mlb.add(MsgListButton.CREATE_MESSAGE);
                  }
                  if( qsi.getUserOperations().contains(QueueSecInfo.UserOperation.AdminTemplates) ) {
                      mlb.add(MsgListButton.CREATE_TEMPLATE);
                  }
                  qinfo.mlButtons = mlb;
              }

              // Actions are worked out per queue type from the same user operations; for example,
              // REDIRECT with DeleteMessages and MoveMessages gives {DELETE, MOVE, UNDO_REDIRECT}.
              final EnumMap< QueueType, EnumSet<MsgListAction> > amiqmap = new EnumMap< QueueType, EnumSet<MsgListAction> >(QueueType.class);
              for(QueueType qt : qinfo.qtypes) {
                  EnumSet<MsgListAction> actions = EnumSet.noneOf(MsgListAction.class);
                  final EnumSet<QueueSecInfo.UserOperation> userops = qsi.getUserOperations();
                  switch( qt )
                  {
                    // The MAIN type of a CREATE queue gets an empty action set whatever the user's
                    // operations are.
                    case MAIN:
                        if( que.getID().getPurpose() != QueuePurpose.CREATE ) {
                            if( userops.contains( QueueSecInfo.UserOperation.DeleteMessages ) )  actions.add(MsgListAction.DELETE);
                            if( userops.contains( QueueSecInfo.UserOperation.CopyMessages ) )    actions.add(MsgListAction.COPY);
                        }
                        break;
                    // On a DRAFT type, delete depends only on DeleteMessages, while copy is also
                    // withheld on CREATE queues.
                    case DRAFT:
                        if( userops.contains( QueueSecInfo.UserOperation.DeleteMessages ) )  actions.add(MsgListAction.DELETE);
                        if( userops.contains( QueueSecInfo.UserOperation.CopyMessages ) && (que.getID().getPurpose() != QueuePurpose.CREATE) )  actions.add(MsgListAction.COPY);
                        break;
                    case REDIRECT:
                        if( userops.contains( QueueSecInfo.UserOperation.DeleteMessages ) )  actions.add(MsgListAction.DELETE);
                        if( userops.contains( QueueSecInfo.UserOperation.CopyMessages ) )    actions.add(MsgListAction.COPY);
                        // MoveMessages grants both moving messages and undoing their redirect.
                        if( userops.contains( QueueSecInfo.UserOperation.MoveMessages ) )    { 
                            actions.add(MsgListAction.MOVE);
                            actions.add(MsgListAction.UNDO_REDIRECT);
                        }
                        break;
                    // Backout messages can be deleted or re-routed but never copied.
                    case BACKOUT:
                        if( userops.contains( QueueSecInfo.UserOperation.DeleteMessages ) )  actions.add(MsgListAction.DELETE);
                        if( userops.contains( QueueSecInfo.UserOperation.RetryRouting ) )    actions.add(MsgListAction.RETRY_ROUTING);
                        break;
                    case TEMPLATE:
                        // Template deletion depends on AdminTemplates rather than DeleteMessages.
                        if( userops.contains(QueueSecInfo.UserOperation.AdminTemplates) )  actions.add(MsgListAction.DELETE);
                        break;
                        
                    // Types not listed above still get an entry, with an empty action set.
                    default:
                        break;
                  }
                  amiqmap.put(qt, actions);
              }
              qinfo.amiqActions = amiqmap;
              qfil.add(qinfo);
          }
          
          if( LOGGER.isLoggable(Level.FINE) ) {
              LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(qfil));
          }

          StringBuilder sb = QueueJsonConverter.convertQFamilyInfoList(null,qfil);
          String json = sb.toString();
          sendJsonReply(status, json);
      }


      //----------------------------------------------------------------
      //  handleFetchQueueDepths()
      //----------------------------------------------------------------
      protected void handleFetchQueueDepths(AjapiStatus status, OrgUnitID ouid) 
              throws LocException,IOException
      {
          String MTH = "handleFetchQueueDepths";

          // The model object is built straight from the ID, without the topology VIEW check the
          // other GET handlers make, so access depends only on the queue filter and the organizer.
          final OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO( ouid );
          final QueueSecFilter qsf = security_factory.getQueueSecFilter( status.scc(), oumo );

          QcOrganizer qorz = queue_service.getOrganizer(qsf,oumo);
          // The organizer lists queue families the caller may USE, and the factory supplies the
          // QueueInfo objects that hold each queue's figures.
          List<QueueFamilyInfo<QueueInfo>> quelenlist = 
                  qorz.listQueueInfo(
                         EnumSet.of(Action.USE), 
                         (QueueInfo.Factory) new QueueInfoImpl.Factory());

          if( LOGGER.isLoggable(Level.FINE) ) {
              LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(quelenlist));
          }

          // The family list goes to the converter as it is, with no further filtering or sorting
          // in this servlet.
          StringBuilder sb = QueueJsonConverter.convertQueueLengths(null,quelenlist);
          String json = sb.toString();
          sendJsonReply(status, json);
      }


} // end class QueueDataServlet
