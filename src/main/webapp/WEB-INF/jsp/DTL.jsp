<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%-- same screen page; the screen context tells which --%><%@ include file="MER.jsp" %>
