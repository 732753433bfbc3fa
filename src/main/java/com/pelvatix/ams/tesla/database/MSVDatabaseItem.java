/*
 * Holds one content item's purchase, download and subscription state as a mutable record, and
 * builds Android ContentValues rows for several tables. The instance builder turns this object's
 * fields into a library row, so the setters must be called before it. The static builders read a
 * Product (or two ids) and produce watch list, category mapping, product details and TV episode
 * rows. Most columns are put only when the value is non-null or passes a range check, so an absent
 * value leaves the column out rather than writing null. Any exception while building is logged,
 * and the partly filled ContentValues is still returned.
 */
package com.pelvatix.ams.tesla.database;

import android.content.ContentValues;

import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.MsvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fields start as null, 0 or false. A fresh item from the no-arg constructor therefore yields a
 * library row holding only three columns: assetOnFS 0, bytesDownloaded 0 and downloadState 0.
 * Every other check fails on those defaults.
 */
public class MSVDatabaseItem {

	/**
	 * Used in the error logs of every builder; the two date-parse logs in the watch list builder
	 * use their own literal tag instead.
	 */
	private static String TAG = "MSVDATABASEITEM";

	private String contentId;
	private String title;
	private String userId;
	private String thumbnailURL;
	private String contentType;
	/**
	 * Written to the library row only when greater than 0, so the default 0 or a negative value
	 * leaves the offerType column out.
	 */
	private int offerType;
	private int purchaseType;
	private String productId;

	/**
	 * Like title, thumbnailURL, contentType, duration, drmType, myRating, the subscription fields,
	 * domain and largeThumbNailUrl, this is carried only through its getter and setter; the
	 * library builder does not write it.
	 */
	private String year = null;
	private float userRating;
	private String provider = null;;
	private String genres = null;;
	private String ratingTVorMOV = null;;
	private int watchList;
	private String smallThumbnailUrl = null;
	/**
	 * Written to the library row only when greater than 0.
	 */
	private int productStatus = 0;
	private String localMediaPath = null;
	// whether the asset is available on the file system
	private boolean assetOnFS = false;

	private int duration;
	/**
	 * Stored in the library row exactly as the string given, with no conversion.
	 */
	private String purchaseDate;
	private String purchasePrice;
	private String expiryDate = null;
	/**
	 * Written only when greater than 0, so 0 means no rentalViewType column.
	 */
	private int rentalViewType = 0;
	private String deviceId = null;;
	private String firstName = null;
	private String serverTime = null;;
	private String mediaId;
	private String transactionId = null;
	private String contentFileName = null;
	private String fileName = null;
	private String filePath = null;
	/**
	 * A long, written only when greater than 0; a size of 0 leaves the column out.
	 */
	private long fileSize = 0;
	/**
	 * Written unless it equals -1, so the default 0 is stored and -1 is the only value that omits
	 * the column.
	 */
	private int downloadState = 0;
	/**
	 * Written whenever it is 0 or more. As an int it holds at most Integer.MAX_VALUE bytes, while
	 * fileSize is a long.
	 */
	private int bytesDownloaded = 0;
	private int drmType;
	// user star rating
	private float myRating;
	
	private String subscriptionStartDate = null;
	private String subscriptionEndDate = null;
	private boolean isSubscription = false;
	private String subscriptionChannel = null;
	
	private String domain = null;
	private String packageId = null;
	
	private String largeThumbNailUrl = null;

	public MSVDatabaseItem() {
	}


