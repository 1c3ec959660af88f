/*
 * Adds the java.sql.ResultSetMetaData type over AbstractJdbc2ResultSetMetaData. The four
 * constructor arguments pass through unchanged, and the wrapper methods throw.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.core.Field;
import com.mirozo.jdbc2.AbstractJdbc2ResultSetMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class Jdbc3ResultSetMetaData extends AbstractJdbc2ResultSetMetaData implements java.sql.ResultSetMetaData
{
    /**
     * Jdbc3ResultSet passes false for isOidAdded.
     */
    public Jdbc3ResultSetMetaData(Vector rows, Field[] fields, boolean isOidAdded, ResultSet rs)
    {
        super(rows, fields, isOidAdded, rs);
    }

    public Object unwrap(Class iface) throws SQLException { throw Driver.notImplemented(); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw Driver.notImplemented(); }
}
