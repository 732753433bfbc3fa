/*
 * Fetches and submits user ratings over HTTP and reports each outcome to a caller's Handler.
 * getUserRatings and setUserRatings check login, build post data and send an asynchronous POST
 * through WebUtils. Each request gets a new ResponseHandler, which is both the key of its
 * RequestQueueItem in a static table and the value returned to the caller. When WebUtils posts an
 * HTTP_MESSAGE to that ResponseHandler, it finds its item, parses the XML reply with
 * UserRatingXmlHandler, and records the code and message. handleEvent then turns the internal
 * event into a public USERRATING_MGR_* code for the caller's Handler; a successful fetch is also
 * saved to the database. getInstance must be called before any request, because the constructor
 * loads the app data and web utilities.
 */
package com.pelvatix.ams.tesla.userrating;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.R;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 ************************************************************************

 Name: UserRatingManager

 Description:
 - Handles all the user rating features.

 ************************************************************************
 */
public class UserRatingManager {
	// Debug label and prefix
	private static final String CLASSTAG = "UserRatingManager";
	private static final String LogPrefix = " UserRatingManager.";

	// The function code definition
	private static final int EVT_HTTP_GETUSERRATINGS_FAILED = 5001;
	private static final int EVT_XML_GETUSERRATINGS_SUCCESS = 5002;
	private static final int EVT_XML_GETUSERRATINGS_FAILED = 5003;
	/**
	 * The set codes mirror the get codes; each ResponseHandler is built with one triple, which
	 * lets handleEvent tell a set result from a get result.
	 */
	private static final int EVT_HTTP_SETUSERRATINGS_FAILED = 6001;
	private static final int EVT_XML_SETUSERRATINGS_SUCCESS = 6002;
	private static final int EVT_XML_SETUSERRATINGS_FAILED = 6003;

	// The message definitions 
	public static final int USERRATING_MGR_MSG = 21110000;
	/**
	 * These codes travel in Message.arg1, while Message.what is always USERRATING_MGR_MSG.
	 */
	public static final int USERRATING_MGR_GETUSERRATINGS_SUCCESS = 21110001;
	public static final int USERRATING_MGR_GETUSERRATINGS_FAILED = 21110002;
	public static final int USERRATING_MGR_SETUSERRATINGS_SUCCESS = 21110003;
	public static final int USERRATING_MGR_SETUSERRATINGS_FAILED = 21110004;

	// The registered request handler queue
	private static Hashtable<Handler,RequestQueueItem> m_reqQueue;
	/**
	 * Replaced on every getInstance call; ResponseHandler reads it for error strings, so the most
	 * recently supplied context is used.
	 */
	private static Context m_context = null;

	// Web utilities instance
	private static WebUtils m_webUtils = null; 
	
    // Singleton instance
    private static UserRatingManager instance = null;


	// Private data members
	private static MSVAppData appData;

    /**
     * Singleton pattern implementation
     */
    public static synchronized UserRatingManager getInstance(Context context) {
       	// Assigned before the null check, so the context is updated even after the instance
       	// already exists.
       	m_context = context;
    	if (instance == null) {
    		instance = new UserRatingManager();
    	}
        return (instance);
    }
    
    /*
     * Private constructor
     */
    private UserRatingManager() {
    	// Create the request queue
    	if (null == m_reqQueue) {
    		// Entries are keyed by ResponseHandler instance and stay until clearTask removes them.
    		m_reqQueue = new Hashtable<Handler,RequestQueueItem>();
    	}

    	// Get the web utilities instance
    	appData = FVApplication.GetMsvAppData();
    	// appData and m_webUtils are read once, when the single instance is built, and are shared
    	// by every request.
    	m_webUtils = appData.getWebUtils();
    	
    }
    
    
    // Request web service to get the user ratings
	public Object getUserRatings(Handler handler)
    {
    	// When the user is not logged in, nothing is sent and null is returned, so the caller gets
    	// no key and its Handler gets no message.
    	if(appData.getLoginStatus()) {
	    	return httpGetUserRatings(handler);
    	} else {
       		MsvLog.v("MSV", LogPrefix + "getUserRatings(): user not sign in yet");
        	return null;
    	}
    }

