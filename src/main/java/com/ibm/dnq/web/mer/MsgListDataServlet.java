package com.ibm.dnq.web.mer;

import com.ibm.dni.msgstds.ibmapi.CommonMessageDomainService;
import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LocMessage;
import com.ibm.dnp.nlsutil.LocMessageImpl;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.MessageDomainMO;
import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.MessageMO;
import com.ibm.dnp.util.model.MessageTypeID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.QueueID;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnp.weblib.json.JSONizer;
import com.ibm.dnq.queue.ListMessagesFilterCriteria;
import com.ibm.dnq.queue.ListMessagesPageSpec;
import com.ibm.dnq.queue.ListMessagesSortCriteria;
import com.ibm.dnq.queue.QcListMessagesResult;
import com.ibm.dnq.queue.QcMsgListItem;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.MessageAddressSecFilter;
import com.ibm.dnq.security.MessageDomainSecFilter;
import com.ibm.dnq.security.OrgUnitSecFilter;
import com.ibm.dnq.security.QueueSecFilter;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.LocalAddress;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.Queue;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class MsgListDataServlet extends AjapiServletBase
{

  private static final String CLS = MsgListDataServlet.class.getName(); //$NON-NLS-1$
  private static final Logger LOGGER = Logger.getLogger(CLS);

  public static final String HEADER_PAGE_SELECT = "X-IBM-DNQ-PageSelect"; //$NON-NLS-1$

  public static final String HEADER_PAGE_CONTROL = "X-IBM-DNQ-PageControl"; //$NON-NLS-1$

  /** Life-time for the retrieved total pages accounting on the front-end. */
  public final long TOTAL_PAGES_LIFESPAN = 30 * 1000L;

  public static final String HEADER_SORT_ORDER = "X-IBM-DNQ-SortOrder"; //$NON-NLS-1$
  protected static final String DEFAULT_SORT_ORDER_JSON = "{\"sortBy\":\"updated\",\"order\":\"asc\"}"; //$NON-NLS-1$

  protected SecurityFactoryService security_factory;
  protected TopologyService topology_service;
  protected QueueService queue_service;
  protected CommonMessageDomainService msgstds_service;
  protected MsgListStateAccess stateAccess;

  public MsgListDataServlet()
  {
    super();
    stateAccess = new MsgListStateAccess();
  }

  /**
   * Used to bundle up the pieces needed for ListMessages.
   */
  public static class ListMessagesParams
  {
    protected final QueueMO queueMO;
    protected final Action queueAction;
    protected final EnumSet<Action> msgSecActions;
    protected final EnumSet<MsgListAction> msgListActions;
    protected final Collection<? extends MessageAction> businessActions;
    protected ListMessagesFilterCriteria filterCriteria;
    protected ListMessagesSortCriteria sortCriteria;
    protected QcOrganizer queueOrganizer;
    public ListMessagesParams(QueueMO qmo, Action qact, EnumSet<MsgListAction> mlacts,
        Collection<? extends MessageAction> maacts)
    {
      if (qmo == null) throw new NullPointerException("QueueMO"); //$NON-NLS-1$
      if (qact == null) throw new NullPointerException("security.Action"); //$NON-NLS-1$
      if (mlacts == null) throw new NullPointerException("EnumSet of MsgListAction"); //$NON-NLS-1$
      queueMO = qmo;
      queueAction = qact;
      msgSecActions = MsgListActionHelper.getSecurityActions(mlacts);
      msgListActions = mlacts;
      businessActions = maacts; // might be null
    }
    public final QueueMO getQueueMO() { return queueMO; }
    public final Action getQSecAction() { return queueAction; }
    public final EnumSet<Action> getMSecActions() { return msgSecActions; }
    public final EnumSet<MsgListAction> getMsgListActions() { return msgListActions; }
    public final Collection<? extends MessageAction> getBusinessActions() { return businessActions; }
    public final ListMessagesFilterCriteria getFilterCriteria() { return filterCriteria; }
    public final ListMessagesSortCriteria getSortCriteria() { return sortCriteria; }
    public final QcOrganizer getOrganizer() { return queueOrganizer; }
    public final void setFilterCriteria(ListMessagesFilterCriteria criteria)
    { filterCriteria = criteria; }
    public final void setSortCriteria(ListMessagesSortCriteria criteria)
    { sortCriteria = criteria; }
    public final void setOrganizer(QcOrganizer qcorg) { queueOrganizer = qcorg; }
  }

  /** JNDI name for setting the default display format for datetimes and amounts. */
  public static final String JNDI_ISO_MODE = "java:comp/env/dnq/isoformat"; //$NON-NLS-1$
  /** default setting for the display format of datetimes and amounts. */
  protected boolean isoMode;

  @Override
  public void init()
    throws ServletException
  {
    String MTH = "init"; //$NON-NLS-1$
    security_factory = (SecurityFactoryService) initService(SecurityFactoryService.class);
    topology_service = (TopologyService) initService(TopologyService.class);
    queue_service = (QueueService) initService(QueueService.class);
    msgstds_service = (CommonMessageDomainService) initService(CommonMessageDomainService.class);
    // Lookup default display mode from JNDI context
    String jndi = "<InitialContext>";
    try {
      InitialContext ic = new InitialContext();
      jndi = JNDI_ISO_MODE;
      String s = (String) ic.lookup(jndi);
      if (s != null && s.length() > 0)
        isoMode = Boolean.valueOf(s.trim());
      if (LOGGER.isLoggable(Level.CONFIG))
        LOGGER.logp(Level.CONFIG, CLS, MTH, jndi + "=" + isoMode + " (" + s + ")"); //$NON-NLS-1$
    } catch (Exception x) {
      LOGGER.logp(Level.CONFIG, CLS, MTH, jndi, x);
    }
  }

  @Override
  protected final void doGet(HttpServletRequest req, HttpServletResponse rsp)
    throws ServletException, IOException
  {
    AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
    try {
      handleGetRequest(status, req, rsp);
    } catch (LocException lx) {
      status.fail(); // assume it is not a client's fault in general
      status.addMessageWithCause(lx);
    } catch (RuntimeException rtx) {
      LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1,
          new Object[] { String.valueOf(rtx) }, rtx);
      LogUtil.log(LOGGER, CLS, "doGet", lx); //$NON-NLS-1$
      status.fail(); // assume it is not a client's fault in general
      status.addMessageWithCause(lx);
    }
    if (status.isFail()) sendFailureReply(status);
  }

  /**
   * Dispatches requests for the "msglist" servlet.
   */
  protected void handleGetRequest(AjapiStatus status, HttpServletRequest req,
      HttpServletResponse rsp)
    throws LocException, IOException
  {
    String[] fields = getPathInfo(status.scc().getRequest());
    ParameterUtil.assertMinimumFields(status, fields, 3);
    if (status.isFail()) return;
    QueueMO qmo = ParameterUtil.determineQueue(status, fields, 0, 1);
    if (status.isFail()) return;
    String calltype = fields[2];
    if ("page".equals(calltype) || "data".equals(calltype)) { //$NON-NLS-1$ //$NON-NLS-2$
      // Both "page" and "data" fetch a segment of messages from a queue.
      if (fields.length != 3) {
        final String MTH = "handleGetRequest"; //$NON-NLS-1$
        // Fetching a single message by path is not implemented.
        status.fail();
        LocMessage lm = new LocMessageImpl(MerWebMessages.UNKNOWN_ERROR_1,
            new Object[] {"single item fetch not implemented"}); //$NON-NLS-1$
        if (LOGGER.isLoggable(Level.FINE)) {
          LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
        }
        status.addMessage(lm);
        return;
      }
      handleFetchPage(status, qmo);
    } else
    if ("pres".equals(calltype)) { //$NON-NLS-1$
      handleFetchPresentation(status, qmo);
    } else
    if ("msgdom".equals(calltype)) { //$NON-NLS-1$
      handleFetchMessageDomains(status, qmo);
    } else
    if ("laddr".equals(calltype)) { //$NON-NLS-1$
      handleFetchLocalAddresses(status, qmo);
    } else
    if ("curr".equals(calltype)) { //$NON-NLS-1$
      handleFetchCurrencies(status, qmo);
    } else
    if ("fetchfilter".equals(calltype)) { //$NON-NLS-1$
      handleFetchCurrentFilter(status, qmo);
    } else
    if ("fetchsort".equals(calltype)) { //$NON-NLS-1$
      handleFetchCurrentSorting(status, qmo);
    } else {
      ParameterUtil.badRequestInfo(status);
    }
  }

  @Override
  protected final void doPost(HttpServletRequest req, HttpServletResponse rsp)
    throws ServletException, IOException
  {
    AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
    try {
      handlePostRequest(status, req, rsp);
    } catch (LocException lx) {
      status.fail(); // assume it is not a client's fault in general
      status.addMessageWithCause(lx);
    } catch (RuntimeException rtx) {
      LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1,
          new Object[] { String.valueOf(rtx) }, rtx);
      LogUtil.log(LOGGER, CLS, "doPost", lx); //$NON-NLS-1$
      status.fail(); // assume it is not a client's fault in general
      status.addMessageWithCause(lx);
    }
    if (status.isFail()) sendFailureReply(status);
  }

  /**
   * Dispatches requests for the "msglist" servlet.
   */
  protected void handlePostRequest(AjapiStatus status, HttpServletRequest req,
      HttpServletResponse rsp)
    throws LocException, IOException
  {
    String[] fields = getPathInfo(status.scc().getRequest());
    ParameterUtil.assertMinimumFields(status, fields, 3);
    if (status.isFail()) return;
    QueueMO qmo = ParameterUtil.determineQueue(status, fields, 0, 1);
    if (status.isFail()) return;
    String calltype = fields[2];
    if ("items".equals(calltype)) { //$NON-NLS-1$
      handleFetchItems(status, qmo);
    } else
    if ("applyfilter".equals(calltype)) { //$NON-NLS-1$
      handleApplyFilter(status, qmo);
    } else
    if ("clearfilter".equals(calltype)) { //$NON-NLS-1$
      handleClearFilter(status, qmo);
    } else
    if ("applysort".equals(calltype)) { //$NON-NLS-1$
      handleApplySorting(status, qmo);
    } else
    if ("refresh".equals(calltype)) { //$NON-NLS-1$
      handleRefresh(status, qmo);
    } else {
      ParameterUtil.badRequestInfo(status);
    }
  }

  protected void handleRefresh(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    clearCachedData(status.scc().getRequest(), qmo);
    sendJsonReply(status, "{}"); //$NON-NLS-1$
  }

  protected void clearCachedData(HttpServletRequest req, QueueMO qmo)
  {
    final String MTH = "clearCachedData"; //$NON-NLS-1$
    // Caching is not implemented.
  }

  /**
   * Checks if the caller is allowed to access the given queue. This method
   * puts LocMessages into the AjapiStatus. Checks, in order:<br>
   * <ol>
   *  <li>is the org unit accessible?</li>
   *  <li>does the org unit have the corresponding main queue?</li>
   *  <li>is the caller allowed to use the given queue?</li>
   * </ol>
   * If one of these checks fails, sets the status to fail.<br><br>
   *
   * @param status The AjapiStatus with attached HTTP request. An error message
   * will be put into this status if this method returns false.
   * @param qmo The queue which will be examined.
   * @return true if all checks passed.
   */
  protected boolean checkQueueAccess(AjapiStatus status, QueueMO qmo)
    throws LocException
  {
    if (status == null) throw new NullPointerException("AjapiStatus"); //$NON-NLS-1$
    if (qmo == null) throw new NullPointerException("QueueMO"); //$NON-NLS-1$
    final String MTH = "checkQueueAccess"; //$NON-NLS-1$

    OrgUnitSecFilter ousf = security_factory.getOrgUnitSecFilter(status.scc());
    OrgUnit ou = topology_service.getOrgUnit(qmo.getOrgUnitID(), ousf, EnumSet.of(Action.VIEW));
    if (ou == null) {
      // OrgUnit could not be obtained - no permission obviously.
      status.fail(HttpServletResponse.SC_BAD_REQUEST);
      LocMessage lm = new LocMessageImpl(MerWebMessages.ORG_UNIT_NOT_ACCESSIBLE_1,
          new Object[] {qmo.getOrgUnitID().getName()});
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return false;
    }

    QueueID mqid = ModelBuilder.ID.getQueueIDMain(qmo.getID());
    Queue mque = topology_service.getQueue(ou, mqid);
    if (mque == null) {
      status.fail(HttpServletResponse.SC_BAD_REQUEST);
      LocMessage lm = new LocMessageImpl(MerWebMessages.UNKNOWN_QUEUE_2,
          new Object[] { qmo.getOrgUnitID().getName(), qmo.getID().toStringID() });
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return false;
    }

    QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(), ou);
    if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
      status.fail(HttpServletResponse.SC_BAD_REQUEST);
      LocMessage lm = new LocMessageImpl(MerWebMessages.QUEUE_NOT_ACCESSIBLE_2,
          new Object[] { qmo.getOrgUnitID().getName(), qmo.getID().toStringID() });
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return false;
    }

    return true;
  }

  protected void handleFetchPage(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    final String MTH = "handleFetchPage"; //$NON-NLS-1$

    HttpServletRequest req = status.scc().getRequest();

    checkQueueAccess(status, qmo);
    if (status.isFail()) return;

    UserPreferences prefs = UserPrefsHelper.lookup(status, true);
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.DROP_OTHER);

    MsgListPageSelect pagesel = null;
    String pageselhdr = req.getHeader(HEADER_PAGE_SELECT);
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, HEADER_PAGE_SELECT + ": " + pageselhdr); //$NON-NLS-1$
    }
    if (pageselhdr != null) pagesel = MsgListJsonConverter.stringToPageSelect(pageselhdr);
    if (pagesel == null) {
      pagesel = new MsgListPageSelect();
      pagesel.setPagePosition(new MsgListPagePosition());
      pagesel.setInitialAccess(true);
      if (prefs.getMsgListPageSize() > 0)
        pagesel.getPagePosition().setPageSize(prefs.getMsgListPageSize());
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, "defaulting to first page"); //$NON-NLS-1$
      }
    }

    if (pagesel.isInitialAccess() && mlstate != null && mlstate.getRecentPage() != null) {
      MsgListPagePosition ppos = new MsgListPagePosition(mlstate.getRecentPage());
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, "re-visiting page " + ppos); //$NON-NLS-1$
      }
      ppos.setPageSize(pagesel.getPagePosition().getPageSize());
      pagesel.setPagePosition(ppos);
    }

    // Update page size preference if the requested page size changed.
    MsgListPagePosition pagepos = pagesel.getPagePosition();
    if (pagepos.getPageSize() != prefs.getMsgListPageSize()) {
      if (prefs.getMsgListPageSize() > 0 || pagepos.getPageSize() != 20/*default*/)
      {
        prefs.setMsgListPageSize(pagepos.getPageSize());
        UserPrefsHelper.update(status, prefs);
      }
    }

    MsgListFilter filter = null;
    if (mlstate != null) filter = mlstate.getFilter();
    if (filter != null && LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(filter));
    }

    MsgListSorting sorting = null;
    String sorthdr = req.getHeader(HEADER_SORT_ORDER);
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, HEADER_SORT_ORDER + ": " + sorthdr); //$NON-NLS-1$
    }
    if (sorthdr != null) {
      sorting = MsgListSortingConverter.stringToSorting(sorthdr);
      QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(), qmo.getOrgUnitMO());
      queue_service.getOrganizer(qsf, qmo.getOrgUnitMO())
        .validateSorting(qmo, sorting.getCriteria());
      if (mlstate == null) {
        mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.CREATE);
      }
      mlstate.setSorting(sorting);
      mlstate.setRecentPage(null); // reset paging position back to first page, drop any boundary
      stateAccess.update(status, mlstate);
    } else if (mlstate != null) {
      sorting = mlstate.getSorting();
    }
    if (sorting == null) {
      status.scc().getResponse().setHeader(HEADER_SORT_ORDER, DEFAULT_SORT_ORDER_JSON);
    }
    if (sorting != null && LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(sorting));
    }

    ListMessagesParams lmp = collectListMessagesParams(qmo, filter, sorting);

    MsgListPagePosition newppos = new MsgListPagePosition(pagepos);

    // Recompute total pages if requested, unknown or stale.
    if (pagesel.isRefresh() || pagepos.getTotalPages() < 0
        || pagepos.getTotalPagesTag() < 0L
        || pagepos.getTotalPagesTag() < System.currentTimeMillis()/*stale*/) {
      updateTotalPages(status, lmp, newppos);
    }

    // Shift the current page when paging across a boundary.
    if (!pagesel.isRefresh() && !pagesel.isInitialAccess()
        && newppos.getBoundary() != null && newppos.getCurrentPage() > 0) {
      switch (newppos.getDirection()) {
      case FORWARD:
        newppos.setCurrentPage(newppos.getCurrentPage() + 1);
        break;
      case BACKWARD:
        newppos.setCurrentPage(newppos.getCurrentPage() - 1);
        break;
      default: break;
      }
    }

    ItemsData data = fetchMessageListPage(status, lmp, pagepos);
    if (status.isFail()) {
      // must be reflected in UI
      return;
    }

    List<? extends QcMsgListItem> msglist = data.getListResult().getList();
    if (msglist == null) {
      status.fail();
      return;
    }

    // PageControl may be manipulated during paging calculations...
    MsgListPageControl pagectrl = new MsgListPageControl();

    if (msglist.isEmpty() && pagepos.getBoundary() != null) {
      // Paged beyond an edge of the list: reset to the first or last page.
      if (newppos.getTotalPagesTag() == pagepos.getTotalPagesTag()) {
        // total pages were not recomputed yet
        updateTotalPages(status, lmp, newppos);
      }
      if (newppos.getTotalPages() > 0) {
        newppos.setBoundary(null); // reset any existing boundary
        switch (pagepos.getDirection()) {
        case FORWARD:
          newppos.setDirection(ListMessagesPageSpec.Direction.BACKWARD);
          pagectrl.setPageReset(MsgListPageControl.PageReset.LAST);
          pagectrl.setCursor("~"); // set cursor to high end
          break;
        case BACKWARD:
          newppos.setDirection(ListMessagesPageSpec.Direction.FORWARD);
          pagectrl.setPageReset(MsgListPageControl.PageReset.FIRST);
          pagectrl.setCursor("!"); // set cursor to low end
          break;
        default: break;
        }
      }
    } else
    if (msglist.size() < pagepos.getPageSize()
        && !msglist.isEmpty()
        && pagepos.getDirection() == ListMessagesPageSpec.Direction.BACKWARD
        && pagepos.getBoundary() != null)
    {
      // Backward paging reached the low end of the list; re-view the page
      // starting from the low end.
      newppos.setDirection(ListMessagesPageSpec.Direction.FORWARD);
      newppos.setBoundary(null); // reset boundary set for backward paging
      pagectrl.setPageReset(MsgListPageControl.PageReset.FIRST);
      String cursorpos = msglist.get(msglist.size() - 1).getBackend().getBoundarySpec() + "+"; //$NON-NLS-1$
      pagectrl.setCursor(cursorpos);
    }
    if (pagectrl.getPageReset() != null) {
      // Re-fetch the correct page (FIRST or LAST)
      // with correct updated page position.
      data = fetchMessageListPage(status, lmp, newppos);
      if (status.isFail()) {
        // must be reflected in UI
        return;
      }
      msglist = data.getListResult().getList();
      if (msglist == null) {
        status.fail();
        return;
      }
    }

    pagectrl.update(newppos, msglist.size());
    // Final adjustment to current page.
    pagectrl.fixCurrentPage(msglist.size(), pagepos);

    // Remember this page position as the most recently visited one.
    if (mlstate == null)
      mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.CREATE);
    mlstate.setRecentPage(pagectrl.getPagePosition());
    stateAccess.update(status, mlstate);

    String pagectrlhdr = MsgListJsonConverter.convertPageControl(null, pagectrl).toString();
    String rangehdr = null;
    if (msglist.size() > 0) {
      StringBuilder sb = new StringBuilder(32);
      sb.append("items ").append(0).append('-').append(msglist.size() - 1); //$NON-NLS-1$
      sb.append('/').append(msglist.size());
      rangehdr = sb.toString();
    } else {
      rangehdr = "items */0";
    }
    status.scc().getResponse().addHeader(HEADER_PAGE_CONTROL, pagectrlhdr);
    status.scc().getResponse().addHeader("Content-Range", rangehdr); //$NON-NLS-1$

    String json = String.valueOf(MsgListJsonConverter.convertMessageList(null, msglist,
        data.getListActions(), null, getCurrencies()));

    sendJsonReply(status, json);
  }

  /**
   * Counts the messages and updates the total pages of the given page position.
   * @return The count of messages on the given queue, honoring security and
   *  queue type requirements.
   */
  protected int updateTotalPages(AjapiStatus status, ListMessagesParams params,
      MsgListPagePosition pagepos)
    throws LocException
  {
    final String MTH = "updateTotalPages"; //$NON-NLS-1$
    QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(),
        params.getQueueMO().getOrgUnitMO());
    QcOrganizer qcorg = queue_service.getOrganizer(qsf, params.getQueueMO().getOrgUnitMO());
    params.setOrganizer(qcorg);
    long begin = System.currentTimeMillis();
    int count = qcorg.countMessages(params.getQueueMO(), params.getQSecAction(),
                  params.getMSecActions(),
                  params.getFilterCriteria());
    long finish = System.currentTimeMillis();
    long elapsed = finish - begin;
    if (LOGGER.isLoggable(Level.FINER)) {
      LOGGER.logp(Level.FINER, CLS, MTH, "counting messages took " + elapsed + " ms"); //$NON-NLS-1$//
    }
    if (pagepos != null) {
      if (count < 1) {
        pagepos.setTotalPages(0);
      } else {
        pagepos.setTotalPages((count - 1)/ pagepos.getPageSize() + 1);
      }
      // Slow counting keeps the total count valid for a longer time.
      long expires = finish + (elapsed < 666L ? TOTAL_PAGES_LIFESPAN : 6 * TOTAL_PAGES_LIFESPAN);
      pagepos.setTotalPagesTag(expires);
    }
    return count;
  }

  protected static final class ItemsData
  {
    private final QcListMessagesResult listResult;
    private final Map<Long, ? extends Collection<? extends MessageAction>> listActions;
    public ItemsData(QcListMessagesResult lr,
        Map<Long, ? extends Collection<? extends MessageAction>> la) {
      listResult = lr;
      listActions = la;
    }
    public final QcListMessagesResult getListResult() { return listResult; }
    public final  Map<Long, ? extends Collection<? extends MessageAction>> getListActions() {
      return listActions;
    }
    @Override
    public final String toString()
    {
      StringBuilder sb = new StringBuilder(800);
      sb.append("MsgListDataServlet.ItemsData: ").append(listActions);
      // Don't append the QcListMessagesResult - it can contain LOTS of data.
      return sb.toString();
    }
  }

  /**
   * Obtains messages from the QueueService/Organizer.
   * @return The ItemsData with the message list and associated actions.
   */
  protected ItemsData fetchMessageListPage(AjapiStatus status, ListMessagesParams params,
      MsgListPagePosition pagepos)
    throws LocException
  {
    final String MTH = "fetchMessageListPage"; //$NON-NLS-1$
    final boolean trcfinest = LOGGER.isLoggable(Level.FINEST);

    /*
     * Obtain message list and accumulate the security actions per message.
     */

    QcOrganizer qorz = params.getOrganizer();
    QueueSecFilter qsf = null;
    if (qorz == null) {
      qsf = security_factory.getQueueSecFilter(status.scc(),
          params.getQueueMO().getOrgUnitMO());
      qorz = queue_service.getOrganizer(qsf, params.getQueueMO().getOrgUnitMO());
      params.setOrganizer(qorz);
    } else {
      qsf = qorz.getSecFilter();
    }

    LOGGER.logp(Level.FINE, CLS, MTH, "obtaining queue and message list");
    QcListMessagesResult mlr = qorz.listMessages(params.getQueueMO(), params.getQSecAction(),
        params.getMSecActions(),
        params.getFilterCriteria(),
        params.getSortCriteria(),
        (pagepos != null ? pagepos.toPageSpec() : null));

    // For JSON conversion, actions per message are required...
    final Map<Long, Collection<? extends MessageAction>> mlamap = new HashMap<Long, Collection<? extends MessageAction>>();
    ItemsData result = new ItemsData(mlr, mlamap);

      LOGGER.logp(Level.FINE, CLS, MTH, "filtering actions through security");
      QueueMO qmo = params.getQueueMO();
      Map<? extends MessageMO, EnumSet<Action>> filteredactions = null;

      filteredactions = qsf.getMessageSecFilter(qmo)
         .filterActions(mlr.getQueryType(), mlr.getMessageMOs(),
          params.getMSecActions(), mlr.getUserRightsInfo());

      // Hash the list items by message ID to quickly find the item
      // with which to determine the lock ownership.
      Map<MessageID, QcMsgListItem> id2item = new HashMap<MessageID, QcMsgListItem>(mlr.size());
      for (QcMsgListItem item : mlr.getList()) {
        id2item.put(item.getMessageID(), item);
      }

      // Now, compute the intersection between available actions and authorized actions,
      // then exclude or add actions if the queue/msg demands it.
      for (MessageMO mmo : filteredactions.keySet()) {
        EnumSet<MsgListAction> mas = EnumSet.copyOf(params.getMsgListActions());
        EnumSet<Action> sas = filteredactions.get(mmo);
        QcMsgListItem msg = id2item.get(mmo.getID());
        if (trcfinest) {
          LOGGER.logp(Level.FINEST, CLS, MTH, "security actions for message "
              + mmo.getID().getNumeral() + ": " + sas);
        }
        MsgListActionHelper.filterMsgListActions(mas, sas);
        // Block OPEN if the last changing user is self and the queue demands it.
        if (mas.contains(MsgListAction.OPEN) && msg.getBackend().isLastChangingUserSelf()
            && MerUtil.blocksLCU(qmo)) {
          mas.remove(MsgListAction.OPEN);
        }
        if (mas.contains(MsgListAction.OPEN) && MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID())) {
          // Unparsable messages can only be opened if the queue allows editing.
          if (!MerUtil.allowsEdit(qmo)) {
            mas.remove(MsgListAction.OPEN);
          }
        }
        // Disable if unparsable since that also means we cannot really edit the address.
        if (mas.contains(MsgListAction.CHANGE_LADDR)
            && MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID()))
          mas.remove(MsgListAction.CHANGE_LADDR);
        if (msg.getBackend().isLocked()) {
          if (msg.getBackend().isLockUserSelf()) {
            mas.add(MsgListAction.UNLOCK);
            mas.remove(MsgListAction.BREAK_LOCK);
          } else {
            MsgListActionHelper.dropLockingActions(mas);
          }
        } else {
          mas.remove(MsgListAction.BREAK_LOCK);
        }
        if (trcfinest && !mas.equals(params.getMsgListActions())) {
          LOGGER.logp(Level.FINEST, CLS, MTH, "remaining actions for message "
              + mmo.getID().getNumeral() + ": " + mas);
        }

        // Add business actions if required and not (yet) vetoed.
        if (mas.contains(MsgListAction.OPEN) && params.getBusinessActions() != null
            && !params.getBusinessActions().isEmpty()
            && !MessageTypeID.UNPARSABLE.equals(mmo.getMessageTypeID()))
        {
          // Note this is a list since the "other" actions are already in an enumset.
          if (trcfinest) {
            LOGGER.logp(Level.FINEST, CLS, MTH, "adding business actions for message "
                  + mmo.getID().getNumeral());
          }
          List<MessageAction> mal = new ArrayList<MessageAction>(mas.size() + params.getBusinessActions().size());
          mal.addAll(mas);
          mal.addAll(params.getBusinessActions());
          mlamap.put(mmo.getID().getNumeral(), mal);
        } else {
          mlamap.put(mmo.getID().getNumeral(), mas);
        }

      }
      LOGGER.logp(Level.FINE, CLS, MTH, "done filtering message actions");

    return result;
  }

  /**
   * Sends the presentation setup of the message list as a JSON object.
   * <br><br>
   * Structure:<br><br>
   * <pre>
   * {
   *  &quot;columns&quot;:["&lt;columnid&gt;" [, ...]],
   *  &quot;buttons&quot;:["&lt;buttonid&gt;" [, ...]],
   *  [&quot;actions&quot;:...,]
   *  [&quot;nocomment&quot;:true,]
   *  ...
   * }
   * </pre>
   */
  protected void handleFetchPresentation(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    final String MTH = "handleFetchPresentation"; //$NON-NLS-1$

    QueueID mainqid = ModelBuilder.ID.getQueueIDMain(qmo.getID());
    Queue topoque = topology_service.getQueue(qmo.getOrgUnitMO(), mainqid);
    if (topoque == null) {
      status.fail(HttpServletResponse.SC_BAD_REQUEST);
      LocMessage lm = new LocMessageImpl(MerWebMessages.UNKNOWN_QUEUE_2,
          new Object[] { qmo.getOrgUnitID().getName(), qmo.getID().toStringID() });
      if (LOGGER.isLoggable(Level.FINE)) {
        LOGGER.logp(Level.FINE, CLS, MTH, lm.format(null));
      }
      status.addMessage(lm);
      return;
    }

    // ordered by us
    List<MsgListColumn> columns = getColumnIDs(qmo, topoque.getColumnStyle());
    // ordered by config file
    List<MessageAction> actions = CustomActionHelper.getBusinessActions(
                                        topology_service, qmo);
    // unordered (fixed list of all supported buttons)
    EnumSet<MsgListButton> buttons = MsgListActionHelper.getButtonActions(qmo.getID());
    filterButtonActions(status, qmo, buttons);
    boolean isodttm = isoMode;
    boolean isoamnt = isoMode;

    UserPreferences prefs = UserPrefsHelper.lookup(status, true);
    if (prefs.getMsgListPageSize() < 1) {
      prefs.setMsgListPageSize(20); // default
      UserPrefsHelper.update(status, prefs);
    }
    int pagesize = prefs.getMsgListPageSize();

    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.GET);
    String cursor = mlstate != null ? mlstate.getCursor() : null;
    if (cursor != null) {
      // the cursor is delivered only once
      mlstate.setCursor(null);
      stateAccess.update(status, mlstate);
    }

    // Guestimate for the output char-length
    int estlen = 500 + 15 * columns.size();

    StringBuilder sb = new StringBuilder(estlen);
    sb.append('{');
    JSONizer.appendName(sb, MsgListJsonConverter.MsgListSetupMK.columns);
    sb.append('[');
    for (MsgListColumn col : columns) {
      JSONizer.appendSimple(sb, col.getFullName());
      sb.append(',');
    }
    JSONizer.closeArray(sb);
    sb.append(',');
    JSONizer.appendName(sb, MsgListJsonConverter.MsgListSetupMK.buttons);
    sb.append('[');
    for (MsgListButton button : buttons) {
      JSONizer.appendSimple(sb, button.getKey());
      sb.append(',');
    }
    JSONizer.closeArray(sb);
    if (actions != null && !actions.isEmpty()) {
      sb.append(',');
      JSONizer.appendName(sb, MsgListJsonConverter.MsgListSetupMK.actions);
      MsgListJsonConverter.convertActionDefinitions(sb, actions);
    }
    // no-comment is not flagged for templates.
    if (!topoque.isCommentAllowed()
        && qmo.getID().getType() != QueueType.TEMPLATE) {
      sb.append(',');
      JSONizer.addBoolean(sb, MsgListJsonConverter.MsgListSetupMK.noComment, true);
    }
    sb.append(',');
    JSONizer.addBoolean(sb, MsgListJsonConverter.MsgListSetupMK.isoDateTime, isodttm);
    sb.append(',');
    JSONizer.addBoolean(sb, MsgListJsonConverter.MsgListSetupMK.isoAmount, isoamnt);
    sb.append(',');
    JSONizer.appendName(sb, MsgListJsonConverter.MsgListSetupMK.pageSize);
    sb.append(pagesize);
    if (cursor != null) {
      sb.append(',');
      JSONizer.addString(sb, MsgListJsonConverter.MsgListSetupMK.cursor, cursor);
    }
    sb.append('}');

    sendJsonReply(status, sb.toString());
  }

  /**
   * This method eliminates buttons that the user should not see, based on queue
   * security.<br><br>
   * This applies to create-message/template.
   */
  protected void filterButtonActions(AjapiStatus status,
      QueueMO queue, EnumSet<MsgListButton> buttons)
    throws LocException
  {
    if (buttons.isEmpty()) {
      return; // nothing to be done here
    }
    QueueSecFilter qsf = security_factory.getQueueSecFilter(
        status.scc(), queue.getOrgUnitMO());

    if (buttons.contains(MsgListButton.CREATE_TEMPLATE)) {
      QueueID qid = ModelBuilder.ID.getQueueID(queue.getID().getName(),
          QueueType.TEMPLATE, queue.getID().getPurpose());
      QueueMO qmo = ModelBuilder.MO.getQueueMO(queue.getOrgUnitMO(), qid);
      if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
        buttons.remove(MsgListButton.CREATE_TEMPLATE);
      }
    }
    if (buttons.contains(MsgListButton.CREATE_MESSAGE)) {
      QueueID qid = ModelBuilder.ID.getQueueID(queue.getID().getName(),
          QueueType.MAIN, queue.getID().getPurpose());
      QueueMO qmo = ModelBuilder.MO.getQueueMO(queue.getOrgUnitMO(), qid);
      if (!qsf.isAllowed(qmo, EnumSet.of(Action.USE))) {
        buttons.remove(MsgListButton.CREATE_MESSAGE);
      }
    }
  }

  /**
   * Resolves the list of columns in the order spec.
   * <br><br>
   * This method takes a partial style spec (like MT, MX, DNIFIN) and injects
   * whatever additional rules-based modifications are necessary to turn the
   * style-spec into a valid column spec.
   * @return The columns; {@link MsgListColumn#LOCK} and
   *  {@link MsgListColumn#MESSAGE_ID} are injected at the front if missing.
   */
  public static List<MsgListColumn> getColumnIDs(QueueMO qmo, String colstyle)
  {
    final String MTH = "getColumnIDs"; //$NON-NLS-1$
    QueueID qid = qmo.getID();
    String colids = null;
    if (colstyle != null) {
      if (colstyle.equals("MX")) { //$NON-NLS-1$
        if (qid.getPurpose() == QueuePurpose.CREATE
            && qid.getType() == QueueType.TEMPLATE) {
          colids = "LIDTSrRC"; //$NON-NLS-1$
        } else
        if (qid.getPurpose() == QueuePurpose.CREATE) {
          colids = "LIDTSrRt"; //$NON-NLS-1$
        } else {
          colids = "LIDTSrRtb"; //$NON-NLS-1$
        }
      } else
      if (colstyle.equals("MT") //$NON-NLS-1$
        || colstyle.equals("DNIFIN")) { //$NON-NLS-1$
        // ordering is table-specific!!!
        colids = null;
      } else
      if (colstyle.startsWith("colids:")) { //$NON-NLS-1$
        // Explicit list of column IDs.
        colids = colstyle.substring(colstyle.indexOf(':') + 1);
      } else {
        // Not a valid list of column IDs.
        LocMessage lm = new LocMessageImpl(MerWebMessages.INVALID_COLUMN_STYLE_3,
            new Object[] { qmo.getOrgUnitID().getName(),
                qid.getName(), colstyle });
        LogUtil.log(LOGGER, CLS, "getColumnIDs", lm); //$NON-NLS-1$
      }
    }
    if (colids == null) {
      // Determine table-specific order depending
      // on queue ID purpose & template/non-template.
      if (qid.getPurpose() == QueuePurpose.CREATE
          && qid.getType() == QueueType.TEMPLATE) {
        colids = "LIDTSrRC"; //$NON-NLS-1$
      } else
      if (qid.getPurpose() == QueuePurpose.CREATE) {
        colids = "LIDTSrRadtp"; //$NON-NLS-1$
      } else
      if (qid.getPurpose() == QueuePurpose.RETYPE) {
        colids = "LIDTSrRiostpb"; //$NON-NLS-1$
      } else {
        colids = "LIDTSrRadiostpb"; //$NON-NLS-1$
      }
    }
    StringBuilder sb = new StringBuilder(colids.length() + 8);
    sb.append(colids);
    if (qid.getPurpose() == QueuePurpose.RETYPE) {
      // drop amount-curr and value-date columns
      dropColumn(sb, MsgListColumn.AMOUNT_CURRENCY);
      dropColumn(sb, MsgListColumn.VALUE_DATE);
    }
    if (qid.getType() == QueueType.TEMPLATE) {
      if (!haveColumn(sb, MsgListColumn.DESCRIPTION))
        sb.append(MsgListColumn.DESCRIPTION.getCharID());
      // Drop dup column for templates
      dropColumn(sb, MsgListColumn.POSSIBLE_DUPLICATE);
    } else {
      dropColumn(sb, MsgListColumn.DESCRIPTION);
    }
    // Must inject MSGID column now if not configured yet.
    if (!haveColumn(sb, MsgListColumn.MESSAGE_ID)) {
      sb.insert(0, MsgListColumn.MESSAGE_ID.getCharID());
    }
    // Must inject LOCK column if not configured yet.
    if (!haveColumn(sb, MsgListColumn.LOCK)) {
      sb.insert(0, MsgListColumn.LOCK.getCharID());
    }

    colids = sb.toString();

    return MsgListColumn.getColumns(colids);
  }

  /**
   * Drops all occurrences of the given column char from the string buffer.
   */
  public static final void dropColumn(StringBuilder sb, MsgListColumn col)
  {
    char ch = col.getCharID();
    for (int i = sb.length() - 1; i >= 0; --i) {
      if (sb.charAt(i) == ch) { sb.deleteCharAt(i); }
    }
  }

  /**
   * Returns true iff the given column char is present in the string buffer.
   */
  public static final boolean haveColumn(StringBuilder sb, MsgListColumn col)
  {
    char ch = col.getCharID();
    boolean found = false;
    for (int i = 0; i < sb.length() && !found; ++i) {
      found = sb.charAt(i) == ch;
    }
    return found;
  }

  /**
   * Sends the names of all message domains visible to the caller as a JSON array.
   */
  protected void handleFetchMessageDomains(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    List<? extends MessageDomainMO> msgdoms = msgstds_service.getMessageDomainSOs();
    MessageDomainSecFilter mdsf = security_factory.getMessageDomainSecFilter(status.scc(), qmo);
    msgdoms = new ArrayList<MessageDomainMO>(msgdoms);
    // filter according to the user's security settings
    mdsf.filterMessageDomains(msgdoms, EnumSet.of(Action.VIEW));

    int estlen = 2 + 32 * msgdoms.size();
    StringBuilder sb = new StringBuilder(estlen);
    sb.append('[');
    for (MessageDomainMO mdmo : msgdoms) {
      JSONizer.appendSimple(sb, mdmo.getID().getName());
      sb.append(',');
    }
    JSONizer.closeArray(sb);

    sendJsonReply(status, sb.toString());
  }

  /**
   * Serves up a list of local addresses visible to the caller.
   */
  protected void handleFetchLocalAddresses(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    MessageAddressSecFilter masf = security_factory.getLocalAddressSecFilter(status.scc(), qmo);
    List<LocalAddress> lal = topology_service.getLocalAddresses(qmo.getOrgUnitMO(),
        null, masf, EnumSet.of(Action.VIEW));
    StringBuilder sb = MsgListJsonConverter.convertLocalAddresses(null, lal);
    sendJsonReply(status, sb.toString());
  }

  /**
   * Serves up a sorted list of currencies that can be used for editing.
   * There are no ACL restrictions here.
   */
  protected void handleFetchCurrencies(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    List<String> currlist = null; // sorted list of currency names
    Map<String, Integer> currmap = getCurrencies();
    if (currmap == null || currmap.isEmpty()) {
      currlist = Collections.emptyList();
    } else {
      currlist = new ArrayList<String>(currmap.keySet());
      Collections.sort(currlist);
    }
    StringBuilder sb = MsgListJsonConverter.convertCurrencies(null, currlist);
    sendJsonReply(status, sb.toString());
  }

  protected Map<String, Integer> getCurrencies()
  {
    return msgstds_service.getCurrencies();
  }

  protected void handleApplyFilter(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    final String MTH = "handleApplyFilter"; //$NON-NLS-1$
    String json = readBody(status.scc().getRequest());
    MsgListFilter mlf = MsgListFilterConverter.stringToFilter(json);
    QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(),
        qmo.getOrgUnitMO());
    queue_service.getOrganizer(qsf, qmo.getOrgUnitMO())
      .validateFilter(qmo, mlf.getCriteria());
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(mlf));
    }
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.CREATE);
    mlstate.setFilter(mlf);
    mlstate.setRecentPage(null); // reset paging position back to first page, drop any boundary
    stateAccess.update(status, mlstate);
    clearCachedData(status.scc().getRequest(), qmo);
    sendJsonReply(status, "{}"); //$NON-NLS-1$
  }

  protected void handleClearFilter(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.GET);
    if (mlstate != null && mlstate.getFilter() != null) {
      mlstate.setFilter(null);
      mlstate.setRecentPage(null); // reset paging position back to first page, drop any boundary
      stateAccess.update(status, mlstate);
      clearCachedData(status.scc().getRequest(), qmo);
    }
    sendJsonReply(status, "{}"); //$NON-NLS-1$
  }

  /**
   * Handles fetch of current filter from the state storage.
   */
  protected void handleFetchCurrentFilter(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    MsgListFilter filter = null;
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.GET);
    if (mlstate != null) {
      filter = mlstate.getFilter();
    }
    String json = null;
    if (filter != null)
      json = filter.getRawData();
    if (json == null)
      json = "";
    sendJsonReply(status, json);
  }

  protected void handleApplySorting(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    final String MTH = "handleApplySorting"; //$NON-NLS-1$
    String json = readBody(status.scc().getRequest());
    MsgListSorting mls = MsgListSortingConverter.stringToSorting(json);
    QueueSecFilter qsf = security_factory.getQueueSecFilter(status.scc(),
        qmo.getOrgUnitMO());
    queue_service.getOrganizer(qsf, qmo.getOrgUnitMO())
      .validateSorting(qmo, mls.getCriteria());
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(mls));
    }
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.CREATE);
    mlstate.setSorting(mls);
    mlstate.setRecentPage(null); // reset paging position back to first page, drop any boundary
    stateAccess.update(status, mlstate);
    clearCachedData(status.scc().getRequest(), qmo);
    sendJsonReply(status, "{}"); //$NON-NLS-1$
  }

  /**
   * Handles fetch of current sorting from the state storage.
   */
  protected void handleFetchCurrentSorting(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    MsgListSorting sorting = null;
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.GET);
    if (mlstate != null) {
      sorting = mlstate.getSorting();
    }
    String json = null;
    if (sorting != null)
      json = sorting.getRawData();
    if (json == null)
      json = DEFAULT_SORT_ORDER_JSON;
    sendJsonReply(status, json);
  }

  /**
   * Prepares the service parameters for listing the messages of the given queue.
   */
  protected ListMessagesParams collectListMessagesParams(QueueMO qmo,
      MsgListFilter filter, MsgListSorting sorting)
    throws LocException
  {
    final String MTH = "collectListMessagesParams"; //$NON-NLS-1$

    EnumSet<MsgListAction> mlacts = MsgListActionHelper.getSingleActions(qmo.getID());
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.logp(Level.FINEST, CLS, MTH,
        "possible actions on " + qmo + " are " + mlacts);
    }
    // After determining the list-actions, map the OPEN action to business actions.
    Collection<? extends MessageAction> bsacts = null;
    if (mlacts.contains(MsgListAction.OPEN)) {
      bsacts = CustomActionHelper.getBusinessActions(topology_service, qmo);
      if (bsacts.isEmpty()) {
        if (qmo.getID().getPurpose() == QueuePurpose.APPLICATION) {
          // Without business actions OPEN is not allowed on application queues.
          mlacts.remove(MsgListAction.OPEN);
        }
      }
    }

    ListMessagesParams lmp = new ListMessagesParams(qmo, Action.USE, mlacts, bsacts);

    if (filter != null) {
      lmp.setFilterCriteria(filter.getCriteria());
    }
    if (sorting != null) {
      lmp.setSortCriteria(sorting.getCriteria());
    }

    return lmp;
  }

  /**
   * Fetches a page of items, intended to refill a page that became stale.
   */
  protected void handleFetchItems(AjapiStatus status, QueueMO qmo)
    throws LocException, IOException
  {
    final String MTH = "handleFetchItems"; //$NON-NLS-1$

    HttpServletRequest req = status.scc().getRequest();

    checkQueueAccess(status, qmo);
    if (status.isFail()) return;

    String input = readBody(req);
    MsgListPagePosition pagepos = MsgListJsonConverter.stringToRefillPagePos(input);
    if (pagepos == null) {
      ParameterUtil.badRequestInfo(status, input);
      return;
    }

    // Use the existing filter and sorting.
    MsgListFilter filter = null;
    MsgListSorting sorting = null;
    MsgListState mlstate = stateAccess.get(status, qmo, MsgListStateAccess.LookupMode.GET);
    if (mlstate != null) {
      filter = mlstate.getFilter();
      sorting = mlstate.getSorting();
    }
    if (LOGGER.isLoggable(Level.FINE)) {
      if (filter != null) LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(filter));
      if (sorting != null) LOGGER.logp(Level.FINE, CLS, MTH, String.valueOf(sorting));
    }

    // NB no pagectrl to be updated as we just fill the data for a given pagepos.

    ListMessagesParams lmp = collectListMessagesParams(qmo, filter, sorting);
    ItemsData data = fetchMessageListPage(status, lmp, pagepos);
    if (status.isFail()) {
      // should be reflected in UI
      return;
    }

    List<? extends QcMsgListItem> msglist = data.getListResult().getList();
    if (msglist == null) {
      status.fail();
      return;
    }

    StringBuilder sb = new StringBuilder(50 + 501 * msglist.size());
    sb.append('{');
    // Indicate when the returned page contains less than the number of requested items.
    if (msglist.size() < pagepos.getPageSize()) {
      JSONizer.addBoolean(sb, MsgListJsonConverter.ItemsResultMK.atEnd, true);
      sb.append(',');
    }
    JSONizer.appendName(sb, MsgListJsonConverter.ItemsResultMK.items);
    MsgListJsonConverter.convertMessageList(sb, msglist, data.getListActions(), null, getCurrencies());
    sb.append('}');

    String json = sb.toString();

    sendJsonReply(status, json);
  }

}
