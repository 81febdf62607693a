package com.ibm.dnq.web.quemsg;

import com.ibm.dnp.nlsutil.LocException;
import com.ibm.dnq.infra.jee.ServletCallContext;
import com.ibm.dnq.security.MWHReportSecFilter;
import com.ibm.dnq.topology.OrgUnit;
import com.ibm.dnq.topology.RepInfo;
import com.ibm.dnq.util.mear.ERBasicServlet;
import com.ibm.dnq.util.web.BasicHttpResult;
import com.ibm.dnq.util.web.CustomPageProperties;
import com.ibm.dnq.util.web.Msg2Jsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet listing the reports of all organizational units.
 */
public final class ReportServlet extends ERBasicServlet {

    /**
     * Copyright statement.
     */
    public static final String COPYRIGHT = "Licensed materials - Property of Northwind Systems, " + //$NON-NLS-1$
        "5655-FIN, 5724-D96, (C) Copyright Northwind Systems 2002, 2009   All Rights Reserved. " + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
        "restricted by GSA ADP Schedule Contract with Northwind Systems."; //$NON-NLS-1$
    
    /**
     * Class name of the servlet.
     */
    private static final String CLS = ReportServlet.class.getName();

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(CLS);

    /**
     * evaluation.
     */
    private static final String MTHeva = "evalAction"; //$NON-NLS-1$

    /**
     * JNDI name for db schema config.
     */
    public static final String JNDI_JDBC_SCHEMA = "dni/db/schema"; //$NON-NLS-1$

    /**
     * JSP file location for user messages.
     */
    public static final String JSP_USER_MESSAGES = "/WEB-INF/jsp/user-messages.jsp"; //$NON-NLS-1$
    
    /**
     * JSP file location of the report page.
     */
    public static final String JSP_PAGE = "/WEB-INF/jsp/report.jsp"; //$NON-NLS-1$

    /**
     * Name of variable in request scope.
     */
    public static final String VAR_REP_STATE = "repstate"; //$NON-NLS-1$

    /**
     * page props instance - valid for all servlet instances.
     */
    private static final CustomPageProperties PAGE_PROPERTIES;

    // initializer for static entities
    static {
        CustomPageProperties cpp = new CustomPageProperties();
        // This one instance is shared by every request.
        cpp.setTitle("WBIFN");
        PAGE_PROPERTIES = cpp;
    }

    /** schema name; stored in the report state */
    private String schema = null;

    /**
     * <p>Servlet initialization.
     */
    public void init() throws ServletException {
        // initReportList needs the security and topology services.
        super.initServices(EnumSet.of(BaseServices.SECURITY,
                                      BaseServices.TOPOLOGY));
        // get schema
        try {
            InitialContext ic = new InitialContext();
            this.schema = (String) ic.lookup(JNDI_JDBC_SCHEMA);
        } catch (NamingException ne) {
            // Startup goes on after a failed lookup and the schema stays null.
            LOGGER.logp(Level.SEVERE, CLS, "init()", //$NON-NLS-1$
                        "Cannot find JNDI string-entry ''{0}''", JNDI_JDBC_SCHEMA);
        }
        
    }

    /**
     * action-phase of MA-servlet.
     */
    protected void executeActionPhase(ServletCallContext scc,
        BasicHttpResult bhr)
        throws LocException {
        final String meth = "executeActionPhase";
        // session
        HttpSession sess = scc.getRequest().getSession(true);
        // init state
        RepState rstate = (RepState) sess.getAttribute(RepState.LOOKUP_KEY);
        // The state is built only once per session. Later requests reuse it, so topology changes
        // are not seen until a new session. On failure nothing is stored, and the next request
        // tries again.
        if (rstate == null) {
           try {
              rstate = initState(scc);
              // The schema read in init is copied in here and may be null.
              rstate.setSchema(this.schema);
              sess.setAttribute(RepState.LOOKUP_KEY, rstate);
           } catch (LocException lx) {
              if (LOGGER.isLoggable(Level.CONFIG)) {
                 LOGGER.logp(Level.CONFIG, CLS, meth, "could not init state", lx);
              }
              Msg2Jsp.addWithCause(scc.getRequest(), lx);
              return;
           }
        }
    }
    
