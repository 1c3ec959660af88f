/*
 * Converts BYTEA data between the text the server exchanges and Java bytes, choosing the encoding
 * by server version. Servers below version 40100 use backslash-octal escapes; version 40100 and
 * later use uppercase hex digits. toBytes and toSYSString read the version by casting conn to
 * AbstractJdbc1Connection and then dispatch to the V3 or V4 routine. toSYSStringV4 builds a
 * complete literal using a prefix taken from the KBTypeInfo table plus a closing quote, while
 * toSYSStringV3 returns only the escaped body.
 */
package com.mirozo.util;

import com.mirozo.core.BaseConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.sql.SQLException;
import java.sql.Types;

/**
 * 实现Kingbase数据库和Java之间BYTEA数据表达的转换
 *
 */
public class KBbytea
{
	public static byte[] toBytes(byte[] boctalData, BaseConnection conn) throws SQLException
	{
		// The version threshold is the same 40100 that KBTypeInfo uses for interval names. The
		// cast throws ClassCastException for any other connection type.
		if (((AbstractJdbc1Connection)conn).getDatabaseVersion() >= 40100)
		{
			return toBytesV4(boctalData);
		}
		else
		{
			return toBytesV3(boctalData);
		}
	}

	public static String toSYSString(byte[] boctalData, BaseConnection conn, int datatypeOid) throws SQLException
	{
		// On the V4 path, datatypeOid is compared with java.sql.Types.BLOB to pick the literal
		// prefix; the V3 path ignores it.
		if (((AbstractJdbc1Connection)conn).getDatabaseVersion() >= 40100)
		{
			return toSYSStringV4(boctalData, datatypeOid);
		}
		else
		{
			return toSYSStringV3(boctalData);
		}
	}

//--------------------- 数据库版本低于4.1时使用八进制转义的表达形式 ---------------------//

    public static byte[] toBytesV3(byte[] boctalData) throws SQLException
    {
        if (boctalData == null) {
        	return null;
        }

        // Every escape sequence is longer than the byte it encodes, so an output buffer of the
        // input length is always large enough. It is trimmed to the bytes actually written at the
        // end.
        int l=boctalData.length;
        int x;
        byte[] bdata=new byte[l];

        int i=0;
        int j=0;

        while(i<l)
        {
            // The input is read one byte at a time. A plain byte is copied as is, "\\\\" becomes
            // one backslash, and a backslash followed by three octal digits becomes one byte. A
            // backslash at the very end, or one with fewer than three digits after it, indexes
            // past the array and throws ArrayIndexOutOfBoundsException.
            if(boctalData[i]!='\\')
            {
            	bdata[j]=boctalData[i];
            }
            else
            {
                ++i;
                if(boctalData[i]=='\\')
                {
                    bdata[j]='\\';
                }
                else
                {
                    // Example: "\\101" gives 1*64 + 0*8 + 1 = 65, which is 'A'. "\\377" gives 255,
                    // which becomes -1 as a signed byte.
                    x=(boctalData[i]-'0')*64+(boctalData[++i]-'0')*8+(boctalData[++i]-'0');
                    if(x>127) {
                    	x=x-256;
                    }

                    bdata[j]=(byte)x;
                }
            }

            i++;
            j++;
        }

	    // j counts the decoded bytes, so the result holds exactly those bytes and none of the
	    // spare tail.
	    byte[] tmp = new byte[j];
	    System.arraycopy(bdata,0,tmp,0,j);
	    return tmp;
    }

    public static String toSYSStringV3(byte[] boctalData) throws SQLException
    {
        if (boctalData == null) {
        	return null;
        }

        int x;
        StringBuffer scantext=new StringBuffer();
        int l=boctalData.length;

        for(int i=0; i<l; i++)
        {
            // Adding 256 turns a negative Java byte into its unsigned value from 0 to 255 before
            // the range test.
            x = boctalData[i];
            if(x<0) {
            	x = 256 + x;
            }

    		// 0176 is octal for 126, so printable ASCII from 32 to 126 is copied as is, except the
    		// backslash, which is doubled. Every other byte becomes a backslash followed by three
    		// octal digits. Example: byte 10 gives "\\012", and byte -1 (255) gives "\\377".
    		if(x >= 32 && x <= 0176)
    		{
    			if(boctalData[i] == '\\') {
            		scantext.append("\\\\");
    			} else {
    				scantext.append((char)boctalData[i]);
    			}
            }
            else
            {
            	scantext.append("\\");
            	// The top digit takes only 2 bits, because 8 bits split into 2+3+3.
            	scantext.append((char)(((x>>6)&3)+'0'));
               	scantext.append((char)(((x>>3)&7)+'0'));
               	scantext.append((char)((x&7)+'0'));
            }

        }

        return scantext.toString();
    }


//--------------------- 数据库版本4.1及以后使用HEX形式的表达形式 ---------------------//

