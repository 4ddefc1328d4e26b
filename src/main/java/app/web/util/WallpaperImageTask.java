/*
 * Fetches or decodes an image on its own thread, scales it near the wallpaper size and installs it
 * as the device wallpaper while a cancellable progress dialog shows. The constructor shows the
 * dialog and starts the thread. run reads the desired size, and decodeScaledBitmap samples the
 * image through openImageStream. The cancelled flag, set when the dialog is cancelled, decides
 * whether setBitmap runs.
 */
package app.web.util;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.web.ImageUrlHelper;

import com.drabenia.pann.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Starts itself from the constructor, which creates and shows a dialog, so it is constructed on
 * the UI thread. Cancelling only sets a flag: decoding continues, and the wallpaper is then left
 * unchanged.
 */
public class WallpaperImageTask extends Thread implements DialogInterface.OnCancelListener{
  
  /**
   * This is the mark limit for rereading the image: up to 128 KiB can be read for the bounds pass
   * before reset fails and the stream must be reopened.
   */
  private static final int BUFFER_SIZE = 131072;

  private Context context; 
  private String imageUrl;
  
  private boolean cancelled = false;
  private ProgressDialog progressDialog;
  
  public WallpaperImageTask(Context context, String imageUrl) {
    
    super();
    
    this.context = context;
    this.imageUrl = imageUrl;
    
    this.progressDialog = new ProgressDialog(context);
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(context.getResources().getText(R.string.set_webimage_for_wallpaper));
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(this);
    progressDialog.show();
    start();
  }
  
  private InputStream openImageStream() {
    
    try {
      // Images the helper can decode are read from memory, and anything else is fetched from the
      // URL. Any failure yields null, which decodeScaledBitmap turns into a null bitmap.
      if (ImageUrlHelper.canDecode(imageUrl)) {
          return new ByteArrayInputStream(new ImageUrlHelper(imageUrl).decode());
      }
      
      URL url = new URL(imageUrl);
      return url.openStream();
      
    } catch (Exception e) {
      
    }
    return null;
    
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    cancelled = true;
  }
  
  @Override
  public void run() {
    
    WallpaperManager wpm = WallpaperManager.getInstance(context);
    // The desired minimum size is enlarged by 1.25 here and again inside decodeScaledBitmap, about
    // 1.56 in total. A 1080x1920 desired size becomes 1350x2400, then 1687x3000.
    Bitmap wallpaper = decodeScaledBitmap((int)(wpm.getDesiredMinimumWidth() * 1.25), (int)(wpm.getDesiredMinimumHeight() * 1.25));
    
    // On failure or cancellation, the current wallpaper is left as it is.
    if (wallpaper != null && !cancelled) {
      try {
        
        wpm.setBitmap(wallpaper);
        
      } catch (Exception e) {
        
      }
    }
    
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    
  }
  
  private Bitmap decodeScaledBitmap(int sampleWidth, int sampleHeight) {
    
    InputStream is = null;
    try {
      
      is = openImageStream();
      
      if (is.markSupported() == false) {
        // Wrap the stream so it can be reset after reading the bounds
        is = new BufferedInputStream(is, BUFFER_SIZE);
      }
        
      is.mark(BUFFER_SIZE);
      
      // Determine the size of the source image
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new BufferedInputStream(is), null, options);
      
      sampleWidth = (int)(sampleWidth * 1.25);
      sampleHeight = (int)(sampleHeight * 1.25);
      int sampleSize = 1;
      int width = options.outWidth;
      int height = options.outHeight;
      // The loop halves until both sides fit. A 4000x3000 source against 1687x3000 goes to
      // 2000x1500, then 1000x750, giving inSampleSize 4.
      while (width > sampleWidth || height > sampleHeight) {
        sampleSize <<= 1;
        width >>= 1;
        height >>= 1;
      }
      options.inJustDecodeBounds = false;
      options.inSampleSize = sampleSize;
      
      // Decode the scaled down image
      Bitmap bitmap = null;
      try {
        // Reset fails when the bounds pass read past the mark limit; the stream is then closed and
        // opened afresh from the URL or the decoded bytes.
        is.reset();
      } catch(IOException e) {
        is.close();
        is = openImageStream();
      }
      bitmap = BitmapFactory.decodeStream(is, null, options);
      
      return bitmap;
      
    } catch (Exception e) {
      return null;
      
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          
        }
      }
    }
    
  }

}
