/*
 * Builds the long-press context menu for a WebView from its hit-test result and wires each item to
 * an action: dialing, adding a contact, mail, maps, clipboard copy, opening links, or viewing,
 * saving, sharing or setting an image as wallpaper. populateContextMenu inflates the menu, shows
 * only the groups that match the touched element, and attaches listeners that capture the hit's
 * extra string. Opening links and viewing images are passed to a ContextMenuCallback set through
 * setCallback; with no callback they do nothing. For image links the href is fetched
 * asynchronously with requestFocusNodeHref and delivered to the main-looper handler, which then
 * calls openLink. Saving goes through the WebDownloadHandler that populateContextMenu creates, so
 * that method must run before a save item is clicked.
 */
package com.drabenia.browser.natebrowser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.Toast;

import app.web.ImageUrlHelper;
import app.web.util.WallpaperImageTask;
import app.web.util.WebDownloadHandler;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.PermissionUtils;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebContextMenu {
	private static final String SHARE_FAVICON_KEY = "share_favicon";
	private static final String SHARE_SCREENSHOT_KEY = "share_screenshot";
	
	/**
	 * Used by the inner listeners for the clipboard service and toasts.
	 */
	private Context context = null;
	/**
	 * Replaced on every populateContextMenu call and read by DownloadMenuItemListener, so a save
	 * click uses the handler built for the latest menu.
	 */
	private WebDownloadHandler downloadListener = null;
	
	/**
	 * The 'what' code that marks focus-href replies; the handler drops any other message.
	 */
	private final int openLinkMessageWhat = 1000;
	
	/**
	 * Bound to the main looper, so openLink and the callback run on the UI thread when the WebView
	 * posts its reply.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what != openLinkMessageWhat) {
                return;
            }
        		
            // requestFocusNodeHref fills the message's data bundle with the focused node's url,
            // title and src.
            String url = (String) msg.getData().get("url");
            String src = (String) msg.getData().get("src");
            
            // An anchor with an empty href falls back to the image src, so an image link with no
            // href opens the image itself.
            if ("".equals(url))
                url = src;

            // When url and src are both empty or null, nothing is opened.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // arg1 holds the menu item id passed to sendFocusNodeHref; only the open-link id
            // triggers an action.
            switch (msg.arg1) {
            	case R.id.contextMenu_openlink_id:
            		openLink(url);
            		break;
            }
        }
    };
	
	/**
	 * Receives the two actions this class does not carry out itself.
	 */
	public interface ContextMenuCallback{
		public void onOpenLink(String url);		//링크 열기
		public void onViewImage(String url);	//이미지 보기
	}
	
	ContextMenuCallback callback = null;
	
	public WebContextMenu(Context context){
		this.context = context;
	}
	
	/**
	 * Does nothing when no callback has been set.
	 */
	public void viewImage(String imgurl){
		if(callback != null){
			callback.onViewImage(imgurl);
		}
	}
	
	public void setCallback(ContextMenuCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Fills the menu for whatever element the last touch hit. It returns early, leaving the menu
	 * empty, for unknown or edit-text hits and when the hit has no extra string.
	 */
	public void populateContextMenu(final Activity activity, final WebView webView, ContextMenu menu) {
		HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return;
        }

        final int type = result.getType();
        if (type == HitTestResult.UNKNOWN_TYPE
                || type == HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }
        
        final String extra = result.getExtra();
        
        if(null == extra){
        	return;
        }
        

		// A new download handler is created for this WebView on every call and becomes its
		// download listener.
		downloadListener = new WebDownloadHandler(context, webView);
		webView.setDownloadListener(downloadListener);
        
        activity.setTheme(R.style.CustomDialogStyle);
        
        MenuInflater inflater = activity.getMenuInflater();
        
        inflater.inflate(R.menu.browser_context_menu, menu);
        
        // The image group shows for plain images and image links, and the anchor group for plain
        // links and image links, so an image link gets both groups.
        menu.setGroupVisible(R.id.contextMenuPhone, type == HitTestResult.PHONE_TYPE);
        menu.setGroupVisible(R.id.contextMenuEmail, type == HitTestResult.EMAIL_TYPE);
        menu.setGroupVisible(R.id.contextMenuGeo, type == HitTestResult.GEO_TYPE);
        menu.setGroupVisible(R.id.contextMenuImage, type == HitTestResult.IMAGE_TYPE ||
                     type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        menu.setGroupVisible(R.id.contextMenuAnchor, type == HitTestResult.SRC_ANCHOR_TYPE ||
                     type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        
        // Text selection is offered only for phone, email and geo hits.
        final boolean canSelected = type == HitTestResult.PHONE_TYPE || 
        							type == HitTestResult.EMAIL_TYPE || 
        							type == HitTestResult.GEO_TYPE;
        
        menu.setGroupVisible(R.id.contextMenuSelectText, canSelected);
        
        if(canSelected){
        	menu.findItem(R.id.contextMenu_selecttext_id).setOnMenuItemClickListener(new SelectTextMenuItemListener(webView));
        }

        switch (type) {
            case HitTestResult.PHONE_TYPE: // 전화번호
                // The title shows the decoded number, while the dial URI below uses the raw extra.
                menu.setHeaderTitle(Uri.decode(extra));

                // Items that carry an intent and have no click listener start that intent when
                // chosen.
                menu.findItem(R.id.contextMenu_dial_id).setIntent(
                     new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + extra)));
                Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                addIntent.putExtra(Insert.PHONE, Uri.decode(extra));
                addIntent.setType(Contacts.CONTENT_ITEM_TYPE);
                menu.findItem(R.id.contextMenu_addcontact_id).setIntent(addIntent);
                //전화번호 복사
                menu.findItem(R.id.contextMenu_copydialnumber_id).setOnMenuItemClickListener(new CopyMenuItemListener(extra));
                
                break;
            case HitTestResult.EMAIL_TYPE: // 이메일 주소
                menu.setHeaderTitle(extra);
                menu.findItem(R.id.contextMenu_email_id).setIntent(
                     new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_MAILTO + extra)));
                //이메일 주소 복사
                menu.findItem(R.id.contextMenu_copyemail_id).setOnMenuItemClickListener(new CopyMenuItemListener(extra));

                break;
            case HitTestResult.GEO_TYPE: // 위치
                menu.setHeaderTitle(extra);
                // SCHEME_GEO is the geo query prefix, so the address is URL-encoded to make it a
                // valid query value.
                menu.findItem(R.id.contextMenu_map_id).setIntent(
                     new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_GEO + URLEncoder.encode(extra))));
                //지도 복사
                menu.findItem(R.id.contextMenu_copymap_id).setOnMenuItemClickListener(new CopyMenuItemListener(extra));
                
                break;
            case HitTestResult.SRC_ANCHOR_TYPE: // 일반 링크
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 이미지 링크
                menu.setHeaderTitle(extra);
                //링크 열기
                menu.findItem(R.id.contextMenu_openlink_id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// For image links the extra is the image URL, not the anchor, so the real
						// href is requested from the WebView and opened later by the handler.
						if(HitTestResult.SRC_IMAGE_ANCHOR_TYPE == type){
							sendFocusNodeHref(R.id.contextMenu_openlink_id, webView);
						}
						else{
							openLink(extra);
						}
						return true;
					}
				});
                //링크 복사
                menu.findItem(R.id.contextMenu_copylink_id).setOnMenuItemClickListener(new CopyMenuItemListener(extra));
                
                // Image links fall through into the image case so that the view, save and
                // wallpaper items are also wired.
                if(type == HitTestResult.SRC_ANCHOR_TYPE){
                	//일반 링크의 경우 이미지 보기는 필요 없다.
                	break;
                }
                
            // Reached for plain images and, by fall-through, for image links.
            case HitTestResult.IMAGE_TYPE: // 이미지
                //이미지 보기
                menu.findItem(R.id.contextMenu_view_id).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						viewImage(extra);
						// Returning false lets the menu's normal handling continue after the
						// callback runs.
						return false;
					}
				});
                //이미지 저장
                menu.findItem(R.id.contextMenu_download_id).setOnMenuItemClickListener(new DownloadMenuItemListener(activity, extra));
                //이미지 공유
                MenuItem shareItem = menu.findItem(R.id.contextMenu_sharelink_id);
               	
                // Sharing is shown only for plain images; for image links the header title stays
                // the one set in the link case.
                shareItem.setVisible(type == HitTestResult.IMAGE_TYPE);
                
                if(type == HitTestResult.IMAGE_TYPE){
                	//이미지 일 경우에만 공유 팝업 초기화
                	 menu.setHeaderTitle(extra);
                	 shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	 					@Override
	 					public boolean onMenuItemClick(MenuItem item) {
	 						shareContent(activity, null, extra, null, null);
	 						return true;
	 					}
	 				});
                }
                //배경화면에 등록
                menu.findItem(R.id.contextMenu_wallpaper_id).setOnMenuItemClickListener((MenuItem mi) -> {
                	// Without storage permission on API 23 and above, this only requests
                	// permission with request code 1 and the user must choose the item again;
                	// below API 23 without permission nothing happens.
                	if (!PermissionUtils.hasPermissions(activity, PermissionUtils.STORAGE_PERMISSIONS)) {
                		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                			activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                			activity.requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 1);
						}								
					} else {
						// Gets the activity and the image URL; the wallpaper work is left to the
						// task.
						new WallpaperImageTask(activity, extra);	
					}
					return true;
                });
                
                break;
        }
	}
	
	
	/**
	 * Sends the URL as plain text through a chooser; the title is the subject, and the two bitmaps
	 * ride along under this class's own extra keys, all null when sharing an image.
	 */
	public void shareContent(Context context, String title, String url, Bitmap favicon, Bitmap screenshot) {

        //공유하기 처리
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url); //공유하기 화면에 보일 string
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(SHARE_FAVICON_KEY, favicon);
        intent.putExtra(SHARE_SCREENSHOT_KEY, screenshot);
        try {
            // When no activity can handle the chooser, the exception is swallowed and nothing is
            // shown.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choosertitle_share)));
        } catch (ActivityNotFoundException ex) {

        }
    }
	
	public void openLink(String url){
		if(callback != null){
			callback.onOpenLink(url);
		}
	}
	
	/**
	 * The reply message carries openLinkMessageWhat as 'what' and the item id as arg1, which
	 * handleMessage uses to route it.
	 */
	private void sendFocusNodeHref(int messageId, WebView webView) {
        Map<String, WebView> focusData = new HashMap<String, WebView>();
        focusData.put("webview", webView);

        webView.requestFocusNodeHref(handler.obtainMessage(openLinkMessageWhat, messageId, 0, focusData));
    }
	
	/**
	 * Starts an image download for the captured URL, checking storage permission first on API 23
	 * and above.
	 */
	private class DownloadMenuItemListener implements OnMenuItemClickListener{
		private String url = null;
		private Activity activity;
		public DownloadMenuItemListener(Context context, String url){
			this.url = url;
		}
		
		public DownloadMenuItemListener(Activity activity, String url) {
			this.activity = activity;
			this.url = url;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) { 
    		//이미지 다운로드 	
			try {
				// Below HONEYCOMB a not-supported toast is shown; from API 23 permission must be
				// granted before downloading.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						
						if (PermissionUtils.hasPermissions(activity, PermissionUtils.STORAGE_PERMISSIONS)){

							// 다운로드
							if(ImageUrlHelper.isPredictable(url)){
								ImageUrlHelper imageUrl = new ImageUrlHelper(url);
								//url이 예측가능할 때
								downloadListener.downloadFile(url, null, null, imageUrl.getMimeType());						 
							}else{
								downloadListener.checkImageType(url);
							}
							
						} else {					
							// Without permission, a rationale or a need-permission toast is shown
							// and permission is requested with code 1; the download is not
							// started, so the user must choose the item again.
							if(activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								Toast.makeText(activity, R.string.permission_downimage_rationale, Toast.LENGTH_SHORT).show();					        				
							} else {
								Toast.makeText(activity, R.string.permission_need_permission, Toast.LENGTH_LONG).show();							
							}
								activity.requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 1);					  
						}
					}else {
						// A predictable URL is downloaded directly with the MIME type
						// ImageUrlHelper derives from it; otherwise the handler checks the image
						// type first.
						if(ImageUrlHelper.isPredictable(url)){
							ImageUrlHelper imageUrl = new ImageUrlHelper(url);
							//url이 예측가능할 때
							downloadListener.downloadFile(url, null, null, imageUrl.getMimeType());						 
						}else{
							downloadListener.checkImageType(url);
						}
					}
					
				}else{
					//해당 OS에서는 지원하지 않는 기능입니다.
					Toast.makeText(context, "해당 OS에서는 지원하지 않는 기능입니다.", Toast.LENGTH_SHORT).show();
				}
			} catch(Exception e){
			 
			}
        	// The click is consumed even when an exception was swallowed above.
        	return true;
		} 
		
		
    }	
	 	
	/**
	 * Copies a fixed text, such as a number, address or link, to the clipboard and confirms with a
	 * toast.
	 */
	private class CopyMenuItemListener implements OnMenuItemClickListener{
		private CharSequence text;
		public CopyMenuItemListener(CharSequence text){
			this.text = text;
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		private void copyToClipboard(CharSequence text){
			// The clipboard service object also implements the older
			// android.text.ClipboardManager, so this cast succeeds.
			ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
			Toast.makeText(context, "복사가 완료 되었습니다.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			copyToClipboard(text);
			return true;
		}
	}
	
	/**
	 * Puts the WebView into text selection for phone, email and geo hits.
	 */
	private class SelectTextMenuItemListener implements OnMenuItemClickListener{
		private WebView webView = null;
		
		public SelectTextMenuItemListener(WebView webView){
			this.webView = webView;
		}
		
		public boolean selectText(){
			//WebView에서 텍스트 선택 모드로 진입(전화번호, 이메일, 위치)
			//1. WebView의 숨겨진 selectText 메소드 호출
			try {
				// Tries the WebView's selectText method by reflection, then emulateShiftHeld, and
				// if both fail sends a shift key-down event.
				Method m = WebView.class.getMethod("selectText");
				m.invoke(webView);			
			} catch (Exception e) {
				//2. selectText가 없으면 emulateShiftHeld 메소드 호출
				try {
					Method m = WebView.class.getMethod("emulateShiftHeld");
					m.invoke(webView);
				} catch (Exception ee) {
					//3. 둘 다 없으면 Shift KeyEvent를 직접 생성해서 전달한다.
					KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
					// The event has zero down and event times; it only needs to reach the WebView
					// as a shift press.
					shiftPressEvent.dispatch(webView);
				}
			}
			// Returns true whichever of the three steps took effect.
			return true;
		}
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return selectText();
		}
	}
}
