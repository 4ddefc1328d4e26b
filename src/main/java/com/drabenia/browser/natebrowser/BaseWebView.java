/*
 * Extends WebView so that its settings are registered with a shared WebSettingsConfigurator on
 * creation and unregistered in destroy, keeps an ordered list of URL commands that
 * executeIfUrlCommand tries in turn, and relays page file-upload requests through an activity
 * chooser. Each constructor runs initWebView, which stores the context as an Activity, applies the
 * settings and builds the command list. An upload starts when openFileChooserForUpload stores the
 * page's callback and launches a chooser under INTENT_UPLOAD_FILE. The host activity must then
 * pass its result to fileChoosenForUpload, which answers the stored callback and clears it.
 */
package com.drabenia.browser.natebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import webview.url.command.DefaultUrlCommand;
import webview.url.command.UrlCommand;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseWebView extends WebView {

	private Context mContext = null;
	private Activity activity = null;
	private ValueCallback<Uri> uploadMessage = null;
	private ValueCallback<Uri[]> uploadMessageA = null;
	/**
	 * Ordered handler list. It stays null until initUrlCommand runs, which every constructor does
	 * through initWebView, so the default command sits first.
	 */
	private ArrayList<UrlCommand> urlCommandList = null;

    public static final String MTAG = "Android M";

	public BaseWebView(Context context) {
		super(context);
		initWebView(context);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);
	}

	private void initSetting() {
		WebSettings set = this.getSettings();
		WebSettingsConfigurator.getCurrentInstance().register(set);
		this.setHorizontalScrollBarEnabled(false);
		this.setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
	}

	public void addCustomUrlCommand(UrlCommand aCmd) {
		urlCommandList.add(aCmd);
	}

	@Override
	public void destroy() {
		WebSettingsConfigurator.getCurrentInstance().unregister(getSettings());
		super.destroy();
	}

	/**
	 * Asks each command in list order and stops at the first whose execute returns true. Because
	 * the default command is added first, it gets the first chance at every URL, and custom
	 * commands only see URLs it declines.
	 */
	public boolean executeIfUrlCommand(String anUrl) {
		for(Iterator<UrlCommand> it = urlCommandList.iterator(); it.hasNext();) {
			if(it.next().execute(activity, anUrl))
				return true;
		}
		return false;
	}

	public void fileChoosenForUpload(int requestCode, int resultCode, Intent intent) {
		// Results with any other request code are ignored, and a stored callback stays set.
		if(requestCode == INTENT_UPLOAD_FILE) {
			if (uploadMessage == null && uploadMessageA == null) return;
			
			Uri result = null;

			// Only one callback is answered per result, and the single-Uri form is checked first.
			// On cancel or a missing intent it still receives null. The field is then cleared so a
			// later result cannot reach it a second time.
			if (uploadMessage != null) {
				if (resultCode == Activity.RESULT_OK && intent != null) {
					result = intent.getData();
					uploadMessage.onReceiveValue(result);
				} else {
					uploadMessage.onReceiveValue(null);
				}
				uploadMessage = null;
				
			} else if (uploadMessageA != null) {
				if (resultCode == Activity.RESULT_OK && intent != null) {
					
					// Only the intent's data string is read, so at most one Uri is returned. A
					// null string yields a null array.
					String dataString = intent.getDataString();
					Uri[] result2 = null;
					if(dataString != null) {
						result2 = new Uri[] { Uri.parse(dataString) };
					}
					
					uploadMessageA.onReceiveValue(result2);
				} else {
					uploadMessageA.onReceiveValue(null);
				}
				uploadMessageA = null;
			}
		}
	}

	/**
	 * Splits on ';' and counts a trimmed pair as a match when it starts with aKey, so the key "id"
	 * also matches "idx=5". The last match wins, and its value is the text between the first and
	 * second '='. Example: "a=1; b=2; a=3" with key "a" gives "3". Null cookies or no match give
	 * null.
	 */
	public String getCookiesValue(String aCookies, String aKey) {
		if(aCookies == null)
			return null;

		String[] coookieValues = aCookies.split(";");
		String result = null;

		for (String coookieValue : coookieValues) {

			if (coookieValue.trim().indexOf(aKey) == 0) {
				String[] values = coookieValue.trim().split("=");
					if (values.length > 1) {
						result = values[1];
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates a new list, so any custom commands added earlier are dropped.
	 */
	public void initUrlCommand() {
		urlCommandList = new ArrayList<UrlCommand>();
		urlCommandList.add(new DefaultUrlCommand());
	}

	public void initWebView(Context context) {
		this.mContext = context;
		// The cast throws ClassCastException unless the view is built with an Activity context.
		// This activity is used later for command execution and by the two-argument file chooser.
		activity = (Activity)mContext;

		initSetting();
		initUrlCommand();

        // HW Acceleration
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setLayerType(WebView.LAYER_TYPE_NONE, null);
        }

	}

	/**
	 * Variant for the array callback. fileChooserParams is not read, and every file type is
	 * offered. The result arrives in the activity's onActivityResult, which must pass it on to
	 * fileChoosenForUpload.
	 */
	public void openFileChooserForUpload(Activity activity, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
		uploadMessageA = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(i, "업로드할 파일을 선택하세요"), INTENT_UPLOAD_FILE);
	}
	
	public void openFileChooserForUpload(Activity activity, ValueCallback<Uri> uploadMsg, String acceptType) {
		uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(i, "업로드할 파일을 선택하세요"), INTENT_UPLOAD_FILE);

	}
	
	/**
	 * Starts the chooser from the activity captured in initWebView instead of one passed in.
	 */
	public void openFileChooserForUpload(ValueCallback<Uri> uploadMsg, String acceptType) {
		uploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(i, "업로드할 파일을 선택하세요"), INTENT_UPLOAD_FILE);
	}
	
	/**
	 * After clearing, the default command is added back, so this leaves exactly one command in the
	 * list.
	 */
	public void removeAllUrlCommand() {
		urlCommandList.clear();

		// NOTE: add default url command
		urlCommandList.add(new DefaultUrlCommand());
	}

	/**
	 * Removes the first element equal to aCmd, which may be the default command.
	 */
	public void removeUrlCommand(UrlCommand aCmd) {
		urlCommandList.remove(aCmd);
	}

	// Constants
	public static final int INTENT_UPLOAD_FILE = 2;
}
