package gov.norvora.library.phrase;

/**
 * Orders entries by sortNo only, so entries with the same sortNo compare equal whatever their
 * keys.
 */
public class CodeKey implements Comparable<CodeKey> {

	private Long pkno;
	private String phraseTypeKey;
	private String phraseKey;
	private String phraseTitle;
	/**
	 * Starts at zero so comparison works without a setter call, but setting null makes compareTo
	 * throw.
	 */
	private Integer sortNo = 0;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb
		.append(" pkno[").append(pkno).append("]")
		.append(", phraseTypeKey[").append(phraseTypeKey).append("]")
		.append(", phraseKey[").append(phraseKey).append("]")
		.append(", phraseTitle[").append(phraseTitle).append("]")
		.append(", sortNo[").append(sortNo).append("]");
		return sb.toString();
	}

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
	 * @return the phraseKey
	 */
	public String getPhraseKey() {
		return phraseKey;
	}

	/**
	 * @param phraseKey
	 *            the phraseKey to set
	 */
	public void setPhraseKey(String phraseKey) {
		this.phraseKey = phraseKey;
	}

	/**
	 * @return the phraseTitle
	 */
	public String getPhraseTitle() {
		return phraseTitle;
	}

	/**
	 * @param phraseTitle
	 *            the phraseTitle to set
	 */
	public void setPhraseTitle(String phraseTitle) {
		this.phraseTitle = phraseTitle;
	}

	/**
	 * @return the sortNo
	 */
	public Integer getSortNo() {
		return sortNo;
	}

	/**
	 * @param sortNo
	 *            the sortNo to set
	 */
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Override
	public int compareTo(CodeKey o) {
		// Compares unboxed values because comparing Integer objects with == checks identity, which
		// fails outside the small cached range.
		if (this.getSortNo().intValue() == o.getSortNo().intValue()) {
			return 0;
		}

		if (this.getSortNo().intValue() > o.getSortNo().intValue()) {
			return 1;
		}

		if (this.getSortNo().intValue() < o.getSortNo().intValue()) {
			return -1;
		}
		return 0;
	}
}
