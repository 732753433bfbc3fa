package com.pelvatix.ams.tesla.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.util.ArrayList;

/**
 * Provides access to both read and write operations on the database
 */
public class MSVDatabase {

	/**
	 * Singleton Object
	 */
	private static MSVDatabase msvDatabaseSingleTonObject = null;

	/**
	 * Database name
	 */
	private final String DB_NAME = "msv_database.db";

	/**
	 * Database version
	 */
	private final int DB_VERSION = 1;

	/**
	 * Watchlist products table name
	 */
	public static final String WATCHLIST_PRODUCTS_TABLE = "watchlist_products";

	/**
	 * Myratings products table
	 */
	public static final String MYRATINGS_TABLE = "myratings_products";

	/**
	 * MyLibrary table name
	 */
	public static final String MY_LIBRARY_DATA_TABLE = "mylibrary_data";

	/**
	 * Category data table name
	 */
	public static final String CATEGORY_DATA_TABLE = "categories_data";

	/**
	 * Sort options data table name
	 */
	public static final String SORT_OPTIONS_TABLE = "sortoptions_data";

	/**
	 * Category - Content ID mapping table name.
	 */
	public static final String CATEGORY_CONTENTID_MAPPING_TABLE = "category_contentid_mapping";

	/**
	 * Detail product data table name
	 */
	public static final String DETAIL_PRODUCT_DATA_TABLE = "detail_product_data";

	/**
	 * Stores total available movies for corresponding categoryId
	 */
	public static final String TOTAL_AVAILABLE_MOVIES_TABLE = "total_available_movies";

	/**
	 * TV episode detail table containing series ID's & season ID's of the
	 * content ID's
	 */
	public static final String DETAIL_TVEPISODE_PRODUCT_DATA_TABLE = "details_tvepisode_data";

	/**
	 * Stores season ID's belonging to particular series Id
	 */
	public static final String SERIES_SEASONS_MAPPING_TABLE = "series_seasons_mapping";

	/**
	 * Stores content Id's with their series Id's & season Id's.
	 */
	public static final String SEASONS_TABLE = "seasons_data";

	/**
	 * Stores data fetch request status table
	 */
	public static final String DATA_FETCH_TIME_TABLE = "data_fetch_time";

	/**
	 * TAG
	 */
	private static String TAG = "MSVDATABASE";

	// Common Column
	public static final String TABLE_COLUMN_BLACKOUT_START_DATE = "blackOutStartDate";
	public static final String TABLE_COLUMN_BLACKOUT_END_DATE = "blackOutEndDate";
	public static final String TABLE_COLUMN_BLACKOUT_REASON = "blackOutReason";
	public static final String TABLE_COLUMN_SUBSCRIPTION_START_DATE = "subscriptionStartDate";
	public static final String TABLE_COLUMN_SUBSCRIPTION_END_DATE = "subscriptionEndDate";
	public static final String TABLE_COLUMN_SUBSCRIPTION_CHANNEL = "subscriptionChannel";
	public static final String TABLE_COLUMN_SUBSCRIPTION_SD_PRODID = "subscriptionSdprodId";
	public static final String TABLE_COLUMN_SUBSCRIPTION_HD_PRODID = "subscriptionHdprodId";
	public static final String TABLE_COLUMN_TARGET_PURCHASE_PRODID = "targetPurchaseprodid";

	public static final String TABLE_COLUMN_MEDIA_FORMAT = "mediaFormat";

	/**
	 * Unique id identifying a data fetch request.
	 */
	public static final String TABLE_COLUMN_UNIQUE_ID = "_id";

	/**
	 * Data fetch request status column
	 */
	public static final String TABLE_COLUMN_DATA_FETCH_REQUEST_STATUS = "datafetchstatus";

	/**
	 * Stores data fetch request time
	 */
	public static final String TABLE_COLUMN_FETCH_TIME = "time";

	/**
	 * Content ID / Asset ID column
	 */
	public static final String TABLE_COLUMN_CONTENT_ID = "_id";

	/**
	 * Content ID index
	 */
	public static final int TABLE_COLUMN_CONTENT_ID_INDEX = 0;

	/**
	 * Time Stamp column
	 */
	public static final String TABLE_COLUMN_TIME_STAMP = "timeStamp";

	/**
	 * Media ID column
	 */
	public static final String TABLE_COLUMN_CONTENT_MEDIA_ITEMID = "contentmediaitemid";

	/**
	 * Product type column like TVS & MOV
	 */
	public static final String TABLE_COLUMN_PRODUCT_TYPE = "productType";

	/**
	 * Product type index
	 */
	public static final int TABLE_COLUMN_PRODUCT_TYPE_INDEX = 0;

	/**
	 * User ID column
	 */
	public static final String TABLE_COLUMN_USER_ID = "userId";

	/**
	 * Content file name column
	 */
	public static final String TABLE_COLUMN_CONTENT_FILE_NAME = "contentfilename";

	/**
	 * Purchase date column
	 */
	public static final String TABLE_COLUMN_PURCHASE_DATE = "purchasedate";

	/**
	 * Expiry date column
	 */
	public static final String TABLE_COLUMN_EXPIRY_DATE = "expiryDate";

	/**
	 * Rental view type column
	 */
	public static final String TABLE_COLUMN_RENTAL_VIEW_TYPE = "rentalViewType";

	/**
	 * Device ID column
	 */
	public static final String TABLE_COLUMN_DEVICE_ID = "deviceId";

	/**
	 * Product ID column
	 */
	public static final String TABLE_COLUMN_PRODUCT_ID = "productId";

	/**
	 * Media ID column
	 */
	public static final String TABLE_COLUMN_MEDIA_ID = "mediaId";

	/**
	 * Transaction ID column
	 */
	public static final String TABLE_COLUMN_TRANSACTION_ID = "transactionId";

	/**
	 * First name column
	 */
	public static final String TABLE_COLUMN_FIRSTNAME = "firstName";

	/**
	 * Server time column
	 */
	public static final String TABLE_COLUMN_SERVER_TIME = "serverTime";

	/**
	 * Purchase type column
	 */
	public static final String TABLE_COLUMN_PURCHASE_TYPE = "purchaseType";
	public static final String TABLE_COLUMN_NICK_NAME = "nickName";
	public static final String TABLE_COLUMN_LAST_NAME = "lastName";
	public static final String TABLE_COLUMN_DTM_CREATE_DATE = "dtmCreateDate";
	public static final String TABLE_COLUMN_PURCHASE_PRICE = "purchasedPrice";

	/**
	 * Offer type column
	 */
	public static final String TABLE_COLUMN_OFFER_TYPE = "offerType";
	public static final String TABLE_COLUMN_FILE_NAME = "fileName";
	public static final String TABLE_COLUMN_FILE_PATH = "filePath";

	/**
	 * Stored downloaded file size in database
	 */
	public static final String TABLE_COLUMN_FILE_SIZE = "fileSize";

	/**
	 * Stores download state
	 */
	public static final String TABLE_COLUMN_DOWNLOAD_STATE = "downloadState";

	/**
	 * Bytes downloaded
	 */
	public static final String TABLE_COLUMN_BYTES_DOWNLOADED = "bytesDownloaded";

	/**
	 * DRM type column.
	 */
	public static final String TABLE_COLUMN_DRM_TYPE = "drmType";
	public static final String TABLE_COLUMN_DOWNLOAD_URL = "downloadurl";
	public static final String TABLE_COLUMN_LICENSE_TYPE = "licenseType";
	public static final String TABLE_COLUMN_ASSET_ID = "assetId";
	public static final String TABLE_COLUMN_ASSET_NAME = "assetName";

	/**
	 * Product status column
	 */
	public static final String TABLE_COLUMN_PRODUCT_STATUS = "productstatus";
	public static final String TABLE_COLUMN_LOCAL_MEDIA_PATH = "localMediaPath";
	public static final String TABLE_COLUMN_ASSET_ON_FS = "assetOnFS";
	public static final String TABLE_COLUMN_DOMAIN = "domain";
	public static final String TABLE_COLUMN_PACKAGE_ID = "packageId";

	// Category Sort option table columns
	public static final String TABLE_COLUMN_SORT_ORDER = "sortOrder";
	public static final String TABLE_COLUMN_SORT_COLUMN = "sortColumn";
	public static final String TABLE_COLUMN_SORT_DISPLAY_STRING = "displayString";
	public static final String TABLE_COLUMN_FILTER_TYPE = "filterType";
	public static final String TABLE_COLUMN_MY_RATING = "myRating";

	public static final String TABLE_COLUMN_USER_RATING = "userRating";

	// Category Data table columns
	public static final String TABLE_COLUMN_CATEGORY_ID = "categoryId";
	public static final String TABLE_COLUMN_CATEGORY_NAME = "categoryName";
	public static final String TABLE_COLUMN_CATEGORY_DESC = "categoryDesc";
	public static final String TABLE_COLUMN_CATEGORY_ITEM_COUNT = "categoryItemCount";
	public static final String TABLE_COLUMN_CATEGORY_HOME = "categoryHome";
	public static final String TABLE_COLUMN_CATEGORY_HAS_SUB = "categoryHasSub";
	public static final String TABLE_COLUMN_CATEGORY_TYPE = "categoryType";
	public static final String TABLE_COLUMN_CATEGORY_CHANNEL_NAME = "categoryChannelName";
	public static final String TABLE_COLUMN_CATEGORY_PREMIUM = "categoryPremium";
	public static final String TABLE_COLUMN_CATEGORY_THUMBNAIL_URL = "categoryThumbnailURL";

	/**
	 * Content type column
	 */
	public static final String TABLE_COLUMN_CONTENT_TYPE = "contentType";

	/**
	 * Content type index
	 */
	public static final int TABLE_COLUMN_CONTENT_TYPE_INDEX = 1;

	/**
	 * Content title column
	 */
	public static final String TABLE_COLUMN_TITLE = "title";

	/**
	 * Content title index.
	 */
	public static final int TABLE_COLUMN_TITLE_INDEX = 2;

	/**
	 * Sort column index
	 */
	public static final int TABLE_COLUMN_SORT_COLUMN_INDEX = 2;

	/**
	 * Sort order index
	 */
	public static final int TABLE_COLUMN_SORT_ORDER_INDEX = 1;

	/**
	 * Sort display string index
	 */
	public static final int TABLE_COLUMN_SORT_DISPLAY_STRING_INDEX = 3;

	/**
	 * Filter string index
	 */
	public static final int TABLE_COLUMN_FILTER_TYPE_INDEX = 4;

	/**
	 * Blackout active column
	 */
	public static final String TABLE_COLUMN_IS_BLACKOUT_ACTIVE = "isBlackOutActive";
	public static final String TABLE_COLUMN_IS_SUBSCRIPTION = "isSubscription";

	/**
	 * Date added column
	 */
	public static final String TABLE_COLUMN_DATE_ADDED = "date_added";

	/**
	 * Content small thumb url column
	 */
	public static final String TABLE_COLUMN_SMALL_THUMB_URL = "smallThumbnailURL";

	/**
	 * Content small thumb url index
	 */
	public static final int TABLE_COLUMN_SMALL_THUMB_URL_INDEX = 9;

	/**
	 * Content thumb url column
	 */
	public static final String TABLE_COLUMN_THUMB_URL = "thumbnailURL";

	/**
	 * Content thumb url index
	 */
	public static final int TABLE_COLUMN_THUMB_URL_INDEX = 10;

