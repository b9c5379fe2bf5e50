/*
 * Part of the stand-ins for com.acer.apps (a library that no package registry serves): reads a
 * settings stream in properties form.
 */
package com.acer.apps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

class PropertiesReader {

	static Properties read(InputStream in, boolean close) throws IOException {
		if (in == null) {
			throw new IOException("settings stream is null");
		}
		Properties p = new Properties();
		try {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			if (close) {
				in.close();
			}
		}
		return p;
	}
}
