/*
 * Holds one loaded page of query rows together with the query that produced it and a total row
 * count supplied by the caller. Page number and size are read back from that query. Instances come
 * from createDBResultList as QueryResultImp objects.
 */
package gov.norvora.framework.core.dao;

import gov.norvora.framework.core.dao.impl.QueryResultImp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DBResultList {
	
	private Long id;
	private List<?> dataList;
	private int totalCount;
	private Query query;

	protected DBResultList(Query query, List<?> dataList, int totalCount){
		this.query 	  = query;
		this.dataList = dataList;
		this.totalCount  = totalCount;
	}

	public static final DBResultList createDBResultList(Query query, List<?> dataList, int totalCount) {
		return new QueryResultImp(query, dataList, totalCount);
	}

	public Long getId() {
		return id;
	}

	public List<?> getDataList() {
		return dataList;
	}

	public Object getFirstByObject() {
		// Throws IndexOutOfBoundsException on an empty list, unlike getFirstByMap.
		return dataList.get(0);
	}

	public Map<?, ?> getFirstByMap() {
		// Returns null for an empty list. The first row must be a Map, or a ClassCastException
		// follows.
		return (dataList.size() > 0) ? (Map<?, ?>) dataList.get(0) : null;
	}

	public int getTotalCount() {
		return totalCount;
	}
	
	public Query getQuery() {
		return query;
	}

	public String getSql() {
		return query.getSql();
	}

	public Map<String, Object> getParamMap() {
		return query.getParamMap();
	}
	
	public int getPageNo() {
		return query.getPageNo();
	}

	public int getPageSize() {
		return query.getPageSize();
	}
	
	/**
	 * totalCount is the caller's total across all pages, not dataList.size(). For example, page 2
	 * of size 10 out of 35 rows gives {totalCount=35, pageNo=2, pageSize=10}.
	 */
	public Map getPageInfo() {
		Map<String,Object> rtn = new HashMap<String,Object>();
		rtn.put("totalCount",this.getTotalCount());
		rtn.put("pageNo",this.getPageNo());
		rtn.put("pageSize",this.getPageSize());
		return rtn;
	}
	
	/**
	 * Empties the shared list in place before dropping it, so any other holder of that list sees
	 * it empty. Afterwards getters that go through query or dataList throw NullPointerException.
	 */
	public void clear() {
		this.id = null;
		this.query = null;
		this.dataList.clear();
		this.dataList = null;
	}
}
