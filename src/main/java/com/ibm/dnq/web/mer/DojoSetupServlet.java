package com.ibm.dnq.web.mer;

import com.ibm.dnp.util.model.MessageID;
import com.ibm.dnp.util.model.ModelBuilder;
import com.ibm.dnp.util.model.OrgUnitMO;
import com.ibm.dnp.util.model.QueueIdentifier;
import com.ibm.dnp.util.model.QueueMO;
import com.ibm.dnp.util.model.QueuePurpose;
import com.ibm.dnp.util.model.QueueType;
import com.ibm.dnq.queue.QueueService;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.TopologyService;
import com.ibm.dnq.util.MerUtil;
import com.ibm.dnq.util.mear.AjapiServletBase;
import com.ibm.dnq.web.quemsg.CrossLinks;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets up the request extra attributes for use
 * with a JSP page that utilizes our server-side
 * infrastructure for managing the context in
 * which all the dojo stuff operates.
 * Does:
 * -finding context for the JSP
 * -sets up the Message List state when a message
 *  position is given
 * 
 * Handles GET and POST requests.
 * 
 */
@SuppressWarnings("serial")
public final class DojoSetupServlet extends HttpServlet
{
   /**
    * Object reference in HttpServletRequest set for use
    * with dojo/JSP
    */
      public static class ScreenContext
      {
      /**
       * Name of the ScreenContext as a bean property
       * with JSP EL
       */
         public static final String EL_VAR_NAME =
            "screenContext";
         
         /**
          * This is the same as JSP_PATH. The list screens other than Message List replace it
          * through setJspPath.
          */
         protected String jspPath =
            "/WEB-INF/jsp/MER.jsp";
         protected String screenName;
         
         protected OrgUnitMO orgUnitMO;
         protected String orgUnitDN;
         protected QueueMO queueMO;
         
      /**
       * Gets the JSP path to include.
       * @return the current jspPath
       */
         public final String getJspPath()
         { return(jspPath);
         }

     /**
       * Sets the JSP path to include.
       * @param jsp the jspPath to set
       */
         public final void setJspPath(String jsp)
         { this.jspPath = jsp;
         }
      
      /**
       * Gets the name of the MER screen in use
       * (corresponds to the first element of path-info).
       * @return the current screen
       */
         public final String getScreen()
         { return(screenName);
         }

         public final void setScreen(String scr)
         { this.screenName = scr;
         }
      
      /**
       * Gets the model object identifier for
       * the org unit.
       * @return the orgUnit
       */
         public final OrgUnitMO getOrgUnit()
         { return(orgUnitMO);
         }

         public final void setOrgUnit(OrgUnitMO oumo)
         { this.orgUnitMO = oumo;
         }
         
      /**
       * To make it easier to reference the organizational
       * unit name in bean notation within JSP.
       * @return the org unit name or null
       */
         public final String getOuName()
         {
            return ((orgUnitMO != null) ? orgUnitMO.getID().getName()
                                        : null);
         }
         
         public final String getOuDisplayName()
         {
            // Falls back to the org unit name, and is null when no org unit is set.
            return ((orgUnitDN != null) ? orgUnitDN
                                        : getOuName());
         }
      
      /**
       * Set the org unit display name.
       * @param oudn
       */
         public final void setOuDisplayName(String oudn)
         {
            this.orgUnitDN = oudn;
         }
      
      /**
       * Gets the model object identifier for
       * the org unit's queue.
       * @return the queue
       */
         public final QueueMO getQueue()
         { return(queueMO);
         }

         public final void setQueue(QueueMO qmo)
         { this.queueMO = qmo;
         }
         
      /**
       * To make it easier to reference the queue name
       * in bean notation within JSP.
       * @return the queue string ID or null
       */
         public final String getQueueID()
         {
            return ((queueMO != null) ? queueMO.getID().toStringID()
                                      : null);
         }
             
         @Override
         public String toString()
         {
            StringBuilder sb = new StringBuilder(80);
            sb.append("ScreenContext::").append(screenName);
            if (orgUnitMO != null)
               sb.append('/').append(orgUnitMO.getID().getName());
            if (queueMO != null)
               sb.append('/').append(queueMO.getID().toStringID());
            return(sb.toString());
         }
      }  // ScreenContext
      
   /**
    * Outcome of evaluating the screen context.
    */
      public enum Status
      {
         OK,
         ERROR,
         REDIRECTED
      }
      
   // logging stuff
     private static final String CLS =
        DojoSetupServlet.class.getName();
     private static final Logger LOGGER =
        Logger.getLogger(CLS);

   // JSPs
     public static final String JSP_PATH =
        "/WEB-INF/jsp/MER.jsp";
       