    public static String toSYSStringV4(byte[] hexData, int datatypeOid) throws SQLException
    {
    	// Null and empty input both give null, not an empty literal.
    	if(hexData == null || hexData.length == 0) {
    		return null;
    	}

        int x;
        StringBuffer scantext=new StringBuffer();
        int l=hexData.length;

        // Both candidate table rows currently have the prefix "X'", but it is read from the table
        // each time, so a setLiteralPrefix call changes the output.
        if (datatypeOid == Types.BLOB)
        {
        	KBTypeInfo kbTypeInfo = KBTypeInfo.getAllTypeInfo()[6];
        	scantext.append(kbTypeInfo.getLiteralPrefix());
        }
        else
        {
        	KBTypeInfo kbTypeInfo = KBTypeInfo.getAllTypeInfo()[1];
        	scantext.append(kbTypeInfo.getLiteralPrefix());
        }

        for(int i = 0; i < l; i++)
        {
        	// The mask gives the unsigned value. Each byte becomes two uppercase hex digits, high
        	// nibble first.
        	x = hexData[i] & 0xFF;

            int hexNum = ((x >> 4) & 0x0F) + '0';
            if(hexNum > '9') {
            	// Adding 'A'-'9'-1 (7) moves values past '9' into 'A' to 'F'. Example: 0x3F gives
            	// '3', then 15+'0' = 63, and 63+7 = 70 = 'F', so the result is "X'3F'".
            	scantext.append((char)(hexNum+('A'-'9'-1)));
            } else {
            	scantext.append((char)hexNum);
            }
            hexNum = (x & 0x0F) + '0';
            if(hexNum > '9') {
            	scantext.append((char)(hexNum+('A'-'9'-1)));
            } else {
            	scantext.append((char)hexNum);
            }
        }

        scantext.append("'");

        return scantext.toString();
    }

    public static byte[] toBytesV4(byte[] hexData) throws SQLException
    {
    	byte[] tmp;

    	if (hexData == null) {
    		return null;
    	}

        int x;
        int l = hexData.length;
        // Two hex characters decode to one byte, so an odd length is rejected. Example: "ABC" has
        // length 3, gives a buffer of 1 byte, and 1*2 != 3 throws SQLException.
        byte[] bdata = new byte[l/2];

        if (hexData.length != bdata.length * 2) {
        	throw new SQLException("byte[].length in database is invalid:" + l);
        }

        x = 0;
        for(int i = 0; i < l; i++, x++)
        {
        	bdata[x] = 0;
        	// Characters above '9' are decoded relative to 'A', so digits and the letters A to F
        	// map to 0 to 15.
        	if(hexData[i] - '0' > 9) {
        		bdata[x] = (byte)(hexData[i] - 'A' + 10);
        	} else {
        		bdata[x] = (byte)(hexData[i] - '0');
        	}
        	// The shift moves the high nibble into place before the low nibble is added. Example:
        	// "FF" gives 15<<4 = 240, which is stored as -16, and adding 15 gives -1, the byte
        	// 0xFF.
        	bdata[x] <<= 4;
        	i++;
        	if(hexData[i] - '0' > 9) {
        		bdata[x] += hexData[i] - 'A' + 10;
        	} else {
        		bdata[x] += hexData[i] - '0';
        	}
        }

        // The loop consumes two characters per pass, so x ends at l/2 and the copy has the same
        // length as bdata.
        tmp = new byte[x];
        System.arraycopy(bdata,0,tmp,0,x);

        return tmp;
    }

}
