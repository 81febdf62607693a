<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*,com.ibm.dnp.weblib.PageProperties,com.ibm.dnp.weblib.PageLinkImpl,com.ibm.dnp.nlsutil.LocMessage,com.ibm.dnq.util.web.Msg2Jsp,com.ibm.dnq.util.MarkupUtil"
%><%-- Page start of the message pages: head from "pageprops", then the user messages of the request. --%><%!
  static String h(Object o) { return o == null ? "" : MarkupUtil.escapeHtmlAttr(String.valueOf(o)); }
%><%
  PageProperties pp = (PageProperties) request.getAttribute("pageprops");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8">
<title><%= h(pp != null ? pp.getTitle() : null) %></title>
<% if (pp != null) {
     for (String css : pp.getStylesheets()) { %><link rel="stylesheet" type="text/css" href="<%= h(css) %>">
<%   }
     for (PageLinkImpl pl : pp.getPageLinks()) { %><link rel="<%= h(pl.getRel()) %>" href="<%= h(pl.getHref()) %>"<% if (pl.getMedia() != null) { %> media="<%= h(pl.getMedia()) %>"<% } %>>
<%   }
   } %></head>
<body<% if (pp != null && pp.getBodyClass() != null) { %> class="<%= h(pp.getBodyClass()) %>"<% } %>>
<% List<LocMessage> msgs = Msg2Jsp.getMessages(request);
   if (msgs != null && !msgs.isEmpty()) { %><ul class="user-messages">
<%   for (LocMessage lm : msgs) { %><li><%= h(lm.format(request.getLocale())) %></li>
<%   } %></ul>
<% } %>
