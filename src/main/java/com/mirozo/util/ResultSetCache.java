package com.mirozo.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cached result sets of one SQL text, keyed by Params; holds at most capacity entries, dropping the oldest.
 */
public class ResultSetCache
{
    public String sql = null;
    public Map cachedRSs;

    public ResultSetCache(final int capacity)
    {
        cachedRSs = new LinkedHashMap()
        {
            protected boolean removeEldestEntry(Map.Entry eldest)
            {
                // Insertion order, so the eldest is the first key put. With capacity 50, the 51st
                // key drops the first. Reads do not refresh an entry.
                return size() > capacity;
            }
        };
    }
}
