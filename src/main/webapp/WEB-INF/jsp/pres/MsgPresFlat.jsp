<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="MsgPresTop.jspf" %><%-- Flat view: the message text (wf.FlatFormat), editable when the message may be edited unformatted. --%><%
  boolean edit = mps.getOpMode().isMessageEditable() && mps.getFlags().isEditUnformatted();
  String flat = mps.getMPSession().hasNoPayload() ? "" : mps.getMPSession().getMessageContent().getContentFlat();
%><textarea name="<%= MsgPParams.NAMES.getFlatFormat() %>" rows="25" cols="80"<% if (!edit) { %> readonly<% } %>><%= h(flat) %></textarea>
</form>
</body></html>
