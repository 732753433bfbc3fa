package com.pelvatix.ams.tesla.msv.details;

/**
 * UI callbacks
 */
public interface UICallbackListener {
    /** Show/hide progressbar */
    void hideProgress();
    void showProgress(String str);
    
    /** Show/hide toast */
    void showToast(String str, int duration);
    
    /** Show error alert. */ 
    void showAlert(int infoId);
    void showAlert(String msg);
    /**
     * Shows an alert with explicit header and message text; the overload below also sets an icon.
     */
    void showAlert(String headerString, String infoString);
    void showAlert(String headerString, String infoString,
            int drawableId);
    
    void launchPreview(String url);
    
    /**
     * The two flags say which quality variants are offered.
     */
    void showHDAlert(boolean isHdAvailable, boolean isSdAvailable);
    
    void showNoStarzSubscriptionAlert();
    
    /** Handles confirmation  popup for purchase/rent */   
    void showPurchaseConfirmation(boolean isHdProduct, boolean isSdAvailable);
    
    /** Handles DownloadInfo for movie */
    void DownloadItemQueued();
    
    void DownloadComplete();
    
    /** Handles update purchase button */
    void updatePurchaseButton();
    
    /**Calls when the user press on the purchase/rent button*/
    void showPurchaseOptionsDialog();
    void showRentOptionsDialog();
    
    /**
     * Opens the EULA and closes the current screen.
     */
    void launchEulaAndClose();
    
    void RefreshUI();
    
    void showCancelDownloadDialog();

    void showDeleteDownloadDialog();

    /**
     * isInBlackout says whether the product is currently blacked out.
     */
    void showBlackoutConfirmation(boolean isHD,
            boolean isInBlackout);
    
}
