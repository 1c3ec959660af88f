/*
 * Binds every common JDBC type through PreparedStatement, stores it, and reads it back to compare.
 * It also covers values that look like SQL syntax, calendar-aware date and time setters, an Array
 * parameter and a typed null.
 */
package com.mirozo;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class PreparedStatementTest extends TestBase
{
    @Test
    public void bindsEachTypeAndReadsItBack() throws SQLException
    {
        run("drop table if exists ps_t");
        // The 14 columns follow the order of the setters below.
        run("create table ps_t (s varchar(20), b bool, sh int2, i int4, l int8, f float4, d float8, n numeric(10,2),"
            + " by bytea, dt date, tm time, ts timestamp, o text, nul int4)");
        PreparedStatement ps = conn.prepareStatement("insert into ps_t values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // The embedded quote has to be escaped when the value is sent.
        ps.setString(1, "it's");
        ps.setBoolean(2, true);
        ps.setShort(3, (short)3);
        ps.setInt(4, 4);
        ps.setLong(5, 5000000000L);
        ps.setFloat(6, 1.5f);
        ps.setDouble(7, 2.5);
        ps.setBigDecimal(8, new BigDecimal("12.34"));
        // Includes a zero byte, a quote byte (0x27) and 0xFF.
        ps.setBytes(9, new byte[] {0, 0x27, (byte)0xff});
        ps.setDate(10, Date.valueOf("2024-02-29"));
        ps.setTime(11, Time.valueOf("23:59:58"));
        ps.setTimestamp(12, Timestamp.valueOf("2024-02-29 23:59:58.25"));
        // A question mark and a quote inside a value must not be taken as a placeholder or end the
        // literal.
        ps.setObject(13, "o?'");
        ps.setNull(14, Types.INTEGER);
        assertEquals(1, ps.executeUpdate());
        // After clearing, all 14 parameters are unset, so executing must throw.
        ps.clearParameters();
        try
        {
            ps.executeUpdate();
            fail();
        }
        catch (SQLException e)
        {
        }

        ps = conn.prepareStatement("select * from ps_t where i = ? and s = ?");
        ps.setObject(1, new Integer(4));
        ps.setString(2, "it's");
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertTrue(rs.getBoolean(2));
        assertEquals(3, rs.getShort(3));
        assertEquals(5000000000L, rs.getLong(5));
        assertEquals(1.5f, rs.getFloat(6), 0);
        assertEquals(2.5, rs.getDouble(7), 0);
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(8));
        assertArrayEquals(new byte[] {0, 0x27, (byte)0xff}, rs.getBytes(9));
        assertEquals(Date.valueOf("2024-02-29"), rs.getDate(10));
        assertEquals(Time.valueOf("23:59:58"), rs.getTime(11));
        assertEquals(Timestamp.valueOf("2024-02-29 23:59:58.25"), rs.getTimestamp(12));
        assertEquals("o?'", rs.getString(13));
        assertNull(rs.getObject(14));
        // The negative value follows a minus sign; pasted as plain text it would form "--", which
        // starts an SQL comment, so the expected 15 shows the value is kept apart.
        ps = conn.prepareStatement("select 10-?");
        ps.setInt(1, -5);
        rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals(15, rs.getInt(1));
        run("drop table ps_t");
    }

    @Test
    public void calendarFormsArrayAndTypedNull() throws SQLException
    {
        run("drop table if exists psc_t");
        run("create table psc_t (dt date, tm time, tz timestamptz, a int4[], nul varchar(5))");
        PreparedStatement ps = conn.prepareStatement("insert into psc_t values (?, ?, ?, ?, ?)");
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        Timestamp ts = Timestamp.valueOf("2024-03-01 12:00:00");
        // Date and time set with a calendar for another zone are expected to read back with no
        // calendar as the same values, while the timestamptz must keep the same instant (565).
        ps.setDate(1, Date.valueOf("2024-03-01"), cal);
        ps.setTime(2, Time.valueOf("08:30:00"), cal);
        ps.setTimestamp(3, ts, cal);
        // Every call on the proxy returns the literal "{1,2}"; the test expects the driver to take
        // the array text from it, and a[2], 1-based in SQL, then reads 2.
        ps.setArray(4, (Array)Proxy.newProxyInstance(Array.class.getClassLoader(), new Class[] {Array.class}, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method m, Object[] args)
            {
                return "{1,2}";
            }
        }));
        // A typed null given with its type name must store SQL NULL.
        ps.setNull(5, Types.VARCHAR, "varchar");
        ps.executeUpdate();
        ResultSet rs = conn.createStatement().executeQuery("select dt, tm, tz, a[2], nul from psc_t");
        assertTrue(rs.next());
        assertEquals(Date.valueOf("2024-03-01"), rs.getDate(1));
        assertEquals(Time.valueOf("08:30:00"), rs.getTime(2));
        assertEquals(ts.getTime(), rs.getTimestamp(3).getTime());
        assertEquals(2, rs.getInt(4));
        assertNull(rs.getString(5));
        ps = conn.prepareStatement("select ?::timestamptz");
        ts = Timestamp.valueOf("2024-07-01 12:00:00");
        // A second zone for the same check: the instant read back must equal the Timestamp's own
        // milliseconds.
        ps.setTimestamp(1, ts, Calendar.getInstance(TimeZone.getTimeZone("America/New_York")));
        rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals(ts.getTime(), rs.getTimestamp(1).getTime());
        run("drop table psc_t");
    }
}
