/*
 * Holds a fixed static table of KingbaseES type descriptions, each mapping a server type OID to a
 * java.sql.Types code along with DatabaseMetaData-style attributes. The static lookups scan the
 * table in order and return the first match, so row order decides the answer where OIDs or Types
 * codes repeat. OID 701 appears for DOUBLE and FLOAT, and 1700 appears for NUMERIC and DECIMAL.
 * Eight interval rows share OID 1186, so getDatabaseTypeName asks the server for their exact name
 * instead of using the table. getAllTypeInfo hands out the shared array itself, and
 * setLiteralPrefix is the only mutator.
 */
package com.mirozo.util;

import com.mirozo.jdbc1.AbstractJdbc1Connection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * 定义 KingbaseES 支持的数据类型信息
 * 根据 KingbaseES 结果集的 TYPE_OID 来设置返回结果集数据类型和所占空间大小等信息
 *
 */
public class KBTypeInfo
{
	private int TYPE_OID;// 表达类型的ID，可以理解为PG内部KingbaseES数据表达的类型
	private String TYPE_NAME;
	private int DATA_TYPE;
	/**
	 * Exposed through getPrecision rather than under its own name.
	 */
	private int COLUMN_SIZE;
	private String LITERAL_PREFIX;
	private String LITERAL_SUFFIX;
	private String CREATE_PARAMS;//i.e. length,scale
	private int NULLABLE;
	private boolean CASE_SENSITIVE;
	private int SEARCHABLE;
	private boolean UNSIGNED_ATTRIBUTE;
	private boolean FIXED_PREC_SCALE;
	private boolean AUTO_INCREMENT;
	private String LOCAL_TYPE_NAME;
	private int MINIMUM_SCALE;
	private int MAXIMUM_SCALE;
	private int SQL_DATA_TYPE;
	private int SQL_DATATIME_SUB;
	private int NUM_PREC_RADIX;

	/**
	 * All eight interval rows carry this OID, so an OID lookup cannot tell them apart.
	 * getDatabaseTypeName treats this OID separately.
	 */
	private static final int intervalOID = 1186;
	// 支持的所有数据类型
	private static KBTypeInfo[] allTypeInfo = null;

