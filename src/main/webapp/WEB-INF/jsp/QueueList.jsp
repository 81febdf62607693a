<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
  import="com.ibm.dnq.web.quemsg.*,com.ibm.dnq.util.*,com.ibm.dnp.util.model.*,com.ibm.dnq.topology.OrgUnit,com.ibm.dnq.web.mer.MsgListAction,java.util.*" %>
<%@ include file="header.jspf" %>
<%-- queue list: org units, queue families with their message counts, refresh, sort, actions on all messages of the selected queue --%>
<% QLState qls = (QLState) request.getAttribute("qlstate");
   QLAction qla = (QLAction) request.getAttribute("qlaction");
   String ctx = request.getContextPath();
   if (qls != null) { OrgUnitMO sou = qls.getSelectedOU(); %>
<h1>Queues</h1>
<div class="oulist">Org units:
<% if (qls.getOrgUnitList() != null) for (OrgUnit ou : qls.getOrgUnitList()) { %>
 <a class="<%= QLState.isSelectedOU(qls, ou) ? "selected" : "" %>" href="<%= QLAction.getLinkSelectOU(qla, ou) %>"><%= MarkupUtil.escapeHtmlText(ou.getDisplayName()) %></a>
<% } %></div>
<% if (sou != null && qls.getQueueFamilyList() != null) { %>
<div class="qlbar"><a href="<%= QLAction.getLinkRefreshQueueList(qla, sou) %>">Refresh</a> |
 <a href="<%= QLAction.getLinkSortByName(qla, sou) %>">Sort by name</a> |
 <a href="<%= QLAction.getLinkSortByCount(qla, sou) %>">Sort by count</a> |
 <a href="<%= ctx %>/ui/dojo/ql/<%= sou.getID().getName() %>">Find / queue overview</a>
 (<%= qls.getQueueCount() %> queues, <%= qls.getQLTimestampDate() %>)</div>
<table class="queues"><tr><th>Queue</th><th>Purpose</th><th>Messages</th>
<% for (QueueType qt : QueueType.values()) { %><th><%= qt %></th><% } %></tr>
<% for (QueueFamilyInfo<QueueActionInfo> qfi : qls.getQueueFamilyList()) { %>
<tr><td><%= MarkupUtil.escapeHtmlText(QLState.getDisplayName(qfi)) %></td><td><%= QLState.getPurposeString(qfi) %></td><td><%= qfi.getMessageCount() %></td>
<% for (QueueType qt : QueueType.values()) { QueueActionInfo qai = qfi.get(qt); %>
<td class="<%= QLState.isSelectedQFM(qls, qfi, qt) ? "selected" : "" %>"><% if (qai != null) { %><a href="<%= QLAction.getLinkSelectQueue(qla, qfi, qt) %>"><%= qai.getMessageCount() %></a><% } %></td>
<% } %></tr>
<% } %></table>
<% QueueMO sq = qls.getSelectedQueue(); EnumSet<MsgListAction> acts = qls.getAvailableAmiqActions();
   if (sq != null && acts != null && !acts.isEmpty()) {
     String base = ctx + "/queues/"; String tail = "/INST/" + sou.getID().getName() + "/" + sq.getID().toStringID() + "/"; %>
<h2>All messages of <%= MarkupUtil.escapeHtmlText(sq.getID().getName()) %> (<%= sq.getID().getType() %>)</h2>
<% for (MsgListAction mla : acts) { boolean tgt = mla.isRouted() && mla.getRoutingAction().isTargetted(); %>
<form class="amiq" method="post" action="<%= base + (tgt ? "at" : "a") + tail + mla.getKey() %>"<%= tgt ? " onsubmit=\"this.action=this.action+'/'+this.tq.value\"" : "" %>>
<% if (tgt) { %><select name="tq"><% for (QueueFamilyInfo<QueueActionInfo> qfi : qls.getQueueFamilyList()) { QueueID t = qfi.getQueueID(QueueType.MAIN); if (t != null && !t.equals(sq.getID())) { %>
<option value="<%= t.toStringID() %>"><%= MarkupUtil.escapeHtmlText(QLState.getDisplayName(qfi)) %></option><% } } %></select><% } %>
<button type="submit" name="act" value="<%= mla.getKey() %>"><%= mla.getKey() %></button></form>
<% } } } } %>
<%@ include file="footer.jspf" %>
