package gov.norvora.library.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads one properties file as UTF-8 into a plain string map; an empty or null path yields an
 * empty map.
 */
public class FdcWebMessageLoader implements Loader {
	
	private String configStr;
	
	public FdcWebMessageLoader(String configStr) {
		this.configStr = configStr;
	}
	
	@Override
	public Map<? extends String, ? extends String> load() {
		if (configStr == null || configStr.length() <= 0) {
			return new HashMap<String, String>();
		}
		Properties p = new Properties();
		// A missing or unreadable file only prints the stack trace, so the result is an empty
		// map. The file is closed after reading.
		try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(this.configStr)), "UTF-8")) {
			p.load(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String> rtn = new HashMap<>();
		for (Map.Entry<Object, Object> e : p.entrySet()) {
			rtn.put((String)e.getKey(), (String)e.getValue());
		}
		return rtn;
	}
}
