/*
 * Wraps an input stream with its origin (cache or network), the cache ID of its URL, and a
 * refresh-pending flag that callers set and read.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.io.FileInputStream;
import java.io.InputStream;

public class WebInputStream
{
    public static final int WEB_STREAM_SOURCE_CACHE = 0;
    
    public static final int WEB_STREAM_SOURCE_NETWORK = 1;
    
    
    private InputStream m_inputStream;
    
    private int m_source;
    
    private int m_cacheID;
    
    /**
     * Starts false and can only be set to true, through flagAsRefreshPending; nothing here clears
     * it.
     */
    private boolean m_refreshPending = false;
    
    
    /**
     * The source is fixed by which constructor overload the compiler picks from the argument's
     * static type, not by its runtime class, so a FileInputStream passed as an InputStream gets
     * the network source.
     */
    public WebInputStream(FileInputStream is, int cacheID)
    {
        m_inputStream = is;
        m_source = WEB_STREAM_SOURCE_CACHE;
        m_cacheID = cacheID;
    }
    
    
    public WebInputStream(InputStream is, int cacheID)
    {
        m_inputStream = is;
        m_source = WEB_STREAM_SOURCE_NETWORK;
        m_cacheID = cacheID;
    }
    
    
    public int getSource()
    {
        return m_source;
    }
    
    
    public InputStream getInputStream()
    {
        return m_inputStream;
    }
    
    
    public boolean isUsingCache()
    {
        return m_source == WEB_STREAM_SOURCE_CACHE;
    }
    
    
    public boolean isRefreshPending()
    {
        return m_refreshPending;
    }
    
    
    public void flagAsRefreshPending()
    {
        m_refreshPending = true;
    }
    
    
    public int getCacheID()
    {
        return m_cacheID;
    }
}
