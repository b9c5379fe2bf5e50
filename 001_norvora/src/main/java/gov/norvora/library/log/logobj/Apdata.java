/*
 * Holds the program fields of an audit record. LTSLog writes sysid, aptype, classname and
 * methodname to the audit line; apid and packagename are not written there.
 */
package gov.norvora.library.log.logobj;

/**
 * The program part of an audit record.
 */
public class Apdata {

	/**
	 * Has a getter but no setter here.
	 */
	private String apid;
	private String sysid;
	private String aptype;
	/**
	 * Kept on the record, but absent from LTSLog's audit line.
	 */
	private String packagename;
	private String classname;
	private String methodname;

	public String getApid() {
		return apid;
	}

	public String getSysid() {
		return sysid;
	}

	public void setSysid(String sysid) {
		this.sysid = sysid;
	}

	public String getAptype() {
		return aptype;
	}

	public void setAptype(String aptype) {
		this.aptype = aptype;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getMethodname() {
		return methodname;
	}

	public void setMethodname(String methodname) {
		this.methodname = methodname;
	}
}
