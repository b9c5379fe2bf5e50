/*
 * Static HTML helpers: renderEmpty returns an empty string; the other two hand their arguments to
 * same-named methods of lts.global.core.util.UiFactory.
 */
package gov.norvora.library.webui;

public class UiFactory {
    public static String renderEmpty() {
        return "";
    }

    public static String renderFileUpload(String name, String acceptType, String maxlength) {
        return lts.global.core.util.UiFactory.renderFileUpload(name, acceptType, maxlength);
    }

    public static String renderAddress(String prefix) {
        return lts.global.core.util.UiFactory.renderAddress(prefix);
    }
}
