package com.pelvatix.ams.tesla;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.motorola.android.wmdrm.IWmdrmService;
import com.pelvatix.ams.tesla.database.MSVDatabaseAccessLayer;
import com.pelvatix.ams.tesla.msv.MSVAppData;
import com.pelvatix.ams.tesla.msv.data.MsvUserProfile;
import com.pelvatix.ams.tesla.msv.data.WebCacheManager;
import com.pelvatix.ams.tesla.service.download.DownloadManager;
import com.pelvatix.ams.tesla.service.download.DownloadService;
import com.pelvatix.ams.tesla.ui.MainActivity;
import com.pelvatix.ams.tesla.utils.CommonUtils;
import com.pelvatix.ams.tesla.utils.MsvLog;
import com.pelvatix.ams.tesla.utils.SSOWebUtils;
import com.pelvatix.ams.tesla.utils.WebUtils;
import com.pelvatix.android.analytics.AnalyticsReceiver;
import com.pelvatix.mediamanager.AudioState;
import com.pelvatix.mediamanager.BitmapCache;
import com.pelvatix.mediamanager.CacheManager;
import com.pelvatix.mediamanager.Logger;
import com.pelvatix.mediamanager.PhotoState;
import com.pelvatix.mediamanager.SsoPersistance;
import com.pelvatix.mediamanager.StorageException;
import com.pelvatix.mediamanager.Tracker;
import com.pelvatix.mediamanager.UserInfoPersistance;
import com.pelvatix.mediamanager.VideoState;
import com.pelvatix.mediamanager.data.TermsInfo;
import com.pelvatix.mediamanager.data.TimeToken;
import com.pelvatix.mediamanager.data.UserInfo;
import com.pelvatix.mediamanager.service.HttpHelper;
import com.pelvatix.mediamanager.service.TimeTokenService;
import com.pelvatix.sso.SsoService;
import com.pelvatix.util.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Application subclass that holds process-wide static state. Most statics here, including the
 * instance, context and MSVAppData, are null until onCreate has run.
 */
public class FVApplication extends Application {

    private static final int ANALYTICS_APP_ID = 5;

    public static Config config;

    private MsvUserProfile msvProfile = null;
    private static long lastPurchaseTime;

    // //////////////////////////////////////////////////////////////////////////////
    // constants
    public static final String DOMAIN_PROD = "PRODUCTION";
    public static final String DOMAIN_STG = "STAGING";
    public static final String DOMAIN_SIT = "SIT";

    private static final String SHARED_PREFERENCE_FIRSTRUN = "com.pelvatix.mediamanager.SHARED_PREF_FIRSTRUN";
    private static final String SHARED_PREFERENCE_EULA_ACCEPTED = "com.pelvatix.mediamanager.SHARED_PREF_EULA_ACCEPTED";
    private static final String SHARED_PREFERENCE_REPEAT = "com.pelvatix.mediamanager.SHARED_PREF_REPEAT";
    private static final String SHARED_PREFERENCE_SHUFFLE = "com.pelvatix.mediamanager.SHARED_PREF_SHUFFLE";

    public static final String M3_USER_SETTINGS = "com.pelvatix.mediamanager.M3_USER_SETTINGS";

    public static final int ANDROID_OS_BUILD_VERSION_CODE_FROYO = 8;

    // //////////////////////////////////////////////////////////////////////////////
    // member variable
    private static Context APP_CONTEXT;

    private static boolean isTablet = false;

    private static String PREFKEY = "com.pelvatix.mediamanager";

    private static String appDir = "Media Manager";

    // media state
    public static final PhotoState photo = new PhotoState();
    public static final AudioState audio = new AudioState();
    public static final VideoState video = new VideoState();

    // user
    public static UserInfo userInfo = null;
    private static TimeToken timeToken = null;

    public static String APP_VERSION = "";

    // main activity class
    public static final Class MAIN_ACTIVITY_CLASS = MainActivity.class;

    // mmol flags
    public static Boolean mmolDeviceRegistered = false;

    // terms of service info
    public static TermsInfo userTerms = null;

    // this is the last time a check for upgrade was performed (for periodic
    // check upgrade)
    public static long lastUpgradeCheckTime = 0;

