package gov.norvora.library.log.logobj;

/**
 * The process part of an audit record: paging, batch job and server.
 */
public class Processdata {

	private Integer pageid;
	private Integer pagesize;
	private String batchjobid;
	private String serverip;
	private String servername;

	public Integer getPageid() {
		return pageid;
	}

	public void setPageid(Integer pageid) {
		this.pageid = pageid;
	}

	public Integer getPagesize() {
		return pagesize;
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

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}
}
