/*
 * Checks Blob and Clob access to large objects referenced from oid columns, and the
 * LargeObjectManager calls directly. Before each test lo_t is recreated. insertSerial stores row 1
 * from serial values, and row() reads a row by id from a chosen connection. Writes are verified
 * from a second connection, so the data must be committed before it can be seen.
 */
package com.mirozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mirozo.jdbc2.AbstractJdbc2Statement;
import com.mirozo.largeobject.LargeObjectManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.junit.Before;
import org.junit.Test;

public class LargeObjectTest extends TestBase
{
    /**
     * 24 bytes: "large" starts at position 7 and "world" at position 20.
     */
    private static final byte[] DATA = "hello large object world".getBytes();
    /**
     * 18 characters with non-ASCII letters, so Clob lengths and positions count characters ("世界"
     * at 8, "and" at 11) while the ASCII stream yields more UTF-8 bytes.
     */
    private static final String TEXT = "Grüße, 世界 and more";

    @Before
    public void table() throws SQLException
    {
        run("drop table if exists lo_t");
        run("create table lo_t (id int4, b oid, c oid)");
    }

    /**
     * Returns the result already on its single row; the caller reads columns 1 (b) and 2 (c).
     */
    private ResultSet row(Connection c, int id) throws SQLException
    {
        PreparedStatement ps = c.prepareStatement("select b, c from lo_t where id = ?");
        ps.setInt(1, id);
        ResultSet rs = ps.executeQuery();
        rs.next();
        return rs;
    }

    private void insertSerial() throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement("insert into lo_t values (1, ?, ?)");
        ps.setBlob(1, new SerialBlob(DATA));
        ps.setClob(2, new SerialClob(TEXT.toCharArray()));
        ps.executeUpdate();
    }

    /**
     * Counts large objects in the server catalog, used to show that pattern searches leave no new
     * objects behind.
     */
    private long count() throws SQLException
    {
        ResultSet rs = conn.createStatement().executeQuery("select count(*) from pg_largeobject_metadata");
        rs.next();
        return rs.getLong(1);
    }

    @Test
    public void writeCopiesIntoNewLargeObjects() throws Exception
    {
        // Pass 0 runs with autocommit on and pass 1 with it off, so both paths are covered.
        for (int pass = 0; pass < 2; pass++)
        {
            run("delete from lo_t");
            conn.setAutoCommit(pass == 0);
            insertSerial();
            PreparedStatement ps = conn.prepareStatement("insert into lo_t values (2, ?, ?)");
            ps.setBlob(1, row(conn, 1).getBlob(1));
            // The statement reports the OID right after setBlob and before execution, and the row
            // read back later must hold that same OID.
            int oid = ((AbstractJdbc2Statement)ps).getUpdatedOrInsertedLargeObjOID();
            // The length is given in characters, 18 for TEXT, not in UTF-8 bytes.
            ps.setCharacterStream(2, new StringReader(TEXT), TEXT.length());
            ps.executeUpdate();
            // With autocommit off, the other connection sees row 2 only after this commit.
            if (pass == 1)
                conn.commit();
            Connection other = connect();
            ResultSet rs = row(other, 2);
            assertEquals(oid, rs.getInt(1));
            assertArrayEquals(DATA, rs.getBlob(1).getBytes(1, DATA.length));
            assertEquals(TEXT, rs.getClob(2).getSubString(1, TEXT.length()));
            other.close();
        }
    }

    @Test
    public void readBlob() throws Exception
    {
        insertSerial();
        Blob b = row(conn, 1).getBlob(1);
        assertEquals(DATA.length, b.length());
        // Positions are 1-based: bytes 7 to 11 are "large".
        assertArrayEquals("large".getBytes(), b.getBytes(7, 5));
        InputStream in = b.getBinaryStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1; c = in.read())
            out.write(c);
        assertArrayEquals(DATA, out.toByteArray());
        assertEquals(7, b.position("large".getBytes(), 1));
        // Searching from 8 starts past the only "large", so no match gives -1.
        assertEquals(-1, b.position("large".getBytes(), 8));
        // Row 1's blob read again is compared with itself and matches at position 1.
        assertEquals(1, b.position(row(conn, 1).getBlob(1), 1));
        long before = count();
        assertEquals(20, b.position(new SerialBlob("world".getBytes()), 1));
        assertEquals(-1, b.position(new SerialBlob("absent".getBytes()), 1));
        // Searching with SerialBlob patterns must not leave extra large objects in the catalog.
        assertEquals(before, count());
    }

    @Test
    public void readClob() throws Exception
    {
        insertSerial();
        Clob c = row(conn, 1).getClob(2);
        assertEquals(TEXT.length(), c.length());
        assertEquals("世界", c.getSubString(8, 2));
        Reader r = c.getCharacterStream();
        StringBuffer sb = new StringBuffer();
        for (int ch = r.read(); ch != -1; ch = r.read())
            sb.append((char)ch);
        assertEquals(TEXT, sb.toString());
        InputStream in = c.getAsciiStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int ch = in.read(); ch != -1; ch = in.read())
            out.write(ch);
        assertArrayEquals(TEXT.getBytes("UTF-8"), out.toByteArray());
        assertEquals(8, c.position("世界", 1));
        assertEquals(-1, c.position("absent", 1));
        // An empty pattern is expected to give -1 rather than a match at 1.
        assertEquals(-1, c.position("", 1));
        assertEquals(1, c.position(row(conn, 1).getClob(2), 1));
        assertEquals(11, c.position(new SerialClob("and".toCharArray()), 1));
        assertEquals(-1, c.position(new SerialClob("absent".toCharArray()), 1));
    }

    @Test
    public void deleteRemovesTheObject() throws SQLException
    {
        // The manager comes from the driver's own connection type. After create and a successful
        // open, delete must make a later open throw.
        LargeObjectManager lom = ((KBConnection)conn).getLargeObjectAPI();
        int oid = lom.create();
        lom.openLargeObject(oid);
        lom.delete(oid);
        try
        {
            lom.openLargeObject(oid);
            fail();
        }
        catch (SQLException e)
        {
        }
    }
}
