/*
 * Gathers data for a client-side grid and handles inline-edit form data. A TableGrid collects
 * paging info, result rows and ordered column metadata, and render2Json wraps all three in one
 * JSON object. The static helpers work apart from any instance: one renames phrase fields into
 * edit entries, one splits request parameters into one map per row, and one filters those rows by
 * their _editMode value.
 */
package gov.norvora.library.webui;

import com.acer.util2.MapUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TableGrid {

    /**
     * Stays null until the first addColumnMeta call; the remove and clear methods skip a null
     * list, but the getters return or use it as is.
     */
    private List<ColumnMeta> columnMetas;
    private Map pageInfo;
    private List gridResult;

    /**
     * Paging Meta.
     *
     * @param pageInfo
     */
    public void setPageInfo(Map pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * DataList<Map<K, V>>.
     *
     * @param gridResult
     */
    public void setGridResult(List gridResult) {
        this.gridResult = gridResult;
    }

    /**
     * Use <code> TableGrid.createColumnMeta() </code> to create instance to param.
     *
     * @param columnMeta
     */
    public void addColumnMeta(ColumnMeta columnMeta) {
        if (columnMetas == null) {
            columnMetas = new LinkedList<ColumnMeta>();
        }
        columnMetas.add(columnMeta);
    }

    /**
     * remove a ColumnMata from List.
     *
     * @param index
     */
    public void removeColumnMeta(int index) {
        if (columnMetas != null) {
            // Removes by position in insertion order; an index outside the list makes LinkedList
            // throw IndexOutOfBoundsException.
            columnMetas.remove(index);
        }
    }

    /**
     * clear All ColumnMata from List.
     */
    public void clearColumnMeta() {
        if (columnMetas != null) {
            columnMetas.clear();
        }
    }

    /**
     * Get the ColumnMeta list.
     */
    public List<ColumnMeta> getColumnMeta() {
        return columnMetas;
    }

    public ColumnMeta[] getColumnMetaArr() {
        // Needs at least one prior addColumnMeta call, since the list is still null before that.
        return columnMetas.toArray(new ColumnMeta[0]);
    }

    public String render2Json() {
        Map<String, Object> rtn = new HashMap<String, Object>();
        // The three parts go under the fixed keys PAGE_INFO, GRID_RESULT and GRID_COLUMN_META.
        rtn.put("PAGE_INFO", pageInfo);
        rtn.put("GRID_RESULT", gridResult);
        rtn.put("GRID_COLUMN_META", columnMetas);
        Gson g = new Gson();
        return g.toJson(rtn);
    }

    /**
     * An inner, non-static class, so each instance belongs to a TableGrid and is made through
     * createColumnMeta; setters return this so calls can be chained.
     */
    public class ColumnMeta {

        private String title;
        private String index;
        private String dataPatternKey;
        private String dataAttr;
        private String titleAttr;

        // --- Getter / Setter --- //
        public String getTitle() {
            return title;
        }

        public ColumnMeta setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getIndex() {
            return index;
        }

        public ColumnMeta setIndex(String index) {
            this.index = index;
            return this;
        }

        public String getDataPatternKey() {
            return dataPatternKey;
        }

        public ColumnMeta setDataPatternKey(String dataPatternKey) {
            this.dataPatternKey = dataPatternKey;
            return this;
        }

        public String getDataAttr() {
            return dataAttr;
        }

        public ColumnMeta setDataAttr(String dataAttr) {
            this.dataAttr = dataAttr;
            return this;
        }

        public String getTitleAttr() {
            return titleAttr;
        }

        public ColumnMeta setTitleAttr(String titleAttr) {
            this.titleAttr = titleAttr;
            return this;
        }
    }

    public static TableGrid createTableGrid() {
        return new TableGrid();
    }


    public ColumnMeta createColumnMeta() {
        return new ColumnMeta();
    }

    /**
     * List<Map> phrase to List<Map> in edit.
     *
     * @param phraseList
     * @return List<Map<String, String>>
     */
    public static List<Map<String, String>> transfPhraseToEditSource(List<Map<String, Object>> phraseList) {
        // Each input map yields a map with TYPE_KEY, KEY and TITLE, read from PHRASE_TYPE_KEY,
        // PHRASE_KEY and PHRASE_TITLE with empty string as the fallback.
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        for (Map dataMap : phraseList) {
            Map<String, String> newMap = new WeakHashMap<String, String>();
            newMap.put("TYPE_KEY", MapUtil.getString(dataMap, "PHRASE_TYPE_KEY", ""));
            newMap.put("KEY", MapUtil.getString(dataMap, "PHRASE_KEY", ""));
            newMap.put("TITLE", MapUtil.getString(dataMap, "PHRASE_TITLE", ""));
            rtnList.add(newMap);
            newMap = null;
        }
        return rtnList;
    }

    /**
     * 解析request params
     *
     * @param paramMap
     * @param columns
     * @return one Map per row
     */
    public static List<Map<String, Object>> parseInlineEditDataMap(Map paramMap, String[] columns) {
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
        // Row count is the length of the longest String[] among the columns, and at least 1; for
        // example, A with 3 values and B with 1 gives 3 rows.
        int dataLen = 1; // define row size.
        // 找到最大行數
        for (String columnName : columns) {
            Object obj = paramMap.get(columnName);
            if ((obj instanceof String[]) && (((String[]) obj).length) > dataLen) {
                dataLen = ((String[]) obj).length;
            }
            obj = null;
            columnName = null;
        }

        for (int i = 0; i < dataLen; i++) {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            for (String columnName : columns) {
                Object obj = paramMap.get(columnName);
                // Only String[] values are read; a column whose array is shorter than the row
                // index, or whose value is another type, gets no key in that row.
                if ((obj instanceof String[]) && (i < ((String[]) obj).length)) {
                    String val = ((String[]) obj)[i];
                    // A value holding !! after its first character is split into a String[]:
                    // "a!!b" becomes [a, b], while "!!a" stays a single string.
                    if (val != null && val.indexOf("!!") > 0) {
                        dataMap.put(columnName, val.split("!!"));
                    } else {
                        dataMap.put(columnName, val);
                    }
                    val = null;
                }
                obj = null;
                columnName = null;
            }
            rtnList.add(dataMap);
            dataMap = null;
        }
        return rtnList;
    }

    /**
     * Get the rows whose "_editMode" equals editMode (ignoring case).
     * A null editMode is treated as "!".
     *
     * @param dataMapList
     * @param editMode
     * @return matching rows
     */
    public static List<Map<String, Object>> getInlineEditListMap(List<Map<String, Object>> dataMapList, String editMode) {
        // Rows are compared with empty string as the fallback for a missing _editMode, so the "!"
        // default keeps a null editMode from matching such rows.
        if (editMode == null) {
            editMode = "!";
        }
        List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();

        for (Map<String, Object> dataMap : dataMapList) {
            if (editMode.equalsIgnoreCase(MapUtil.getString(dataMap, "_editMode", ""))) {
                rtnList.add(dataMap);
            }
        }
        return rtnList;
    }
}
