/*
 * Declares the data-access contract. Insert, update and delete each come in plain-SQL,
 * Object[]-argument and String-keyed Map forms, and in batch forms over a List<Object[]>, a Map
 * array or a String array that return int[] instead of int. Reads come as paged queries returning
 * DaQueryResule with maxRows and pages, single-row maps, row lists, raw DBResultSet results with a
 * cursor flag and optional JDBC result-set type and concurrency, and callback forms that hand
 * results to a ResultSetCallBack. Every method except releaseConnection declares
 * LTSDataAccessException.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.library.exception.LTSDataAccessException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * DataAccess
 * 
 */
public interface DataAccess {

    /**
     * <p>
     * 方法：setDataSource
     * <p>
     * 简述：设置数据源
     */
    public void setDataSource(DataSource dataSource) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：releaseConnection
     * <p>
     * 简述：释放连接
     */
    void releaseConnection(Connection con);

    /**
     * The three plain-SQL write methods share one signature, so only the method name tells insert,
     * update and delete apart.
     */
    int insert(String sql) throws LTSDataAccessException;

    int update(String sql) throws LTSDataAccessException;

    int delete(String sql) throws LTSDataAccessException;

    /**
     * These overloads pass an Object[] of arguments beside the SQL; the Map overloads below take
     * the same operations with arguments keyed by String name.
     */
    int insert(String sql, Object[] args) throws LTSDataAccessException;

    int update(String sql, Object[] args) throws LTSDataAccessException;

    int delete(String sql, Object[] args) throws LTSDataAccessException;

    int insert(String sql, Map<String, Object> paraMap) throws LTSDataAccessException;

    int update(String sql, Map<String, Object> paraMap) throws LTSDataAccessException;

    int delete(String sql, Map<String, Object> paraMap) throws LTSDataAccessException;

    /**
     * Batch forms over one SQL string: each List entry is one Object[] argument set, and the
     * result is an int array rather than a single int.
     */
    int[] insert(String sql, List<Object[]> paraList) throws LTSDataAccessException;

    int[] update(String sql, List<Object[]> paraList) throws LTSDataAccessException;

    int[] delete(String sql, List<Object[]> paraList) throws LTSDataAccessException;

    /**
     * Same batch operations with one String-keyed Map per array element in place of each Object[].
     */
    int[] insert(String sql, Map<String, ?>[] maps) throws LTSDataAccessException;

    int[] update(String sql, Map<String, ?>[] maps) throws LTSDataAccessException;

    int[] delete(String sql, Map<String, ?>[] maps) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：insert
     * <p>
     * 简述：批量执行sql
     */
    int[] insert(String[] sql) throws LTSDataAccessException;

    /**
     * String[] forms take several complete SQL statements in one call, with no separate arguments.
     */
    int[] update(String[] sql) throws LTSDataAccessException;

    int[] delete(String[] sql) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：query
     * <p>
     * 简述：分页查询
     */
    DaQueryResule query(String sql, Object[] paramCol, int maxRows, int pages) throws LTSDataAccessException;

    DaQueryResule query(String sql, Map<String, Object> paraMap, int maxRows, int pages)
        throws LTSDataAccessException;

    DaQueryResule query(String sql, int maxRows, int pages) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：queryForMap
     * <p>
     * 简述：查询单条记录
     */
    Map<?, ?> queryForMap(String sql, Object[] paramCol) throws LTSDataAccessException;

    Map<?, ?> queryForMap(String sql, Map<String, Object> paraMap) throws LTSDataAccessException;

    Map<?, ?> queryForMap(String sql) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：queryForList
     * <p>
     * 简述：查询多条记录
     */
    List<?> queryForList(String sql, Object[] paramCol) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：queryForList
     * <p>
     * 简述：查询多条记录
     */
    List<?> queryForList(String sql, Map<String, Object> paraMap) throws LTSDataAccessException;

    List<?> queryForList(String sql) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：executeQuery
     * <p>
     * 简述：执行查询
     */
    DBResultSet executeQuery(String sql, Object[] params, boolean cursor) throws LTSDataAccessException;

    /**
     * The extra ints carry the JDBC result-set type and concurrency; the Query class holds the
     * same pair, documented as ResultSet constant values.
     */
    DBResultSet executeQuery(String sql, Object[] params, boolean cursor, int resultSetType,
        int resultSetConcurrency) throws LTSDataAccessException;

    DBResultSet executeQuery(String sql, Map<String, Object> params, boolean cursor) throws LTSDataAccessException;

    DBResultSet executeQuery(String sql, Map<String, Object> params, boolean cursor, int resultSetType,
        int resultSetConcurrency) throws LTSDataAccessException;

    DBResultSet executeQuery(String sql, boolean cursor) throws LTSDataAccessException;

    DBResultSet executeQuery(String sql, boolean cursor, int resultSetType, int resultSetConcurrency)
        throws LTSDataAccessException;

    /**
     * executeUpdate repeats the write shapes: plain SQL, Object[] arguments, a String array, and
     * one SQL with a List of Object[] argument sets.
     */
    int executeUpdate(String sql) throws LTSDataAccessException;

    int executeUpdate(String sql, Object[] params) throws LTSDataAccessException;

    int[] executeUpdate(String[] sql) throws LTSDataAccessException;

    int[] executeUpdate(String sql, List<Object[]> paraList) throws LTSDataAccessException;

    /**
     * <p>
     * 方法：queryForCallBack
     * <p>
     * 简述：查询并通过ResultSetCallBack处理结果集
     */
    void queryForCallBack(String sql, Object[] paramCol, ResultSetCallBack filter) throws LTSDataAccessException;

    /**
     * Callback forms hand results to the given ResultSetCallBack, whose callBack receives the
     * ResultSet and may throw SQLException.
     */
    void queryForCallBack(String sql, Map<String, Object> paraMap, ResultSetCallBack filter)
        throws LTSDataAccessException;

    void queryForCallBack(String sql, ResultSetCallBack filter) throws LTSDataAccessException;

}
