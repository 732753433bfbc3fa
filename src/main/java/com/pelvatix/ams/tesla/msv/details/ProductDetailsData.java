package com.pelvatix.ams.tesla.msv.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.ImageView;

import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.ads.MovieAdItem;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.Environments;

import java.util.List;

/**
* Data Manager for products (movie/tv episodes).
*/
public class ProductDetailsData {
    
    /** Current product being processed */
    private MyLibraryProduct product;
    
    /** Current product's contentId */
    private String contentId;
    
    /** Database update callback class definitions */
    private DbUpdateCallbacks dbCallback = null;
    
    /** Server manager instance */
    private ProductDetailsServerManager serverInterface;
    
    /** Access layer instance */
    private MSVDatabaseAccessLayer dbAccess = MSVDatabaseAccessLayer.getInstance();
       
    
    /**
     * Common constructor
     */
    ProductDetailsData(Intent intent, Context context) {
        // The callback object must exist before the server manager is built, since the manager is
        // handed it here and reports results through it.
        dbCallback = new DbUpdateCallbacks();
        serverInterface = new ProductDetailsServerManager(context, dbCallback);
        
        // contentId is set only when the intent carries no carousel item, so a carousel launch
        // leaves it null and later database lookups return null.
        product = getProductFromIntent(intent);
    }
    
    /**
     * Common constructor, set initial product data
     */
    ProductDetailsData(Product product, Context context) {
        // This path never sets contentId, so database lookups return null and the given product is
        // kept unless a refresh replaces it.
        dbCallback = new DbUpdateCallbacks();
        serverInterface = new ProductDetailsServerManager(context, dbCallback);
        
        this.product = new MyLibraryProduct(product);
    }
    
    Product getCurrentProduct() {
        return product;
    }
    
    /** Refresh movie details if required and return movie details */
    Product getCurrentMovie(boolean forceUpdate) {
        // A refresh result reaches this object only through onMovieRefreshSuccess, which replaces
        // product; the value returned here is whatever product holds when the call returns,
        // possibly null.
        if (forceUpdate) {
            // Download fresh details from server
            refreshMovieDetails();
        } else {
            // check db details
            Product dbProduct = getMovieDetailsFromDb(contentId);
            
            // Set if data is available in db
            if (dbProduct != null) {
                // Relies on the database returning a MyLibraryProduct; any other Product subtype
                // throws ClassCastException.
                product = (MyLibraryProduct) dbProduct;
            // else existing data if not null
            } else if (product == null) {
                // If db and current values is null, download data
                refreshMovieDetails();
            }
        }
        
        return product;
    }
    
    /** Refresh tv episode details if required and return tv episode details */
    TVEpisodeProduct getCurrentTVEpisode(boolean forceUpdate) {
        // Refresh details from server
        if (forceUpdate) {
            refreshTvEpisodeDetails();
        } else {
            // Same order as getCurrentMovie: database first, then a download only if both the
            // database and product are null.
            Product dbProduct = getTvshowsDetailsFromDb(contentId);
            
            // Set if data is available in db
            if (dbProduct != null) {
                product = (MyLibraryProduct) dbProduct;
            // else existing data if not null
            } else if (product == null) {
                // If db and current values is null, download data
                refreshTvEpisodeDetails();
            }
        }
        
        // Returning product without a cast compiles only because MyLibraryProduct is a
        // TVEpisodeProduct.
        return product;
    }
    
    Context getActivityContext() {
        return serverInterface.getActivityContext();
    }
    
    /**
     * Process the intent and return the product details.
     * Need to send null if intent value is not set.
     */
    private MyLibraryProduct getProductFromIntent(Intent intent) {
        MyLibraryProduct product = null;
        
        if (intent != null) {
            // Intent from carousel, construct product and return
            product = getMovieDetailsFromCarousel(intent);
            
            // A null carousel result includes an intent with no extras, so the contentId is then
            // read from the intent data URI.
            if(product == null) {
                // Intent from URI.
                // Parse the URI to get contentId.
                contentId = getContentIdFromURI(intent.getData());
            }
        } 
        
        return product;
    }
    
