/*
 * Builds the request text for a remote catalog and account service. Each request is an XML
 * envelope placed after the prefix "strInputXML=". getUrl puts a base URL from the application
 * environment in front of the envelope, and getPostData returns the envelope alone. Both builders
 * check the integer event id, look up the event name in a static table, and write the user,
 * domain, fresh transaction id and access point. They then append event-specific elements read by
 * position from a String array. The public static fields are shared mutable state, and both
 * builders overwrite userId from the current profile before building.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;

public class UrlComposer
{
	/**
	 * Event ids double as indices into the event name table. They run without gaps from 0 to 29,
	 * so a new id also needs a table entry and, if it is the largest, a new EVENT_ID_LAST.
	 */
	public static final int GETCATEGORYBYID                 =  0;
	public static final int GETCONTENTLISTBYCATEGORYID      =  1;
	public static final int GETWATCHLIST                    =  2;
	public static final int ADDTOWATCHLIST                  =  3;
	public static final int REMOVEFROMWATCHLIST             =  4;
	public static final int VZSEARCH                        =  5;
	public static final int GETPURCHASEDTITLES	            =  6;
    public static final int PURCHASE			            =  7;
    public static final int GETPRODUCTDOWNLOADURL           =  8;
    public static final int GETMEDIADOWNLOADURL             =  9;
    public static final int GETMEDIACATALOGINFOBYMEDIAIDS   = 10;
    public static final int GETALLDEVICES                   = 11;
    public static final int ADDDEVICE                       = 12;
    public static final int DELETEDEVICE                    = 13;
    public static final int UPDATEDEVICE                    = 14;
    public static final int GETCONTENTPREVIEWURL            = 15;
    public static final int GETROOTCATEGORIES               = 16;
    public static final int GETUSERRATINGS                  = 17;
    public static final int SETUSERRATINGS                  = 18;
    public static final int GETTERMSOFSERVICE               = 19;
    public static final int SETTERMSOFSERVICE               = 20;
    public static final int GETJUSTFORYOU                   = 21;
    public static final int GETMSVPROFILE                   = 22;
    public static final int GETTVSHOWSFORCATEGORYID			= 23;
    public static final int GETTVSERIEDETAILSBYSERIESID		= 24;
    public static final int GETDOWNLOADURLBYALTCODE         = 25;
    public static final int GETALLCONTENTDETAILSBYCONTENTID = 26;
    public static final int GETUSERCATALOGLICENSEDETAILS	= 27;
    public static final int SETNPTVALUE						= 28;
    public static final int GETNPTVALUE						= 29;

    /**
     * Both builders use these bounds to reject ids before touching application data. For example,
     * -1 or 30 gives an empty string.
     */
    public static final int EVENT_ID_FIRST = GETCATEGORYBYID;
    public static final int EVENT_ID_LAST = GETNPTVALUE;
    /**
     * Maps an event id to the name written into the Event element. Several names differ from the
     * constant names, so the table, not the constant, decides what the server sees.
     */
    private static String[] event;
    static
    {
        // Sized EVENT_ID_LAST + 1, which gives 30 slots. A larger id added without resizing would
        // throw ArrayIndexOutOfBoundsException here at class load.
        event = new String[EVENT_ID_LAST + 1];
        event[GETCATEGORYBYID]                 = "GETCATEGORYBYID";
        event[GETCONTENTLISTBYCATEGORYID]      = "GETALLCONTENTLISTBYCATEGORYID";
        event[GETWATCHLIST]                    = "GETWATCHLIST";
        event[ADDTOWATCHLIST]                  = "ADDTOWATCHLIST";
        event[REMOVEFROMWATCHLIST]             = "REMOVEFROMWATCHLIST";
        event[VZSEARCH]                        = "VZSEARCH";
        event[GETPURCHASEDTITLES]              = "GETPURCHASEDTITLES";
        event[PURCHASE]                        = "PURCHASE";
        event[GETPRODUCTDOWNLOADURL]           = "GETPRODUCTDOWNLOADURL";
        event[GETMEDIADOWNLOADURL]             = "GETMEDIADOWNLOADURL";
        event[GETMEDIACATALOGINFOBYMEDIAIDS]   = "GETMEDIACATALOGINFOBYMEDIAIDS";
        event[GETALLDEVICES]                   = "GETALLDEVICES";
        event[ADDDEVICE]                       = "ADDDEVICE";
        // DELETEDEVICE requests go out under the event name DEACTIVEDEVICE.
        event[DELETEDEVICE]                    = "DEACTIVEDEVICE";
        event[UPDATEDEVICE]                    = "UPDATEDEVICE";
        event[GETCONTENTPREVIEWURL]            = "GETCONTENTPREVIEWURL";
        // GETROOTCATEGORIES is sent as GETCATEGORIES.
        event[GETROOTCATEGORIES]               = "GETCATEGORIES";
        event[GETUSERRATINGS]                   = "GETUSERRATINGS";
        event[SETUSERRATINGS]                   = "SETUSERRATINGS";
        event[GETTERMSOFSERVICE]               = "GETUSERTOS";
        event[SETTERMSOFSERVICE]               = "SETUSERTOS";        
        event[GETJUSTFORYOU]                   = "GETJFY";
        event[GETMSVPROFILE]                   = "GETMSVPROFILE";
        event[GETTVSHOWSFORCATEGORYID]         = "GETTVSHOWSFORCATEGORYID";
        event[GETTVSERIEDETAILSBYSERIESID]     = "GETTVSERIEDETAILSBYSERIESID";
        event[GETDOWNLOADURLBYALTCODE]         = "GETDOWNLOADURLBYALTCODE";
        event[GETALLCONTENTDETAILSBYCONTENTID] = "GETALLCONTENTDETAILSBYCONTENTID";
        event[GETUSERCATALOGLICENSEDETAILS]	   = "GETUSERCATALOGLICENSEDETAILS";
        event[SETNPTVALUE] 					   = "SETNPTVALUE";
        event[GETNPTVALUE] 					   = "GETNPTVALUE";
    }
    public static String tokenId       = "1001";
    /**
     * Read once when the class loads, so the application data and profile must exist before the
     * class is first used. Both builders overwrite this value before each envelope.
     */
    public static String userId        = FVApplication.GetMsvAppData().getMsvProfile().getUserId();
    /**
     * domain and accespoint go into every envelope. They are public and not final, so assigning
     * them changes all later requests.
     */
    public static String domain        = "DNET";
    public static String accespoint    = "AND001";
    public static String sm_accesspoint = "AND001"; 
	/**
	 * Used only by getUrl for GETPRODUCTDOWNLOADURL. getPostData takes the format from the
	 * parameter array instead.
	 */
	public static String mediaFormat   = "SD";
    /**
     * Page sizes sent as PageCount and used to turn an asset count into a number of pages.
     * getMaxPageCount picks one of them by device type.
     */
    private static final int MaxPageCount    = 20;
    private static final int MaxPageCountTab = 40;
   
    /**
     * Returns 40 on a tablet and 20 otherwise, asking the application each time instead of caching
     * the result.
     */
    public static int getMaxPageCount() {
        if (FVApplication.isTablet()) {
            return MaxPageCountTab;
        } else {
            return MaxPageCount;
        }
    }
    /**
     * Tag for the info-level logs written by getPostData.
     */
    private static final String CLASSTAG = "UrlComposer";

    /**
     * Replaces the five XML special characters so free text cannot break the markup. For example,
     * Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. Null input returns null, which string
     * concatenation writes as "null". Only the search keyword and the device description and
     * location go through this; other parameters are inserted as given.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return null;
        }
        // The capacity is only the starting size. The builder grows when entities make the output
        // longer than the input, for example when one '&' becomes five characters.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * Passes no parameters. Events whose branch tests for a null array therefore get an envelope
     * with no event-specific elements.
     */
    public static String getUrl(int eventId)
    {
         return getUrl(eventId, null);
    }
   
    /**
     * Returns the base URL followed directly by the envelope, or an empty string for an id outside
     * the range or an id with no case below. The result starts from the catalog server URL, and
     * some events switch it to the account manager or authorised catalog URL inside the switch.
     */
    public static String getUrl(int eventId, String[] paramArray)
    {
        String strRecord = "";
        
        // The range check comes before the profile and environment lookups, so a bad id does no
        // work and never indexes past the event table.
        if(eventId < EVENT_ID_FIRST || eventId > EVENT_ID_LAST)
        {
            return strRecord;
        }
        
        // Refreshes the shared userId so the envelope carries the profile that is current at call
        // time, not the one from class load.
        userId = FVApplication.GetMsvAppData().getMsvProfile().getUserId();
        // Catalog server is the default. Cases below replace it before the final concatenation
        // reads it.
        String baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlCatalogSrv();
        
        StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append("strInputXML=");
        urlBuffer.append("<MSVApp>");
        urlBuffer.append("<Event>" + event[eventId] + "</Event>");
        urlBuffer.append("<User>");
        urlBuffer.append("<strUserID>" + userId + "</strUserID>");
        urlBuffer.append("<strDomain>" + domain + "</strDomain>");
        urlBuffer.append("</User>");
        urlBuffer.append("<TransactionInfo>");
        // A new transaction id is made for each envelope, so two calls for the same event and
        // parameters still produce different text.
        urlBuffer.append("<strTransactionID>" + CommonUtils.getTransIDInUUIDFormat() + "</strTransactionID>");
        urlBuffer.append("<strAccessPoint>" + accespoint + "</strAccessPoint>");
        urlBuffer.append("</TransactionInfo>");
        
        switch(eventId)
        {
        // The category id comes from the environment configuration, so any parameter array is
        // ignored for this event.
        case GETCATEGORYBYID:
            urlBuffer.append("<categoryID>" + FVApplication.GetMsvAppData().getEnv().getCategoryBrowse() + "</categoryID>");
            break;
        // Needs at least three elements: [0] category id, [1] page index, [2] media format filter.
        // For example, {"42","3","SD"} gives PageIndex 3, categoryID 42 and mediaFormatFilter SD,
        // with PageCount 20 or 40. A shorter or null array leaves only the common header.
        case GETCONTENTLISTBYCATEGORYID:
            if(paramArray != null)
            {
                if(paramArray.length >= 3)
                {
                    urlBuffer.append("<pageDetails>");
                    urlBuffer.append("<PageIndex>"+ paramArray[1] +"</PageIndex>");
                    urlBuffer.append("<PageCount>"+ UrlComposer.getMaxPageCount() +"</PageCount>");
                    urlBuffer.append("</pageDetails>");
                    urlBuffer.append("<categoryID>"+ paramArray[0] +"</categoryID>");
                    urlBuffer.append("<MediaFilterTypes><mediaFormatFilter>"+ paramArray[2] +"</mediaFormatFilter><ratingType>AverageRating</ratingType><ratingValue></ratingValue></MediaFilterTypes>");
                }
            }          
            break;
        // The watch list request adds no elements here. It only routes to the account manager URL.
        case GETWATCHLIST:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAccountMgrSrv();
           
            break;
        // Element [0] becomes the contentItemID, and the request goes to the account manager URL.
        case ADDTOWATCHLIST:
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<contentItemID>"+ paramArray[0] +"</contentItemID>");
                }
            }
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAccountMgrSrv();
            
            
            break;
        // A single id is wrapped in a contentItemIDs list, unlike the add case, which sends it
        // bare.
        case REMOVEFROMWATCHLIST:
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<contentItemIDs>");
                    urlBuffer.append("<contentItemID>"+ paramArray[0] +"</contentItemID>");
                    urlBuffer.append("</contentItemIDs>");
                }
            }
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAccountMgrSrv();
            break;
            
        // The keyword is read from index 2 and XML-escaped. A null keyword is written as the text
        // null.
        case VZSEARCH:
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<searchRequest>");
                    urlBuffer.append("<searchKeyword>"+ escapeXml(paramArray[2]) +"</searchKeyword>");
                    urlBuffer.append("</searchRequest>");
                }
            }
            break;
        case GETPURCHASEDTITLES:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAccountMgrSrv();
            break;
            
        // Routed to the authorised catalog URL. Element [0] is the product id, and the payment
        // type and payment source id are fixed literals.
        case PURCHASE:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<products>");
                    urlBuffer.append("<productID>"+ paramArray[0] +"</productID>");
                    urlBuffer.append("</products>");
                    urlBuffer.append("<paymentType>CREDITCARD</paymentType>");
                    urlBuffer.append("<paymentSourceID>123456</paymentSourceID>");
                }
            }
            break;

        // The media format comes from the static mediaFormat field, "SD" unless reassigned, not
        // from the parameter array.
        case GETPRODUCTDOWNLOADURL:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<productID>"+ paramArray[0] +"</productID>");
                    urlBuffer.append("<mediaFormat>"+mediaFormat+"</mediaFormat>");

                }
            }
            break;
        // Layout is [0] media format, [1] content item id, sent to the authorised catalog URL.
        case GETDOWNLOADURLBYALTCODE:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<mediaFormat>"+ paramArray[0] +"</mediaFormat>");
                    urlBuffer.append("<contentItemID>"+ paramArray[1] +"</contentItemID>");
                }
            }
            break;
        // Layout is [0] media format, [1] media id, sent to the authorised catalog URL.
        case GETMEDIADOWNLOADURL:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAuthCatalogSrv();
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<mediaFormat>"+paramArray[0]+"</mediaFormat>");
                    urlBuffer.append("<mediaID>"+ paramArray[1] +"</mediaID>");
                }
            }
            break;
        // Element [0] is inserted unescaped as the CatalogFileList text, so any list formatting
        // must already be in that string.
        case GETMEDIACATALOGINFOBYMEDIAIDS:
            if(paramArray != null)
            {
                if(paramArray.length >= 1)
                {
                    urlBuffer.append("<CatalogFileList>"+ paramArray[0] +"</CatalogFileList>");
                }
            }
            break;
        // The braces only scope this case; the break inside them still ends the switch.
        case GETALLCONTENTDETAILSBYCONTENTID:
        	{
	            if(paramArray != null)
	            {
	                if(paramArray.length >= 1)
	                {
	                	urlBuffer.append("<contentItemIDs>" + paramArray[0] + "</contentItemIDs>");
	                }
	            }
                break;
        	}
        // Listed so that it reaches the closing tag instead of the default branch. It adds no body
        // and uses the catalog URL.
        case GETROOTCATEGORIES:
            break;
        // No body; the request is only routed to the account manager URL.
        case GETMSVPROFILE:
            baseUrl = FVApplication.GetMsvAppData().getEnv().getUrlAccountMgrSrv();
            break;
        // Layout is [0] device id, [1] active licenses, [2] package type id, all inserted as
        // given.
        case GETUSERCATALOGLICENSEDETAILS:
        	if(paramArray != null)
            {
        		if(paramArray.length >= 1)
        		{
        			urlBuffer.append("<deviceID>" + paramArray[0] + "</deviceID>");
        			urlBuffer.append("<strActiveLicenses>" + paramArray[1] + "</strActiveLicenses>");
        			urlBuffer.append("<strPackageTypeID>" + paramArray[2] + "</strPackageTypeID>");
        		}
            }
        	break;
        // This builder sends device, content item and product ids but no NPTValue element. Only
        // getPostData writes the value itself.
        case SETNPTVALUE:
            if (paramArray != null)
            {           
                if (paramArray.length >= 3)
                {
	        		urlBuffer.append("<DeviceID>" + paramArray[0] + "</DeviceID>");
	        		urlBuffer.append("<contentItemId>" + paramArray[1] + "</contentItemId>");
	        		urlBuffer.append("<productID>" + paramArray[2] + "</productID>");
	        	}
        	}
            break;
        case GETNPTVALUE:
            if (paramArray != null)
            {           
                if (paramArray.length >= 3)
                {
	        		urlBuffer.append("<DeviceID>" + paramArray[0] + "</DeviceID>");
	        		urlBuffer.append("<contentItemId>" + paramArray[1] + "</contentItemId>");
	        		urlBuffer.append("<productID>" + paramArray[2] + "</productID>");
	        	}
        	}
            break;
        // Reached for event ids in range that have no case here: GETALLDEVICES, ADDDEVICE,
        // DELETEDEVICE, UPDATEDEVICE, GETCONTENTPREVIEWURL, GETUSERRATINGS, SETUSERRATINGS, both
        // terms-of-service events, GETJUSTFORYOU, GETTVSHOWSFORCATEGORYID and
        // GETTVSERIEDETAILSBYSERIESID. The partly built envelope is discarded and an empty string
        // returned.
        default:
            MsvLog.v("MSV", " UrlComposer" + "UrlComposer.getUrl(): unknow event!");
            return strRecord;
        }
        
        // The root element is closed after the switch, so every case that breaks shares this
        // ending.
        urlBuffer.append("</MSVApp>");
        strRecord = urlBuffer.toString();
        
        // Base URL and envelope are joined with nothing between them, so any separator before
        // strInputXML has to be part of the configured base URL.
        strRecord = baseUrl + strRecord;
        return strRecord;
    }
    
    /**
     * Defaults to a request that names the user and carries no Action element.
     */
    public static String getPostData(int eventId, String[] paramArray) {
        return getPostData(eventId, paramArray, false);
    }
    public static String getPostData(int eventId, String[] paramArray, boolean isAnonymous) {
        return getPostData(eventId, paramArray, isAnonymous, null);
    }
    /**
     * Builds the same envelope as getUrl but returns it without a base URL, so the caller chooses
     * the endpoint. Every id in range has a case here, including those getUrl rejects. isAnonymous
     * blanks the user id, and a non-null Action adds an Action element.
     */
    public static String getPostData(int eventId, String[] paramArray, boolean isAnonymous, String Action)
    {
        String strRecord = "";

        if(eventId < EVENT_ID_FIRST || eventId > EVENT_ID_LAST)
        {
            return strRecord;
        }
        
        userId = FVApplication.GetMsvAppData().getMsvProfile().getUserId();
        StringBuffer urlBuffer = new StringBuffer();
    	urlBuffer.append("strInputXML=");
        urlBuffer.append("<MSVApp>");
        urlBuffer.append("<Event>" + event[eventId] + "</Event>");
        // When present, Action sits between Event and User, and its text is not escaped.
        if (Action != null)
        {
            urlBuffer.append("<Action>" + Action + "</Action>");
        }        
        urlBuffer.append("<User>");
        // The shared userId is still refreshed above. Only the element written here is left empty.
        if (isAnonymous) {
            urlBuffer.append("<strUserID></strUserID>");
        } else {
            urlBuffer.append("<strUserID>" + userId + "</strUserID>");
        }
        urlBuffer.append("<strDomain>" + domain + "</strDomain>");
        urlBuffer.append("</User>");
        urlBuffer.append("<TransactionInfo>");
        urlBuffer.append("<strTransactionID>" + CommonUtils.getTransIDInUUIDFormat() + "</strTransactionID>");
        urlBuffer.append("<strAccessPoint>" + accespoint + "</strAccessPoint>");
        urlBuffer.append("</TransactionInfo>");
     
        switch(eventId)
        {
            case GETCATEGORYBYID:
                urlBuffer.append("<categoryID>" + FVApplication.GetMsvAppData().getEnv().getCategoryBrowse() + "</categoryID>");
                break;
            // Category lists and TV show lists share one layout: [0] category id, [1] page index,
            // [2] media format filter, [3] sort order, [4] sort column, [5] MPAA filter, [6]
            // content type, [7] TV rating filter, [8] offer type, [9] channel id. For example,
            // {"42","1","SD","ASC","Title","PG","","TV-G",null,null} writes no ContentType,
            // strOfferType or ChannelID elements.
            case GETCONTENTLISTBYCATEGORYID:
            case GETTVSHOWSFORCATEGORYID:
                if(paramArray != null)
                {
                    if(paramArray.length >= 4)
                    {
                    	urlBuffer.append("<pageDetails>");
                    	urlBuffer.append("<PageIndex>"+ paramArray[1] +"</PageIndex>");
                    	urlBuffer.append("<PageCount>"+ UrlComposer.getMaxPageCount() +"</PageCount>");
                    	urlBuffer.append("<sortOrderType>"+ paramArray[3] +"</sortOrderType>");
                        urlBuffer.append("<sortColumn>"+ paramArray[4] +"</sortColumn>");
                    	urlBuffer.append("</pageDetails>");
                        urlBuffer.append("<categoryID>" + paramArray[0] + "</categoryID>");
	                    urlBuffer.append("<MediaFilterTypes>");
	                    urlBuffer.append("<mediaFormatFilter>"+ paramArray[2] +"</mediaFormatFilter>");
	                    urlBuffer.append("<ratingType>AverageRating</ratingType>");
	                    urlBuffer.append("<ratingValue></ratingValue>");
	                    urlBuffer.append("<filterRatingMPAA>" + paramArray[5] + "</filterRatingMPAA>");
	                    urlBuffer.append("<filterRatingTV>"+ paramArray[7] +"</filterRatingTV>");
	                    urlBuffer.append("</MediaFilterTypes>");
	                    // ContentType is written only when the array is longer than 7 and [6] is
	                    // not the empty string. A null [6] passes this test and is written as the
	                    // text null.
	                    if ((paramArray.length > 7) && !"".equals(paramArray[6]))
	                    {
		                    urlBuffer.append("<ContentType>"+ paramArray[6] +"</ContentType>");
		                }
		                // Offer type and channel id are optional by null check, so callers leave
		                // them null to omit them.
		                if (paramArray[8] != null)
		                {
	                        urlBuffer.append("<strOfferType>"+ paramArray[8] +"</strOfferType>");		                    
		                }
		                if (paramArray[9] != null)
		                {
	                        urlBuffer.append("<ChannelID>"+ paramArray[9] +"</ChannelID>");		                    
		                }
                    }
                }          
                break;
            // No null or length check here: callers must pass at least five elements, [0] sort
            // order, [1] sort column, [2] media format filter, [3] MPAA filter, [4] TV rating
            // filter. A null array throws NullPointerException.
            case GETWATCHLIST:
                {                 
                    urlBuffer.append("<pageDetails>");
                    urlBuffer.append("<sortOrderType>"+ paramArray[0] +"</sortOrderType>");
                    urlBuffer.append("<sortColumn>"+paramArray[1]+"</sortColumn>"); 
                    // Unlike the category list branch, the filters are nested inside pageDetails,
                    // and no page index or page count is sent.
                    urlBuffer.append("<MediaFilterTypes><mediaFormatFilter>"+ paramArray[2] +"</mediaFormatFilter><ratingType>AverageRating</ratingType><ratingValue></ratingValue><filterRatingMPAA>" + paramArray[3] + "</filterRatingMPAA><filterRatingTV>"+ paramArray[4] +"</filterRatingTV></MediaFilterTypes>");
                    urlBuffer.append("</pageDetails>");
                 
                }
                break;
                
            case ADDTOWATCHLIST:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<contentItemID>"+ paramArray[0] +"</contentItemID>");
                    }
                }

                break;
            case REMOVEFROMWATCHLIST:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<contentItemIDs>");
                        urlBuffer.append("<contentItemID>"+ paramArray[0] +"</contentItemID>");
                        urlBuffer.append("</contentItemIDs>");
                    }
                }
                break;
                
            case VZSEARCH:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<searchRequest>");
                        urlBuffer.append("<searchKeyword>"+ escapeXml(paramArray[2]) +"</searchKeyword>");
                        urlBuffer.append("</searchRequest>");
                    }
                }
                break;
            // Uses the same five-element layout and unchecked access as the watch list, adding a
            // fixed activePurchases value of Y before the page details.
            case GETPURCHASEDTITLES:
                urlBuffer.append("<activePurchases>Y</activePurchases>");
                urlBuffer.append("<pageDetails>");
                urlBuffer.append("<sortOrderType>"+ paramArray[0] +"</sortOrderType>");
                urlBuffer.append("<sortColumn>"+paramArray[1]+"</sortColumn>"); 
                urlBuffer.append("<MediaFilterTypes><mediaFormatFilter>"+ paramArray[2] +"</mediaFormatFilter><ratingType>AverageRating</ratingType><ratingValue></ratingValue><filterRatingMPAA>" + paramArray[3] + "</filterRatingMPAA><filterRatingTV>"+ paramArray[4] +"</filterRatingTV></MediaFilterTypes>");
                urlBuffer.append("</pageDetails>");
                break;
            case PURCHASE:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<products>");
                        urlBuffer.append("<productID>"+ paramArray[0] +"</productID>");
                        urlBuffer.append("</products>");
                        urlBuffer.append("<paymentType>CREDITCARD</paymentType>");
                        urlBuffer.append("<paymentSourceID>123456</paymentSourceID>");
                    }
                }
                break;
            // Unlike getUrl, the media format comes from element [1], so a one-element array
            // passes the length test and then fails at index 1.
            case GETPRODUCTDOWNLOADURL:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<productID>"+ paramArray[0] +"</productID>");
                        urlBuffer.append("<mediaFormat>"+paramArray[1]+"</mediaFormat>");
                    }
                }
                break;
            case GETMEDIADOWNLOADURL:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<mediaFormat>"+paramArray[0]+"</mediaFormat>");
                        urlBuffer.append("<mediaID>"+ paramArray[1] +"</mediaID>");
                    }
                }
                break;
            case GETMEDIACATALOGINFOBYMEDIAIDS:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<CatalogFileList>"+ paramArray[0] +"</CatalogFileList>");
                    }
                }
                break;
            // Takes no parameters; a fixed isActiveChild value of Y is always sent.
            case GETALLDEVICES:  
                urlBuffer.append("<isActiveChild>Y</isActiveChild>");
                break;
            // Needs five elements: [0] device id, [1] description, [2] device type id, [3]
            // location, [4] portable flag. Only the description and location are XML-escaped,
            // because they are the free-text fields.
            case ADDDEVICE:
                if(paramArray != null)
                {
                    if(paramArray.length >= 5)
                    {
                        urlBuffer.append("<DeviceDetails>");                           
                        urlBuffer.append("<deviceID>"+paramArray[0]+"</deviceID>");
                        urlBuffer.append("<deviceDescription>"+escapeXml(paramArray[1])+"</deviceDescription>");
                        urlBuffer.append("<deviceTypeID>"+paramArray[2]+"</deviceTypeID>");
                        urlBuffer.append("<deviceLocation>"+escapeXml(paramArray[3])+"</deviceLocation>");
                        urlBuffer.append("<isPortableDevice>"+paramArray[4]+"</isPortableDevice>");
                        urlBuffer.append("</DeviceDetails>");
                    }
                }
                break;
            // Element [0] is the device id; the event name sent is DEACTIVEDEVICE.
            case DELETEDEVICE:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<deviceID>"+paramArray[0]+"</deviceID>");
                    }
                } 
                break;  
            // Needs two elements, [0] device id and [1] description. The description is the only
            // field updated, and it is escaped.
            case UPDATEDEVICE:
                if(paramArray != null)
                {
                    if(paramArray.length >= 2)
                    {                  
                        urlBuffer.append("<DeviceDetails>");
                        urlBuffer.append("<deviceID>"+paramArray[0]+"</deviceID>");
                        urlBuffer.append("<deviceDescription>"+escapeXml(paramArray[1])+"</deviceDescription>");
                        urlBuffer.append("</DeviceDetails>");
                    }
                }
                break;
            // Element [0] is the content id. The mobileFormat value is a fixed literal and not
            // taken from parameters.
            case GETCONTENTPREVIEWURL:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<contentID>" + paramArray[0] + "</contentID>");
                        urlBuffer.append("<mobileFormat>RIM</mobileFormat>");
                    }
                }
                break;
            // Both events need only the common header, so they fall through to one break.
            case GETROOTCATEGORIES:
            case GETUSERRATINGS:
                break;
            // Layout is [0] content item id, [1] rating. The review element is sent empty.
            case SETUSERRATINGS:

                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<UserRating>");
                        urlBuffer.append("<contentItemID>" + paramArray[0] + "</contentItemID>");
                        urlBuffer.append("<strRating>" + paramArray[1] + "</strRating>");
                        urlBuffer.append("<strReview></strReview>");
                        urlBuffer.append("</UserRating>");
                    }
                }
                break;
            // The terms-of-service read needs only the header. The set case below adds a fixed
            // acceptance status of Y.
            case GETTERMSOFSERVICE:
                MsvLog.i(CLASSTAG, ">>>>>> GETTERMSOFSERVICE <<<<<<");
                break;             
            case SETTERMSOFSERVICE:       
                MsvLog.i(CLASSTAG, ">>>>>> SETTERMSOFSERVICE <<<<<<");
                urlBuffer.append("<userTOSStatus>Y</userTOSStatus>");
                break;
            // Both this event and the profile request send only the header. The log text for the
            // profile case says GETUSERPROFILE, not the event name.
            case GETJUSTFORYOU :       
                MsvLog.i(CLASSTAG, ">>>>>> GETJUSTFORYOU <<<<<<");
                break;                    
            case GETMSVPROFILE:       
                MsvLog.i(CLASSTAG, ">>>>>> GETUSERPROFILE <<<<<<");
                break;
            // Series details layout is [0] series id, [1] page index, [2] media format filter, [3]
            // sort order, [4] sort column, [5] season id. There is no null or length check, and
            // paging goes in pagingDetails rather than pageDetails. A season of null, "" or "0"
            // leaves out seasonID, so "0" can mean no season.
            case GETTVSERIEDETAILSBYSERIESID:
                MsvLog.i(CLASSTAG, ">>>>>> GETTVSERIEDETAILSBYSERIESID <<<<<<");
                urlBuffer.append("<pagingDetails>");
                urlBuffer.append("<PageIndex>" + paramArray[1] + "</PageIndex>");
                urlBuffer.append("<PageCount>" + UrlComposer.getMaxPageCount() + "</PageCount>");
                urlBuffer.append("<sortOrderType>" + paramArray[3] + "</sortOrderType>");
                urlBuffer.append("<sortColumn>" + paramArray[4] + "</sortColumn>");
                urlBuffer.append("</pagingDetails>");
                urlBuffer.append("<seriesID>" + paramArray[0] + "</seriesID>");
                // a season is only sent when one is actually selected
                if((paramArray[5] != null) && !"".equals(paramArray[5]) && !"0".equals(paramArray[5]))
                {
                	urlBuffer.append("<seasonID>" + paramArray[5] + "</seasonID>");
                }
                urlBuffer.append("<MediaFilterTypes>");
                urlBuffer.append("<mediaFormatFilter>" + paramArray[2] + "</mediaFormatFilter>");
                urlBuffer.append("<ratingType>AverageRating</ratingType>");
                urlBuffer.append("<ratingValue></ratingValue>");
                urlBuffer.append("</MediaFilterTypes>");                
                break;

            // Same layout as in getUrl, [0] media format and [1] content item id, but no base URL
            // is chosen.
            case GETDOWNLOADURLBYALTCODE:
                if(paramArray != null)
                {
                    if(paramArray.length >= 1)
                    {
                        urlBuffer.append("<mediaFormat>"+ paramArray[0] +"</mediaFormat>");
                        urlBuffer.append("<contentItemID>"+ paramArray[1] +"</contentItemID>");
                    }
                }
                break;
            // Element [0] is written as the whole contentItemIDs text, so several ids must already
            // be joined by the caller.
            case GETALLCONTENTDETAILSBYCONTENTID:
            	{
                    if(paramArray != null)
                    {
                        if(paramArray.length >= 1)
                        {
                        	urlBuffer.append("<contentItemIDs>" + paramArray[0] + "</contentItemIDs>");
                        }
                    }
                    break;
            	}
            // Layout is [0] device id, [1] active licenses, [2] package type id, as in getUrl.
            case GETUSERCATALOGLICENSEDETAILS:
            	if(paramArray != null)
                {
            		if(paramArray.length >= 1)
            		{
            			urlBuffer.append("<deviceID>" + paramArray[0] + "</deviceID>");
            			urlBuffer.append("<strActiveLicenses>" + paramArray[1] + "</strActiveLicenses>");
            			urlBuffer.append("<strPackageTypeID>" + paramArray[2] + "</strPackageTypeID>");
            		}
                }
            	break;
            // Needs four elements, adding [3] as the NPTValue after the device, content item and
            // product ids. An array of three is silently sent with no body.
            case SETNPTVALUE:
                if (paramArray != null)
                {           
                    if (paramArray.length >= 4)
                    {
		        		urlBuffer.append("<DeviceID>" + paramArray[0] + "</DeviceID>");
		        		urlBuffer.append("<contentItemId>" + paramArray[1] + "</contentItemId>");
		        		urlBuffer.append("<productID>" + paramArray[2] + "</productID>");
		        		urlBuffer.append("<NPTValue>" + paramArray[3] + "</NPTValue>");
		        	}
            	}
                break;
            // Needs three elements: device, content item and product ids. No value is sent because
            // this event reads it.
            case GETNPTVALUE:
                if (paramArray != null)
                {           
                    if (paramArray.length >= 3)
                    {
		        		urlBuffer.append("<DeviceID>" + paramArray[0] + "</DeviceID>");
		        		urlBuffer.append("<contentItemId>" + paramArray[1] + "</contentItemId>");
		        		urlBuffer.append("<productID>" + paramArray[2] + "</productID>");
		        	}
            	}
                break;

            default:
                MsvLog.v("MSV", " UrlComposer" + "UrlComposer.getUrl(): unknow event!");
                return strRecord;
        }
         
        // The envelope is returned as is, with the strInputXML= prefix but no base URL.
        urlBuffer.append("</MSVApp>");
        strRecord = urlBuffer.toString();
        return strRecord;
    }
    
    /**
     * Converts a total asset count into the number of pages by rounding up with the current page
     * size. For example, 45 assets on a phone gives 45 % 20 = 5, so 45 / 20 + 1 = 3, and on a
     * tablet 45 / 40 + 1 = 2. Exactly 40 on a tablet gives 1, and zero or a negative count also
     * gives 1.
     */
    static public int getPageCountValueForInputAssetListCount(int assetCount)
    {
        int response = 1;
        if(assetCount > 0)
        {
            if(assetCount%getMaxPageCount() == 0)
            {
                response = assetCount/getMaxPageCount();
            }
            else
            {
                response = (assetCount/getMaxPageCount()) + 1;
            }
            // Logged only for positive counts, since the default of 1 skips this block.
            MsvLog.v("MSV", " UrlComposer" + "FOR ASSET COUNT = "+assetCount+" PAGE COUNT = "+response);
        }
        
        return response;
    }    
}
