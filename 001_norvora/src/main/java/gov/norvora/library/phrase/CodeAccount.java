/*
 * Holds an account and title with a map from string key to CodeBase, and passes the map operations
 * straight through to that map. keySet, values and entrySet return the map's live views, so
 * changes made through them change this object. equals and hashCode ignore account and title, so
 * two accounts with different names but equal maps compare equal.
 */
package gov.norvora.library.phrase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CodeAccount {

	private String account;
	private String title;
	/**
	 * put with a key already present replaces its CodeBase and returns the old one; get returns
	 * null for an unknown key.
	 */
	private Map<String, CodeBase> codeBaseMap = new HashMap<String, CodeBase>();

	/**
	 * @return the account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @param account
	 *            the account to set
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void clear() {
		codeBaseMap.clear();
	}

	public boolean containsKey(Object key) {
		return codeBaseMap.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return codeBaseMap.containsValue(value);
	}

	public Set<Map.Entry<String, CodeBase>> entrySet() {
		return codeBaseMap.entrySet();
	}

	/**
	 * Two CodeAccount objects are equal when their inner maps are, and hashCode matches.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CodeAccount && codeBaseMap.equals(((CodeAccount) o).codeBaseMap);
	}

	@Override
	public int hashCode() {
		return codeBaseMap.hashCode();
	}

	public CodeBase get(Object key) {
		return codeBaseMap.get(key);
	}

	public boolean isEmpty() {
		return codeBaseMap.isEmpty();
	}

	public Set<String> keySet() {
		return codeBaseMap.keySet();
	}

	public CodeBase put(String key, CodeBase value) {
		return codeBaseMap.put(key, value);
	}

	/**
	 * Entries in m overwrite any existing entries with the same keys.
	 */
	public void putAll(Map<? extends String, ? extends CodeBase> m) {
		codeBaseMap.putAll(m);
	}

	public CodeBase remove(Object key) {
		return codeBaseMap.remove(key);
	}

	public int size() {
		return codeBaseMap.size();
	}

	public Collection<CodeBase> values() {
		return codeBaseMap.values();
	}
}
