/*
 * Supplies the browser-chrome callbacks for a BrowserWebView: JavaScript alert, confirm, prompt
 * and before-unload dialogs, geolocation prompts, popup windows, file choosers and full-screen
 * video. Popups opened by a user gesture are served by one sub-window BrowserWebView held in
 * mSubWebView, which a new request replaces and destory() releases. Full-screen video is a
 * show/hide pair. onShowCustomView wraps the view in a touch-swallowing black container on the
 * activity's decor view, saves the orientation and asks FullscreenHandler to set the fullscreen
 * flag 500 ms later. onHideCustomView cancels that pending message, clears the flag, removes the
 * container and restores the orientation. File uploads are handed to the owning web view's
 * openFileChooserForUpload.
 */
package com.drabenia.browser.natebrowser.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;

public class BrowserWebChromeClient extends WebChromeClient {
	
	/**
	 * Message code for FullscreenHandler. onShowCustomView posts it with a delay, and
	 * onHideCustomView removes any copy still pending, so fullscreen is not switched on after the
	 * video has closed.
	 */
	static final int SET_FULLSCREEN_ENABLE = 101;
	
	/**
	 * Match-parent params used both for the video inside its container and for the container on
	 * the decor view, so the video fills the whole window.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	private Context mContext = null;
	private PannMainActivity mBrowserActivity = null;
	
	/**
	 * The web view these callbacks serve; file chooser requests are routed to it.
	 */
	private BrowserWebView mWebView = null;
	/**
	 * Popup window created by onCreateWindow. At most one is kept at a time.
	 */
	private BrowserWebView mSubWebView = null;
	
	/**
	 * Decoded on the first request and reused after that.
	 */
	private Bitmap mDefaultVideoPoster;
    private View mVideoProgressView;
	
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * client, so delayed fullscreen messages run on that thread.
	 */
	private Handler mHandler = new FullscreenHandler();
	/**
	 * videoViewCallback, videoViewContainer and videoView are set together in onShowCustomView; a
	 * non-null videoView means a custom view is on screen.
	 */
	private CustomViewCallback videoViewCallback;
	private FrameLayout videoViewContainer = null;
	private View videoView = null;
	
	/**
	 * Requested orientation saved before a video is shown and restored when it is hidden.
	 */
	private int originOrientation;
	
	public BrowserWebChromeClient(Context context, PannMainActivity browserActivity, BrowserWebView browserWebView) {
		this.mContext = context;
		this.mBrowserActivity = browserActivity;
		this.mWebView = browserWebView;
	}
	
	/**
	 * Uses the given view's window token, so the view must be attached to a window for the
	 * keyboard to close.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);	
	}
	
	/**
	 * Releases the popup web view, if any. BrowserWebView.destroy calls this before tearing itself
	 * down.
	 */
	public void destory() {
		
		if(mSubWebView != null) {
			mSubWebView.destroy();
		}
		mSubWebView = null;
			
	}
	
	@Override
    public Bitmap getDefaultVideoPoster() {
		
        if (mDefaultVideoPoster == null) {
        	mDefaultVideoPoster = BitmapFactory.decodeResource(mBrowserActivity.getResources(),
                    R.drawable.default_video_poster);
        }
        return mDefaultVideoPoster;
        
    }

    @Override
    public View getVideoLoadingProgressView() {
    	
        // Inflated with no parent on the first request and reused after that.
        if (mVideoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(mBrowserActivity);
            mVideoProgressView = inflater.inflate(R.layout.browser_video_loading_progress, null);
        }
        return mVideoProgressView;
        
    }
	
