/*
 * Query is a mutable, chainable holder for one database request: raw SQL, a MyBatis sql id or a
 * batch, plus its parameters, paging, sort and result-set options, and createQuery hands out a
 * QueryImpl. Each setter records an execute mode (Single or Batch) and an execute type, and
 * setType keeps the first type and throws on a different one, so one instance cannot mix setSql
 * with setSqlId. setParamMap reads paging and sort keys from the caller's map, drops sort input
 * that fails two regexes, and writes the built ORDER BY text back into that map as ORDER_BY_STR.
 * Call order matters: setSqlId wipes parameters, setPaging wipes page values, and setPageNo or
 * setPageSize before setParamMap makes the map's paging keys be ignored.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.framework.core.dao.impl.QueryImpl;
import gov.norvora.framework.core.log.LoggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <p>
 * 类：Query
 * <p>
 * 简述：查询数据的容器。
 * <p>
 * 基本方法：setSql, setSqlId, setParamMap, setParamObjs, setPageNo, setPageSize, setPaging
 * 
 */
public abstract class Query {

    /**
     * Fallbacks used by setParamMap when __PAGE_SIZE or __PAGE_NO is absent or fails to parse;
     * being static, they are shared by every instance.
     */
    private static int DEFAULT_PAGE_SIZE = 10;
    private static int DEFAULT_PAGE_NO = 1;

    /** 排序字段：由字母、数字、下划线、$、# 组成，可带表别名 */
    private static final Pattern SORT_FIELD_PATTERN = Pattern.compile("[\\p{L}\\p{N}_$#]+(\\.[\\p{L}\\p{N}_$#]+)*");