	static
	{
		// Each row's arguments follow the constructor's parameter order exactly. Row positions
		// matter: KBbytea reads index 1 (BYTEA) and index 6 (BLOB) for their literal prefixes, so
		// inserting or reordering rows before index 7 changes the prefix it writes. SQL_DATA_TYPE
		// and SQL_DATATIME_SUB are -1 in every row.
		allTypeInfo = new KBTypeInfo[]{
			new KBTypeInfo(16,"BOOLEAN",Types.BOOLEAN,1,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"BOOLEAN",0,0,-1,-1,10),
			new KBTypeInfo(17,"BYTEA",Types.VARBINARY,65536,"X'","'",null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"BYTEA",0,0,-1,-1,2),
			new KBTypeInfo(20,"BIGINT",Types.BIGINT,19,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"BIGINT",0,0,-1,-1,10),
			new KBTypeInfo(21,"SMALLINT",Types.SMALLINT,5,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"SMALLINT",0,0,-1,-1,10),
			new KBTypeInfo(23,"INTEGER",Types.INTEGER,10,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"INTEGER",0,0,-1,-1,10),
			new KBTypeInfo(25,"TEXT",Types.LONGVARCHAR,65536,"'","'",null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typeSearchable,false,false,false,"TEXT",0,0,-1,-1,2),
			new KBTypeInfo(90,"BLOB",Types.BLOB,Integer.MAX_VALUE,"X'","'",null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredNone,false,false,false,"BLOB",0,0,-1,-1,2),
			new KBTypeInfo(91,"CLOB",Types.CLOB,Integer.MAX_VALUE,"'","'",null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredNone,false,false,false,"CLOB",0,0,-1,-1,2),
            new KBTypeInfo(700,"REAL",Types.REAL,7,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"REAL",0,0,-1,-1,10),
			new KBTypeInfo(701,"DOUBLE",Types.DOUBLE,15,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"DOUBLE",0,0,-1,-1,10),
			new KBTypeInfo(1042,"CHAR",Types.CHAR,8000,"'","'","length",java.sql.DatabaseMetaData.columnNullable,true,java.sql.DatabaseMetaData.typeSearchable,false,false,false,"CHAR",0,0,-1,-1,2),
			new KBTypeInfo(1043,"VARCHAR",Types.VARCHAR,8000,"'","'","max length",java.sql.DatabaseMetaData.columnNullable,true,java.sql.DatabaseMetaData.typeSearchable,false,false,false,"VARCHAR",0,0,-1,-1,2),
			new KBTypeInfo(1082,"DATE",Types.DATE,10,"'","'",null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"DATE",0,0,-1,-1,10),
			new KBTypeInfo(1083,"TIME",Types.TIME,6,"'","'","scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"TIME",0,6,-1,-1,10),
			new KBTypeInfo(1114,"TIMESTAMP",Types.TIMESTAMP,6,"'","'","scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"TIMESTAMP",0,6,-1,-1,10),
			new KBTypeInfo(1184,"TIMESTAMP WITH TIME ZONE",Types.TIMESTAMP,6,"'","'","scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"TIMESTAMP WITH TIME ZONE",0,6,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL YEAR",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL YEAR",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL MONTH",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL MONTH",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL DAY",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL DAY",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL HOUR",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL HOUR",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL MINUTE",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL MINUTE",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL SECOND",Types.OTHER,9,"'","'","precision,scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL SECOND",0,6,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL YEAR TO MONTH",Types.OTHER,9,"'","'","precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL YEAR TO MONTH",0,0,-1,-1,10),
			new KBTypeInfo(intervalOID,"INTERVAL DAY TO SECOND",Types.OTHER,9,"'","'","precision,scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"INTERVAL DAY TO SECOND",0,6,-1,-1,10),
			new KBTypeInfo(1266,"TIME WITH TIME ZONE",Types.TIME,6,"'","'","scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"TIME WITH TIME ZONE",0,6,-1,-1,10),
            new KBTypeInfo(1560,"BIT",Types.BIT,64000,"B'","'","length",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"BIT",0,0,-1,-1,2),
            new KBTypeInfo(1562,"BIT VARYING",Types.BIT,64000,"B'","'","max length",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"BIT VARYING",0,0,-1,-1,2),
		    new KBTypeInfo(1700,"NUMERIC",Types.NUMERIC,38,null,null,"precision,scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"NUMERIC",0,38,-1,-1,10),
		    new KBTypeInfo(8098,"TINYINT",Types.TINYINT,3,null,null,null,java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"TINYINT",0,0,-1,-1,10),
		    new KBTypeInfo(701,"FLOAT",Types.FLOAT,53,null,null,"precision",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,true,false,false,"FLOAT",0,53,-1,-1,2),
		    new KBTypeInfo(1700,"DECIMAL",Types.DECIMAL,38,null,null,"precision,scale",java.sql.DatabaseMetaData.columnNullable,false,java.sql.DatabaseMetaData.typePredBasic,false,false,false,"DECIMAL",0,38,-1,-1,10),
		};
	}

	/**
	 * Returns the live array, not a copy. Any change to an element, such as through
	 * setLiteralPrefix, is seen by every caller, KBbytea included.
	 */
	public static KBTypeInfo[] getAllTypeInfo(){
		return allTypeInfo;
	}

	/**
	 * 根据KingbaseES结果集TYPE_OID获得对应SQL数据类型
	 * @param TYPE_OID KingbaseES结果集TYPE_OID
	 * @return 对应的SQL数据类型，作为DATA_TYPE，通过此数据类型判断Java对SQL类型的对应
	 */
	public static int getSQLDataType(int TYPE_OID){
		// Integer.MAX_VALUE is returned when the OID is not in the table. Because the first match
		// wins, 701 gives Types.DOUBLE rather than FLOAT, 1700 gives NUMERIC, and 1186 gives
		// Types.OTHER.
		int sqltype = Integer.MAX_VALUE;

		for (int i = 0; i < allTypeInfo.length; i++) {
			if(TYPE_OID==allTypeInfo[i].TYPE_OID){
				sqltype = allTypeInfo[i].DATA_TYPE;
				break;
			}
		}

		return sqltype;
	}

	/**
	 * Returns the TYPE_OID of the first entry whose DATA_TYPE is the given java.sql.Types code, or 0
	 * when no entry has it.
	 */
	public static int getTypeOID(int DATA_TYPE){
		// The first match wins here too. Types.TIMESTAMP gives 1114 because that row precedes
		// 1184, Types.TIME gives 1083, Types.BIT gives 1560, and Types.OTHER gives 1186.
		for (int i = 0; i < allTypeInfo.length; i++) {
			if(DATA_TYPE==allTypeInfo[i].DATA_TYPE)
				return allTypeInfo[i].TYPE_OID;
		}
		return 0;
	}

	/**
	 * 获得KingbaseES结果集TYPE_OID对应的数据类型名称
	 *
	 * @param TYPE_OID KingbaseES结果集TYPE_OID
	 * @param att_typmod att_typmod
	 * @param kbconn KingbaseES连接
	 * @param columnName 找不到类型名称时返回的名称
	 * @return KingbaseES结果集TYPE_OID对应的数据类型名称
	 */
	public static String getDatabaseTypeName(int TYPE_OID,int att_typmod, Connection kbconn,String columnName) throws SQLException{
		String DatabaseTypeName = null;

		// For other OIDs the first matching row's name is used, so 701 gives "DOUBLE" and 1700
		// gives "NUMERIC". kbconn is cast to AbstractJdbc1Connection only on the interval path,
		// and that cast throws if it is another type.
		if(TYPE_OID!=intervalOID){
			for (int i = 0; i < allTypeInfo.length; i++) {
				if(TYPE_OID==allTypeInfo[i].TYPE_OID){
					DatabaseTypeName = allTypeInfo[i].TYPE_NAME;
					break;
				}
			}
		}else{
			// 如果数据库版本号大于等于4.1，根据att_typmod区分interval具体类型
			if(((AbstractJdbc1Connection)kbconn).getDatabaseVersion()>=40100){
				// The version is compared as an integer, 40100 and up. Below that, interval
				// columns get no name here and fall through to columnName. A typmod of 0 or less
				// yields the plain name "INTERVAL" without any query.
				if(att_typmod<=0)
					DatabaseTypeName = "INTERVAL";
				else{
					Statement stmt=kbconn.createStatement();
					try{
						// att_typmod is positive on this path and is concatenated as an int, so
						// the query text contains only digits after the function name. An empty
						// result set leaves the name null.
						ResultSet rs = stmt.executeQuery("select sys_interval_type("+att_typmod+")");
						if(rs.next()){
							// sys_interval_type()的返回值即是类型名称
							DatabaseTypeName = "INTERVAL "+rs.getString(1);
						}
						if(rs!=null)
							rs.close();
					}finally{
						// The statement is closed even when the query throws.
						stmt.close();
					}
				}
			}
		}
    //如果KingbaseES数据类型不支持，数据类型名称返回columnName
		if(DatabaseTypeName==null){
			// Any OID missing from the table, and any interval name the server did not supply,
			// falls back to the caller's columnName.
			DatabaseTypeName = columnName;
		}

		return DatabaseTypeName;
	}


	/**
	 * Stores all nineteen values in the order given, with no checks. The static table depends on
	 * this parameter order.
	 */
	public KBTypeInfo(
			int TYPE_OID,
			String TYPE_NAME,
			int DATA_TYPE,
			int COLUMN_SIZE,
			String LITERAL_PREFIX,
			String LITERAL_SUFFIX,
			String CREATE_PARAMS,
			int NULLABLE,
			boolean CASE_SENSITIVE,
			int SEARCHABLE,
			boolean UNSIGNED_ATTRIBUTE,
			boolean FIXED_PREC_SCALE,
			boolean AUTO_INCREMENT,
			String LOCAL_TYPE_NAME,
			int MINIMUM_SCALE,
			int MAXIMUM_SCALE,
			int SQL_DATA_TYPE,
			int SQL_DATATIME_SUB,
			int NUM_PREC_RADIX
			){
		this.TYPE_OID = TYPE_OID;
		this.TYPE_NAME = TYPE_NAME;
		this.DATA_TYPE = DATA_TYPE;
		this.COLUMN_SIZE = COLUMN_SIZE;
		this.LITERAL_PREFIX = LITERAL_PREFIX;
		this.LITERAL_SUFFIX = LITERAL_SUFFIX;
		this.CREATE_PARAMS = CREATE_PARAMS;
		this.NULLABLE = NULLABLE;
		this.CASE_SENSITIVE = CASE_SENSITIVE;
		this.SEARCHABLE = SEARCHABLE;
		this.UNSIGNED_ATTRIBUTE = UNSIGNED_ATTRIBUTE;
		this.FIXED_PREC_SCALE = FIXED_PREC_SCALE;
		this.AUTO_INCREMENT = AUTO_INCREMENT;
		this.LOCAL_TYPE_NAME = LOCAL_TYPE_NAME;
		this.MINIMUM_SCALE = MINIMUM_SCALE;
		this.MAXIMUM_SCALE = MAXIMUM_SCALE;
		this.SQL_DATA_TYPE = SQL_DATA_TYPE;
		this.SQL_DATATIME_SUB = SQL_DATATIME_SUB;
		this.NUM_PREC_RADIX = NUM_PREC_RADIX;
	}

	/**
	 * @return the TYPE_OID
	 */
	public int getTypeOid() {
		return TYPE_OID;
	}
	/**
	 * @return the TYPE_NAME
	 */
	public String getTypeName() {
		return TYPE_NAME;
	}
	/**
	 * @return the DATA_TYPE
	 */
	public int getDataType() {
		return DATA_TYPE;
	}
	/**
	 * @return the COLUMN_SIZE
	 */
	public int getPrecision() {
		// Precision is the stored COLUMN_SIZE, for example 38 for NUMERIC and Integer.MAX_VALUE
		// for BLOB and CLOB.
		return COLUMN_SIZE;
	}
	/**
	 * @return the LITERAL_PREFIX
	 */
	public String getLiteralPrefix() {
		return LITERAL_PREFIX;
	}
	/**
	 * @return the LITERAL_SUFFIX
	 */
	public String getLiteralSuffix() {
		return LITERAL_SUFFIX;
	}
	/**
	 * @return the CREATE_PARAMS
	 */
	public String getCreateParams() {
		return CREATE_PARAMS;
	}
	/**
	 * @return the NULLABLE
	 */
	public int getNullable() {
		return NULLABLE;
	}
	/**
	 * @return the CASE_SENSITIVE
	 */
	public boolean getCaseSensitive() {
		return CASE_SENSITIVE;
	}
	/**
	 * @return the SEARCHABLE
	 */
	public int getSearchable() {
		return SEARCHABLE;
	}
	/**
	 * @return the UNSIGNED_ATTRIBUTE
	 */
	public boolean getUnsignedAttribute() {
		return UNSIGNED_ATTRIBUTE;
	}
	/**
	 * @return the FIXED_PREC_SCALE
	 */
	public boolean getFixedPrecScale() {
		return FIXED_PREC_SCALE;
	}
	/**
	 * @return the AUTO_INCREMENT
	 */
	public boolean getAutoIncrement() {
		return AUTO_INCREMENT;
	}
	/**
	 * @return the LOCAL_TYPE_NAME
	 */
	public String getLocalTypeName() {
		return LOCAL_TYPE_NAME;
	}
	/**
	 * @return the MINIMUM_SCALE
	 */
	public int getMinimumScale() {
		return MINIMUM_SCALE;
	}
	/**
	 * @return the MAXIMUM_SCALE
	 */
	public int getMaximumScale() {
		return MAXIMUM_SCALE;
	}
	/**
	 * @return the SQL_DATA_TYPE
	 */
	public int getSqlDataType() {
		return SQL_DATA_TYPE;
	}
	/**
	 * @return the SQL_DATATIME_SUB
	 */
	public int getSqlDatatimeSub() {
		// Every row in the static table sets this to -1.
		return SQL_DATATIME_SUB;
	}
	/**
	 * @return the NUM_PREC_RADIX
	 */
	public int getNumPrecRadix() {
		return NUM_PREC_RADIX;
	}

	/**
	 * @param LITERALPREFIX the LITERAL_PREFIX to set
	 */
	public void setLiteralPrefix(String LITERALPREFIX) {
		// This changes a shared table entry. For index 1 or 6 it also changes the prefix that
		// KBbytea.toSYSStringV4 writes.
		this.LITERAL_PREFIX = LITERALPREFIX;
	}


}
