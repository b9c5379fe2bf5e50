/*
 * Gives the local machine's IP address and host name for audit records. If the local host name
 * cannot be resolved, each method falls back to the loopback address instead of throwing.
 */
package gov.norvora.library.log.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about this machine for the audit record.
 */
public class LogUtil {

	public static String getCurrentIP() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	public static String getCurrentHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostName();
		}
	}
}
