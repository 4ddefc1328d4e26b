/*
 * Hosts a web page in a bookmark browser controller and surrounds it with a custom action bar, a
 * left drawer of menu and bookmark rows, a search bar, a bottom navigation bar and a pop-up write
 * menu. onCreate restores any saved menu state, builds the action bar, binds views, registers
 * listeners, fills the drawer through refreshMenuList and only then creates the controller and
 * loads the "gourl" URL. Bookmark rows come from showBookmarkSettingDialog's page request and from
 * onBookmarkLoaded, which sets the shared static MenuList.status and then calls either buildMenu
 * or refreshMenuList; refreshMenuList reads that status to pick which list showMenuList installs.
 * Login changes only set flags, and the next drawer open and onResume act on them. Cookie values
 * read by loadCookieState choose the bottom bar type, the statistics codes and the write-menu
 * targets.
 */
package com.drabenia.pann.setting.boardbookmark.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.browser.UiController.BrowserBottomBar;
import com.drabenia.pann.App;
import com.drabenia.pann.MenuType;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.PannMenuListAdapter;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.R;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.SearchAddressBar;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.MenuList;
import com.drabenia.pann.model.ServicePrefs;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.bookmark.BookmarkBrowserController;
import com.drabenia.pann.setting.bookmark.BookmarkListLoader;
import com.drabenia.pann.setting.boardbookmark.model.SettingBookmarkList;

import java.util.ArrayList;

/**
 * Acts as the bottom bar listener and the action bar button listener, and is also the click
 * handler for the drawer header's login view and edit button.
 */
