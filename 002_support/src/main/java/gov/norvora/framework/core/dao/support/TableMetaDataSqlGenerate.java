/*
 * Builds parameterized SQL for single-table insert, select, update and delete operations from a
 * table metadata bean fetched from the application context. generate splits the sqlId to find the
 * bean and the operation. It then copies only the caller's parameters that match table columns,
 * plus filtered "_criteria" and "_framework" maps and the schema value, and dispatches to one gen*
 * method. Each gen* method resolves the table name through getTableName and builds its clauses
 * with helpers that return a pair of SQL fragment and bind values. The result is the SQL text and
 * its values wrapped in a GenerateResult. In the update methods the SET values are listed before
 * the WHERE values, matching the order of the "?" markers.
 */
package gov.norvora.framework.core.dao.support;

import gov.norvora.framework.core.util.ApplicationContextSingleton;
import gov.norvora.library.exception.LTSDefineException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lts.xyz.core.domain.XYZT001;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TableMetaDataSqlGenerate implements SqlGenerate {

	private static Logger log = Logger.getLogger(TableMetaDataSqlGenerate.class);
	private static Map<String,TableMetaData> cacheMap = new HashMap<String,TableMetaData>();


	// sqlId is split on "."; the third part names the "<name>.MetaData" bean, the fourth the operation
	@Override
	public GenerateResult generate(String sqlId, Map<String, Object> _paramMap) {

		// For sqlId "a.b.ABCT001.insert", vals[2] is "ABCT001" and vals[3] is "insert". An id with
		// fewer than four dot-separated parts throws ArrayIndexOutOfBoundsException when vals[2]
		// or vals[3] is read.
		String[] vals = sqlId.split("\\.");

		String key = vals[2] + ".MetaData";

		// The bean is looked up again on every call, so part "ABCT001" gives key
		// "ABCT001.MetaData". A bean of another type fails this cast with ClassCastException.
		TableMetaData metadata = (TableMetaData)ApplicationContextSingleton.getInstance().getBean(key);

		log.debug("param filter : before : " + _paramMap );

		// A null map is treated as empty, so the operation still runs with no values. For example,
		// selectAll then returns every column and every row.
		if(_paramMap == null) _paramMap = new HashMap<String, Object>();
		// The filtered copy holds only table columns plus the "_criteria" and "_framework"
		// sub-maps, and the schema value that a "${key}." table name prefix asks for. Any other
		// key passed in never reaches the SQL as a column name.
		Map<String, Object> paramMap = new HashMap<String, Object>();

		// keep only the parameters that are columns of the table
		for (String columnName : metadata.getColumns()) {
			// containsKey keeps columns whose value is null, so an explicit null still becomes a
			// SET or INSERT value bound as null.
			if(_paramMap.containsKey(columnName))
				paramMap.put(columnName, _paramMap.get(columnName));
		}
		// For a table name "${_pub_schema}.ABCT001" this yields "_pub_schema", and that value then
		// survives filtering so getTableName can replace the prefix. Without the "${...}." marker
		// this is null and nothing extra is copied.
		String schemaKey = StringUtils.substringBetween(metadata.getTableName(), "${", "}.");
		if(schemaKey != null && _paramMap.containsKey(schemaKey))
			paramMap.put(schemaKey, _paramMap.get(schemaKey));
		if(_paramMap.containsKey("_criteria")) {
			Map _criteriaMap = (Map) _paramMap.get("_criteria");
			Map<String, Object> criteriaMap = new HashMap<String, Object>();
			for (String columnName : metadata.getColumns()) {
				// Null values and empty strings are dropped, so an unset search field adds no
				// condition, while non-string values such as numbers are kept unchanged. Keys that
				// are not table columns are dropped as well.
				if((_criteriaMap.containsKey(columnName)) && (_criteriaMap.get(columnName) != null)) {
					if(_criteriaMap.get(columnName) instanceof String) {
						if(StringUtils.isNotEmpty((String) _criteriaMap.get(columnName))) {
							criteriaMap.put(columnName, _criteriaMap.get(columnName));
						}
					} else {
						criteriaMap.put(columnName, _criteriaMap.get(columnName));
					}
				}
			}
			// The sub-map is added only when at least one entry survives, so a non-null
			// "_criteria" later always holds at least one column condition.
			if(criteriaMap.size() > 0) paramMap.put("_criteria", criteriaMap);
		}
		if(_paramMap.containsKey("_framework")) {
			Map _frameworkMap = (Map) _paramMap.get("_framework");
			Map<String, Object> frameworkMap = new HashMap<String, Object>();
			for (String columnName : metadata.getColumns()) {
				// The same rules as the criteria filter apply. If only one of UPDATE_DATE and
				// UPDATE_TIME survives, the lock check in getPknoWhereClause binds the other as
				// null.
				if((_frameworkMap.containsKey(columnName)) && (_frameworkMap.get(columnName) != null)) {
					if(_frameworkMap.get(columnName) instanceof String) {
						if(StringUtils.isNotEmpty((String) _frameworkMap.get(columnName))) {
							frameworkMap.put(columnName, _frameworkMap.get(columnName));
						}
					} else {
						frameworkMap.put(columnName, _frameworkMap.get(columnName));
					}
				}
			}
			// Leaving "_framework" out when nothing survives turns off the UPDATE_DATE/UPDATE_TIME
			// check in getPknoWhereClause.
			if(frameworkMap.size() > 0) paramMap.put("_framework", frameworkMap);
		}

		log.debug("param filter : after : " + paramMap );

		// Matching is exact and case-sensitive, so "Insert" matches no branch.
		if("insert".equals(vals[3])){
			return genInsert(metadata, paramMap );
		}else if("deleteByPKNOs".equals(vals[3])){
			return genDeleteByPKNOs(metadata, paramMap );
		}else if("updateByPKNOs".equals(vals[3])){
			return genUpdateByPKNOs(metadata, paramMap );
		}else if("selectByPKNOs".equals(vals[3])){
			return genSelectByPKNOs(metadata, paramMap );
		}else if("deleteByPKNO".equals(vals[3])){
			return genDeleteByPKNO(metadata, paramMap);
		}else if("updateByPKNO".equals(vals[3])){
			return genUpdateByPKNO(metadata, paramMap);
		}else if("selectByPKNO".equals(vals[3])){
			return genSelectByPKNO(metadata, paramMap);
		}else if("deleteByPk".equals(vals[3])){
			return genDeleteByPk(metadata, paramMap);
		}else if("updateByPk".equals(vals[3])){
			return genUpdateByPk(metadata, paramMap);
		}else if("selectByPk".equals(vals[3])){
			return genSelectByPk(metadata, paramMap);
		}else if("deleteByAny".equals(vals[3])){
			return genDeleteByAny(metadata, paramMap);
		}else if("updateByAny".equals(vals[3])){
			return genUpdateByAny(metadata, paramMap);
		}else if("selectByAny".equals(vals[3])){
			return genSelectByAny(metadata, paramMap);
		}else if("deleteAll".equals(vals[3])){
			return genDeleteAll(metadata, paramMap);
		}else if("updateAll".equals(vals[3])){
			return genUpdateAll(metadata, paramMap);
		}else if("selectAll".equals(vals[3])){
			return genSelectAll(metadata, paramMap);
		}

		// No operation matched, and null is returned instead of an exception.
		return null;
	}


	/**
	 * The INSERT uses the plain column values of paramMap in map iteration order. When the
	 * metadata reports a PKNO column, its value comes from a sequence and any PKNO passed in is
	 * ignored.
	 */
	private GenerateResult genInsert(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genInsert : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// insertData holds the column list at index 0, the placeholder string at index 1 and the
		// value array at index 2.
		Object[] insertData = genInsertData(paramMap);

		StringBuffer sb = new StringBuffer();

		if(metaData.isPkno()){
			// The sequence name comes from the first three characters of the metadata table name,
			// after any "${key}." schema prefix. For example, a table name "ABCT001" gives
			// "SE_ABC_PKNO.nextval". The name must therefore be at least three characters long.
			String seq = "SE_" + metaData.getTableName().substring(metaData.getTableName().indexOf(".") + 1).substring(0, 3) + "_PKNO.nextval";

			sb.append("INSERT INTO ").append(tableName );
			// For example, columns "NAME, AGE" give "INSERT INTO T( PKNO, NAME, AGE ) VALUES(
			// SE_ABC_PKNO.nextval, ?, ? )".
			sb.append("( PKNO, " ).append( insertData[0] ).append( " )");
			sb.append(" VALUES( " ).append( seq ).append(", ").append( insertData[1] ).append( " )");
		}else{
			sb.append("INSERT INTO ").append(tableName );
			sb.append("( " ).append( insertData[0] ).append( " )");
			sb.append(" VALUES( " ).append( insertData[1] ).append( " )" );
		}

		// The values line up with the columns because genInsertData adds both in the same loop.
		return createGenerateResult(sb.toString(), (Object[]) insertData[2] );
	}

	/**
	 * Deletes the rows whose PKNO appears in the array or List held under "PKNO". That value
	 * survives filtering only because PKNO is one of the table's columns.
	 */
	private GenerateResult genDeleteByPKNOs(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genDeleteByPKNOs : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.isPkno()){
			Object[] pknos = getPknos(paramMap);
			// One marker is made per key, so three keys give "WHERE PKNO IN( ?, ?, ? )".
			String params = genSqlParamStr(pknos.length, "?");

			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ").append(tableName );
			sb.append(" WHERE PKNO IN( ").append(params).append(" ) " );

			return createGenerateResult(sb.toString(), pknos );
		}else{
			// The table name is resolved before this check, but no SQL is built for a table
			// without PKNO.
			throw new LTSDefineException(" PKNO is undefined !!");
		}
	}

	private GenerateResult genUpdateByPKNOs(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genUpdateByPKNOs : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.isPkno()){
			Object[] pknos = getPknos(paramMap);
			String params = genSqlParamStr(pknos.length, "?");

			Object[] updateData = getUpdateDataWithOutPkno(paramMap);

			List<Object> dataList = new ArrayList<Object>();
			// The SET values come first to match the marker order. For example, "A = ?, B = ?"
			// with two keys gives values [a, b, pk1, pk2].
			dataList.addAll( Arrays.asList( (Object[]) updateData[1] ) );
			dataList.addAll( Arrays.asList( pknos ) );

			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE ").append(tableName );
			sb.append( " SET ").append( updateData[0] );
			sb.append(" WHERE PKNO IN( ").append(params).append(" ) " );

			return createGenerateResult(sb.toString(), dataList.toArray() );
		}else{
			throw new LTSDefineException(" PKNO is undefined !!");
		}
	}


	private GenerateResult genSelectByPKNOs(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genSelectByPKNOs : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.isPkno()){
			Object[] pknos = getPknos(paramMap);
			String params = genSqlParamStr(pknos.length, "?");

			// List.toString gives "[A, B, C]", and removing the brackets leaves the select list
			// "A, B, C".
			String columns = Arrays.asList(metaData.getColumns()).toString().replaceAll("\\[", "").replaceAll("\\]", "");

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ").append(columns).append( " FROM ").append(tableName );
			sb.append(" WHERE PKNO IN( ").append(params).append(" ) " );

			return createGenerateResult(sb.toString(), pknos );
		}else{
			throw new LTSDefineException(" PKNO is undefined !!");
		}
	}


	private GenerateResult genDeleteByPKNO(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genDeleteByPKNO : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.isPkno()){
			// whereData[0] is "PKNO = ?", followed by " and UPDATE_DATE = ? and UPDATE_TIME = ?"
			// when framework values apply. whereData[1] holds the matching values in the same
			// order.
			Object[] whereData = getPknoWhereClause(metaData, paramMap);

			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ").append(tableName );
			sb.append(" WHERE ").append(whereData[0] );

			return createGenerateResult(sb.toString(), (Object[]) whereData[1] );
		}else{
			throw new LTSDefineException(" PKNO is undefined !!");
		}
	}

	private GenerateResult genUpdateByPKNO(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genUpdateByPKNO : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.isPkno()){
			Object[] whereData = getPknoWhereClause(metaData, paramMap);

			// PKNO is left out of the SET list, so the key itself is bound only in the WHERE
			// clause.
			Object[] updateData = getUpdateDataWithOutPkno(paramMap);

			List<Object> dataList = new ArrayList<Object>();
			dataList.addAll( Arrays.asList( (Object[]) updateData[1] ) );
			dataList.addAll( Arrays.asList( (Object[]) whereData[1] ) );


			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE ").append(tableName );
			sb.append(" SET ").append(updateData[0] );
			sb.append(" WHERE ").append(whereData[0] );

			return createGenerateResult(sb.toString(), dataList.toArray() );
		}else{
			throw new LTSDefineException(" PKNO is undefined !!");
		}
	}

	private GenerateResult genSelectByPKNO(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genSelectByPKNO : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// Unlike deleteByPKNO and updateByPKNO, this reads PKNO directly and never adds the
		// UPDATE_DATE/UPDATE_TIME condition.
		if(metaData.isPkno()){
			// A missing or null PKNO is bound as an empty string.
			String pkno = paramMap.get("PKNO") == null ? "":paramMap.get("PKNO").toString();
			String columns = Arrays.asList(metaData.getColumns()).toString().replaceAll("\\[", "").replaceAll("\\]", "");

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ").append(columns).append( " FROM ").append(tableName );
			sb.append(" WHERE PKNO = ? ");

			return createGenerateResult(sb.toString(), new Object[]{pkno} );
		}else{
			throw new LTSDefineException(" PKNO is undefined !!");
		}

	}


	private GenerateResult genDeleteByPk(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genDeleteByPk : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// Each primary key column gets one condition, and its value is read from the filtered
		// "_criteria" map. A key column missing there is bound as null.
		if(metaData.getPks() != null && metaData.getPks().length > 0){
			Object[] whereData = getPkWhereDataFromCriteria(metaData, paramMap);

			StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM ").append(tableName );
			sb.append(" WHERE ").append(whereData[0] );

			return createGenerateResult(sb.toString(), (Object[]) whereData[1] );
		}else{
			throw new LTSDefineException(" PK is undefined !!");
		}
	}

	private GenerateResult genUpdateByPk(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genUpdateByPk : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);


		if(metaData.getPks() != null && metaData.getPks().length > 0){
			Object[] whereData = getPkWhereDataFromCriteria(metaData, paramMap);
			// Unlike the PKNO variant, getUpdateData keeps a PKNO entry, so PKNO can appear in the
			// SET list here.
			Object[] updateData = getUpdateData(paramMap);

			List<Object> dataList = new ArrayList<Object>();
			dataList.addAll( Arrays.asList( (Object[]) updateData[1] ) );
			dataList.addAll( Arrays.asList( (Object[]) whereData[1] ) );

			StringBuffer sb = new StringBuffer();
			sb.append("UPDATE ").append(tableName );
			sb.append(" SET ").append(updateData[0] );
			sb.append(" WHERE ").append(whereData[0] );

			return createGenerateResult(sb.toString(), dataList.toArray() );
		}else{
			throw new LTSDefineException(" PK is undefined !!");
		}
	}


	private GenerateResult genSelectByPk(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genSelectByPk : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		if(metaData.getPks() != null && metaData.getPks().length > 0){
			String columns = Arrays.asList(metaData.getColumns()).toString().replaceAll("\\[", "").replaceAll("\\]", "");
			Object[] whereData = getPkWhereDataFromCriteria(metaData, paramMap);

			StringBuffer sb = new StringBuffer();
			sb.append("SELECT ").append(columns).append( " FROM ").append(tableName );
			sb.append(" WHERE ").append(whereData[0] );

			return createGenerateResult(sb.toString(), (Object[]) whereData[1]);
		}else{
			throw new LTSDefineException(" PK is undefined !!");
		}
	}


	private GenerateResult genDeleteByAny(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genDeleteByAny : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// Conditions come from every surviving "_criteria" entry except PKNO, and are built only
		// when the metadata defines primary keys.
		Object[] whereData = getAnyWhereDataFromCriteria(metaData, paramMap);

		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(tableName );
		sb.append(" WHERE ").append(whereData[0] );

		return createGenerateResult(sb.toString(), (Object[]) whereData[1]);
	}

	private GenerateResult genUpdateByAny(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genUpdateByAny : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		Object[] whereData = getAnyWhereDataFromCriteria(metaData, paramMap);
		Object[] updateData = getUpdateData(paramMap);

		List<Object> dataList = new ArrayList<Object>();
		dataList.addAll( Arrays.asList( (Object[]) updateData[1] ) );
		dataList.addAll( Arrays.asList( (Object[]) whereData[1] ) );

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(tableName );
		sb.append(" SET ").append(updateData[0] );
		sb.append(" WHERE ").append(whereData[0] );

		return createGenerateResult(sb.toString(), dataList.toArray());
	}

	private GenerateResult genSelectByAny(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genSelectByAny : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		String columns = Arrays.asList(metaData.getColumns()).toString().replaceAll("\\[", "").replaceAll("\\]", "");

		Object[] whereData = getAnyWhereDataFromCriteria(metaData, paramMap);

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(columns).append( " FROM ").append(tableName );

		// without criteria no WHERE clause is added
		if(StringUtils.isNotEmpty(whereData[0].toString()) ){
			sb.append(" WHERE ").append(whereData[0] );
		}

		// When there is no WHERE clause the value array is empty, which matches the SQL having no
		// markers.
		return createGenerateResult(sb.toString(), (Object[]) whereData[1] );
	}


	private GenerateResult genDeleteAll(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genDeleteAll : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		// No WHERE clause and no bound values are produced, so the statement covers every row of
		// the table.
		String tableName = getTableName(metaData, paramMap);

		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM ").append(tableName );

		return createGenerateResult(sb.toString(), new Object[]{} );
	}

	private GenerateResult genUpdateAll(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genUpdateAll : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// The SET list applies to every row because no WHERE clause is appended.
		Object[] updateData = getUpdateData(paramMap);

		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ").append(tableName );
		sb.append(" SET ").append(updateData[0] );


		return createGenerateResult(sb.toString(), (Object[]) updateData[1] );
	}

	private GenerateResult genSelectAll(TableMetaData metaData, Map<String, Object> paramMap ){
		log.debug( "genSelectAll : metaData[" + metaData + "], paramMap[" + paramMap + "]" );

		String tableName = getTableName(metaData, paramMap);

		// The select list is built the same way as in genSelectByPKNOs.
		String columns = Arrays.asList(metaData.getColumns()).toString().replaceAll("\\[", "").replaceAll("\\]", "");

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ").append(columns).append( " FROM ").append(tableName );

		return createGenerateResult(sb.toString(), new Object[]{});
	}

	@Override
	public void close() {
		// cacheMap is static, so this reference is dropped for every instance and not only for the
		// one being closed.
		cacheMap = null;
	}

	private static Object[] getPknoWhereClause(TableMetaData metaData, Map<String,Object> paramMap){
		List<Object> rtnObj = new ArrayList<Object>();
		String sql = "and PKNO = ?";

		// The PKNO value is bound as its toString text, so 42 becomes "42", and a missing PKNO
		// becomes "".
		String pkno = paramMap.get("PKNO") == null ? "":paramMap.get("PKNO").toString();
		rtnObj.add(pkno);

		// optimistic lock check on the update date/time when framework values are supplied
		if(paramMap.get("_framework") != null && paramMap.get("_framework") instanceof Map
				&& ((Map) paramMap.get("_framework")).size() > 0
				&& metaData.isUpdateDate() && metaData.isUpdateTime()){

			sql += " and UPDATE_DATE = ? and UPDATE_TIME = ?";

			// These casts throw ClassCastException if the framework values are not Strings.
			String date = (String) ((Map)paramMap.get("_framework")).get("UPDATE_DATE");
			String time = (String) ((Map)paramMap.get("_framework")).get("UPDATE_TIME");

			rtnObj.add(date);
			rtnObj.add(time);
		}

		// This removes the leading "and ". For example, "and PKNO = ? and UPDATE_DATE = ?" becomes
		// "PKNO = ? and UPDATE_DATE = ?".
		if(sql.length() > 0) sql = sql.substring(4, sql.length());

		return new Object[]{sql, rtnObj.toArray() };
	}

	/**
	 * Accepts an Object[] or a List under "PKNO". Any other single value, such as a lone Long,
	 * yields an empty array, the same result as a missing key.
	 */
	private static Object[] getPknos(Map<String,Object> paramMap){
		List<Object> rtnObj=null;

		if(paramMap.get("PKNO") != null){
			if(paramMap.get("PKNO") instanceof Object[]){
				rtnObj = Arrays.asList( (Object[])paramMap.get("PKNO") );
			}else if(paramMap.get("PKNO") instanceof List){
				rtnObj = (List)paramMap.get("PKNO");
			}else{
				rtnObj = new ArrayList<Object>();
			}
		}else{
			rtnObj = new ArrayList<Object>();
		}

		return rtnObj.toArray();
	}

	/**
	 * Returns {SET fragment, values}. Both are built in one pass over the map, so they line up
	 * whatever order the HashMap gives. For example, {NAME="a", _criteria={...}} gives "NAME = ?"
	 * with ["a"].
	 */
	private static Object[] getUpdateData(Map<String,Object> paramMap){

		List<Object> rtnObj = new ArrayList<Object>();

		String sql = "";

		for(Map.Entry<String, Object> e : paramMap.entrySet()){
			// Nested maps such as "_criteria" and "_framework", and the "_"-named schema values,
			// are skipped so that only plain column values become SET assignments.
			if(e.getValue() instanceof Map || e.getKey().startsWith("_")) continue;

			sql += ", " + e.getKey() + " = ?";
			rtnObj.add(e.getValue());
		}

		// Strips the leading ", " that the first assignment added.
		if(sql.length() > 0) sql = sql.substring(2, sql.length());

		return new Object[]{sql, rtnObj.toArray() };
	}

	private static Object[] getUpdateDataWithOutPkno(Map<String,Object> paramMap){

		List<Object> rtnObj = new ArrayList<Object>();

		String sql = "";

		for(Map.Entry<String, Object> e : paramMap.entrySet()){

			// Same as getUpdateData, but PKNO is also skipped in any letter case.
			if(e.getValue() instanceof Map || e.getKey().startsWith("_") || "PKNO".equalsIgnoreCase(e.getKey()) ) continue;

			sql += ", " + e.getKey() + " = ?";
			rtnObj.add(e.getValue());
		}

		if(sql.length() > 0) sql = sql.substring(2, sql.length());

		return new Object[]{sql, rtnObj.toArray(new Object[0]) };
	}

	/**
	 * Returns {WHERE fragment, values}. Each criteria entry adds "KEY = ?", so {NAME="a", AGE=3}
	 * gives "NAME = ? and AGE = ? ". With no primary keys or no criteria, the fragment is "", and
	 * genSelectByAny then omits WHERE.
	 */
	public static Object[] getAnyWhereDataFromCriteria(TableMetaData metaData ,Map<String,Object> paramMap){
		List<Object> objList = new ArrayList<Object>();
		String sql = "";

		if((metaData.getPks() != null && metaData.getPks().length > 0) && paramMap.get("_criteria")!=null){
			Map<?, ?> _criteriaMap = (Map<?, ?>)paramMap.get("_criteria");
			for(Map.Entry<?, ?> e : _criteriaMap.entrySet()){
				if("PKNO".equalsIgnoreCase(e.getKey().toString())) continue;

				sql += "and " + e.getKey() + " = ? ";
				objList.add(e.getValue());
			}
		}

		// Removes the first "and " so the fragment starts with a condition.
		if(sql.length() > 0) sql = sql.substring(4, sql.length());

		return new Object[]{sql, objList.toArray(new Object[0]) };
	}

	/**
	 * Conditions follow the order of getPks. For example, keys [A, B] give "A = ? and B = ? ",
	 * with values read from "_criteria" in that order.
	 */
	public static Object[] getPkWhereDataFromCriteria(TableMetaData metaData ,Map<String,Object> paramMap){
		List<Object> objList = new ArrayList<Object>();

		String sql = "";

		if((metaData.getPks() != null && metaData.getPks().length > 0) && paramMap.get("_criteria")!=null){

			for(String pkName : metaData.getPks()){
				sql += "and " + pkName + " = ? ";
				objList.add(((Map)paramMap.get("_criteria")).get(pkName));
			}
		}

		if(sql.length() > 0) sql = sql.substring(4, sql.length());

		return new Object[]{sql, objList.toArray(new Object[0]) };
	}

	/**
	 * Returns {column list, placeholders, values}. The counter sizes the placeholder list to
	 * exactly the columns kept.
	 */
	private static Object[] genInsertData(Map<String,Object> paramMap){
		List<Object> rtnObj = new ArrayList<Object>();

		String columns="";
		int columnSize = 0;
		for(Map.Entry<String, Object> e : paramMap.entrySet()){
			// Nested maps, the "_"-named schema values and PKNO are skipped. PKNO is either filled
			// from the sequence or left out of the insert.
			if(e.getValue() instanceof Map || e.getKey().startsWith("_")) continue;
			if("PKNO".equalsIgnoreCase(e.getKey())) continue;

			columns += ", " + e.getKey();
			rtnObj.add(e.getValue());
			columnSize++;
		}

		// Drops the leading ", " added before the first column.
		if(columns.length() > 0) columns = columns.substring(2, columns.length());
		String params = genSqlParamStr(columnSize, "?");

		return new Object[]{columns, params, rtnObj.toArray() };
	}

	/**
	 * This always emits "?" regardless of symbol. For example, len 3 gives "?, ?, ?" and len 0
	 * gives "".
	 */
	private static String genSqlParamStr(int len, String symbol){
		String params = "";
		for(int i = 0 ; i < len ; i++){
			params += ", ?";
		}
		if(params.length() > 0) params = params.substring(2, params.length());

		return params;
	}

	/**
	 * The GenerateResult returns the given string and array reference directly, so changes to the
	 * array later would show through getParams.
	 */
	private static GenerateResult createGenerateResult(final String sql, final Object[] params){
		return new GenerateResult(){
			@Override
			public String getSql() {
				return sql;
			}
			@Override
			public Object[] getParams() {
				return params;
			}
		};
	}

	// replaces a "${key}." schema prefix with the matching parameter value
	private static String getTableName(TableMetaData metaData, Map<String,Object> paramMap){
		// A dot at index 0 counts as no prefix. "${_pub_schema}.XYZT001" with _pub_schema="puba"
		// gives prefix "_pub_schema" and the result "puba.XYZT001". Without that key, the raw
		// name, including "${...}", is returned.
		if(metaData.getTableName().indexOf(".") > 0){
			String prefix = metaData.getTableName().substring(0, metaData.getTableName().indexOf("."));
			// The "${" and "}" markers are stripped to leave the parameter key. A plain prefix
			// such as "OWNER" is therefore looked up as key "OWNER" too.
			prefix = prefix.replaceAll("\\$\\{", "").replaceAll("\\}", "");
			
			if(paramMap.containsKey(prefix)){
				return paramMap.get(prefix).toString() + "." + metaData.getTableName().substring(metaData.getTableName().indexOf(".")+1, metaData.getTableName().length());
			}else{
				return metaData.getTableName();
			}
		}else{
			return metaData.getTableName();
		}
	}

	/**
	 * Calls getTableName directly, without the bean lookup, using the "_pub_schema" value "puba".
	 * When the metadata returns the name that was set, the printed result is "puba." followed by
	 * the original table name.
	 */
	public static void main(String[] args) {
		Map dataMap = new HashMap();
		dataMap.put("_pub_schema", "puba");

		XYZT001 t001 = new XYZT001();
		t001.setTableName("${_pub_schema}." + t001.getTableName());
		System.out.println(getTableName(t001, dataMap));
	}
}
