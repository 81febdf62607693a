<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
    import="com.ibm.dnq.util.MarkupUtil,com.ibm.dnq.web.msgpres.UMState,com.ibm.dnq.web.msgpres.UMAction"
%><%-- Unparsable message, any part may change: date, message type and content ("umstate", "msgdate"),
  posted to the submit link with the buttons parse, proceed and quit. --%><%!
  static String h(Object o) { return o == null ? "" : MarkupUtil.escapeHtmlAttr(String.valueOf(o)); }
%><%
  UMState ums = (UMState) request.getAttribute("umstate");
  UMAction uma = (UMAction) request.getAttribute("umaction");
  String date = (String) request.getAttribute("msgdate");
  if (date == null || date.length() == 0) date = ums.getExampleDate();
%><form id="umform" method="post" action="<%= h(uma.getLinkSubmit()) %>">
<p>Date <input type="text" name="<%= uma.getNames().getParamDate() %>" value="<%= h(date) %>">
Message type <input type="text" name="<%= uma.getNames().getParamMessageType() %>" value="<%= h(ums.getMessageType()) %>"></p>
<textarea name="<%= uma.getNames().getParamContent() %>" rows="25" cols="80"><%= h(ums.getMessageContent()) %></textarea>
<p><span id="parsable"><%= ums.getParsingState() ? "parsable" : "" %></span>
<input type="submit" name="<%= uma.getNames().getButtonParse() %>" value="Parse">
<input type="submit" name="<%= uma.getNames().getButtonProceed() %>" value="Proceed">
<input type="submit" name="<%= uma.getNames().getButtonQuit() %>" value="Quit"></p>
</form>
</body></html>