	/**
	 * Reads only the content item id and the create date from the Product and always marks
	 * watchList as 1. A null prodObj throws on the first getter; the outer catch logs it and an
	 * empty ContentValues is returned.
	 */
	public static ContentValues getContentValueObjectToInsertIntoWatchListTable(
			Product prodObj) 
	{
		ContentValues cv = new ContentValues();
		try 
		{
			if (prodObj.getContentItemId() != null) 
			{
				cv.put("_id",
						prodObj.getContentItemId());
			}

			
			cv.put("watchList", 1);
			
			if (prodObj.getDtmCreateDate() != null) 
			{
				String string_date = prodObj.getDtmCreateDate();
				// Starts at 0 so that a parse failure still writes date_added as 0, not leaving
				// the column out.
				long dateInLong = 0;
				String inputFormat = "yyyy-MM-dd'T'HH:mm:ss";
				SimpleDateFormat df_input = new SimpleDateFormat(inputFormat);
				Date date = null;
				try {
					// The zone is set before parsing so the string is read as UTC whatever the
					// device zone is; without it date_added would shift by the device's offset.
					df_input.setTimeZone(TimeZone.getTimeZone("UTC"));
					// DateFormat.parse(String) reads from the start of the text and may ignore
					// trailing characters beyond the pattern. A time one day after the epoch in
					// UTC gives getTime() 86400000 ms, stored as 86400 seconds.
					date = df_input.parse(string_date);
					// stored in seconds
					dateInLong = date.getTime()/1000;
				} catch (ParseException e) {
					MsvLog.i("MSVDatabaseItem", "Date Parse Exception = "
									+ e.getMessage());
					e.printStackTrace();
				} catch (Exception e) {
					MsvLog.i("MSVDatabaseItem", "Date Exception = "
									+ e.getMessage());
					e.printStackTrace();
				}
				// Placed after the inner try, so the column is present whenever the create date
				// string is non-null, parsed or not.
				cv.put("date_added",
						dateInLong);
			}
					
		} 
		catch (Exception e) 
		{
			MsvLog.e(TAG," Exception occured while making Content-Values pair..."
							+ e.getMessage());
		}
		return cv;
	}

	
	/**
	 * Copies this object's purchase, file and download fields into a library row. Strings are put
	 * when non-null and the ints when positive; assetOnFS, bytesDownloaded and downloadState
	 * follow their own rules noted at those steps. Call it after the setters, since it reads the
	 * fields as they are at that moment.
	 */
	public ContentValues getContentValueObjectToInsertIntoMyLibraryTable() 
	{
		ContentValues cv = new ContentValues();
		try {
			if (contentId != null) {
				// The content id becomes the row key _id; with a null id the row has no key
				// column.
				cv.put("_id", contentId);
			}
			if (userId != null) {
				cv.put("userId", userId);
			}
			if (purchaseDate != null) {
				cv.put("purchasedate", purchaseDate);
			}

			if (purchasePrice != null) {
				cv.put("purchasedPrice", purchasePrice);
			}

			if (expiryDate != null) {
				cv.put("expiryDate", expiryDate);
			}

			if (rentalViewType > 0) {
				cv.put("rentalViewType",
						rentalViewType);
			}

			if (deviceId != null) {
				cv.put("deviceId", deviceId);
			}

			if (productId != null) {
				cv.put("productId", productId);
			}

			if (mediaId != null) {
				cv.put("mediaId", mediaId);
			}
			if (transactionId != null) {
				cv.put("transactionId", transactionId);
			}

			if (contentFileName != null) {
				cv.put("contentfilename", contentFileName);
			}

			if (productStatus > 0) {
				cv.put("productstatus", productStatus);
			}

			if (localMediaPath != null) {
				cv.put("localMediaPath", localMediaPath);
			}

			// Always written, as 1 for true and 0 for false, so every library row carries this
			// flag.
			if (assetOnFS) {
				cv.put("assetOnFS", 1);
			} else {
				cv.put("assetOnFS", 0);
			}

			if ((offerType) > 0) {
				cv.put("offerType", (offerType));
			}

			if ((purchaseType) > 0) {
				cv.put("purchaseType", (purchaseType));
			}

			if (firstName != null) {
				cv.put("firstName", firstName);
			}

			if (serverTime != null) {
				cv.put("serverTime", serverTime);

			}

			// download related fields
			if (fileName != null) {
				cv.put("fileName", fileName);
			}

			if (fileSize > 0) {
				cv.put("fileSize", fileSize);
			}

			if (filePath != null) {
				cv.put("filePath", filePath);
			}
			if (filePath != null) {
				cv.put("filePath", filePath);
			}

			// A count of 0 is stored; only a negative count leaves the column out.
			if (bytesDownloaded >= 0) {
				cv.put("bytesDownloaded",
						bytesDownloaded);
			}

			// Compared against -1 rather than 0, unlike the int checks above, so state 0 is kept.
			if (downloadState != -1) {
				cv.put("downloadState", downloadState);
			}
			if (packageId != null) {
				cv.put("packageId", packageId);
			}

		} catch (Exception e) {
			MsvLog.e(TAG," Exception occured while making Content-Values pair..."
							+ e.getMessage());
		}
		return cv;
	}

