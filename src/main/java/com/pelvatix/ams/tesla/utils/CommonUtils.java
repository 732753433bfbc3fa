/*
 * Static helpers shared across the app, with no mutable state of their own. They cover
 * parental-rating checks and rating icons, network and airplane-mode checks, entity unescaping,
 * and naming, finding, sizing and deleting downloaded media under external storage. They also
 * parse dates, compute expiry and remaining-time text, look up DRM license expiry, and migrate
 * stored credentials. The license-status methods chain CheckIfFileExists, DRMManager.getDRMType,
 * getExpiryDateForMyLibrary, getExpiryDateInDays and getRemainingDateInfoByInt. Several expiry
 * checks compare against getCurrentMilliseconds, which shifts the device clock by whole hours
 * using the user profile's offset.
 */
package com.pelvatix.ams.tesla.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.sso.PasswdEncrypter;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.sso.SsoService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

/*
* This class has array of functions used
* across the application. It has no state  
* thus all functions are static functions  
*/
public class CommonUtils {
	
    /**
     * Directory name that getExternalStoragePath appends under the external storage root.
     * getAbsoluteStorageDir and checkVideoStorageDirsExist build the same ".video" path from a
     * literal, so changing this constant alone would make them point at different directories.
     */
    public static final String DOWNLOAD_VIDEO_DIRECTORY=".video"; ; 
	/**
	 * Maps ratingStr to a rank on the scale selected by titleType (1 movie, 2 TV), ignoring case.
	 * Returns true when that rank is at or below the user's limit for the same scale: movieRating
	 * for scale 1, tvRating for scale 2. A null or empty rating is treated as "NR". Any other
	 * titleType returns false.
	 */
	public static boolean checkUserTitleRating(int movieRating, int tvRating, int titleType, String ratingStr) {
		int uTitleRating;
		int iScalePerCheck ;
		int titleRating;
		boolean br;
		if (ratingStr==null || ratingStr.length()==0) {
			ratingStr = "NR";
		}
		// iScalePerCheck starts as titleType, but the movie branch switches it to 2 for TV-style
		// strings so they are judged against tvRating. Example: titleType 1 with "TV-PG" gives
		// rank 5, which is checked against tvRating.
		iScalePerCheck =titleType;
		switch (titleType) {
		case 1:      // MOVIE RATINGS USER TEST SCALE
			if ( ratingStr.equalsIgnoreCase("G") ) {
				titleRating = 1;				
			} else if ( ratingStr.equalsIgnoreCase("PG") ) {
				titleRating = 2;			
			} else if ( ratingStr.equalsIgnoreCase("PG-13") ) {
				titleRating = 3;		
			} else if ( ratingStr.equalsIgnoreCase("R") ) {
				titleRating = 4;			
			} else if ( ratingStr.equalsIgnoreCase("NC-17") ) {
				titleRating = 5;			
			} else if ( ratingStr.equalsIgnoreCase("NR") ) {
				// NR, UN-RATED and any unknown string all share rank 6 on the movie scale. A movie
				// limit of 5 therefore blocks them and a limit of 6 allows them.
				titleRating = 6;			
			} else if ( ratingStr.equalsIgnoreCase("UN-RATED") ) {
				titleRating = 6;			
			} else if (ratingStr.equalsIgnoreCase("TV-Y") ) {
				iScalePerCheck =2;
				titleRating =1;			
			} else if (ratingStr.equalsIgnoreCase("TV-Y7") ) {
				iScalePerCheck =2;
				titleRating =2;			
			} else if (ratingStr.equalsIgnoreCase("TV-Y7-FV") ) {
				iScalePerCheck =2;
				titleRating =3;			
			} else if (ratingStr.equalsIgnoreCase("TV-G") ) {
				iScalePerCheck =2;
				titleRating =4;			
			} else if (ratingStr.equalsIgnoreCase("TV-PG") ) {
				iScalePerCheck =2;
				titleRating =5;			
			} else if (ratingStr.equalsIgnoreCase("TV-14") ) {
				iScalePerCheck =2;
				titleRating =6;			
			} else if (ratingStr.equalsIgnoreCase("TV-MA") ) {
				iScalePerCheck =2;
				titleRating =7;			
			} else {
				titleRating = 6;			
			}			
			break;
		case 2:   
			if (ratingStr.equalsIgnoreCase("TV-Y") ) {
				titleRating =1;			
			} else if (ratingStr.equalsIgnoreCase("TV-Y7") ) {
				titleRating =2;			
			} else if (ratingStr.equalsIgnoreCase("TV-Y7-FV") ) {
				titleRating =3;			
			} else if (ratingStr.equalsIgnoreCase("TV-G") ) {
				titleRating =4;			
			} else if (ratingStr.equalsIgnoreCase("TV-PG") ) {
				titleRating =5;			
			} else if (ratingStr.equalsIgnoreCase("TV-14") ) {
				titleRating =6;			
			} else if (ratingStr.equalsIgnoreCase("TV-MA") ) {
				titleRating =7;			
			} else if ( ratingStr.equalsIgnoreCase("NR") ) {
				// On the TV scale, unrated and unknown ratings get 8, one above TV-MA (7), so only
				// a TV limit of 8 or more lets them through.
				titleRating = 8;			
			} else if ( ratingStr.equalsIgnoreCase("UN-RATED") ) {
				titleRating = 8;			
			} else {
				titleRating = 8;			
			}			
			break;
		default:
			// For any other titleType, iScalePerCheck is neither 1 nor 2, so the result below is
			// false whatever this value is.
			titleRating = 0;			
			break;
		}
		br = false;
		// Example: "PG-13" is rank 3, so it passes with movieRating 4 (3 <= 4) and fails with
		// movieRating 2.
		if (iScalePerCheck==1) {
			uTitleRating = movieRating;
			if (titleRating<= uTitleRating ) {
				br=true;
			}
		} else if (iScalePerCheck==2) {
			uTitleRating = tvRating;
			if (titleRating<= uTitleRating ) {
				br=true;
			}
		} else {
			br = false;
		}
			
		return br;
	}
	
