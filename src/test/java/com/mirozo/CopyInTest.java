/*
 * Exercises CopyInImpl, which takes rows built by a moveToInsertRow, setObject, insertRow cycle,
 * holds them in a buffer and loads them into a table, with copyComplete ending the load. Each test
 * makes a fresh table through copyIn, loads rows, then reads them back with plain SQL on the same
 * TestBase connection. The cases cover escaping and nulls, oid columns fed from Blob and Clob
 * values, buffer flushing, commit and cancel, and the calls that must be refused.
 */
package com.mirozo;

import static org.junit.Assert.*;

import com.mirozo.tableBuffer.CopyInImpl;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

public class CopyInTest extends TestBase
{
    /**
     * Drops and recreates the table so each test starts empty, then sets schema pattern and table
     * name before any row is begun; the errors test shows moveToInsertRow is refused when these
     * are not in place.
     */
    private CopyInImpl copyIn(String table, String columns) throws SQLException
    {
        run("drop table if exists " + table);
        run("create table " + table + " (" + columns + ")");
        CopyInImpl copy = new CopyInImpl(conn);
        copy.setSchemaPattern("public");
        copy.setTableName(table);
        return copy;
    }

    /**
     * Sets only the id column, so callers that check ids alone can add rows in one call.
     */
    private void row(CopyInImpl copy, int id) throws SQLException
    {
        copy.moveToInsertRow();
        copy.setObject("id", new Integer(id), Types.INTEGER);
        copy.insertRow();
    }

    /**
     * string_agg gives the ids in ascending order joined by commas, for example "1,2,3"; on an
     * empty table it yields SQL NULL, so this returns null, which the cancel and error tests rely
     * on.
     */
    private String ids(String table) throws SQLException
    {
        ResultSet rs = conn.createStatement().executeQuery("select string_agg(id::text, ',' order by id) from " + table);
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void rowsOfScalarTypesAndNulls() throws SQLException
    {
        CopyInImpl copy = copyIn("copy_t1", "id int4, name varchar(20), amount numeric(10,2), day date");
        copy.moveToInsertRow();
        copy.setObject("id", new Integer(1), Types.INTEGER);
        // Tab and backslash must pass through the copy stream without splitting the row or being
        // altered; the assertion below reads the same string back.
        copy.setObject("name", "a\tb\\c", Types.VARCHAR);
        copy.setObject("amount", new BigDecimal("12.34"), Types.NUMERIC);
        copy.setObject("day", Date.valueOf("2024-02-29"), Types.DATE);
        copy.insertRow();
        copy.moveToInsertRow();
        copy.setObject("id", new Integer(2), Types.INTEGER);
        // Only id and name are set for this row, and the checks below expect amount and day to
        // arrive as NULL as well, so unset columns count as nulls.
        copy.setObject("name", null, Types.VARCHAR);
        copy.insertRow();
        // Rows are queried only after this call, which ends the copy.
        copy.copyComplete();

        ResultSet rs = conn.createStatement().executeQuery("select id, name, amount, day from copy_t1 order by id");
        assertTrue(rs.next());
        assertEquals("a\tb\\c", rs.getString(2));
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(3));
        assertEquals(Date.valueOf("2024-02-29"), rs.getDate(4));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertNull(rs.getString(2));
        assertNull(rs.getBigDecimal(3));
        assertNull(rs.getDate(4));
        assertFalse(rs.next());
    }

    @Test
    public void blobAndClobGoToOidColumns() throws Exception
    {
        // Includes a zero byte and 0xFF so the round trip covers both ends of the byte range.
        byte[] bytes = {0, 1, (byte)0xFF, 'x'};
        CopyInImpl copy = copyIn("copy_t2", "id int4, b oid, c oid");
        copy.moveToInsertRow();
        copy.setObject("id", new Integer(1), Types.INTEGER);
        // A Blob bound to an oid column is expected to become a large object whose bytes can be
        // read back through getBlob.
        copy.setObject("b", new SerialBlob(bytes), Types.BLOB);
        copy.setObject("c", new SerialClob("clob text".toCharArray()), Types.CLOB);
        copy.insertRow();
        copy.copyComplete();

        ResultSet rs = conn.createStatement().executeQuery("select b, c from copy_t2");
        assertTrue(rs.next());
        assertArrayEquals(bytes, rs.getBlob(1).getBytes(1, bytes.length));
        // getSubString is 1-based and 9 is the length of "clob text".
        assertEquals("clob text", rs.getClob(2).getSubString(1, 9));
    }