	/**
	 * Content large thumb url column
	 */
	public static final String TABLE_COLUMN_LARGE_THUMB_URL = "largeThumbnailURL";

	/**
	 * Content thumbnail data index
	 */
	public static final int TABLE_COLUMN_THUMBNAIL_DATA_INDEX = 11;

	/**
	 * Purchased price for movies
	 */
	public static final String TABLE_COLUMN_PURCHASE_SD_PRICE = "purchasesdprice";

	/**
	 * Purchased price for movies
	 */
	public static final String TABLE_COLUMN_PURCHASE_HD_PRICE = "purchasehdprice";

	/**
	 * Real HD for movies column
	 */
	public static final String TABLE_COLUMN_RENT_IS_REAL_HD = "isrealhd";

	/**
	 * Rating for MPAA schema column
	 */
	public static final String TABLE_COLUMN_RATING_MPAA = "ratingMpaa";

	/**
	 * Rent price for movies (SD)
	 */
	public static final String TABLE_COLUMN_RENT_SD_PRICE = "rentsdprice";

	/**
	 * Rent price for movies (HD)
	 */
	public static final String TABLE_COLUMN_RENT_HD_PRICE = "renthdprice";
	public static final String TABLE_COLUMN_PURCHASE_SD_PRODID = "purchasesdprodid";
	public static final String TABLE_COLUMN_PURCHASE_HD_PRODID = "purchasehdprodid";
	public static final String TABLE_COLUMN_RENT_SD_PRODID = "rentsdprodid";
	public static final String TABLE_COLUMN_RENT_HD_PRODID = "renthdprodid";
	public static final String TABLE_COLUMN_STR_PID_PAID = "strPidPaid";
	public static final String TABLE_COLUMN_MOBILE_FILE_SIZE = "mobieFileSize";
	public static final String TABLE_COLUMN_RENTAL_VIEWING_WINDOW = "rentalViewingWindow";
	public static final String TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS = "blackOutIndicatorStatus";

	/**
	 * Rating for TV schema column
	 */
	public static final String TABLE_COLUMN_TV_RATING = "tvRating";

	// TVEPISODE table
	public static final String TABLE_COLUMN_SERIES_ID = "seriesId";
	public static final String TABLE_COLUMN_SERIES_NAME = "seriesName";
	public static final String TABLE_COLUMN_EPISODE_NAME = "episodeName";
	public static final String TABLE_COLUMN_EPISODE_ID = "episodeId";
	public static final String TABLE_COLUMN_ORIGINAL_AIR_DATE = "originalAirDate";
	public static final String TABLE_COLUMN_SEASON = "season";
	public static final String TABLE_COLUMN_SEASON_ID = "seasonId";
	public static final String TABLE_COLUMN_SEASON_SYNOPSIS = "seasonSynopsis";
	public static final String TABLE_COLUMN_EPISODE_NUMBER = "episodeNumber";
	public static final String TABLE_COLUMN_CONTENT_UPDATE_DATE = "contentUpdateDate";

	/**
	 * Content duration column
	 */
	public static final String TABLE_COLUMN_PLAY_DURATION = "duration";

	/**
	 * Cast column
	 */
	public static final String TABLE_COLUMN_CAST = "cast";

	/**
	 * Genre column
	 */
	public static final String TABLE_COLUMN_GENRE = "genres";

	/**
	 * Description column
	 */
	public static final String TABLE_COLUMN_DESCRIPTION = "description";

	public static final String TABLE_COLUMN_DIRECTOR = "director";
	public static final String TABLE_COLUMN_RELEASE_YEAR = "year";
	public static final String TABLE_COLUMN_PROVIDER = "provider";

	/**
	 * Watch list column
	 */
	public static final String TABLE_COLUMN_WATCH_LIST = "watchList";

	/**
	 * Preview URL column
	 */
	public static final String TABLE_COLUMN_PREVIEW_URL = "previewurl";
	public static final String TABLE_COLUMN_PREVIEW_HD_URL = "previewhdurl";

	/*
	 * Placeholder to keep track of Total available movies under each category
	 * Id
	 */
	public static final String TABLE_COLUMN_TOTAL_AVAILABLE_MOVIES = "totalAvailableMovies";

	/**
	 * Database conn
	 */
	private SQLiteDatabase databaseConn = null;

	/**
	 * Context
	 */
	Context context = null;

	/**
	 * Watch List Table Columns - to be used for cursors
	 */
	public static final String[] TABLE_WATCH_LIST_COLUMNS = {
			TABLE_COLUMN_CONTENT_ID, TABLE_COLUMN_CONTENT_TYPE,
			TABLE_COLUMN_TITLE, TABLE_COLUMN_GENRE, TABLE_COLUMN_RELEASE_YEAR,
			TABLE_COLUMN_USER_RATING,TABLE_COLUMN_MY_RATING, TABLE_COLUMN_PLAY_DURATION,
			TABLE_COLUMN_RATING_MPAA, TABLE_COLUMN_SMALL_THUMB_URL,
			TABLE_COLUMN_THUMB_URL, TABLE_COLUMN_PREVIEW_URL,
			TABLE_COLUMN_PREVIEW_HD_URL };

	/**
	 * Purchase list columns - to be used for cursors
	 */
	public static final String[] TABLE_PURCHASE_LIST_COLUMNS = {
			TABLE_COLUMN_UNIQUE_ID, TABLE_COLUMN_CONTENT_TYPE,
			TABLE_COLUMN_TITLE, TABLE_COLUMN_FIRSTNAME,
			TABLE_COLUMN_PURCHASE_DATE, TABLE_COLUMN_EXPIRY_DATE,
			TABLE_COLUMN_RENTAL_VIEW_TYPE, TABLE_COLUMN_DEVICE_ID,
			TABLE_COLUMN_PLAY_DURATION, TABLE_COLUMN_OFFER_TYPE,
			TABLE_COLUMN_SERVER_TIME, TABLE_COLUMN_SMALL_THUMB_URL,
			TABLE_COLUMN_THUMB_URL, TABLE_COLUMN_MEDIA_ID,
			TABLE_COLUMN_WATCH_LIST };

	/**
	 * My Library List Table Columns - to be used for cursors
	 */
	public static final String[] TABLE_MY_LIBRARY_LIST_COLUMNS = {
			TABLE_COLUMN_CONTENT_ID, TABLE_COLUMN_CONTENT_TYPE,
			TABLE_COLUMN_TITLE, TABLE_COLUMN_FIRSTNAME,
			TABLE_COLUMN_PURCHASE_DATE, TABLE_COLUMN_EXPIRY_DATE,
			TABLE_COLUMN_RENTAL_VIEW_TYPE, TABLE_COLUMN_DEVICE_ID,
			TABLE_COLUMN_PLAY_DURATION, TABLE_COLUMN_PURCHASE_TYPE,
			TABLE_COLUMN_PURCHASE_PRICE, TABLE_COLUMN_OFFER_TYPE,
			TABLE_COLUMN_SERVER_TIME, TABLE_COLUMN_SMALL_THUMB_URL,
			TABLE_COLUMN_THUMB_URL, TABLE_COLUMN_PREVIEW_URL,
			TABLE_COLUMN_PREVIEW_HD_URL, TABLE_COLUMN_MEDIA_ID,
			TABLE_COLUMN_WATCH_LIST, TABLE_COLUMN_DOWNLOAD_STATE,
			TABLE_COLUMN_BYTES_DOWNLOADED};

	/**
	 * Sort options table columns - to be used for cursors
	 */
	public static final String[] TABLE_SORT_OPTIONS_COLUMNS = {
			TABLE_COLUMN_PRODUCT_TYPE, TABLE_COLUMN_SORT_ORDER,
			TABLE_COLUMN_SORT_COLUMN, TABLE_COLUMN_SORT_DISPLAY_STRING,
			TABLE_COLUMN_FILTER_TYPE };

	/**
	 * Category table columns - to be used for cursors
	 */
	public static final String[] TABLE_CATEGORY_DATA_COLUMNS = {
			TABLE_COLUMN_PRODUCT_TYPE, TABLE_COLUMN_CATEGORY_NAME,
			TABLE_COLUMN_CATEGORY_DESC, TABLE_COLUMN_CATEGORY_ITEM_COUNT,
			TABLE_COLUMN_CATEGORY_HOME, TABLE_COLUMN_CATEGORY_HAS_SUB,
			TABLE_COLUMN_CATEGORY_TYPE, TABLE_COLUMN_CATEGORY_CHANNEL_NAME,
			TABLE_COLUMN_CATEGORY_PREMIUM, TABLE_COLUMN_CATEGORY_THUMBNAIL_URL };

	/**
	 * TV episode list columns - to be used for cursors
	 */
	public static final String[] TABLE_TVEPISODE_LIST_COLUMNS = {
			TABLE_COLUMN_SERIES_ID, TABLE_COLUMN_SERIES_NAME,
			TABLE_COLUMN_EPISODE_NAME, TABLE_COLUMN_TV_RATING,
			TABLE_COLUMN_EPISODE_ID, TABLE_COLUMN_ORIGINAL_AIR_DATE,
			TABLE_COLUMN_SEASON, TABLE_COLUMN_SEASON_ID,
			TABLE_COLUMN_SEASON_SYNOPSIS, TABLE_COLUMN_EPISODE_NUMBER };

	/**
	 * Table product data columns - to be used for cursors
	 */
	public static final String[] TABLE_PRODUCT_LIST_COLUMNS = {
			TABLE_COLUMN_UNIQUE_ID, TABLE_COLUMN_TITLE,TABLE_COLUMN_THUMB_URL,TABLE_COLUMN_SMALL_THUMB_URL,
			TABLE_COLUMN_PREVIEW_URL,TABLE_COLUMN_PREVIEW_HD_URL,TABLE_COLUMN_CONTENT_TYPE,TABLE_COLUMN_OFFER_TYPE,TABLE_COLUMN_PLAY_DURATION,
			TABLE_COLUMN_RELEASE_YEAR,TABLE_COLUMN_GENRE,TABLE_COLUMN_PROVIDER,TABLE_COLUMN_USER_RATING,TABLE_COLUMN_RATING_MPAA,
			TABLE_COLUMN_DESCRIPTION,TABLE_COLUMN_CAST,TABLE_COLUMN_DIRECTOR,TABLE_COLUMN_PURCHASE_SD_PRICE,TABLE_COLUMN_PURCHASE_HD_PRICE,
			TABLE_COLUMN_PURCHASE_SD_PRODID,TABLE_COLUMN_PURCHASE_HD_PRODID,TABLE_COLUMN_RENT_IS_REAL_HD,TABLE_COLUMN_DOWNLOAD_URL,TABLE_COLUMN_RENT_SD_PRICE,
			TABLE_COLUMN_RENT_HD_PRICE,TABLE_COLUMN_RENT_SD_PRODID,TABLE_COLUMN_RENT_HD_PRODID,TABLE_COLUMN_STR_PID_PAID,TABLE_COLUMN_NICK_NAME,
			TABLE_COLUMN_LAST_NAME,TABLE_COLUMN_DTM_CREATE_DATE,TABLE_COLUMN_MOBILE_FILE_SIZE, TABLE_COLUMN_MEDIA_FORMAT,TABLE_COLUMN_RENTAL_VIEWING_WINDOW,TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS,
			TABLE_COLUMN_BLACKOUT_START_DATE,TABLE_COLUMN_BLACKOUT_END_DATE,TABLE_COLUMN_BLACKOUT_REASON,TABLE_COLUMN_IS_BLACKOUT_ACTIVE,TABLE_COLUMN_IS_SUBSCRIPTION,
			TABLE_COLUMN_SUBSCRIPTION_START_DATE,TABLE_COLUMN_SUBSCRIPTION_END_DATE,TABLE_COLUMN_SUBSCRIPTION_CHANNEL,TABLE_COLUMN_SUBSCRIPTION_SD_PRODID,TABLE_COLUMN_SUBSCRIPTION_HD_PRODID,
			TABLE_COLUMN_TARGET_PURCHASE_PRODID,TABLE_COLUMN_LARGE_THUMB_URL,TABLE_COLUMN_CONTENT_UPDATE_DATE};

