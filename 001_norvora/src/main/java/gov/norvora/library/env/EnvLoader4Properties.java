/*
 * Parses a properties file, given as a File, a path or a URL, into a commons-configuration
 * PropertiesConfiguration when the loader is constructed, so read and parse errors surface as
 * ConfigurationException from the constructor; load then returns that same object on every call.
 */
package gov.norvora.library.env;

import java.io.File;
import java.net.URL;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class EnvLoader4Properties implements APEnvLoader {

	Configuration config = null;

	public EnvLoader4Properties(File f) throws ConfigurationException {
		config = new PropertiesConfiguration(f);
	}

	public EnvLoader4Properties(String fileName) throws ConfigurationException {
		config = new PropertiesConfiguration(fileName);
	}

	public EnvLoader4Properties(URL url) throws ConfigurationException {
		config = new PropertiesConfiguration(url);
	}

	@Override
	public Configuration load() {
		return config;
	}

}
