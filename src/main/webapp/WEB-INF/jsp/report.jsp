<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
  import="com.ibm.dnq.web.report.RepState,com.ibm.dnp.util.model.ReportPO,com.ibm.dnq.topology.OrgUnit,com.ibm.dnq.util.MarkupUtil" %>
<jsp:include page="user-messages.jsp"/>
<%-- reports page: the reports the user may run, per name and type, with the org units they cover --%>
<% RepState rs = (RepState) request.getAttribute("repstate"); %>
<h1>Reports</h1>
<% com.ibm.dnq.web.report.ReportingSetup rsu = com.ibm.dnq.web.report.ReportingSetup.getSingleton(); %>
<div>Reporting engine: <%= rsu.isSetUp() ? MarkupUtil.escapeHtmlText(rsu.getEngine()) : "none (system property com.ibm.dni.report_engine)" %></div>
<% if (rs != null) { %>
<div class="oulist">Org units: <% for (OrgUnit ou : rs.getOrgUnitList()) { %><%= MarkupUtil.escapeHtmlText(ou.getDisplayName()) %> <% } %></div>
<div>Report schema: <%= MarkupUtil.escapeHtmlText(String.valueOf(rs.getSchema())) %></div>
<table class="reports"><tr><th>Report</th><th>Type</th><th>Org units</th></tr>
<% for (ReportPO rep : rs.getReportList()) { %>
<tr><td><%= MarkupUtil.escapeHtmlText(rep.getDisplayName() != null ? rep.getDisplayName() : rep.getName()) %></td><td><%= rep.getTypeStr() %></td><td><%= MarkupUtil.escapeHtmlText(rep.getOU()) %></td></tr>
<% } %></table>
<% } %>
<% if (application.getAttribute("helplink") != null) { %><div><a href="<%= application.getAttribute("helplink") %>">Help</a></div><% } %>
<%@ include file="footer.jspf" %>
