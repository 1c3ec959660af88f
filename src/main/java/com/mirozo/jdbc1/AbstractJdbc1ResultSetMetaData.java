/*
 * Answers JDBC result-set metadata questions for each 1-based column from an array of Field
 * descriptors, with column n stored at fields[n - 1]. Most public methods first call checkIndex,
 * which bounds the index by getColumnCount, so when isOidAdded is set the last field is never
 * reachable as a column. Type traits come from each Field's SQL type code, and display size from
 * its type name and modifier. Precision and scale come from helpers chosen by the database version
 * of the connection, which is reached through the held result set. Table, schema and catalog names
 * are always reported as empty strings.
 */
package com.mirozo.jdbc1;

import com.mirozo.core.Field;
import com.mirozo.util.KBTypeInfo;
import com.mirozo.util.KSQLException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractJdbc1ResultSetMetaData
{
  protected Vector rows;
  /**
   * One descriptor per column, with column n at index n - 1; when isOidAdded is set the array
   * holds one more entry than the reported column count.
   */
  protected Field[] fields;
  /**
   * When true, getColumnCount drops the last field, so checkIndex rejects its position.
   */
  private boolean isOidAdded;
  /**
   * Read only to reach the statement's connection, for the version check in getPrecision and
   * getScale and for the type-name lookup.
   */
  private ResultSet resultSet;

  public AbstractJdbc1ResultSetMetaData(Vector rows, Field[] fields, boolean isOidAdded, ResultSet resultSet)
  {
    this.rows = rows;
    this.fields = fields;
    this.isOidAdded = isOidAdded;
    this.resultSet = resultSet;
  }

  /**
   * For example, five fields with isOidAdded set report four columns, and column 5 then fails
   * checkIndex.
   */
  public int getColumnCount()
    throws SQLException
  {
    if (this.isOidAdded) {
      return this.fields.length - 1;
    }
    return this.fields.length;
  }

  public boolean isAutoIncrement(int column)
    throws SQLException
  {
    checkIndex(column);
    return false;
  }

  /**
   * Numeric, date and time codes are treated as case-insensitive; every other code, including
   * character, binary and OTHER, reports true.
   */
  public boolean isCaseSensitive(int column)
    throws SQLException
  {
    checkIndex(column);
    switch (getField(column).getSQLType()) {
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
      return false;
    }

    return true;
  }

  public boolean isSearchable(int column)
    throws SQLException
  {
    checkIndex(column);
    switch (getField(column).getSQLType()) {
    case Types.OTHER:
      return true;
    }

    return true;
  }

  public boolean isCurrency(int column)
    throws SQLException
  {
    checkIndex(column);

    String pgType = getField(column).getPGType();
    return (pgType.equalsIgnoreCase("cash")) || 
      (pgType.equalsIgnoreCase("money"));
  }

  /**
   * Nullability is not tracked, so every valid column reports unknown.
   */
  public int isNullable(int column)
    throws SQLException
  {
    checkIndex(column);
    return ResultSetMetaData.columnNullableUnknown;
  }

  public boolean isSigned(int column)
    throws SQLException
  {
    checkIndex(column);
    switch (getField(column).getSQLType()) {
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
      return true;
    // These three codes have no statements of their own and fall through to the shared false
    // below, like any unlisted code.
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
    }

    return false;
  }

  /**
   * Fixed widths are returned for the listed integer, float, money, boolean, date, time and
   * timestamp names, matched case-insensitively; character and numeric types are decoded from the
   * modifier, and anything else uses the Field's own length.
   */
  public int getColumnDisplaySize(int column)
    throws SQLException
  {
    checkIndex(column);

    Field field = getField(column);

    String pgType = field.getPGType();
    int fmod = field.getMod();
    if ((pgType.equalsIgnoreCase("int2")) || 
      (pgType.equalsIgnoreCase("SMALLINT"))) {
      return 6;
    }if ((pgType.equalsIgnoreCase("int4")) || 
      (pgType.equalsIgnoreCase("oid")) || (pgType.equalsIgnoreCase("INTEGER")) || (pgType.equalsIgnoreCase("INT")))
    {
      return 11;
    }
    if ((pgType.equalsIgnoreCase("int8")) || 
      (pgType.equalsIgnoreCase("BIGINT"))) {
      return 20;
    }
    if (pgType.equalsIgnoreCase("money")) {
      return 12;
    }
    if ((pgType.equalsIgnoreCase("float4")) || 
      (pgType.equalsIgnoreCase("REAL"))) {
      return 11;
    }
    if ((pgType.equalsIgnoreCase("float8")) || 
      (pgType.equalsIgnoreCase("DOUBLE")))
    {
      return 20;
    }
    if ((pgType.equalsIgnoreCase("bool")) || 
      (pgType.equalsIgnoreCase("BOOLEAN"))) {
      return 1;
    }
    if (pgType.equalsIgnoreCase("date")) {
      return 14;
    }
    if (pgType.equalsIgnoreCase("time")) {
      return 8;
    }
    if (pgType.equalsIgnoreCase("timestamp")) {
      return 22;
    }
    // The type modifier for char and numeric types carries a 4-byte header offset, so it is
    // removed before decoding; e.g. varchar(10) arrives as 14 and yields 10. A modifier of -1
    // (no declared length or precision) leaves it negative.
    fmod -= 4;

    if ((pgType.equalsIgnoreCase("bpchar")) || 
      (pgType.equalsIgnoreCase("varchar")) || (pgType.equalsIgnoreCase("CHAR")))
    {
      // A char type without a declared length reports Integer.MAX_VALUE as its width.
      return fmod < 0 ? Integer.MAX_VALUE : fmod;
    }
    if (pgType.equalsIgnoreCase("numeric")) {
      if (fmod < 0) {
        // Falls back to getPrecision and getScale; for a NUMERIC column with modifier -1, both
        // version paths give 38 + 1 + 8 = 47.
        return getPrecision(column) + 1 + getScale(column);
      }
      // The width is digits, plus one for the decimal point, plus scale; e.g. numeric(10,2)
      // arrives as (10 << 16) + 6 = 655366, becomes 655362, and gives 10 + 1 + 2 = 13.
      return (fmod >> 16 & 0xFFFF) + 1 + (fmod & 0xFFFF);
    }

    return field.getLength();
  }

  public String getColumnLabel(int column)
    throws SQLException
  {
    return getColumnName(column);
  }

  /**
   * A null slot yields "FIELD" followed by the column number, e.g. "FIELD3".
   */
  public String getColumnName(int column)
    throws SQLException
  {
    checkIndex(column);
    Field field = getField(column);
    if (field != null) {
      return field.getName();
    }
    return "FIELD" + column;
  }

  public String getSchemaName(int column)
    throws SQLException
  {
    return "";
  }

  /**
   * The connection is fetched and cast to AbstractJdbc1Connection on every call; versions from
   * 40100 up use getPrecisionSV4, older ones use getPrecisionSV3.
   */
  public int getPrecision(int column)
    throws SQLException
  {
    int ver = ((AbstractJdbc1Connection)this.resultSet.getStatement().getConnection()).getDatabaseVersion();
    if (ver >= 40100) {
      return getPrecisionSV4(column);
    }
    return getPrecisionSV3(column);
  }

  /**
   * Gives fixed digit counts for integer and floating types and decodes NUMERIC from the modifier;
   * VARCHAR and unlisted codes report 0. Unlike getPrecisionSV3, it also handles TINYINT.
   */
  private int getPrecisionSV4(int column) throws SQLException {
    checkIndex(column);
    switch (getField(column).getSQLType())
    {
    case Types.NUMERIC:
      Field field = getField(column);
      if (field != null) {
        int mod = field.getMod();
        // Precision is the upper 16 bits of the modifier, taken unshifted by 4 because the header
        // bytes only affect the low half; -1 (no declared precision) reads as 38, as in
        // getPrecisionSV3.
        return mod == -1 ? 38 : (mod & 0xFFFF0000) >> 16;
      }
      return 0;
    case Types.TINYINT:
      return 3;
    case Types.INTEGER:
      return 10;
    case Types.SMALLINT:
      return 5;
    case Types.FLOAT:
      return 16;
    case Types.REAL:
      return 8;
    case Types.DOUBLE:
      return 16;
    case Types.VARCHAR:
      return 0;
    }
    return 0;
  }

  /**
   * A TINYINT column falls to the default and reports 0 here.
   */
  private int getPrecisionSV3(int column)
    throws SQLException
  {
    checkIndex(column);
    switch (getField(column).getSQLType())
    {
    case Types.NUMERIC:
      Field field = getField(column);
      if ((field != null) && 
        (field.getMod() == -1))
      {
        return 38;
      }

      // For example, with numeric(10,2) and modifier 655366, masking keeps 655360 and shifting
      // right by 16 gives 10.
      return (field != null) ? (field.getMod() & 0xFFFF0000) >> 16 : 0;
    case Types.INTEGER:
      return 10;
    case Types.SMALLINT:
      return 5;
    case Types.FLOAT:
      return 16;
    case Types.REAL:
      return 8;
    case Types.DOUBLE:
      return 16;
    case Types.VARCHAR:
      return 0;
    }
    return 0;
  }

  /**
   * Chosen by the same 40100 version threshold as getPrecision.
   */
  public int getScale(int column)
    throws SQLException
  {
    int ver = ((AbstractJdbc1Connection)this.resultSet.getStatement().getConnection()).getDatabaseVersion();
    if (ver >= 40100) {
      return getScaleSV4(column);
    }
    return getScaleSV3(column);
  }

  /**
   * Integer types report scale 0, while FLOAT, REAL and DOUBLE report the same 16, 8 and 16 as
   * their precision.
   */
  private int getScaleSV4(int column) throws SQLException {
    checkIndex(column);
    Field field;
    switch (getField(column).getSQLType()) {
    case Types.NUMERIC:
      field = getField(column);
      if (field != null) {
        int mod = field.getMod();
        // Scale is the low 16 bits minus the 4-byte header; e.g. numeric(10,2) gives 6 - 4 = 2.
        // -1 (no declared precision) reads as 8, as in getScaleSV3.
        return mod == -1 ? 8 : (mod & 0xFFFF) - 4;
      }
      return 0;
    case Types.TINYINT:
      return 0;
    case Types.INTEGER:
      return 0;
    case Types.SMALLINT:
      return 0;
    case Types.FLOAT:
      return 16;
    case Types.REAL:
      return 8;
    case Types.DOUBLE:
      return 16;
    case Types.VARCHAR:
      return 0;
    }
    return 0;
  }

  private int getScaleSV3(int column) throws SQLException
  {
    checkIndex(column);
    Field field;
    switch (getField(column).getSQLType()) {
    case Types.NUMERIC:
      field = getField(column);
      if ((field != null) && 
        (field.getMod() == -1))
      {
        return 8;
      }

      // Uses the same low-half decode as getScaleSV4, e.g. 655366 & 0xFFFF = 6, minus 4 gives 2.
      return (field != null) ? (field.getMod() & 0xFFFF) - 4 : 0;
    case Types.INTEGER:
      return 0;
    case Types.SMALLINT:
      return 0;
    case Types.FLOAT:
      return 16;
    case Types.REAL:
      return 8;
    case Types.DOUBLE:
      return 16;
    case Types.VARCHAR:
      return 0;
    }
    return 0;
  }

  /**
   * No index check is made; every column reports an empty table name, as getSchemaName and
   * getCatalogName do.
   */
  public String getTableName(int column)
    throws SQLException
  {
    return "";
  }

  public String getCatalogName(int column)
    throws SQLException
  {
    return "";
  }

  public int getColumnType(int column)
    throws SQLException
  {
    checkIndex(column);

    return getField(column).getSQLType();
  }

  /**
   * The name is resolved by KBTypeInfo from the field's OID, modifier and pgType together with the
   * live connection.
   */
  public String getColumnTypeName(int column)
    throws SQLException
  {
    checkIndex(column);
    return KBTypeInfo.getDatabaseTypeName(getField(column).getOID(), getField(column).getMod(), this.resultSet.getStatement().getConnection(), getField(column).getPGType());
  }

  /**
   * Every valid column reads as not read-only, so isWritable returns true, while
   * isDefinitelyWritable still returns false.
   */
  public boolean isReadOnly(int column)
    throws SQLException
  {
    checkIndex(column);
    return false;
  }

  public boolean isWritable(int column)
    throws SQLException
  {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column)
    throws SQLException
  {
    checkIndex(column);
    return false;
  }

  /**
   * Does no bounds check of its own: callers run checkIndex first, otherwise column 0 or a column
   * past the array throws ArrayIndexOutOfBoundsException.
   */
  protected Field getField(int column)
    throws SQLException
  {
    return this.fields[(column - 1)];
  }

  /**
   * Valid indices run from 1 through getColumnCount inclusive.
   */
  protected void checkIndex(int column)
    throws SQLException
  {
    if ((column < 1) || (column > getColumnCount()))
      throw new KSQLException("kingbase.res.colrange");
  }

  /**
   * Works like getColumnName but makes no index check and uses a lower-case "field" prefix for a
   * null slot.
   */
  private String getColumnName1(int column)
    throws SQLException
  {
    Field field = getField(column);
    if (field != null) {
      return field.getName();
    }
    return "field" + column;
  }
}
