package com.pelvatix.ams.tesla.msv.widget;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.ads.MovieAdItem;
import com.pelvatix.ams.tesla.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Web service access helper for featured items. I provide access to the
 * following functions:
 * 
 * GETALLCONTENTLISTBYCATEGORYID - get the list of featured items
 * 
 */
public class FeaturedAdLib extends DefaultHandler {
	/**
	 * Both values are milliseconds: 60000 gives one minute to connect and one minute for each
	 * socket read.
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	public static final int SOCKET_TIMEOUT = 60000;

	private static final int MAX_STRING_BUFFER_SIZE = 128;

	/**
	 * This is an index into event, so a new command needs an entry at the same index or
	 * getPostData throws ArrayIndexOutOfBoundsException.
	 */
	public static final int GETCONTENTLISTBYCATEGORYID = 0;

	private static String[] event = { "GETALLCONTENTLISTBYCATEGORYID" };

	/**
	 * These are public and static, so changing them affects every request that getPostData builds
	 * afterwards.
	 */
	public static String tokenId = "1001";
	public static String domain = "DNET";
	public static String accespoint = "AND001";

	public static final int SUCCESS = 0;
	public static final int ERROR_GENERAL = 100;
	public static final int ERROR_TIMEOUT = 200;
	public static final int ERROR_UNKNOWN_HOST = 300;
	public static final String LOGTAG = "MSV";
	public static final String ERROR_MESSAGE_SERVICE_UNAVAILABLE = "Requested Service is Unavailable...";
	public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 503;
	/**
	 * Shared text buffer for the element being parsed. startElement clears it and endElement reads
	 * it.
	 */
	protected StringBuffer m_elementData;
	/**
	 * Item that endElement writes fields into; it always points at the most recently opened item.
	 */
	private MovieAdItem m_adItem;

	/**
	 * Number of items requested per page.
	 */
	public static final int MaxPageCount = 20;

	private Context context = null;

	private ArrayList<MovieAdItem> ads = new ArrayList<MovieAdItem>();

	// **
	// Handle our SAX events to parse the stream
	// **

	public FeaturedAdLib(Context _context) {
		context = _context;
		m_elementData = new StringBuffer(MAX_STRING_BUFFER_SIZE);
	}

	/**
	 * Generate the XML used in the http post, based on which command and the
	 * command specific parameters that are being sent.
	 * 
	 * @param eventId
	 *            index of the command (event) to send
	 * @param params
	 *            the parameters being sent, varies by the type of command
	 * @return the xml
	 */

	public static String getPostData(int eventId, String[] params) {
		// Construct the data to post
		StringBuffer urlBuffer = new StringBuffer("strInputXML=");

		// The result is a form body whose single field, strInputXML, carries the whole MSVApp
		// document.
		urlBuffer.append("<MSVApp>");
		urlBuffer.append("<Event>" + event[eventId] + "</Event>");
		urlBuffer.append("<tokenID>" + tokenId + "</tokenID>");
		urlBuffer.append("<User>");
		urlBuffer.append("<strUserID></strUserID>");
		urlBuffer.append("<strDomain>" + domain + "</strDomain>");
		urlBuffer.append("</User>");
		urlBuffer.append("<TransactionInfo>");
		// A fresh transaction ID is made on every call, so two posts built from the same params
		// still differ.
		urlBuffer.append("<strTransactionID>"
				+ CommonUtils.getTransIDInUUIDFormat() + "</strTransactionID>");
		urlBuffer.append("<strAccessPoint>" + accespoint
				+ "</strAccessPoint>");
		urlBuffer.append("</TransactionInfo>");

		// Layout of params: [0] category ID, [1] page index, [2] media format filter, [3] sort
		// order, [4] sort column, [5] MPAA filter, and an optional [6] content type. With fewer
		// than six entries, only the header and transaction info are sent.
		if (params != null && params.length >= 6) {
			urlBuffer.append("<pageDetails>");
			urlBuffer.append("<PageIndex>" + params[1] + "</PageIndex>");
			urlBuffer.append("<PageCount>" + MaxPageCount + "</PageCount>");
			urlBuffer.append("<sortOrderType>" + params[3] + "</sortOrderType>");
			urlBuffer.append("<sortColumn>" + params[4] + "</sortColumn>");
			urlBuffer.append("</pageDetails>");
			urlBuffer.append("<categoryID>" + params[0] + "</categoryID>");
			urlBuffer.append("<MediaFilterTypes>");
			urlBuffer.append("<mediaFormatFilter>" + params[2]
					+ "</mediaFormatFilter>");
			urlBuffer.append("<ratingType>" + "AverageRating" + "</ratingType>");
			urlBuffer.append("<ratingValue></ratingValue>");
			urlBuffer.append("<filterRatingMPAA>" + params[5]
					+ "</filterRatingMPAA>");
			urlBuffer.append("</MediaFilterTypes>");
			// ContentType is added only when a seventh entry exists and is not empty.
			if (params.length > 6 && !"".equals(params[6])) {
				urlBuffer.append("<ContentType>" + params[6] + "</ContentType>");
			}
		}

		urlBuffer.append("</MSVApp>");

		return urlBuffer.toString();
	}