    // for instantly refresh token
    private static Handler tokenRefresh = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that first loads this class.
        // The refresh itself is pushed off that thread by refreshTimeToken.
        public void handleMessage(Message msg) {
            refreshTimeToken();
        }
    };

    private static MSVAppData msvAppData;

    // single background thread shared by all token refreshes
    private static final Executor tokenRefreshExecutor = Executors.newSingleThreadExecutor();

    private WebUtils webUtils;

    private SSOWebUtils ssoWebUtils;

    private String appVersion;

    private boolean m_userRatingListAvailable = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before checkIsTablet runs later in onCreate, because it reads
        // m_instance. getInstance returns null until this line.
        m_instance = this;

        // Load configuration for the current environment
        readConfig();

        ConfigManager.initialize(this);
        config = (Config) ConfigManager.load(Config.class);

        try{
           // If this package is not found, appVersion stays null. GetAppVersion then returns null.
           PackageInfo pi = getPackageManager().getPackageInfo("com.pelvatix.ams.tesla", 0);  
           appVersion = pi.versionName;
       }
       catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
      }
        
        lastPurchaseTime = 0;
        msvProfile = new MsvUserProfile();
        
        webUtils = new WebUtils(3);
        ssoWebUtils = new SSOWebUtils(1);

        msvAppData = new MSVAppData(this.getApplicationContext(), webUtils);
        msvAppData.getEnv().setEnvironment(5);
        msvAppData.getEnv().setEnvironment();

        SsoService.setEnvironment(SsoService.Environment.DOMAIN_PROD);
        AnalyticsReceiver.setApplicationId(ANALYTICS_APP_ID);
        AnalyticsReceiver.setEnvironment("http://clickstream.example/clickStream/Tracker.svc");
        AnalyticsReceiver.setEnabled(true);

        // setup the context class
        APP_CONTEXT = this;
        Logger.log("APP CONTEXT RECYCLING");

        initAppInfo(this);
        // PRODUCTION is written on every process start before setupEnvironment reads it. The SIT
        // and STAGING branches only run if the domain is changed afterwards and setupEnvironment
        // is called again.
        setUserDomain(this, DOMAIN_PROD);
        setupEnvironment(this);
        loadAudioSettings();

        loadUserInfoFromCache(this);

        // A failure to start these services is logged and onCreate goes on.
        try {
            startService(new Intent(this, DownloadService.class));
            startService(new Intent(
                    "com.pelvatix.ams.tesla.service.download.action_all_metadata_sync").setPackage(getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // readConfig has already logged by this point, so its output depends on the earlier value
        // of LOG_ENABLED.
        MsvLog.LOG_ENABLED = CommonUtils.isDebugMode(this);
        checkIsTablet();
        startService(new Intent(
                "com.pelvatix.ams.tesla.service.download.action_root_categories_sync").setPackage(getPackageName()));
        
        MSVDatabaseAccessLayer.getInstance()
                .resetDatabaseStatusFlags();

        // initialize the upload queue when an SSO user is signed in
        try {
            String ssousername = SsoService.getUserName(getAppContext());
            // The upload queue is initialized only for a non-null, non-empty SSO user name.
            if(ssousername != null && !ssousername.equalsIgnoreCase(""))
            {
            Intent uIntent = new Intent("com.pelvatix.mediamanager.action_queue_upload_init");
            getApplicationContext().sendBroadcast(uIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated process environments, so this release is not
        // a dependable shutdown hook.
        MSVAppData appData = GetMsvAppData();
        if (appData != null) {
            appData.releaseMSVData();
        }
    }

    public long getLastPurchaseTime() {
        return lastPurchaseTime;
    }

    public void setLastPurchaseTime(long _lastPurchaseTime) {
        lastPurchaseTime = _lastPurchaseTime;
    }

    public MsvUserProfile getMsvUserProfile() {
        return msvProfile;
    }

    public void setMsvUserProfile(MsvUserProfile _profile) {
        this.msvProfile = _profile;
    }

    public void resetMsvProfile() {
        msvProfile = new MsvUserProfile();
    }

    /**
     * Indicates whether data is available for UserRatings list or not in
     * SQLite db.
     */
    public boolean getUserRatingListStatus() {
        return m_userRatingListAvailable;
    }

    /**
     * Set the state of UserRatings list availability in local db.
     */
    public boolean setUserRatingListStatus(boolean status) {
        // Returns its argument so callers can use the new status inline.
        m_userRatingListAvailable = status;
        return status;
    }

    /**
     * Binds to the Janus DRM API service if not already connected
     * 
     * @return true if application is connected or bound to DRM API
     */
    public boolean bindMoto() {
        // Returns true at once when a DRM service is already held. Otherwise the result only says
        // the bind request was accepted, and the service arrives later in onServiceConnected.
        boolean bindSuccess = false;
        if (msvAppData.getDRMService() == null) {
            try {
                bindSuccess = bindService(new Intent(
                        IWmdrmService.class.getName()).setPackage(getPackageName()), mConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                MsvLog.e("FVApplication", "Cannot bind to Janus DRM API");
                e.printStackTrace();
                return bindSuccess;
            }
        } else
            bindSuccess = true;
        MsvLog.e("FVApplication", "SUCCESS bind to Janus DRM API");
        return bindSuccess;
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The stored DRM service is replaced with the proxy wrapped around the new binder.
            // Until this callback fires, getDRMService stays as it was, even after bindService
            // returned true.
            IWmdrmService drmService = msvAppData.getDRMService();
            drmService = IWmdrmService.Stub.asInterface(service);
            msvAppData.setDRMService(drmService);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            msvAppData.setDRMService(null);
        }
    };

    /** Returns an instance of MSVAppData. */
    public static MSVAppData GetMsvAppData() {
        return msvAppData;
    }

    public String GetAppVersion() {
        return appVersion;
    }

    /** Returns an instance of WebUtils. */
    public WebUtils getWebUtils() {
        return webUtils;
    }
    
    /** Returns an instance of SSOWebUtils. */
    public SSOWebUtils getSSOWebUtils() {
    	return ssoWebUtils;
    }

    // ######################################################################################
    // ##
    // ## Singleton for configuration data
    // ###########################################################
    private static String m_deviceModel;
    private static String m_urlProxy;
    private static long m_networkTimeout;
    private static FVApplication m_instance;

    public static String getConfigDeviceModel() {
        return m_deviceModel;
    }

    public static String getConfigUrlProxy() {
        return m_urlProxy;
    }

    public static long getConfigNetworkTimeout() {
        return m_networkTimeout;
    }

    public static FVApplication getInstance() {
        return m_instance;
    }

    private void readConfig() {
        Properties appProps = new Properties();
        try {
            // Load marconi.properties to determine which config file to load
            Resources res = this.getApplicationContext().getResources();
            InputStream in = res.openRawResource(R.raw.marconi);
            appProps.load(in);
            in.close();

            // Select the appropriate config file based on marconi.properties
            // dummy as a fallback
            int resourceID = R.raw.dummy;
            String environment = appProps.getProperty("environment");
            if ("dev".equalsIgnoreCase(environment))
                resourceID = R.raw.dev;
            else if ("sit".equalsIgnoreCase(environment))
                resourceID = R.raw.sit;
            else if ("production".equalsIgnoreCase(environment))
                resourceID = R.raw.production;

            // Load the appropriate config file
		    res = this.getApplicationContext().getResources();
		    in = res.openRawResource(resourceID);
            // The environment file is loaded into the same Properties object. Its keys override
            // marconi.properties, and keys it lacks keep their earlier values.
            appProps.load(in);
            in.close();

            // Parse out the relevant configuration settings
            MsvLog.i("MSV", "FiosTV Remote DVR Configuration");
            MsvLog.i("MSV", "===============================");
            MsvLog.i("MSV", String.format("Config: %s", environment));

            m_deviceModel = Build.MODEL;
            MsvLog.i("MSV", String.format("Device Model: %s", m_deviceModel));

            m_urlProxy = appProps.getProperty("url.proxy");
            MsvLog.i("MSV", String.format("Proxy URL: %s", m_urlProxy));

            // networkTimeout must be present in the loaded properties as a decimal integer in
            // milliseconds. Integer.parseInt throws NumberFormatException otherwise, and only
            // IOException is caught here.
            m_networkTimeout = Integer.parseInt(appProps
                    .getProperty("networkTimeout"));
            MsvLog.i("MSV",
                    String.format("Network Timeout: %d ms", m_networkTimeout));

            MsvLog.i("MSV", "===============================");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ######################################################################################
    // ##
    // ## Time Token Refresh Management
    // ###########################################################
    /**
     * set the initial token
     * 
     * @param token
     */
    public static void setTimeToken(TimeToken token) {
        // A null token is ignored. The current token and its scheduled refresh stay in place.
        if (token != null) {
            Logger.log("TOKEN REFRESHED");
            timeToken = token;

            // set up a refresh handler
            tokenRefresh.removeMessages(0);
            tokenRefresh
                    .sendEmptyMessageDelayed(0, 60000 * (timeToken.expiryMinute - 1));

        }
    }

    /**
     * singleton to get the currently held time token
     * 
     * @return
     */
    public static TimeToken getTimeToken() {
        return timeToken;
    }

    /**
     * call this to see whether the current token is expired
     * 
     * @return
     */
    public static boolean isTimeTokenExpired() {
        // A missing token counts as expired. A token is expired once its expiryDate is strictly
        // before the current time.
        return timeToken != null ? timeToken.expiryDate.before(new Date())
                : true;
    }

    /**
     * helper function to calculate the time when a token will expire
     * 
     * @param minutes
     * @return
     */
    public static Date getExpirationTime(int minutes) {
        // Returns the current time plus the given minutes. 30 at 10:00 gives 10:30, and a negative
        // value moves into the past.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);

        return cal.getTime();
    }

    /**
     * this is called to see whether the token is expired and if it is then
     * refresh it. It will refresh synchronously, so make sure to do it on a
     * separate thread
     */
    public static synchronized void checkAndRefreshTimeToken() {
        // The method is synchronized, so concurrent callers do not both refresh. The second one
        // sees the new token and skips. The refresh blocks on the network, so it must not run on
        // the main thread.
        if (isTimeTokenExpired()) {
            try {
                TimeToken tt = TimeTokenService.refreshToken();
                // A token with expiryMinute of 0 or less is dropped. The old token stays and no
                // new refresh is scheduled. A null result throws here and is logged by the catch
                // below.
                if (tt.expiryMinute > 0)
                    setTimeToken(tt);
            } catch (Exception e) {
                Logger.e(e, "error refreshing time token");
                e.printStackTrace();
            }
        }

    }

    /**
     * this refreshes the token in the background instantly.
     */
    public static void refreshTimeToken() {
        // The refresh runs on a separate thread because checkAndRefreshTimeToken blocks on the
        // network.
        Executor exec = tokenRefreshExecutor;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                checkAndRefreshTimeToken();
            }
        });
    }

    // ######################################################################################
    // ##
    // ## Misc methods
    // ###########################################################

    /**
     * Return the current application version number
     * 
     * @param context
     * @return
     * @throws NameNotFoundException
     */
    public static String getVersion(Context context)
            throws PackageManager.NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        return pi.versionName;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static boolean getIsFirstRun(Context context) {
        // This "firstrun" flag lives in the PREFKEY file and is separate from the one in
        // M3_USER_SETTINGS read by getFirstRun. The two never affect each other.
        SharedPreferences booleans = context.getSharedPreferences(PREFKEY, 0);
        return booleans.getBoolean("firstrun", true);
    }

    public static void putIsFirstRun(Context context, Boolean value) {
        SharedPreferences booleans = context.getSharedPreferences(PREFKEY, 0);
        SharedPreferences.Editor editor = booleans.edit();
        editor.putBoolean("firstrun", value);
        editor.commit();
    }

    /**
     * singleton method to get the application context that is tracked &
     * supplied throughout the application to any modules that require the
     * context
     * 
     * @return
     */
    public static Context getAppContext() {
        return APP_CONTEXT;
    }

    /**
     * Signs the user out. Confirms if a user is signed in. If a user is
     * currently signed in automatically signs them out.
     * 
     * @param context
     * @param silent
     */
    public static void userSignOut(Context context, boolean silent) {
        // This does nothing unless SSO reports a signed-in user. The SSO logout runs before the
        // local caches, database and queues are cleared.
        if (SsoService.isLoggedIn(context)) {
            SsoService.logout(context, silent);

            // clean up internal cache
            msvAppData.resetMsvProfile();
            msvAppData.clearPrivateLists();

            WebCacheManager.clearCacheAll();

            lastPurchaseTime = 0;

            // clean db
            MSVDatabaseAccessLayer.getInstance()
                    .cleandDatabaseOnUserSignOut();

            // stop player
            context.startService(new Intent(
                    "com.pelvatix.flexview.mediamanager.action_audio_stop").setPackage(context.getPackageName()));

            // abort upload of unprocessed tasks
            context.sendBroadcast(new Intent(
                    "com.pelvatix.mediamanager.action_queue_upload_cancel"));

            // stop downloads
            context.sendBroadcast(new Intent(
                    "com.pelvatix.mediamanager.action_queue_download_cancel"));

            // resync metadata
            context.startService(new Intent(
                    "com.pelvatix.ams.tesla.service.download.action_all_metadata_sync").setPackage(context.getPackageName()));

            // reset audio index
            audio.setIndex(-1);

            // track logging out
            Tracker.trackEvent(context, "Users", "Logging out",
                    "", Integer.valueOf(1));

            // show the user has signed out
            Toast.makeText(context, context.getString(R.string.logoutmessage),
                    Toast.LENGTH_LONG).show();

            // clear any cached user and media info (thumbnails, album covers,
            // etc)
            cleanUp(context);

            // This is cleared after cleanUp, so nothing written during cleanUp sees a stale user.
            userInfo = null;

            // log out of analytics
            Logger.getAnalyticsReceiver().logOut();

            DownloadManager.getInstance().pauseQueue();
        }
    }

    /**
     * Clean up user info & media cache (thumbnails, album covers, etc)
     * 
     * @param context
     */
    public static void cleanUp(Context context) {
        Logger.i("Clearing up user cache");

        // clear cached media
        CacheManager.clear();

        // clear cached images
        BitmapCache.clearCache(context);

        // clear registration flag
        mmolDeviceRegistered = false;

        // clear user info from shared preferences
        clearUserInfoCache(context);
    }

    // ######################################################################################
    // ##
    // ## M3 App Startup/Init methods
    // ###########################################################
    /**
     * helper method to decode XML-escaped characters in strings coming from
     * the string resources
     * 
     * @param str
     * @return
     */
    private static String decodeXML(String str) {
        // Replacement order matters. &apos; is decoded before &amp;, so "&amp;apos;" ends as
        // "&apos;". &amp; is decoded before &lt;, &gt; and &quot;, so "&amp;lt;" ends as "<". The
        // replaceAll patterns hold no regex metacharacters, so they match literally.
        return str.replaceAll("&apos;", "'").replaceAll("&amp;", "&")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
    }

    public static boolean seekSupport(Context ctx) {
        // SDK level 8 matches ANDROID_OS_BUILD_VERSION_CODE_FROYO. The context argument is not
        // read.
        if (Build.VERSION.SDK_INT >= 8) {
            return true;
        } else {
            return false;
        }
    }

    private void loadAudioSettings() {
        SharedPreferences settings = this.getApplicationContext()
                .getSharedPreferences(M3_USER_SETTINGS, 0);

        // A missing key keeps the current in-memory repeat value, while shuffle defaults to off.
        audio.repeat = settings.getInt(SHARED_PREFERENCE_REPEAT, audio.repeat);

        audio.shuffle = settings.getBoolean(SHARED_PREFERENCE_SHUFFLE, false);
    }

    public static void saveAudioSettings(Context ctx) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(
                    M3_USER_SETTINGS, 0);
            SharedPreferences.Editor editor = settings.edit();
            if (audio != null) {
                editor.putInt(SHARED_PREFERENCE_REPEAT, audio.repeat);
                editor.putBoolean(SHARED_PREFERENCE_SHUFFLE, audio.shuffle);
            }
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    public static boolean getFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                M3_USER_SETTINGS, 0);
        // First run defaults to true and EULA acceptance to false, until a value is stored.
        boolean firstRun = settings.getBoolean(SHARED_PREFERENCE_FIRSTRUN,
                true);
        return firstRun;
    }

    public static void setFirstRun(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(
                M3_USER_SETTINGS, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHARED_PREFERENCE_FIRSTRUN, value);
        editor.commit();
    }

    public static boolean getEULAAccepted(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                M3_USER_SETTINGS, 0);
        boolean FirstRun = settings.getBoolean(SHARED_PREFERENCE_EULA_ACCEPTED,
                false);
        return FirstRun;
    }

    public static void setEULAAccepted(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(
                M3_USER_SETTINGS, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHARED_PREFERENCE_EULA_ACCEPTED, value);
        editor.commit();
    }

    // //////////////////////////////////////////////////////////////////////////////
    // global api urls

    public static String MEDIA_SERVICE_HOST;
    public static String MEDIA_SERVICE_PORT;
    public static String MEDIA_SERVICE_PROTOCOL;
    public static String SERVICES_BASE_URI;
    public static String USER_AUTH_URL;
    public static String LOGIN_CHECK_URL;
    public static String MEDIA_SEARCH_URL;
    public static String MSV_AM_URL;
    public static String TOS_VERBIAGE_URL;
    public static String TIME_TOKEN_SERVICE_FRAGMENT;

    public static void setupEnvironment(Context ctx) {
        setupEnvironment(ctx, false);
    }

    public static void setupEnvironment(Context ctx, Boolean setSSOEnv) {

        String env = FVApplication.getUserDomain(ctx);

        Logger.d("setting environment for mmol : " + env);

        // Domain names are compared ignoring case. For any other value the URL fields keep
        // whatever they held before, which is null on first use. Only TIME_TOKEN_SERVICE_FRAGMENT
        // is set below.
        if (env.equalsIgnoreCase(DOMAIN_PROD)) {
            MEDIA_SERVICE_HOST = ctx.getResources().getString(
                    R.string.media_service_host);
            MEDIA_SERVICE_PORT = ctx.getResources().getString(
                    R.string.media_service_port);
            MEDIA_SERVICE_PROTOCOL = ctx.getResources().getString(
                    R.string.media_service_protocol);
            SERVICES_BASE_URI = decodeXML(ctx.getResources().getString(
                    R.string.services_base_uri));
            USER_AUTH_URL = decodeXML(ctx.getResources().getString(
                    R.string.user_auth_url));
            LOGIN_CHECK_URL = decodeXML(ctx.getResources().getString(
                    R.string.login_check_url));
            MEDIA_SEARCH_URL = decodeXML(ctx.getResources().getString(
                    R.string.media_search_url));
            MSV_AM_URL = decodeXML(ctx.getResources().getString(
                    R.string.msv_am_url));
            TOS_VERBIAGE_URL = decodeXML(ctx.getResources().getString(
                    R.string.tos_verbiage_url));
        } else if (env.equalsIgnoreCase(DOMAIN_SIT)) {
            MEDIA_SERVICE_HOST = ctx.getResources()
                    .getString(R.string.media_service_host_sit);
            MEDIA_SERVICE_PORT = ctx.getResources()
                    .getString(R.string.media_service_port_sit);
            MEDIA_SERVICE_PROTOCOL = ctx.getResources().getString(
                    R.string.media_service_protocol_sit);
            SERVICES_BASE_URI = decodeXML(ctx.getResources().getString(
                    R.string.services_base_uri_sit));
            USER_AUTH_URL = decodeXML(ctx.getResources().getString(
                    R.string.user_auth_url_sit));
            LOGIN_CHECK_URL = decodeXML(ctx.getResources().getString(
                    R.string.login_check_url_sit));
            MEDIA_SEARCH_URL = decodeXML(ctx.getResources().getString(
                    R.string.media_search_url_sit));
            MSV_AM_URL = decodeXML(ctx.getResources().getString(
                    R.string.msv_am_url_sit));
            TOS_VERBIAGE_URL = decodeXML(ctx.getResources().getString(
                    R.string.tos_verbiage_url_sit));

            // Non-production domains show a toast, which needs a Looper thread, and turn on Logger
            // output.
            Toast.makeText(ctx, "Using SIT Environment", Toast.LENGTH_SHORT)
                    .show();
            Logger.ENABLED = true;

        } else if (env.equalsIgnoreCase(DOMAIN_STG)) {
            MEDIA_SERVICE_HOST = ctx.getResources()
                    .getString(R.string.media_service_host_stg);
            MEDIA_SERVICE_PORT = ctx.getResources()
                    .getString(R.string.media_service_port_stg);
            MEDIA_SERVICE_PROTOCOL = ctx.getResources().getString(
                    R.string.media_service_protocol_stg);
            SERVICES_BASE_URI = decodeXML(ctx.getResources().getString(
                    R.string.services_base_uri_stg));
            USER_AUTH_URL = decodeXML(ctx.getResources().getString(
                    R.string.user_auth_url_stg));
            LOGIN_CHECK_URL = decodeXML(ctx.getResources().getString(
                    R.string.login_check_url_stg));
            MEDIA_SEARCH_URL = decodeXML(ctx.getResources().getString(
                    R.string.media_search_url_stg));
            MSV_AM_URL = decodeXML(ctx.getResources().getString(
                    R.string.msv_am_url_stg));
            TOS_VERBIAGE_URL = decodeXML(ctx.getResources().getString(
                    R.string.tos_verbiage_url_stg));
            Toast.makeText(ctx, "Using Staging Environment",
                    Toast.LENGTH_SHORT).show();
            Logger.ENABLED = true;

        } 

        // The same time token fragment is used for every domain.
        TIME_TOKEN_SERVICE_FRAGMENT = ctx.getResources().getString(
                R.string.time_token_service_fragment);
    }

    // //////////////////////////////////////////////////////////////////////////////
    // user domain
    public static String getUserDomain(Context ctx) {
        // A null context yields PRODUCTION without touching preferences.
        String userDomain = DOMAIN_PROD;
        if (ctx != null) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            userDomain = sharedPreferences.getString("userDomainPref",
                    userDomain);
        }
        return userDomain;
    }

    public static void setUserDomain(Context ctx, String domain) {
        if (ctx != null) {
            SharedPreferences mmSettings = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = mmSettings.edit();
            if (editor != null) {
                editor.putString("userDomainPref", domain);
                editor.commit();
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // user caching

    public static void loadUserInfoFromCache(Context ctx) {
        String userId = UserInfoPersistance.getUserId(ctx);
        Boolean ssoLoggedIn = SsoService.isLoggedIn(ctx);

        // The cache is restored only when SSO is signed in, a saved user id is non-empty and
        // nothing is in memory yet. userInfo must be null, so an existing in-memory user is never
        // overwritten.
        if (ssoLoggedIn && !userId.equalsIgnoreCase("") && userInfo == null) {
            String ssoUserIdSaved = UserInfoPersistance.getKey(ctx,
                    "KEY_SSO_ID");
            String ssoUserName = SsoService.getUserName(ctx);

            // The saved SSO id must equal the current SSO user name exactly, case included. Any
            // mismatch wipes the cached user and media data.
            if (ssoUserIdSaved.equals(ssoUserName)) {
                userInfo = new UserInfo();
                userInfo.userId = userId;
                userInfo.ssoUserId = ssoUserIdSaved;
                userInfo.firstName = UserInfoPersistance.getFirstName(ctx);
                userInfo.lastName = UserInfoPersistance.getLastName(ctx);
                userInfo.immediateUrl = UserInfoPersistance
                        .getImmediateUrl(ctx);
                userInfo.statusCode = UserInfoPersistance.getStatusCode(ctx);
                userInfo.statusMessage = UserInfoPersistance
                        .getStatusMessage(ctx);
            } else {
                // clean up the cached user since the sso has a different user id
                // than the saved one
                cleanUp(ctx);
            }
        }
    }

    public static void saveUserInfoToCache(Context ctx) {
        if (userInfo != null) {
            // cleanUp runs before the new values are written, so saving also clears CacheManager
            // and BitmapCache, resets mmolDeviceRegistered and wipes every other stored user
            // field. Call it only when that reset is wanted.
            cleanUp(ctx);
            UserInfoPersistance.putKey(ctx, "KEY_SSO_ID",
                    SsoService.getUserName(ctx));
            UserInfoPersistance.putUserId(ctx, userInfo.userId);
            UserInfoPersistance.putFirstName(ctx, userInfo.firstName);
            UserInfoPersistance.putLastName(ctx, userInfo.lastName);
            UserInfoPersistance.putImmediateUrl(ctx, userInfo.immediateUrl);
            UserInfoPersistance.putStatusCode(ctx, userInfo.statusCode);
            UserInfoPersistance.putStatusMessage(ctx, userInfo.statusMessage);
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    public static void initAppInfo(Context ctxt) {
        // HttpHelper gets its context here, before any request in onCreate can use it.
        HttpHelper.CONTEXT = ctxt;
        try {
            PackageInfo pkgInfo = ctxt.getPackageManager().getPackageInfo(
                    ctxt.getPackageName(), 0);
            APP_VERSION = pkgInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////

    public static void clearUserInfoCache(Context ctx) {
        UserInfoPersistance.clear(ctx);
    }

    // ######################################################################################
    // ##
    // ## file utilities
    // ###########################################################
    /**
     * Gets file size on external storage
     * 
     * @param ctx
     *            main UI context
     * @param dirName
     *            sub directory of appDir
     * @param fileName
     *            file we are interested
     * @return file size
     * @throws StorageException
     */
    public static long getFileSizeOnExternalStorage(Context ctx,
            String dirName, String fileName) throws StorageException {
        try {
            long fileSize = 0L;
            // This StorageException is thrown inside the try, so callers receive it wrapped in a
            // second StorageException.
            if (externalStorageWritable() == false) {
                throw new StorageException("SD Card has no write permission");
            }
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir.getAbsolutePath() + "/"
                    + FVApplication.appDir + "/" + dirName + "/" + fileName);
            FileInputStream fis = new FileInputStream(file);
            try {
                fileSize = fis.available();
            } finally {
                fis.close();
            }
            return fileSize;

        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Gets file size on internal storage Storage file size
     * 
     * @param ctx
     *            main UI context
     * @param fileName
     *            file we are interested
     * @return
     * @throws StorageException
     */
    public static long getFileSizeOnInternalStorage(Context ctx, String fileName)
            throws StorageException {
        try {
            long fileSize = 0L;
            int fileLength;
            FileInputStream in = ctx.openFileInput(fileName);
            try {
                fileLength = in.available();
            } finally {
                in.close();
            }
            fileSize = (long) fileLength;
            return fileSize;
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * READ FILE on external storage
     * 
     * @param ctx
     *            main UI context
     * @param dirName
     *            sub directory of appDir
     * @param fileName
     *            file we are interested
     * @return the open stream, whose descriptor stays valid until the caller closes it
     * @throws StorageException
     */
    public static FileInputStream readFileOnExternalStorage(Context ctx,
            String dirName, String fileName) throws StorageException {
        try {
            // A read-only mount is rejected here too, because only MEDIA_MOUNTED counts as
            // writable.
            if (externalStorageWritable() == false) {
                throw new StorageException("SD Card has no write permission");
            }
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir.getAbsolutePath() + "/" + appDir + "/"
                    + dirName + "/" + fileName);
            return new FileInputStream(file);
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Read FILE on internal storage
     * 
     * @param ctx
     *            main UI context
     * @param fileName
     *            file we are interested
     * @return the open stream, whose descriptor stays valid until the caller closes it
     * @throws StorageException
     */
    public static FileInputStream readFileOnInternalStorage(Context ctx,
            String fileName) throws StorageException {
        try {
            return ctx.openFileInput(fileName);
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * OPEN FILE on external storage
     * 
     * @param ctx
     *            main UI context
     * @param dirName
     *            sub directory of appDir
     * @param fileName
     *            file we are interested
     * @return
     * @throws StorageException
     */
    public static FileOutputStream openFileOnExternalStorage(Context ctx,
            String dirName, String fileName) throws StorageException {
        try {
            if (externalStorageWritable() == false) {
                throw new StorageException("SD Card has no write permission");
            }
            // get the directory
            File dir = Environment.getExternalStorageDirectory();
            // initialize the folders if not already created
            File mDir = new File(dir.getAbsolutePath() + "/" + appDir + "/"
                    + dirName);
            // The mkdirs result is ignored. If the folders cannot be made, the FileOutputStream
            // constructor fails and the error arrives as a StorageException.
            mDir.mkdirs();

            // open the output stream
            File file = new File(mDir.getAbsolutePath() + "/" + fileName);
            // An existing file at this path is truncated, not appended to.
            FileOutputStream fos = new FileOutputStream(file);
            return fos;
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Open FILE on internal storage
     * 
     * @param ctx
     *            main UI context
     * @param fileName
     *            file we are interested
     * @return FileOutputStream
     * @throws StorageException
     */
    public static FileOutputStream openFileOnInternalStorage(Context ctx,
            String fileName) throws StorageException {
        try {
            // give read access to this file to only to the application.
            return ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * DELETE FILE on external storage
     * 
     * @param ctx
     *            main UI context
     * @param dirName
     *            sub directory of appDir
     * @param fileName
     *            file we are interested
     * @return
     * @throws StorageException
     */
    public static boolean deleteFileOnExternalStorage(Context ctx,
            String dirName, String fileName) throws StorageException {
        try {
            if (externalStorageWritable() == false) {
                throw new StorageException("SD Card has no write permission");
            }
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir.getAbsolutePath() + "/"
                    + FVApplication.appDir + "/" + dirName + "/" + fileName);
            // A missing file yields false rather than an exception.
            return file.delete();
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Delete FILE on internal storage
     * 
     * @param ctx
     *            main UI context
     * @param fileName
     *            file we are interested
     * @return boolean whether successful
     * @throws StorageException
     */
    public static boolean deleteFileOnInternalStorage(Context ctx,
            String fileName) throws StorageException {
        try {
            // Returns false when no such private file exists.
            return ctx.deleteFile(fileName);
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Checks if FILE on external storage
     * 
     * @param ctx
     *            main UI context
     * @param dirName
     *            sub directory of appDir
     * @param fileName
     *            file we are interested
     * @return true/false for file
     * @throws StorageException
     */
    public static boolean fileExistsOnExternalStorage(Context ctx,
            String dirName, String fileName) throws StorageException {
        try {
            // This works without the writable check, so it can answer while external storage is
            // unmounted.
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir.getAbsolutePath() + "/"
                    + FVApplication.appDir + "/" + dirName + "/" + fileName);
            return file.exists();
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Get the size of downloaded audio files on external storage.
     * 
     * @param ctx
     * @return
     */
    public static long getSizeAudioInStorage(Context ctx) {
        // Only direct children of <external>/Media Manager/audio are summed. A subdirectory adds
        // its own entry length, not its contents. A missing directory gives 0, and no exception
        // leaves this method.
        long fileSize = 0L;
        File dir = Environment.getExternalStorageDirectory();
        String dirPath = dir.getAbsolutePath() + "/" + appDir + "/"
                + "audio";

        try {
            File audioDir = new File(dirPath);
            if (audioDir.exists() && audioDir.isDirectory()) {
                // Get a list of files that are in the directory
                for (String filename : audioDir.list()) {
                    if (filename != null && filename.length() > 0) {
                        try {
                            File audioFile = new File(dirPath + File.separator
                                    + filename);
                            if (audioFile != null) {
                                fileSize += audioFile.length();
                            }
                        } catch (Exception ex) {
                            MsvLog.e("FVApplication",
                                    "getAudioStorageSpaceGB()", ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MsvLog.e("FVApplication", "getAudioStorageSpaceGB()", ex);
        }
        return fileSize;
    }

    /**
     * Checks if FILE on internal storage
     * 
     * @param ctx
     *            main UI context
     * @param fileName
     *            file we are interested
     * @return true/false for existence
     * @throws StorageException
     */
    public static boolean fileExistsOnInternalStorage(Context ctx,
            String fileName) throws StorageException {
        try {
            File file = ctx.getFileStreamPath(fileName);
            return file.exists();
        } catch (Exception ex) {
            throw new StorageException(ex);
        }
    }

    /**
     * Checks if external storage is available for read
     */
    public static boolean externalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not as writable.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if external storage is available to read and write
     */
    public static boolean externalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Signs out of SSO and clears the SSO, image and user info caches.
     * 
     * @param context
     */
    public static void ssoSignout(Context context) {
        // Unlike userSignOut, this runs without checking sign-in state. It leaves userInfo,
        // CacheManager, the database and the queues untouched.
        SsoService.logout(context);
        SsoPersistance.clear(context);
        BitmapCache.clearCache(context);
        clearUserInfoCache(context);
    }

    private static void checkIsTablet() {
        try {

            // Verify that the device is a tablet
            Resources res = m_instance.getApplicationContext().getResources();
            // LARGE and XLARGE layouts both count as tablets. Any exception leaves isTablet at its
            // previous value, which is false on first start.
            if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                isTablet = true;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isTablet = true;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                isTablet = false;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                isTablet = false;
            }
            else
                isTablet = false;
        } catch (Exception exp) {
        }
    }

    public static boolean isTablet() {

        return isTablet;
    }

    public static boolean isKindle() {

        // Only that exact model string matches, compared ignoring case.
        return Build.MODEL.equalsIgnoreCase("Kindle Fire");
    }

    public static int getOSVersion() {

        return Build.VERSION.SDK_INT;
    }

    public static boolean isLoggedIn(Context ctx) {
        return SsoService.isLoggedIn(ctx);
    }

    public static boolean isProfileAvailable() {
        // A profile counts only with a non-null, non-empty user id. msvAppData must already be set
        // by onCreate.
        return (msvAppData.getMsvProfile() != null && msvAppData.getMsvProfile()
                .getUserId() != null) && !msvAppData.getMsvProfile().getUserId().equals("");
    }

    /** Clear cached data on this application instance. */
    public static void clearAppCache(Context ctx) {
        // Before onCreate this is null and the call does nothing.
        MSVAppData appData = GetMsvAppData();
        if (appData != null) {
            appData.clearGlobalListData();
        }
    }
}
