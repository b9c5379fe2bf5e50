/*
 * Result holder for a row list and total count, whose setters return the interface type for
 * chaining.
 */
package gov.norvora.framework.core.dao;

import java.util.List;

public interface DaQueryResule {
	List<?> getDataList();
	DaQueryResule setDataList(List<?> dataList);

	int getTotalCount();
	DaQueryResule setTotalCount(int totalCount);
}
