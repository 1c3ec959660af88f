package com.mirozo.jdbc2;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1DatabaseMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 2 capability answers for result set types, visibility of changes and user-defined types.
 */
public
  abstract
  class AbstractJdbc2DatabaseMetaData
    extends AbstractJdbc1DatabaseMetaData
{

	public AbstractJdbc2DatabaseMetaData(AbstractJdbc2Connection conn)
	{
		super(conn);
	}

	public boolean supportsResultSetType(int type) throws SQLException
	{
		// Every result set type except TYPE_SCROLL_SENSITIVE is reported as supported.
		return !(type == ResultSet.TYPE_SCROLL_SENSITIVE);
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		// Scroll-sensitive results report no concurrency; every other type reports every
		// concurrency mode, updatable included.
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE)
		{
			// We do not support Concurrency for TYPE_SCROLL_SENSITIVE
			return false;
		}
		else
		{
			if (concurrency == ResultSet.CONCUR_UPDATABLE)
			{
				// 允许CONCUR_UPDATABLE
				return true;
			}
		}
		return true;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		// A result set's own updates and deletes are reported as visible, while its own inserts
		// are not.
		return true;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		return true;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	/**
	 * @return true if changes made by others are visible
	 */
	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		// Changes made by other transactions are never reported as visible or detected.
		return false;
	}

	/**
	 * @return true if deletes made by others are visible
	 */
	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException
	{
		return false;
	}


	public boolean deletesAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException
	{
		return false;
	}

	/**
	 * Does this driver support batch updates ?
	 * @return true - this driver supports batches
	 */
	public boolean supportsBatchUpdates() throws SQLException
	{
		return true;
	}

	/**
	 * Always return an empty resultset, since
	 * user defined types (JAVA_OBJECT, etc.) are not supported by the
	 * driver.
	 *
	 * @return ResultSet
	 * @exception SQLException if something wrong happens
	 */
	public java.sql.ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
		throws SQLException
	{
		// 1043 = varchar, 21 = int2
		Field f[] =
			{
			new Field(connection, "TYPE_CAT", 1043, getMaxNameLength()),
			new Field(connection, "TYPE_SCHEM", 1043, getMaxNameLength()),
			new Field(connection, "TYPE_NAME", 1043, getMaxNameLength()),
			new Field(connection, "CLASS_NAME", 1043, getMaxNameLength()),
			new Field(connection, "DATA_TYPE", 1043, getMaxNameLength()),
			new Field(connection, "REMARKS", 1043, getMaxNameLength()),
			new Field(connection, "BASE_TYPE", 21, 2)
		};

		// The empty row vector gives a result set with the UDT columns but no rows, whatever the
		// arguments.
		java.util.Vector v = new java.util.Vector();

		// The status text "OK" and the counts given here describe the empty result set only.
		return ((BaseStatement)connection.createStatement()).createResultSet(f, v, "OK", 1, 0L, false);
	}

	/*
	 * Retrieves the connection that produced the metadata.
	 * @return The Connection object
	 * @throws SQLException if something goes wrong
	 */
	public Connection getConnection() throws SQLException
	{
		return (Connection)connection;
	}

	/*
	 * It indicates whether the return value for a
	 * row changed by others.
	 */
	public boolean rowChangesAreDetected(int type)
		throws SQLException
	{
		return false;
	}


	/*
	 * It indicates whether the return value for a
	 * row updates made by others.
	 */
	public boolean rowChangesAreVisible(int type)
		throws SQLException
	{
		return false;
	}

}
