/*
 * Holds one table's name, column names, column types and primary-key names, filled in through the
 * setters, plus three flags derived from the columns. After the setters, init() scans the column
 * list, ignoring case, for the PKNO, UPDATE_DATE and UPDATE_TIME names from TableMetaData and
 * marks the object initialized. clean() drops the name and arrays but leaves the flags and init
 * state as they were.
 */
package gov.norvora.framework.core.dao.support;

import java.util.Arrays;

abstract public class AbstractTableMetaData implements TableMetaData {

    @Override
    public String toString(){
        return "("+ this.hashCode() + ")" + tableName + ", columns : " + Arrays.toString(this.columns);
    }

    /**
     * 表名称
     */
    private String tableName;

    /**
     * 表字段
     */
    private String[] columns;

    /**
     * 表字段对应类型
     */
    private String[] columnTypes;

    /**
     * 表主键名称
     */
    private String[] pks;

    /*
    * 初始化状态
    * */
    private boolean init;

    /*
    * 是否有PKNO字段
    * */
    private boolean pkno;

    /*
    * 是否有UPDATE_DATE字段
    * */
    private boolean updateDate;

    /*
    * 是否有UPDATE_TIME字段
    * */
    private boolean updateTime;

    public String getTableName() {
        return tableName;
    }

    public String[] getColumns() {
        return columns;
    }

    public String[] getColumnTypes() {
        return columnTypes;
    }

    /**
     * Indexes the stored array directly, so it throws NullPointerException before setColumnTypes
     * is called and ArrayIndexOutOfBoundsException for an index outside the array.
     */
    public String getColumnType(int index) {
        return columnTypes[index];
    }

    public String[] getPks() {
        return pks;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isPkno() {
        return pkno;
    }

    public boolean isUpdateDate() {
        return updateDate;
    }

    public boolean isUpdateTime() {
        return updateTime;
    }

    public void setTableName(String tableName){
        this.tableName = tableName;
    }

    public void setColumns(String[] columns){
        this.columns = columns;
    }

    public void setColumnTypes(String[] types){
        this.columnTypes = types;
    }

    public void setPks(String[] pks){
        this.pks = pks;
    }

    @Override
    public void init() {
        // With no columns set, all three flags stay false, but init still becomes true.
        if(null != this.columns) {
            for (String column : columns) {
                // Matching ignores case, so a column named "pkno" or "Pkno" sets the flag, and the
                // three checks are independent of each other.
                if (DEFAULT_COLUMN_PKNO.equalsIgnoreCase(column)) {
                    pkno = true;
                }
                if (DEFAULT_COLUMN_UPDATE_DATE.equalsIgnoreCase(column)) {
                    updateDate = true;
                }
                if (DEFAULT_COLUMN_UPDATE_TIME.equalsIgnoreCase(column)) {
                    updateTime = true;
                }
            }
        }
        init = true;
    }

    @Override
    public void clean(){
        // The flags are only ever set to true, never back to false, so they survive both clean()
        // and a later init() on new columns.
        this.tableName = null;
        this.columns = null;
        this.columnTypes = null;
        this.pks = null;
    }
}
