/*
 * Contract for a table's metadata: its name, columns, types and keys, three flags for well-known
 * column names, and an init/clean lifecycle; the constants are the column names those flags
 * detect.
 */
package gov.norvora.framework.core.dao.support;

public interface TableMetaData {
    /*
    * PKNO字段名
    * */
    public static final String DEFAULT_COLUMN_PKNO = "PKNO";

    /*
    * update日期字段名
    * */
    public static final String DEFAULT_COLUMN_UPDATE_DATE = "UPDATE_DATE";

    /*
    * update时间字段名
    * */
    public static final String DEFAULT_COLUMN_UPDATE_TIME = "UPDATE_TIME";

    String getTableName();

    String[] getColumns();

    String[] getColumnTypes();

    String getColumnType(int index);

    String[] getPks();

    boolean isInit();

    boolean isPkno();

    boolean isUpdateDate();

    boolean isUpdateTime();

    void init();

    void clean();
}
