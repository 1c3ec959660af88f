/*
 * Runs a JDBC call as a query and reads its output parameters from the first row the query
 * returns. Both execute methods go through runCall, which binds values into the function-return
 * and OUT slots, runs runQuery, copies the row's columns in turn into parValue of each non-IN
 * entry of the inherited parameters array, then rewinds the result. The index-based getters read
 * those stored strings through out(), which records wasNullFlag for wasNull(), and convert them
 * with AbstractJdbc1ResultSet helpers; getObject picks the getter from the parameter's SQL type.
 * An execute must come before the getters, and each name-based method declared here throws the
 * driver's not-implemented exception.
 */
package com.mirozo.jdbc3;

import com.mirozo.Driver;
import com.mirozo.jdbc1.AbstractJdbc1ResultSet;
import com.mirozo.util.KSQLException;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The java.sql.CallableStatement.
 */
public class Jdbc3CallableStatement extends Jdbc3PreparedStatement implements java.sql.CallableStatement
{
    /**
     * Whether the last value read through out() was null; every getter call overwrites it, and it
     * stays false until the first read.
     */
    private boolean wasNullFlag;

    /**
     * The SQL goes to Jdbc3PreparedStatement; parameters, isFunction, result, bind, runQuery and
     * checkIndex used below are inherited from that chain.
     */
    public Jdbc3CallableStatement(Jdbc3Connection connection, String sql) throws SQLException
    {
        super(connection, sql);
    }

    /**
     * The returned result is the one runCall read the output row from; it has been moved back
     * before the first row, so the caller's first next() lands on that row.
     */
    public ResultSet executeQuery() throws SQLException
    {
        if (!runCall())
            throw new KSQLException("mirozo.stat.noresult");
        return result;
    }

    /**
     * Returns 0 whatever the call did and ignores runCall's answer, so a call that yields no
     * result set still succeeds here, and the stored OUT values then stay as they were.
     */
    public int executeUpdate() throws SQLException
    {
        runCall();
        return 0;
    }

    /**
     * Runs the call with NULL in the OUT places and nothing in the return value's place, and keeps
     * the returned row's values as the return, OUT and INOUT parameters' values.
     */
    private boolean runCall() throws SQLException
    {
        // For a function call, position 1 is the return value's place, and it is filled before the
        // OUT slots are bound.
        if (isFunction)
            bind(1, "", null);
        for (int i = 0; i < parameters.length; i++)
        {
            // Only pure OUT parameters with a positive parpos get the text "null"; INOUT
            // parameters keep the input value the caller set, and an OUT entry whose parpos is 0
            // or less is left unbound.
            if (parameters[i].parIOType == DatabaseMetaData.procedureColumnOut && parameters[i].parpos > 0)
                bind(parameters[i].parpos, "null", null);
        }
        // When runQuery reports no result set, no parValue is touched and false goes back to the
        // execute method.
        if (!runQuery())
            return false;
        // The output values come from the first row only; any further rows are not read.
        result.next();
        // Columns are matched to non-IN parameters in array order, not by position in the SQL: for
        // entries [IN, OUT, INOUT] the OUT entry takes column 1, the INOUT entry column 2, and the
        // IN entry none.
        int column = 1;
        for (int i = 0; i < parameters.length; i++)
        {
            // getString stores the column's text, so after an execute every non-IN parValue is a
            // String or null, and each getter converts from that text on every call.
            if (parameters[i].parIOType != DatabaseMetaData.procedureColumnIn)
                parameters[i].parValue = result.getString(column++);
        }
        // Rewinding lets executeQuery hand back the result with its row still unread.
        result.beforeFirst();
        return true;
    }

    // The text of an OUT value, noting whether it was null.
    private String out(int i) throws SQLException
    {
        // The index goes through checkIndex and its result picks the slot; the cast to String
        // matches the text runCall stores.
        Object value = parameters[checkIndex(i)].parValue;
        wasNullFlag = value == null;
        return (String)value;
    }

    /**
     * Parses the stored text through AbstractJdbc1ResultSet.toBigDecimal; the numeric getters
     * below all start from this value.
     */
    private BigDecimal number(int i) throws SQLException
    {
        return AbstractJdbc1ResultSet.toBigDecimal(out(i));
    }

