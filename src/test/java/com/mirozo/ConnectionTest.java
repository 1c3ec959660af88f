/*
 * Checks connecting and closing, the server error for a missing database, the password replies the
 * driver sends, transactions seen from a second connection, and cancelling a running query. The
 * password test plays the server side of the wire protocol on a local socket, so it needs no
 * database.
 */
package com.mirozo;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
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
        // Reopens conn so the field again holds a live connection after the test.
        conn = connect();
    }

    @Test
    public void missingDatabaseCarriesServerMessage()
    {
        String url = System.getProperty("mirozo.url", "jdbc:mirozo://localhost:5432/test");
        try
        {
            // Keeps the URL up to its last slash and swaps in a database name that should not
            // exist.
            DriverManager.getConnection(url.substring(0, url.lastIndexOf('/') + 1) + "no_such_db", System.getProperty("mirozo.user", "postgres"), "");
            fail();
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("no_such_db") >= 0);
            // 3D000 is the SQLSTATE for an unknown database.
            assertEquals("3D000", e.getSQLState());
        }
    }

    /**
     * A one-shot server that asks for a password with the given code, keeps the answer and then
     * refuses the login.
     */
    private static String passwordSentFor(final int code) throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        final ServerSocket server = new ServerSocket(0);
        final String[] answer = new String[1];
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    Socket s = server.accept();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    // The startup packet has no type byte, and its length counts itself, hence the
                    // minus 4.
                    in.readFully(new byte[in.readInt() - 4]);
                    // An 'R' message of length 12: 4 for the length, 4 for the code and 4 for the
                    // salt bytes that follow.
                    out.write('R');
                    out.writeInt(12);
                    out.writeInt(code);
                    out.write(new byte[] {1, 2, 3, 4});
                    // Skips the type byte of the client's password message.
                    in.read();
                    byte[] body = new byte[in.readInt() - 4];
                    in.readFully(body);
                    // The password is zero-terminated, so the last byte is dropped.
                    answer[0] = new String(body, 0, body.length - 1, "UTF-8");
                    out.write('E');
                    // An error response of length 9: 4 for the length, then M, the text no, its
                    // terminator and the field list's final zero.
                    out.writeInt(9);
                    out.write(new byte[] {'M', 'n', 'o', 0, 0});
                    s.close();
                }
                catch (IOException e)
                {
                }
            }
        };
        t.start();
        try
        {
            DriverManager.getConnection("jdbc:mirozo://localhost:" + server.getLocalPort() + "/db", "u", "pw");
            fail();
        }
        catch (SQLException e)
        {
            assertEquals("no", e.getMessage());
        }
        t.join();
        server.close();
        return answer[0];
    }

    @Test
    public void answersCleartextAndMD5PasswordRequests() throws Exception
    {
        assertEquals("pw", passwordSentFor(3));
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The expected MD5 reply is the hex of md5(password + user), then md5 of that hex followed
        // by the salt, prefixed with md5.
        String inner = String.format("%032x", new BigInteger(1, md.digest("pwu".getBytes("UTF-8"))));
        md.update(inner.getBytes("UTF-8"));
        md.update(new byte[] {1, 2, 3, 4});
        assertEquals("md5" + String.format("%032x", new BigInteger(1, md.digest())), passwordSentFor(5));
    }

    @Test
    public void rollbackDropsRowsAndCommitShowsThemToOthers() throws SQLException
    {
        run("drop table if exists tx_t");
        run("create table tx_t (id int4)");
        conn.setAutoCommit(false);
        run("insert into tx_t values (1)");
        conn.rollback();
        // With autocommit off this insert stays in an open transaction, so the other connection
        // counts no rows until commit.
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
                    // The canceller waits half a second so that the query is already running when
                    // cancel is sent.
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
            // 57014 is the SQLSTATE for a cancelled query; finishing well under the 30-second
            // sleep shows the cancel cut it short.
            assertEquals("57014", e.getSQLState());
        }
        assertTrue(System.currentTimeMillis() - start < 10000);
        canceller.join();
    }
}
