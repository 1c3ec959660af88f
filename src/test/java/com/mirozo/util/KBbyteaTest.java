/*
 * Checks that KBbytea turns bytes into a hex literal and into octal-escaped text, and that each
 * form decodes back to the same array.
 */
package com.mirozo.util;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

public class KBbyteaTest
{
    /**
     * Covers zero, apostrophe, backslash, DEL and a high byte.
     */
    private static final byte[] BYTES = {0x00, 0x27, 0x5C, 0x7F, (byte)0xFF};

    @Test
    public void hexFormRoundTrips() throws SQLException
    {
        String literal = KBbytea.toSYSStringV4(BYTES, Types.VARBINARY);
        assertEquals("X'00275C7FFF'", literal);
        // Strips X' and the closing quote so only hex digits are decoded.
        assertArrayEquals(BYTES, KBbytea.toBytesV4(literal.substring(2, literal.length() - 1).getBytes()));
    }

    @Test
    public void octalFormRoundTrips() throws SQLException
    {
        String text = KBbytea.toSYSStringV3(BYTES);
        // The apostrophe stays literal while backslash is doubled.
        assertEquals("\\000'\\\\\\177\\377", text);
        assertArrayEquals(BYTES, KBbytea.toBytesV3(text.getBytes()));
    }
}
