/*
 * Builds the XML form body for catalog requests, sends it with an HTTP POST and parses the XML
 * reply into MovieAdItem objects. getPostData assembles the strInputXML payload from static
 * identity values and a request array of at least seven slots. sendHttpPostRequest runs HTTPPost
 * and unwraps the body, gzip-decoding it when the response says so, and returns null rather than
 * throwing when something fails. parseStream uses a fresh instance as the SAX content handler.
 * startElement opens a new item on each contentDetails or WatchListDetails element, characters
 * gathers text, and endElement copies that text into the current item by tag name.
 */
package com.pelvatix.ams.tesla.ads;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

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

public class FeaturedAdLib extends DefaultHandler {

	public static final String ERROR_MESSAGE_SERVICE_UNAVAILABLE = "Requested Service is Unavailable...";
	public static final String LOGTAG = "MSV";
	/**
	 * Codes 100, 200 and 300 only appear in the log written by sendHttpPostRequest; its callers
	 * get null, not a code.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR_GENERAL = 100;
	public static final int ERROR_TIMEOUT = 200;
	public static final int ERROR_UNKNOWN_HOST = 300;
	public static final int ERROR_CODE_SERVICE_UNAVAILABLE = 503;

	public static final int	GETCONTENTLISTBYCATEGORYID = 0;
	
	
	/**
	 * Sent as PageCount in every request that has a page-details block.
	 */
	public static final int MaxPageCount = 40;


	/**
	 * Both limits are one minute: the first for opening the connection, the second for waiting on
	 * data.
	 */
	public static final int CONNECTION_TIMEOUT = 60000; //milliseconds
	public static final int SOCKET_TIMEOUT = 60000; 

	private Context context = null;
	/**
	 * Filled by startElement and returned by parseStream.
	 */
	private ArrayList<MovieAdItem> ads = new ArrayList<MovieAdItem>();
	/**
	 * The item currently being filled. Every field tag is written into it, so the reply must open
	 * an item element before any field tag.
	 */
	private MovieAdItem m_adItem;
	private String cookie;
	private String url = "";
	private boolean useProxy;
	/**
	 * Static and shared, so a change here affects every later getPostData call.
	 */
	public static String tokenId = "1001";
	public static String domain = "DNET";
	public static String transId = "trans_12";
	public static String accespoint = "BB001";
	
	/**
	 * Parallel arrays: event[i] selects the ID tag requestParam[i]. For example,
	 * GETRECOMMENDATIONBYCONTENTID wraps slot 1 as contentItemID.
	 */
	private static String[] event = {"GETALLCONTENTLISTBYCATEGORYID","GETRECOMMENDATIONBYCONTENTID"};	
	private static String[] requestParam = {"categoryID", "contentItemID"};	


	/**
	 * Cleared at every start tag, so it holds only the text since the most recent start tag.
	 */
	protected StringBuffer m_elementData;
	/**
	 * Initial capacity only; the buffer grows for longer text.
	 */
	private static final int MAX_STRING_BUFFER_SIZE = 128;

	/**
	 * FeaturedAdLib
	 * @param _context
	 * @purpose constructor
	 */
	public FeaturedAdLib(Context _context) {
		super();
		context = _context;
		m_elementData = new StringBuffer (MAX_STRING_BUFFER_SIZE);
	}

