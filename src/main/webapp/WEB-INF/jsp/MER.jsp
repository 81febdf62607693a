<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.web.mer.DojoSetupServlet.ScreenContext,com.ibm.dnq.util.MarkupUtil" %>
<%@ include file="header.jspf" %>
<%-- message list screen ("ml"), template list ("tl") and queue overview with find ("ql"): the servlet hands the
     screen context; the list data, filter, sorting and actions come from the JSON servlets through /js/dnqmer.js --%>
<% ScreenContext sc = (ScreenContext) request.getAttribute(ScreenContext.EL_VAR_NAME); %>
<div id="dnqscreen" data-ctx="<%= request.getContextPath() %>" data-screen="<%= sc.getScreen() %>"
 data-ou="<%= sc.getOrgUnit() != null ? sc.getOuName() : "" %>" data-queue="<%= sc.getQueue() != null ? sc.getQueue().getID().toStringID() : "" %>">
<h1><%= "tl".equals(sc.getScreen()) ? "Templates" : "ql".equals(sc.getScreen()) ? "Find a message" : "Messages" %>
<% if (sc.getQueue() != null) { %> of <%= MarkupUtil.escapeHtmlText(sc.getQueue().getID().getName()) %> (<%= sc.getQueue().getID().getType() %>)<% } %>
<% if (sc.getOrgUnit() != null) { %> &ndash; <%= MarkupUtil.escapeHtmlText(sc.getOuDisplayName()) %><% } %></h1>
<%-- the printout of a print-enabled message action just done (the message presentation leaves it in the session) --%>
<% Object printout = session.getAttribute("mpprintout"); if (printout != null) { session.removeAttribute("mpprintout"); %><pre id="printout"><%= printout %></pre><% } %>
<% if ("ml".equals(sc.getScreen())) { %>
<form id="filterform">Filter (JSON, e.g. {"msgtype":"FIN103","reference":"REF1"}): <input name="filter" size="50">
 <button type="submit">Apply</button> <button type="button" id="clearfilter">Clear</button>
 <button type="button" id="refresh">Refresh</button></form>
<div id="batch">Selected: <select id="batchact"></select> <select id="target"></select>
 Comment: <input id="comment" size="20"> <button type="button" id="runbatch">Run</button></div>
<% } else if ("ql".equals(sc.getScreen())) { %>
<form id="findform">Message id <input name="msgid" size="10"> or reference <input name="reference" size="20"> <button type="submit">Find</button></form>
<% } %>
<div id="pagectl"></div>
<table id="msglist" class="msglist"></table>
<ul id="usermessages" class="usermessages"></ul>
</div>
<script src="<%= request.getContextPath() %>/js/dnqmer.js"></script>
<%@ include file="footer.jspf" %>
