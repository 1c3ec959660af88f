package com.mirozo.util;

import com.mirozo.core.BaseStatement;
import com.mirozo.core.Field;
import com.mirozo.jdbc3.Jdbc3ResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

// 保存可Cache ResultSet
public class CachedResultSet {
	// 创建SQL ResultSet数据缓存
	static final int NOT_CACHED = -1; // 不缓存
	/**
	 * A hint value equal to this selects the fixed pool, and getResultSet skips the expiry check
	 * for entries found there.
	 */
	static final int IS_FIXED = 0;   // 缓存到SQL Fixed区
	/**
	 * The lock is an instance of an anonymous class implementing the private empty Nullable
	 * interface. Both public methods also synchronize on it inside their synchronized static
	 * bodies.
	 */
	private static Object lock = new Nullable(){}; // 用于在多线程中同步修改CachedResultSet

	/**
	 * Slot counts per pool; the ring counters wrap back to 0 when they reach these values.
	 */
	private static final int sqlNumberFixed = 10; // 缓存Fixed SQL最大数量
	private static final int sqlNumberNotFixed = 10; // 缓存Not Fixed SQL最大数量
	/**
	 * Sizes passed to each slot's ResultSetCache constructor in the static block: 2000 for
	 * not-fixed slots and 50 for fixed slots.
	 */
	private static final int NumberOfNotFixedSQLParams = 2000; // 单个Not Fixed SQL缓存的最大Params的组数
	private static final int NumberOfFixedSQLParams = 50; // 单个Fixed SQL缓存的最大Params的组数

    // 下一个因SQL不同要被缓存的Fixed SQL Cache的索引 Begin 0 .. sqlNumberFixed，循环使用Cache
    private static int nextIndexOfFixed = 0;
    // 下一个因SQL不同要被缓存的Not Fixed SQL Cache的索引 Begin 0 .. sqlNumberNotFixed，循环使用Cache
    private static int nextIndexOfNotFixed = 0;

    // 缓存Fixed SQL Cache
    private static ResultSetCache[] fixedSQLCache = new ResultSetCache[sqlNumberFixed];
    // 缓存Not Fixed SQL Cache
    private static ResultSetCache[] notFixedSQLCache = new ResultSetCache[sqlNumberNotFixed];

    static {
		// 初始化Fixed SQL Cache
		for(int cacheIndex = 0; cacheIndex < sqlNumberFixed; cacheIndex ++){
			// Every slot is filled once at class load, so the lookups below can read .sql without
			// checking the slot for null.
			fixedSQLCache[cacheIndex] = new ResultSetCache(NumberOfFixedSQLParams);
		}
		// 初始化Not Fixed SQL Cache
		for(int cacheIndex = 0; cacheIndex < sqlNumberNotFixed; cacheIndex ++){
			notFixedSQLCache[cacheIndex] = new ResultSetCache(NumberOfNotFixedSQLParams);
		}
    }

    // 获得SQL的Cache状态
    private static int getCacheState(String sql){
    	int cacheState;
    	if (sql != null && sql.length() > 0){
    		String sCacheKey = "/*CACHE";
    		int CacheIndex = sql.toUpperCase().indexOf(sCacheKey);
    		if(CacheIndex < 0){
    			return NOT_CACHED;
    		}
    		String tempSql = sql.substring(CacheIndex);
    		int endIndex = tempSql.toUpperCase().indexOf("*/");
    		if(endIndex < 0){
    			return NOT_CACHED;
    		}
    		String sCache = sql.substring(CacheIndex+sCacheKey.length(),endIndex+CacheIndex);
            try{
            	if(sCache == null){
            		return NOT_CACHED;
            	}else{
            		cacheState = Integer.parseInt(sCache.trim());
                	if (cacheState >= 0) // 表示Cache
                    {
                    	return cacheState;
                    }
                    else
                    {
                    	return NOT_CACHED;
                    }
                }
            }catch (Exception e){
            	return NOT_CACHED;
            }
        }
    	return NOT_CACHED;
    }

