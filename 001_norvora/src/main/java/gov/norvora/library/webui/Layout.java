package gov.norvora.library.webui;

import com.acer.util2.StringUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.opensymphony.module.sitemesh.Page;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * 版面配置(Layout).
 */
public class Layout {

    /**
     * UserBased makes decide() use the user layout as it is. DefaultBased makes decide() copy the
     * default layout and lay the user's settings over it.
     */
    public static enum LayoutBaseType {
        UserBased, DefaultBased
    }

    private LayoutBaseType type = LayoutBaseType.DefaultBased;
    private String functionTitle = null;
    private String confidentialLevel = null;
    @SerializedName("breadCrumbVisible")
    private boolean isBreadCrumbVisible = true;
    private Portlet topBlock = new Portlet("topBlock", false, null, false, true);
    private MsgArea msgBlock = MsgArea.createInstance("msgBlock", false);
    /**
     * Insertion order is the order portlets are rendered and placed into columns. A null value
     * marks a deleted portlet, and decide() drops such entries.
     */
    private Map<String, Portlet> portlets = new LinkedHashMap<String, Portlet>();
    /**
     * One width per column, and the array length sets how many portlets go in a row. Example:
     * {"50%","50%"} puts portlets 1 and 2 in the first row and portlet 3 in the second.
     */
    private String[] portletWidth = new String[]{"100%"};

    private void Layout() {
    }

    /**
     * 建立Layout.
     *
     * @param type LayoutBaseType
     * @return Layout
     */
    public static Layout createLayout(LayoutBaseType type) {
        Layout layout = new Layout();
        layout.type = type;
        return layout;
    }

    /**
     * 建立Layout.
     *
     * @param jsonLayout Json Format String
     * @return Layout
     */
    public static Layout createLayout(String jsonLayout) {
        // The JSON map keys act as portlet ids. The loop below writes each key into its Portlet,
        // so an id inside the portlet body is overwritten.
        Layout layout = new Gson().fromJson(jsonLayout, Layout.class);
        // fill portlet id
        for (String id : layout.portlets.keySet()) {
            Portlet portlet = layout.portlets.get(id);
            // Null entries are kept here so that decide() can treat them as deletions.
            if (portlet != null) {
                portlet.setId(id);
            }
        }
        return layout;
    }

    /**
     * 儲存Layout到HttpServletRequest.
     *
     * @param pageContext PageContext
     * @param layout Layout
     */
    public static void saveLayout(PageContext pageContext, Layout layout) {
        pageContext.getRequest().setAttribute("_PAGE_LAYOUT", layout);
    }

    /**
     * 從HttpServletRequest取出Layout.
     *
     * @param pageContext PageContext
     *
     * @return Layout
     */
    public static Layout loadLayout(PageContext pageContext) {
        return (Layout) pageContext.getRequest().getAttribute("_PAGE_LAYOUT");
    }

    /**
     * 從HttpServletRequest取出Layout.
     *
     * @param layoutSetting String
     * @param pageContext PageContext
     *
     * @return Layout
     */
    public static Layout loadLayout(String layoutSetting, PageContext pageContext) {
        return (Layout) pageContext.getRequest().getAttribute("_PAGE_LAYOUT");
    }

    /**
     * Copy Layout.
     *
     * @return Layout
     */
    private Layout copy() {
        // The JSON round trip gives a separate object, so decide() can change the result without
        // touching the shared default layout.
        String jsonString = new Gson().toJson(this);
        Layout layout = new Gson().fromJson(jsonString, Layout.class);
        return layout;
    }

