/*
 * Content provider over a local SQLite database with an albums table and an items table, each
 * reached by one content URI. onCreate registers the URI patterns in the static matcher and opens
 * a writable database through the nested helper. insert and query then map the matched code to a
 * table name. A URI that matches neither table, including the single-item pattern, is ignored by
 * insert and gives a null cursor from query. delete, update and getType return 0 or null without
 * touching the database.
 */
package com.pelvatix.mediamanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * MediaProvider - Content Provider for Media Manager ONLY
 */
public class MediaProvider extends ContentProvider { 
	
	public static final Uri ALBUMS_URI = Uri.parse("content://com.pelvatix.mediamanager/albums");
	public static final Uri ITEMS_URI = Uri.parse("content://com.pelvatix.mediamanager/items");
  /**
   * Column positions when all columns are selected in table order. Item and album positions
   * overlap: 2 is artist in items but albumid in albums, and 3 is mediaurl in items but itemcount
   * in albums.
   */
  public static final int    INDEX_ID = 0;
  public static final int    INDEX_TITLE = 1;
  
  public static final int    INDEX_SMALLURL = 4;
  public static final int    INDEX_LARGEURL = 5;
  
  public static final int    INDEX_ARTIST = 2;
  public static final int    INDEX_ALBUMID = 2;
  public static final int    INDEX_MEDIAURL = 3;
  public static final int    INDEX_ITEMCOUNT = 3;
  
  
	public static final int    INDEX_ARTURL = 4;

	/**
	 * Raising this runs onUpgrade, which drops both tables, so stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME="mediaitems.db";
	private static final String AUTHORITY = "com.pelvatix.mediamanager";
	private static final int ONE_ITEM = 2;
	private static final int ALL_ITEMS = 1;
	private static final int ALL_ALBUMS = 0;
	/**
	 * Every column is not null, so inserted values must supply each one. SQLiteDatabase.insert
	 * returns -1 on a constraint failure instead of throwing.
	 */
	private static final String DATABASE_CREATEITEMS = "create table items (_id integer primary key autoincrement, " +
            "title text not null, artist text not null, mediaurl text not null, arturl text not null);";

	private static final String DATABASE_CREATEALBUMS = "create table albums (_id integer primary key autoincrement, " +
      "title text not null, albumid text not null, itemcount int not null, artsmallurl text not null, artlargeurl text not null);";

	private SQLiteDatabase db;
	
	/**
	 * Filled in onCreate. A URI must be added here to reach a case in insert or query.
	 */
	public static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	private DatabaseHelper dbHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch(matcher.match(uri)){
			case ALL_ALBUMS:
				db.insert("albums", null, values);
				break;
			case ALL_ITEMS:
				db.insert("items", null, values);
				break;
			default:
				break;
		}
		// Returns null in every case, so callers get no row URI back.
		return null;
	}

	@Override
	public boolean onCreate() {
		matcher.addURI(AUTHORITY, "albums", ALL_ALBUMS);
		matcher.addURI(AUTHORITY, "items", ALL_ITEMS);
		matcher.addURI(AUTHORITY, "items/#", ONE_ITEM);
		
		dbHelper = new DatabaseHelper(getContext());
		// On first open this runs DatabaseHelper.onCreate, which creates both tables.
		db = dbHelper.getWritableDatabase();
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args,
	        String order)
	{
		Cursor ret = null;
		
		switch(matcher.match(uri)){
			case ALL_ALBUMS:
				// Selection, arguments and order pass straight through, with no grouping.
				ret = db.query("albums", projection, selection, args, null, null, order);
				break;
			case ALL_ITEMS:
				ret = db.query("items", projection, selection, args, null, null, order);
				break;
			default:
				break;
		}
		
		return ret;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context ctx)
		{
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATEITEMS);
			db.execSQL(DATABASE_CREATEALBUMS);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int from, int to)
		{
			// Drops both tables and recreates them, with no data migration between versions.
			db.execSQL("DROP TABLE IF EXISTS albums");
			db.execSQL("DROP TABLE IF EXISTS items");
			onCreate(db);
		}
	}
}
