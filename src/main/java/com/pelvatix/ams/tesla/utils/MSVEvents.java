/*
 * Defines string event names that tag user actions such as viewing, renting, purchasing,
 * downloading, streaming and playback. Each value is its constant's name with an MSV_ prefix, so
 * names and values map one-to-one. The fields are public static but not final, so any code can
 * reassign them at runtime, and later readers see the changed value. For the same reason they are
 * not compile-time constants and cannot be used as switch case labels.
 */
package com.pelvatix.ams.tesla.utils;

public class MSVEvents {

	public static String VIEW_MOVIE_DETAILS = "MSV_VIEW_MOVIE_DETAILS";
	public static String VIEW_MOVIE_PREVIEW = "MSV_VIEW_MOVIE_PREVIEW";
	
	public static String VIEW_TVSHOW_DETAILS = "MSV_VIEW_TVSHOW_DETAILS";
	public static String VIEW_TVSHOW_PREVIEW = "MSV_VIEW_TVSHOW_PREVIEW";
	
	public static String USER_LOGIN = "MSV_USER_LOGIN";
	public static String USER_LOGOUT = "MSV_USER_LOGOUT";

	/**
	 * Movie purchase and rental each have a start event plus a success outcome and an error
	 * outcome. The TV-show groups below follow the same three-event pattern.
	 */
	public static String PURCHASE_MOVIE = "MSV_PURCHASE_MOVIE";
	public static String PURCHASE_MOVIE_SUCCESS = "MSV_PURCHASE_MOVIE_SUCCESS";
	public static String PURCHASE_MOVIE_ERROR = "MSV_PURCHASE_MOVIE_ERROR";
	
	
	public static String RENT_MOVIE = "MSV_RENT_MOVIE";
	public static String RENT_MOVIE_SUCCESS = "MSV_RENT_MOVIE_SUCCESS";
	public static String RENT_MOVIE_ERROR = "MSV_RENT_MOVIE_ERROR";
	
	
	public static String ADD_MOVIE_BOOKMARK = "MSV_ADD_MOVIE_BOOKMARK";
	public static String DELETE_MOVIE_BOOKMARK = "MSV_DELETE_MOVIE_BOOKMARK";
	
	public static String SET_MOVIE_USER_RATING = "MSV_SET_MOVIE_USER_RATING";
	
	public static String BROWSE_MOVIE_CATEGORY = "MSV_BROWSE_MOVIE_CATEGORY";
	
	/**
	 * A single event with no success or error event to go with it.
	 */
	public static String DRM_NOT_SUPPORTED = "MSV_DRM_NOT_SUPPORTED";
		
	public static String PURCHASE_TVSHOW = "MSV_PURCHASE_TVSHOW";
	public static String PURCHASE_TVSHOW_SUCCESS = "MSV_PURCHASE_TVSHOW_SUCCESS";
	public static String PURCHASE_TVSHOW_ERROR = "MSV_PURCHASE_TVSHOW_ERROR";
	
	
	public static String RENT_TVSHOW = "MSV_RENT_TVSHOW";
	public static String RENT_TVSHOW_SUCCESS = "MSV_RENT_TVSHOW_SUCCESS";
	public static String RENT_TVSHOW_ERROR = "MSV_RENT_TVSHOW_ERROR";
	
	
	public static String ADD_TVSHOW_BOOKMARK = "MSV_ADD_TVSHOW_BOOKMARK";
	public static String DELETE_TVSHOW_BOOKMARK = "MSV_DELETE_TVSHOW_BOOKMARK";
	
	public static String SET_TVSHOW_USER_RATING = "MSV_SET_TVSHOW_USER_RATING";
	
	public static String BROWSE_TVSHOW_CATEGORY = "MSV_BROWSE_TVSHOW_CATEGORY";
	
	/**
	 * Premium content has only browse events here. Its download and streaming start events are
	 * listed with the other download and streaming names below.
	 */
	public static String BROWSE_PREMIUM_CATEGORY = "MSV_BROWSE_PREMIUM_CATEGORY";
	public static String BROWSE_PREMIUMS = "MSV_BROWSE_PREMIUMS";

	public static String WATCH_MEDIA = "MSV_WATCH_MEDIA";
	public static String FILTER_TYPE = "MSV_FILTER_TYPE";
	public static String SORT_TYPE = "MSV_SORT_TYPE";
	public static String SSO_SUCCESS = "MSV_SSO_SUCCESS";
	public static String SSO_ERROR = "MSV_SSO_ERROR";
	public static String DOWNLOAD_MOVIE="MSV_DOWNLOAD_MOVIE";
	public static String DOWNLOAD_TVSHOW="MSV_DOWNLOAD_TVSHOW";
	public static String DOWNLOAD_PREMIUM="MSV_DOWNLOAD_PREMIUM";
	/**
	 * Unlike purchase and rental, these download and streaming outcome names are not split by
	 * content type. They are shared by movie, TV-show and premium content.
	 */
	public static String DOWNLOAD_SUCCESS="MSV_DOWNLOAD_SUCCESS";
	public static String DOWNLOAD_ERROR="MSV_DOWNLOAD_ERROR";
	public static String STREAMING_MOVIE="MSV_STREAMING_MOVIE";
	public static String STREAMING_TVSHOW="MSV_STREAMING_TVSHOW";
	public static String STREAMING_PREMIUM="MSV_STREAMING_PREMIUM";
	public static String STREAMING_SUCCESS="MSV_STREAMING_SUCCESS";
	public static String STREAMING_ERROR="MSV_STREAMING_ERROR";
	
	/**
	 * Device registration, rights acquisition and playback have only outcome events and no start
	 * event.
	 */
	public static String SM_DEVICE_REGISTRATION_SUCCESS="MSV_SM_DEVICE_REGISTRATION_SUCCESS";
	public static String SM_DEVICE_REGISTRATION_ERROR="MSV_SM_DEVICE_REGISTRATION_ERROR";
	
	public static String ACQUIRE_RIGHTS_SUCCESS ="MSV_ACQUIRE_RIGHTS_SUCCESS";
	public static String ACQUIRE_RIGHTS_ERROR="MSV_ACQUIRE_RIGHTS_ERROR";
	
	public static String SM_PLAYBACK_SUCCESS="MSV_SM_PLAYBACK_SUCCESS";
	public static String SM_PLAYBACK_ERROR="MSV_SM_PLAYBACK_ERROR";
}