	/**
	 * TVEPISODE list columns. To be used wherever required. DO NOT EDIT THIS
	 * COLUMNS ORDER.
	 */
	public static final String[] TABLE_TVEPISODE_LIST_COLUMNS_FOR_PRODUCT = {
			TABLE_COLUMN_SERIES_ID, TABLE_COLUMN_SERIES_NAME,
			TABLE_COLUMN_EPISODE_NAME, TABLE_COLUMN_TV_RATING,
			TABLE_COLUMN_EPISODE_ID, TABLE_COLUMN_ORIGINAL_AIR_DATE,
			TABLE_COLUMN_SEASON, TABLE_COLUMN_SEASON_ID,
			TABLE_COLUMN_SEASON_SYNOPSIS, TABLE_COLUMN_EPISODE_NUMBER};

	/**
	 * Product table columns used for the detailed product cursor
	 */
	public static final String[] TABLE_MOVIE_PRODUCT_LIST_COLUMNS = {
			TABLE_COLUMN_UNIQUE_ID, TABLE_COLUMN_TITLE,TABLE_COLUMN_THUMB_URL,TABLE_COLUMN_SMALL_THUMB_URL,
			TABLE_COLUMN_PREVIEW_URL,TABLE_COLUMN_PREVIEW_HD_URL,TABLE_COLUMN_CONTENT_TYPE,TABLE_COLUMN_OFFER_TYPE,TABLE_COLUMN_PLAY_DURATION,
			TABLE_COLUMN_RELEASE_YEAR,TABLE_COLUMN_GENRE,TABLE_COLUMN_PROVIDER,TABLE_COLUMN_USER_RATING,TABLE_COLUMN_RATING_MPAA,
			TABLE_COLUMN_DESCRIPTION,TABLE_COLUMN_CAST,TABLE_COLUMN_DIRECTOR,TABLE_COLUMN_PURCHASE_SD_PRICE,TABLE_COLUMN_PURCHASE_HD_PRICE,
			TABLE_COLUMN_PURCHASE_SD_PRODID,TABLE_COLUMN_PURCHASE_HD_PRODID,TABLE_COLUMN_RENT_IS_REAL_HD,TABLE_COLUMN_DOWNLOAD_URL,TABLE_COLUMN_RENT_SD_PRICE,
			TABLE_COLUMN_RENT_HD_PRICE,TABLE_COLUMN_RENT_SD_PRODID,TABLE_COLUMN_RENT_HD_PRODID,TABLE_COLUMN_STR_PID_PAID,TABLE_COLUMN_NICK_NAME,
			TABLE_COLUMN_LAST_NAME,TABLE_COLUMN_DTM_CREATE_DATE,TABLE_COLUMN_MOBILE_FILE_SIZE, TABLE_COLUMN_MEDIA_FORMAT,TABLE_COLUMN_RENTAL_VIEWING_WINDOW,TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS,
			TABLE_COLUMN_BLACKOUT_START_DATE,TABLE_COLUMN_BLACKOUT_END_DATE,TABLE_COLUMN_BLACKOUT_REASON,TABLE_COLUMN_IS_BLACKOUT_ACTIVE,
			TABLE_COLUMN_SUBSCRIPTION_START_DATE,TABLE_COLUMN_SUBSCRIPTION_END_DATE,TABLE_COLUMN_IS_SUBSCRIPTION,
			TABLE_COLUMN_SUBSCRIPTION_CHANNEL,TABLE_COLUMN_SUBSCRIPTION_SD_PRODID,TABLE_COLUMN_SUBSCRIPTION_HD_PRODID,TABLE_COLUMN_TARGET_PURCHASE_PRODID,
			TABLE_COLUMN_LARGE_THUMB_URL,TABLE_COLUMN_CONTENT_UPDATE_DATE};

	/**
	 * Watch list table
	 */
	private final String CREATE_TABLE_WATCHLIST_PRODUCTS = "create table "
			+ WATCHLIST_PRODUCTS_TABLE + " (" + TABLE_COLUMN_CONTENT_ID
			+ " TEXT PRIMARY KEY, " + TABLE_COLUMN_WATCH_LIST
			+ " INTEGER ," + TABLE_COLUMN_DATE_ADDED + " LONG );";

	/**
	 * My ratings table
	 */
	private final String CREATE_TABLE_MYRATINGS = "create table "
			+ MYRATINGS_TABLE + " (" + TABLE_COLUMN_CONTENT_ID
			+ " TEXT PRIMARY KEY, " + TABLE_COLUMN_MY_RATING
			+ " DOUBLE);";

	/**
	 * Sort options table
	 */
	private final String CREATE_TABLE_SORT_OPTIONS = "create table "
			+ SORT_OPTIONS_TABLE + " (" + TABLE_COLUMN_PRODUCT_TYPE
			+ " TEXT PRIMARY KEY," + TABLE_COLUMN_SORT_ORDER + " TEXT, "
			+ TABLE_COLUMN_SORT_COLUMN + " TEXT ,"
			+ TABLE_COLUMN_SORT_DISPLAY_STRING + " TEXT ,"
			+ TABLE_COLUMN_FILTER_TYPE + " TEXT );";

	/**
	 * My library table
	 */
	private final String CREATE_TABLE_MY_LIBRARY_DATA_TABLE = "create table "
			+ MY_LIBRARY_DATA_TABLE + " (" + TABLE_COLUMN_CONTENT_ID
			+ " TEXT PRIMARY KEY, " + TABLE_COLUMN_USER_ID + " TEXT, "
			+ TABLE_COLUMN_PURCHASE_DATE + " TEXT , "
			+ TABLE_COLUMN_EXPIRY_DATE + " TEXT ," + TABLE_COLUMN_RENTAL_VIEW_TYPE
			+ " INTEGER," + TABLE_COLUMN_DEVICE_ID + " TEXT ,"
			+ TABLE_COLUMN_PRODUCT_ID + " TEXT, " + TABLE_COLUMN_MEDIA_ID
			+ " TEXT, " + TABLE_COLUMN_TRANSACTION_ID + " TEXT ,"
			+ TABLE_COLUMN_CONTENT_FILE_NAME + " TEXT, "
			+ TABLE_COLUMN_FIRSTNAME + " TEXT ," + TABLE_COLUMN_SERVER_TIME
			+ " TEXT ," + TABLE_COLUMN_PURCHASE_TYPE + " TEXT, "
			+ TABLE_COLUMN_PURCHASE_PRICE + " TEXT ," + TABLE_COLUMN_OFFER_TYPE
			+ " INTEGER, " + TABLE_COLUMN_FILE_NAME + " TEXT ,"
			+ TABLE_COLUMN_FILE_PATH + " TEXT ," + TABLE_COLUMN_FILE_SIZE
			+ " INTEGER , " + TABLE_COLUMN_DOWNLOAD_STATE + " INTEGER DEFAULT -1, "
			+ TABLE_COLUMN_BYTES_DOWNLOADED + " INTEGER , "
			+ TABLE_COLUMN_DRM_TYPE + " INTEGER , " + TABLE_COLUMN_ASSET_NAME
			+ " TEXT ," + TABLE_COLUMN_DOWNLOAD_URL + " TEXT ,"
			+ TABLE_COLUMN_LICENSE_TYPE + " TEXT ," + TABLE_COLUMN_ASSET_ID
			+ " TEXT ," + TABLE_COLUMN_TIME_STAMP + " INTEGER , "
			+ TABLE_COLUMN_PRODUCT_STATUS + " INTEGER, "
			+ TABLE_COLUMN_LOCAL_MEDIA_PATH + " TEXT, " + TABLE_COLUMN_ASSET_ON_FS
			+ " INTEGER ," + TABLE_COLUMN_DOMAIN + " TEXT ,"
			+ TABLE_COLUMN_PACKAGE_ID + " TEXT);";

	/**
	 * Category list table
	 */
	private final String CREATE_TABLE_CATEGORY_DATA = "create table "
			+ CATEGORY_DATA_TABLE + " (" + TABLE_COLUMN_CATEGORY_ID
			+ " TEXT, " + TABLE_COLUMN_CATEGORY_NAME + " TEXT, "
			+ TABLE_COLUMN_CATEGORY_DESC + " TEXT , "
			+ TABLE_COLUMN_CATEGORY_ITEM_COUNT + " INTEGER ,"
			+ TABLE_COLUMN_CATEGORY_HOME + " TEXT ,"
			+ TABLE_COLUMN_CATEGORY_HAS_SUB + " TEXT ,"
			+ TABLE_COLUMN_CATEGORY_TYPE + " TEXT ,"
			+ TABLE_COLUMN_CATEGORY_CHANNEL_NAME + " TEXT ,"
			+ TABLE_COLUMN_CATEGORY_PREMIUM + " TEXT ,"
			+ TABLE_COLUMN_CATEGORY_THUMBNAIL_URL + " TEXT " + ");";

