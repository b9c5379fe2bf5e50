/*
 * Checks four library helpers separately: Layout merging a user layout over defaults and rendering
 * a page; TableGrid producing JSON and splitting inline-edit parameters into rows; Assert throwing
 * coded LTSDefineExceptions; and SqlSyntax building SQL text with quoted values. Each test builds
 * its own objects, so no state is shared.
 */
package gov.norvora.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opensymphony.module.sitemesh.Page;
import com.opensymphony.module.sitemesh.parser.HTMLPageParser;

import gov.norvora.library.exception.LTSDefineException;
import gov.norvora.library.util.Assert;
import gov.norvora.library.util.SqlSyntax;
import gov.norvora.library.webui.Layout;
import gov.norvora.library.webui.TableGrid;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WebUiAndSqlTest {

	@Test
	void decideLaysTheUserLayoutOverTheDefault() {
		Layout defaults = Layout.createLayout(Layout.LayoutBaseType.DefaultBased);
		defaults.setBreadCrumb("Default title", "普通", true);
		defaults.addPortlet("queryBlock", true, "查詢條件", true);
		defaults.addPortlet("gridBlock", true, "查詢結果", true);

		// The user layout keeps the DefaultBased type, so decide starts from the defaults. A null
		// portlet drops gridBlock, a new portlet is appended after the kept ones, and a blank
		// title becomes &nbsp;.
		Layout user = Layout.createLayout(
				"{type:'DefaultBased',functionTitle:'XYZF001',portlets:{gridBlock:null,extraBlock:{title:'  '}}}");
		Layout layout = Layout.decide(user, defaults);

		assertEquals(Arrays.asList("queryBlock", "extraBlock"), Arrays.asList(layout.getPortlet().keySet().toArray()));
		assertEquals("查詢條件", layout.getPortlet("queryBlock").getTitle());
		assertEquals("&nbsp;", layout.getPortlet("extraBlock").getTitle());
		// The breadcrumb combines the user's function title with the second value set on the
		// defaults.
		assertTrue(layout.renderBreadCrumb().contains("XYZF001") && layout.renderBreadCrumb().contains("普通"));

		Layout own = Layout.createLayout(Layout.LayoutBaseType.UserBased);
		own.addPortlet("mine");
		// A UserBased layout is used as it stands, and none of the default portlets are added to
		// it.
		assertEquals(Arrays.asList("mine"), Arrays.asList(Layout.decide(own, defaults).getPortlet().keySet().toArray()));
	}

	@Test
	void renderWebpageFillsThePageTemplate() throws Exception {
		Layout layout = Layout.createLayout(Layout.LayoutBaseType.DefaultBased);
		layout.setBreadCrumb("XYZF001", "普通", true);
		layout.addPortlet("gridBlock", true, "Rows", true);
		// The page supplies a webPageLayout template with ${name} slots plus a gridBlock content
		// block. Rendering fills each slot with the breadcrumb or with the block of that name.
		String html = "<html><head><title>t</title></head><body>"
				+ "<content tag=\"webPageLayout\"><div class='x'>${breadCrumb}|${gridBlock}</div></content>"
				+ "<content tag=\"gridBlock\"><table id='grid'></table></content></body></html>";
		Page page = new HTMLPageParser().parse(html.toCharArray());

		String rendered = layout.renderWebpage(page);
		assertTrue(rendered.startsWith("<!-- webpage Layout -->"), rendered);
		assertTrue(rendered.contains("<span id='functionTitle'>XYZF001</span>"), rendered);
		assertTrue(rendered.contains("<table id='grid'></table>") && !rendered.contains("${"), rendered);

		Page plain = new HTMLPageParser().parse("<html><body>x</body></html>".toCharArray());
		// A page without a webPageLayout block gets the standard layout, which is marked by its
		// own leading comment.
		assertTrue(layout.renderWebpage(plain).startsWith("<!-- standard Layout -->"));
	}

	@Test
	void tableGridAnswersJsonAndParsesInlineEditRows() {
		TableGrid grid = TableGrid.createTableGrid();
		grid.setGridResult(Collections.singletonList(Collections.singletonMap("CODE", "A1")));
		grid.setPageInfo(Collections.singletonMap("TOTAL", 1));
		grid.addColumnMeta(grid.createColumnMeta().setTitle("代碼").setIndex("CODE"));
		String json = grid.render2Json();
		assertTrue(json.contains("\"GRID_RESULT\":[{\"CODE\":\"A1\"}]"), json);
		assertTrue(json.contains("\"PAGE_INFO\":{\"TOTAL\":1}") && json.contains("\"index\":\"CODE\""), json);

		Map<String, Object> params = new HashMap<String, Object>();
		// Array values are spread by index into rows, so two CODE values give two rows. A value
		// containing !! is split into an array. A row beyond the end of the NAME array has no
		// NAME.
		params.put("CODE", new String[] { "A1", "A2" });
		params.put("NAME", new String[] { "x!!y" });
		params.put("MEMO", "single");
		List<Map<String, Object>> rows = TableGrid.parseInlineEditDataMap(params, new String[] { "CODE", "NAME", "MEMO" });
		assertEquals(2, rows.size());
		assertArrayEquals(new String[] { "x", "y" }, (String[]) rows.get(0).get("NAME"));
		assertEquals("A2", rows.get(1).get("CODE"));
		assertNull(rows.get(1).get("NAME"));

		// The key is a new String that equals, but is not the same object as, the key in params.
		// After a garbage collection the row must still hold A1 under CODE.
		rows = TableGrid.parseInlineEditDataMap(params, new String[] { new String("CODE") });
		System.gc();
		assertEquals("A1", rows.get(0).get("CODE"));
	}

	@Test
	void assertThrowsItsCodes() {
		// The one-argument isTrue throws with the library code LTSB001. The long notNull form
		// carries the caller's system, code, text and parameters, and its message joins the first
		// three.
		LTSDefineException e = assertThrows(LTSDefineException.class, () -> Assert.isTrue(false));
		assertEquals("LTSB001", e.getMesageType());
		e = assertThrows(LTSDefineException.class,
				() -> Assert.notNull(null, "XYZ", "XYZE001", "missing", new String[] { "CODE" }));
		assertEquals("apid:[XYZ], messageType:[XYZE001], message:[missing]", e.getMessage());
		assertArrayEquals(new String[] { "CODE" }, e.getParams());
		Assert.hasText("x");
	}

	@Test
	void sqlSyntaxBuildsStatements() {
		SqlSyntax s = new SqlSyntax();
		s.setTableName("XYZT001");
		s.setColumn("CODE", "A'1");
		s.setColumn("AMOUNT", 5);
		// The expected insert puts PKNO first, filled from SE_XYZ_PKNO.nextval. The quote in A'1
		// is doubled and the number is left unquoted. The update is matched by a pattern that
		// allows any whitespace before WHERE.
		assertEquals("INSERT INTO XYZT001( PKNO,CODE,AMOUNT) VALUES( SE_XYZ_PKNO.nextval, 'A''1',5)", s.insert());
		assertTrue(s.update("PKNO = 1").matches("UPDATE XYZT001 SET  CODE='A''1',  AMOUNT= 5 \\s*WHERE PKNO = 1"), s.update("PKNO = 1"));

		SqlSyntax ps = s.prepareStatement("select * from XYZT001 where CODE = ? and AMOUNT = ?");
		ps.setString(1, "A1");
		ps.setInt(2, 7);
		// Each ? is replaced in order, with strings quoted and ints left bare. An insert built by
		// generateSql also gets the PKNO column and its sequence appended.
		assertEquals("select * from XYZT001 where CODE = 'A1' and AMOUNT = 7", ps.executeQuery());
		SqlSyntax ins = s.prepareStatement("insert into XYZT001 (CODE) values (?)");
		assertEquals("insert into XYZT001 (CODE,PKNO) values ('B',SE_XYZ_PKNO.nextval)", ins.generateSql(new Object[] { "B" }));
	}
}
