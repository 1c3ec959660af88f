package com.mirozo.jdbc1;

import com.mirozo.core.BaseConnection;
import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.util.KBbytea;
import com.mirozo.util.KSQLException;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The rows of one result, held in memory as byte[][] tuples of the server's text forms.
 */
public abstract class AbstractJdbc1ResultSet
{
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected BaseStatement statement;
    protected Field[] fields;
    protected Vector rows;
    protected String status;
    protected int updateCount;
    protected long insertOID;
    protected boolean binaryCursor;
    protected int currentRow = -1;
    protected byte[][] thisRow;
    protected boolean wasNullFlag;
    protected boolean closed;

    public AbstractJdbc1ResultSet(BaseStatement statement, Field[] fields, Vector tuples, String status, int updateCount, long insertOID, boolean binaryCursor)
    {
        this.statement = statement;
        this.fields = fields;
        this.rows = tuples == null ? new Vector() : tuples;
        this.status = status;
        this.updateCount = updateCount;
        this.insertOID = insertOID;
        this.binaryCursor = binaryCursor;
    }

    public boolean reallyResultSet()
    {
        return fields != null;
    }

    public int getResultCount()
    {
        return updateCount;
    }

    public int getTupleCount()
    {
        return rows.size();
    }

    // Moves to index (-1 before first, size after last) and tells whether a row is current.
    private boolean moveTo(int index)
    {
        int size = rows.size();
        currentRow = index < -1 ? -1 : (index > size ? size : index);
        thisRow = (currentRow >= 0 && currentRow < size) ? (byte[][]) rows.elementAt(currentRow) : null;
        return thisRow != null;
    }

    public boolean next() throws SQLException
    {
        return moveTo(currentRow + 1);
    }

    public boolean previous() throws SQLException
    {
        return moveTo(currentRow - 1);
    }

    public boolean first() throws SQLException
    {
        return moveTo(0);
    }

    public boolean last() throws SQLException
    {
        return moveTo(rows.size() - 1);
    }

    public boolean absolute(int row) throws SQLException
    {
        return moveTo(row > 0 ? row - 1 : (row < 0 ? rows.size() + row : -1));
    }

    public boolean relative(int n) throws SQLException
    {
        return moveTo(currentRow + n);
    }

    public void beforeFirst() throws SQLException
    {
        moveTo(-1);
    }

    public void afterLast() throws SQLException
    {
        moveTo(rows.size());
    }

    public boolean isBeforeFirst() throws SQLException
    {
        return currentRow < 0 && rows.size() > 0;
    }

    public boolean isAfterLast() throws SQLException
    {
        return currentRow >= rows.size() && rows.size() > 0;
    }

    public boolean isFirst() throws SQLException
    {
        return currentRow == 0 && rows.size() > 0;
    }

    public boolean isLast() throws SQLException
    {
        return rows.size() > 0 && currentRow == rows.size() - 1;
    }

    public int getRow() throws SQLException
    {
        return thisRow == null ? 0 : currentRow + 1;
    }

    public void close() throws SQLException
    {
        rows = new Vector();
        moveTo(-1);
        closed = true;
    }

    protected byte[] getRaw(int columnIndex) throws SQLException
    {
        if (fields == null || columnIndex < 1 || columnIndex > fields.length)
            throw new KSQLException("kingbase.res.colrange");
        if (thisRow == null)
            throw new KSQLException("mirozo.res.norow");
        byte[] value = thisRow[columnIndex - 1];
        wasNullFlag = value == null;
        return value;
    }

    public boolean wasNull() throws SQLException
    {
        return wasNullFlag;
    }

