/*
 * Runs HTTP GET and POST requests on a private executor, delivers each result to an Android
 * Handler as a Message, and offers SAX and DOM parsing of the returned streams. Each core send
 * method wraps its work in a FutureTask, submits it to webExecutor and returns it, so callers can
 * cancel it with cancelHttpRequest. Every request task follows the same path. It looks up
 * WebCacheManager by a key, chooses between the cached stream and a fresh fetch through
 * WebFetcher, then reports through sendHttpMessageToHandler. Results never travel through the
 * FutureTask, whose result is null; the Handler message is the only channel, with what set to
 * HTTP_MESSAGE, arg1 an error code and obj a WebInputStream. Cache clearing runs as tasks on the
 * same executor, so on a single-thread executor it is ordered after earlier requests.
 */
package com.pelvatix.ams.tesla.utils;

import android.os.Handler;
import android.os.Message;

import com.pelvatix.ams.tesla.msv.data.WebCacheInfo;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.msv.data.WebCacheObject;
import com.pelvatix.ams.tesla.msv.data.WebInputStream;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * WebUtils used for making HTTP calls and parsing response.
 */
public class WebUtils
{
    /**
     * Prefix added to every log line this class writes, so its entries can be filtered from the
     * shared "MSV" tag.
     */
    private static final String CLASSTAG = WebUtils.class.getSimpleName();
    /**
     * Value put in Message.arg1 when a stream is delivered. It is also used when a fetch failed
     * after a stream had already been handed out.
     */
    public static final int SUCCESS = 0;
    /**
     * Message.what on every message sendHttpMessageToHandler builds, letting a Handler shared with
     * other senders pick out these results.
     */
    public static final int HTTP_MESSAGE = 999;
    /**
     * arg1 code for any failure other than unknown host or timeout, when no stream was handed out
     * yet; an MSVException replaces it with its own code.
     */
    public static final int ERROR_GENERAL = 100;
    /**
     * arg1 code for a SocketTimeoutException thrown before any stream was handed out.
     */
    public static final int ERROR_TIMEOUT = 200;
    /**
     * arg1 code for an UnknownHostException thrown before any stream was handed out.
     */
    public static final int ERROR_UNKNOWN_HOST = 300;
    public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 503;
    public static final String ERROR_MESSAGE_SERVICE_UNAVAILABLE = "Requested Service is Unavailable...";
    /**
     * Connection timeout given to WebFetcher by every overload that takes none, and by all image
     * downloads.
     */
    public static final int CONNECTION_TIMEOUT = 60000;
    /**
     * Socket timeout given to WebFetcher by every overload that takes none, and by all image
     * downloads.
     */
    public static final int SOCKET_TIMEOUT = 60000;

    /**
     * Task most recently built by any submitting method; it is replaced on each call, so
     * cancellation should use the task a method returned rather than this field.
     */
    private FutureTask<Object> future;

    InputStream responseHttpGet = null;
    InputStream responseHttpPost = null;
    /**
     * Performs the actual HTTP exchanges; proxy and cookie settings made through UseProxy and
     * SetCookie are stored here and apply to every later task of this instance.
     */
    private final WebFetcher webFetcher = new WebFetcher();
    /**
     * Runs every request and cache-clearing task; assigned once in the constructor and never
     * replaced, even after shutdownNow.
     */
    private final ExecutorService webExecutor;

    /**
     * Constructor
     * 
     * @param numberOfThreads
     *            number of threads to manage WebUtils load.
     */
    public WebUtils(int numberOfThreads)
    {
        // Requests go direct until UseProxy(true) is called on this instance.
        webFetcher.UseProxy(false);
        // Any count of 1 or less, including 0 and negatives, gets one worker. newFixedThreadPool
        // would reject 0 or less with IllegalArgumentException. With 4, up to four requests run at
        // once and later ones queue in submission order.
        if (numberOfThreads <= 1)
        {
            webExecutor = Executors.newSingleThreadExecutor();
        }
        else
        {
            webExecutor = Executors.newFixedThreadPool(numberOfThreads);
        }
    }

