<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.mpres.MPRendering,com.ibm.dnq.topology.LocalAddress"
%><%@ include file="MsgPresTop.jspf" %><%-- Formed view: the rendered form ("mprend") with its instance id
  (pitch/catch), or the local address choice when the local address is to be changed; the form's
  markup calls the functions of js/msgpres.js, loaded ahead of it. --%><%
  MPRendering mpr = (MPRendering) request.getAttribute("mprend");
  if (mpr != null) { %>
<input type="hidden" name="<%= MsgPParams.NAMES.getInstance() %>" value="<%= h(mpr.getInstanceID()) %>">
<input type="hidden" name="<%= MsgPParams.NAMES.getInstanceAgain() %>" value="<%= h(mpr.getInstanceID()) %>">
<%   if (mps.getLAddrSelection() != null) { %><select name="<%= MsgPParams.NAMES.getNewLocalAddress() %>">
<%     for (LocalAddress la : mps.getLAddrSelection().getOptions()) { %><option value="<%= h(la.getKey()) %>"<% if (la.getKey().equals(mps.getLAddrSelection().getSelected())) { %> selected<% } %>><%= h(la.getDisplayName()) %></option>
<%     } %></select>
<%   } %><script src="<%= request.getContextPath() %>/js/msgpres.js"></script>
<div class="formed">
<%   out.flush();
     mpr.generateMarkup(new ServletMarkupTarget(request, response, out, "/images")); %>
</div>
<% } %></form>
</body></html>
