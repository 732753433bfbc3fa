/*
 * Turns list scroll events into page requests for the subclass's requestItems, asking for each
 * higher page once as the end of the visible range reaches it; Refresh restarts from page 0 with
 * append true.
 */
package com.pelvatix.mediamanager;

import android.widget.AbsListView;

public abstract class ScrollMonitor implements AbsListView.OnScrollListener {

	public int pageSize;
	public int lastPage = -1;
	public Boolean isLastForced = false;

	public ScrollMonitor(int pageSize) {
		this.pageSize = pageSize;
	}

	public abstract void requestItems(int page, int pageSize, Boolean append);

	public void Refresh() {
		lastPage = 0;
		isLastForced = true;
		requestItems(lastPage, pageSize, true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// For example, pageSize 20 with items 15 to 24 visible gives (15 + 10) / 20 = 1.
		int page = (firstVisibleItem + visibleItemCount) / pageSize;
		if (page > lastPage) {
			lastPage = page;			
			isLastForced = false;
			requestItems(page, pageSize, false);
		}
	}	

	@Override    
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
}
