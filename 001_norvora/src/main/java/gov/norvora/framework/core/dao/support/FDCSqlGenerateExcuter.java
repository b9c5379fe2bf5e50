/*
 * Chooses which of two SqlGenerate delegates produces SQL for an id. Ids containing "domain" after
 * the first character try the MyBatis delegate first and fall back to the table-metadata delegate.
 * All other ids go to the MyBatis delegate only.
 */
package gov.norvora.framework.core.dao.support;

import gov.norvora.framework.core.log.LoggerUtil;
import gov.norvora.library.exception.LTSDataAccessException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FDCSqlGenerateExcuter implements SqlGenerate {

	private SqlGenerate myBatisSqlGenerate = null;

	private SqlGenerate tableMetaDataSqlGenerate = null;

	public SqlGenerate getMyBatisSqlGenerate() {
		return myBatisSqlGenerate;
	}

	public void setMyBatisSqlGenerate(SqlGenerate myBatisSqlGenerate) {
		this.myBatisSqlGenerate = myBatisSqlGenerate;
	}

	public SqlGenerate getTableMetaDataSqlGenerate() {
		return tableMetaDataSqlGenerate;
	}

	public void setTableMetaDataSqlGenerate(
			SqlGenerate tableMetaDataSqlGenerate) {
		this.tableMetaDataSqlGenerate = tableMetaDataSqlGenerate;
	}

	@Override
	public GenerateResult generate(String sql, Map<String, Object> paramMap) {
		// The test is > 0, so an id that starts with "domain" at position 0 takes the else branch.
		if (sql.indexOf("domain") > 0) {
			GenerateResult generateResult = null;
			try {
				generateResult = this.myBatisSqlGenerate.generate(sql, paramMap);
			} catch (Exception e) {
				// ignored, falls back to the table metadata generator below
			}

			// A null result or empty SQL from the MyBatis delegate both trigger the fallback.
			if (generateResult == null
					|| StringUtils.isEmpty(generateResult.getSql())) {
				try {
					generateResult = this.tableMetaDataSqlGenerate.generate(
							sql, paramMap);
				} catch (Exception e) {
					LoggerUtil.error(this.getClass(), e);
				}
			}

			if (generateResult == null
					|| StringUtils.isEmpty(generateResult.getSql())) {
				// Reached when both delegates failed or gave empty SQL; the id is passed as the
				// message argument.
				throw new LTSDataAccessException("FRAMEWORK", "LTSD998", null,
						new String[] { sql });
			}

			return generateResult;

		} else {
			// Exceptions from this delegate propagate unchanged.
			return this.myBatisSqlGenerate.generate(sql, paramMap);
		}
		
	}

	@Override
	public void close() {
		// After close, generate finds both delegates null.
		this.myBatisSqlGenerate = null;
		this.tableMetaDataSqlGenerate = null;

	}

}
