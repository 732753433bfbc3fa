/*
 * Static helpers in four groups: saving and loading an LKGT number in a file under a caller-given
 * directory, converting between epoch seconds and ISO-8601-style text whose zone offset has a
 * colon, finding the media data of a remote MP4 through HTTP range requests, and small file and
 * network utilities for a device id, a reacquire list and a free port. The LKGT and reacquire-list
 * methods are static synchronized, so they share the MyUtils class lock and their file accesses
 * from different threads do not interleave.
 */
package com.garnera.secure.client;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyUtils {
    public static String  logtitle    = "-------MyUtils";
    private static String CONST_REACQUIRE_FNAME = "/sdcard/vz/reacquire_list.dat";
    private static String CONST_LKGT_FNAME = "lkgt.txt"; 
    /**
     * The Z pattern writes the offset as +0900 with no colon; getTimeInMYISO8601FromSec inserts
     * one and getTimeInSecFromXmlServer removes it.
     */
    private static String MYISO8601FORMAT       = "yyyy-MM-dd'T'HH:mm:ssZ";

    final static byte[]  HEX_CHAR_TABLE = {(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
    	(byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9',
    	(byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'};

        public static synchronized boolean saveLKGT(String mscHomeAbsPath, long lkgt){
            return (accessAssetLKGT(mscHomeAbsPath, "SAVE", lkgt) == 0) ? true : false;
        }
        /**
         * action is matched ignoring case: SAVE returns 0 or -1, GET returns the stored number or
         * -1 when the file is missing or unreadable, and any other action returns -1 without
         * touching the file.
         */
        public static synchronized long accessAssetLKGT(String mscHomeAbsPath, String action, long lkgt)
        {
        	long l;
            if( action.equalsIgnoreCase("SAVE")){
            	Long lkgtLong = new Long(lkgt);      
	    	    BufferedWriter writer = null;
	    	    try {
	    		    // FileWriter without append truncates, so the file holds only the latest
	    		    // value, as decimal seconds and a newline.
	    		    writer = new BufferedWriter(new FileWriter(mscHomeAbsPath + "/" +CONST_LKGT_FNAME));  
	    		    writer.write(lkgtLong.toString()); // lkgt in secs
	    		    writer.newLine();
	    		    writer.close(); 
	    		    l = 0;
	    	    } catch (IOException e) {
                    Log.e(logtitle,"ERROR saving LKGT");
	    	    	e.printStackTrace();
	    	    	l = -1;
   	    	    } finally {
	    	    	closeQuietly(writer);
   	    	    }
            } else if( action.equalsIgnoreCase("GET")) {
	            BufferedReader breader = null;
	            try {
	            	breader = new BufferedReader(
		    		        new FileReader(mscHomeAbsPath + "/" +CONST_LKGT_FNAME) );
			        // Only the first line is read; an empty file makes readLine return null and
			        // Long.parseLong then throws NumberFormatException, which is not caught here
			        // and reaches the caller.
			        l = Long.parseLong(breader.readLine());		   	    	
		    	    breader.close();	    
		    	} catch (FileNotFoundException e) {
                    Log.e(logtitle,"ERROR getting LKGT");
		    		e.getMessage();
		    		l = -1;
		    	} catch (IOException e) {
                    Log.e(logtitle,"ERROR getting LKGT");
		    		e.printStackTrace();
	    	    	l = -1;
		    	} finally {
		    		closeQuietly(breader);
		    	}
	        } else {
	        	l = -1;
	        }
            return l;
        }
	    public static synchronized long getLKGT(String mscHomeAbsPath) {
		    long lkgt = accessAssetLKGT(mscHomeAbsPath, "GET", 0);
		    return lkgt;
	    }

	  
        
    /**
     * 
     * @param timeInSec
     * @return String in "yyyy-MM-dd'T'HH:mm:ss+09:00" format
     */
	public static String getTimeInMYISO8601FromSec(long timeInSec){
	    // Formats in the JVM default time zone, then puts a colon two characters from the end, so
	    // an offset written +0000 becomes +00:00.
	    SimpleDateFormat sdf1 = new SimpleDateFormat(MYISO8601FORMAT);
	    String retTime = sdf1.format(new Date(timeInSec*1000));
	    // put a : before the last two digits of the zone offset
	    StringBuffer sb = new StringBuffer(retTime);	    
	    return sb.insert(retTime.length()-2,':').toString();
	}
	
	/**
	 * 
	 * @param timeFromXmlServer 
	 *           in yyyy-MM-dd'T'HH:mm:ss[+/-]HH:MM  format . Has a : separator between HH:MM at the end
	 * @return time in seconds, or 0 if it cannot be parsed
	 */
	public static long getTimeInSecFromXmlServer(String timeFromXmlServer){
		long tinsec = 0;
		
		String timeForFormatter;
		int len = timeFromXmlServer.length();
		// Only a colon in the third-from-last place is removed, so +09:00 becomes +0900 and text
		// ending +0900 passes as is; input shorter than three characters makes charAt throw
		// StringIndexOutOfBoundsException.
		if(timeFromXmlServer.charAt(len-3)==':')  {
			timeForFormatter = timeFromXmlServer.substring(0, len-3) + timeFromXmlServer.substring(len-2);
		} else {
			timeForFormatter = timeFromXmlServer;
		}

		SimpleDateFormat sdf3 = new SimpleDateFormat(MYISO8601FORMAT);		
	    try {			    
	    	// getTime is in milliseconds and dividing by 1000 drops the fraction; a parse failure
	    	// prints the trace and leaves the result 0.
	    	tinsec = (sdf3.parse(timeForFormatter).getTime())/1000;
	    	Log.d(logtitle, "out : time in seconds:"+tinsec);
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        return tinsec;
	}

	/**
	 * Fetch a chunk of bytes from a remote url into buffer 
	 *  
	 * @param remoteurl
	 * @param startlocation
	 * @param size in bytes
	 * @return the bytes read
	 * @throws IOException
	 */
	private static byte[] getBytesFromURL (String remoteurl, long startlocation, int size) throws IOException{		
		URL url = new URL(remoteurl);
		// The cast needs an http or https URL; other schemes throw ClassCastException here, before
		// the try block.
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		InputStream in = null;
		try {
		connection.setRequestMethod("GET");
		connection.setDoOutput(false);
		// Range ends are inclusive: start 100 with size 8 requests bytes=100-107. Reads repeat
		// until size bytes arrive or the stream ends; bytes not filled stay zero.
		long endlocation = ((startlocation + size)-1);
		// A server that ignores Range answers from byte 0, so the returned bytes would then come
		// from the start of the resource.
		connection.setRequestProperty("range","bytes="+startlocation+"-"+endlocation);
		connection.connect();
		 
		in = connection.getInputStream();
		byte[] buffer = new byte[size];
		int off = 0;
		while (off < size) {
			int n = in.read(buffer, off, size - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		in.close();
		return buffer;
		} finally {
			closeQuietly(in);
			connection.disconnect();
		}
		
	}
	
	/**
	 * 
	 * @param remoteurl url from which to read the offset of the start of media data
	 * @throws IOException 
	 */
	public static long getStartOffsetFromRemote(final String remoteurl) throws IOException
	{
		// Walks MP4 boxes by their big-endian size fields and returns the offset of the first byte
		// inside mdat; buf only supplies the length 8 for the first two fetches. Example: first
		// size 24 puts the next box at 24; its size 1000 gives 1024; a box there of size 8 moves
		// on to 1032; an mdat there with size field 1 returns 1048, with any other size 1040.
		final byte buf[] = new byte[8];
        long returnoffset = 0;
        long val;
        byte[] buf16;
        boolean mdatBoxFlag = false; // assume we have not yet found the mdat box
        long tempoffset=0;

        // Not doing checks of whether the files are proper mp4 files 
        // or not to make is faster
        
	    buf16 = getBytesFromURL(remoteurl, tempoffset, buf.length);
	    ByteBuffer bb = ByteBuffer.wrap(buf16, 0, 4);
        val = bb.getInt();   
        tempoffset=val;         // now it contains offset of 'moov' box

        // get size of moov box
	    buf16 = getBytesFromURL(remoteurl, tempoffset, buf.length);
	    bb = ByteBuffer.wrap(buf16, 0, 4);
        val = bb.getInt();   
        tempoffset += val;      // now it contains offset of 'non-moov' box
        				        

	    while(mdatBoxFlag == false) {
	        buf16 = getBytesFromURL(remoteurl, tempoffset, 16);
	        bb = ByteBuffer.wrap(buf16, 0, 4);
	        val = bb.getInt();   

	        if(buf16[4]=='m' && buf16[5]=='d' && buf16[6]=='a' && buf16[7]=='t') {
            	mdatBoxFlag = true;
            	// Size field 1 means a 64-bit size follows the type, making the header 16 bytes
            	// instead of 8.
            	if(val == 1) {
            		returnoffset=tempoffset+16;
            	}
            	else {
            		returnoffset=tempoffset+8;
            	}
            } else {
                // not mdat box
            	mdatBoxFlag = false;
            	if(val==1) {
            		// Bytes 8 to 15 hold that 64-bit size, used as the step to the next box.
            		bb= ByteBuffer.wrap(buf16,8,8);
	                val = bb.getLong(); 
            	}
            	tempoffset += val;
            }
	    }
	    return returnoffset;
	}
	
    /**
     * Each byte becomes two characters from HEX_CHAR_TABLE, high half first: byte 0x3C is 60,
     * giving indices 3 and 12. The & 0xFF keeps v >>> 4 within 0..15 for negative bytes; an empty
     * array gives an empty string.
     */
    public static String getHexString(byte[] raw) throws UnsupportedEncodingException {
		byte[] hex = new byte[2 * raw.length];
		int index = 0;
		  
		for (byte b : raw) {
		int v = b & 0xFF;
		hex[index++] = HEX_CHAR_TABLE[v >>> 4];
		hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}
		  
		return new String(hex, "ASCII");
	}
    
	
	/**
	 * Creates /sdcard/vz if needed, ignoring mkdir's result, then overwrites device.dat with the
	 * id and a newline; returns 0, or -1 on IOException.
	 */
	public static int saveDeviceID(String devid) {
		BufferedWriter writer = null;
		try {
			new File("/sdcard/vz").mkdir();
			writer = new BufferedWriter(new FileWriter("/sdcard/vz/device.dat"));  
			writer.write(devid);
			writer.newLine();
			writer.close(); 
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			closeQuietly(writer);
		}
		return 0;
	}
	
	/**
	 * 
	 * @return the device id or null if file cannot be opened.
	 */
	public static String getDeviceID() {
	    // Only the first line is read; null comes back when the file is missing, a read fails, or
	    // the file is empty.
	    String fcontents = null;
	    
		BufferedReader breader = null;
		try {
			breader = new BufferedReader(
					new FileReader("/sdcard/vz/device.dat") );
	        fcontents = breader.readLine();	  
	        Log.d(logtitle,"from file device.dat:"+fcontents);
	        breader.close();	    
		} catch (FileNotFoundException e) {
			e.getMessage();
			fcontents = null;
		} catch (IOException e) {
			e.printStackTrace();
			fcontents = null;
		} finally {
			closeQuietly(breader);
		}
        return fcontents;
	}
	
	/**
	 * action is matched case-sensitively. DELETE removes the list file and SAVE appends one line.
	 * Any other action keeps lines containing .mp4 in any letter case, rewrites the file with only
	 * those and returns them as a set, so duplicates collapse and order is lost: lines a.MP4,
	 * notes, a.MP4 become one line a.MP4.
	 */
	public static synchronized Set<String> accessResourceReAcquireList(String action, 
			                                                           String lineToInsert) {
        Set<String> fileList = null;
        if(action.equals("DELETE")) {
        	File fp= new File(CONST_REACQUIRE_FNAME);
        	if(fp.exists()) { 
        		fp.delete();
	        	Log.d(logtitle,"Deleted CONST_REACQUIRE_FNAME");
        	}
        } else if (action.equals("SAVE")) {
	    	try {
	        	Log.d(logtitle,"adding content ["+lineToInsert+"]name to CONST_REACQUIRE_FNAME");
                File fp= new File(CONST_REACQUIRE_FNAME);
                FileWriter writer = new FileWriter(fp,true);   
	        	if (!fp.exists()) {
		    	    fp.createNewFile();  
	        	}
	    	    writer.append(lineToInsert+"\n");
	    	    writer.flush();
				writer.close();   
	        } catch (IOException e) {
			    e.printStackTrace();
	        }	        	
	    } else {
    		fileList = new HashSet<String>();	        
            BufferedReader breader = null;
            BufferedWriter writer = null;
            try { 
            	breader = new BufferedReader(
            			new FileReader(CONST_REACQUIRE_FNAME) );
            	String line;
            	while ((line = breader.readLine()) != null) {
            		if(line.toLowerCase().contains(".mp4")) {
            			fileList.add(line);
            		}
        	    }        		    	    
                breader.close();	

                // Delete and create the file again with only the mp4 files
                //protected filenames
       			writer = 
           		  new BufferedWriter(new FileWriter(CONST_REACQUIRE_FNAME));
       			Iterator<String> iter = fileList.iterator();
       		    while (iter.hasNext()) {
       		    	writer.write(iter.next().toString());
        		    writer.newLine();
       		    }
	    	    writer.close(); 	        
	    	    return fileList;
            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
    	    	e.printStackTrace();
            } finally {
                closeQuietly(breader);
                closeQuietly(writer);
            }
        }
        // DELETE and SAVE reach here with null; a missing file or a read or write error returns
        // the set built so far, empty if nothing was read.
        return fileList;
	}

    /**
     * get a free port.
     * 
     * */
    public static int findFreePort() throws IOException {
        // Binding port 0 lets the OS pick a free port; the socket is closed before returning, so
        // the number was only known free at that moment.
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        server.close();
        return port;
    }

    /**
     * Nulls are skipped and close failures only print, so calling it in finally after an explicit
     * close or a failed open does not throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
