<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*,gov.norvora.library.webui.*,gov.norvora.library.phrase.Phrase,gov.norvora.framework.web.controller.impl.ResponseBean" %>
<%-- XYZF001's page: its blocks are <content tag="..."> parts that the decorator lays out. --%>
<%
    Layout layout = Layout.createLayout(Layout.LayoutBaseType.DefaultBased);
    layout.setBreadCrumb("XYZF001", "一般", true);
    layout.addPortlet("queryBlock", true, "查詢條件", true);
    layout.addPortlet("gridBlock", true, "查詢結果", true);
    Layout.saveLayout(pageContext, layout);

    TableGrid grid = TableGrid.createTableGrid();
    grid.addColumnMeta(grid.createColumnMeta().setTitle("代碼").setIndex("CODE"));
    grid.addColumnMeta(grid.createColumnMeta().setTitle("名稱").setIndex("NAME"));
    grid.addColumnMeta(grid.createColumnMeta().setTitle("金額").setIndex("AMOUNT"));
    grid.setGridResult((List) ((ResponseBean) request.getAttribute("ResponseBean")).getData());
%>
<html>
<head><title>XYZF001</title></head>
<body>
<content tag="queryBlock">
  <label>顏色 <select name="COLOR">
<% for (Map<String, Object> option : Phrase.getInstance().getForList("FDCA", "XYZ.COLOR")) { %>
    <option value="<%= option.get("HTML_VALUE_") %>"><%= option.get("HTML_TEXT_") %></option>
<% } %>
  </select></label>
  <%= UiFactory.renderFileUpload("ATTACH", ".xml", "1048576") %>
  <%= UiFactory.renderAddress("ADDR") %>
</content>
<content tag="gridBlock"><div id="grid"><%= org.springframework.web.util.HtmlUtils.htmlEscape(grid.render2Json(), "UTF-8") %></div></content>
</body>
</html>
