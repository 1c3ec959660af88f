package com.mirozo.largeobject;

import java.sql.SQLException;

/**
 * A large object of characters in the connection's encoding; size, seek and position count characters.
 */
public class CharLargeObject
{
    LargeObject lo;
    private LargeObjectManager manager;

    CharLargeObject(LargeObjectManager manager, int oid) throws SQLException
    {
        this.manager = manager;
        lo = new LargeObject(manager, oid);
    }

    public int getOID()
    {
        return lo.getOID();
    }

    private String text() throws SQLException
    {
        // Each call fetches and decodes the whole object, so size, seek and position each cost a
        // full read.
        return new String(lo.readAll(), manager.getConnection().getEncoding());
    }

    public int size() throws SQLException
    {
        return text().length();
    }

    public void seek(int pos) throws SQLException
    {
        // Converts the character offset into a byte offset by encoding the first pos characters.
        // For example, in UTF-8, seek(2) over "aé…" moves to byte 3.
        lo.seek(text().substring(0, pos).getBytes(manager.getConnection().getEncoding()).length);
    }

    /**
     * The 0-based character offset of pattern at or after start, or -1.
     */
    public long position(CharLargeObject pattern, long start) throws SQLException
    {
        // start is cut to int, and the offset counts characters, not bytes.
        return text().indexOf(pattern.text(), (int)start);
    }

    public void close() throws SQLException
    {
        lo.close();
    }
}
