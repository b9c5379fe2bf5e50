/*
 * Stand-in for com.acer.apps.APData, a library that no package registry serves; written from its
 * callers in this project. It reads the batch's apdata.conf in properties form and keeps it.
 */
package com.acer.apps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class APData {

	private static volatile Properties data = new Properties();

	/**
	 * @param in the settings in properties form
	 * @param close whether to close the stream once read
	 */
	public static void init(InputStream in, boolean close) throws IOException {
		data = PropertiesReader.read(in, close);
	}
}