    // Generate an HTTP request for getting the user ratings
    private Object httpGetUserRatings(Handler handler) {
    	String Url = appData.getEnv().getUrlAuthCatalogSrv();
    	// Both requests post to the same catalog URL; only the UrlComposer selector and the params
    	// differ, and a fetch sends none. The configured network timeout is passed for both
    	// timeout arguments.
    	String postData = UrlComposer.getPostData(17, null);
    	
    	// Create a request handler
        ResponseHandler responseHandler = new ResponseHandler(EVT_HTTP_GETUSERRATINGS_FAILED, EVT_XML_GETUSERRATINGS_SUCCESS,
        		EVT_XML_GETUSERRATINGS_FAILED);

        // Retrieve the user ratings
        FutureTask<Object> task = m_webUtils.sendHttpPostRequest(Url, postData, responseHandler , 
        						(int)FVApplication.getConfigNetworkTimeout(), (int)FVApplication.getConfigNetworkTimeout(),false,-1);

        // Add the request into the queue
        RequestQueueItem item = new RequestQueueItem();
        
        if (item != null) {
        	item.reqHandler = handler;
        	item.task= task;
        	m_reqQueue.put(responseHandler, item);
        }
        
        // The caller keeps this object as the key for isRunning, getCode, getMsg and clearTask.
        return responseHandler;
    }
 
    // Request web service to set the user ratings
    public Object setUserRatings(Handler handler, String id,
    		float rating) {
    	if(appData.getLoginStatus()) {
    		return httpSetUserRatings(handler, id, rating);
    	} else {
       		MsvLog.v("MSV", " UserRatingManagergetUserRatings(): user not sign in yet");
	    	return null;
    	}
    }
    
    // Generate an HTTP request for setting the user ratings
    private Object httpSetUserRatings(Handler handler, String id,
    		float rating) {
    	String[] params = new String[2];
    	params[0] = id;
    	// The rating is stored as text and parsed back by handleEvent for set results, e.g. 4.5f
    	// becomes "4.5" and then 4.5f again.
    	params[1] = Float.toString(rating);

    	String Url = appData.getEnv().getUrlAuthCatalogSrv();
    	String postData = UrlComposer.getPostData(18, params);

        // Create a request handler
        ResponseHandler responseHandler = new ResponseHandler(EVT_HTTP_SETUSERRATINGS_FAILED, EVT_XML_SETUSERRATINGS_SUCCESS,
        		EVT_XML_SETUSERRATINGS_FAILED);
        
        // Add the session cookie 
    	String SSOCookie = appData.getSSOCookie();
        // The session cookie is set on the shared WebUtils before the rating is sent; the fetch
        // path sets no cookie.
        m_webUtils.SetCookie(SSOCookie);
        
        // Send the rating
        FutureTask<Object> task = m_webUtils.sendHttpPostRequest(Url, postData, responseHandler, 
        							(int)FVApplication.getConfigNetworkTimeout(), (int)FVApplication.getConfigNetworkTimeout(),false,-1);

        // Add the request into the queue
        RequestQueueItem item = new RequestQueueItem();
        
        if (item != null) {
        	item.reqHandler = handler;
        	item.task= task;
        	// Only set requests store params; get items keep null, and handleEvent reads params[1]
        	// only in the set cases.
        	item.params = params;
        	m_reqQueue.put(responseHandler, item);
        }
        
        return responseHandler;
    }
 
    
    /*
    * Description: Process API callback
    */
  	public boolean handleEvent(RequestQueueItem item, Object p, int eCode)
  	{
  		// A null item arrives when ResponseHandler finds no queue entry, for example after
  		// clearTask; sendMsgToHandler ignores a null item, so nothing is delivered.
  		if (null == item) {
  			sendMsgToHandler(item, p, USERRATING_MGR_GETUSERRATINGS_FAILED);
  			return true ;
  		}
  		
  		switch(eCode) {
  			case EVT_HTTP_GETUSERRATINGS_FAILED:
  			case EVT_XML_GETUSERRATINGS_FAILED:
  				sendMsgToHandler(item, p, USERRATING_MGR_GETUSERRATINGS_FAILED);
  			  	break;
  			case EVT_XML_GETUSERRATINGS_SUCCESS:
  				// On a successful fetch, the parsed Vector of UserRating is saved to the database
  				// and also sent as msg.obj.
  				FVApplication.getInstance().setUserRatingListStatus(true);
  				MSVDatabaseAccessLayer.getInstance().saveUserRatings((Vector) p);
  				sendMsgToHandler(item, p, USERRATING_MGR_GETUSERRATINGS_SUCCESS);
  			  	break;
  			case EVT_HTTP_SETUSERRATINGS_FAILED:
  			case EVT_XML_SETUSERRATINGS_FAILED:
  				// Set results carry the submitted rating as a Float in obj rather than server
  				// data, e.g. "3.0" becomes 3.0f for both failure and success.
  				sendMsgToHandler(item, Float.parseFloat(item.params[1]), USERRATING_MGR_SETUSERRATINGS_FAILED);
  			  	break;
  			case EVT_XML_SETUSERRATINGS_SUCCESS:
  				sendMsgToHandler(item, Float.parseFloat(item.params[1]), USERRATING_MGR_SETUSERRATINGS_SUCCESS);
  				break;
  		}    	  	
  		return true;
  	}

