/*
 * Registers itself with DriverManager when the class loads and turns URLs with its prefix into
 * connections. parseURL splits the URL into host, port, database and query options merged over the
 * caller's properties, and connect hands those to a new Jdbc3Connection. A URL that parseURL
 * rejects gives null from connect and false from acceptsURL, so DriverManager can try other
 * drivers.
 */
package com.mirozo;

import com.mirozo.jdbc3.Jdbc3Connection;
import com.mirozo.util.KSQLException;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * The java.sql.Driver for URLs of the form jdbc:mirozo://host:port/database.
 */
public class Driver implements java.sql.Driver
{
    private static final String URL_PREFIX = "jdbc:mirozo://";

    /**
     * Runs once, at class load; a registration failure becomes an unchecked exception and so fails
     * class initialization.
     */
    static
    {
        try
        {
            DriverManager.registerDriver(new Driver());
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    public java.sql.Connection connect(String url, Properties info) throws SQLException
    {
        Properties props = parseURL(url, info);
        if (props == null)
            return null;
        // A port that is not a number makes Integer.parseInt throw NumberFormatException here.
        return new Jdbc3Connection(props.getProperty("host"), Integer.parseInt(props.getProperty("port")), props.getProperty("database"), props);
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        return parseURL(url, null) != null;
    }

    /**
     * Splits the URL into host, port and database, adding them and any ?name=value pairs to a copy
     * of the given properties; null when the URL is not this driver's.
     */
    static Properties parseURL(String url, Properties defaults)
    {
        if (url == null || !url.startsWith(URL_PREFIX))
            return null;
        Properties props = new Properties();
        if (defaults != null)
            props.putAll(defaults);
        String rest = url.substring(URL_PREFIX.length());
        int q = rest.indexOf('?');
        if (q >= 0)
        {
            // Pairs are split on '&' and then at the first '='; a pair with no '=' or with nothing
            // before it is dropped, and the values override same-named defaults.
            StringTokenizer st = new StringTokenizer(rest.substring(q + 1), "&");
            while (st.hasMoreTokens())
            {
                String pair = st.nextToken();
                int eq = pair.indexOf('=');
                if (eq > 0)
                    props.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        if (slash < 0)
            return null;
        String hostPort = rest.substring(0, slash);
        int colon = hostPort.indexOf(':');
        props.setProperty("host", colon < 0 ? hostPort : hostPort.substring(0, colon));
        props.setProperty("port", colon < 0 ? "5432" : hostPort.substring(colon + 1));
        props.setProperty("database", rest.substring(slash + 1));
        return props;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Returns the exception rather than throwing it; the caller throws it.
     */
    public static SQLException notImplemented()
    {
        return new KSQLException("mirozo.notimplemented");
    }
}
