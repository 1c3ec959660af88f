/*
 * Extends the JDBC 1 statement base with batching, result-set type, concurrency and fetch
 * settings, large-object parameter binding, calendar-aware date and time handling, and
 * out-parameter registration. A batch entry is a triple of SQL fragments, bind values and bind
 * type names; executeBatch swaps each triple into the inherited m_sqlFragments, m_binds and
 * m_bindTypes fields, runs executeUpdate, then puts the originals back. setBlob, setClob and
 * setCharacterStream open a transaction if none is open, copy the data into a new large object,
 * bind its OID as an int and remember it in UpdatedOrInsertedLargeObjOID. When no result set
 * exists, getMetaData parses the first SQL fragment and builds metadata from column lookups.
 */
package com.mirozo.jdbc2;

import com.mirozo.Driver;
import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1ResultSet;
import com.mirozo.jdbc1.AbstractJdbc1Statement;
import com.mirozo.largeobject.CharLargeObject;
import com.mirozo.largeobject.ClobWriter;
import com.mirozo.largeobject.LargeObject;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KBTypeInfo;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class AbstractJdbc2Statement extends AbstractJdbc1Statement
{
    /**
     * Null until the first addBatch or executeBatch; every element is an Object[3] of fragments
     * (String[]), binds (Object[]) and bind types (String[]), the layout executeBatch unpacks.
     */
    protected Vector batch = null; // Vector containing batch values.

    /**
     * A statement built from a connection alone starts as scroll-insensitive and read-only; the
     * constructor taking SQL does not set either field here.
     */
    public AbstractJdbc2Statement(AbstractJdbc2Connection connection)
    {
        super(connection);
        resultsettype = ResultSet.TYPE_SCROLL_INSENSITIVE;
        concurrency = ResultSet.CONCUR_READ_ONLY;
    }

    public AbstractJdbc2Statement(AbstractJdbc2Connection connection, String sql) throws SQLException
    {
        super(connection, sql);
    }

    public boolean execute() throws SQLException
    {
        throw Driver.notImplemented();
    }

    /**
     * The whole SQL becomes a single fragment with no binds and no bind types, so executeUpdate
     * runs the text as written.
     */
    public void addBatch(String sql) throws SQLException
    {
        if (batch == null)
            batch = new Vector();

        // Wrap the given SQL into an Object array for inclusion in batch vector.
        Object[] q = new Object[3];
        q[0] = new String[] {sql};
        q[1] = new Object[0];
        q[2] = new String[0];

        batch.addElement(q);
    }

    public void clearBatch() throws SQLException
    {
        // Dropping the Vector is enough, because addBatch and executeBatch both create a new one
        // when the field is null.
        batch = null;
    }

    /**
     * Returns one update count per entry, in the order added; a null or empty batch gives an empty
     * array without running anything.
     */
    public int[] executeBatch() throws SQLException
    {
        if (batch == null)
            batch = new Vector();

        int size = batch.size();
        int[] ret = new int[size];
        int l = 0;

        // The current statement's fragments, binds and bind types are saved because each batch
        // entry is swapped into these fields so executeUpdate runs it. They are restored whether
        // the entries succeed or one fails.
        String[] old_sqlFragments = this.m_sqlFragments;
        Object[] old_binds = this.m_binds;
        String[] old_bindTypes = this.m_bindTypes;

        try
        {
            // l is declared outside the loop so the catch block knows how many entries finished
            // before the failure.
            for (l = 0; l < size; ++l)
            {
                Object[] q = (Object[])batch.elementAt(l);

                this.m_sqlFragments = (String[])q[0];
                this.m_binds = (Object[])q[1];
                this.m_bindTypes = (String[])q[2];

                ret[l] = executeUpdate();
            }
        }
        catch (SQLException e)
        {
            // Only the counts of entries that succeeded are reported: if the third entry fails, l
            // is 2 and uCounts holds the first two counts.
            int[] uCounts = new int[l];

            System.arraycopy(ret, 0, uCounts, 0, l);

            KBatchUpdateException ex = new KBatchUpdateException("kingbase.stat.batch.error", new Integer(l), e.getMessage(), uCounts);

            // The driver's own exception is chained so the caller can still reach the server's
            // original error.
            ex.setNextException(e);

            throw ex;
        }
        finally
        {
            this.m_sqlFragments = old_sqlFragments;
            this.m_binds = old_binds;
            this.m_bindTypes = old_bindTypes;
            // The batch is emptied even after a failure, so entries after the failing one are
            // discarded rather than kept for a retry.
            batch.removeAllElements();
        }

        return ret;
    }

    public void cancel() throws SQLException
    {
        connection.cancelQuery();
    }

    public int getFetchDirection() throws SQLException
    {
        return fetchDirection;
    }

    public int getFetchSize() throws SQLException
    {
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return concurrency;
    }

    public int getResultSetType() throws SQLException
    {
        return resultsettype;
    }

    /**
     * Only the three ResultSet fetch-direction constants are stored; any other value throws and
     * leaves the setting unchanged.
     */
    public void setFetchDirection(int direction) throws SQLException
    {
        switch (direction)
        {
        case ResultSet.FETCH_FORWARD:
        case ResultSet.FETCH_REVERSE:
        case ResultSet.FETCH_UNKNOWN:
            fetchDirection = direction;
            break;

        default:
            throw new KSQLException("kingbase.stat.Illegalconstant");
        }
    }

    public void setFetchSize(int rows) throws SQLException
    {
    	// Zero passes this check; only negative sizes are rejected.
    	if(rows < 0)
    	{
    		throw new SQLException("fetchSize munst be more then zero");
    	}
    	fetchSize = rows;
    }

    public void setResultSetConcurrency(int value) throws SQLException
    {
        // Any value other than the two concurrency constants throws before the field is touched.
        if ((value != ResultSet.CONCUR_READ_ONLY) && (value != ResultSet.CONCUR_UPDATABLE))
        {
            throw new KSQLException("kingbase.stat.Illegalconstant");
        }
        concurrency = value;
    }

    /**
     * Forward-only and scroll-insensitive are stored as given; a sensitive request is quietly
     * downgraded, and other values throw.
     */
    public void setResultSetType(int value) throws SQLException
    {
        switch (value)
        {
        case ResultSet.TYPE_FORWARD_ONLY:
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
            resultsettype = value;
            break;

        case ResultSet.TYPE_SCROLL_SENSITIVE:
            //
            // There is no definition for sensitive result sets,
            // so they are treated as insensitive.
            //

            resultsettype = ResultSet.TYPE_SCROLL_INSENSITIVE;
            break;

        default:
            throw new KSQLException("kingbase.stat.Illegalconstant");
        }
    }

    /**
     * Queues the current fragments, binds and types; each array is copied so later setXxx calls do
     * not change the queued entry, though the bound objects themselves are shared.
     */
    public void addBatch() throws SQLException
    {
        if (batch == null)
            batch = new Vector();

        // Add any fragments here.
        String[] tmpFrag = null;

        // Fragments may be null and are then queued as null, but m_binds and m_bindTypes are read
        // without a check and must be set.
        if (m_sqlFragments != null)
        {
            tmpFrag = new String[m_sqlFragments.length];
            System.arraycopy(m_sqlFragments, 0, tmpFrag, 0, m_sqlFragments.length);
        }

        // Add the binds here.
        Object[] tmpBind = new Object[m_binds.length];
        System.arraycopy(m_binds, 0, tmpBind, 0, m_binds.length);

        String[] tmpTypes = new String[m_bindTypes.length];
        System.arraycopy(m_bindTypes, 0, tmpTypes, 0, m_bindTypes.length);

        Object[] q = new Object[3];

        q[0] = tmpFrag;
        q[1] = tmpBind;
        q[2] = tmpTypes;

        batch.addElement(q);
    }

    /**
     * With no current result set, metadata is built from the SQL text alone, and null is returned
     * when that text is not a recognisable select.
     */
    public ResultSetMetaData getMetaData() throws SQLException
    {
        ResultSet rset = getResultSet();
        if (rset != null)
        {
            return rset.getMetaData();
        }
        else
        {
           String sql = this.m_sqlFragments[0].trim();
           // Takes the text starting three characters after the first "AS"; for "X AS select a,b
           // FROM t", indexOf gives 2, so sql1 is "select a,b FROM t".
           String sql1 = sql.substring(sql.indexOf("AS") + 3, sql.length());
           if (sql1.startsWith("select")||sql1.startsWith("SELECT"))
           {
             // FROM is searched in upper case first and then in lower case; a position of 0 or no
             // match gives null.
             int pos = sql1.indexOf("FROM");
             if (pos <= 0)
                 pos = sql1.indexOf("from");
             if (pos <= 0)
               return null;
             StringTokenizer st = new StringTokenizer(sql1);
             String table = null;
             // The table is the token after the first "from" (any case) that does not start with a
             // quote, upper-cased to match stored names.
             while (st.hasMoreTokens())
             {
                if ((st.nextToken()).equalsIgnoreCase("from"))
                {
                   table = st.nextToken();
                   if (!table.startsWith("'"))
                   {
                      table = table.toUpperCase();
                      break;
                   }
                }
             }
             // The select list lies between the six characters of "select" and FROM; "select a, b
             // FROM t" splits into " a" and " b ".
             String OrigSpec = sql1.substring(6, pos);
             String[] splits = OrigSpec.split(",");
             Field[] fields = null;
             DatabaseMetaData dm = connection.getMetaData();
             ResultSet rs = null;
             int cnt = 0;
             // A lone "*" lists every column of the table; in the getColumns rows, columns 4, 5
             // and 7 are the name, SQL type and size.
             if ( (splits.length == 1) && (splits[0].trim().equals("*")))
             {
                rs = dm.getColumns(null, null, table, "%");
                // The array is sized from the tuple count reported by the driver's own result set
                // before rows are read.
                fields = new Field[((AbstractJdbc1ResultSet)rs).getTupleCount()];
                cnt = 0;
                while (rs.next())
                {
                   fields[cnt] = new Field(connection, rs.getString(4), KBTypeInfo.getTypeOID(rs.getInt(5)), rs.getInt(7));
                   cnt++;
                }
                rs.close();
             }
             else{
                // Each named column is looked up on its own; unquoted names are upper-cased, and a
                // name with no match leaves its slot null.
                fields = new Field[splits.length];
                for (cnt = 0; cnt < splits.length; cnt++)
                {
                   splits[cnt] = splits[cnt].trim();
                   if (!splits[cnt].startsWith("'"))
                       splits[cnt] = splits[cnt].toUpperCase();
                   rs = dm.getColumns(null, null, table, splits[cnt]);
                   if (rs.next())
                      fields[cnt] = new Field(connection, splits[cnt], KBTypeInfo.getTypeOID(rs.getInt(5)), rs.getInt(7));
                   rs.close();
                }
             }
          // An empty result set is built over these fields only so its metadata can be returned.
          rs = createResultSet(fields, new Vector(), "OK", 1, 0, false);
          return rs.getMetaData();
           }
          else
             return null;
        }
    }

    public void setArray(int i, java.sql.Array x) throws SQLException
    {
        // The array is bound through its string form, so its toString output must be valid server
        // syntax.
        setString(i, x.toString());
    }

    public synchronized void setBlob(int i, Blob x) throws SQLException
    {
      int lobOid; 
      InputStream is;
      LargeObject lob = null;
      boolean is_insert = false;
      is = x.getBinaryStream();
      // A large object has to be written inside a transaction, so one is opened here if the
      // connection is not already in one.
      if (!connection.getIsBegin())
        connection.execSQL("begin;");
      LargeObjectManager lom = connection.getLargeObjectAPI();
      lobOid = lom.create();
      lob = lom.openLargeObject(lobOid);
      // The open large-object count is raised now and lowered after the stream closes; commit and
      // rollback below happen only when it no longer shows an open object.
      connection.produceLargeObject();
      try {
        is_insert = true;
        OutputStream los = lob.getOutputStream();
        byte[] buf = new byte[4096];
        // At most x.length() bytes are copied, in reads of up to 4096; for 5000 bytes the first
        // read fills the buffer and the second asks for 904.
        int left = (int)x.length();
        int rdsize = is.read(buf, 0, Math.min(buf.length, left));
        while (rdsize != -1 && left > 0) {
          left -= rdsize;
          // A full buffer is written whole; a short read writes just rdsize bytes, so partial
          // reads never write stale bytes.
          if (rdsize == buf.length) {
            los.write(buf);
            rdsize = is.read(buf, 0, Math.min(buf.length, left));
            continue;
          } 
          los.write(buf, 0, rdsize);
          rdsize = is.read(buf, 0, Math.min(buf.length, left));
        } 
        los.close();
        connection.consumeLargeObject();
        is_insert = false;
        // The transaction is committed here only under auto-commit, inside a transaction, and with
        // no other large object still open.
        if (connection.getAutoCommit() && 
          connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
          connection.execSQL("commit;"); 
        is.close();
      } catch (IOException e) {
        // is_insert is still true only if the failure came before consumeLargeObject, so the count
        // is lowered exactly once.
        if (is_insert)
          connection.consumeLargeObject(); 
        if (connection.getAutoCommit() && 
          connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
          connection.execSQL("rollback;"); 
          throw new KSQLException("kingbase.unusual");
      } 
      // The parameter is bound to the new object's OID as an int, and the same OID is kept for
      // getUpdatedOrInsertedLargeObjOID.
      setInt(i, lobOid);
      UpdatedOrInsertedLargeObjOID = lobOid;
    }

    /**
     * Copies up to length characters from reader into a new character large object, encoded with
     * the connection's encoding name, then binds its OID.
     */
    public void setCharacterStream(int i, Reader reader, int length) throws SQLException
    {

    int lobOid;
    boolean is_insert = false;
    CharLargeObject lob = null;

    if(!connection.getIsBegin())
      connection.execSQL("begin");

    LargeObjectManager lom = connection.getLargeObjectAPI();
    lobOid = lom.create();
    lob = lom.openCharLargeObject(lobOid);
    connection.produceLargeObject();

    try {
      is_insert = true;

      ClobWriter os = new ClobWriter(lob, connection.getEncoding().name()); 

      int chr = reader.read();
      int counter = 0;

      // Stops at length characters or at the end of the reader; with length 3 and input "abcd",
      // only "abc" is written.
      while(chr > -1 && counter < length) {
        os.write(chr);
        chr = reader.read();
        counter++;
      }
      os.close();

      connection.consumeLargeObject();
      is_insert = false;

      UpdatedOrInsertedLargeObjOID = lobOid;

      // Unlike setBlob, the OID is recorded and bound before the commit, and any exception type
      // leads to rollback and a plain SQLException with the same message.
      setInt(i, lobOid);

      if (connection.getAutoCommit() && connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
        connection.execSQL("commit;");

    } catch (Exception ex) {
      if(is_insert)
        connection.consumeLargeObject();

      if (connection.getAutoCommit() && connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
        connection.execSQL("rollback;");

      throw new SQLException(ex.getMessage());
    }
  }

    /**
     * Same large-object copy as setCharacterStream, with the length taken from the Clob itself and
     * the reader closed afterwards.
     */
    public synchronized void setClob(int i, Clob x) throws SQLException
    {
        int lobOid;
        Reader is;
        CharLargeObject lob = null;
        boolean is_insert = false;

        // Servers reporting a version number below 40100 do not get Clob support; the call fails
        // before any transaction or object is created.
        if(connection.getDatabaseVersion()<40100)
            throw Driver.notImplemented();

        is = x.getCharacterStream();

                // start a transaction.
        if(!connection.getIsBegin())
                connection.execSQL("begin");

		int clobLen = (int)x.length();

        // create new large object
        LargeObjectManager lom = connection.getLargeObjectAPI();
        lobOid = lom.create();

        lob = lom.openCharLargeObject(lobOid);

        connection.produceLargeObject();

        // copy clob into large object
        try
        {
                is_insert = true;

                ClobWriter os = new ClobWriter(lob, connection.getEncoding().name()); 


                int chr = is.read();
                        int counter = 0;
                while(chr > -1 && counter < clobLen)
                {
                        os.write(chr);
                        chr = is.read();
                                counter++;
                }

                os.close();
                is.close();

                connection.consumeLargeObject();      

                is_insert = false;

                if (connection.getAutoCommit() && connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
                        connection.execSQL("commit;");
          
        }
        catch (IOException se)
        {
                if(is_insert)
                        connection.consumeLargeObject();

                if (connection.getAutoCommit() && connection.getIsBegin() && !connection.isHaveLargeObjectOpen())
                        connection.execSQL("rollback;");
          
                throw new KSQLException("kingbase.unusual");
        }

      //Update oid...
      setInt(i,lobOid);
      UpdatedOrInsertedLargeObjOID = lobOid;

    }

    /**
     * The type name is ignored; the call reduces to the two-argument setNull.
     */
    public void setNull(int i, int t, String s) throws SQLException
    {
        setNull(i, t);
    }

    public void setRef(int i, Ref x) throws SQLException
    {
        throw Driver.notImplemented();
    }

    /**
     * Without a calendar the plain setDate is used; otherwise d goes through cal and a new Date is
     * built from cal's time in milliseconds.
     */
    public void setDate(int i, java.sql.Date d, java.util.Calendar cal) throws SQLException
    {
        if (cal == null)
        {
            setDate(i, d);
        }
        else
        {
            cal.setTime(d);
            setDate(i, new java.sql.Date(cal.getTime().getTime()));
        }
    }

    public void setTime(int i, Time t, java.util.Calendar cal) throws SQLException
    {
        if (cal == null)
        {
            setTime(i, t);
        }
        else
        {
            cal.setTime(t);
            setTime(i, new Time(cal.getTime().getTime()));
        }
    }

    /**
     * With a calendar, the timestamp is written as a literal in cal's time zone with an explicit
     * offset and bound as timestamptz rather than through the plain setter.
     */
    public void setTimestamp(int i, Timestamp t, java.util.Calendar cal) throws SQLException
    {
        if (cal == null)
            setTimestamp(i, t);
        else
        {
            cal.setTime(t);

            StringBuffer sbuf = new StringBuffer();

            sbuf.setLength(0);
            sbuf.ensureCapacity(32);

            sbuf.append("'");

            int l_year = cal.get(java.util.Calendar.YEAR);
            // Calendar months start at 0, so one is added to get the usual 1 to 12.
            int l_month = cal.get(java.util.Calendar.MONTH) + 1; // zero based
            int l_day = cal.get(java.util.Calendar.DAY_OF_MONTH);
            int l_hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
            int l_minute = cal.get(java.util.Calendar.MINUTE);
            int l_second = cal.get(java.util.Calendar.SECOND);

            // format this into Postgres spec.

            sbuf.append(l_year);
            sbuf.append('-');

            if (l_month < 10)
                sbuf.append('0');

            sbuf.append(l_month);
            sbuf.append('-');

            if (l_day < 10)
                sbuf.append('0');

            sbuf.append(l_day);

            sbuf.append(' ');

            if (l_hour < 10)
                sbuf.append('0');

            sbuf.append(l_hour);
            sbuf.append(':');

            if (l_minute < 10)
                sbuf.append('0');

            sbuf.append(l_minute);
            sbuf.append(':');

            if (l_second < 10)
                sbuf.append('0');

            sbuf.append(l_second);

            // Nanoseconds are left-padded to nine digits and the first six are kept as
            // microseconds: 1500000 becomes "001500000", then "001500".
            char p_format[] = { '0', '0', '0', '0', '0', '0', '0', '0', '0' };
            char[] l_char_array = Integer.toString(t.getNanos()).toCharArray();

            System.arraycopy(l_char_array, 0, p_format, p_format.length - l_char_array.length, l_char_array.length);

            sbuf.append('.');
            sbuf.append(p_format, 0, 6);

            // The offset in milliseconds includes daylight saving; for +5:30, 19800000 ms gives
            // _hour 5 and, below, _minute 30, so the suffix is "+05:30".
            int p_offset = cal.get(java.util.Calendar.ZONE_OFFSET) + cal.get(java.util.Calendar.DST_OFFSET);

            int _hour = p_offset / (1000 * 60 * 60);

            if (_hour >= 0)
                sbuf.append('+');
            else
                sbuf.append('-');

            // The hour is zero-padded whenever its size is below 10, for either sign.
            if (_hour > -10 && _hour < 10)
                sbuf.append('0');

            // only positive values should appear here.

            if (_hour >= 0)
                sbuf.append(_hour);
            else
                sbuf.append(-_hour);

            // For a negative offset such as -3:30, _hour is -3 and this gives -30, which the next
            // step turns into 30, giving "-03:30".
            int _minute = (p_offset - (_hour * 60 * 60 * 1000)) / (1000 * 60);

            if (_minute < 0)
                _minute = -_minute; // _minute unsigned

            // Minutes are written only when non-zero, so a whole-hour zone yields a suffix such as
            // "+08".
            if (_minute != 0)
            {
                // _minute = 0..59
                sbuf.append(":");

                if (_minute < 10)
                    sbuf.append('0');

                sbuf.append(_minute);
            }

            sbuf.append("'");

            // add the timestamp with the timezone set to the 'timestamptz' type.

            bind(i, sbuf.toString(), "timestamptz");
        }
    }

    public java.sql.Array getArray(int i) throws SQLException
    {
        throw Driver.notImplemented();
    }

    public Blob getBlob(int i) throws SQLException
    {
        throw Driver.notImplemented();
    }

    public Clob getClob(int i) throws SQLException
    {
        throw Driver.notImplemented();
    }

    public Object getObject(int i, java.util.Map map) throws SQLException
    {
        throw Driver.notImplemented();
    }

    public Ref getRef(int i) throws SQLException
    {
        throw Driver.notImplemented();
    }

    /**
     * A null stored value gives null; otherwise the date's fields are read in cal's zone and
     * rebuilt as yyyy-MM-dd, which Date.valueOf reads in the JVM's default zone.
     */
    public Date getDate(int i, java.util.Calendar cal) throws SQLException
    {
        int _index = checkIndex(i);

        if (parameters[_index].parValue == null)
            return null;

        cal.setTime(getDate(i));

        StringBuffer sbuf = new StringBuffer();

        sbuf.setLength(0);
        sbuf.ensureCapacity(10);

        int l_year = cal.get(java.util.Calendar.YEAR);
        int l_month = cal.get(java.util.Calendar.MONTH) + 1; // zero based
        int l_day = cal.get(java.util.Calendar.DAY_OF_MONTH);

        // format this into Postgres spec.

        sbuf.append(l_year);
        sbuf.append('-');

        if (l_month < 10)
            sbuf.append('0');

        sbuf.append(l_month);
        sbuf.append('-');

        if (l_day < 10)
            sbuf.append('0');

        sbuf.append(l_day);

        return Date.valueOf(sbuf.toString());
    }

    /**
     * Works like the calendar getDate: fields are read in cal's zone, formatted as HH:mm:ss and
     * parsed by Time.valueOf, so fractions of a second are dropped.
     */
    public Time getTime(int i, java.util.Calendar cal) throws SQLException
    {
        int _index = checkIndex(i);

        if (parameters[_index].parValue == null)
            return null;

        cal.setTime(getTime(i));

        StringBuffer sbuf = new StringBuffer(8);

        int l_hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        int l_minute = cal.get(java.util.Calendar.MINUTE);
        int l_second = cal.get(java.util.Calendar.SECOND);

        if (l_hour < 10)
            sbuf.append('0');

        sbuf.append(l_hour);
        sbuf.append(':');

        if (l_minute < 10)
            sbuf.append('0');

        sbuf.append(l_minute);
        sbuf.append(':');

        if (l_second < 10)
            sbuf.append('0');

        sbuf.append(l_second);

        return Time.valueOf(sbuf.toString());
    }

    /**
     * The calendar is not used; after the null check this returns the plain getTimestamp result.
     */
    public Timestamp getTimestamp(int i, java.util.Calendar cal) throws SQLException
    {
        int _index = checkIndex(i);

        if (parameters[_index].parValue == null)
            return null;
        
        
        return getTimestamp(i);
    }

    public void registerOutParameter(int i, int t, String s) throws SQLException
    {
        throw Driver.notImplemented();
    }
    
    /**
     * Returns the live fragment array, so changes a caller makes to it affect this statement.
     */
    protected String[] getSqlFragments (){
        return m_sqlFragments;
    }
    
    /**
     * The scale is ignored; registration goes through the two-argument form.
     */
    public void registerOutParameter (int parameterIndex, int sqlType, int scale)
        throws SQLException{
        registerOutParameter(parameterIndex, sqlType);
    }
    
    /**
     * Only callable function or procedure statements accept out parameters, and functions must
     * have been written in escape syntax.
     */
    public void registerOutParameter (int parameterIndex, int functionReturnType)
        throws SQLException
    {
        if (!isFunction && !isProcedure)
            throw new KSQLException("kingbase.call.procasfunc");
        
        // For functions: error check;
        //
        if (isFunction)
        {
            if (!isEscape)
                throw new KSQLException("kingbase.call.noinout");
            
            // Parameter 1 of a function is its return value; testReturn maps CHAR and LONGVARCHAR
            // to VARCHAR and FLOAT to REAL, while functionReturnType keeps the requested type.
            if (parameterIndex == 1)
            {
                this.functionReturnType = functionReturnType;
    //KSQL dont support some data type,so cast them to KSQL-stype if have to
                testReturn=functionReturnType;
        
                if(this.functionReturnType==Types.CHAR||this.functionReturnType==Types.LONGVARCHAR)
                    testReturn=Types.VARCHAR;
                else if(this.functionReturnType==Types.FLOAT)
                    testReturn=Types.REAL;
        
                returnTypeSet = true;
            }
        }
    
    //   registerOutParameter for functions can treat parameterIndex 1
    //   as a call for the function return value.
        int localIndex = checkIndex(parameterIndex);
        // For the listed SQL types, the parameter's declared type name must start with a matching
        // prefix; TIME also accepts a TIMESTAMP parameter, since that name starts with "TIME", and
        // unlisted types are not checked.
        switch (functionReturnType) {
        case   Types.VARCHAR:
        case   Types.CHAR:
        case   Types.LONGVARCHAR:
        	if (!pmd.getParameterTypeName(parameterIndex).startsWith("CHAR") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("TEXT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("BPCHAR") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("VARCHAR") )
                        throw new KSQLException("kingbase.call.typeerror");
            break;
        case   Types.TIMESTAMP:
        	if (!pmd.getParameterTypeName(parameterIndex).startsWith("TIMESTAMP"))
                throw new KSQLException("kingbase.call.typeerror");
            break;
        case   Types.DATE:
        	if (!pmd.getParameterTypeName(parameterIndex).startsWith("DATE"))
                throw new KSQLException("kingbase.call.typeerror");
             break;
        case   Types.TIME:
        	if (!pmd.getParameterTypeName(parameterIndex).startsWith("TIME"))
                throw new KSQLException("kingbase.call.typeerror");
             break;
        case   Types.TINYINT:
        case   Types.SMALLINT:
        case   Types.INTEGER:
        case   Types.BIGINT:
        case   Types.REAL:
        case   Types.FLOAT:
        case   Types.DOUBLE:
        case   Types.NUMERIC:
        	if (!pmd.getParameterTypeName(parameterIndex).startsWith("INT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("BIGINT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("SMALLINT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("TINYINT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("REAL") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("DOUBLE") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("FLOAT") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("NUMERIC") &&
                    !pmd.getParameterTypeName(parameterIndex).startsWith("DECIMAL")) 
                throw new KSQLException("kingbase.call.typeerror");
            break;
        }
        // The parameter is marked registered only after the type check passes.
        parameters[localIndex].isregist =true ;
    }
    /**
     * Holds the OID from the latest setBlob, setClob or setCharacterStream call on this statement.
     */
    public int getUpdatedOrInsertedLargeObjOID()
    {
        return UpdatedOrInsertedLargeObjOID;
    }
}
