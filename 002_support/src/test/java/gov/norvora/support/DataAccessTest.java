/*
 * Runs LTSDao and the framework's data access against the databases defined in test-context.xml,
 * using table XYZT001. It covers plain SQL, SQL with ? parameters, mapper ids under xyz.dao,
 * xyz.domain ids built from table metadata, batch writes, transactions, error codes, data source
 * routing and mapper namespace checks. All tests share one static DAO on ds_LTX_FDCA. Every test
 * starts from an empty table, because clean deletes all rows first. The helpers build the column
 * maps that the domain ids read, with _criteria holding the key columns.
 */
package gov.norvora.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.core.dao.DAOFactory;
import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.DBResultSet;
import gov.norvora.framework.core.dao.DataAccess;
import gov.norvora.framework.core.dao.Query;
import gov.norvora.framework.core.dao.support.DataSourceContextHolder;
import gov.norvora.framework.core.dao.support.FDCSqlSessionFactoryBean;
import gov.norvora.framework.core.dao.support.FDCTransactionManager;
import gov.norvora.framework.core.util.ApplicationContextSingleton;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.env.EnvLoader4Properties;
import gov.norvora.library.exception.LTSDataAccessException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import lts.global.core.dao.LTSDao;
import lts.global.core.dao.LTSDaoFactory;
import lts.xyz.core.domain.XYZT001;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

class DataAccessTest {

	static LTSDao dao;

	@BeforeAll
	static void start() throws Exception {
		// Once a DAO exists it keeps the environment and context it was built with, so this setup
		// runs at most once.
		if (dao != null) {
			return;
		}
		// The environment is loaded first. The context is then registered with
		// ApplicationContextSingleton before createDao runs, because createDao reads the data
		// source bean from that context.
		ApEnv.init(ApEnv.ExecuteType.BATCH);
		ApEnv.loadEnv(new EnvLoader4Properties(DataAccessTest.class.getResource("/env.properties")));
		ApplicationContextSingleton.init(new ClassPathXmlApplicationContext("test-context.xml"));
		dao = LTSDaoFactory.getDaoFactory().createDao("ds_LTX_FDCA");
	}

	@BeforeEach
	void clean() {
		// Removing every row before each test gives the counts below a known starting point of
		// zero.
		dao.delete(Query.createQuery().setSql("delete from XYZT001"));
	}