    /**
     * Use proxy for HTTP calls
     * 
     * @param isProxyNeeded
     * @return boolean
     */
    public boolean UseProxy(boolean isProxyNeeded)
    {
        // Returns whatever WebFetcher reports for the change; the setting is shared by all worker
        // threads.
        return webFetcher.UseProxy(isProxyNeeded);
    }

    /**
     * setCookie for HTTP calls
     * 
     * @param strCookie
     * @return boolean
     */
    public boolean SetCookie(String strCookie)
    {
        // The cookie is stored on the one shared fetcher, so it applies to tasks already queued as
        // well as later ones.
        return webFetcher.SetCookie(strCookie);
    }

    /**
     * ShutDown of WebUtils executor(Thread)
     */
    public void shutdownNow()
    {
        // Queued tasks are dropped without running and running ones are interrupted; any submit
        // after this throws RejectedExecutionException, so the instance cannot be used again.
        List<Runnable> taskList = webExecutor.shutdownNow();
        // Number of queued tasks that will now never run and so never message their handler.
        MsvLog.v("MSV", " " + CLASSTAG + " shutdownNow awaiting tasks: " + taskList.size());
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler)
    {
        // Passes a new, non-null WebCacheInfo, so default requests go through the cache; only an
        // explicit null cacheInfo skips it. The taskID of -1 leaves arg2 unset.
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, -1, new WebCacheInfo());
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler, WebCacheInfo cache)
    {
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, -1, cache);
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param taskID
     *            unique task ID
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler, int taskID)
    {
        // The taskID reaches the handler as Message.arg2 when it is 0 or more.
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, taskID, new WebCacheInfo());
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param taskID
     *            unique task ID
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler, int taskID, WebCacheInfo cache)
    {
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, taskID, cache);
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param isZipped
     */
    public FutureTask<Object> sendHttpGetRequestZipped(String url, Handler handler, boolean isZipped)
    {
        // isZipped only goes to WebFetcher as requestZipped; unpacking the reply is decided by the
        // response's Content-Encoding in getInputStreamFromResponse.
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, isZipped, -1, new WebCacheInfo());
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param isZipped
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpGetRequestZipped(String url, Handler handler, boolean isZipped,
            WebCacheInfo cache)
    {
        return sendHttpGetRequest(url, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, isZipped, -1, cache);
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param connectionTimeout
     * @param socketTimeout
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler, int connectionTimeout, int socketTimeout)
    {
        return sendHttpGetRequest(url, handler, connectionTimeout, socketTimeout, false, -1, new WebCacheInfo());
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param connectionTimeout
     * @param socketTimeout
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpGetRequest(String url, Handler handler, int connectionTimeout, int socketTimeout,
            WebCacheInfo cache)
    {
        return sendHttpGetRequest(url, handler, connectionTimeout, socketTimeout, false, -1, cache);
    }

    /**
     * Send Web Get request
     * 
     * @param url
     * @param handler
     * @param connectionTimeout
     * @param socketTimeout
     * @param requestZipped
     * @param taskID
     *            unique task ID
     * @param cacheInfo
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpGetRequest(final String url, final Handler handler, final int connectionTimeout,
            final int socketTimeout, final boolean requestZipped, final int taskID, final WebCacheInfo cacheInfo)
    {
        MsvLog.v("MSV", " " + CLASSTAG + " url:" + url);

        // Built from a Runnable with a null result, so FutureTask.get only signals completion; the
        // stream reaches the caller through the handler.
        future = new FutureTask<Object>(new Runnable()
        {
            // Per-task state. retStream records whether a stream was already handed out, which the
            // catch blocks use to choose the error code.
            int error = SUCCESS;
            WebInputStream retStream = null;

            public void run()
            {
                try
                {
                    // A null cacheInfo skips the cache lookup entirely and always hits the
                    // network.
                    if (cacheInfo == null)
                    {
                        InputStream is = getInputStreamHttpGet(url, connectionTimeout, socketTimeout, requestZipped);
                        // The stream is tagged with url.hashCode(); for the URL "ab" that is
                        // 97*31+98 = 3105.
                        retStream = new WebInputStream(is, url.hashCode());
                        // The handler gets the network stream itself, before the cache manager is
                        // called.
                        sendHttpMessageToHandler(handler, retStream, error, taskID);

                        // Runs only after the message is sent, passing null stream and null info
                        // for this URL.
                        WebCacheManager.updateWebCacheForURL(url, null, null);
                    }
                    else
                    {
                        // -1 marks a missing cache object and sends the task down the fetch branch
                        // below.
                        int status = -1;
                        // For GET the URL alone is the cache key; POST uses url + body.
                        WebCacheObject cacheObj = WebCacheManager.getWebCacheObjectForURL(url);
                        if (cacheObj != null)
                        {
                            status = cacheObj.getCacheStatus();
                        }
                        // The cache status picks one of three paths. A status other than -1, 0, 1
                        // or 2 matches none of them, and no message is sent.
                        if (status == 0)
                        {
                            // Status 0 serves the cached stream with no network call.
                            retStream = cacheObj.getWebInputStream();
                            sendHttpMessageToHandler(handler, retStream, error, taskID);
                        }
                        else if (2 == status)
                        {
                            retStream = cacheObj.getWebInputStream();
                            // The handler receives the cached stream first, marked with
                            // flagAsRefreshPending, and the fetch below then updates the cache
                            // entry. This handler gets no further message unless the fetch throws.
                            retStream.flagAsRefreshPending();
                            sendHttpMessageToHandler(handler, retStream, error, taskID);

                            // A failure here reaches a catch block with retStream already set. The
                            // handler then gets a second message with the same cached stream and
                            // SUCCESS, or an MSVException code.
                            InputStream is = getInputStreamHttpGet(url, connectionTimeout, socketTimeout, requestZipped);
                            WebCacheManager.updateWebCacheForURL(url, is, cacheInfo);
                        }
                        else if (-1 == status || 1 == status)
                        {
                            // A missing entry (-1) or status 1 fetches first, stores the reply,
                            // then serves from the cache.
                            InputStream is = getInputStreamHttpGet(url, connectionTimeout, socketTimeout, requestZipped);
                            WebCacheManager.updateWebCacheForURL(url, is, cacheInfo);
                            // Re-read so the handler gets the stream as the cache manager stored
                            // it, not the raw network stream; if this lookup returns null no
                            // message is sent.
                            cacheObj = WebCacheManager.getWebCacheObjectForURL(url);
                            if (cacheObj != null)
                            {
                                retStream = cacheObj.getWebInputStream();
                                sendHttpMessageToHandler(handler, retStream, error, taskID);
                            }
                        }
                    }

                    MsvLog.v("MSV", " " + CLASSTAG + " finished http get call");
                }
                catch (UnknownHostException unHostExp)
                {
                    // Before any stream was delivered the handler learns of the failure through
                    // arg1 with obj null; after delivery it gets SUCCESS and the stream it already
                    // had.
                    error = (retStream == null) ? ERROR_UNKNOWN_HOST : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_UNKNOWN_HOST);
                }
                catch (SocketTimeoutException timeoutExp)
                {
                    // Same rule as the unknown-host case, with ERROR_TIMEOUT as the failure code.
                    error = (retStream == null) ? ERROR_TIMEOUT : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_TIMEOUT);
                }
                catch (Exception ex)
                {
                    // Order matters. The retStream check sets a default, then an MSVException
                    // overrides it with its own code even when a stream was already delivered.
                    error = (retStream == null) ? ERROR_GENERAL : SUCCESS;
                    if (ex instanceof MSVException)
                    {
                        error = ((MSVException) ex).getErrorCode();
                    }
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_GENERAL);
                }
            }
        }, null);

        // submit wraps the FutureTask in another task, but cancelling the returned one still
        // works. Its run does nothing once cancelled, and cancel(true) interrupts it while
        // running.
        webExecutor.submit(future);
        return (future);
    }

    /**
     * Download Image
     * 
     * @param url
     * @param handler
     * @param position
     */
    public FutureTask<Object> downloadImgWithHttpGetRequest(String url, Handler handler, int position)
    {
        // Image downloads use the same cache logic as sendHttpGetRequest but always the default
        // timeouts; position plays the role of taskID and lands in arg2.
        return downloadImgWithHttpGetRequest(url, handler, position, false, new WebCacheInfo());
    }

    /**
     * Download Image
     * 
     * @param url
     * @param handler
     * @param position
     * @param cacheInfo
     */
    public FutureTask<Object> downloadImgWithHttpGetRequest(String url, Handler handler, int position,
            WebCacheInfo cacheInfo)
    {
        return downloadImgWithHttpGetRequest(url, handler, position, false, cacheInfo);
    }

    /**
     * Download Image
     * 
     * @param url
     * @param handler
     * @param position
     * @param requestZipped
     */
    public FutureTask<Object> downloadImgWithHttpGetRequest(String url, Handler handler, int position,
            boolean requestZipped)
    {
        return downloadImgWithHttpGetRequest(url, handler, position, requestZipped, new WebCacheInfo());
    }

    /**
     * Download Image
     * 
     * @param url
     * @param handler
     * @param position
     * @param requestZipped
     * @param cacheInfo
     */
    public FutureTask<Object> downloadImgWithHttpGetRequest(final String url, final Handler handler, final int position,
            final boolean requestZipped, final WebCacheInfo cacheInfo)
    {
        MsvLog.v("MSV", " " + CLASSTAG + " url:" + url);
        Message msg = Message.obtain();
        msg.what = HTTP_MESSAGE;
        msg.arg1 = SUCCESS;

        // Same flow as sendHttpGetRequest with position in place of taskID, so the handler can
        // tell which request each stream answers.
        future = new FutureTask<Object>(new Runnable()
        {
            int error = SUCCESS;
            WebInputStream retStream = null;

            public void run()
            {
                try
                {
                    if (cacheInfo == null)
                    {
                        // Timeouts are fixed at the class defaults for every download.
                        InputStream is = getInputStreamHttpGet(url, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, requestZipped);
                        retStream = new WebInputStream(is, url.hashCode());
                        sendHttpMessageToHandler(handler, retStream, error, position);

                        // As for plain GETs, the cache manager is called with nulls only after the
                        // handler has the stream.
                        WebCacheManager.updateWebCacheForURL(url, null, null);
                    }
                    else
                    {
                        int status = -1;
                        // Downloads share the cache with plain GETs, so the same URL fetched
                        // either way hits the same entry.
                        WebCacheObject cacheObj = WebCacheManager.getWebCacheObjectForURL(url);
                        if (cacheObj != null)
                        {
                            status = cacheObj.getCacheStatus();
                        }
                        if (status == 0)
                        {
                            retStream = cacheObj.getWebInputStream();
                            sendHttpMessageToHandler(handler, retStream, error, position);
                        }
                        else if (2 == status)
                        {
                            retStream = cacheObj.getWebInputStream();
                            // Same serve-then-refresh order as for plain GETs; the refreshed copy
                            // serves later requests, not this one.
                            retStream.flagAsRefreshPending();
                            sendHttpMessageToHandler(handler, retStream, error, position);

                            InputStream is = getInputStreamHttpGet(url, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, requestZipped);
                            WebCacheManager.updateWebCacheForURL(url, is, cacheInfo);
                        }
                        else if (-1 == status || 1 == status)
                        {
                            InputStream is = getInputStreamHttpGet(url, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, requestZipped);
                            WebCacheManager.updateWebCacheForURL(url, is, cacheInfo);
                            // Re-read so the handler gets the stored stream; a null lookup sends
                            // nothing.
                            cacheObj = WebCacheManager.getWebCacheObjectForURL(url);
                            if (cacheObj != null)
                            {
                                retStream = cacheObj.getWebInputStream();
                                sendHttpMessageToHandler(handler, retStream, error, position);
                            }
                        }
                    }
                    MsvLog.v("MSV", " " + CLASSTAG + " finished http get call");
                }
                catch (UnknownHostException unHostExp)
                {
                    error = (retStream == null) ? ERROR_UNKNOWN_HOST : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, position);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_UNKNOWN_HOST);
                }
                catch (SocketTimeoutException timeoutExp)
                {
                    error = (retStream == null) ? ERROR_TIMEOUT : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, position);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_TIMEOUT);
                }
                catch (Exception ex)
                {
                    // The retStream check gives the default code, and an MSVException overrides it
                    // as in the GET task.
                    error = (retStream == null) ? ERROR_GENERAL : SUCCESS;
                    if (ex instanceof MSVException)
                    {
                        error = ((MSVException) ex).getErrorCode();
                    }
                    sendHttpMessageToHandler(handler, retStream, error, position);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_GENERAL);
                }
            }
        }, null);
        // Downloads queue behind any earlier tasks on the same executor.
        webExecutor.submit(future);
        return (future);
    }

    /**
     * Cancel Http Requests
     * 
     * @param future
     */
    public boolean cancelHttpRequest(FutureTask<Object> future)
    {
        // Returns true only when this call cancelled a task that was neither null nor finished.
        boolean cancelled = false;
        if (future == null)
        {
            MsvLog.i("MSV", " " + CLASSTAG + " futureTask is null");
        }
        else if (future.isDone())
        {
            // A task cancelled earlier also counts as done, so a second cancel of the same task
            // returns false.
            MsvLog.i("MSV", " " + CLASSTAG + " futureTask is done");
        }
        else
        {
            MsvLog.i("MSV", " " + CLASSTAG + " trying to cancel futureTask...");
            // true interrupts a running worker, so that task's later sendHttpMessageToHandler
            // calls see the interrupt and send nothing. A queued task never runs at all.
            if (future.cancel(true))
            {
                MsvLog.i("MSV", " " + CLASSTAG + " futureTask cancelled successfully!");
                cancelled = true;
            }
            else
            {
                // cancel returns false when the task completed between the isDone check and this
                // call.
                MsvLog.i("MSV", " " + CLASSTAG + " futureTask cancelled failed!");
            }
        }
        return cancelled;
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     */
    public FutureTask<Object> sendHttpPostRequest(String url, String body, Handler handler)
    {
        // POST defaults mirror GET: default timeouts, no zipping, taskID -1 and a non-null
        // WebCacheInfo.
        return sendHttpPostRequest(url, body, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, -1, new WebCacheInfo());
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpPostRequest(String url, String body, Handler handler, WebCacheInfo cache)
    {
        return sendHttpPostRequest(url, body, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, false, -1, cache);
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     * @param isZipped
     */
    public FutureTask<Object> sendHttpPostRequest(String url, String body, Handler handler, boolean isZipped)
    {
        return sendHttpPostRequest(url, body, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, isZipped, -1, new WebCacheInfo());
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     * @param isZipped
     * @param cache
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpPostRequest(String url, String body, Handler handler, boolean isZipped,
            WebCacheInfo cache)
    {
        return sendHttpPostRequest(url, body, handler, CONNECTION_TIMEOUT, SOCKET_TIMEOUT, isZipped, -1, cache);
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     * @param connectionTimeout
     * @param socketTimeout
     * @param requestZipped
     * @param taskID
     */
    public FutureTask<Object> sendHttpPostRequest(String url, String body, Handler handler, int connectionTimeout,
            int socketTimeout, boolean requestZipped, int taskID)
    {
        // Passes a new, non-null WebCacheInfo, so this overload still goes through the cache.
        return sendHttpPostRequest(url, body, handler, connectionTimeout, socketTimeout, requestZipped, taskID,
                new WebCacheInfo());
    }

    /**
     * Send Web Post request
     * 
     * @param url
     * @param body
     * @param handler
     * @param connectionTimeout
     * @param socketTimeout
     * @param requestZipped
     * @param taskID
     * @param cacheInfo
     *            info utilized in webcache pertaining to result
     */
    public FutureTask<Object> sendHttpPostRequest(final String url, final String body, final Handler handler,
            final int connectionTimeout, final int socketTimeout, final boolean requestZipped, final int taskID,
            final WebCacheInfo cacheInfo)
    {
        MsvLog.v("MSV", " " + CLASSTAG + " url:" + url);
        // The request body is logged in full along with the URL.
        MsvLog.v("MSV", " " + CLASSTAG + " body:" + body);

        future = new FutureTask<Object>(new Runnable()
        {
            int error = SUCCESS;
            WebInputStream retStream = null;

            public void run()
            {
                try
                {
                    // The cache key and stream id combine URL and body, so the same URL with
                    // different bodies gets separate entries. The url "a" with body "b" gives the
                    // key "ab" and id 3105.
                    String cacheStr = url + body;
                    if (cacheInfo == null)
                    {
                        InputStream is = getInputStreamHttpPost(url, body, connectionTimeout, socketTimeout, requestZipped);
                        retStream = new WebInputStream(is, cacheStr.hashCode());
                        sendHttpMessageToHandler(handler, retStream, error, taskID);

                        // Runs after the handler has the stream, with nulls for the combined key.
                        WebCacheManager.updateWebCacheForURL(cacheStr, null, null);
                    }
                    else
                    {
                        int status = -1;
                        // The lookup uses the combined key, never the bare URL.
                        WebCacheObject cacheObj = WebCacheManager.getWebCacheObjectForURL(cacheStr);
                        if (cacheObj != null)
                        {
                            status = cacheObj.getCacheStatus();
                        }
                        if (status == 0)
                        {
                            retStream = cacheObj.getWebInputStream();
                            sendHttpMessageToHandler(handler, retStream, error, taskID);
                        }
                        else if (2 == status)
                        {
                            retStream = cacheObj.getWebInputStream();
                            // Cached stream goes out first, then the POST is sent again to update
                            // the entry.
                            retStream.flagAsRefreshPending();
                            sendHttpMessageToHandler(handler, retStream, error, taskID);

                            InputStream is = getInputStreamHttpPost(url, body, connectionTimeout, socketTimeout, requestZipped);
                            WebCacheManager.updateWebCacheForURL(cacheStr, is, cacheInfo);
                        }
                        else if (-1 == status || 1 == status)
                        {
                            // A missing entry or status 1 sends the POST, stores the reply under
                            // the combined key and serves the stored stream.
                            InputStream is = getInputStreamHttpPost(url, body, connectionTimeout, socketTimeout, requestZipped);
                            WebCacheManager.updateWebCacheForURL(cacheStr, is, cacheInfo);
                            cacheObj = WebCacheManager.getWebCacheObjectForURL(cacheStr);
                            if (cacheObj != null)
                            {
                                retStream = cacheObj.getWebInputStream();
                                sendHttpMessageToHandler(handler, retStream, error, taskID);
                            }
                        }
                    }

                    MsvLog.v("MSV", " " + CLASSTAG + " finished http post call");
                }
                catch (UnknownHostException unHostExp)
                {
                    error = (retStream == null) ? ERROR_UNKNOWN_HOST : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_UNKNOWN_HOST);
                }
                catch (SocketTimeoutException timeoutExp)
                {
                    error = (retStream == null) ? ERROR_TIMEOUT : SUCCESS;
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_TIMEOUT);
                }
                catch (Exception ex)
                {
                    // Same error rule as the GET task: SUCCESS once a stream was delivered, unless
                    // an MSVException supplies a code.
                    error = (retStream == null) ? ERROR_GENERAL : SUCCESS;
                    if (ex instanceof MSVException)
                    {
                        error = ((MSVException) ex).getErrorCode();
                    }
                    sendHttpMessageToHandler(handler, retStream, error, taskID);
                    MsvLog.v("MSV", " " + CLASSTAG + " errorCode:" + ERROR_GENERAL);
                }
            }
        }, null);
        // POSTs share the executor with GETs, so their relative order depends only on submission
        // order and thread count.
        webExecutor.submit(future);
        return (future);
    }

    /**
     * Parse XML using SAX parser
     * 
     * @param inputStream
     * @param parseHandler
     * @param isZipped
     * @throws Exception
     */
    public void parseXmlSax(InputStream inputStream, ContentHandler parseHandler, boolean isZipped) throws Exception
    {
        // A null input or handler returns quietly after a log line, so a caller can't tell this
        // from a parse that produced no events.
        if (inputStream == null)
        {
            MsvLog.v("MSV", " " + CLASSTAG + " XML is empty");
        }
        else if (parseHandler == null)
        {
            MsvLog.v("MSV", " " + CLASSTAG + " Hanlder is invalid");
        }
        else
        {
            try
            {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                try
                {
                    // keep external entities of the response from being resolved
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception featureExp)
                {
                    // parser does not support these features
                }
                // The parser is made after the feature attempts, so it carries whichever features
                // the factory accepted.
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(parseHandler);
                // isZipped wraps the stream in GZIPInputStream, whose constructor reads the gzip
                // header. getInputStreamFromResponse already unwraps replies with gzip
                // Content-Encoding, and wrapping such a stream again fails with a ZipException.
                if (isZipped)
                {
                    xr.parse(new InputSource(new GZIPInputStream(inputStream)));
                }
                else
                {
                    xr.parse(new InputSource(inputStream));
                }
            }
            catch (Exception saxExp)
            {
                // Logs and rethrows the same exception, so ContentHandler callbacks made before
                // the failure stay applied and the caller still sees the error.
                MsvLog.e("MSV", " " + CLASSTAG + " parseXmlSax failed:", saxExp);
                throw saxExp;
            }
        }
    }

    /**
     * Parse XML using DOM parser
     * 
     * @param inputStream
     * @param isZipped
     * @return Document
     */
    public Document parseXmlDoc(InputStream inputStream, boolean isZipped)
    {
        Document xml = null;
        if (inputStream == null)
        {
            MsvLog.v("MSV", " " + CLASSTAG + " XML is empty");
        }
        else
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware, so elements keep their namespace URIs and local names in the
            // Document.
            factory.setNamespaceAware(true);
            try
            {
                // keep external entities of the response from being resolved
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception featureExp)
            {
                // parser does not support these features
            }

            try
            {
                DocumentBuilder parser = factory.newDocumentBuilder();
                if (isZipped)
                {
                    // The same double-unwrapping rule applies here as in parseXmlSax.
                    xml = parser.parse(new GZIPInputStream(inputStream));
                }
                else
                {
                    xml = parser.parse(inputStream);
                }

            }
            catch (Exception doumentExp)
            {
                // Any failure, including a bad gzip header, is logged and turned into a null
                // return rather than thrown.
                MsvLog.v("MSV", " " + CLASSTAG + doumentExp.toString());
                xml = null;
            }

            if (xml == null)
            {
                MsvLog.v("MSV", " " + CLASSTAG + " can't parse XML");
            }
        }

        // Null means either no input or a failed parse; only the log tells the two apart.
        return xml;
    }

    /**
     * Send HTTP message to handler
     * 
     * @param handler
     * @param wis
     * @param error
     * @param arg
     */
    private void sendHttpMessageToHandler(Handler handler, WebInputStream wis, int error, int arg)
    {
        // Message.obtain takes a message from Android's pool with cleared fields; a new one is
        // built per call because the handler owns it once sent.
        Message msg = Message.obtain();
        msg.what = HTTP_MESSAGE;
        msg.arg1 = error;
        // Callers pass -1 for no id, leaving arg2 at the 0 that Message.obtain gives. A handler
        // therefore sees the same arg2 for taskID 0 and for -1.
        if (arg >= 0)
        {
            msg.arg2 = arg;
        }
        // obj is null for failures before any stream was handed out.
        msg.obj = wis;

        // A message is suppressed only when the worker running it was interrupted by cancelling
        // its own task; a cancelled queued task never runs.
        if (handler != null && !Thread.currentThread().isInterrupted())
        {
            handler.sendMessage(msg);
        }
    }

    /**
     * Get Input Stream from HTTP Get
     * 
     * @param url
     * @param connectionTimeout
     * @param socketTimeout
     * @param requestZipped
     * @return InputStream
     * @throws Exception
     */
    private InputStream getInputStreamHttpGet(String url, int connectionTimeout, int socketTimeout, boolean requestZipped)
            throws Exception
    {
        InputStream inputStream = null;
        // Timeouts and requestZipped go straight to WebFetcher, and any exception it throws
        // propagates to the task's catch blocks.
        HttpResponse response = webFetcher.HTTPGet(url, connectionTimeout, socketTimeout, requestZipped);
        inputStream = getInputStreamFromResponse(response);
        return inputStream;
    }

    /**
     * Get Input Stream from HTTP Post
     * 
     * @param url
     * @param body
     * @param connectionTimeout
     * @param socketTimeout
     * @param requestZipped
     * @return InputStream
     * @throws Exception
     */
    private InputStream getInputStreamHttpPost(String url, String body, int connectionTimeout, int socketTimeout,
            boolean requestZipped) throws Exception
    {
        InputStream inputStream = null;
        // Same as the GET path, with the body passed to WebFetcher.HTTPPost.
        HttpResponse response = webFetcher.HTTPPost(url, body, connectionTimeout, socketTimeout, requestZipped);
        inputStream = getInputStreamFromResponse(response);
        return inputStream;
    }

    /**
     * Get Input stream from HTTP response
     * 
     * @param response
     * @return InputStream
     * @throws Exception
     */
    private static InputStream getInputStreamFromResponse(HttpResponse response) throws Exception
    {
        InputStream inputStream = null;
        // A null response yields a null stream, which callers still wrap in a WebInputStream or
        // pass to the cache manager.
        if (response == null)
        {
            inputStream = null;
        }
        else
        {
            // Only the first Content-Encoding header is checked, case-insensitively, so "gzip" and
            // "GZIP" both unpack; other encodings pass through as is.
            Header hdrs = response.getFirstHeader("Content-Encoding");
            if (hdrs != null && hdrs.getValue().equalsIgnoreCase("gzip"))
            {
                // GZIPInputStream reads the header on construction, so a body labelled gzip that
                // is not gzip throws here into the caller's catch.
                inputStream = new GZIPInputStream(response.getEntity().getContent());
                if (inputStream == null)
                {
                    MsvLog.v("MSV", "MSV_SERVER_RESPONSE is a null stream");
                }
            }
            else
            {
                inputStream = response.getEntity().getContent();
                if (inputStream == null)
                {
                    MsvLog.v("MSV", "MSV_SERVER_RESPONSE is a null stream");
                }
            }
        }

        return inputStream;
    }

    /**
     * Delete all web cache instances.
     */
    public FutureTask<Object> clearWebCacheAll()
    {
        // Runs on the request executor, so with one thread it starts only after every earlier
        // queued request has finished.
        future = new FutureTask<Object>(new Runnable()
        {

            public void run()
            {
                WebCacheManager.clearCacheAll();
            }
        }, null);
        webExecutor.submit(future);
        return (future);
    }

    /**
     * Delete Web Cache by ID
     * 
     * @param id
     */
    public FutureTask<Object> clearWebCacheByID(final int id)
    {
        future = new FutureTask<Object>(new Runnable()
        {

            public void run()
            {
                // Also queued on the request executor; on a pool it may run alongside requests
                // that use the same entries.
                WebCacheManager.deleteCacheByID(id);
            }
        }, null);
        webExecutor.submit(future);
        return (future);
    }

    /**
     * Delete Web Cache by URL
     * 
     * @param pUrl
     */
    public FutureTask<Object> clearWebCacheByUrl(final String pUrl)
    {
        // POST replies are cached under url + body, so a bare URL names only GET and download
        // entries.
        future = new FutureTask<Object>(new Runnable()
        {

            public void run()
            {
                WebCacheManager.deleteCacheByURL(pUrl);
            }
        }, null);
        webExecutor.submit(future);
        return (future);
    }
}
