/*
 * Base class for the driver tests: it opens a fresh connection before each test and closes it
 * after. connect reads URL, user and password from system properties with defaults, and tests also
 * call it for extra connections that they close themselves.
 */
package com.mirozo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;

/**
 * Opens a connection to the stand-in server from -Dmirozo.url, -Dmirozo.user and -Dmirozo.password.
 */
public abstract class TestBase
{
    /**
     * Replaced before every test by open, and shared by the helpers of each subclass.
     */
    protected Connection conn;

    public static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty("mirozo.url", "jdbc:mirozo://localhost:5432/test"),
            System.getProperty("mirozo.user", "postgres"), System.getProperty("mirozo.password", ""));
    }

    @Before
    public void open() throws SQLException
    {
        conn = connect();
    }

    @After
    public void close() throws SQLException
    {
        conn.close();
    }

    /**
     * Runs DDL or other SQL and discards any result; callers use it where only success or an
     * exception matters.
     */
    protected void run(String sql) throws SQLException
    {
        Statement st = conn.createStatement();
        st.execute(sql);
    }
}
