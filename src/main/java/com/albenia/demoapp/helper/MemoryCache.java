/*
 * Keeps bitmaps in memory, keyed by string id, and tracks the summed byte size of what it holds.
 * Once that sum passes a limit of one eighth of the heap maximum, it evicts the least recently
 * accessed entries. put adds an entry and then trims; get, put and clear run under the object
 * lock.
 */
package com.albenia.demoapp.helper;

import android.graphics.Bitmap;

import com.albenia.demoapp.utils.Utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache
{
    /**
     * In access order, every get or put moves an entry to the end, so iteration starts at the
     * least recently used entry.
     */
    private Map<String, Bitmap> map = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    private long size = 0;
    /**
     * The constructor replaces this starting value.
     */
    private long maxSize = 1 * 1000 * 1000;

    public MemoryCache()
    {
        setMaxSize(Runtime.getRuntime().maxMemory() / 8);
    }

    /**
     * Removes entries from the oldest end until size is at or under the limit. With a 10 MB limit,
     * a 12 MB size and oldest entries of 1 MB and 3 MB, both go, leaving 8 MB.
     */
    private void trimToSize()
    {
        if (size > maxSize)
        {
            Iterator<Map.Entry<String, Bitmap>> iter = map.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeOf(entry.getValue());
                iter.remove();
                if (size <= maxSize) return;
            }
        }
    }

    long sizeOf(Bitmap bitmap)
    {
        // Bytes per row times rows; a null bitmap counts as zero.
        return (bitmap == null) ? 0 : (bitmap.getRowBytes() * bitmap.getHeight());
    }

    public synchronized Bitmap get(String id)
    {
        Bitmap b = null;
        try
        {
            // Returns null for a missing id; an id stored with a null value also returns null.
            if (!map.containsKey(id)) return null;
            b = map.get(id);
        }
        catch (NullPointerException e)
        {
            Utils.logError("MemoryCache", e);
        }
        return b;
    }

    public synchronized void clear()
    {
        try
        {
            map.clear();
            size = 0;
        }
        catch (NullPointerException e)
        {
            Utils.logError("MemoryCache", e);
        }
    }

    public void setMaxSize(long maxSize)
    {
        this.maxSize = maxSize;
    }

    public synchronized void put(String id, Bitmap bitmap)
    {
        try
        {
            // Subtracts the old value's size first, so replacing an id does not count it twice.
            if (map.containsKey(id)) size -= sizeOf(map.get(id));
            map.put(id, bitmap);
            size += sizeOf(bitmap);
            trimToSize();
        }
        catch (Throwable th)
        {
            Utils.logError("MemoryCache", th);
        }
    }
}