    public String getString(int columnIndex) throws SQLException
    {
        byte[] value = getRaw(columnIndex);
        return value == null ? null : new String(value, UTF8);
    }

    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return toBoolean(getString(columnIndex));
    }

    public static boolean toBoolean(String s)
    {
        if (s == null)
            return false;
        s = s.trim();
        return s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true") || s.equals("1")
            || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on");
    }

    // A whole number within min..max; 0 for SQL NULL.
    private long integral(int columnIndex, long min, long max) throws SQLException
    {
        String s = getString(columnIndex);
        try
        {
            long value = s == null ? 0 : Long.parseLong(s.trim());
            if (value < min || value > max)
                throw new NumberFormatException();
            return value;
        }
        catch (NumberFormatException e)
        {
            throw new KSQLException("mirozo.res.badnumber", s);
        }
    }

    private double floating(int columnIndex) throws SQLException
    {
        String s = getString(columnIndex);
        try
        {
            return s == null ? 0 : Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new KSQLException("mirozo.res.badnumber", s);
        }
    }

    public byte getByte(int columnIndex) throws SQLException
    {
        return (byte)integral(columnIndex, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }

    public short getShort(int columnIndex) throws SQLException
    {
        return (short)integral(columnIndex, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public int getInt(int columnIndex) throws SQLException
    {
        return (int)integral(columnIndex, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public long getLong(int columnIndex) throws SQLException
    {
        return integral(columnIndex, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public float getFloat(int columnIndex) throws SQLException
    {
        return (float)floating(columnIndex);
    }

    public double getDouble(int columnIndex) throws SQLException
    {
        return floating(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return toBigDecimal(getString(columnIndex));
    }

    public static BigDecimal toBigDecimal(String s) throws SQLException
    {
        try
        {
            return s == null ? null : new BigDecimal(s.trim());
        }
        catch (NumberFormatException e)
        {
            throw new KSQLException("mirozo.res.badnumber", s);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        BigDecimal value = getBigDecimal(columnIndex);
        return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int columnIndex) throws SQLException
    {
        byte[] value = getRaw(columnIndex);
        if (value == null || !isBinary(fields[columnIndex - 1].getSQLType()))
            return value;
        // The stand-in prints bytea as \x and lower-case hex; KBbytea reads bare upper-case hex.
        int start = (value.length >= 2 && value[0] == '\\' && value[1] == 'x') ? 2 : 0;
        byte[] hex = new byte[value.length - start];
        for (int i = 0; i < hex.length; i++)
        {
            byte b = value[start + i];
            hex[i] = (b >= 'a' && b <= 'f') ? (byte) (b - 32) : b;
        }
        return KBbytea.toBytes(hex, (BaseConnection) statement.getConnection());
    }

    private static boolean isBinary(int sqlType)
    {
        return sqlType == Types.BINARY || sqlType == Types.VARBINARY || sqlType == Types.LONGVARBINARY;
    }

    public Date getDate(int columnIndex) throws SQLException
    {
        String s = getString(columnIndex);
        return s == null ? null : toDate(s);
    }

    public Time getTime(int columnIndex) throws SQLException
    {
        String s = getString(columnIndex);
        return s == null ? null : toTime(s);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        String s = getString(columnIndex);
        return s == null ? null : toTimestamp(s);
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        if (getRaw(columnIndex) == null)
            return null;
        switch (fields[columnIndex - 1].getSQLType())
        {
        case Types.NUMERIC:
        case Types.DECIMAL:
            return getBigDecimal(columnIndex);
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.valueOf(getBoolean(columnIndex));
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
            return Integer.valueOf(getInt(columnIndex));
        case Types.BIGINT:
            return Long.valueOf(getLong(columnIndex));
        case Types.REAL:
            return Float.valueOf(getFloat(columnIndex));
        case Types.DOUBLE:
        case Types.FLOAT:
            return Double.valueOf(getDouble(columnIndex));
        case Types.DATE:
            return getDate(columnIndex);
        case Types.TIME:
            return getTime(columnIndex);
        case Types.TIMESTAMP:
            return getTimestamp(columnIndex);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return getBytes(columnIndex);
        default:
            return getString(columnIndex);
        }
    }

    public int findColumn(String columnLabel) throws SQLException
    {
        for (int i = 0; fields != null && i < fields.length; i++)
        {
            if (fields[i].getName().equalsIgnoreCase(columnLabel))
                return i + 1;
        }
        throw new KSQLException("mirozo.res.nocolumn", columnLabel);
    }

    public Statement getStatement() throws SQLException
    {
        return statement;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return null;
    }

    public void clearWarnings() throws SQLException
    {
    }

    public static Date toDate(String s) throws SQLException
    {
        return new Date(toTimestamp(s).getTime());
    }

    public static Time toTime(String s) throws SQLException
    {
        String t = s.trim();
        int sp = t.indexOf(' ');
        return new Time(toTimestamp("1970-01-01 " + (sp < 0 ? t : t.substring(sp + 1))).getTime());
    }

    // Reads "yyyy-mm-dd[ hh:mm:ss[.f...][+-hh[:mm[:ss]]]]"; without an offset the JVM's zone applies.
    public static Timestamp toTimestamp(String s) throws SQLException
    {
        try
        {
            String v = s.trim();
            int sp = v.indexOf(' ');
            String[] d = (sp < 0 ? v : v.substring(0, sp)).split("-");
            String t = sp < 0 ? "00:00:00" : v.substring(sp + 1).trim();
            String zone = null;
            int z = Math.max(t.indexOf('+'), t.indexOf('-'));
            if (z > 0)
            {
                zone = t.substring(z);
                t = t.substring(0, z);
            }
            int nanos = 0;
            int dot = t.indexOf('.');
            if (dot > 0)
            {
                nanos = Integer.parseInt((t.substring(dot + 1) + "000000000").substring(0, 9));
                t = t.substring(0, dot);
            }
            String[] tm = t.split(":");
            Calendar cal = zone == null ? new GregorianCalendar() : new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.clear();
            cal.set(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]),
                Integer.parseInt(tm[0]), Integer.parseInt(tm[1]), tm.length > 2 ? Integer.parseInt(tm[2]) : 0);
            long millis = cal.getTimeInMillis();
            if (zone != null)
            {
                String[] o = zone.substring(1).split(":");
                int secs = Integer.parseInt(o[0]) * 3600;
                if (o.length > 1)
                    secs += Integer.parseInt(o[1]) * 60;
                if (o.length > 2)
                    secs += Integer.parseInt(o[2]);
                millis -= (zone.charAt(0) == '-' ? -secs : secs) * 1000L;
            }
            Timestamp ts = new Timestamp(millis);
            ts.setNanos(nanos);
            return ts;
        }
        catch (RuntimeException e)
        {
            throw new KSQLException("mirozo.res.baddate", s);
        }
    }
}
