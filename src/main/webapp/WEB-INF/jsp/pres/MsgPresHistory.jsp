<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.w3c.dom.*,com.ibm.dnq.comibmdniheader.HistorySection"
%><%@ include file="MsgPresTop.jspf" %><%-- History view: one row per HistoryEntry of the message header, its fields as cells. --%><%
  HistorySection hs = mps.getComIbmDniHeader() != null ? mps.getComIbmDniHeader().getHistorySection() : null;
  Element hel = hs != null ? hs.getElement() : null;
%><table class="history">
<% if (hel != null) for (Node e = hel.getFirstChild(); e != null; e = e.getNextSibling()) {
     if (e.getNodeType() != Node.ELEMENT_NODE || !"HistoryEntry".equals(e.getNodeName())) continue; %><tr>
<%   for (Node f = e.getFirstChild(); f != null; f = f.getNextSibling()) {
       if (f.getNodeType() == Node.ELEMENT_NODE) { %><td title="<%= h(f.getNodeName()) %>"><%= h(f.getTextContent()) %></td><% }
     } %></tr>
<% } %></table>
</form>
</body></html>
