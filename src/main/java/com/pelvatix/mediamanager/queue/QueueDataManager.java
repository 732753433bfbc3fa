/*
 * Turns the adapter's cursor queries into lists of QueueItem objects and builds the status WHERE
 * clauses that the upper layers filter by. The constructor opens the database at once, so a new
 * manager is usable immediately, and close() ends its use. Status values are matched as quoted
 * text, for example queue_item_status='3', which SQLite compares with the integer column after
 * type conversion. The list, count and close methods are synchronized on the manager, while the
 * insert, update and delete pass-throughs are not.
 */
package com.pelvatix.mediamanager.queue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelvatix.mediamanager.Logger;

import java.util.ArrayList;

// Interface class for handling between the DB adapter layer and the upper layers
// So, applicable only for the direct DB operations
public class QueueDataManager {
	/**
	 * The adapter is created and opened in the constructor and is shared by every method.
	 */
	private QueueDBAdapter queueAdapter = null;

	public QueueDataManager(Context ctx) {
		queueAdapter = new QueueDBAdapter(ctx);
		queueAdapter.open();
	}
	
	public synchronized void close() {
		queueAdapter.close();
	}
	  
	public synchronized ArrayList<QueueItem> getItems(long action) {
		return getItems(action, "");
	}
	  
	/**
	 * Each helper in this group filters on one status code; for example, getItemsError selects
	 * rows whose status is 3 and getItemsDelete selects rows whose status is 4.
	 */
	public synchronized ArrayList<QueueItem> getItemsInit(long action) {
		return getItems(action, "queue_item_status='0'");
	}
	  
	public synchronized ArrayList<QueueItem> getItemsInProcess(long action) {
		return getItems(action, "queue_item_status='1'");
	}
	  
	public synchronized ArrayList<QueueItem> getItemsComplete(long action) {
		return getItems(action, "queue_item_status='2'");
	}
	  
	public synchronized ArrayList<QueueItem> getItemsDelete(long action) {
		return getItems(action, "queue_item_status='4'");
	}
	  
	public synchronized ArrayList<QueueItem> getItemsError(long action) {
		return getItems(action, "queue_item_status='3'");
	}
	  
	public synchronized ArrayList<QueueItem> getItemsForAlbumId(long action, String albumId) {
		// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so an id
		// such as a'b becomes 'a''b' in the clause.
		return getItems(action, "queue_album_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(albumId)));
	}
	
	public synchronized int getItemCount(long action) {
		return queueAdapter.getItemCount(action);
	}
	
	public synchronized int getItemCount(long action, long status) {
		return queueAdapter.getItemCount(action, "queue_item_status='" + status + "'");
	}
	
	public synchronized Cursor getItemsCursor(long action) {
		return queueAdapter.getItems(action, "");
	}
	
	/**
	 * action is not a stored column, so each item takes it from the argument. A null cursor yields
	 * an empty list rather than null.
	 */
	public synchronized ArrayList<QueueItem> getItems(long action, String condition) {
		ArrayList<QueueItem> itemList = new ArrayList<QueueItem>();
		Cursor cur = queueAdapter.getItems(action, condition);
		if (cur != null) {
			int aCount = cur.getCount();
			// The loop runs getCount times after moveToFirst, so an empty result adds nothing and
			// never reads a column.
			cur.moveToFirst();
			for(int index = 0; index < aCount; index++) {
				QueueItem item = new QueueItem();
				item.action = action;
				
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent
				// from the adapter's projection.
				item.itemId = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_ID));
				item.itemTitle = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_TITLE));
				item.itemArtist = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_ARTIST));
				item.itemType = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_TYPE));
				item.url = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_URL));
				item.loc = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_LOC));
				item.storage = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_STORAGE));
				item.size = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_SIZE));
				item.duration = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_DURATION));
				item.albumId = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ALBUM_ID));
				item.albumTitle = cur.getString(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ALBUM_TITLE));
				item.status = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_STATUS));
				item.progress = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_PROGRESS));
				item.retry = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_RETRY));
				item.timestamp = cur.getLong(cur.getColumnIndexOrThrow(QueueDBAdapter.KEY_QUEUE_ITEM_TIMESTAMP));
				
				itemList.add(item);
				cur.moveToNext();
			}
			// The cursor is closed once every row is copied, so the returned list does not depend
			// on the database.
			cur.close();
			return itemList;
		}
		return itemList;
	}
	
	/**
	 * The row id returned by the adapter is not passed on to the caller.
	 */
	public void putItem(QueueItem item) {
		queueAdapter.insertItem(item.itemId, item.itemTitle, item.itemType, item.itemArtist,
										item.url, item.loc, item.storage, item.size, item.duration, 
										item.albumId, item.albumTitle, item.action, item.status,
										item.progress, item.retry);
	}
	
	/**
	 * Matches on item.itemId within the table chosen by item.action and overwrites every other
	 * column with the item's fields.
	 */
	public boolean updateItem(QueueItem item) {
		boolean status = queueAdapter.updateItem(item.itemId, item.itemTitle, item.itemType, item.itemArtist,
											item.url, item.loc, item.storage, item.size, item.duration, 
											item.albumId, item.albumTitle, item.action, item.status,
											item.progress, item.retry);
		return status;
	}
	
	public boolean deleteItem(QueueItem item) {
		return queueAdapter.deleteItem(item.action, item.itemId);
	}
	
	public void deleteItems(long action) {
		queueAdapter.deleteItems(action, "");
	}
	
	/**
	 * With statuses 2 and 3, the clause becomes queue_item_status='2' OR queue_item_status='3', so
	 * rows in either state are removed.
	 */
	public void deleteItems(long action, long... statuses) {
		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < statuses.length; i++) {
			sb.append("queue_item_status='" + statuses[i] + "'");
			if (i < statuses.length - 1)
				sb.append(" OR ");
		}
		Logger.d("Running Delete Queue:" + sb.toString());
        queueAdapter.deleteItems(action, sb.toString());
	}
	  
	public void updateItemProgress(long action, String itemId, long progress) {
		queueAdapter.updateItemProgress(action, itemId, progress);
	}
	  
	public void updateItemStatus(long action, String itemId, long status, long retry) {
		queueAdapter.updateItemStatus(action, itemId, status, retry);
	}
	
	public void updateItemStatus(long action, String itemId, long status) {
		queueAdapter.updateItemStatus(action, itemId, status);
	}
	
	public void updateItemStorage(long action, String itemId, long storage) {
		queueAdapter.updateItemStorage(action, itemId, storage);
	}
	
	public void updateItemSize(long action, String itemId, long size) {
		queueAdapter.updateItemSize(action, itemId, size);
	}
	  
	public boolean itemExists(long action, String itemId) {
		return queueAdapter.itemExists(action, itemId);
	}
	  
	/**
	 * Returns true if any row in the chosen table has status 0, 5 or 1.
	 */
	public boolean itemsToProcess(long action) {
		return queueAdapter.itemsExists(action, "queue_item_status='0' OR queue_item_status='5' OR queue_item_status='1'");
	}
}
