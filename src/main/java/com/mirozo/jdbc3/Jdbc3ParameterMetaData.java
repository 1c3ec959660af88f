/*
 * Gives the statement's parameter metadata the java.sql.ParameterMetaData type by rebuilding it
 * from an existing ParameterMetaData's count, parameters and statement, and its wrapper queries
 * throw.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc1.ParameterMetaData;

import java.sql.SQLException;

/**
 * The java.sql.ParameterMetaData over a statement's parameter metadata.
 */
public class Jdbc3ParameterMetaData extends ParameterMetaData implements java.sql.ParameterMetaData
{
    public Jdbc3ParameterMetaData(ParameterMetaData pmd) throws SQLException
    {
        super(pmd.getParameterCount(), pmd.getParameter(), pmd.statement);
    }

    public boolean isWrapperFor(Class p1) throws SQLException { throw Driver.notImplemented(); }
    public Object unwrap(Class p1) throws SQLException { throw Driver.notImplemented(); }
}
