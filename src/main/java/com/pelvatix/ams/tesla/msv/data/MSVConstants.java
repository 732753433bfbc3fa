/*
 * Holds the app's shared constants: request codes, broadcast action strings, XML request bodies
 * and fragments for the account, catalog and device services, URL pieces, search query templates,
 * storage paths, preference keys, data-type IDs and server result codes. Nearly every member is a
 * static final primitive or String literal, so Java inlines it into each caller, and changing a
 * value needs those callers recompiled. SDMediaDir and PhoneMediaDir differ: they call Environment
 * when the class is initialized. Templates containing %s follow String.format syntax, and names
 * ending in 1 and 2 are a prefix and a suffix that go around an ID.
 */
package com.pelvatix.ams.tesla.msv.data;

import android.os.Environment;

import java.io.File;

/**
 * Class that lists all the fixed values used in this application. Any app
 * specific constant, such as Intent names, request codes, file names etc. must
 * be declared here.
 * 
 */
public final class MSVConstants {

	/**
	 * Request codes in the 700 range, one per kind of catalog or account call; as int constants
	 * they can serve directly as switch case labels.
	 */
	public static final int WHATS_NEW_PRODUCTS_REQUEST = 700;
	public static final int SEARCH_REQUEST = 702;
	public static final int GENERIC_PRODUCT_LIST_REQUEST = 703;
	public static final int GET_DESCRIPTION_REQUEST = 704;
	public static final int REMOVE_FROM_LIST_REQUEST = 705;
	public static final int ADD_TO_LIST_REQUEST = 706;
	public static final int GET_POSTER_REQUEST = 707;
	public static final int PURCHASE_REQUEST = 708;
	public static final int GET_WATCHLIST_REQUEST = 709;
	public static final int GET_DETAILED_PROGLIST_REQUEST = 710;
	public static final int SEARCH_PRODUCT_LIST_REQUEST = 711;
	public static final int CATEGORYID_REQUEST = 712;
	public static final int GET_PURCHASELIST_REQUEST = 713;
	public static final int FEATURED_PRODUCT_REQUEST = 714;
	public static final int WHATS_HOT_PRODUCTS_REQUEST = 715;
	public static final int JUST_FOR_YOU_REQUEST = 716;
	public static final int GET_DRM_LICENSE_REQUEST = 717;
	public static final int GET_JUST_FOR_YOU_REQUEST = 718;
	public static final int GET_TOS_REQUEST = 719;
	public static final int GET_MSV_PROFILE_REQUEST = 720;
	public static final int GET_DEVICE_DRM_INFO = 721;
	public static final int FEATURED_TVEPISODES_PRODUCT_REQUEST = 721;
	public static final int WHATS_HOT_TVEPISODES_PRODUCTS_REQUEST = 722;
	public static final int WHATS_NEW_TVEPISODES_PRODUCTS_REQUEST = 723;
	public static final int GENERIC_TVEPISODES_PRODUCTS_REQUEST = 724;
	public static final int GET_MSV_TV_SERIES_DETAILS_BY_SERIESID_REQUEST = 725;
	public static final int GET_MSV_TV_SERIES_FOR_CATEGORY = 726;

	/**
	 * Progress dialog message IDs for purchase and rent, near the 1383 to 1385 dialog IDs declared
	 * further down.
	 */
	public static final int PROG_DLG_MSG_PURCHASE = 1393;
	public static final int PROG_DLG_MSG_RENT = 1392;

	/**
	 * A separate 801 to 803 range for movie, TV and premium product requests, apart from the 700
	 * series above.
	 */
	public static final int MOVIES_PRODUCT_REQUEST = 801;
	public static final int TVSHOWS_PRODUCT_REQUEST = 802;
	public static final int PREMIUM_PRODUCT_REQUEST = 803;

	public static final int DEVICE_MGR_DEVICE_TRANSFER = 1234;

	// Intent event on Authentication success
	public static final String BE_AUTH_SUCCESS_FOR_RETRY = "com.pelvatix.msv.loginsuccessforretry";
	/**
	 * Action for the consume case, the counterpart of BE_AUTH_SUCCESS_FOR_RETRY; a receiver must
	 * register for the exact string to get that event.
	 */
	public static final String BE_AUTH_SUCCESS_FOR_CONSUME = "com.pelvatix.msv.loginsuccessforconsume";