  	// Send message to the request handler
  	private void  sendMsgToHandler(RequestQueueItem item, Object p, int eCode) {
	   	if (item != null) {
  			Handler handler = item.reqHandler;
  			if (handler != null) {
  				// arg2 holds item.code: it stays -1 after an HTTP failure, otherwise it is the
  				// parsed intResultCode. The Bundle key "RESPONSE MSG" holds item.msg.
  				Message msg = Message.obtain();
  				if (msg != null) {
  					msg.what = USERRATING_MGR_MSG;
  					msg.arg1 = eCode;	
  					msg.obj = p;
  					Bundle bundle = new Bundle();
  					bundle.putString("RESPONSE MSG", item.msg);
  					msg.setData(bundle);
  					msg.arg2 = item.code;
  					handler.sendMessage(msg);
  				}
  			}
  		}     
	}
	
  	// Get a request item in the request queue
  	private static RequestQueueItem getRequestQItem(Object key) {
  		RequestQueueItem item = null;
  		// Returns null for an empty table or an unknown key.
  		if((null != m_reqQueue) && !m_reqQueue.isEmpty()) {
  				item = m_reqQueue.get(key);
  		}
  		return item;
  	}

  	/*
  	 * Description: check the status of the request 
  	 */
	public static boolean isRunning(Object key) {
		boolean status = false;
		if(null != key) {
		  	RequestQueueItem item = getRequestQItem(key);
  			if (null != item) {
  				// True while the FutureTask is not done. It is false for a null key, or once
  				// clearTask has removed the entry.
  				status =  (!item.task.isDone());
  			} else {
  	       		MsvLog.v("MSV", LogPrefix + "isRunning(): the given task does not exist");
  	  		}
  		}  
		return status;
	}
	
    /*
     * Description: get the result code from the request
     */
	public static int getCode(Object key) {
		// -1 matches the initial RequestQueueItem code, so it covers both an unknown key and a
		// request with no parsed result yet.
		int code = -1;
		if(null != key) {
			RequestQueueItem item = getRequestQItem(key);
  			if (null != item) {
  				code =  item.code;
  			} else {
  	       		MsvLog.v("MSV", LogPrefix + "getCode(): the given task does not exist");
  	  		}
		}  
		return code;
	}
	
    /*
     * Description: get the result message from the request
     */
	public static String getMsg(Object key) {
		// An empty string is returned for a null or unknown key.
		String msg = "";
		if(null == key) {
			return msg;
		} else {
			RequestQueueItem item = getRequestQItem(key);
  			if (null != item) {
				msg =  item.msg;
  			} else {
  	       		MsvLog.v("MSV", LogPrefix + "getMsg(): the given task does not exist");
  			}
		}  
		return msg;
	}
	
    /*
     * Description: remove the request from the queue
     */
	public static void clearTask(Object key) {
		if(null != key) {
			RequestQueueItem item = getRequestQItem(key);
  			if (null != item) {
  				// cancel(true) may interrupt the running request. Once the entry is removed, a
  				// late response finds no item and no message reaches the caller.
  				item.task.cancel(true);
  				m_reqQueue.remove(key);
  			}
		}  
	}
	