    public boolean wasNull() throws SQLException
    {
        return wasNullFlag;
    }

    public String getString(int i) throws SQLException
    {
        return out(i);
    }

    public boolean getBoolean(int i) throws SQLException
    {
        // The text is converted by AbstractJdbc1ResultSet.toBoolean; wasNull() is the way to tell
        // whether the value was null.
        return AbstractJdbc1ResultSet.toBoolean(out(i));
    }

    public int getInt(int i) throws SQLException
    {
        // A null number reads as 0, with wasNull() true; otherwise BigDecimal.intValue drops the
        // fraction and keeps the low 32 bits, so 12.7 gives 12 and 3000000000 gives -1294967296.
        BigDecimal n = number(i);
        return n == null ? 0 : n.intValue();
    }

    public long getLong(int i) throws SQLException
    {
        // Works like getInt with 64 bits: the fraction is dropped and a value past the long range
        // keeps only its low 64 bits.
        BigDecimal n = number(i);
        return n == null ? 0 : n.longValue();
    }

    public double getDouble(int i) throws SQLException
    {
        // A null number reads as 0.0; otherwise doubleValue may round a long decimal to the
        // nearest double.
        BigDecimal n = number(i);
        return n == null ? 0 : n.doubleValue();
    }

    /**
     * Returns number()'s result directly, so it can be null where the primitive getters give 0.
     */
    public BigDecimal getBigDecimal(int i) throws SQLException
    {
        return number(i);
    }

    public Date getDate(int i) throws SQLException
    {
        // out(i) runs only to set wasNullFlag and check the index; the date itself comes from the
        // inherited getDate, not from the text read here.
        out(i);
        return super.getDate(i);
    }

    public Time getTime(int i) throws SQLException
    {
        // As in getDate, out(i) only sets wasNullFlag; the inherited getTime builds the value.
        out(i);
        return super.getTime(i);
    }

    public Timestamp getTimestamp(int i) throws SQLException
    {
        // As in getDate, out(i) only sets wasNullFlag; the inherited getTimestamp builds the
        // value.
        out(i);
        return super.getTimestamp(i);
    }

    public Object getObject(int i) throws SQLException
    {
        // A null value returns null before the type is looked at, so wasNull() is true and no
        // conversion runs.
        if (out(i) == null)
            return null;
        // The branch follows parSQLType, the type stored for the parameter, and each branch calls
        // a getter that reads the value again through out(); for example, a SMALLINT parameter
        // holding "7" yields Integer 7, and a VARCHAR parameter falls to the default and yields
        // its text.
        switch (parameters[checkIndex(i)].parSQLType)
        {
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
            // TINYINT and SMALLINT come back as Integer, not Byte or Short, through getInt's
            // conversion.
            return new Integer(getInt(i));
        case Types.BIGINT:
            return new Long(getLong(i));
        case Types.NUMERIC:
        case Types.DECIMAL:
            return getBigDecimal(i);
        case Types.REAL:
        case Types.DOUBLE:
        case Types.FLOAT:
            // REAL and FLOAT also come back as Double, through getDouble.
            return new Double(getDouble(i));
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(getBoolean(i));
        case Types.DATE:
            return getDate(i);
        case Types.TIME:
            return getTime(i);
        case Types.TIMESTAMP:
            return getTimestamp(i);
        default:
            return getString(i);
        }
    }

