<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="gov.norvora.framework.web.controller.impl.ResponseBean,org.springframework.web.util.HtmlUtils" %>
<%-- The answer of a download or web report that failed or found nothing: the ResponseBean's status and message. --%>
<%
    ResponseBean responseBean = (ResponseBean) request.getAttribute("ResponseBean");
    String status = responseBean == null ? "" : String.valueOf(responseBean.getStatus());
    String code = responseBean == null || responseBean.getMessageCode() == null ? "" : responseBean.getMessageCode();
    String text = responseBean == null || responseBean.getMessageText() == null ? "" : responseBean.getMessageText();
%>
<html>
<head><title><%= HtmlUtils.htmlEscape(status, "UTF-8") %></title></head>
<body>
<div id="responseStatus"><%= HtmlUtils.htmlEscape(status, "UTF-8") %></div>
<div id="responseMessage"><%= HtmlUtils.htmlEscape(code, "UTF-8") %> <%= HtmlUtils.htmlEscape(text, "UTF-8") %></div>
</body>
</html>
