/*
 * Holds the catalog, pricing, rental, download, blackout and subscription data for one content
 * item as a serializable bean. The public no-arg constructor runs Init to put most fields into
 * empty-string or fixed defaults. The protected copy constructor pulls each value through the
 * source's getters. Subscription details live in an inner Subscription object that
 * setSubscription(true) replaces, so subscription setters must run after that call. A
 * subscription's channels are resolved to the SubscriptionChannels enum by case-insensitive name,
 * and the rental view type is turned into a license string on demand.
 */
package com.pelvatix.ams.tesla.msv.data;

import com.pelvatix.ams.tesla.utils.MsvLog;

import java.io.Serializable;
import java.util.ArrayList;

public class Product  implements java.io.Serializable {
	/**
	 * Fixed version id that Java serialization checks when reading a stored Product back.
	 */
	private static final long serialVersionUID = 1L;
	protected String product_id;
	protected String content_item_id;
	protected String title;
	protected String name;
	protected String description;
	protected String productThumbnailUrl;
	protected String productSmallImgUrl;
	protected String productLargeImgUrl;
	protected String year;
	protected String playback_length;

	//Either RENT_PURCHASE or SUBSCRIPTION
	protected int offerType;
	protected String contentPreviewUrl;
	private String contentPreviewHDUrl;
	protected String genres;
	protected String cast;
	protected String director;
	protected float user_rating;
	/**
	 * Init sets this to -1; user_rating has no Init value and stays 0 until setRating.
	 */
	protected float myrating;
	protected String mpaa_type;
	/**
	 * The setter, the getter and the copy constructor all pass this array reference along, so one
	 * byte array can be shared by several products.
	 */
	protected byte[] poster;
	protected String dtmExpiryDate;
	protected boolean markedInWatchList;

	/**
	 * These price and id strings start as "" through their initializers, so they are non-null on
	 * both constructor paths until a null is set or copied in.
	 */
	protected String purchaseSDPrice = "";
	protected String purchaseHDPrice = "";
	protected String purchaseHDProductId = "";
	protected String purchaseSDProductId = "";
	protected String isRealHD = "";
	protected String downloadUrl;
	protected String contentFileName;
	protected String transcId;
	protected String contentMediaItemID;
	protected String providers;
	protected long fileSize;
	protected String rentSDPrice = "";
	protected String rentHDPrice = "";
	protected String rentSDProductID = "";
	protected String rentHDProductID = "";
	protected String contentType = "";
	protected String strPIDPAID = "";
	protected String userId = "";
	protected String firstName = "";
	protected String lastName = "";
	protected String nickName = "";
	protected String dtmCreateDate;
	protected long mobileFileSize;
	/**
	 * Holds one of the RENTAL_VIEW_TYPE_* codes; getRentalLicenseType maps it to a string.
	 */
	protected int rentalViewType;
	protected String deviceId;
	protected String mediaFormat;

	/**
	 * Init sets this to 24; the copy constructor takes the source's value.
	 */
	protected int rentalViewingWindow;

	protected String blackOutStartDate;
	protected String blackOutEndDate;
	protected String blackOutReason;
	protected boolean isBlackOutActive;
	protected boolean blackOutIndicatorStatus;
	protected String strServerTime;

	/**
	 * Stays false until setSubscription(true), which also switches offerType to OFFER_TYPE_SUB.
	 */
	protected boolean subscriptionItem = false;
	protected String subscriptionSDProductId;
	protected String subscriptionHDProductId;
	protected String localMediaPath;
	
	protected boolean assetOnFS; 
	
	/**
	 * Created here and created again by setSubscription(true). The setSubscription* setters and
	 * addSubscriptionChannel write into whichever instance is current when they run.
	 */
	protected Subscription userSubscription = new Subscription();

	protected String  targetPurchaseProductId = "";

	protected String contentUpdateDate = "";
	
	/**
	 * Field initializers run first, then Init overwrites most fields with its defaults.
	 */
	public Product() {
		Init();
	}

