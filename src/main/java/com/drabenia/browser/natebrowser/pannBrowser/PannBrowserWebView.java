/*
 * Provides the in-app browser's WebView: it wires its own page client, chrome client, a
 * URL-command handler and a JavaScript bridge at construction, then routes certain page URLs to
 * native editors, login or agreement screens. loadUrl rewrites every URL through urlReplaceAll and
 * lets a matching URL command consume it before the platform WebView loads it. doLoadURL remembers
 * the target and, for a logged-in user, runs NateWebLoginTask first, whose callback
 * onCompletedNateWebLogin loads that target. Touch events feed a GestureDetector whose onScroll
 * shows or hides the host activity's bottom bar once the page client reports the page loaded.
 * Static helpers classify portal URLs, rewrite host names and set cookies through the shared
 * CookieManager.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.web.browser.AppUrlCommand;
import app.web.util.UrlUtils;

import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.browser.natebrowser.NateWebLoginTask;
import com.drabenia.pann.App;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.setting.NotiPrefs;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint("NewApi")
public class PannBrowserWebView extends BaseWebView implements 
	NateWebLoginTask.NateWebLoginCallback, GestureDetector.OnGestureListener
{	
	/**
	 * Receives the new and old scroll offsets from onScrollChanged.
	 */
	public interface ScrollChangedListener 
	{
		void onScrolled(int l, int t, int oldl, int oldt);
	}
	
	public static final String KEY_NATEWEB_COOKIE = "NateWebCookie";
	public static final String KEY_NATEWEB_LOGIN = "NateWebLogin";
	
	/**
	 * The constructing context cast to Activity; used to finish the screen, start activities and
	 * drive the bottom bar and menu.
	 */
	private Activity browserActivity = null;
	private View		addressBar = null;
		
	private ScrollChangedListener 	scrollChangedListener = null;
	
	private Context		mContext = null;
	
	/**
	 * Set true by doNateLogout and cleared only by destroy or setLogoutWorking.
	 */
	private boolean		logoutWorking = false;
	
	/**
	 * Remembered by doLoadURL so onCompletedNateWebLogin can load it once the login task finishes.
	 */
	private String 		targetURL = "";
	
	private GestureDetector	mScrollGesture = null;
	/**
	 * Set once a vertical scroll has toggled the bottom bar, so one drag toggles it only once;
	 * cleared on ACTION_DOWN and ACTION_UP.
	 */
	private boolean			mMoving = false;
	
	private PannBrowserWebViewClient	mPannWebViewClient = null;
	private PannBrowserWebChromeClient	mPannWebChromeClient = null;
	/**
	 * Set only by the constructor that takes a boolean, whatever value that argument holds.
	 */
	private boolean	isSubWindow = false;
	
	public Boolean mClearHistory = false;
	
	public PannBrowserWebView(Context context) 
	{
		super(context);
		initPannBrowserWebView(context);
		// mContext is assigned after init, so initPannBrowserWebView must use its context
		// parameter rather than this field.
		mContext = context;
	}
	
	public PannBrowserWebView(Context context, boolean isNew) {
		super(context);
		isSubWindow = true;
		initPannBrowserWebView(context);		
		mContext = context;
	}	

	public PannBrowserWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initPannBrowserWebView(context);
		mContext = context;
	}
	
	public PannBrowserWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initPannBrowserWebView(context);
		mContext = context;
	}
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it on
	 * this view; a missing method or any exception thrown by the call is ignored.
	 */
	public void callHiddenWebViewMethod(String name)
	{
		try
		{
			Method method = WebView.class.getMethod(name);
	        method.invoke(this);
		}catch(Exception e){}
    }
	
	/**
	 * Sets sform=yes and an app-version cookie on both domains, so pages on either one receive the
	 * installed version name.
	 */
	public static void initCookie(Context context)
	{
	    String version = DeviceUtil.getAppVersionName(context);
	    
		CookieManager cookieManager = CookieManager.getInstance();		
		cookieManager.setCookie(".portal.example", "sform=yes");
		cookieManager.setCookie(".social.example", "sform=yes");
		
		cookieManager.setCookie(".portal.example", "NateApp-an-ver=" + version);
		cookieManager.setCookie(".social.example", "NateApp-an-ver=" + version);
	}
	
	public static String mModifyPannId;
	public static String mReplyPannId;
	public static String mParentReplyId;
	
	/**
	 * Checks substrings in a fixed order and only the first match acts; for example
	 * "pann/modify?pann_id=5" stores "5" in mModifyPannId and, for a logged-in user with AppConfig
	 * enabled, opens an editor. When AppConfig is disabled the agreement page opens for a result
	 * tagged "agree"; when logged out the login screen opens. The ids live in static fields shared
	 * by every instance.
	 */
	public void openPannReplyModule(String url)
	{
		if(url.contains("pann/modify"))
		{
			mModifyPannId = DataUtil.getUrlParam(url, "pann_id");
			
			Logger.info("PannBrowser", "modify/pann_id:"+mModifyPannId);
			
			// The category comes from the pappCateCd cookie of the currently loaded page, not from
			// the clicked URL.
			String cookie = CookieManager.getInstance().getCookie(getUrl());
			String cate = getCookiesValue(cookie, "pappCateCd");
			
			if(AuthUserUtil.getInstance(mContext).isLogined()) 
			{
				if(AppConfig.getInstance().isEnabled())
				{
					// "issue" is tested before "fantalk", so a URL containing both opens the issue
					// editor.
					if(url.contains("issue"))
					{
						ActivityLauncher.openIssueTalkEditor(mContext, null, mModifyPannId);						
					}
					else
					{
						if(url.contains("fantalk"))
						{
							ActivityLauncher.openFanTalkEditor(mContext, null, mModifyPannId);
						}
						else
						{
							ActivityLauncher.openEditorWithPannId(mContext, cate, mModifyPannId);
						}						
					}
				}
				else 
				{
					ActivityLauncher.startBrowserForResult(mContext, PannInfoManager.getInfo(mContext).getPannAgreement(), "agree");
				}
			}
			else 
			{
				// Only this branch saves the URL for after login and passes it as the "gourl"
				// extra; the other branches call openLogin instead.
				PreferenceUtil.getInstance().putString(mContext, "previous_url_after_login", url);
				
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("gourl", url);
				mContext.startActivity(intent);
			}
		}
		else if(url.contains("reply/write"))
		{
			mReplyPannId = DataUtil.getUrlParam(url, "pann_id");
			
			Logger.info("PannBrowser", "write/pann_id:"+mReplyPannId);
			
			if(AuthUserUtil.getInstance(mContext).isLogined()) 
			{
				if(AppConfig.getInstance().isEnabled())
				{
					// mRedirectUrl is whatever setRedirectUrl stored last, possibly the empty
					// default.
					ActivityLauncher.openReplyEditor(mContext, mReplyPannId, mRedirectUrl);
				}
				else 
				{
					ActivityLauncher.startBrowserForResult(mContext, PannInfoManager.getInfo(mContext).getPannAgreement(), "agree");
				}
			}
			else 
			{
				ActivityLauncher.openLogin(mContext, "NateWebView");
			}
		}
		else if(url.contains("reply/subWrite"))
		{
			mReplyPannId 	= DataUtil.getUrlParam(url, "pann_id");
			// The parent reply id comes from the prts_reply_id parameter.
			mParentReplyId 	= DataUtil.getUrlParam(url, "prts_reply_id");
			
			Logger.info("PannBrowser", "subWrite/pann_id:"+mReplyPannId+" reply_id:"+mParentReplyId);
			
			if(AuthUserUtil.getInstance(mContext).isLogined()) 
			{
				if(AppConfig.getInstance().isEnabled())
				{
					ActivityLauncher.openReplyEditorWithParents(mContext, mReplyPannId, mParentReplyId, mRedirectUrl);
				}
				else 
				{
					ActivityLauncher.startBrowserForResult(mContext, PannInfoManager.getInfo(mContext).getPannAgreement(), "agree");
				}
			}
			else 
			{
				ActivityLauncher.openLogin(mContext, "NateWebView");				
			}
		}
		else if(url.contains("pann/write"))
		{
			if(AuthUserUtil.getInstance(mContext).isLogined()) 
			{
				if(AppConfig.getInstance().isEnabled())
				{
					if(url.contains("issue"))
					{
						ActivityLauncher.openIssueTalkEditorDefault(mContext);
					}
					else 
					{
						if(url.contains("fantalk"))
						{
							ActivityLauncher.openFanTalkEditorDefault(mContext);
						}
						else
						{
							ActivityLauncher.openWriteEditorDefault(mContext);
						}						
					}					
				}
				else 
				{
					ActivityLauncher.startBrowserForResult(mContext, PannInfoManager.getInfo(mContext).getPannAgreement(), "agree");
				}
			}
			else 
			{
				ActivityLauncher.openLogin(mContext, "NateWebView");
			}
		}
	}
	
	public static boolean isPannReplyURL(String url) 
	{
		// Matches the marker anywhere in the URL, including the fragment.
		if(url.contains("#pann_app")) 
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isPannHomeURL(String url) 
    {
        // Case-insensitive exact match of the host root with or without a trailing slash under
        // either scheme; any path or query, such as "?f=x", fails here and is handled by
        // isPannGoHomeURL.
        if(  url.equalsIgnoreCase("http://m.board.portal.example/")
          || url.equalsIgnoreCase("http://m.board.portal.example")
          || url.equalsIgnoreCase("https://m.board.portal.example/")
          || url.equalsIgnoreCase("https://m.board.portal.example")
        ) return true;
        
        return false;
    }
    
    public static boolean isPannGoHomeURL(String url) 
    {
        // startsWith is case-sensitive, unlike the equalsIgnoreCase checks in isPannHomeURL.
        if(  url.startsWith("http://m.board.portal.example/?f=")
          || url.startsWith("https://m.board.portal.example/?f=")
        ) return true;
        
        return false;
    }
    
    public static boolean isNateURL(String url) 
    {
        if(  url.equalsIgnoreCase("http://m.portal.example/")
          || url.equalsIgnoreCase("http://m.portal.example")
          || url.equalsIgnoreCase("https://m.portal.example/")
          || url.equalsIgnoreCase("https://m.portal.example")
        ) return true;
        
        return false;
    }
    
    public static boolean isNateGoHomeURL(String url) 
    {
        if(  url.startsWith("http://m.portal.example/?f=")
          || url.startsWith("https://m.portal.example/?f=")
        ) return true;
        
        return false;
    }
    
    public static boolean isNateLoginURL(String url) 
    {
        // contains lets these match under either scheme and with any query string.
        if(  url.contains("//xo.portal.example/mnate/Login.sk")
          || url.contains("//xo.portal.example/Login.sk")
        ) return true;
        
        return false;
    }
    
    public static boolean isNateLogoutURL(String url) 
    {
        if(  url.contains("//xo.portal.example/logout.jsp")
          || url.contains("//xo.portal.example/rlogout.jsp")
        ) return true;
        
        return false;
    }
    
    public static String replaceUrlForApp(String url) 
    {
        try
        {
            // replaceAll takes a regular expression, so each dot in these host patterns matches
            // any character; urlReplaceAll maps these three hosts back.
            url = url.replaceAll("m.weather.portal.example","m.weather1.portal.example");
            url = url.replaceAll("m.newscomm.portal.example","m.newscomm1.portal.example");
            url = url.replaceAll("m.news.portal.example","m.news1.portal.example");
        } 
        catch (Exception e) {}
        
        return url;
    }
    
    private String mRedirectUrl = "";
    
	public static void addSformCookies(Context context, String url) 
	{
        String domain = Uri.parse(url).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        
        // Each cookie is set for the given URL; ndrparam6 carries PannMainActivity.skaiValue
        // passed through DataUtil.nullToEmpty.
        cookieManager.setCookie(url, "sform=yes");
        cookieManager.setCookie(url, "ndrbr=nate_app");
        cookieManager.setCookie(url, "ndrparam6="+DataUtil.nullToEmpty(PannMainActivity.skaiValue));
        
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
        // called earlier in the process.
        CookieSyncManager.getInstance().sync();
    }
	
	public static void removeNateCookie(Context context) 
	{
    	
    }
    
    public static String urlReplaceAll(String url) 
    {
        try
        {
            // The first three replacements force sform to yes, including an empty value before "&"
            // and the "sfom=no" spelling.
            url = url.replaceAll("sform=no","sform=yes");
            url = url.replaceAll("sform=&","sform=yes&");
            url = url.replaceAll("sfom=no","sform=yes");
            url = url.replaceAll("appdev.board.portal.example","m.board.portal.example");
            url = url.replaceAll("app.board.portal.example","m.board.portal.example");
            url = url.replaceAll("test.app.news.portal.example","mdev.news.portal.example");
            url = url.replaceAll("test.app.weather.portal.example","mdev.weather.portal.example");
            // These three lines undo replaceUrlForApp, so a URL rewritten for the app returns to
            // its plain host before loading.
            url = url.replaceAll("m.weather1.portal.example","m.weather.portal.example");
            url = url.replaceAll("m.newscomm1.portal.example","m.newscomm.portal.example");
            url = url.replaceAll("m.news1.portal.example","m.news.portal.example");            
        } catch (Exception e)
        {
        }
        return url;
    }
	
	/**
	 * Null or empty input is returned unchanged; otherwise the string is decoded as UTF-8 and kept
	 * if it survives an encode-decode round trip in both UTF-8 and EUC-KR. Failing that, the raw
	 * input is decoded as EUC-KR and checked the same way, and "" is returned if that also fails.
	 * For example "a%20b" gives "a b", which round-trips in both charsets, while a character
	 * EUC-KR cannot encode turns into "?" and fails the check.
	 */
	public String changeEncode(String str)
	{			
		String strTemp = "";
		if(str != null && str.equals("") == false)
		{
	    	try
	    	{
	    		// An invalid percent sequence throws IllegalArgumentException, so the raw string
	    		// is checked instead.
	    		strTemp = URLDecoder.decode(str, "UTF-8");
	    	}
	    	catch(Exception e)
	    	{
	    		strTemp = str;	
	    	}
	    	
	    	String toUTF8 = "";
	    	String to949 = "";
	    	
	    	try
	    	{
	    		toUTF8 = new String(strTemp.getBytes("UTF-8"), "UTF-8");
	    		to949 = new String(strTemp.getBytes("EUC-KR"), "EUC-KR");
	    	} catch (UnsupportedEncodingException e) {}
	    	
	    	if(strTemp.equals("") == false && strTemp.equals(toUTF8) == true && strTemp.equals(to949) == true)
	    		return strTemp;
	    	else
	    	{
		    	try
		    	{
		    		strTemp = URLDecoder.decode(str, "EUC-KR");
		    	}
		    	catch(Exception e)
		    	{
		    		strTemp = str;
		    	}
		    	
		    	try
		    	{
		    		toUTF8 = new String(strTemp.getBytes("UTF-8"), "UTF-8");
		    		to949 = new String(strTemp.getBytes("EUC-KR"), "EUC-KR");
		    	} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	
		    	if(strTemp.equals("") == false && strTemp.equals(toUTF8) == true && strTemp.equals(to949) == true)
		    	{
		    		return strTemp;
		    	}
		    	else
		    		return "";
	    	}	    	
		}
		else
			return str;		
	}

	public void doLoadURL(Context context, String url)
	{
		this.targetURL = url;
		AuthUserUtil authInfo = AuthUserUtil.getInstance(context);
        // A logged-out user loads at once; otherwise the web login runs first and loading waits
        // for its callback.
        if(!authInfo.isLogined())
        {
        	loadUrl(url);
        	setFocusable(true);
        } else 
        {
        	// The task gets this view as its NateWebLoginCallback.
        	NateWebLoginTask task = new NateWebLoginTask(context, this);
        	task.execute(new Void[0]);
        }
	}
		
	@Override
	public void onCompletedNateWebLogin()
	{
		Logger.info("PannBrowser", "NateWebView 354 onCompletedNateWebLogin()");
		
		try
		{
			loadUrl(this.targetURL);
		} catch(Exception e) {
			Logger.error("PannBrowser", "NateWebView exception:"+e.getMessage());
		}
		
		setFocusable(true);
	}
	
	@Override
	public void executeNateWebLogin()
	{
		// Delegates the app-to-web login to the application object with a false flag.
		App.getInstance().appToWebLogin(mContext, false);
	}
	
	public Intent checkUrlFromUserInput(String str)
    {
    	Intent intent = new Intent();

        if(!UrlUtils.isInternalScheme(str) && UrlUtils.isEmailAddress(str))
        {
            Uri uri = Uri.parse(str);
            intent.setData(uri);
        } 
        else
        {
		    if(UrlUtils.isNonWebUrl(str)){				
		    	intent.putExtra("keyword", str);
		    }else{
		    	
		    	str = str.contains("://") ? str : "https://" + str;
	            Uri uri = Uri.parse(str);
	            intent.setData(uri);
		    }
            
        }

        return intent;
    }
    
    /**
     * The chrome client is torn down and history and loading stopped before super.destroy, after
     * which the view must not be used.
     */
    @Override
    public void destroy() 
    {
    	logoutWorking = false;
    	
    	if(mPannWebViewClient != null)
    	{    		
    		mPannWebViewClient = null;    		    		
    	}
    	if(mPannWebChromeClient != null)
    	{
    		mPannWebChromeClient.destory();
        	mPannWebChromeClient = null;        	
    	}
    	
    	clearHistory();
    	stopLoading();
    	
    	super.destroy();
    }
    
    /**
     * The context must be a PannBrowserActivity: both client constructors cast it and throw
     * ClassCastException otherwise.
     */
    private void initPannBrowserWebView(Context context)
    {
    	browserActivity = (Activity)context;
    	
    	mPannWebViewClient = new PannBrowserWebViewClient(context, (PannBrowserActivity) browserActivity, this);
    	setWebViewClient(mPannWebViewClient);
        
    	mPannWebChromeClient = new PannBrowserWebChromeClient(context,(PannBrowserActivity) browserActivity, this);
        setWebChromeClient(mPannWebChromeClient);
        
        addCustomUrlCommand(new AppUrlCommand());
        
        mScrollGesture = new GestureDetector(context, this);
        
        // Pages reach the bridge as window.natePannApp; only methods annotated with
        // JavascriptInterface are callable from script.
        this.addJavascriptInterface(new AndroidBridge(), "natePannApp");
    }
    
    private class AndroidBridge {
    	@JavascriptInterface
    	public void updateBookmark() {
    	    // Lets page script mark the notification settings as initialized.
    	    NotiPrefs.setInitialized(true);
    	}
    }
    
    /**
     * Valid only before destroy, which nulls the chrome client.
     */
    public boolean isVideoViewShown()
    {
    	return mPannWebChromeClient.videoView() != null;
    }
    
    public void hideVideoView()
    {
    	mPannWebChromeClient.onHideCustomView();
    }
    
    public boolean logoutWorking()
	{
		return logoutWorking;
	}

	public void doNateLogout(Context context) 
    {
    	AuthUserUtil authInfo = AuthUserUtil.getInstance(context);
        // A logged-out user is a no-op: logoutWorking stays unchanged and the activity stays open.
        if(!authInfo.isLogined())
        	return;

        IResultCallback callback = new IResultCallback() 
        {
		
			@Override
			public void onSuccess() 
			{
				// Success and failure both close the browser screen.
				browserActivity.finish();
			}
			
			@Override
			public void onFail(int errorCode) 
			{
				browserActivity.finish();
			}
		};
        
        logoutWorking = true;
        AuthUserUtil.getInstance(context).logout(callback);
    }
    
    public boolean isSubWindow()
    {
    	return isSubWindow;
    }
    
    @Override
    public void onPause()
	{
    	super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void goToNateAppHome()
	{		
		Intent intent = new Intent(browserActivity, PannMainActivity.class);
		// CLEAR_TOP removes activities above an existing PannMainActivity in the task before this
		// one is finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		browserActivity.startActivity(intent);
		browserActivity.finish();
	}
	
	@Override
	public void loadUrl(String url) 
	{
		// Null is ignored instead of reaching the platform WebView.
		if(url == null) 
		{
			return;
		}
		
		Logger.debug("PannBrowser", " @Override loadUrl url : " + url);
		
		String tmp = urlReplaceAll(url);
		
		
		if(!url.equals(tmp)) 
		{
			url = tmp;	
		}
		
		// url command 처리
		if(executeIfUrlCommand(url))
		{
			return;
		}
		
		Logger.info("PannBrowser", "NateWebView 153 loadUrl(), url=" + url);
		
		try 
		{
			// A NullPointerException from the platform load is logged and the load is dropped.
			super.loadUrl(url);			
		} 
		catch(NullPointerException e) 
		{			
			Logger.error("PannBrowser", "e="+e.toString());
		}
	}
	
	public void setLogoutWorking(boolean working) 
	{
		logoutWorking = working;
	}
    
	public void setAddressBar(View addressBar)
	{
		this.addressBar = addressBar;
	}
	
	public View getAddressBar()
	{
		return addressBar;
	}
	
	public void setOnScrollChangedListener(ScrollChangedListener listener)
	{
		scrollChangedListener = listener;
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		// super is not called, so the menu gets only what the browser view controller adds, and
		// nothing when no controller exists.
		if(browserActivity instanceof PannBrowserActivity && ((PannBrowserActivity) browserActivity).getBrowserViewController() != null)
		{
			((PannBrowserActivity) browserActivity).getBrowserViewController().onCreateContextMenu(browserActivity, this, menu);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// The menu layout is hidden only while a scroll listener is registered.
		if(scrollChangedListener != null)
		{
			scrollChangedListener.onScrolled(l, t, oldl, oldt);
			
			if(browserActivity instanceof PannBrowserActivity)
			{
				((PannBrowserActivity) browserActivity).hideMenuLayout();
			}
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setRedirectUrl(String redirectUrl) 
	{
		mRedirectUrl = redirectUrl;
	}
	
	public String redirectUrl() 
	{
		return mRedirectUrl;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN : mMoving = false;				
				break;
				
			case MotionEvent.ACTION_UP : mMoving = false;				
				break;
		}
		
		// Every event reaches the gesture detector first; the result of super is returned so the
		// WebView still scrolls normally.
		mScrollGesture.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Nothing happens until the page client marks the page as loaded.
		if(mPannWebViewClient.isLoaded == true)
		{
			// A scroll counts only when it is more vertical than horizontal, for example distanceX
			// 3 and distanceY 12.
			if(mMoving == false && Math.abs(distanceX) < Math.abs(distanceY)) 
			{
				// GestureDetector reports distance as previous minus current position, so a
				// positive distanceY is an upward finger drag that scrolls content down and hides
				// the bar.
				if(distanceY > 0)
				{
					if(browserActivity instanceof PannBrowserActivity)
					{
						mMoving = true;
						((PannBrowserActivity) browserActivity).setBottomBarShown(false);
					}
				} 
				else 
				{					
					if(browserActivity instanceof PannBrowserActivity)
					{
						mMoving = true;
						((PannBrowserActivity) browserActivity).setBottomBarShown(true);
						((PannBrowserActivity) browserActivity).updateBottomBarButtons(canGoBack(), canGoForward());
					}
				}
			}
		}
				
		// Returning false leaves the scroll unconsumed.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
