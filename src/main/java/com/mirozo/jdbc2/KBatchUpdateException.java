/*
 * Builds a BatchUpdateException whose message comes from KSQLException.getMessage given a key and
 * two arguments, keeping the batch's update counts.
 */
package com.mirozo.jdbc2;

import java.sql.BatchUpdateException;

import com.mirozo.util.KSQLException;

public class KBatchUpdateException extends BatchUpdateException
{
    public KBatchUpdateException(String key, Object arg1, Object arg2, int[] updateCounts)
    {
        super(KSQLException.getMessage(key, new Object[] {arg1, arg2}), updateCounts);
    }
}
