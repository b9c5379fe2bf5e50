package lts.global.core.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Plain HTML inputs for pages.
 */
public class UiFactory {

	public static String renderFileUpload(String name, String acceptType, String maxlength) {
		// The same escaped name serves as name and id, so the two always match. A null argument
		// comes out as the text null.
		String n = StringEscapeUtils.escapeHtml(name);
		return "<input type=\"file\" name=\"" + n + "\" id=\"" + n + "\" accept=\""
				+ StringEscapeUtils.escapeHtml(acceptType) + "\" data-maxlength=\""
				+ StringEscapeUtils.escapeHtml(maxlength) + "\"/>";
	}

	/**
	 * The inputs of an address: zip code, city, town and street, named after the prefix.
	 */
	public static String renderAddress(String prefix) {
		// For prefix "home" the inputs are home_ZIP, home_CITY, home_TOWN and home_ADDR, in that
		// order.
		String p = StringEscapeUtils.escapeHtml(prefix);
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { "ZIP", "CITY", "TOWN", "ADDR" }) {
			sb.append("<input type=\"text\" name=\"").append(p).append('_').append(part)
					.append("\" id=\"").append(p).append('_').append(part).append("\"/>");
		}
		return sb.toString();
	}
}
