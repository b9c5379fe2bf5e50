/*
 * Part of the stand-ins for com.acer.dd (a library that no package registry serves): a source of
 * field definitions, by field name.
 */
package com.acer.dd;

import java.io.IOException;
import java.util.Map;

public interface DDLoader {

	Map<String, Object> load() throws IOException;
}
