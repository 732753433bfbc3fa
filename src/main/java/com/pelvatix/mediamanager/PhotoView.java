/*
 * Displays one bitmap fitted into the view, lets the user pan, pinch-zoom and double-tap it, and
 * reports swipes to a FlingListener. The rectangle dst is where the bitmap is drawn; onLayout sets
 * min to the fitted rectangle and max to the bitmap at native size, and each gesture edits dst
 * before invalidating. Touches go first to a GestureDetector for fling, long press and double tap;
 * otherwise onTouch switches mode, and on finger lift a Runnable re-posts itself every 50 ms to
 * animate dst back into place or off screen until mode becomes MODE_STOP.
 */
package com.pelvatix.mediamanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelvatix.android.analytics.AnalyticsReceiver;

public class PhotoView extends View implements View.OnTouchListener{

  private Bitmap bitmap;
  private Rect src;
  private RectF dst,min,max;
  private PointF center;
  /**
   * Set through SetScreenSize and shared by every instance; onLayout uses them to center the
   * native-size rectangle, so they need setting before a photo is laid out.
   */
  private static int ScreenWidth=0,ScreenHeight=0;
  private int scaleMode=0;
  private static final int GROW=0;
  private final static int SHRINK=1;
  /**
   * The fling mode values double as the direction codes passed to FlingListener.fling.
   */
  public final static int MODE_STOP=0,MODE_PAN=1,MODE_ZOOM=2,MODE_RUBBER=3,MODE_FLING_RIGHT=4,MODE_FLING_LEFT=5,MODE_FLING_UP=6,MODE_FLING_DOWN=7;
  private int mode=MODE_STOP;
  private PointF oldpoint=new PointF();
  /**
   * Previous distance between two fingers, used by Zoom to get a scale ratio; 0 means there is no
   * reading yet, so the next move only records one.
   */
  private float dist=0;

  private static final int SWIPE_MIN_DISTANCE = 120;
  private static final int SWIPE_THRESHOLD_VELOCITY = 200;
  private GestureDetector gestureDetector;

  public interface OnLongPressListener {
    public void onLongPress();
  }

  private OnLongPressListener longPressListener;

  public void setOnLongPressListener(OnLongPressListener value) {
    longPressListener = value;
  }

  private void callLongPressListener() {
    if (longPressListener != null) {
      longPressListener.onLongPress();
    }
  }

  public interface FlingListener {
    void fling(int direction);
  }

  private FlingListener flingListener;

  public void setFlingListener(FlingListener listener) {
    flingListener = listener;
  }

  private void callFlingListener(int direction) {
    if (flingListener != null) {
      flingListener.fling(direction);
    }
  }
  