	/**
	 * Maps one category id to one content id, putting the content id under _id. Each argument is
	 * put only when non-null, so two nulls give an empty ContentValues.
	 */
	public static ContentValues getContentValueObjectToInsertIntoCategoryContentIdMappingTable(String _cateogryId,String _contentId) 
	{
		ContentValues cv = new ContentValues();
		try 
		{
			if (_cateogryId != null) 
			{
				cv.put("categoryId",_cateogryId);
			}
			if (_contentId != null) 
			{
				cv.put("_id",_contentId);
			}

		} 
		catch (Exception e) 
		{
			MsvLog.e(TAG," Exception occured while making Content-Values pair..."
							+ e.getMessage());
		}
		return cv;
	}

	/**
	 * Copies catalogue details from a Product into a product details row. Strings are put when
	 * non-null, and numbers by their own range checks. The blackout and subscription flags are
	 * written on every call as 0 or 1. A null prodObj fails on the first getter and yields an
	 * empty result.
	 */
	public static ContentValues getContentValueObjectToInsertIntoProductDetailsTable(Product prodObj){

		ContentValues cv = new ContentValues();
		try {
			if (prodObj.getContentItemId() != null) {

				cv.put("_id",
						prodObj.getContentItemId());
			}
			if (prodObj.getTitle() != null) {

				cv.put("title",
						prodObj.getTitle());
			}
			if (prodObj.getProductThumbnailUrl() != null) {

				cv.put("thumbnailURL",
						prodObj.getProductThumbnailUrl());
			}

			if (prodObj.getProductSmallImgUrl() != null) {

				cv.put("smallThumbnailURL",
						prodObj.getProductSmallImgUrl());
			}

			// large thumb url
			if (prodObj.getProductLargeImgUrl() != null) {

				cv.put("largeThumbnailURL",
						prodObj.getProductLargeImgUrl());
			}

			if (prodObj.getContentType() != null) {
				cv.put("contentType",
						prodObj.getContentType());
			}

			// Same greater-than-0 rule as the library row's offerType.
			if ((prodObj.getOfferType()) > 0) {
				cv.put("offerType",
						(prodObj.getOfferType()));
			}

			// the length is stored as the duration
			if (prodObj.getLength() != null) {
				cv.put("duration",
						prodObj.getLength());
			}

			if (prodObj.getYear() != null) {
				cv.put("year", prodObj.getYear());
			}

			if (prodObj.getGenres() != null) {
				cv.put("genres",
						prodObj.getGenres());
			}

			if (prodObj.getProviders() != null) {
				cv.put("provider",
						prodObj.getProviders());
			}

			// A rating of 0 is stored; only a negative rating leaves userRating out.
			if ((prodObj.getRating()) >= 0) {
				cv.put("userRating",
						(prodObj.getRating()));
			}

			if (prodObj.getMpaaType() != null) {
				cv.put("ratingMpaa",
						prodObj.getMpaaType());
			}
			
			if (prodObj.getDescription() != null) {
				cv.put("description",
						prodObj.getDescription());
			}

			if (prodObj.getCast() != null) {
				cv.put("cast", prodObj.getCast());
			}

			if (prodObj.getDirector() != null) {
				cv.put("director",
						prodObj.getDirector());
			}

			if (prodObj.getPurchaseSDPrice() != null) {
				cv.put("purchasesdprice",
						prodObj.getPurchaseSDPrice());
			}
			if (prodObj.getPurchaseHDPrice() != null) {
				cv.put("purchasehdprice",
						prodObj.getPurchaseHDPrice());
			}

			if (prodObj.getPurchaseSDProductId() != null) {
				cv.put("purchasesdprodid",
						prodObj.getPurchaseSDProductId());
			}
			if (prodObj.getPurchaseHDProductId() != null) {
				cv.put("purchasehdprodid",
						prodObj.getPurchaseHDProductId());
			}

			if (prodObj.getIsRealHD() != null) {
				cv.put("isrealhd",
						prodObj.getIsRealHD());	
			}

			// Download url and rent price and ids
			if (prodObj.getDownloadUrl() != null) {
				cv.put("downloadurl",
						prodObj.getDownloadUrl());
			}

			if (prodObj.getRentSDPrice() != null) {
				cv.put("rentsdprice",
						prodObj.getRentSDPrice());
			}
			if (prodObj.getRentHDPrice() != null) {
				cv.put("renthdprice",
						prodObj.getRentHDPrice());
			}

			if (prodObj.getRentSDProductID() != null) {
				cv.put("rentsdprodid",
						prodObj.getRentSDProductID());
			}
			if (prodObj.getRentHDProductID() != null) {
				cv.put("renthdprodid",
						prodObj.getRentHDProductID());
			}

			if (prodObj.getStrPIDPAID() != null) {
				cv.put("strPidPaid",
						prodObj.getStrPIDPAID());
			}
			
			if (prodObj.getNickName() != null) {
				cv.put("nickName",
						prodObj.getNickName());
			}
			
			if (prodObj.getLastName() != null) {
				cv.put("lastName",
						prodObj.getLastName());
			}
			
			if (prodObj.getDtmCreateDate() != null) {
				cv.put("dtmCreateDate",
						prodObj.getDtmCreateDate());
			}
			
			// a file size of 0 is stored too
			if (prodObj.getMobileFileSize() >= 0L) {
				// The column name is used exactly as written; a reader must query this same
				// spelling.
				cv.put("mobieFileSize",
						prodObj.getMobileFileSize());
			}
			
			if (prodObj.getMediaFormat() != null) {
				cv.put("mediaFormat",
						prodObj.getMediaFormat());
			}
			
			//Rental viewing window
			if (prodObj.getRentalViewingWindow() >= 0) {
				// A viewing window of 0 is stored; only a negative value omits the column.
				cv.put("rentalViewingWindow",
						prodObj.getRentalViewingWindow());
			}
			
			//blackout and targeted purchase
			if(!prodObj.isBlackOutIndicatorStatus())
				cv.put("blackOutIndicatorStatus", 0);
			else
				cv.put("blackOutIndicatorStatus", 1);
			
			
			if (prodObj.getBlackOutStartDate() != null) {
				cv.put("blackOutStartDate",
						prodObj.getBlackOutStartDate());
			}
			if (prodObj.getBlackOutEndDate() != null) {
				cv.put("blackOutEndDate",
						prodObj.getBlackOutEndDate());
			}
			if (prodObj.getBlackOutReason() != null) {
				cv.put("blackOutReason",
						prodObj.getBlackOutReason());
			}
			
			// Written on every call, like the other two flags here, so every product details row
			// carries it as 0 or 1.
			if(!prodObj.isBlackOutActive())
				cv.put("isBlackOutActive", 0);
			else
				cv.put("isBlackOutActive", 1);
			

			if (!prodObj.isSubscriptionItem())
			{
				cv.put("isSubscription", 0);
			}
			else
			{
				cv.put("isSubscription", 1);
			}
			
			
			// Stores the string form of whatever object getUserSubscription returns, not the
			// object itself.
			if (prodObj.getUserSubscription() != null) {
				cv.put("subscriptionChannel",
				       prodObj.getUserSubscription().toString());
			}

			if (prodObj.getSubscriptionStartDate() != null) {
				cv.put("subscriptionStartDate",
						prodObj.getSubscriptionStartDate());
			}
			
			if (prodObj.getSubscriptionEndDate() != null) {
				cv.put("subscriptionEndDate",
						prodObj.getSubscriptionEndDate());
			}

			if (prodObj.getSubscriptionSDProductId() != null) {
				cv.put("subscriptionSdprodId",
				       prodObj.getSubscriptionSDProductId());
			}

			if (prodObj.getSubscriptionHDProductId() != null) {
				cv.put("subscriptionHdprodId",
						prodObj.getSubscriptionHDProductId());
			}
			
			if (prodObj.getTargetPurchaseProductId() != null) {
				cv.put("targetPurchaseprodid",
						prodObj.getTargetPurchaseProductId());
			}
			
			if (prodObj.getContentPreviewUrl() != null) {
				cv.put("previewurl",
				       prodObj.getContentPreviewUrl());
			}

			if (prodObj.getContentPreviewHDUrl() != null) {
				cv.put("previewhdurl",
						prodObj.getContentPreviewHDUrl());
			}
			if (prodObj.getContentUpdateDate() != null) {
				cv.put("contentUpdateDate",
						prodObj.getContentUpdateDate());
			}
		} catch (Exception e) {
			// A getter that throws stops the filling part-way. The columns put before it stay in
			// the returned values, so the row can be partial.
			MsvLog.e(TAG, " Exception occured ..." + e.getMessage());
		}

		return cv;
	}

