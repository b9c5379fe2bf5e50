/*
 * Holds paging, batch and server fields. Only batchjobid has a getter, and it is the only field
 * LTSLog writes, under BATCHJOBID.
 */
package gov.norvora.library.log.logobj;

/**
 * The process part of an audit record: paging, batch job and server.
 */
public class Processdata {

	/**
	 * Paging values are Integer, so null means not set.
	 */
	private Integer pageid;
	private Integer pagesize;
	private String batchjobid;
	private String serverip;
	private String servername;

	public void setPageid(Integer pageid) {
		this.pageid = pageid;
	}

	public void setPagesize(Integer pagesize) {
		this.pagesize = pagesize;
	}

	public String getBatchjobid() {
		return batchjobid;
	}

	public void setBatchjobid(String batchjobid) {
		this.batchjobid = batchjobid;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}
}