    /**
     * Every method from here on throws the driver's not-implemented exception: all accessors
     * taking a parameter name, getBigDecimal with a scale, and the index-based getters for bytes,
     * byte arrays, floats, shorts, character and national streams, NClob, NString, RowId, SQLXML,
     * URL and typed getObject.
     */
    public java.sql.Array getArray(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.math.BigDecimal getBigDecimal(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.math.BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Blob getBlob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public boolean getBoolean(String p1) throws SQLException { throw Driver.notImplemented(); }
    public byte getByte(String p1) throws SQLException { throw Driver.notImplemented(); }
    public byte getByte(int p1) throws SQLException { throw Driver.notImplemented(); }
    public byte[] getBytes(String p1) throws SQLException { throw Driver.notImplemented(); }
    public byte[] getBytes(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getCharacterStream(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getCharacterStream(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Clob getClob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Date getDate(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Date getDate(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public double getDouble(String p1) throws SQLException { throw Driver.notImplemented(); }
    public float getFloat(String p1) throws SQLException { throw Driver.notImplemented(); }
    public float getFloat(int p1) throws SQLException { throw Driver.notImplemented(); }
    public int getInt(String p1) throws SQLException { throw Driver.notImplemented(); }
    public long getLong(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getNCharacterStream(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.io.Reader getNCharacterStream(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.NClob getNClob(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.NClob getNClob(int p1) throws SQLException { throw Driver.notImplemented(); }
    public String getNString(String p1) throws SQLException { throw Driver.notImplemented(); }
    public String getNString(int p1) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1, Class p2) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(String p1, java.util.Map p2) throws SQLException { throw Driver.notImplemented(); }
    public Object getObject(int p1, Class p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Ref getRef(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.RowId getRowId(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.RowId getRowId(int p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLXML getSQLXML(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.SQLXML getSQLXML(int p1) throws SQLException { throw Driver.notImplemented(); }
    public short getShort(String p1) throws SQLException { throw Driver.notImplemented(); }
    public short getShort(int p1) throws SQLException { throw Driver.notImplemented(); }
    public String getString(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Time getTime(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Time getTime(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Timestamp getTimestamp(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.sql.Timestamp getTimestamp(String p1, java.util.Calendar p2) throws SQLException { throw Driver.notImplemented(); }
    public java.net.URL getURL(String p1) throws SQLException { throw Driver.notImplemented(); }
    public java.net.URL getURL(int p1) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Registering OUT parameters by name throws; the parIOType and parSQLType values that runCall
     * and getObject read are set outside this class.
     */
    public void registerOutParameter(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void registerOutParameter(String p1, int p2, String p3) throws SQLException { throw Driver.notImplemented(); }
    public void registerOutParameter(String p1, int p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    /**
     * Name-based setters throw as well, so input values are bound only by index through the
     * inherited setters.
     */
    public void setAsciiStream(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(String p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setAsciiStream(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBinaryStream(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.io.InputStream p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.io.InputStream p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setBlob(String p1, java.sql.Blob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBoolean(String p1, boolean p2) throws SQLException { throw Driver.notImplemented(); }
    public void setByte(String p1, byte p2) throws SQLException { throw Driver.notImplemented(); }
    public void setBytes(String p1, byte[] p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setClob(String p1, java.sql.Clob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setDate(String p1, java.sql.Date p2) throws SQLException { throw Driver.notImplemented(); }
    public void setDate(String p1, java.sql.Date p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setDouble(String p1, double p2) throws SQLException { throw Driver.notImplemented(); }
    public void setFloat(String p1, float p2) throws SQLException { throw Driver.notImplemented(); }
    public void setInt(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void setLong(String p1, long p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.io.Reader p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.io.Reader p2, long p3) throws SQLException { throw Driver.notImplemented(); }
    public void setNClob(String p1, java.sql.NClob p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNString(String p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNull(String p1, int p2) throws SQLException { throw Driver.notImplemented(); }
    public void setNull(String p1, int p2, String p3) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2, int p3) throws SQLException { throw Driver.notImplemented(); }
    public void setObject(String p1, Object p2, int p3, int p4) throws SQLException { throw Driver.notImplemented(); }
    public void setRowId(String p1, java.sql.RowId p2) throws SQLException { throw Driver.notImplemented(); }
    public void setSQLXML(String p1, java.sql.SQLXML p2) throws SQLException { throw Driver.notImplemented(); }
    public void setShort(String p1, short p2) throws SQLException { throw Driver.notImplemented(); }
    public void setString(String p1, String p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTime(String p1, java.sql.Time p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTime(String p1, java.sql.Time p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setTimestamp(String p1, java.sql.Timestamp p2) throws SQLException { throw Driver.notImplemented(); }
    public void setTimestamp(String p1, java.sql.Timestamp p2, java.util.Calendar p3) throws SQLException { throw Driver.notImplemented(); }
    public void setURL(String p1, java.net.URL p2) throws SQLException { throw Driver.notImplemented(); }
}
