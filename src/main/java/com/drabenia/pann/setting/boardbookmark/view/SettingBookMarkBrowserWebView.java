/*
 * A BaseWebView that sets itself up on construction. It installs its own page client and chrome
 * client, registers a JavaScript bridge named natePannApp, and creates a gesture detector. Every
 * touch goes to the detector before normal WebView handling. Once the client reports the page as
 * loaded, a vertical scroll hides or shows the activity's bottom bar. The mMoving flag allows only
 * one toggle per touch gesture. The context must be a SettingBookMarkBrowserActivity, because
 * setup casts it.
 */
package com.drabenia.pann.setting.boardbookmark.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.pann.setting.NotiPrefs;

import java.lang.reflect.Method;

public class SettingBookMarkBrowserWebView extends BaseWebView implements GestureDetector.OnGestureListener {

	private Context mContext = null;
    private Activity browserActivity = null;
    private SettingBookMarkBrowserWebViewClient mSettingBookMarkBrowserWebViewClient = null;
    private SettingBookMarkBrowserWebChromeClient mSettingBookmarkBrowserWebChromeClient = null;
    
    private GestureDetector mScrollGesture = null;
    /**
     * Becomes true after the bottom bar is toggled in the current gesture. onTouchEvent clears it
     * on every down and up event.
     */
    private boolean mMoving = false;
    
	public SettingBookMarkBrowserWebView(Context context) {
		super(context);
	    mContext = context;
        initBookMarkBrowserWebView(context);
	}
	
	public SettingBookMarkBrowserWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        initBookMarkBrowserWebView(context);
	}
	
	public SettingBookMarkBrowserWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
        initBookMarkBrowserWebView(context);
	}
	
	/**
	 * Every constructor ends here. The casts throw ClassCastException when the context is not a
	 * SettingBookMarkBrowserActivity.
	 */
	private void initBookMarkBrowserWebView(Context context) {
        browserActivity = (Activity) context;
        mSettingBookMarkBrowserWebViewClient = new SettingBookMarkBrowserWebViewClient(mContext, (SettingBookMarkBrowserActivity)browserActivity, this);
        setWebViewClient(mSettingBookMarkBrowserWebViewClient);
        mSettingBookmarkBrowserWebChromeClient = new SettingBookMarkBrowserWebChromeClient(mContext, (SettingBookMarkBrowserActivity)browserActivity, this);
        setWebChromeClient(mSettingBookmarkBrowserWebChromeClient);
        mScrollGesture = new GestureDetector(context, this);
        // Page scripts reach the bridge as window.natePannApp.
        addJavascriptInterface(new AndroidBridge(), "natePannApp");
	}
	
    /**
     * Looks up a public no-argument WebView method by name and invokes it on this view. Any lookup
     * or invocation failure is swallowed.
     */
    public void callHiddenWebViewMethod(String name){
        try{
            Method method = WebView.class.getMethod(name);
            method.invoke(this);
        }
        catch (Exception e) {}
    }
    
	@Override
	public void loadUrl(String url) {
		// A null URL is ignored rather than passed to the base class.
		if(url == null) {
			return;
		}
		super.loadUrl(url);
	}
	
    /**
     * Page JavaScript calls updateBookmark to mark the notification prefs as initialized. Bridge
     * methods run on WebView's JavaBridge thread, not on the UI thread.
     */
    private class AndroidBridge { 
        @JavascriptInterface
        public void updateBookmark() {
        	NotiPrefs.setInitialized(true);
        }
    } 

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	/**
	 * arg2 and arg3 are the X and Y scroll distances. For example, distanceX 2 and distanceY 10
	 * count as vertical, and because Y is positive the bar is hidden. A Y of -10 shows it instead.
	 */
	@Override
	public boolean onScroll(MotionEvent me1, MotionEvent me2, float arg2, float arg3) {
		if(mSettingBookMarkBrowserWebViewClient.isLoaded) {

			if(!mMoving && Math.abs(arg2)<Math.abs(arg3)) {
				if(arg3 > 0 ) { // down
					if(browserActivity instanceof SettingBookMarkBrowserActivity) {
						mMoving = true;
						((SettingBookMarkBrowserActivity) browserActivity).setBottomBarVisible(false);
					}
				} else { //up
					if(browserActivity instanceof SettingBookMarkBrowserActivity) {
						mMoving = true;
						((SettingBookMarkBrowserActivity) browserActivity).setBottomBarVisible(true);
					}
				}
			}
		}
		// Never consumes the scroll, so the page still scrolls normally.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
	
    private OnScrollChangedListener scrollChangedListener = null;
    
    public interface OnScrollChangedListener {
        public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clearing the flag on both press and release makes each new gesture eligible for one
		// bottom-bar toggle.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			mMoving = false;
			break;
		case MotionEvent.ACTION_UP :
			mMoving = false;
			break;
		}
		// The detector sees every event first, and the base class's result is returned so
		// WebView's own touch handling continues.
		mScrollGesture.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

}
