/*
 * Holds the service endpoints, catalog category IDs, login values and media settings for one
 * backend environment. They are filled either from the loaded application config by
 * setEnvironment() or from the hard-coded table in setEnvironment(int). Callers pick a setup first
 * and then read values through the getters. Most URL getters check the static proxy flag and, when
 * it is on, put PROXY in front of the address so the request goes through the relay page; the SSO
 * getter never does. The proxy flag and SECURE_MEDIA_SERVER_URL are static, so a
 * setEnvironment(int) call on any instance changes them for every instance.
 */
package com.pelvatix.ams.tesla.utils;

import com.pelvatix.ams.tesla.FVApplication;

public class Environments {

   		/**
   		 * The staging feedback address already wraps the SIT feedback address in the PROXY relay
   		 * prefix. getUrlFeedback adds PROXY only when the flag is on, and staging never turns it
   		 * on, so the relay appears only once.
   		 */
   		static final String IDS_URL_MSV_STG_FEEDBACK = "https://staging.example/vvmapp2/VVM_LAB.aspx?URL=http://feedback-sit.example:8080/fotg/fotg.aspx";
	static final String IDS_URL_MSV_STG_SEARCH = "http://mobile-test.example/xml/search?";
	
    static final String IDS_URL_MSV_SIT_FEEDBACK = "http://feedback-sit.example:8080/fotg/fotg.aspx";
	static final String IDS_URL_MSV_SIT_SEARCH = "http://203.0.113.20:8081/xml/search?";
		
	static final String IDS_URL_MSV_PROD_FEEDBACK = "https://prod.example/remote/fotg.aspx";
	static final String IDS_URL_MSV_PROD_SEARCH = "http://prod.example/xml/search?";
	
	static final String IDS_URL_MSV_DIT_SEARCH = "http://search-dev.example:8081/xml/search?";

	static final String URL_STAG_SSO = "http://mobile-test.example/remote/ssoproxy.aspx?";
	static final String URL_SIT_SSO = "http://feedback-sit.example:8080/fotg/ssoproxy.aspx?";
	static final String URL_PROD_SSO = "https://prod.example/remote/ssoproxy.aspx?";
	static final String URL_DIT_SSO = "http://sso-dev.example:8080/fotg/ssoproxy.aspx?";
	/**
	 * Shared by all instances. Only the ENV_SIT case sets it true, and every other case of
	 * setEnvironment(int) resets it to false. setEnvironment() leaves it as it is.
	 */
	private static boolean isProxyOn = false;
	/**
	 * Mutable static that every case of setEnvironment(int) overwrites, so this initial value
	 * holds only until the first call with a known environment code. setEnvironment() does not
	 * touch it.
	 */
	public static String SECURE_MEDIA_SERVER_URL = "http://203.0.113.40:8082/esam/esamservice";
	/**
	 * 10*60*1000 milliseconds gives 600000 ms, which is ten minutes.
	 */
	public static final long SSO_COOKIE_TIMEOUT = 10*60*1000;
	/**
	 * Prefix that the proxy-aware getters put in front of the address. It ends with a URL= query
	 * parameter, so the target address follows directly as that parameter's value, without
	 * encoding.
	 */
	public static final String PROXY = "https://staging.example/vvmapp2/VVM_LAB.aspx?URL=";
	
	//time out of 30 minutes
	public static final int PURCHASE_TIME_OUT = 1800000;
	
	/**
	 * Codes that setEnvironment(int) accepts. Any other value is still stored in environment but
	 * matches no case, so every other field keeps its earlier value.
	 */
	public static final int ENV_DEV=1;
	public static final int ENV_SIT=2; //proxy
	public static final int ENV_SIT_NO_PROXY=3; //no proxy
	public static final int ENV_STG=4;//no proxy
	public static final int ENV_PROD=5;//no proxy
	
	/**
	 * Last code passed to setEnvironment(int). Its only use is to drive that method's switch.
	 */
	private int environment;
	/**
	 * Raw endpoints stored without the PROXY prefix. The getters add the prefix when the flag is
	 * on.
	 */
	private String urlCatalogSrv;
	private String urlAccountMgrSrv;
	private String urlAuthCatalogSrv;
	private String urlDevicesSrv;
	private String urlDRMSrv;
	private String urlSearch;
	private String urlFeedback;
	private String urlSSO;
	
