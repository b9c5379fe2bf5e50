<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.opensymphony.module.sitemesh.Page,com.opensymphony.module.sitemesh.RequestConstants,gov.norvora.library.webui.Layout" %>
<%-- The example's decorator: lays a page out by the layout it saved over the default one; a page
     that saved no layout (such as the framework's response page) is shown as it is. --%>
<%
    Page thePage = (Page) request.getAttribute(RequestConstants.PAGE);
    Layout pageLayout = Layout.loadLayout(pageContext);
    Layout defaultLayout = Layout.createLayout(Layout.LayoutBaseType.DefaultBased);
    defaultLayout.setBreadCrumb("XYZ", "一般", true);
%>
<html>
<head><title><%= thePage.getTitle() %></title></head>
<body>
<% if (pageLayout == null) { thePage.writeBody(out); } else { %>
<%= Layout.decide(pageLayout, defaultLayout).renderWebpage(thePage) %>
<% } %>
</body>
</html>
