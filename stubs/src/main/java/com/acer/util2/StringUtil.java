/*
 * Stand-in for com.acer.util2.StringUtil, a library that no package registry serves; written from
 * its callers in this project.
 */
package com.acer.util2;

import java.util.regex.Matcher;

public class StringUtil {

	/** The first of the values that is not null. */
	public static String ifNull(String a, String b) {
		return (a != null) ? a : b;
	}

	/** The first of the values that is not null. */
	public static String ifNull(String a, String b, String c) {
		return ifNull(ifNull(a, b), c);
	}

	/**
	 * Replaces every placeholder ${name} in template with value (null as "").
	 */
	public static String replacePattern(String template, String name, String value) {
		if (template == null) {
			return null;
		}
		return template.replaceAll("\\$\\{" + java.util.regex.Pattern.quote(name) + "\\}",
				Matcher.quoteReplacement(value == null ? "" : value));
	}
}
