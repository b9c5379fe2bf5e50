/*
 * Runs batch XYZB001 as its job main class would: the manager comes from
 * AbstractJob.getBatchManager, then executeJob is called. Data goes through the ds_LTX_FDCA bean
 * of the application context. Job parameters are rows in FDCA.YCMT130, keyed by job sequence
 * number and program. Each test reads the exit code, the XYZT001 row count and the report file.
 * JOB001's parameters are not inserted here, so they must already be in the database.
 */
package gov.norvora.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.batch.BaseBatchManager;
import gov.norvora.framework.batch.impl.AbstractJob;
import gov.norvora.framework.core.util.ApplicationContextSingleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The job's own path: the manager from AbstractJob.getBatchManager, then executeJob(). (The test
 * classes stay outside the lts package: AbstractJob reads lts/ from the first class path entry.)
 */
class BatchJobTest {

	@BeforeAll
	static void startContext() throws Exception {
		// Loading AbstractJob runs its static initialization before any test reads
		// ApplicationContextSingleton.
		Class.forName(AbstractJob.class.getName());
	}

	static int runJob(String jobSeqNo) {
		// The arguments are the job sequence number, then the data source name, the order
		// XYZB001's constructor takes.
		BaseBatchManager manager = AbstractJob.getBatchManager("xyzB001", "XYZB001", new String[] { jobSeqNo, "ds_LTX_FDCA" });
		return manager.executeJob();
	}

	static JdbcTemplate jdbc() {
		return new JdbcTemplate((DataSource) ApplicationContextSingleton.getInstance().getBean("ds_LTX_FDCA"));
	}

	static int rows() {
		return jdbc().queryForObject("select count(*) from FDCA.XYZT001", Integer.class);
	}

	static void parameter(String job, String code, String value) {
		// The four values are the job, the program, the parameter code and its value.
		jdbc().update("insert into FDCA.YCMT130 values (?, 'XYZB001', ?, ?)", job, code, value);
	}

	@Test
	void jobImportsItsFileAndReportsTheRows() throws Exception {
		// The old file is deleted first, so finding the report proves this run wrote it.
		File out = new File("example/target/batch/XYZR001.csv");
		out.delete();
		assertEquals(0, runJob("JOB001"));
		String report = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(report.contains("D001,Durian,40") && report.contains("E001,Elderberry,50"), report);
	}

	@Test
	void missingInputFailsAndLeavesTheTable(@TempDir Path dir) {
		int before = rows();
		parameter("JOB002", "IN_FILE", dir.resolve("missing.xml").toString());
		parameter("JOB002", "OUT_FILE", dir.resolve("JOB002.csv").toString());
		// The import of a file that does not exist fails, so the job answers 1, the row count is
		// unchanged and no CSV is written.
		assertEquals(1, runJob("JOB002"));
		assertEquals(before, rows());
		assertFalse(dir.resolve("JOB002.csv").toFile().exists());
	}

	@Test
	void jobWithoutItsParametersFailsValidation(@TempDir Path dir) throws Exception {
		Path in = dir.resolve("in.xml");
		// The input file is valid, but OUT_FILE is never set, so validate fails: the job answers 1
		// and imports nothing.
		Files.write(in, ("<Table mode=\"I\" name=\"XYZT001\"><ColumnMeta><column>PKNO</column><column>CODE</column></ColumnMeta>"
				+ "<Row seq_no=\"1\"><Column name=\"PKNO\">31</Column><Column name=\"CODE\">F001</Column></Row></Table>")
				.getBytes(StandardCharsets.UTF_8));
		int before = rows();
		parameter("JOB003", "IN_FILE", in.toString());
		assertEquals(1, runJob("JOB003"));
		assertEquals(before, rows());
	}
}
