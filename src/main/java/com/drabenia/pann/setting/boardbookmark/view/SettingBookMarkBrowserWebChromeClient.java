/*
 * Gives a bookmark browser its page chrome. Full-screen video goes into a black container laid
 * over the window's decor view. The video poster and loading view are built once on first use.
 * Console messages are logged, file-chooser requests go to the owning BaseWebView, and JavaScript
 * alert, confirm and prompt appear as themed dialogs that cannot be dismissed with back. The
 * fields videoView, videoViewContainer, videoViewCallback and originOrientation are set together
 * in onShowCustomView and cleared or used in onHideCustomView. A non-null videoView means a video
 * is currently full screen.
 */
package com.drabenia.pann.setting.boardbookmark.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.pann.R;
import com.drabenia.pann.common.util.Logger;

/**
 * Full screen video, file chooser and JavaScript dialogs for a browser screen; PannBrowserWebChromeClient
 * builds on it.
 */
public class SettingBookMarkBrowserWebChromeClient extends WebChromeClient {

	
    // Video Player
    private Bitmap mDefaultVideoPoster;
	/**
	 * Inflated on the first request and reused for later ones.
	 */
	private View mVideoProgressView;
    /**
     * The activity's orientation from before the video was shown, restored when the video is
     * hidden.
     */
    private int originOrientation;
	private Context mContext = null;
	private Activity mBrowserActivity = null;
	private BaseWebView mWebView = null;
    private FrameLayout videoViewContainer = null;
    private View videoView = null;
    /**
     * Kept so that onHideCustomView can tell WebView its view has been removed.
     */
    private CustomViewCallback videoViewCallback;
 
    
    public SettingBookMarkBrowserWebChromeClient(Context context, Activity activity, BaseWebView webView) {
        mContext = context;
        mBrowserActivity = activity;
        mWebView = webView;
    }
    
    /**
     * Fills the parent in both directions. It is used both for the video inside its container and
     * for the container inside the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = 
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    /**
     * Destroys the held sub web view and drops the reference, so a second call does nothing.
     */
    public void destory() {
    	if(mSubWebView != null) {
    		((BaseWebView) mSubWebView).destroy();
    		mSubWebView = null;
    	}
    }
    
