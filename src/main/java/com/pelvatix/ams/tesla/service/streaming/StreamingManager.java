/*
 * Starts playback of a streaming item through a chain of asynchronous requests, and saves the play
 * position back to the server. playStream records the context, item and reply handler, then
 * requests the stream URL. streamingUrlHandler stores the URL and requests the saved position, and
 * getNptResponseHandler stores that position and calls play, which hands everything to the DRM
 * manager. A failure at any step ends the chain and reports STREAM_FAILED_URL_FETCH through
 * sendResponseMsg. Per-stream state lives in singleton fields, so playStream must run before
 * setNPTValue.
 */
package com.pelvatix.ams.tesla.service.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.drm.DRMManager;
import com.pelvatix.ams.tesla.drm.SMDRMManager;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.DownloadUrlXMLResponseHandler;
import com.pelvatix.ams.tesla.msv.data.NPTXMLResponseHandler;
import com.pelvatix.ams.tesla.msv.data.UrlComposer;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;
import com.pelvatix.ams.tesla.utils.MSVEvents;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.sso.SsoService;

import java.io.IOException;
import java.util.concurrent.FutureTask;

public class StreamingManager
{
	/**
	 * Value of what on every message sent to the caller's handler; arg1 carries one of the STREAM_
	 * codes below.
	 */
	public static final int STREAM_MESSAGE 		= 111;
	public static final int STREAM_SUCCESS 		= 0;
	public static final int STREAM_FAILED_URL_FETCH = 1;
	public static final int STREAM_FAILED_PLAY 	= 2;
	public static final int STREAM_LAUNCHED 	= 3;
	private static final String CLASSTAG = StreamingManager.class.getSimpleName();
	private static StreamingManager instance;
	private MSVAppData appData;
	private Context context;
	private Message returnMessage = null;
	private String m_url ="";
	/**
	 * Saved play position from the NPT response, set just before play so each launch uses the
	 * value fetched for that item.
	 */
	private long npt_value = 0;
	private SMDRMManager m_drmMgr;
	private StreamingItem m_item = null;
	private FutureTask<Object> m_urlRequestTask, m_nptRequestTask;
	private Handler sHandler = null;
	private StreamingManager(){
	}
	/**
	 * Lazily creates the single instance on first call. The three response handlers are built with
	 * the no-argument Handler constructor, so the thread making that first call must have a
	 * Looper, and those handlers then run on it.
	 */
	public static StreamingManager getInstance(){
		if(instance==null){
			instance=new StreamingManager();
		}return instance;
	}

