/*
 * Parses a server time-query XML reply in the constructor and keeps the text of RC, MSG and
 * CURRENTTIME as strings. The parser tracks the current tag in xTag. Unknown tags and end tags set
 * xTag to RPKSMSRESP, so only text directly inside the three known elements is stored. The getters
 * then turn rc into an int and currentTime into seconds, with -1 as the error value for both.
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

public class RMTimeQueryProcessor {
		private String logtitle = "RMTimeQueryProcessor";

		String xmlName = "";
	    String xmlText;
	    String rc = "";
	    String msg = "";
	    String currentTime = "";

	    enum XMLTag {
		    RPKSMSRESP, RC, MSG, CURRENTTIME
	    }
	    
	    @SuppressWarnings("unused")
		private RMTimeQueryProcessor(){ }

		/**
		 * The whole reply is logged before parsing. Parser and I/O errors are rethrown as
		 * IllegalXMLFormatRMQueryResponse, so a malformed reply produces no instance.
		 */
		public RMTimeQueryProcessor(String xmlQueryRespFromSrvr) throws IllegalXMLFormatRMQueryResponse {
	        XmlPullParserFactory pullParserFactory;
			XMLTag xTag = null;
			try {
				Log.d(logtitle, "Parsing : " +xmlQueryRespFromSrvr);

				pullParserFactory = XmlPullParserFactory.newInstance();
				pullParserFactory.setNamespaceAware(true);
				XmlPullParser xpp = pullParserFactory.newPullParser();
				
				xpp.setInput(new StringReader(xmlQueryRespFromSrvr));
				int eventType = xpp.getEventType();
		        while (eventType != XmlPullParser.END_DOCUMENT) {
		            if (eventType == XmlPullParser.START_DOCUMENT) {
		            } else if (eventType == XmlPullParser.END_DOCUMENT) {
		            } else if (eventType == XmlPullParser.START_TAG) {
		                xmlName = xpp.getName();
		                xmlName = xmlName.toUpperCase(Locale.ROOT);
		                // Tag names must upper-case to an XMLTag constant name for valueOf to
		                // accept them; any other tag is held as RPKSMSRESP and stores nothing.
		                try {
		                	xTag = RMTimeQueryProcessor.XMLTag.valueOf(xmlName);
		                } catch (IllegalArgumentException e) {
		                	xTag = RMTimeQueryProcessor.XMLTag.RPKSMSRESP;
		                }

		                // Nothing is stored at a start tag; this switch only runs after xTag is
		                // set, and the text branch below does the storing.
		                switch (xTag){
		                case RC:
		                	break;
		                case MSG:
		                	break;
		                case CURRENTTIME:
		                case RPKSMSRESP:
		                default: //ignore any other tags
		                }
		            } else if (eventType == XmlPullParser.END_TAG) {
		                xTag = RMTimeQueryProcessor.XMLTag.RPKSMSRESP;
		            } else if (eventType == XmlPullParser.TEXT) {
		                xmlText = xpp.getText();
		                // Text is stored under the tag in xTag, which an end tag resets to
		                // RPKSMSRESP, so text between elements is dropped.
		                switch (xTag){
		                case RC:
		                	rc = xmlText;
		                	break;
		                case MSG:
		                	msg = xmlText;
		                	break;
		                case CURRENTTIME:
		                	currentTime = xmlText;
		                	break;
		                default:
		                }
		            } else if(eventType == XmlPullParser.TEXT){
		            	if (xpp.isWhitespace()){
		            	    xpp.next();
		            	}
		            }
		            
		            // Stepping to the next event at the end of every pass is what brings the loop
		            // to END_DOCUMENT.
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
		
		/**
		 * Returns -1 when no RC text arrived (rc stays "") or the text is not a decimal int.
		 */
		public int getrc(){
			int retrc = -1;
			try{				
				retrc = Integer.parseInt(rc);
			}catch(NumberFormatException e){
				/*do nothing.. will return error. */
			}
			return retrc;
		}
		
		public String getMsg(){
			return msg;
		}
		
		/**
		 * Pads currentTime to 25 characters by inserting ":00" before its last six characters,
		 * then converts it to seconds. Any exception turns into a logged message and -1, including
		 * a value shorter than six characters, where the insert index is negative.
		 */
		public long getCurrentTime(){
			long time = -1;
			try{
				if (currentTime.length() != 25){
					//pad the time to the expected 25 character format
					StringBuffer sb =  new StringBuffer(currentTime);
					currentTime = sb.insert(currentTime.length()-6, ":00").toString();
				}
				time = MyUtils.getTimeInSecFromXmlServer (currentTime);		
			}catch(Exception e){
				Log.d(logtitle, "getCurrentTime: " + e.getMessage());
			}
			return time;
		}
		
}
