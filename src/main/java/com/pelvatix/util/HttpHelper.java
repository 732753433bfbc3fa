/*
 * Issues HTTP GET requests and returns the response body as a stream. The static initializer picks
 * the HttpClient implementation once, when the class loads. doGetReq forwards every call to that
 * implementation. checkForGzip decodes a gzip body for the Apache-based client, which asks for
 * gzip and follows redirects. The HttpURLConnection-based client returns a buffered body stream,
 * which the caller must close. For HTTP error statuses its getInputStream throws an IOException.
 */
package com.pelvatix.util;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {
	static public InputStream doGetReq(String url) throws MalformedURLException, IOException {
		return httpClient.doGetReq(url);
	}
	
	/**
	 * Checks the Content-Encoding header and applies gzip decoding if the
	 * response indicates that it is gzipped.
	 */
	static InputStream checkForGzip(HttpResponse resp) throws IllegalStateException, IOException {
		Header contentHeader = resp.getLastHeader("Content-Encoding");
		// The match is exact and case-sensitive, and only the last Content-Encoding header counts.
		// Any other value returns the body undecoded.
		if (contentHeader != null && contentHeader.getValue().equals("gzip")) {
			return new GZIPInputStream(resp.getEntity().getContent());
		} else {
			// return the regular content
			return resp.getEntity().getContent();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final int		GINGERBREAD				= 9;
	private static HttpClient		httpClient;

	static {
		// VERSION.SDK is a string, so it is parsed first. The keep-alive property applies to every
		// connection in the process, not just this client's.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < GINGERBREAD) {
			System.setProperty("http.keepAlive", "false");
			httpClient = new NewHttpClient();
		} else {

			httpClient = new NewHttpClient();
		}
	}
	
	interface HttpClient {
		InputStream doGetReq(String url) throws MalformedURLException, IOException;
	}

	/**
	 * Request server while ensuring HTTP response is GZIP decoded
	 */
	static class OldHttpClient implements HttpClient {
		public InputStream doGetReq(String url) throws ClientProtocolException, IOException {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(url);

			HttpParams params = new BasicHttpParams();

			params.setParameter("http.protocol.handle-redirects", Boolean.valueOf(true));

			httpget.setParams(params);
			httpget.setHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpclient.execute(httpget);

			return checkForGzip(response);
		}
	}

	/**
	 * Request server using HttpURLConnection
	 */
	static class NewHttpClient implements HttpClient {		
		public InputStream doGetReq(String url) throws MalformedURLException, IOException {
			URL u = new URL(url);
			
			HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
			
			return new BufferedInputStream(urlConnection.getInputStream());
		}
	}
}