	/**
	 * Detail Product list table
	 */
	private final String CREATE_TABLE_DETAIL_PRODUCT_DATA = "create table "
			+ DETAIL_PRODUCT_DATA_TABLE + " (" + TABLE_COLUMN_UNIQUE_ID + " TEXT"
			+ " PRIMARY KEY, " + TABLE_COLUMN_TITLE + " TEXT, "
			+ TABLE_COLUMN_THUMB_URL + " TEXT, " + TABLE_COLUMN_SMALL_THUMB_URL
			+ " TEXT, " + TABLE_COLUMN_PREVIEW_URL + " TEXT, "
			+ TABLE_COLUMN_PREVIEW_HD_URL + " TEXT, "
			+ TABLE_COLUMN_CONTENT_TYPE + " TEXT, " + TABLE_COLUMN_OFFER_TYPE
			+ " INTEGER, " + TABLE_COLUMN_PLAY_DURATION + " INTEGER, "
			+ TABLE_COLUMN_RELEASE_YEAR + " TEXT ,"
			+ TABLE_COLUMN_GENRE + " TEXT ," + TABLE_COLUMN_PROVIDER + " TEXT ,"
			+ TABLE_COLUMN_USER_RATING + " DOUBLE,"
			+ TABLE_COLUMN_RATING_MPAA + " TEXT ," + TABLE_COLUMN_DESCRIPTION
			+ " TEXT," + TABLE_COLUMN_CAST + " TEXT," + TABLE_COLUMN_DIRECTOR
			+ " TEXT," + TABLE_COLUMN_PURCHASE_SD_PRICE + " TEXT, "
			+ TABLE_COLUMN_PURCHASE_HD_PRICE + " TEXT ,"
			+ TABLE_COLUMN_PURCHASE_SD_PRODID + " TEXT, "
			+ TABLE_COLUMN_PURCHASE_HD_PRODID + " TEXT, "
			+ TABLE_COLUMN_RENT_IS_REAL_HD + " TEXT ,"
			+ TABLE_COLUMN_DOWNLOAD_URL + " TEXT, " + TABLE_COLUMN_RENT_SD_PRICE
			+ " TEXT, " + TABLE_COLUMN_RENT_HD_PRICE + " TEXT, "
			+ TABLE_COLUMN_RENT_SD_PRODID + " TEXT, "
			+ TABLE_COLUMN_RENT_HD_PRODID + " TEXT, "
			+ TABLE_COLUMN_STR_PID_PAID + " TEXT ," + TABLE_COLUMN_NICK_NAME
			+ " TEXT ," + TABLE_COLUMN_LAST_NAME + " TEXT ,"
			+ TABLE_COLUMN_DTM_CREATE_DATE + " TEXT, " + TABLE_COLUMN_MOBILE_FILE_SIZE
			+ " INTEGER," + TABLE_COLUMN_MEDIA_FORMAT + " TEXT ,"
			+ TABLE_COLUMN_RENTAL_VIEWING_WINDOW + " INTEGER,"
			+ TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS + " INTEGER,"
			+ TABLE_COLUMN_BLACKOUT_START_DATE + " TEXT, "
			+ TABLE_COLUMN_BLACKOUT_END_DATE + " TEXT ,"
			+ TABLE_COLUMN_BLACKOUT_REASON + " TEXT ,"
			+ TABLE_COLUMN_IS_BLACKOUT_ACTIVE + " INTEGER,"
			+ TABLE_COLUMN_IS_SUBSCRIPTION + " INTEGER, "
			+ TABLE_COLUMN_SUBSCRIPTION_START_DATE + " TEXT , "
			+ TABLE_COLUMN_SUBSCRIPTION_END_DATE + " TEXT ,"
			+ TABLE_COLUMN_SUBSCRIPTION_CHANNEL + " TEXT ,"
			+ TABLE_COLUMN_SUBSCRIPTION_SD_PRODID + " TEXT, "
			+ TABLE_COLUMN_SUBSCRIPTION_HD_PRODID + " TEXT, "
			+ TABLE_COLUMN_TARGET_PURCHASE_PRODID + " TEXT ,"
			+ TABLE_COLUMN_LARGE_THUMB_URL + " TEXT ,"
			+ TABLE_COLUMN_CONTENT_UPDATE_DATE + " TEXT);";

	/**
	 * Detail Product Category info table
	 */
	private final String CREATE_DETAIL_PRODUCT_CATEGORY_INFO_TABLE = "create table "
			+ CATEGORY_CONTENTID_MAPPING_TABLE
			+ "("
			+ TABLE_COLUMN_UNIQUE_ID
			+ " TEXT "
			+ ", "
			+ TABLE_COLUMN_CATEGORY_ID
			+ " TEXT " + ");";

	/**
	 * Total_available_movies table
	 */
	private final String CREATE_TABLE_TOTAL_AVAILABLE_MOVIES = "create table "
			+ TOTAL_AVAILABLE_MOVIES_TABLE + " (" + TABLE_COLUMN_CATEGORY_ID
			+ " TEXT PRIMARY KEY," + TABLE_COLUMN_TOTAL_AVAILABLE_MOVIES
			+ " INTEGER);";

	/**
	 * TV Series product table
	 */
	private final String CREATE_TABLE_TVEPISODE_DATA = "create table "
			+ DETAIL_TVEPISODE_PRODUCT_DATA_TABLE + "(" + TABLE_COLUMN_UNIQUE_ID
			+ " TEXT PRIMARY KEY, " + TABLE_COLUMN_SERIES_ID + " TEXT, "
			+ TABLE_COLUMN_SERIES_NAME + " TEXT, " + TABLE_COLUMN_EPISODE_NAME
			+ " TEXT," + TABLE_COLUMN_TV_RATING + " TEXT,"
			+ TABLE_COLUMN_EPISODE_ID + " TEXT," + TABLE_COLUMN_ORIGINAL_AIR_DATE
			+ " TEXT," + TABLE_COLUMN_SEASON + " TEXT,"
			+ TABLE_COLUMN_SEASON_ID + " TEXT," + TABLE_COLUMN_SEASON_SYNOPSIS
			+ " TEXT," + TABLE_COLUMN_EPISODE_NUMBER + " TEXT );";

	/**
	 * Series Season detail table
	 */
	private final String CREATE_SEASONS_TABLE = "create table "
			+ SEASONS_TABLE + "(" + TABLE_COLUMN_UNIQUE_ID + " TEXT , "
			+ TABLE_COLUMN_SEASON_ID + " TEXT ," + TABLE_COLUMN_SERIES_ID
			+ "  TEXT );";

	/**
	 * Season Series detail table
	 */
	private final String CREATE_SERIES_SEASONS_TABLE = "create table "
			+ SERIES_SEASONS_MAPPING_TABLE + "(" + TABLE_COLUMN_SEASON_ID
			+ " TEXT ," + TABLE_COLUMN_SERIES_ID + "  TEXT );";

	/**
	 * Data fetch table.
	 */
	private final String CREATE_TABLE_DATA_FETCH_TIME = "create table "
			+ DATA_FETCH_TIME_TABLE + " (" + TABLE_COLUMN_UNIQUE_ID
			+ " TEXT PRIMARY KEY ," + TABLE_COLUMN_FETCH_TIME + " TEXT ,"
			+ TABLE_COLUMN_DATA_FETCH_REQUEST_STATUS + " INTEGER"
			+ ");";

	/**
	 * Gives the Table Name corresponding to table flag.
	 * 
	 * @param baseTable
	 * DB Table - INTEGER
	 * @return The table name corresponding to given flag.
	 */
	public static String getTableName(int baseTable) {
		if (baseTable == 1) {
			return MY_LIBRARY_DATA_TABLE;
		} else if (baseTable == 2) {
			return WATCHLIST_PRODUCTS_TABLE;
		} else if( baseTable ==  3) {
			return MYRATINGS_TABLE;

		} else if (baseTable == 4) {
			return MY_LIBRARY_DATA_TABLE;
		} else if (baseTable == 5) {
			return CATEGORY_DATA_TABLE;
		} else if (baseTable == 7) {
			return CATEGORY_CONTENTID_MAPPING_TABLE;
		} else if (baseTable == 6) {
			return DETAIL_PRODUCT_DATA_TABLE;
		} else if (baseTable == 8) {
			return TOTAL_AVAILABLE_MOVIES_TABLE;
		} else if (baseTable == 9) {
			return DETAIL_TVEPISODE_PRODUCT_DATA_TABLE;
		} else if (baseTable == 10) {
			return SEASONS_TABLE;
		} else if (baseTable == 11) {
			return SERIES_SEASONS_MAPPING_TABLE;
		} else if (baseTable == 12) {
			return DATA_FETCH_TIME_TABLE;
		}

		return null;
	}

	/**
	 * Provides the singleton access to database
	 * 
	 * @return Instance of database.
	 */
	public static synchronized MSVDatabase getInstance() {
		if (msvDatabaseSingleTonObject == null) {
			msvDatabaseSingleTonObject = new MSVDatabase();
		}
		return msvDatabaseSingleTonObject;
	}

	/**
	 * Default constructor
	 */
	public MSVDatabase() {

		context = FVApplication.getAppContext();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		databaseConn = helper.getWritableDatabase();
	}

	/**
	 * Begin transaction for database operations
	 */
	public void beginTransaction() {
		databaseConn.beginTransaction();
	}

	/**
	 * End transaction for database
	 */
	public void endTransaction() {
		databaseConn.endTransaction();
	}

	/**
	 * set Transaction success for database operations
	 */
	public void transactionSuccess() {
		databaseConn.setTransactionSuccessful();
	}

	/**
	 * Inserts a row to corresponding table
	 * 
	 * @param contentVal
	 *            The ContentValues to insert.
	 * @param whichTable
	 *            The table to insert the row into.
	 * @return long The row ID of the newly inserted row, or -1 in case of any failures
	 */
	public long insert(ContentValues contentVal, String whichTable) {
		long insertId = -1;
		try {

			// Check table name is valid
			if (whichTable != null && !whichTable.equalsIgnoreCase("")) {
				insertId = databaseConn.insert(whichTable, null, contentVal);

			}

		} catch (Exception e) {
			MsvLog.e(TAG, "EXCEPTION WHILE INSERTING INTO DB"
					+ e.getMessage());

		}

		return insertId;
	}

	/**
	 * Checks whether data exists in corresponding table
	 * 
	 * @param uniqueContentId
	 *            Content ID.
	 * @param mediaId
	 *            Media ID.
	 * @param whichTable
	 *            Table in which data has to be checked.
	 * @return boolean true if exists or false for no entry.
	 */
	public boolean checkDataExistsInTable(String uniqueContentId, String mediaId,
			String whichTable) {

		MsvLog
		.i(
				TAG,
				"CHECKING WHETHER CONTENT_ID->"
				+ uniqueContentId + "& MEDIA ID->" + mediaId
				+ " EXISTS IN GIVEN TABLE->" + whichTable);

		boolean existenceFlag = false;

		try {
			Cursor cur = null;

			if (uniqueContentId != null && !uniqueContentId.equals("")
					&& !uniqueContentId.startsWith("_TEMP_") && mediaId != null
					&& !mediaId.equals("")) {
				cur = databaseConn.query(whichTable, new String[] {
						MSVDatabase.TABLE_COLUMN_CONTENT_ID,
						MSVDatabase.TABLE_COLUMN_MEDIA_ID },
						MSVDatabase.TABLE_COLUMN_CONTENT_ID + "=?" + " " + "or"
						+ " " + MSVDatabase.TABLE_COLUMN_MEDIA_ID + "=?",
						whereArgs(uniqueContentId, mediaId), null, null,
						null);
			} else if (uniqueContentId != null && !uniqueContentId.equals("")
					&& !uniqueContentId.startsWith("_TEMP_")
					&& (mediaId == null || mediaId.equals(""))) {
				cur = databaseConn
				.query(whichTable,
						new String[] { MSVDatabase.TABLE_COLUMN_CONTENT_ID },
						MSVDatabase.TABLE_COLUMN_CONTENT_ID
						+ "=?", whereArgs(uniqueContentId), null, null, null);
			} else if ((uniqueContentId == null || uniqueContentId
					.equals("")
					|| uniqueContentId.startsWith("_TEMP_"))
					&& mediaId != null && !mediaId.equals("")) {
				cur = databaseConn.query(whichTable,
						new String[] { MSVDatabase.TABLE_COLUMN_MEDIA_ID },
						MSVDatabase.TABLE_COLUMN_MEDIA_ID + "=?",
						whereArgs(mediaId), null, null, null);
			}

			if (cur != null) {
				if (cur.getCount() > 0) {
					MsvLog.v(TAG, "GIVEN CONTENT_ID->"
							+ uniqueContentId + "& MEDIA ID->" + mediaId
							+ " EXISTS IN GIVEN TABLE->" + whichTable);
					existenceFlag = true;

				}

				cur.close();
				cur = null;

			}
		} catch (Exception e) {
			MsvLog.e(TAG,
					"EXCEPTION OCCURED "
					+ e.getMessage());

		}

		return existenceFlag;

	}

