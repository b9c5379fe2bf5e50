/*
 * Builds the HTML of a message area: createInstance sets its name and starting visibility,
 * setVisible can change that later, and render writes a div whose id is the name, holding an empty
 * message cell, a close icon and an empty hidden dialog div.
 */
package gov.norvora.library.webui;

public class MsgArea {

    public static final MsgArea createInstance(String msgareaName, boolean visible) {
        MsgArea msgarea = new MsgArea();
        msgarea.msgareaName = msgareaName;
        msgarea.visible = visible;
        return msgarea;
    }
    private String msgareaName;
    /**
     * Defaults to hidden, though createInstance always overwrites it.
     */
    private boolean visible = false;

    private MsgArea() {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String render() {
        // A hidden area still renders its full markup, only with display:none added to its style.
        String visibleStyle = visible ? "" : "display:none";
        // Message Block
        String result = "<div id='" + msgareaName + "' class='msgarea blank' style='clear: both; " + visibleStyle + "'>"
                + "\t<table class='ui-msgarea-left ui-state-highlight'>"
                + "\t<tr>"
                + "\t\t<td width='1%'><span class='msgarea-type ui-icon ui-icon-info' style='float:left;'></span></td>"
                + "\t\t<td width='99%' class='msgarea-content' style='font-weight: bold'></td>"
                + "\t\t<td><span onclick=\"$('#" + msgareaName + "').hide();\" class='ui-icon ui-icon-circle-close' style='cursor: hand' title='關閉'></span></td>"
                + "\t</tr>"
                + "\t</table>"
                + " <div name='" + msgareaName + "_MessageDialog' id='" + msgareaName + "_MessageDialog' style='display:none; cursor: default'>"
                + "  </div>"
                + "</div>";
        return result;

    }

}