  	// Request queue item
  	public class RequestQueueItem {
  		int code;
  		String msg;
  		FutureTask<Object> task;
  		Handler reqHandler;
  		String[] params;
  		
  		RequestQueueItem () {
  			// code stays -1 and msg stays empty until a response is parsed or an HTTP error string
  			// is assigned.
  			code = -1;
  			msg = "";
  			params = null;
  		}
  	}


    /*
    * Private class implementing a response handler for HTTP web service requests 
    */
    private class ResponseHandler extends Handler
    {
    	/**
    	 * These three event codes, fixed at construction, are what distinguish a get handler from
    	 * a set handler.
    	 */
    	int httpFailedEvt;
    	int xmlSuccessEvt;
    	int xmlFailedEvt;
    	
    	ResponseHandler(int httpFailedEvt, int xmlSuccessEvt, int xmlFailedEvt) {
    		this.httpFailedEvt = httpFailedEvt;
    		this.xmlSuccessEvt = xmlSuccessEvt;
    		this.xmlFailedEvt = xmlFailedEvt; 
    	}

		@Override
		public void handleMessage(Message msg)
		{
			// Looks itself up by identity in m_reqQueue, the same key stored by httpGetUserRatings
			// or httpSetUserRatings.
			RequestQueueItem item = getRequestQItem(this);

			if (null == item) {
				handleEvent(null, null, xmlFailedEvt);
				return;
			}
			
			switch (msg.what)
			{
			// HTTP status update
			case WebUtils.HTTP_MESSAGE: {
				// arg1 0 means success with a WebInputStream in obj; 100, 200, 300 and 503 select
				// specific error strings, and any other value gets the general error.
				switch(msg.arg1) {
				// HTTP request succeeded
				case 0:{
					try {
		 				UserRatingXmlHandler XmlHandler = new UserRatingXmlHandler();
		 				WebInputStream wis = (WebInputStream) msg.obj;
		 				m_webUtils.parseXmlSax(wis.getInputStream(), XmlHandler, false);
		 				if (null != item) {
			 				item.code = XmlHandler.getCode();
			 				item.msg = 	XmlHandler.getMsg();
			 				// Only intResultCode 0 counts as success. If the reply has no
			 				// intResultCode element, m_code stays -1 and the failure event is
			 				// used.
			 				if(XmlHandler.getCode() == 0) {
			 					handleEvent(item, XmlHandler.getObject(), xmlSuccessEvt);
			 				} else {
			 					handleEvent(item, null, xmlFailedEvt);
			 				}
		 				}
	 				} 
	 				catch (Exception e) {
	 		       		// Any exception while parsing, such as non-numeric rating or code text,
	 		       		// leads to the failure event; item.code and item.msg keep whatever was set
	 		       		// before the exception.
	 		       		MsvLog.e("MSV", LogPrefix + "Parsing Failed", e);
	 					handleEvent(item, null, xmlFailedEvt);		
	 				}
				}
					break;
				case 100:
					item.msg = m_context.getString(R.string.webutils_general_error);
					handleEvent(item, null, httpFailedEvt);
					break;
				case 300:
					item.msg = m_context.getString(R.string.webutils_unknown_host);
					handleEvent(item, null, httpFailedEvt);
					break;
				case 200:
					item.msg = m_context.getString(R.string.webutils_timeout);
					handleEvent(item, null, httpFailedEvt);
					break;
				case 503:
					item.msg = m_context.getString(R.string.webutils_service_unavailable);
					handleEvent(item, null, httpFailedEvt);
					break;
				default:
					item.msg = m_context.getString(R.string.webutils_general_error);
					handleEvent(item, null, httpFailedEvt);
					break;
				}
			} break;
			// Messages other than HTTP_MESSAGE are ignored.
			default: break;
			}
			
		}
    }