	/**
	 * Returns the drawable id of the badge for a rating using exact, case-sensitive matching. Null
	 * or empty input returns 0, so callers get no resource id in that case. Unmatched strings fall
	 * back to the movie NR icon for type 1, the TV NR icon for type 2, and the movie NR icon for
	 * any other type.
	 */
	public static int GetRatingImageId(String rating, int titletype) {
		int imageid=0;
		if(rating != null && rating.length() != 0 ) {
			rating.trim();
			switch(titletype) {
			case 1:
			    if ( rating.equals("PG") ) {
					imageid = R.drawable.icon_rating_pg;
				} else if ( rating.equals("G") ) {
					imageid = R.drawable.icon_rating_g;
				} else if ( rating.equals("NC-17") ) {
					imageid = R.drawable.icon_rating_nc17;
				} else if ( rating.equals("NR") ) {
					imageid = R.drawable.icon_rating_nr;
				} else if ( rating.equals("PG-13") ) {
					imageid = R.drawable.icon_rating_pg13;
				} else if ( rating.equals("R") ) {
					imageid = R.drawable.icon_rating_r;
				} else if ( rating.equals("X") ) {
					imageid = R.drawable.icon_rating_x;
				} else if ( rating.equals("UN-RATED") ) {
					imageid = R.drawable.icon_rating_unrated;
				} else if ( rating.equals("TV-G") ) {
					imageid = R.drawable.icon_rating_tvg;
				} else if ( rating.equals("TV-PG") ) {
					imageid = R.drawable.icon_rating_tvpg;
				} else if ( rating.equals("TV-MA") ) {
					imageid = R.drawable.icon_rating_tvma;
				} else if ( rating.equals("TV-Y7") ) {
					imageid = R.drawable.icon_rating_tvy7;
				} else if ( rating.equals("TV-14") ) {
					imageid = R.drawable.icon_rating_tv14;
				} else if ( rating.equals("TV-Y") ) {
					imageid = R.drawable.icon_rating_tvy;
				} else if ( rating.equals("TV-X") ) {
					imageid = R.drawable.icon_rating_tvx;
				} else if ( rating.equals("TV-Y") ) {
					imageid = R.drawable.icon_rating_tvy;
				} else if ( rating.equals("TV-Y7-FV") ) {
					imageid = R.drawable.icon_rating_tvy7fv;
				} else {    
					imageid = R.drawable.icon_rating_nr;
				}
				break;
			case 2:
				if ( rating.equals("TV-G") ) {
					imageid = R.drawable.icon_rating_tvg;
				} else if ( rating.equals("TV-PG") ) {
					imageid = R.drawable.icon_rating_tvpg;
				} else if ( rating.equals("TV-MA") ) {
					imageid = R.drawable.icon_rating_tvma;
				} else if ( rating.equals("TV-Y7") ) {
					imageid = R.drawable.icon_rating_tvy7;
				} else if ( rating.equals("TV-14") ) {
					imageid = R.drawable.icon_rating_tv14;
				} else if ( rating.equals("TV-Y") ) {
					imageid = R.drawable.icon_rating_tvy;
				} else if ( rating.equals("UN-RATED") ) {
					// Here "UN-RATED" gets a TV-specific unrated icon, while the movie scale maps
					// the same string to the movie unrated icon.
					imageid = R.drawable.icon_rating_tvur;
				} else if ( rating.equals("TV-X") ) {
					imageid = R.drawable.icon_rating_tvx;
				} else if ( rating.equals("TV-Y") ) {
					imageid = R.drawable.icon_rating_tvy;
				} else if ( rating.equals("TV-Y7-FV") ) {
					imageid = R.drawable.icon_rating_tvy7fv;
				} else {    
					imageid = R.drawable.icon_rating_tvnr;
				}
				break;
			default:
				imageid = R.drawable.icon_rating_nr;
				break;
			}
		}
		
		return (imageid);
	}
	