    /**
     * render-phase of MA-servlet.
     */
    protected void executeRenderPhase(HttpServletRequest sreq,
        HttpServletResponse srsp, BasicHttpResult bhr)
        throws ServletException, IOException {
        // page props
        sreq.setAttribute("pageprops", PAGE_PROPERTIES);
        // response-encoding
        srsp.setContentType("text/html;charset=UTF-8");
        /*
         * set state
         */
        RepState rstate = (RepState) sreq.getSession(true).getAttribute(
           RepState.LOOKUP_KEY);
        // When the state could not be built there is no repstate attribute, but the report page is
        // still included.
        if (rstate != null) {
            sreq.setAttribute(ReportServlet.VAR_REP_STATE, rstate);
        }
        // the report page is always included
        ArrayList<String> jsps = new ArrayList<String>();
        jsps.add(ReportServlet.JSP_PAGE);
        includeAll(sreq, srsp, jsps);
    }
    
    /**
     * Performs the initial state set-up.
     * 
     * @param scc context
     * @return the new state variable
     * @throws LocException if creation failed
     */
    protected RepState initState(ServletCallContext scc) throws LocException {
        RepState reportState = new RepState();

        initReportList(scc, reportState);
        
        return reportState;
    }
    
    /**
     * initialization of report list
     * @param scc call context
     * @param rstate state handler
     * @throws LocException
     */
    protected void initReportList(ServletCallContext scc, RepState rstate) throws LocException {
        // read OUs and reports
        List<OrgUnit> ous = topology_service.getAllOrgUnits();
        // Copied so the sort below reorders this list and not the one the topology service
        // returned.
        ous = new ArrayList<OrgUnit>(ous);

        List<RepInfo> reps = new ArrayList<RepInfo>();
        OrgUnit ou = null;
        for (Iterator iter = ous.iterator(); iter.hasNext(); ) {
            ou = (OrgUnit) iter.next();
            // The reports of every OU are gathered into the single list reps, so the same report
            // can appear once per OU.
            topology_service.getAllReports(ou.getID().getName(), reps);
        }
        
        // filter reports
        MWHReportSecFilter mwhsf = security_factory.getMWHReportSecFilter(scc);
        // Without a filter every report is kept. With one, the whole list is filtered once for
        // each OU.
        if (mwhsf != null) {
            for (OrgUnit o: ous) {
                mwhsf.filterReports(reps, o);
            }
        }
        
        // merge reports with same name and type, collecting their OUs
        HashMap map = new HashMap();
        for (RepInfo r: reps) {
            String idx = r.getName() + r.getTypeStr();
            // The first report seen for a name and type is kept. Later ones only add their OU to
            // it, so the kept report is changed in place.
            if (!map.containsKey(idx)) {
                map.put(idx, r);
            } else {
                RepInfo candidate = (RepInfo) map.get(idx);
                candidate.appendOU(r.getOU());
            }
        }
        // The list is rebuilt from the HashMap, so the report order is not stable between
        // sessions.
        reps.clear();
        Set keys = map.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            Object key = iter.next();
            reps.add((RepInfo) map.get(key));
        }

        // sort OUs by name
        Collections.sort(ous, new Comparator<OrgUnit>() {
            public int compare(OrgUnit o1, OrgUnit o2) {
                // Ascending by OU name with String.compareTo, which is case-sensitive.
                return o1.getID().getName().compareTo(o2.getID().getName());
            }
        });

        rstate.setOrgUnitList(ous);
        rstate.setReportList(reps);
    }
    
}
