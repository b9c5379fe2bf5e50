/*
 * Routes each connection request to the DataSource whose key DataSourceContextHolder currently
 * holds; AbstractRoutingDataSource looks that key up among its configured targets.
 */
package gov.norvora.framework.core.dao.support;

import gov.norvora.framework.core.log.LoggerUtil;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class RoutingDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		
		LoggerUtil.debug(this.getClass(), " ### determineCurrentLookupKey : target DataSource : " + DataSourceContextHolder.getTargetDataSource() + " ### ");
		return DataSourceContextHolder.getTargetDataSource();
	}

	
}
