/*
 * Exercises callable statements and metadata against a table and routines created before each test
 * with quoted upper-case names. It covers column and procedure-column lookups, parameter metadata
 * parsed from DML, calling a function and an OUT-parameter procedure, rejected registrations, and
 * column metadata for CREATE VIEW before execution.
 */
package com.mirozo;

import static org.junit.Assert.*;

import com.mirozo.util.KSQLException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CallableTest extends TestBase
{
    @Before
    public void create() throws SQLException
    {
        run("drop table if exists \"T1\"");
        run("create table \"T1\" (\"ID\" int4 not null, \"NAME\" varchar(20), \"AMT\" numeric(10,2))");
        run("create or replace function \"CT_ADD\"(a int4, b int4) returns int4 language sql as 'select a * 10 + b'");
        run("drop procedure if exists \"CT_P\"");
        // The procedure has one IN, one INOUT and seven OUT parameters of assorted types, the last
        // one always null.
        run("create procedure \"CT_P\"(in a int4, out b int4, inout c numeric, out s varchar, out ok boolean,"
            + " out d date, out t time, out ts timestamp, out n int4) language plpgsql as $$ begin b := a * 2;"
            + " c := c + 0.5; s := 'x' || a; ok := true; d := date '2024-02-29'; t := time '12:34:56';"
            + " ts := timestamp '2024-02-29 12:34:56.5'; n := null; end $$");
    }

    @After
    public void drop() throws SQLException
    {
        run("drop table \"T1\"");
        run("drop function \"CT_ADD\"");
        run("drop procedure \"CT_P\"");
    }

    @Test
    public void looksUpColumnsAndProcedureColumns() throws SQLException
    {
        DatabaseMetaData dm = conn.getMetaData();
        ResultSet rs = dm.getColumns(null, null, "T1", null);
        // 18 is the column count of the JDBC getColumns result: 4 is the column name, 5 the SQL
        // type, 6 the type name, 7 the size, 9 the decimal digits, 11 the nullability and 17 the
        // ordinal position.
        assertEquals(18, rs.getMetaData().getColumnCount());
        assertTrue(rs.next());
        assertEquals("ID", rs.getString(4));
        assertEquals(Types.INTEGER, rs.getInt(5));
        assertEquals("INTEGER", rs.getString(6));
        assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt(11));
        assertEquals(1, rs.getInt(17));
        assertTrue(rs.next());
        assertEquals("VARCHAR", rs.getString(6));
        assertEquals(20, rs.getInt(7));
        assertEquals(DatabaseMetaData.columnNullable, rs.getInt(11));
        assertTrue(rs.next());
        assertEquals(Types.NUMERIC, rs.getInt(5));
        assertEquals(10, rs.getInt(7));
        assertEquals(2, rs.getInt(9));
        assertEquals(3, rs.getInt(17));
        assertFalse(rs.next());

        rs = dm.getProcedureColumns(null, null, "CT_ADD", null);
        // getProcedureColumns has 13 columns: 4 is the name, 5 the column kind, 6 the SQL type and
        // 7 the type name. A function lists its return value first, then a and b.
        assertEquals(13, rs.getMetaData().getColumnCount());
        assertTrue(rs.next());
        assertEquals(DatabaseMetaData.procedureColumnReturn, rs.getInt(5));
        assertEquals("INTEGER", rs.getString(7));
        assertTrue(rs.next());
        assertEquals("a", rs.getString(4));
        assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt(5));
        assertEquals(Types.INTEGER, rs.getInt(6));
        assertTrue(rs.next());
        assertFalse(rs.next());

        rs = dm.getProcedureColumns(null, "public", "CT_P", "%");
        // JDBC kind codes: 1 is IN, 2 INOUT and 4 OUT, matching the procedure's parameters in
        // declaration order.
        int[] modes = {1, 4, 2, 4, 4, 4, 4, 4, 4};
        String[] types = {"INTEGER", "INTEGER", "NUMERIC", "VARCHAR", "BOOLEAN", "DATE", "TIME", "TIMESTAMP", "INTEGER"};
        for (int i = 0; i < modes.length; i++)
        {
            assertTrue(rs.next());
            assertEquals(modes[i], rs.getInt(5));
            assertEquals(types[i], rs.getString(7));
        }
        assertFalse(rs.next());
    }

    @Test
    public void describesPreparedParametersFromTheTable() throws SQLException
    {
        // The statements cover quoted and unquoted names, extra whitespace, cast parameters, a
        // column alias, select-list parameters, INSERT ... SELECT and DELETE.
        String[] sqls = {"insert into \"T1\" values (?::int4, ?)", "\n insert into T1 (ID, \"NAME\") values ( ?::int4, ? )",
            "update T1 set NAME = ? where ID = ?", "select * from T1 where \"NAME\" = ?",
            "select NAME fromx, ?\nfrom\tT1 where NAME like ? and ID = 1 and NAME = ?",
            "insert into T1 select * from T1 where ID = ?", "delete from T1 where ID = ?"};
        // One space-separated entry per parameter, giving the column it should take its type from,
        // or - where no type is expected, as for casts, select-list values and the last two
        // statements.
        String[] columns = {"- NAME", "- NAME", "NAME ID", "NAME", "- - NAME", "-", "-"};
        for (int i = 0; i < sqls.length; i++)
        {
            ParameterMetaData pm = conn.prepareStatement(sqls[i]).getParameterMetaData();
            String[] cols = columns[i].split(" ");
            assertEquals(cols.length, pm.getParameterCount());
            for (int j = 1; j <= pm.getParameterCount(); j++)
            {
                assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(j));
                if (cols[j - 1].equals("-"))
                {
                    assertNull(pm.getParameterTypeName(j));
                    continue;
                }
                boolean id = cols[j - 1].equals("ID");
                assertEquals(id ? Types.INTEGER : Types.VARCHAR, pm.getParameterType(j));
                assertEquals(id ? "INTEGER" : "VARCHAR", pm.getParameterTypeName(j));
                // ID is int4 with precision 10 and NOT NULL; NAME is varchar(20) and nullable.
                assertEquals(id ? 10 : 20, pm.getPrecision(j));
                assertEquals(0, pm.getScale(j));
                assertEquals(id ? ParameterMetaData.parameterNoNulls : ParameterMetaData.parameterNullable, pm.isNullable(j));
                assertEquals(id ? "java.lang.Integer" : "java.lang.String", pm.getParameterClassName(j));
            }
        }
    }

    @Test
    public void callsAFunction() throws SQLException
    {
        CallableStatement cs = conn.prepareCall("{? = call \"CT_ADD\"(?, ?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 4);
        cs.setInt(3, 2);
        // 4 * 10 + 2 gives 42, and the test expects 0 from executeUpdate on a call.
        assertEquals(0, cs.executeUpdate());
        assertEquals(42, cs.getInt(1));
        assertFalse(cs.wasNull());
        ParameterMetaData pm = cs.getParameterMetaData();
        assertEquals(3, pm.getParameterCount());
        // The return placeholder reports procedureColumnReturn, a DatabaseMetaData constant,
        // rather than a ParameterMetaData mode.
        assertEquals(DatabaseMetaData.procedureColumnReturn, pm.getParameterMode(1));
        assertEquals(ParameterMetaData.parameterModeIn, pm.getParameterMode(3));
        assertEquals("INTEGER", pm.getParameterTypeName(2));

        // Braces with spaces, upper-case CALL, a schema-qualified name and a literal argument are
        // all accepted. 3 * 10 + 7 gives 37, read both from the result set and from the out
        // parameter.
        cs = conn.prepareCall(" { ? = CALL \"public\".\"CT_ADD\"(?, 7) } ");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 3);
        ResultSet rs = cs.executeQuery();
        assertTrue(rs.next());
        assertEquals(37, rs.getInt(1));
        assertEquals(new Integer(37), cs.getObject(1));
    }

    @Test
    public void callsAProcedureWithOutValues() throws SQLException
    {
        CallableStatement cs = conn.prepareCall("{call \"CT_P\"(?, ?, ?, ?, ?, ?, ?, ?, ?)}");
        cs.setInt(1, 5);
        // Parameter 3 is INOUT, so it gets an input value and is also registered for output below.
        cs.setBigDecimal(3, new BigDecimal("2"));
        int[] types = {Types.INTEGER, Types.NUMERIC, Types.VARCHAR, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.INTEGER};
        for (int i = 0; i < types.length; i++)
            cs.registerOutParameter(i + 2, types[i]);
        cs.executeUpdate();
        assertEquals(10, cs.getInt(2));
        assertEquals(10L, cs.getLong(2));
        // c starts at 2 and the procedure adds 0.5; a is 5, so b is 10 and s is x5.
        assertEquals(new BigDecimal("2.5"), cs.getBigDecimal(3));
        assertEquals(2.5, cs.getDouble(3), 0);
        assertEquals("x5", cs.getString(4));
        assertTrue(cs.getBoolean(5));
        Calendar cal = Calendar.getInstance();
        assertEquals(Date.valueOf("2024-02-29"), cs.getDate(6, cal));
        assertEquals(Time.valueOf("12:34:56"), cs.getTime(7, cal));
        assertEquals(Timestamp.valueOf("2024-02-29 12:34:56.5"), cs.getTimestamp(8, cal));
        assertEquals(Date.valueOf("2024-02-29"), cs.getObject(6));
        // n comes back as SQL NULL: getObject and getTimestamp give null, getInt gives 0 and
        // wasNull is true.
        assertNull(cs.getObject(9));
        assertTrue(cs.wasNull());
        assertNull(cs.getTimestamp(9, cal));
        assertEquals(0, cs.getInt(9));
    }

    @Test
    public void rejectsBadOutRegistrations() throws SQLException
    {
        // Each case gives the SQL, the index registered as DATE and the expected message key
        // suffix. The cases are a plain query, a return slot without braces, DATE on the INTEGER
        // out slot 2, and index 10 of nine.
        String[][] cases = {{"select * from \"T1\" where \"ID\" = ?", "1", "procasfunc"},
            {"? = call \"CT_ADD\"(?, ?)", "1", "noinout"},
            {"call \"CT_P\"(?, ?, ?, ?, ?, ?, ?, ?, ?)", "2", "typeerror"},
            {"{call \"CT_P\"(?, ?, ?, ?, ?, ?, ?, ?, ?)}", "10", "parindex"}};
        for (int i = 0; i < cases.length; i++)
        {
            try
            {
                conn.prepareCall(cases[i][0]).registerOutParameter(Integer.parseInt(cases[i][1]), Types.DATE);
                fail(cases[i][2]);
            }
            catch (SQLException e)
            {
                // Compares against the bundle text, so the test holds whatever the message wording
                // is.
                assertEquals(KSQLException.getMessage("kingbase.call." + cases[i][2], null), e.getMessage());
            }
        }
    }

    @Test
    public void describesAViewBeforeItRuns() throws SQLException
    {
        // Preparing CREATE VIEW yields the metadata of its SELECT before anything runs; unquoted
        // ID and NAME resolve to the table's upper-case columns.
        ResultSetMetaData md = conn.prepareStatement("CREATE VIEW V AS SELECT ID, NAME FROM T1").getMetaData();
        assertEquals(2, md.getColumnCount());
        assertEquals("ID", md.getColumnName(1));
        assertEquals("NAME", md.getColumnName(2));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        md = conn.prepareStatement("CREATE VIEW V AS SELECT * FROM T1").getMetaData();
        assertEquals(3, md.getColumnCount());
        assertEquals("AMT", md.getColumnName(3));
        // numeric maps to java.math.BigDecimal.
        assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
    }
}
