/*
 * Serves the report page. At init it reads the report schema and some branding and help-link
 * strings from JNDI into the servlet and its context. On each request, the action phase builds a
 * RepState once per session and stores it in the session, and the render phase hands that state to
 * report.jsp. The state holds the sorted org units and one merged list of reports gathered across
 * all org units, narrowed by a security filter when one is available.
 */
package com.ibm.dnq.web.report;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnp.util.model.ReportPO;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.security.MWHReportSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.Msg2Jsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * DN/Q report query servlet.
 *
 */
public final class ReportServlet
  extends ERBasicServlet
{
  private static final String CLS = ReportServlet.class.getName();
  
  private static final Logger LOGGER = Logger.getLogger(CLS);
  
  /** JNDI string entry for schema */
  public static final String JNDI_JDBC_SCHEMA = "dni/db/schema";

  public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp";
  public static final String JSP_PAGE = "/WEB-INF/jsp/report.jsp";
  public static final String VAR_REP_STATE = "repstate";
  
  /** db schema */
  private String schema = null;
  
  /* (non-Javadoc)
   * @see javax.servlet.GenericServlet#init()
   */
  public void init() throws ServletException
  {
    // initReportList later uses topology_service and security_factory, which belong to the
    // services requested here.
    initServices(EnumSet.of(
        ERBasicServlet.BaseServices.SECURITY,
        BaseServices.TOPOLOGY));
    
    // jndiname is updated before each lookup so the catch block logs the name that failed; a
    // NamingException skips every lookup after it, so schema stays null if the first one fails.
    String jndiname = "";
    try
    {
      InitialContext ictxt = new InitialContext();
      jndiname = "java:comp/env/dnq/reporting/cognos/schema";
      schema = (String) ictxt.lookup(jndiname);
      
      // Each non-empty value is published as a servlet-context attribute under its own resource
      // name; null or empty values are not set.
      String[] resources = new String[] { "dniHomeLink", "dniBrandRes", "dniProduct" };
      ServletContext sctxt = getServletConfig().getServletContext();
      for (String res : resources)
      {
        jndiname = "java:comp/env/" + res;
        String value = (String) ictxt.lookup(jndiname);
        if (value != null && value.length() > 0)
        {
          sctxt.setAttribute(res, value);
        }
      }
      
      // Exactly one of helplink or nohelplink is set, so the page can branch on which attribute
      // exists.
      jndiname = "java:comp/env/dnqHelpLink";
      String helplink = (String) ictxt.lookup(jndiname);
      if ((helplink != null) && (helplink.length() > 0))
      {
          sctxt.setAttribute("helplink", helplink);
      }
      else
      {
          sctxt.setAttribute("nohelplink", "true");
      }
      
    }
    catch (NamingException e)
    {
      e.printStackTrace();
      LOGGER.logp(Level.SEVERE, CLS, "init()", "Cannot find JNDI string-entry ''{0}''", jndiname);
    }
  }
  
  
  protected void executeActionPhase(ServletCallContext scc, BasicHttpResult bhr)
  throws LocException
  {
    // State is built only when the session has none, so the topology and security queries run once
    // per session rather than once per request.
    HttpSession sess = scc.getRequest().getSession(true);
    
    RepState rstate = (RepState) sess.getAttribute(RepState.LOOKUP_KEY);
    
    if (rstate == null) 
    {
      try
      {
        // The schema comes from the servlet field, which is null if the lookup in init failed.
        rstate = initState(scc);
        // insert schema string from JNDI
        rstate.setSchema(schema);
        
        sess.setAttribute(RepState.LOOKUP_KEY, rstate);
      }
      catch (LocException lx) 
      {
        if (LOGGER.isLoggable(Level.CONFIG)) 
        {
          LOGGER.logp(Level.CONFIG, CLS, "executeActionPhase", "could not init state", lx);
        }
        // On failure nothing is stored in the session, so the next request tries again; the error
        // is passed to the page through Msg2Jsp.
        Msg2Jsp.addWithCause(scc.getRequest(), lx);
        return;
      }
    }
    
  }

  protected void executeRenderPhase(HttpServletRequest sreq, HttpServletResponse srsp,
      BasicHttpResult bhr) throws ServletException, IOException
    {
      srsp.setContentType("text/html;charset=UTF-8");
      
      final HttpSession session = sreq.getSession(true);
      RepState rstate = (RepState) session.getAttribute(RepState.LOOKUP_KEY);
      // With no session state, no repstate attribute is set, and report.jsp must cope with its
      // absence.
      if (rstate != null) 
      {
        sreq.setAttribute(VAR_REP_STATE, rstate);
      }

      ArrayList<String> jsps = new ArrayList<String>();
      jsps.add(JSP_PAGE);
      includeAll(sreq, srsp, jsps);
  }
  
  protected RepState initState( final ServletCallContext scc )
    throws LocException
  {
    RepState reportState = new RepState();
    initReportList(scc, reportState);
    return reportState;
  }
   
  protected void initReportList( final ServletCallContext scc, RepState rstate )
      throws LocException
    {
      List<OrgUnit> ous = topology_service.getOrgUnits();
      // The copy means the sort below reorders only this list, not the one the topology service
      // returned.
      ous = new ArrayList<OrgUnit>(ous);
      List<ReportPO> reps = new ArrayList<ReportPO>();
      
      OrgUnit ou = null;
      Iterator<OrgUnit> iter = ous.iterator();
      while (iter.hasNext())
      {
        ou = iter.next();
        // Every call gets the same reps list, which the steps below read as the reports of all org
        // units together.
        topology_service.getAllReports( 
            ou.getID().getName(), 
            reps);
      }
      
      MWHReportSecFilter mwhsf = 
        security_factory.getMWHReportSecFilter( scc );
      // Without a filter, all collected reports are kept; otherwise the filter is applied to the
      // whole list once per org unit.
      if (mwhsf != null)
      {
        for (OrgUnit o : ous)
        {
          mwhsf.filterReports( reps, o );
        }
      }
      
      HashMap<String,ReportPO> map = new HashMap<String,ReportPO>();
      // merge stuff to get rid of multiple OU per Report entries
      for (ReportPO r : reps)
      {
        // The key is the name followed by the type string; for example, name Sales and type PDF
        // give SalesPDF. The first report with a key is kept, and each later duplicate appends its
        // OU to that same object.
        String idx = r.getName() + r.getTypeStr();
        if (!map.containsKey(idx))
        {
          map.put( idx, r );
        }
        else
        {
          ReportPO candidate =  map.get(idx);
          candidate.appendOU( r.getOU() );
        }
      }
      
      // The list is rebuilt from the map, so reports come out in HashMap order, not in the order
      // they were collected.
      reps.clear();
      Iterator<String> it = map.keySet().iterator();
      while (it.hasNext())
      {
        String key = it.next();
        reps.add(map.get(key));
      }
            
      /* sort organizational units */
      Collections.sort( ous, new Comparator<OrgUnit>() 
          { 
            // Orders by OU ID name using String.compareTo, which is case-sensitive.
            public int compare( OrgUnit o1, OrgUnit o2 ) 
            { return o1.getID().getName().compareTo( o2.getID().getName() ); } 
          } );
      
      rstate.setOrgUnitList(ous);
      rstate.setReportList(reps);
    }

}
