<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="header.jspf" %>
<%-- the user messages the servlet collected (Msg2Jsp) --%>
<% java.util.List<com.ibm.dnp.nlsutil.LocMessage> dnqMsgs = com.ibm.dnq.util.web.Msg2Jsp.getMessages(request);
   if (dnqMsgs != null && !dnqMsgs.isEmpty()) { %><ul class="usermessages">
<% for (com.ibm.dnp.nlsutil.LocMessage lm : dnqMsgs) { %><li><%= com.ibm.dnq.util.MarkupUtil.escapeHtmlText(lm.format(request.getLocale())) %></li>
<% } %></ul><% } %>
