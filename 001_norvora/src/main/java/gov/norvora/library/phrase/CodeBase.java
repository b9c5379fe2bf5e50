package gov.norvora.library.phrase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groups the CodeKey entries of one phrase type in insertion order; duplicates are allowed.
 */
public class CodeBase {

	private Long pkno;
	private String phraseTypeKey;
	private String phraseTypeTitle;
	private List<CodeKey> codeKeySet = new ArrayList<CodeKey>();

	/**
	 * @return the pkno
	 */
	public Long getPkno() {
		return pkno;
	}

	/**
	 * @param pkno
	 *            the pkno to set
	 */
	public void setPkno(Long pkno) {
		this.pkno = pkno;
	}

	/**
	 * @return the phraseTypeKey
	 */
	public String getPhraseTypeKey() {
		return phraseTypeKey;
	}

	/**
	 * @param phraseTypeKey
	 *            the phraseTypeKey to set
	 */
	public void setPhraseTypeKey(String phraseTypeKey) {
		this.phraseTypeKey = phraseTypeKey;
	}

	/**
	 * @return the phraseTypeTitle
	 */
	public String getPhraseTypeTitle() {
		return phraseTypeTitle;
	}

	/**
	 * @param phraseTypeTitle
	 *            the phraseTypeTitle to set
	 */
	public void setPhraseTypeTitle(String phraseTypeTitle) {
		this.phraseTypeTitle = phraseTypeTitle;
	}

	/**
	 * @param codeKey
	 * @see java.util.List#add(java.lang.Object)
	 */
	public boolean addCodeKeySet(CodeKey codeKey) {
		return codeKeySet.add(codeKey);
	}

	/**
	 * @param codeKeys
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	public boolean addAllCodeKeySet(Collection<? extends CodeKey> codeKeys) {
		return codeKeySet.addAll(codeKeys);
	}

	/**
	 * @param codeKey
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public boolean containsCodeKeySet(Object codeKey) {
		return codeKeySet.contains(codeKey);
	}

	/**
	 * @param other
	 * @see java.util.List#equals(java.lang.Object)
	 */
	public boolean equalsCodeKeySet(Object other) {
		// Compares only the code key list with other, not with another CodeBase.
		return codeKeySet.equals(other);
	}

	/**
	 * @param codeKey
	 * @see java.util.List#remove(java.lang.Object)
	 */
	public boolean removeCodeKeySet(Object codeKey) {
		return codeKeySet.remove(codeKey);
	}

	/**
	 * @see java.util.List#size()
	 */
	public int sizeCodeKeySet() {
		return codeKeySet.size();
	}

	/**
	 * @see java.util.List#toArray(java.lang.Object[])
	 */
	public CodeKey[] toArrayCodeKeySet() {
		// Returns a new array each call, so changing it does not affect the list.
		return codeKeySet.toArray(new CodeKey[0]);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb
		.append(" pkno[").append(pkno).append("]")
		.append(", phraseTypeKey[").append(phraseTypeKey).append("]")
		.append(", phraseTypeTitle[").append(phraseTypeTitle).append("]")
		.append(", codeKeySet[").append(codeKeySet).append("]");
		return sb.toString();
	}

	/**
	 * @param phraseKey
	 * @return the first CodeKey with the given phraseKey, or null if none
	 */
	public CodeKey getCodeKey(String phraseKey) {
		for (CodeKey codeKey : this.codeKeySet)
		{
			if(phraseKey.equals(codeKey.getPhraseKey())){
				return codeKey;
			}
		}
		return null;
	}
}