	/**
	 * Values are copied through the source's getters, and Init is not run. Reference values such
	 * as poster and userSubscription are shared, so adding a channel to the copy also changes the
	 * source. Fields not read here keep their initializer or Java default: playback_length is
	 * null, fileSize is 0, blackOutIndicatorStatus is false and contentUpdateDate is "".
	 */
	protected Product(Product loner) {
		product_id = loner.getProductId();
		content_item_id = loner.getContentItemId();
		title = loner.getTitle();
		name = loner.getName();

		description = loner.getDescription();

		productThumbnailUrl = loner.getProductThumbnailUrl();
		productSmallImgUrl = loner.getProductSmallImgUrl();
		productLargeImgUrl = loner.getProductLargeImgUrl();

		year= loner.getYear();
		offerType = loner.getOfferType();
		contentPreviewUrl = loner.getContentPreviewUrl();
		contentPreviewHDUrl = loner.getContentPreviewHDUrl();
		genres = loner.getGenres();
		cast = loner.getCast();
		director = loner.getDirector();
		user_rating = loner.getRating();
		myrating = loner.getMyRating();
		mpaa_type = loner.getMpaaType();
		poster = loner.getPoster();
		dtmExpiryDate = loner.getExpiryDate();
		markedInWatchList = loner.isInWatchList();
		purchaseSDPrice = loner.getPurchaseSDPrice();
		(purchaseHDPrice) = loner.getPurchaseHDPrice();
		(purchaseHDProductId) = loner.getPurchaseHDProductId();
		(purchaseSDProductId) = loner.getPurchaseSDProductId();
		(isRealHD) = loner.getIsRealHD();
		downloadUrl = loner.getDownloadUrl();
		contentFileName = loner.getContentFileName();
		transcId = loner.getTransactionId();
		contentMediaItemID = loner.getContentMediaItemID ();
		providers = loner.getProviders();
		rentSDPrice = loner.getRentSDPrice();
		rentHDPrice = loner.getRentHDPrice();
		rentSDProductID = loner.getRentSDProductID();
		rentHDProductID = loner.getRentHDProductID();
		contentType = loner.getContentType();
		strPIDPAID = loner.getStrPIDPAID();
		userId = loner.getUserId();
		firstName = loner.getFirstName();
		lastName = loner.getLastName();
		nickName = loner.getNickName();
		dtmCreateDate = loner.getDtmCreateDate();
		mobileFileSize = loner.getMobileFileSize();
		rentalViewType = loner.getRentalViewType();
		deviceId = loner.getDeviceId();
		mediaFormat = loner.getMediaFormat();
		rentalViewingWindow = loner.getRentalViewingWindow();
		blackOutStartDate = loner.getBlackOutStartDate();
		blackOutEndDate = loner.getBlackOutEndDate();
		blackOutReason = loner.getBlackOutReason();
		isBlackOutActive = loner.isBlackOutActive();
		strServerTime = loner.getStrServerTime();
		subscriptionItem = loner.isSubscriptionItem();
		// The copy replaces the Subscription its own initializer created with the source's object
		// itself.
		userSubscription = loner.getUserSubscription();

		subscriptionSDProductId = loner.getSubscriptionSDProductId();
		subscriptionHDProductId = loner.getSubscriptionHDProductId();
		
		localMediaPath = loner.getLocalMediaPath();
		
		assetOnFS = loner. isAssetOnFS();
		
		// Stores the string derived from the source's rentalViewType; for example, 2 gives
		// "WATCH_NOW".
		rentalLicenseType = loner.getRentalLicenseType();
		
		targetPurchaseProductId = loner.getTargetPurchaseProductId();
		
	}

	/**
	 * @return the license type string for the current rental view type
	 */
	public String getRentalLicenseType() {
		// The result is computed from rentalViewType on each call: 2 gives "WATCH_NOW", 1 gives
		// "WATCH_LATER", and any other value, such as 0 or 7, gives "DEFAULT".
		return (rentalViewType == RENTAL_VIEW_TYPE_WATCHNOW) ? 
					RENTAL_VIEW_TYPE_WATCHNOW_STR :
					(rentalViewType == RENTAL_VIEW_TYPE_WATCHLATER) ? 
							RENTAL_VIEW_TYPE_WATCHLATER_STR : 
								RENTAL_VIEW_TYPE_DEFAULT_STR;
	}

	protected String rentalLicenseType;
	
