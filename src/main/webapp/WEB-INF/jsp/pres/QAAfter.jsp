<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.util.MarkupUtil"
%><%-- Queue access ended: the messages above tell why; "exitlink" leads back. --%><%!
  static String h(Object o) { return o == null ? "" : MarkupUtil.escapeHtmlAttr(String.valueOf(o)); }
%><div class="qa-after">
<a id="exitlink" href="<%= h(request.getAttribute("exitlink")) %>">Back</a>
</div>
</body></html>
