package lts.xyz.batch;

import gov.norvora.framework.batch.impl.AbstractJob;

/**
 * The job main class of XYZB001: java lts.xyz.batch.XYZJ001 &lt;job sequence number&gt; &lt;data source&gt;.
 * It exits with the job's result: 0 done, 1 failed (-1 when the job could not start).
 */
public class XYZJ001 extends AbstractJob {

	public static void main(String[] args) {
		// The job's result is the process exit code, so a scheduler or shell can test it.
		System.exit(getBatchManager("xyzB001", "XYZB001", args).executeJob());
	}
}