	public boolean isAssetOnFS() {
		return assetOnFS;
	}

	public void setAssetOnFS (boolean isAssetOnFS) {
		assetOnFS = isAssetOnFS;
	}
	
	public String getLocalMediaPath() {
		return localMediaPath;
	}
	
	public void setLocalMediaPath (String localMediaPath) {
		this.localMediaPath = localMediaPath;
	}
	
	public String getTargetPurchaseProductId(){
		return targetPurchaseProductId;
	}
	public void setTargetPurchaseProductId(String targetPurchaseProductId){
		this.targetPurchaseProductId = targetPurchaseProductId;
	}
	
	/**
	 * Package-private reset called by the public constructor. It leaves year as "", because the
	 * later assignment wins, and leaves contentFileName null while downloadUrl becomes "".
	 */
	void Init(){
		content_item_id = "";
		product_id = "";
		name = "";
		title = "";
		genres = ""; 
		description="";
		year="unknown";
		playback_length = "";
		year = ""; 
		mpaa_type = "UN-RATED";

		poster = null;

		markedInWatchList = false;
		dtmExpiryDate ="";
		purchaseSDPrice ="";
		purchaseHDPrice = "";
		purchaseHDProductId = "";
		downloadUrl =""; contentFileName =null;
		transcId ="";
		// Goes through the setter rather than the field, so an overriding setter in a subclass
		// would run here during construction.
		setContentMediaItemID("");
		providers ="";
		mobileFileSize = 0;
		myrating = -1;
		userId ="";
		firstName ="";
		lastName = "";
		nickName = "";
		dtmCreateDate ="";
		// With this default, getRentalLicenseType returns "DEFAULT" until the view type is set.
		rentalViewType = RENTAL_VIEW_TYPE_DEFAULT;
		deviceId = "";
		mediaFormat = "";
		rentalViewingWindow = 24;
		blackOutIndicatorStatus = false;
		blackOutStartDate  = "";
		blackOutEndDate = "";
		blackOutReason = "";
		// Resets only isBlackOutActive through its setter; blackOutIndicatorStatus is assigned
		// directly a few lines above.
		setBlackOutActive (false);
		strServerTime = "";
	}

	// Subscription product.
	public boolean isSubscriptionItem() {
		return subscriptionItem;
	}
	
	/**
	 * Passing true discards the previous Subscription's type, name, dates and channels, and sets
	 * offerType to 2. Passing false only clears the flag and leaves offerType and userSubscription
	 * as they were.
	 */
	public void setSubscription(boolean flag){
		subscriptionItem = flag;
		
		if(subscriptionItem) {
			userSubscription = new Subscription();
			setOfferType(OFFER_TYPE_SUB);
		}
	}

	public String getContentItemId() {
		return content_item_id;
	}

	public void setContentItemId(String id){
		content_item_id = id;
	}

	public String getProductId(){
		return product_id;
	}

