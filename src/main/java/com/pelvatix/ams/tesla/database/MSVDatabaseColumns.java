/*
 * Caches the positions of the product details table's columns in public static int fields, read
 * from the first cursor that arrives, so rows can be read by index without a name lookup per row.
 * setProductDetailsTableColumnIndexes is the entry point: it fills the product indexes on its
 * first call and the TV episode indexes on the first call whose cursor has a "seriesId" column,
 * each guarded by a static flag. Every later cursor must keep the same column order as the one the
 * indexes came from, since nothing here reads them again. Until the first call, each index field
 * holds 0.
 */
package com.pelvatix.ams.tesla.database;

import android.database.Cursor;

import com.pelvatix.ams.tesla.utils.MsvLog;

public class MSVDatabaseColumns {

	/**
	 * Log tag used by the messages logged when each group of indexes is first set.
	 */
	private static String TAG = "MSVDATABASECOLUMNS";
	/**
	 * Set once the product column indexes are read and not cleared by this class; while true,
	 * later calls skip reading them again.
	 */
	static boolean isDetailedProductColumnIndexesSet = false;
	/**
	 * Same guard for the TV episode indexes, set only by a call whose cursor has a seriesId
	 * column.
	 */
	static boolean isTVEpisodeProductIndexesSet = false;

	/**
	 * Sets the column indexes of the product details table once, and the
	 * TV Episode column indexes once when the cursor has the series id column.
	 *  
	 * @param productDetailsCursor cursor over the product details table
	 * @return whether the product details indexes are set
	 */
	public static boolean setProductDetailsTableColumnIndexes(Cursor productDetailsCursor){
		// A new instance is made on each call, but its setters write static fields, so the values
		// land in the class-wide indexes whichever instance is used.
		MSVDatabaseColumnsForProductDetailsTable dbColumnDetails = new MSVDatabaseColumnsForProductDetailsTable();
		// On the first call the product indexes come from this cursor; a second cursor with
		// another projection reuses them unchanged.
		if(!isDetailedProductColumnIndexesSet){
			dbColumnDetails . setIndexForProductDetailsTable(productDetailsCursor);
			isDetailedProductColumnIndexesSet = true;
			MsvLog.i(TAG, "Set the Index for the  first time -> "+isDetailedProductColumnIndexesSet);
		}

		// Example: a first cursor without seriesId sets only the product indexes and leaves the
		// episode ones at 0; a later cursor with seriesId at position 70 then triggers the episode
		// pass, setting TABLE_COLUMN_SERIES_ID_INDEX to 70. getColumnIndex returns -1 for a
		// missing column, hence the > -1 test.
		if((productDetailsCursor.getColumnIndex("seriesId") > -1) && !isTVEpisodeProductIndexesSet){
			dbColumnDetails.setIndexForTVEpisodeTable(productDetailsCursor);
			isTVEpisodeProductIndexesSet = true;
			MsvLog.i(TAG, "  Set the Index for TV Episode for the first Time -> "+isDetailedProductColumnIndexesSet);
		}
		// By this line the flag has been set, either now or by an earlier call, so a normal return
		// is always true.
		return isDetailedProductColumnIndexesSet;
	}