public class SettingBookMarkBrowserActivity extends AppCompatActivity implements BrowserBottomBar.BottomBarListener,
		ActionBar2.OnButtonClickListener, View.OnClickListener {

	/**
	 * Chooses the branch in sendBottomBarStatistics that maps a bottom bar action to a statistics
	 * code.
	 */
	public enum BottomItemType {
		BACK, FORWARD, HOME, REPLY_WRITE, REPLY_VIEW, MAIN_VIEW, REFRESH, SHARE
	}

	private Context context = null;

	private ActionBar actionBar = null;
	private BookmarkBrowserController browserController = null;
	public App app = null;
	private App.LoginStatusListener loginStatusListener = null;

	private ActionBar2 actionBarView = null;
	private BrowserBottomBar bottomBar = null;
	private DrawerLayout drawerLayout = null;
	private ListView drawerListView = null;
	private SearchAddressBar searchBar = null;
	private PannMenuListAdapter menuAdapter = null;

	private View bookmarkHeader = null;

	/**
	 * Set by the login listener and cleared in onResume, which finishes the activity if the user
	 * is then logged out.
	 */
	public boolean loginStatusChanged = false;
	/**
	 * Set on a login change and cleared by the next drawer open, which either requests bookmarks
	 * (logged in) or rebuilds the menu (logged out).
	 */
	private boolean menuRefreshPending = false;
	/**
	 * True only between restoreState in onCreate and the first showMenuList call, so that call
	 * keeps the saved list instead of the one passed in.
	 */
	private boolean stateRestored = false;

	/**
	 * cateCd, channelName and menuType stay null until loadCookieState reads them from cookies;
	 * bottomBarType comes from the "bottomBarType" intent extra, and "none" turns off statistics.
	 */
	private String cateCd = null;
	private String channelName = null;
	private String menuType = null;
	private String bottomBarType = null;

	/**
	 * Both lists are rebuilt by splitBookmarks: items whose svcGb is exactly "T" go to the first
	 * list and every other item goes to the second.
	 */
	private ArrayList<SettingBookmarkList.ItemList> tokTokBookmarks = null;
	private ArrayList<SettingBookmarkList.ItemList> pannTokBookmarks = null;

	private LinearLayout menuLayout = null;
	private LinearLayout menuTokTok = null;
	private LinearLayout menuPannTok = null;
	private LinearLayout menuIssueTok = null;

	/**
	 * Lets a logged-in user's first drawer open in this activity request bookmarks once, even when
	 * no other trigger is set.
	 */
	public boolean firstDrawerOpen = true;

	private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerOpened(View drawerView) {

			actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);

			// A pending login change is handled on the next open rather than when the listener
			// fires, so drawer contents are rebuilt only when someone can see them.
			if (menuRefreshPending) {
				if (AuthUserUtil.getInstance(context).isLogined()) {
					showBookmarkSettingDialog();
				} else {
					refreshMenuList();
				}

				menuRefreshPending = false;
			}

			// This check is separate from the pending flag: when logged in, a NotiPrefs
			// initialized mark (set in onActivityResult for requestCodeMain) triggers a request
			// and is consumed; otherwise only the first open triggers one.
			if (AuthUserUtil.getInstance(context).isLogined()) {

				if (NotiPrefs.isInitialized()) {
					showBookmarkSettingDialog();
					NotiPrefs.setInitialized(false);
				} else {
					if (firstDrawerOpen) {
						showBookmarkSettingDialog();
						firstDrawerOpen = false;
					}
				}
			}

			// Opening the drawer hides the bottom bar, and closing it does not bring the bar back.
			if (bottomBar.getVisibility() == View.VISIBLE)
				setBottomBarVisibility(false);

		}

		@Override
		public void onDrawerClosed(View drawerView) {
			actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	};

	private ArrayList<MenuList> currentMenuList = null;

	/**
	 * initViews must run first, and app must already be set, because this dereferences
	 * drawerLayout, searchBar and the application's login monitor.
	 */
	public void registerListeners() {

		drawerLayout.setDrawerListener(drawerListener);

		// The listener is registered on an app-wide monitor and removed in onDestroy. It
		// null-checks browserController because onCreate registers it before the controller is
		// created.
		loginStatusListener = new App.LoginStatusListener() {

			@Override
			public void onStatusChanged() {
				loginStatusChanged = true;
				menuRefreshPending = true;

				if (browserController != null)
					browserController.reloadPage();
			}
		};
		app.getLoginStatusMonitor().addListener(loginStatusListener);

		searchBar.setSearchBarControllListener(new SearchAddressBar.SearchBarControlListener() {

			@Override
			public void onSearch(String keyword) {
				// Empty keywords are ignored and the search bar stays open; a search launches the
				// search screen and then hides the bar.
				if (DataUtil.isNotEmpty(keyword)) {
					ActivityLauncher.openSearch(context, keyword);
					searchBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Picks one of three drawer layouts. When logged in with NO_DATA, four placeholder rows go
	 * ahead of the main menus. When logged in with DATA, the header is hidden and the bookmark
	 * menus are shown. When logged out, the header's login prompt is shown above the main menus.
	 */
	public void refreshMenuList() {

		// The header is made visible first, and the DATA branch below hides it again.
		bookmarkHeader.setVisibility(View.VISIBLE);

		ArrayList<MenuList> ml = null;

		if (AuthUserUtil.getInstance(SettingBookMarkBrowserActivity.this).isLogined()) {

			if (MenuList.status == MenuList.BOOKMARK_STATUS.NO_DATA) {

				// Any exception here is only printed, and whatever ml holds at that point,
				// possibly null, is still passed to showMenuList.
				try {
					((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
					((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);
					((LinearLayout) bookmarkHeader.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);
					((LinearLayout) bookmarkHeader.findViewById(R.id.bookmark_logout)).setVisibility(View.GONE);
					ml = HomeData.getInstance(SettingBookMarkBrowserActivity.this).getMainMenus();

					MenuList.checkBookMarkData(context, ml);

					MenuList toktokMl = new MenuList();
					toktokMl.setMenuIcon(null);
					toktokMl.setMenuLink(null);
					toktokMl.setMenuCategoryNm("톡톡 즐겨 찾기");
					toktokMl.setMenuChannelNm(null);
					toktokMl.setMenuType(MenuType.bookmark.name());
					toktokMl.setTitle(true);
					toktokMl.setMenuTokType("T");
					// The inserts use fixed indexes 0 to 3: TokTok title "T", no-data row, PannTok
					// title "F", no-data row. The main menus therefore start at index 4.
					ml.add(0, toktokMl);

					MenuList toktokMlData = new MenuList();
					toktokMlData.setMenuIcon(null);
					toktokMlData.setMenuLink(null);
					toktokMlData.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
					toktokMlData.setMenuChannelNm(null);
					toktokMlData.setMenuType(MenuType.bookmark.name());
					toktokMlData.setTitle(false);
					toktokMlData.setHasMore(false);
					ml.add(1, toktokMlData);

					MenuList tuktokMl = new MenuList();
					tuktokMl.setMenuIcon(null);
					tuktokMl.setMenuLink(null);
					tuktokMl.setMenuCategoryNm("팬톡 즐겨 찾기");
					tuktokMl.setMenuChannelNm(null);
					tuktokMl.setMenuType(MenuType.bookmark.name());
					tuktokMl.setTitle(true);
					tuktokMl.setMenuTokType("F");
					ml.add(2, tuktokMl);

					MenuList tuktokMlData = new MenuList();
					tuktokMlData.setMenuIcon(null);
					tuktokMlData.setMenuLink(null);
					tuktokMlData.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
					tuktokMlData.setMenuChannelNm(null);
					tuktokMlData.setMenuType(MenuType.bookmark.name());
					tuktokMlData.setTitle(false);
					tuktokMlData.setHasMore(false);
					ml.add(3, tuktokMlData);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
				((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);
				bookmarkHeader.setVisibility(View.GONE); // remove bookmark layout
				// Uses HomeData's bookmark menus instead of the main menus; buildMenu is the
				// method here that stores them through setBookmarkMenus.
				ml = HomeData.getInstance(SettingBookMarkBrowserActivity.this).getBookmarkMenus();
			}

		} else {
			((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_title_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout) bookmarkHeader.findViewById(R.id.bookmark_layout)).setVisibility(View.VISIBLE);
			((LinearLayout) bookmarkHeader.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);
			((LinearLayout) bookmarkHeader.findViewById(R.id.bookmark_logout)).setVisibility(View.VISIBLE);
			((LinearLayout) bookmarkHeader.findViewById(R.id.bookmark_logout)).setOnClickListener(this);
			// Logged-out users see the plain main menus with no bookmark rows inserted. The
			// header's logout view, wired to onClick above, acts as the login entry.
			ml = HomeData.getInstance(SettingBookMarkBrowserActivity.this).getMainMenus();

			MenuList.checkBookMarkData(context, ml);
		}

		showMenuList(ml);
	}

	/**
	 * The header is added before refreshMenuList sets any adapter, since ListView header views are
	 * meant to be added before setAdapter.
	 */
	public void initViews() {

		bottomBar = (BrowserBottomBar) this.findViewById(R.id.browserBottomBar);
		bottomBar.setBrowserControllActionListener(this);

		drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

		drawerListView = (ListView) this.findViewById(R.id.left_drawer_listview);

		// The header is inflated without a parent. It holds the title, bookmark, no-data,
		// login-prompt and edit-button views that refreshMenuList shows or hides.
		bookmarkHeader = View.inflate(SettingBookMarkBrowserActivity.this, R.layout.bookmark_no_data, null);
		ImageView editBtn = (ImageView) bookmarkHeader.findViewById(R.id.btn_edit_bookmark);
		editBtn.setOnClickListener(this);

		drawerListView.addHeaderView(bookmarkHeader);

		searchBar = (SearchAddressBar) this.findViewById(R.id.search_bar_layout);

		menuLayout = (LinearLayout) this.findViewById(R.id.menu_layout);
		menuTokTok = (LinearLayout) this.findViewById(R.id.menu_toktok);
		menuPannTok = (LinearLayout) this.findViewById(R.id.menu_panntok);
		menuIssueTok = (LinearLayout) this.findViewById(R.id.menu_issuetok);
		menuTokTok.setOnClickListener(menuClickListener);
		menuPannTok.setOnClickListener(menuClickListener);
		menuIssueTok.setOnClickListener(menuClickListener);
	}

	/**
	 * INVISIBLE rather than GONE keeps the write menu's layout space, and toggleDrawerOrMenu flips
	 * between exactly these two states.
	 */
	public void hideMenuLayout() {
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes the drawer first so the drawer and the write menu are never open together, then flips
	 * the menu's visibility.
	 */
	public void toggleDrawerOrMenu() {
		if (drawerLayout.isDrawerOpen(drawerListView))
			drawerLayout.closeDrawers();

		if (menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.INVISIBLE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An OK result for requestCodeAgree enables AppConfig, so action bar button 5 then toggles
		// the write menu instead of reopening the agreement page.
		if (requestCode == PannConstants.requestCodeAgree) {
			if (resultCode == Activity.RESULT_OK) {
				AppConfig appConfig = AppConfig.getInstance();
				appConfig.setEnabled("Y");
			}
		}

		else if (requestCode == PannConstants.requestCodeMain) {
			// Marking NotiPrefs initialized makes the next logged-in drawer open request
			// bookmarks.
			NotiPrefs.setInitialized(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is consumed in this order: close the drawer, otherwise hide the search bar and
		// uncheck its action bar button, otherwise finish.
		if (drawerLayout.isDrawerOpen(drawerListView)) {
			drawerLayout.closeDrawers();
		} else if (searchBar.isShown()) {
			searchBar.setVisibility(View.GONE);

			actionBarView.setAbSearchBarChecked(false);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		// 메뉴 레이아웃 감추기
		hideMenuLayout();

		// Every click first hides the write menu; after that, only the header's login view and
		// edit button are handled.
		switch (v.getId()) {
		case R.id.bookmark_logout:
			ActivityLauncher.openLogin(this, "PannMain");
			return;
		case R.id.btn_edit_bookmark:
			// When logged in, opens the user's bookmark page with flags that reuse an existing
			// browser instance and sets RESULT_OK for the caller; otherwise opens login.
			if (AuthUserUtil.getInstance(context).isLogined()) {
				ServicePrefs servicePrefs = ServicePrefs.load(context);
				ActivityLauncher.openBrowser(context, servicePrefs.getMyBookmark(), 0, context.getResources().getString(
						R.string.setting_bookmark), null, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				this.setResult(Activity.RESULT_OK);
			} else {
				ActivityLauncher.openLogin(this, "PannMainActivity");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("BOOKMARK", "onCreate !! ");

		setContentView(R.layout.browser_pann_bookmark_activity);

		context = this;
		app = (App) this.getApplication();

		// restoreState must run before refreshMenuList so the first showMenuList keeps the
		// restored currentMenuList and status.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
			stateRestored = true;
		}

		Intent intent = getIntent();
		// A missing "gourl" extra leaves url null, and it is passed to loadUrl as is.
		String url = intent.getStringExtra("gourl");

		setupActionBar(intent);

		initViews();
		registerListeners();
		refreshMenuList();

		// The controller is created last, after the drawer is already filled.
		browserController = new BookmarkBrowserController(context);
		browserController.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Unregistering the listener stops the app-wide monitor from holding onto this finished
		// activity.
		app.getLoginStatusMonitor().removeListener(loginStatusListener);
		if (browserController != null) {
			browserController.refreshPage();
			browserController = null;
		}

		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
			drawerListView = null;
		}

		drawerLayout = null;

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Loads the new URL into the existing WebView. setIntent is not called, so getIntent, and
		// with it loadCookieState's bottomBarType, still reflects the first intent.
		String url = intent.getStringExtra("gourl");
		browserController.getWebView().loadUrl(url);

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		if (searchBar != null)
			searchBar.hideKeyboard();

		// The WebView is paused both through a method invoked by name and through onPause, and
		// onResume does the reverse.
		browserController.getWebView().callHiddenWebViewMethod("onPause");
		browserController.getWebView().onPause();

		// Checking login status here lets a change made on another screen fire the listener before
		// the user comes back.
		app.getLoginStatusMonitor().checkStatusChange();

		// The drawer and write menu are closed on pause so they are shut when the screen returns.
		if (drawerLayout != null)
			drawerLayout.closeDrawers();

		hideMenuLayout();

		super.onPause();
	}

	@Override
	protected void onResume() {
		app.getLoginStatusMonitor().checkStatusChange();

		// After a login change the WebView resume calls are skipped. The listener has already
		// asked the controller to reload, and a logged-out user leaves the screen.
		if (loginStatusChanged) {
			loginStatusChanged = false;

			if (!AuthUserUtil.getInstance(getApplicationContext()).isLogined()) {
				finish();
			}
		} else {
			browserController.getWebView().callHiddenWebViewMethod("onResume");
			browserController.getWebView().onResume();
		}

		super.onResume();
	}

	/**
	 * Sets the bottom bar type from the current page's cookies. bottomBarType "none" wins;
	 * otherwise menuType "normal", "talk" or "reply" picks a type, and any other value, including
	 * null, gives DEFAULT. For example, a menuType cookie of "talk" with no extra gives TALK.
	 */
	public void loadCookieState() {
		try {
			if (browserController.getWebView() != null) {
				String cookies = CookieManager.getInstance().getCookie(browserController.getWebView().getUrl());

				bottomBarType = getIntent().getStringExtra("bottomBarType");

				cateCd = browserController.getWebView().getCookiesValue(cookies, "pappCateCd");
				channelName = browserController.getWebView().getCookiesValue(cookies, "pappChannelName");
				menuType = browserController.getWebView().getCookiesValue(cookies, "pappMenuType");

				if ("none".equals(bottomBarType)) {
					bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.NONE);
				} else if ("normal".equals(menuType)) {
					bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.NORMAL);
				} else if ("talk".equals(menuType)) {
					bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.TALK);
				} else if ("reply".equals(menuType)) {
					bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.REPLY);
				} else {
					bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.DEFAULT);
				}
			}
		} catch (NullPointerException e) {
			bottomBar.applyBrowserType(context, BrowserBottomBar.BrowserType.NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 즐겨찾기 목록 첫 페이지(5개)를 요청한다
	 */
	public void showBookmarkSettingDialog() {
		// A new loader is created on every call. Failures are only logged and the drawer is left
		// unchanged.
		BookmarkListLoader loader = new BookmarkListLoader(this);
		try {
			loader.requestPage(1, 5);
		} catch (Exception e) {
			Logger.error(SettingBookMarkBrowserActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * The comparison is exact and case-sensitive, so any svcGb other than "T" counts as PannTok.
	 * For example, svcGb values [T, F, t] give one TokTok and two PannTok items.
	 */
	private void splitBookmarks(SettingBookmarkList list) {
		tokTokBookmarks = new ArrayList<SettingBookmarkList.ItemList>();
		pannTokBookmarks = new ArrayList<SettingBookmarkList.ItemList>();

		ArrayList<SettingBookmarkList.ItemList> l = list.getList();
		for (int i = 0; i < l.size(); i++) {

			if (l.get(i).getSvcGb().equals("T")) {
				tokTokBookmarks.add(l.get(i));
			} else {
				pannTokBookmarks.add(l.get(i));
			}
		}
	}

	/**
	 * Builds the drawer list: TokTok title, up to five TokTok rows plus a show-all row, PannTok
	 * title, up to five PannTok rows plus a show-all row, then the main menus. It stores the
	 * result in HomeData and refreshes.
	 */
	public void buildMenu(SettingBookmarkList list) {

		// 즐겨찾기 리스트 톡톡/팬톡 분리
		splitBookmarks(list);
		HomeData data = HomeData.getInstance(this);
		ArrayList<MenuList> bookmarks = new ArrayList<MenuList>();
		ArrayList<MenuList> ml = data.getMainMenus();

		for (MenuList menu : ml) {
			bookmarks.add(menu);
		}

		MenuList.checkBookMarkData(context, bookmarks);

		// This size is taken before any bookmark row is inserted, so later size minus this value
		// gives the length of the TokTok section.
		int mtokSize = bookmarks.size();

		MenuList toktokMl = new MenuList();
		toktokMl.setMenuIcon(null);
		toktokMl.setMenuLink(null);
		toktokMl.setMenuCategoryNm("톡톡 즐겨 찾기");
		toktokMl.setMenuChannelNm(null);
		toktokMl.setMenuType(MenuType.bookmark.name());

		toktokMl.setTitle(true);
		toktokMl.setMenuTokType("T");
		bookmarks.add(0, toktokMl);

		// 톡톡 부분 추가
		int toktokSize = tokTokBookmarks.size();
		// 톡톡 길이가 5보다 크면 5 개만 출력
		if (toktokSize > 5)
			toktokSize = 5;

		ArrayList<MenuList> pll = new ArrayList<MenuList>();
		if (toktokSize == 0) {

			MenuList toktokMlData = new MenuList();
			toktokMlData.setMenuIcon(null);
			toktokMlData.setMenuLink(null);
			toktokMlData.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
			toktokMlData.setMenuChannelNm(null);
			toktokMlData.setMenuType(MenuType.bookmark.name());
			toktokMlData.setTitle(false);
			toktokMlData.setHasMore(false);
			toktokMlData.setMenuTokType("T");
			bookmarks.add(1, toktokMlData);

		} else {
			for (int i = 0; i < toktokSize; i++) {
				SettingBookmarkList.ItemList toktokData = tokTokBookmarks.get(i);

				MenuList mToktokMl = new MenuList();
				mToktokMl.setMenuIcon(null);
				mToktokMl.setMenuLink(toktokData.getLink());
				mToktokMl.setMenuCategoryNm(toktokData.getCateNm());
				mToktokMl.setMenuChannelNm(toktokData.getChannelNm());
				mToktokMl.setMenuType(MenuType.bookmark.name());
				mToktokMl.setTitle(false);

				pll.add(mToktokMl);

				// 다섯 번째 항목 뒤에 전체 보기 추가
				if (i == 4) {
					MenuList mToktokMore = new MenuList();
					mToktokMore.setMenuIcon(null);
					mToktokMore.setMenuLink(ServicePrefs.load(this).getMyBookmark());
					mToktokMore.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
					mToktokMore.setMenuChannelNm(null);
					mToktokMore.setMenuType(MenuType.bookmark.name());
					mToktokMore.setTitle(false);
					mToktokMore.setHasMore(true);
					mToktokMore.setMenuTokType("T");

					pll.add(mToktokMore);
				}
			}

			bookmarks.addAll(1, pll);
		}

		int parameterSize = bookmarks.size();

		// 첫번째 즐겨 찾기 부분 길이 저장
		int mTokSize = parameterSize - mtokSize;

		MenuList tuktokMl = new MenuList();
		tuktokMl.setMenuIcon(null);
		tuktokMl.setMenuLink(null);
		tuktokMl.setMenuCategoryNm("팬톡 즐겨 찾기");
		tuktokMl.setMenuChannelNm(null);
		tuktokMl.setMenuType(MenuType.bookmark.name());

		tuktokMl.setTitle(true);
		tuktokMl.setMenuTokType("F");
		bookmarks.add(mTokSize, tuktokMl);

		int tuktokSize = pannTokBookmarks.size();
		if (tuktokSize == 0) {

			MenuList tuktokMlData = new MenuList();
			tuktokMlData.setMenuIcon(null);
			tuktokMlData.setMenuLink(null);
			tuktokMlData.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
			tuktokMlData.setMenuChannelNm(null);
			tuktokMlData.setMenuType(MenuType.bookmark.name());
			tuktokMlData.setTitle(false);
			tuktokMlData.setHasMore(false);
			// The PannTok no-data row goes right after its title at mTokSize, ahead of the main
			// menus.
			bookmarks.add(mTokSize + 1, tuktokMlData);

		} else {

			if (tuktokSize > 5)
				tuktokSize = 5;

			pll = new ArrayList<MenuList>();

			for (int i = 0; i < tuktokSize; i++) {

				SettingBookmarkList.ItemList tuktokData = pannTokBookmarks.get(i);

				MenuList mTuktokMl = new MenuList();
				mTuktokMl.setMenuIcon(null);
				mTuktokMl.setMenuLink(tuktokData.getLink());
				mTuktokMl.setMenuCategoryNm(tuktokData.getCateNm());
				mTuktokMl.setMenuChannelNm(tuktokData.getChannelNm());
				mTuktokMl.setMenuType(MenuType.bookmark.name());
				mTuktokMl.setTitle(false);

				pll.add(mTuktokMl);

				if (i == 4) {
					MenuList mTuktokMore = new MenuList();
					mTuktokMore.setMenuIcon(null);
					mTuktokMore.setMenuLink(ServicePrefs.load(this).getMyBookmark());
					mTuktokMore.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
					mTuktokMore.setMenuChannelNm(null);
					mTuktokMore.setMenuType(MenuType.bookmark.name());
					mTuktokMore.setTitle(false);
					mTuktokMore.setHasMore(true);
					mTuktokMore.setMenuTokType("F");

					pll.add(mTuktokMore);
				}
			}

			// PannTok rows are inserted after their title, so they sit between the two bookmark
			// sections and the main menus.
			bookmarks.addAll(mTokSize + 1, pll);
		}

		data.setBookmarkMenus(bookmarks);

		// Status is set to DATA here as well because buildMenu is public and can be called without
		// onBookmarkLoaded. refreshMenuList then takes the DATA branch and hides the header.
		MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
		refreshMenuList();
	}

	/**
	 * Returns null before onCreate creates the controller and after onDestroy clears it.
	 */
	public BookmarkBrowserController getBookmarkController() {
		return browserController;
	}

	@Override
	public void onBack() {
		// Statistics are sent before navigating; with no WebView history, back closes the
		// activity.
		sendBottomBarStatistics(BottomItemType.BACK);

		if (browserController.getWebView().canGoBack()) {
			browserController.getWebView().goBack();
		} else {
			finish();
		}

	}

	@Override
	public void onHome() {
		sendBottomBarStatistics(BottomItemType.HOME);

		// Finishes this screen and starts the main activity with CLEAR_TOP, the "browserHomeKey"
		// extra and requestCodeMain, the code onActivityResult checks.
		finish();
		Intent pannMainIntent = new Intent(context, PannMainActivity.class);
		pannMainIntent.putExtra("browserHomeKey", true);
		pannMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		this.startActivityForResult(pannMainIntent, PannConstants.requestCodeMain);
	}

	@Override
	public void onForward() {
		// Unlike back, forward sends statistics only when there is history to move into.
		if (browserController.getWebView().canGoForward()) {
			sendBottomBarStatistics(BottomItemType.FORWARD);
			browserController.getWebView().goForward();
		}
	}

	@Override
	public void onRefresh() {
		// Reloads by loading the current URL again through the controller, and does nothing when
		// the WebView or its URL is missing or empty.
		if (this.browserController.getWebView() != null
				&& DataUtil.isNotEmpty(this.browserController.getWebView().getUrl())) {
			this.browserController.loadUrl(this.browserController.getWebView().getUrl());
			sendBottomBarStatistics(BottomItemType.REFRESH);
		}
	}

	@Override
	public void onShare() {
		sendBottomBarStatistics(BottomItemType.SHARE);

		// 기본 메시지
		Intent msg = new Intent(Intent.ACTION_SEND);

		// 기본 세팅 ( 기본 방법 )
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		// Shares the current page URL as text and its title as the subject through the system
		// chooser.
		msg.putExtra(Intent.EXTRA_TEXT, browserController.getWebView().getUrl());
		msg.putExtra(Intent.EXTRA_SUBJECT, browserController.getWebView().getTitle());
		msg.setType("text/plain");

		// 메시지 공유 뷰 나타나게 함 ( 사용자가 선택 )
		startActivity(Intent.createChooser(msg, "페이지 공유하기"));
	}

	@Override
	public void onReplyWrite() {
	}

	@Override
	public void onView() {
	}

	@Override
	public void onReplyView() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// currentMenuList is saved under "mMenuList", and MenuList.status is saved as text under
		// "status".
		outState.putParcelableArrayList("mMenuList", currentMenuList);
		outState.putString("status", String.valueOf(MenuList.status));
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// currentMenuList stays null if nothing was saved under "mMenuList".
			currentMenuList = savedInstanceState.getParcelableArrayList("mMenuList");

			String menuStatus = savedInstanceState.getString("status");

			// Only a value equal to DATA.name() restores DATA, and any other string gives NO_DATA.
			// A missing "status" key leaves menuStatus null, and the resulting exception finishes
			// the activity.
			try {
				if (menuStatus.equals(MenuList.BOOKMARK_STATUS.DATA.name())) {

					MenuList.status = MenuList.BOOKMARK_STATUS.DATA;

				} else {

					MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;

				}
			} catch (NullPointerException e) {
				finish();
			}

		}
	}

	/**
	 * Initialize the actionbar
	 */
	private void setupActionBar(Intent intent) {

		if (intent != null) {
			actionBarView = new ActionBar2(context);

			// Type 1 shows button set 1 with the "title" extra as its title; any other value,
			// including a missing extra (default 0), shows set 0 and no title.
			int actionBarType = intent.getIntExtra("actionBarType", 0);

			if (actionBarType == 1) {
				actionBarView.setLeftButton(1);
				actionBarView.setRightButton(1);

				String title = intent.getStringExtra("title");
				actionBarView.setTitle(title);
			} else {
				actionBarView.setLeftButton(0);
				actionBarView.setRightButton(0);
			}

			actionBarView.setOnButtonClicklistener(this);

			actionBar = getSupportActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(actionBarView);

			// The custom view's parent is cast to Toolbar, and its insets are zeroed so the custom
			// bar fills the full width.
			Toolbar parent = (Toolbar) actionBarView.getParent();
			parent.setContentInsetsAbsolute(0, 0);

			actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);

			// notification
			boolean flag = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);
			actionBarView.setMyButtonNewBadge(flag);
		}
	}

	public void setBottomBarVisible(boolean isInstantVisible) {
		if (isInstantVisible) {
			setBottomBarVisibility(true);
		} else {
			setBottomBarVisibility(false);
		}
	}

	/**
	 * 불러온 즐겨찾기 목록으로 메뉴를 갱신한다
	 * 
	 * @param list
	 */
	public void onBookmarkLoaded(SettingBookmarkList list) {

		// A null result falls back to the NO_DATA placeholder rows, as if the list were empty.
		if (list == null) {
			Logger.error(SettingBookMarkBrowserActivity.class.getSimpleName(), "bookmark data is null");
			MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
			refreshMenuList();
			return;
		}

		// A non-empty list goes through buildMenu, which itself ends in refreshMenuList; an empty
		// list shows the placeholder rows directly.
		if (list.getList().size() > 0) {
			MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
			buildMenu(list);
		} else {
			MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
			refreshMenuList();
		}

	}

	public void showMenuList(ArrayList<MenuList> menuList) {

		// 상태 복원 직후에는 저장된 목록을 그대로 사용
		if (stateRestored) {
			stateRestored = false;
		} else {
			currentMenuList = menuList;
		}

		// A new adapter is created and set on every call rather than updating the old one.
		menuAdapter = new PannMenuListAdapter(this, currentMenuList);
		drawerListView.setAdapter(menuAdapter);

		menuAdapter.notifyDataSetChanged();
	}

	@Override
	public void onButtonClick(int pos) {

		// 검색 바 감추기
		searchBar.setVisibility(View.GONE);
		searchBar.hideKeyboard();

		switch (pos) {
		case 4:
			hideMenuLayout();
			finish();
			break;

		case 3:
			hideMenuLayout();

			if (drawerLayout.isDrawerOpen(drawerListView)) {
				actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
				drawerLayout.closeDrawers();
			} else {
				actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);
				drawerLayout.openDrawer(drawerListView);
			}

			/** 검색창 중단 **/
			actionBarView.setAbSearchBarChecked(false);
			break;

		case 5:
			if (AuthUserUtil.getInstance(this).isLogined()) {

				// When logged in, the write menu toggles only once AppConfig is enabled; until
				// then the agreement page opens for a result.
				if (AppConfig.getInstance().isEnabled()) {
					toggleDrawerOrMenu();
				} else {
					String viewUrl = PannInfoManager.getInfo(context).getPannAgreement();
					ActivityLauncher.startBrowserForResult(context, viewUrl, "agree");
				}
			} else {
				ActivityLauncher.openLogin(this, "PannMainActivity");
			}

			/** 검색창 중단 **/
			actionBarView.setAbSearchBarChecked(false);
			searchBar.clearText();
			break;

		case 7:

			hideMenuLayout();

			if (drawerLayout.isDrawerOpen(drawerListView)) {
				actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
				drawerLayout.closeDrawers();
			}

			/** SEARCH BAR **/
			if (actionBarView.isSearchChecked()) {
				searchBar.setVisibility(View.VISIBLE);
				searchBar.focusAndShowKeyboard();
			} else {
				searchBar.setVisibility(View.GONE);
				searchBar.hideKeyboard();
			}

			break;

		case 8:
			hideMenuLayout();

			actionBarView.setAbSearchBarChecked(false);
			searchBar.clearText();

			break;
		}
	}

	public void setBottomBarVisibility(boolean isVisible) {
		bottomBar.setBrowserBottomBarVisibility(isVisible);
	}

	@SuppressWarnings("incomplete-switch")
	public void sendBottomBarStatistics(BottomItemType type) {

		// Nothing is sent when type is null or the intent asked for no bottom bar.
		if (type == null || "none".equals(bottomBarType)) {

			Logger.debug("BOOKMARK", "sendClickStatisticsForBottomBar : mBottomBarType is null");
			return;

		}

		String statCode = null;

		// menuType is null until loadCookieState runs. In that case BACK and HOME still send their
		// fallback codes, and every other action sends nothing.
		switch (type) {
		case BACK:
			if ("normal".equals(menuType)) {
				statCode = "ANN222";
			} else if ("talk".equals(menuType)) {
				statCode = "ANN226";
			} else {
				statCode = "ANN231";
			}
			break;

		case FORWARD:
			if ("normal".equals(menuType)) {
				statCode = "ANN223";
			}
			break;

		case HOME:
			if ("normal".equals(menuType)) {
				statCode = "ANN224";
			} else if ("talk".equals(menuType)) {
				statCode = "ANN227";
			} else {
				statCode = "ANN232";
			}
			break;

		case REPLY_WRITE:
			if ("talk".equals(menuType)) {
				statCode = "ANN228";
			} else if ("reply".equals(menuType)) {
				statCode = "ANN233";
			}
			break;

		case REPLY_VIEW:
			if ("talk".equals(menuType)) {
				statCode = "ANN229";
			}
			break;

		case MAIN_VIEW:
			if ("reply".equals(menuType)) {
				statCode = "ANN234";
			}
			break;

		case REFRESH:
			if ("normal".equals(menuType)) {
				statCode = "ANN235";
			}
			break;

		case SHARE:
			if ("normal".equals(menuType)) {
				statCode = "ANN225";
			} else if ("talk".equals(menuType)) {
				statCode = "ANN230";
			}
			break;
		}

		// Only combinations that produced a code are reported.
		if (statCode != null)
			StatClick.sendPageStat(context, statCode);
	}

	/**
	 * Opens the write screen matching the tapped menu item using the cookie values from
	 * loadCookieState; channelName is URL-decoded first. Both values may still be null if no
	 * cookies were read.
	 */
	private final View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.menu_toktok) {
				ActivityLauncher.openEditorWithLoadUrl(context, cateCd, null);
			} else if (view.getId() == R.id.menu_panntok) {
				ActivityLauncher.openFanTalkEditor(context, DataUtil.urlDecodeUtf8(channelName));
			} else if (view.getId() == R.id.menu_issuetok) {
				ActivityLauncher.openIssueTalkWriter(context, cateCd);
			}

			// The menu is hidden after any click, including one on a view that matched no branch.
			menuLayout.setVisibility(View.INVISIBLE);
		}
	};
}
