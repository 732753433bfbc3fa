/*
 * Keeps an in-memory map from media ID to an integer position and mirrors it to a serialized file
 * in the application's files directory. The single instance is created lazily and loads the file
 * once, in its constructor. getPosition reads the map, while updateContent changes it and rewrites
 * the whole file when a value differs. removeContent changes only memory. The public instance
 * methods are synchronized on the instance, so calls from several threads run one at a time.
 */
package com.pelvatix.ams.tesla.msv.data;

import android.content.Context;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class PersistentMediaStatus 
{
	/**
	 * Created on first use by getObj, which is static synchronized, so two threads cannot both
	 * construct it.
	 */
	private static PersistentMediaStatus m_obj;
    private static final String CLASSTAG = PersistentMediaStatus.class.getSimpleName();
    /**
     * Replaced outright by the deserialized map when the file loads.
     */
    private HashMap<String, Integer> contentMap;
    private static final String MEDIA_STATUS_FILENAME = "mediaStatus";
    private String mediaStatusFileName;
    private File mediaStatusFile;

    /********************************************************************************
     * FUNCTION NAME : PersistentMediaStatus
     * 
     * FUNCTION      : Constructor to get media status from file        
     ********************************************************************************/
    private PersistentMediaStatus()
    {
    	Context context = FVApplication.getInstance().getApplicationContext();
    	mediaStatusFileName = context.getFilesDir() + File.separator + MEDIA_STATUS_FILENAME;
    	contentMap = new HashMap<String, Integer>();
    	// Loading runs inside the constructor, so the first getObj call pays for the file read.
    	readPersistantCache();
    }
    
    /********************************************************************************
     * FUNCTION NAME : getObj
     * 
     * FUNCTION      : Get single ton object       
     ********************************************************************************/
    public static synchronized PersistentMediaStatus getObj()
    {
        if(m_obj == null)
        {
            m_obj = new PersistentMediaStatus();
        }
        return m_obj;
    }
    
    /********************************************************************************
     * FUNCTION NAME : getPosition
     * 
     * FUNCTION      : Retrieves a position value for a given media ID
     * 
     * @param theId   : The ID to obtain the position for
     * 
     ********************************************************************************/
    public synchronized int getPosition( String theId )
    {
    	// An ID with no entry yields 0, so a stored 0 cannot be told apart from a missing ID.
    	int reValue = 0;
        try
        {
            // The map can be null if the file held a serialized null, so it is recreated empty
            // before use.
            if(contentMap == null)
            {
            	contentMap = new HashMap<String, Integer>();
            }
            
            if ( contentMap.get(theId) != null )
            {
                // Valid data for this ID
            	reValue = contentMap.get(theId).intValue();
            }
        }
        catch(Exception e)
        {
            MsvLog.e( CLASSTAG, "Cannot get Media status" );
        }
        
        return reValue;
    }
    
    /********************************************************************************
     * FUNCTION NAME : updateContent
     * 
     * FUNCTION      : Adds or update a pair of media id and position
     * 
     * @param theId   : The ID to add to the table
     * @param thePosition   : The position of the ID
     * 
     ********************************************************************************/
    public synchronized boolean updateContent( String theId, int thePosition )
    {
        boolean reValue = false;
        try
        {
            if(contentMap == null)
            {
            	contentMap = new HashMap<String, Integer>();
            }
            Integer value = contentMap.get(theId);
            // Writes only when the ID is new or its value differs. Storing 120 over 120 skips the
            // file write and returns false; storing 150 over 120 writes and returns true.
            if ( value == null  ||  value.intValue() != thePosition)
            {
            	contentMap.put(theId, new Integer(thePosition) );
            		
            	// The whole map is rewritten on each change. Write errors are logged inside
            	// saveCacheToPersist, so this method still returns true when the save fails.
            	saveCacheToPersist();
                
                reValue = true;
            }
        }
        catch(Exception e)
        {
            MsvLog.e( CLASSTAG, "Cannot update Media status" );
        }
        
        return reValue;
    }
    
    /********************************************************************************
     * FUNCTION NAME : removeContent
     * 
     * FUNCTION      : Removes an entry from the table
     * 
     * @param theId   : The ID to remove from the table
     * 
     ********************************************************************************/
    public synchronized void removeContent( String theId )
    {
        try
        {
            if(contentMap != null)
            {
            	// Only the in-memory map changes; the file keeps the entry until a later
            	// updateContent saves the map again.
            	contentMap.remove(theId);
            }
        }
        catch(Exception e)
        {
            MsvLog.e( CLASSTAG, "Cannot remove Media status" );
        }
    }
    
    /********************************************************************************
     * FUNCTION NAME : readPersistantCache
     * 
     * FUNCTION      : Read media status database from persistent cache       
     ********************************************************************************/
    private synchronized void readPersistantCache()
    {
    	FileInputStream fileIn = null;
    	ObjectInputStream objIn = null; 
        try
        {      
        	mediaStatusFile = new File(mediaStatusFileName);
        	// A missing or zero-length file leaves the constructor's empty map in place.
        	if(mediaStatusFile.exists() && 0 < mediaStatusFile.length())
        	{
        		fileIn = new FileInputStream(mediaStatusFile);
	            if(fileIn != null)
	            {
	            	objIn = new ObjectInputStream(fileIn);
	            }
	
	            if(objIn != null)
	            {
	            	// If reading fails, the exception is logged and the empty map from the
	            	// constructor stays.
	            	contentMap = (HashMap<String,Integer>) objIn.readObject();
	            }    
        	}
        }
        catch(FileNotFoundException fnfe)
        {
        	MsvLog.e( CLASSTAG,   "Cannot create Media status file1" );
        }
        catch(IOException ie)
        {
        	MsvLog.e( CLASSTAG,   "Cannot create Media status file2" );
            ie.printStackTrace();
        }
        catch (ClassNotFoundException cnfe)
		{
			MsvLog.e( CLASSTAG,   "Cannot create Media status file3" );
			cnfe.printStackTrace();
		} 
		finally
		{
			// Closing in finally releases the file handles on both success and failure.
			if(fileIn != null)
			{
				try {
					fileIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
			if(objIn != null)
			{
				try {
					objIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}
    }
    
    /********************************************************************************
     * FUNCTION NAME : saveCacheToPersist
     * 
     * FUNCTION      : Save media status database to persistent cache       
     ********************************************************************************/
    private synchronized void saveCacheToPersist()
    {
    	FileOutputStream fileOut = null;
    	ObjectOutputStream objOut = null;
        try
        {  
        	mediaStatusFile = new File(mediaStatusFileName);
        	// Deleting and recreating the file empties it before the new map is written.
        	if(mediaStatusFile.exists())
        	{
        		mediaStatusFile.delete();
        	}
        	mediaStatusFile.createNewFile();
        		
            fileOut = new FileOutputStream(mediaStatusFile);
            objOut = new ObjectOutputStream(fileOut);
            
            // The file holds a Java-serialized HashMap, which is the type readPersistantCache
            // casts the stored object back to.
            objOut.writeObject(contentMap);            
        }
        catch(IOException ie)
        {
        	MsvLog.e( CLASSTAG,   "Cannot save Media status" );
            ie.printStackTrace();
        }
        finally
		{
			if(fileOut != null)
			{
				try {
					fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(objOut != null)
			{
				try {
					objOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
}