	// 将已读ResultSet保存到ResultSet Cache
	public static synchronized void addResultSetCached(Statement statement, String sql, Object[] temp_binds, Field[] fields, Vector rows, boolean binaryCursor) throws SQLException{
		// A slot matches only if its sql equals this SQL exactly, case and spacing included. If
		// the matching slot already holds an entry for the same binds, the method returns without
		// replacing it. Because of that, the first stored result is served until getResultSet
		// removes it on expiry.
		synchronized (lock)
        {
			int cachedState = getCacheState(sql);
            if(cachedState == NOT_CACHED){
            	return;
            }

			ResultSetCache curCache = null;
	        int curCacheIndex = -1;

            if (cachedState == IS_FIXED)  {// 固定SQL，
            	for(int cacheIndex = 0; cacheIndex < fixedSQLCache.length; cacheIndex ++){
                	if(fixedSQLCache[cacheIndex].sql != null && fixedSQLCache[cacheIndex].sql.equals(sql)){
                		curCache = fixedSQLCache[cacheIndex];
                		curCacheIndex =  cacheIndex;
                		break;
                	}
                }
            	if(curCache == null){// 没有找到，取下一个循环使用的Fixed Cache区
            		// The counter advances on every miss, and the chosen slot may still be serving
            		// another SQL. Example: with nextIndexOfFixed at 9, slot 9 is taken, the
            		// counter becomes 10 and is reset to 0, so the next miss reuses slot 0.
            		curCacheIndex = (nextIndexOfFixed++) % sqlNumberFixed;
            		if(nextIndexOfFixed >= sqlNumberFixed){
            			nextIndexOfFixed = 0;
            		}
            		curCache = fixedSQLCache[curCacheIndex];
            		// The old entries are dropped only when the slot was bound to a different SQL.
            		// The slot is rebound to this SQL at the shared store step below.
            		if(curCache.sql != null && !curCache.sql.equals(sql)){
            			// 取到的Cache区有了以前SQL的缓存，因此需要清空
            			curCache.cachedRSs.clear();
                    }
            	}else{ // 找到了，检查是否有相同的Params的缓存了
            		// The key is a fresh Params over the same binds, built the same way as the key
            		// used when storing. So a hit depends on how Params compares bind arrays.
            		Params params = new Params(temp_binds);
                	Object result = curCache.cachedRSs.get(params);
                	if(result != null){
						return;
					}
            	}
            }else{
            	for(int cacheIndex = 0; cacheIndex < notFixedSQLCache.length; cacheIndex ++){
                	if(notFixedSQLCache[cacheIndex].sql != null && notFixedSQLCache[cacheIndex].sql.equals(sql)){
                		curCache = notFixedSQLCache[cacheIndex];
                		curCacheIndex = cacheIndex;
                		break;
                	}
                }
            	// The not-fixed pool follows the same find-or-evict steps as the fixed pool, with
            	// its own ring counter.
            	if(curCache == null){// 没有找到，取下一个循环使用的Not Fixed Cache区
            		curCacheIndex = (nextIndexOfNotFixed++) % sqlNumberNotFixed;
            		if(nextIndexOfNotFixed >= sqlNumberNotFixed){
            			nextIndexOfNotFixed = 0;
            		}
            		curCache = notFixedSQLCache[curCacheIndex];
            		if(curCache.sql != null && !curCache.sql.equals(sql)){
            			// 取到的Cache区有了以前SQL的缓存，因此需要清空
            			curCache.cachedRSs.clear();
                    }
            	}else{ // 找到了，检查是否有相同的Params的缓存了
            		Params params = new Params(temp_binds);
                	Object result = curCache.cachedRSs.get(params);
                	if(result != null){
						return;
					}
            	}
            }
            // 重新组织内存结构，然后保存ResultSet
            bufferItem rsItem = new bufferItem( statement,  sql,  temp_binds,  fields,  rows,  binaryCursor);
            // Binding the slot to this SQL here is what lets later lookups by SQL find it. The
            // rows and fields were already copied by bufferItem, so later changes to the caller's
            // Vector do not reach the cache.
            curCache.sql = sql;
            Params params = new Params(temp_binds);
            // put replaces any entry with an equal key. On a slot just taken from the ring, no
            // check for an existing entry was made first.
            curCache.cachedRSs.put(params, rsItem);
         }
	}

