package gov.norvora.library.log.logobj;

/**
 * The data access part of an audit record.
 */
public class Accessdata {

	/**
	 * Null until set. LTSLog writes SQL and access type only when this is set.
	 */
	private Tabledata tabledata;

	public Tabledata getTabledata() {
		return tabledata;
	}

	public void setTabledata(Tabledata tabledata) {
		this.tabledata = tabledata;
	}
}
