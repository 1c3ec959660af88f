/*
 * Gives JDBC Blob-style read access to a server large object named by oid. The object is opened
 * lazily: each public read method first calls checkState, which opens lo once and reuses it until
 * close. Positions are 1-based at this level and 0-based when passed to LargeObject. A pattern
 * Blob from another implementation is copied into a temporary large object for the search and then
 * deleted.
 */
package com.mirozo.jdbc2;

import com.mirozo.KBConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.largeobject.LargeObject;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public
  abstract
  class AbstractJdbc2Blob
{
	protected int oid;
	protected LargeObject lo;
	private AbstractJdbc1Connection connection = null;
	protected boolean isOpened = false;
	protected LargeObjectManager largeObjectManager = null;


	public AbstractJdbc2Blob(KBConnection connection, int oid)
		throws SQLException
	{
		this.oid = oid;
		synchronized(connection)
		{
			this.largeObjectManager = connection.getLargeObjectAPI();
		}
		this.connection = (AbstractJdbc1Connection)connection;
	}

	public long length()
		throws SQLException
	{
		checkState();
		return lo.size();
	}

	public InputStream getBinaryStream()
		throws SQLException
	{
		checkState();
		// Rewinding makes the stream start at the first byte even if an earlier getBytes moved the
		// shared handle.
		lo.seek(0);
		return lo.getInputStream();
	}

	public byte[] getBytes(long pos, int length)
		throws SQLException
	{
		checkState();
		// pos is 1-based, so pos 1 seeks to offset 0, and length bytes are read from there.
		lo.seek((int)pos - 1, LargeObject.SEEK_SET);
		return lo.read(length);
	}

	public long position(byte[] pattern, long start)
		throws SQLException
	{
		checkState();
		// Converts start to a 0-based offset and a found result back to 1-based; not found stays
		// -1.
		long ret = lo.position(pattern, start - 1);
		return ret < 0 ? -1 : ret + 1;
	}

	public long position(Blob pattern, long start)
		throws SQLException
	{
		checkState();

		// A pattern from this class is searched through its own handle, opened first by its
		// checkState; no copy is needed.
		if (pattern instanceof AbstractJdbc2Blob)
		{
			((AbstractJdbc2Blob)pattern).checkState();
			long ret = lo.position(((AbstractJdbc2Blob)pattern).lo, start - 1);
			return ret < 0 ? -1 : ret + 1;
		}
		else
		{
			long ret = -1;
			LargeObject plo = null;
			try
			{
				plo = createTempLargeObject(pattern);
				ret = lo.position(plo, start - 1);
				plo.close();
			}
			catch (Exception e)
			{
				throw new KSQLException("kingbase.unusual");
			}
			finally
			{
				// The temporary object is deleted whether or not the search succeeds.
				if (plo != null)
					deleteTempLargeObject(plo);
			}

			return ret < 0 ? -1 : ret + 1;
		}
	}

	/**
	 * Close errors are swallowed; clearing lo and isOpened makes the next read call reopen the
	 * object.
	 */
	public void close()
	{
		try
		{
			if (lo != null)
			{
				lo.close();
				isOpened = false;
				lo = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}

	/**
	 * For a 10000-byte pattern the loop reads 4096, 4096 and 1808 bytes, and then stops because
	 * left is 0. On an I/O error the new object is deleted before the SQLException is thrown.
	 */
	private LargeObject createTempLargeObject(Blob pattern)
			throws SQLException
	{
		InputStream inputIS = pattern.getBinaryStream();
		LargeObjectManager lom = connection.getLargeObjectAPI();
		LargeObject templo = lom.openLargeObject(lom.create());
		byte[] buf = new byte[4096];
		OutputStream output = templo.getOutputStream();
		try
		{
			// left caps the copy at the pattern's declared length, even if the stream holds more
			// bytes.
			int left = (int) pattern.length();
			for (int l = inputIS.read(buf, 0, Math.min(buf.length, left));
				 l != -1 && left > 0; l = inputIS.read(buf, 0, Math
					.min(buf.length, left)))
			{
				left -= l;
				if (l == buf.length)
					output.write(buf);
				else
					output.write(buf, 0, l);
			}
			output.close();
			inputIS.close();
		}
		catch (IOException ex)
		{
			deleteTempLargeObject(templo);
			throw new SQLException();
		}
		return templo;
	}

	private void deleteTempLargeObject(LargeObject templo)
			throws SQLException {
		try
		{
			connection.getLargeObjectAPI().delete(templo.getOID());
		}
		catch (Exception ex)
		{
			throw new SQLException("delete temp large object exception");
		}
	}

	/**
	 * The connection lock covers both steps. When autocommit is on and no transaction has begun, a
	 * begin is sent first, so the open happens inside an explicit transaction.
	 */
	protected
	void
	checkState()
		throws SQLException
  {
	  if (! isOpened){
			synchronized(this.connection)
			{
				if (connection.getAutoCommit()&&!connection.getIsBegin()) connection.execSQL("begin;");
		      lo = largeObjectManager.openLargeObject(oid);
		      isOpened = true;
			}
	  }
  }


}
