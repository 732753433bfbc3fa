/*
 * Wraps a vomeplayer engine for an Android SurfaceView and turns its callbacks into events for the
 * app. play builds the engine, registers this object for every engine callback and starts
 * asynchronous preparation, and onPrepared then starts playback. Info, error, buffering, seek and
 * completion callbacks become IVomeEvt objects handed to one OnEventListener. Size and
 * aspect-ratio callbacks resize the SurfaceView's RelativeLayout parameters to fit either the
 * full-screen size or the set_rect rectangle. Video size, forced aspect ratio, layout bounds and
 * the thumbnail map are state shared between those callbacks and the public methods.
 */
package com.telvinex.vome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Acts as the engine's listener for all seven callback types, so one instance serves one engine at
 * a time through mMediaPlayer01.
 */
public class voBasePlayer implements vomeplayer.OnPreparedListener,
                                     vomeplayer.OnVideoSizeChangedListener,
                                     vomeplayer.OnInfoListener,
                                     vomeplayer.OnBufferingUpdateListener,
                                     vomeplayer.OnCompletionListener,
                                     vomeplayer.OnErrorListener,
                                     vomeplayer.OnSeekCompleteListener 
		                             {  
    
	private static final String TAG = "Javavomeplayer";
    private vomeplayer mMediaPlayer01 = null;
    private SurfaceHolder mSurfaceHolder01;
    private SurfaceView  mSurfaceView01;
    
    // Media information ID.
    private int MEDIA_INFO_VIDEO_ADJUST_ASPECTRATIO = 3003;
    /**
     * Current decoded video size; zero until onPrepared or onVideoSizeChanged reports it, and
     * zeroed again by stop.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Full-screen layout bounds from setFullScreenSize; stop zeroes them, so they must be set
     * again before the next playback is laid out.
     */
    private int mFullScreenWidth = 0;
    private int mFullScreenHeight = 0;
    /**
     * Forced aspect ratio unpacked in onInfo; both zero means layout follows the video's own width
     * and height.
     */
    private int mFinalWidth = 0;
    private int mFinalHeight = 0;
    private int mDrmType = 0;
    /**
     * Counts size changes that differ from the stored size; it is only logged.
     */
    private int mChangedNum = 0; 
    private ByteBuffer mBmpBuffer = null;
    private Bitmap mBitmap = null;
    /**
     * Stays 1 until onVideoSizeChanged first stores a nonzero size, and only later changes redraw
     * the last frame as a bitmap; stop does not reset it.
     */
    private int mFirstTimeVC = 1;
    /**
     * Embedded-mode placement from set_rect; nothing here clears it, and onVideoSizeChanged uses
     * it whenever it is set, even in full screen.
     */
    private Rect mRect = null;
    /**
     * Licence key passed to the engine in play only when non-null.
     */
    private String mKey = null;
	private OnEventListener mEventListener = null;
	private OnPreparedListener mPreparedListener = null; 
	
	/**
	 * Single listener slot; a later call replaces the earlier listener, and null turns event
	 * delivery off.
	 */
	public void setEventListener(OnEventListener listener){
		 mEventListener = listener;
	}
	
	public void setPreparedListener(OnPreparedListener listner)
	{
		 mPreparedListener = listner;
	}
	
    // Thumbnail URLs keyed by start time, in descending order.
    TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>(new Comparator<Integer>(){

		@Override
		public int compare(Integer obj1, Integer obj2) {
			// Reverses the natural order so larger start times iterate first; it never returns 0,
			// so putting an equal start time adds another entry instead of replacing the old one.
			return obj2>obj1?1:-1;
		}});
    

    // Set the full screen size to the video surface.
    public void setFullScreenSize(int width, int height)
	{
		mFullScreenWidth = width;
		mFullScreenHeight = height;
	}    
    
    // Set the DRM type.
    public void setDRMType(int DRMType)
    {
    	mDrmType = DRMType;
    	
    }    
    
    /**
     * Event kinds returned by IVomeEvt.QueryEvt; listeners switch on this to know which event
     * class to cast to.
     */
    public enum VomeMsg 
    {
		EMK_EVENT_UNDEFINED,
		EMK_EVENT_ENGINE_ERROR,
		EMK_EVENT_PLAY_COMPLETE,
		EMK_EVENT_BUFFERING_UPDATE,
		EMK_EVENT_STATUS_UPDATE,
		EMK_EVENT_SET_VIDEOSIZE,
		EMK_EVENT_VIDEO_RENDER,
		EMK_EVENT_SUBTITLE_UPDATE,
		EMK_EVENT_SEEK_COMPLETE,
		EMK_EVENT_DRM_ERROR,
		EMK_EVENT_STARTRENDERING,
		EMK_EVENT_BUFFERINGSTART,
		EMK_EVENT_BUFFERINGEND,
		EMK_EVENT_NETWORKBROKEN,
		EMK_EVENT_PUREAUDIORENDERING,
		EMK_EVENT_BITRATEADAPTATION
	};
	
	/**
	 * Events are delivered as this interface, and each inner class below reports one fixed VomeMsg
	 * value.
	 */
	public interface IVomeEvt 
	{
		public VomeMsg QueryEvt();
	};
	
    public interface  OnEventListener {
    	void onEvent(IVomeEvt evt);
    }
    
    public interface OnPreparedListener
    {
    	void OnPrepared();
    }
	
    public class SubTitleInfoEvt implements IVomeEvt
    {
    	private String subtitle;
    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_SUBTITLE_UPDATE;
		}

    	public String GetSubTitle()
    	{
    		return subtitle;
    	}
    	
    	public  SubTitleInfoEvt(String str)
    	{
    		subtitle = str;
    	}
    };
	
    public class StartRenderingEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_STARTRENDERING;
		}
    };
    
    public class BufferingStartEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_BUFFERINGSTART;
		}
    };
    
    public class BufferingEndEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_BUFFERINGEND;
		}
    };

    public class NetWorkBrokenEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_NETWORKBROKEN;
		}
    };

    public class PureAudioEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_PUREAUDIORENDERING;
		}
     	
     	/**
     	 * 1 when the engine reports pure-audio rendering starting, 0 when it ends, as set in
     	 * onInfo.
     	 */
     	private int mStatus;
       	public int GetStatus()
       	{
       		return mStatus;
       	}
        	
        public  PureAudioEvt(int Status)
        {
        	mStatus = Status;
        }

    };

    public class BitrateAdaptationEvt implements IVomeEvt
    {    	
     	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_BITRATEADAPTATION;
		}
     	
     	private int mbitrate;
       	public int GetNewBitrate()
       	{
       		return mbitrate;
       	}
        	
        public  BitrateAdaptationEvt(int new_bitrate)
        {
        	mbitrate = new_bitrate;
        }

    };
    
    public class PlayCompleteEvt implements IVomeEvt
    {
    	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_PLAY_COMPLETE;
		}
     	
    };
    
    public class BufferingUpdateEvt implements IVomeEvt
    {
    	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_BUFFERING_UPDATE;
		}
      	
    	private int mPercent;
    	public int GetBufferingUpdate()
    	{
    		return mPercent;
    	}
     	
     	public  BufferingUpdateEvt(int Percent)
     	{
     		mPercent = Percent;
     	}
    };
    
    public class ErrorEvt implements IVomeEvt
    {
    	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_ENGINE_ERROR;
		}
      	
    	/**
    	 * Engine error codes passed through unchanged from onError.
    	 */
    	private int mWhat;
    	private int mExtra;
    	
    	public int GetErrorEvtWhat()
    	{
    		return mWhat;
    	}

    	public int GetErrorEvtExtra()
    	{
    		return mExtra;
    	}
     	
     	public  ErrorEvt(int what, int extra)
     	{
     		mWhat = what;
     		mExtra = extra;
     	}
    };
    
    public class DRMErrorEvt implements IVomeEvt
    {
    	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_DRM_ERROR;
		}
      	
    	/**
    	 * Carries the extra value of the DRM error info callback.
    	 */
    	private int mErrorCode;
    	public int GetErrorCode()
    	{
    		return mErrorCode;
    	}
    	
     	public  DRMErrorEvt(int ErrorCode)
     	{
     		mErrorCode = ErrorCode;
     	}
    };  
    
    public class SeekCompleteEvt implements IVomeEvt
    {
    	public VomeMsg QueryEvt() {
			return VomeMsg.EMK_EVENT_SEEK_COMPLETE;
		}
     	
    };
    