	/**
	 * Holds the cached index of each column as public static int fields, which any caller may read
	 * or assign directly; each starts at 0, the first column, until a setter runs.
	 */
	public static class MSVDatabaseColumnsForProductDetailsTable {
		public static int TABLE_COLUMN_CONTENT_ID_INDEX  = 0 ;
		public static int TABLE_COLUMN_PRODUCT_ID_INDEX = 0 ;
		public static int TABLE_COLUMN_TITLE_INDEX = 0;
		public static int TABLE_COLUMN_THUMB_URL_INDEX = 0;
		public static int TABLE_COLUMN_SMALL_THUMB_URL_INDEX = 0;
		public static int TABLE_COLUMN_PREVIEW_URL_INDEX = 0 ;
		public static int TABLE_COLUMN_PREVIEW_HD_URL_INDEX = 0;
		public static int TABLE_COLUMN_CONTENT_TYPE_INDEX = 0;
		public static int TABLE_COLUMN_OFFER_TYPE_INDEX = 0;
		public static int TABLE_COLUMN_MEDIA_ID_INDEX = 0;
		public static int TABLE_COLUMN_PLAY_DURATION_INDEX = 0;
		public static int TABLE_COLUMN_RELEASE_YEAR_INDEX = 0;
		public static int TABLE_COLUMN_GENRE_INDEX = 0;
		public static int TABLE_COLUMN_PROVIDER_INDEX  =0 ;
		public static int TABLE_COLUMN_USER_RATING_INDEX = 0;
		public static int TABLE_COLUMN_RATING_MPAA_INDEX = 0;
		public static int TABLE_COLUMN_TRANSACTION_ID_INDEX = 0;
		public static int TABLE_COLUMN_DESCRIPTION_INDEX = 0;
		public static int TABLE_COLUMN_PRODUCT_STATUS_INDEX = 0;
		public static int TABLE_COLUMN_DOWNLOAD_STATE_INDEX  = 0;
		public static int TABLE_COLUMN_PURCHASE_DATE_INDEX = 0;
		public static int TABLE_COLUMN_CAST_INDEX = 0;
		public static int TABLE_COLUMN_DIRECTOR_INDEX = 0;
		public static int TABLE_COLUMN_MY_RATING_INDEX = 0;
		public static int TABLE_COLUMN_EXPIRY_DATE_INDEX = 0;
		public static int TABLE_COLUMN_RENTAL_VIEW_TYPE_INDEX = 0;
		public static int TABLE_COLUMN_DEVICE_ID_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_SD_PRICE_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_HD_PRICE_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_SD_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_HD_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_RENT_IS_REAL_HD_INDEX = 0;
		public static int TABLE_COLUMN_DOWNLOAD_URL_INDEX = 0;
		public static int TABLE_COLUMN_USER_ID_INDEX = 0;
		public static int TABLE_COLUMN_FIRSTNAME_INDEX = 0;
		public static int TABLE_COLUMN_RENT_SD_PRICE_INDEX = 0;
		public static int TABLE_COLUMN_RENT_HD_PRICE_INDEX = 0;
		public static int TABLE_COLUMN_RENT_SD_PRODID_INDEX  =0;
		public static int TABLE_COLUMN_RENT_HD_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_STR_PID_PAID_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_PRICE_INDEX = 0;
		public static int TABLE_COLUMN_NICK_NAME_INDEX = 0;
		public static int TABLE_COLUMN_LAST_NAME_INDEX = 0;
		public static int TABLE_COLUMN_DTM_CREATE_DATE_INDEX = 0;
		public static int TABLE_COLUMN_MOBILE_FILE_SIZE_INDEX = 0;
		public static int TABLE_COLUMN_MEDIA_FORMAT_INDEX = 0;
		public static int TABLE_COLUMN_RENTAL_LICENSE_TYPE_INDEX = 0;
		public static int TABLE_COLUMN_RENTAL_VIEWING_WINDOW_INDEX = 0;
		public static int TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS_INDEX = 0;
		public static int TABLE_COLUMN_BLACKOUT_START_DATE_INDEX = 0;
		public static int TABLE_COLUMN_BLACKOUT_END_DATE_INDEX = 0;
		public static int TABLE_COLUMN_BLACKOUT_REASON_INDEX = 0;
		public static int TABLE_COLUMN_IS_BLACKOUT_ACTIVE_INDEX = 0;
		public static int TABLE_COLUMN_SERVER_TIME_INDEX = 0;
		public static int TABLE_COLUMN_IS_SUBSCRIPTION_INDEX = 0;
		public static int TABLE_COLUMN_SUBSCRIPTION_CHANNEL_INDEX = 0;
		public static int TABLE_COLUMN_SUBSCRIPTION_START_DATE_INDEX = 0;
		public static int TABLE_COLUMN_SUBSCRIPTION_END_DATE_INDEX = 0;
		public static int TABLE_COLUMN_SUBSCRIPTION_SD_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_SUBSCRIPTION_HD_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_TARGET_PURCHASE_PRODID_INDEX = 0;
		public static int TABLE_COLUMN_WATCH_LIST_INDEX = 0;
		public static int TABLE_COLUMN_PURCHASE_TYPE_INDEX = 0;
		public static int TABLE_COLUMN_CONTENT_FILE_NAME_INDEX = 0; 
		public static int TABLE_COLUMN_LOCAL_MEDIA_PATH_INDEX = 0; 
		public static int TABLE_COLUMN_LARGE_THUMB_URL_INDEX = 0; 
		
