package com.mirozo.jdbc2;

import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Adds the JDBC 2 statement factories that take a result set type and concurrency.
 */
public abstract class AbstractJdbc2Connection extends AbstractJdbc1Connection
{
    public AbstractJdbc2Connection(String host, int port, String database, Properties info) throws SQLException
    {
        super(host, port, database, info);
    }

    private Statement setResultSetKind(Statement statement, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        ((AbstractJdbc2Statement)statement).setResultSetType(resultSetType);
        ((AbstractJdbc2Statement)statement).setResultSetConcurrency(resultSetConcurrency);
        return statement;
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return setResultSetKind(createStatement(), resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return (PreparedStatement)setResultSetKind(prepareStatement(sql), resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return (CallableStatement)setResultSetKind(prepareCall(sql), resultSetType, resultSetConcurrency);
    }
}
