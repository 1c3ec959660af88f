/*
 * Checks Statement and PreparedStatement execution: update counts and result flags, SQLSTATE on
 * server errors, batch counts and how a failing batch reports them, and how result-set settings
 * treat constants they cannot accept.
 */
package com.mirozo;

import static org.junit.Assert.*;

import com.mirozo.jdbc2.KBatchUpdateException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Test;

public class StatementTest extends TestBase
{
    @Before
    public void table() throws SQLException
    {
        run("drop table if exists st_t");
        // The primary key on id lets the batch test trigger a duplicate-key failure.
        run("create table st_t (id int4 primary key, name varchar(20))");
    }

    @Test
    public void executeQueryUpdateAndCounts() throws SQLException
    {
        Statement st = conn.createStatement();
        assertEquals(2, st.executeUpdate("insert into st_t values (1, 'a'), (2, 'b')"));
        // For an update, execute returns false, gives the count and no result set; for a query
        // (693) it returns true with count -1.
        assertFalse(st.execute("update st_t set name = 'c'"));
        assertEquals(2, st.getUpdateCount());
        assertNull(st.getResultSet());
        assertTrue(st.execute("select id from st_t order by id"));
        assertEquals(-1, st.getUpdateCount());
        ResultSet rs = st.getResultSet();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
    }

    @Test
    public void serverErrorCarriesSQLState() throws SQLException
    {
        try
        {
            conn.createStatement().executeQuery("select * from no_such_table");
            fail();
        }
        catch (SQLException e)
        {
            // 42P01 is undefined table; the next query shows the connection is still usable after
            // the error.
            assertEquals("42P01", e.getSQLState());
        }
        assertTrue(conn.createStatement().executeQuery("select 1").next());
    }

    @Test
    public void batchesCountEachEntryAndStopAtFailure() throws SQLException
    {
        Statement st = conn.createStatement();
        st.addBatch("insert into st_t values (1, 'a')");
        st.addBatch("update st_t set name = 'b'");
        // The update touches the single row just inserted, so both entries count 1.
        assertArrayEquals(new int[] {1, 1}, st.executeBatch());
        // The invalid entry is discarded by clearBatch, so the next run returns an empty array.
        st.addBatch("x");
        st.clearBatch();
        assertEquals(0, st.executeBatch().length);

        PreparedStatement ps = conn.prepareStatement("insert into st_t values (?, ?)");
        // The third entry repeats id 1, already inserted above, so it fails on the key; counts
        // come back only for the two entries before it, and the cause carries 23505 (unique
        // violation).
        int[] ids = {2, 3, 1, 4};
        for (int i = 0; i < ids.length; i++)
        {
            ps.setInt(1, ids[i]);
            ps.setString(2, "n");
            ps.addBatch();
        }
        try
        {
            ps.executeBatch();
            fail();
        }
        catch (KBatchUpdateException e)
        {
            assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
            assertEquals("23505", e.getNextException().getSQLState());
        }
    }

    @Test
    public void settingsRejectBadConstants() throws SQLException
    {
        Statement st = conn.createStatement();
        // The default statement type is scroll-insensitive.
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, st.getResultSetType());
        st.setFetchDirection(ResultSet.FETCH_REVERSE);
        assertEquals(ResultSet.FETCH_REVERSE, st.getFetchDirection());
        st.setFetchSize(10);
        assertEquals(10, st.getFetchSize());
        st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        // A scroll-sensitive request falls back to scroll-insensitive, while the updatable
        // concurrency is kept.
        assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, st.getResultSetType());
        assertEquals(ResultSet.CONCUR_UPDATABLE, st.getResultSetConcurrency());
        try
        {
            // 12345 is not a concurrency constant, so the call throws with this exact message.
            conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, 12345);
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("Illegal constant value.", e.getMessage());
        }
        try
        {
            st.setFetchSize(-1);
            fail();
        }
        catch (SQLException e)
        {
        }
    }
}
