<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.util.MarkupUtil"
%><%-- Queue access: notes to confirm before going on ("nextlink"), or back ("exitlink"). --%><%!
  static String h(Object o) { return o == null ? "" : MarkupUtil.escapeHtmlAttr(String.valueOf(o)); }
%><div class="qa-before">
<a id="nextlink" href="<%= h(request.getAttribute("nextlink")) %>">Continue</a>
<% if (request.getAttribute("exitlink") != null) { %> <a id="exitlink" href="<%= h(request.getAttribute("exitlink")) %>">Back</a><% } %>
</div>
</body></html>
