/*
 * Serializable DBResultList that adds nothing beyond passing the query, its data rows and the
 * total count to the parent constructor.
 */
package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.DBResultList;
import gov.norvora.framework.core.dao.Query;

import java.io.Serializable;
import java.util.List;

public class QueryResultImp extends DBResultList implements Serializable {

	private final static long serialVersionUID = -8784560759103006582L;
	
	public QueryResultImp(Query q, List<?> dataList, int totalCount) {
		super(q, dataList, totalCount);
	}
}
