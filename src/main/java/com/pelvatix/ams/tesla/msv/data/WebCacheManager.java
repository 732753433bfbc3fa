/*
 * Keeps a disk cache of downloaded response bodies, with one pair of files per URL: a .data file
 * holding the raw bytes and a .meta file holding a serialized WebCacheMetadata with the write
 * time, refresh interval and expiry date. Every public method locks the same monitor, m_semaphore.
 * The running byte count m_currentCacheSize is shared state that writes and deletes adjust and
 * that getTotalCacheSize recounts from disk. Lookups return a WebCacheObject whose status comes
 * from the metadata. Updates replace the pair and, once the count reaches the size limit, call
 * sweepCache to delete the oldest files.
 */
package com.pelvatix.ams.tesla.msv.data;

import android.content.Context;
import android.os.Environment;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WebCacheManager
{
    /**
     * Status returned when no readable entry exists; the lookup code uses the literal -1 for the
     * same value, so the two must stay equal.
     */
    public static final int WEBCACHE_STATUS_UNINITIALIZED = -1;
    
    public static final int WEBCACHE_STATUS_VALID = 0;
   
    public static final int WEBCACHE_STATUS_EXPIRED = 1;
    
    /**
     * Set when the entry has not reached its expiry date but is older than its refresh interval;
     * expiry is checked first, so it takes precedence.
     */
    public static final int WEBCACHE_STATUS_REFRESH_REQUIRED = 2;
    
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
     */
    public static final long WEBCACHE_REFRESH_DEFAULT = 1000 * 60 * 60 * 24; // 24 hrs
    
    private static final String CACHE_DIR = ".vzcache";
    
    private static final String DATA_EXT = ".data";
    
    private static final String META_EXT = ".meta";
    
    /**
     * 0xA00000 is 10,485,760 bytes (10 MiB); an update that brings the running count to this value
     * or above triggers a sweep.
     */
    private static final long MAX_CACHE_SIZE_BYTES = 0xA00000L;
    
    /**
     * 0x200000 is 2,097,152 bytes (2 MiB); a sweep stops deleting as soon as it has counted at
     * least this many bytes.
     */
    private static final long NUM_BYTES_TO_FREE_ON_SWEEP = 0x200000L;
    
    /**
     * Running total of cache file sizes, seeded by the static block and then adjusted by each
     * write and delete; only getTotalCacheSize recounts it from disk.
     */
    private static long m_currentCacheSize;
    
    /**
     * Single lock guarding every file operation and m_currentCacheSize; the private helpers take
     * it again while already holding it, which Java monitors allow.
     */
    private static final Object m_semaphore = new Object();
    
    /**
     * Runs once when the class loads: the directory is created first so that the size scan lists
     * the right folder and seeds m_currentCacheSize from whatever files are already on disk.
     */
    static 
    {
        checkCacheDirExist();
        getTotalCacheSize();
    }
    
    
    /**
     * Returns null only for a null or empty URL. Otherwise it returns an object whose status is -1
     * with a null stream when either file is missing or empty or the metadata cannot be read. For
     * any other status the data file stays open, and the caller must close the stream.
     */
    public static WebCacheObject getWebCacheObjectForURL(String url)
    {
        synchronized(m_semaphore)
        {
            WebCacheObject ret = null;
            
            if ( url != null && url.length() != 0)
            { 
                // The cache ID is the URL's String.hashCode, and its decimal form names both
                // files, so a negative hash gives names starting with a minus sign.
                int cacheID = url.hashCode();
                String baseName = getCacheDirectory() + File.separator + cacheID;            
                FileInputStream in = null;
                ObjectInputStream metaIS = null;
                WebCacheMetadata cacheMeta = null;
                int status = -1;
                
                try
                {
                    File metaFile = new File(baseName + META_EXT);
                    File dataFile = new File(baseName + DATA_EXT);           
                    
                    // Both files must exist and be non-empty; a pair left half-written or split by
                    // a sweep counts as a miss.
                    if ( metaFile.exists() && dataFile.exists()
                        && 0 < metaFile.length() && 0 < dataFile.length() )
                    {
                        in = new FileInputStream(dataFile);
                        // The data stream is opened before the metadata is read, so if reading
                        // fails, status stays -1 and the finally block closes it.
                        metaIS = openMetadataStream(metaFile);
                                            
                        if ( metaIS != null )
                            cacheMeta = (WebCacheMetadata)metaIS.readObject();
                        
                        // Example: if the expiry date has already passed, the entry is EXPIRED
                        // even if it was written a minute ago; if expiry is in the future and the
                        // entry is 25 hours old against a 24-hour refresh interval, it is
                        // REFRESH_REQUIRED.
                        long now = CommonUtils.getCurrentMilliseconds();
                        if ( cacheMeta.isExpired(now) )
                            status = WEBCACHE_STATUS_EXPIRED;
                        else if ( cacheMeta.refreshRequired(now) )
                            status = WEBCACHE_STATUS_REFRESH_REQUIRED;
                        else
                            status = WEBCACHE_STATUS_VALID;
                    }
                }
                catch(Exception e)
                {
                    // Any failure, including a metadata class rejected by openMetadataStream,
                    // leaves status at -1.
                    e.printStackTrace();
                }
                finally
                {
                    if ( metaIS != null )
                    {
                        try
                        {
                            metaIS.close();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The data stream stays open only when a status was decided; otherwise it is
                    // closed and nulled, so the caller never receives a stream without a valid
                    // status.
                    if ( status == -1 && in != null )
                    {
                        try
                        {
                            in.close();
                        }
                        catch(IOException e)
                        {
                            e.printStackTrace();
                        }
                        in = null;
                    }
                    // Because in is declared as FileInputStream, overload resolution picks the
                    // FileInputStream constructor, so the wrapped stream is marked as coming from
                    // the cache even when in is null.
                    ret = new WebCacheObject(in, status, cacheID);
                }
            }
            return ret;
        }
    }
    
    
    /**
     * Wraps the metadata file in an ObjectInputStream that resolves only WebCacheMetadata; any
     * other class descriptor throws InvalidClassException, which the lookup catches and treats as
     * a miss.
     */
    private static ObjectInputStream openMetadataStream(File metaFile) throws IOException
    {
        return new ObjectInputStream(new FileInputStream(metaFile))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if ( !WebCacheMetadata.class.getName().equals(desc.getName()) )
                    throw new InvalidClassException(desc.getName(), "Unexpected class in cache metadata");
                return super.resolveClass(desc);
            }
            
            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                // Proxy classes are refused outright.
                throw new InvalidClassException("Unexpected proxy class in cache metadata");
            }
        };
    }
    
    
    /**
     * Replaces the entry for a URL: the existing pair is deleted first, and a new pair is written
     * only when info is non-null, so passing null just removes the entry. webIS is read to its end
     * but not closed here; the caller keeps ownership of it.
     */
    public static void updateWebCacheForURL(String url, InputStream webIS, WebCacheInfo info)
    {
        synchronized(m_semaphore)
        {
            FileOutputStream dataOut = null;
            FileOutputStream metaOut = null;
            ObjectOutputStream objectOut = null;
            File metaFile = null;
            File dataFile = null;
            boolean complete = false;
            
            try
            {
                // A null url throws here before metaFile is set, so the finally block skips both
                // the cleanup and the size update.
                String baseName = getCacheDirectory() + File.separator + url.hashCode();
                
                // old entries are removed even when no new cache info is given
                metaFile = new File(baseName + META_EXT);
                if ( metaFile.exists() )
                    deleteCacheFile(metaFile);
                
                dataFile = new File(baseName + DATA_EXT);
                if ( dataFile.exists() )
                    deleteCacheFile(dataFile);
                
                if ( info != null )
                {
                    // The metadata is written before the data, so a failure while copying the body
                    // would leave a metadata file paired with a partial data file; both are then
                    // removed in the finally block.
                    WebCacheMetadata cacheMeta = new WebCacheMetadata(url, info.getRefreshRate(), info.getExpiresDate());
                    
                    metaFile.createNewFile();
                    metaOut = new FileOutputStream(metaFile);
                    objectOut = new ObjectOutputStream(metaOut);
                    objectOut.writeObject(cacheMeta);
                    
                    dataFile.createNewFile();
                    dataOut = new FileOutputStream(dataFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    
                    while( (len = webIS.read(buffer)) != -1 )
                        dataOut.write(buffer, 0, len);
                    // Set only after the whole body is copied; any exception before this leaves it
                    // false.
                    complete = true;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if ( dataOut != null )
                {
                    try
                    {
                        dataOut.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if ( metaOut != null )
                {
                    try
                    {
                        metaOut.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if ( objectOut != null )
                {
                    try
                    {
                        objectOut.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // On any failure, or when info was null, both new files are removed so no
                // incomplete pair is left.
                if ( !complete && metaFile != null && dataFile != null )
                {
                    metaFile.delete();
                    dataFile.delete();
                }
                
                // The lengths are added after the possible deletes above, so a removed file
                // contributes 0. Example: a count of 9.5 MiB plus a new 0.6 MiB pair gives 10.1
                // MiB, which is at least 10 MiB and starts a sweep.
                if ( metaFile != null && dataFile != null )
                {
                    m_currentCacheSize += metaFile.length();
                    m_currentCacheSize += dataFile.length();
                    if ( m_currentCacheSize >= MAX_CACHE_SIZE_BYTES )
                        sweepCache();
                }
            }
        }
    }
    
    
    /**
     * Deletes the pair named by a cache ID, such as the one carried by WebInputStream; an ID of 0
     * is ignored.
     */
    public static void deleteCacheByID(int id)
    {
        synchronized(m_semaphore)
        {
            if ( id != 0 )
            {
                String baseName = getCacheDirectory() + File.separator + id;
                
                deleteCache(baseName);
            }
        }
    }
    
    
    public static void deleteCacheByURL(String url)
    {
        synchronized(m_semaphore)
        {
            if ( url != null && url.length() > 0 )
            {
                String baseName = getCacheDirectory() + File.separator + url.hashCode();
                
                deleteCache(baseName);
            }
        }
    }
    
    
    /**
     * Removes the .meta and .data files for a base path through deleteCacheFile, so the running
     * size drops by exactly what was deleted.
     */
    private static void deleteCache(String baseName)
    {
        synchronized(m_semaphore)
        {
            if ( baseName != null && baseName.length() > 0 )
            {            
                File metaFile = new File(baseName + META_EXT);
                if ( metaFile.exists() )
                    deleteCacheFile(metaFile);
                
                File dataFile = new File(baseName + DATA_EXT);
                if ( dataFile.exists() )
                    deleteCacheFile(dataFile);
            }
        }
    }
    
    
    /**
     * Does not take the lock, because every caller already holds m_semaphore. The length is read
     * before deleting because a deleted file reports 0, and it is subtracted only when delete
     * succeeds.
     */
    private static void deleteCacheFile(File file)
    {
        long len = file.length();
        if ( file.delete() )
            m_currentCacheSize -= len;
    }
    
    
    /**
     * Deletes every entry in the cache directory, including files not made by this class;
     * File.delete removes a subdirectory only if it is empty.
     */
    public static void clearCacheAll()
    {
        synchronized(m_semaphore)
        {
            String baseDir = getCacheDirectory();
            File cacheDir = new File(baseDir);
            String[] files = cacheDir.list();
            
            if ( files != null )
            {
                for ( int i = 0; i < files.length; i++ )
                {
                    File temp = new File(baseDir + File.separator + files[i]);
                    if ( temp.exists() )
                        temp.delete();
                }
            }
            
            // just assume it is now empty
            m_currentCacheSize = 0;
        }
    }
    
    
    /**
     * Recounts the size of every regular file in the cache directory, resets the running count to
     * that value and returns it; a missing or unreadable directory gives 0.
     */
    public static long getTotalCacheSize()
    {
        synchronized(m_semaphore)
        {
            long used = 0;
            String baseDir = getCacheDirectory();
            File cacheDir = new File(baseDir);
            String[] files = cacheDir.list();
            
            if ( files != null )
            {
                for ( int i = 0; i < files.length; i++ )
                {
                    File temp = new File(baseDir + File.separator + files[i]);
                    if ( temp.exists() && temp.isFile() )
                        used += temp.length();
                }
            }
            
            m_currentCacheSize = used;
            return used;
        }
    }
    
    
    
    /**
     * Frees space by deleting the oldest files one at a time, meta and data files separately,
     * until at least 2 MiB has been counted. Example: if the two oldest files are 1.5 MiB and 0.8
     * MiB, the loop deletes both, reaches 2.3 MiB and stops.
     */
    private static void sweepCache()
    {
        synchronized(m_semaphore)
        {
            List<File> theFiles = new ArrayList<File>();
            String baseDir = getCacheDirectory();
            File cacheDir = new File(baseDir);
            String[] files = cacheDir.list();
            
            if ( files != null )
            {
                for ( int i = 0; i < files.length; i++ )
                {
                    File temp = new File(baseDir + File.separator + files[i]);
                    if ( temp.exists() && temp.isFile() )
                    {
                        theFiles.add(temp);
                    }
                }
                
                files = null;
            }
            
            if ( !theFiles.isEmpty() )
            {
                // sort results from least recently modified to most recently modified
                Collections.sort(theFiles,
                        new Comparator<File>(){
                    @Override
                    public int compare(File f1, File f2)
                    {
                        // Compares with < and > instead of casting the difference to int, since
                        // the difference of two long timestamps may not fit in an int.
                        return (f1.lastModified() < f2.lastModified() ) ? -1 :
                                        ( f1.lastModified() > f2.lastModified() ) ? 1 : 0;
                    }
                });
                
                long bytesFreed = 0;
                File temp;
                Iterator<File> i = theFiles.iterator();
                while( i.hasNext() )
                {
                    temp = i.next();
                    bytesFreed += temp.length();
                    temp.delete();
                    
                    if ( bytesFreed >= NUM_BYTES_TO_FREE_ON_SWEEP )
                        break;
                }
                
                // The counted amount can exceed 2 MiB when the last deleted file was large.
                m_currentCacheSize -= bytesFreed;
            }
        }
    }
    
    
    /**
     * Creates only the final .vzcache directory with mkdir, not any missing parents. Returns true
     * if the directory already existed or was made, and false if an exception was thrown.
     */
    private static boolean checkCacheDirExist()
    {
        boolean ret = true;
        
        try
        {
            String path = getCacheDirectory();
            File fc = new File(path);
            if ( !fc.exists() )
                ret = fc.mkdir();
        }
        catch(Exception e)
        {
            ret = false;
            e.printStackTrace();
        }
        
        return ret;
    }
    
    
    /**
     * Recomputed on every call: the external storage root when CommonUtils reports an SD card,
     * otherwise the app's internal files directory, with .vzcache appended. Returns null if
     * building the path inside the try block throws.
     */
    private static String getCacheDirectory()
    {
        Context appContext = FVApplication.getInstance().getApplicationContext();
        String ret = null;
        
        try
        {
            File parentDir;
            if ( CommonUtils.isSDCardInstalled() )
            {
                parentDir = Environment.getExternalStorageDirectory();
            }
            else
            {
                parentDir = appContext.getFilesDir();
            }
            
            ret = parentDir.getAbsolutePath() + File.separator + CACHE_DIR;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    

    /**
     * Serialized into each .meta file and read back during lookups.
     */
    private static class WebCacheMetadata implements Serializable
    {
        /**
         * Every stored .meta file carries this value; changing it makes existing files fail to
         * deserialize, which lookups treat as misses.
         */
        private static final long serialVersionUID = 6563328116613098643L;

        private String m_url;
        
        /**
         * Time the metadata was created, which is when the entry was written; the refresh age is
         * measured from here.
         */
        private long m_timestamp;
        
        private long m_refreshRate;
        
        private long m_expiresDate;
        
        
        /**
         * Fields are filled only for a non-empty URL and a positive expiry date. Otherwise they
         * keep their defaults, and with m_expiresDate at 0, isExpired is true for any current time
         * of 0 or later, so the entry reads as expired.
         */
        public WebCacheMetadata(String url, long refreshRate, long expiresDate)
        {
            if (url != null && url.length() > 0 && 0 < expiresDate )
            {
                m_url = url;
                m_timestamp = CommonUtils.getCurrentMilliseconds();
                m_refreshRate = refreshRate;
                m_expiresDate = expiresDate;
            }
        }       
        
        
        /**
         * True once the entry's age strictly exceeds the refresh interval. Example: written at
         * 1,000 with a rate of 86,400,000, it is due at now = 86,401,001 but not at 86,401,000.
         */
        public boolean refreshRequired(long now)
        {
            return (now - m_timestamp) > m_refreshRate;
        }
        
        
        /**
         * Expiry is inclusive: a now equal to m_expiresDate already counts as expired.
         */
        public boolean isExpired(long now)
        {        
            return now >= m_expiresDate;
        }
    }
    
}
