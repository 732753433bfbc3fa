package com.pelvatix.ams.tesla.database;

/**
 * This class holds constants used by data access.
 *
 */
public class MSVDatabaseConstants {
	/**
	 * All four intervals share one value; changing one leaves the others unchanged.
	 */
	public static final int DEFAULT_REFRESH_INTERVAL = 43200;
	public static final int MOVIE_CATEGORY_DATA_REFRESH_INTERVAL = 43200;
	public static final int TVSHOW_CATEGORY_DATA_REFRESH_INTERVAL = 43200;
	public static final int TVSHOW_SEASON_DATA_REFRESH_INTERVAL = 43200;

}
