/*
 * Describes the parameters of a statement as an array of Parameter slots. For a callable statement
 * that names a procedure or escaped function, the constructor fills the slots from catalog
 * procedure columns; otherwise it creates parcount IN-mode slots with no type data.
 * getPreparedPara can then replace slots of a prepared select, insert or update with metadata for
 * the table column each placeholder is compared with or assigned to, found by parsing the
 * statement's SQL fragments. The public accessors check a 1-based index against parcount and map
 * it to a slot through getParIndex, which for callable statements searches the parpos numbers that
 * setParpos assigns.
 */
package com.mirozo.jdbc1;

import com.mirozo.util.KSQLException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class ParameterMetaData
{
  /**
   * When filled from the catalog, the length is the number of procedure-column rows returned,
   * which need not equal parcount, so getSlotCount and getParameterCount can differ.
   */
  public Parameter[] parameters;
  /**
   * The caller's placeholder count; accessors treat it as the highest valid index.
   */
  public int parcount;
  public AbstractJdbc1Statement statement;

  public ParameterMetaData(int parmCount, AbstractJdbc1Statement stat) throws SQLException
  {
    this.parcount = parmCount;
    this.statement = stat;
    if ((stat instanceof CallableStatement)) {
      if ((stat.isProcedure) || ((stat.isFunction) && (stat.isEscape))) {
        // An empty catalog string, the statement's schname and proname, and a null column pattern
        // ask for every column of the procedure.
        ResultSet rs = stat.getConnection().getMetaData().getProcedureColumns("", this.statement.schname, this.statement.proname, null);

        Vector parmVector = new Vector();
        while (rs.next()) {
          Parameter par = new Parameter();
          // Positions follow getProcedureColumns: 4 COLUMN_NAME, 5 COLUMN_TYPE as the mode, 6
          // DATA_TYPE, 7 TYPE_NAME, 8 PRECISION, 10 SCALE and 12 NULLABLE.
          par.parIOType = rs.getShort(5);
          par.parSQLType = rs.getShort(6);
          par.parSYSTypeName = rs.getString(7);
          par.colName = rs.getString(4);
          par.nullable = rs.getInt(12);
          par.parPrecision = rs.getInt(8);
          par.parScale = rs.getInt(10);
          parmVector.addElement(par);
        }
        rs.close();

        // Slots keep the catalog's row order.
        this.parameters = new Parameter[parmVector.size()];
        for (int i = 0; i < parmVector.size(); i++) {
          this.parameters[i] = ((Parameter)parmVector.elementAt(i));
        }
      } else {
        // Without catalog data every parameter defaults to IN mode and is not yet registered.
        this.parameters = new Parameter[this.parcount];
        for (int i = 0; i < this.parcount; i++) {
          this.parameters[i] = new Parameter();
          this.parameters[i].parIOType = java.sql.ParameterMetaData.parameterModeIn;
          this.parameters[i].isregist = false;
        }
      }
    } else {
      // Statements that are not callable get the same IN-mode defaults, which getPreparedPara may
      // refine later.
      this.parameters = new Parameter[this.parcount];
      for (int i = 0; i < this.parcount; i++) {
        this.parameters[i] = new Parameter();
        this.parameters[i].parIOType = java.sql.ParameterMetaData.parameterModeIn;
        this.parameters[i].isregist = false;
      }
    }
  }

  /**
   * Does nothing unless the statement is a prepared, non-callable one with at least one
   * placeholder, that is, more than one SQL fragment.
   */
  public void getPreparedPara()
  {
    if (!((this.statement instanceof PreparedStatement)) || 
      (this.statement.m_sqlFragments.length <= 1) || 
      ((this.statement instanceof CallableStatement))) {
      return;
    }

    String generalTableName = extractGeneralTableName(this.statement.m_sqlFragments);
    // A statement whose table is not found (no FROM, or not a select, insert or update) keeps the
    // constructor's IN-mode slots.
    if (generalTableName == null) {
      return;
    }

    // Splits an optional schema prefix off the table name; the schema stays null when there is no
    // prefix.
    GeneralTableName gt = new GeneralTableName(generalTableName);

    String tablename = gt.getTableName();
    String schemaname = gt.getSchemaName();

    Vector paraFields = extractParaFields(this.statement.m_sqlFragments);

    // One slot a placeholder, as the constructor made them; a slot whose column lookup finds no
    // row keeps its IN-mode default, and any failure leaves the rest so, because exceptions are
    // swallowed.
    try
    {
      ResultSet rs = null;
      for (int i = 0; i < paraFields.size(); i++) {
        // Looks up the column named for placeholder i; positions follow getColumns: 4 COLUMN_NAME,
        // 5 DATA_TYPE, 6 TYPE_NAME, 7 COLUMN_SIZE, 9 DECIMAL_DIGITS and 11 NULLABLE. A found row
        // overwrites slot i.
        rs = this.statement.getConnection().getMetaData().getColumns(null, schemaname, tablename, paraFields.get(i).toString());

        if (rs.next()) {
          Parameter p = new Parameter();
          p.parIOType = java.sql.ParameterMetaData.parameterModeIn;
          p.parSQLType = rs.getShort(5);
          p.parSYSTypeName = rs.getString(6);
          p.colName = rs.getString(4);
          p.nullable = rs.getInt(11);
          p.parPrecision = rs.getInt(7);
          p.parScale = rs.getInt(9);
          this.parameters[i] = p;
        }
        rs.close();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the held array itself, so changes made through it affect this object.
   */
  public Parameter[] getParameter() throws SQLException {
    return this.parameters;
  }

  public int getParameterCount() throws SQLException {
    return this.parcount;
  }

  public int getSlotCount() throws SQLException {
    return this.parameters.length;
  }

  /**
   * Maps a 1-based parameter index to a slot. For a callable statement with param at most
   * parcount, it searches for the slot whose parpos equals param and returns getSlotCount(), one
   * past the last slot, when none matches. Otherwise it subtracts one, e.g. param 3 gives slot 2.
   */
  public int getParIndex(int param)
    throws SQLException
  {
    int parIndex = -1;
    // Indices above the slot count are rejected; zero or negative indices are not checked here.
    if (param > getSlotCount()) {
      throw new KSQLException("kingbase.call.parindex");
    }

    if ((param <= this.parcount) && ((this.statement instanceof CallableStatement)))
    {
      // falls back to the parameter count when no position matches
      parIndex = getSlotCount();
      for (int i = 0; i < getSlotCount(); i++) {
        if (this.parameters[i].parpos == param) {
          parIndex = i;
          break;
        }
      }

    }
    else
    {
      parIndex = param - 1;
    }
    return parIndex;
  }

  /**
   * Numbers only the slots flagged isquestion, in array order from 1; e.g. flags false, true, true
   * give parpos 1 and 2 to slots 1 and 2, while slot 0 keeps its old parpos. getParIndex relies on
   * these numbers for callable statements.
   */
  public void setParpos() {
    int parpos = 0;
    for (int i = 0; i < this.parameters.length; i++)
      if (this.parameters[i].isquestion) {
        this.parameters[i].parpos = (++parpos);
      }
  }

  /**
   * Like every accessor below, this checks only the upper bound against parcount before mapping
   * the index through getParIndex.
   */
  public int isNullable(int colIndex)
    throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].nullable;
  }

  public boolean isSigned(int colIndex)
    throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    // Numeric codes are signed; any other code, including date and character types, returns false.
    switch (this.parameters[getParIndex(colIndex)].parSQLType) {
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
    }

    return false;
  }

  public int getPrecision(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].parPrecision;
  }

  public int getScale(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].parScale;
  }

  public int getParameterType(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].parSQLType;
  }

  /**
   * Indexes the slot array directly with a 0-based index, skipping the parcount check and the
   * getParIndex mapping.
   */
  public String getTypeName11(int colIndex) throws SQLException
  {
    return this.parameters[colIndex].parSYSTypeName;
  }

  public String getTypeName(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].parSYSTypeName;
  }

  public String getParameterTypeName(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    return this.parameters[getParIndex(colIndex)].parSYSTypeName;
  }

  /**
   * Maps the slot's SQL type code to a Java class name: BIT maps to Integer, "[B" is the JVM name
   * of byte[], JAVA_OBJECT gives the literal "Java class", and unlisted codes give an empty
   * string.
   */
  public String getParameterClassName(int colIndex)
  throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }
    switch (this.parameters[getParIndex(colIndex)].parSQLType)
    {
    case Types.INTEGER:
      return "java.lang.Integer";
    case Types.BIGINT:
      return "java.lang.Long";
    case Types.LONGVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      return "java.lang.String";
    case Types.NUMERIC:
      return "java.math.BigDecimal";
    case Types.BIT:
      return "java.lang.Integer";
    case Types.REAL:
      return "java.lang.Float";
    case Types.DOUBLE:
      return "java.lang.Double";
    case Types.LONGVARBINARY:
    case Types.VARBINARY:
    case Types.BINARY:
      return "[B";
    case Types.DATE:
      return "java.sql.Date";
    case Types.TIME:
      return "java.sql.Time";
    case Types.TIMESTAMP:
      return "java.sql.Timestamp";
    case Types.JAVA_OBJECT:
      return "Java class";
    case Types.BLOB:
      return "java.sql.Blob";
    case Types.CLOB:
      return "java.sql.Clob";
    case Types.REF:
      return "java.sql.Ref";
    case Types.STRUCT:
      return "java.sql.Struct";
    case Types.ARRAY:
      return "java.sql.Array";
    }
    return "";
  }

  public int getParameterMode(int colIndex) throws SQLException
  {
    if (colIndex > getParameterCount()) {
      throw new KSQLException("kingbase.par.colIndex");
    }

    return this.parameters[getParIndex(colIndex)].parIOType;
  }

  /**
   * Adopts a ready slot array without any catalog query.
   */
  protected ParameterMetaData(int c, Parameter[] p, AbstractJdbc1Statement stat)
  {
    this.parcount = c;
    this.parameters = p;
    this.statement = stat;
  }

  /**
   * Splits on runs of white space and returns the word after the first whole-word,
   * case-insensitive match, or null when the token is absent; e.g. "select a from t where b ="
   * with "from" gives "t". The token must be followed by another word.
   */
  private String extractToken(String sql, String token)
  {
    String[] words = sql.split("\\s+");
    for (int i = 0; i < words.length; i++) {
      if (words[i].equalsIgnoreCase(token)) {
        for (i = i + 1; (words[i].equals(" ")) || (words[i].equals("")); i++);
        return words[i];
      }
    }
    return null;
  }

  private Vector extractParaFields(String[] sqlStrings)
  {
    Vector fields = new Vector();

    // The statement kind is taken from the first fragment: select and update collect the column
    // left of the "=" before each placeholder, insert maps placeholders to its column list.
    String sql = sqlStrings[0].toLowerCase().trim();
    if (sql.startsWith("select")) {
      // One name a placeholder: the column compared with it, or none when its fragment does not
      // end in "=".
      for (int i = 0; i < sqlStrings.length - 1; i++) {
        // For example, the fragment "select * from t where x.col =" yields "X.COL" for the
        // placeholder that follows it.
        fields.add(sqlStrings[i].trim().endsWith("=") ? extractFieldName(sqlStrings[i]).trim() : "");
      }
    } else {
      if (sql.startsWith("insert")) {
        int pos = sqlStrings[0].toLowerCase().indexOf("values");
        // An insert from a select has no value list to match its placeholders with.
        if (pos < 0) {
          return fields;
        }
        String valuesClause = sqlStrings[0].substring(0, pos);
        // The first "(" and ")" before "values" bound the column list; e.g. "insert into t (a, b)
        // values (" gives "a, b".
        int pos1 = valuesClause.indexOf("(");
        int pos2 = valuesClause.indexOf(")");
        boolean noColumnName = (pos1 < 0) || (pos2 < 0);
        if (noColumnName) {
          // With no column list, placeholders map to table columns by ordinal through the
          // getColumns rows, which JDBC orders by ordinal position; e.g. paraPos {1, 2} takes the
          // names of the second and third rows.
          int[] paraPos = extractParaPositions(sqlStrings);
          String generalTableName = extractGeneralTableName(sqlStrings);

          GeneralTableName gt = new GeneralTableName(generalTableName);
          String tablename = gt.getTableName();
          String schemaname = gt.getSchemaName();

          try {
            ResultSet rs = this.statement.getConnection().getMetaData().getColumns(null, schemaname, tablename, "%");
            int k = 0;
            String[] paraNames = new String[paraPos.length];

            // k counts catalog rows from 0, so paraPos entries of -1 never match and their names
            // stay null.
            while (rs.next()) {
              for (int j = 0; j < paraPos.length; j++)
                if (paraPos[j] == k) {
                  paraNames[j] = rs.getString(4);
                }
              k++;
            }
            rs.close();
            // One name a placeholder, none for one that is not a whole value.
            for (int j = 0; j < paraPos.length; j++) {
              fields.add(paraNames[j] == null ? "" : paraNames[j]);
            }
          } catch (Exception e) {
          }
        } else {
          String representColumns = sqlStrings[0].substring(pos1 + 1, pos2);
          String[] columns = representColumns.split(",");
          int[] paraPos = extractParaPositions(sqlStrings);
          String[] paraNames = new String[paraPos.length];
          String colname = null;

          for (int i = 0; i < paraPos.length; i++) {
            // A -1 position gives an empty name; unquoted names are upper-cased and quoted ones
            // are stripped of their quotes, e.g. (a, "B c") gives "A" and "B c".
            colname = paraPos[i] < 0 ? "" : columns[paraPos[i]].trim();
            colname = !colname.startsWith("\"") ? colname.toUpperCase() : colname.trim().substring(1, colname.trim().length() - 1);

            fields.add(colname.trim());
          }
        }
      }
      else if (sql.startsWith("update")) {
        // Uses the same column-before-"=" rule as select, e.g. the fragments "update t set a ="
        // and ", b =" yield "A" and "B".
        for (int i = 0; i < sqlStrings.length - 1; i++) {
          fields.add(sqlStrings[i].trim().endsWith("=") ? extractFieldName(sqlStrings[i]).trim() : "");
        }
      }
    }
    return fields;
  }

  /**
   * Returns one entry per fragment after the one containing "values": either the 0-based slot in
   * the value list that a placeholder fills alone, or -1 when it is part of an expression. The
   * slot count starts from the commas after "values" and grows by each later fragment's commas;
   * e.g. VALUES (?+1, ?) splits into "... values (", "+1, " and ")", giving -1 and then 1. With no
   * "values", the result is empty.
   */
  private int[] extractParaPositions(String[] sqlStrings)
  {
    Vector pos = new Vector();

    int index = 0;
    int pos1 = -1; int parano = 0;
    String aline = null;
    for (index = 0; index < sqlStrings.length; index++) {
      aline = sqlStrings[index].toLowerCase();
      pos1 = aline.indexOf("values");
      if (pos1 >= 0) {
        parano += calComma(aline.substring(pos1 + "values".length(), aline.length()));

        index++;
        break;
      }
    }

    for (int i = index; i < sqlStrings.length; i++) {
      // A fragment beginning with ',' or ')' means the preceding '?' stood alone in its slot, so
      // the current slot index is recorded, else -1; e.g. VALUES (1, ?, ?) gives positions 1 and 2.
      if ((sqlStrings[i].trim().startsWith(",")) || (sqlStrings[i].trim().startsWith(")"))) {
        pos.add(new Integer(parano));
      } else {
        pos.add(new Integer(-1));
      }
      parano += calComma(sqlStrings[i]);
    }

    int[] paras = new int[pos.size()];
    for (int i = 0; i < pos.size(); i++) {
      paras[i] = Integer.parseInt(pos.get(i).toString());
    }

    return paras;
  }

  /**
   * Counts commas outside single-quoted literals, toggling on each quote; e.g. "'a,b', " gives 1.
   * Parentheses are not tracked.
   */
  private int calComma(String aline)
  {
    int index = 0;
    int commas = 0;
    int inSingleQuote = 0;
    for (index = 0; index < aline.length(); index++) {
      char tmpc = aline.charAt(index);
      if (tmpc == '\'') {
        inSingleQuote = inSingleQuote == 0 ? 1 : 0;
      }
      if ((tmpc == ',') && (inSingleQuote == 0)) {
        commas++;
      }
    }
    return commas;
  }

  /**
   * An unquoted result is upper-cased and a quoted one loses its surrounding quotes; a qualifier
   * stays attached, e.g. "where t.col =" gives "T.COL".
   */
  private String extractFieldName(String fragment) {
    String aline = null;
    String field = null;
    // The field name is the last word before the last "="; commas outside double quotes are
    // dropped.
    aline = fragment.substring(0, fragment.lastIndexOf("="));
    String[] tmpwords = aline.split("\\s+");
    aline = tmpwords[(tmpwords.length - 1)];
    int index = 0;
    boolean inDoubleQuote = false;
    StringBuffer newField = new StringBuffer();
    for (index = 0; index < aline.length(); index++) {
      char tmpc = aline.charAt(index);
      if (tmpc == '"') {
        inDoubleQuote = inDoubleQuote == false;
      }
      if ((tmpc == ',') && (!inDoubleQuote)) {
        continue;
      }
      newField.append(tmpc);
    }
    aline = newField.toString();
    field = !aline.startsWith("\"") ? aline.toUpperCase() : aline.trim().substring(1, aline.trim().length() - 1);
    return field;
  }

  /**
   * Returns null for statements other than select, insert or update, and for a select with no
   * fragment holding "from" as a whole word; the scan moves on when "from" appears only inside a
   * longer word.
   */
  private String extractGeneralTableName(String[] sqlStrings)
  {
    String tablename = null;

    String sql = sqlStrings[0].toLowerCase().trim();
    if (sql.startsWith("select")) {
      int pos = -1;
      String aline = null;
      for (int i = 0; i < sqlStrings.length; i++) {
        aline = sqlStrings[i].toLowerCase().trim();
        pos = aline.indexOf("from");
        if (pos >= 0) {
          tablename = extractToken(sqlStrings[i], "from");
          if (tablename != null) {
            break;
          }
        }
      }
    }
    else if (sql.startsWith("insert")) {
      int start = sqlStrings[0].toLowerCase().indexOf("into");
      // The table name is read after INTO up to the first white space or, outside double quotes, the
      // first '('.
      String aline = sqlStrings[0].substring(start + "into".length(), sqlStrings[0].length());
      if (aline != null)
        aline = aline.trim();
      int index = 0;
      int inDoubleQuote = 0;
      StringBuffer generalTableName = new StringBuffer();
      // Double-quote characters toggle the flag but are not copied into the name; e.g. "insert
      // into s.t(a, b) values (" stops at "(" and gives "s.t".
      for (index = 0; index < aline.length(); index++) {
        char tmpc = aline.charAt(index);
        if (Character.isWhitespace(tmpc)) {
          break;
        }
        if (tmpc == '"')
          inDoubleQuote = inDoubleQuote == 0 ? 1 : 0;
        else {
          if ((tmpc == ' ') || ((tmpc == '(') && (inDoubleQuote == 0)))
          {
            break;
          }
          generalTableName.append(tmpc);
        }
      }

      tablename = generalTableName.toString();
    } else if (sql.startsWith("update")) {
      tablename = extractToken(sqlStrings[0], "update");
    }
    return tablename;
  }

  /**
   * Splits a table reference at its first '.' when the prefix is non-empty, upper-casing both
   * parts; e.g. "s.t" gives schema "S" and table "T", while plain "t" gives table "T" with a null
   * schema. A name starting with a double quote is kept whole, quotes included, with no schema. A
   * null schema passed to getColumns does not narrow the search by schema.
   */
  class GeneralTableName
  {
    String generalTableName = null;
    String tableName = null;
    String schemaName = null;
    GeneralTableName(String gtablename) {
      this.generalTableName = gtablename;
      if (this.generalTableName.startsWith("\"")) {
        this.tableName = this.generalTableName;
      } else {
        int pos = this.generalTableName.indexOf(".");
        if (pos > 0) {
          this.schemaName = this.generalTableName.substring(0, pos).toUpperCase();

          this.tableName = this.generalTableName.substring(pos + 1, this.generalTableName.length()).toUpperCase();
        }
        else this.tableName = this.generalTableName.toUpperCase(); 
      }
    }

    String getTableName() {
      return this.tableName;
    }
    String getSchemaName() {
      return this.schemaName;
    }
  }
}
