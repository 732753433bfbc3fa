/*
 * Holds the application-wide MSV browsing state: the DRM service handle, the browse, search and TV
 * episode lists, the selected product and episode, the user profile, and the filter and sort
 * settings. The constructor calls initMSVData, which allocates empty lists and a fresh profile,
 * while releaseMSVData sets them to null. The SSO cookie, login status, user name and device ID
 * are not stored but fetched again on each call. Filter state is kept both as a bit mask and as a
 * boolean array, and the two setFilter overloads convert between these forms.
 */
package com.pelvatix.ams.tesla.msv;

import android.content.Context;

import com.motorola.android.wmdrm.IWmdrmService;
import com.pelvatix.ams.tesla.FVApplication;
import com.pelvatix.ams.tesla.device.DeviceIdentity;
import com.pelvatix.ams.tesla.msv.data.DeviceDRMInfo;
import com.pelvatix.ams.tesla.msv.data.MSVConstants;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.Product;
import com.pelvatix.ams.tesla.tvepisodes.TVEpisodeProduct;
import com.pelvatix.ams.tesla.utils.Environments;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.sso.SsoService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * The class to store the DRM service, MSV product list, SSO cookie etc for this application.
 */

public class MSVAppData {
    private static final String CLASSTAG = "MSVAppData";
    private final Context mContext;
    private final WebUtils webUtils;
    private final Environments environment;
    IWmdrmService mService; //The DRM service
    public DeviceDRMInfo devDRMInfo;
    private List<Product> genericProductList; // generic products list for browse
    private Product selectedProduct; // the product selected in UI
    private TVEpisodeProduct selectedTvEpisodeProduct; // the tv episode selected in UI
    private List<Product> msvSearchList; // search list
    private String genreBrowseRootCategID;
    private MsvUserProfile msvProfile; // MSV Portal user profile.
    private List<Product> tvEpisodes; //list of tv episodes belonging to a particular series
    private int selectedTab;

    /**
     * Set to 0 by initMSVData, releaseMSVData and both clear methods, and otherwise only through
     * the setter.
     */
    public long lastCookieRefreshTime;
    private int msvGenericProductSortOption = 1;

    // Bit mask of the checked filter options
    private int m_filter = 3;
    /**
     * Element i corresponds to bit i of m_filter, so the starting mask 3 (binary 11) means both
     * options are checked.
     */
    private final boolean[] m_checkedFilterArray = {true, true};

    private String m_sortOrderAscendingType = "ASC";
    private String m_sortColumn = "product_consumerTitle";


    /**
     * Snapshot of m_filter, taken in initMSVData and again whenever setGenericProductSavedFilter
     * is called.
     */
    private int msvGenericProductSavedFilter;
    public int previewIndex = 0;
    private String contentType;

    // Single permit guarding writes to the media cache
    public final Semaphore mediaCacheWrite = new Semaphore(1);

    public Context getContext() {
        return mContext;
    }

    public WebUtils getWebUtils() {
        return webUtils;
    }

    /**
     * Runs initMSVData so that every list and the profile are non-null before any getter can be
     * called.
     */
    public MSVAppData(Context pContext, WebUtils pWebUtils) {
        mContext = pContext;
        webUtils = pWebUtils;
        environment = new Environments();
        initMSVData();
    }

    public void initMSVData() {
        MsvLog.v(CLASSTAG, "init MSV data");
        genreBrowseRootCategID = "";
        genericProductList = new ArrayList<Product>();
        msvSearchList = new ArrayList<Product>();
        msvGenericProductSavedFilter = m_filter;
        lastCookieRefreshTime =0;
        msvProfile = new MsvUserProfile();
        tvEpisodes = new ArrayList<>();
        setContentType("ALL");
    }

    /**
     * After this call, clearGlobalListData and clearGlobalListDataExceptPrivateList throw a
     * NullPointerException on the null lists until initMSVData runs again.
     */
    public void releaseMSVData() {
        MsvLog.v(CLASSTAG, "releaseMSVData()...");
        genericProductList = null;
        selectedProduct = null;
        selectedTvEpisodeProduct = null;
        msvSearchList = null;
        genreBrowseRootCategID = "";
        lastCookieRefreshTime = 0;
        msvProfile = null;
        tvEpisodes = null;
        contentType="";
    }

    /**
     * Empties the lists in place, so any list reference already returned by a getter is emptied as
     * well; contentType ends as "ALL".
     */
    public void clearGlobalListData() {
        MsvLog.v(CLASSTAG, "clearGlobalListData()...");
        genericProductList.clear();
        msvSearchList.clear();
        genreBrowseRootCategID = "";
        lastCookieRefreshTime = 0;
        contentType="";
        tvEpisodes.clear();
        clearPrivateLists();
        setContentType("ALL");
    }