   // members
      protected QueueService queue_service;
      protected TopologyService topology_service;

  @Override
  public void init() throws ServletException
  {
     // Both services are looked up once and shared by all requests this servlet handles.
     this.queue_service =
        (QueueService) AjapiServletBase.initService(QueueService.class);
     this.topology_service =
        (TopologyService) AjapiServletBase.initService(TopologyService.class);
  }
  
            
/** Responds to the GET request.
*/
  @Override
  protected void doGet(HttpServletRequest sreq, HttpServletResponse srsp)
                throws ServletException,
                       IOException
  {
     processRequest(sreq,srsp);
  }

  
/** Responds to the POST request.
 */
 @Override
 protected void doPost(HttpServletRequest sreq, HttpServletResponse srsp)
               throws ServletException,
                      IOException
 {
    processRequest(sreq,srsp);
 }

     
  /** Handles the GET/POST request.
   */
    protected final void processRequest
               (HttpServletRequest req,
                HttpServletResponse rsp)
        throws ServletException,
               IOException
    {
     // path-info always present
       String[] pi = AjapiServletBase.getPathInfo(req);
       // Without path-info there is no screen to choose, so the request is rejected with 400.
       if (pi == null)
       {
          rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
          return;
       }
     // sanity check again
       for (String field: pi)
       {
          // Every non-empty field must match the sanity pattern before it is used to build model
          // IDs. Null or empty fields are skipped here.
          if ((field != null) && (field.length() > 0) &&
              !MerUtil.SANITY_PATTERN.matcher(field).matches())
          {
             log(req.getPathInfo());
             rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
             return;
          }
       }
       
     // situate for processing
       Status stat = Status.OK;
       ScreenContext screenctxt = new ScreenContext();
       // A screen name other than "ml", "tl" or "ql" leaves the status OK and includes the default
       // MER JSP.
       screenctxt.setScreen(pi[0]);
       try
       {
          if ("ml".equals(pi[0]))
             stat = evalMsgListContext(req,rsp,pi,screenctxt);
          else
          if ("tl".equals(pi[0]))
             stat = evalTemplateListContext(req,rsp,pi,screenctxt);
          else
          if ("ql".equals(pi[0]))
             stat = evalQueueListContext(req,rsp,pi,screenctxt);
       }
       catch (RuntimeException rtx)
       {
          // Any runtime failure during evaluation, such as a malformed ID or message number,
          // becomes a 400 after logging.
          log(req.getRequestURI(),rtx);
          stat = Status.ERROR;
       }
             
     // JSP needs to pick it up
       switch (stat)
       {
       case OK:
          req.setAttribute(ScreenContext.EL_VAR_NAME,screenctxt);
          // Headers are set before the include, because an included resource cannot change the
          // response headers.
          AjapiServletBase.dontCacheResponse(rsp);
          rsp.setContentType("text/html; charset=UTF-8");
          RequestDispatcher rd = req.getRequestDispatcher
                                        (screenctxt.getJspPath());
          rd.include(req,rsp);
          break;
          
       case ERROR:
          rsp.sendError(HttpServletResponse.SC_BAD_REQUEST);
          break;
          
       case REDIRECTED:
          // The redirect has already been sent, so nothing more may be written.
          break;
       }
    }

/**
 * Message List context, optionally positioned
 * at a given message.
 * 
 * @param req
 * @param rsp
 * @param fields
 * @param screenctxt
 * @return find context status
 * @throws IOException
 */
  protected Status evalMsgListContext(HttpServletRequest req,
                                      HttpServletResponse rsp,
                                      String[] fields,
                                      ScreenContext screenctxt)
                   throws IOException
  {
   // ensure all path-info present
      if (fields.length < 3)
         return(Status.ERROR);

   // add org unit for identification
      OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO
                             (ModelBuilder.ID.getOrgUnitID(fields[1]));
      
   // main create-message queues redirect to the create message page
      QueueMO qmo = ModelBuilder.MO.getQueueMO
                          (oumo,QueueIdentifier.fromStringID(fields[2]));
      // Main CREATE queues have no list to show, so the request is redirected before any context
      // is set.
      if ((qmo.getID().getPurpose() == QueuePurpose.CREATE) &&
          (qmo.getID().getType() == QueueType.MAIN))
      {
         String path = CrossLinks.linkCreateMessage
                            (req.getContextPath(),qmo);
         rsp.sendRedirect(path);
         return(Status.REDIRECTED);
      }
         
   // put context in the request
      screenctxt.setOrgUnit(oumo);
      screenctxt.setQueue(qmo);
         
   // identification
        try
        {
           // The display name is optional. Any lookup failure is ignored, and getOuDisplayName
           // falls back to the org unit name.
           OrgUnit ou = topology_service.getOrgUnit(oumo.getID());
           if (ou != null)
              screenctxt.setOuDisplayName(ou.getDisplayName());
        }
        catch (Exception ignore) {}
      
      
   // position at the given message
      if (fields.length > 3)
      {
         // A non-numeric value throws before any list state is touched, and the request ends as
         // ERROR.
         long numeral = Long.parseLong(fields[3],10);
         
         MsgListStateAccess mlsa = new MsgListStateAccess();
         MsgListState mlstate = mlsa.get(req,qmo,MsgListStateAccess.LookupMode.CREATE);
         // The filter is cleared and sorting is forced to message ID so that the boundary composed
         // from the ID positions the list at that message.
         mlstate.setFilter(null);
         mlstate.setSorting(MsgListSortingConverter.getSortingByMessageID());
         String cursor = null;
         try
         {
            MessageID mid = ModelBuilder.ID.getMessageID(numeral);
            cursor = queue_service.getUtility()
                                     .composeBoundary
                                        (mlstate.getSorting().getCriteria(),mid);
         }
         catch (Exception noway)
         {  // this is considered a bug
            // This is rethrown unchecked so that processRequest logs it and answers 400.
            throw new RuntimeException(noway);
         }
         mlstate.setCursor(cursor);
                  
       // starting point :
         MsgListPagePosition pagepos = new MsgListPagePosition();
         UserPreferences prefs =
            UserPrefsHelper.lookup(req,false);
         // The page size is overridden only by a positive preference; otherwise the page
         // position's own default stays.
         if ((prefs != null) && (prefs.getMsgListPageSize() > 0))
            pagepos.setPageSize(prefs.getMsgListPageSize());
         pagepos.setBoundary(cursor);
         // Inclusive, so the requested message itself appears on the first page shown.
         pagepos.setInclusive(true);
         pagepos.setCurrentPage(-1);
         mlstate.setRecentPage(pagepos);
         
         // The state is written back only after cursor, sorting and page position are all set.
         mlsa.update(req,mlstate);
      }
      
   // continue to display the screen
      return(Status.OK);
  }

/**
 * Template List context for the selected organizational
 * unit and queue.
 * 
 * @param req
 * @param rsp
 * @param fields
 * @param screenctxt
 * @return find context status
 * @throws IOException
 */
  protected Status evalTemplateListContext(HttpServletRequest req,
                                      HttpServletResponse rsp,
                                      String[] fields,
                                      ScreenContext screenctxt)
                   throws IOException
  {
   // ensure all path-info present
      if (fields.length < 3)
         return(Status.ERROR);
      
   // switch the JSP
      screenctxt.setJspPath("/WEB-INF/jsp/DTL.jsp");
      
   // add org unit for identification
      OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO
                             (ModelBuilder.ID.getOrgUnitID(fields[1]));
      QueueMO qmo = ModelBuilder.MO.getQueueMO
      (oumo,QueueIdentifier.fromStringID(fields[2]));
   // put context in the request
      screenctxt.setOrgUnit(oumo);
      screenctxt.setQueue(qmo);
      
      return(Status.OK);
  }  
  
/**
 * Queue List context for the selected organizational
 * unit and selected queue row.
 * 
 * @param req
 * @param rsp
 * @param fields
 * @param screenctxt
 * @return find context status
 */
  protected Status evalQueueListContext(HttpServletRequest req,
                                      HttpServletResponse rsp,
                                      String[] fields,
                                      ScreenContext screenctxt)
  {
     final String MTH = "evalQueueListContext";
     screenctxt.setJspPath("/WEB-INF/jsp/DQL.jsp");
     
   // add org unit to retain the current org unit
     if (fields.length > 1)
     {
        OrgUnitMO oumo = ModelBuilder.MO.getOrgUnitMO
                          (ModelBuilder.ID.getOrgUnitID(fields[1]));
       // put context in the request
        screenctxt.setOrgUnit(oumo);
     }
     
   // find selected queue row
      if (fields.length > 2)
      {
         try
         {  // invalid queue ID string == ignore
            // A bad queue ID is logged at FINER only, and the list still shows with no queue
            // selected.
            QueueMO qmo = ModelBuilder.MO.getQueueMO
                                  (screenctxt.getOrgUnit(),QueueIdentifier.fromStringID(fields[2]));
            screenctxt.setQueue(qmo);
         }
         catch (RuntimeException rtx)
         {
            if (LOGGER.isLoggable(Level.FINER))
               LOGGER.logp(Level.FINER,CLS,MTH,
                           "invalid queue '"+fields[2]+"'",rtx);
         }
      }

      return(Status.OK);
  }
}
