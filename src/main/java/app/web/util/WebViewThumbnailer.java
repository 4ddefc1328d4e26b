/*
 * Draws the visible part of a WebView into a bitmap, scaled to the tab thumbnail width, then
 * clears the bitmap's one-pixel border. A single shared instance reads the thumbnail size from
 * resources once, and capture is synchronized on that instance.
 */
package app.web.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.webkit.WebView;

import com.drabenia.pann.R;

import java.nio.ByteBuffer;

public class WebViewThumbnailer {
  
  private int thumbWidth, thumbHeight;
  private Paint paint;
  private ByteBuffer pixelBuffer;
  
  /**
   * Created on the first getInstance call with that call's context; contexts passed later are
   * ignored.
   */
  private static WebViewThumbnailer instance;
  
  public WebViewThumbnailer (Context _Context) {
    thumbWidth = _Context.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_width);
    thumbHeight = _Context.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_height);
    paint = new Paint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    paint.setColor(Color.TRANSPARENT);
  }
  
  public static WebViewThumbnailer getInstance(Context context) {
    if (instance == null){
      instance = new WebViewThumbnailer(context);
    }
    return instance; 
  }
  
  public synchronized void capture(WebView _WebView, Bitmap pic) {
          if (pic == null) {
              // With no target bitmap, a white RGB_565 bitmap of thumbnail size is drawn into
              // instead.
              pic = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
              pic.eraseColor(Color.WHITE);
          }
          int contentHeight = _WebView.getContentHeight();
          // A page with no content height yet leaves the bitmap untouched.
          if (contentHeight > 0) {

              Canvas canvas = new Canvas(pic);
              final int left = _WebView.getScrollX(); 
              final int top = _WebView.getScrollY();
              final int saveCount = canvas.save();
              // Translating by the scroll offset and scaling around that same point maps the
              // visible top-left to the bitmap origin. A 1080-pixel-wide view on a 200-pixel
              // thumbnail scales by about 0.185.
              canvas.translate(-left, -top);
              final float scaleFactor = (float) thumbWidth / (float) _WebView.getWidth();
              canvas.scale(scaleFactor, scaleFactor, left, top);
              _WebView.draw(canvas);
              canvas.restoreToCount(saveCount);
              // The CLEAR paint wipes a one-pixel strip along each of the four edges.
              canvas.drawRect(0, 0, 1, pic.getHeight(), paint);
              canvas.drawRect(pic.getWidth() - 1, 0, pic.getWidth(), pic.getHeight(), paint);
              canvas.drawRect(0, 0, pic.getWidth(), 1, paint);
              canvas.drawRect(0, pic.getHeight() - 1, pic.getWidth(), pic.getHeight(), paint);
              canvas.setBitmap(null);
          }
      }
}