	/**
	 * Category IDs are kept as numeric strings. The setters below can replace them after an
	 * environment is chosen, and the next setEnvironment call overwrites them again.
	 */
	private String categoryWhatsNew;
	private String categoryWhatsHot;
	private String categoryFeatured;
	private String categoryBrowse;
	private String categoryFeaturedTVEpisodes;
	private String categoryWhatsHotTVEpisodes;
	private String categoryWhatsNewTVEpisodes;
	private String username;
	private String password;
	private String strDomain;
	private String strTransactionID;
	private String mediaFormat;

		/**
		 * Copies values from the static application config instead of the hard-coded table, so
		 * FVApplication.config must be non-null when this runs. It does not assign environment,
		 * urlDRMSrv, urlSSO, the proxy flag or SECURE_MEDIA_SERVER_URL. Those keep whatever an
		 * earlier setEnvironment(int) call left, or the null and false defaults on a fresh
		 * instance.
		 */
		public void setEnvironment(){
		urlCatalogSrv = FVApplication.config.catalog_srv_url;
		urlAccountMgrSrv = FVApplication.config.auth_account_srv_url;
		urlAuthCatalogSrv = FVApplication.config.auth_catalog_srv_url;
		urlDevicesSrv = FVApplication.config.device_srv_url;
		urlSearch = FVApplication.config.search_url;
		urlFeedback = FVApplication.config.feedback_url;

		categoryWhatsNew=FVApplication.config.categoryWhatsNew;
		categoryWhatsHot=FVApplication.config.categoryWhatsHot;
		categoryFeatured=FVApplication.config.categoryFeatured;
		categoryBrowse=FVApplication.config.categoryBrowse;
		
		username = FVApplication.config.username;
		password = FVApplication.config.password;
		strDomain = FVApplication.config.strDomain;
		strTransactionID = FVApplication.config.strTransactionID;
		mediaFormat = FVApplication.config.mediaFormat;

		categoryFeaturedTVEpisodes=FVApplication.config.categoryFeaturedTVEpisodes;
		categoryWhatsHotTVEpisodes=FVApplication.config.categoryWhatsHotTVEpisodes;
		categoryWhatsNewTVEpisodes=FVApplication.config.categoryWhatsNewTVEpisodes;
		}
		/**
		 * Loads one environment's fixed values. The cases differ mainly in host names, category
		 * IDs and login values. ENV_SIT and ENV_SIT_NO_PROXY assign the same values and differ
		 * only in the proxy flag. After setEnvironment(ENV_SIT), getUrlCatalogSrv returns PROXY
		 * followed by the SIT anonymous catalog address; after ENV_SIT_NO_PROXY it returns that
		 * address alone.
		 */
		public void setEnvironment(int env){
		environment=env;
		
		switch(environment){
		case ENV_DEV:
			isProxyOn=false;
			urlCatalogSrv="http://203.0.113.10/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlAccountMgrSrv = "https://203.0.113.10/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?";
			urlAuthCatalogSrv= "https://203.0.113.10/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlDevicesSrv="https://203.0.113.10/MSVAppServices/Authenticated/POX/DeviceXmlServices.asmx/MSVAppRequest?";
			urlDRMSrv = "http://203.0.113.30/adlibsvc/adLibRestSvc/Devicelist?";
			// DEV mixes endpoints from other environments: the staging SSO address, the SIT
			// feedback address and the dev search address.
			urlSSO = URL_STAG_SSO;
			urlSearch = IDS_URL_MSV_DIT_SEARCH;
			urlFeedback =  IDS_URL_MSV_SIT_FEEDBACK;
			
			categoryWhatsNew="22";
			categoryWhatsHot="59";
			categoryFeatured="7";
			categoryBrowse="3";
			
			username = "DEV_USERNAME";
			password = "DEV_PASSWORD";
			strDomain = "DNET";
			strTransactionID = "trans_12";
			mediaFormat = "DEFAULT";

			categoryFeaturedTVEpisodes="86";
			categoryWhatsHotTVEpisodes="95";
			categoryWhatsNewTVEpisodes="87";
			SECURE_MEDIA_SERVER_URL = "http://media-dev.example:8082/esam/esamservice";
			
			break;
		case ENV_STG:
			isProxyOn=false;
			urlCatalogSrv="https://staging.example/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlAccountMgrSrv = "https://staging.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?";
			urlAuthCatalogSrv= "https://staging.example/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlDevicesSrv="https://staging.example/MSVAppServices/Authenticated/POX/DeviceXmlServices.asmx/MSVAppRequest?";
			urlDRMSrv = "http://drm-test.example/mobilesvc/adLibSvc/adLibRestSvc/Devicelist?";
			urlSSO = URL_STAG_SSO;
			urlSearch = IDS_URL_MSV_STG_SEARCH;
			urlFeedback = IDS_URL_MSV_STG_FEEDBACK;
			categoryWhatsNew="24";
			categoryWhatsHot="41";
			categoryFeatured="25";
			categoryBrowse="21";
			username = "STG_USERNAME";
			password = "STG_PASSWORD";
			strDomain = "DNET";
			strTransactionID = "trans_12";
			mediaFormat = "DEFAULT";
			SECURE_MEDIA_SERVER_URL = "http://203.0.113.40:8082/esam/esamservice";

			categoryFeaturedTVEpisodes="86";
			categoryWhatsHotTVEpisodes="95";
			categoryWhatsNewTVEpisodes="87";
			
			break;	
		case ENV_PROD:
			isProxyOn=false;
			urlCatalogSrv="https://prod.example/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlAccountMgrSrv = "https://prod.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?";
			urlAuthCatalogSrv= "https://prod.example/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlDevicesSrv="https://prod.example/MSVAppServices/Authenticated/POX/DeviceXmlServices.asmx/MSVAppRequest?";
			SECURE_MEDIA_SERVER_URL = "https://drm.example/esam/esamservice";
			urlDRMSrv = "http://prod.example/mobilesvc/adlibsvc/adLibRestSvc/Devicelist?";
			urlSSO = URL_PROD_SSO;
			urlSearch = IDS_URL_MSV_PROD_SEARCH;
			urlFeedback = IDS_URL_MSV_PROD_FEEDBACK;
			categoryWhatsNew="6";
			categoryWhatsHot="25";
			categoryFeatured="7";
			categoryBrowse="3";
			username = "";
			password = "";
			strDomain = "DNET";
			strTransactionID = "trans_12";
			mediaFormat = "DEFAULT";
			categoryFeaturedTVEpisodes="86";
			categoryWhatsHotTVEpisodes="95";
			categoryWhatsNewTVEpisodes="87";		
			break;
		// The only case that turns the proxy flag on. Because the flag is static, this affects the
		// getters on every instance.
		case ENV_SIT:
			isProxyOn=true;
			urlCatalogSrv="http://sit.example/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlAccountMgrSrv = "https://sit.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?";
			urlAuthCatalogSrv= "https://sit.example/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlDevicesSrv="https://sit.example/MSVAppServices/Authenticated/POX/DeviceXmlServices.asmx/MSVAppRequest?";
			urlDRMSrv = "http://drm-test.example/mobilesvc/adLibSvc/adLibRestSvc/Devicelist?";
			// SIT uses the staging SSO address. getUrlSSO never adds the proxy prefix, so SSO
			// requests go direct even while the proxy is on.
			urlSSO = URL_STAG_SSO;
			urlSearch = IDS_URL_MSV_SIT_SEARCH;
			urlFeedback = IDS_URL_MSV_SIT_FEEDBACK;
			categoryWhatsNew="22";
			categoryWhatsHot="59";
			categoryFeatured="7";
			categoryBrowse="3";
			username = "SIT_USERNAME";
			password = "SIT_PASSWORD";
			strDomain = "DNET";
			strTransactionID = "trans_12";
			mediaFormat = "DEFAULT";

			categoryFeaturedTVEpisodes="86";
			categoryWhatsHotTVEpisodes="95";
			categoryWhatsNewTVEpisodes="87";
			SECURE_MEDIA_SERVER_URL = "http://media-dev.example:8082/esam/esamservice";
			
			break;
		case ENV_SIT_NO_PROXY:
			isProxyOn=false;
			urlCatalogSrv="http://sit.example/MSVAppServices/Anonymous/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlAccountMgrSrv = "https://sit.example/MSVAppServices/Authenticated/POX/AccountMgrXmlServices.asmx/MSVAppRequest?";
			urlAuthCatalogSrv= "https://sit.example/MSVAppServices/Authenticated/POX/CatalogXmlServices.asmx/MSVAppRequest?";
			urlDevicesSrv="https://sit.example/MSVAppServices/Authenticated/POX/DeviceXmlServices.asmx/MSVAppRequest?";
			urlDRMSrv = "http://drm-test.example/mobilesvc/adLibSvc/adLibRestSvc/Devicelist?";
			urlSSO = URL_STAG_SSO;
			urlSearch = IDS_URL_MSV_SIT_SEARCH;
			urlFeedback = IDS_URL_MSV_SIT_FEEDBACK;
			categoryWhatsNew="22";
			categoryWhatsHot="59";
			categoryFeatured="7";
			categoryBrowse="3";
			username = "SIT_USERNAME";
			password = "SIT_PASSWORD";
			strDomain = "DNET";
			strTransactionID = "trans_12";
			mediaFormat = "DEFAULT";

			categoryFeaturedTVEpisodes="86";
			categoryWhatsHotTVEpisodes="95";
			categoryWhatsNewTVEpisodes="87";
			SECURE_MEDIA_SERVER_URL = "http://media-dev.example:8082/esam/esamservice";
			
			break;
		}
	}
	