    /**
     * Get contentId from uri.
     */
    private String getContentIdFromURI(Uri uri) {
        String contentId = null;
        
        if (uri != null) {
            List<String> params = uri.getPathSegments();
            // The second path segment is the id. For a path /tvseriesdetails/ABC the segments are
            // [tvseriesdetails, ABC], giving "ABC". A shorter path or an empty segment yields
            // null.
            if (params.size() >= 2 && params.get(1).length() > 0) {
                contentId = params.get(1);
            }
        }
        
        return contentId;
    }
    
    /**
    * Get product details from the carousel intent.
    */
    protected MyLibraryProduct getMovieDetailsFromCarousel(Intent intent) {
        MyLibraryProduct product = null;
        
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            Parcelable returnedResults = bundle
                    .getParcelable("MOVIE_ITEM_FROM_CAROUSEL");
            if (null != returnedResults) {
                // Throws ClassCastException if the extra under this key is not a MovieAdItem.
                MovieAdItem mAdItem = (MovieAdItem) returnedResults;
                boolean isLibraryItem = false;
                if (!isLibraryItem) {
                    product = new MyLibraryProduct();

                    product.setContentItemId(mAdItem.getContentItemId());
                    product.setPurchaseSDProductId(mAdItem.getPurchaseSDProductId());
                    product.setPurchaseHDProductId(mAdItem.getPurchaseHDProductId());
                    product.setRentSDProductID(mAdItem.getRentSDProductID());
                    product.setRentHDProductID(mAdItem.getRentHDProductID());
                    product.setProductId(mAdItem.getProductId());
                    product.setMediaId(mAdItem.getMediaId());
                    product.setTitle(mAdItem.getTitle());
                    product.setContentFileName(mAdItem.getContentFileName());
                    product.setProductStatus(mAdItem.getProductStatus());
                    product.setExpiryDate(mAdItem.getExpiryDate());
                    product.setTransactionId(mAdItem.getTransactionId());
                    product.setPoster(mAdItem.getPoster());
                    product.setProductSmallImgUrl(mAdItem.getProductSmallImgUrl());
                    product.setProductLargeImgUrl(mAdItem.getProductLargeImgUrl());
                    product.setYear(mAdItem.getYear());
                    product.setGenres(mAdItem.getGenres());
                    product.setBlackOutIndicatorStatus(mAdItem
                            .isBlackOutIndicatorStatus());
                    product.setBlackOutActive(mAdItem
                            .isBlackOutActive());
                    product.setBlackOutStartDate(mAdItem
                            .getBlackOutStartDate());
                    product.setMpaaType(mAdItem.getMpaaType());
                    product.setLength(mAdItem.getLength());
                    product.setMyRating(mAdItem.getMyRating());
                    product.setPurchaseHDPrice(mAdItem.getPurchaseHDPrice());
                    product.setPurchaseSDPrice(mAdItem.getPurchaseSDPrice());
                    product.setRentHDPrice(mAdItem.getRentHDPrice());
                    product.setRentSDPrice(mAdItem.getRentSDPrice());
                    product.setPurchasePrice(mAdItem.getPurchasePrice());
                    product.setStrServerTime(mAdItem.getStrServerTime());
                    product.setCast(mAdItem.getCast());
                    product.setDescription(mAdItem.getDescription());
                    product.setDirector(mAdItem.getDirector());
                    product.setIsInWatchList(mAdItem.isInWatchList());
                    product.setContentPreviewUrl(mAdItem.getContentPreviewUrl());
                    product.setContentPreviewHDUrl(mAdItem.getContentPreviewHDUrl());
                }
            }
        }
        
