package com.mirozo.jdbc1;

/**
 * One parameter of a prepared or callable statement, as the catalog or the SQL text describes it.
 */
public class Parameter
{
    public short parIOType;
    public int parSQLType;
    public String parSYSTypeName;
    public String colName;
    public int nullable;
    public int parPrecision;
    public int parScale;
    public boolean isregist;
    public int parpos;
    public boolean isquestion;
    public Object parValue;
}