		// Columns for the TV Episode
		public static int TABLE_COLUMN_SERIES_ID_INDEX = 0;
		/**
		 * These TV episode index fields, with the series id one above, are filled only by
		 * setIndexForTVEpisodeTable, so they stay 0 while no cursor with a seriesId column has
		 * been seen.
		 */
		public static int TABLE_COLUMN_SERIES_NAME_INDEX = 0;
		public static int TABLE_COLUMN_EPISODE_NAME_INDEX = 0;
		public static int TABLE_COLUMN_TV_RATING_INDEX = 0;
		public static int TABLE_COLUMN_EPISODE_ID_INDEX = 0;
		public static int TABLE_COLUMN_ORIGINAL_AIR_DATE_INDEX = 0;
		public static int TABLE_COLUMN_SEASON_INDEX = 0;
		public static int TABLE_COLUMN_SEASON_ID_INDEX = 0;
		public static int TABLE_COLUMN_SEASON_SYNOPSIS_INDEX = 0;
		public static int TABLE_COLUMN_EPISODE_NUMBER_INDEX = 0;


		/**
		 * Looks up each product column by name on the given cursor and stores its position; a name
		 * the cursor lacks stores -1, which is not a valid position to read.
		 */
		public void setIndexForProductDetailsTable(Cursor cursor){

			// The names are matched as given, so each must equal the column name in the cursor's
			// projection; some are camelCase and some all lower case, such as productId next to
			// previewurl.
			TABLE_COLUMN_CONTENT_ID_INDEX = cursor.getColumnIndex("_id");
			// Example: for a cursor whose projection lists _id, productId, title first, CONTENT_ID
			// gets 0, PRODUCT_ID 1 and TITLE 2, and a cursor without a contentfilename column
			// leaves CONTENT_FILE_NAME at -1.
			TABLE_COLUMN_PRODUCT_ID_INDEX = cursor.getColumnIndex("productId");
			TABLE_COLUMN_TITLE_INDEX = cursor.getColumnIndex("title");
			TABLE_COLUMN_THUMB_URL_INDEX = cursor.getColumnIndex("thumbnailURL");
			TABLE_COLUMN_SMALL_THUMB_URL_INDEX = cursor.getColumnIndex("smallThumbnailURL");
			TABLE_COLUMN_PREVIEW_URL_INDEX = cursor.getColumnIndex("previewurl");
			TABLE_COLUMN_PREVIEW_HD_URL_INDEX = cursor.getColumnIndex("previewhdurl");
			TABLE_COLUMN_CONTENT_TYPE_INDEX = cursor.getColumnIndex("contentType");
			TABLE_COLUMN_OFFER_TYPE_INDEX = cursor.getColumnIndex("offerType");
			TABLE_COLUMN_MEDIA_ID_INDEX = cursor.getColumnIndex("mediaId");
			TABLE_COLUMN_PLAY_DURATION_INDEX = cursor.getColumnIndex("duration");
			TABLE_COLUMN_RELEASE_YEAR_INDEX = cursor.getColumnIndex("year");
			TABLE_COLUMN_GENRE_INDEX = cursor.getColumnIndex("genres");
			TABLE_COLUMN_PROVIDER_INDEX  = cursor.getColumnIndex("provider");
			TABLE_COLUMN_USER_RATING_INDEX = cursor.getColumnIndex("userRating");
			TABLE_COLUMN_RATING_MPAA_INDEX = cursor.getColumnIndex("ratingMpaa");
			TABLE_COLUMN_TRANSACTION_ID_INDEX = cursor.getColumnIndex("transactionId");
			TABLE_COLUMN_DESCRIPTION_INDEX = cursor.getColumnIndex("description");
			TABLE_COLUMN_PRODUCT_STATUS_INDEX = cursor.getColumnIndex("productstatus");
			TABLE_COLUMN_DOWNLOAD_STATE_INDEX   = cursor.getColumnIndex("downloadState");
			TABLE_COLUMN_PURCHASE_DATE_INDEX = cursor.getColumnIndex("purchasedate");
			TABLE_COLUMN_CAST_INDEX = cursor.getColumnIndex("cast");
			TABLE_COLUMN_DIRECTOR_INDEX = cursor.getColumnIndex("director");
			TABLE_COLUMN_MY_RATING_INDEX = cursor.getColumnIndex("myRating");
			TABLE_COLUMN_EXPIRY_DATE_INDEX = cursor.getColumnIndex("expiryDate");
			TABLE_COLUMN_RENTAL_VIEW_TYPE_INDEX = cursor.getColumnIndex("rentalViewType");
			TABLE_COLUMN_DEVICE_ID_INDEX = cursor.getColumnIndex("deviceId");
			TABLE_COLUMN_PURCHASE_SD_PRICE_INDEX = cursor.getColumnIndex("purchasesdprice");
			TABLE_COLUMN_PURCHASE_HD_PRICE_INDEX = cursor.getColumnIndex("purchasehdprice");
			TABLE_COLUMN_PURCHASE_SD_PRODID_INDEX = cursor.getColumnIndex("purchasesdprodid");
			TABLE_COLUMN_PURCHASE_HD_PRODID_INDEX = cursor.getColumnIndex("purchasehdprodid");
			TABLE_COLUMN_RENT_IS_REAL_HD_INDEX = cursor.getColumnIndex("isrealhd");
			TABLE_COLUMN_DOWNLOAD_URL_INDEX = cursor.getColumnIndex("downloadurl");
			TABLE_COLUMN_USER_ID_INDEX = cursor.getColumnIndex("userId");
			TABLE_COLUMN_FIRSTNAME_INDEX = cursor.getColumnIndex("firstName");
			TABLE_COLUMN_RENT_SD_PRICE_INDEX = cursor.getColumnIndex("rentsdprice");
			TABLE_COLUMN_RENT_HD_PRICE_INDEX = cursor.getColumnIndex("renthdprice");
			TABLE_COLUMN_RENT_SD_PRODID_INDEX  = cursor.getColumnIndex("rentsdprodid");
			TABLE_COLUMN_RENT_HD_PRODID_INDEX = cursor.getColumnIndex("renthdprodid");
			TABLE_COLUMN_STR_PID_PAID_INDEX = cursor.getColumnIndex("strPidPaid");
			TABLE_COLUMN_PURCHASE_PRICE_INDEX = cursor.getColumnIndex("purchasedPrice");
			TABLE_COLUMN_NICK_NAME_INDEX = cursor.getColumnIndex("nickName");
			TABLE_COLUMN_LAST_NAME_INDEX = cursor.getColumnIndex("lastName");
			TABLE_COLUMN_DTM_CREATE_DATE_INDEX = cursor.getColumnIndex("dtmCreateDate");
			TABLE_COLUMN_MOBILE_FILE_SIZE_INDEX = cursor.getColumnIndex("mobieFileSize");
			TABLE_COLUMN_MEDIA_FORMAT_INDEX = cursor.getColumnIndex("mediaFormat");
			TABLE_COLUMN_RENTAL_VIEWING_WINDOW_INDEX = cursor.getColumnIndex("rentalViewingWindow");
			TABLE_COLUMN_BLACKOUT_INDICATOR_STATUS_INDEX = cursor.getColumnIndex("blackOutIndicatorStatus");
			TABLE_COLUMN_BLACKOUT_START_DATE_INDEX = cursor.getColumnIndex("blackOutStartDate");
			TABLE_COLUMN_BLACKOUT_END_DATE_INDEX = cursor.getColumnIndex("blackOutEndDate");
			TABLE_COLUMN_BLACKOUT_REASON_INDEX = cursor.getColumnIndex("blackOutReason");
			TABLE_COLUMN_IS_BLACKOUT_ACTIVE_INDEX = cursor.getColumnIndex("isBlackOutActive");
			TABLE_COLUMN_SERVER_TIME_INDEX = cursor.getColumnIndex("serverTime");
			TABLE_COLUMN_IS_SUBSCRIPTION_INDEX = cursor.getColumnIndex("isSubscription");
			TABLE_COLUMN_SUBSCRIPTION_CHANNEL_INDEX = cursor.getColumnIndex("subscriptionChannel");
			TABLE_COLUMN_SUBSCRIPTION_START_DATE_INDEX = cursor.getColumnIndex("subscriptionStartDate");
			TABLE_COLUMN_SUBSCRIPTION_END_DATE_INDEX = cursor.getColumnIndex("subscriptionEndDate");
			TABLE_COLUMN_SUBSCRIPTION_SD_PRODID_INDEX = cursor.getColumnIndex("subscriptionSdprodId");
			TABLE_COLUMN_SUBSCRIPTION_HD_PRODID_INDEX = cursor.getColumnIndex("subscriptionHdprodId");
			TABLE_COLUMN_TARGET_PURCHASE_PRODID_INDEX = cursor.getColumnIndex("targetPurchaseprodid");
			TABLE_COLUMN_WATCH_LIST_INDEX = cursor.getColumnIndex("watchList");
			TABLE_COLUMN_PURCHASE_TYPE_INDEX = cursor.getColumnIndex("purchaseType");
			TABLE_COLUMN_CONTENT_FILE_NAME_INDEX = cursor.getColumnIndex("contentfilename");
			TABLE_COLUMN_LOCAL_MEDIA_PATH_INDEX = cursor.getColumnIndex("localMediaPath");
			// The last product lookup; a column added to the table needs both a field above and a
			// line here, or its index stays 0.
			TABLE_COLUMN_LARGE_THUMB_URL_INDEX = cursor.getColumnIndex("largeThumbnailURL");
			
		}