    /**
     * decide Layout which should be used.
     *
     * @param userLayout User Layout
     * @param defaultLayout Default Layout
     * @return Layout
     */
    public static Layout decide(Layout userLayout, Layout defaultLayout) {
        Layout layout = null;
        if (userLayout == null) {
            // defaultLayout must not be null on any path, because it is copied here and read again
            // below.
            layout = defaultLayout.copy();
        } else {
            if (userLayout.type == LayoutBaseType.UserBased) {
                layout = userLayout;
            } else if (userLayout.type == LayoutBaseType.DefaultBased) {
                layout = defaultLayout.copy();
                layout.functionTitle = userLayout.functionTitle;
                layout.confidentialLevel = userLayout.confidentialLevel;
                layout.isBreadCrumbVisible = userLayout.isBreadCrumbVisible;
                layout.portletWidth = userLayout.portletWidth;
                // A user portlet replaces the default one with the same id, and new ids are
                // appended at the end. A null value from the user replaces the default portlet and
                // is removed below.
                for (String id : userLayout.getPortlet().keySet()) {
                    Portlet p = userLayout.getPortlet(id);
                    layout.addPortlet(id, p);
                }
            }
        }
        // delete portlet which has been set to null
        for (Iterator<String> it = layout.getPortlet().keySet().iterator(); it.hasNext();) {
            String id = it.next();
            if (layout.getPortlet(id) == null) {
                it.remove();
            }
        }

        // set empty title
        for (String id : layout.getPortlet().keySet()) {
            Portlet p = layout.getPortlet(id);
            // The title comes from the portlet's own title first, then from the default layout's
            // portlet with the same id, then "".
            String title = (defaultLayout.getPortlet(id) == null) ? "" : defaultLayout.getPortlet(id).getTitle();
            title = StringUtil.ifNull(p.getTitle(), title, "");
            // A blank title becomes &nbsp; so the title span is never empty.
            title = title.trim().equals("") ? "&nbsp;" : title.trim();
            p.setTitle(title);
        }
        // Function title and confidentiality level that are still null fall back to the default
        // layout's values.
        layout.functionTitle = StringUtil.ifNull(layout.functionTitle, defaultLayout.functionTitle);
        layout.confidentialLevel = StringUtil.ifNull(layout.confidentialLevel, defaultLayout.confidentialLevel);
        return layout;
    }

    /**
     * 設定breadCrumb.
     *
     * @param functionTitle String 功能名稱
     * @param confidentialLevel String 機密等級
     * @param isBreadCrumbVisible boolean
     */
    public void setBreadCrumb(String functionTitle, String confidentialLevel, boolean isBreadCrumbVisible) {
        this.functionTitle = functionTitle;
        this.confidentialLevel = confidentialLevel;
        this.isBreadCrumbVisible = isBreadCrumbVisible;
    }

    /**
     * 設定topBlock顯示或隱藏.
     *
     * @param visible boolean
     */
    public void setTopBlock(boolean visible) {
        topBlock.setVisible(visible);
    }

    /**
     * 設定msgBlock顯示或隱藏.
     *
     * @param visible boolean
     */
    public void setMsgBlock(boolean visible) {
        msgBlock.setVisible(visible);
    }

    /**
     * 設定PortletWidth.
     *
     * @param portletWidth String array
     */
    public void setPortletWidth(String[] portletWidth) {
        this.portletWidth = portletWidth;
    }

    /**
     * Add Portlet which visible=true and hasTitle=true.
     *
     * @param id String
     */
    public void addPortlet(String id) {
        portlets.put(id, new Portlet(id, true, null, true, true));
    }

    /**
     * Add Portlet which visible=true.
     *
     * @param id String
     * @param hasTitle boolean
     * @param title String
     * @param hasToggleBtn boolean
     */
    public void addPortlet(String id, boolean hasTitle, String title, boolean hasToggleBtn) {
        portlets.put(id, new Portlet(id, hasTitle, title, hasToggleBtn, true));
    }

    /**
     * Add Portlet.
     *
     * @param id String
     * @param hasTitle boolean
     * @param title String
     * @param hasToggleBtn boolean
     * @param visible boolean
     */
    public void addPortlet(String id, boolean hasTitle, String title, boolean hasToggleBtn, boolean visible) {
        portlets.put(id, new Portlet(id, hasTitle, title, hasToggleBtn, visible));
    }

    /**
     * Returns the portlet that was replaced under this id, or null.
     */
    private Portlet addPortlet(String id, Portlet portlet) {
        return portlets.put(id, portlet);
    }

    public Portlet getPortlet(String id) {
        return portlets.get(id);
    }

    public Map<String, Portlet> getPortlet() {
        return portlets;
    }

    public void deletePortlet(String id) {
        // The key is kept with a null value rather than removed. In a DefaultBased user layout
        // this null overrides the default portlet, and decide() then drops it.
        portlets.put(id, null);
    }

