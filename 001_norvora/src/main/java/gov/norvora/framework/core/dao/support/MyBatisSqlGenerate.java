/*
 * Reads the statement from the factory's configuration and has MyBatis build its bound SQL for the
 * given map. It then walks the parameter mappings in placeholder order, so the Nth value matches
 * the Nth "?". The SQL and the values are captured once and served by a small anonymous result.
 */
package gov.norvora.framework.core.dao.support;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Gives the SQL of a MyBatis mapped statement and its bind values in order, as MyBatis itself
 * would bind them (values that dynamic SQL adds, such as foreach items, included). An unknown id
 * fails with IllegalArgumentException.
 */
public class MyBatisSqlGenerate implements SqlGenerate {

	private SqlSessionFactory sqlSessionFactory;

	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		this.sqlSessionFactory = sqlSessionFactory;
	}

	@Override
	public GenerateResult generate(String sqlId, Map<String, Object> params) {
		Configuration configuration = sqlSessionFactory.getConfiguration();
		MappedStatement statement = configuration.getMappedStatement(sqlId);
		// Dynamic parts such as if and foreach are resolved here against params.
		BoundSql boundSql = statement.getBoundSql(params);
		List<Object> values = new ArrayList<Object>();
		// With null params, every value that is not an additional parameter is null.
		MetaObject metaObject = (params == null) ? null : configuration.newMetaObject(params);
		for (ParameterMapping mapping : boundSql.getParameterMappings()) {
			// OUT parameters have no input value and take no slot.
			if (mapping.getMode() == ParameterMode.OUT) {
				continue;
			}
			String name = mapping.getProperty();
			// Values that dynamic SQL creates, such as foreach items, live only in the bound SQL,
			// so they are looked up there first.
			if (boundSql.hasAdditionalParameter(name)) {
				values.add(boundSql.getAdditionalParameter(name));
			} else {
				// MetaObject resolves nested paths such as "a.b" inside the map.
				values.add(metaObject == null ? null : metaObject.getValue(name));
			}
		}
		final String sql = boundSql.getSql();
		final Object[] bind = values.toArray();
		return new GenerateResult() {
			@Override
			public String getSql() {
				return sql;
			}

			@Override
			public Object[] getParams() {
				return bind;
			}
		};
	}

	@Override
	public void close() {
		// After close, generate fails with NullPointerException.
		this.sqlSessionFactory = null;
	}
}
