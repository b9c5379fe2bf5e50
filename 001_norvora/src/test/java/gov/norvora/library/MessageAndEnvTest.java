/*
 * Checks three things. MessageManager lookups loaded from a properties file. How
 * MessageHandler.getMessageHandler turns an event name, a status and a throwable into a code and a
 * text. ApEnv loading and item substitution. Messages are loaded once for the class, so every test
 * reads the same table, and the expected texts are that file's own wording.
 */
package gov.norvora.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.norvora.framework.web.controller.message.MessageHandler;
import gov.norvora.library.env.ApEnv;
import gov.norvora.library.env.EnvLoader4Properties;
import gov.norvora.library.exception.LTSDataAccessException;
import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.message.FdcWebMessageLoader;
import gov.norvora.library.message.MessageManager;

import java.io.File;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageAndEnvTest {

	@BeforeAll
	static void loadMessages() throws Exception {
		// The resource is turned into an absolute path because FdcWebMessageLoader is built from a
		// path string.
		File f = new File(MessageAndEnvTest.class.getResource("/messages/LTS_message.properties").toURI());
		MessageManager.getInstance().loadMessage(new FdcWebMessageLoader(f.getAbsolutePath()));
	}

	@Test
	void messagesLoadFromPropertiesAndFillParameters() {
		assertEquals("新增成功", MessageManager.getInstance().getMessage("LTSI002"));
		// The parameter A$1 comes out literally, so a $ in a value gets no special treatment when
		// placeholders are filled. An unknown code gives an empty string even when parameters are
		// passed.
		assertEquals("欄位A$1不可大於9", MessageManager.getInstance().getMessage("XYZE001", new String[] { "A$1", "9" }));
		assertEquals("", MessageManager.getInstance().getMessage("NOPE001", new String[] { "x" }));
	}

	@Test
	void defineExceptionBecomesItsCodedMessage() {
		Throwable t = new RuntimeException("wrapped",
				new LTSDefineException("XYZ", "XYZE001", "too big", new String[] { "AMOUNT", "100" }));
		// The LTSDefineException sits one level down the cause chain, yet it still supplies the
		// code and the message with its parameters filled in.
		MessageHandler handler = MessageHandler.getMessageHandler("query", "ERROR", t);
		assertEquals("XYZE001", handler.getMessageCode());
		assertEquals("欄位AMOUNT不可大於100", handler.getMessage());
	}

	@Test
	void sqlExceptionInTheCauseChainBecomesAnLtsdCode() {
		// The text of the wrapped SQL error maps to LTSD002 instead of the exception's own
		// LTSD999. The same text inside an exception that is not SQL-related maps the same way.
		Throwable t = new LTSDataAccessException("XYZ", "LTSD999", null, null,
				new SQLException("ORA-00001: unique constraint violated"));
		MessageHandler handler = MessageHandler.getMessageHandler("query", "ERROR", t);
		assertEquals("資料重複", handler.getMessage());
		assertEquals("LTSD002", handler.getMessageCode());

		handler = MessageHandler.getMessageHandler("query", "ERROR",
				new RuntimeException("wrapped", new IllegalStateException("ORA-00001: unique constraint violated")));
		assertEquals("LTSD002", handler.getMessageCode());
	}

	@Test
	void failedAddOrEditOfAnUnmappedSqlErrorAnswersItsOwnMessage() {
		Throwable t = new LTSDataAccessException("XYZ", "LTSD999", null, null,
				new SQLException("Unique index or primary key violation: XYZT001_CODE"));
		// For an SQL error with no mapping, the add event answers its own failure code LTSI003 and
		// the edit event answers LTSI005.
		MessageHandler add = MessageHandler.getMessageHandler("processAddSave", "ERROR", t);
		assertEquals("LTSI003", add.getMessageCode());
		assertEquals("新增失敗，資料可能已存在", add.getMessage());
		assertEquals("LTSI005", MessageHandler.getMessageHandler("processEditSave", "ERROR", t).getMessageCode());
	}

	@Test
	void otherThrowableKeepsItsOwnText() {
		MessageHandler handler = MessageHandler.getMessageHandler("query", "ERROR", new IllegalStateException("boom"));
		// A plain throwable gives a null code, and its own message becomes the text.
		assertNull(handler.getMessageCode());
		assertEquals("boom", handler.getMessage());
	}

	@Test
	void successEventsAnswerTheirMessages() {
		assertEquals("新增成功", MessageHandler.getMessageHandler("processAddSave", "SUCCESS", null).getMessage());
		assertEquals("LTSI004", MessageHandler.getMessageHandler("processEditSave", "SUCCESS", null).getMessageCode());
		assertEquals("刪除成功", MessageHandler.getMessageHandler("processDelete", "SUCCESS", null).getMessage());
		// A SUCCESS status for an event without a success message, such as query, returns no
		// handler at all.
		assertNull(MessageHandler.getMessageHandler("query", "SUCCESS", null));
	}

	@Test
	void environmentLoadsAndSubstitutesNamedItems() throws Exception {
		// The item area is added after the environment has loaded, yet get still substitutes it
		// into upload.temp.path. A key that is absent gives null.
		ApEnv.init(ApEnv.ExecuteType.WEB);
		ApEnv.loadEnv(new EnvLoader4Properties(getClass().getResource("/env-test.properties")));
		ApEnv.addEnvReplaceItem("area", "north");
		assertEquals("XYZ", ApEnv.get("sys.cd"));
		assertEquals("/tmp/web/north", ApEnv.get("upload.temp.path"));
		assertNull(ApEnv.get("missing.key"));
	}
}