	/**
	 * Static, so callers can check the proxy state without holding an instance. It reflects the
	 * last setEnvironment(int) call made on any instance.
	 */
	public static boolean IsProxyOn(){
		return isProxyOn;
	}
	
	/**
	 * All proxy-aware getters follow this pattern. With the flag on, the result is PROXY plus the
	 * raw address; otherwise it is the raw address alone. A null raw address gives null when the
	 * flag is off, and PROXY followed by the text "null" when it is on, because of Java string
	 * concatenation.
	 */
	public String getUrlCatalogSrv(){
		return isProxyOn?PROXY+urlCatalogSrv:urlCatalogSrv;
	}
	
	public String getUrlAccountMgrSrv() {
		return  isProxyOn?PROXY+urlAccountMgrSrv:urlAccountMgrSrv;
	}

	public String getUrlAuthCatalogSrv() {
		return isProxyOn?PROXY+urlAuthCatalogSrv:urlAuthCatalogSrv;
	}

	public String getUrlDevicesSrv() {
		return  isProxyOn?PROXY+urlDevicesSrv:urlDevicesSrv;
	}
    
	public String getUrlDRMSrv() {
		return isProxyOn?PROXY+urlDRMSrv:urlDRMSrv;
	}
	
	/**
	 * Returns the address without the prefix, whatever the state of the proxy flag.
	 */
	public String getUrlSSO() {
		
		return urlSSO;
	}
	
