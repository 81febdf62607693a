<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
  import="com.ibm.dnq.web.quemsg.*,com.ibm.dnq.util.MarkupUtil,com.ibm.dni.msgstds.ibmapi.*,com.ibm.dnq.topology.LocalAddress" %>
<%@ include file="header.jspf" %>
<%-- message create: choose domain, sender (local address), definition set and message type; or go to the templates --%>
<% MCState mcs = (MCState) request.getAttribute("mcstate");
   MCAction mca = (MCAction) request.getAttribute("mcaction");
   if (mcs != null && mcs.getQueue() != null) { %>
<h1>Create a message in <%= MarkupUtil.escapeHtmlText(mcs.getQueue().getID().getName()) %> (<%= MarkupUtil.escapeHtmlText(mcs.getOUDisplayName()) %>)</h1>
<div class="mcbar"><a href="<%= mca.getLinkChangeQueue() %>">Other queue</a>
<% if (mcs.isHaveTemplate()) { %> | <a href="<%= mca.getLinkViaTemplates() %>">From a template</a><% } %></div>
<table class="mcsel"><tr><th>Message domain</th><th>Sender</th><th>Definition set</th><th>Message type</th></tr><tr>
<td><% if (mcs.getMessageDomainList() != null) for (MessageDomainSO md : mcs.getMessageDomainList()) { %>
 <div class="<%= MCState.isSelectedMessageDomain(mcs, md) ? "selected" : "" %>"><a href="<%= mca.getLinkSelectMsgDomain(md) %>"><%= md.getName() %></a></div><% } %></td>
<td><% if (mcs.getSelectedMessageDomain() != null && mcs.getLocalAddressList() != null) for (LocalAddress la : mcs.getLocalAddressList()) { %>
 <div class="<%= MCState.isSelectedSender(mcs, la) ? "selected" : "" %>"><a href="<%= mca.getLinkSelectSender(la.getKey()) %>"><%= MarkupUtil.escapeHtmlText(la.getDisplayName() != null ? la.getDisplayName() : la.getKey()) %></a></div><% } %></td>
<td><% if (mcs.getSelectedLocalAddress() != null && mcs.getMessageDefSetList() != null) for (MessageDefSetSO ds : mcs.getMessageDefSetList()) { %>
 <div class="<%= MCState.isSelectedMessageDefSet(mcs, ds) ? "selected" : "" %>"><a href="<%= mca.getLinkSelectMsgDefSet(ds) %>"><%= ds.getName() %></a><%= MCState.isActivatedMessageDefSet(mcs, ds) ? " (test)" : "" %></div><% } %></td>
<td><% if (mcs.getCatalog() != null) for (MtcMessageType mt : mcs.getCatalog().getMessageTypes()) { %>
 <div><a href="<%= mca.getLinkSelectMessageType(mt) %>"><%= mt.getVariant() %></a> <%= MarkupUtil.escapeHtmlText(MCState.getTitle(mt, request.getLocale())) %></div><% } %></td>
</tr></table>
<% } %>
<%@ include file="footer.jspf" %>
