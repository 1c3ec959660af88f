package com.mirozo.tableBuffer;

import com.mirozo.core.BaseConnection;
import com.mirozo.core.QueryExecutor;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.util.KSQLException;

import java.sql.SQLException;

/**
 * Sends the rows buffered in a CopyIn to the server with the COPY protocol.
 */
public class CopyInstruction
{
    private CopyIn copyIn;
    private boolean isBeginCopy = false;

    public CopyInstruction(CopyIn copyIn)
    {
        this.copyIn = copyIn;
    }

    /**
     * True while this loader's COPY is open; any other query on the connection finishes it.
     */
    public boolean getIsBeginCopy()
    {
        return isBeginCopy && getExecutor().isCopying();
    }

    /**
     * Sends the buffered rows, starting a COPY when none is open. The COPY is finished when isDone
     * is set.
     */
    public void CopyData(boolean isDone) throws SQLException
    {
        RowData[] rows = copyIn.getRowDatas();
        // moveToInsertRow commits a full buffer with the row index one past its end
        int count = rows == null ? 0 : Math.min(copyIn.getCurrentRowIndex() + 1, rows.length);
        if (count > 0)
        {
            String[] columns = copyIn.getColumnNameArray();
            if (!getIsBeginCopy())
            {
                beginCopy(columns);
            }
            StringBuffer data = new StringBuffer();
            for (int i = 0; i < count; i++)
            {
                for (int j = 0; j < columns.length; j++)
                {
                    // A null row, or a column the row never set, is written as the null
                    // identifier.
                    Object value = rows[i] == null ? null : rows[i].getColumnValue(columns[j]);
                    if (j > 0)
                        data.append(copyIn.getDelimiter());
                    data.append(value == null ? copyIn.getNullIdentifier() : value.toString());
                }
                data.append('\n');
            }
            // The whole batch is encoded in the connection's encoding and sent in one copyData
            // call.
            getExecutor().copyData(data.toString().getBytes(((BaseConnection)copyIn.getConnection()).getEncoding()));
        }
        if (getIsBeginCopy() && isDone)
        {
            // The flag is cleared before endCopy, so a failing end still leaves this loader with
            // no open COPY.
            isBeginCopy = false;
            getExecutor().endCopy(null, null);
        }
    }

    public void CopyDone() throws SQLException
    {
        CopyData(true);
    }

    /**
     * Aborts an open COPY; the error the server answers with is expected and not thrown.
     */
    public void CopyFail(String errMsg) throws SQLException
    {
        if (!getIsBeginCopy())
            return;
        isBeginCopy = false;
        try
        {
            // A non-null message fails the COPY, while CopyData's null ends it normally. A null
            // errMsg is therefore turned into "".
            getExecutor().endCopy(errMsg == null ? "" : errMsg, null);
        }
        catch (SQLException e)
        {
            // Only the driver's own KSQLException propagates. Any other SQLException from ending
            // the COPY is dropped.
            if (e instanceof KSQLException)
                throw e;
        }
    }

    private void beginCopy(String[] columns) throws SQLException
    {
        StringBuffer sql = new StringBuffer("COPY ");
        String schema = copyIn.getSchemaPattern();
        // A blank schema leaves the table name unqualified.
        if (schema != null && !schema.trim().equals(""))
            sql.append(schema).append('.');
        sql.append(copyIn.getTableName()).append(" (");
        for (int i = 0; i < columns.length; i++)
        {
            if (i > 0)
                sql.append(", ");
            sql.append(columns[i]);
        }
        sql.append(") FROM STDIN DELIMITER ").append(literal(String.valueOf(copyIn.getDelimiter())));
        sql.append(" NULL ").append(literal(copyIn.getNullIdentifier()));

        AbstractJdbc1Connection conn = (AbstractJdbc1Connection)copyIn.getConnection();
        // In manual-commit mode a transaction is opened first if none is open, so commit covers
        // the COPY.
        if (!conn.getAutoCommit() && !conn.getIsBegin())
            conn.execSQL("begin;");
        getExecutor().startCopy(sql.toString());
        // Set only after startCopy returns, so a failed start leaves no COPY marked open.
        isBeginCopy = true;
    }

    private static String literal(String s)
    {
        // Doubles single quotes. A delimiter of ' becomes the literal ''''.
        return "'" + s.replaceAll("'", "''") + "'";
    }

    private QueryExecutor getExecutor()
    {
        return ((BaseConnection)copyIn.getConnection()).getQueryExecutor();
    }
}