	// 取得缓存的 Resultset
	public static synchronized ResultSet getResultSet(String sql, Object[] temp_binds, Statement statement)
    {
		// Returns null when the SQL has no usable hint, no slot is bound to it, no entry matches
		// the binds, or a not-fixed entry has expired.
		synchronized (lock)
        {
            int cachedState = NOT_CACHED;
			ResultSetCache[] PresetSQLCache = null;
			int cacheIndex = 0;
			ResultSetCache curCache = null;
			int curCacheIndex = -1;
			Jdbc3ResultSet rs = null;
            // The current time is read once on entry and compared with the entry's createDate for
            // expiry.
            Calendar cal = Calendar.getInstance();
			Date curTime = cal.getTime();
			bufferItem cacheItem;

			cachedState = getCacheState(sql);
            if(cachedState == NOT_CACHED){
            	return null;
            }
           	if (cachedState == IS_FIXED)  // 固定SQL，
            {
           		PresetSQLCache = fixedSQLCache;
           		for(cacheIndex = 0; cacheIndex < PresetSQLCache.length; cacheIndex ++){
            		if(PresetSQLCache[cacheIndex].sql != null && PresetSQLCache[cacheIndex].sql.equals(sql)){
                		curCache = PresetSQLCache[cacheIndex];
                		curCacheIndex =  cacheIndex;
                		break;
                	}
            	}
            }else{
            	PresetSQLCache = notFixedSQLCache;
            	for(cacheIndex = 0; cacheIndex < PresetSQLCache.length; cacheIndex ++){
            		if(PresetSQLCache[cacheIndex].sql != null && PresetSQLCache[cacheIndex].sql.equals(sql)){
                		curCache = PresetSQLCache[cacheIndex];
                		curCacheIndex =  cacheIndex;
                		break;
                	}
            	}
            }
			// curCacheIndex stays -1 unless the search above found a slot whose sql equals this
			// SQL.
			if(curCacheIndex != -1) { // 有此SQL的缓存区
				Params params = new Params(temp_binds);
				cacheItem = (bufferItem) curCache.cachedRSs.get(params);
				if(cacheItem != null){
					// 检查Cache是否过期
					if(cachedState != IS_FIXED){
						// Integer division truncates to whole seconds. Example: stored at
						// 12:00:00.000 and read at 12:00:30.900 gives 30900 / 1000 = 30, which is
						// not greater than a hint of 30, so the entry is still served. At 31
						// seconds it is removed.
						long tempInterval = (curTime.getTime() - cacheItem.createDate.getTime())/1000L;
						if (tempInterval > cacheItem.secondOfInterval) { // 已经过期了，应该被清除
							// Removing the entry matters because addResultSetCached returns early
							// when an entry for the same binds already exists. Without removal, a
							// fresh result could never replace the stale one.
							curCache.cachedRSs.remove(params);
							return rs;
						}
					}
					// The rows are copied again, so a caller that changes the returned buffers
					// cannot alter the cached bytes. The cached fields array is passed as stored.
					// The statement must be a BaseStatement, otherwise the cast throws
					// ClassCastException.
					rs = new Jdbc3ResultSet((BaseStatement)statement, cacheItem.fields, createBuffer(cacheItem.rows),"", 0 ,0L , cacheItem.binaryCursor);
				}
			}
            return rs;
        }
    }

