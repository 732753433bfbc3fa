/*
 * Keeps the audio play queue, plus a copy of it in the order items were added, and a cursor index
 * into the queue. setQueue and enqueue fill both lists and then call shuffleNow, which either
 * shuffles the queue or restores it from the copy, depending on the shuffle flag. moveNext and
 * movePrev step the cursor and wrap around at either end. The album and item lists are also held
 * here, and storage details coming from queue records are written onto the matching entries in
 * items.
 */
package com.pelvatix.mediamanager;

import com.pelvatix.mediamanager.data.AudioAlbum;
import com.pelvatix.mediamanager.data.AudioItem;
import com.pelvatix.mediamanager.queue.QueueItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class AudioState {
	public static final int MODE_REPEAT_OFF = 0;
	public static final int MODE_REPEAT_ONE = 1;
	public static final int MODE_REPEAT_ALL = 2;

	public boolean shuffle = false;
	public int repeat = MODE_REPEAT_OFF;
	public final ArrayList<AudioAlbum> albums = new ArrayList<AudioAlbum>();
	public final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	public final ArrayList<AudioItem> queue = new ArrayList<AudioItem>();

	/**
	 * Kept in insertion order beside queue, so that shuffleNow can restore the unshuffled order.
	 * Every add to or remove from queue must also touch this list.
	 */
	private final ArrayList<AudioItem> queueOrgSeq = new ArrayList<AudioItem>(); // for
																					// un-shuffle
	private int index = 0;

	private final Comparator<AudioItem> shuffler = new Comparator<AudioItem>() {
		Random r = new Random(System.currentTimeMillis());

		@Override
		public int compare(AudioItem object1, AudioItem object2) {
			return Math.round(r.nextFloat() * 100 - 50);
		}
	};

	public boolean endOfQueue() {
		// True when the queue is empty or the cursor is on the last entry. For example, with size
		// 3 and index 2 it returns true.
		return queue.size() == 0 || index + 1 == queue.size();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int anIndex) {
		index = anIndex;
	}

	/**
	 * Wraps around to the start. With size 3 and index 2, index becomes 3, which equals the size,
	 * so it resets to 0 and the first item is returned. An empty queue returns null and leaves the
	 * cursor alone.
	 */
	public AudioItem moveNext() {
		if (queue.size()==0) return null;
		index++;
		if (index == queue.size()) {
			index = 0;
		}
		return queue.get(index);
	}

	/**
	 * Mirrors moveNext, so stepping back from index 0 lands on the last entry.
	 */
	public AudioItem movePrev() {
		if (queue.size()==0) return null;
		index--;
		if (index == -1) {
			index = queue.size() - 1;
		}
		return queue.get(index);
	}

	public AudioItem currentItem() {
		// Returns null instead of throwing when the queue is empty or the cursor is out of range.
		return queue.size() > index && index >= 0 ? queue.get(index) : null;
	}

	/**
	 * With shuffle on, the current item is moved to the front and the cursor is set to 0, so
	 * playback stays on that item. With shuffle off, the original order is restored and the cursor
	 * is found again by equality. If there was no current item, the cursor is left unchanged.
	 */
	public void shuffleNow() {
		AudioItem ci = currentItem();
		if (shuffle) {
			Collections.shuffle(queue);
			if (ci != null) {
				queue.remove(ci);
				queue.add(0, ci);
			}
			index = 0;
		} else {
			queue.clear();
			queue.addAll(queueOrgSeq);
			if (ci != null) {
				index = queue.indexOf(ci);
			} 
		}
	}

	public void setQueue(AudioItem item) {
		queue.clear();
		queueOrgSeq.clear();
		queue.add(item);
		queueOrgSeq.add(item);
		index = 0;
	}

	public void setQueue(ArrayList<AudioItem> items, int position) {
		// The chosen id is read before the lists change. After shuffleNow it is used to find the
		// chosen item's new position in either mode.
		String id = items.get(position).id;
		queue.clear();
		queueOrgSeq.clear();
		queue.addAll(items);
		queueOrgSeq.addAll(items);
		shuffleNow();
		// This overrides the cursor that shuffleNow set.
		index = findId(queue, id);
		Logger.log("Playing %s", queue.get(index).title);
	}

	/**
	 * Updates every entry in items with this id, not only the first.
	 */
	public void setQueueInfo(String itemId, long storage, String loc) {
		for (AudioItem item : items) {
			if (item.id.equals(itemId)) {
				item.storage = storage;
				item.loc = loc;
			}
		}
	}

	public void syncQueueInfo(ArrayList<QueueItem> qItems){
		for (QueueItem qItem : qItems) {
			for (AudioItem item : items) {
				if (qItem.itemId.equals(item.id)) {
					item.storage = qItem.storage;
					item.loc = qItem.loc;
				}
			}
		}
	}

	/**
	 * Returns 0 when no item has the id.
	 */
	public long getSize(String itemId) {
		for (AudioItem item : items) {
			if (item.id.equals(itemId)) {
				return item.size;
			}
		}
		return 0;
	}

	/**
	 * Ids already in the queue are ignored. Each accepted add reruns shuffleNow, so with shuffle
	 * on the whole queue is shuffled again, with the current item placed first.
	 */
	public void enqueue(AudioItem item) {
		for (AudioItem temp : queue) {
			if (item.id.equals(temp.id)) {
				return;
			}
		}
		queue.add(item);
		queueOrgSeq.add(item);
		shuffleNow();
	}

	public void dequeue(int index) {
		int itemIndex = index ; 
		// Removing an entry before the cursor moves the cursor down by one so it keeps pointing at
		// the same item. For example, cursor 3 and remove 1 gives cursor 2. Removing the current
		// entry leaves the cursor pointing at the item that followed it.
		if (this.index > itemIndex) {
			this.index--;
		}
		AudioItem rem = queue.get(index);
		queueOrgSeq.remove(rem);
		queue.remove(index);
		// Pulls the cursor back if it now runs past the end. For example, size 3, cursor 2, remove
		// 2 leaves size 2, so the cursor becomes 1. If the last item is removed, the cursor stays
		// at 0 and currentItem returns null.
		if (this.index > 0 && this.index >= queue.size()) {
			this.index = queue.size() - 1;
		}
	}

	/**
	 * Linear search that returns -1 when no entry has the id.
	 */
	private int findId(ArrayList<AudioItem> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
