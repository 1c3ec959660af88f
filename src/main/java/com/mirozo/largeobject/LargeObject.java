/*
 * Wraps one server large object opened with lo_open and keeps its descriptor for all later calls,
 * each made as one query through LargeObjectManager.fn. lo_lseek moves and reports the byte
 * position that loread, lowrite and both streams share. size, readAll and position save that
 * position and put it back, so they can be mixed with streaming.
 */
package com.mirozo.largeobject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * A large object on the server, read and written through the server's large-object functions.
 */
public class LargeObject
{
    /**
     * Whence values handed to lo_lseek as its third argument: offset from the start, from the
     * current position, or from the end.
     */
    public static final int SEEK_SET = 0;
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2;

    private LargeObjectManager manager;
    private int oid;
    private int fd;

    LargeObject(LargeObjectManager manager, int oid) throws SQLException
    {
        this.manager = manager;
        this.oid = oid;
        // Opens for both reading and writing by OR-ing the two mode flags, so one descriptor
        // serves the input and output streams alike.
        fd = manager.fn("select lo_open(?, ?)", new Object[] {new Integer(oid), new Integer(LargeObjectManager.INV_READ | LargeObjectManager.INV_WRITE)}).getInt(1);
    }

    public int getOID()
    {
        return oid;
    }

    public int size() throws SQLException
    {
        // lo_lseek returns the new position. Seeking 0 from the current place reads it, seeking 0
        // from the end gives the size, and the last call puts the position back.
        int pos = lseek(0, SEEK_CUR);
        int size = lseek(0, SEEK_END);
        lseek(pos, SEEK_SET);
        return size;
    }

    public void seek(int pos) throws SQLException
    {
        lseek(pos, SEEK_SET);
    }

    public void seek(int pos, int ref) throws SQLException
    {
        lseek(pos, ref);
    }

    private int lseek(int pos, int ref) throws SQLException
    {
        return manager.fn("select lo_lseek(?, ?, ?)", new Object[] {new Integer(fd), new Integer(pos), new Integer(ref)}).getInt(1);
    }

    public byte[] read(int len) throws SQLException
    {
        // Reads up to len bytes from the current position as one bytea value; the input stream
        // treats an empty result as end of data.
        return manager.fn("select loread(?, ?)", new Object[] {new Integer(fd), new Integer(len)}).getBytes(1);
    }

    /**
     * The whole object, leaving the current position where it was.
     */
    byte[] readAll() throws SQLException
    {
        int pos = lseek(0, SEEK_CUR);
        int size = lseek(0, SEEK_END);
        // Rewinds so that a single loread of size bytes takes the whole object; the saved position
        // is restored afterwards.
        lseek(0, SEEK_SET);
        byte[] data = read(size);
        lseek(pos, SEEK_SET);
        return data;
    }

    /**
     * The 0-based offset of pattern at or after start, or -1.
     */
    public long position(byte[] pattern, long start) throws SQLException
    {
        byte[] data = readAll();
        // Tries each start i where the pattern still fits: for 5 data bytes and a 2-byte pattern,
        // i runs from start up to 3. An empty pattern matches at once and returns start when start
        // is at most the data length.
        for (int i = (int)start; i + pattern.length <= data.length; i++)
        {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i;
        }
        return -1;
    }

    public long position(LargeObject pattern, long start) throws SQLException
    {
        return position(pattern.readAll(), start);
    }

    public InputStream getInputStream() throws SQLException
    {
        return new BufferedInputStream(new InputStream()
        {
            public int read() throws IOException
            {
                byte[] b = new byte[1];
                // Masking with 0xff yields 0 to 255, so a data byte is never mistaken for the -1
                // end marker.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException
            {
                if (len == 0)
                    return 0;
                try
                {
                    byte[] data = LargeObject.this.read(len);
                    if (data.length == 0)
                        return -1;
                    System.arraycopy(data, 0, b, off, data.length);
                    return data.length;
                }
                catch (SQLException e)
                {
                    throw new IOException(e.getMessage());
                }
            }
        });
    }

    /**
     * Writes through at once: nothing waits in a buffer for flush or close.
     */
    public OutputStream getOutputStream() throws SQLException
    {
        return new OutputStream()
        {
            public void write(int b) throws IOException
            {
                write(new byte[] {(byte)b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                // lowrite takes a whole array, so the requested slice is copied out first.
                byte[] data = new byte[len];
                System.arraycopy(b, off, data, 0, len);
                try
                {
                    manager.fn("select lowrite(?, ?)", new Object[] {new Integer(fd), data});
                }
                catch (SQLException e)
                {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    public void close() throws SQLException
    {
        manager.fn("select lo_close(?)", new Object[] {new Integer(fd)});
    }
}
