/*
 * Parses a rights-query XML reply once, in the constructor, and then serves typed values from the
 * strings it kept. A pull parser walks the events. Start tags are upper-cased and matched to
 * XMLTag. The attributes of a RIGHT tag fill m, appResp, exp, pwdur, pwexp and rv, and they decide
 * contentAccessModel. Text events store the body of RC, MSG and CURRENTTIME. The getters turn
 * these strings into numbers: contentAccessModel picks which expiry or duration string applies,
 * and timestamps go through MyUtils.getTimeInSecFromXmlServer.
 */
package com.garnera.secure.client;

import android.util.Log;

import com.garnera.secure.client.exceptions.IllegalXMLFormatRMQueryResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RMQueryReportResponseProcessor {
		private String logtitle = "RMQueryReportResponseProcessor";
		
		/**
		 * Codes stored in contentAccessModel; getStrCAM turns them into names for the log, and any
		 * other value, such as the initial 0, is logged as DEFAULT.
		 */
		public static final int CAM_NON_RENTAL = 12;
		public static final int CAM_NO_ACCESS = 11;
		public static final int CAM_RENTAL_PLAY_NOT_STARTED = 13;
		public static final int CAM_RENTAL_PLAY_STARTED = 14;

		public enum ContentAccessModel {
			NO_ACCESS, NON_RENTAL, RENTAL
		}

		String xmlName = "";
	    String xmlText;
	    String rc = "";
	    String msg = "";
	    String currentTime = "";
	    String right = "";
	    /**
	     * The "DEFAULT" text marks a RIGHT attribute as absent; the access-model rules and
	     * getExpiryTime compare against it, so a real attribute with that exact value would read
	     * as missing.
	     */
	    String m = "DEFAULT";
	    String appResp = "DEFAULT";
	    String exp = "DEFAULT";
	    String pwdur = "DEFAULT";
	    String pwexp = "DEFAULT";
	    String rv = "";
		
	    /**
	     * Stays 0 until a RIGHT attribute meets one of the classification rules below.
	     */
	    int contentAccessModel = 0;

	    /**
	     * Holds both element names and RIGHT attribute names, so a single valueOf lookup covers
	     * tags and attributes once they are upper-cased.
	     */
	    enum XMLTag {
		    RPKSMSRESP, RC, MSG, CURRENTTIME, RIGHT, M, APPRESP, EXP, PWDUR, PWEXP, RV
	    }
	    
	    
	    @SuppressWarnings("unused")
		private RMQueryReportResponseProcessor(){ }

		/**
		 * Returns null instead of throwing for names with no constant, so callers can skip unknown
		 * tags and attributes with a null check.
		 */
		private static XMLTag toXMLTag(String name) {
			try {
				return XMLTag.valueOf(name);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		public RMQueryReportResponseProcessor(String xmlQueryRespFromSrvr) throws IllegalXMLFormatRMQueryResponse {
	        XmlPullParserFactory pullParserFactory;
			XMLTag xTag = null;
			try {
				pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				XmlPullParser xpp = pullParserFactory.newPullParser();
				
				xpp.setInput(new StringReader(xmlQueryRespFromSrvr));
				int eventType = xpp.getEventType();
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            if (eventType == XmlPullParser.START_DOCUMENT) {
		                Log.d(logtitle, "Start document");
		            } else if (eventType == XmlPullParser.END_DOCUMENT) {
		                Log.d(logtitle, "End document");
		            } else if (eventType == XmlPullParser.START_TAG) {
		                xmlName = xpp.getName();
		                // Locale.ROOT keeps the upper-casing the same on every device language, so
		                // a tag like "rc" always becomes "RC" and matches the enum.
		                xmlName = xmlName.toUpperCase(Locale.ROOT);
		                Log.d(logtitle, "Start tag: " + xmlName);
		                xTag = toXMLTag(xmlName);
		                Log.d(logtitle, "tag value: " + xTag);

		                if (xTag != null) switch (xTag){
		                case RIGHT:
	                		appResp = "DEFAULT";/*reset the values so that if parsing fails they are not left over from before. */
	                		exp = "DEFAULT";
	                		pwdur = "DEFAULT";
	                		pwexp = "DEFAULT";

	                		/*get rights tag attributes*/
		            		Log.d(logtitle, "Atrribute count: " + xpp.getAttributeCount());
		            		// Each attribute is matched case-insensitively through the same enum;
		            		// unknown attribute names fall to the null check and are skipped.
		            		for (int i = 0; i <  xpp.getAttributeCount(); i++){
		                		String attrName = xpp.getAttributeName(i);
		                		String attrValue = xpp.getAttributeValue(i);
		            			XMLTag xAttrName = toXMLTag(attrName.toUpperCase(Locale.ROOT));
		            			
		            			if (xAttrName != null) switch (xAttrName) {
		            			case M:
		            				m = attrValue;
		            				Log.d(logtitle, "m: "+m);
		            				break;	            			
		            			case APPRESP:
		            				appResp = attrValue;
		            				Log.d(logtitle, "appResp: "+appResp);
		            				break;
		            			case EXP:
		            				exp = attrValue;
		            				Log.d(logtitle, "exp: "+exp);
		            				break;
		            			case PWDUR:
		            				pwdur = attrValue;
		            				Log.d(logtitle, "pwdur: "+pwdur);
		            				break;
		            			case PWEXP:
		            				pwexp = attrValue;
		            				Log.d(logtitle, "pwexp: "+pwexp);
		            				break;
		            			case RV:
		            				rv = attrValue;
		            				Log.d(logtitle, "rv: "+rv);
		            				break;
		            			default:
		            				break;
		            			}
		            			
		            			/*established content access model*/
		            			if (exp.equals("_NOACCESS")){
		            				contentAccessModel = CAM_NO_ACCESS;
		            			}else if(exp.equals("DEFAULT") == false  && pwdur.equals("DEFAULT")  && pwexp.equals("DEFAULT")){
		            				contentAccessModel = CAM_NON_RENTAL;
		            			}else if(exp.equals("DEFAULT") == false  && pwdur.equals("DEFAULT") == false  && pwexp.equals("DEFAULT")){
		            				contentAccessModel = CAM_RENTAL_PLAY_NOT_STARTED;
		            			}else if(exp.equals("DEFAULT") == false  && pwdur.equals("DEFAULT")  && pwexp.equals("DEFAULT") == false){
		            				contentAccessModel = CAM_RENTAL_PLAY_STARTED;
		            			}
		            			Log.d(logtitle, "contentAccessModel :" + getStrCAM());
		            		} /*for all attributes*/
		            		break;
		            		
		                // RC, MSG and CURRENTTIME are only stored when their text event arrives;
		                // at the start tag, the switch only needs xTag set.
		                case RC:
		                	break;
		                case MSG:
		                	break;
		                case CURRENTTIME:
		                case RPKSMSRESP:
		                default: //ignore any other tags
		                }
		            } else if (eventType == XmlPullParser.END_TAG) {
		                Log.d(logtitle, "End tag: " + xpp.getName());
		                // Clearing xTag here keeps whitespace or text that follows a closed
		                // element from overwriting the stored values.
		                xTag = null;
		            } else if (eventType == XmlPullParser.TEXT) {
		                // Text goes to the field of the most recently opened tag held in xTag,
		                // which is cleared at an end tag, so text between elements is ignored.
		                xmlText = xpp.getText();
		                Log.d(logtitle, "switch xTag: " + xTag);
		                if (xTag != null) switch (xTag){
		                case RC:
		                	rc = xmlText;
		                	Log.d(logtitle, "rc: "+rc);
		                	break;
		                case MSG:
		                	msg = xmlText;
		                	Log.d(logtitle, "msg: "+msg);
		                	break;
		                case CURRENTTIME:
		                	currentTime = xmlText;
		                	Log.d(logtitle, "currentTime: "+currentTime);
		                	break;
		                default:
		                }
		            } else if(eventType == XmlPullParser.TEXT){
		            	if (xpp.isWhitespace()){
		            	    xpp.next();
		            	}
		            }
		            
		            // Advancing at the end of each pass is what moves the loop toward
		            // END_DOCUMENT, which ends it.
		            eventType= xpp.next();
		        } /* while */
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				throw new IllegalXMLFormatRMQueryResponse(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalXMLFormatRMQueryResponse(e.getMessage());
			}
		}
		
		private String getStrCAM(){
			String ret = "DEFAULT";
			
			switch(contentAccessModel){
			case CAM_NO_ACCESS:
				ret = "CAM_NO_ACCESS";
				break;
			case CAM_NON_RENTAL:
				ret = "CAM_NON_RENTAL";
				break;
			case CAM_RENTAL_PLAY_NOT_STARTED:
				ret =  "CAM_RENTAL_PLAY_NOT_STARTED";
				break;
			case CAM_RENTAL_PLAY_STARTED:
				ret = "CAM_RENTAL_PLAY_STARTED";
				break;
			default:
				ret = "DEFAULT";				
			}			
			return ret;
		}
		public String getAppResp(){
			return appResp;
		}
		
		/**
		 * Returns -1 when no RC text was seen (rc is still "") or when the text is not a decimal
		 * int.
		 */
		public int getrc(){
			int retrc = -1;
			try{				
				retrc = Integer.parseInt(rc);
			}catch(NumberFormatException e){
				Log.d(logtitle, "ERROR getting return code from xml " + e.getMessage());
			}
			return retrc;
		}

		public int getContentAccessModel(){
			Log.d(logtitle, "returning contentAccessModel : " + getStrCAM());
			return contentAccessModel;
		}
		
		/**
		 * Converts pwdur, a unit letter followed by a number, to seconds: "D2" gives 2*24*3600 =
		 * 172800, "H3" gives 10800, "M30" gives 1800, and any other letter leaves 0. Models other
		 * than CAM_RENTAL_PLAY_NOT_STARTED get -1.
		 */
		public long getPlayWindowDuration() {
			long durationInSec = 0;
			
			if (contentAccessModel == CAM_RENTAL_PLAY_NOT_STARTED) {
				//pwdur format => M,H,D<number>
				long num = Long.parseLong(pwdur.substring(1));
				if (pwdur.charAt(0) == 'D') {
					durationInSec = num * 24 * 3600; 
				} else if(pwdur.charAt(0) == 'H') {
					durationInSec = num * 3600; 
				} else if(pwdur.charAt(0) == 'M') {
					durationInSec = num * 60; 
				}
			}else{//not applicable
				durationInSec = -1;	
			}
			Log.d(logtitle, "returning pwdur (sec):"+ durationInSec);
			return durationInSec;
		}
		
		/**
		 * Once play has started, the expiry comes from pwexp. Non-rental and not-started rentals
		 * use exp, where "_NOEXPIRATION" maps to 0. Every other model returns -1 without any
		 * conversion.
		 */
		public long getExpiryTime(){
			long timeInSecFromEpoc = 999;

			String strExpiry  = null;
			if (contentAccessModel == CAM_RENTAL_PLAY_STARTED) {
				Log.d(logtitle, "returning PWEXP");
				strExpiry  = pwexp;
			}else if(contentAccessModel == CAM_NON_RENTAL || contentAccessModel == CAM_RENTAL_PLAY_NOT_STARTED){
				Log.d(logtitle, "returning EXP");
				strExpiry  = exp;
				
				//exp is never null, it is "DEFAULT" if the attribute was not present, so calling equals is safe.
				if (strExpiry.equals("_NOEXPIRATION")){
					return 0; //no expiration
				}
			}else{
				timeInSecFromEpoc = -1;
			}

			if (strExpiry != null){
				timeInSecFromEpoc = MyUtils.getTimeInSecFromXmlServer (strExpiry);
			}
			Log.d(logtitle, "returning EXPIRY (sec from epoc):"+ timeInSecFromEpoc);
			return timeInSecFromEpoc;
		}

		public long getCurrentTime(){
			// A value that is not 25 characters long gets ":00" inserted before its last six
			// characters. For example, a 22-character value becomes 25 characters. The padded
			// string is written back into currentTime, so later calls see it.
			if (currentTime.length() != 25){
				//pad the time to the expected 25 character format
				StringBuffer sb =  new StringBuffer(currentTime);
				currentTime = sb.insert(currentTime.length()-6, ":00").toString();
			}
			long time = MyUtils.getTimeInSecFromXmlServer (currentTime);
			Log.d(logtitle, "returning current time from server : " + currentTime + " aka "+ time);
			
			return time;
		}

}
