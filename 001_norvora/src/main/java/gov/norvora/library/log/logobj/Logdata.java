/*
 * Groups the four parts of an audit record; any part may be null. LTSLog.getLogdata fills the
 * user, program and process parts but not accessdata, and format skips null parts.
 */
package gov.norvora.library.log.logobj;

/**
 * The audit record of one call: who, which program, which process, which data.
 */
public class Logdata {

	private Userdata userdata;
	private Apdata apdata;
	private Processdata processdata;
	/**
	 * Must be set, with its table part, for SQL to appear in the audit line.
	 */
	private Accessdata accessdata;

	public Userdata getUserdata() {
		return userdata;
	}

	public void setUserdata(Userdata userdata) {
		this.userdata = userdata;
	}

	public Apdata getApdata() {
		return apdata;
	}

	public void setApdata(Apdata apdata) {
		this.apdata = apdata;
	}

	public Processdata getProcessdata() {
		return processdata;
	}

	public void setProcessdata(Processdata processdata) {
		this.processdata = processdata;
	}

	public Accessdata getAccessdata() {
		return accessdata;
	}

	public void setAccessdata(Accessdata accessdata) {
		this.accessdata = accessdata;
	}
}
