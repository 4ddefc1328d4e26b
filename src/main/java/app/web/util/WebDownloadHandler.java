/*
 * Handles WebView download requests by either handing the content to a viewer app or queueing it
 * with the system DownloadManager. onDownloadStart sends ".apk" URLs straight to the permission
 * check and tries openWithViewer first for everything else. checkPermissionAndDownload requires
 * storage permission and mounted external storage before downloadFile builds and enqueues the
 * request. checkImageType is a separate entry that looks up the Content-Type in the background and
 * then downloads. The context is cast to Activity in the permission and viewer paths, so it must
 * be one there.
 */
package app.web.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebDownloadHandler implements DownloadListener{
  
  public final static String LOG_TAG_ANDROID = "Android M";
  private final static String LOG_TAG = "WebDownloadHandler";
  
  private Context context = null;
  private WebView webView = null;
  
  public WebDownloadHandler(Context context, WebView webView) {
    this.context = context;
    this.webView = webView;
  }
  
  /**
   * Runs fetchContentType off the main thread and downloads in onPostExecute with the fetched
   * type, which may be null if the lookup failed. The result is always true, so the download
   * always follows.
   */
  private class ImageTypeCheckTask extends CoroutinesAsyncTask<Void, Void, Boolean>{
    String url = null;
    String contentType = null;
    public ImageTypeCheckTask(String url){
      super("ImageTypeCheckTask");
      this.url = url;
    }
    @Override 
    protected Boolean doInBackground(Void... params) { 
      contentType = fetchContentType(url);
      return true; 
    } 

    @Override
    protected void onPostExecute(Boolean _Result) {
      super.onPostExecute(_Result);
      if (_Result) {
        downloadFile(url, null, null, contentType);
      } 
    }
  }
  
  /**
   * Returns the Content-Type header, or null on any IOException. getContentType connects, so this
   * is a blocking network call with 60-second connect and read timeouts and must not run on the
   * main thread.
   */
  public static String fetchContentType(String url) {
    
    HttpURLConnection conn;
    String contentType = null;
    try {
      URL mUrl = new URL(url);
      conn = (HttpURLConnection) mUrl.openConnection();
      conn.setConnectTimeout(60 * 1000); 
      conn.setReadTimeout(60 * 1000);
      conn.setDoInput(true);
      conn.setRequestMethod("GET");
      conn.setRequestProperty("Connection", "Keep-Alive");
      contentType = conn.getContentType();
      conn.disconnect();
    } catch (IOException e) {
      e.printStackTrace();
    }
    
    return contentType;
  }
  
  @SuppressLint("NewApi") 
  public void checkPermissionAndDownload(final String url,
      final String contentDisposition, final String mimetype , final long contentLength) { 
    try {
    // From API 23, storage permission is checked at runtime. Without it, no download starts and
    // only a permission request with code 1 is made, so the download has to be triggered again
    // after the grant.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow 이상에서만 실행 
      if (PermissionUtils.hasPermissions((Activity)context, PannMainActivity.storagePermissions)) {
        Logger.info(LOG_TAG_ANDROID, "Storage permissions have already been granted. Use doDownLoad()!");
        
        String state = android.os.Environment.getExternalStorageState(); 
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
          // Throwing here sends an unmounted card to the catch below, which shows the
          // can't-download toast.
          throw new Exception("sdcard un-mounted");
        }
        downloadFile(url, null, contentDisposition, mimetype);
      } else {
        if (((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          Logger.info(LOG_TAG_ANDROID, "Displaying storage permission rationale to provide additional context.");
          Toast.makeText((Activity)context, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();
        }

        ((Activity)context).requestPermissions(PannMainActivity.storagePermissions,
            1);
      }
    } else {
      Logger.info(LOG_TAG_ANDROID, "Storage permissions have already been granted. Use doDownLoad()!");
      String state = android.os.Environment.getExternalStorageState(); 
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
          throw new Exception("sdcard un-mounted");
        }
      downloadFile(url, null, contentDisposition, mimetype);
    }
    } catch(Exception e) {
      String msg = context.getResources().getString(R.string.msg_canNotDownLoadFile);
      Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
  }
  /**
   * A type containing "jpeg" gets ".jpg" and one containing "png" gets ".png". "gif" must match
   * exactly, and any other type falls back to ".gif". Example: "download_1700000000000.jpg".
   */
  public String buildFileName(String mimetype){
    String strFileName = "";
    if(DataUtil.isEmpty(mimetype) == true) {
      strFileName = "download_" +Long.toString(System.currentTimeMillis()) + ".gif";
    } else {
      if(mimetype.contains("jpeg")) 
        strFileName = "download_" +Long.toString(System.currentTimeMillis()) + ".jpg";
      else if (mimetype.contains("png")) 
        strFileName = "download_" +Long.toString(System.currentTimeMillis()) + ".png";
      else if (mimetype.equals("gif")) 
        strFileName = "download_" +Long.toString(System.currentTimeMillis()) + ".gif";
      else strFileName = "download_" +Long.toString(System.currentTimeMillis()) + ".gif";
    }
    return strFileName;
  }
  
  public boolean isBlockedDownloadName(String file_name) {
	  boolean result = false;
	  if (DataUtil.isEmpty(file_name) == true) return result;
	  
	  if (file_name.startsWith("download")) {
		  // The split is on literal dots, so "download.tar.gz" gives download, tar and gz, and
		  // only "tar" is compared. For "download.jsp" the part is "jsp", so a generated name
		  // replaces it.
		  String[] fileNameParts = file_name.split("[.]");
		  if( fileNameParts[1].equalsIgnoreCase("bin") || fileNameParts[1].equalsIgnoreCase("jsp")) {
			  result = true;
		  }
	  }
	  return result;
  }
  
  @Override
  public void onDownloadStart( final String url, final String userAgent, String contentDisposition, String mimetype, long contentLength) {
    
    // ".apk" URLs skip the viewer and always go to download; other URLs are downloaded only if no
    // external viewer took them.
    if (url.endsWith(".apk")) {
      checkPermissionAndDownload(url, contentDisposition, mimetype, contentLength);
    } else {
      if (!UrlUtils.openWithViewer((Activity)context, url, contentDisposition, mimetype)) {
        checkPermissionAndDownload(url, contentDisposition, mimetype, contentLength); 
      } else {
        return;
      }
    }
  }
  
  // Fetches the content type in the background, then downloads the file
  public void checkImageType(String url) {
      ImageTypeCheckTask cwjob = new ImageTypeCheckTask(url);
      cwjob.execute();
  }
  
  public void downloadFile(String url, String userAgent, String contentDisposition, String mimetype) {
    
    // The name guessed from the URL, disposition and type is kept unless it is blocked, in which
    // case a timestamped name is built from the MIME type.
    String strFileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
    if (isBlockedDownloadName(strFileName) == true) {
    	strFileName = buildFileName(mimetype);
    }
    
    // isMount doubles as the go-ahead flag: any failure below clears it, and the error toast is
    // then shown instead of enqueuing.
    boolean isMount = android.os.Environment.getExternalStorageState().equals(
        android.os.Environment.MEDIA_MOUNTED);
    
    Uri uri = null;
    try {
      uri = Uri.parse(url);
    } catch(Exception e) {
       // 파라미터가 정상적이지 않을 경우
       isMount = false; 
    }
    
    DownloadManager.Request request = new DownloadManager.Request(uri);
    final DownloadManager downloadManager = (DownloadManager)context.getSystemService(
        Context.DOWNLOAD_SERVICE);
    try {
    	request.setMimeType(mimetype);
    	request.setDestinationInExternalPublicDir(
    			android.os.Environment.DIRECTORY_DOWNLOADS, strFileName);
    	request.allowScanningByMediaScanner();
    	request.setDescription(uri.getHost());
    	// Forwards the WebView's cookies for this URL so downloads that need the page's session
    	// can succeed.
    	request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    	
    	// Before enqueuing, every download in the failed state that the query returns is logged
    	// with its reason and removed from the DownloadManager.
    	DownloadManager.Query query=new DownloadManager.Query();
    	query.setFilterByStatus(DownloadManager.STATUS_FAILED);
    	Cursor cur = downloadManager.query(query);
    	String strReason = "";
    	Logger.debug(LOG_TAG, "query fail count : " + cur.getCount());
    	while (cur.moveToNext()) {
    		long id=cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_ID));
    		int errorReason = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_REASON));
    		switch(errorReason){
        		case DownloadManager.ERROR_CANNOT_RESUME:
        			strReason= "ERROR_CANNOT_RESUME";
        			break;
        		case DownloadManager.ERROR_DEVICE_NOT_FOUND:
        			strReason= "ERROR_DEVICE_NOT_FOUND";
        			break;
        		case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
        			strReason= "ERROR_FILE_ALREADY_EXISTS";
        			break;
        		case DownloadManager.ERROR_FILE_ERROR:
        			strReason= "ERROR_FILE_ERROR";
        			break;
        		case DownloadManager.ERROR_HTTP_DATA_ERROR:
        			strReason= "ERROR_HTTP_DATA_ERROR";
        			break;
        		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
        			strReason= "ERROR_INSUFFICIENT_SPACE";
        			break;
        		case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
        			strReason= "ERROR_TOO_MANY_REDIRECTS";
        			break;
        		case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
        			strReason= "ERROR_UNHANDLED_HTTP_CODE";
        			break;
        		case DownloadManager.ERROR_UNKNOWN:
        			strReason= "ERROR_UNKNOWN";
        			break;
    		}
    		Logger.debug(LOG_TAG, "fail reason : " + strReason);
    		Logger.debug(LOG_TAG, "remove id: " + id);
    		downloadManager.remove(id);
    	}
    	cur.close();
	} catch (IllegalArgumentException iae) {
		Logger.error(LOG_TAG, iae.getMessage());
	    isMount = false;
	} catch (Exception e) {
		Logger.error(LOG_TAG, e.getMessage());
		isMount = false;
	}
    
    if (isMount) {
      // enqueue runs on its own thread so the DownloadManager call stays off the UI thread. The
      // toast is shown right away, before the request is actually queued.
      Thread downThread = new Thread("Browser download") {
        @Override
        public void run() {
			downloadManager.enqueue(request);
        }
      };
      downThread.start();
      Toast.makeText(context, context.getResources().getString(R.string.msg_startDownLoadFile),
          Toast.LENGTH_SHORT).show();
      
    } else {
      Toast.makeText(context, context.getResources().getString(R.string.msg_canNotDownLoadFile),
          Toast.LENGTH_LONG).show();
    }
  }
}
