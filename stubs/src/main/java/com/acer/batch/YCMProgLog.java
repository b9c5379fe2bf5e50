/*
 * Stand-in for com.acer.batch.YCMProgLog, a library that no package registry serves; written from
 * its one caller, which builds it for each job run and only hands it on to the job.
 */
package com.acer.batch;

import javax.sql.DataSource;

public class YCMProgLog {

	private final String jobSeqNo;

	private final String progCd;

	private final DataSource dataSource;

	private final DataSource logDataSource;

	public YCMProgLog(String jobSeqNo, String progCd, DataSource dataSource, DataSource logDataSource) {
		this.jobSeqNo = jobSeqNo;
		this.progCd = progCd;
		this.dataSource = dataSource;
		this.logDataSource = logDataSource;
	}
}
