package com.mirozo;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class ConnectionTest extends TestBase
{
    @Test
    public void connectsAndCloses() throws SQLException
    {
        assertFalse(conn.isClosed());
        conn.close();
        assertTrue(conn.isClosed());
        conn = connect();
    }

    @Test
    public void missingDatabaseCarriesServerMessage()
    {
        String url = System.getProperty("mirozo.url", "jdbc:mirozo://localhost:5432/test");
        try
        {
            DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "no_such_db", System.getProperty("mirozo.user", "postgres"), "");
            fail();
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("no_such_db") >= 0);
            assertEquals("3D000", e.getSQLState());
        }
    }

    @Test
    public void rollbackDropsRowsAndCommitShowsThemToOthers() throws SQLException
    {
        run("drop table if exists tx_t");
        run("create table tx_t (id int4)");
        conn.setAutoCommit(false);
        run("insert into tx_t values (1)");
        conn.rollback();
        run("insert into tx_t values (2)");
        Connection other = connect();
        ResultSet rs = other.createStatement().executeQuery("select count(*) from tx_t");
        rs.next();
        assertEquals(0, rs.getInt(1));
        conn.commit();
        rs = other.createStatement().executeQuery("select id from tx_t");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertFalse(rs.next());
        other.close();
        conn.setAutoCommit(true);
        run("drop table tx_t");
    }

    @Test
    public void cancelStopsRunningQuery() throws Exception
    {
        final Statement st = conn.createStatement();
        Thread canceller = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(500);
                    st.cancel();
                }
                catch (Exception e)
                {
                }
            }
        };
        canceller.start();
        long start = System.currentTimeMillis();
        try
        {
            st.executeQuery("select pg_sleep(30)");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("57014", e.getSQLState());
        }
        assertTrue(System.currentTimeMillis() - start < 10000);
        canceller.join();
    }
}
