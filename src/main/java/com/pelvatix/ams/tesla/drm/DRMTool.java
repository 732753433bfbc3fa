/*
 * Lazily creates one shared holder for three broadcast receivers, each paired with an IntentFilter
 * for a fixed action. The pairs are "SMBOOKMARK" with SMBookmarkReceiver, "mmi.Player" with
 * MSCPlayReceiver and "SMVIDEOINFO" with VOReceiver. Callers get the instance from getDRMTool and
 * register each receiver with its matching filter. Because the getters return the same objects
 * every time, those objects are the ones to pass when unregistering.
 */
package com.pelvatix.ams.tesla.drm;

import android.content.IntentFilter;

import com.pelvatix.ams.tesla.drm.sm.MSCPlayReceiver;
import com.pelvatix.ams.tesla.drm.sm.SMBookmarkReceiver;
import com.pelvatix.ams.tesla.drm.sm.VOReceiver;

public class DRMTool  {
	
	private static DRMTool drmTool = null;
	
	private SMBookmarkReceiver bookmarkReceiver = null;
	private IntentFilter bookmarkFilter = null;
	
	private MSCPlayReceiver mscPlayReceiver = null;
	private IntentFilter mscPlayFilter = null;
	
	private VOReceiver hlsPlayReceiver = null;
	private IntentFilter hlsPlayFilter = null;
	
	
	private static final String bookmarkFilterAction = "SMBOOKMARK";
	private static final String mscPlayerFilterAction= "mmi.Player";
	private static final String hlsPlayerFilterAction = "SMVIDEOINFO";
	
	/**
	 * All receivers and filters are built once, here. The constructor is private, so getDRMTool is
	 * the only way to reach them.
	 */
	private DRMTool(){
		bookmarkReceiver = new SMBookmarkReceiver();
		bookmarkFilter = new IntentFilter(bookmarkFilterAction);
		
		mscPlayReceiver = new MSCPlayReceiver();
		mscPlayFilter = new IntentFilter(mscPlayerFilterAction);
		
		hlsPlayReceiver = new VOReceiver();
		hlsPlayFilter = new IntentFilter(hlsPlayerFilterAction);
	}
	
	public SMBookmarkReceiver getBookMarkReceiver(){
		return bookmarkReceiver;
	}
	
	
	public IntentFilter getBookMarkIntentFilter(){
		return bookmarkFilter;
		
	}
	
	
	public MSCPlayReceiver getMSCPlayReceiver(){
		
		return mscPlayReceiver;
		
	}
	
	
	public IntentFilter getMSCPlayIntentFilter(){
		return mscPlayFilter;
		
	}
	
	
	public VOReceiver getHLSPlayReceiver(){
		
		return hlsPlayReceiver;
		
	}
	
	
	public IntentFilter getHLSPlayIntentFilter(){
		return hlsPlayFilter;
		
	}
	
	public static DRMTool getDRMTool(){
		
		if(drmTool == null){
			drmTool = new DRMTool();
		}
		return drmTool;
	}
	
}
