/*
 * Each call returns a new, empty instance. Userdata is built with new in LTSLog.getLogdata.
 */
package gov.norvora.library.log.logobj;

/**
 * Creates the parts of an audit record.
 */
public class ObjectFactory {

	public Logdata createLogdata() {
		return new Logdata();
	}

	public Apdata createApdata() {
		return new Apdata();
	}

	public Processdata createProcessdata() {
		return new Processdata();
	}

	public Accessdata createAccessdata() {
		return new Accessdata();
	}

	public Tabledata createTabledata() {
		return new Tabledata();
	}
}