  public PhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setOnTouchListener(this);
    setFocusable(true);
    gestureDetector = new GestureDetector(new GestureHandler());
  }

  public static void SetScreenSize(int width,int height) {
    ScreenWidth=width;
    ScreenHeight=height;
  }

  public void setPhoto(String path){
    setPhoto(BitmapFactory.decodeFile(path));
  }

  /**
   * reset clears the stored touch point and distance so a gesture begun on the previous photo does
   * not carry over, and requestLayout makes onLayout recompute src, dst, min and max for the new
   * bitmap.
   */
  public void setPhoto(Bitmap bitmap){
    AnalyticsReceiver.getInstance(getContext()).trackEvent("PhotoView", "VIEW", "");
    this.bitmap=bitmap;
    reset();
    requestLayout();
    invalidate();
  }

  @Override
  protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
    super.onLayout(changed,left,top,right,bottom);
    if (bitmap!=null) {
      src=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
      dst=fitRect(src,getWidth(),getHeight());
      min=new RectF(dst);
      if (max==null) {
        max=new RectF();
      }

      // Offsets that center the bitmap at native size on the screen; when the view is wider than
      // tall, the stored screen width and height are used swapped.
      float xmove=0,ymove=0;
      if (getWidth()<getHeight()) {
        xmove=(ScreenWidth-src.width())/2;
        ymove=(ScreenHeight-src.height())/2;
      }
      else {
        xmove=(ScreenHeight-src.width())/2;
        ymove=(ScreenWidth-src.height())/2;
      }

      float bleft=0+xmove;
      float btop=0+ymove;

      float newdist=getDistance(0,src.right,0,src.bottom);
      float scale=newdist/dist;

      // max is the native-size rectangle that a double tap zooms in to.
      max.set(bleft,btop,src.width()+bleft,src.height()+btop);

      if (dist!=0) {
        center=getCenter(src.left,src.right,src.top,src.bottom);
        float cx=dst.width()*scale-dst.width();
        float cy=dst.height()*scale-dst.height();

        if ((dst.width()>=min.width()&&scale<1)||(dst.width()<=max.width()&&scale>1)) {
          dst.left=(center.x-dst.left)/dst.width()*cx;
          dst.top=(center.y-dst.top)/dst.height()*cy;
          dst.right=(dst.right-center.x)/dst.width()*cx;
          dst.bottom=(dst.bottom-center.y)/dst.height()*cy;
        }
      }
      dist=newdist;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (bitmap!=null) {
      Paint paint=new Paint();
      paint.setFilterBitmap(true);
      canvas.drawBitmap(bitmap,src,dst,paint);
    }

  }

  public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
      float xdist=Math.abs(e1.getX()-e2.getX());
      float ydist=Math.abs(e1.getY()-e2.getY());
      velocityX=Math.abs(velocityX);
      velocityY=Math.abs(velocityY);
      boolean result=false;

      if ((velocityX>SWIPE_THRESHOLD_VELOCITY)&&(xdist>SWIPE_MIN_DISTANCE)){
        if (e1.getX()>e2.getX()) {
          callFlingListener(MODE_FLING_RIGHT);
        } else {
          callFlingListener(MODE_FLING_LEFT);
        }
        result=true;
      }
      else {
        if ((velocityY>SWIPE_THRESHOLD_VELOCITY)&&(ydist>SWIPE_MIN_DISTANCE)) {
          if (e1.getY()>e2.getY()){
            callFlingListener(MODE_FLING_UP);
          }
          else if (e2.getY()>e1.getY()){
            callFlingListener(MODE_FLING_DOWN);
          }
        }
        result=super.onFling(e1,e2,velocityX,velocityY);
      }

      return result;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
      callLongPressListener();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      // A native-size rectangle narrower than the fitted one means the bitmap is smaller than the
      // view, so zooming in uses the fitted size instead.
      if (max.right<min.right) {
        max.set(min);
      }
      // scaleMode alternates, so successive double taps toggle dst between max and min.
      switch (scaleMode){
      case GROW:
        dst.left=max.left;
        dst.top=max.top;
        dst.right=max.right;
        dst.bottom=max.bottom;
        scaleMode=SHRINK;
      break;
      case SHRINK:
        dst.left=min.left;
        dst.top=min.top;
        dst.right=min.right;
        dst.bottom=min.bottom;
        scaleMode=GROW;
      break;
      }
      return true;
    }
  }

  @Override
  public boolean onTouch(View v,MotionEvent event) {
    if (bitmap==null) {
      return true;
    }
    // Events the detector handles, such as a horizontal fling or a double tap, skip the mode
    // switch below.
    if (gestureDetector.onTouchEvent(event)) {
      return true;
    }
    switch (event.getAction()&MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      mode=MODE_PAN;
      reset();
      return true;
    case MotionEvent.ACTION_POINTER_DOWN:
      mode=MODE_ZOOM;
      reset();
      return true;
    case MotionEvent.ACTION_POINTER_UP:
      mode=MODE_PAN;
      reset();
      return true;
    case MotionEvent.ACTION_UP:
      // On lift the mode becomes MODE_RUBBER unless testForFling finds the image dragged past the
      // view's middle; the posted looper then animates whichever mode was chosen.
      mode=MODE_RUBBER;
      testForFling();
      reset();
      post(looper);
      return true;
    case MotionEvent.ACTION_MOVE:
      if (mode==MODE_PAN) {
        Pan(event);
        return true;
      }
      if (mode==MODE_ZOOM) {
        Zoom(event);
        return true;
      }
      return false;
    default:
      return false;
    }
  }

  /**
   * Runs one animation step for the current mode on each tick and schedules the next tick 50 ms
   * later while mode is not MODE_STOP.
   */
  private Runnable looper=new Runnable() {
    @Override
    public void run() {
      switch (mode) {
      case MODE_RUBBER:
        Rubber();
      break;
      case MODE_FLING_RIGHT:
        flingRight();
      break;
      case MODE_FLING_LEFT:
        flingLeft();
      break;
      case MODE_FLING_UP:
        flingUp();
      break;
      case MODE_FLING_DOWN:
        flingDown();
      break;
      }
      if (mode!=MODE_STOP) {
        postDelayed(this,50);
      }
    }
  }; 

  private void reset() {
    oldpoint.x=0;
    oldpoint.y=0;
    dist=0;
  }

  /**
   * A left edge dragged past the view's horizontal middle flings the image right; a right edge
   * left of the middle flings it left; otherwise the rubber mode stays.
   */
  private void testForFling() {
    int hmid=getWidth()/2;
    if (dst.left>hmid) {
      mode=MODE_FLING_RIGHT;
    }
    else if (dst.right<hmid) {
      mode=MODE_FLING_LEFT;
    }
  }
  
  /**
   * Moves dst a third of the way back toward min on each tick for any edge more than 1 pixel off:
   * a top edge 30 pixels too low moves by -10, then by about -6.7, and so on. A bottom gap
   * overrides a top gap and a right gap a left one; once nothing is off by more than a pixel the
   * mode stops.
   */
  private void Rubber() {
    float cx=0,cy=0;
    if (dst.top>min.top+1) {
      cy=(min.top-dst.top)/3;
    }
    if (dst.bottom<min.bottom-1) {
      cy=(min.bottom-dst.bottom)/3;
    }
    if (dst.left>min.left+1) {
      cx=(min.left-dst.left)/3;
    }
    if (dst.right<min.right-1) {
      cx=(min.right-dst.right)/3;
    }
    if (cx==0&&cy==0) {
      mode=MODE_STOP;
    }
    dst.top+=cy;
    dst.bottom+=cy;
    dst.left+=cx;
    dst.right+=cx;
    invalidate();
  }

  /**
   * Slides the image one tenth of the view width per tick, so 100 pixels every 50 ms in a
   * 1000-pixel view. Once the left edge is 10 pixels past the right side the listener is told and
   * the animation ends.
   */
  private void flingRight() {
    float cx=getWidth()/10;
    dst.left+=cx;
    dst.right+=cx;

    if (dst.left>getWidth()+10) {
      callFlingListener(mode);
      mode=MODE_STOP;
    }
    invalidate();
  }

  /**
   * Mirror of flingRight, finishing once the right edge is 10 pixels beyond the left side.
   */
  private void flingLeft() {
    float cx=getWidth()/10;
    dst.left-=cx;
    dst.right-=cx;

    if (dst.right<-10) {
      callFlingListener(mode);
      mode=MODE_STOP;
    }
    invalidate();
  }

  private void flingUp() {
    callFlingListener(mode);
   }

  private void flingDown() {
    callFlingListener(mode);
   }  

  /**
   * Scales dst by the ratio of current to previous finger spread and divides the growth around the
   * pinch center: with width 500, scale 1.1 and the center a fifth of the way across, cx is 50, so
   * the left edge moves 10 left and the right edge 40 right. Shrinking is allowed only above min
   * width and growing only up to max width; a result narrower than min snaps back to min.
   */
  private void Zoom(MotionEvent event) {
    float newdist=getDistance(event);
    float scale=newdist/dist;
    if (dist!=0) {
      center=getCenter(event);
      float cx=dst.width()*scale-dst.width();
      float cy=dst.height()*scale-dst.height();

      if ((dst.width()>min.width()&&scale<1)||(dst.width()<=max.width()&&scale>1)) {
        dst.left-=(center.x-dst.left)/dst.width()*cx;
        dst.top-=(center.y-dst.top)/dst.height()*cy;
        dst.right+=(dst.right-center.x)/dst.width()*cx;
        dst.bottom+=(dst.bottom-center.y)/dst.height()*cy;
      }

      if (dst.width()<min.width()) {
        dst=new RectF(min);
      }
    }
    dist=newdist;
    invalidate();
  }

  private void Pan(MotionEvent event) {
    // An oldpoint.x of 0 marks the first move after reset, which only records the finger position.
    if (oldpoint.x!=0) {
      float dx=event.getX(0)-oldpoint.x;
      float dy=event.getY(0)-oldpoint.y;

      dst.left+=dx;
      dst.right+=dx;
      // Vertical panning is allowed only while the image extends past the top or bottom of the
      // view.
      if ((dst.top<=-1)||(dst.bottom>=(getHeight()+1))) {
        dst.top+=dy;
        dst.bottom+=dy;
      }
      invalidate();
    }
    oldpoint.x=event.getX(0);
    oldpoint.y=event.getY(0);
  }

  /**
   * Scales src uniformly by the smaller of the width and height ratios and centers it: a 2000x1000
   * bitmap in a 1000x1000 view gets scale 0.5, size 1000x500 and a top of 250.
   */
  private RectF fitRect(Rect src,int width,int height) {
    float sx=(float)width/(float)src.width();
    float sy=(float)height/(float)src.height();
    if (sx<sy) {
      sy=sx;
    }
    else {
      sx=sy;
    }
    float w=src.width()*sx;
    float h=src.height()*sx;
    float x=((float)width-w)/(float)2;
    float y=((float)height-h)/(float)2;
    return new RectF(x,y,x+w,y+h);
  }

  private float getDistance(float x,float x1,float y,float y1) {
    x=x-x1;
    y=y-y1;
    return  (float)Math.sqrt(Math.pow(x,2)+Math.pow(y,2));
  }
  
  /**
   * Reads the first two pointers, so it is called only in zoom mode, after a second finger has
   * gone down.
   */
  private float getDistance(MotionEvent event) {
    float x=event.getX(0)-event.getX(1);
    float y=event.getY(0)-event.getY(1);
    return (float)Math.sqrt(x*x+y*y);
  }
  
  private PointF getCenter(MotionEvent event) {
    PointF center=new PointF();
    center.x=(event.getX(0)+event.getX(1))/2;
    center.y=(event.getY(0)+event.getY(1))/2;
    return center;
  }

  private PointF getCenter(float x1,float x2,float y1,float y2) {
    PointF center=new PointF();
    center.x=(x1+x2)/2;
    center.y=(y1+y2)/2;
    return center;
  }

}
