package gov.norvora.framework.core.dao.support;

/**
 * The data source name and schema name bound to the current thread; RoutingDataSource routes by
 * the data source name.
 */
public class DataSourceContextHolder {

	/**
	 * Values live per thread, so a pooled thread keeps them into its next task until
	 * resetDefaultDataSource clears both holders.
	 */
	private static final ThreadLocal<String> targetDataSourceHolder = new ThreadLocal<String>();

	private static final ThreadLocal<String> schemaNameHolder = new ThreadLocal<String>();

	public static void setTargetDataSource(String dataSourceName) {
		targetDataSourceHolder.set(dataSourceName);
	}

	public static String getTargetDataSource() {
		return targetDataSourceHolder.get();
	}

	/**
	 * Unbinds the thread's data source and schema, so the routing falls back to its default.
	 */
	public static void resetDefaultDataSource() {
		targetDataSourceHolder.remove();
		schemaNameHolder.remove();
	}

	public static void setSchemaName(String schemaName) {
		schemaNameHolder.set(schemaName);
	}

	public static String getSchemaName() {
		return schemaNameHolder.get();
	}
}
