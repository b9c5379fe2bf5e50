package gov.norvora.library.message;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one static code to message map shared by every caller.
 */
public class MessageManager {

	private static MessageManager manager = new MessageManager();
	private static volatile Map<String, String> messageMap = new HashMap<String, String>();
	
	/**
	 * Constructor
	 */
	private MessageManager() {
	}

	/**
	 * Obtain the only a object MessageManager
	 * 
	 * @return a MessageManager object
	 */
	public static MessageManager getInstance() {
		return manager;
	}

	/**
	 * Load Message, if code is duplicated, will replace the original.
	 * 
	 * @param loader Message Loader
	 */
	public synchronized void loadMessage(Loader loader) {
		// Later loads overwrite earlier codes, so file order decides which text wins. A load fills
		// a copy that then takes the map's place, so callers reading the map meanwhile never see
		// it change under them.
		Map<String, String> loaded = new HashMap<String, String>(MessageManager.messageMap);
		loaded.putAll(loader.load());
		MessageManager.messageMap = loaded;
	}

	/**
	 * Obtain all messages
	 * 
	 * @return the map of message code to message
	 */
	public Map<String, String> getAllMessage() {
		// Returns the live map itself, so callers can change the shared messages.
		return messageMap;
	}

	/**
	 * Obtain a message
	 * 
	 * @param code message code
	 * @return a message, if code is not exist return null
	 */
	public String getMessage(String code) {
		return messageMap.get(code);
	}

	/**
	 *  Obtain a message
	 *  
	 * @param code message code
	 * @param args arguments
	 * @return a message, if code is not exist return a blank String
	 */
	public String getMessage(String code, String[] args) {
		String rtn = messageMap.get(code);
		if (rtn == null) {
			return "";
		}
		if (args == null || args.length <= 0) {
			return rtn;
		}
		// Placeholders are numbered from zero: with args {"A","B"}, "{0} and {1}" becomes "A and
		// B".
		for (int i = 0; i < args.length; i++) {
			// arguments are inserted literally, as in ApEnv.get(key, params); a null argument
			// leaves its placeholder as it is
			if (args[i] != null) rtn = rtn.replace("{" + i + "}", args[i]);
		}
		return rtn;
	}

	/**
	 * After this, both static fields are null and every later call on the class fails.
	 */
	public void close() throws Throwable {
		manager = null;
		messageMap = null;
	}
}