	/**
	 * method : getPostData
	 * parameters : String array
	 * description: attach the request parameters to the post xml tag
	 */
	public static String getPostData(String[] requestArray) {
		// The body is the form field name strInputXML= followed by the XML document. Values are
		// concatenated as given, with no escaping.
		StringBuffer urlBuffer = new StringBuffer("strInputXML="); 
		urlBuffer.append("<MSVApp>");
		// Slot 0 is read before the length check below, so the array must be non-null and
		// non-empty.
		urlBuffer.append("<Event>" +requestArray[0]+ "</Event>");
		urlBuffer.append("<tokenID>"+tokenId+"</tokenID>");
		urlBuffer.append("<User>");
		urlBuffer.append("<strUserID></strUserID>");
		urlBuffer.append("<strDomain>"+domain+"</strDomain>");
		urlBuffer.append("</User>");
		urlBuffer.append("<TransactionInfo>");
		urlBuffer.append("<strTransactionID>"+transId+"</strTransactionID>");
		urlBuffer.append("<strAccessPoint>"+accespoint+"</strAccessPoint>");
		urlBuffer.append("</TransactionInfo>");

		// With fewer than seven slots, only the event, token, user and transaction parts are sent.
		if (requestArray != null && requestArray.length >= 7) 
		{ 
			urlBuffer.append("<pageDetails>");
			urlBuffer.append("<PageIndex>"+requestArray[2]+"</PageIndex>");
			urlBuffer.append("<PageCount>"+MaxPageCount+"</PageCount>");
			urlBuffer.append("<sortOrderType>"+requestArray[4]+"</sortOrderType>");
			urlBuffer.append("<sortColumn>"+requestArray[5]+"</sortColumn>");
			urlBuffer.append("</pageDetails>");
			// An event matching neither entry adds no ID element.
			if(requestArray[0].equals(event[0]))
			{
				urlBuffer.append("<"+requestParam[0]+">"+requestArray[1]+"</"+requestParam[0]+">");
			}
			else if(requestArray[0].equals(event[1]))
			{
				urlBuffer.append("<"+requestParam[1]+">"+requestArray[1]+"</"+requestParam[1]+">");
			}
			
			// The rating type is always AverageRating and ratingValue is always empty. Slot 3 is
			// the media filter and slot 6 the MPAA filter.
			urlBuffer.append("<MediaFilterTypes><mediaFormatFilter>"+requestArray[3]+"</mediaFormatFilter><ratingType>AverageRating</ratingType><ratingValue></ratingValue><filterRatingMPAA>"+requestArray[6]+"</filterRatingMPAA></MediaFilterTypes>");

			// An optional eighth slot adds ContentType when it is non-empty. AdTask passes exactly
			// seven slots, so its requests never include it.
			if(requestArray.length > 7 && !"".equals(requestArray[7]))
			{
				urlBuffer.append("<ContentType>"+requestArray[7]+"</ContentType>");
			}
		}
		urlBuffer.append("</MSVApp>");
		
		return urlBuffer.toString();
	}//end of method
	
	/**
	 * method : sendHttpPostRequest
	 * parameters : String url,String dataToSend, boolean requestZipped,int taskID
	 * description:parameter dataToSend is any string of parameters, json or xml data        
	 * threading is not done here
	 */
	public static InputStream sendHttpPostRequest(String url,
			String dataToSend, boolean requestZipped,int taskID) {
		String queryString = url+dataToSend;

		InputStream inputStream = null;
		HttpResponse response = null;


		// Every exception becomes a log line here, so a caller can only see failure as a null
		// stream.
		try {
			response = HTTPPost(url,dataToSend,requestZipped);
			inputStream = getInputStreamFromResponse(response);

			Log.v(LOGTAG,"  finished http post call");


		} catch (UnknownHostException e) {
			Log.v(LOGTAG,"  errorCode:" + ERROR_UNKNOWN_HOST);
		}  catch(SocketTimeoutException e){ 
			Log.v(LOGTAG,"  errorCode:" + ERROR_TIMEOUT);
		}catch (Exception e) {
			Log.v(LOGTAG,"  errorCode:" + ERROR_GENERAL);
		}
		return inputStream;
	}

	/**
	 *  Executes a HttpPost request and returns an HttpResponse.
	 * 
	 * @param url  String - The URL to submit the POST request to
	 * @param entity  String - The entity to be sent.
	 * @param gzipCompression - boolean - indicates whether the Accept-Encoding header will be added to the request
	 * @return a valid HttpResponse object. 
	 * @throws Exception
	 */
	public static HttpResponse HTTPPost(String url, String entity, boolean gzipCompression) throws Exception
	{
		// A new client with its own timeouts is built on each call; no connection is reused
		// between requests.
		String urlStr = url;
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse response;
		try 
		{
			HttpPost httppost = new HttpPost(urlStr);	
			// The setHeader below replaces this header, so the request carries a single
			// Content-Type.
			httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");

			// This only asks for gzip. Whether to decode is decided later from the response's
			// Content-Encoding header.
			if(gzipCompression)
			{
				httppost.addHeader("Accept-Encoding", "gzip");
			}

			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

			// The body is encoded as UTF-8.
			StringEntity e = new StringEntity(entity,"UTF-8");

			httppost.setEntity(e);

			response = httpClient.execute(httppost);


		} catch (UnknownHostException e) {
			// Each catch logs and rethrows the same exception, so sendHttpPostRequest can still
			// log a distinct code per type.
			Log.e(LOGTAG,"  HTTPPost Exception: Unknown host");
			throw e;

		} catch(SocketTimeoutException e)
		{

			Log.e(LOGTAG,"  HTTPPost Exception: Timeout Exception");

			throw e;
		}

		catch (Exception e) {
			Log.e(LOGTAG,"  HTTPPost Exception: Exception", e);
			throw e;
		}

		// For 5xx replies, such as 503, the body is consumed and the connection manager shut down
		// before throwing, which releases the connection. 4xx replies pass through and their body
		// is returned.
		if (response.getStatusLine().getStatusCode() >= 500)
		{
			if (response.getEntity() != null)
			{
				response.getEntity().consumeContent();
			}
			httpClient.getConnectionManager().shutdown();
			throw new Exception(ERROR_MESSAGE_SERVICE_UNAVAILABLE);
		}

		return response;
	}