	/**
	 * Prefix of an ADDTOWATCHLIST body that ends with an open contentItemID tag, so the item ID is
	 * appended and WatchLReqUrlAdd2 closes it: WatchLReqUrlAdd1 + "123" + WatchLReqUrlAdd2 ends in
	 * <contentItemID>123</contentItemID></MSVApp>. Token, domain, paging of page 1 with 500 items
	 * and transaction fields are fixed in the text.
	 */
	public static final String WatchLReqUrlAdd1 = "<MSVApp><Event>ADDTOWATCHLIST</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo><contentItemID>";
	/**
	 * Must follow the ID directly, or the contentItemID and MSVApp elements stay unclosed.
	 */
	public static final String WatchLReqUrlAdd2 = "</contentItemID></MSVApp>";

	/**
	 * The remove body nests the ID one level deeper, inside contentItemIDs, so it needs its own
	 * suffix WatchLReqUrlDel2; pairing it with WatchLReqUrlAdd2 would leave contentItemIDs open.
	 */
	public static final String WatchLReqUrlDel1 = "<MSVApp><Event>REMOVEFROMWATCHLIST</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo><contentItemIDs><contentItemID>";
	public static final String WatchLReqUrlDel2 = "</contentItemID></contentItemIDs></MSVApp>";

	/**
	 * Purchase body prefix ending with an open productID inside products; only one product ID fits
	 * between this and PurchaseLReqUrlAdd2.
	 */
	public static final String PurchaseLReqUrlAdd1 = "<MSVApp><Event>PURCHASE</Event><tokenID>1001</tokenID><User>"
			+ "<strUserID></strUserID><strDomain>dnet</strDomain></User><pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails>"
			+ "<TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<products><productID>";

	/**
	 * Closes productID and products, then adds the fixed payment type and payment source fields
	 * before closing the root.
	 */
	public static final String PurchaseLReqUrlAdd2 = "</productID></products><paymentType>CREDITCARD</paymentType><paymentSourceID>201709</paymentSourceID></MSVApp>";

	/**
	 * A complete GET URL whose GETPURCHASEDTITLES request is already percent-encoded after
	 * strInputXML=, so it is used as is; encoding it again would turn each % into %25.
	 */
	public static final String GETPURCHASELISTURL = "http://www32.msvapp.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?strInputXML="
			+ "%3CMSVApp%3E%3CEvent%3EGETPURCHASEDTITLES%3C%2FEvent%3E%3CtokenID%3E1001%3C%2FtokenID"
			+ "%3E%3CUser%3E%3CstrUserID%3E%3C%2FstrUserID%3E%3CstrDomain%3Ednet%3C%2FstrDomain%3E%3C%2FUser"
			+ "%3E%3CTransactionInfo%3E%3CstrTransactionID%3Etrans_12%3C%2FstrTransactionID%3E%3CstrAccessPoint%3EBB001%3C%2FstrAccessPoint%3E%3C%2FTransactionInfo%3E%3C%2FMSVApp%3E";

	/**
	 * Same encoded form as GETPURCHASELISTURL but for the GETWATCHLIST event; GETWATCHLISTXMLBODY
	 * below carries that request unencoded.
	 */
	public static final String GETWATCHLISTURL = "http://www32.msvapp.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?strInputXML="
			+ "%3CMSVApp%3E%3CEvent%3EGETWATCHLIST%3C%2FEvent%3E%3CtokenID%3E1001%3C%2FtokenID%3E%3CUser%3E%3CstrUserID%3E%3C%2FstrUserID%3E%3CstrDomain%3Ednet%3C%2FstrDomain"
			+ "%3E%3C%2FUser%3E%3CTransactionInfo%3E%3CstrTransactionID%3Etrans_12%3C%2FstrTransactionID%3E%3CstrAccessPoint%3EBB001%3C%2FstrAccessPoint%3E%3C%2FTransactionInfo%3E%3C%2FMSVApp%3E";

	public static final String GETWATCHLISTXMLBODY = "<MSVApp><Event>GETWATCHLIST</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo></MSVApp>";

