package gov.norvora.library.log.logobj;

/**
 * The statement of a data access: its SQL, kind (I, A, U, D) and parameters.
 */
public class Tabledata {

	private String sql;
	/**
	 * One letter: I, A, U or D; the data-access audit advice stores D for a delete statement, as
	 * AuditAndAdapterTest checks.
	 */
	private String accesstype;
	private String param;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getAccesstype() {
		return accesstype;
	}

	public void setAccesstype(String accesstype) {
		this.accesstype = accesstype;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