	//  将交互Buffer复制一份，缓存中的保持不变（不使用传递过来的Buffer）
    private static synchronized Vector createBuffer(Vector rows){
    	// Deep-copies a Vector of byte[][] rows. A null or empty input gives a new empty Vector.
    	Vector newRows = new Vector();
    	Iterator it;

    	if(rows == null || rows.size() < 1)
    	{
    		return newRows;
    	}
    	it = rows.iterator();
    	while(it.hasNext()){
    		byte[][] tuple = null;
			byte[][] newTuple = null;
			tuple = (byte[][])it.next();
			// Null rows are skipped, so the copy can be shorter than the input. Example: rows [r1,
			// null, r2] copy to [r1', r2'].
			if(tuple == null){
				continue;
			}else{
				newTuple = new byte[tuple.length][];
			}
			for(int cell = 0; cell < tuple.length; ++cell){
				// A null cell stays null in the copy, so SQL NULL values keep their position
				// within the row.
				if(tuple[cell] == null){
					continue;
				}else{
					newTuple[cell] = new byte[tuple[cell].length];
					System.arraycopy(tuple[cell], 0, newTuple[cell], 0, tuple[cell].length);
				}
			}
			newRows.add(newTuple);
    	}
        return newRows;
    }

    /**
     * Holds one cached result: the binds as strings, a private copy of the rows, cloned fields,
     * the statement, the cursor flag, the expiry seconds and the creation time.
     */
    private static class bufferItem{
    	public bufferItem( Statement stmt,  String sql, Object[] temp_binds, Field[] fields, Vector rows, boolean binaryCursor){
    		this.sql = sql;
    		if(temp_binds != null && temp_binds.length > 0){
    			m_binds = new Object[temp_binds.length];
    			for(int itemOfParam = 0; itemOfParam < temp_binds.length; itemOfParam ++)
    			{
    				// Each bind is stored through its toString(), so every bind element must be
    				// non-null or a NullPointerException is thrown. With no binds, m_binds keeps
    				// its empty default.
    				m_binds[itemOfParam] = temp_binds[itemOfParam].toString();
    			}
    		}

            // The rows are copied through createBuffer, so the entry does not share byte arrays
            // with the result set that produced them.
            this.rows = createBuffer(rows);
    		if(fields != null){
    			this.fields = new Field[fields.length];
    			for(int i = 0; i<fields.length; ++i){
    				// Each field is replaced by the result of its own Clone(). A null element in
    				// fields throws here, while a null fields array leaves this.fields null.
    				this.fields[i] = (Field)(fields[i].Clone());
    			}
    		}
    		this.stmt = stmt;
    		this.binaryCursor = binaryCursor;
    		// Only a positive hint sets an expiry. For fixed entries (hint 0), secondOfInterval
    		// stays 0, and getResultSet never checks expiry for them anyway.
    		if(CachedResultSet.getCacheState(this.sql) > 0){
    			this.secondOfInterval = getSecondNumFromSQL(this.sql);
    		}else{
    			this.secondOfInterval = 0;
    		}
     	}
    	/**
    	 * Repeats the hint parsing without any guards. It is reached only after getCacheState
    	 * returned a positive value, so the hint is present and its value parses.
    	 */
    	private int getSecondNumFromSQL(String sql){
			String sCacheKey = "/*CACHE";
    		int CacheIndex = sql.toUpperCase().indexOf(sCacheKey);
    		String tempSql = sql.substring(CacheIndex);
    		int endIndex = tempSql.toUpperCase().indexOf("*/");
    		String sCache = sql.substring(CacheIndex+sCacheKey.length(),endIndex+CacheIndex);
        	return Integer.parseInt(sCache.trim());
    	}

    	// 确定在缓存中唯一保存的SQL，用来取得Cache失效时间间隔
    	private String sql = null;
    	private Object[] m_binds = new Object[0];
    	// 交互Buffer
        private Vector rows;
        // 缓存的列描述
    	private Field[] fields;
    	// 缓存的Statement
    	private Statement stmt;
        // Cursor类型
    	private boolean binaryCursor = false;
    	// Cache失效时间间隔（秒）
    	private int secondOfInterval = 0;
    	// Cache创建时间
    	private Date createDate = java.util.Calendar.getInstance().getTime();
    }
    /**
     * An empty interface whose only use is creating the lock object.
     */
    private static interface Nullable{
	}
}
