/*
 * Buffers rows for a COPY-style bulk load into one named table and passes them, in batches, to a
 * CopyInstruction that is given this object. Callers set the table and schema, then for each row
 * call moveToInsertRow, setObject once per column, and insertRow. When the row cursor passes the
 * buffer size, the batch is flushed through commit and filling restarts at slot 0. setObject turns
 * binary values into text, escapes character values, and swaps BLOB and CLOB values for the
 * identifiers of newly created large objects. commit and copyComplete clear the buffered data and
 * the cursor whether the send succeeds or fails.
 */
package com.mirozo.tableBuffer;

import com.mirozo.core.BaseConnection;
import com.mirozo.jdbc1.AbstractJdbc1Connection;
import com.mirozo.largeobject.CharLargeObject;
import com.mirozo.largeobject.ClobWriter;
import com.mirozo.largeobject.LargeObject;
import com.mirozo.largeobject.LargeObjectManager;
import com.mirozo.util.KBbytea;
import com.mirozo.util.KSQLException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class CopyInImpl implements CopyIn {

	private String strTableName = null;

	private String strSchemaPattern = null;

	private char delimiter = '\t';

	/**
	 * Number of row slots per batch; moveToInsertRow flushes once the cursor reaches this value.
	 */
	private int bufferSize = 1000;

	private String nullIdentifier = "";

	/**
	 * Slots are created lazily and reused across batches: reset empties them but keeps the
	 * objects.
	 */
	private RowData[] rows = null;

	private CopyInstruction copyOperate = null;

	/**
	 * True between moveToInsertRow and insertRow; setObject requires it, and while it is set a
	 * further moveToInsertRow does not advance.
	 */
	private boolean isNewTuples = false;

	/**
	 * Index of the row being filled; -1 means nothing is buffered, which makes getRowDatas return
	 * null.
	 */
	private int currentRow = -1;

	private Connection connection = null;

	/**
	 * Set by createBlob and createClob, and cleared by reset after each batch.
	 */
	private boolean isHaveLargeObject = false;

	// 特殊字符
	private static Vector especialChar = new Vector();
	static {
		especialChar.add(new String(new char[] {}));
		especialChar.add(new String(new char[] {}));
		especialChar.add(new String(new char[] {}));
		especialChar.add(new String(new char[] {}));
		especialChar.add(new String(new char[] {}));
		especialChar.add(new String(new char[] {}));
	}

	// 表结构中的字段名
	private String[] columnNameArray = null;

	/**
	 * Fails on a null or closed connection; otherwise allocates the default 1000 slots.
	 */
	public CopyInImpl(Connection conn) throws SQLException {
		if (conn == null || conn.isClosed()) {
			throw new KBCopyException("The Connection is invalid");
		} else {
			this.connection = conn;
			rows = new RowData[bufferSize];
			copyOperate = new CopyInstruction(this);
		}
	}

	public RowData[] getRowDatas() {
		// Returns the whole array of bufferSize slots; only slots 0 through getCurrentRowIndex()
		// belong to the current batch.
		if (currentRow >= 0) {
			return rows;
		} else {
			return null;
		}
	}

	public int getCurrentRowIndex() {
		return currentRow;
	}

	/**
	 * 清空rowdata里存的列和数据，在提交或完成复制之后调用。
	 * 
	 */
	private void reset() {
		// Unlike clear, keeps the RowData objects so the next batch can reuse them.
		if (rows != null) {
			if (rows.length > 0) {
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] != null)
						rows[i].reset();
				}
			}
		}
		// 将是否有大对象恢复到false
		isHaveLargeObject = false;
		currentRow = -1;
	}

	/**
	 * 清空rowdata里存的列和数据，并且将rowdata对象置为null，方便垃圾回收。
	 * 
	 */
	public void clear() {
		// Drops every slot object so setBufferSize can replace the array; it leaves currentRow and
		// the large-object flag untouched.
		if (rows != null) {
			if (rows.length > 0) {
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] != null) {
						rows[i].clear();
						rows[i] = null;
					}
				}
			}
		}
	}

	public void moveToInsertRow() throws SQLException {
		// Table name and schema must both be set and non-blank before any row can be started.
		if (strTableName == null || strSchemaPattern == null
				|| strTableName.trim().equals("")
				|| strSchemaPattern.trim().equals("")) {
			throw new KBCopyException(
					"Before invoke this function,you must invoke the function setTableName and setSchemaPattern");
		} else {
			// Calling this twice without insertRow stays on the same row, so its values can still
			// be changed.
			if (!isNewTuples) {
				currentRow++;
				// 当移动的行数达到缓存的大小时，先执行commit操作。
				if (currentRow >= bufferSize) {
					commit();
					currentRow = 0;
				}
				isNewTuples = true;
				if (rows[currentRow] == null) {
					rows[currentRow] = new RowData();
				}
			}
		}
	}

	/**
	 * Only closes the row; its values are already in the slot, and nothing is sent until the batch
	 * is flushed.
	 */
	public void insertRow() {
		isNewTuples = false;
	}

	/**
	 * Unlike commit, this leaves the buffered rows and the cursor as they are.
	 */
	public void cancelCopy(String errMsg) throws SQLException {
		copyOperate.CopyFail(errMsg);
	}

	/**
	 * reset runs on both paths, so a batch that failed to send is not sent again with the next
	 * one.
	 */
	public void commit() throws SQLException {
		try {
			this.copyOperate.CopyData(false);
		} catch (SQLException e) {
			reset();
			throw e;
		}
		reset();
	}

	/**
	 * Clears the buffer on success and on failure, as commit does.
	 */
	public void copyComplete() throws SQLException {
		try {
			this.copyOperate.CopyDone();
		} catch (SQLException e) {
			reset();
			throw e;
		}
		reset();
	}

	/**
	 * Puts the cursor back so the next moveToInsertRow starts at slot 0; buffered values are not
	 * cleared here.
	 */
	public void setTableName(String strTableName) {
		this.strTableName = strTableName;
		currentRow = -1;
	}

	public void setSchemaPattern(String strSchemaPattern) {
		this.strSchemaPattern = strSchemaPattern;
		currentRow = -1;
	}

	public String getTableName() {
		return strTableName;
	}

	public String getSchemaPattern() {
		return strSchemaPattern;
	}

	/**
	 * Zero is ignored and a negative size is rejected; any other size discards the buffered,
	 * unsent rows along with the old array.
	 */
	public void setBufferSize(int nSize) throws SQLException {
		if (nSize == 0)
			return;
		if (nSize < 0) {
			throw new KBCopyException("Invalid Buffer Size : " + nSize);
		}
		// 清空之前的存储的对象。
		clear();
		this.bufferSize = nSize;
		rows = new RowData[this.bufferSize];
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setDelimiter(char cDelimiter) {
		delimiter = cDelimiter;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setNullIdentifier(String strNullIdentifier) {
		nullIdentifier = strNullIdentifier;
	}

	public String getNullIdentifier() {
		return nullIdentifier;
	}

	/**
	 * The type code picks the conversion; types not matched below are stored as given, including
	 * null.
	 */
	public void setObject(String strColumnName, Object objColumnValue,
			int nColumnDatatype) throws SQLException {
		if (!isNewTuples) {
			// 必须先调用moveToInsertRow();
			throw new KBCopyException(
					"Before invoke this function,you must invoke the function moveToInsertRow");
		}
		switch (nColumnDatatype) {
		case Types.BINARY:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			String value;
			byte[] temp = (byte[]) objColumnValue;
			// A null or empty array is stored as null; otherwise the text from KBbytea loses its
			// first two and last characters, so a 10-character result keeps indices 2 through 8.
			if (!(temp == null || temp.length <= 0)) {
				// 将字节数组转成字符串形式。
				value = KBbytea.toSYSString(temp,
						(BaseConnection) this.connection, nColumnDatatype);
				// 去掉外层的前两个字符和最后一个字符。
				value = value.substring(2, value.length() - 1);
			} else
				value = null;
			rows[currentRow].setColumnValue(strColumnName, value);
			break;

		case Types.BOOLEAN:
			if (objColumnValue != null) {
				if (((Boolean) objColumnValue).booleanValue()) {
					objColumnValue = "";
				} else {
					objColumnValue = "";
				}
			}
			rows[currentRow].setColumnValue(strColumnName, objColumnValue);
			break;

		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			// Backslashes are doubled first, so the backslashes added later for the delimiter are
			// not doubled again; for example a\b becomes a\\b.
			if (objColumnValue != null) {
				String strSrcColumnValue = objColumnValue.toString();
				// 替换－\
				if (strSrcColumnValue.indexOf("\\") > -1)
					strSrcColumnValue = strSrcColumnValue.replaceAll("\\\\",
							"\\\\\\\\");
				// 替换特殊字符
				for (int i = 0; i < especialChar.size(); i++) {
					if (strSrcColumnValue.indexOf(especialChar.get(i)
							.toString()) > -1) {
						if (especialChar.get(i).toString().equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						} else if (especialChar.get(i).equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						} else if (especialChar.get(i).equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						} else if (especialChar.get(i).equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						} else if (especialChar.get(i).equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						} else if (especialChar.get(i).equals(
								new String(new char[] {}))) {
							strSrcColumnValue = strSrcColumnValue.replaceAll(
									especialChar.get(i).toString(), "");
						}
					}
				}
				// 转义分隔符
				if (!(especialChar.contains(new String(
						new char[] { getDelimiter() })))
						&& strSrcColumnValue.indexOf(new String(
								new char[] { getDelimiter() })) > -1) {
					// String.replace matches literally, so any delimiter character works without
					// regex escaping; with the default tab, each tab in the value gets a backslash
					// in front of it.
					strSrcColumnValue = strSrcColumnValue.replace(new String(
							new char[] { getDelimiter() }), "\\"
							+ new String(new char[] { getDelimiter() }));
				}
				objColumnValue = strSrcColumnValue;
			}
			rows[currentRow].setColumnValue(strColumnName, objColumnValue);
			break;
		// The row stores the identifier of a new large object holding the blob's content, not the
		// bytes themselves.
		case Types.BLOB:
			// 处理大对象
			if (objColumnValue != null) {
				Blob blob = (java.sql.Blob) objColumnValue;
				objColumnValue = new Integer(createBlob(blob));
			}
			rows[currentRow].setColumnValue(strColumnName, objColumnValue);
			break;
		// As for BLOB, the row stores the identifier of a new character large object.
		case Types.CLOB:
			// 处理大对象
			if (objColumnValue != null) {
				Clob clob = (java.sql.Clob) objColumnValue;
				objColumnValue = new Integer(createClob(clob));
			}
			rows[currentRow].setColumnValue(strColumnName, objColumnValue);
			break;
		default:
			rows[currentRow].setColumnValue(strColumnName, objColumnValue);
			break;
		}
	}

	// 是否有大对象
	public boolean isHaveLargeObject() {
		return isHaveLargeObject;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Once copying has begun, the cached names must already exist; before that, they are read
	 * again from the keys of slot 0, or the cached value is returned if slot 0 is empty.
	 */
	public String[] getColumnNameArray() throws SQLException {
		if (copyOperate.getIsBeginCopy()) {
			if (columnNameArray == null || columnNameArray.length <= 0) {
				throw new KBCopyException("Invalid Begin Status!");
			}
		} else {
			if (rows == null || rows.length <= 0 || rows[0] == null)
				return columnNameArray;
			columnNameArray = rows[0].getKeys();
		}
		return columnNameArray;
	}

	/**
	 * Starts a transaction if none is open, creates and opens a large object, and copies at most
	 * blob.length() bytes into it. produceLargeObject and consumeLargeObject bracket the write so
	 * the connection can tell whether any large object is still open.
	 */
	private synchronized int createBlob(Blob blob) throws SQLException {
		boolean flag = false;
		int newOid = 0;
		this.isHaveLargeObject = true;
		this.checkTransaction();
		InputStream inStream = blob.getBinaryStream();
		// 当前没有开启一个事物的时候，开启一个事务。
		if (!((AbstractJdbc1Connection) this.connection).getIsBegin())
			((AbstractJdbc1Connection) this.connection).execSQL("begin;");
		LargeObjectManager lom = ((AbstractJdbc1Connection) this.connection)
				.getLargeObjectAPI();
		// 创建lo对象
		newOid = lom.create();
		LargeObject lob = lom.openLargeObject(newOid);
		((AbstractJdbc1Connection) this.connection).produceLargeObject();
		try {
			flag = true;
			OutputStream os = lob.getOutputStream();
			byte buf[] = new byte[4 * 1024];
			int size = (int) blob.length();
			// Each read is capped at the bytes still due; a length of 10000 reads 4096, 4096, then
			// 1808, after which size is 0 and the loop stops.
			int k = inStream.read(buf, 0, Math.min(buf.length, size));
			while (k != -1 && size > 0) {
				size -= k;
				// A full buffer is written whole, and a partial one only up to k bytes.
				if (k == buf.length) {
					os.write(buf);
				} else {
					os.write(buf, 0, k);
				}
				k = inStream.read(buf, 0, Math.min(buf.length, size));
			}
			os.close();
			((AbstractJdbc1Connection) this.connection).consumeLargeObject();
			flag = false;
			// Commits only in autocommit mode and only when no other large object is still open on
			// the connection; otherwise the transaction stays open.
			if (this.connection.getAutoCommit()
					&& ((AbstractJdbc1Connection) this.connection)
							.getIsBegin()
					&& !((AbstractJdbc1Connection) this.connection)
							.isHaveLargeObjectOpen()) {
				((AbstractJdbc1Connection) this.connection).execSQL("commit;");
			}
			inStream.close();
		} catch (IOException e) {
			// flag shows that produceLargeObject ran without its matching consume, so the count is
			// balanced before any rollback.
			if (flag) {
				((AbstractJdbc1Connection) this.connection)
						.consumeLargeObject();
			}
			if (this.connection.getAutoCommit()
					&& ((AbstractJdbc1Connection) this.connection)
							.getIsBegin()
					&& !((AbstractJdbc1Connection) this.connection)
							.isHaveLargeObjectOpen()) {
				((AbstractJdbc1Connection) this.connection).execSQL("rollback;");
			}
			// The IOException is replaced by a KSQLException carrying a fixed message key.
			throw new KSQLException("kingbase.unusual");
		}
		return newOid;
	}

	/**
	 * Follows the same transaction and open-object bookkeeping as createBlob, but writes
	 * characters using the connection's encoding.
	 */
	private synchronized int createClob(Clob clob) throws SQLException {
		boolean flag = false;
		this.isHaveLargeObject = true;
		this.checkTransaction();
		Reader reader = clob.getCharacterStream();
		if (!((AbstractJdbc1Connection) this.connection).getIsBegin())
			((AbstractJdbc1Connection) this.connection).execSQL("begin");
		int maxlen = (int) clob.length();
		LargeObjectManager lom = ((AbstractJdbc1Connection) this.connection)
				.getLargeObjectAPI();
		// 创建lo对象
		int newOid = lom.create();
		CharLargeObject lob = lom.openCharLargeObject(newOid);
		((AbstractJdbc1Connection) this.connection).produceLargeObject();
		try {
			flag = true;
			// 用于写大对象，使用连接的编码。
			ClobWriter cw = new ClobWriter(lob, ((AbstractJdbc1Connection) this.connection)
					.getEncoding().name());
			// Reads one character at a time and stops at clob.length() characters; a length of 3
			// from a reader holding 5 characters writes 3.
			int counter = 0;
			int k = reader.read();
			while (k > -1 && counter < maxlen) {
				cw.write(k);
				k = reader.read();
				counter++;
			}
			cw.close();
			((AbstractJdbc1Connection) this.connection).consumeLargeObject();
			flag = false;
			// Uses the same commit condition as createBlob.
			if (this.connection.getAutoCommit()
					&& ((AbstractJdbc1Connection) this.connection)
							.getIsBegin()
					&& !((AbstractJdbc1Connection) this.connection)
							.isHaveLargeObjectOpen()) {
				((AbstractJdbc1Connection) this.connection).execSQL("commit;");
			}
			reader.close();
		} catch (IOException e) {
			if (flag) {
				((AbstractJdbc1Connection) this.connection)
						.consumeLargeObject();
			}
			if (this.connection.getAutoCommit()
					&& ((AbstractJdbc1Connection) this.connection)
							.getIsBegin()
					&& !((AbstractJdbc1Connection) this.connection)
							.isHaveLargeObjectOpen()) {
				((AbstractJdbc1Connection) this.connection).execSQL("rollback;");
			}
			throw new KSQLException("kingbase.unusual");
		}
		return newOid;
	}

	/**
	 * 开始事务
	 * 
	 */
	public void checkTransaction() {
		// Issues begin only when autocommit is off and no transaction is open, and swallows any
		// exception so that large-object creation goes on.
		try {
			if (this.connection.getAutoCommit() == false) {
				if (!((AbstractJdbc1Connection) this.connection).getIsBegin())
					((AbstractJdbc1Connection) this.connection).execSQL("begin;");
			}
		} catch (Exception e) {

		}

	}
}
