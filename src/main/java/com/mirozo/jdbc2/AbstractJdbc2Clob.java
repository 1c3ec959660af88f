/*
 * Gives JDBC Clob-style character access to a server large object named by oid, decoding it with
 * the connection's encoding. As in the binary counterpart, checkState opens lo lazily on the first
 * call, and close releases it so it can be reopened later. Substring reads go through a ClobReader
 * placed by seek. A pattern search either uses another instance's handle directly, or copies a
 * String (wrapped in StringClob) or a foreign Clob into a temporary character large object. That
 * object is searched with 0-based offsets and then deleted.
 */
package com.mirozo.jdbc2;

import com.mirozo.KBConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.largeobject.CharLargeObject;
import com.mirozo.largeobject.ClobInputStream;
import com.mirozo.largeobject.ClobReader;
import com.mirozo.largeobject.ClobWriter;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KSQLException;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class AbstractJdbc2Clob
{
  /**
   * lo is null until checkState opens it, and isOpened is set at that point so later calls skip
   * reopening.
   */
  protected int oid;
  protected CharLargeObject lo;
  protected AbstractJdbc1Connection conn;
  protected boolean isOpened = false;
	protected LargeObjectManager largeObjectManager = null;


	public AbstractJdbc2Clob(KBConnection connection, int oid)
		throws SQLException
	{
		this.oid = oid;
		synchronized(connection)
		{
			this.largeObjectManager = connection.getLargeObjectAPI();
		}
		this.conn = (AbstractJdbc1Connection)connection;
	}

	public long length()
		throws SQLException
	{
		checkState();
		return lo.size();
	}

	public InputStream getAsciiStream()
		throws SQLException
	{
		checkState();
		// Seeking to 0 makes each new stream begin at the start, whatever an earlier getSubString
		// left.
		lo.seek(0);

		return new ClobInputStream(lo);
	}

	public Reader getCharacterStream() throws SQLException
	{
		checkState();
		lo.seek(0);
		// The reader decodes with the connection's encoding name, the same one
		// createTempLargeObject uses to write pattern text.
		return new ClobReader(lo, conn.getEncoding().name());
	}

	/**
	 * pos is 1-based: pos 3 seeks to offset 2, and up to length characters are then read one at a
	 * time through a fresh reader.
	 */
	public String getSubString(long pos, int length) throws SQLException
	{
		checkState();
		lo.seek((int)pos - 1);
		ClobReader cr = new ClobReader(lo,conn.getEncoding().name());
		CharArrayWriter sw = new CharArrayWriter();
		try {
			for(int i=0; i<length; ++i)
			{
				int ch = cr.read();
				// Reading stops at end of stream (-1) or at a 0 character, so the result can be
				// shorter than length.
				if(ch <=0) break;
				sw.write((char)ch);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return sw.toString();
	}

	public long position(String pattern, long start)
		throws SQLException
	{
		checkState();
		long ret = -1;
		// A null or empty pattern returns -1 before any temporary object is created.
		if (pattern == null || pattern.length() == 0){
			return ret;
		}
		CharLargeObject plo = null;
		try
		{
			// Wrapping the String lets it go through the same copy path as a foreign Clob pattern.
			StringClob sc = new StringClob(pattern);
			plo = createTempLargeObject(sc);
			// start is made 0-based for the search and a found result 1-based again; not found
			// stays -1.
			ret = lo.position(plo, start - 1);
			plo.close();
		}
		catch(Exception e)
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

	public long position(Clob pattern, long start)
		throws SQLException
	{
		checkState();

		// A pattern from this class is searched through its own handle after its checkState; no
		// temporary copy is made.
		if (pattern instanceof AbstractJdbc2Clob)
		{
			((AbstractJdbc2Clob)pattern).checkState();
			long ret = lo.position(((AbstractJdbc2Clob)pattern).lo, start - 1);
			return ret < 0 ? -1 : ret + 1;
		}
		else
		{
			long ret = -1;
			CharLargeObject plo = null;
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
				if (plo != null)
					deleteTempLargeObject(plo);
			}

			return ret < 0 ? -1 : ret + 1;
		}
	}

	///////////////////////////////////////////////////////////////////////

    private class StringClob implements Clob
    {
        /**
         * Holds the pattern text that createTempLargeObject reads through length and
         * getCharacterStream.
         */
        String text = null;

        public StringClob(String in)
        {
            text = in;
        }

        /**
         * Returns the character count, the same as text.length().
         */
        public long length()
            throws java.sql.SQLException
        {
            return text.toCharArray().length ;
        }

        /**
         * position is 1-based: for "abcdef", position 2 and length 3 give substring(1, 4), which
         * is "bcd".
         */
        public String getSubString(long position, int length)
            throws java.sql.SQLException
        {
            return (text.substring((int) position-1, (int) position + length-1));
        }

        /**
         * Each call returns a new reader over a copy of the characters, so every reader starts at
         * the beginning.
         */
        public Reader getCharacterStream()
            throws java.sql.SQLException
        {
            char[] cc = text.toCharArray();
            return new CharArrayReader(cc);
        }

        public InputStream getAsciiStream()
            throws java.sql.SQLException
        {
            return new ByteArrayInputStream(text.getBytes());
        }

        public long position(String str, long n)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method position() not yet implemented.");
        }

        public long position(Clob str, long n)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method position() not yet implemented.");
        }

        public int setString(long n, String str)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method setString() not yet implemented.");
        }

        public int setString(long n, String str, int n2, int n3)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method setString() not yet implemented.");
        }

        public OutputStream setAsciiStream(long n)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
        }

        public Writer setCharacterStream(long n)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
        }

        public void truncate(long n) throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method truncate() not yet implemented.");
        }

        public void free() throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method free() not yet implemented.");
        }

        public Reader getCharacterStream(long pos, long length)
            throws java.sql.SQLException
        {
            throw new UnsupportedOperationException("Method getCharacterStream() not yet implemented.");
        }
    }

  /**
   * Close errors are swallowed; clearing lo and isOpened lets checkState reopen the object on the
   * next call.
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
	 * Copies characters one by one until the reader ends or maxlen characters are written. For a
	 * 5-character pattern, the loop writes 5 characters and stops when i reaches 5. On an I/O
	 * error the new object is deleted before the SQLException is thrown.
	 */
	private CharLargeObject createTempLargeObject(Clob pattern)
			throws SQLException {
		Reader inputReader = pattern.getCharacterStream();
		long maxlen = pattern.length();
		LargeObjectManager lom = conn.getLargeObjectAPI();
		CharLargeObject templo = lom.openCharLargeObject(lom.create());
		ClobWriter writer = new ClobWriter(templo, conn.getEncoding().name());
		try {

			int chr = inputReader.read();
			int i = 0;
			while (chr > -1 && i < maxlen) {
				writer.write(chr);
				chr = inputReader.read();
				i++;
			}
			// The writer is closed, which flushes it, so all characters reach the temporary object
			// before it is searched.
			writer.close();
			inputReader.close();
		} catch (IOException ex) {
			deleteTempLargeObject(templo);
			throw new SQLException();
		}
		return templo;
	}

	private void deleteTempLargeObject(CharLargeObject templo)
			throws SQLException {
		try
		{
			conn.getLargeObjectAPI().delete(templo.getOID());
		}
		catch (Exception ex)
		{
			throw new SQLException("delete temp large object exception");
		}
	}

	/**
	 * Under the connection lock, when autocommit is on and no transaction has begun, a begin is
	 * sent before the object is opened as a character large object.
	 */
	protected
	void
	checkState()
		throws SQLException
  {
	  if (!isOpened){
			synchronized(this.conn)
			{
				if (conn.getAutoCommit()&&!conn.getIsBegin()) conn.execSQL("begin;");
			    lo = largeObjectManager.openCharLargeObject(oid);
			    isOpened = true;
			}
	  }
  }

}