	/**
	 * Send the http post command to the server
	 * 
	 * @param url
	 *            The URL to get the data from.
	 * @param data
	 *            The data to post.
	 * @param unzip
	 *            whether or not to request a gzip-compressed response.
	 * @return the response stream, or null on failure
	 */
	public static InputStream sendHttpPostRequest(String url, String data,
			boolean unzip, int taskID) {
		// The error code is only logged. Callers get null for every failure, so they cannot tell a
		// timeout from an unknown host.
		int errorCode = SUCCESS;

		InputStream stream = null;
		new StringBuilder(String.valueOf(url)).append(data).toString();
		try {
			HttpResponse response = HTTPPost(url, data, unzip);
			stream = getInputStreamFromResponse(response);
			Log.v(LOGTAG, "  finished http post call");
		} catch (UnknownHostException e) {
			errorCode = ERROR_UNKNOWN_HOST;
			Log.v(LOGTAG, "  errorCode:" + errorCode);
		} catch (SocketTimeoutException e) {
			errorCode = ERROR_TIMEOUT;
			Log.v(LOGTAG, "  errorCode:" + errorCode);
		} catch (Exception e) {
			errorCode = ERROR_GENERAL;
			Log.v(LOGTAG, "  errorCode:" + errorCode);
		}

		return stream;
	}

	/**
	 * Actually perform the http post to the server.
	 * 
	 * @param url
	 * @param data
	 * @param requestZipped
	 * @return the http response from the server
	 * @throws Exception
	 */
	public static HttpResponse HTTPPost(String url, String data,
			boolean requestZipped) throws Exception {

		// A new client is built for each call, so no connection or setting carries over between
		// posts.
		int myTimeout = CONNECTION_TIMEOUT;
		HttpParams myHttpParams = new BasicHttpParams();
		// Set timeout period
		HttpConnectionParams.setConnectionTimeout(myHttpParams, myTimeout);

		myTimeout = SOCKET_TIMEOUT;

		HttpConnectionParams.setSoTimeout(myHttpParams, myTimeout);

		DefaultHttpClient httpClient = new DefaultHttpClient(myHttpParams);

		HttpResponse response = null;

		try {
			HttpPost httppost = new HttpPost(url);

			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded");

			// This only asks for gzip; getInputStreamFromResponse unzips based on the response's
			// Content-Encoding, whatever was requested.
			if (requestZipped) {
				httppost.addHeader("Accept-Encoding", "gzip");
			}

			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");

			// The body is sent as UTF-8.
			StringEntity inputEntity = new StringEntity(data, "UTF-8");
			httppost.setEntity(inputEntity);
			// Execute HTTP Post Request
			response = httpClient.execute(httppost);
		}
		catch (UnknownHostException e) {
			Log.e(LOGTAG, "  HTTPPost Exception: Unknown host");
			// does NOT call close() on httpclient!
			throw e;
		}

		catch (SocketTimeoutException e) {
			Log.e(LOGTAG, "  HTTPPost Exception: Timeout Exception");
			// does NOT call close() on httpclient!
			throw e;
		}

		catch (Exception e) {
			Log.e(LOGTAG, "  HTTPPost Exception: Exception", e);
			// does NOT call close() on httpclient!
			throw e;
		}

		// Any status of 500 or above becomes an exception with the service-unavailable message.
		// 4xx responses are returned normally, with their body.
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode >= 500) {
			try {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			throw (new Exception(ERROR_MESSAGE_SERVICE_UNAVAILABLE));
		}
		return response;
	}