	static Map<String, Object> row(String code, String name, Object amount) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("CODE", code);
		m.put("NAME", name);
		m.put("AMOUNT", amount);
		return m;
	}

	/**
	 * The _criteria map identifies the row by CODE, the key set in XYZT001's metadata. When values
	 * is given it holds the new column values. The map passed in is modified and returned.
	 */
	static Map<String, Object> byKey(String code, Map<String, Object> values) {
		Map<String, Object> m = (values == null) ? new HashMap<String, Object>() : values;
		m.put("_criteria", row(code, null, null));
		return m;
	}

	static void insertDomain(String code, String name, Object amount) {
		// A domain id names a table's metadata and an operation. The insert fills PKNO from the
		// sequence, so the map carries only CODE, NAME and AMOUNT.
		dao.insert(Query.createQuery().setSqlId("xyz.domain.XYZT001.insert").setParamMap(row(code, name, amount)));
	}

	static int count() {
		// count(*) is aliased N so the result can be read under that key. The value is read as
		// Number because the driver picks the numeric type.
		return ((Number) dao.queryForMap(Query.createQuery().setSql("select count(*) N from XYZT001")).get("N")).intValue();
	}

	@Test
	void queriesByDirectPreparedAndMapperSql() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// Inserts codes C1 to C5 with AMOUNT 1 to 5. Odd numbers get the name odd, so C1, C3
			// and C5 match odd.
			insertDomain("C" + i, i % 2 == 0 ? "even" : "odd", i);
		}
		assertEquals(5, dao.queryForDBResultList(Query.createQuery().setSql("select * from XYZT001")).getTotalCount());
		Map<?, ?> c3 = dao.queryForMap(Query.createQuery().setSql("select NAME from XYZT001 where CODE = ?")
				.setParamObjs(new Object[] { "C3" }));
		assertEquals("odd", c3.get("NAME"));

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("NAME", "odd");
		// Paging values are given as strings. Page 2 with size 2 over the three odd rows leaves
		// one row, C5, while the total count still reports all three.
		params.put("__PAGE_NO", "2");
		params.put("__PAGE_SIZE", "2");
		DBResultList page = dao.queryForDBResultList(Query.createQuery().setSqlId("xyz.dao.XYZT001.query").setParamMap(params));
		assertEquals(3, page.getTotalCount());
		assertEquals(1, page.getDataList().size());
		assertEquals("C5", ((Map<?, ?>) page.getDataList().get(0)).get("CODE"));
		// The query leaves the caller's map without a _schema key.
		assertTrue(params.keySet().containsAll(Arrays.asList("NAME", "__PAGE_NO")) && !params.containsKey("_schema"));
		params.put("__ORDER_FIELD", "CODE");
		assertEquals("CODE", Query.createQuery().setParamMap(params).getOrderByStr().trim());

		Map<String, Object> in = new HashMap<String, Object>();
		// A list under CODES selects rows by those codes, so C2 and C4 give two rows.
		in.put("CODES", Arrays.asList("C2", "C4"));
		in.put("__PAGE_SIZE", "10");
		assertEquals(2, dao.queryForDBResultList(Query.createQuery().setSqlId("xyz.dao.XYZT001.query").setParamMap(in)).getTotalCount());
	}

	@Test
	void liveResultSetAndCallbackReadRows() throws Exception {
		insertDomain("A1", "a", 1);
		insertDomain("A2", "b", 2);
		BasicDataSource ds = (BasicDataSource) dao.getDataSource();
		Query q = Query.createQuery().setSql("select CODE from XYZT001 order by CODE");
		// A DBResultSet holds its connection until close, which shows as one more active
		// connection in the pool. Closing it brings the count back.
		int idle = ds.getNumActive();
		DBResultSet rs = dao.queryForDBResultSet(q);
		assertEquals(idle + 1, ds.getNumActive());
		assertEquals(2, rs.getTotalCount());
		assertTrue(rs.next());
		assertEquals("A1", rs.getString("CODE"));
		rs.close();
		assertEquals(idle, ds.getNumActive());

		DataAccess da = LTSDaoFactory.getDaoFactory().createDataAccess("ds_LTX_FDCA");
		List<String> seen = new ArrayList<String>();
		// The callback receives the open ResultSet and walks it itself; its return value is not
		// used here.
		da.queryForCallBack("select NAME from XYZT001 where AMOUNT > ?", new Object[] { 0 }, r -> {
			while (r.next()) {
				seen.add(r.getString(1));
			}
			return null;
		});
		assertEquals(Arrays.asList("a", "b"), seen);
		// A query that finds no row gives null, not an empty map.
		assertNull(da.queryForMap("select * from XYZT001 where CODE = 'none'"));
	}

	@Test
	void writesInEveryModeAndType() {
		// Exercises each write mode: literal SQL, SQL with ? values, a batch of value arrays, a
		// domain id with a batch of maps, and a batch of whole statements. Afterwards the rows are
		// D1, P1, P2, P3, M1, M2, B1 and B2, eight in all.
		assertArrayEquals(new int[] { 1 }, dao.insert(Query.createQuery()
				.setSql("insert into XYZT001 (PKNO, CODE) values (SE_XYZ_PKNO.nextval, 'D1')")));
		assertArrayEquals(new int[] { 1 }, dao.insert(Query.createQuery()
				.setSql("insert into XYZT001 (PKNO, CODE) values (SE_XYZ_PKNO.nextval, ?)").setParamObjs(new Object[] { "P1" })));
		dao.insert(Query.createQuery().setSql("insert into XYZT001 (PKNO, CODE) values (SE_XYZ_PKNO.nextval, ?)")
				.setBatchParamater(Arrays.asList(new Object[] { "P2" }, new Object[] { "P3" })));
		dao.insert(Query.createQuery().setSqlId("xyz.domain.XYZT001.insert")
				.setBatchParamater(Arrays.asList(row("M1", "m", 1), row("M2", "m", 2))));
		dao.insert(Query.createQuery().setBatchWithSql(new String[] {
				"insert into XYZT001 (PKNO, CODE) values (SE_XYZ_PKNO.nextval, 'B1')",
				"insert into XYZT001 (PKNO, CODE) values (SE_XYZ_PKNO.nextval, 'B2')" }));
		assertEquals(8, count());

		// CODE like P% matches P1, P2 and P3, so the single statement reports 3 rows.
		assertArrayEquals(new int[] { 3 }, dao.update(Query.createQuery().setSql("update XYZT001 set NAME = ? where CODE like ?")
				.setParamObjs(new Object[] { "p", "P%" })));
		dao.update(Query.createQuery().setSqlId("xyz.domain.XYZT001.updateByPk")
				.setBatchParamater(Arrays.asList(byKey("M1", row("M1", "x", 10)), byKey("M2", row("M2", "x", 20)))));
		assertEquals(2, dao.queryForDBResultList(Query.createQuery().setSql("select * from XYZT001 where NAME = 'x'")).getTotalCount());
		dao.update(Query.createQuery().setBatchWithSql(new String[] { "update XYZT001 set AMOUNT = 5 where CODE = 'B1'" }));

		dao.delete(Query.createQuery().setSql("delete from XYZT001 where CODE = ?")
				.setBatchParamater(Arrays.asList(new Object[] { "P2" }, new Object[] { "P3" })));
		dao.delete(Query.createQuery().setSqlId("xyz.domain.XYZT001.deleteByPk").setParamMap(byKey("M1", null)));
		// A batch of whole statements returns one count per statement.
		assertArrayEquals(new int[] { 1, 1 }, dao.delete(Query.createQuery().setBatchWithSql(new String[] {
				"delete from XYZT001 where CODE = 'B1'", "delete from XYZT001 where CODE = 'B2'" })));
		// The deletes removed P2, P3, M1, B1 and B2, which leaves D1, P1 and M2: three rows.
		assertEquals(3, count());
	}

	@Test
	void domainIdsComeFromTheTableMetadata() {
		insertDomain("K1", "one", 1);
		insertDomain("K2", "two", 2);
		// selectByPk finds the row by the CODE in _criteria and returns every column, including
		// the generated PKNO.
		Map<?, ?> k1 = dao.queryForMap(Query.createQuery().setSqlId("xyz.domain.XYZT001.selectByPk").setParamMap(byKey("K1", null)));
		assertEquals("one", k1.get("NAME"));
		Object pkno = k1.get("PKNO");
		assertTrue(((Number) pkno).intValue() > 0);

		dao.update(Query.createQuery().setSqlId("xyz.domain.XYZT001.updateByPk").setParamMap(byKey("K1", row("K1", "uno", 11))));
		Map<String, Object> criteria = new HashMap<String, Object>();
		// Only NAME narrows the search. The null CODE and the empty AMOUNT add no condition, so
		// only the renamed K1 matches.
		criteria.put("_criteria", row(null, "uno", ""));
		DBResultList any = dao.queryForDBResultList(Query.createQuery().setSqlId("xyz.domain.XYZT001.selectByAny").setParamMap(criteria));
		assertEquals(1, any.getTotalCount());

		// Both rows get the same stamps, so updateByPKNO can be checked against known values.
		dao.update(Query.createQuery().setSql("update XYZT001 set UPDATE_DATE = '20261212', UPDATE_TIME = '101010'"));
		Map<String, Object> byPkno = new HashMap<String, Object>();
		byPkno.put("PKNO", pkno);
		byPkno.put("NAME", "stamped");
		Map<String, Object> framework = new HashMap<String, Object>();
		framework.put("UPDATE_DATE", "20261212");
		framework.put("UPDATE_TIME", "101010");
		byPkno.put("_framework", framework);
		// updateByPKNO finds the row by PKNO and, through _framework, also by its current
		// UPDATE_DATE and UPDATE_TIME. A single stale stamp makes it update nothing.
		assertArrayEquals(new int[] { 1 }, dao.update(Query.createQuery().setSqlId("xyz.domain.XYZT001.updateByPKNO").setParamMap(byPkno)));
		framework.put("UPDATE_TIME", "999999");
		assertArrayEquals(new int[] { 0 }, dao.update(Query.createQuery().setSqlId("xyz.domain.XYZT001.updateByPKNO").setParamMap(byPkno)));

		dao.delete(Query.createQuery().setSqlId("xyz.domain.XYZT001.deleteByPk").setParamMap(byKey("K2", null)));
		assertEquals(1, count());
	}

	@Test
	void schemaPrefixOfTheTableNameIsFilled() {
		XYZT001 prefixed = new XYZT001();
		// A table name beginning with ${_schema} must have the schema filled in before each
		// statement runs.
		prefixed.setTableName("${_schema}.XYZT001");
		((ConfigurableApplicationContext) ApplicationContextSingleton.getInstance()).getBeanFactory()
				.registerSingleton("XYZS001.MetaData", prefixed);
		// Domain ids for XYZS001 take their metadata from the bean XYZS001.MetaData, so it is
		// registered before these calls. The rows still go to XYZT001.
		dao.insert(Query.createQuery().setSqlId("xyz.domain.XYZS001.insert").setParamMap(row("S1", "s", 1)));
		dao.update(Query.createQuery().setSqlId("xyz.domain.XYZS001.updateByPk").setParamMap(byKey("S1", row("S1", "t", 2))));
		Map<?, ?> s1 = dao.queryForMap(Query.createQuery().setSqlId("xyz.domain.XYZS001.selectByPk").setParamMap(byKey("S1", null)));
		assertEquals("t", s1.get("NAME"));
	}

	@Test
	void transactionsRollBackAndCommit() {
		// Writes made between beginTransaction and rollback leave no row behind; a row written
		// before commit remains.
		FDCTransactionManager tx = dao.beginTransaction();
		insertDomain("T1", "t", 1);
		tx.rollback();
		assertEquals(0, count());

		tx = dao.beginTransaction();
		insertDomain("T2", "t", 2);
		tx.commit();
		assertEquals(1, count());
	}

	@Test
	void errorsCarryTheirCodes() {
		LTSDataAccessException e = assertThrows(LTSDataAccessException.class,
				() -> dao.queryForDBResultList(Query.createQuery().setBatchWithSql(new String[] { "select 1 from dual" })));
		assertEquals("LTSD007", e.getMesageType());
		e = assertThrows(LTSDataAccessException.class,
				() -> dao.insert(Query.createQuery().setBatchParamater(new ArrayList<Object>())));
		assertEquals("LTSD008", e.getMesageType());
		e = assertThrows(LTSDataAccessException.class,
				() -> dao.queryForDBResultList(Query.createQuery().setSqlId("xyz.dao.XYZT001.nothing")));
		assertEquals("LTSD998", e.getMesageType());
		e = assertThrows(LTSDataAccessException.class,
				() -> dao.queryForDBResultList(Query.createQuery().setSqlId("xyz.domain.NOPE001.insert")));
		assertEquals("LTSD998", e.getMesageType());

		insertDomain("E1", "e", 1);
		// Inserting E1 a second time fails. The loop walks the cause chain to find the
		// SQLException underneath.
		e = assertThrows(LTSDataAccessException.class, () -> insertDomain("E1", "again", 2));
		Throwable cause = e;
		while (cause != null && !(cause instanceof SQLException)) {
			cause = cause.getCause();
		}
		assertTrue(cause instanceof SQLException, String.valueOf(e));
	}

	@Test
	void routingFollowsTheContextHolderAndCreatedDataSourcesConnect() throws Exception {
		DataSource routing = (DataSource) ApplicationContextSingleton.getInstance().getBean("ds_routing");
		try {
			// The holder decides which target ds_routing hands out, and the two targets are told
			// apart by their JDBC URLs.
			DataSourceContextHolder.setTargetDataSource("ds_LTX_PUBA");
			try (Connection c = routing.getConnection()) {
				assertTrue(c.getMetaData().getURL().contains("mem:puba"));
			}
			DataSourceContextHolder.resetDefaultDataSource();
			try (Connection c = routing.getConnection()) {
				assertTrue(c.getMetaData().getURL().contains("mem:fdca"));
			}
		} finally {
			// The reset is in finally so that a failed assertion cannot leave later tests routed
			// to ds_LTX_PUBA.
			DataSourceContextHolder.resetDefaultDataSource();
		}
		// createDataSource builds a separate pool outside the context, so the test closes it
		// itself.
		BasicDataSource created = (BasicDataSource) DAOFactory.createDataSource("org.h2.Driver", "jdbc:h2:mem:other", "sa", "");
		try (Connection c = created.getConnection()) {
			assertTrue(c.isValid(1));
		} finally {
			created.close();
		}
	}

	@Test
	void mapperWhoseNamespaceDoesNotMatchItsFileIsRefused(@TempDir Path dir) throws Exception {
		FDCSqlSessionFactoryBean bean = new FDCSqlSessionFactoryBean();
		bean.setMapperLocations(new Resource[] { new ClassPathResource("bad/Wrong.xml") });
		// With namespace checking on, a mapper whose namespace does not match its file is rejected
		// when the factory is built, and the reason is in the cause.
		bean.setValidateNamespace(true);
		Exception e = assertThrows(Exception.class, bean::getObject);
		assertTrue(String.valueOf(e.getCause()).contains("namespace is not match"), String.valueOf(e.getCause()));

		// The file is named XYZT009.xml and its namespace ends in XYZT009, so it is accepted and
		// its statement is registered under that namespace.
		File good = dir.resolve("XYZT009.xml").toFile();
		Files.write(good.toPath(), ("<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">"
				+ "<mapper namespace=\"lts.xyz.core.dao.XYZT009\"><select id=\"query\">select 1 from dual</select></mapper>").getBytes());
		FDCSqlSessionFactoryBean goodBean = new FDCSqlSessionFactoryBean();
		goodBean.setMapperLocations(new Resource[] { new FileSystemResource(good) });
		goodBean.setValidateNamespace(true);
		assertTrue(goodBean.getObject().getConfiguration().hasStatement("lts.xyz.core.dao.XYZT009.query"));
	}
}