    // clear global products data which do not belong to private list
    public void clearGlobalListDataExceptPrivateList() {
        MsvLog.v(CLASSTAG, "clearGlobalListDataExceptWatchListAndPurchaseList()...");
        genericProductList.clear();
        msvSearchList.clear();
        genreBrowseRootCategID = "";
        lastCookieRefreshTime = 0;
        contentType="";
        tvEpisodes.clear();
        setContentType("ALL");
    }

    public void clearPrivateLists() {

    }

    public IWmdrmService getDRMService() {
        return mService;
    }

    public void setDRMService(IWmdrmService service) {
        mService = service;
    }

    /**
     * Returns the live list rather than a copy, so callers fill and read it directly.
     */
    public List<Product> getGenericProductList() {
        return genericProductList;
    }

    public String getGenreBrowseRootCategID() {
        return genreBrowseRootCategID;
    }

    public void setGenreBrowseRootCategID(String categID) {
        genreBrowseRootCategID = categID;
    }

    public List<Product> getSearchList() {
        return msvSearchList;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedVideo(Product p) {
        selectedProduct = p;
    }

    /**
     * Read from SsoService on every call, so it reflects the current session rather than a cached
     * value.
     */
    public String getSSOCookie() {
        return SsoService.getCookieString(getContext());
    }

    public boolean getLoginStatus() {
        return FVApplication.isLoggedIn(getContext());
    }

    public MsvUserProfile getMsvProfile() {
        return msvProfile;
    }

    public Environments getEnv() {
        return environment;
    }

    public String getDeviceID() {
        return DeviceIdentity.getId(mContext);
    }

    public String getUserName() {
        // Uses the application context from FVApplication instead of the stored mContext.
        return SsoService.getUserName(FVApplication.getAppContext());
    }

    public void resetMsvProfile() {
        msvProfile = new MsvUserProfile();
    }

    public int getFilter() {
        return m_filter;
    }

    /**
     * Returns the internal array itself, so a caller's writes change the checked state without
     * updating m_filter.
     */
    public boolean[] getCheckedFilterArray() {
        return m_checkedFilterArray;
    }

    /**
     * Sets element i to true when bit i of the mask is set; for example, 2 (binary 10) gives
     * {false, true}. Only the array is written here, and m_filter keeps its previous value.
     * FilterOptionStr must have no more than two entries, or the write overruns the array.
     */
    public void setFilter(int filter) {
        for (int i = 0; i < MSVConstants.FilterOptionStr.length; i++) {
            int filterBit = 1 << i;
            if ((filterBit & filter) > 0) {
                m_checkedFilterArray[i] = true;
            } else {
                m_checkedFilterArray[i] = false;
            }
        }
    }

    /**
     * Copies each flag and rebuilds m_filter from zero; for example, {true, false} gives mask 1
     * and {true, true} gives 3. filterArray needs at least as many elements as FilterOptionStr.
     */
    public void setFilter(boolean[] filterArray) {
        m_filter = 0;
        for (int i = 0; i < MSVConstants.FilterOptionStr.length; i++) {
            m_checkedFilterArray[i] = filterArray[i];
            if (m_checkedFilterArray[i]) {
                int filterBit = 1 << i;
                m_filter |= filterBit;
            }
        }
    }

    public int getGenericProductSavedFilter() {
        return msvGenericProductSavedFilter;
    }

    /**
     * Takes no argument and copies whatever mask is current, so call it after setFilter(boolean[])
     * to save the new selection.
     */
    public void setGenericProductSavedFilter() {
        msvGenericProductSavedFilter = m_filter;
    }

    public String getSortOrderType() {
        return m_sortOrderAscendingType;
    }

    public void setSortOrderType(String val) {
        m_sortOrderAscendingType = val;
    }

    public String getSortColumn() {
        return m_sortColumn;
    }

    public void setSortColumn(String val) {
        m_sortColumn = val;
    }


    public int getGenericProductSortOption() {
        return msvGenericProductSortOption;
    }

    public void setGenericProductSortOption(int val) {
        msvGenericProductSortOption = val;
    }


    public long getLastCookieRefreshTime() {
        return lastCookieRefreshTime;
    }

    public void setLastCookieRefreshTime(long lastCookieRefreshTime) {
        this.lastCookieRefreshTime = lastCookieRefreshTime;
    }

    public void setSelectedTvEpisodeProduct(TVEpisodeProduct selectedTvEpisodeProduct) {
        this.selectedTvEpisodeProduct = selectedTvEpisodeProduct;
    }

    public TVEpisodeProduct getSelectedTvEpisodeProduct() {
        return selectedTvEpisodeProduct;
    }

    /**
     * Replaces the list reference instead of copying it; a null here makes both clear methods
     * throw when they call tvEpisodes.clear().
     */
    public void setTvEpisodes(List<Product> tvEpisodes) {
        this.tvEpisodes = tvEpisodes;
    }

    public List<Product> getTvEpisodes() {
        return tvEpisodes;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getSelectedTab() {
        return selectedTab;
    }
    /**
     * The clear methods and initMSVData reset this to "ALL", while releaseMSVData leaves it as an
     * empty string.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