	/**
	 * Ends at strInputXML=, so an encoded XML body is appended with no separator; it targets the
	 * account manager service, while PurchaseLReqUrlHeader targets the catalog service.
	 */
	public static final String WatchLReqUrlHeader = "http://www32.msvapp.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?strInputXML=";

	public static final String PurchaseLReqUrlHeader = "http://www32.msvapp.example/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?strInputXML=";

	/**
	 * Broadcast actions for the details screen; each string is distinct, so one action matches
	 * exactly one event.
	 */
	public static final String BE_SHOW_USERRATING_POPUP = "com.pelvatix.msv.moviedetails_showuserratingpopup";
	public static final String BE_DISMISS_USERRATING_POPUP = "com.pelvatix.msv.moviedetails_dismissuerratingpopup";
	public static final String BE_UPDATE_USERRATING_POPUP = "com.pelvatix.msv.moviedetails_updateuserratingpopup";
	public static final String BE_UPDATE_BOOKMARKS_SUCCESS = "com.pelvatix.msv.moviedetails_updatebookmarks_success";
	public static final String BE_MOVIEDETAILS_ERROR = "com.pelvatix.msv.getmoviedetails_error";
	public static final String BE_MOVIEDETAILS_UPDATE_SCREEN = "com.pelvatix.msv.moviedetails_updatescreen";
	public static final String BE_UPDATE_POSTER = "com.pelvatix.msv.moviedetails_updateposter";
	public static final String BE_PURCHASE_SUCCESS = "com.pelvatix.msv.purchaseproductsuccess";
	public static final String BE_RENT_SUCCESS = "com.pelvatix.msv.rentproductsuccess";
	public static final String BE_PRODUCT_ALREADY_PURCHASED = "com.pelvatix.msv.productalreadypurchased";

	/**
	 * Actions for showing and hiding the header progress indicator and for the details loading
	 * state.
	 */
	public static final String BE_LOADING_PRODUCT_DETAILS = "com.pelvatix.msv.loadingproductdetails";
	public static final String BE_SHOW_PROGRESS = "com.pelvatix.msv.showHeaderProgress";
	public static final String BE_HIDE_PROGRESS = "com.pelvatix.msv.hideHeaderProgress";

	/**
	 * Complete GETCATEGORIES body with no placeholders, usable without formatting.
	 */
	public static final String GetRootCategoryList = "<MSVApp><Event>GETCATEGORIES</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "</MSVApp>";

	/**
	 * One %s for the category: String.format(GetSubCategoryList, "42") puts 42 between the
	 * categoryID tags.
	 */
	public static final String GetSubCategoryList = "<MSVApp><Event>GETCATEGORYBYID</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<categoryID>%s</categoryID></MSVApp>";

	/**
	 * Prefix and suffix around a single content ID, built the same way as the watchlist add pair.
	 */
	public static final String GetRecommendations1 = "<MSVApp><Event>GETRECOMMENDATIONBYCONTENTID</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<contentItemID>";

	public static final String GetRecommendations2 = "</contentItemID></MSVApp>";

	/**
	 * DetailedProgUrl1 and DetailedProgUrl2 wrap one ID in contentItemIDs and contentItemID, the
	 * same nesting as the watchlist remove pair.
	 */
	public static final String DetailedProgUrl1 = "<MSVApp><Event>GETALLCONTENTDETAILSBYCONTENTID</Event><tokenID>1001</tokenID><User>"
			+ "<strUserID></strUserID><strDomain>dnet</strDomain></User><pageDetails><PageIndex>1</PageIndex><PageCount>500</PageCount></pageDetails>"
			+ "<TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<contentItemIDs><contentItemID>";

	public static final String DetailedProgUrl2 = "</contentItemID></contentItemIDs></MSVApp>";

	/**
	 * Three %s filled in order as page index, page count and category ID:
	 * String.format(GetContentListByCategoryID, "2", "20", "7") asks for page 2 of 20 items in
	 * category 7; swapping arguments swaps those fields.
	 */
	public static final String GetContentListByCategoryID = "<MSVApp><Event>GETCONTENTLISTBYCATEGORYID</Event><tokenID>1001</tokenID><User><strUserID></strUserID><strDomain>dnet</strDomain></User>"
			+ "<pageDetails><PageIndex>%s</PageIndex><PageCount>%s</PageCount></pageDetails><TransactionInfo><strTransactionID>trans_12</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>"
			+ "<categoryID>%s</categoryID></MSVApp>";

