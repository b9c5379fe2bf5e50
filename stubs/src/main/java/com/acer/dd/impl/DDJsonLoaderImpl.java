/*
 * Stand-in for com.acer.dd.impl.DDJsonLoaderImpl, a library that no package registry serves;
 * written from its callers in this project. It reads a uidd_xxx.json file: one JSON object whose
 * members are the field definitions, by field name.
 */
package com.acer.dd.impl;

import com.acer.dd.DDLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class DDJsonLoaderImpl implements DDLoader {

	private final File file;

	public DDJsonLoaderImpl(File file) {
		this.file = file;
	}

	@Override
	public Map<String, Object> load() throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Map<String, Object> fields = new Gson().fromJson(reader,
					new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
			return fields == null ? new LinkedHashMap<String, Object>() : fields;
		}
	}
}