		/**
		 * Reads the episode column positions from a cursor that includes the series columns;
		 * setProductDetailsTableColumnIndexes calls it only when seriesId is present, so that
		 * index is non-negative, while the other nine may still be -1 if absent.
		 */
		public void setIndexForTVEpisodeTable(Cursor cursor){

			TABLE_COLUMN_SERIES_ID_INDEX = cursor.getColumnIndex("seriesId");
			TABLE_COLUMN_SERIES_NAME_INDEX = cursor.getColumnIndex("seriesName");
			TABLE_COLUMN_EPISODE_NAME_INDEX = cursor.getColumnIndex("episodeName");
			TABLE_COLUMN_TV_RATING_INDEX = cursor.getColumnIndex("tvRating");
			TABLE_COLUMN_EPISODE_ID_INDEX = cursor.getColumnIndex("episodeId");
			TABLE_COLUMN_ORIGINAL_AIR_DATE_INDEX = cursor.getColumnIndex("originalAirDate");
			TABLE_COLUMN_SEASON_INDEX = cursor.getColumnIndex("season");
			TABLE_COLUMN_SEASON_ID_INDEX = cursor.getColumnIndex("seasonId");
			TABLE_COLUMN_SEASON_SYNOPSIS_INDEX = cursor.getColumnIndex("seasonSynopsis");
			TABLE_COLUMN_EPISODE_NUMBER_INDEX = cursor.getColumnIndex("episodeNumber");
			

		}
	}
}
