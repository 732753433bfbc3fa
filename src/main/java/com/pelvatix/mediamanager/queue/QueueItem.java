package com.pelvatix.mediamanager.queue;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Queue entry passed between components as a broadcast extra.
 */
public class QueueItem implements Parcelable {
	private static final String TAG = "QueueItem";
	
	/**
     * Creates QueueItem instances from a Parcel.
     */
    public static final Parcelable.Creator<QueueItem> CREATOR =
            new Parcelable.Creator<QueueItem>() {
                @Override
                public QueueItem createFromParcel(Parcel source) {
                    return new QueueItem(source);
                }

                @Override
                public QueueItem[] newArray(int size) {
                    return new QueueItem[size];
                }
            };
	
	public QueueItem() {}
    
    /**
     * Constructor for parcel object.
     */
    private QueueItem(Parcel in) {
    	Log.v(TAG, "QueueItem(Parcel in)...");
        // Fields must be read in exactly the order writeToParcel writes them. A single swap shifts
        // every later field.
        itemId = in.readString();
        albumId = in.readString();
        action = in.readLong();
        status = in.readLong();
        progress = in.readLong();
        retry = in.readLong();
        itemTitle = in.readString();
        albumTitle = in.readString();
        itemType = in.readLong();
        url = in.readString();
        loc = in.readString();
        storage = in.readLong();
        itemArtist = in.readString();
        size = in.readLong();
        duration = in.readLong();
        timestamp = in.readLong();
    }
    
    /**
     * Parcel interface.
     * @return 0, the item holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    
    /**
     * Parcel interface. Method for broadcast receiver extra object pass.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Must stay in step with the Parcel constructor, field for field.
    	dest.writeString(itemId);
		dest.writeString(albumId);
		dest.writeLong(action);
		dest.writeLong(status);
		dest.writeLong(progress);
		dest.writeLong(retry);
		dest.writeString(itemTitle);
		dest.writeString(albumTitle);
		dest.writeLong(itemType);
		dest.writeString(url);
		dest.writeString(loc);
		dest.writeLong(storage);
		dest.writeString(itemArtist);
		dest.writeLong(size);
		dest.writeLong(duration);
		dest.writeLong(timestamp);
    }

	public String itemId;

	public String albumId;
	
	public long action;
	
	/**
	 * Status of the queue item.
	 */
	public long status;
	
	/**
	 * Percentage of the queue item downloaded.
	 */
	public long progress;
	
	/**
	 * Retry count.
	 */
	public long retry;
	
	/**
	 * Contains the title name displayed on the download queue UI.
	 */
	public String itemTitle;
	
	public String albumTitle;
	
	/**
	 * Type of item.
	 */
	public long itemType;
	
	public String url;
	
	/**
	 * Local location of the item.
	 */
	public String loc;
	
	/**
	 * Storage type/id of the item.
	 */
	public long storage;
	
	/**
	 * Contains the artist name displayed on the download queue UI.
	 */
	public String itemArtist;
	
	/**
	 * These two fields are not written to the parcel, so copies received through a broadcast have
	 * them null.
	 */
	public String serviceSatusCode;
	public String serviceStatusMessage;
	
	/**
	 * Contains the size of the file in bytes.
	 */
	public long size;
	
	public long duration;
	
	public long timestamp;
}
