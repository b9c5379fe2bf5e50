package gov.norvora.library.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds SQL text with values written inline; prepareStatement, the setters and execute mirror
 * JDBC names but only return strings.
 */
public class SqlSyntax{
	
	private String insertStr = "INSERT INTO ";
	
	private String updateStr = "UPDATE ";
	
	private String deleteStr = "DELETE FROM ";
	
	private String tableName = "";
	
	private StringBuffer psStr = null;
	
	private List<String> batchStrList = new ArrayList<String>();

	/**
	 * HashMap order is unspecified, so columns come out in no set order. insert keeps names and
	 * values aligned by filling both in one loop.
	 */
	private Map columns = new HashMap();
	
    private Map psMap = new HashMap();

	public SqlSyntax()
	{
	}

	/**
	 * Sets the insertStr attribute of the SqlSyntax object
	 * 
	 * @param insertStr
	 *            The new insertStr value
	 */
	public void setInsertStr(String insertStr) {
		this.insertStr = insertStr;
	}

	/**
	 * Sets the updateStr attribute of the SqlSyntax object
	 * 
	 * @param updateStr
	 *            The new updateStr value
	 */
	public void setUpdateStr(String updateStr) {
		this.updateStr = updateStr;
	}

	/**
	 * Sets the deleteStr attribute of the SqlSyntax object
	 * 
	 * @param deleteStr
	 *            The new deleteStr value
	 */
	public void setDeleteStr(String deleteStr) {
		this.deleteStr = deleteStr;
	}
	
	public void setPsStr(String  psStr){
		this.psStr = new StringBuffer(psStr);
	}
	
	public void setBatchStrList(List batchStrList){
		this.batchStrList = batchStrList;
	}
	

	public void setPsMap(Map psMap){
		this.psMap = psMap;
	}
	
	/**
	 * Gets the insertStr attribute of the SqlSyntax object
	 * 
	 * @return The insertStr value
	 */
	public String getInsertStr() {
		return this.insertStr;
	}

	/**
	 * Gets the updateStr attribute of the SqlSyntax object
	 * 
	 * @return The updateStr value
	 */
	public String getUpdateStr() {
		return this.updateStr;
	}

	/**
	 * Gets the deleteStr attribute of the SqlSyntax object
	 * 
	 * @return The deleteStr value
	 */
	public String getDeleteStr() {
		return this.deleteStr;
	}

	/**
	 * Gets the psStr attribute of the SqlSyntax object
	 * 
	 * @return psStr value
	 */
	public String getPsStr() {
		return this.psStr.toString();
	}
	
	/**
	 * Gets the batchStrList attribute of the SqlSyntax object
	 * 
	 * @return The batchStrList value
	 */	
	public List getBatchStrList(){
		return this.batchStrList;
	}	
	
	/**
	 * Gets the psMap attribute of the SqlSyntax object
	 * 
	 * @return The psMap value
	 */	
	public Map getPsMap(){
		return this.psMap;
	}		

	/**
	 * <p>
	 * 컬럼 세팅
	 * </p>
	 * 
	 * @param columnName
	 * @param value
	 */
	public void setColumn(String columnName, Object value) {
		if (this.columns.containsKey(columnName))
			this.columns.remove(columnName);
		this.columns.put(columnName, value);
	}

	/**
	 * <p>
	 * CLOB 컬럼 세팅
	 * </p>
	 * 
	 * @param columnName
	 * @param value
	 */
	public void setClobColumn(String columnName, Object value) {
		if (this.columns.containsKey(columnName))
			this.columns.remove(columnName);
		this.columns.put(columnName, value);
	}

	/**
	 * 세팅된 컬럼으로 UPDATE 문을 생성합니다.
	 * 
	 */
	public String update(String where) {
		StringBuffer sql = new StringBuffer(updateStr + this.tableName + " "
				+ "SET ");
		Object value = null;
		for (Enumeration e = Collections.enumeration(this.columns.keySet()); e
				.hasMoreElements();) {

			String key = String.valueOf(e.nextElement());
			value = this.columns.get(key);
			if (value == null)
				sql.append(" " + key + "= '', ");
			else if (value instanceof Number) {
				sql.append(" " + key + "= " + value + " , ");
			} else {
				sql.append(" " + key + "=" + quote(value) + ", ");
			}

		}
		// At least one column is required: with none, lastIndexOf gives -1 and replace throws.
		sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, "");
		// where must not be null; a blank value leaves out the WHERE clause.
		if (!where.trim().equals(""))
			sql.append(" WHERE " + where);

