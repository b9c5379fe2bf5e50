/*
 * Holds the phrase catalogue for the whole application in one shared instance, with the
 * schema-to-CodeAccount map in a static field that load replaces in a single assignment. Lookups
 * go first by account, then by type key, and can return the CodeBase, its JSON, a list of row maps
 * or the sorted type keys.
 */
package gov.norvora.library.phrase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phrase {

    private static volatile Phrase manager = new Phrase();
    /**
     * Being static, the map is shared by every instance; being volatile, a map installed by load
     * is visible to other threads.
     */
    private static volatile Map<String, CodeAccount> codeBaseMap = new HashMap<String, CodeAccount>();
    
    protected Phrase() {
        super();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("(#" + this.hashCode() +")Phrase{").append("\n");
        sb.append(" codeBaseMap.size : ").append(codeBaseMap.size()).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
    
    public static Phrase getInstance() {
        return manager;
    }
    
    public void load(Loader loader) {
        // The map is replaced rather than merged, so accounts that are missing from the new result
        // disappear.
        codeBaseMap = loader.load();
    }
    
    /**
     * Returns null for a null phrase name, an unknown account or an unknown type key.
     */
    public CodeBase getCodeBaseList(String account, String phraseName) throws Exception {
        if (phraseName == null)
            return null;
        try {
            return codeBaseMap.get(account)==null?null:codeBaseMap.get(account).get(phraseName);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public String getForJson(String account, String phraseName) throws Exception {
        if (phraseName == null)
            return null;
        try {
            // Unlike getCodeBaseList, an unknown account makes this lookup throw, and the error
            // reaches the caller wrapped in an Exception; an unknown type key gives the JSON text
            // null.
            CodeBase result = codeBaseMap.get(account).get(phraseName);
            Gson gson = new Gson();
            return gson.toJson(result);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }    
    
    /**
     * Each entry becomes a map of its fields, plus HTML_TEXT_ and HTML_VALUE_ as copies of the
     * title and the key. A missing type, or a type with no entries, gives an empty list.
     */
    public List<Map<String, Object>> getForList(String account, String phraseName) throws Exception {
        CodeBase codeBase = getCodeBaseList(account, phraseName);
        if (codeBase != null) {
            List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
            if (codeBase.toArrayCodeKeySet() != null && codeBase.toArrayCodeKeySet().length > 0) {
                
                for (CodeKey codekey : codeBase.toArrayCodeKeySet()) {
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("PKNO", codekey.getPkno());
                    dataMap.put("PHRASE_TITLE", codekey.getPhraseTitle());
                    dataMap.put("PHRASE_KEY", codekey.getPhraseKey());
                    dataMap.put("PHRASE_TYPE_KEY", codekey.getPhraseTypeKey());
                    dataMap.put("SORT_NO", codekey.getSortNo());
                    dataMap.put("HTML_TEXT_", codekey.getPhraseTitle());
                    dataMap.put("HTML_VALUE_", codekey.getPhraseKey());
                    rtn.add(dataMap);
                }
            }
            return rtn;
        }
        return new ArrayList<Map<String, Object>>();
    }

    /**
     * Returns the account's type keys in sorted order, such as ABC.GENDER before XYZ.STATUS, or an
     * empty array for an unknown account.
     */
    public String[] getAllKey(String account) {
        List<String> rtn = new ArrayList<String>();
        CodeAccount codeAccount = codeBaseMap.get(account);
        if (codeAccount != null) {
            for (String key : codeAccount.keySet()) {
                rtn.add(key);
            }
        }
        String[] keys = rtn.toArray(new String[]{});
        Arrays.sort(keys);
        return keys;
    }
    
    /**
     * Afterwards getInstance returns null, and lookups fail on the null map until load installs a
     * new one.
     */
    public void close() throws Throwable {
        manager = null;
        codeBaseMap = null;
    }
    
}
