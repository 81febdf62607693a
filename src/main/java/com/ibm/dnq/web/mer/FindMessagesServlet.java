/*
 * Handles POST requests that locate messages within an org unit and replies with JSON built by
 * FindJsonConverter. doPost runs the handling inside an AjapiStatus: a LocException or any runtime
 * exception marks the status failed with a message. A failure reply is sent only for a failed
 * status, because the successful path sends its own JSON reply. The path has the form
 * calltype/orgUnit, and only the calltype locate is handled; any other gets a bad-request status.
 */
package com.ibm.dnq.web.mer;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.nlsutil.LogUtil;
import com.ibm.dnp.util.model.OrgUnitID;
import com.ibm.dnq.queue.FindMessageCriteria;
import com.ibm.dnq.queue.FindMessageResultItem;
import com.ibm.dnq.queue.QcOrganizer;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.security.Action;
import com.ibm.dnq.security.SecurityFactoryService;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.util.mear.AjapiStatus;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class FindMessagesServlet extends AjapiServletBase
{
    private static final String CLS = FindMessagesServlet.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLS);

    // SubServices...
    protected SecurityFactoryService security_factory;
    protected TopologyService topology_service;
    protected QueueService queue_service;

    @Override
    public void init()
        throws ServletException
    {
        // All three services are used by handleLocateMessage: the first two for the security
        // check, the queue service for the search.
        this.security_factory = (SecurityFactoryService) initService(SecurityFactoryService.class);
        this.topology_service = (TopologyService) initService(TopologyService.class);
        this.queue_service = (QueueService) initService(QueueService.class);
    }

    @Override
    protected final void doPost(HttpServletRequest req, HttpServletResponse rsp)
        throws ServletException, IOException
    {
        AjapiStatus status = new AjapiStatus(setupContext(req, rsp));
        try
        {
            handlePostRequest(status, req, rsp);
        }
        catch(LocException lx)
        {
            status.fail();
            status.addMessageWithCause(lx); // TODO multi-args
        }
        catch(RuntimeException rtx)
        {
            // Runtime exceptions are wrapped in a localized message carrying their text and
            // logged. LocExceptions are only added to the status.
            LocException lx = new LocException(MerWebMessages.RUNTIME_EXCEPTION_1,
                new Object[] {String.valueOf(rtx)}, rtx);
            LogUtil.log(LOGGER, CLS, "doPost", lx);
            status.fail();
            status.addMessageWithCause(lx);
        }
        if (status.isFail())
            sendFailureReply(status);
    }

    protected void handlePostRequest(AjapiStatus status, HttpServletRequest req, HttpServletResponse rsp)
        throws LocException, IOException
    {
        // path fields: {calltype}/{orgUnit}
        String[] fields = getPathInfo(status.scc().getRequest());
        // The ParameterUtil checks record failure in the status rather than throwing, so each one
        // is followed by a return on failure.
        ParameterUtil.assertMinimumFields(status, fields, 1);
        if (status.isFail())
            return;
        OrgUnitID ouid = ParameterUtil.determineOU(status, fields, 1);
        if (status.isFail())
            return;

        String calltype = fields[0];
        if ("locate".equals(calltype))
        {
            handleLocateMessage(status, ouid);
        }
        else
        {
            // Any calltype other than locate is recorded as a bad request.
            ParameterUtil.badRequestInfo(status);
        }
    }

    protected void handleLocateMessage(AjapiStatus status, OrgUnitID ouid)
        throws IOException, LocException
    {
        final String MTH = "handleLocateMessage";

        // The criteria are parsed from the body before the security check, so a syntax error is
        // reported before any security lookup runs.
        String input = readBody(status.scc().getRequest());
        FindMessageCriteria fmc = FindJsonConverter.stringToFindCriteria(input);

        SecurityHelper.QSF sh = SecurityHelper.QSF.get(status, ouid, Action.VIEW, security_factory, topology_service);
        if (status.isFail())
            return;

        // The organizer is scoped to the security filter and org unit resolved by the helper, so
        // the search only covers what that check allows.
        QcOrganizer qorz = queue_service.getOrganizer(sh.secFilter, sh.orgUnit);

        // Asks for limit + 1 = 6 results so convertFindResult can tell that more than five
        // matched. It then reports status more while writing only five items.
        final int limit = 5;
        Set<FindMessageResultItem> result = qorz.findMessages(fmc, (limit + 1), Action.VIEW, Action.VIEW);
        final StringBuilder sb = FindJsonConverter.convertFindResult(null, result, limit);

        final String json = sb.toString();
        sendJsonReply(status, json);
    }
}