	public void setProductId(String id){
		product_id = id;
	}
	public String getPurchaseSDProductId() {
		return purchaseSDProductId;
	}
	public void setPurchaseSDProductId(String id) {
		purchaseSDProductId = id;
	}
	public String getProductThumbnailUrl() {
		return productThumbnailUrl;
	}
	public void setProductThumbnailUrl(String productThumbnailUrl) {
		this.productThumbnailUrl = productThumbnailUrl;
	}
	public String getProductSmallImgUrl() {
		return productSmallImgUrl;
	}
	public void setProductSmallImgUrl(String url) {
		productSmallImgUrl = url;
	}
	public String getProductLargeImgUrl() {
		return productLargeImgUrl;
	}
	public void setProductLargeImgUrl(String url) {
		productLargeImgUrl = url;
	}
	public String getContentPreviewUrl() {
		return contentPreviewUrl;
	}
	public void setContentPreviewUrl(String url) {
		contentPreviewUrl = url;
	}
	public String getContentPreviewHDUrl() {
		return contentPreviewHDUrl;
	}
	public void setContentPreviewHDUrl(String url) {
		contentPreviewHDUrl = url;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String strYear) {
		year = strYear;
	}
	public String getLength() {
		return playback_length;
	}
	public void setLength(String length) {
		playback_length = length;
	}
	public byte[] getPoster() {
		return poster;
	}
	public void setPoster(byte[] poster) {
		this.poster = poster;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCast() {
		return cast;
	}
	public void setCast(String cast_in) {
		cast = cast_in;
	}
	public String getDirector() {
		return director;
	}
	public void setDirector(String director_in) {
		director = director_in;
	}
	public String getGenres() {
		return genres;
	}
	public void setGenres(String genre) {
		genres = genre;
	}
	public float getRating()  {
		return user_rating;
	}
	public void setRating(float rating)  {
		user_rating = rating;
	}
	public float getMyRating()  {
		return myrating;
	}
	public void setMyRating(float rating)  {
		myrating = rating;
	}
	public String getMpaaType() {
		return mpaa_type;
	}
	public void setMpaaType(String mpaa) {
		mpaa_type = mpaa;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isInWatchList() {
		return markedInWatchList;
	}

	public void setIsInWatchList(boolean status) {
		markedInWatchList = status;
	}

	/**
	 * 
	 * @param offerType OFFER_TYPE_PURCHASE_RENT = 1,
	 *  OFFER_TYPE_SUB = 2 
	 */
	public void  setOfferType(int offerType) {
		// Stores any int without checking; only 1 and 2 have named constants.
		this.offerType = offerType;
	}

	/**
	 * 
	 * @return OFFER_TYPE_PURCHASE_RENT = 1,
	 *  OFFER_TYPE_SUB = 2 
	 */
	public int getOfferType() {
		return offerType;
	}

	public String getExpiryDate() {
		return dtmExpiryDate;
	}
	public void setExpiryDate(String date) {
		dtmExpiryDate = date;
	}
	public void setPurchaseSDPrice(String price) {
		purchaseSDPrice = price;
	}
	public void setPurchaseHDPrice(String price) {
		purchaseHDPrice = price;
	}
	public void setPurchaseHDProductId(String id) {
		purchaseHDProductId = id;
	}
	public String getPurchaseSDPrice() {
		return purchaseSDPrice;
	}
	public String getPurchaseHDPrice() {
		return purchaseHDPrice;
	}
	public String getPurchaseHDProductId() {
		return purchaseHDProductId ;
	}
	/**
	 * @return the isRealHD
	 */
	public String getIsRealHD() {
		return isRealHD;
	}
	/**
	 * @param isRealHD the isRealHD to set
	 */
	public void setIsRealHD(String isRealHD) {
		this.isRealHD = isRealHD;
	}

	public void setDownloadUrl(String url) {
		downloadUrl = url;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setContentFileName(String name) {
		contentFileName = name;
	}
	public String getContentFileName() {
		return contentFileName;
	}
	public void setTransactionId(String id) {
		transcId = id;
	}
	public String getTransactionId() {
		return transcId;
	}
	public void setProviders(String value){
		providers = value;
	}
	public String getProviders(){
		return providers;
	}
	public long getMobileFileSize() {
		return mobileFileSize;
	}
	public void setMobileFileSize(long mobileFileSize) {
		this.mobileFileSize = mobileFileSize;
	}

	public String getRentSDPrice() {
		return rentSDPrice;
	}
	public void setRentSDPrice(String rentSDPrice) {
		this.rentSDPrice = rentSDPrice;
	}
	public String getRentHDPrice() {
		return rentHDPrice;
	}
	public void setRentHDPrice(String rentHDPrice) {
		this.rentHDPrice = rentHDPrice;
	}
	public String getRentSDProductID() {
		return rentSDProductID;
	}
	public void setRentSDProductID(String rentSDProductID) {
		this.rentSDProductID = rentSDProductID;
	}
	public String getRentHDProductID() {
		return rentHDProductID;
	}
	public void setRentHDProductID(String rentHDProductID) {
		this.rentHDProductID = rentHDProductID;
	}

	public void setContentMediaItemID(String contentMediaItemID) {
		this.contentMediaItemID = contentMediaItemID;
	}

	public String getContentMediaItemID() {
		return contentMediaItemID;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}


	public void setStrPIDPAID(String strPIDPAID) {
		this.strPIDPAID = strPIDPAID;
	}

	public String getStrPIDPAID() {
		return strPIDPAID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDtmCreateDate() {
		return dtmCreateDate;
	}

	public void setDtmCreateDate(String dtmCreateDate) {
		this.dtmCreateDate = dtmCreateDate;
	}

	public int getRentalViewType() {
		return rentalViewType;
	}

	public void setRentalViewType(int rentalViewType) {
		this.rentalViewType = rentalViewType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String id){
		deviceId = id;
		// Each call logs the new id through MsvLog.v under the tag "product".
		MsvLog.v("product","setDeviceId: Device id in product:" +deviceId);
	}

	public String getMediaFormat() {
		return mediaFormat;
	}
	public void setMediaFormat(String mediaFormat) {
		this.mediaFormat = mediaFormat;
	}

	public void setRentalViewingWindow(int rentalViewingWindow) {
		this.rentalViewingWindow = rentalViewingWindow;
	}

	public int getRentalViewingWindow() {
		return rentalViewingWindow;
	}

	public boolean isBlackOutIndicatorStatus() {
		return blackOutIndicatorStatus;
	}

	public void setBlackOutIndicatorStatus(boolean blackOutIndicatorStatus) {
		this.blackOutIndicatorStatus = blackOutIndicatorStatus;
	}

	public void setBlackOutStartDate(String blackOutStartDate) {
		this.blackOutStartDate = blackOutStartDate;
	}

	public String getBlackOutStartDate() {
		return blackOutStartDate;
	}

	public void setBlackOutEndDate(String blackOutEndDate) {
		this.blackOutEndDate = blackOutEndDate;
	}

	public String getBlackOutEndDate() {
		return blackOutEndDate;
	}

	public void setBlackOutReason(String blackOutReason) {
		this.blackOutReason = blackOutReason;
	}

	public String getBlackOutReason() {
		return blackOutReason;
	}
	public void setBlackOutActive(boolean isBlackOutActive) {
		this.isBlackOutActive = isBlackOutActive;
	}
	public boolean isBlackOutActive() {
		return isBlackOutActive;
	}
	public String getStrServerTime() {
		return strServerTime;
	}
	public void setStrServerTime(String strServerTime) {
		this.strServerTime = strServerTime;
	}
	
	public String getSubscriptionSDProductId() {
		return subscriptionSDProductId;
	}
	public void setSubscriptionSDProductId(String subscriptionSDProductId) {
		this.subscriptionSDProductId = subscriptionSDProductId;
	}
	public String getSubscriptionHDProductId() {
		return subscriptionHDProductId;
	}
	public void setSubscriptionHDProductId(String subscriptionHDProductId) {
		this.subscriptionHDProductId = subscriptionHDProductId;
	}

	public void  setSubscriptionType(String type){
		// Writes into the current userSubscription; a later setSubscription(true) replaces that
		// object and loses this value.
		userSubscription.type = type;
	}

	public void setSubscriptionName(String name){
		userSubscription.name = name;
	}
	public void  setSubscriptionStartDate(String date){
		userSubscription.startDate = date;
	}
	public void  setSubscriptionEndDate(String date){
		userSubscription.endDate = date;
	}

	/**
	 * Returns the live object, not a copy, so callers can change its public fields and channel
	 * list directly.
	 */
	public Subscription getUserSubscription() {
		return userSubscription;
	}
	public  void		  addSubscriptionChannel(String channel){
		// Appends to the current subscription's channel list and keeps duplicates. The order
		// matters, because getSubscriptionChannelEmu stops at the first STARZ or ENCORE entry.
		userSubscription.channels.add(channel);
	}
	public String getSubscriptionStartDate() {
		return userSubscription.startDate;
	}
	public String getSubscriptionEndDate() {
		return userSubscription.endDate;
	}

	public String getContentUpdateDate() {
		return contentUpdateDate;
	}

	public void setContentUpdateDate(String contentUpdateDate) {
		this.contentUpdateDate = contentUpdateDate;
	}

	/**
	 * A non-subscription item gives NONE. A subscription item with a null subscription, a null
	 * list, an empty list or no known channel gives OTHER. Otherwise the first STARZ or ENCORE
	 * entry wins regardless of case: channels ["HBO", "encore", "STARZ"] give ENCORE.
	 */
	public SubscriptionChannels getSubscriptionChannelEmu(){
		SubscriptionChannels rchannel = SubscriptionChannels.NONE;
		if(!subscriptionItem){
			rchannel = SubscriptionChannels.NONE;
		}else if(userSubscription == null){
			rchannel = SubscriptionChannels.OTHER;
		}else{
			ArrayList<String> mchannels = (userSubscription.channels);
			if(mchannels != null){
				rchannel = SubscriptionChannels.OTHER;
				for (String channel : mchannels) {
					if(channel != null && channel.equalsIgnoreCase("STARZ")){
						rchannel = SubscriptionChannels.STARZ;
						break;
					}else if(channel != null && channel.equalsIgnoreCase("ENCORE")){
						rchannel = SubscriptionChannels.ENCORE;
						break;
					}
				}
			}else rchannel = SubscriptionChannels.OTHER;
		}

		return rchannel;
	}

	/**
	 * Matches the name case-insensitively: "Starz" gives STARZ and "encore" gives ENCORE. A null
	 * or any other name gives NONE, whereas the instance method gives OTHER for unknown channels.
	 */
	public static SubscriptionChannels getSubscriptionChannel(String channelname){
		SubscriptionChannels rchannel = SubscriptionChannels.NONE;

		if(channelname != null && channelname.equalsIgnoreCase("STARZ")){
			rchannel = SubscriptionChannels.STARZ;
		}else if(channelname != null && channelname.equalsIgnoreCase("ENCORE")){
			rchannel = SubscriptionChannels.ENCORE;
		}

		return rchannel;
	}

	public enum SubscriptionChannels {
		NONE,
		OTHER,
		STARZ,
		ENCORE
	}


	/**
	 * A non-static inner class, so each instance is bound to the Product that created it and
	 * serializes along with it. The instance initializer makes channels a new empty list for every
	 * Subscription.
	 */
	public class Subscription  implements Serializable {
		private static final long serialVersionUID = 4309876141507998223L;
		public String type;
		public String name;
		public String startDate;
		public String endDate;
		public ArrayList<String> channels;
		{
			channels = new ArrayList<String>();
		}

		@Override
		public String toString() {
			// Reads the enclosing product's current userSubscription, not this object's own
			// fields, and returns its first channel, or "" when that list is null or empty.
			return (userSubscription.channels != null && userSubscription.channels.size() > 0) ? userSubscription.channels.get(0) : "";
		}
	}

    public static final int EPURCHASE_TYPE_NONE   = 0;
    public static final int EPURCHASE_TYPE_RENT   = 1;
    public static final int EPURCHASE_TYPE_PURCHASE  = 2;

	/**
	 * setSubscription(true) writes OFFER_TYPE_SUB; nothing in Product itself writes
	 * OFFER_TYPE_PURCHASE_RENT.
	 */
	public static final int OFFER_TYPE_PURCHASE_RENT = 1;
	public static final int OFFER_TYPE_SUB 			 = 2;
	
	/**
	 * getRentalLicenseType turns these codes into the *_STR strings below; any code outside 1 and
	 * 2 counts as default.
	 */
	public static final int RENTAL_VIEW_TYPE_DEFAULT = 0;
	//WATCH_LATER : the user has rented the content to watch at a later date - 1
	public static final int RENTAL_VIEW_TYPE_WATCHLATER = 1;
	//WATCH_NOW : the user has rented the content to watch now-2
	public static final int RENTAL_VIEW_TYPE_WATCHNOW = 2;
	
	public static final String RENTAL_VIEW_TYPE_WATCHNOW_STR = "WATCH_NOW";
	public static final String RENTAL_VIEW_TYPE_WATCHLATER_STR = "WATCH_LATER";
	public static final String RENTAL_VIEW_TYPE_DEFAULT_STR = "DEFAULT";

	// Now state of product

	public static final int PRODUCT_STATUS_DEFAULT 	   			= 0;
	public static final int PRODUCT_STATUS_BUY 	 				= 1;
	public static final int PRODUCT_STATUS_CONSUME 				= 2;
	public static final int PRODUCT_STATUS_DOWNLOADING     	 	= 3;
	public static final int PRODUCT_STATUS_PLAY 				= 4;



}
