/*
 * Contract for supplying the Configuration that ApEnv.loadEnv installs.
 */
package gov.norvora.library.env;

import org.apache.commons.configuration.Configuration;

public interface APEnvLoader {

	public Configuration load();
}
