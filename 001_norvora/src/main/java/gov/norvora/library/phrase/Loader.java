/*
 * Contract for sources that build the schema-to-CodeAccount map that Phrase.load installs.
 */
package gov.norvora.library.phrase;

import java.util.Map;

public interface Loader {
    public Map<String, CodeAccount> load();

}