    @Test
    public void otherQueriesFinishAnOpenCopy() throws Exception
    {
        CopyInImpl copy = copyIn("copy_t7", "id int4, b oid");
        // With room for two rows, rows 1 and 2 fill the buffer before the blob rows arrive.
        copy.setBufferSize(2);
        row(copy, 1);
        row(copy, 2);
        // Rows 3 and 4 each carry a blob, so large-object work happens on the same connection
        // between buffered rows; the assertions expect every row around them to arrive intact.
        for (int i = 3; i <= 4; i++)
        {
            copy.moveToInsertRow();
            copy.setObject("id", new Integer(i), Types.INTEGER);
            copy.setObject("b", new SerialBlob(new byte[] {(byte)i}), Types.BLOB);
            copy.insertRow();
        }
        // Commits can be called in the middle of a load; after the second one ids sees rows 1 to
        // 5, and the copy stays usable for row 6.
        copy.commit();
        row(copy, 5);
        copy.commit();
        assertEquals("1,2,3,4,5", ids("copy_t7"));
        row(copy, 6);
        copy.copyComplete();
        assertEquals("1,2,3,4,5,6", ids("copy_t7"));
        ResultSet rs = conn.createStatement().executeQuery("select b from copy_t7 where id in (3, 4) order by id");
        // Rows come back ordered by id, so i starts at 3 and matches the single byte stored with
        // each row.
        for (int i = 3; rs.next(); i++)
            assertArrayEquals(new byte[] {(byte)i}, rs.getBlob(1).getBytes(1, 1));
    }

    @Test
    public void bytesGoAsBareHex() throws SQLException
    {
        CopyInImpl copy = copyIn("copy_t3", "id int4, hex text");
        copy.moveToInsertRow();
        copy.setObject("id", new Integer(1), Types.INTEGER);
        copy.setObject("hex", new byte[] {1, (byte)0xAB, 0x7F}, Types.VARBINARY);
        copy.insertRow();
        copy.copyComplete();
        ResultSet rs = conn.createStatement().executeQuery("select hex from copy_t3");
        assertTrue(rs.next());
        // Each byte becomes two upper-case hex digits with no prefix: 0x01 gives "01", 0xAB gives
        // "AB", 0x7F gives "7F".
        assertEquals("01AB7F", rs.getString(1));
    }

    @Test
    public void fullBufferFlushesByItself() throws SQLException
    {
        CopyInImpl copy = copyIn("copy_t4", "id int4");
        copy.setBufferSize(2);
        for (int i = 1; i <= 5; i++)
            row(copy, i);
        // After five rows with room for two, the row index is expected to be back at 0, so the
        // buffer empties itself without a commit call.
        assertEquals(0, copy.getCurrentRowIndex());
        copy.copyComplete();
        assertEquals("1,2,3,4,5", ids("copy_t4"));
    }

    @Test
    public void cancelUndoesRowsSinceCopyBegan() throws SQLException
    {
        CopyInImpl copy = copyIn("copy_t5", "id int4");
        row(copy, 1);
        copy.commit();
        row(copy, 2);
        copy.commit();
        // Rows 1 and 2 were each committed, yet after the cancel the table is empty, so cancelling
        // undoes everything since the copy began, not just since the last commit.
        copy.cancelCopy("stop");
        assertNull(ids("copy_t5"));
        // The same object can start loading again after a cancel.
        row(copy, 3);
        copy.copyComplete();
        assertEquals("3", ids("copy_t5"));
    }

    @Test
    public void errors() throws SQLException
    {
        // A connection that is already closed must be refused by the constructor.
        Connection closed = connect();
        closed.close();
        try
        {
            new CopyInImpl(closed);
            fail();
        }
        catch (SQLException e)
        {
        }
        // No schema pattern is set and copy_t6 has not been created in this test, so starting a
        // row must throw.
        CopyInImpl copy = new CopyInImpl(conn);
        copy.setTableName("copy_t6");
        try
        {
            copy.moveToInsertRow();
            fail();
        }
        catch (SQLException e)
        {
        }
        copy = copyIn("copy_t6", "id int4");
        try
        {
            // setObject before moveToInsertRow must throw.
            copy.setObject("id", new Integer(1), Types.INTEGER);
            fail();
        }
        catch (SQLException e)
        {
        }
        try
        {
            copy.setBufferSize(-1);
            fail();
        }
        catch (SQLException e)
        {
        }
        copy.moveToInsertRow();
        // A non-numeric string for an int column is accepted on the client side; the server
        // reports it as SQLSTATE 22P02 (invalid text representation), either at commit or at
        // copyComplete, so both calls share one try.
        copy.setObject("id", "x", Types.VARCHAR);
        copy.insertRow();
        try
        {
            copy.commit();
            copy.copyComplete();
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("22P02", e.getSQLState());
        }
        // The rejected row leaves nothing behind in the table.
        assertNull(ids("copy_t6"));
    }
}
