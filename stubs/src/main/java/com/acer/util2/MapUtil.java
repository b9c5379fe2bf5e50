/*
 * Stand-in for com.acer.util2.MapUtil, a library that no package registry serves; written from
 * its callers in this project.
 */
package com.acer.util2;

import java.util.Map;

public class MapUtil {

	/**
	 * The value under key as a string, or defaultValue when the map or the value is null.
	 */
	public static String getString(Map<?, ?> map, String key, String defaultValue) {
		Object value = (map == null) ? null : map.get(key);
		return (value == null) ? defaultValue : value.toString();
	}
}
