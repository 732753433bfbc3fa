/*
 * Sends HTTP GET and POST requests with per-call timeouts, can route them through a configured
 * proxy URL, and attaches the SSO cookie when the target matches one of the environment's catalog,
 * account or device service URLs. SetUrl turns the caller's URL into the target kept in query;
 * both request methods set and read it under the instance lock before building the request. Server
 * errors become an exception instead of a response.
 */
package com.pelvatix.ams.tesla.utils;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.msv.MSVAppData;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WebFetcher {
	
	private static final String CLASSTAG = "MSV";
	private boolean useProxy;
	private String query;
	private String cookie;
	private MSVAppData appData;
	
	/**
	 * Affects only later SetUrl calls; it always returns true.
	 */
	public boolean UseProxy(boolean isProxyNeeded){
		useProxy = isProxyNeeded;
		return true;
	}

	/**
	 * Fetches the application data once and caches it for later calls.
	 */
	private MSVAppData getAppData(){
		if(appData == null){
			appData = FVApplication.GetMsvAppData();
		}
		return appData;
	}
	
	public boolean SetCookie(String strCookie) {
		cookie = strCookie;
		return true;
	}
	
	public void SetUrl(String url) {
		String tmpQueryEncoded = null;
		if(useProxy){
			try {
				tmpQueryEncoded = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			query = FVApplication.getConfigUrlProxy() + tmpQueryEncoded;
		}else{
			query = url;
		}
	}

	/**
	 * Matches by exact string equality, so a URL with extra query text or a trailing slash gets no
	 * cookie; null or empty gives false.
	 */
	private boolean isSSOCookieRequired(String url) {
		boolean required = false;
		if (url == null || url.length() == 0) return required;

		Environments env = getAppData().getEnv();
		String catalogUrl = env.getUrlAuthCatalogSrv();
		String acctUrl = env.getUrlAccountMgrSrv();
		String deviceUrl = env.getUrlDevicesSrv();
		
		if ((url.equals(catalogUrl)) || (url.equals(acctUrl))
				|| (url.equals(deviceUrl)))
			required = true;

		return required;
	}

	/**
	 * Timeouts are in milliseconds, and a new client is built for each call.
	 */
	public HttpResponse HTTPGet(String url, int connectionTimeout, int socketTimeout, boolean requestZipped) throws Exception {
		HttpResponse resp = null;
        HttpParams defaultHttpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeout);
        DefaultHttpClient client = new DefaultHttpClient(defaultHttpParams);

        try {

            HttpUriRequest httpget;
            // The executor's threads share this fetcher, so the URL it keeps is set and read
            // under its lock.
            synchronized (this) {
                SetUrl(url);
                httpget = new HttpGet(query);
            }
            // This only asks the server for gzip; the response body is returned as sent, without
            // decompression here.
            if(requestZipped){
            	httpget.addHeader("Accept-Encoding", "gzip"); // Accept-Encoding
            }

            // The check uses the caller's URL, not the proxied query, so the cookie decision is
            // the same with or without the proxy.
            if (isSSOCookieRequired(url)) {
            	cookie = FVApplication.GetMsvAppData().getSSOCookie();
    			if (cookie != null && cookie.length() > 0) {
                    httpget.addHeader("Cookie", cookie);
                }
            }

    		resp = client.execute(httpget);
        } catch(UnknownHostException e) {
    	    MsvLog.e(CLASSTAG, " MSV HTTPGet Exception: Unknown host");
    	    throw e;
    	 
        } catch(SocketTimeoutException e) {
    	    MsvLog.e(CLASSTAG, " MSV HTTPGet Exception: Timeout Exception");
        	throw e; 
        } catch (Exception e) {
        	MsvLog.e(CLASSTAG, " MSV HTTPGet Exception: Exception", e);
        	throw e;
        }
        // Any status of 500 or above shuts down this client's connections and becomes MSVException
        // 503, so a 502 reaches the caller as 503; lower statuses, including 4xx, are returned as
        // responses.
        if(resp.getStatusLine().getStatusCode() >= 500){
        	client.getConnectionManager().shutdown();
        	throw new MSVException(503, "Requested Service is Unavailable...");
        }
        
        return resp;
    }

	public HttpResponse HTTPPost(String url, String body, int connectionTimeout, 
			int socketTimeout, boolean requestZipped) throws Exception {
		HttpResponse response = null;
        HttpParams defaultHttpParams = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(defaultHttpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(defaultHttpParams, socketTimeout);
        DefaultHttpClient client = new DefaultHttpClient(defaultHttpParams);
        
        try {
        	HttpPost httppost;
        	synchronized (this) {
        		SetUrl(url);
        		httppost = new HttpPost(query);
        	}
        	// The body is sent as a UTF-8 string under a form content type, so callers must
        	// form-encode it themselves.
        	httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
        	if(requestZipped){
        		httppost.addHeader("Accept-Encoding", "gzip");
        	}

            if (isSSOCookieRequired(url)){
            	cookie = FVApplication.GetMsvAppData().getSSOCookie();
            	if (cookie != null && cookie.length() > 0) {
                	httppost.addHeader("Cookie", cookie);
            	}
            }

        	StringEntity inputEntity = new StringEntity(body, "UTF-8");

        	httppost.setEntity(inputEntity);
			response = client.execute(httppost);
        } catch(UnknownHostException e) {
    	    MsvLog.e(CLASSTAG, " MSV HTTPPost Exception: Unknown host");
    	    throw e;
    	 
        } catch(SocketTimeoutException e) {
    	    MsvLog.e(CLASSTAG, " MSV HTTPPost Exception: Timeout Exception");
    	    throw e;
        } catch (Exception e) {
        	MsvLog.e(CLASSTAG, " MSV HTTPPost Exception: Exception", e);
        	throw e;
        }
        if(response.getStatusLine().getStatusCode() >= 500){
        	client.getConnectionManager().shutdown();
        	throw new MSVException(503, "Requested Service is Unavailable...");
        }
        return response;
	}
}
