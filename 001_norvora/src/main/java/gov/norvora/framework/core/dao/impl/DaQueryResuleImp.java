package gov.norvora.framework.core.dao.impl;

import gov.norvora.framework.core.dao.DaQueryResule;

import java.util.List;

/**
 * The rows of one query (or one page of it) and the total row count of the whole query.
 */
public class DaQueryResuleImp implements DaQueryResule {

	/**
	 * Null until setDataList is called.
	 */
	private List<?> dataList;

	/**
	 * In a paged query this is the count of the whole query, not the size of dataList.
	 */
	private int totalCount;

	@Override
	public List<?> getDataList() {
		return dataList;
	}

	@Override
	public DaQueryResule setDataList(List<?> dataList) {
		// Returns this so a result can be built in one chain.
		this.dataList = dataList;
		return this;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public DaQueryResule setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}
}