    private SettingBookMarkBrowserWebView mSubWebView = null;
	/**
	 * Returning false tells WebView that no new window was created, so resultMsg is never sent.
	 */
	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		return false;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
	
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the requested size. For example, a 5 MB requirement is answered with a 10
        // MB quota, which leaves room before the next request.
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The bitmap is decoded from resources only once and cached for later calls.
        if (mDefaultVideoPoster == null) {
            mDefaultVideoPoster = BitmapFactory.decodeResource(
            		mBrowserActivity.getResources(), R.drawable.default_video_poster);
        }
        return mDefaultVideoPoster;
    }
    
    @Override
    public View getVideoLoadingProgressView() {
        if (mVideoProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(mBrowserActivity);
            mVideoProgressView = inflater.inflate(R.layout.browser_video_loading_progress, null);
        }
        return mVideoProgressView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Passes the activity's current orientation, so this path shows the video without rotating
        // the screen.
        onShowCustomView(view, mBrowserActivity.getRequestedOrientation(), callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        
        // A second video while one is already full screen is refused by reporting the new view as
        // hidden straight away.
        if (videoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        
        // Must be saved before setRequestedOrientation below changes it, or the restore in
        // onHideCustomView would reapply the video's orientation.
        originOrientation = mBrowserActivity.getRequestedOrientation();
        
        // Casts the decor view to FrameLayout and adds the container on top of all window content.
        FrameLayout decor = (FrameLayout) mBrowserActivity.getWindow().getDecorView();
        videoViewContainer = new VideoContainer(mBrowserActivity);
        videoViewContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(videoViewContainer, COVER_SCREEN_PARAMS);
        videoView = view;
        setFullscreen(true);
        
        videoViewCallback = callback;
        mBrowserActivity.setRequestedOrientation(requestedOrientation);
        
    }

    @Override
    public void onHideCustomView() {
        // Does nothing when no video is shown, so repeated hide calls are harmless.
        if (videoView == null) {
            return;
        }
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mBrowserActivity.getWindow().getDecorView();
        decor.removeView(videoViewContainer);
        videoViewContainer = null;
        videoView = null;
        // WebView is told only after the container is detached and the state is cleared. The saved
        // orientation is then put back.
        videoViewCallback.onCustomViewHidden();
        mBrowserActivity.setRequestedOrientation(originOrientation);
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit (0x400) and keeps the other window flags. For
     * example, flags 0x80 become 0x480 when enabled and go back to 0x80 when disabled.
     */
    public void setFullscreen(boolean enabled) {
        Window win = mBrowserActivity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        try {
        if (enabled) {
        	winParams.flags |= bits;
        } else {
        	winParams.flags &= ~bits;
        }
        } catch(NoSuchMethodError e) {
        }
        // The edited params take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    /**
     * Returns the view currently shown full screen, or null when none is shown.
     */
    public View videoView() {
        return videoView;
    }

    /**
     * Black backdrop for full-screen video. It consumes every touch that reaches it, so touches do
     * not fall through to the page underneath.
     */
    static class VideoContainer extends FrameLayout {
        
        public VideoContainer(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }
        
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
    
    /**
     * Older console callback. It logs the message with its line and source under the PannBrowser
     * tag.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    	Logger.log("PannBrowser", message + " -- From line " + lineNumber + " of " + sourceID);
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.log("PannBrowser", consoleMessage.message() + " -- From line "
                             + consoleMessage.lineNumber() + " of "
                             + consoleMessage.sourceId());
        // Returning true marks the message as handled here.
        return true;
    }
    
    @Override
    public void onReceivedIcon(WebView view, Bitmap bitmap) {
    }
    
    /**
     * Finishes the activity only when it is a SettingBookMarkBrowserActivity. Any other host stays
     * open when a page closes its window.
     */
    @Override
    public void onCloseWindow(WebView window) {
        if (mBrowserActivity instanceof SettingBookMarkBrowserActivity) {
        	mBrowserActivity.finish();
        }
    }

    public void openFileChooser(ValueCallback<Uri> cb) {
    	openFileChooser(cb, "");
    }

    public void openFileChooser(ValueCallback<Uri> cb, String acceptType) {
    	mWebView.openFileChooserForUpload(cb, acceptType);
    }

    /**
     * The capture hint is dropped; only the callback and the accept type are forwarded.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
    	mWebView.openFileChooserForUpload(uploadMsg, acceptType);
	}

    @Override
    public boolean onJsAlert(WebView view, String url, String message, 
    		                                     final JsResult result) {
        // Titled with the page URL. Because the dialog cannot be cancelled, OK is the only way
        // out, and it confirms the result that the page's script is waiting on.
        new AlertDialog.Builder(new ContextThemeWrapper(mContext, 
        		                             R.style.CustomDialogStyle))
        		                               .setTitle(url)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, 
            		             new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
             })
            .setCancelable(false)
            .create()
            .show();
        // Returning true tells WebView that this dialog handles the alert, so the default one is
        // not shown.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, 
    		                              String message, final JsResult result) {
    	// OK confirms and also sets the activity result to RESULT_OK. Cancel only cancels the
    	// result and leaves the activity result unchanged.
    	new AlertDialog.Builder(new ContextThemeWrapper(mContext, 
    			                    R.style.CustomDialogStyle))
                .setTitle(url)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        mBrowserActivity.setResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(android.R.string.cancel, 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, 
    		                final String defaultValue, final JsPromptResult result) {
    	
    	// The prompt layout is inflated once per call, and its edit field is prefilled with
    	// defaultValue.
    	final LayoutInflater factory = LayoutInflater.from(mContext);
        final View v = factory.inflate(R.layout.dialog_popup_prompt, null);
        final EditText promptInput = ((EditText) 
        		      v.findViewById(R.id.dialog_prompt_edittext));
        promptInput.setText(defaultValue);
        new AlertDialog.Builder(new ContextThemeWrapper(mContext, 
        		R.style.CustomDialogStyle))
                .setTitle(url)
                .setMessage(message)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String value = promptInput.getText().toString();
                        // Returns whatever text the field holds when OK is pressed, which may be
                        // an empty string.
                        result.confirm(value);
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .create()
                .show();
        return true;
    }
    
}
