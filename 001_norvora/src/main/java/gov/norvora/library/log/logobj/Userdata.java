/*
 * Holds the user part of an audit record as plain strings: the user id and name, paired name and
 * id fields for county, root org, org, division, section and town, the jtitle, mgrgrd and id
 * pairs, email, roles, privileges, a remark, login and logout times, a default schema and CV00 to
 * CV05. Every field starts null and is set one at a time through its setter, with no checks or
 * conversion. The class is Serializable and every field is a String, so an instance can be written
 * out whole.
 */
package gov.norvora.library.log.logobj;

import java.io.Serializable;

/**
 * The user part of an audit record; UserProfile extends it.
 */
public class Userdata implements Serializable {

	/**
	 * Fixed at 1L. Deserialization compares this number, so changing it makes instances written
	 * before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Only userid, usernm, countyid, rootorgid and orgid have getters in this class. The other
	 * fields can be set here but cannot be read back through it.
	 */
	private String userid;
	private String usernm;
	private String county;
	private String countyid;
	private String rootorg;
	private String rootorgid;
	private String org;
	private String orgid;
	private String division;
	private String divisionid;
	private String section;
	private String sectionid;
	private String town;
	private String townid;
	private String jtitleid;
	private String jtitlenm;
	private String mgrgrd;
	private String mgrgrdnm;
	private String idcd;
	private String idnm;
	private String email;
	private String roles;
	private String privileges;
	private String userremark;
	/**
	 * Both times are stored exactly as passed, and no date format is enforced.
	 */
	private String logindatetime;
	private String logoutdatetime;
	private String defaultschema;
	private String CV00;
	private String CV01;
	private String CV02;
	private String CV03;
	private String CV04;
	private String CV05;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsernm() {
		return usernm;
	}

	public void setUsernm(String usernm) {
		this.usernm = usernm;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCountyid() {
		return countyid;
	}

	public void setCountyid(String countyid) {
		this.countyid = countyid;
	}

	public void setRootorg(String rootorg) {
		this.rootorg = rootorg;
	}

	/**
	 * rootorgid is stored as given; nothing in this class derives it from orgid.
	 */
	public String getRootorgid() {
		return rootorgid;
	}

	public void setRootorgid(String rootorgid) {
		this.rootorgid = rootorgid;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setDivisionid(String divisionid) {
		this.divisionid = divisionid;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSectionid(String sectionid) {
		this.sectionid = sectionid;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public void setTownid(String townid) {
		this.townid = townid;
	}

	public void setJtitleid(String jtitleid) {
		this.jtitleid = jtitleid;
	}

	public void setJtitlenm(String jtitlenm) {
		this.jtitlenm = jtitlenm;
	}

	public void setMgrgrd(String mgrgrd) {
		this.mgrgrd = mgrgrd;
	}

	public void setMgrgrdnm(String mgrgrdnm) {
		this.mgrgrdnm = mgrgrdnm;
	}

	public void setIdcd(String idcd) {
		this.idcd = idcd;
	}

	public void setIdnm(String idnm) {
		this.idnm = idnm;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	public void setUserremark(String userremark) {
		this.userremark = userremark;
	}

	public void setLogindatetime(String logindatetime) {
		this.logindatetime = logindatetime;
	}

	public void setLogoutdatetime(String logoutdatetime) {
		this.logoutdatetime = logoutdatetime;
	}

	public void setDefaultschema(String defaultschema) {
		this.defaultschema = defaultschema;
	}

	public void setCV00(String CV00) {
		this.CV00 = CV00;
	}

	public void setCV01(String CV01) {
		this.CV01 = CV01;
	}

	public void setCV02(String CV02) {
		this.CV02 = CV02;
	}

	public void setCV03(String CV03) {
		this.CV03 = CV03;
	}

	public void setCV04(String CV04) {
		this.CV04 = CV04;
	}

	public void setCV05(String CV05) {
		this.CV05 = CV05;
	}
}
