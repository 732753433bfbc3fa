/*
 * Persists media transfer queue entries in a local SQLite database that holds two tables with
 * identical columns, one for uploads and one for downloads. Every public data method takes an
 * action code: 0 selects the upload table and any other value selects the download table. open()
 * must run first, since it creates the helper and stores the writable database that all inserts,
 * updates, queries and deletes use, and close() releases it. Rows are matched by the
 * caller-supplied queue_item_id rather than the autoincrement _id. Every insert and update except
 * a progress update stamps the row with the current time in milliseconds.
 */
package com.pelvatix.mediamanager.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * Class for interfacing with the sqlite DB for storing and
 * fetching Media queue items.
 */
public class QueueDBAdapter {
    // Store media meta data in database
    private static final String DATABASE_NAME = "mediamanager_db";
    /**
     * Both table names feed the create statements below and the drop statements in the helper's
     * upgrade step.
     */
    private static final String DATABASE_TABLE_QUEUE_UPLOAD = "data_queue_upload";
    private static final String DATABASE_TABLE_QUEUE_DOWNLOAD = "data_queue_download";
    /**
     * The open helper compares this with the version stored in the database file, and raising it
     * makes onUpgrade run, which drops and recreates both tables.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Only queue_item_id, title, url and loc are NOT NULL, so an insert missing any of them is
     * rejected while the other columns may hold null. No uniqueness is declared on queue_item_id,
     * so the id-based updates and deletes touch every row that carries the same id.
     */
    private static final String CREATE_TABLE_QUEUE_UPLOAD =
            "create table " + DATABASE_TABLE_QUEUE_UPLOAD + " ( " +
            "_id integer primary key autoincrement, " +
            "queue_item_id text not null, " +
            "queue_item_title text not null, " +
            "queue_item_artist text, " +
            "queue_item_type integer, " +
            "queue_item_url text not null, " +
            "queue_item_loc text not null, " +
            "queue_item_storage integer, " +
            "queue_item_size integer, " +
            "queue_item_duration integer, " +
            "queue_album_id text, " +
            "queue_album_title text, " +
            "queue_item_status integer," +
            "queue_item_progress integer," +
            "queue_item_retry integer," +
            "queue_item_timestamp integer" +
            ");";
    
    /**
     * Must stay column-for-column identical to the upload table, because every projection and
     * ContentValues set below is shared between the two tables.
     */
    private static final String CREATE_TABLE_QUEUE_DOWNLOAD =
        "create table " + DATABASE_TABLE_QUEUE_DOWNLOAD + " ( " +
        "_id integer primary key autoincrement, " +
        "queue_item_id text not null, " +
        "queue_item_title text not null, " +
        "queue_item_artist text, " +
        "queue_item_type integer, " +
        "queue_item_url text not null, " +
        "queue_item_loc text not null, " +
        "queue_item_storage integer, " +
        "queue_item_size integer, " +
        "queue_item_duration integer, " +
        "queue_album_id text, " +
        "queue_album_title text, " +
        "queue_item_status integer," +
        "queue_item_progress integer," +
        "queue_item_retry integer," +
        "queue_item_timestamp integer" +
        ");";
    
    /**
     * Public column names, which QueueDataManager passes to getColumnIndexOrThrow when it reads
     * the cursors returned by getItems.
     */
    public static final String KEY_QUEUE_ID            = "_id";
    public static final String KEY_QUEUE_ITEM_ID       = "queue_item_id";
    public static final String KEY_QUEUE_ITEM_TITLE    = "queue_item_title";
    public static final String KEY_QUEUE_ITEM_ARTIST   = "queue_item_artist";
    public static final String KEY_QUEUE_ITEM_TYPE     = "queue_item_type";
    public static final String KEY_QUEUE_ITEM_URL      = "queue_item_url";
    public static final String KEY_QUEUE_ITEM_LOC      = "queue_item_loc";
    public static final String KEY_QUEUE_ITEM_STORAGE  = "queue_item_storage";
    public static final String KEY_QUEUE_ITEM_SIZE     = "queue_item_size";
    public static final String KEY_QUEUE_ITEM_DURATION = "queue_item_duration";
    public static final String KEY_QUEUE_ALBUM_ID    = "queue_album_id";
    public static final String KEY_QUEUE_ALBUM_TITLE = "queue_album_title";
    
