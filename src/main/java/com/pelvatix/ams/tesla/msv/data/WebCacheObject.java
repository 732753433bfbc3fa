/*
 * Pairs the stream returned by a cache lookup with its status value from WebCacheManager.
 */
package com.pelvatix.ams.tesla.msv.data;

import java.io.FileInputStream;
import java.io.InputStream;

public class WebCacheObject
{
    private WebInputStream m_inputStream;
    
    private int m_status;
    
    
    
    /**
     * Used for any argument whose static type is not FileInputStream, producing a wrapper marked
     * as coming from the network.
     */
    public WebCacheObject(InputStream is, int status, int cacheID)
    {
        m_inputStream = new WebInputStream(is, cacheID);
        
        m_status = status;
    }
    
    
    /**
     * Chosen whenever the argument's static type is FileInputStream, so the wrapper marks its
     * stream as cache-sourced.
     */
    public WebCacheObject(FileInputStream is, int status, int cacheID)
    {
        m_inputStream = new WebInputStream(is, cacheID);
        
        m_status = status;
    }
    
    
    public WebInputStream getWebInputStream()
    {
        return m_inputStream;
    }
    
    
    public int getCacheStatus()
    {
        return m_status;
    }
}
