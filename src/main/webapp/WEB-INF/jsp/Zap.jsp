<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="header.jspf" %>
<%-- config-cache zap: clears the configuration cache and the cached queue list (POST /zap/clearconfig answers JSON) --%>
<h1>Configuration cache</h1>
<button type="button" onclick="fetch('<%= request.getContextPath() %>/zap/clearconfig',{method:'POST',credentials:'same-origin'}).then(function(r){return r.json();}).then(function(j){document.getElementById('zapmsgs').textContent=(j.userMessages||[]).join('\n');})">Clear now</button>
<pre id="zapmsgs"></pre>
<%@ include file="footer.jspf" %>
