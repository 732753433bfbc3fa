/*
 * Static helpers for formatting dates, copying and reading streams, sending Apache HttpClient
 * requests with the SSO cookie store, and picking a preview URL by network and stored preference.
 * Each HTTP helper sets the cookie store from SsoService for the application context just before
 * executing. The stream helpers log errors and stop with the data gathered so far rather than
 * throwing.
 */
package com.pelvatix.ams.tesla.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.sso.SsoService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class Util {
	
	private static final int buffsize = 8192;

	/**
	 * Formats in UTC with milliseconds and a zone offset; a new formatter per call means no
	 * instance is shared between threads.
	 */
	public static String getDateString(Date date) {
		 SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss SSS Z");
		 sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	     return sdf.format(date);
	}
	
	/**
	 * Uses the device's default time zone, unlike the one-argument form.
	 */
	public static String getDateString(Date date, String format) {
		 SimpleDateFormat sdf = new SimpleDateFormat(format);
	     return sdf.format(date);
	}
	
	/**
	 * Copies in 8192-byte chunks until end of stream, then flushes; an IOException is logged with
	 * the worker id and stops the copy, leaving bytes already written in os. Neither stream is
	 * closed here.
	 */
	public static void transferStreamBytes(int id, InputStream is, OutputStream os) {
		byte[] buffer = new byte[buffsize];
		int bytesRead;
		
		try {
			while((bytesRead = is.read(buffer, 0, buffsize)) != -1) {
			    os.write(buffer, 0, bytesRead);
			}
			os.flush();
		}
		
		catch(IOException e) {
			Logger.log("[worker: " + id + "] transferStreamBytes -> IOException");
		}
	}
	
	/**
	 * Reads until bLen bytes arrive, the stream ends or an IOException occurs, and returns what
	 * was read. Each read asks only for the remainder, so with bLen 10 and a first read of 6 the
	 * second asks for 4. bLen must fit in an int, because the buffer is sized by a cast.
	 */
	public static byte[] readBufferedStreamBytes(BufferedInputStream bis, long bLen){
		ByteArrayOutputStream bStr = new ByteArrayOutputStream();
		byte[] obuff = new byte[(int)bLen];

		int count = 0;
		while (count < bLen) {
			try{
				int cb = bis.read(obuff, 0, (int) (bLen - count));
				log("UTIL BYTES ACTUALLY READ: [" + cb + "]" );
				if (cb >= 0) {
					bStr.write(obuff, 0, cb);
					count += cb;
				} else {
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			} 
		}
		return bStr.toByteArray();
	}	
	
	/**
	 * Decodes with the platform default charset and reads until end of stream; on IOException it
	 * returns the text read so far. The reader is not closed.
	 */
	public static String readStreamString(InputStream is){
		
		int read = 0;
        char[] buffer = new char[65536];
        StringBuilder out = new StringBuilder();
        InputStreamReader reader;
		try {
			reader = new InputStreamReader(is);
			do {
		            read = reader.read(buffer, 0, buffer.length);
		            if (read>0) {
		                out.append(buffer, 0, read);
		            }
		    }
		    while (read>=0);
		
		    
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	    return out.toString();

	}

	/**
	 * Each call builds a new client, so only the SSO cookie store carries state between calls.
	 */
	public static HttpResponse getHttpHeadResponse(String url) throws ClientProtocolException, IOException {
		
		 DefaultHttpClient httpclient = new DefaultHttpClient();  
	     HttpHead method = new HttpHead(url);
	     
	     Logger.log("DEBUG: getHttpHeadResponse"+url);
		 httpclient.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
		    
		 return httpclient.execute(method);
	    
	}
	
	public static HttpResponse getHttpGetResponse(String url) throws ClientProtocolException, IOException {
		
		 DefaultHttpClient httpclient = new DefaultHttpClient();  
	     HttpGet method = new HttpGet(url);
	     
	     Logger.log("DEBUG: getHttpHeadResponse"+url);
		 httpclient.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
		    
		 return httpclient.execute(method);
	    
	}
		
	
	public static HttpGet getHttpGet(String url) {
		return new HttpGet (url);
	}
		
		
	
	/**
	 * Replaces any cookie store the caller's client already had with the SSO one before executing.
	 */
	public static HttpResponse HttpExecute(DefaultHttpClient httpclient, HttpGet httpGet) throws ClientProtocolException, IOException {

		
		Logger.log("DEBUG: HttpExecute"+httpGet.toString());
        httpclient.setCookieStore(SsoService.getCookieStore(FVApplication.getAppContext()));
       

		return httpclient.execute(httpGet);

	}
	
	public static void log(String message) {
		Logger.log(message);
	}	
	
	/**
	 * When both URLs exist, Wi-Fi counts as up only if it is enabled with a non-zero IP, and then
	 * preference "2" or "3" picks high. Without Wi-Fi, a connected UMTS or EVDO rev 0/A network
	 * picks high only for "3". Every other case, and any exception, returns the low URL; for
	 * example, preference "2" on UMTS gives low.
	 */
	public static String getPreviewURLbyPref(String lowBitRatePreviewURL, String highBitRatePreviewURL, Activity _activity){
		try{
			if(lowBitRatePreviewURL != null && highBitRatePreviewURL != null){
				String vPlaybackPref = getVideoPlaybackPreference(_activity);
				
				WifiManager   lWifiManager      = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
				TelephonyManager lTelephonyManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);

				//Check WIFI first
				if(lWifiManager.isWifiEnabled() && lWifiManager.getConnectionInfo() != null && lWifiManager.getConnectionInfo().getIpAddress() != 0){ //Wifi Active
					if(vPlaybackPref.equals("2") || vPlaybackPref.equals("3")){
						return highBitRatePreviewURL;
					}
				}else{ 
								
					//Check mobile data connection
					if((lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS && lTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED)  || (lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 || lTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A) && lTelephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED){ //Mobile data network
						if(vPlaybackPref.equals("3")){ 
							return highBitRatePreviewURL;
						}
					}
				}			
						
				return lowBitRatePreviewURL;
			}else if (lowBitRatePreviewURL != null){
				return lowBitRatePreviewURL;
			}else if(highBitRatePreviewURL != null){
				return highBitRatePreviewURL;
			}else{
				return null;
			}
		}catch(Exception e){
			return lowBitRatePreviewURL;
		}
	}
	
/**
 * Reads the private preferences file and gives "2" when the key is unset.
 */
private static String getVideoPlaybackPreference(Activity _activity){
		
		return _activity.getApplicationContext().getSharedPreferences("mmshared_prefs", 0).getString("videoPlaybackPref", "2");
	}

	
}
