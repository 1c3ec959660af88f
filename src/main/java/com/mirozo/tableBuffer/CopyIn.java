/*
 * Describes the row buffer and settings that CopyInstruction reads to build and send a COPY. Rows
 * come from getRowDatas up to the current index, fields follow getColumnNameArray order and are
 * joined by the delimiter, and nulls are written as the null identifier.
 */
package com.mirozo.tableBuffer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Bulk load of rows into one table through the server's COPY ... FROM STDIN.
 */
public interface CopyIn
{
    public RowData[] getRowDatas();

    /**
     * CopyInstruction sends rows 0 through this index, capped at the array length.
     */
    public int getCurrentRowIndex();

    public void clear();

    public void moveToInsertRow() throws SQLException;

    public void insertRow();

    public void cancelCopy(String errMsg) throws SQLException;

    public void commit() throws SQLException;

    public void copyComplete() throws SQLException;

    public void setTableName(String strTableName);

    public void setSchemaPattern(String strSchemaPattern);

    public String getTableName();

    public String getSchemaPattern();

    public void setBufferSize(int nSize) throws SQLException;

    public int getBufferSize();

    public void setDelimiter(char cDelimiter);

    public char getDelimiter();

    public void setNullIdentifier(String strNullIdentifier);

    public String getNullIdentifier();

    public void setObject(String strColumnName, Object objColumnValue, int nColumnDatatype)
        throws SQLException;

    public boolean isHaveLargeObject();

    /**
     * CopyInstruction casts this to BaseConnection and AbstractJdbc1Connection, so implementations
     * must return such a connection.
     */
    public Connection getConnection();

    public String[] getColumnNameArray() throws SQLException;
}