	/**
	 * Checks whether data exists in corresponding table
	 * 
	 * @param uniqueId
	 *            Content ID.
	 * @param whichTable
	 *            Table in which data has to be checked.
	 * @return boolean true if exists or false for no entry.
	 */
	public boolean checkDataExistsInTable(String uniqueId, String whichTable) {

		MsvLog.i(TAG, "CHECKING WHETHER GIVEN CONTENT_ID->" + uniqueId
				+ " EXISTS IN SPECIFIED TABLE->" + whichTable);

		boolean existenceFlag = false;

		try {

			Cursor cur = databaseConn.query(whichTable,
					new String[] { MSVDatabase.TABLE_COLUMN_UNIQUE_ID },
					MSVDatabase.TABLE_COLUMN_UNIQUE_ID + "=?",
					whereArgs(uniqueId), null, null, null);

			if (cur.getCount() > 0) {

				MsvLog.v(TAG, " GIVEN CONTENT_ID->" + uniqueId
						+ " EXISTS IN SPECIFIED TABLE->" + whichTable);

				existenceFlag = true;

			}

			cur.close();
			cur = null;
		}

		catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}
		return existenceFlag;

	}

	/**
	 * Updates the given row in table .
	 * 
	 * @param contentVal
	 *            The ContentValues to update.
	 * @param whichTable
	 *            The table to update.
	 * @param whichCondition
	 *            WHERE clause of the update.
	 * @return int The number of rows affected.
	 */
	public int updateTableItem(ContentValues contentVal, String whichTable,
			String whichCondition) {

		int updateId = 0;

		try {

			updateId = databaseConn.update(whichTable, contentVal,
					whichCondition, null);

			MsvLog.i(TAG, "UPDATION SUCCESSFUL IN " + whichTable
					+ " WITH UPDATE ID-> " + updateId);

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

			e.printStackTrace();
		}
		return updateId;

	}

	/**
	 * Deletes row from table.
	 * 
	 * @param _contentId
	 *            ContentId on which delete based.
	 * @param whichTable
	 *            Table from which data has to be deleted.
	 * 
	 */
	public void deleteItem(String _contentId, String whichTable) {

		try {

			int deleteId = databaseConn.delete(whichTable,
					(MSVDatabase.TABLE_COLUMN_UNIQUE_ID + "=?"),
					whereArgs(_contentId));

			MsvLog.i(TAG, "DELETION OF ROW SUCCESSFUL IN " + whichTable
					+ " CONTAINING CONTENT_ID-> " + _contentId
					+ ",WITH DELETION ID->" + deleteId);

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

			e.printStackTrace();

		}

	}

	/**
	 * Deletes rows from  given table
	 * 
	 * @param whereclause
	 *            condition on which delete based.
	 * @param whichTable
	 *            Table from which data has to be deleted.
	 * 
	 */
	public void deleteItems(String whereclause, String whichTable) {

		try {

			int deletionId = databaseConn.delete(whichTable, whereclause, null);

			MsvLog.i(TAG, "DELETION SUCCESSFUL IN " + whichTable
					+ " WITH DELETION ID-> " + deletionId);

		}

		catch (Exception e) {
			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Deletes the data fetch entry with given id.
	 * 
	 * @param _uniqueId
	 *            Unique id of the data fetch request.
	 */
	public void deleteItemFromDataFetchTable(String _uniqueId) {

		try {

			int deleteId = databaseConn.delete(
					MSVDatabase.DATA_FETCH_TIME_TABLE,
					(TABLE_COLUMN_UNIQUE_ID + "=?"), whereArgs(_uniqueId));
			MsvLog.i("TAG", "******* DB DELETE ---> " + deleteId);

		} catch (Exception e) {
			MsvLog.i("TAG", "******* DB ERROR ---> " + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Deletes data from Category_Contend_Id_Map for the given category and
	 * content id.
	 * 
	 * @param _categoryId
	 *            category id for which data has to be deleted.
	 * @param _contentId
	 *            Content ID
	 */
	public void deleteItemFromCategoryContentIDMappingTable(
			String _categoryId, String _contentId) {
		try {

			String whereClause = MSVDatabase.TABLE_COLUMN_CATEGORY_ID + " = ? AND "
					+ MSVDatabase.TABLE_COLUMN_UNIQUE_ID + " = ?";
			int deleteId = databaseConn.delete(
					MSVDatabase.CATEGORY_CONTENTID_MAPPING_TABLE, whereClause,
					whereArgs(_categoryId, _contentId));

			MsvLog.i(TAG, "DELETION OF ROW SUCCESSFUL "
					+ " IN CATEGORY_CONTENTID_MAPPING_TABLE CONTAINING "
					+ " CATEGORYID-> " + _categoryId + " & CONTENTID"
					+ _contentId + " ,WITH DELETION ID" + deleteId);

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Deletes data from Series season contentid mappping table for the given
	 * series id, season id & content id.
	 * 
	 * @param _seriesId
	 *            Series Id
	 * @param _seasonId
	 *            Season Id
	 * @param _contentId
	 *            Content ID
	 */
	public void deleteItemFromSeriesSeasonContentIdMappingTable(
			String _seriesId, String _seasonId, String _contentId) {
		try {

			String whereClause = MSVDatabase.TABLE_COLUMN_SERIES_ID + " = ? AND "
					+ MSVDatabase.TABLE_COLUMN_SEASON_ID + " = ? AND "
					+ MSVDatabase.TABLE_COLUMN_UNIQUE_ID + " = ?";
			int deleteId = databaseConn.delete(MSVDatabase.SEASONS_TABLE,
					whereClause, whereArgs(_seriesId, _seasonId, _contentId));

			MsvLog.i(TAG, "DELETION OF ROW SUCCESSFUL"
					+ " IN SEASONS_TABLE CONTAINING "

					+ " SERIES_ID-> " + _seriesId + " & SEASON_ID-> "
					+ _seasonId + " & CONTENT_ID->" + _contentId
					+ " ,WITH DELETION ID" + deleteId);

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Delete row based on unique id from specified table
	 * 
	 * @param uniqueId
	 *            String Unique ID
	 * @param uniqueIdColumnName
	 *            String Unique ID column
	 * @param whichTable
	 *            String Table to be specified
	 * @return Delete row Id.
	 */
	public int deleteItem(String uniqueId, String uniqueIdColumnName,
			String whichTable) {
		MsvLog.i(TAG, "DELETING ROW BASED ON UNIQUE ID-> " + uniqueId
				+ "FROM SPECIFIED TABLE->" + whichTable);

		int deleteId = -1;

		try {
			deleteId = databaseConn.delete(whichTable, uniqueIdColumnName
					+ "=?", whereArgs(uniqueId));
			MsvLog.i(TAG, "DELETION OF ROW  SUCCESSFUL IN " + whichTable
					+ " WITH UNIQUE ID-> " + uniqueId);
		} catch (Exception e) {
			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
			e.printStackTrace();

		}
		return deleteId;

	}

	/**
	 * Deletes data from Category_Contend_Id_Map for the given category.
	 * 
	 * @param _categoryId
	 *            category id for which data has to be deleted.
	 * @return boolean Deletion status.
	 */
	public boolean deleterow(String _categoryId) {

		try {

			int deleteId = databaseConn.delete(
					MSVDatabase.CATEGORY_CONTENTID_MAPPING_TABLE,
					MSVDatabase.TABLE_COLUMN_CATEGORY_ID + "=?",
					whereArgs(_categoryId));

			MsvLog.i(TAG, "DELETION OF ROW "
					+ "SUCCESSFUL IN CATEGORY_CONTENTID_MAPPING_TABLE"
					+ " CONTAINING  CATEGORY_ID-> " + _categoryId
					+ " , WITH DELETION ID" + deleteId);
			return true;

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}
		return false;

	}

	/**
	 * Deletes the season data for the given series and season.
	 * 
	 * @param seriesId
	 *            Series Id
	 * @param seasonId
	 *            Season Id
	 * @return boolean Deletion status.
	 */
	public boolean deleterow(String seriesId, String seasonId) {
		MsvLog.i(TAG, "DELETING SEASON DATA FROM DATABASE");

		try {

			String whereClause = MSVDatabase.TABLE_COLUMN_SERIES_ID + "=?"
					+ " AND "
					+ MSVDatabase.TABLE_COLUMN_SEASON_ID + "=?";

			int deleteId = databaseConn.delete(MSVDatabase.SEASONS_TABLE,
					whereClause, whereArgs(seriesId, seasonId));
			MsvLog.i(TAG, "Successfully deleted data for seasonID" + seasonId
					+ " with deletionId..." + deleteId);
			return true;

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}
		return false;
	}

	/**
	 * Cleans given table data.
	 * 
	 * @param whichTable
	 *            Corresponding table whose data has to be deleted.
	 * @return boolean true in case of success & false in case of failure.
	 */

	public boolean cleanTable(String whichTable) {

		MsvLog.i(TAG, "DELETING TABLE DATA FROM TABLE IN DATABASE->"
				+ whichTable);

		boolean deleteSuccess = false;

		try {
			int deleteId = databaseConn.delete(whichTable, null, null);

			MsvLog.i(TAG, " ROWS DELETED FROM " + whichTable
					+ " WITH DELETION ID ---> " + deleteId);

			deleteSuccess = true;

		}

		catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}
		return deleteSuccess;

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		try {

			context = null;
			if (databaseConn != null) {
				databaseConn.close();
				databaseConn = null;
			}

		} catch (Exception e) {
			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
			databaseConn = null;
		}
	}

	/**
	 * Get TotalAvailableMovies count for particular CategoryId
	 * 
	 * @param categoryId
	 *            Category Id.
	 * @return Total available movies count
	 */
	public int getTotalAvailableMovies(String categoryId) {

		int totalAvailableMovies = 0;
		int columIndex = 0;

		String wherecondition = "WHERE "
				+ MSVDatabase.TABLE_COLUMN_CATEGORY_ID + " =  ?";

		String sqlQuery = "select "
				+ MSVDatabase.TABLE_COLUMN_TOTAL_AVAILABLE_MOVIES + " from "
				+ MSVDatabase.getTableName(8) 
				+ " " + wherecondition;

		Cursor cursor = databaseConn.rawQuery(sqlQuery, whereArgs(categoryId));

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			columIndex = cursor
					.getColumnIndex(MSVDatabase.TABLE_COLUMN_TOTAL_AVAILABLE_MOVIES);
			totalAvailableMovies = cursor.getInt(columIndex);
			cursor.moveToNext();
		}

		cursor.close();

		return totalAvailableMovies;

	}

	/**
	 * Counts the rows of the given table for particular CategoryId
	 * 
	 * @param categoryId
	 *            Category Id.
	 * @param whichTable
	 *            Table to count in.
	 * @return Row count, or -1 in case of failure
	 */
	public int getAssetCount(String categoryId, String whichTable) {

		int totalAssets = -1;

		try {
			String wherecondition = "WHERE "
					+ MSVDatabase.TABLE_COLUMN_CATEGORY_ID + " =  ?";

			String sqlQuery = "select COUNT(*)" + " from " + whichTable + " "
					+ wherecondition;

			Cursor cursor = databaseConn.rawQuery(sqlQuery, whereArgs(categoryId));

			if (cursor.moveToFirst()) {

				totalAssets = cursor.getInt(0);

			}
			cursor.close();

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}
		return totalAssets;

	}

	/**
	 * Counts the rows of the given table for particular series and season
	 * 
	 * @param seriesId
	 *            Series Id.
	 * @param seasonId
	 *            Season Id.
	 * @param whichTable
	 *            Table to count in.
	 * @return Row count, or -1 in case of failure
	 */
	public int getAssetCount(String seriesId, String seasonId,
			String whichTable) {

		int totalAssets = -1;

		try {
			String wherecondition = "WHERE "
					+ MSVDatabase.TABLE_COLUMN_SERIES_ID + " =  ? "
					+ "AND " + MSVDatabase.TABLE_COLUMN_SEASON_ID
					+ " =  ?";

			String sqlQuery = "select COUNT(*)" + " from " + whichTable + " "
					+ wherecondition;
			Cursor cursor = databaseConn.rawQuery(sqlQuery,
					whereArgs(seriesId, seasonId));

			if (cursor.moveToFirst()) {
				totalAssets = cursor.getInt(0);
			}
			cursor.close();

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());

		}

		return totalAssets;
	}

	/**
	 * Gives time value for particular unique id.
	 * 
	 * @param uniqueId
	 *            used uniquely to identiy request.
	 * @return String Time value.
	 */
	public String getTimeValueForGiveUniequeID(String uniqueId) {

		int columIndex = 0;
		String timeValue = null;

		try {

			String wherecondition = "WHERE "
					+ MSVDatabase.TABLE_COLUMN_UNIQUE_ID + " =  ?";

			String sqlQuery = "select " + MSVDatabase.TABLE_COLUMN_FETCH_TIME
					+ " from " + MSVDatabase.getTableName(12) 
					+ " " + wherecondition;

			Cursor cursor = databaseConn.rawQuery(sqlQuery, whereArgs(uniqueId));

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					columIndex = cursor
							.getColumnIndex(MSVDatabase.TABLE_COLUMN_FETCH_TIME);
					timeValue = cursor.getString(columIndex);
					cursor.moveToNext();
				}

				cursor.close();
			}

		} catch (Exception e) {

			MsvLog.e(TAG, "EXCEPTION OCCURED "
					+ "WHILE GETTING TIME VALUE FOR GIVEN UNIQUE ID"
					+ e.getMessage());

		}

		return timeValue;

	}

	/**
	 * Gives data fetch request status for particular unique id.
	 * 
	 * @param uniqueId
	 *            used uniquely to identiy request.
	 * @return Data fetch request status.
	 */
	public int getDataFetchRequestStatusForGiveUniqueID(
			String uniqueId) {

		int columIndex = 0;
		int dataFetchRequestStatus = 0;

		try {

			String wherecondition = "WHERE "
					+ MSVDatabase.TABLE_COLUMN_UNIQUE_ID + " =  ?";

			String sqlQuery = "select "
					+ MSVDatabase.TABLE_COLUMN_DATA_FETCH_REQUEST_STATUS
					+ " from " + MSVDatabase.getTableName(12) 
					+ " " + wherecondition;

			Cursor cursor = databaseConn.rawQuery(sqlQuery, whereArgs(uniqueId));

			if (cursor != null) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					columIndex = cursor
							.getColumnIndex(MSVDatabase.TABLE_COLUMN_DATA_FETCH_REQUEST_STATUS);
					dataFetchRequestStatus = cursor.getInt(columIndex);
					cursor.moveToNext();
				}

				cursor.close();
			}

		} catch (Exception e) {

		}

		return dataFetchRequestStatus;

	}

	/**
	 * Checks whether unique id exists before inserting into data_fetch_table
	 * 
	 * @param uniqueId
	 *            used uniquely to identify request.
	 * @return true if the unique id exists.
	 */
	public boolean isUniqueIdAlreadyPresent(String uniqueId) {

		MsvLog.i(TAG, " CHECKING WHETHER UNIQUE ID "
				+ " EXISTS IN DATA_FETCH_TABLE ");

		boolean existenceFlag = false;

		try {

			Cursor cur = databaseConn.query(MSVDatabase.DATA_FETCH_TIME_TABLE,
					new String[] { MSVDatabase.TABLE_COLUMN_UNIQUE_ID },
					MSVDatabase.TABLE_COLUMN_UNIQUE_ID + "=?",
					whereArgs(uniqueId), null, null, null);

			if (cur != null) {

				if (cur.getCount() > 0) {

					existenceFlag = true;

				}

				cur.close();
				cur = null;
			}

		}

		catch (Exception e) {

			MsvLog.e(TAG, " ERROR WHILE CHECKING WHETHER UNIQUE ID "
					+ "ALREADY EXISTS  " + e.getMessage());

		}
		return existenceFlag;

	}

	/* Cursors */
	public ArrayList<String> getArrayList(String[] colArray) {

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < colArray.length; i++) {
			list.add(colArray[i]);
		}

		return list;

	}

	public Cursor getSortCursor(String productType) {

		Cursor response = databaseConn.query(MSVDatabase.SORT_OPTIONS_TABLE,
				TABLE_SORT_OPTIONS_COLUMNS, MSVDatabase.TABLE_COLUMN_PRODUCT_TYPE
						+ "=?", whereArgs(productType), null, null, null);
		return response;

	}

	public Cursor getCategoryCursor() {

		Cursor response = databaseConn.query(
				MSVDatabase.CATEGORY_DATA_TABLE,
				new String[] { TABLE_COLUMN_CATEGORY_ID, TABLE_COLUMN_CATEGORY_NAME,
						TABLE_COLUMN_CATEGORY_DESC, TABLE_COLUMN_CATEGORY_ITEM_COUNT,
						TABLE_COLUMN_CATEGORY_HOME, TABLE_COLUMN_CATEGORY_HAS_SUB,
						TABLE_COLUMN_CATEGORY_TYPE, TABLE_COLUMN_CATEGORY_CHANNEL_NAME,
						TABLE_COLUMN_CATEGORY_PREMIUM, TABLE_COLUMN_CATEGORY_THUMBNAIL_URL },
				null, null, null, null,
				null);
		return response;

	}

	public Cursor getCategoryCursor(String product, String isHome, String isPremium) {

		Cursor response = databaseConn.query(
				MSVDatabase.CATEGORY_DATA_TABLE,
				new String[] { TABLE_COLUMN_CATEGORY_ID, TABLE_COLUMN_CATEGORY_NAME,
						TABLE_COLUMN_CATEGORY_DESC, TABLE_COLUMN_CATEGORY_ITEM_COUNT,
						TABLE_COLUMN_CATEGORY_HOME, TABLE_COLUMN_CATEGORY_HAS_SUB,
						TABLE_COLUMN_CATEGORY_TYPE, TABLE_COLUMN_CATEGORY_CHANNEL_NAME,
						TABLE_COLUMN_CATEGORY_PREMIUM, TABLE_COLUMN_CATEGORY_THUMBNAIL_URL },
				MSVDatabase.TABLE_COLUMN_CATEGORY_TYPE + "=?"
				+ " AND " + MSVDatabase.TABLE_COLUMN_CATEGORY_HOME
				+ "=?"
				+ " AND " + MSVDatabase.TABLE_COLUMN_CATEGORY_PREMIUM
				+ "=?", whereArgs(product, isHome, isPremium), null, null,
				MSVDatabase.TABLE_COLUMN_CATEGORY_NAME + " ASC");
		return response;

	}

	public Cursor getCategoryCursor(String product, String isHome, String isPremium,
			String type) {

		Cursor response = databaseConn.query(
				MSVDatabase.CATEGORY_DATA_TABLE,
				new String[] { TABLE_COLUMN_CATEGORY_ID, TABLE_COLUMN_CATEGORY_NAME,
						TABLE_COLUMN_CATEGORY_DESC, TABLE_COLUMN_CATEGORY_ITEM_COUNT,
						TABLE_COLUMN_CATEGORY_HOME, TABLE_COLUMN_CATEGORY_HAS_SUB,
						TABLE_COLUMN_CATEGORY_TYPE, TABLE_COLUMN_CATEGORY_CHANNEL_NAME,
						TABLE_COLUMN_CATEGORY_PREMIUM, TABLE_COLUMN_CATEGORY_THUMBNAIL_URL },
				MSVDatabase.TABLE_COLUMN_CATEGORY_TYPE + "=?"
				+ " AND " + MSVDatabase.TABLE_COLUMN_CATEGORY_HOME
				+ "=?"
				+ " AND " + MSVDatabase.TABLE_COLUMN_CATEGORY_PREMIUM
				+ "=?"
				+ " AND " + MSVDatabase.TABLE_COLUMN_CATEGORY_CHANNEL_NAME
				+ "=?", whereArgs(product, isHome, isPremium, type), null, null, null);
		return response;

	}

	public Cursor getCategoryItemCursor(String product, String isHome,
			String isPremium, String type, String plan) {

		Cursor response = databaseConn.query(MSVDatabase.CATEGORY_DATA_TABLE,
				new String[] { TABLE_COLUMN_CATEGORY_ID, TABLE_COLUMN_CATEGORY_NAME,
						TABLE_COLUMN_CATEGORY_DESC, TABLE_COLUMN_CATEGORY_ITEM_COUNT,
						TABLE_COLUMN_CATEGORY_HOME, TABLE_COLUMN_CATEGORY_HAS_SUB,
						TABLE_COLUMN_CATEGORY_TYPE, TABLE_COLUMN_CATEGORY_CHANNEL_NAME,
						TABLE_COLUMN_CATEGORY_PREMIUM, TABLE_COLUMN_CATEGORY_THUMBNAIL_URL },
				TABLE_COLUMN_CATEGORY_TYPE + "=?" + " AND "
				+ TABLE_COLUMN_CATEGORY_HOME + "=?"
				+ " AND " + TABLE_COLUMN_CATEGORY_PREMIUM + "=?"
				+ " AND " + TABLE_COLUMN_CATEGORY_CHANNEL_NAME + "=?"
				+ " AND " + TABLE_COLUMN_CATEGORY_NAME + "="
				+ DatabaseUtils.sqlEscapeString(plan),
				whereArgs(product, isHome, isPremium, type), null, null, null);
		return response;

	}

	/**
	 * This method will provide required product list along with From the Given
	 * Table containing product reference.
	 * 
	 * @param tableFlag
	 *            Base Table to fetch products.
	 * @param whereCondition
	 *            WHERE CONDITION which can be null for whole data.
	 * @return A Cursor over the result set, with columns for requested columns
	 */
	public Cursor getCursorObjectForProductsBasedOnInputTableJoinedWithProducts(
			int tableFlag, String whereCondition) {

		StringBuilder sqlquery = new StringBuilder();
		sqlquery
		.append("select * from " + getTableName(tableFlag) + " JOIN "
				+ DETAIL_PRODUCT_DATA_TABLE + " ON ("
				+ getTableName(tableFlag) + "." + TABLE_COLUMN_CONTENT_ID
				+ "= " + DETAIL_PRODUCT_DATA_TABLE + "." + TABLE_COLUMN_CONTENT_ID+")"
				+ "  LEFT JOIN "+ DETAIL_TVEPISODE_PRODUCT_DATA_TABLE
				+ " ON (" + getTableName(tableFlag) + "." + TABLE_COLUMN_CONTENT_ID
				+ "= " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE + "." + TABLE_COLUMN_CONTENT_ID+")");

		if (whereCondition != null) {
			sqlquery.append(whereCondition);
		}

		return databaseConn.rawQuery(sqlquery.toString(), null);

	}

	/**
	 * It will return the watchlist Cursor joined with the product details,
	 * ratings and library data.
	 * 
	 * @param tableFlag
	 *            Watchlist Table
	 * @param whereCondition
	 *            WHERE CONDITION appended to the query.
	 * @param orderBy
	 *            ORDER BY clause which can be null.
	 * @return A Cursor over the result set, with columns for requested columns
	 */
	public Cursor getWatchListCursor(int tableFlag, String whereCondition,
			String orderBy) {

		MsvLog.i(TAG, " SQL QUERY --- --- >"
				+ buildQueryForWatchList(tableFlag, whereCondition,orderBy));

		Cursor result = databaseConn.rawQuery(buildQueryForWatchList(tableFlag,
				whereCondition,orderBy), null);

		return result;

	}

	/**
	 * This method will provide the content ids of the given table.
	 * 
	 * @param tableFlag
	 *            Database flag.
	 * @param whereCondition
	 *            Text appended after the query, can be null.
	 * @return A Cursor over the result set, with columns for requested columns
	 */
	public Cursor getCursorContainingProductIDsBasedOnInputTableJoinedWithProducts(
			int tableFlag, String whereCondition) {

		StringBuilder sqlquery = new StringBuilder();
		sqlquery.append("select " + getTableName(tableFlag) + "."
				+ TABLE_COLUMN_CONTENT_ID + " from "
				+ getTableName(tableFlag) + " ");
		if (whereCondition != null) {
			sqlquery.append(whereCondition);
		}
		sqlquery.append(";");

		return databaseConn.rawQuery(sqlquery.toString(), null);

	}

	/**
	 * This method will provide all columns of the given table.
	 * 
	 * @param tableFlag
	 *            Database flag.
	 * @param whereCondition
	 *            WHERE CONDITION appended to the query.
	 * @return A Cursor over the result set, with columns for requested columns
	 */
	public Cursor getCursorToGetWholeDataForIndividualTable(int tableFlag,String whereCondition) {

		String sqlQuery = "select * from " + getTableName(tableFlag) + " "
				+ whereCondition + ";";

		return databaseConn.rawQuery(sqlQuery, null);
	}

	/**
	 * It will provide Watch list Cursor query
	 * 
	 * @param tableFlag
	 *            Base table flag, only the watchlist flag builds a query
	 * @param whereCondition
	 *            WHERE CONDITION appended to the query
	 * @param orderBy
	 *            ORDER BY clause which can be null
	 * @return The query, empty for other tables
	 */
	private String buildQueryForWatchList(int tableFlag, String whereCondition, String orderBy) {

		StringBuilder sqlquerybuilder = new StringBuilder();

		if (tableFlag == 2) {

			sqlquerybuilder.append("select ");
			sqlquerybuilder.append(getTableName(tableFlag) + "."
					+ TABLE_COLUMN_CONTENT_ID + " , ");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_CONTENT_TYPE + " , ");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_TITLE + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_RELEASE_YEAR + ", ");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_GENRE + ", ");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_USER_RATING + ", ");
			sqlquerybuilder.append("m." + TABLE_COLUMN_MY_RATING + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_PLAY_DURATION + " , ");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_RATING_MPAA + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_SMALL_THUMB_URL + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_THUMB_URL + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_IS_SUBSCRIPTION + ",");
			sqlquerybuilder.append("pd." + TABLE_COLUMN_SUBSCRIPTION_CHANNEL + ",");
			sqlquerybuilder.append(getTableName(tableFlag) + "."
					+ TABLE_COLUMN_DATE_ADDED);
			sqlquerybuilder.append(" from " + getTableName(tableFlag));

			sqlquerybuilder.append("  LEFT JOIN " + DETAIL_PRODUCT_DATA_TABLE+" pd" + " ON ("
					+ getTableName(tableFlag) + "." + TABLE_COLUMN_CONTENT_ID
					+ " = pd." + TABLE_COLUMN_CONTENT_ID + ") ");
			sqlquerybuilder.append("  LEFT JOIN " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE+" tv" + " ON ("
					+ getTableName(tableFlag)+ "." + TABLE_COLUMN_CONTENT_ID
					+ " = tv." + TABLE_COLUMN_CONTENT_ID + ") ");
			sqlquerybuilder.append("LEFT JOIN " + MYRATINGS_TABLE+" m  ON ("
					+ getTableName(tableFlag) + "." + TABLE_COLUMN_CONTENT_ID
					+ " = m." + TABLE_COLUMN_CONTENT_ID + " ) ");

			sqlquerybuilder.append("LEFT JOIN mylibrary_data p ON (p._id = "+getTableName(tableFlag)+"._id ) ");

			sqlquerybuilder.append(whereCondition);

			if(orderBy != null){
				MsvLog.i("TAG",">>>>>>>>>>>>>>>>> ORDER BY >>>>>>" + orderBy);
				sqlquerybuilder.append(orderBy);
			}

		}

		return sqlquerybuilder.toString();

	}

	public Cursor getMyLibraryCursor(String whereCondition, String orderBy) {

		String PRODUCT_TABLE_ALIAS = "pd.";
		String MYLIBRARY_TABLE_ALIAS = "myLib.";
		String WATCHLIST_TABLE_ALIAS = "w.";
		String TVEPISODE_TABLE_ALIAS = "tv.";
		String MYRATINGS_TABLE_ALIAS = "m.";

		StringBuilder sqlquerybuilder = new StringBuilder();

		sqlquerybuilder.append("select ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID + " , ");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_CONTENT_TYPE + " , ");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_TITLE + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_USER_RATING + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_RELEASE_YEAR + ",");

		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_USER_ID + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_FIRSTNAME + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_DATE + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_EXPIRY_DATE + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_RENTAL_VIEW_TYPE + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_DEVICE_ID + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PRODUCT_ID + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_MEDIA_ID + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_TRANSACTION_ID + ", ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_FILE_NAME + ", ");

		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_PLAY_DURATION + " , ");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_TYPE + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_PRICE + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_OFFER_TYPE + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_SERVER_TIME + " , ");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SMALL_THUMB_URL + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_THUMB_URL + ", ");
		sqlquerybuilder.append(WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_WATCH_LIST + ",");

		// Download columns
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_DOWNLOAD_STATE + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_BYTES_DOWNLOADED + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_FILE_NAME + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_FILE_PATH + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_FILE_SIZE + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_DRM_TYPE + ",");

		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SUBSCRIPTION_START_DATE + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SUBSCRIPTION_END_DATE + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_IS_SUBSCRIPTION + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SUBSCRIPTION_CHANNEL + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_RATING_MPAA + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SUBSCRIPTION_SD_PRODID + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_SUBSCRIPTION_HD_PRODID + ",");
		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_TARGET_PURCHASE_PRODID + ",");

		sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_COLUMN_RATING_MPAA + ",");

		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PRODUCT_STATUS + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_LOCAL_MEDIA_PATH + ",");
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_ASSET_ON_FS+ ",");

		sqlquerybuilder.append(MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_MY_RATING+ ",");


		//TVEPISODE columns.....
		sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_SERIES_NAME + ",");
		sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_EPISODE_NAME + ",");
		sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_SEASON + ",");
		sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_EPISODE_NUMBER );

		sqlquerybuilder.append(" from " + getTableName(4) + " myLib");

		sqlquerybuilder.append(" LEFT JOIN " + DETAIL_PRODUCT_DATA_TABLE +" pd"+ " ON ("
				+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " = "
				+ PRODUCT_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID + ") ");

		sqlquerybuilder.append(" LEFT JOIN " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE +" tv"+ " ON ("
				+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " = "
				+ TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID + ") ");

		sqlquerybuilder.append("LEFT JOIN " + MYRATINGS_TABLE +" m "+ " ON ("
				+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " = "
				+ MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID + " ) ");

		sqlquerybuilder.append("LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE +" w"+ " ON ("
				+ WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " = "
				+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID + " ) ");

		if (whereCondition != null) {
			sqlquerybuilder.append(whereCondition);
		}
		if (orderBy != null) {
			sqlquerybuilder.append(orderBy);
		}

		return databaseConn.rawQuery(sqlquerybuilder.toString(), null);

	}

	public Cursor getMovieListCursor(String categoryId) {

		String PRODUCT_TABLE_ALIAS = "pd." ;
		String CATEGORY_TABLE_ALIAS = "c.";
		String MYRATINGS_TABLE_ALIAS = "m.";
		String WATCHLIST_TABLE_ALIAS = "w.";

		String whereCondition = "where "+ CATEGORY_TABLE_ALIAS + TABLE_COLUMN_CATEGORY_ID + " = "
		+ "?" ;

		StringBuilder sqlquerybuilder = new StringBuilder();
		sqlquerybuilder.append("select" + "  ");

		for(int index =0 ;index < TABLE_PRODUCT_LIST_COLUMNS.length; index++) {

			sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_PRODUCT_LIST_COLUMNS[index] +",");
		}

		sqlquerybuilder.append(WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_WATCH_LIST+",");
		sqlquerybuilder.append(MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_MY_RATING);
		sqlquerybuilder.append(" from " + CATEGORY_CONTENTID_MAPPING_TABLE + " c");
		sqlquerybuilder.append(" LEFT JOIN   " + DETAIL_PRODUCT_DATA_TABLE + " pd ON (" 
				+ CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ " ) ");

		//My ratings Related Query
		sqlquerybuilder.append(" LEFT JOIN " + MYRATINGS_TABLE + " m ON (" 
				+ MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+") ");

		sqlquerybuilder.append(" LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE + " w ON (" 
				+ WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

		sqlquerybuilder.append(whereCondition);
		MsvLog.i(TAG,"  SQL QUERY -------->" + sqlquerybuilder.toString());

		return databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(categoryId));

	}


	public Cursor getTVEpisodeListCursor(String categoryId) {

		String PRODUCT_TABLE_ALIAS = "pd." ;
		String CATEGORY_TABLE_ALIAS = "c.";
		String MYRATINGS_TABLE_ALIAS = "m.";
		String WATCHLIST_TABLE_ALIAS = "w.";
		String TVEPISODE_TABLE_ALIAS = "tv.";

		String whereCondition = "WHERE "+ CATEGORY_TABLE_ALIAS + TABLE_COLUMN_CATEGORY_ID + "= "
		+ "?" ;

		StringBuilder sqlquerybuilder = new StringBuilder();

		sqlquerybuilder.append("select" + "  ");

		for(int index =0 ;index < TABLE_PRODUCT_LIST_COLUMNS.length; index++) {

			sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_PRODUCT_LIST_COLUMNS[index] +",");
		}

		for(int index =0 ;index < TABLE_TVEPISODE_LIST_COLUMNS.length; index++) {

			sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_TVEPISODE_LIST_COLUMNS[index] +",");
		}

		sqlquerybuilder.append(MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_MY_RATING+",");
		sqlquerybuilder.append(WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_WATCH_LIST);
		sqlquerybuilder.append(" from " + CATEGORY_CONTENTID_MAPPING_TABLE + " c");
		sqlquerybuilder.append(" LEFT JOIN   " + DETAIL_PRODUCT_DATA_TABLE + " pd ON (" 
				+ CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ " ) ");

		//TV and TV Serises Table join ...
		sqlquerybuilder.append(" LEFT JOIN   " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE + " tv ON (" 
				+ CATEGORY_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID 
				+ " = " +  TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " ) ");

		//My ratings Related Query
		sqlquerybuilder.append(" LEFT JOIN " + MYRATINGS_TABLE + " m ON (" 
				+ MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+") ");

		sqlquerybuilder.append(" LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE + " w ON (" 
				+ WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  CATEGORY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

		sqlquerybuilder.append(whereCondition);

		MsvLog.i(TAG,"  SQL QUERY -------->" + sqlquerybuilder.toString());

		return  databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(categoryId));

	}

	

	public Cursor getSeriesDetailsCursor(String seasonId,String seriesId) {

		String PRODUCT_TABLE_ALIAS = "pd." ;
		String SEASON_TABLE_ALIAS = "s.";
		String MYRATINGS_TABLE_ALIAS = "m.";
		String WATCHLIST_TABLE_ALIAS = "w.";
		String TVEPISODE_TABLE_ALIAS = "tv.";

		String whereCondition = "";
		String[] selectionArgs = null;

		if(seasonId != null && seriesId != null) {

			whereCondition = "WHERE "+ SEASON_TABLE_ALIAS + TABLE_COLUMN_SEASON_ID + "= "
			+ "?" + " AND " +SEASON_TABLE_ALIAS + TABLE_COLUMN_SERIES_ID + " = " + "?";
			selectionArgs = new String[] { seasonId, seriesId };
		}

		StringBuilder sqlquerybuilder = new StringBuilder();

		sqlquerybuilder.append("select ");

		for(int index =0 ;index < TABLE_PRODUCT_LIST_COLUMNS.length; index++) {

			sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_PRODUCT_LIST_COLUMNS[index] +",");
		}

		for(int index =0 ;index < TABLE_TVEPISODE_LIST_COLUMNS.length; index++) {

			sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_TVEPISODE_LIST_COLUMNS[index] +",");
		}

		sqlquerybuilder.append(MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_MY_RATING+",");
		sqlquerybuilder.append(WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_WATCH_LIST);

		sqlquerybuilder.append(" from " + SEASONS_TABLE + " s");

		sqlquerybuilder.append(" LEFT JOIN  " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE + " tv ON (" 
				+ SEASON_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ " ) ");

		sqlquerybuilder.append(" LEFT JOIN  " + DETAIL_PRODUCT_DATA_TABLE + " pd ON (" 
				+ SEASON_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ " ) ");


		sqlquerybuilder.append(" LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE + " w ON (" 
				+ SEASON_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

		sqlquerybuilder.append(" LEFT JOIN " + MYRATINGS_TABLE + " m ON (" 
				+ SEASON_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
				+ " = " +  MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+") ");

		sqlquerybuilder.append(whereCondition);

		MsvLog.i(TAG,"  SQL QUERY -------->" + sqlquerybuilder.toString());

		return  databaseConn.rawQuery(sqlquerybuilder.toString(), selectionArgs);
	}

	public Cursor getSeriesSeasonsMappingCursor(String seriesId){

		StringBuilder sqlquerybuilder = new StringBuilder();

		String whereCondition = " WHERE  " + TABLE_COLUMN_SERIES_ID + "= ?";
		String orderBy = " ORDER BY ABS("+TABLE_COLUMN_SEASON_ID+")" +" DESC" ;

		sqlquerybuilder.append("select  " + " * ");
		sqlquerybuilder.append("  from " + SERIES_SEASONS_MAPPING_TABLE);
		sqlquerybuilder.append(whereCondition);
		sqlquerybuilder.append(orderBy);

		return databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(seriesId));
	}

	public Cursor getCursorforCheckingCategoryAndContentIdMapping(String categoryId, String contentId){

		StringBuilder sqlquerybuilder = new StringBuilder();

		String whereCondition = " WHERE  " + TABLE_COLUMN_CATEGORY_ID + "= ?" + " AND " + TABLE_COLUMN_UNIQUE_ID + " = ?";

		sqlquerybuilder.append("select  " + " * ");
		sqlquerybuilder.append("  from " + CATEGORY_CONTENTID_MAPPING_TABLE);
		sqlquerybuilder.append(whereCondition);

		return databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(categoryId, contentId));
	}

	public Cursor getCursorforCheckingSeasonsId(String seriesId, String seasonId) {

		StringBuilder sqlquerybuilder = new StringBuilder();

		String whereCondition = " WHERE  " + TABLE_COLUMN_SERIES_ID + "= ?" + " AND " + TABLE_COLUMN_SEASON_ID + " = ?";


		sqlquerybuilder.append("select  " + " * ");
		sqlquerybuilder.append("  from " + SERIES_SEASONS_MAPPING_TABLE);
		sqlquerybuilder.append(whereCondition);

		return databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(seriesId, seasonId));
	}

	public Cursor getCursorforCheckingItemInSeriesSeasonCotentIdMappingTable(String seriesId, String seasonId, String contentId) {

		StringBuilder sqlquerybuilder = new StringBuilder();

		String whereCondition = " WHERE  " + TABLE_COLUMN_SERIES_ID + "= ?" + " AND " + TABLE_COLUMN_SEASON_ID + " = ?" + " AND " + TABLE_COLUMN_UNIQUE_ID + " = ?";

		sqlquerybuilder.append("select  " + " * ");
		sqlquerybuilder.append("  from " + SEASONS_TABLE);
		sqlquerybuilder.append(whereCondition);

		return databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(seriesId, seasonId, contentId));
	}

	public Cursor getDetailedProductCursor(String productType, String contentId){

		Cursor result = null;

		String PRODUCT_TABLE_ALIAS = "pd." ;
		String MYRATINGS_TABLE_ALIAS = "m.";
		String TVEPISODE_TABLE_ALIAS = "tv.";
		String MYLIBRARY_TABLE_ALIAS = "myLib.";
		String WATCHLIST_TABLE_ALIAS = "w.";

		String  whereCondition = "WHERE "+ PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " = ?";

		StringBuilder sqlquerybuilder = new StringBuilder();

		sqlquerybuilder.append("select ");

		//Adding Rating,Rental Dates & MyLibraryAttributes
		sqlquerybuilder.append(MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_MY_RATING + "," );
		sqlquerybuilder.append(WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_WATCH_LIST + "," );

		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_DATE + "," );

		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_USER_ID + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_EXPIRY_DATE + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_RENTAL_VIEW_TYPE + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_DEVICE_ID + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PRODUCT_ID + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_MEDIA_ID + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_TRANSACTION_ID + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_FIRSTNAME + "," );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_SERVER_TIME + ", " );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PRODUCT_STATUS + ", " );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_OFFER_TYPE + ", " );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_TYPE + ", " );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_PURCHASE_PRICE + ", " );
		sqlquerybuilder.append(MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_DOWNLOAD_STATE + ", " );

		if(productType.equalsIgnoreCase("TVS")) {


			for(int index = 0; index < TABLE_MOVIE_PRODUCT_LIST_COLUMNS.length; index++) {

				sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_MOVIE_PRODUCT_LIST_COLUMNS[index]  +",");
			}


			for(int index = 0; index < TABLE_TVEPISODE_LIST_COLUMNS_FOR_PRODUCT.length; index++) {

				if(index == TABLE_TVEPISODE_LIST_COLUMNS_FOR_PRODUCT.length - 1) {

					sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_TVEPISODE_LIST_COLUMNS_FOR_PRODUCT[index]);
				}
				else {

					sqlquerybuilder.append(TVEPISODE_TABLE_ALIAS + TABLE_TVEPISODE_LIST_COLUMNS_FOR_PRODUCT[index] +",");
				}

			}

			sqlquerybuilder.append(" from " + DETAIL_PRODUCT_DATA_TABLE + " pd");

			sqlquerybuilder.append(" LEFT JOIN   " + DETAIL_TVEPISODE_PRODUCT_DATA_TABLE + " tv ON ("
					+ PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID +  " = " 
					+ TVEPISODE_TABLE_ALIAS + TABLE_COLUMN_CONTENT_ID+ " ) ");

			//My Ratings table Related Query
			sqlquerybuilder.append(" LEFT JOIN " + MYRATINGS_TABLE + " m ON (" 
					+ MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ ") ");

			sqlquerybuilder.append(" LEFT JOIN " + MY_LIBRARY_DATA_TABLE + " myLib  ON (" 
					+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

			sqlquerybuilder.append(" LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE + " w ON (" 
					+ WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");


			sqlquerybuilder.append(whereCondition);

			MsvLog.i(TAG,  " >>>>>>>>>>>>>>>>>>>  SQL STRING >>>>>>>>>>>>>>");

			MsvLog.i(TAG,"" + sqlquerybuilder.toString());

			result = databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(contentId));
		}
		else if(productType.equalsIgnoreCase("MOV")) {



			for(int index = 0; index < TABLE_MOVIE_PRODUCT_LIST_COLUMNS.length; index++) {

				if(index == TABLE_MOVIE_PRODUCT_LIST_COLUMNS.length - 1) {

					sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_MOVIE_PRODUCT_LIST_COLUMNS[index]);
				}
				else {

					sqlquerybuilder.append(PRODUCT_TABLE_ALIAS + TABLE_MOVIE_PRODUCT_LIST_COLUMNS[index] +",");
				}

			}

			sqlquerybuilder.append(" from " + DETAIL_PRODUCT_DATA_TABLE + " pd");

			//My Ratings table Related Query
			sqlquerybuilder.append(" LEFT JOIN " + MYRATINGS_TABLE + " m ON (" 
					+ MYRATINGS_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID+ ") ");

			sqlquerybuilder.append(" LEFT JOIN " + MY_LIBRARY_DATA_TABLE + " myLib  ON (" 
					+ MYLIBRARY_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

			sqlquerybuilder.append(" LEFT JOIN " + WATCHLIST_PRODUCTS_TABLE + " w ON (" 
					+ WATCHLIST_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID 
					+ " = " +  PRODUCT_TABLE_ALIAS + TABLE_COLUMN_UNIQUE_ID + " ) ");

			sqlquerybuilder.append(whereCondition);

			MsvLog.i(TAG, " >>>>>>>>>>>>>>>>>>>  SQL STRING >>>>>>>>>>>>>>");

			MsvLog.i(TAG, "" + sqlquerybuilder.toString());

			result = databaseConn.rawQuery(sqlquerybuilder.toString(), whereArgs(contentId));
		}

		return result;

	}

	/**
	 * Builds the bound arguments for a selection, a missing value is bound
	 * as the text "null".
	 */
	private static String[] whereArgs(String... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Database helper class
	 */
	private class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			try {

				db.setLockingEnabled(false);

				db.execSQL(CREATE_TABLE_WATCHLIST_PRODUCTS);
				db.execSQL(CREATE_TABLE_MYRATINGS);
				db.execSQL(CREATE_TABLE_SORT_OPTIONS);
				db.execSQL(CREATE_TABLE_MY_LIBRARY_DATA_TABLE);
				db.execSQL(CREATE_TABLE_CATEGORY_DATA);
				db.execSQL(CREATE_TABLE_DETAIL_PRODUCT_DATA);
				db.execSQL(CREATE_DETAIL_PRODUCT_CATEGORY_INFO_TABLE);
				db.execSQL(CREATE_TABLE_TOTAL_AVAILABLE_MOVIES);
				db.execSQL(CREATE_TABLE_TVEPISODE_DATA);
				db.execSQL(CREATE_SEASONS_TABLE);
				db.execSQL(CREATE_SERIES_SEASONS_TABLE);
				db.execSQL(CREATE_TABLE_DATA_FETCH_TIME);

			}

			catch (SQLException e) {
				MsvLog.e(TAG, "EXCEPTION OCCURED " + e.getMessage());
				e.printStackTrace();
			}

			finally {
				db.setLockingEnabled(true);

			}

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