	/**
	 * Returns true if at least one network entry whose type name is WIFI or MOBILE
	 * (case-insensitive) reports connected. Entries of any other type name are not counted, even
	 * when connected.
	 */
	public static boolean isConnectedToInternet(Context context) {
		boolean connected = false;
		boolean HaveConnectedWifi = false;
		boolean HaveConnectedMobile = false; 
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
	            if (ni.isConnected()) {
	                HaveConnectedWifi = true;
	            }
	        }
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
	            if (ni.isConnected()) {
	                HaveConnectedMobile = true;
	            }
	        }
	    }
	    if(HaveConnectedWifi || HaveConnectedMobile) {
	    	connected = true;
	    }
	    
		return connected;
	}
	
	public static boolean isAirplaneModeON(Context ctx) {
		// The value is read from Settings.System using the Global key name. Only a stored value of
		// exactly 1 counts as on, and the default of 0 applies when the setting is absent.
		int nVal = Settings.System.getInt(ctx.getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
		return (nVal == 1);
	}
	
	/**
	 * Always shows one of two alerts and does not test connectivity itself. The airplane-mode
	 * message takes precedence over the generic no-internet message.
	 */
	public static void displayNetworkMsg(Activity activity) {
		if (CommonUtils.isAirplaneModeON(activity)) {
			new AlertUtil().showAlert(AlertUtil.ERROR_AIRPLANE_MODE_ON,activity);
		}
		else {
			new AlertUtil().showAlert(AlertUtil.INTERNET_UNAVAILABLE,activity);
		}
	}
	// convert &gt;  to > ,  translate all char of http
	public static String translateHttpChar(String pStr) {
		String reStr;
		if (pStr==null) {
			return null;
		}
		reStr = pStr;
		// The '&' test skips all five scans when no entity can be present. "&amp;" is decoded last
		// so that "&amp;lt;" ends as the text "&lt;". Decoding it first would create "&lt;", which
		// the earlier pass would then turn into "<".
		if (reStr.indexOf('&')>=0) {
			reStr= stringReplace(reStr, "&lt;", "<");
//			<   &lt;         <     less-than
			reStr= stringReplace(reStr, "&gt;", ">");
//			>   &gt;         >     greater-than
			reStr= stringReplace(reStr, "&quot;", "\"");
//			"   &quot;       "     quotation mark = xml quot
			reStr= stringReplace(reStr, "&apos;", "'");
//			'   &apos;     ' (may be '&#39;  &#39;	apostrophe = xml&apos;
			reStr= stringReplace(reStr, "&amp;", "&");
//			&   &amp;      & (may be &#38;)	ampersand
		}
		return reStr;
	}
	
	/**
	 * Replaces every literal, non-regex occurrence from left to right without overlap. For example
	 * ("a&lt;b&lt;", "&lt;", "<") gives "a<b<". strOrgin must be non-empty: an empty pattern is
	 * found at index 0 every round and never consumed, so the loop would not end.
	 */
	private static String stringReplace(String pStr, String strOrgin, String strReplace) {
		String reStr;
		int nStart, nPos, OffSet;
		StringBuffer workStr = new StringBuffer();
		reStr= pStr;
		OffSet=strOrgin.length();
			nStart=0;
			nPos = reStr.indexOf(strOrgin);
			while (nPos>=0) {
				// nStart stays 0 because reStr is cut after each match, so every search starts at
				// the front of the remaining text.
				workStr.append(reStr.substring(nStart, nPos));
				workStr.append(strReplace);
				reStr = reStr.substring(nPos+OffSet);
				nStart =0;
				nPos=reStr.indexOf(strOrgin);
			}
			// Appends the text after the last match, or the whole input when there was no match.
			workStr.append(reStr);
			reStr = workStr.toString();
		return reStr;
	}
	//  check if file exists in the given location
	public static boolean CheckIfFileExists( String lookingFor, String locn ) {
		File 	f;
		boolean fileFound=false;
		if (lookingFor == null || lookingFor.length() == 0 || locn == null || locn.length() == 0) {
			return(fileFound);
		}

		
		f = new File( locn + lookingFor );
		fileFound = f.exists();
			
		return( fileFound );
	}

	// generate asset file name
	public static String GenerateAssetFileName( String title, String pmediaId ) {
		String mediaTitle, mediaId;
		mediaTitle= title;
		mediaId= pmediaId;
				
		mediaTitle = mediaTitle.replace('\\', '-');
		mediaTitle =mediaTitle.replace('/', '-');
		mediaTitle = mediaTitle.replace(':', '-');
		mediaTitle = mediaTitle.replace('*', '-');
		mediaTitle = mediaTitle.replace('?', '-');
		mediaTitle = mediaTitle.replace('<', '-');
		mediaTitle = mediaTitle.replace('>', '-');
		mediaTitle = mediaTitle.replace('|', '-');
		mediaTitle = mediaTitle.replace(' ', '-');
		mediaTitle = mediaTitle.replace('_', '-');
		 
		String mediaFileName;
		int nChars = mediaId.length();
		if ( nChars > 11 ) {
			nChars = 11;
		}
		int subChars;
		if (11 - nChars > title.length() )
			subChars = title.length();
		else
			subChars = 11 - nChars;
		
		// DRMManager.getDeviceDRM result 1 selects the .mp4 extension and any other value selects
		// .wmv; the storage scans below accept both.
		if(1 == DRMManager.getDeviceDRM( FVApplication.getInstance() ) )
			mediaFileName = mediaTitle.substring(0, subChars) + "_" + mediaId +".mp4";
		else
			mediaFileName = mediaTitle.substring(0, subChars) + "_" + mediaId +".wmv";
		
		return (mediaFileName);
	}
	
	/**
	 * Returns the first .wmv or .mp4 name in MSVConstants.SDMediaDir that contains contentId
	 * anywhere, in File.list order. Returns null when nothing matches, the directory is missing,
	 * or an exception occurs. Because this is a substring match, a short id can match inside a
	 * longer one: "123" matches "x_91234.mp4".
	 */
	public static String getAssetFileNameForContentIDFromStorage(String contentId)
	{  	 
		try {
    		 File fc = new File(MSVConstants.SDMediaDir);
             if (fc.exists() && fc.isDirectory())
             {
            	 // File.list can return null on an I/O error; the resulting NullPointerException
            	 // is caught below and the method returns null.
            	 String[] e = fc.list();
            	 for(int i =0; i<e.length;i++) 
              	 { 
            		String filenm = e[i];
         	    	 if( (filenm.endsWith(".wmv")|| filenm.endsWith(".mp4"))
         	    		 &&  filenm.contains(contentId)) {
         	    		 return filenm;
         	    	 }
         	    	 
              	}
            	 
              }
    		 } catch (Exception e) {
    			 MsvLog.e(CLASSTAG, "getAssetFileNameFromStorage() ", e);
    		 }
	     return null;
		    
		  } 
	
	/**
	 * Same scan and substring rule as the content-ID variant, so the kind of id passed in does not
	 * change how the search works.
	 */
	public static String getAssetFileNameForMediaIDFromStorage(String mediaId)
	{  	 
		try {
    		 File fc = new File(MSVConstants.SDMediaDir);
             if (fc.exists() && fc.isDirectory())
             {
            	 String[] e = fc.list();
            	 for(int i =0; i<e.length;i++) 
              	 { 
            		String filenm = e[i];
         	    	 if( (filenm.endsWith(".wmv")|| filenm.endsWith(".mp4"))
         	    		 &&  filenm.contains(mediaId)) {
         	    		 return filenm;
         	    	 }
         	    	 
              	}
            	 
              }
    		 } catch (Exception e) {
    			 MsvLog.e(CLASSTAG, "getAssetFileNameFromStorage() ", e);
    		 }
	     return null;
		    
		  } 
	
	// generate asset sub file name
	
	public static String GenerateAssetFileNameForSub( String title, String pmediaId ) {
		String mediaTitle, mediaId;
		mediaTitle= title;
		mediaId= pmediaId;
				
		mediaTitle = mediaTitle.replace('\\', '-');
		mediaTitle =mediaTitle.replace('/', '-');
		mediaTitle = mediaTitle.replace(':', '-');
		mediaTitle = mediaTitle.replace('*', '-');
		mediaTitle = mediaTitle.replace('?', '-');
		mediaTitle = mediaTitle.replace('<', '-');
		mediaTitle = mediaTitle.replace('>', '-');
		mediaTitle = mediaTitle.replace('|', '-');
		mediaTitle = mediaTitle.replace(' ', '-');
		mediaTitle = mediaTitle.replace('_', '-');
		final int nChars = 5;
		int subChars;
		
		if ( mediaTitle.length() > nChars ) 
			subChars = nChars;
		else
			subChars = mediaTitle.length();
		
		String mediaFileName;
		
		if(1 == DRMManager.getDeviceDRM( FVApplication.getInstance() ) )
			mediaFileName = mediaTitle.substring(0, subChars) + "_sub_" + mediaId +".mp4";
		else
			mediaFileName = mediaTitle.substring(0, subChars) + "_sub_" + mediaId +".wmv";
		
		return (mediaFileName);
	}
	
	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
	 */
	public static boolean isSDCardInstalled() {
		boolean ret	= false;
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ret = true;
		}
		
		return(ret);
	}
	
	public static String checkUrl(String mUrl) {	    
	    if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
	        mUrl = "http://" + mUrl;
	    return mUrl;
	}
	 
	/**
	 * Reads the stream to its end in 1 KB chunks and closes it. On a read error the exception is
	 * logged and the bytes gathered so far are returned. The result can therefore be truncated,
	 * but it is never null.
	 */
	public static byte[] ConvertInputStreamToByteArray (InputStream inputStream) {
		
		ByteArrayOutputStream bytes = null;

		try {
			bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
			int len = 0;
				while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {	
					bytes.write(buffer, 0, len);
				}
			// don't use autoflush feature   flush MUST be called:
				inputStream.close();
				bytes.flush();
			} catch (Exception ie) {
					MsvLog.v("CommonUtils:: ", "ConvertInputStreamnToByteArray()" + ie.toString());
				}
			} finally { }

			return bytes.toByteArray();
		}
	
	
	/**
	 * Clears the web cache, private lists, cookie refresh time and last purchase time, then logs
	 * out of SSO and runs app cleanup. The logout analytics event is sent before the analytics
	 * session's logOut call.
	 */
	public static void resetLoginDetails(FVApplication application, Context context)  {
		
		WebCacheManager.clearCacheAll();
		MSVAppData appData = FVApplication.GetMsvAppData();
		appData.clearPrivateLists();
		appData.setLastCookieRefreshTime(0);
		FVApplication.getInstance().setLastPurchaseTime(0);
        SsoService.logout(context);
		FVApplication.cleanUp(context);
		AnalyticsReceiver.getInstance(context).trackEvent(CLASSFULLTAG, MSVEvents.USER_LOGOUT, "");
		AnalyticsReceiver.getInstance(context).logOut();
		
	}
	
	private static final String CLASSTAG = CommonUtils.class.getSimpleName();
	/**
	 * Plain digits are read as minutes. With a colon, the format must be fixed-width "HH:MM":
	 * characters 0-1 are hours and 3-4 are minutes. Example: "01:30" gives 90, and "01:30:15" also
	 * gives 90 because the seconds are ignored. "1:30" fails on "1:" and returns -1, as does null
	 * or any other parse error.
	 */
	public static int getMinutes(String length) {
		int iVal;
		int colonPos;
		int h, m;
		iVal=-1;
		try {
		colonPos = length.indexOf(":");
		if (colonPos< 0) {
			iVal =Integer.parseInt(length);
		} else {
			h = Integer.parseInt(length.substring(0, 2));
			m = Integer.parseInt(length.substring(3, 5));
			iVal = h * 60 + m;
		}
		}catch (Exception e) {
			MsvLog.e(CLASSTAG, "getMinutes Exception = ", e);
		}
		return iVal;
	}
	
	/**
	 * Device time shifted by whole hours. The shift is the device zone's index from
	 * getTimeZoneOffset (0 to 5) minus the profile's time offset. Example: a device in
	 * America/Los_Angeles (index 3) with profile offset 0 is moved 3 hours ahead. Without a
	 * profile the time is unshifted. Unlisted zone IDs count as index 0.
	 */
	public static long getCurrentMilliseconds() {     
	     Calendar               currDate = Calendar.getInstance();
		 TimeZone               currTimeZone = currDate.getTimeZone();
		 MsvUserProfile         userProfile = FVApplication.GetMsvAppData().getMsvProfile();

		 if (null != userProfile)
		 {  
		     currDate.add(Calendar.HOUR_OF_DAY, getTimeZoneOffset(currTimeZone.getID()) - userProfile.getTimeOffset());
		 }
		 return currDate.getTime().getTime();
	}
	  
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" in the device default zone and compares it with the shifted
	 * current time. Returns true when the expiry is now or in the past. An unparseable or null
	 * string leaves expiryTime at 0, so the product counts as expired.
	 */
	public static boolean hasProductExpired(String expiryDate) {  
		   long           expiryTime = 0;
		   long           currTime = getCurrentMilliseconds();
		   String         format = "yyyy-MM-dd'T'HH:mm:ss";
		   SimpleDateFormat formatter = new SimpleDateFormat(format);
		  
		   try {
			   
		     Date dt = formatter.parse(expiryDate);
		     expiryTime = dt.getTime();
		   }
		   catch(ParseException e) {
		     MsvLog.i(CLASSTAG, "Exception = " + e.getMessage());
		     e.printStackTrace();
		   }
		   catch(Exception e) {
			  MsvLog.i(CLASSTAG, "Date Exception = " + e.getMessage());
			  e.printStackTrace();
		   }
		   
		   return (expiryTime - currTime)>0? false: true;
		 }
	
	/**
	 * Uses the server timestamp as "now" when serverDate is non-empty; both strings are parsed in
	 * the same zone, so the zone cancels out. If expiryDate fails to parse, expiryTime is 0, the
	 * device-based time is used, and the result is expired. If only serverDate fails, the parsed
	 * expiry is compared with the shifted device time.
	 */
	public static boolean hasProductExpired(String expiryDate, String serverDate) {  
			   long           expiryTime = 0;
			   long           serverTime;
			   String         format = "yyyy-MM-dd'T'HH:mm:ss";
			   SimpleDateFormat formatter = new SimpleDateFormat(format);
			  
			   try {
				   
			     Date dt = formatter.parse(expiryDate);
			     expiryTime = dt.getTime();
			     if (serverDate != null && !serverDate.equals("")) {
			    	 Date serDt = formatter.parse(serverDate);
			    	 serverTime = serDt.getTime();
			     }
			     else {
			    	 serverTime = getCurrentMilliseconds();
			     }
			   }
			   catch(ParseException e) {
			     MsvLog.i(CLASSTAG, "Exception = " + e.getMessage());
			     e.printStackTrace();
			     serverTime = getCurrentMilliseconds();
			   }
			   catch(Exception e) {
				  MsvLog.i(CLASSTAG, "Date Exception = " + e.getMessage());
				  e.printStackTrace();
				  serverTime = getCurrentMilliseconds();
			   }
			   
			   return (expiryTime - serverTime)>0? false: true;
		 }
	
	/**
	 * Compares an epoch-millisecond expiry with the profile-shifted clock; equal values count as
	 * expired.
	 */
	public static boolean hasProductExpired(long expiryTime) {  
		   
		   long           currTime = getCurrentMilliseconds();
		   
		   return (expiryTime - currTime)>0? false: true;
		 }
	
	/**
	 * Parses a date-only string as midnight at the start of that day in the device zone. A
	 * subscription dated day D therefore counts as expired from the start of D, not its end. Parse
	 * failure gives 0, which counts as expired.
	 */
	public static boolean hasSubscriptionExpired(String expiryDate) {  
		   long           expiryTime = 0;
		   long           currTime = getCurrentMilliseconds();
		   String         format = "yyyy-MM-dd";
		   SimpleDateFormat formatter = new SimpleDateFormat(format);
		  
		   try {
			   
		     Date dt = formatter.parse(expiryDate);
		     expiryTime = dt.getTime();
		   }
		   catch(ParseException e) {
		     MsvLog.i(CLASSTAG, "Exception = " + e.getMessage());
		     e.printStackTrace();
		   }
		   catch(Exception e) {
			  MsvLog.i(CLASSTAG, "Date Exception = " + e.getMessage());
			  e.printStackTrace();
		   }
		   
		   return (expiryTime - currTime)>0? false: true;
	}

	
	// round off to nearest integer
	public static int calculateRating(float rating) {
		// if decimal >= 0.50 then increase integer by 1
		int val = (int) (rating * 100 / 100);
		// The cast truncates toward zero, and rating * 100 / 100 is just rating before that cast.
		// Example: 3.5f gives val 3 with remainder 0.5, so the result is 4; 2.49f gives 2. For
		// -2.5f, val is -2 and the remainder -0.5 is below .50, so the result stays -2.
		if ((rating - val) >= .50)
			val = val+1;
		return val;
	}
	
	/* Return total storage available*/
	public static long getTotalStorageSpace() {
		long ret = 0;		
		
		try {
			String path	= getAbsoluteStorageDir();
			if(path == null || path.length() == 0) {
				ret	= 0;
			}else {
				StatFs	stat	= new StatFs(path);
				if(stat != null) {
					// Both factors are cast to long before multiplying; an int product would
					// overflow for volumes over 2 GB.
					ret	= ((long) stat.getBlockCount() * (long) stat.getBlockSize()); 
				}
			}
		} catch(Exception e) {
			MsvLog.e(CLASSTAG, "getTotalStorageSpace()", e);
			ret = 0;
		}
		
		return(ret);
	}
	
	/* Return movie storage present */
	public static long getMovieStorageSpace() {
		
		long fileSize = 0;
		String directory = getAbsoluteStorageDir();
			
		if(directory == null || directory.length() == 0)
			fileSize = 0;
		else {
	 
			try {
				
				File fc = new File(directory);
				if (fc.exists() && fc.isDirectory()) {
					
					
					String[] files = fc.list();					
					for(int i=0;i<files.length;i++)
						{
							String filename = files[i];
							if(filename != null && filename.length() > 0) {
								try {
									File ft = new File(directory + File.separator + filename);
									if(ft != null)
										fileSize = fileSize + ft.length();
														
								}catch(Exception e) {
									MsvLog.e(CLASSTAG, "getMovieStorageSpaceGB()", e);
								}
							}					
						}
									
				} 
			}catch(Exception e) {
				MsvLog.e(CLASSTAG, "getMovieStorageSpaceGB()", e);
			}
		}
		
		return fileSize;
	}
	
	/**
	 * Returns 0 for a null, empty or missing path, or when an exception is thrown.
	 */
	public static long getFileSize(String filePath) {
		long fileSize = 0;
						
			if(filePath == null || filePath.length() == 0)
				fileSize = 0;
			else {
				try {
					File ft = new File(filePath);
					if(ft != null && ft.exists())
						fileSize = ft.length();
															
				}catch(Exception e) {
					MsvLog.e(CLASSTAG, "getFileSize()", e);
			}					
		}
		return fileSize;
			
	}
	
	/* Return Free available storage space */
	public static long getFreeStorageSpace() {
		long ret = 0;
		
		try {
			String path	= getAbsoluteStorageDir();
			if(path == null || path.length() == 0) {
				ret	= 0;
			}else {
				StatFs	stat	= new StatFs(path);
				if(stat != null) {
					ret	= ( (long) stat.getAvailableBlocks() *  (long) stat.getBlockSize());
				}
			}
		} catch(Exception e) {
			MsvLog.e(CLASSTAG, "getFreeStorageSpace()", e);
			ret = 0;
		}
		
		return(ret);
	}
	
	/**
	 * Returns the ".video" path without a trailing separator, or null when storage is not mounted.
	 */
	public static String getAbsoluteStorageDir() {
		String path = null;
		
		File f	= Environment.getExternalStorageDirectory();
		if(isSDCardInstalled() && f != null) {
			path	= f.getAbsolutePath() + File.separator + ".video";
		}
		return(path);
	}
	
	
	/**
	 * Unlike getAbsoluteStorageDir, this adds a trailing separator and does not check the mount
	 * state. That trailing separator is what CheckIfFileExists relies on when callers pass this as
	 * locn.
	 */
	public static String getExternalStoragePath() {
		String localDirectory	= "";
		
		File	fSD	= Environment.getExternalStorageDirectory();
		localDirectory	= fSD.getAbsolutePath() + File.separator +
				         DOWNLOAD_VIDEO_DIRECTORY + File.separator;
		
		return(localDirectory);
	}

	
	/**
	 * Splits on ':' and treats the first two fields as hours and minutes, so any seconds field is
	 * dropped. Example: "1:45:30" gives "105". A value without a colon, null or empty gives "".
	 * Non-numeric fields throw NumberFormatException to the caller.
	 */
	public static String getDurationInMins(String runtimeMinutes) {
		String[]  arrayhrMinSec;
		int mins = 0;
		if(runtimeMinutes != null && runtimeMinutes.length() > 0) {
			arrayhrMinSec = runtimeMinutes.substring(0).split(":");
			if(arrayhrMinSec.length > 1) {
				mins = (Integer.parseInt(arrayhrMinSec[0])*60) + (Integer.parseInt(arrayhrMinSec[1]));
				return(String.valueOf(mins));
			}
		}
	return("");
	}
	/*
	 * Checks video storage directories exist. Returns true if exists or if 
	 * directories created successfully
	 * false means SDCard not installed or some error creating directories
	 */
	public static boolean checkVideoStorageDirsExist() {
		// mkdir creates only the last level, so the external storage root must already exist. Its
		// return value becomes the result.
		boolean ret	= true;
		
		try {
			if(isSDCardInstalled()) {	
				File f		= Environment.getExternalStorageDirectory();	
				File fc		= new File(f.getAbsolutePath() + File.separator + ".video");
				
				if(!fc.exists()) {
					ret = fc.mkdir();
				}
			}else {
				ret = false;
			}
		} catch(Exception e) {
			ret = false;
			e.printStackTrace();
		}
		
		return(ret);
	}
	
	/**
	 * A file counts as downloaded only when it exists and "<path>.tmp" does not; the presence of
	 * that companion file makes the answer false.
	 */
	public static boolean CheckIfFileDownloaded(String fileFullpath) {
		boolean fileDownloaded = false;
		if(fileFullpath != null && fileFullpath.length() > 0) {
			File f = new File(fileFullpath);
			if(f.exists()) {
				fileDownloaded = true;
				File f1 = new File(fileFullpath + ".tmp");
				boolean stsfileFound = f1.exists();
				if ( stsfileFound ){
					fileDownloaded = false;
				}
			}
		}
		return fileDownloaded;
	
		
	}
	
	
	/**
	 * Fully qualified class name, passed as the first argument to trackEvent in resetLoginDetails.
	 */
	private static final String CLASSFULLTAG = CommonUtils.class.getName();
	// DRM type 1 is SM DRM, 2 is WMDRM
	public static long getExpiryDateForFile(String fileName) {
	    
	    // Only type 1 is queried. Every other type returns 0, which is the same value
	    // getExpiryDateForMyLibrary uses for a non-expiring license.
	    long licenseExpirationDateLong=0;	
	    int drmType;
	    drmType = DRMManager.getDRMType(fileName );
	    if ( 1 == drmType ){
	    		SMDRMManager m_drmMgr = (SMDRMManager) DRMManager.getDRMManager( FVApplication.getAppContext(), 1);
	    	   licenseExpirationDateLong = m_drmMgr.getLicenseExpirationDateLong(fileName );
	    	   
	    }
	    
	    return licenseExpirationDateLong;
	}
	/**
	 * Returns -1 when there is no usable license or the DRM type is neither 1 nor 2. Type 2 gives
	 * 0 when the license is valid and -1 otherwise, never a date. Type 1 returns whatever the
	 * SMDRM manager reports. Callers read below 0 as no rights, 0 as non-expiring, and above 0 as
	 * an epoch time in milliseconds.
	 */
	public static long getExpiryDateForMyLibrary(String fileName) {
		
		long expiry=-1;
		int drmType = DRMManager.getDRMType(fileName);
		if (1 ==  drmType){
			SMDRMManager m_drmMgr = (SMDRMManager) DRMManager.getDRMManager( FVApplication.getAppContext(), 1);
	        expiry =m_drmMgr.getLicenseExpirationDateLong(fileName );
	    } else if ( 2 ==  drmType ) {
	    	DRMManager wmdrmDRMMgr = DRMManager.getDRMManager(FVApplication.getAppContext(), 2 );
	    	boolean flag = wmdrmDRMMgr.isLicenseValid(fileName);
	    	if ( flag ) {
	    		expiry = 0;
	    	}
	    }
	    
		return expiry;
	}
	
	/**
	 * Parses the expiry as UTC and measures it against the profile-shifted clock. An empty string
	 * leaves expiryTime 0, so the difference is negative and the result is "". Null input throws
	 * NullPointerException.
	 */
	public static String getExpiryDateInDays(String expiryDate){  
		   long           expiryTime = 0;
		   long           currTime = getCurrentMilliseconds();
		  
		   if (expiryDate.length()>0) {
		     expiryTime = convertDateTimeToMsec(expiryDate);
		   }
		   long    timeDiff = expiryTime - currTime;
		   // Integer division splits the difference into parts and drops the seconds. Example:
		   // 90,061,000 ms gives days 1, hours 25 - 24 = 1, and mins 1501 - 1440 - 60 = 1, so the
		   // result is "1 day 1 hr 1 min ".
		   int days = (int) (timeDiff / (1000 * 60 * 60 * 24));
		   int hours = (int) (timeDiff / (1000 * 60 * 60)) - (days * 24);
		   int mins = (int) (timeDiff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);		   
		   
		   return getRemainingDateInfoByInt(days, hours, mins);
		 }
	
	/**
	 * Uses singular or plural per unit, omits zero or negative parts and keeps a trailing space. A
	 * past expiry makes every part zero or negative, so it yields "", as does anything under one
	 * minute.
	 */
	private static String getRemainingDateInfoByInt(int days, int hours, int mins)
	{
		String result = "";
		
		if(days > 1)
			result = String.valueOf(days) + " days ";
		else if(days == 1)
			result = String.valueOf(days) + " day ";
		
		if(hours > 1)
			result = result + String.valueOf(hours) + " hrs ";
		else if(hours == 1)
			result = result + String.valueOf(hours) + " hr ";
		
		if(mins > 1)
			result = result + String.valueOf(mins) + " mins ";
		else if(mins == 1)
			result = result + String.valueOf(mins) + " min ";
	
		return (result);
	}
	
	/**
	 * Picks the date-time pattern when the string contains "T", otherwise the date-only pattern,
	 * and parses as UTC. Returns 0, the epoch, on a parse failure or null input, so a bad date
	 * reads as long past.
	 */
	public static long convertDateToMsec(String date) {
		long           expiryTime = 0;
		   String         format1 = "yyyy-MM-dd";
		   String         format2 = "yyyy-MM-dd'T'HH:mm:ss";
		   
		   try {
			   
			   SimpleDateFormat formatter;
			   if (date.contains("T"))
				   formatter = new SimpleDateFormat(format2);
			   else
				   formatter = new SimpleDateFormat(format1);
			   formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			   Date dt = formatter.parse(date);
			   expiryTime = dt.getTime();
		   }
		   catch(ParseException e) {
		     MsvLog.i(CLASSTAG, "Date Parse Exception = " + e.getMessage());
		     e.printStackTrace();
		   }
		   catch(Exception e) {
			  MsvLog.i(CLASSTAG, "Date Exception = " + e.getMessage());
			  e.printStackTrace();
		   }
		   
		   return expiryTime;
	}
	
	/**
	 * Formats in the device default zone, whereas convertDateTimeToMsec parses as UTC. The two are
	 * exact inverses only when the default zone is UTC.
	 */
	public static String convertMsecToDate(long dateValue) {
		   String         format = "yyyy-MM-dd'T'HH:mm:ss";
		   SimpleDateFormat dateFormat = new SimpleDateFormat(format); 
		   return dateFormat.format(new Date(dateValue));
	}
	
	/**
	 * Parses the date-time pattern as UTC and returns 0 on failure, including null input.
	 */
	public static long convertDateTimeToMsec(String date) {
		   long           expiryTime = 0;
		   String         format = "yyyy-MM-dd'T'HH:mm:ss";
		   SimpleDateFormat formatter = new SimpleDateFormat(format);
		  
		   try {
			   formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		     Date dt = formatter.parse(date);
		     expiryTime = dt.getTime();
		   }
		   catch(ParseException e) {
		     MsvLog.i(CLASSTAG, "Exception = " + e.getMessage());
		     e.printStackTrace();
		   }
		   catch(Exception e) {
			  MsvLog.i(CLASSTAG, "Date Exception = " + e.getMessage());
			  e.printStackTrace();
		   }
		   
		   return expiryTime;
	}
	
	/**
	 * Sets every product's rating to 0 in place; a null or empty list is left alone.
	 */
	public static void clearUserRatingStatusForList(List<Product> displayList, MSVAppData msvData)
	{
		if(displayList != null && displayList != null && displayList.size() > 0) {
			MsvLog.v(CLASSTAG, ">>>> Resetting all user rating status ... ");
			for(int i=0; i<displayList.size(); i++) {
				displayList.get(i).setMyRating(0.0F);			
			}
		}
	}
	
	/**
	 * Maps indexes 0 to 5 to US zone IDs, the reverse of getTimeZoneOffset; any other index
	 * returns the device default zone.
	 */
	public static TimeZone getTimeZone(int offset) {
		TimeZone stbTimeZone = TimeZone.getDefault();
		
		switch(offset) {
				case 0:
				  stbTimeZone = TimeZone.getTimeZone("America/New_York");	
				  break;
				case 1:
				  stbTimeZone = TimeZone.getTimeZone("America/Chicago");
				  break;
				case 2:
				  stbTimeZone = TimeZone.getTimeZone("America/Denver");
				  break;
				case 3:
				  stbTimeZone = TimeZone.getTimeZone("America/Los_Angeles");
				  break;
				case 4:
				  stbTimeZone = TimeZone.getTimeZone("America/Anchorage");
				  break;
				case 5:
				  stbTimeZone = TimeZone.getTimeZone("America/Adak");
				  break;
		}
		
		return stbTimeZone;
	}
	
	/**
	 * Any unlisted ID returns 0, the same index as America/New_York. Null input throws
	 * NullPointerException.
	 */
	public static int getTimeZoneOffset(String id) {
		int i = 0;
		
		if(id.equals("America/New_York"))
		  i = 0;
		else if(id.equals("America/Chicago"))
		  i = 1;
		else if(id.equals("America/Denver"))
			  i = 2;
		else if(id.equals("America/Los_Angeles"))
			  i = 3;
		else if(id.equals("America/Anchorage"))
			  i = 4;
		else if(id.equals("America/Adak"))
			  i = 5;
		
		return i;
	}
	
	/**
	 * Raw epoch time, without the profile hour shift that getCurrentMilliseconds applies.
	 */
	public static long getCurrTimeNoTimeZone()
	{
		Calendar currDate1 = Calendar.getInstance();
		return currDate1.getTimeInMillis();
	}

	/**
	 * Measures an epoch expiry against the unshifted system clock, unlike the single-string
	 * overload. Example: an expiry 3,660,000 ms ahead gives "1 hr 1 min ".
	 */
	public static String getExpiryDateInDays(long expiryTime){  
		   
		 long currentTime = System.currentTimeMillis();
		 long    timeDiff = expiryTime - currentTime;
		 int days = (int) (timeDiff / (1000 * 60 * 60 * 24));
		 int hours = (int) (timeDiff / (1000 * 60 * 60)) - (days * 24);
		 int mins = (int) (timeDiff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);		   
		 
		 return getRemainingDateInfoByInt(days, hours, mins);
	 }
	
	// Time should be in GMT and both date string should be in the same format
	public static String getExpiryDateInDays(String expiryDate, String serverDate){  
		   
		// Both strings are parsed as UTC, so only their difference matters. Example: expiry
		// 12:00:00 and server 10:30:00 on the same day give "1 hr 30 mins ". An empty serverDate
		// leaves serverTime 0, which produces a very large day count. Null input throws
		// NullPointerException.
		MsvLog.i(CLASSTAG, "Expiry Date = " + expiryDate);
		MsvLog.i(CLASSTAG, "Server Date = " + serverDate);
		
		long    expiryTime = 0;
		long    serverTime = 0;
		int days = 0, hours = 0, mins = 0;
		
		if (expiryDate.length() > 0)
			   expiryTime = convertDateTimeToMsec(expiryDate);
		if (serverDate.length() > 0)
			   serverTime = convertDateTimeToMsec(serverDate);
		
		long    timeDiff = expiryTime - serverTime;
		days = (int) (timeDiff / (1000 * 60 * 60 * 24));
		hours = (int) (timeDiff / (1000 * 60 * 60)) - (days * 24);
		mins = (int) (timeDiff / (1000 * 60)) - (days * 24 * 60) - (hours * 60);	
		 
		 return getRemainingDateInfoByInt(days, hours, mins);
	 }
	
	/**
	 * If filter[0] contains "ALL", the same list instance is returned; this is a case-sensitive
	 * substring test, so "ALL_TV" also matches. Otherwise it returns a new Vector of products
	 * matching any filter, ignoring case: the content type when type is true, the TVEpisodeProduct
	 * product type when false. The break adds each product at most once. With type false, every
	 * element must be a TVEpisodeProduct or the cast throws. An empty filter array throws, and a
	 * null list gives an empty Vector.
	 */
	public static List<Product> splitListBasedOnFilter(List<Product> list, boolean type, String... filter)
	{		
		List<Product> newList = list;
		if(filter[0].contains("ALL"))
			return newList;
		
		newList = new Vector<Product>();
		if(list != null && list.size() > 0)
		{	
			ListIterator<Product> iterator = list.listIterator();
			
			while(iterator.hasNext())
			{
				Product temp = iterator.next();
				for(String index : filter)
				{
					if(type)
					{
						if(temp.getContentType().equalsIgnoreCase(index))
						{
							newList.add(temp);
							break;
						}
					}
					else 
					{
						if(((TVEpisodeProduct)temp).getProductType().equalsIgnoreCase(index))
						{
							newList.add(temp);
							break;
						}
					}
				}
			}

		}
		
		return newList;
	}
	
	public static String[] splitString(String val, String delimiter)
	{
		// String.split treats the delimiter as a regex, so "." or "|" must be escaped; trailing
		// empty fields are dropped.
		return val.split(delimiter);
	}
	
	/**
	 * Maps a device code to a string resource id, ignoring case; unknown codes keep the VMM label.
	 */
	public static int getDeviceDescription(String id)
	{
		int i = R.string.VMM;
		
		if(id.equalsIgnoreCase("FiOS TV"))
			i = R.string.FiOS_TV;
		else if(id.equalsIgnoreCase("IOS"))
			i = R.string.IOS;
		else if(id.equalsIgnoreCase("VMM"))
			i = R.string.VMM;
		else if(id.equalsIgnoreCase("AND"))
			i = R.string.Android;
		
		return i;
	}
		
	/**
	 * Moves stored credentials to SSO only when the username and password are non-empty and
	 * remember-me is true. The old values are then blanked, so later calls find nothing to move.
	 * Exceptions are printed and the old values are left in place.
	 */
	public static void migrateAccount(Context ctx)
	{
			try
			{
				String userName = getOldUserName();
				String password = getOldPassword();
				boolean rememberMe = getOldRememberMe();
				
				if((!userName.equals("")) && (!password.equals("")) && rememberMe)
				{	
					SsoService.migrateAccount(ctx, userName, password, rememberMe);
					// Runs only after SsoService.migrateAccount returns. If that call throws, the
					// old preferences survive and the next call tries again.
					clearAccountInfo();
				}
			}
			catch(Exception ex)
			{
				System.out.println("Account Migration Exception : " + ex);
			}
	}
	
	public static String getOldUserName()
	{
		// Reads the encrypted username from the "msv.pref" file; an absent value returns ""
		// without building a decrypter.
		String encryptedUsername = FVApplication.getAppContext().getSharedPreferences("msv.pref", 0).getString("username", "");
		
		if(encryptedUsername.equals(""))
			return "";
		
		// The decrypter is constructed with the device ID from app data.
		PasswdEncrypter encrypter = new PasswdEncrypter(FVApplication.GetMsvAppData().getDeviceID());
		return encrypter.decrypt(encryptedUsername);
	}
	
	public static String getOldPassword()
	{
		String encryptedPassword = FVApplication.getAppContext().getSharedPreferences("msv.pref", 0).getString("password", ""); 
		
		if(encryptedPassword.equals(""))
			return "";
		
		PasswdEncrypter encrypter = new PasswdEncrypter(FVApplication.GetMsvAppData().getDeviceID());
		return encrypter.decrypt(encryptedPassword);
	}
	
	public static boolean getOldRememberMe()
	{
		// Defaults to false when the key is absent.
		return FVApplication.getAppContext().getSharedPreferences("msv.pref", 0).getBoolean("rememberID", false);
	}
	
	/**
	 * Writes blanks instead of removing keys, so getOldUserName and getOldPassword then return ""
	 * and getOldRememberMe returns false. commit writes synchronously.
	 */
	public static void clearAccountInfo(){

		SharedPreferences prefs = FVApplication.getAppContext().getSharedPreferences("msv.pref", 0);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("username", "");
		editor.putString("password", "");
		editor.putBoolean("rememberID", false);
		editor.commit();
	}
	
	/**
	 * True only for text that Integer.parseInt accepts: an optional sign and decimal digits within
	 * int range. "2147483648", null and "" all return false.
	 */
	public static boolean isInteger( String input )  
	{  
	   boolean res = false;
	   try  
	   {  
	      Integer.parseInt( input );  
	      res = true;  
	   }  
	   catch( Exception e )  { }  
	   return res;  
	}  
	
	/**
	 * Parses "yyyy-MM-dd" and reformats it as "MM/dd/yyyy". parse reads from the start and ignores
	 * trailing text, so a full "...T..." timestamp also converts. On a parse error the result is
	 * "", and null or empty input returns "" directly.
	 */
	public static String ConvertDateToMDY(String dateStr) {
	
		//input in yyyy-MM-dd format ---> returning as MM/dd/yyyy
		if (dateStr != null && dateStr.length() != 0 )
		{
		        String result = "";
		        
		        try{
			        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
			        
			        //parse the string into Date object
			        Date date = sdfSource.parse(dateStr);
			                
			        //create SimpleDateFormat object with desired date format
			        SimpleDateFormat sdfDestination = new SimpleDateFormat("MM/dd/yyyy");
			        
			        //format the date into the desired format
			        result = sdfDestination.format(date);
		               
		        }catch(ParseException pe){
		            System.out.println("Parse Exception : " + pe);    
		            pe.printStackTrace();
		        }
		        catch(Exception ex)
		        {
		            System.out.println("Generic Exception : " + ex);    
		            ex.printStackTrace();
		        }                
		                      
		        return result;
		}
		return "";
	}
	
	/**
	 * Appends "\n" after every line, including the last. The stream is always closed. A read error
	 * returns the text gathered so far.
	 */
	public static String convertStreamToString(InputStream is) {
        DataInputStream din = new DataInputStream(is);
        StringBuffer sb = new StringBuffer();
        try {
            String line = null;
            while((line = din.readLine()) != null) {
                sb.append(line + "\n");
            }
        }catch(Exception ex) {
            ex.getMessage();
        } finally {
            try {
                is.close();
            } catch(Exception ex) {
            }
        }
        return sb.toString();
    }
	 
	/**
	 * Trims the text before encoding it as UTF-8 bytes. Null input returns null.
	 */
	public static InputStream convertStringToStream(String xml) {
		 InputStream in = null;
		 if (xml==null) {
			 return in;
		 }

		final String UTF_8 = "UTF-8";
		xml = xml.trim();
        try {
			in = new ByteArrayInputStream(xml.getBytes(UTF_8));
		} catch (Exception ex) {
			in = null;
		}
		 
	        return in;
	    }
	
	private static final long QUEUE_ITEM_VALIDITY_TIME_WINDOW =  86400000 * 14; // 2 weeks ; 86400000 is the number of milliseconds in a day that we then multiple for number of days (14 days in this case)
	/**
	 * True when more than 14 days have passed since timeStamp by the raw system clock; a future
	 * timeStamp gives a negative difference and returns false.
	 */
	public static boolean checkQueueExpiration(long timeStamp){
		
            long currentTime = CommonUtils.getCurrentTime();
            long timeDiff = (currentTime - timeStamp);     
            return (timeDiff > QUEUE_ITEM_VALIDITY_TIME_WINDOW);
	}
	
	// isProductActivated and isExpired -- Returns false if product available
	// Returns true if product not available 
	public static boolean checkProductExpiration(String startDate, String endDate) {

		// A missing end date means no limit, so the product counts as available.
		if (endDate == null || endDate.length() == 0) {
			return false;
		}

		long startTime = 0;
		long endTime = 0;
		boolean retVal = true;

		try {
			// Both dates go through convertDateToMsec (UTC, 0 on failure), so an unparseable or
			// null start date counts as already started.
			startTime = convertDateToMsec(startDate);
			endTime = convertDateToMsec(endDate);
			long currTime = CommonUtils.getCurrentTime();
			// The comparisons are strict, so at exactly the start or end millisecond the product
			// counts as unavailable.
			if ((startTime < currTime && endTime > currTime)) {
				retVal = false;
			} 

		} catch (Exception e) {
			retVal = false;
		}
		return retVal;
	}
	
	public static  long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * If the name exists under MSVConstants.SDMediaDir, that copy is deleted. Otherwise locn stays
	 * "" and fileName is used as the whole path.
	 */
	public static void deleteFileFromStorage(String fileName) {
		String locn = "";
		boolean result = CheckIfFileExists( fileName, MSVConstants.SDMediaDir);
		if (result)
			locn = MSVConstants.SDMediaDir;
		 deleteMediaFile(locn+fileName);
	}	
	
	/**
	 * A missing file is a no-op, and exceptions are printed rather than thrown.
	 */
	private static void deleteMediaFile(String path) {
		File file = null;
		 try {
			 file = new File(path);
			 if(file.exists()){
				 file.delete(); 
			 }
		 }catch(Exception e) {
			 e.printStackTrace();
		 }
	}		
	
	/**
	 * Reads FLAG_DEBUGGABLE from this app's own package info; any lookup failure returns false.
	 */
	public static boolean isDebugMode(Context context) {
        boolean debugMode = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int flags = packageInfo.applicationInfo.flags;
            debugMode = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            debugMode = false;
        } catch (Exception e) {
            debugMode = false;
        }
        return debugMode;
    }
	
	/**
	 * Same preferences file that the account-migration helpers read.
	 */
	private static String OLD_PREFS_NAME = "msv.pref";
	/**
	 * Returns the stored eulaAccepted flag only when lastInstalledVersion is non-empty and equals
	 * the current app version. If the version is missing or different, it writes eulaAccepted
	 * false and returns false. It never writes lastInstalledVersion itself.
	 */
	public static boolean isEulaCheckSuccess() {
		boolean isEulaAccepted=false; 
		FVApplication application = (FVApplication) FVApplication.getAppContext();
		
		SharedPreferences m_prefs = application.getSharedPreferences(OLD_PREFS_NAME, 0);
				SharedPreferences.Editor editor=m_prefs.edit();
				isEulaAccepted = m_prefs.getBoolean("eulaAccepted", false);
				if(("").equals(m_prefs.getString("lastInstalledVersion", ""))) {
					isEulaAccepted=false;
					editor.putBoolean("eulaAccepted", false);
					editor.commit();
				}

		else{
				if ( !application.GetAppVersion().equals(m_prefs.getString("lastInstalledVersion", "")) ){
							isEulaAccepted=false;
							editor.putBoolean("eulaAccepted", false);
							editor.commit();

				}
		}
		
		return isEulaAccepted;
	}
	
	
	/**
	 * Builds a diagnostic string of " ##Key = value" pairs. If any step throws, for example
	 * getDeviceId without phone permission, appending stops and the text gathered so far is
	 * returned. A missing package skips only the app version.
	 */
	public static String getDeviceAndUserInfo(){
		StringBuffer details = new StringBuffer();
		try{
			TelephonyManager tm = (TelephonyManager)FVApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			details.append(" ##DeviceId = "+tm.getDeviceId());
			
			details.append(" ##Model = "+Build.MODEL);
			details.append(" ##Manufacturer = "+Build.MANUFACTURER);
			details.append(" ##OS-Version = "+Build.VERSION.SDK_INT);
			details.append(" ##Display-Name = "+Build.DISPLAY);
			
			PackageManager pManager =    FVApplication.getAppContext().getPackageManager();
			try{
			  PackageInfo pInfo = pManager.getPackageInfo("com.pelvatix.ams.tesla",0);
			  details.append(" ##App-Version = "+pInfo.versionName);
			}
			catch(PackageManager.NameNotFoundException e){
			}
			details.append(" ##SSO-Version = "+SsoService.getVersion(FVApplication.getAppContext()));
			details.append(" ##User-Name = "+SsoService.getUserName(FVApplication.getAppContext()));
			
		}
		catch(Exception e){
			
		}
		
		return details.toString();
	}
	
    /*
     * Getting String from InputStream
     */
    public static String getStringFromInoutStream(InputStream in){
		StringBuilder sb = new StringBuilder("");
		if(in==null){
			return null;
		}
		BufferedReader breader = new BufferedReader(new InputStreamReader(in));
		try {
			String line="";
			while((line=breader.readLine())!=null)
			{
				sb.append(line+"\n");
			}

		}
		catch(Exception e){
			MsvLog.e(CLASSTAG, "getStringFromInoutStream()", e);
			sb.setLength(0);
		}
		finally {
			try {
				breader.close();
			}
			catch(Exception e){
			}
		}
		return sb.toString();
	}
    
    /*
     * Searches if the product is present in the list, based on contentItemId
     */
    public static boolean isItemInListByContentId(List<Product> pList, Product product){
    	for(int index=0;index<pList.size();index++){
    		try{
    			if( (pList.get(index).getContentItemId().equals(product.getContentItemId()) )){
    				return true;
    			}
    		}
    		catch(Exception e){
    			
    		}
    	}
    	return false;
    }
    
    /*
     * Formatting the file size in bytes to bytes, KB, MB or GB
     */
    public static String formatFileSizeString(long size){
    	int index=0;
    	String units="";
    	DecimalFormat df = new DecimalFormat("0.0");
    	double fs=(1.0)*(size);
    	
    	while((fs/Math.pow(2,10))>1){
    		fs=fs/Math.pow(2,10);
    		index++;
    	}
    	// correcting for most inaccurate case 
    	fs=size/Math.pow(2,(index*10));
    	
    	switch(index){
    		case 0 :
					units="Bytes";
					break;
			case 1:
					units="KB";
					break;
			case 2:
					units="MB";
					break;
			case 3:
					units="GB";
					break;
    	}
    	return df.format(fs)+units;
    }
    
    /**
     * Returns "" when the name is empty, the file is missing from external storage, the DRM type
     * is not 1, or there is no license. A non-expiring license gives "NON_EXPIRING". Otherwise it
     * returns "Expires in: " plus the remaining time, or "" when that time is under a minute or
     * already past.
     */
    public static String  getLicenseExpirationInfo(String contentFileName) {
        String    licenseExpirationInfo = "";
            boolean   rc = false;
            int drmType;
            long exp_date;
            String    locn = getExternalStoragePath();
            if (null == contentFileName || "".equals(contentFileName) ) {
                rc = false;
            } else {
                rc = CheckIfFileExists(contentFileName, locn);
            }
            
            if ( !rc ){
            	return licenseExpirationInfo;
            }
            
            drmType = DRMManager.getDRMType(locn+contentFileName);
            
            if ( 1 == drmType ){
	            exp_date = getExpiryDateForMyLibrary(locn+contentFileName);
	            if ( exp_date < 0 ) {
	                licenseExpirationInfo = "";
	            } else if ( exp_date == 0 ){
	            	licenseExpirationInfo = "NON_EXPIRING";
	            }  else {
	                licenseExpirationInfo = getExpiryDateInDays(exp_date);   //  calculating days to expiration
	                if ( licenseExpirationInfo.length() == 0) {
	                    licenseExpirationInfo = "";
	                } else {
	                	licenseExpirationInfo = "Expires in: " + licenseExpirationInfo;
	               }             
	            }
        	}

        return licenseExpirationInfo;
	}
    
    /**
     * Only a positive type-1 license expiry produces text, formatted by convertMsecToDate in the
     * device zone; every other case returns "".
     */
    public static String getLicenseExpirationDateInfo(String contentFileName) {

        boolean   rc = false;
	            String licenseExpirationDateInfo = "";
            	long exp_date;
	            String    locn = getExternalStoragePath();
	            if (null == contentFileName || "".equals(contentFileName) ) {
	                rc = false;
	            } else {
	                rc = CheckIfFileExists(contentFileName, locn);
	            }
	            if ( rc  ) { 
	            	int drmType;
	                drmType = DRMManager.getDRMType(locn+contentFileName);
	                
	                if ( 1 == drmType ){
		            	
	            		exp_date = getExpiryDateForMyLibrary(locn+contentFileName);
			            if ( exp_date < 0 ) {
			                licenseExpirationDateInfo = "";
			            } else if ( exp_date == 0 ){
			            	licenseExpirationDateInfo = "";
			            } else {
			            	licenseExpirationDateInfo = "";
			            	try {
			            		licenseExpirationDateInfo = convertMsecToDate(exp_date);
			               }                 catch (Exception e) {
			            }           
			            }
	                }
	            }
	            return licenseExpirationDateInfo;
	}
    
    // vod avod etc
	public static String  getLicenseExpirationStatus(boolean isSub, boolean isDownloadMode, String contentFileName, String mExpirationDate, String anchor) {

		// Two paths. A local type-1 file reports from its DRM license: "Acquire Rights" when there
		// is no license or its time has run out, "" when it never expires. Without such a file,
		// only non-subscription, non-download items report from the catalog expiry and the anchor
		// server date. Everything else returns "".
		boolean   rc = false;
		String licenseExpirationInfo = "";
		if (null == contentFileName || "".equals(contentFileName) ) {
            rc = false;
        } else {
        	String    locn = getExternalStoragePath(); 
            rc = CheckIfFileExists(contentFileName, locn);
        }
		if ( rc  ) {
			// A file with DRM type 2 or any other type other than 1 falls through to the
			// catalog-date branch below.
			rc = (1 == DRMManager.getDRMType(getExternalStoragePath()+contentFileName));
		}
		long exp_date;
		if ( rc  ) {
        	exp_date = getExpiryDateForMyLibrary(getExternalStoragePath()+contentFileName);
            if ( exp_date < 0 ) {
            	licenseExpirationInfo = "Acquire Rights";
            } else if ( exp_date == 0 ){
            	licenseExpirationInfo = "";
            } else {
            	licenseExpirationInfo   = getExpiryDateInDays(exp_date); 
            	if ( licenseExpirationInfo.length() == 0 ) {
                	licenseExpirationInfo = "Acquire Rights";
                } else{
                    licenseExpirationInfo = "Expires in: " + licenseExpirationInfo;
                }
           }
		} else {
			if ( !isSub && !isDownloadMode) {
				if(hasProductExpired(mExpirationDate, anchor)) {
					// mExpirationDate is a full date-time string, but ConvertDateToMDY reads only
					// its leading date part and shows it as MM/dd/yyyy.
					licenseExpirationInfo = "Expired On: " + CommonUtils.ConvertDateToMDY(mExpirationDate);
                } else {
					// If anchor is empty, hasProductExpired above falls back to device time, but
					// getExpiryDateInDays uses a server time of 0.
					licenseExpirationInfo = "Expires in: " + CommonUtils.getExpiryDateInDays(mExpirationDate, anchor);
                }
			}			
		}

		return licenseExpirationInfo;
	}  
	/**
	 * Returns a new random UUID on each call, as its 36-character hyphenated string.
	 */
	public static  String getTransIDInUUIDFormat(){
		UUID transID= UUID.randomUUID();
		return transID.toString(); 
	}
	
 
}
