/*
 * Collects rows read from an exchange XML file as parameterized SQL, then writes them to the
 * database in one pass. onProcessRow is called per row and, by mode, turns it into an insert (I),
 * an update (U) or an update-then-insert pair (A), appended to commandList. onProcessAfter then
 * runs the queued statements on one connection from the dao and commits. commandList is shared
 * between the two calls, so rows are queued before onProcessAfter runs, and both calls take the
 * same mode; any other mode throws a RuntimeException in either method.
 */
package gov.norvora.library.util;

import gov.norvora.library.exception.LTSDefineException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lts.global.core.dao.LTSDao;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class ExchangeXmlImportCallBack {

	private LTSDao dao;
	private List<DbDto[]> commandList = new ArrayList<DbDto[]>(0);
	
	
	public ExchangeXmlImportCallBack(LTSDao dao) {
		this.dao = dao;
	}
	
	public void onProcessBefore(File xmlFile){
		System.out.println(" process xmlFile... ");
	}

	public void onProcessRow(String schemaName, String tableName, String mode, ExchangeXml.RowInfo rowInfo){
		
		if("I".equals(mode)){
			commandList.add(new DbDto[]{
					genInsertSql(schemaName, tableName, mode, rowInfo)
			});
		} else if("U".equals(mode)){
			commandList.add(new DbDto[]{
					genUpdateSql(schemaName, tableName, mode, rowInfo)
			});
		} else if("A".equals(mode)){
			// Order matters: onProcessAfter runs index 0 first and uses index 1 only when that
			// update touched no row.
			commandList.add(new DbDto[]{
					genUpdateSql(schemaName, tableName, mode, rowInfo),
					genInsertSql(schemaName, tableName, mode, rowInfo)
			});
		} else {
			throw new RuntimeException("not support!! mode["+mode+"]");
		}
		
	}

	public void onProcessAfter(String schemaName, String tableName, String mode){
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			
			conn = this.dao.getConnection();
			
			if("I".equals(mode) || "U".equals(mode)){
				PreparedStatement pstmt = null;
				
				// stmt holds each open statement, so the finally block closes it on an error
				stmt = pstmt = conn.prepareStatement(commandList.get(0)[0].getMainSql());
				for (DbDto[] dbDtos : commandList) {
					System.out.println(dbDtos[0].getMainSql());
					System.out.println(Arrays.asList(dbDtos[0].getParams()));
					
					// JDBC parameter indexes start at 1; null values are bound with an explicit
					// NVARCHAR type via setNull.
					int index = 1;
					for (Object obj : dbDtos[0].getParams()) {
						if(obj == null){
							pstmt.setNull(index, java.sql.Types.NVARCHAR);
						} else {
							pstmt.setObject(index, obj);
						}
						index++;
					}
					
					pstmt.addBatch();
				}
				
				int[] rtn = pstmt.executeBatch();
				pstmt.close();
				pstmt = null;
				
				System.out.println(" execute result size : "+rtn.length);
				
				conn.commit();
				
			} else if("A".equals(mode)){
				PreparedStatement pstmt = null;
				
				// Mode A runs row by row, and the update count decides whether the insert follows.
				// Example: a row with key column ID = 7 and NAME = x first runs the update with
				// params [7, x, 7]; if no row has ID 7 the count is 0 and the insert runs with
				// params [7, x].
				for (DbDto[] dbDtos : commandList) {
					
					System.out.println(dbDtos[0].getMainSql());
					System.out.println(Arrays.asList(dbDtos[0].getParams()));
					
					stmt = pstmt = conn.prepareStatement(dbDtos[0].getMainSql());
					int index = 1;
					for (Object obj : dbDtos[0].getParams()) {
						if(obj == null){
							pstmt.setNull(index, java.sql.Types.NVARCHAR);
						} else {
							pstmt.setObject(index, obj);
						}
						index++;
					}
					
					int updateCount = pstmt.executeUpdate();
					
					System.out.println(" execute update result : "+updateCount);
					
					pstmt.close();
					pstmt = null;
					
					if(updateCount == 0){
						System.out.println(dbDtos[1].getMainSql());
						System.out.println(Arrays.asList(dbDtos[1].getParams()));
						
						stmt = pstmt = conn.prepareStatement(dbDtos[1].getMainSql());
						int index2 = 1;
						for (Object obj : dbDtos[1].getParams()) {
							if(obj == null){
								pstmt.setNull(index2, java.sql.Types.NVARCHAR);
							} else {
								pstmt.setObject(index2, obj);
							}
							index2++;
						}
						
						int insertCount = pstmt.executeUpdate();
						
						System.out.println(" execute insert result : "+insertCount);
						
						pstmt.close();
						pstmt = null;
					}
					
				}

				// A single commit covers every update and insert of the loop.
				conn.commit();
			} else {
				throw new RuntimeException("not support!! mode["+mode+"]");
			}
			
		} catch (Exception e) {
			// the rows written here are rolled back, unless a running transaction owns the connection
			try {
				if (conn != null && !conn.getAutoCommit() && !DataSourceUtils.isConnectionTransactional(conn, this.dao.getDataSource())) {
					conn.rollback();
				}
			} catch (SQLException e2) {
				e2.printStackTrace();
			}
			// Every failure, including the RuntimeException for an unknown mode, leaves as
			// LTSDefineException.
			throw new LTSDefineException(e);
		} finally {
			if( rs != null ) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// On success stmt still points at the last statement, already closed above; closing a
			// closed JDBC statement again has no effect.
			if( stmt != null ) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// releaseConnection rather than close, so a connection bound to a Spring-managed
			// transaction stays open for it.
			DataSourceUtils.releaseConnection(conn, this.dao.getDataSource());
		}
		
	}

	//SQL IF 구성
	protected DbDto genInsertSql(String schemaName, String tableName, String mode, ExchangeXml.RowInfo rowInfo){
		
		// One placeholder and one parameter per column, in column order: a null value stays null,
		// a blank one (empty or whitespace only) becomes an empty string, any other passes as is.
		// For columns A and B the text is "insert into s.t ( A, B ) values( ? , ?  ) ".
		StringBuffer sb = new StringBuffer();
		
		sb.append("insert into ");
		sb.append(schemaName).append('.').append(tableName);
		
		sb.append(" ( ");
		for(int i=0; i < rowInfo.size(); i++){
			if(i > 0){
				sb.append(", ");
			}
			sb.append(rowInfo.get(i).getColumnName());
		}
		sb.append(" ) values( ");
		
		Object[] params = new Object[rowInfo.size()];
		
		for(int i=0; i < rowInfo.size(); i++){
			if(i > 0){
				sb.append(", ");
			}
			sb.append("? ");
			
			if(rowInfo.get(i).isNullValue()){
				params[i] = null;
			} else if(StringUtils.isBlank(rowInfo.get(i).getColumnValue())){
				params[i] = "";
			} else {
				params[i] = rowInfo.get(i).getColumnValue();
			}
		}
		
		sb.append(" ) ");
		
		DbDto dto = new DbDto();
		dto.setMainSql(sb.toString());
		dto.setParams(params);
		
		return dto;
	}
	
	protected DbDto genUpdateSql(String schemaName, String tableName, String mode, ExchangeXml.RowInfo rowInfo){
		
	
		// Parameters follow placeholder order: first one per column for the set list, then one per
		// key column for the where clause, so each key column appears twice; values map as in
		// genInsertSql.
		List<Object> params = new ArrayList<Object>();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("update ");
		sb.append(schemaName).append('.').append(tableName);
		
		sb.append(" set ");
		for(int i=0; i < rowInfo.size(); i++){
			if(i > 0){
				sb.append(", ");
			}
			
			sb.append(rowInfo.get(i).getColumnName()).append(" = ? ");
			if(rowInfo.get(i).isNullValue()){
				params.add(null);
			} else if(StringUtils.isBlank(rowInfo.get(i).getColumnValue())){
				params.add("");
			} else {
				params.add(rowInfo.get(i).getColumnValue());
			}
		}
		
		sb.append(" where ");
		
		int condCount = 0;
		// Only columns flagged by isPk form the where clause, joined with and.
		for(int i=0; i < rowInfo.size(); i++){
			if(rowInfo.get(i).isPk()){
				if(condCount > 0){
					sb.append(" and ");
				}
				sb.append(rowInfo.get(i).getColumnName()).append(" = ? ");
				if(rowInfo.get(i).isNullValue()){
					params.add(null);
				} else if(StringUtils.isBlank(rowInfo.get(i).getColumnValue())){
					params.add("");
				} else {
					params.add(rowInfo.get(i).getColumnValue());
				}
				condCount++;
			}
		}
		
		DbDto dto = new DbDto();
		dto.setMainSql(sb.toString());
		dto.setParams(params.toArray(new Object[0]));
		
		return dto;
	}	
	
	/**
	 * Holds one SQL text and its parameters in placeholder order.
	 */
	public static class DbDto {
		private String mainSql;
		private Object[] params;
		public String getMainSql() {
			return mainSql;
		}
		public void setMainSql(String mainSql) {
			this.mainSql = mainSql;
		}
		public Object[] getParams() {
			return params;
		}
		public void setParams(Object[] params) {
			this.params = params;
		}
	}
	
}
