package lts.xyz.core.domain;

import gov.norvora.framework.core.dao.support.AbstractTableMetaData;

/**
 * Metadata of the sample table XYZT001: a code table keyed by CODE, with the framework columns
 * PKNO (from the sequence SE_XYZ_PKNO), UPDATE_DATE and UPDATE_TIME.
 */
public class XYZT001 extends AbstractTableMetaData {

	public XYZT001() {
		setTableName("XYZT001");
		setColumns(new String[] { "PKNO", "CODE", "NAME", "AMOUNT", "UPDATE_DATE", "UPDATE_TIME" });
		// Types match the columns by position.
		setColumnTypes(new String[] { "NUMBER", "VARCHAR2", "VARCHAR2", "NUMBER", "VARCHAR2", "VARCHAR2" });
		setPks(new String[] { "CODE" });
		// init is called last, after the columns, types and keys are set.
		init();
	}
}
