/*
 * Holds one result column as read from a row description, together with the connection. The
 * server's type name can then be looked up on demand, while the JDBC type comes from KBTypeInfo's
 * fixed mapping.
 */
package com.mirozo.core;

import com.mirozo.util.KBTypeInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * One column of a result: its name, the server's type oid, size and type modifier.
 */
public class Field
{
    private BaseConnection conn;
    private String name;
    private int oid;
    private int length;
    private int mod;

    public Field(BaseConnection conn, String name, int oid, int length, int mod)
    {
        this.conn = conn;
        this.name = name;
        this.oid = oid;
        this.length = length;
        this.mod = mod;
    }

    public Field(BaseConnection conn, String name, int oid, int length)
    {
        // Without a type modifier, mod is -1.
        this(conn, name, oid, length, -1);
    }

    public String getName()
    {
        return name;
    }

    public int getOID()
    {
        return oid;
    }

    public int getMod()
    {
        return mod;
    }

    public int getLength()
    {
        return length;
    }

    public int getSQLType()
    {
        int sqlType = KBTypeInfo.getSQLDataType(oid);
        // An Integer.MAX_VALUE from KBTypeInfo is reported as Types.OTHER.
        return sqlType == Integer.MAX_VALUE ? Types.OTHER : sqlType;
    }

    public String getPGType() throws SQLException
    {
        return conn.getPGType(oid);
    }

    public Object Clone()
    {
        return new Field(conn, name, oid, length, mod);
    }
}