	/**
	 * Get an input stream from the http response
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	private static InputStream getInputStreamFromResponse(HttpResponse response)
			throws Exception {

		// A null response yields a null stream, not an exception.
		if (response == null)
			return null;
		InputStream stream = null;

		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		// The header check ignores case, so "GZIP" is also unzipped.
		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {

			stream = new GZIPInputStream(response.getEntity().getContent());

			if (stream == null) { // couldn't make stream from response, return
									// null
				Log.v(LOGTAG, "MSV_SERVER_RESPONSE is a null stream");
			}
		} else {
			stream = response.getEntity().getContent();

			if (stream == null) { // couldn't make stream from response, return
									// null
				Log.v(LOGTAG, "MSV_SERVER_RESPONSE is a null stream");
			}
		}
		return stream;
	}

	/**
	 * Start of element, initialize the buffer
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Each contentDetails or WatchListDetails element starts a new item. Fields from later
		// tags go to this item until the next one starts.
		if (localName.equals("contentDetails")
				|| localName.equals("WatchListDetails")) {
			m_adItem = new MovieAdItem();
			m_adItem.view = new ImageView(context);

			// Defaults set before any child tag: blackout inactive and an empty media item ID.
			// They stay in place if the response omits those tags.
			m_adItem.setBlackOutActive(false);
			m_adItem.setContentMediaItemID("");
			if (ads != null) {
				ads.add(m_adItem);
			}
		}
		// Cleared at every element start, so endElement sees only the text read since the last
		// opening tag, which for a leaf element is its own text.
		m_elementData.setLength(0);
	}

	/**
	 * Got data, which is a tag for field. Append the field to the buffer.
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one element's text in several chunks, hence append rather than replace.
		m_elementData.append(ch, start, length);
	}

	/**
	 * End of tag, map the tag's text onto the current ad item depending on
	 * which tag was found in the input.
	 */