	public void playStream(Context ctx, StreamingItem item, Handler handler){
		context = ctx;
		m_item = item;
		sHandler = handler;
		// A fresh template message per call starts as STREAM_SUCCESS; later steps overwrite arg1
		// before each report.
		returnMessage = Message.obtain();
        returnMessage.what = STREAM_MESSAGE;
        returnMessage.arg1 = STREAM_SUCCESS;
        appData = FVApplication.GetMsvAppData();
		// Requests DRM manager type 1 and casts it, so that call must return an SMDRMManager.
		m_drmMgr = (SMDRMManager) DRMManager.getDRMManager(ctx, 1);
		fetchUrlAndPlay(item);

		// The analytics category is chosen by subscription first, then contentType "MOV",
		// otherwise TV show; for example, a non-subscription item with null contentType counts as
		// a TV show.
		if (item.mIsSub) {
			AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_PREMIUM,item.contentName);
		}
		else if (item.contentType != null && item.contentType.equals("MOV")) {
			AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_MOVIE,item.contentName);
		}
		else  {
			AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_TVSHOW,item.contentName);
		}
	}

	private void fetchUrlAndPlay(StreamingItem item)
	{
		// Subscription items request the URL by content ID with request code 25, and others use
		// the media ID with code 9. Both send mediaFormat first, e.g. {"HLS_SM_SD_WIFI", mediaId}
		// for an unchanged non-subscription item.
		String[] options = null;
		String postMessage = null;
		if (item.mIsSub)
		{
			options = new String[] { item.mediaFormat, item.contentID };
			postMessage = UrlComposer.getPostData(25, options, false);
		}
		else
		{
			options = new String[] { m_item.mediaFormat, m_item.mMediaID };
			postMessage = UrlComposer.getPostData(9, options, false);
		}

		/* Clear any existing request */
		if(m_urlRequestTask != null)
		{
			appData.getWebUtils().cancelHttpRequest(m_urlRequestTask);
			m_urlRequestTask = null;
		}
		if (m_nptRequestTask != null)
		{
			appData.getWebUtils().cancelHttpRequest(m_nptRequestTask);
			m_nptRequestTask = null;
		}

		m_urlRequestTask = appData.getWebUtils().sendHttpPostRequest(appData.getEnv().getUrlCatalogSrv(), postMessage, streamingUrlHandler,null);
	}

	private void fetchNPTValue()
	{
		String options[] =new String[] {m_item.deviceID, m_item.contentID, m_item.mProductId};
		String postMessage = UrlComposer.getPostData(29,options , false,"GET");

		if (m_nptRequestTask != null)
		{
			appData.getWebUtils().cancelHttpRequest(m_nptRequestTask);
			m_nptRequestTask = null;
		}
		m_nptRequestTask = appData.getWebUtils().sendHttpPostRequest( appData.getEnv().getUrlCatalogSrv(),  postMessage, getNptResponseHandler, null);
	}

	private void putNPTValue(long value)
	{
		String options[] =new String[] {m_item.deviceID, m_item.contentID, m_item.mProductId, String.valueOf(value)};
		String postMessage = UrlComposer.getPostData(28, options, false,"SET");

		// Shares m_nptRequestTask with fetchNPTValue, so saving a position cancels a position
		// fetch that is still pending.
		if (m_nptRequestTask != null)
		{
			appData.getWebUtils().cancelHttpRequest(m_nptRequestTask);
			m_nptRequestTask = null;
		}
		final Context applicationContext = FVApplication.getInstance().getApplicationContext();
		String url;
		// The authenticated catalog URL is used only when the SSO service reports a valid cookie;
		// otherwise the plain catalog URL is used.
		if (SsoService.hasValidCookie(applicationContext)) {
			url = appData.getEnv().getUrlAuthCatalogSrv();
		}else {
			url = appData.getEnv().getUrlCatalogSrv();
		}
		m_nptRequestTask = appData.getWebUtils().sendHttpPostRequest(url, postMessage, setNptResponseHandler, null);
	}

	private void play()
	{
		m_drmMgr.playStream(context, m_item, m_url, npt_value, sHandler);
		returnMessage.arg1 = STREAM_LAUNCHED;
		sendResponseMsg();
	}

	/**
	 * Public entry for saving the position. It needs a prior playStream, because m_item and
	 * appData are set only there.
	 */
	public void setNPTValue(long nptValue) {
		putNPTValue(nptValue);		
	}
	private final Handler getNptResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			WebInputStream wis = null;
			// Messages with any other what are ignored, so the caller hears nothing back. Within
			// HTTP messages, only arg1 0 is parsed, and every other value is reported as a failed
			// fetch.
			if (msg.what == WebUtils.HTTP_MESSAGE) {
				switch (msg.arg1) {
				case 0:
					try {
						final MSVAppData appData = FVApplication.GetMsvAppData();
						final NPTXMLResponseHandler nptXmlHandler = new NPTXMLResponseHandler();
						wis = (WebInputStream) msg.obj;
						appData.getWebUtils().parseXmlSax(wis.getInputStream(), nptXmlHandler, false);
						if (nptXmlHandler.getResponseCode() == 0) {
							npt_value = nptXmlHandler.getNptValue();
							// Only a zero response code continues to play; any other code ends the
							// chain as STREAM_FAILED_URL_FETCH.
							play();
						} else {
							returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
							sendResponseMsg();
						}
					} catch (Exception e) {
						returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
						sendResponseMsg();
						MsvLog.e("StreamingManager", "Generic Exception ", e);
						e.printStackTrace();
					} finally {
						if (wis != null) {
							try {
								wis.getInputStream().close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				default:
					returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
					sendResponseMsg();
				}
			} 
		}
	};
	private final Handler setNptResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			WebInputStream wis = null;
			// The outcome of saving the position is only logged and nothing reaches the caller's
			// handler; a non-zero arg1 is silently dropped.
			if (msg.what == WebUtils.HTTP_MESSAGE) {
				switch (msg.arg1) {
				case 0:
					try {
						final MSVAppData appData = FVApplication.GetMsvAppData();
						final NPTXMLResponseHandler nptXmlHandler = new NPTXMLResponseHandler();
						wis = (WebInputStream) msg.obj;
						appData.getWebUtils().parseXmlSax(wis.getInputStream(), nptXmlHandler, false);
						if (nptXmlHandler.getResponseCode() == 0) {
							MsvLog.i(CLASSTAG, "Set NPT Value SUCCESS");
						} else {
							MsvLog.i(CLASSTAG, "Set NPT Value FAILED");
						}
					} catch (Exception e) {
						MsvLog.e("StreamingManager", "Generic Exception ", e);
						e.printStackTrace();
					} finally {
						if (wis != null) {
							try {
								wis.getInputStream().close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				default:
				}
			}
		}
	};
	private final Handler streamingUrlHandler =new Handler() {
			public void handleMessage(Message msg) {
				WebInputStream wis = null;
				if (msg.what == WebUtils.HTTP_MESSAGE) {// We got response . here check whether fetched properly 
					switch (msg.arg1) {
					case 0:
						try {
							MSVAppData appData = FVApplication.GetMsvAppData();
							DownloadUrlXMLResponseHandler downloadXmlHandler = new DownloadUrlXMLResponseHandler();
							wis = (WebInputStream) msg.obj;
							appData.getWebUtils().parseXmlSax(wis.getInputStream(), downloadXmlHandler, false);
							// A zero result stores the URL and moves on to the position fetch; the
							// caller is notified only later, by play or by a failure.
							if (downloadXmlHandler.getResult() == 0) {// Successfully got the url, 
								m_url = downloadXmlHandler.getUrl();
								fetchNPTValue();
							} else {
								returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
								sendResponseMsg();
							}
						} catch (Exception e) {
							
							returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
							sendResponseMsg();
							MsvLog.e("StreamingManager", "Generic Exception ", e);
							e.printStackTrace();
						} finally {
							if (wis != null) {
								try {
									wis.getInputStream().close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						break;
					default: returnMessage.arg1 = STREAM_FAILED_URL_FETCH;
							 sendResponseMsg();// send the stream fail msg
					}
				} 
			}
		};
		public void sendResponseMsg(){ 
			//notify the return handler with the return code
			
			sHandler.dispatchMessage(Message.obtain(returnMessage));
            
            // Every code other than STREAM_SUCCESS and STREAM_LAUNCHED is tracked as STREAMING_ERROR.
            if (returnMessage.arg1 == STREAM_SUCCESS || returnMessage.arg1 == STREAM_LAUNCHED)
                AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_SUCCESS,m_item.contentName);
            else if (returnMessage.arg1 == STREAM_FAILED_URL_FETCH)
                AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_ERROR,m_item.contentName);
            else  if (returnMessage.arg1 == STREAM_FAILED_PLAY)
                AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_ERROR,m_item.contentName);
            else
                AnalyticsReceiver.getInstance(context).trackEvent(CLASSTAG,MSVEvents.STREAMING_ERROR,m_item.contentName);
		}

		
}