	public boolean isVideoViewShown() {
		
		// The shown state depends only on videoView, which onHideCustomView resets to null.
		if(videoView != null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		
		// Only popups started by a user gesture get a window. Returning false tells WebView that
		// no window was created.
		if(isUserGesture) {
		
			// resultMsg.obj carries the transport that receives the new web view. The message must
			// be sent back after setWebView for the popup page to load into it.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			
			// An earlier popup is destroyed first, so a second popup replaces the first instead of
			// stacking.
			if(mSubWebView != null) {
				mSubWebView.destroy();
				mSubWebView = null;
			}
			
			// This constructor marks the view as a sub-window, and BrowserWebViewClient then sends
			// its link navigations to a separate sub-browser.
			mSubWebView = new BrowserWebView(mContext, true);
			transport.setWebView(mSubWebView);
			resultMsg.sendToTarget();
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}
	
	@Override
	public void onCloseWindow(WebView window) {
		
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks console messages as handled, so WebView does not pass them on to
		// its default logging.
		return true;
	}
	
	@Override
	public void onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt();
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		
        // The dialog cannot be cancelled, so the user must choose. Both buttons pass retain=false,
        // so the answer is not remembered and the next request from the origin prompts again.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mBrowserActivity, R.style.CustomDialogStyle));
        builder.setTitle(R.string.geolocation_permission_title);
        builder.setCancelable(false);
        builder.setMessage(mContext.getString(R.string.geolocation_permission_message, origin));
        builder.setPositiveButton(R.string.geolocation_permission_allow,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	callback.invoke(origin, true, false);
                }
            });
        builder.setNegativeButton(R.string.geolocation_permission_decline,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	callback.invoke(origin, false, false);
                }
            });
        builder.create().show();
        
    }
	
	@Override
	public void onHideCustomView() {
		
		// With no custom view shown this is a no-op, so a repeated call, for example from
		// BrowserWebView.hideVideoView, changes nothing.
		if(videoView == null) {
			return;
		}
		
		// If the video closes within the 500 ms delay, the pending message would switch fullscreen
		// on after exit. Removing it before clearing the flag prevents that.
		mHandler.removeMessages(SET_FULLSCREEN_ENABLE);
		setFullscreen(false);
		
		FrameLayout decorView = (FrameLayout) mBrowserActivity.getWindow().getDecorView();
		decorView.removeView(videoViewContainer);
		
		videoViewContainer = null;
		videoView = null;
		// Tells WebView the custom view is gone, after the container has been detached.
		videoViewCallback.onCustomViewHidden();
		
		mBrowserActivity.setRequestedOrientation(originOrientation);
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		
		String alertMessage = message;
		
		// The page URL is the title. The dialog cannot be cancelled and has only OK, so the
		// JavaScript result is settled through confirm.
		new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				R.style.CustomDialogStyle)).setTitle(url)
				.setMessage(alertMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						result.confirm();
						
					}
				}).setCancelable(false).create().show();
		
		return true;
		
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
		
		Resources res = mBrowserActivity.getResources();
		// The page's message is followed by fixed resource text. OK confirms leaving the page and
		// Cancel keeps the user on it.
		String alertMessage = message + res.getString(R.string.browser_on_js_before_unload);
		
		new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				R.style.CustomDialogStyle)).setTitle(url)
				.setMessage(alertMessage)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						result.confirm();
						
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						
					}
				}).create().show();
		
		
		// Returning true tells WebView that this client settles the result, so the page waits for
		// the user's choice.
		return true;
		
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		
		new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				R.style.CustomDialogStyle)).setTitle(url).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						result.confirm();
						
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						
					}
				}).create().show();
		
		return true;
		
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		
		// The prompt uses an inflated layout whose edit text starts with defaultValue. OK returns
		// whatever text is in the field at that moment.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_popup_prompt, null);
		
		final EditText input = (EditText) v.findViewById(R.id.dialog_prompt_edittext);
		input.setText(defaultValue);
		
		new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				R.style.CustomDialogStyle)).setTitle(url).setMessage(message)
				.setView(v).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						result.confirm(input.getText().toString());
						
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						result.cancel();
						
					}
				})
				.create()
				.show();
		
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
	
	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		
		// Grants twice the space the page needs. For example, a required 5 MB yields a 10 MB
		// quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
		
	}
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) { 
		
	}
	
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Passes the current requested orientation, so showing a video through this overload keeps
		// the orientation unchanged.
		onShowCustomView(view, mBrowserActivity.getRequestedOrientation(), callback);
	}
	
	/**
	 * Acts only on SET_FULLSCREEN_ENABLE and ignores any other message code.
	 */
	class FullscreenHandler extends Handler {
		
		public void handleMessage(Message message) {
			
			if(message.what == SET_FULLSCREEN_ENABLE) {
				
				setFullscreen(true);
				
			}
			
		}
		
	}
	
	/**
	 * Black full-window container for the video. Its onTouchEvent returns true, so touches that no
	 * child handles are consumed here and do not reach the page beneath.
	 */
	static class BlockingFrameLayout extends FrameLayout  {
       public BlockingFrameLayout(final Context context) { 
           super(context);
           setBackgroundColor(0xFF000000);
       }
       @Override public boolean onTouchEvent(final MotionEvent event) { 
           return true;
       }
   }
	
	@Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		
		// Only one custom view is allowed at a time. A second one is refused at once by reporting
		// it as hidden.
		if(videoView != null) {
			callback.onCustomViewHidden();
			return;
		}
		
		hideKeyboard(view);
		
		// Saved before the orientation changes below, so onHideCustomView can restore it.
		originOrientation = mBrowserActivity.getRequestedOrientation();
		
		FrameLayout decorView = (FrameLayout) mBrowserActivity.getWindow().getDecorView();
		
		videoViewContainer = new BlockingFrameLayout(mBrowserActivity);
        videoViewContainer.addView(view, COVER_SCREEN_PARAMS);
        decorView.addView(videoViewContainer, COVER_SCREEN_PARAMS);
        videoView = view;
        
        // Fullscreen is applied 500 ms later through mHandler, not at once.
        mHandler.sendEmptyMessageDelayed(SET_FULLSCREEN_ENABLE, 500);
        
        videoViewCallback = callback;
        
        mBrowserActivity.setRequestedOrientation(requestedOrientation);
        
    }
	
	@Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
		
		mWebView.openFileChooserForUpload(mBrowserActivity, filePathCallback, fileChooserParams);
		return true;
        
    }
	
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		
		mWebView.openFileChooserForUpload(mBrowserActivity, uploadFile, acceptType);
		
	}
	
	/**
	 * Sets or clears FLAG_FULLSCREEN with bitwise operations on the window attributes, and
	 * setAttributes applies the change. FullscreenHandler and onHideCustomView both call it.
	 */
	public void setFullscreen(boolean enable) {
		
		Window window = mBrowserActivity.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		try {
			
			if(enable) {
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			
		} catch (NoSuchMethodError e) {
			
		}
		
		window.setAttributes(layoutParams);
		
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		
		mWebView.openFileChooserForUpload(mBrowserActivity, uploadFile, acceptType);
		
	}
	
	/**
	 * The single-argument form passes an empty accept type to the two-argument form.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		openFileChooser(uploadFile, "");
	}
	
}