	@Override
	public void endElement(String uri, String localName, String qName) {

		// Empty elements are skipped, so their fields keep whatever value they already had.
		if (m_elementData == null || m_elementData.length() == 0)
			return;

		if (localName.equals("contentTitle")) {
			m_adItem.setTitle(m_elementData.toString());
		} else if (localName.equals("contentItemID")) {
			m_adItem.setContentItemId(m_elementData.toString());
		} else if (localName.equals("purchaseSDProductID")) {
			m_adItem.setPurchaseSDProductId(m_elementData.toString());
		} else if (localName.equals("contentDescription")) {
			m_adItem.setDescription(m_elementData.toString());
		} else if (localName.equals("genres")) {
			m_adItem.setGenres(m_elementData.toString());
		} else if (localName.equals("userRating")) {
			// A rating outside 0 to 5 is ignored. Non-numeric text throws NumberFormatException,
			// which ends the whole parse.
			float rating = Float.parseFloat(m_elementData.toString());
			if (rating >= 0.0F
					&& rating <= 5.0F) {
				m_adItem.setRating(rating);
			}

		} else if (localName.equals("contentThumbnailUrl")) {
			String imgUrl = m_elementData.toString();
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = "http://" + imgUrl;
			}
			m_adItem.setProductThumbnailUrl(imgUrl);
		} else if (localName.equals("contentSmallImgUrl")) {
			String imgUrl = m_elementData.toString();
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = "http://" + imgUrl;
			}
			m_adItem.setProductSmallImgUrl(imgUrl);
			// baseUrl is the image the widget loads. If both small and large image tags appear,
			// the later one in the document wins.
			m_adItem.baseUrl = imgUrl;
		} else if (localName.equals("contentLargeImgUrl")) {
			String imgUrl = m_elementData.toString();
			if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
				imgUrl = "http://" + imgUrl;
			}
			m_adItem.setProductLargeImgUrl(imgUrl);
			m_adItem.baseUrl = imgUrl;
		} else if (localName.equals("ratingMPAA")) {
			m_adItem.setMpaaType(m_elementData.toString());
		}

		else if (localName.equals("runtimeMinutes")) {
			// Stored as a minute count, e.g. "1:45" becomes "105".
			m_adItem.setLength(getDurationInMins(m_elementData.toString()));

		}

		else if (localName.equals("contentPreviewUrl")) {
			m_adItem.setContentPreviewUrl(m_elementData.toString());
		} else if (localName.equals("releaseDate")) {
			m_adItem.setYear(m_elementData.toString());
		} else if (localName.equals("purchaseSDPrice")) {
			m_adItem.setPurchaseSDPrice(m_elementData.toString());
		} else if (localName.equals("purchaseHDPrice")) {
			m_adItem.setPurchaseHDPrice(m_elementData.toString());
		} else if (localName.equals("purchaseHDProductID")) {
			m_adItem.setPurchaseHDProductId(m_elementData.toString());
		} else if (localName.equals("actors")) {
			m_adItem.setCast(m_elementData.toString());
		} else if (localName.equals("directors")) {
			m_adItem.setDirector(m_elementData.toString());
		} else if (localName.equals("rentalSDProductID")) {
			m_adItem.setRentSDProductID(m_elementData.toString());
		} else if (localName.equals("rentalSDPrice")) {
			m_adItem.setRentSDPrice(m_elementData.toString());
		} else if (localName.equals("rentalHDProductID")) {
			m_adItem.setRentHDProductID(m_elementData.toString());
		} else if (localName.equals("rentalHDPrice")) {
			m_adItem.setRentHDPrice(m_elementData.toString());
		} else if (localName.equals("dtmCreateDate")) {
			m_adItem.setDtmCreateDate(m_elementData.toString());
		} else if (localName.equals("rentalViewingWindow")) {
			// Must be an integer, otherwise NumberFormatException ends the parse.
			m_adItem.setRentalViewingWindow(Integer.parseInt(m_elementData
					.toString()));
		} else if (localName.equals("strBOStartDate")) {
			m_adItem.setBlackOutStartDate(m_elementData.toString());
		} else if (localName.equals("strBOEndDate")) {
			m_adItem.setBlackOutEndDate(m_elementData.toString());
		} else if (localName.equals("strBOReason")) {
			m_adItem.setBlackOutReason(m_elementData.toString());
		} else if (localName.equals("strBOIndicator")) {
			// Only "Y", in either case, means true; any other non-empty text means false.
			if (m_elementData.toString().equalsIgnoreCase("Y")) {
				m_adItem.setBlackOutIndicatorStatus(true);
			} else {
				m_adItem.setBlackOutIndicatorStatus(false);
			}
		} else if (localName.equals("strIsBOActive")) {
			if (m_elementData.toString().equalsIgnoreCase("Y")) {
				m_adItem.setBlackOutActive(true);
			} else {
				m_adItem.setBlackOutActive(false);
			}
		} else if (localName.equals("strContentType")) {
			m_adItem.setContentType(m_elementData.toString());
		}		
	}

	/**
	 * We've read downloaded the list of featured ads, so parse them
	 * 
	 * @param stream
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */

	public static ArrayList<MovieAdItem> parseStream(Context _context,
			InputStream stream) throws IOException, SAXException,
			ParserConfigurationException {

		// A new handler is made per call, so items from separate parses never mix.
		FeaturedAdLib parser = new FeaturedAdLib(_context);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();

		// Do not resolve external entities from server responses
		try {
			// External entities are turned off so a response cannot pull in outside files or URLs.
			// A parser that lacks these features keeps its defaults and parsing continues.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// parser does not support these features
		}

		// Set SAX event handler
		xr.setContentHandler(parser);

		xr.parse(new InputSource(stream));

		// Items come back in document order. The list is empty if no contentDetails or
		// WatchListDetails element was seen.
		return parser.ads;
	}

	/**
	 * Turns "H:MM" or "H:MM:SS" into whole minutes as a string, ignoring seconds. For example,
	 * "2:05:30" gives "125". Null, empty or colon-free input gives "". Non-numeric parts throw
	 * NumberFormatException.
	 */
	public static String getDurationInMins(String runtime) {
		String strDurationMins = "";

		if (runtime != null && runtime.length() > 0) {
			String[] arrayhrMinSec = null;
			int durationMins = 0;
			arrayhrMinSec = runtime.substring(0).split(":");
			if (arrayhrMinSec.length > 1) {
				durationMins = Integer.parseInt(arrayhrMinSec[0]) * 60
						+ Integer.parseInt(arrayhrMinSec[1]);
				strDurationMins = String.valueOf(durationMins);
			}
		}
		return strDurationMins;
	}
}