/**
 * Each call makes a new engine without releasing one already held, so stop should come first when
 * switching sources; pointor is passed to set_DRM as is.
 */
public void play(SurfaceView surfaceview, String url, int pointor)   
    {   
        mSurfaceView01 = surfaceview;
        mSurfaceHolder01 = mSurfaceView01.getHolder();  
        mMediaPlayer01 = new vomeplayer();   
        mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);   
        mMediaPlayer01.setOnPreparedListener(this);   
        // RGBA_8888 matches the 4-bytes-per-pixel ARGB_8888 bitmap built in onVideoSizeChanged.
        mSurfaceHolder01.setFormat(PixelFormat.RGBA_8888);
        mMediaPlayer01.setOnInfoListener(this); 
        mMediaPlayer01.setOnVideoSizeChangedListener(this);         
        mMediaPlayer01.setOnErrorListener(this);
        mMediaPlayer01.setOnBufferingUpdateListener(this);
        mMediaPlayer01.setOnCompletionListener(this);
        mMediaPlayer01.setOnSeekCompleteListener(this);
        // Listeners and display are attached before prepareAsync so that no preparation callback
        // can arrive without a handler or surface.
        mMediaPlayer01.setDisplay(mSurfaceHolder01); 
        mSurfaceView01.setVisibility(View.VISIBLE);
        Log.v(TAG, "MediaPlayer is created.");
        try   
        {  
            if (mKey != null)
            {
            	mMediaPlayer01.set_license(mKey);            	
            }
        	// Licence and DRM settings must reach the engine before setDataSource and
        	// prepareAsync.
        	mMediaPlayer01.set_DRMType(mDrmType);
        	mMediaPlayer01.set_DRM(pointor);
            mMediaPlayer01.setDataSource(url);
            Log.v(TAG, "SetDataSource");
            mMediaPlayer01.prepareAsync(); 
        }   
        catch (Exception e)   
        {   
        	// Failures are only printed: mMediaPlayer01 stays set, so the other methods still call
        	// into an engine that never prepared.
        	e.printStackTrace();
        }        
    }  
    
    public void pause()   
    {  
    	if (mMediaPlayer01 != null)
    	{
    		mMediaPlayer01.pause();
    	}
    }
    
    /**
     * A null Boolean throws NullPointerException on unboxing before any volume change.
     */
    public void Mute(Boolean isMute)
    {
    	if (mMediaPlayer01 != null)
    	{
    		if (isMute)
    			mMediaPlayer01.setVolume(0.0f, 0.0f);
    		else
    			mMediaPlayer01.setVolume(1.0f, 1.0f);
    	}    	
    }

    /**
     * Resumes after pause by calling start again.
     */
    public void restart()  
    {
    	if (mMediaPlayer01 != null)
    	{
    		mMediaPlayer01.start();
    	}
    }  
    
    /**
     * The engine is stopped, released and closed in that order, then dropped, so every later call
     * becomes a no-op until play runs again.
     */
    public void stop()   
    {  
    	if (mMediaPlayer01 != null)
    	{
    		mMediaPlayer01.stop();
    		mMediaPlayer01.release();
    		mMediaPlayer01.close();
    		mMediaPlayer01 = null;
    	}
		// Sizes and forced ratio are cleared, but mRect, mKey, mDrmType, listeners and the
		// thumbnail map survive into the next play.
		mVideoWidth = 0;
		mVideoHeight = 0;
		mFullScreenWidth = 0;
		mFullScreenHeight = 0;
		mFinalWidth = 0;
		mFinalHeight = 0;    	
		mChangedNum = 0;
        if (mBitmap != null)
        	mBitmap.recycle();
        mBitmap = null;
    }

    /**
     * Returns 0 when no engine exists rather than failing.
     */
    public int getDuration()
    {
    	if (mMediaPlayer01 != null)
    		return mMediaPlayer01.getDuration();
    	else
    		return 0;
    }
    
    public int getCurrentPosition()
    {
    	if (mMediaPlayer01 != null)
    		return mMediaPlayer01.getCurrentPosition();
    	else
    		return 0;
    }
    
    public void seekTo(int msec)
    {
    	if (mMediaPlayer01 != null)
    		mMediaPlayer01.seekTo(msec);
    }
    
    // Set the rectangle of video surface.
    public void set_rect(int x, int y, int width, int height)
    {
    	// A fresh Rect is built from width and height, e.g. (10, 20, 320, 240) gives right 330 and
    	// bottom 260.
    	mRect = new Rect();
    	mRect.left = x;
    	mRect.top = y;
    	mRect.right = x + width;
    	mRect.bottom = y + height; 
    	Log.v(TAG, "Rect width is " + mRect.width() + " height is " + mRect.height());
    }
    
    /**
     * Does nothing until a nonzero video size is known; it expects play to have set mSurfaceView01
     * and that view's parameters to be RelativeLayout.LayoutParams, else it throws.
     */
    public void set_fullscreen(Boolean is_fullscreen)
    {
    	if (mVideoWidth == 0 || mVideoHeight == 0)
    		return;

    	int widthTarget;    // video width
    	int heightTarget;   // video height
    	// A forced ratio from onInfo replaces the video size only as the target shape; the bounds
    	// still come from the screen or rectangle.
    	if (mFinalWidth ==  0 && mFinalHeight == 0)
    	{
    		widthTarget = mVideoWidth;
    		heightTarget = mVideoHeight;
        	Log.v(TAG, "set_fullscreen function. Don't aspect ration");    		
    	}
    	else
    	{
    		widthTarget = mFinalWidth;
    		heightTarget = mFinalHeight;
        	Log.v(TAG, "set_fullscreen function. Force aspect ration");    		
    	}

    	int widthTmp;    
    	int heightTmp;        	    	
    	// The existing parameters are edited in place and then reapplied, so other layout rules on
    	// the view are kept.
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView01.getLayoutParams();
    	// full Screen size.
    	int widthMax = mFullScreenWidth;
    	int heightMax = mFullScreenHeight;

    	// page embedded mode
		if (is_fullscreen == false && mRect != null)
		{
    		// Embedded mode fits inside the set_rect rectangle at its offset; full screen, or a
    		// missing rectangle, fits the full-screen size at the origin.
    		widthMax = mRect.width();
    		heightMax = mRect.height();
    		lp.leftMargin = mRect.left;
    		lp.topMargin = mRect.top;
		}
		else
		{
    		lp.leftMargin = 0;
    		lp.topMargin = 0;
		}
		
		// Bounds are rounded down, width to a multiple of 8 and height to an even number, before
		// fitting.
		widthMax = widthMax&~7;  // alignment
		heightMax = heightMax&~1;
		    	
    	// Cross-multiplying compares the shapes without division: a wider box fits by height,
    	// otherwise by width; e.g. box 1280x720 and video 640x480 give 614400 > 460800, so height
    	// 720 and width 720*640/480 = 960.
    	if (widthMax * heightTarget > widthTarget * heightMax)
    	{
    		heightTmp = heightMax;
    		widthTmp = heightTmp * widthTarget / heightTarget;
    	}
    	else
    	{
    		widthTmp = widthMax;
    		heightTmp = widthTmp * heightTarget / widthTarget;
    	}

		// The result is rounded down again, width to a multiple of 8 and height to a multiple of
		// 4; e.g. box 1000x1000 and video 1920x1080 fit by width, giving height 1000*1080/1920 =
		// 562, which becomes 560.
		widthTmp = widthTmp&~7;  // alignment
		heightTmp = heightTmp&~3;
		
    	lp.width = widthTmp;
    	lp.height = heightTmp;
    	
		mSurfaceView01.setLayoutParams(lp);
		Log.v(TAG, String.format("setSurfaceSize, width=%d, height=%d",lp.width,lp.height));
    }
    
    public void setDisplay(SurfaceHolder sh)
    {
    	if (mMediaPlayer01 != null)
    	{
        	Log.v(TAG, "Start to SetDisplay to SurfaceHolder!");
    		sh.setFormat(PixelFormat.RGBA_8888);
    		mMediaPlayer01.setDisplay(sh);
    	}
    }

    public void setLicense(String key)
    {
    	mKey = key;
    }
    

    /**
     * Reads the prepared size, fixes the surface buffer to it, tells the prepared listener, then
     * starts playback, so the listener runs before start.
     */
    public void onPrepared(vomeplayer mp) {
    	
		mVideoWidth = mp.getVideoWidth();   
		mVideoHeight = mp.getVideoHeight();
		if (mVideoWidth != 0 && mVideoHeight != 0)   
		{
			// A zero dimension leaves the surface's buffer size unchanged.
			mSurfaceHolder01.setFixedSize(mVideoWidth, mVideoHeight);   			
		}

		String sr = String.format("Prepared video Width is %d , Heith is %d.",mVideoWidth,mVideoHeight);
		Log.v(TAG, sr);
		
		if (mPreparedListener != null)
		{
			mPreparedListener.OnPrepared();
		}

		mMediaPlayer01.start();
		Log.v(TAG, "Video Starting...");
    }        
    
    /**
     * Only a size different from the stored one has any effect; the layout is redone, a forced
     * ratio overrides it, the new size is stored, and on later changes the last frame is
     * repainted.
     */
    public void onVideoSizeChanged(vomeplayer mp, int width, int height) {
    	
    	String str = String.format("Old video width is %d, old video height is %d. \nNew video width is %d, new video height is %d ", 
    			mVideoWidth, mVideoHeight, width, height);
		Log.v(TAG, str);
    	if(mVideoWidth !=width || mVideoHeight != height)
    	{
      		mChangedNum++;
			Log.v(TAG, "VideoSize changed number is " + mChangedNum + ", width is "+ width + ", height is " + height);
			// Relayout happens on the first nonzero width or when the shape changes; e.g. going
			// from 640x480 to 1280x960 gives equal cross products, so layout is kept.
			if ((mVideoWidth == 0 && width > 0) || (mVideoWidth * height != mVideoHeight * width))
			{
		    	int widthTarget;    // video width
		    	int heightTarget;   // video height       
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView01.getLayoutParams();
		    	Log.v(TAG, "Video Size Changed. Width is " + width + " height is " + height + ", lp.width is " + lp.width + " lp.height is " + lp.height);
		    	
				// Unlike set_fullscreen, the rectangle wins whenever it has been set, regardless
				// of full-screen mode.
				int widthTmp = mFullScreenWidth;    
				int heightTmp = mFullScreenHeight;	
				if (mRect != null)
				{
					widthTmp = mRect.width();    
					heightTmp = mRect.height();		
					lp.leftMargin = mRect.left;
		    		lp.topMargin = mRect.top;
				}
		    	
		    	// With a zero dimension only the margins change, and the old width and height are
		    	// reapplied.
		    	if (width != 0 && height != 0)
		    	{
			    	widthTarget = width;
			    	heightTarget = height;
							
					widthTmp = widthTmp&~7;  // alignment
					heightTmp = heightTmp&~1;
					
			    	// Same fit as set_fullscreen: a wider box fits by height, otherwise by the
			    	// 8-aligned width.
			    	if (widthTmp * heightTarget > widthTarget * heightTmp)
			    	{
			    		widthTmp = heightTmp * widthTarget / heightTarget;
			    	}
			    	else
			    	{
			    		widthTmp = widthTmp&~7;
			    		heightTmp = widthTmp * heightTarget / widthTarget;
			    	}
					
					widthTmp = widthTmp&~7;  // alignment
					heightTmp = heightTmp&~3;
					
			    	lp.width = widthTmp;
			    	lp.height = heightTmp;
		    	}
				mSurfaceView01.setLayoutParams(lp);    			
				Log.v(TAG, String.format("setSurfaceSize on video size changed, width=%d, height=%d",lp.width,lp.height));
			}
			// use force aspect ration.
			if (mFinalWidth != 0 && mFinalHeight != 0)
			{
		    	// Runs after the first block, so a forced ratio from onInfo decides the final
		    	// surface size even when the video shape also changed.
		    	int widthTarget;    // video width
		    	int heightTarget;   // video height       
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView01.getLayoutParams();
		    	
				int widthTmp = mFullScreenWidth;    
				int heightTmp = mFullScreenHeight;	
				if (mRect != null)
				{
					widthTmp = mRect.width();    
					heightTmp = mRect.height();		
					lp.leftMargin = mRect.left;
		    		lp.topMargin = mRect.top;
				}
		    	
		    	widthTarget = mFinalWidth;
		    	heightTarget = mFinalHeight;
						
				widthTmp = widthTmp&~7;  // alignment
				heightTmp = heightTmp&~1;
				
		    	if (widthTmp * heightTarget > widthTarget * heightTmp)
		    	{
		    		widthTmp = heightTmp * widthTarget / heightTarget;
		    	}
		    	else
		    	{
		    		widthTmp = widthTmp&~7;
		    		heightTmp = widthTmp * heightTarget / widthTarget;
		    	}
				
				widthTmp = widthTmp&~7;  // alignment
				heightTmp = heightTmp&~3;
				
		    	lp.width = widthTmp;
		    	lp.height = heightTmp;
				mSurfaceView01.setLayoutParams(lp);
				Log.v(TAG, String.format("Force Aspect Ration setSurfaceSize on video size changed, width=%d, height=%d",lp.width,lp.height));
			}

			// The new size is stored only after both layout blocks, which compare against the old
			// size.
			mVideoWidth = width;
		    mVideoHeight = height;

			
			if (mVideoWidth != 0 && mVideoHeight != 0)
			{
				Log.v(TAG, "VideoSize changed! mFirstTimeVC is " + mFirstTimeVC);
				// Only later size changes with frame bytes available rebuild the bitmap; the older
				// one is recycled first.
				if (mFirstTimeVC == 0 && mMediaPlayer01.mVideoByte != null)
				{
		            if (mBitmap != null)
		            	mBitmap.recycle();
					Log.v(TAG, "VideoSize changed2, mFirstTimeVC is  " + mFirstTimeVC);
		            mBmpBuffer = ByteBuffer.allocate(mVideoWidth * mVideoHeight * 4);
		        	mBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
		        	mBitmap.setDensity(0);
			        Log.v(TAG, "Bitmap Row Bytes " + mBitmap.getRowBytes());
		        	// Pixels are copied from the engine's mVideoByte array, which has to hold at
		        	// least width*height*4 bytes for ARGB_8888.
		        	mBmpBuffer = ByteBuffer.wrap(mMediaPlayer01.mVideoByte);
		        	mBitmap.copyPixelsFromBuffer(mBmpBuffer);
				}
		   
				// The surface buffer follows the new video size, matching the bitmap drawn below
				// at (0, 0).
				mSurfaceHolder01.setFixedSize(mVideoWidth, mVideoHeight);   			
				String sr = String.format("setFixedSize, video Width is %d , Heith is %d.",mVideoWidth,mVideoHeight);
				Log.v(TAG, sr);
				mSurfaceView01.setVisibility(View.VISIBLE);
				if (mFirstTimeVC == 0 && mBitmap != null)
		        {
					try
		            {
		                // The canvas is locked on the holder's surface and posted back after
		                // drawing; the two caught exceptions are only printed, and the frame is
		                // skipped.
		                Canvas canvas = mSurfaceView01.getHolder().getSurface().lockCanvas(null);
		                canvas.drawBitmap(mBitmap, 0, 0, null);
		                mSurfaceView01.getHolder().getSurface().unlockCanvasAndPost(canvas);
		            }
		            catch(IllegalArgumentException e)
		            {
		                e.printStackTrace();
		            }
		            catch(Surface.OutOfResourcesException e)
		            {
		                e.printStackTrace();
		            }		        	
		        }
				
				// Cleared only once a nonzero size is stored, so a zero-size report keeps the
				// first-time state.
				mFirstTimeVC = 0;
			}
    	}
	}

	/**
	 * Independent if blocks compare what against each known code; codes with no block are ignored,
	 * and each listener event is sent only when a listener is set.
	 */
	public boolean onInfo(vomeplayer mp, int what, int extra, Object obj) {
		if(what == MEDIA_INFO_VIDEO_ADJUST_ASPECTRATIO)
		{
			// Extra packs the forced width in its upper 16 bits and the height in the lower 16;
			// e.g. (16 << 16) | 9 gives 16 by 9.
			mFinalHeight = 0x0000FFFF & extra;
			mFinalWidth = (0xFFFF0000 & extra) >>> 16;
			Log.v(TAG, "Aspect Ration is " + mFinalWidth + " * " + mFinalHeight);
		}
		
		if(what == 6001)
		{
			if (mEventListener != null)
			{
				// The object argument is cast to String, so any other type throws
				// ClassCastException.
				mEventListener.onEvent(new SubTitleInfoEvt((String)obj));
			}
		}
		
		if (what == 6002)
		{
			if (mEventListener != null)
			{
				mEventListener.onEvent(new StartRenderingEvt());
			}
		}
		
		if(what == 3004)
		{
			Log.v(TAG, "DRM engine Error!");
			if (mEventListener != null)
			{
				mEventListener.onEvent(new DRMErrorEvt(extra));
			}			
		}
	
		if(what == 3001)
		{
			Log.v(TAG, "Buffering Start!");
			if (mEventListener != null){
				mEventListener.onEvent(new BufferingStartEvt());
			}
		}
	
		if(what == 3002)
		{
			Log.v(TAG, "Buffering Start!");
			if (mEventListener != null){
				mEventListener.onEvent(new BufferingEndEvt());
			}
		}
		
		if(what == 3005)
		{
			Log.v(TAG, "Network Broken!");
			if (mEventListener != null){
				mEventListener.onEvent(new NetWorkBrokenEvt());
			}
		}		

		if (what == 6003)
		{
			Log.v(TAG, "Start Pure Audio Rendering!");
			if (mEventListener != null){
				// PureAudioEvt carries 1 for the start code and 0 for the end code.
				mEventListener.onEvent(new PureAudioEvt(1));
			}
		}
	
		if (what == 6004)
		{
			Log.v(TAG, "End Pure Audio Rendering!");
			if (mEventListener != null){
				mEventListener.onEvent(new PureAudioEvt(0));
			}
		}
		
		if (what == 6005)
		{
			Log.v(TAG, "We are going to change bitrate");
			if (mEventListener != null){
				// Extra is forwarded as the new bitrate without checks.
				mEventListener.onEvent(new BitrateAdaptationEvt(extra));
			}
		}
		
		if (what == 6006)
		{
			String url = (String)obj;
			// Extra is used as the thumbnail's start time and the object argument as its URL,
			// stored for GetThumbnailByTime.
			int starttime = extra;  
			Log.v(TAG, "URL: " + url);
			treeMap.put(starttime, url);
		}			
		// Always returns false after handling.
		return false;
	}

	public void onSeekComplete(vomeplayer mp) {
		if (mEventListener != null){
			mEventListener.onEvent(new SeekCompleteEvt());
		}
	}

	@Override
	public boolean onError(vomeplayer mp, int what, int extra) {
		if (mEventListener != null){
			mEventListener.onEvent(new ErrorEvt(what, extra));
		}
		return false;
	}

	@Override
	public void onCompletion(vomeplayer mp) {
		if (mEventListener != null){
			mEventListener.onEvent(new PlayCompleteEvt());
		}	}

	@Override
	public void onBufferingUpdate(vomeplayer mp, int percent) {
		if (mEventListener != null){
			mEventListener.onEvent(new BufferingUpdateEvt(percent));
		}	
	}
	
    /**
     * Walks start times from largest to smallest and returns the URL of the first one strictly
     * below time; e.g. with 0, 10000 and 20000 stored, 15000 gives the 10000 URL.
     */
    public String GetThumbnailByTime(int time)
    {
    	String url = "";
    	Iterator<Entry<Integer,String>> tit = treeMap.entrySet().iterator();
    	while (tit.hasNext())
    	{
        	Entry<Integer,String> e = tit.next();
        	// Strictly less than, so a start time equal to time is skipped; with no earlier entry,
        	// or an empty map, the empty string is returned.
        	if (e.getKey() < time)
        	{
        		url = e.getValue();
        		break;
        	}
    	}
    	return url;
    }
    
    /**
     * True once at least one thumbnail URL has been received; stop does not clear the map.
     */
    public boolean HasThumbnailInfo()
    {
    	return !treeMap.isEmpty();
    }
    
  
}
