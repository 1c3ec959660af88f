/*
 * Builds JDBC metadata result sets on the client side. Catalog queries over pg_catalog, filtered
 * by LIKE patterns, are rewritten row by row so that their type columns come from KBTypeInfo and
 * each column's typmod; the type table is built entirely from KBTypeInfo. Rows are raw byte arrays
 * in the server's text form, and each result is wrapped by createResultSet on a fresh statement
 * from the connection. The server's identifier length limit is fetched once and reused as the size
 * of the name columns.
 */
package com.mirozo.jdbc1;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.util.KBTypeInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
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
        // 0 marks "not yet fetched"; the statement is closed even when the query or the parse
        // fails.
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

    /**
     * One row per column of the matching tables, in table order; names match as the catalog holds
     * them.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        // The first 18 columns are the JDBC ones; DATA_TYPE, TYPE_NAME, COLUMN_SIZE and
        // DECIMAL_DIGITS hold placeholders that catalogRows replaces using the type oid, typmod
        // and type name selected after them. The relkinds take tables, views, materialized views,
        // foreign and partitioned tables; attnum > 0 leaves out system columns.
        return catalogRows("select null::text as \"TABLE_CAT\", n.nspname as \"TABLE_SCHEM\", c.relname as \"TABLE_NAME\","
            + " a.attname as \"COLUMN_NAME\", 0 as \"DATA_TYPE\", '' as \"TYPE_NAME\", 0 as \"COLUMN_SIZE\","
            + " null::int4 as \"BUFFER_LENGTH\", 0 as \"DECIMAL_DIGITS\", 10 as \"NUM_PREC_RADIX\","
            + " case when a.attnotnull then 0 else 1 end as \"NULLABLE\", col_description(c.oid, a.attnum) as \"REMARKS\","
            + " pg_get_expr(d.adbin, d.adrelid) as \"COLUMN_DEF\", null::int4 as \"SQL_DATA_TYPE\","
            + " null::int4 as \"SQL_DATETIME_SUB\", null::int4 as \"CHAR_OCTET_LENGTH\", a.attnum::int4 as \"ORDINAL_POSITION\","
            + " case when a.attnotnull then 'NO' else 'YES' end as \"IS_NULLABLE\", a.atttypid, a.atttypmod, t.typname"
            + " from pg_catalog.pg_class c join pg_catalog.pg_namespace n on n.oid = c.relnamespace"
            + " join pg_catalog.pg_attribute a on a.attrelid = c.oid join pg_catalog.pg_type t on t.oid = a.atttypid"
            + " left join pg_catalog.pg_attrdef d on d.adrelid = c.oid and d.adnum = a.attnum"
            + " where c.relkind in ('r', 'v', 'm', 'f', 'p') and a.attnum > 0 and not a.attisdropped"
            + " and n.nspname like ? and c.relname like ? and a.attname like ?"
            + " order by n.nspname, c.relname, a.attnum",
            schemaPattern, tableNamePattern, columnNamePattern, 18, 4, 6, 8);
    }

    /**
     * For a function a row for its return value, then one row per argument with its mode.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        // The lateral subquery yields a returnValue row (mode 5, pos 0, so it sorts first) only
        // for a function with a non-void return type, then one row per argument from unnest with
        // ordinality, with pos counting from 1. Modes map o to 4 (out), b to 2 (in/out), t to 3
        // (result column) and anything else, including no modes at all, to 1 (in); a missing name
        // becomes an empty string. The -1 typmod means none, and p.oid in the sort keeps overloads
        // apart.
        return catalogRows("select null::text as \"PROCEDURE_CAT\", n.nspname as \"PROCEDURE_SCHEM\","
            + " p.proname as \"PROCEDURE_NAME\", a.name as \"COLUMN_NAME\", a.mode::int2 as \"COLUMN_TYPE\","
            + " 0 as \"DATA_TYPE\", '' as \"TYPE_NAME\", 0 as \"PRECISION\", null::int4 as \"LENGTH\", 0::int2 as \"SCALE\","
            + " 10::int2 as \"RADIX\", 1::int2 as \"NULLABLE\", null::text as \"REMARKS\", a.type, -1, t.typname"
            + " from pg_catalog.pg_proc p join pg_catalog.pg_namespace n on n.oid = p.pronamespace,"
            + " lateral (select 'returnValue' as name, 5 as mode, p.prorettype as type, 0::int8 as pos"
            + " where p.prokind = 'f' and p.prorettype <> 'pg_catalog.void'::pg_catalog.regtype"
            + " union all select coalesce(x.name, ''), case x.mode when 'o' then 4 when 'b' then 2 when 't' then 3 else 1 end,"
            + " x.type, x.pos from unnest(coalesce(p.proallargtypes, p.proargtypes::oid[]), p.proargmodes, p.proargnames)"
            + " with ordinality as x(type, mode, name, pos)) a"
            + " join pg_catalog.pg_type t on t.oid = a.type"
            + " where n.nspname like ? and p.proname like ? and a.name like ?"
            + " order by n.nspname, p.proname, p.oid, a.pos",
            schemaPattern, procedureNamePattern, columnNamePattern, 13, 5, 7, 9);
    }

    /**
     * Runs a catalog query over three name patterns (null matches all) and answers its first count
     * columns, with the SQL type, type name, size and scale (at the given places) filled from
     * KBTypeInfo by the type oid, typmod and name the query gives last.
     */
    private ResultSet catalogRows(String sql, String schema, String name, String column, int count, int dataType, int size, int scale) throws SQLException
    {
        PreparedStatement ps = connection.prepareStatement(sql);
        // Null patterns become '%', which LIKE matches to any name.
        ps.setString(1, schema == null ? "%" : schema);
        ps.setString(2, name == null ? "%" : name);
        ps.setString(3, column == null ? "%" : column);
        AbstractJdbc1ResultSet rs = (AbstractJdbc1ResultSet)ps.executeQuery();
        Vector v = new Vector();
        while (rs.next())
        {
            // Positions count + 1 to count + 3 are the trailing oid, typmod and type name columns,
            // read by 1-based index.
            int oid = rs.getInt(count + 1);
            int mod = rs.getInt(count + 2);
            int sqlType = KBTypeInfo.getSQLDataType(oid);
            int precision = 0;
            int digits = 0;
            KBTypeInfo[] types = KBTypeInfo.getAllTypeInfo();
            // The size defaults to that of the first KBTypeInfo entry with the same oid, or else
            // 0.
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].getTypeOid() == oid)
                {
                    precision = types[i].getPrecision();
                    break;
                }
            }
            // char and varchar keep their length in the typmod, numeric its precision and scale
            if ((oid == 1042 || oid == 1043) && mod > 4)
                precision = mod - 4;
            else if (oid == 1700 && mod > 4)
            {
                // numeric(8,2) has typmod (8 << 16 | 2) + 4 = 524294, giving precision 8 and scale
                // 2; varchar(20) has typmod 24, giving 20. A typmod of 4 or less, such as -1,
                // leaves the defaults.
                precision = (mod - 4) >> 16;
                digits = (mod - 4) & 0xFFFF;
            }
            byte[][] tuple = new byte[count][];
            // thisRow holds the current row's raw bytes; copying the first count keeps the
            // server's values for all the other columns and drops the three trailing ones.
            System.arraycopy(rs.thisRow, 0, tuple, 0, count);
            // Same mapping as Field.getSQLType: Integer.MAX_VALUE is reported as Types.OTHER.
            tuple[dataType] = text(String.valueOf(sqlType == Integer.MAX_VALUE ? Types.OTHER : sqlType));
            tuple[dataType + 1] = text(KBTypeInfo.getDatabaseTypeName(oid, mod, connection, rs.getString(count + 3)));
            tuple[size] = text(String.valueOf(precision));
            tuple[scale] = text(String.valueOf(digits));
            v.addElement(tuple);
        }
        Field[] f = new Field[count];
        // Only the first count column descriptions are kept, matching the shortened rows; ps is
        // closed only after the rows are copied, since closing it closes rs.
        System.arraycopy(rs.fields, 0, f, 0, count);
        ps.close();
        // The rows are wrapped as a finished result with status OK and count 1.
        return ((BaseStatement)connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
    }

    /**
     * One row per entry of KBTypeInfo, its fields in table order.
     */
    public ResultSet getTypeInfo() throws SQLException
    {
        // 1043 = varchar, 23 = int4, 21 = int2, 16 = bool
        int n = getMaxNameLength();
        // Name columns are sized by the server's identifier limit, which costs one query on first
        // use.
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
            // Booleans are written as t or f, the text form the server uses, so this table reads
            // back like a server result.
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
