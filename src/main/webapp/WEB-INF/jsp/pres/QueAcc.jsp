<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.util.MarkupUtil"
%><%-- Queue access without a result page of its own: the messages above, and the way back to the queues. --%>
<div class="qa">
<a id="exitlink" href="<%= MarkupUtil.escapeHtmlAttr(request.getContextPath() + "/queues") %>">Queues</a>
</div>
</body></html>
