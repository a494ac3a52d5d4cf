/*
 * Shows up to 32 video channels on a SurfaceView, either as a 2x2, 3x3 or 4x4 grid or as one full
 * channel, and turns touch input into swipe, double-tap and pinch events for listeners.
 * surfaceCreated allocates a landscape composite bitmap sized to the display and one empty
 * ChannelSurface per channel, and surfaceDestroyed releases them; drawSurface returns early until
 * the slots exist. Each incoming frame is copied into its channel's bitmap; in grid layouts it is
 * then drawn into its cell of the composite with overlay text, and redrawCanvas scales the
 * composite into an aspect-fit rectangle on the surface. In Full layout the composite is skipped
 * and the base channel's bitmap is drawn straight to the surface. pointToIndex, onTouchEvent and
 * the drawing paths all share boundsAspectFit, so touches map to the same rectangle the video
 * occupies.
 */
package com.branotro.MobileCMSLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Date;

public class MonitorScreenView
    extends SurfaceView
    implements SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener
{
  /**
   * Composite of all grid cells, in landscape display pixels. Null until surfaceCreated and again
   * after surfaceDestroyed, which clear, clearCanvas and onTouchEvent check before using it.
   */
  private ScreenContext mScreen = null;
  /**
   * Indexed by channel number; surfaceCreated puts ChannelSurface(i) in slot i, so a slot's index
   * and its mNumber agree.
   */
  private ChannelSurface[] mSurfaceArray = null;
  private SurfaceHolder mHolder = null;
  
  /**
   * Drives grid divisions, cell rectangles, touch-to-cell mapping and overlay font size.
   */
  private MonitorScreenLayout mLayout = MonitorScreenLayout.FourByFour;
  /**
   * First channel shown: in grid layouts a channel's cell index is its number minus this value,
   * and in Full layout this channel alone is drawn.
   */
  private int mBaseChannel;
  private boolean mPlayback;
  private boolean mPtz;
  private boolean mOsd;

  private PtzControlView mPtzControl = null;
  private PlaybackControlView mPlaybackControl = null;
  private ScaleGestureDetector mScaleDetector = null;
  /**
   * True from onScaleBegin to onScaleEnd; while set, onTouchEvent only records positions and skips
   * swipe and tap handling.
   */
  private boolean mScaleDetectorIsActive = false;
  /**
   * Cleared by onScaleBegin and set again by onActionUp, so onScaling stays true after a pinch
   * until the next finger-up has been handled.
   */
  private boolean mScaleDetectorDetectUp = true;
  private Context mContext = null;
  public OnMonitorScreenScaleListener mOnMonitorScreenScaleLister = null;
  private UserSettings mSettings;
  
  public static interface OnEventListener
  {
    /**
     * next is true for a rightward horizontal swipe or a downward vertical swipe, as computed in
     * onActionUp.
     */
    public void onMonitorScreenGestureSwipe(boolean next);
    /**
     * onDoubleTap reports count 2 and the base channel plus the tapped cell index.
     */
    public void onMonitorScreenGestureTap(int count, int channel);
  }
  private OnEventListener mEventListener;
  
  public static interface OnMonitorScreenScaleListener
  {
    /**
     * zoomIn is true when a pinch step exceeds a 1.02 factor; the return value becomes onScale's
     * result and so decides whether the detector consumes the factor.
     */
    boolean onMonitorScreenScale(boolean zoomIn);
    boolean onMonitorScreenScaleMove(int absoluteX, int absoluteY);
    /**
     * When this returns true, both swipe detection and double-tap channel selection are skipped.
     */
    boolean isScaled();
  }
  
  /**
   * Holds an ARGB_8888 bitmap and a canvas that draws into it. If allocation fails, the bitmap and
   * canvas stay null while mWidth and mHeight keep the requested size.
   */
  public class ScreenContext
  {
    public Bitmap mBitmap;
    public int mWidth;
    public int mHeight;
    public Canvas mCanvas;

    public ScreenContext(int width, int height)
    {
      mBitmap = null;
      mWidth = 0;
      mHeight = 0;
      mCanvas = null;
      
      if (mCanvas != null)
        mCanvas = null;
      
      mWidth = width;
      mHeight = height;
      try {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      catch (Exception | OutOfMemoryError e) {
        if (mBitmap != null)
          mBitmap.recycle();
        mBitmap = null;
        System.gc();
        return;
      }
      
      mCanvas = new Canvas(mBitmap);
    }
    /**
     * Paints the whole composite opaque black.
     */
    public void clear()
    {
      mCanvas.drawARGB(255, 0, 0, 0);
    }
  }

  /**
   * One channel's latest picture, kept at the incoming frame's own resolution and scaled only when
   * drawn, plus the FrameInfo used for its overlay text.
   */
  public class ChannelSurface
  {
    public Bitmap mBitmap;
    public int mWidth;
    public int mHeight;
    public int mNumber;
    public FrameInfo mFrameInfo;

    public ChannelSurface(int number)
    {
      mBitmap = null;
      mWidth = 0;
      mHeight = 0;
      mNumber = number;
    }    
    /**
     * Uses mWidth as the row stride, so setSize must run first with the same width; pixbuf needs
     * at least width times height ints.
     */
    public void blitFrame(int[] pixbuf, int width, int height)
    {
      if (mBitmap != null) {
        mBitmap.setPixels(pixbuf, 0, mWidth, 0, 0, width, height);
      }
    }
    public void clear()
    {
      if (mBitmap != null) {
        Canvas canvas = new Canvas(mBitmap);
        canvas.drawARGB(255, 0, 0, 0); 
      }   
    }
    /**
     * Scales the whole bitmap into rect. Without a bitmap, drawARGB fills the entire canvas black,
     * not just rect.
     */
    public void drawInRect(Canvas canvas, Rect rect)
    {
      if (mBitmap != null) {
        canvas.drawBitmap(mBitmap, null, rect, null);
      }
      else {
        canvas.drawARGB(255, 0, 0, 0);
      }
    }
    public void finalize() throws Throwable
    {
      super.finalize();
      if (mBitmap != null) {
        mBitmap.recycle();
        mBitmap = null;
        System.gc();
      }
    }
    /**
     * Reuses the bitmap when the size is unchanged; otherwise recycles it and allocates anew. If
     * allocation fails mBitmap stays null, so blitFrame and clear do nothing and drawInRect paints
     * black.
     */
    public void setSize(int width, int height)
    {
      if (mBitmap != null && mWidth == width && mHeight == height) {
        return;
      }
      else if (mBitmap != null) {
        mBitmap.recycle();
        mBitmap = null;
        System.gc();
      }
      
      mWidth = width;
      mHeight = height;
      try {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      }
      catch (Exception | OutOfMemoryError ex) {
        mBitmap = null;
        System.gc();
      }
    }
  }

  /**
   * Registers as the holder's callback; channel slots stay empty until surfaceCreated runs.
   */
  public MonitorScreenView(Context context, AttributeSet attr)
  {
    super(context, attr);

    mSettings = new UserSettings(context);
    mHolder = getHolder();
    mHolder.addCallback(this);
    mContext = context;
    
    mSurfaceArray = new ChannelSurface[32];
    for (int i = 0; i < 32; i++) {
      mSurfaceArray[i] = null;
    }
    mPlaybackControl = null;
    mPtzControl = null;
    mOsd = true;
    mGestureListener = new SimpleGestureListener();
    mGestureDetector = new GestureDetector(getContext(), mGestureListener);
    mScaleDetector = new ScaleGestureDetector(getContext(), this);
  }
  public void setBaseChannel(int baseChannel)
  {
    mBaseChannel = baseChannel;
  }
  public int getBaseChannel()
  {
    return mBaseChannel;
  }
  public void setOnEventListener(OnEventListener listener)
  {
    mEventListener = listener;
  }
  public void setOnMonitorScreenScaleListener(OnMonitorScreenScaleListener listener)
  {
    mOnMonitorScreenScaleLister = listener;
  }
  public void setPlaybackControl(PlaybackControlView view)
  {
    mPlaybackControl = view;
  }
  public void setPtzControl(PtzControlView view)
  {
    mPtzControl = view;
  }
  /**
   * Besides showing or hiding the control, the flag makes capture stamp a timestamp onto a copy of
   * the picture.
   */
  public void setPlayback(boolean playback)
  {
    mPlayback = playback;
    if (mPlaybackControl != null)
      mPlaybackControl.setVisibility(playback ? View.VISIBLE : View.GONE);
  }
  public boolean playback()
  {
    return mPlayback;
  }
  public void setPtz(boolean ptz)
  {
    mPtz = ptz;
    if (mPtzControl != null)
      mPtzControl.setVisibility(ptz ? View.VISIBLE : View.GONE);
  }
  public boolean ptz()
  {
    return mPtz;
  }
  /**
   * Falls back to speed 1 and not paused when no playback control is attached.
   */
  public int speed()
  {
    if (mPlaybackControl != null) {
      return mPlaybackControl.speed();
    }
    else {
      return 1;
    }    
  }
  public boolean paused()
  {
    if (mPlaybackControl != null) {
      return mPlaybackControl.paused();
    }
    else {
      return false;
    }    
  }
  public boolean osd()
  {
    return mOsd;
  }
  public void setSpeed(int speed)
  {
    if (mPlaybackControl != null) {
      mPlaybackControl.setSpeed(speed);
    }
  }
  public void setPaused(boolean paused)
  {
    if (mPlaybackControl != null) {
      mPlaybackControl.setPaused(paused);
    }
  }
  /**
   * Redraws at once; when the surface is unavailable, lockCanvas returns null and nothing is
   * drawn.
   */
  public void setOsd(boolean osd)
  {
    mOsd = osd;
    redrawCanvas();
  }
  /**
   * Only Full layout allows PTZ and frame stepping, so any grid layout turns PTZ off. No redraw
   * happens here; the next frame or clear shows the new layout.
   */
  public void setLayout(MonitorScreenLayout layout)
  {
    mLayout = layout;

    if (layout != MonitorScreenLayout.Full) {
      setPtz(false);
      
      if (mPlaybackControl != null)
        mPlaybackControl.setStepEnable(false);
    }
    else {
      if (mPlaybackControl != null)
        mPlaybackControl.setStepEnable(true);
    }
  }
  public MonitorScreenLayout getLayout()
  {
    return mLayout;
  }
  /**
   * Blacks out the composite and every channel picture. Before surfaceCreated there is nothing to
   * clear.
   */
  public void clear()
  {
    if (mScreen == null)
      return;

    mScreen.clear();
    for (int i = 0; i < 32; i++) {
      if (mSurfaceArray[i] != null) {
        mSurfaceArray[i].clear();
        mSurfaceArray[i].mFrameInfo = null;
      }
    }
    clearCanvas();
  }
  /**
   * For example, in FourByFour with base 16 on a 1920x1080 composite, a channel 21 frame gets
   * index 5, which is column 1, row 1, so it is drawn into Rect(480, 270, 960, 540). An index at
   * or past the cell count wraps modulo that count.
   */
  public void drawSurface(FrameInfo frameInfo, VideoFrame frame)
  {
    if (mSurfaceArray[frameInfo.mChannel] == null)
      // unable to continue
      return;
    
    ChannelSurface surface = mSurfaceArray[frameInfo.mChannel];

    // A zero-sized composite has no cell to draw into.
    if (mScreen.mWidth == 0 || mScreen.mHeight == 0)
      // unable to continue
      return;
    
    // Video Frame Rendering
    surface.setSize(frame.mWidth, frame.mHeight);
    // A failed copy leaves the previous pixels and still goes on to record the frame info and
    // redraw.
    try {
      surface.blitFrame(frame.mPixbuf, frame.mWidth, frame.mHeight);
    }
    catch (Exception ignored) {
    }
    
    // Frame Information Rendering
    surface.mFrameInfo = frameInfo;
    
    // Full layout leaves the composite untouched; redrawCanvas draws the base channel directly, so
    // every arriving frame causes a redraw even when it belongs to another channel.
    if (mLayout != MonitorScreenLayout.Full) {
      int idx = surface.mNumber - mBaseChannel;
      Rect renderRect = surfaceRectAtIndex(idx, mScreen.mWidth, mScreen.mHeight);
      surface.drawInRect(mScreen.mCanvas, renderRect);
      if (mOsd) {
        drawFrameInfo(surface.mFrameInfo, mScreen.mCanvas, renderRect, fontSize());
          
      }
    }
    
    redrawCanvas();
  }
  /**
   * Makes two lock-and-post rounds so that a double-buffered surface has both buffers blanked with
   * the grid, not just one.
   */
  private void clearCanvas()
  {
    if (mScreen == null)
      return;
    
    Rect rawRect = new Rect(0, 0, getWidth(), getHeight());
    Rect drawRect = boundsAspectFit(rawRect, mScreen.mWidth, mScreen.mHeight);
    for (int i = 0; i < 2; i++) {
      Canvas canvas = mHolder.lockCanvas();
      if (canvas != null) try {
        synchronized(mHolder) {
          canvas.drawARGB(255, 0, 0, 0);
          drawGrid(canvas, drawRect);
        }
      }
      finally {
        mHolder.unlockCanvasAndPost(canvas);
      }
    }   
  }
  /**
   * Requires mScreen to exist whenever a canvas can be locked. Grid layouts scale the composite
   * into the fitted rectangle and overlay the grid lines; Full layout scales the base channel's
   * bitmap instead and adds its overlay if a frame has arrived.
   */
  private void redrawCanvas()
  {
    Canvas canvas = mHolder.lockCanvas();
    if (canvas != null) try {
      synchronized(mHolder) {
        Rect rawRect = new Rect(0, 0, getWidth(), getHeight());
        Rect renderRect = boundsAspectFit(rawRect, mScreen.mWidth, mScreen.mHeight);
        if (mLayout != MonitorScreenLayout.Full) {
          drawScreen(canvas, renderRect);
          drawGrid(canvas, renderRect);
        } else {
          int idx = mBaseChannel;
          ChannelSurface surface = mSurfaceArray[idx];
          surface.drawInRect(canvas, renderRect);
          if (mOsd) {
            if (surface.mFrameInfo != null) {
              drawFrameInfo(surface.mFrameInfo, canvas, renderRect, fontSize());
            }
          }
        }
      }
    }
    finally {
      mHolder.unlockCanvasAndPost(canvas);
    }
  }
  /**
   * In Full layout, first paints the base channel over the whole composite so the capture matches
   * what is shown. In playback, a mutable copy is stamped so the composite itself stays unstamped;
   * otherwise the live composite is returned, which later frames keep drawing into and
   * surfaceDestroyed recycles.
   */
  public Bitmap capture(Date timestamp)
  {
    if (mLayout == MonitorScreenLayout.Full) {
      int idx = mBaseChannel;
      ChannelSurface surface = mSurfaceArray[idx];
      if (surface.mFrameInfo != null) {
        Rect renderRect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
        surface.drawInRect(mScreen.mCanvas, renderRect);
        if (mOsd) {
          drawFrameInfo(surface.mFrameInfo, mScreen.mCanvas, renderRect, fontSize());
        }
      }
    }
    
    if (mPlayback) {
      Bitmap bitmap = mScreen.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
      Canvas canvas = new Canvas(bitmap);
      Rect rect = new Rect(0, 0, mScreen.mWidth, mScreen.mHeight);
      drawPlaybackInfo(timestamp, canvas, rect, fontSize());
      return bitmap;
     }
     else {
      return mScreen.mBitmap;
    }
  }  
  /**
   * Title choice: channel and title both on gives label text, channel only gives channel text,
   * title only gives mTitle, and neither gives no title. The font doubles on canvases at least
   * 1920 wide, so a 4x4 cell on a 1920-wide composite gets 36.
   */
  private void drawFrameInfo(FrameInfo frameInfo, Canvas canvas, Rect rect, int fontSize)
  {
    String title = null;
    if (mSettings.shouldChannelDisplay()) {
      if (mSettings.shouldTitleDisplay())
        title = frameInfo.getLabelText();
      else
        title = frameInfo.getChannelText();
    }
    else {
      if (mSettings.shouldTitleDisplay())
        title = frameInfo.mTitle;     
    }

    if (canvas.getWidth() >= 1920)
      fontSize *= 2;
    
    int margin = 5;
    int x = rect.left + margin;
    // The text baseline sits at the rectangle's bottom, so this puts it 5 px above the cell's
    // bottom edge.
    int y = rect.top + rect.height() - fontSize - margin;
    int width = rect.width();
    int height = fontSize;
    
    if (title != null) {
      Rect titleRect = new Rect(x, y, x + width, y + height);
      drawText(title, canvas, titleRect, fontSize, Paint.Align.LEFT);
    }

    String status;
    if (mSettings.shouldStatusDisplay()) {    
      status = frameInfo.getStatusText(mContext);
      x = rect.left + 5;
      y = rect.top + 5;
      // For a 480-wide cell at left 480, the status takes 485 to 645 and the time takes 640 to
      // 955, right-aligned.
      width = rect.width() * 1 / 3;
      height = fontSize;
      Rect statusRect = new Rect(x, y, x + width, y + height);
      drawText(status, canvas, statusRect, fontSize, Paint.Align.LEFT);
    }
    

    // Cells narrower than 160 px get no timestamp, leaving room for the status text.
    if (mSettings.shouldTimeDisplay() && rect.width() >= 160) {
      String timestamp = frameInfo.getDateText();
      x = rect.left + rect.width() * 1 / 3;
      y = rect.top + 5;
      width = rect.width() * 2 / 3 - 5;
      height = fontSize;
      Rect timestampRect = new Rect(x, y, x + width, y + height);
      drawText(timestamp, canvas, timestampRect, fontSize, Paint.Align.RIGHT);
    }
  }
  private void drawPlaybackInfo(Date timestamp, Canvas canvas, Rect rect, int fontSize)
  {
    // toGMTString gives a day, month, year, time and zone sequence; keeping the first four parts
    // drops the trailing zone.
    String[] parts = timestamp.toGMTString().split(" ");
    String text = String.format("%s %s %s %s", parts[0], parts[1], parts[2], parts[3]);
    int x = rect.left; 
    int y = rect.bottom - 20;
    // The right edge is rect.width(), which equals rect.right because capture passes a rectangle
    // at the origin.
    Rect textRect = new Rect(x, y, rect.width(), y + 20);
    drawText(text, canvas, textRect, fontSize, Paint.Align.LEFT);
  }

  /**
   * Anchors at the left or right edge according to align, with the baseline on rect.bottom. Text
   * that is too wide is cut in proportion: 40 characters measuring 400 px in a 300 px rectangle
   * keep 40*300/400 = 30, which is approximate because glyph widths vary.
   */
  private void drawText(String text, Canvas canvas, Rect rect, int fontSize, Paint.Align align)
  {
    final Paint paint = new Paint();
    int x = (align == Paint.Align.LEFT) ? rect.left : rect.right;
    int baseline = rect.bottom;
    
    paint.setTypeface(Typeface.SANS_SERIF);
    paint.setTextSize(fontSize);
    paint.setTextAlign(align);
    float width = paint.measureText(text);
    if (width > rect.right - rect.left) {
      int w = text.length();
      text = text.substring(0, w * (rect.right - rect.left) / (int)width);
    }
    // Four black copies offset by one pixel form an outline, so the white text on top stays
    // readable over any video.
    paint.setARGB(255, 0, 0, 0);
    canvas.drawText(text, x, baseline - 1, paint);
    canvas.drawText(text, x, baseline + 1, paint);
    canvas.drawText(text, x - 1, baseline, paint);
    canvas.drawText(text, x + 1, baseline, paint);
    paint.setARGB(255, 255, 255, 255);
    canvas.drawText(text, x, baseline, paint);
  }
  
  private int fontSize()
  {
    switch (mLayout) {
      case Full:
        return 40;
      case TwoByTwo:
        return 26;
      case ThreeByThree:
        return 22;
      case FourByFour:
      default:
        return 18;
    }

  }
  
  /**
   * Returns the largest rectangle with the composite's aspect ratio that fits the bounds, centred
   * in the view using getWidth and getHeight rather than the bounds origin. A 1200x1000 view with
   * a 1920x1080 composite gives a width of 1200 and a height of 675, hence Rect(0, 162, 1200,
   * 837).
   */
  private Rect boundsAspectFit(Rect boundsRect, int screenWidth, int screenHeight)
  {
    double aspectRatio = (double)screenWidth / (double)screenHeight;
    double boundsHeight = boundsRect.height();
    double boundsWidth = boundsHeight * aspectRatio;
    double adjustedWidth;
    double adjustedHeight;
    
    if (boundsWidth > boundsRect.width()) {
      adjustedWidth = boundsRect.width();
      adjustedHeight = adjustedWidth / aspectRatio;
    }
    else {
      adjustedWidth = boundsWidth;
      adjustedHeight = boundsHeight;
    }
    
    double x = ((double)getWidth() - adjustedWidth) / 2.0;
    double y = ((double)getHeight() - adjustedHeight) / 2.0;
    
    return new Rect((int)x, (int)y, (int)(x + adjustedWidth), (int)(y + adjustedHeight));
  }
  private void drawScreen(Canvas canvas, Rect rect)
  {
    canvas.drawBitmap(mScreen.mBitmap, null, rect, null);
  }
  /**
   * Insets by 0.6 px per side and draws divisions plus one lines in each direction, including the
   * outer border; Full draws only the border.
   */
  private void drawGrid(Canvas canvas, Rect rect)
  {
    int divisions = 0;

    double cellHeight = 0.0;
    double cellWidth = 0.0;
    
    double imageWidth = rect.width() - 1.2;
    double imageHeight = rect.height() - 1.2;
    switch (mLayout) {
      case Full:
        divisions = 1;
        cellWidth = imageWidth / 1.0;
        cellHeight = imageHeight / 1.0;
        break;  
      case TwoByTwo:
        divisions = 2;
        cellWidth = imageWidth / 2.0;
        cellHeight = imageHeight / 2.0;
        break;
      case ThreeByThree:
        divisions = 3;
        cellWidth = imageWidth / 3.0;
        cellHeight = imageHeight / 3.0;
        break;
      case FourByFour:
        divisions = 4;
        cellWidth = imageWidth / 4.0;
        cellHeight = imageHeight / 4.0;
        break;
      default:
        break;
    }

    

    double rawX = rect.left + 0.6;
    double rawY = rect.top + 0.6;
    double rawWidth = rect.width() - 1.2;
    double rawHeight = rect.height() - 1.2;
    final Paint pen = new Paint();
    
    pen.setARGB(255, 64, 64, 64);
    for (int i = 0; i <= divisions; i++) {
      int x = (int)(rawX + cellWidth * (double)i);
      int y = (int)(rawY);
      canvas.drawLine(x, y, x, (int)(rawY + rawHeight), pen);
    }
    for (int i = 0; i <= divisions; i++) {
      int x = (int)(rawX);
      int y = (int)(rawY + cellHeight * (double)i);
      canvas.drawLine(x, y, (int)(rawX + rawWidth), y, pen);
    }
  }
  /**
   * Returns -1 outside the fitted video rectangle, and 0 in Full layout. The cell sizes come from
   * integer division, and the min clamp sends the leftover pixels at the right and bottom edges to
   * the last cell.
   */
  private int pointToIndex(int x, int y)
  {
    int layoutWidth = getWidth();
    int layoutHeight = getHeight();
    
    Rect availableRect = boundsAspectFit(new Rect(0, 0, layoutWidth, layoutHeight), mScreen.mWidth, mScreen.mHeight);
    if (x < availableRect.left || x > availableRect.right)
      return -1; // x is outside of the screen
    if (y < availableRect.top || y > availableRect.bottom)
      return -1; // y is outside fo the screen
    
    int contextWidth = availableRect.width();
    int contextHeight = availableRect.height();
    
    int division = 0;
    switch (mLayout) {
      case TwoByTwo:
        division = 2;
        break;
      case ThreeByThree:
        division = 3;
        break;
      case FourByFour:
        division = 4;
        break;
      default:
        return 0;
    }
    
    double cellHeight = contextHeight / division;
    double cellWidth = contextWidth / division;
    
    int localX = x - availableRect.left;
    int localY = y - availableRect.top;
    // For a 1200x675 area at top 162 in 4x4, cells are 300 by 168, so a touch at (650, 500) gives
    // local (650, 338), then column 2 and row 2, and index 10.
    int xUnit = Math.min((int)(localX / cellWidth), division - 1);
    int yUnit = Math.min((int)(localY / cellHeight), division - 1);
    
    return yUnit * division + xUnit;
  }
  /**
   * Works in composite pixels rather than view pixels. Full always yields the whole composite, and
   * an unknown layout yields an empty rectangle at the origin.
   */
  private Rect surfaceRectAtIndex(int index, int screenWidth, int screenHeight)
  {
    int columns = 1;
    double x = 0.0;
    double y;
    double cellWidth;
    double cellHeight;
    int cellIndex;
    switch (mLayout) {
      case Full:
        cellWidth = screenWidth / 1.0;
        cellHeight = screenHeight / 1.0;
        cellIndex = index % 1;
        x = cellIndex % 1 * cellWidth;
        y = cellIndex / columns * cellHeight;
        break;
      case TwoByTwo:
        columns = 2;
        cellWidth = screenWidth / 2.0;
        cellHeight = screenHeight / 2.0;
        cellIndex = index % 4;
        x = cellIndex % 2 * cellWidth;
        y = cellIndex / columns * cellHeight;
        break;
      case ThreeByThree:
        columns = 3;
        cellWidth = screenWidth / 3.0;
        cellHeight = screenHeight / 3.0;
        cellIndex = index % 9;
        x = cellIndex % 3 * cellWidth;
        y = cellIndex / columns * cellHeight;
        break;
      case FourByFour:
        cellWidth = screenWidth / 4.0;
        cellHeight = screenHeight / 4.0;
        cellIndex = index % 16;
        x = cellIndex % 4 * cellWidth;
        y = cellIndex / 4 * cellHeight;
        break;
      default:
        cellWidth = 0.0;
        y = 0.0;
        cellHeight = 0.0;
        break;
    }
    return new Rect((int)x, (int)y, (int)(x + cellWidth), (int)(y + cellHeight));
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3)
  {      
    // Size changes are ignored; the composite keeps the display size chosen in surfaceCreated.
    return;
  }
  @Override
  @SuppressWarnings("deprecation")
  public void surfaceCreated(SurfaceHolder holder)
  {
    Display display = null;

    // These starting values are overwritten when a display is found; otherwise the final sizes
    // fall back to 1920x1080.
    int w = 1920, h = 1080;
    final int deviceWidth;
    final int deviceHeight;
    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    if(wm != null) {
      display = wm.getDefaultDisplay();
    }
    if(display != null) {
        h = display.getHeight();
        w = display.getWidth();
        Log.e("MonitorScreenView", "Serch size : " + String.format("[%d x %d]", w, h));
        // keep the screen buffer in landscape orientation
        if(h > w){
          final int tempDim = w;
          w = h;
          h = tempDim;
        }
                
        deviceWidth = w;
        deviceHeight = h;
    } else { 
        deviceWidth = 1920;
        deviceHeight = 1080;
    }
    
    Log.e("MonitorScreenView", "surfaceCreated" + " [" + deviceHeight + "-" + deviceWidth + "]");
    // Fresh slots hold no bitmap until their first frame arrives, when setSize allocates one at
    // the frame's resolution.
    mScreen = new ScreenContext(deviceWidth, deviceHeight);
    for (int i = 0; i < 32; i++) {
      mSurfaceArray[i] = new ChannelSurface(i);
    }
    // Shows the black background and empty grid before any frame arrives.
    clearCanvas();
    
    return;    
  }
  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Dropping mScreen and the slots makes drawSurface, clear and onTouchEvent return early until
    // the surface is created again.
    if (mScreen != null) {
      if (mScreen.mBitmap != null) {
        mScreen.mBitmap.recycle();
        mScreen.mBitmap = null;
      }
      if (mScreen.mCanvas != null) {
        mScreen.mCanvas = null;
      }
      mScreen = null;
    }
    for (int i = 0; i < 32; i++) {
      if (mSurfaceArray[i] != null) {
        if (mSurfaceArray[i].mBitmap != null) {
          mSurfaceArray[i].mBitmap.recycle();
          mSurfaceArray[i].mBitmap = null;
        }
        mSurfaceArray[i] = null;
      }
    }
    System.gc();
    
    return;
  }
  /**
   * Where the current touch began; set on ACTION_DOWN and, during a pinch, on each event, and
   * compared against the finger-up position in onActionUp.
   */
  private float mTouchBeginX;
  private float mTouchBeginY;
  private GestureDetector mGestureDetector;
  private SimpleGestureListener mGestureListener;
  /**
   * Read by the delayed runnable in onDoubleTap when it runs, not when it is posted.
   */
  public int mTappedChannel;
  
  public void layoutPlaybackControl()
  {
  }
  /**
   * Sizes the PTZ control to the fitted video rectangle by using margins equal to the letterbox
   * gaps; it needs mScreen, so it must run after surfaceCreated.
   */
  public void layoutPtzControl()
  {
    Rect rawRect = new Rect(0, 0, getWidth(), getHeight());
    Rect layoutRect = boundsAspectFit(rawRect, mScreen.mWidth, mScreen.mHeight);
    
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutRect.width(), layoutRect.height());
    lp.setMargins(layoutRect.left, layoutRect.top, getWidth() - layoutRect.right, getHeight() - layoutRect.bottom);
    if (mPtzControl != null)
      mPtzControl.setLayoutParams(lp);
  }
    
  public boolean onScaling()
  {
    // True during a pinch and until the finger-up after it has been handled.
    return mScaleDetectorIsActive || mScaleDetectorDetectUp == false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (mScreen == null)
      return true;
    
    Rect rawRect = new Rect(0, 0, getWidth(), getHeight());
    Rect interactionRect = boundsAspectFit(rawRect, mScreen.mWidth, mScreen.mHeight);
    // Touches in the letterbox area return false and are left unconsumed.
    if (interactionRect.contains((int)ev.getX(), (int)ev.getY())) {
    
      if (mScaleDetectorIsActive) {
        mTouchBeginX = ev.getX();
        mTouchBeginY = ev.getY();
      }
      else if (mScaleDetectorIsActive == false)
      {
        // When the gesture detector consumes an event, such as the second down of a double tap,
        // the method returns before swipe tracking and the scale detector see that event.
        if (mGestureDetector.onTouchEvent(ev))
          return true;
        
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
          mGestureListener.onActionDown(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
          mGestureListener.onActionUp(ev);
        }
      }
    
      mScaleDetector.onTouchEvent(ev);
    
      // Consumes every event inside the video area except ACTION_MOVE.
      return ev.getAction() != MotionEvent.ACTION_MOVE;
    }
    else {
      return false;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public boolean onScale(ScaleGestureDetector detector)
  {
    // Pinches only act in Full layout; grid layouts report the factor as consumed and ignore it.
    switch (mLayout) {
      case Full: {
          Log.e("NDKIM", ("scale factor" + detector.getScaleFactor()));
          // Returning false lets ScaleGestureDetector keep accumulating the factor from the last
          // consumed event, so slow pinches still cross the 1.02 or 0.98 thresholds eventually.
          // Without a listener, zooming in is consumed but zooming out is not.
          if (detector.getScaleFactor() > 1.02f) {
            if (mOnMonitorScreenScaleLister != null)
              return mOnMonitorScreenScaleLister.onMonitorScreenScale(true);
            return true;
          }
          else if (detector.getScaleFactor() < 0.98f) {
            if (mOnMonitorScreenScaleLister != null) {
              return mOnMonitorScreenScaleLister.onMonitorScreenScale(false);             
            }
          }
          return false;
        }
      default:
        break;
    }
    
    return true;
  }
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector)
  {
    Log.e("NDKIM", "scale begin");
    mScaleDetectorIsActive = true;
    mScaleDetectorDetectUp = false;
    return true;
  }
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onScaleEnd(ScaleGestureDetector detector)
  {
    Log.e("NDKIM", "onscale end");
    // mScaleDetectorDetectUp stays false here; it is only reset by the next finger-up in
    // onActionUp.
    mScaleDetectorIsActive = false;
  }
  /**
   * Its onActionDown and onActionUp are not GestureDetector callbacks; onTouchEvent calls them
   * directly for down and up events the detector did not consume.
   */
  public final class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    private SimpleGestureListener()
    {
    }
    @SuppressWarnings("deprecation")
    public boolean onActionDown(MotionEvent ev)
    {
      mTouchBeginX = ev.getX();
      mTouchBeginY = ev.getY();
      
      return true;
    }
    public void onActionUp(MotionEvent ev)
    {
      Log.e("Touch", "UP");
      mScaleDetectorDetectUp = true;
      
      boolean isScaledMotion = false;
      if (mOnMonitorScreenScaleLister != null) {
        isScaledMotion = mOnMonitorScreenScaleLister.isScaled();
      }
      if (isScaledMotion) {
        return;
      }
        
      float dx = ev.getX(); 
      float dy = ev.getY();

      // A horizontal move of more than 300 px wins over a vertical one. Starting at x 100 and
      // lifting at x 500 gives 400 px rightward, so the listener receives true.
      if (Math.abs(dx - mTouchBeginX) > 300) {
        boolean isRightSwipe = (dx > mTouchBeginX);
        if (mEventListener == null)
          return;
        mEventListener.onMonitorScreenGestureSwipe(isRightSwipe);
      }
      else if (Math.abs(dy - mTouchBeginY) > 300) {
        boolean isDownSwipe = (dy > mTouchBeginY);
        if (mEventListener== null)
          return;
        mEventListener.onMonitorScreenGestureSwipe(isDownSwipe);        
      }
    }
    
    
    @Override
    public boolean onDoubleTap(MotionEvent ev)
    {
      boolean isScaledMotion = false;
      if (mOnMonitorScreenScaleLister != null) {
        isScaledMotion = mOnMonitorScreenScaleLister.isScaled();
      }
      if (isScaledMotion) {
        return true;
      }
      
      int touchX = (int)ev.getX();
      int touchY = (int)ev.getY();
      // In Full layout the index is always 0, so a double tap selects the base channel itself.
      int index = pointToIndex(touchX, touchY);
      if (index < 0)
        return true;
      
      mTappedChannel = mBaseChannel + index;
      if (mEventListener == null)
        return true;
      
      // The Handler binds to the calling thread's looper, so the tap is reported 100 ms later on
      // the thread that handled the touch.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mEventListener.onMonitorScreenGestureTap(2, mTappedChannel);
        }
      }, 100);
      
      return true;
    }
  }
}
