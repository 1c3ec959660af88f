package com.mirozo;

import static org.junit.Assert.assertEquals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

public class CacheTest extends TestBase
{
    @Before
    public void table() throws SQLException
    {
        run("drop table if exists cache_t");
        run("create table cache_t (id int4, name varchar(10))");
        run("insert into cache_t values (1, 'old'), (2, 'old')");
    }

    private String name(String sql, int id) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
    }

    private String first(String sql) throws SQLException
    {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void fixedHintKeepsTheFirstRowsPerBinds() throws SQLException
    {
        String sql = "select /*CACHE 0*/ name from cache_t where id = ?";
        assertEquals("old", name(sql, 1));
        run("update cache_t set name = 'new'");
        // The update changed both rows, but id 1 was already cached and still reads old, while id
        // 2 is read for the first time now.
        assertEquals("old", name(sql, 1));
        assertEquals("new", name(sql, 2));
        // Without the hint the same row reads new, showing the update did reach the table.
        assertEquals("new", first("select name from cache_t where id = 1"));
    }

    @Test
    public void timedHintExpires() throws Exception
    {
        String sql = "select /*CACHE 1*/ name from cache_t order by id";
        assertEquals("old", first(sql));
        run("update cache_t set name = 'new'");
        assertEquals("old", first(sql));
        // The test expects the hint-1 entry to be gone after 2.1 seconds.
        Thread.sleep(2100);
        assertEquals("new", first(sql));
    }

    @Test
    public void eachReadGetsItsOwnCopy() throws SQLException
    {
        String sql = "select /*CACHE 0*/ id, name from cache_t order by id";
        ResultSet a = conn.createStatement().executeQuery(sql);
        ResultSet b = conn.createStatement().executeQuery(sql);
        for (int i = 1; i <= 2; i++)
        {
            a.next();
            b.next();
            assertEquals(i, a.getInt(1));
            assertEquals(i, b.getInt(1));
        }
    }

    @Test
    public void capacityDropsTheOldestBinds() throws SQLException
    {
        // coalesce over max always returns one row, so ids 3 to 51, which match nothing, still
        // each add an entry.
        String sql = "select /*CACHE 0*/ coalesce(max(name), 'none') from cache_t where id = ?";
        for (int id = 1; id <= 51; id++)
            name(sql, id);
        run("update cache_t set name = 'new'");
        // After 51 distinct binds only the first, id 1, was evicted, so id 2 still reads old and
        // id 1 is fetched anew.
        assertEquals("old", name(sql, 2));
        assertEquals("new", name(sql, 1));
    }
}