	/**
	 * Writes only the episode columns plus _id, keyed by the same content item id as the other
	 * builders' rows. The cast fails for a Product that is not a TVEpisodeProduct; the catch logs
	 * it and returns an empty ContentValues. A null prodObj passes the cast but fails on the first
	 * getter, with the same empty result.
	 */
	public static ContentValues getContentValueObjectToInsertIntoTVEpisodeTable(Product prodObj) {
		ContentValues cv = new ContentValues();
		try {
			// The cast is inside the try, so a wrong subclass is logged instead of reaching the
			// caller.
			TVEpisodeProduct tvObj = (TVEpisodeProduct)prodObj;
			if(tvObj.getContentItemId() != null){
				cv.put("_id", tvObj.getContentItemId());
			}
			
			if(tvObj.getSeriesId() != null){
				cv.put("seriesId", tvObj.getSeriesId());
			}
			
			if(tvObj.getSeriesName() != null){
				cv.put("seriesName", tvObj.getSeriesName());
			}
			
			if(tvObj.getEpisodeName() != null){
				cv.put("episodeName", tvObj.getEpisodeName());
			}
			
			if(tvObj.getRatingTV() != null){
				cv.put("tvRating", tvObj.getRatingTV());
			}
			
			if(tvObj.getEpisodeId() != null){
				cv.put("episodeId", tvObj.getEpisodeId());
			}
			
			if(tvObj.getOriginalAirDate() != null){
				cv.put("originalAirDate", tvObj.getOriginalAirDate());
			}
			
			if(tvObj.getSeason() != null){
				cv.put("season", tvObj.getSeason());
			}

			
			if(tvObj.getSeasonId() != null){
				cv.put("seasonId", tvObj.getSeasonId());
			}
			
			if(tvObj.getEpisodeNumber() != null){
				cv.put("episodeNumber", tvObj.getEpisodeNumber());
			}
			
		} catch (Exception e) {
			MsvLog.e(TAG, " Exception occured ..........." + e.getMessage());
		}

		return cv;
	}
	
	
	@Override
	public String toString() {
		// Only title and contentId appear; a null field is printed as the text null.
		return "Item: " + title + " , contentId: " + contentId;
	}