	/**
	 * Java treats this concatenation of literals as one constant expression, giving PageIndex 1,
	 * PageCount 500 and transaction ID trans_12, the same text found in the full bodies above.
	 */
	public static final String trans = "<pageDetails><PageIndex>" + 1
			+ "</PageIndex><PageCount>" + 500
			+ "</PageCount></pageDetails><TransactionInfo><strTransactionID>"
			+ "trans_" + 12 + "</strTransactionID>"
			+ "<strAccessPoint>BB001</strAccessPoint></TransactionInfo>";
	/**
	 * Paged version of trans with two %s, page index first and page count second; the transaction
	 * part stays fixed.
	 */
	public static final String transByPage = "<pageDetails><PageIndex>%s</PageIndex><PageCount>%s</PageCount></pageDetails>"
			+ "<TransactionInfo><strTransactionID>trans_" + 12
			+ "</strTransactionID><strAccessPoint>BB001</strAccessPoint></TransactionInfo>";

	/**
	 * User fragment matching the one in the full bodies; categoryId below takes one %s for
	 * String.format.
	 */
	public static final String user = "<User><strUserID></strUserID><strDomain>dnet</strDomain></User>";
	public static final String categoryId = "<categoryID>%s</categoryID>";
	/**
	 * Base for building service URLs from parts: MsvUrl + Authenticated + AccountMgrServices +
	 * BeginingStub gives exactly WatchLReqUrlHeader, and Anonymous can stand in for Authenticated.
	 */
	public static final String MsvUrl = "http://www32.msvapp.example/MSVAppServices/";

	/**
	 * Each service path ends with ?, so BeginingStub follows with no separator.
	 */
	public static final String AccountMgrServices = "AccountMgrXmlServices.asmx/MSVAppRequest?";
	public static final String CatalogServices = "CatalogXmlServices.asmx/MSVAppRequest?";
	public static final String DeviceServices = "DeviceXmlServices.asmx/MSVAppRequest?";
	public static final String Anonymous = "Anonymous/POX/";
	public static final String Authenticated = "Authenticated/POX/";
	public static final String BeginingStub = "strInputXML=";

	/*
	 * Search URL and search related attributes for URL generation.
	 */
	public static final String searchUrl = "http://search-test.msvapp.example/xml/search?";
	/**
	 * Query templates appended to searchUrl; the %s term goes in unescaped, so it has to be
	 * URL-encoded first. exactSearchInfo puts it in qCast instead of q.
	 */
	public static final String searchInfo = "q=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=20&PI=0&mver=3.0&hl=off";
	public static final String exactSearchInfo = "qCast=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=20&PI=0&mver=3.0&hl=off";
	/**
	 * Differs from searchInfo only in PI, which takes the second %s, so
	 * String.format(searchInfoPagination, term, "3") sets PI=3.
	 */
	public static final String searchInfoPagination = "q=%s&mode=0&ORDER=SA&context=9&SRC=msvmobile&safe=off&PS=20&PI=%s&mver=3.0&hl=off";

	public static final String LOGTAG = "MSV";
	public static final int MY_LIBRARY_REQUEST = 702;

	/*
	 * Whether media files are kept in internal memory instead of on the SD
	 * card.
	 */
	public static final boolean UsingInternalMemory = false;

	/*
	 * Directory for media files on external storage (SD card), kept in the
	 * hidden ".video" folder.
	 */
	public static final String SDMediaDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ ".video" + File.separator;
	/**
	 * Built from Environment.getDataDirectory() instead of external storage; like SDMediaDir it
	 * ends with File.separator, so a file name is appended directly, and both are computed once
	 * when the class is initialized.
	 */
	public static final String PhoneMediaDir = Environment
			.getDataDirectory().getAbsolutePath() + File.separator
			+ ".video" + File.separator;
	