	/**
	 * GetInputStreamFromResponse
	 * 
	 * @param response
	 *            The HttpResponse object
	 * @return an InputStream with the response data.
	 * @throws Exception
	 */
	private static InputStream getInputStreamFromResponse(HttpResponse response)
	throws Exception 
	{
		InputStream inputStream;


		// A null response gives a null stream, not an exception.
		if (response == null)
		{
			inputStream = null;
		}
		else
		{
			// Check if content is zipped 
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			// The comparison ignores case, so "GZIP" also matches. Any other encoding is returned
			// as raw bytes.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))			
			{
				inputStream = new GZIPInputStream(response.getEntity().getContent());


				if(inputStream == null) {
					Log.v(LOGTAG,"MSV_SERVER_RESPONSE is a null stream");
				}
			}
			else 
			{
				// Not zipped
				inputStream = response.getEntity().getContent();

				if(inputStream == null) {
					Log.v(LOGTAG,"MSV_SERVER_RESPONSE is a null stream");
				}
			}			
		}
		return inputStream;
	}

	/**
	 * Matches on localName, which is filled because parseStream makes the parser namespace-aware.
	 * Each new item gets its own ImageView built from the stored Context, blackout inactive and an
	 * empty media item ID, and is added to the list at once, before any of its fields are read.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("contentDetails") || localName.equals("WatchListDetails")) 
		{
			m_adItem = new MovieAdItem();
			m_adItem.view = new ImageView(context);
			//default value for blackout indicator status
			m_adItem.setBlackOutActive(false);
			m_adItem.setContentMediaItemID("");
			if(ads != null)
			{
				ads.add(m_adItem);
			}

		}
		// For leaf elements this reset makes the buffer hold exactly their text by the time the
		// end tag arrives.
		m_elementData.setLength(0);
	}

	/**
	 * SAX may split one element's text over several calls, so the pieces are appended.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		m_elementData.append(ch, start, length);
	}
	/**
	 * Empty elements are skipped, so the item keeps its default or any earlier value for that
	 * field.
	 */
	@Override
		public void endElement(String uri, String localName, String qName) {
			if ((m_elementData != null) && (m_elementData.length() != 0)) {

				if (localName.equals("contentTitle"))
				{
					m_adItem.setTitle (m_elementData.toString());
				}
				
				else if (localName.equals("contentItemID"))
				{
					m_adItem.setContentItemId(m_elementData.toString());
				}
				else if (localName.equals("purchaseSDProductID"))
				{
					m_adItem.setPurchaseSDProductId(m_elementData.toString());
				}
				else if (localName.equals("contentDescription"))
				{
					m_adItem.setDescription(m_elementData.toString());
				} 
				else if (localName.equals("genres"))
				{
					m_adItem.setGenres(m_elementData.toString());
				} 
				else if (localName.equals("userRating"))
				{
					// Non-numeric text throws NumberFormatException out of parseStream, and the
					// whole list is lost. Numbers outside 0 to 5 are ignored: "4.5" is stored, "7"
					// is not.
					float userRating = Float.parseFloat(m_elementData.toString());
					if(userRating >= 0.0f && userRating <= 5.0f)
					{
						m_adItem.setRating(userRating);
					}
				} 
				else if (localName.equals("contentThumbnailUrl"))
				{
					String prdtThumnailUrl = m_elementData.toString();
					if(!prdtThumnailUrl.startsWith("http://") && !prdtThumnailUrl.startsWith("https://"))
					{
						prdtThumnailUrl = "http://"+prdtThumnailUrl;
					}
					m_adItem.setProductThumbnailUrl(prdtThumnailUrl);
				} 
				else if (localName.equals("contentSmallImgUrl"))
				{
					String prdtSmallUrl = m_elementData.toString();
					if(!prdtSmallUrl.startsWith("http://") && !prdtSmallUrl.startsWith("https://"))
					{
						prdtSmallUrl = "http://"+prdtSmallUrl;
					}
					m_adItem.setProductSmallImgUrl(prdtSmallUrl);
				} 
				else if (localName.equals("contentLargeImgUrl"))
				{
					String prdtSmallUrl = m_elementData.toString();
					if(!prdtSmallUrl.startsWith("http://") && !prdtSmallUrl.startsWith("https://"))
					{
						prdtSmallUrl = "http://"+prdtSmallUrl;
					}
					m_adItem.setProductLargeImgUrl(prdtSmallUrl);
				} 
				else if (localName.equals("ratingMPAA"))
				{
					m_adItem.setMpaaType(m_elementData.toString());
				}
				else if(localName.equals("runtimeMinutes"))
				{
					// The value is read as hours:minutes, so "1:45" is stored as "105".
					m_adItem.setLength(FeaturedAdLib.getDurationInMins(m_elementData.toString()));	
				}
				else if (localName.equals("contentRIMPreviewUrl"))
				{
					m_adItem.setContentPreviewUrl(m_elementData.toString());
				}
				else if (localName.equals("contentFlashPreviewUrl"))
				{
					m_adItem.setContentPreviewHDUrl(m_elementData.toString());
				}
				else if (localName.equals("releaseDate"))
				{
					m_adItem.setYear(m_elementData.toString());
				}
				else if (localName.equals("purchaseSDPrice"))
				{
					m_adItem.setPurchaseSDPrice(m_elementData.toString());
				}
				else if (localName.equals("purchaseHDPrice"))
				{
					m_adItem.setPurchaseHDPrice(m_elementData.toString());
				}
				else if (localName.equals("purchaseHDProductID"))
				{
					m_adItem.setPurchaseHDProductId(m_elementData.toString());
				}				
				else if (localName.equals("actors"))
				{
					m_adItem.setCast(m_elementData.toString());
				}
				else if (localName.equals("directors"))
				{
					m_adItem.setDirector(m_elementData.toString());
				}
				else if (localName.equals("rentalSDProductID"))
				{
					m_adItem.setRentSDProductID(m_elementData.toString());
				}
				else if (localName.equals("rentalSDPrice"))
				{
					m_adItem.setRentSDPrice(m_elementData.toString());
				}
				else if (localName.equals("rentalHDProductID"))
				{
					m_adItem.setRentHDProductID(m_elementData.toString());
				}
				else if (localName.equals("rentalHDPrice"))
				{
					m_adItem.setRentHDPrice(m_elementData.toString());
				}
				else if (localName.equals("dtmCreateDate"))
				{
					m_adItem.setDtmCreateDate(m_elementData.toString());
				}
				else if (localName.equals("rentalViewingWindow"))
				{
					// Text that is not a whole number throws and ends the parse.
					m_adItem.setRentalViewingWindow(Integer.parseInt(m_elementData.toString()));
				}
				//blackout related flags
				else if (localName.equals("strBOStartDate"))
				{
					m_adItem.setBlackOutStartDate(m_elementData.toString());
				}
				else if (localName.equals("strBOEndDate"))
				{
					m_adItem.setBlackOutEndDate(m_elementData.toString());
				}
				else if (localName.equals("strBOReason"))
				{
					m_adItem.setBlackOutReason(m_elementData.toString());
				}
				else if (localName.equals("strBOIndicator"))
				{
					// Only "Y" in either case counts as true; any other non-empty text sets false.
					if(m_elementData.toString().equalsIgnoreCase("Y"))
					{
						m_adItem.setBlackOutIndicatorStatus(true);
					}
					else
					{
						m_adItem.setBlackOutIndicatorStatus(false);
					}
				}
				else if (localName.equals("strIsBOActive"))
				{
					if(m_elementData.toString().equalsIgnoreCase("Y"))
					{
						m_adItem.setBlackOutActive(true);
					}
					else
					{
						m_adItem.setBlackOutActive(false);
					}
				}
				//end of blackout flags
				else if (localName.equals("strContentType"))
				{
					m_adItem.setContentType(m_elementData.toString());
				}

			}
		}


