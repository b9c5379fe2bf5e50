/*
 * Holds one page block's id, title and three display flags, and render turns them into a portlet
 * div with a header and a content area. Layout creates and stores these objects, fills their ids
 * after JSON parsing, sets their titles in decide, and calls render with each block's page
 * content.
 */
package gov.norvora.library.webui;

public class Portlet {

    private String id;
    private String title = null;
    private boolean hasTitle = true;
    private boolean hasToggleBtn = true;
    private boolean visible = true;

    /**
     * Lets Gson, which Layout uses to parse and copy layouts, build instances; id is then set from
     * the map key.
     */
    private Portlet() {
    }

    protected Portlet(String id, boolean hasTitle, String title, boolean hasToggleBtn, boolean visible) {
        this.id = id;
        this.title = title;
        this.hasTitle = hasTitle;
        this.hasToggleBtn = hasToggleBtn;
        this.visible = visible;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String render(String portletContent) {
        Portlet portlet = this;
        final String id = portlet.id;
        // Null content becomes &nbsp; so the content div is not empty. A null title prints as
        // "null".
        final String content = portletContent == null ? "&nbsp;" : portletContent;
        final String title = portlet.title;
        // Each false flag hides its element through display:none rather than leaving it out of the
        // HTML.
        final String hasTitleStyle = portlet.hasTitle ? "" : "display:none";
        final String hasToggleBtnStyle = portlet.hasToggleBtn ? "" : "display:none";
        final String visibleStyle = portlet.visible ? "" : "display:none";
        // Kept only as a readable sample of the markup; the string built here is replaced before
        // use.
        @SuppressWarnings("unused") // 定義範例
        String format = ""
                + "<!-- portlet -->\n"
                + "<div id='" + id + "' class='portlet dynamic-block' style='clear: both; " + visibleStyle + "'>\n"
                + "<div class='portlet-header' style='" + hasTitleStyle + "'>\n"
                + "<span class='porlet-togglebtn' style='" + hasToggleBtnStyle + "'><span class='ui-icon-light ui-icon-light-circle-triangle-n'></span></span>\n"
                + "<span class='portlet-title'>" + title + "</span>"
                + "</div>\n"
                + "<div class='portlet-content'>" + content + "</div>\n"
                + "</div>\n"
                + "<!-- portlet -->\n";
        // The positional indexes %1$s to %6$s follow the argument order of the format call below.
        format = ""
                + "\n<!-- portlet -->\n"
                + "<div id='%1$s' class='portlet dynamic-block' style='clear: both; %2$s'>\n"
                + "<div class='portlet-header' style='%3$s'>\n"
                + "<span class='portlet-togglebtn' style='%4$s'><span class='ui-icon-light ui-icon-light-circle-triangle-n'></span></span>\n"
                + "<span class='portlet-title'>%5$s</span>\n"
                + "</div>\n"
                + "<div class='portlet-content'>%6$s</div>\n"
                + "</div>\n"
                + "<!-- portlet -->\n";
        // Title and content go in as arguments, not into the template, so percent signs inside
        // them print as they are.
        String result = String.format(format,
                id,
                visibleStyle,
                hasTitleStyle,
                hasToggleBtnStyle,
                title,
                content);
        return result;
    }
}
