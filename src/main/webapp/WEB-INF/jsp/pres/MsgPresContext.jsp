<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.ibm.dnq.mpres.MPContext,com.ibm.dnq.maxhf.HeaderField"
%><%@ include file="MsgPresTop.jspf" %><%-- Context view: lock owner, header fields (msgpf.headerfield.<id>) and the comment (wf.Comment). --%><%
  MPContext ctx = mps.getMPContext();
%><table class="context">
<% if (ctx.getLockUser() != null) { %><tr><th>Locked by</th><td id="lockuser"><%= h(ctx.getLockUser()) %> <%= h(ctx.getLockTime()) %></td></tr>
<% }
   if (ctx.getHeaderFields() != null) for (HeaderField hf : ctx.getHeaderFields()) {
     String v = ctx.getHeaderFieldValue(hf); %><tr><th><%= h(hf.getID()) %></th><td><%
     if (mps.getOpMode().isMessageEditable() && hf.isEditable()) { %><input type="text" name="<%= MsgPParams.getParamHeaderField(hf) %>" value="<%= h(v) %>"><%
     } else { %><%= h(v) %><% } %></td></tr>
<% } %><tr><th>Comment</th><td><textarea name="<%= MsgPParams.NAMES.getComment() %>" rows="5" cols="60"<%
   if (!(mps.getOpMode().isCommentEditable() && mps.getFlags().isEditComment())) { %> readonly<% } %>><%= h(ctx.getComment()) %></textarea></td></tr>
</table>
</form>
</body></html>
