/*
 * Stand-in for com.acer.dd.DDManager, a library that no package registry serves; written from its
 * callers in this project. It keeps the field definitions (data dictionary) that loaders read.
 */
package com.acer.dd;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DDManager {

	private static final DDManager instance = new DDManager();

	private final Map<String, Object> fields = new ConcurrentHashMap<String, Object>();

	public static DDManager getInstance() {
		return instance;
	}

	public void loadDDField(DDLoader loader) throws IOException {
		fields.putAll(loader.load());
	}

	@Override
	public String toString() {
		return "DDManager[fields=" + fields.size() + "]";
	}
}