	// Cursor column numbers
	public static final int SORT_COLUMN = 0;
	/**
	 * Positions 0, 1 and 2 are valid only while the cursor returns its columns in that order.
	 */
	public static final int SORT_ORDER = 1;
	public static final int SORT_DISPLAY_STRING = 2;
	// Used for repurposing sort data;
	public static final String MOV = "MOV";
	/**
	 * Short type codes next to MOV; ALL stands for no type restriction in the reused sort data.
	 */
	public static final String TVS = "TVS";
	public static final String ALL = "ALL";
	public static final String TAB_TV_LISTING_XML_NAME = "TVCategoryBrowsing";

	/**
	 * The data-type values from 4 to 12 across this group and the next two are each distinct, so
	 * one int can tell these kinds of stored data apart.
	 */
	public static final int DATA_FETCH_TIME = 12;
	public static final int CATEGORY_DATA_TYPE = 5;
	public static final int MYLIBRARY_DATA = 4;
	public static final int PRODUCT_DETAILS_DATA = 6;
	
	public static final int TVEPISODE_DETAIL_DATA = 9;
	public static final int SEASONS_DATA = 10;
	
	public static final int TOTAL_MOVIES_AVAILABLE = 8;
	public static final int CATEGORY_CONTENTID_MAPPING = 7;
	public static final int SERIES_SEASONS_MAPPING = 11;

	// Search Filter for public static final int values
	public static final int FILTER_HD = 1;
	public static final int FILTER_SD = 2;
	public static final int FILTER_RENT = 4;
	/**
	 * Labels only for HD at index 0 and SD at index 1; rent has no entry here.
	 */
	public static final String[] FilterOptionStr = { "HD", "SD" };

	/**
	 * Search category labels indexed 0 to 3 in the order movie, series, season, episode.
	 */
	public static final String[] SearchFilterOptionStr = { "Movie", "Series",
			"Season", "Episode" };
	public static final String DEVICE_TYPE_PREFIX = "Android Device";
	/**
	 * Plain file names with no directory; callers supply the location.
	 */
	public static final String WTN_FILENAME = "wtn.txt";
	public static final String DEVICEID_FILENAME = "deviceid.txt";
	public static final String DISCLAIMER_FILE_NAME = "terms.txt";
	/**
	 * Name of the shared preferences file and the keys stored in it; renaming a key makes values
	 * saved under the old key unreadable.
	 */
	public static final String PREF_FILE = "msv.pref";
	public static final String PREFKEY_MSV_USERNAME = "username";
	public static final String PREFKEY_MSV_PASSWORD = "password";
	public static final String PREFKEY_MSV_REMEMBER_ID = "rememberID";
	public static final String PREFKEY_EULA_ACCEPTED = "eulaAccepted";
	public static final String PREFKEY_TOS_ACCEPTED = "tosAccepted";
	public static final String PREFKEY_NETWORK_MSG_VIEWED = "networkMsgViewed";
	public static final String PREFKEY_NETWORK_MSG_LASTVER = "networkMsgViewedVersion";
	public static final String PREFKEY_EULA_LASTVER = "lastInstalledVersion";
	public static final String PREFKEY_DEVICE_DRM_SET = "deviceDRMSet";
	public static final String PREFKEY_DEVICE_DRM_TYPE = "deviceDRMType";

	public static final String username = "";
	public static final boolean isSecureMediaEnabled = true;
	public static final boolean useProxy = false;
	public static final String EMULATOR_DEFAULT_NUMBER = "999999999";
	/**
	 * Dialog IDs for bookmark add, bookmark remove and rating fetch, in the same number space as
	 * the 1392 and 1393 purchase messages.
	 */
	public static final int PROG_DLG_MSG_ADDING_BOOKMARK = 1383;
	public static final int PROG_DLG_MSG_REMOVING_BOOKMARK = 1384;
	public static final int PROG_DLG_MSG_FETCH_USERRATING = 1385;
	/**
	 * Bookmark state as 1 or 0, so it can be stored in an integer column.
	 */
	public static final int IS_BOOKMARKED = 1;
	public static final int IS_NOT_BOOKMARKED = 0;
	/**
	 * Product type values 1, 2, 3 and 13; 13 sets my-library items apart from purchases, bookmarks
	 * and ratings.
	 */
	public static final int PRODUCT_TYPE_PURCHASE = 1;
	public static final int PRODUCT_TYPE_BOOKMARK = 2;
	public static final int PRODUCT_TYPE_MYRATING = 3;
	public static final int PRODUCT_TYPE_MYLIBRARY = 13;
	/**
	 * Display labels, presumably for sort options, that callers may compare as text, so changing
	 * the wording changes both display and comparison.
	 */
	public static final String ORIGINAL_RELEASE_DATE = "Original Release Date";
	public static final String DATE_ADDED = "Date Added";
	public static final String PURCHASE_DATE = "Purchase Date";