    public String renderBreadCrumb() {
        // Both values are inserted as they are, and a null shows as the text "null".
        String result = "<div id='breadCrumb'><span id='breadCrumbContent'> <a class='home'></a> <span id='functionTitle'>" + functionTitle + "</span>"
                + "</span> <span id='confidentialLevel'>機密等級:" + confidentialLevel + "</span>"
                + "</div>";
        if (isBreadCrumbVisible) {
            return result;
        } else {
            return "";
        }
    }

    public String renderTopBlock(String content) {
        if (content == null) {
            content = "";
        }
        final String visibleStyle = topBlock.isVisible() ? "" : "display:none";
        String result = "<div id='topBlock' class='block' style='" + visibleStyle + "'>"
                + "<div class='buttons' style='clear: both' align='center'>"
                + content
                + "</div>"
                + "</div>";
        return result;
    }

    public String renderMsgBlock() {
        String result = msgBlock.render();
        return result;
    }

    public String renderHiddenBlock(String content) {
        if (content == null) {
            content = "";
        }
        String result = "<div id='hiddenBlock' class='blank' style='display: none;'>"
                + content
                + "</div>";
        return result;
    }

    /**
     * renderPortletAll.
     *
     * @param thePage Page
     * @return String
     */
    public String renderPortletAll(Page thePage) {
        String result = "<table width='100%' cellspacing='0' cellpadding='0'>";
        // portletWidth must not be empty, or the % below divides by zero.
        int columnPerLine = portletWidth.length;
        int n = 0;
        // Expects no null entries, as left by decide().
        for (Portlet portlet : getPortlet().values()) {
            n++;
            // Opens a row before the first cell of every row: with 3 columns, before cells 1, 4
            // and so on.
            if ((n - 1) % columnPerLine == 0) {
                result += "<tr>";
            }
            // Content comes from the page property "page.<id>". A null value renders as &nbsp;.
            String content = thePage.getProperty("page." + portlet.getId());
            result += ("<td width='" + portletWidth[(n - 1) % columnPerLine] + "' valign='top'>"
                    + portlet.render(content)
                    + "</td>");
            // Ends a row after every columnPerLine cells, and after the last cell. Example: with
            // 3 columns, rows close after cells 3, 6 and so on.
            if (n % columnPerLine == 0) {
                result += "</tr>";
            } else if (n == getPortlet().size()) {
                result += "</tr>";
            }
        }
        result += "</table>";
        return result;
    }

    public String renderWebpage(Page thePage) {
        // prepare and parsing every parts
        String breadCrumbHtml;
        String topBlockHtml;
        String msgBlockHtml;
        String pageHtml;

        breadCrumbHtml = renderBreadCrumb();
        topBlockHtml = renderTopBlock(thePage.getProperty("page.topBlock"));
        msgBlockHtml = renderMsgBlock();

        String webpageLayout = thePage.getProperty("page.webPageLayout");
        // A blank template counts as absent, and the standard layout is used instead.
        if (webpageLayout != null && !webpageLayout.trim().equals("")) {
            // Webpage Layout: Import
            pageHtml = webpageLayout;
            // Render Page: breadCrumb
            pageHtml = StringUtil.replacePattern(pageHtml, "breadCrumb", breadCrumbHtml);
            // Render Page: topBlock
            pageHtml = StringUtil.replacePattern(pageHtml, "topBlock", topBlockHtml);
            // Render Page: msgBlock
            pageHtml = StringUtil.replacePattern(pageHtml, "msgBlock", msgBlockHtml);
            // Render Page: portlet
            for (Portlet portlet : getPortlet().values()) {
                String id = portlet.getId();
                String content = portlet.render(thePage.getProperty("page." + id));
                pageHtml = StringUtil.replacePattern(pageHtml, id, content);
            }
            pageHtml = "<!-- webpage Layout -->\n" + pageHtml;
        } else {
            // Standard Webpage Layout
            pageHtml = "<!-- standard Layout -->\n";
            pageHtml += breadCrumbHtml;
            pageHtml += topBlockHtml;
            pageHtml += msgBlockHtml;
            pageHtml += renderPortletAll(thePage);
        }
        return pageHtml;
    }
}
