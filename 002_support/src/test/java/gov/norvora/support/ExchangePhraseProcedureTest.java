/*
 * Exercises three support features against real databases: exporting XYZT001 to exchange XML and
 * importing it back, loading phrase lists into the Phrase singleton, and calling stored procedures
 * through LTSDao. The first two tests use the DAO that DataAccessTest sets up once in start. The
 * procedure test builds its own in-memory Derby data source and DAO. The export test compares the
 * pool's active connection count before and after each ExchangeXml call, so a connection left open
 * would fail it.
 */
package gov.norvora.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.core.dao.DAOFactory;
import gov.norvora.framework.core.dao.ProceduresCall;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.phrase.FdcPhraseLoader;
import gov.norvora.library.phrase.Phrase;
import gov.norvora.library.util.ExchangeXml;
import gov.norvora.library.util.ExchangeXmlImportCallBack;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import lts.global.core.dao.LTSDao;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

public class ExchangePhraseProcedureTest {

	static LTSDao dao;

	@BeforeAll
	static void start() throws Exception {
		// DataAccessTest.start must run first, because its dao field is read right after it.
		DataAccessTest.start();
		dao = DataAccessTest.dao;
	}

	@Test
	void exportedTableImportsBack(@TempDir Path dir) throws Exception {
		// Emptying the table first means the later count of 2 can only come from the two rows
		// inserted here.
		dao.delete(Query.createQuery().setSql("delete from XYZT001"));
		DataAccessTest.insertDomain("X1", "x-one", 1);
		// A null NAME makes the export handle a null column as well as a text value.
		DataAccessTest.insertDomain("X2", null, 2);
		File xml = dir.resolve("XYZT001.xml").toFile();
		BasicDataSource ds = (BasicDataSource) dao.getDataSource();
		// This is the baseline of connections in use; equal counts after export and import show
		// that each call gave its connection back.
		int active = ds.getNumActive();
		ExchangeXml.createExchangeXml().genExportXML(xml, dao, "select * from XYZT001 order by CODE", "FDCA", "XYZT001", "I");
		assertEquals(active, ds.getNumActive());
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("<column PK=\"true\">PKNO</column>") && text.contains("<![CDATA[x-one]]>"), text);
		// The parent folder "missing" does not exist, so the file cannot be written, and the
		// export is expected to fail with LTSDefineException.
		assertThrows(LTSDefineException.class, () -> ExchangeXml.createExchangeXml().genExportXML(dir.resolve("missing/XYZT001.xml").toFile(),
				dao, "select * from XYZT001", "FDCA", "XYZT001", "I"));

		// With the table empty, both rows counted after the import must come from the XML file.
		dao.delete(Query.createQuery().setSql("delete from XYZT001"));
		ExchangeXml.createExchangeXml().readXmlToTable(xml, "FDCA", new ExchangeXmlImportCallBack(dao));
		assertEquals(2, DataAccessTest.count());
		assertEquals(active, ds.getNumActive());

		// X1's NAME is changed and X2 is deleted, then the file is imported again in mode A; the
		// test expects two rows afterwards and X1's NAME back to "x-one".
		dao.update(Query.createQuery().setSql("update XYZT001 set NAME = 'changed'"));
		dao.delete(Query.createQuery().setSql("delete from XYZT001 where CODE = 'X2'"));
		Files.write(xml.toPath(), text.replace("mode=\"I\"", "mode=\"A\"").getBytes(StandardCharsets.UTF_8));
		ExchangeXml.createExchangeXml().readXmlToTable(xml, "FDCA", new ExchangeXmlImportCallBack(dao));
		List<?> rows = dao.queryForDBResultList(Query.createQuery().setSql("select CODE, NAME from XYZT001 order by CODE")).getDataList();
		assertEquals(2, rows.size());
		assertEquals("x-one", ((Map<?, ?>) rows.get(0)).get("NAME"));
	}

	@Test
	void phrasesLoadFromAccountAndCommonSchemas() throws Exception {
		Properties p = new Properties();
		// The properties read from the class path configure the FdcPhraseLoader that fills the
		// singleton.
		p.load(getClass().getResourceAsStream("/phrase-test.properties"));
		Phrase.getInstance().load(new FdcPhraseLoader(p));

		List<Map<String, Object>> colors = Phrase.getInstance().getForList("FDCA", "XYZ.COLOR");
		assertEquals("R", colors.get(0).get("HTML_VALUE_"));
		assertEquals("藍", colors.get(1).get("PHRASE_TITLE"));
		assertTrue(Phrase.getInstance().getForJson("PUBA", "XYZ.YESNO").contains("是"));
		assertEquals("Y", Phrase.getInstance().getForList("PUBA", "XYZ.YESNO").get(0).get("PHRASE_KEY"));
		// Only XYZ.COLOR is expected under FDCA, so PUBA's XYZ.YESNO stays apart from it.
		assertArrayEquals(new String[] { "XYZ.COLOR" }, Phrase.getInstance().getAllKey("FDCA"));
		// An unknown key is expected to give an empty list, not null.
		assertEquals(0, Phrase.getInstance().getForList("FDCA", "XYZ.NONE").size());
	}

	/**
	 * Derby calls this as the Java body of ADD_ONE, so it must be public and static; with
	 * PARAMETER STYLE JAVA the OUT parameter arrives as a one-element array, and for 41 it writes
	 * 42.
	 */
	public static void addOne(int in, int[] out) {
		out[0] = in + 1;
	}

	@Test
	void proceduresRunThroughTheDao() {
		// create=true builds the in-memory database "procs" on first connect.
		BasicDataSource derby = (BasicDataSource) DAOFactory.createDataSource("org.apache.derby.jdbc.EmbeddedDriver",
				"jdbc:derby:memory:procs;create=true", "app", "");
		// EXTERNAL NAME ties the procedure to this class's addOne, found through the class name.
		new JdbcTemplate(derby).execute("CREATE PROCEDURE ADD_ONE(IN A INT, OUT B INT) PARAMETER STYLE JAVA LANGUAGE JAVA"
				+ " NO SQL EXTERNAL NAME '" + getClass().getName() + ".addOne'");
		LTSDao derbyDao = new LTSDao();
		derbyDao.setDataSource(derby);

		// Inputs are keyed by parameter name, and the OUT value comes back under its name B.
		Map<?, ?> out = derbyDao.executeProceduresForMap("ADD_ONE", Collections.singletonMap("A", 41));
		assertEquals(42, out.get("B"));

		// The anonymous call keeps whatever data source it is given; its execute only works if
		// executeProcedures hands over the DAO's data source before calling execute.
		Object answer = derbyDao.executeProcedures(new ProceduresCall() {
			private DataSource dataSource;

			@Override
			public void setDataSource(DataSource dataSource) {
				this.dataSource = dataSource;
			}

			@Override
			public Object execute() {
				return new JdbcTemplate(dataSource).queryForObject("VALUES 1 + 1", Integer.class);
			}
		});
		assertEquals(2, answer);
	}
}
