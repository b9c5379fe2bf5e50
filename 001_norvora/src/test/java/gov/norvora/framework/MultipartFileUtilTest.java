/*
 * Checks how MultipartFileUtil saves a field's uploaded file, replaces it on a later upload and
 * deletes it on request, and checks that UploadFile refuses to move onto an existing file. The
 * util is subclassed so that saved names get a saved- prefix and are written into a JUnit
 * temporary directory, which keeps every file check inside that directory.
 */
package gov.norvora.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.norvora.framework.core.util.MultipartFileUtil;
import gov.norvora.framework.web.support.UploadFile;
import gov.norvora.library.exception.LTSDefineException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

class MultipartFileUtilTest {

	@TempDir
	Path dir;

	private final MultipartFileUtil util = new MultipartFileUtil() {
		@Override
		protected String getSaveFileName(String fileName) {
			return "saved-" + fileName;
		}

		@Override
		protected String getFullSaveFileNameWithPath(String fileName) {
			return dir.resolve(fileName).toString();
		}
	};

	/**
	 * Wraps one text file as the only upload of the ATTACH field, in the field-to-files map that
	 * save takes.
	 */
	private static Map<String, List<MultipartFile>> upload(String name, String text) {
		return Collections.singletonMap("ATTACH",
				Collections.<MultipartFile>singletonList(new MockMultipartFile("ATTACH", name, "text/plain", text.getBytes())));
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void savesReplacesAndDeletesAFieldsFile() {
		Map params = new HashMap();
		util.save(params, upload("a.txt", "one"));
		File first = dir.resolve("saved-a.txt").toFile();
		assertTrue(first.exists());
		// save stores the saved path under _URI plus the field name, and the uploaded file's name
		// under _SRCNAME plus the field name.
		assertEquals(first.getPath(), params.get("_URIATTACH"));
		assertEquals("a.txt", params.get("_SRCNAMEATTACH"));

		util.save(params, upload("b.txt", "two"));
		// A second upload to the same field removes the earlier file.
		assertFalse(first.exists());
		File second = dir.resolve("saved-b.txt").toFile();
		assertEquals(second.getPath(), params.get("_URIATTACH"));

		// With DELETE_FLAG_ATTACH set to 1, ATTACH listed and no uploads, save deletes the file
		// and blanks both keys.
		params.put("DELETE_FLAG_ATTACH", "1");
		util.save(params, Collections.<String, List<MultipartFile>>emptyMap(), Arrays.asList("ATTACH"));
		assertFalse(second.exists());
		assertEquals("", params.get("_URIATTACH"));
		assertEquals("", params.get("_SRCNAMEATTACH"));

		// The missing subdirectory makes the save fail with LTSDefineException, and both keys keep
		// their blank values.
		assertThrows(LTSDefineException.class, () -> util.save(params, upload("missing/c.txt", "three")));
		assertEquals("", params.get("_URIATTACH"));
	}

	@Test
	void uploadThatCannotBeMovedSaysSo() throws Exception {
		File temp = Files.write(dir.resolve("1.tmp"), "one".getBytes()).toFile();
		File taken = Files.write(dir.resolve("taken.txt"), "old".getBytes()).toFile();
		UploadFile upload = new UploadFile();
		upload.setUploadFile(temp);
		// The target file already exists, so the move throws and the temporary upload stays in
		// place.
		assertThrows(LTSDefineException.class, () -> upload.moveFile(taken));
		assertTrue(temp.exists());
	}
}