	// user star rating
	public float getMyRating() {
		return myRating;
	}

	public void setMyRating(float myRating) {
		this.myRating = myRating;
	}

	/**
	 * @return the smallThumbnailUrl
	 */
	public String getSmallThumbnailUrl() {
		return smallThumbnailUrl;
	}

	/**
	 * @param smallThumbnailUrl
	 *            the smallThumbnailUrl to set
	 */
	public void setSmallThumbnailUrl(String smallThumbnailUrl) {
		this.smallThumbnailUrl = smallThumbnailUrl;
	}

	/**
	 * @return the serverTime
	 */
	public String getServerTime() {
		return serverTime;
	}

	/**
	 * @param serverTime
	 *            the serverTime to set
	 */
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * @param expiryDate
	 *            the expiryDate to set
	 */
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	/**
	 * @return the rentalViewType
	 */
	public int getRentalViewType() {
		return rentalViewType;
	}

	/**
	 * @param rentalViewType
	 *            the rentalViewType to set
	 */
	public void setRentalViewType(int rentalViewType) {
		// Only values above 0 reach the library row; 0 clears nothing there, it just omits the
		// column.
		this.rentalViewType = rentalViewType;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the ratingTVorMOV
	 */
	public String getRatingTVorMOV() {
		return ratingTVorMOV;
	}

	/**
	 * @param ratingTVorMOV
	 *            the ratingTVorMOV to set
	 */
	public void setRatingTVorMOV(String ratingTVorMOV) {
		this.ratingTVorMOV = ratingTVorMOV;
	}

	/**
	 * @return the genres
	 */
	public String getGenres() {
		return genres;
	}

	/**
	 * @param genres
	 *            the genres to set
	 */
	public void setGenres(String genres) {
		this.genres = genres;
	}

	/**
	 * The watch list builder always writes 1 and does not read this value.
	 */
	public int getWatchList() {
		return watchList;
	}

	public void setWatchList(int watchList) {
		this.watchList = watchList;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public float getUserRating() {
		return userRating;
	}

	public void setUserRating(float userRating) {
		this.userRating = userRating;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getContentId() {
		return contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}

	public int getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(int purchaseType) {
		this.purchaseType = purchaseType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * @return the productStatus
	 */
	public int getProductStatus() {
		return productStatus;
	}

	/**
	 * @param productStatus
	 *            the productStatus to set
	 */
	public void setProductStatus(int productStatus) {
		// Only values above 0 reach the library row.
		this.productStatus = productStatus;
	}

	/**
	 * @return the localMediaPath
	 */
	public String getLocalMediaPath() {
		return localMediaPath;
	}

	/**
	 * @param localMediaPath
	 *            the localMediaPath to set
	 */
	public void setLocalMediaPath(String localMediaPath) {
		this.localMediaPath = localMediaPath;
	}

	/**
	 * @return the assetOnFS
	 */
	public boolean isAssetOnFS() {
		return assetOnFS;
	}

	/**
	 * @param assetOnFS
	 *            the assetOnFS to set
	 */
	public void setAssetOnFS(boolean assetOnFS) {
		// Whatever is set here, the library row gets an assetOnFS column, as 1 or 0.
		this.assetOnFS = assetOnFS;
	}

	/**
	 * This value becomes _id in the library row; a null id leaves that column out.
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchasePrice(String purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public String getPurchasePrice() {
		return purchasePrice;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaId() {
		return mediaId;
	}

	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * @param transactionId
	 *            the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * @return the contentFileName
	 */
	public String getContentFileName() {
		return contentFileName;
	}

	/**
	 * @param contentFileName
	 *            the contentFileName to set
	 */
	public void setContentFileName(String contentFileName) {
		this.contentFileName = contentFileName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath
	 *            the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize
	 *            the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		// Only sizes above 0 reach the library row.
		this.fileSize = fileSize;
	}

	/**
	 * @return the downloadState
	 */
	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * @param downloadState
	 *            the downloadState to set
	 */
	public void setDownloadState(int downloadState) {
		// Setting -1 makes the library builder leave downloadState out.
		this.downloadState = downloadState;
	}

	/**
	 * @return the bytesDownloaded
	 */
	public int getBytesDownloaded() {
		return bytesDownloaded;
	}

	/**
	 * @param bytesDownloaded
	 *            the bytesDownloaded to set
	 */
	public void setBytesDownloaded(int bytesDownloaded) {
		// Setting a negative value makes the library builder leave bytesDownloaded out.
		this.bytesDownloaded = bytesDownloaded;
	}

	/**
	 * @return the drmType
	 */
	public int getDrmType() {
		return drmType;
	}

	/**
	 * @param drmType
	 *            the drmType to set
	 */
	public void setDrmType(int drmType) {
		this.drmType = drmType;
	}


	public String getSubscriptionStartDate() {
		return subscriptionStartDate;
	}


	public void setSubscriptionStartDate(String subscriptionStartDate) {
		this.subscriptionStartDate = subscriptionStartDate;
	}


	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}


	public void setSubscriptionEndDate(String subscriptionEndDate) {
		this.subscriptionEndDate = subscriptionEndDate;
	}


	public boolean isSubscription() {
		return isSubscription;
	}


	public void setSubscription(boolean isSubscription) {
		this.isSubscription = isSubscription;
	}


	public String getSubscriptionChannel() {
		return subscriptionChannel;
	}


	public void setSubscriptionChannel(String subscriptionChannel) {
		this.subscriptionChannel = subscriptionChannel;
	}


	public String getDomain() {
		return domain;
	}


	public void setDomain(String domain) {
		this.domain = domain;
	}


	public String getPackageId() {
		return packageId;
	}


	public void setPackageId(String packageId) {
		// Written to the library row when non-null.
		this.packageId = packageId;
	}


	public String getLargeThumbNailUrl() {
		return largeThumbNailUrl;
	}


	/**
	 * The product details row takes its large thumbnail from the Product, not from this field.
	 */
	public void setLargeThumbNailUrl(String largeThumbNailUrl) {
		this.largeThumbNailUrl = largeThumbNailUrl;
	}


}
