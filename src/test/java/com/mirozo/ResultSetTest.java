/*
 * Checks cursor movement on ResultSet, getters by index and by label for each common type, null
 * handling, and that getObject returns the class named by the column metadata.
 */
package com.mirozo;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

public class ResultSetTest extends TestBase
{
    @Test
    public void scrollsOverItsRows() throws SQLException
    {
        // A plain createStatement is scrollable here, since its default type is scroll-insensitive
        // (see StatementTest).
        ResultSet rs = conn.createStatement().executeQuery("select generate_series(1, 4)");
        assertTrue(rs.last());
        assertEquals(4, rs.getRow());
        assertTrue(rs.isLast());
        assertTrue(rs.previous());
        assertEquals(3, rs.getInt(1));
        assertTrue(rs.first());
        assertTrue(rs.isFirst());
        // On four rows, -2 counts back from the end to row 3; relative(-1) then moves to row 2.
        assertTrue(rs.absolute(-2));
        assertEquals(3, rs.getInt(1));
        assertTrue(rs.relative(-1));
        assertEquals(2, rs.getInt(1));
        // Row 5 is past the end of four rows, so absolute returns false.
        assertFalse(rs.absolute(5));
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        rs.afterLast();
        assertFalse(rs.next());
        assertTrue(rs.previous());
        assertEquals(4, rs.getInt(1));
    }

    @Test
    public void readsEachTypeByIndexAndLabel() throws SQLException
    {
        Statement st = conn.createStatement();
        // 'x''y' yields x'y, and the bytea hex literal \x00ff27 yields the bytes 0, 0xFF, 0x27.
        ResultSet rs = st.executeQuery("select 'x''y'::varchar as s, true as b, 7::int2 as sh, 8 as i, 9000000000 as l,"
            + " 1.5::float4 as f, 2.25::float8 as d, 12.50::numeric as n, '\\x00ff27'::bytea as by, date '2024-01-31' as dt,"
            + " time '10:11:12' as tm, timestamp '2024-01-31 10:11:12.123456' as ts,"
            + " timestamptz '2024-01-31 10:11:12.5+05:30' as tz, null::int4 as nul");
        assertTrue(rs.next());
        assertSame(st, rs.getStatement());
        assertEquals("x'y", rs.getString(1));
        assertTrue(rs.getBoolean("b"));
        assertEquals(7, rs.getShort("sh"));
        assertEquals(8, rs.getInt("i"));
        assertEquals(9000000000L, rs.getLong(5));
        assertEquals(1.5f, rs.getFloat("f"), 0);
        assertEquals(2.25, rs.getDouble("d"), 0);
        // BigDecimal equality counts scale, so the value must keep its two decimals, "12.50".
        assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("n"));
        assertArrayEquals(new byte[] {0, (byte)0xff, 0x27}, rs.getBytes("by"));
        assertEquals(Date.valueOf("2024-01-31"), rs.getDate("dt"));
        assertEquals(Time.valueOf("10:11:12"), rs.getTime(11));
        assertEquals(Timestamp.valueOf("2024-01-31 10:11:12.123456"), rs.getTimestamp("ts"));
        // 10:11:12.5 at +05:30 is 04:41:12.5 UTC, and Timestamp.valueOf reads that text in the
        // default zone, so the gap between the two instants equals the default zone's offset.
        assertEquals(Timestamp.valueOf("2024-01-31 04:41:12.5").getTime() - rs.getTimestamp("tz").getTime(),
            java.util.TimeZone.getDefault().getOffset(Timestamp.valueOf("2024-01-31 04:41:12.5").getTime()));
        // A SQL null read as int gives 0, and only wasNull tells it apart.
        assertEquals(0, rs.getInt("nul"));
        assertTrue(rs.wasNull());
        assertNull(rs.getString(14));
        assertFalse(rs.next());
    }

    @Test
    public void getObjectReturnsTheNamedClass() throws SQLException
    {
        // Nine columns of different types, each checked against the class the metadata names for
        // it.
        ResultSet rs = conn.createStatement().executeQuery("select 1::int4, 2::int8, 1.5::numeric, true, 'a'::varchar,"
            + " 1.5::float8, date '2024-01-01', timestamp '2024-01-01 00:00:00', '\\x01'::bytea");
        assertTrue(rs.next());
        for (int i = 1; i <= 9; i++)
        {
            assertEquals(rs.getMetaData().getColumnClassName(i), rs.getObject(i).getClass().getName());
        }
    }
}