		/**
		 * A fresh handler per call keeps the item list and current item separate between parses.
		 * Namespace awareness is needed so that localName is filled.
		 */
		public static ArrayList<MovieAdItem> parseStream(Context _context, InputStream inputStream)
		throws IOException, SAXException, ParserConfigurationException {
			FeaturedAdLib adLibParser = new FeaturedAdLib(_context);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the server response
			try {
				// A reader that does not recognise a feature throws SAXException. That is ignored,
				// so parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xr.setContentHandler(adLibParser);

			xr.parse(new InputSource(inputStream));

			// The list may be empty if no item elements appeared.
			return adLibParser.ads;
		}

		/**
		 * method : getDurationInMins
		 * parameters : duration as "hours:minutes"
		 * description: convert the duration to total minutes for movie length
		 */
		public static String getDurationInMins(String strDurationSeconds) {
			// Hours times 60 plus minutes: "2:05" gives "125", and "1:30:00" gives "90" because
			// extra parts are ignored. A value without a colon, such as "95", or a null or empty
			// value gives "". Non-numeric parts throw NumberFormatException.
			if(strDurationSeconds != null && strDurationSeconds.length() > 0)
			{
				String [] arrayhrMinSec = strDurationSeconds.substring(0).split(":");
				if(arrayhrMinSec.length > 1)
				{
					return String.valueOf(((Integer.parseInt(arrayhrMinSec[0]))*60 + Integer.parseInt(arrayhrMinSec[1])));
				}
			}
			return "";
		} 
		

	}
