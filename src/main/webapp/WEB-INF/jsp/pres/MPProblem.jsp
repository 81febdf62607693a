<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.ibm.dnq.util.MarkupUtil,com.ibm.dnq.web.msgpres.MsgPProblem,com.ibm.dnq.web.msgpres.MsgPState"
%><%-- Problem page: "problem" (MsgPProblem), with the links the servlet hands over:
  "nextlink" (go on, e.g. replace the open message), "NextStep_form|flat|quit" (message with empty fields),
  "exitlink" (leave), and the open message ("mpstate") if it can still be shown. --%><%!
  static String h(Object o) { return o == null ? "" : MarkupUtil.escapeHtmlAttr(String.valueOf(o)); }
%><%
  MsgPProblem problem = (MsgPProblem) request.getAttribute("problem");
  MsgPState mps = (MsgPState) request.getAttribute("mpstate");
%><div class="mp-problem">
<p id="problem"><%= h(problem != null ? problem.getName() : "") %></p>
<% if (request.getAttribute("nextlink") != null) { %><a id="nextlink" href="<%= h(request.getAttribute("nextlink")) %>">Continue</a>
<% }
   for (String ns : new String[] { "form", "flat", "quit" }) {
     Object link = request.getAttribute("NextStep_" + ns);
     if (link != null) { %><a id="NextStep_<%= ns %>" href="<%= h(link) %>"><%= ns %></a>
<%   }
   }
   if (mps != null && mps.getStatus().isReady()) { %><a id="showlink" href="<%= h(request.getContextPath() + "/show") %>">Message</a>
<% }
   if (request.getAttribute("exitlink") != null) { %><a id="exitlink" href="<%= h(request.getAttribute("exitlink")) %>">Back</a>
<% } %></div>
</body></html>
