/*
 * Static HTTP layer for the media service. Each request method builds a new DefaultHttpClient,
 * refreshes the sign-on cookie, attaches its cookie store and adds the device headers. The GET and
 * XML POST paths turn off redirect following so that a sign-on redirect reaches validateResponse.
 * The response body comes back as a stream, unzipped when the server sent gzip. The two download
 * methods instead copy the body into a file or stream and report progress through listeners, and
 * callers own and close any returned stream.
 */
package com.pelvatix.mediamanager.service;

import android.content.Context;
import android.os.Build;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.sso.SsoException;
import com.pelvatix.sso.SsoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpHelper {
	/**
	 * Context handed to the sign-on calls in doXmlPost. It starts null, while the other methods
	 * use the application context.
	 */
	public static Context CONTEXT = null;

	private static final boolean USE_PROXY = false;
	private static final int buffsize = 8192;
	
	public static String HEADER_ACCESSPOINT = "MP007";
	private static String HEADER_OS = "Android";
	private static String HEADER_VERSION = System.getProperty("os.version");
	public static String HEADER_HTTP_MM_APP_MEDIA = "com.pelvatix.mediamanager";
	/**
	 * Spaces become underscores, so the model and maker each form one token in a header value or
	 * query parameter.
	 */
	private static final String HTTP_HARDWARE_MODEL = Build.MODEL.replace(" ", "_");
	private static final String HTTP_HARDWARE_MAKE = Build.MANUFACTURER.replace(" ", "_");

	private static HttpHost PROXY_HOST = null;

	/**
	 * Receives percent complete, computed as bytes so far over total bytes, times 100.
	 */
	public static interface ProgressUpdateListener {
		public void updateProgress(int percent);
	}

	/**
	 * downloadFile asks this once, with progress 0, before the target file is created; returning
	 * true stops the download.
	 */
	public static interface TaskControlListener {
		public Boolean shouldCancel(int progress);
	}

	/**
	 * check for HTTP authentication.
	 */
	public static void validateResponse(HttpResponse response)
			throws SsoException, IOException {
		int status = response.getStatusLine().getStatusCode();
		// A 302 whose Location points at the sign-on host means the session has lapsed, and it
		// becomes SsoException. A 503 becomes IOException. Any other status, including errors such
		// as 404, returns normally.
		if (status == 302
				&& response.getFirstHeader("Location").getValue()
						.contains("auth.sso.example")) {
			Logger.e("SSOException");
			throw new SsoException(SsoService.SSO_ERROR, "");
		} else if (status == 503) {
			throw new IOException("503 : Http Service Unavailable");
		}
	}

	/**
	 * do xml post request to the server with the give URI
	 */
	public static InputStream doXmlPost(String uri, String xml)
			throws ClientProtocolException, IOException, SsoException {
		// With a null contentType, no Content-Type header is added here.
		return doXmlPost(uri, xml, null);
	}

	public static InputStream doXmlPost(String uri, String xml,
			String contentType) throws ClientProtocolException, IOException,
			SsoException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// Set Cookies
		SsoService.checkAndRefreshCookie(CONTEXT);
		// checkAndRefreshCookie runs first, so the store attached here holds the refreshed cookie.
		httpclient.setCookieStore(SsoService.getCookieStore(CONTEXT));

		HttpPost httppost = new HttpPost(uri);
		addHeaders(httppost);

		HttpParams params = new BasicHttpParams();
		// Redirects are not followed, so a sign-on redirect comes back as a 302 for
		// validateResponse to detect.
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httppost.setParams(params);

		if (contentType != null) {
			httppost.addHeader("Content-Type", contentType);
		}

		Logger.d("HTTP post to " + uri);
		// The XML body is sent encoded as UTF-8.
		StringEntity stringEntity = new StringEntity(xml, "UTF-8");
		httppost.setEntity(stringEntity);

		HttpResponse response = httpclient.execute(httppost);
		validateResponse(response);
		return checkForGzip(response);
	}

	/**
	 * empty case, no control listener
	 */
	public static boolean downloadFile(File dstFile, String url) throws ClientProtocolException, IOException, SsoException {
		return downloadFile(dstFile, url, null);
	}

	/**
	 * download the given URL into a file.
	 *
	 * @param dstFile
	 *            Download to this file
	 * @param url
	 *            URL to download
	 * @param tcl
	 *            asked once before writing whether to cancel
	 * @return true if any bytes were written
	 */
	public static boolean downloadFile(File dstFile, String url,
			TaskControlListener tcl) throws ClientProtocolException, IOException, SsoException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		Long msgTimeStamp = Long.valueOf(System.currentTimeMillis());

		HttpResponse response;

		InputStream instr;
		OutputStream outputfile;

		HttpGet httpget = new HttpGet(url);
		// Set Cookies
		SsoService.checkAndRefreshCookie(FVApplication.getAppContext());
		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));

		int numberOfReads = 0, size = 0;

		HttpParams params = new BasicHttpParams();
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httpget.setParams(params);

		// Add global headers for the response
		addHeaders(httpget);

		response = httpclient.execute(httpget);
		validateResponse(response);

		instr = response.getEntity().getContent();
		// From here on, the response stream is closed on every path, including the early return on
		// cancel.
		try {

		// stop if the caller has already cancelled
		if (tcl != null && tcl.shouldCancel(0))
			return false;

		// Parent folders are created first; mkdirs returns false when they already exist, and that
		// result is ignored.
		File createDir = new File(dstFile.getParent());
		createDir.mkdirs();

		outputfile = new FileOutputStream(dstFile);
		try {

		byte[] buff = new byte[buffsize];

		int len;
		// Copying stops when read returns -1 at the end of the stream. size counts the bytes
		// written, and it decides the return value below.
		while ((len = instr.read(buff)) > 0) {
			numberOfReads++;
			size += len;
			outputfile.write(buff, 0, len);
		}

		} catch (IOException e) {
			// A body cut off midway is not left behind as if it were the whole file.
			dstFile.delete();
			throw e;
		} finally {
			outputfile.close();
		}
		} finally {
			instr.close();
		}

		// An empty body (a refused request) returns false and leaves no file that would pass for
		// the download. A failed read throws instead of returning.
		if (size == 0)
			dstFile.delete();
		return (size > 0);
	}

	public static InputStream doBinaryPost(String uri, InputStream file)
			throws ClientProtocolException, IOException, SsoException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// Set Cookies
		SsoService.checkAndRefreshCookie(FVApplication.getAppContext());

		HttpPost httppost = new HttpPost(uri);
		addHeaders(httppost);

		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));

		BasicHttpEntity be = new BasicHttpEntity();
		be.setContentType("application/x-www-form-urlencoded");
		// The declared content length is whatever file.available() reports at this point. The
		// stream therefore needs an available count equal to its full remaining size.
		be.setContentLength(file.available());

		Logger.d(String.format("HTTP post binary (%s) to %s", file.available(),
				uri));
		be.setContent(file);

		httppost.setEntity(be);

		HttpResponse response = httpclient.execute(httppost);
		validateResponse(response);
		dumpHeaders(response);
		return checkForGzip(response);
	}

	private static void dumpHeaders(HttpResponse response) {
		for (Header header : response.getAllHeaders()) {
		}
	}

	public static InputStream doGetReq(String uri)
			throws ClientProtocolException, IOException, SsoException {
		// Zero timeouts mean HttpClient waits without limit.
		return doGetReq(uri, 0, 0);
	}

	public static InputStream doGetReq(String uri, int socketTimt, int connTimt)
			throws ClientProtocolException, IOException, SsoException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		// Set Cookies
		SsoService.checkAndRefreshCookie(FVApplication.getAppContext());
		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));

		HttpGet httpget = new HttpGet(uri);
		HttpParams params = new BasicHttpParams();
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);

		HttpConnectionParams.setSoTimeout(params, socketTimt);
		HttpConnectionParams.setConnectionTimeout(params, connTimt);

		httpget.setParams(params);
		// Asking for gzip is why the body goes through checkForGzip before it is returned.
		httpget.setHeader("Accept-Encoding", "gzip");	//request gzip if server supports

		addHeaders(httpget);
		Logger.d("HTTP get " + uri);

		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
		} catch (SocketTimeoutException ste) {
			Logger.d("HTTP get timed out. " + uri);
			// Only SocketTimeoutException is turned into null; other I/O failures are still
			// thrown.
			return null;
		}
		validateResponse(response);
		return checkForGzip(response);
	}

	/**
	 * Tags each request with the access point, OS, OS version, app id, app version, and device
	 * model and maker.
	 */
	private static void addHeaders(HttpRequestBase req) {
		req.addHeader("HTTP_ACCESSPOINTID", HEADER_ACCESSPOINT);
		req.addHeader("HTTP_OS", HEADER_OS);
		req.addHeader("HTTP_VERSION", HEADER_VERSION);
		req.addHeader("HTTP_MM_APP_MEDIA", HEADER_HTTP_MM_APP_MEDIA);
		req.addHeader("HTTP_MM_APP_VERSION", FVApplication.APP_VERSION);
		req.addHeader("HTTP_HARDWARE_MODEL", HTTP_HARDWARE_MODEL);
		req.addHeader("HTTP_HARDWARE_MAKE", HTTP_HARDWARE_MAKE);
	}

	/**
	 * Adds the same values as the header version, but as query parameters. For "u?a=1" it gives
	 * "u?a=1&HTTP_ACCESSPOINTID=MP007&HTTP_OS=Android&..." and always ends with "&". No '?' is
	 * added, so url needs to have one already.
	 */
	public static String addHeaders(String url) {
		StringBuilder sbUrl = new StringBuilder(450);

		sbUrl.append(url);
		if (!url.endsWith("&")) {
			sbUrl.append("&");
		}

		// Add global headers for the response
		sbUrl.append("HTTP_ACCESSPOINTID=" + HEADER_ACCESSPOINT + "&")
				.append("HTTP_OS=" + HEADER_OS + "&")
				.append("HTTP_VERSION=" + HEADER_VERSION + "&")
				.append("HTTP_MM_APP_MEDIA=" + HEADER_HTTP_MM_APP_MEDIA + "&")
				.append("HTTP_MM_APP_VERSION=" + FVApplication.APP_VERSION + "&")
				.append("HTTP_HARDWARE_MODEL=" + HTTP_HARDWARE_MODEL + "&")
				.append("HTTP_HARDWARE_MAKE=" + HTTP_HARDWARE_MAKE + "&");

		return sbUrl.toString();
	}

	private static InputStream checkForGzip(HttpResponse response)
			throws IllegalStateException, IOException {
		// Check if response is gzip encoded
		Header ceheader = response.getLastHeader("Content-Encoding");

		// Only the last Content-Encoding header, and only the exact value "gzip", triggers
		// unzipping; anything else is returned raw.
		if (ceheader != null && ceheader.getValue().equals("gzip")) {
			return new GZIPInputStream(response.getEntity().getContent());
		} else {
			return response.getEntity().getContent();
		}

	}

	/**
	 * Request body that streams its content in 8192-byte chunks and reports the percent sent after
	 * each chunk.
	 */
	private static class RequestStreamEntity extends InputStreamEntity {
		private ProgressUpdateListener listener = null;

		public RequestStreamEntity(final InputStream instream,
				final long length, final ProgressUpdateListener pul) {
			super(instream, length);
			listener = pul;
		}

		@Override
		public void writeTo(final OutputStream outstream) throws IOException {

			InputStream instream = getContent();
			byte[] buffer = new byte[buffsize];
			long totalSoFar = 0;
			int i;
			long totalBytes = getContentLength();
			try {
				while ((i = instream.read(buffer, 0, buffer.length)) != -1) {
					totalSoFar += i;
					outstream.write(buffer, 0, i);
					// Percent is bytes sent over the declared length, so 8192 of 32768 gives 25.
					// The cast truncates, so 1 of 3 gives 33.
					listener.updateProgress((int) (((float) totalSoFar / (float) totalBytes) * 100));
				}
			} finally {
				instream.close();
			}
		}
	}

	/**
	 * Like the other doBinaryPost, but the body goes through RequestStreamEntity, so listener
	 * hears the percent sent.
	 */
	public static InputStream doBinaryPost(String uri, InputStream is,
			ProgressUpdateListener listener) throws ClientProtocolException,
			IOException, SsoException {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(uri);
		addHeaders(httppost);

		// Set Cookies
		SsoService.checkAndRefreshCookie(FVApplication.getAppContext());
		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));

		// The length given to the entity, which is also the divisor for progress, is the stream's
		// available() count at this moment.
		RequestStreamEntity re = new RequestStreamEntity(is, is.available(),
				listener);
		re.setContentType("application/x-www-form-urlencoded");

		Logger.d(String.format("HTTP post binary (%s) to %s", is.available(), uri));
		
		httppost.setEntity(re);

		HttpResponse response = httpclient.execute(httppost);
		validateResponse(response);
		return checkForGzip(response);
	}


	/**
	 * download the content into a file.
	 *
	 * @param fos
	 * @param uri its url
	 * @param listener receives the download progress in percent
	 */
	public static boolean downloadMedia(FileOutputStream fos, String uri, ProgressUpdateListener listener) throws ClientProtocolException,
			IOException, SsoException {
		int size, buffsize = 8192;
		long bytesInFile;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		boolean success = true;

		Logger.d(String.format("HTTP download %s", uri));
		HttpGet httpget = new HttpGet(uri);

		// Set Cookies
		SsoService.checkAndRefreshCookie(FVApplication.getAppContext());
		httpclient.setCookieStore(SsoService.getCookieStore(FVApplication
				.getAppContext()));

		HttpParams params = new BasicHttpParams();
		params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
		httpget.setParams(params);

		addHeaders(httpget);
		HttpResponse response = httpclient.execute(httpget);
		validateResponse(response);

		InputStream is = response.getEntity().getContent();
		try {

		// The response's Content-Length is the divisor for the progress percent.
		bytesInFile = response.getEntity().getContentLength();

		byte[] buff = new byte[buffsize];
		size = 0;
		long msgTimeStamp = System.currentTimeMillis(); 
		
		int len;		
		while ((len = is.read(buff)) > 0) {	
			size += len;	
			fos.write(buff, 0, len);
			// While copying, progress goes out at most once every 20 seconds, so a fast download
			// may report only the final value.
			if (listener != null && System.currentTimeMillis() - msgTimeStamp > 20000 ) {
				msgTimeStamp = System.currentTimeMillis();
				listener.updateProgress((int) (((float) size / (float) bytesInFile) * 100));
			}
		}
		
		// A last report after the loop gives the final figure; for example, 16384 of 16384 bytes
		// gives 100.
		if (listener != null)
			listener.updateProgress((int) (((float) size / (float) bytesInFile) * 100));

		// The caller's stream is closed here once the copy completes, so it cannot be written to
		// afterwards.
		fos.close();
		} finally {
			is.close();
		}

		Logger.d(String.format("downloaded %s bytes from %s", size, uri));
		// success is never set to false, so a normal return always gives true, and failures
		// surface as exceptions.
		return success;
	}
}