    /** 排序方式：ASC / DESC，可带 NULLS FIRST / NULLS LAST */
    private static final Pattern SORT_TYPE_PATTERN = Pattern.compile(
        "\\s*(ASC|DESC)?(\\s*NULLS\\s+(FIRST|LAST))?\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * setSql, setSqlId, setParamMap and setBatchWithSql go through setType, which rejects a change
     * of type; setParamObjs and setBatchParamater assign the type directly.
     */
    public enum Type {
        /** MyBatis */
        MyBatis,
        /** 预编译执行Sql */
        PrepareSql,
        /** 直接执行Sql */
        DirectSql
    }

    public enum Mode {
        /** 批量执行sql */
        Batch,
        /** 单个执行sql */
        Single
    }

    /** 创建Query */
    public static final Query createQuery() {
        // Hands back a new QueryImpl with paging on and no mode or type yet set.
        return new QueryImpl();
    }

    private String sqlId;

    /**
     * setSqlId replaces this with a new empty HashMap, while setParamMap keeps the caller's own
     * map and, when sorts exist, adds ORDER_BY_STR to it, so the caller sees that key afterwards.
     */
    private Map<String, Object> paramMap;

    private String sql;

    // 是否分页
    private boolean paging = true;

    private Object[] paramObjs;

    private int pageNo;
    private int pageSize;
    /**
     * forceSetPage becomes true on setPageNo or setPageSize and nothing here sets it back, not
     * even clear; while true, setParamMap leaves pageNo and pageSize alone.
     */
    private boolean forceSetPage;

    private Mode executeMode;
    private Type executeType;

    // 批量执行sql
    private String[] batchSql;
    /**
     * Each entry is either a Map (MyBatis) or an Object[] (prepared SQL); setBatchParamater
     * rejects anything else.
     */
    private List<Object> batchList;

    /**
     * A LinkedHashMap keeps fields in the order first added, so ORDER BY follows that order;
     * adding a field again replaces its direction but keeps its place.
     */
    private Map<String, String> sortMap;

    private boolean totalCountFlag = true;

    /**
     * Filled only by the first setParamMap that finds sorts, or by setOrderByStr; later
     * setParamMap calls update ORDER_BY_STR in the map but not this field.
     */
    private String orderByStr;

    /**
     * 查询结果集类型<br/>
     * ResultSet.TYPE_SCROLL_SENSITIVE<br/>
     * ResultSet.TYPE_SCROLL_INSENSITIVE<br/>
     * ResultSet.TYPE_FORWARD_ONLY<br/>
     */
    private int resultSetType;

    /**
     * 查询结果集并发机制<br/>
     * ResultSet.CONCUR_READ_ONLY<br/>
     * ResultSet.CONCUR_UPDATABLE<br/>
     */
    private int resultSetConcurrenc;

    /**
     * 方法：toString
     * <p>
     * 简述：重写toString方法
     */
    @Override
    public String toString() {

        // Each value goes on its own line between two banners carrying the hash code, so log
        // output from one instance can be matched up.
        StringBuffer sb = new StringBuffer();
        sb.append('\n');
        sb.append("-------------------- Query(").append(this.hashCode()).append(") --------------------").append('\n');

        sb.append(" sqlId :").append(this.sqlId).append('\n');
        sb.append(" paramMap :").append(this.paramMap).append('\n');
        sb.append(" sql :").append(this.sql).append('\n');
        sb.append(" paramObjs :").append(this.paramObjs).append('\n');

        sb.append(" sortMap :").append(this.sortMap).append('\n');
        sb.append(" totalCountFlag :").append(this.totalCountFlag).append('\n');
        sb.append(" pageNum :").append(this.pageNo).append('\n');
        sb.append(" pageSize :").append(this.pageSize).append('\n');

        sb.append(" executeMode :").append(this.executeMode).append('\n');
        sb.append(" executeType :").append(this.executeType).append('\n');

        sb.append(" batchSql :").append(this.batchSql == null ? "" : Arrays.asList(this.batchSql)).append('\n');
        sb.append(" batchList :").append(this.batchList == null ? "" : this.batchList).append('\n');

        sb.append("-------------------- Query(").append(this.hashCode()).append(") --------------------").append('\n');

        return sb.toString();
    }

    /**
     * 获取sql
     * 
     * @return the sql
     */
    public String getSql() {
        return sql;
    }

    /**
     * 
     * <p>
     * 方法：setSql
     * <p>
     * 简述：设置执行Sql
     * 
     * @param sql
     * @return
     */
    public Query setSql(String sql) {

        // Sets Single and DirectSql; if a MyBatis or PrepareSql type is already set, setType
        // throws, so setSql must come before setParamObjs, which then turns DirectSql into
        // PrepareSql.
        setMode(Mode.Single);
        setType(Type.DirectSql);

        this.sql = sql;

        return this;
    }

    /**
     * 获取sqlId
     * 
     * @return the sqlId
     */
    public String getSqlId() {
        return sqlId;
    }

    /**
     * 
     * <p>
     * 方法：setSqlId
     * <p>
     * 简述：设置MyBatis sql id。
     * 
     * @param sqlId
     * @return
     */
    public Query setSqlId(String sqlId) {

        // Resets paramMap to an empty map, so calling setSqlId after setParamMap drops those
        // parameters and any ORDER_BY_STR already written.
        setMode(Mode.Single);
        setType(Type.MyBatis);

        this.sqlId = sqlId;

        this.paramMap = new HashMap<String, Object>();

        return this;
    }

    /**
     * 获取paramMap
     * 
     * @return the paramMap
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * 
     * <p>
     * 方法：setParamMap
     * <p>
     * 简述：设置MyBatis参数。
     * 
     * @param paramMap
     */
    public Query setParamMap(Map<String, Object> paramMap) {

        // The map must not be null: the first get below would throw NullPointerException.
        setMode(Mode.Single);
        setType(Type.MyBatis);

        this.paramMap = paramMap;

        // __ORDER_FIELD may be one String or a String[]; __ORDER_TYPE must match its shape, as the
        // casts below require.
        Object fields = paramMap.get("__ORDER_FIELD");
        Object types = paramMap.get("__ORDER_TYPE");

        if (paging) {

            // Page values from the map are used only while paging is on and neither setPageNo nor
            // setPageSize has been called. Example: {__PAGE_SIZE="20", __PAGE_NO="3"} gives pageNo
            // 3 and pageSize 20; a missing key keeps the default 10 or 1.
            if (!forceSetPage) {
                int __PAGE_SIZE = DEFAULT_PAGE_SIZE;
                int __PAGE_NO = DEFAULT_PAGE_NO;
                // A value that is not an integer is logged and the default kept, rather than
                // failing the call.
                try {
                    if (paramMap.get("__PAGE_SIZE") != null) {
                        __PAGE_SIZE = Integer.parseInt(paramMap.get("__PAGE_SIZE").toString());
                    }
                } catch (Exception e) {
                    LoggerUtil.warn(getClass(), " ### parse pageSize fail!! paramMap[" + paramMap + "]### ");
                }

                try {
                    if (paramMap.get("__PAGE_NO") != null) {
                        __PAGE_NO = Integer.parseInt(paramMap.get("__PAGE_NO").toString());
                    }
                } catch (Exception e) {
                    LoggerUtil.warn(getClass(), " ### parse pageNumber fail!! paramMap[" + paramMap + "]### ");
                }

                // A zero in either value leaves both fields unchanged, e.g. __PAGE_SIZE="0" keeps
                // whatever pageNo and pageSize held before; negative values are not filtered.
                if (__PAGE_SIZE != 0 && __PAGE_NO != 0) {
                    this.pageNo = __PAGE_NO;
                    this.pageSize = __PAGE_SIZE;
                }
            }
        } else {
            // With paging off, both fields are forced to 0 on each call, overriding any earlier
            // setPageNo or setPageSize.
            this.pageNo = 0;
            this.pageSize = 0;
        }

        // A String[] of fields needs a String[] of types at least as long; a null or shorter array
        // throws at the cast or the index.
        if (fields instanceof String) {
            addSort((String) fields, (String) types);
        } else if (fields instanceof String[]) {
            for (int i = 0; i < ((String[]) fields).length; i++) {
                addSort(((String[]) fields)[i], ((String[]) types)[i]);
            }
        }

        // sortMap grows across calls, so a second setParamMap adds to the earlier sorts; each call
        // rewrites ORDER_BY_STR in the current map from the whole set.
        if (getSortMap() != null && getSortMap().size() > 0) {
            paramMap.put("ORDER_BY_STR", getOrderBy(this.getSortMap()));
            if (orderByStr == null) {
                orderByStr = getOrderBy(this.getSortMap());
            }
        }

        return this;

    }

    /**
     * 是否分页
     * 
     * @return true：分页。 false：不分页
     */
    public boolean isPaging() {
        return paging;
    }

    /**
     * 设置是否分页。 <br/>
     * 如果设置为：<strong>true</strong>，系统会自动从参数Map中获取参数<br/>
     * 如果设置为：<strong>false</strong>，系统不会从参数中去获取分页参数，需要手动设置
     * {@link #setPageNo(int) setPageNo}、{@link #setPageSize(int) setPageSize}
     * 
     * @param paging the paging to set
     */
    public Query setPaging(boolean paging) {
        // Zeroes both page values, so call this before setPageNo or setPageSize; forceSetPage is
        // left as it was.
        this.paging = paging;
        this.pageNo = 0;
        this.pageSize = 0;
        return this;
    }

    /**
     * 
     * <p>
     * 方法：getPageNo
     * <p>
     * 简述：获取页号。
     * 
     * @return
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * 
     * <p>
     * 方法：setPageNo
     * <p>
     * 简述：设置页号。
     * 
     * @param pageNo
     * @return
     */
    public Query setPageNo(int pageNo) {
        // Sets forceSetPage so a later setParamMap keeps this value instead of reading __PAGE_NO.
        this.forceSetPage = true;
        this.pageNo = pageNo;
        return this;
    }

    /**
     * 
     * <p>
     * 方法：getPageSize
     * <p>
     * 简述：获取页大小。
     * 
     * @return
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 
     * <p>
     * 方法：setPageSize
     * <p>
     * 简述：设置页大小。
     * 
     * @param pageSize
     * @return
     */
    public Query setPageSize(int pageSize) {
        this.forceSetPage = true;
        this.pageSize = pageSize;
        return this;
    }

    /**
     * 
     * <p>
     * 方法：getParamObjs
     * <p>
     * 简述：获取一般sql的参数
     * 
     * @return
     */
    public Object[] getParamObjs() {
        return paramObjs;
    }

    /**
     * 
     * <p>
     * 方法：setParamObjs
     * <p>
     * 简述：设置一般sql的参数。
     * 
     * @param paramObjs
     */
    public Query setParamObjs(Object[] paramObjs) {

        // Mode: unset becomes Single, Batch throws. Type: unset, or DirectSql from setSql, becomes
        // PrepareSql; MyBatis, or PrepareSql from an earlier setParamObjs, throws, so this can be
        // called only once per query.
        if (executeMode == null) {
            executeMode = Mode.Single;
        } else if (executeMode == Mode.Batch) {
            throw new IllegalArgumentException(" can't use in batch mode!! ");
        }

        if (executeType == null) {
            executeType = Type.PrepareSql;
        } else if (!checkType(Type.DirectSql)) {
            throw new IllegalArgumentException(" Query executeMode has been set. type=[" + executeMode + "] ");
        } else {
            executeType = Type.PrepareSql;
        }

        this.paramObjs = paramObjs;

        return this;
    }

    /**
     * 
     * @return the executeMode
     */
    public Mode getExecuteMode() {
        return executeMode;
    }

    /**
     * 
     * @return the executeType
     */
    public Type getExecuteType() {
        return executeType;
    }

    /**
     * 
     * @return the batchSql
     */
    public String[] getBatchSql() {
        return batchSql;
    }

    /**
     * 
     * @return the batchList
     */
    public List<Object> getBatchList() {
        return batchList;
    }

    /**
     * 获取ORDER BY语句。
     * 
     * @return the orderByStr
     */
    public String getOrderByStr() {
        return orderByStr;
    }

    /**
     * 
     * <p>
     * 方法：setOrderByStr
     * <p>
     * 简述：设置OrderByStr
     * 
     * @param orderByStr
     */
    public void setOrderByStr(String orderByStr) {
        this.orderByStr = orderByStr;
    }

    /**
     * @return the sortMap
     */
    public Map<String, String> getSortMap() {
        return sortMap;
    }

    /**
     * 
     * <p>
     * 方法：setMode
     * <p>
     * 简述：设置ExecuteMode。
     * 
     * @param mode the executeMode to set
     */
    private void setMode(Mode mode) {
        this.executeMode = mode;
    }

    /**
     * 
     * <p>
     * 方法：setType
     * <p>
     * 简述：设置ExecuteType。
     * 
     * @param type the executeType to set
     */
    private void setType(Type type) {

        // The first type wins; setting the same type again does nothing and a different one
        // throws. setMode, by contrast, always overwrites.
        if (this.executeType == null) {
            this.executeType = type;
        } else if (!checkType(type)) {
            throw new IllegalArgumentException(" Query Type has been set. type=[" + this.executeType + "] ");
        }
    }

    /**
     * 
     * <p>
     * 方法：checkType
     * <p>
     * 简述：判断是否同一执行Type。
     * 
     * @param type
     * @return
     */
    private boolean checkType(Type type) {
        // Returns false while no type is set.
        if (this.executeType != null && this.executeType == type) {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>
     * 方法：checkMode
     * <p>
     * 简述：判断是否同一执行Mode。
     * 
     * @param mode
     * @return
     */
    private boolean checkMode(Mode mode) {
        if (this.executeMode != null && this.executeMode == mode) {
            return true;
        }
        return false;
    }

    /**
     * 
     * <p>
     * 方法：setBatchParamater
     * <p>
     * 简述：批量执行。
     * 
     * @param params
     * @return
     */
    private Query setBatchParamater(Object[] params) {
        // Wraps the array in a fixed-size list view for the List overload.
        return setBatchParamater(Arrays.asList(params));
    }

    /**
     * 
     * <p>
     * 方法：setBatchParamater
     * <p>
     * 简述：批量执行。
     * 
     * @param params
     * @return
     */
    public Query setBatchParamater(List<?> params) {

        // Mode is forced to Batch with no check of an earlier Single setup.
        this.executeMode = Mode.Batch;

        // A non-empty batchSql from setBatchWithSql blocks parameter batches; an empty array is
        // let through and set to null.
        if (this.batchSql != null && this.batchSql.length > 0) {
            throw new IllegalArgumentException(" batchSql has been set!! ");
        }
        this.batchSql = null;

        // Repeated calls append to the same list rather than replacing it.
        if (batchList == null) {
            batchList = new ArrayList<Object>();
        }

        // Type is taken from each element in turn, so the last one decides: [Map, Object[]] ends
        // as PrepareSql with both stored. A bad element throws after earlier ones were already
        // added.
        for (Object obj : params) {
            if (obj instanceof Map<?, ?>) {
                this.executeType = Type.MyBatis;
            } else if (obj instanceof Object[]) {
                this.executeType = Type.PrepareSql;
            } else {
                throw new IllegalArgumentException("Query(" + this.hashCode()
                    + ") paramater type must be (Map) or (Object[]).");
            }
            batchList.add(obj);
        }

        return this;
    }

    /**
     * 
     * <p>
     * 方法：setBatchWithSql
     * <p>
     * 简述：批量执行。
     * 
     * @param sql
     * @return
     */
    public Query setBatchWithSql(String[] sql) {

        // setType throws if a type other than DirectSql was already set; the array given here
        // replaces any earlier batchSql.
        setMode(Mode.Batch);
        setType(Type.DirectSql);

        this.batchSql = sql;

        return this;
    }

    /**
     * 
     * <p>
     * 方法：addSort
     * <p>
     * 简述：添加排序字段。
     * 
     * @param field 排序字段
     * @param sortType 排序方式
     * @return
     */
    private Query addSort(String field, String sortType) {
        // Invalid input is logged and skipped, not thrown. The field is trimmed before matching,
        // so " t.name " is kept as t.name, while "name desc" fails because of the space.
        if (field == null || !SORT_FIELD_PATTERN.matcher(field.trim()).matches()) {
            LoggerUtil.warn(getClass(), " ### invalid sort field, ignored!! ### ");
            return this;
        }
        // A null type is allowed and means no direction; "desc nulls last" passes,
        // case-insensitive, while any other text after the direction fails the whole match. The
        // type is stored untrimmed.
        if (sortType != null && !SORT_TYPE_PATTERN.matcher(sortType).matches()) {
            LoggerUtil.warn(getClass(), " ### invalid sort type, ignored!! ### ");
            return this;
        }
        field = field.trim();
        if (sortMap == null) {
            sortMap = new LinkedHashMap<String, String>();
        }
        sortMap.put(field, sortType);
        return this;
    }

    /**
     * 
     * <p>
     * 方法：getOrderBy
     * <p>
     * 简述：获取order by。
     * 
     * @param sorts
     * @return
     */
    private String getOrderBy(Map<String, String> sorts) {

        // A null map gives an empty string, and so does an empty one, since the loop never runs.
        if (sorts != null) {

            StringBuffer sb = new StringBuffer();

            for (Map.Entry<String, String> e : sorts.entrySet()) {

                if (sb.length() > 0) {
                    sb.append(", ");
                }

                // For example, {a=ASC, b=DESC} gives " a ASC ,  b DESC ". A null type leaves only
                // the field, which then sorts in the database's default order.
                sb.append(' ').append(e.getKey()).append(' ').append(e.getValue() == null ? "" : e.getValue()).append(' ');
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Starts true and is not touched by clear.
     */
    public void setTotalCountFlag(boolean totalCountFlag) {
        this.totalCountFlag = totalCountFlag;
    }

    public boolean isTotalCountFlag() {
        return totalCountFlag;
    }

    /**
     * @return the resultSetType
     */
    public int getResultSetType() {
        // Both result-set settings stay 0 until set and are not touched by clear.
        return resultSetType;
    }

    /**
     * @param resultSetType the resultSetType to set
     */
    public void setResultSetType(int resultSetType) {
        this.resultSetType = resultSetType;
    }

    /**
     * @return the resultSetConcurrenc
     */
    public int getResultSetConcurrenc() {
        return resultSetConcurrenc;
    }

    /**
     * @param resultSetConcurrenc the resultSetConcurrenc to set
     */
    public void setResultSetConcurrenc(int resultSetConcurrenc) {
        this.resultSetConcurrenc = resultSetConcurrenc;
    }

    /**
     * 方法：clear
     * <p>
     * 简述：clear.
     */
    public void clear() {

        // Resets the statement, parameters, mode, type, batch and sort state; paging, page values,
        // forceSetPage, totalCountFlag, orderByStr and the result-set settings keep their values.
        sqlId = null;

        paramMap = null;

        sql = null;

        paramObjs = null;

        executeMode = null;
        executeType = null;

        batchSql = null;

        // The collections are emptied before being dropped, so a list or map a caller obtained
        // from getBatchList or getSortMap is emptied too.
        if (batchList != null) {
            batchList.clear();
        }
        if (sortMap != null) {
            sortMap.clear();
        }

        batchList = null;

        sortMap = null;
    }

}