	/**
	 * Offer type codes compared as exact, case-sensitive strings.
	 */
	public static final String OFFER_TYPE_PR = "PR";
	public static final String OFFER_TYPE_SUB = "SUB";

	// Vasip Error Codes
	public static final int ERROR_ASK_PARENT_TO_ENABLE_SERVICE = 320;
	/**
	 * Numeric result codes compared as ints; each name gives the condition its value stands for.
	 */
	public static final int ERROR_USER_DELETED_BY_PRIMARY = 321;
	public static final int ERROR_PARSING_RESULT_CODE = 322;
	public static final int ERROR_USER_NOT_IN_VIPER = 307;
	public static final int ERROR_SUBUSER_NOT_CREATED = 107;
	public static final int ERROR_PROFILE_FETCH_FAILED = 564;
	public static final int ERROR_TOS_VALIDATION_FAILED = 565;
	/**
	 * EULA states 567 and 568 share the numbering with the surrounding error codes.
	 */
	public static final int EULA_NOT_ACCEPTED = 567;
	public static final int EULA_ACCEPTED = 568;
	// Purchase Error Codes
	public static final int ERROR_PURCHASE_RENT_FAILED = 5010;
	public static final int ERROR_PURCHASE_RESTRICTED_PARENT = 5048;
	public static final int ERROR_NO_PAYMENT_OPTIONS_AVAILABLE = 5028;
	public static final int ERROR_PURCHASE_PAYOPTIONS_NOT_SET = 8014;
	public static final int ERROR_NO_DEFAULT_PAYMENT_OPTIONS_AVAILABLE = 5039;
	public static final int ERROR_NO_SUFFICIENT_FUNDS = 5040;
	public static final int ERROR_PURCHASE_PACKAGE_ALREADY_PURCHASED = 5036;
	public static final int ERROR_PURCHASE_PACKAGE_NOT_AVAILABLE = 5050;
	public static final int ERROR_FAILED_GET_FUNDS = 5042;
	public static final int ERROR_INVALID_CREDIT = 5033;
	public static final int ERROR_PURCHASE_BLACKOUTPERIOD = 5056;
	public static final int ERROR_UNAVAILABLE_IN_VHO = 5051;
	public static final int ERROR_ASSET_NOT_AVAILABLE = 4028;
	public static final int ERROR_MEDIADOWNLOADURL_BLACKOUT = 4423;
	// Wachlist / Bookmark Error Codes
	public static final int ERROR_WATCHLIST_EMPTY = 3044;
	/**
	 * Watchlist codes in the 3000 range, next to the purchase list codes below.
	 */
	public static final int ERROR_WATCHLIST_UNABLE_RETRIEVE = 3015;

	// Purchaselist Error Codes
	public static final int ERROR_PURCHASELIST_EMPTY = 3046;
	public static final int ERROR_PURCHASELIST_UNABLE_RETRIEVE = 3055;
	/**
	 * The only negative value here, apart from every server code; -1 is also what
	 * SQLiteDatabase.insert returns when a row is not inserted.
	 */
	public static final int ERROR_IN_INSERTING = -1;
	public static final int ERROR_ENABLE_USER_TOS = 8018;
	/**
	 * License delivery codes in the 2000 range.
	 */
	public static final int ERROR_LICENSE_INSUFFICENT_PARAMETERS = 2016;
	public static final int ERROR_LICENSE_ALREADY_DELIVERED = 2037;
	public static final int ERROR_LICENSE_RENTAL_EXHAUSTED = 2038;
	public static final int ERROR_LICENSE_BLACKOUTPERIOD = 2052;
	/**
	 * Code 9001 stands apart from the other ranges for the service being down.
	 */
	public static final int ERROR_VASIP_IS_DOWN = 9001;

}
