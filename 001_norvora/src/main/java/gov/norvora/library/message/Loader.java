/*
 * Supplies code-to-text message pairs that MessageManager merges into its map.
 */
package gov.norvora.library.message;

import java.util.Map;

public interface Loader {

	Map<? extends String, ? extends String> load();
}