		return sql.toString();
	}

	/**
	 * 세팅된 컬럼으로 INSERT 문을 생성합니다. (PKNO는 시퀀스로 채움)
	 * 
	 */
	public String insert() {
		StringBuffer column, values;
		String sql = this.insertStr + this.tableName;
		column = new StringBuffer("( PKNO,");
		Object value = null;
		
		// The sequence uses the first three characters of the table name, so abc_user gives
		// SE_ABC_PKNO; shorter names throw.
		String sysNm = this.tableName.substring(0,3);
		values = new StringBuffer(" VALUES( SE_" + sysNm.toUpperCase() + "_PKNO.nextval, ");

		for (Enumeration e = Collections.enumeration(this.columns.keySet()); e
				.hasMoreElements();) {
			String key = String.valueOf(e.nextElement());
			value = this.columns.get(key);
			column.append(key + ",");
			if (value == null)
				values.append("'',");
			else if (value instanceof Number) {
				values.append(value + ",");
			} else {
				values.append(quote(value) + ",");
			}
		}
		column.replace(column.lastIndexOf(","), column.lastIndexOf(",") + 1, ")");
		values.replace(values.lastIndexOf(","), values.lastIndexOf(",") + 1, ")");
		sql = sql + column.toString() + values.toString();

		return sql;
	}

	/**
	 * DELETE 문을 생성합니다.
	 * 
	 */
	public String delete(String where) {
		String sql = this.deleteStr + this.tableName;
		if (!where.trim().equals(""))
			sql += " WHERE " + where;

		return sql;
	}

	/**
	 * 테이블 명을 세팅하고 , 컬럼을 초기화합니다.
	 * 
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		// Clears the columns, so set the table before its columns.
		if (this.columns != null)
			this.columns.clear();
		this.tableName = tableName;
	}
	
	public String execute(String sql){
		
		return sql;
	}

	public SqlSyntax prepareStatement(String sql){
		SqlSyntax sqlSyntax = new SqlSyntax();
		sqlSyntax.psStr = new StringBuffer(sql);
		return sqlSyntax;
	}
	
	public void clearParameters(){
		this.psMap.clear();
	}
	
	public void setString(int i, Object s){
		// A null argument becomes the text "null", rendered as 'null' rather than ''.
		this.psMap.put(i,String.valueOf(s));
	}
	
	public void setInt(int i, Integer s){
		this.psMap.put(i, s);
	}
	
	public void setLong(int i, Long s){
		this.psMap.put(i, s);
	}
	
	public void setDouble(int i, Double x){
		this.psMap.put(i, x);
	}
	
	public void setFloat(int i, Float x){
		this.psMap.put(i, x);
	}
	
	public String execute(){
		boolean isInsert = false;
		
		StringBuffer sb = new StringBuffer(psStr.toString());
		
		// Only the first ten characters are checked; shorter SQL text makes substring throw.
		if(psStr.substring(0,10).toLowerCase().indexOf("insert") > -1) {
			isInsert = true;
		}
		
		int pos = 0;
		// Reads indexes 1 to psMap.size(), so indexes must run from 1 without gaps. With keys 1
		// and 3, index 2 renders as '' and index 3 is never read.
		for(int i = 1; i <= psMap.size(); i++){
			
			if(psMap.get(i) == null ){
				pos = replacePlaceholder(sb, pos, "''");
			}else{
				if(psMap.get(i) instanceof Number){
					pos = replacePlaceholder(sb, pos, String.valueOf(psMap.get(i)));
				}else{
					pos = replacePlaceholder(sb, pos, quote(psMap.get(i)));
				}				
			}

		}
		
		// ",PKNO" goes before the first ')' and the sequence before the last one: INSERT INTO
		// ABC_T (A) VALUES ('x') becomes INSERT INTO ABC_T (A,PKNO) VALUES
		// ('x',SE_ABC_PKNO.nextval).
		if(isInsert){
			String tempSql = sb.toString().toUpperCase();
			String tableNM = tempSql.substring(tempSql.indexOf("INTO") + "INTO".length(),tempSql.indexOf("(")).trim();
			String sysNm = tableNM.substring(0,3);
			sb.insert(sb.indexOf(")"), ",PKNO");
			sb.insert(sb.lastIndexOf(")"), ",SE_"+sysNm+"_PKNO.nextval");
		}
		
		return sb.toString();		
	}
	
	public String generateSql(Object[] params){
		boolean isInsert = false;
		
		
		StringBuffer sb = new StringBuffer(psStr.toString());
		
		if(psStr.substring(0,10).toLowerCase().indexOf("insert") > -1) {
			isInsert = true;
		}
		
		int pos = 0;
		for(int i = 0; i < params.length; i++){
			if ( params[i] == null )
				pos = replacePlaceholder(sb, pos, "''");
			else if ( params[i] instanceof Number )
				pos = replacePlaceholder(sb, pos, String.valueOf(params[i]));
			else
				pos = replacePlaceholder(sb, pos, quote(params[i]));
		}
		
		if(isInsert){
			String tempSql = sb.toString().toUpperCase();
			String tableNM = tempSql.substring(tempSql.indexOf("INTO") + "INTO".length(),tempSql.indexOf("(")).trim();
			String sysNm = tableNM.substring(0,3);
			sb.insert(sb.indexOf(")"), ",PKNO");
			sb.insert(sb.lastIndexOf(")"), ",SE_"+sysNm+"_PKNO.nextval");
		}
		
		return sb.toString();
	}	
	
	
	public String executeQuery(){
		return execute();
	}
	
	public String executeUpdate(){
		return execute();
	}	
	
	public void addBatch(){
		// The parameter map is kept, so this row's values carry into the next unless reset.
		batchStrList.add(execute());
		
	}
	
	public String[] executeBatch(){
		return batchStrList.toArray(new String[0]);
	}	
	
	public void clearBatch(){
		// Replaces the list rather than clearing it, so a list given to setBatchStrList receives
		// no more rows.
		this.psMap = new HashMap();
		this.batchStrList = new ArrayList<String>();
	}

	/**
	 * Doubles single quotes: O'Neil becomes 'O''Neil'.
	 */
	private static String quote(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * The next search starts after the inserted text, so a '?' inside an earlier value is not
	 * taken as a placeholder. Fewer '?' than values makes indexOf return -1 and replace throw.
	 */
	private static int replacePlaceholder(StringBuffer sb, int from, String text) {
		int q = sb.indexOf("?", from);
		sb.replace(q, q + 1, text);
		return q + text.length();
	}

}
