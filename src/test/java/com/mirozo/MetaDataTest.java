/*
 * Checks ResultSetMetaData for a table of mixed column types and the answers DatabaseMetaData
 * gives, including a row-by-row match of getTypeInfo against KBTypeInfo.getAllTypeInfo.
 */
package com.mirozo;

import static org.junit.Assert.*;

import com.mirozo.jdbc1.AbstractJdbc1DatabaseMetaData;
import com.mirozo.util.KBTypeInfo;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

public class MetaDataTest extends TestBase
{
    @Test
    public void describesTheColumnsOfAQuery() throws SQLException
    {
        run("drop table if exists md_t");
        // Column order for the indexes below: 1 id, 2 name, 3 amount, 4 price, 5 y, 6 ds, 7 at, 8
        // big, 9 free, 10 txt.
        run("create table md_t (id int4, name varchar(10), amount numeric(10,2), price money,"
            + " y interval year, ds interval day to second, at timestamp, big int8, free numeric, txt varchar)");
        ResultSet rs = conn.createStatement().executeQuery("select * from md_t");
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(10, md.getColumnCount());
        assertEquals("name", md.getColumnName(2));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals("INTEGER", md.getColumnTypeName(1));
        assertEquals("VARCHAR", md.getColumnTypeName(2));
        // Interval types are named with their field qualifier in upper case, while money (398)
        // keeps its lower-case name.
        assertEquals("INTERVAL YEAR", md.getColumnTypeName(5));
        assertEquals("INTERVAL DAY TO SECOND", md.getColumnTypeName(6));
        assertEquals("money", md.getColumnTypeName(4));
        assertEquals("java.lang.Integer", md.getColumnClassName(1));
        assertEquals("java.sql.Timestamp", md.getColumnClassName(7));
        // 11 fits the widest int4 text, "-2147483648".
        assertEquals(11, md.getColumnDisplaySize(1));
        assertEquals(10, md.getColumnDisplaySize(2));
        assertEquals(13, md.getColumnDisplaySize(3));
        assertEquals(10, md.getPrecision(3));
        assertEquals(2, md.getScale(3));
        // A numeric with no declared precision or scale is reported with the fixed values 38 and
        // 8.
        assertEquals(38, md.getPrecision(9));
        assertEquals(8, md.getScale(9));
        assertEquals(47, md.getColumnDisplaySize(9));
        // A varchar with no length reports the largest int as its display size.
        assertEquals(Integer.MAX_VALUE, md.getColumnDisplaySize(10));
        assertTrue(md.isCurrency(4));
        assertFalse(md.isCurrency(1));
        assertTrue(md.isSigned(1));
        assertFalse(md.isSigned(2));
        assertTrue(md.isSigned(3));
        assertTrue(md.isSigned(8));
        assertFalse(md.isCaseSensitive(1));
        assertTrue(md.isCaseSensitive(2));
        assertFalse(md.isCaseSensitive(9));
        try
        {
            // Only ten columns exist, so index 11 must throw with this exact message.
            md.getColumnName(11);
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("The column index is out of range.", e.getMessage());
        }
        run("drop table md_t");
    }

    @Test
    public void answersDatabaseQuestions() throws SQLException
    {
        DatabaseMetaData dm = conn.getMetaData();
        assertSame(conn, dm.getConnection());
        // Scroll-sensitive results are not offered; StatementTest shows such requests fall back to
        // scroll-insensitive.
        assertFalse(dm.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
        assertTrue(dm.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
        assertTrue(dm.supportsBatchUpdates());
        assertEquals(63, ((AbstractJdbc1DatabaseMetaData)dm).getMaxNameLength());

        // With no filters the UDT listing still has its 7 columns but no rows.
        ResultSet rs = dm.getUDTs(null, null, null, null);
        assertEquals(7, rs.getMetaData().getColumnCount());
        assertFalse(rs.next());

        rs = dm.getTypeInfo();
        // getTypeInfo must list the same entries in the same order as KBTypeInfo.getAllTypeInfo,
        // and no more (457); columns 2, 4, 8 and 18 are DATA_TYPE, LITERAL_PREFIX, CASE_SENSITIVE
        // and NUM_PREC_RADIX.
        assertEquals(18, rs.getMetaData().getColumnCount());
        KBTypeInfo[] all = KBTypeInfo.getAllTypeInfo();
        for (int i = 0; i < all.length; i++)
        {
            assertTrue(rs.next());
            assertEquals(all[i].getTypeName(), rs.getString("TYPE_NAME"));
            assertEquals(all[i].getDataType(), rs.getInt(2));
            assertEquals(all[i].getLiteralPrefix(), rs.getString(4));
            assertEquals(all[i].getCaseSensitive(), rs.getBoolean(8));
            assertEquals(all[i].getNumPrecRadix(), rs.getInt(18));
        }
        assertFalse(rs.next());
    }
}
