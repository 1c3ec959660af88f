package com.mirozo.jdbc2;

import com.mirozo.core.Field;
import com.mirozo.jdbc1.AbstractJdbc1ResultSetMetaData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Adds JDBC 2 column class names to the result set metadata.
 */
public
abstract
class AbstractJdbc2ResultSetMetaData
    extends AbstractJdbc1ResultSetMetaData
{


  public AbstractJdbc2ResultSetMetaData(Vector rows, Field[] fields, boolean isOidAdded, ResultSet rs) {
    super(rows, fields, isOidAdded, rs);
  }


  /**
   * Returns the fully-qualified name of the Java class whose instances
   * are manufactured if the method <code>ResultSet.getObject</code>
   * is called to retrieve a value
   * from the column.  <code>ResultSet.getObject</code> may return a subclass of the
   * class returned by this method.
   *
   * @exception SQLException if a database access error occurs
   * @param column the first column is 1, the second is 2
   * @return the fully-qualified name of the class in the Java programming
   * language that would be used by the method
   * <code>ResultSet.getObject</code> to retrieve the value in the specified
   * column. This is the class name used for custom mapping.
   */
  public String getColumnClassName(int column) throws SQLException {
    // Rejects an out-of-range column before the field is looked up.
    checkIndex(column);
    Field field = getField(column);

    switch (field.getSQLType())
    {
      case Types.NUMERIC:
        return "java.math.BigDecimal";
      case Types.BIT:
      // BIT and BOOLEAN both come back as Boolean.
      case Types.BOOLEAN:
        return "java.lang.Boolean";
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        // SMALLINT and TINYINT widen to Integer, not Short or Byte.
        return "java.lang.Integer";
      case Types.BIGINT:
        return "java.lang.Long";
      case Types.REAL:
        return "java.lang.Float";
      case Types.DOUBLE:
        return "java.lang.Double";
      case Types.DATE:
        return "java.sql.Date";
      case Types.TIME:
        return "java.sql.Time";
      case Types.TIMESTAMP:
        return "java.sql.Timestamp";
      case Types.ARRAY:
        return "java.sql.Array";
      case Types.JAVA_OBJECT:
        // This is a fixed label, not a loadable class name.
        return "underlying Java class";
      case Types.REF:
        return "java.sql.Ref";
      case Types.STRUCT:
        return "java.sql.Struct";
      case Types.BLOB:
        return "java.sql.Blob";
      case Types.CLOB:
        return "java.sql.Clob";
      case Types.DATALINK:
        return "java.net.URL";

      // the following can all be converted to string
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
      case Types.CHAR:
        return "java.lang.String";

      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return "[B";

      default:
        // A column whose server type is "unknown" is treated as text; any other unmapped type
        // falls back to Object.
        if ("unknown".equalsIgnoreCase(field.getPGType())) {
          return "java.lang.String";
        } else {
          return "java.lang.Object";
        }
    }
  }


}