    /*
    * Private class implementing an XML handler for handling web service responses
    */
    private class UserRatingXmlHandler extends DefaultHandler
    {
    	private static final String Result_CODE = "intResultCode";
    	private static final String Result_MESSAGE = "strMessage";
    	private static final String Result_ENTRY = "Result";
    	private static final String USERRATING_ENTRY = "userRating";
    	private static final String CONTENT_ID = "contentItemID";
    	private static final String RATING = "strRating";

    	/**
    	 * numEntries counts completed userRating elements; the boolean flags record which element
    	 * is open, so characters knows where text belongs.
    	 */
    	private int numEntries = 0;
    	private boolean resultCdChars = false;
    	private boolean resultMsgChars = false; 
    	private boolean resultEntry = false;
    	private boolean userRatingEntry = false;
    	private boolean idChars = false;
    	private boolean ratingChars = false;
    	private UserRating m_userRating = null;
    	private int m_code = -1;
    	private String m_msg = "";
    	private Vector<UserRating> userRatingList = new Vector<UserRating>();

		@Override
		public void startDocument() throws SAXException {
			if (null != userRatingList) {
				// Clears the list at the start of each document, so each parse returns only that
				// document's entries.
				userRatingList.removeAllElements();
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes attr)
		{
			// A second userRating opened inside an open one does not start a new entry; it falls
			// into the next branch and matches neither field.
			if (localName.equals(USERRATING_ENTRY) && (!userRatingEntry)) {
				userRatingEntry = true;
				m_userRating = new UserRating();
							
			} else if (userRatingEntry) {
				if (localName.equals(CONTENT_ID)) {
					idChars = true;
				} else if (localName.equals(RATING)) {
					ratingChars = true;
				}
			} else if (localName.equals(Result_ENTRY) && (!resultEntry)) {
				resultEntry = true;
			} else if (resultEntry) {
				if (localName.equals(Result_CODE)) {
					resultCdChars = true;
				} else if (localName.equals(Result_MESSAGE )) {
					resultMsgChars = true;
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		{
			// SAX may split text into several calls; text fields are appended chunk by chunk,
			// numeric fields take each chunk.
			String chString = "";
			if(null != ch) {
				String unusedTextStr = new String(ch,start,length);
				CommonUtils.translateHttpChar(unusedTextStr);
				chString = new String(ch,start,length);
				// The Result flags are checked before the userRating flags.
				if (resultEntry) {
					if (resultCdChars) {
						m_code = Integer.valueOf(chString);
					} else if (resultMsgChars) {
						m_msg = m_msg + chString;
					}
				} else if (userRatingEntry) {
					if(idChars) {
						// contentID starts null, so the first chunk is assigned and later chunks
						// are appended, e.g. "ab" then "c" gives "abc".
						m_userRating.contentID = (null == m_userRating.contentID) ? chString : m_userRating.contentID + chString;
					} else if(ratingChars) {
						// Whole or decimal numbers: "4" is stored as 4.0f and "4.5" as 4.5f; other
						// text throws and ends the parse.
						m_userRating.rating=Float.parseFloat(chString);
					} 
				}
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
		{
			// The entry is added only when its closing tag arrives, so an unclosed userRating is
			// never added.
			if (localName.equals(USERRATING_ENTRY) && userRatingEntry) {
				userRatingEntry = false;
				if(null != m_userRating) {
					numEntries++;
					userRatingList.addElement(m_userRating);
				}
			} else if (userRatingEntry) {
				if (localName.equals(CONTENT_ID)) {
					idChars = false;
				} else if (localName.equals(RATING)) {
					ratingChars = false;
				} 
			} else if (localName.equals(Result_ENTRY)) {
				resultEntry = false;
			} else if (resultEntry) {
				if (localName.equals(Result_CODE)) {
					resultCdChars = false;
				} else if (localName.equals(Result_MESSAGE)) {
					resultMsgChars = false;
				}
			}
		}
		
		public int getCode() {
			return m_code;
		}
		
		public String getMsg() {
			return m_msg;
		}
		
		public Object getObject() {
			// Returned as the Vector that handleEvent casts when saving ratings.
			return userRatingList;
		}

    }
    
    /**
     * Plain holder: contentID is null and rating is 0 until the parser fills them.
     */
    public class UserRating {
    	public String contentID;
    	public float rating;
    }
}
