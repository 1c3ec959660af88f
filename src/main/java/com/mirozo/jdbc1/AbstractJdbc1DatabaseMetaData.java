package com.mirozo.jdbc1;

import com.mirozo.Driver;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.util.KBTypeInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Core database metadata: name length, catalog look-ups and the type table.
 */
public abstract class AbstractJdbc1DatabaseMetaData
{
    protected AbstractJdbc1Connection connection;

    // 0 until the server has been asked
    private int maxNameLength = 0;

    public AbstractJdbc1DatabaseMetaData(AbstractJdbc1Connection conn)
    {
        this.connection = conn;
    }

    /**
     * The longest name the server accepts; asked once, then kept.
     */
    public int getMaxNameLength() throws SQLException
    {
        if (maxNameLength == 0)
        {
            Statement stmt = connection.createStatement();
            try
            {
                ResultSet rs = stmt.executeQuery("select current_setting('max_identifier_length')");
                rs.next();
                maxNameLength = Integer.parseInt(rs.getString(1));
            }
            finally
            {
                stmt.close();
            }
        }
        return maxNameLength;
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        throw Driver.notImplemented();
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        throw Driver.notImplemented();
    }

    /**
     * One row per entry of KBTypeInfo, its fields in table order.
     */
    public ResultSet getTypeInfo() throws SQLException
    {
        // 1043 = varchar, 23 = int4, 21 = int2, 16 = bool
        int n = getMaxNameLength();
        Field f[] =
            {
            new Field(connection, "TYPE_NAME", 1043, n),
            new Field(connection, "DATA_TYPE", 23, 4),
            new Field(connection, "PRECISION", 23, 4),
            new Field(connection, "LITERAL_PREFIX", 1043, n),
            new Field(connection, "LITERAL_SUFFIX", 1043, n),
            new Field(connection, "CREATE_PARAMS", 1043, n),
            new Field(connection, "NULLABLE", 21, 2),
            new Field(connection, "CASE_SENSITIVE", 16, 1),
            new Field(connection, "SEARCHABLE", 21, 2),
            new Field(connection, "UNSIGNED_ATTRIBUTE", 16, 1),
            new Field(connection, "FIXED_PREC_SCALE", 16, 1),
            new Field(connection, "AUTO_INCREMENT", 16, 1),
            new Field(connection, "LOCAL_TYPE_NAME", 1043, n),
            new Field(connection, "MINIMUM_SCALE", 21, 2),
            new Field(connection, "MAXIMUM_SCALE", 21, 2),
            new Field(connection, "SQL_DATA_TYPE", 23, 4),
            new Field(connection, "SQL_DATETIME_SUB", 23, 4),
            new Field(connection, "NUM_PREC_RADIX", 23, 4)
        };

        Vector v = new Vector();
        KBTypeInfo[] types = KBTypeInfo.getAllTypeInfo();
        for (int i = 0; i < types.length; i++)
        {
            KBTypeInfo t = types[i];
            byte[][] tuple =
                {
                text(t.getTypeName()),
                text(String.valueOf(t.getDataType())),
                text(String.valueOf(t.getPrecision())),
                text(t.getLiteralPrefix()),
                text(t.getLiteralSuffix()),
                text(t.getCreateParams()),
                text(String.valueOf(t.getNullable())),
                text(t.getCaseSensitive() ? "t" : "f"),
                text(String.valueOf(t.getSearchable())),
                text(t.getUnsignedAttribute() ? "t" : "f"),
                text(t.getFixedPrecScale() ? "t" : "f"),
                text(t.getAutoIncrement() ? "t" : "f"),
                text(t.getLocalTypeName()),
                text(String.valueOf(t.getMinimumScale())),
                text(String.valueOf(t.getMaximumScale())),
                text(String.valueOf(t.getSqlDataType())),
                text(String.valueOf(t.getSqlDatatimeSub())),
                text(String.valueOf(t.getNumPrecRadix()))
            };
            v.addElement(tuple);
        }
        return ((BaseStatement)connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
    }

    // A value as the server would send it in a row; null stays null.
    private byte[] text(String s)
    {
        return s == null ? null : s.getBytes(connection.getEncoding());
    }
}
