/*
 * Stand-in for com.acer.apps.APConfig, a library that no package registry serves; written from its
 * callers in this project. It reads the batch's acerreport.properties and keeps it.
 */
package com.acer.apps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class APConfig {

	private static volatile Properties config = new Properties();

	/**
	 * @param in the settings in properties form
	 * @param close whether to close the stream once read
	 */
	public static void init(InputStream in, boolean close) throws IOException {
		config = PropertiesReader.read(in, close);
	}
}