        return product;
    }
    
    /**
     * Retrieve Product Details from DB
     */
    Product getMovieDetailsFromDb(String contentId) {
        // If missing data return null
        if (dbAccess == null || contentId == null) {
            return null;
        }
        
        // "MOV" and "TVS" select the content type; onPurchaseSuccess tests product content type
        // against the same "TVS".
        return dbAccess.getDetailedProduct("MOV", contentId);
    }
    
    
    /**
     * Retrieve TV Episode Details from DB
     */
    Product getTvshowsDetailsFromDb(String contentId) {
        // If missing data return null
        if (dbAccess == null || contentId == null) {
            return null;
        }
        
        return dbAccess.getDetailedProduct("TVS", contentId);
    }
    
    /**
     * Find if starz subscription.
     */
    public boolean isValidSubscription() {
        MsvUserProfile profile = FVApplication.getInstance().getMsvUserProfile();
        // A missing profile counts as no subscription.
        return (profile != null && profile.IsSubscriptionAvailable());
    }
    
    /**
     * Get all the watch list contentIds.
     */
    List<String> getWatchListIds() {
        return dbAccess.getWatchListIDs();
    }
    
    /**
     * Get all the products from the purchase list.
     */
    List<MyLibraryProduct> getPurchaseList() {
        return dbAccess.getPurchaseList();
    }
    
    /**
     * Get signed in userId 
     */
    String getUserId() {
        // No null check: calling this with no user profile throws NullPointerException.
        return FVApplication.getInstance().getMsvUserProfile().getUserId();
    }
    
    /**
     * Get domain.
     */
    String getDomain() {
        return FVApplication.getInstance().getMsvUserProfile().getDomain();
    }
    
    /**
     * Handle adding to watchlist from controller
     */
    void addToBookmarks() {
        serverInterface.authenticateAndProcessRequest(ProductDetailsServerManager.EVT_ADD_TO_WATCHLIST,
                product);
    }
    
    /**
     * Handle remove from watchlist from controller
     */
    void removeFromBookmarks() {
        serverInterface.authenticateAndProcessRequest(ProductDetailsServerManager.EVT_REMOVE_FROM_WATCHLIST,
                product);
    }
    
    /**
     * Handle purchase from controller
     */
    void purchaseProduct() {
        // Purchase and rent use the TOS variant; the other requests use plain authentication.
        serverInterface.authenticateWithTOSAndProcessRequest(277,
                product);
    }
    
    /**
     * Handle rent from controller
     */
    void rentProduct() {
        serverInterface.authenticateWithTOSAndProcessRequest(17,
                product);
    }
    
    /**
     * Handle rating from controller
     */
    void authenticateForUserRating() {
        serverInterface.authenticateAndProcessRequest(ProductDetailsServerManager.EVT_USER_RATING,
                product);
    }
    
    /**
     * Handle consume from controller
     */
    void authenticateForConsume() {
        serverInterface.authenticateAndProcessRequest(278,
                product);
    }
    
    /**
     * Handle retry from controller
     */
    void authenticateForRetry() {
        serverInterface.authenticateAndProcessRequest(279,
                product);
    }
    
    /**
     * Return user rating handler
     */
    Handler getUserRatingHandler() {
        return serverInterface.getUserRatingHandler();
    }
       
    
    /**
     * Download poster image
     */
    void getPosterImage(ImageView mProgPoster) {
        String url;
        // With the proxy on, the image URL is wrapped in the proxy address instead of being
        // fetched directly.
        if (Environments.IsProxyOn()) {
            // Tablets get the large image, phones the small one
            if (FVApplication.isTablet()) {
                url = product.getProductLargeImgUrl() == null ? null : "https://www32.example/vvmapp2/VVM_LAB.aspx?URL=" + Uri.encode(product.getProductLargeImgUrl());
            } else {
                url = product.getProductSmallImgUrl() == null ? null : "https://www32.example/vvmapp2/VVM_LAB.aspx?URL=" + Uri.encode(product.getProductSmallImgUrl());
            }
        } else {
            // Tablets get the large image, phones the small one
            if (FVApplication.isTablet()) {
                url = product.getProductLargeImgUrl();
            } else {
                url = product.getProductSmallImgUrl();
            }
        }
        
        serverInterface.downloadPosterImage(mProgPoster, url);
    }
    
    /**
     * Refresh Movie Details
     */
    void refreshMovieDetails() {
        serverInterface.downloadMovieDetails(getRefreshContentId());
    }
    
    /**
     * Refresh Tv Episode Details
     */
    void refreshTvEpisodeDetails() {
        serverInterface.downloadTvEpisodeDetails(getRefreshContentId());
    }
    
    /**
     * Content id for a refresh: contentId if set, else the current product's content item id.
     */
    private String getRefreshContentId() {
        if (contentId != null || product == null) {
            return contentId;
        }
        Object id = product.getContentItemId();
        return id != null ? id.toString() : null;
    }
    
    /**
     * Delete the product from storage. 
     */
    void deleteProductFromStorage() {
        // update db download state
        if(product.getOfferType() == 1) {
            // Only offer type 1 keeps a library record with status changes; every other offer type
            // deletes the record.
            dbAccess.updateDownloadState(product.getContentItemId(), 
                    -1);
            // Update the product status based on the purchase type
            if(product.getPurchaseType() == 0) {
                // Purchase type 1 is the rental case, matching the value onRentSuccess stores; 0
                // removes the record and any other value only marks status 2.
                dbAccess.deleteMyLibraryProduct(product);
            } else if(product.getPurchaseType() == 1) {
                // If product is rented, update its status and license expiration info.
                dbAccess.updateProductStatus(product.getContentItemId(), 
                        2);
                // The expiry is taken from the license of the content file, so this must run
                // before that file is deleted below.
                dbAccess.updateExpirationInfo(product.getContentItemId(), 
                        CommonUtils.getLicenseExpirationDateInfo(product.getContentFileName()));
            } else {
                dbAccess.updateProductStatus(product.getContentItemId(), 
                        2);
            }
        } else {
            dbAccess.deleteMyLibraryProduct(product);
        }
          
        // The file is deleted for every offer and purchase type, after the database is updated.
        CommonUtils.deleteFileFromStorage(product.getContentFileName());
    }
    
    void cleanUp() {
        serverInterface.clearHttpTasks();
    }
     
   
    /**
     * Inner class: each callback reads or replaces the outer product, so results always apply to
     * whatever product is current when they arrive.
     */
    class DbUpdateCallbacks implements ProductDetailsServerManager.DbUpdateEvents {
        @Override 
        public void onAddBookmarksSuccess() {
            dbAccess.setBookmarkState(product, true);
        }
        
        @Override 
        public void onRemoveBookmarksSuccess() {
            dbAccess.setBookmarkState(product, false);
        }
        
        @Override
        public void onPurchaseSuccess(String mediaId, String txId) {
            product.setMediaId(mediaId);
            product.setTransactionId(txId);
            // Purchase stores purchase type 2 and rent stores 1; deleteProductFromStorage branches
            // on these values.
            product.setPurchaseType(2);
            product.setProductStatus(2);
            // A null content type throws here; the match on "TVS" ignores case and anything else
            // is saved as a movie.
            if (product.getContentType().equalsIgnoreCase("TVS")) {
                dbAccess.saveTVEpisodeProduct(product);
            } else dbAccess.saveMovieProduct(product);
            // The purchase time is recorded before the history sync service is started.
            FVApplication.getInstance().setLastPurchaseTime(CommonUtils.getCurrentMilliseconds());
            FVApplication.getAppContext().startService(new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync").setPackage(FVApplication.getAppContext().getPackageName()));
            
        }
        
        @Override
        public void onRentSuccess(String mediaId, String txId) {
            product.setMediaId(mediaId);
            product.setTransactionId(txId);
            product.setPurchaseType(1);
            product.setProductStatus(2);
            if (product.getContentType().equalsIgnoreCase("TVS")) {
                dbAccess.saveTVEpisodeProduct(product);
            } else dbAccess.saveMovieProduct(product);
            FVApplication.getInstance().setLastPurchaseTime(CommonUtils.getCurrentMilliseconds());
            FVApplication.getAppContext().startService(new Intent("com.pelvatix.ams.tesla.service.download.action_purchase_history_sync").setPackage(FVApplication.getAppContext().getPackageName()));
            
        }
        
        @Override
        public void onUserRatingSuccess(float newRating) {
            // The database is written before the in-memory rating, so the stored and shown ratings
            // can differ only if this call throws.
            dbAccess.setMyRating(product, newRating);
            product.setMyRating(newRating);
        }
        
        @Override 
        public void onPosterSuccess(byte[] poster) {
            product.setPoster(poster);
        }
        
        @Override
        public void onMovieRefreshSuccess(Product _product) {
            // Replaces the whole product, dropping any poster or state set on the previous
            // instance.
            product = new MyLibraryProduct(_product);
        }
        
        @Override
        public void onTvEpisodeRefreshSuccess(TVEpisodeProduct _product) {
            product = new MyLibraryProduct(_product);
        }
    }
}