    /**
     * Status, progress, retry and timestamp are the transfer-state columns that the narrow update
     * methods below change on their own.
     */
    public static final String KEY_QUEUE_ITEM_STATUS   = "queue_item_status";
    public static final String KEY_QUEUE_ITEM_PROGRESS = "queue_item_progress";
    public static final String KEY_QUEUE_ITEM_RETRY    = "queue_item_retry";
    public static final String KEY_QUEUE_ITEM_TIMESTAMP = "queue_item_timestamp";

    /**
     * The context is kept only so that open() can build the open helper.
     */
    private final Context mCtx;
    /**
     * Both the helper and mDb stay null until open() runs, so any data method called earlier fails
     * with a NullPointerException on mDb.
     */
    private QueueDatabaseHelper mQueueDbHelper;
    private SQLiteDatabase mDb;

    public QueueDBAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * On first use this may run the helper's onCreate or onUpgrade. It returns this so that new
     * QueueDBAdapter(ctx).open() can be chained.
     */
    public QueueDBAdapter open() throws SQLException {
        mQueueDbHelper = new QueueDatabaseHelper(mCtx);
        mDb = mQueueDbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Closing the helper closes the database obtained in open(). mDb still holds that reference,
     * so data methods must not be called again until open() is called once more.
     */
    public void close() {
        mQueueDbHelper.close();
    }
    
    /**
     * Wall-clock time in milliseconds since the epoch, written to queue_item_timestamp on insert
     * and on most updates.
     */
    private static long getTimeStamp() {
    	Calendar cal = Calendar.getInstance();
    	return cal.getTimeInMillis();
    }
    
    // Insert item in the queue/DB
    public long insertItem(String itemId, String itemTitle, long itemType, String itemArtist,
                                String url, String loc, long storage, long size, long duration,
                                String albumId, String albumTitle, long action, long status,
                                long progress, long retry)
    {
        // The autoincrement _id is left out so that SQLite assigns it.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_QUEUE_ITEM_ID, itemId);
        initialValues.put(KEY_QUEUE_ITEM_TITLE, itemTitle);
        initialValues.put(KEY_QUEUE_ITEM_TYPE, itemType);
        initialValues.put(KEY_QUEUE_ITEM_ARTIST, itemArtist);
        initialValues.put(KEY_QUEUE_ITEM_URL, url);
        initialValues.put(KEY_QUEUE_ITEM_LOC, loc);
        initialValues.put(KEY_QUEUE_ITEM_STORAGE, storage);
        initialValues.put(KEY_QUEUE_ITEM_SIZE, size);
        initialValues.put(KEY_QUEUE_ITEM_DURATION, duration);
        initialValues.put(KEY_QUEUE_ALBUM_ID, albumId);
        initialValues.put(KEY_QUEUE_ALBUM_TITLE, albumTitle);
        initialValues.put(KEY_QUEUE_ITEM_STATUS, status);
        initialValues.put(KEY_QUEUE_ITEM_PROGRESS, progress);
        initialValues.put(KEY_QUEUE_ITEM_RETRY, retry);
        // The timestamp is always taken from the clock at insert time, and callers cannot supply
        // one.
        initialValues.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        // An action of 0 writes to the upload table, and any other value such as 1 or -1 writes to
        // the download table. insert returns the new row's _id, or -1 if SQLite rejects the row,
        // for example when a NOT NULL text column is null.
        if (action == 0)
        	return mDb.insert(DATABASE_TABLE_QUEUE_UPLOAD, null, initialValues);
        else
        	return mDb.insert(DATABASE_TABLE_QUEUE_DOWNLOAD, null, initialValues);
    }
    
    // Update an item in the queue/DB
    public boolean updateItem(String itemId, String itemTitle, long itemType, String itemArtist,
                                String url, String loc, long storage, long size, long duration,
                                String albumId, String albumTitle, long action, long status,
                                long progress, long retry)
    {
        // queue_item_id is left out of the values because it is the match key. Every other column,
        // timestamp included, is overwritten, so callers must pass the item's full current state.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_TITLE, itemTitle);
        args.put(KEY_QUEUE_ITEM_TYPE, itemType);
        args.put(KEY_QUEUE_ITEM_ARTIST, itemArtist);
        args.put(KEY_QUEUE_ITEM_URL, url);
        args.put(KEY_QUEUE_ITEM_LOC, loc);
        args.put(KEY_QUEUE_ITEM_STORAGE, storage);
        args.put(KEY_QUEUE_ITEM_SIZE, size);
        args.put(KEY_QUEUE_ITEM_DURATION, duration);
        args.put(KEY_QUEUE_ALBUM_ID, albumId);
        args.put(KEY_QUEUE_ALBUM_TITLE, albumTitle);
        args.put(KEY_QUEUE_ITEM_STATUS, status);
        args.put(KEY_QUEUE_ITEM_PROGRESS, progress);
        args.put(KEY_QUEUE_ITEM_RETRY, retry);
        args.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        // Returns true when at least one row had this queue_item_id. If none matched, nothing is
        // inserted and the result is false.
        if (action == 0)
            return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
            return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }
    
    // Update the item status in the queue/DB
    public boolean updateItemStatus(long action, String itemId, long status)
    {
        // Only the status and the timestamp change here; progress and retry keep their stored
        // values.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_STATUS, status);
        args.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        // This uses the same table choice and row match as updateItem, and false means no row had
        // this itemId.
        if (action == 0)
        	return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
        	return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }
    
    public boolean updateItemStorage(long action, String itemId, long storage)
    {
        // Only the storage column and the timestamp change, with the table chosen by action as in
        // updateItem.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_STORAGE, storage);
        args.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        if (action == 0)
            return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
            return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }
    
    public boolean updateItemSize(long action, String itemId, long size)
    {
        // Only the size column and the timestamp change, with the table chosen by action as in
        // updateItem.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_SIZE, size);
        args.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        if (action == 0)
            return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
            return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }
    
    // Update the status and retry count of an item in the queue/DB
    public boolean updateItemStatus(long action, String itemId, long status, long retry)
    {
        // Status and retry go into one UPDATE statement, so both change in the same write together
        // with the timestamp.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_STATUS, status);
        args.put(KEY_QUEUE_ITEM_RETRY, retry);
        args.put(KEY_QUEUE_ITEM_TIMESTAMP, getTimeStamp());

        if (action == 0)
        	return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
        	return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }
    
    // Update the transfer progress of an item in the queue/DB
    public boolean updateItemProgress(long action, String itemId, long progress)
    {
        // Unlike the other updates, this one leaves the timestamp alone, so repeated progress
        // writes keep the time of the last status or field change.
        ContentValues args = new ContentValues();
        args.put(KEY_QUEUE_ITEM_PROGRESS, progress);

        if (action == 0)
        	return mDb.update(DATABASE_TABLE_QUEUE_UPLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
        else
        	return mDb.update(DATABASE_TABLE_QUEUE_DOWNLOAD, args, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) > 0;
    }

    // Return the queue item matching the unique id 'itemId'
    public Cursor getItem(long action, String itemId)
    {
        // The caller owns the returned cursor and must close it. It is null only if the query
        // threw, in which case the error is just printed.
        Cursor cur = null;
        try {
            if (action == 0) { // Upload request
            	// The projection lists all sixteen columns, including the _id column that
            	// Android's CursorAdapter requires.
            	cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE,
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION,
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            } else {
            	cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE, 
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION, 
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        // A cursor with no rows, rather than null, means that no item has this itemId.
        return cur;
    }
    
    /* Retrieves all items & returns as a Cursor */
    public Cursor getItems(long action)
    {
        // Returns every row of the chosen table, in whatever order SQLite yields them because no
        // orderBy is given. The result is null only if the query threw.
        Cursor cur = null;
        try {
            if (action == 0) { // Upload request
            	cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE,
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION,
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                    null, null, null, null, null);
            } else {
            	cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE, 
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION, 
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                    null, null, null, null, null);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return cur;
    }
    
    /* Retrieves the items matching 'condition' & returns them as a Cursor */
    public Cursor getItems(long action, String condition)
    {
        // condition is a raw SQL WHERE clause with no bound arguments, so any literal in it must
        // already be quoted and escaped, as QueueDataManager does with sqlEscapeString. A null
        // condition selects all rows.
        Cursor cur = null;
        try {
            if (action == 0) { // Upload request
            	cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE,
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION,
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                    condition, null, null, null, null, null);
            } else {
            	cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, 
                                new String[] {KEY_QUEUE_ID, KEY_QUEUE_ITEM_ID, KEY_QUEUE_ITEM_TITLE, 
                                		KEY_QUEUE_ITEM_TYPE, KEY_QUEUE_ITEM_ARTIST, KEY_QUEUE_ITEM_URL, 
                                		KEY_QUEUE_ITEM_LOC, KEY_QUEUE_ITEM_STORAGE, KEY_QUEUE_ITEM_SIZE, KEY_QUEUE_ITEM_DURATION, 
                                		KEY_QUEUE_ALBUM_ID, KEY_QUEUE_ALBUM_TITLE, KEY_QUEUE_ITEM_STATUS, 
                                		KEY_QUEUE_ITEM_PROGRESS, KEY_QUEUE_ITEM_RETRY, KEY_QUEUE_ITEM_TIMESTAMP},
                                    condition, null, null, null, null, null);
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return cur;
    }
    
    // Return the item status by 'itemId'
    public String getItemStatus(long action, String itemId)
    {
        // Returns the status as text, for example "2" for a stored integer 2. If the item is
        // missing or the query fails, it returns this initial value unchanged.
        String rStatus = "";
        try {
            // The first query argument, true, makes the query DISTINCT, so duplicate rows with the
            // same status collapse into one.
            Cursor cur = null;
            if (action == 0) // Upload request
                cur = mDb.query(true, DATABASE_TABLE_QUEUE_UPLOAD, new String[] { KEY_QUEUE_ITEM_STATUS }, 
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            else
                cur = mDb.query(true, DATABASE_TABLE_QUEUE_DOWNLOAD, new String[] { KEY_QUEUE_ITEM_STATUS }, 
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            if (cur != null) {
            	// Only the first row is read, so if two rows with this itemId hold different
            	// statuses, the one returned depends on SQLite's row order.
            	if (cur.moveToFirst()) {
                    int colid = cur.getColumnIndex(KEY_QUEUE_ITEM_STATUS);
                    rStatus = cur.getString(colid);
            	}
                // The cursor is closed here, so callers receive only the string and have nothing
                // to release.
                cur.close();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        return rStatus;
    }
    
    // Return the item count in queue/DB
    public int getItemCount(long action)
    {
        // A return of -1 means the count could not be taken, which is distinct from 0 for an empty
        // table.
        int rowCount = -1;
        try {
            // Only queue_item_id is projected because only the number of rows is used.
            Cursor cur = null;
            if (action == 0) // Upload request
                cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                null, null, null, null, null, null);
            else
                cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                null, null, null, null, null, null);
            if (cur != null) {
            	// getCount makes the cursor run through the whole query, so its cost grows with
            	// the table size.
            	rowCount = cur.getCount();
                cur.close();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return rowCount;
    }
    
    // Return the item count with condition in queue/DB
    public int getItemCount(long action, String condition)
    {
        // Like getItemCount(action), but restricted by the raw WHERE clause; for example
        // "queue_item_status='1'" counts only rows whose status is 1.
        int rowCount = -1;
        try {
            Cursor cur = null;
            if (action == 0) // Upload request
                cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                condition, null, null, null, null, null);
            else
                cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                condition, null, null, null, null, null);
            if (cur != null) {
            	rowCount = cur.getCount();
                cur.close();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return rowCount;
    }
    
    
    // Verify the item existence in queue/DB
    public boolean itemExists(long action, String itemId)
    {
        // Returns false both when no row matches and when the query throws.
        boolean exists = false;
        try {
            Cursor cur = null;
            if (action == 0) // Upload request
                cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            else
                cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                KEY_QUEUE_ITEM_ID + "=?",
                                    new String[] { String.valueOf(itemId) }, null, null, null, null);
            if (cur != null) {
            	if (cur.getCount() > 0)
            		exists = true;
            	else
            		exists = false;
                cur.close();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        return exists;
    }
    
    // Verify the existence of items matching 'condition' in queue/DB
    public boolean itemsExists(long action, String condition)
    {
        // This is the same existence test as itemExists, but over a raw WHERE clause.
        // QueueDataManager.itemsToProcess calls it with an OR of several statuses.
        boolean exists = false;
        try {
            Cursor cur = null;
            if (action == 0) // Upload request
                cur = mDb.query(DATABASE_TABLE_QUEUE_UPLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                condition, null, null, null, null, null);
            else
                cur = mDb.query(DATABASE_TABLE_QUEUE_DOWNLOAD, new String[] { KEY_QUEUE_ITEM_ID }, 
                                condition, null, null, null, null, null);
            if (cur != null) {
            	if (cur.getCount() > 0)
            		exists = true;
            	else
            		exists = false;
                cur.close();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        return exists;
    }
    
    // Delete the items in queue/DB
    public void delete(long action)
    {
        // Removes every row of the chosen table in one statement and reports nothing back.
        // AUTOINCREMENT keeps its counter in sqlite_sequence, so new _id values continue above the
        // old maximum.
        if (action == 0) // Upload request
            mDb.execSQL("delete from " + DATABASE_TABLE_QUEUE_UPLOAD);
        else
            mDb.execSQL("delete from " + DATABASE_TABLE_QUEUE_DOWNLOAD);
    }
    
    // Delete the items in queue/DB with the 'condition'
    public boolean deleteItems(long action, String condition) {
    	// Returns false whenever no row was deleted, which also happens on an already empty table.
    	// The condition is passed as a raw WHERE clause with no arguments.
    	boolean result = true;
        if (action == 0) { // Upload request
        	if (mDb.delete(DATABASE_TABLE_QUEUE_UPLOAD, condition, null) <= 0)
        		result = false;
        } else {
        	if (mDb.delete(DATABASE_TABLE_QUEUE_DOWNLOAD, condition, null) <= 0)
        		result = false;
        }
        return result;
    }
    
    // Delete the item with 'itemId' from the DB
    public boolean deleteItem(long action, String itemId)
    {
    	// Deletes every row with this itemId and returns true if at least one row was removed.
    	boolean result = true;
        if (action == 0) { // Upload request
            if (mDb.delete(DATABASE_TABLE_QUEUE_UPLOAD, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) <= 0)
		    	result = false;
        } else {
            if (mDb.delete(DATABASE_TABLE_QUEUE_DOWNLOAD, KEY_QUEUE_ITEM_ID + "=?", new String[] { String.valueOf(itemId) }) <= 0)
		    	result = false;
        }
        return result;
    }
    
    /**
     * The helper is static, so it holds no reference to the adapter. Android calls onCreate when
     * the database file is new and onUpgrade when the stored version is below DATABASE_VERSION.
     */
    private static class QueueDatabaseHelper extends SQLiteOpenHelper {

        QueueDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // An exception from either create statement is printed and not rethrown, so open()
            // still returns.
            try {
                db.execSQL(CREATE_TABLE_QUEUE_UPLOAD);
                db.execSQL(CREATE_TABLE_QUEUE_DOWNLOAD);
            } catch (Exception ex) {
            	  ex.printStackTrace();
            }
        }

        /**
         * Any version change drops both tables and recreates them empty, so every queued upload
         * and download row is lost. oldVersion and newVersion are not consulted.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_QUEUE_UPLOAD);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_QUEUE_DOWNLOAD);
            // Reusing onCreate keeps the schema defined in one place.
            onCreate(db);
        }
    }
}
