package com.pelvatix.ams.tesla.msv.details;

import android.app.Activity;
import android.content.Intent;

import com.pelvatix.ams.tesla.msv.data.MyLibraryProduct;
import com.pelvatix.ams.tesla.msv.data.Product;

/**
* TV Episode Details Screen UI Controller
*/
public class TvEpisodeDetailsController extends ProductDetailsController {
    
    TvEpisodeDetailsController(UICallbackListener uiInterface, Intent launchIntent, Activity activity) {
        super(uiInterface, launchIntent, activity);
    }
    
    /**
     * Refresh details from server or get from db
     */
    Product getCurrentProduct(boolean updateDetails) {
        // The result is cast to MyLibraryProduct before processing; a null result passes through
        // to processProductData.
        Product currentProduct = dataManager.getCurrentTVEpisode(updateDetails);
        processProductData((MyLibraryProduct) currentProduct);
        return currentProduct;
    }
    
    /**
     * Refresh tv episode details
     */
    void onClick_headerRefresh() {
        // Only starts the download; new details arrive through onTvEpisodeRefreshSuccess.
        dataManager.refreshTvEpisodeDetails();
    }    
}