	public String getUrlSearch() {
		return isProxyOn?PROXY+urlSearch:urlSearch;
	}
	
	/**
	 * For staging the stored value already contains the relay prefix, so with the flag off it is
	 * returned as it is.
	 */
	public String getUrlFeedback() {
		return isProxyOn?PROXY+urlFeedback:urlFeedback;
	}
	
	public String getCategoryWhatsNew() {
		return categoryWhatsNew;
	}
	
	public String getCategoryWhatsHot() {
		return categoryWhatsHot;
	}
	public String getCategoryFeatured() {
		return categoryFeatured;
	}
	
	public String getCategoryBrowse() {
		return categoryBrowse;
	}

	public String getCategoryFeaturedTVEpisodes() {
		return categoryFeaturedTVEpisodes;
	}

	public String getCategoryWhatsHotTVEpisodes() {
		return categoryWhatsHotTVEpisodes;
	}
	
	public String getCategoryWhatsNewTVEpisodes() {
		return categoryWhatsNewTVEpisodes;
	}
	
	
	/**
	 * Login values are returned as stored. The PROD case sets username and password to empty
	 * strings.
	 */
	public String getUsername() {
	    return username;
	}
	
	public String getPassword() {
	    return password;
	}
	public String getDomain() {
	    return strDomain;
	}
	
	public String getTransactionID() {
	    return strTransactionID;
	}
	
	public String getMediaFormat() {
	    return mediaFormat;
	}

	/**
	 * Replaces one category ID and leaves the others unchanged. A later setEnvironment call
	 * overwrites it again.
	 */
	public void setCategoryWhatsNew(String categoryWhatsNew) {
		this.categoryWhatsNew = categoryWhatsNew;
	}

	public void setCategoryWhatsHot(String categoryWhatsHot) {
		this.categoryWhatsHot = categoryWhatsHot;
	}

	public void setCategoryFeatured(String categoryFeatured) {
		this.categoryFeatured = categoryFeatured;
	}

	public void setCategoryFeaturedTVEpisodes(String categoryFeaturedTVEpisodes) {
		this.categoryFeaturedTVEpisodes = categoryFeaturedTVEpisodes;
	}

	public void setCategoryWhatsHotTVEpisodes(String categoryWhatsHotTVEpisodes) {
		this.categoryWhatsHotTVEpisodes = categoryWhatsHotTVEpisodes;
	}

	public void setCategoryWhatsNewTVEpisodes(String categoryWhatsNewTVEpisodes) {
		this.categoryWhatsNewTVEpisodes = categoryWhatsNewTVEpisodes;
	}



}
