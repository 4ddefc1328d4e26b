/*
 * Runs an in-app web browser screen with a left drawer of menus and bookmarks, a custom action
 * bar, a search bar, a popup write menu and a bottom navigation bar. onCreate builds these in a
 * fixed order: action bar, views, listeners, then the PannBrowserViewController, and finally loads
 * the URL from the launching intent; almost every later method reaches the page through that
 * controller's getWebView(). Bookmark results arrive in onBookmarkListLoaded, which either
 * rebuilds the drawer list in applyBookmarkList or falls back to loadBookmarkMenu, with the shared
 * static MenuList.status deciding which list the drawer shows. Bottom-bar callbacks move through
 * history, open new browser screens for a post or its replies, and send click statistics whose
 * code depends on the page's menu-type cookie. Results from login, agreement and editor screens
 * are routed in onActivityResult using ids left in static fields of PannBrowserWebView.
 */
package com.drabenia.browser.natebrowser.pannBrowser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.web.util.UrlUtils;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.browser.UiController.BrowserBottomBar;
import com.drabenia.pann.App;
import com.drabenia.pann.MenuType;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.PannMenuListAdapter;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.SearchAddressBar;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.MenuList;
import com.drabenia.pann.model.ServicePrefs;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.bookmark.BookmarkListLoader;
import com.drabenia.pann.setting.boardbookmark.model.SettingBookmarkList;
import com.drabenia.pann.setting.boardbookmark.model.SettingBookmarkList.ItemList;

import java.util.ArrayList;

public class PannBrowserActivity
    extends AppCompatActivity
    implements BrowserBottomBar.BottomBarListener, ActionBar2.OnButtonClickListener, View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context for launches, cookies and
     * resources.
     */
    private Context context = null;
    private BrowserBottomBar bottomBar = null;
    /**
     * Extra argument passed to the reply and write editors; empty until setTalkParam is called.
     */
    private String talkParam = "";
    /**
     * Raised by the login listener and consumed in onResume, which finishes the screen if the user
     * is then logged out.
     */
    public boolean loginChanged = false;
    /**
     * Second flag raised by the same listener but consumed by the drawer listener, so a login
     * change refreshes the bookmarks at the next drawer open.
     */
    private boolean mIsLoginChanged = false;
    /**
     * Lets a logged-in user's first drawer open fetch bookmarks once even when NotiPrefs is not
     * initialized.
     */
    public boolean firstDrawerOpen = true;

    private ActionBar actionBar = null;
    private DrawerLayout drawerLayout = null;
    private ListView drawerList = null;
    private ActionBar2 actionBarView = null;
    private SearchAddressBar searchBar = null;

    public App app = null;
    private App.LoginStatusListener loginStatusListener = null;
    private PannMenuListAdapter pannMenuListAdapter = null;
    /**
     * Header view of the drawer list; loadBookmarkMenu toggles its title, bookmark, no-data and
     * logout sections.
     */
    private View bookmarkNoData = null;

    /**
     * Non-null only while registered, so unregisterNewBadgeReceiver does nothing on a second call.
     */
    private BroadcastReceiver newBadgeReceiver = null;

    /**
     * Set by checkNotificationIntent when the screen was opened from a notification; the drawer
     * listener never clears it, so while true every drawer open refreshes the bookmarks.
     */
    private boolean isMoveByNoti = false;

    /**
     * Keys for sendClickStatistics; each bottom-bar callback passes its own value.
     */
    public enum BottomItemType {
        BACK, FORWARD, HOME, REPLY_WRITE, REPLY_VIEW, MAIN_VIEW, REFRESH, SHARE
    }

    /**
     * Read from page cookies in updateBottomBarType and used by the popup write menu to pick the
     * editor's category and channel.
     */
    private String mCateCode = null;
    private String mChannelName = null;

    /**
     * Last URL resolved from an intent; onReplyWrite does nothing while it is empty.
     */
    private String urlFromIntent = "";
    /**
     * Menu type comes from a page cookie and bar type from the intent extra; together they choose
     * the bottom-bar layout and the statistics code.
     */
    private String mMenuType = null;
    private String mBottomBarType = null;

    /**
     * Both lists are rebuilt by splitBookmarks before applyBookmarkList reads them.
     */
    private ArrayList<ItemList> tempBookmarkTopList = null; // 톡톡 북마크
    private ArrayList<ItemList> tempBookmarkPannList = null; // 판톡 북마크

    private LinearLayout menuLayout = null; // 팝업 메뉴

    /**
     * The three entries of the popup write menu, all handled by menuClickListener.
     */
    private LinearLayout menuToktokLayout = null;

    private LinearLayout menuPanntokLayout = null;

    private LinearLayout menuIssuetokLayout = null;

    /**
     * True after restoreState; the next setMenuList then keeps the restored mMenuList instead of
     * the list it is given, and clears this flag.
     */
    private boolean mRestored = false;

    private PannBrowserViewController mPannBrowserViewController = null;

    /**
     * List currently shown in the drawer, saved by onSaveInstanceState.
     */
    private ArrayList<MenuList> mMenuList = null;

    /**
     * Returns the post id from the current page URL by the first pattern that matches, or null for
     * an empty URL or no match. The reply checks must stay above the plain "/talk/" check because
     * a URL such as "/talk/reply/view?pann_id=123" also contains "/talk/"; in this order it yields
     * "123" from the query instead of a path segment.
     */
    private String getPannIdFromUrl() {
        String url = mPannBrowserViewController.getWebView().getUrl();
        String receivePannId = null;
        if (DataUtil.isNotEmpty(url)) {
            // Post pages carry the id as the path segment after "/pann/".
            if (url.contains("/talk/pann/")) {
                receivePannId = DataUtil.extractUrlPath(url, "/pann/", false);
            } else if (url.contains("/talk/reply/view")) {
                receivePannId = DataUtil.getUrlParam(url, "pann_id");
            } else if (url.contains("/talk/reply/subReply")) {
                receivePannId = DataUtil.getUrlParam(url, "pann_id");
            } else if (url.contains("/talk/")
                && url.contains("/reply/")) {
                receivePannId = DataUtil.getUrlParam(url, "pann_id");
            } else if (url.contains("/talk/")) {
                receivePannId = DataUtil.extractUrlPath(url, "/talk/", false);
            } else if (url.contains("/b")) {
                receivePannId = DataUtil.extractUrlPath(url, "/b", true);
            }
        }
        return receivePannId;
    }

    private void unregisterNewBadgeReceiver() {
        if (newBadgeReceiver != null) {
            unregisterReceiver(newBadgeReceiver);
            newBadgeReceiver = null;
        }
    }

    /**
     * Needs drawerLayout and searchBar from initViews and app from onCreate, so it must run after
     * both.
     */
    public void initListeners() {
        drawerLayout.setDrawerListener(drawerListener);

        // Raises both login flags and asks the controller to re-check login and reload.
        loginStatusListener = new App.LoginStatusListener() {
            @Override
            public void onStatusChanged() {
                loginChanged = true;
                mIsLoginChanged = true;
                // The controller is created after this listener is registered in onCreate, so a
                // login change in between would otherwise hit a null controller.
                if (mPannBrowserViewController != null) {
                    mPannBrowserViewController.checkLoginAndLoad();
                }
            }
        };
        // Paired with removeListener in onDestroy.
        app.getLoginStatusMonitor().addListener(loginStatusListener);

        searchBar.setSearchBarControllListener(new SearchAddressBar.SearchBarControlListener() {
            @Override
            public void onSearch(String word) {
                // An empty word is ignored and the search bar stays open.
                if (DataUtil.isNotEmpty(word)) {
                    ActivityLauncher.openSearch(context, word);
                    searchBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Chooses the drawer list and header sections from the login state and MenuList.status. Logged
     * in with NO_DATA: header shown with every section hidden, main menus listed. Logged in with
     * DATA: header gone, the bookmark menus built by applyBookmarkList listed. Logged out: title
     * and login prompt shown, main menus listed.
     */
    public void loadBookmarkMenu() {
        // Made visible first so that only the DATA branch ends with the header hidden.
        bookmarkNoData.setVisibility(View.VISIBLE);
        ArrayList<MenuList> list;
        if (AuthUserUtil.getInstance(this).isLogined()) {
            if (MenuList.status == MenuList.BOOKMARK_STATUS.NO_DATA) {
                ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
                ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);
                ((LinearLayout) bookmarkNoData.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);
                ((LinearLayout) bookmarkNoData.findViewById(R.id.bookmark_logout)).setVisibility(View.GONE);

                list = HomeData.getInstance(this).getMainMenus();
            } else {
                ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
                ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);
                // The DATA list brings its own section title rows, so the header is not needed.
                bookmarkNoData.setVisibility(View.GONE);

                list = HomeData.getInstance(this).getBookmarkMenus();
            }


        } else {
            ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_title_layout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) bookmarkNoData.findViewById(R.id.bookmark_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) bookmarkNoData.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);
            ((LinearLayout) bookmarkNoData.findViewById(R.id.bookmark_logout)).setVisibility(View.VISIBLE);


            // 비로그인 로그아웃 버튼
            ((LinearLayout) bookmarkNoData.findViewById(R.id.bookmark_logout)).setOnClickListener(this);

            // Logged-out users always see the main menus, checked against bookmark data by
            // MenuList.checkBookMarkData.
            list = HomeData.getInstance(this).getMainMenus();
            MenuList.checkBookMarkData(context, list);

        }
        // On the first call after a restore, setMenuList keeps the restored list rather than this
        // one.
        setMenuList(list);

    }

    public void initBrowserViewController() {
        // Must exist before loadFromIntent and before any method that calls getWebView().
        mPannBrowserViewController = new PannBrowserViewController(this);

    }

    public void initViews() {
        bottomBar = (BrowserBottomBar) findViewById(R.id.browserBottomBar);
        bottomBar.setBrowserControllActionListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer_listview);

        // Inflated without a parent and added as the header here, before loadBookmarkMenu sets the
        // list adapter.
        bookmarkNoData = View.inflate(this, R.layout.bookmark_no_data, null);
        ImageView btnEditBookmark = (ImageView) bookmarkNoData.findViewById(R.id.btn_edit_bookmark);
        btnEditBookmark.setOnClickListener(this);
        drawerList.addHeaderView(bookmarkNoData);

        searchBar = (SearchAddressBar) findViewById(R.id.search_bar_layout);

        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);

        menuToktokLayout = (LinearLayout) findViewById(R.id.menu_toktok);
        menuPanntokLayout = (LinearLayout) findViewById(R.id.menu_panntok);
        menuIssuetokLayout = (LinearLayout) findViewById(R.id.menu_issuetok);

        menuToktokLayout.setOnClickListener(menuClickListener);
        menuPanntokLayout.setOnClickListener(menuClickListener);
        menuIssuetokLayout.setOnClickListener(menuClickListener);

    }

    /**
     * Every result is first passed to the web view's file-chooser handler, whatever its code; the
     * rest only runs on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mPannBrowserViewController.getWebView().fileChoosenForUpload(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            // Each branch continues the action that started the matching request, then clears the
            // static ids it used so a later result cannot reuse them.
            if (requestCode == PannConstants.requestCodeWrite) {
                // 글쓰기 화면으로 이동
                ActivityLauncher.openWriteEditorDefault(this);
            } else if (requestCode == PannConstants.requestCodeReply) {
                // 댓글 쓰기
                ActivityLauncher.openReplyEditor(context, PannBrowserWebView.mReplyPannId);
                PannBrowserWebView.mReplyPannId = null;
            } else if (requestCode == PannConstants.requestCodeReplyComment) {
                ActivityLauncher.openReplyCommentEditor(context, PannBrowserWebView.mReplyPannId, PannBrowserWebView.mParentReplyId);
                PannBrowserWebView.mReplyPannId = null;
                PannBrowserWebView.mParentReplyId = null;
            } else if (requestCode == PannConstants.requestCodeModify) {
                // 편집 액티비티 실행
                ActivityLauncher.openEditorWithPannId(this, null, PannBrowserWebView.mModifyPannId);
                PannBrowserWebView.mModifyPannId = null;
            } else if (requestCode == PannConstants.requestCodeAgreement) {
                // The write button and onReplyWrite both gate on AppConfig.isEnabled before
                // opening an editor.
                AppConfig.getInstance().setEnabled("Y");
            } else if (requestCode == 2) {
                if (mPannBrowserViewController.getWebView() != null) {
                    mPannBrowserViewController.getWebView().fileChoosenForUpload(requestCode, resultCode, data);
                }
            } else if (requestCode == PannConstants.requestCodeHome) {
                // Marks NotiPrefs initialized, so the next drawer open of a logged-in user fetches
                // bookmarks again.
                NotiPrefs.setInitialized(true);
            }
        }
    }

    /**
     * Handles only the first case that applies, in priority order: open drawer, visible search
     * bar, full-screen video, web history, then leaving the screen.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawers();
        } else if (searchBar.isShown()) {
            searchBar.setVisibility(View.GONE);
            actionBarView.setAbSearchBarChecked(false);
        } else if (mPannBrowserViewController.getWebView().isVideoViewShown()) {
            mPannBrowserViewController.getWebView().hideVideoView();
        } else {
            if (mPannBrowserViewController.getWebView().canGoBack()) {
                mPannBrowserViewController.getWebView().goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Serves the header's login-prompt and edit-bookmark buttons; the popup menu is hidden for any
     * click.
     */
    @Override
    public void onClick(View v) {
        // 팝업메뉴 숨김
        hideMenuLayout();

        int vId = v.getId();
        if (vId == R.id.bookmark_logout) {
            ActivityLauncher.openLogin(this, "PannBrowserActivity");
        } else if (vId == R.id.btn_edit_bookmark) {
            // Editing bookmarks needs login; otherwise the login screen opens instead.
            if (AuthUserUtil.getInstance(context).isLogined()) {
                ActivityLauncher.openBookMarkBrowserForResult(
                    context,
                    ServicePrefs.load(context).getMyBookmark(),
                    0,
                    context.getResources().getString(R.string.setting_bookmark),
                    null,
                    537001984);
            } else {
                ActivityLauncher.openLogin(this, "PannMainActivity");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i("PannBrowser", "onCreate !! ");
        setContentView(R.layout.browser_pann_activity);
        context = this;
        app = (App) getApplication();

        // CookieSyncManager.getInstance() in onPause and onResume requires this createInstance
        // call first.
        CookieSyncManager.createInstance(context);
        PannBrowserWebView.initCookie(context);

        // Restoring before loadBookmarkMenu lets the first setMenuList call keep the saved drawer
        // list.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            mRestored = true;
        }

        Intent intent = getIntent();
        checkNotificationIntent(intent);
        // Must precede registerNewBadgeReceiver, whose receiver writes to actionBarView.
        setupActionBar(intent);
        initViews();
        initListeners();
        initBrowserViewController();
        loadBookmarkMenu();
        registerNewBadgeReceiver();

        // Runs last, once the controller, views and listeners exist.
        mPannBrowserViewController.loadFromIntent(intent);

    }

    @Override
    protected void onDestroy() {
        // The receiver and login listener are detached before the views and controller references
        // are dropped.
        unregisterNewBadgeReceiver();
        app.getLoginStatusMonitor().removeListener(loginStatusListener);
        super.onDestroy();

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
            drawerList = null;
        }
        drawerLayout = null;

        // The controller is asked to reload its page before the reference is cleared.
        if (mPannBrowserViewController != null) {
            mPannBrowserViewController.reloadPage();
            mPannBrowserViewController = null;
        }

    }

    /**
     * setIntent is not called, so getIntent() elsewhere, such as in updateBottomBarType, still
     * returns the intent that created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String from = intent.getStringExtra("from");
        // Only a non-empty "gourl" extra triggers a load, but getUrlFromIntent prefers the
        // intent's data URI over that extra when both are present.
        if (DataUtil.isNotEmpty(intent.getStringExtra("gourl"))) {
            urlFromIntent = getUrlFromIntent(intent);
            loadUrl(urlFromIntent);
        }

        if (DataUtil.isNotEmpty(from) && NotiManager.tag.equals(from)) {
            ActivityLauncher.updateNewIconBadge(this, false);
        }

        if (actionBarView != null) {
            // The badge is refreshed from the stored preference, which defaults to false.
            boolean showNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);
            actionBarView.setMyButtonNewBadge(showNewIcon);
        }
        NotiPrefs.setInitialized(true);
        super.onNewIntent(intent);
    }

    /**
     * Stops the web view and cookie syncing while the screen is hidden; checkStatusChange can fire
     * the login listener and set loginChanged.
     */
    @Override
    protected void onPause() {
        if (searchBar != null) {
            searchBar.hideKeyboard();
        }

        if (mPannBrowserViewController.getWebView().isVideoViewShown()) {
            mPannBrowserViewController.getWebView().hideVideoView();
        }

        mPannBrowserViewController.getWebView().callHiddenWebViewMethod("onPause");
        mPannBrowserViewController.getWebView().onPause();
        CookieSyncManager.getInstance().stopSync();
        app.getLoginStatusMonitor().checkStatusChange();
        super.onPause();

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * If AppConfig has no instance, the screen hands over to PannMainActivity with CLEAR_TOP and
     * SINGLE_TOP and returns early; super.onResume is still called because an Activity must call
     * it.
     */
    @Override
    protected void onResume() {
        if (!AppConfig.hasInstance()) {
            // PannMainActivity 로 이동
            Intent intent = new Intent(this, PannMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            super.onResume();
            return;
        }

        app.getLoginStatusMonitor().checkStatusChange();
        // The flag is consumed here; a user who is still logged in stays on the page.
        if (loginChanged) {
            loginChanged = false;

            if (!AuthUserUtil.getInstance(getApplicationContext()).isLogined()) {
                finish();
            }
        }

        App.getInstance().checkLoginState();
        mPannBrowserViewController.getWebView().callHiddenWebViewMethod("onResume");
        mPannBrowserViewController.getWebView().onResume();
        CookieSyncManager.getInstance().startSync();

        super.onResume();
    }

    /**
     * Saves the drawer list and the static bookmark status by name; restoreState reads both keys
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("mMenuList", mMenuList);
        outState.putString("status", MenuList.status.name());
    }

    /**
     * Uses INVISIBLE, so the popup keeps its layout space while hidden.
     */
    public void hideMenuLayout() {
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Closes the drawer first so the popup and drawer are never open together.
     */
    public void toggleMenuLayout() {

        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawers();
        }
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    public void registerNewBadgeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PannConstants.receiveNotificationAction);

        // Sets the action-bar badge from the "show_new_badge" extra, false when missing; it stays
        // registered until onDestroy, so it also updates while paused.
        newBadgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean showNewBadge = intent.getBooleanExtra("show_new_badge", false);
                actionBarView.setMyButtonNewBadge(showNewBadge);
            }
        };
        registerReceiver(newBadgeReceiver, filter);
    }

    /**
     * Reads the bar type from the activity's intent and the menu type, category code and channel
     * name from the current page's cookies, then picks the bottom-bar layout. A "none" bar type
     * wins over any cookie; otherwise a pappMenuType of "talk" gives TALK and any unknown or
     * missing value gives DEFAULT. The fields set here also drive sendClickStatistics and
     * menuClickListener.
     */
    public void updateBottomBarType() {
        try {
            if (mPannBrowserViewController.getWebView() != null) {
                String url = mPannBrowserViewController.getWebView().getUrl();
                String cookies = CookieManager.getInstance().getCookie(url);

                mBottomBarType = getIntent().getStringExtra("bottomBarType");

                mCateCode = mPannBrowserViewController.getWebView().getCookiesValue(cookies, "pappCateCd");
                mChannelName = mPannBrowserViewController.getWebView().getCookiesValue(cookies, "pappChannelName");
                mMenuType = mPannBrowserViewController.getWebView().getCookiesValue(cookies, "pappMenuType");

                if ("none".equals(mBottomBarType)) {
                    bottomBar.applyBrowserType(
                        context,
                        BrowserBottomBar.BrowserType.NONE);
                } else {
                    if ("normal".equals(mMenuType)) {
                        bottomBar.applyBrowserType(
                            context,
                            BrowserBottomBar.BrowserType.NORMAL);
                    } else if ("talk".equals(mMenuType)) {
                        bottomBar.applyBrowserType(
                            context,
                            BrowserBottomBar.BrowserType.TALK);
                    } else if ("reply".equals(mMenuType)) {
                        bottomBar.applyBrowserType(
                            context,
                            BrowserBottomBar.BrowserType.REPLY);
                    } else {
                        bottomBar.applyBrowserType(
                            context,
                            BrowserBottomBar.BrowserType.DEFAULT);
                    }
                }
            }
        } catch (NullPointerException e) {
            bottomBar.applyBrowserType(
                context,
                BrowserBottomBar.BrowserType.NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a bookmark request through BookmarkListLoader with arguments 1 and 5; a failure to
     * start is only logged, and the drawer keeps its current list.
     */
    public void openBookmarkSettings() {
        BookmarkListLoader loader = new BookmarkListLoader(this);

        try {
            loader.requestPage(1, 5);
        } catch (Exception e) {
            Logger.i(PannBrowserActivity.class.getSimpleName(), e.getMessage());
        }
    }

    private void setupActionBar(Intent intent) {
        if (intent != null) {
            actionBarView = new ActionBar2(context);
            int actionbarType = intent.getIntExtra("actionBarType", 0);
            // Type 1 uses the type-1 buttons and takes the title from the "title" extra; any other
            // value, including a missing extra, uses type 0 with no title.
            if (actionbarType == 1) {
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
            actionBar.setDisplayOptions(16);
            actionBar.setCustomView(actionBarView);
            // Assumes the custom view's parent is the AppCompat Toolbar; zeroing its insets lets
            // the custom view span the full width.
            Toolbar parent = (Toolbar) actionBarView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
            actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);

            boolean showNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);
            actionBarView.setMyButtonNewBadge(showNewIcon);
        }
    }

    /**
     * The status is restored only when both keys are present; any stored name other than DATA
     * becomes NO_DATA.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mMenuList = savedInstanceState.getParcelableArrayList("mMenuList");
            String status = savedInstanceState.getString("status");
            if (mMenuList != null && status != null) {
                if (status.equals(MenuList.BOOKMARK_STATUS.DATA.name())) {
                    MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
                } else {
                    MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
                }
            }
        }
    }

    public void checkNotificationIntent(Intent intent) {
        String from = intent.getStringExtra("from");
        // Only the NotiManager tag in the "from" extra counts as a notification launch; the
        // new-icon badge is then cleared.
        if (DataUtil.isNotEmpty(from) && NotiManager.tag.equals(from)) {
            isMoveByNoti = true;
            ActivityLauncher.updateNewIconBadge(this, false);
        }
    }

    public void loadUrlFromIntent(Intent intent) {
        urlFromIntent = getUrlFromIntent(intent);
        loadUrl(urlFromIntent);
    }

    /**
     * Resolves the URL in this order: a non-empty data URI, the "gourl" extra, a URL saved before
     * login when "after_login" is set, and otherwise a search URL built from the extras. With no
     * data URI and no extras the result is "". Example: no URI, empty gourl, after_login true,
     * nothing saved and a live OAuth server give the MAIN_URL resource. The result is also stored
     * in urlFromIntent.
     */
    public String getUrlFromIntent(Intent intent) {

        String url = "";
        Uri uri = intent.getData();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Missing "clear_history" reads as false, so every intent with extras resets the web
            // view's clear-history flag.
            mPannBrowserViewController.getWebView().mClearHistory = bundle.getBoolean("clear_history");
        }

        if (uri != null && !uri.toString().equals("")) {
            url = uri.toString();
        } else if (bundle != null) {
            url = bundle.getString("gourl");
            if (url == null || url.equals("")) {
                boolean after_login = bundle.getBoolean("after_login");
                if (after_login) {
                    PreferenceUtil prefUtil = PreferenceUtil.getInstance();
                    url = prefUtil.getStringOrDefault(context, "previous_url_after_login", "");
                    if (url == null || url.equals("")) {
                        // The oauthServerLive switch chooses between the live and development main
                        // URL.
                        if (App.oauthServerLive) {
                            url = context.getResources().getString(R.string.MAIN_URL);
                        } else {
                            url = context.getResources().getString(R.string.MAIN_URL_DEV);
                        }
                    } else {
                        // 저장된 이전 URL 은 한 번 사용 후 비움
                        prefUtil.putString(context, "previous_url_after_login", "");
                    }
                } else {
                    url = UrlUtils.buildNateSearchUrl(context, intent.getExtras());
                }
            }

            // 푸시 통계
            int notiType = intent.getIntExtra("notiType", -1);
            String pushId = intent.getStringExtra("notiIdValue");
            if (notiType != -1) {
                StatClick.requestDummyApi(this, "PNN201", pushId, String.valueOf(notiType), null);
            }
        }

        urlFromIntent = url;

        return url;
    }

    @Override
    public void onBack() {
        // The statistic is sent before navigating, even when the press leaves the screen.
        sendClickStatistics(BottomItemType.BACK);
        if (mPannBrowserViewController.getWebView().canGoBack()) {
            mPannBrowserViewController.getWebView().goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onForward() {
        // Without forward history nothing happens, not even the statistic.
        if (mPannBrowserViewController.getWebView().canGoForward()) {
            sendClickStatistics(BottomItemType.FORWARD);
            mPannBrowserViewController.getWebView().goForward();
        }
    }

    @Override
    public void onHome() {

        sendClickStatistics(BottomItemType.HOME);
        // Adds browserHomeKey and CLEAR_TOP so the intent can bring back an existing main screen
        // instead of stacking a new one.
        finish();
        Intent intent = new Intent(context, PannMainActivity.class);
        intent.putExtra("browserHomeKey", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, PannConstants.requestCodeHome);
    }

    @Override
    public void onView() {
        if (mPannBrowserViewController.getWebView() != null) {
            // Builds "/talk/<id>" on the mobile host from the current page; if no id is found,
            // StringBuilder appends the text null.
            String pannId = getPannIdFromUrl();

            StringBuilder viewUrlBuilder = new StringBuilder();

            if (App.oauthServerLive) {
                viewUrlBuilder.append("https://m.pann.example");
                viewUrlBuilder.append("/talk/");
                viewUrlBuilder.append(pannId);
            } else {
                viewUrlBuilder.append("https://m.pann.example");
                viewUrlBuilder.append("/talk/");
                viewUrlBuilder.append(pannId);
            }
            Logger.d(PannBrowserActivity.class.getSimpleName(), "goView(), viewUrl : ", viewUrlBuilder.toString());

            sendClickStatistics(BottomItemType.MAIN_VIEW);
            ActivityLauncher.openBrowser(context, viewUrlBuilder.toString());
        }
    }

    @Override
    public void onReplyView() {

        if (mPannBrowserViewController.getWebView() != null) {
            // Builds "/talk/reply/view?pann_id=<id>" for the same post; for id 123 the query is
            // pann_id=123.
            String pannId = getPannIdFromUrl();
            StringBuilder commentUrlBuilder = new StringBuilder();

            if (App.oauthServerLive) {
                commentUrlBuilder.append("https://m.pann.example");
                commentUrlBuilder.append("/talk/reply/view");
                commentUrlBuilder.append("?");
                commentUrlBuilder.append("pann_id");
                commentUrlBuilder.append("=");
                commentUrlBuilder.append(pannId);

            } else {
                commentUrlBuilder.append("https://m.pann.example");
                commentUrlBuilder.append("/talk/reply/view");
                commentUrlBuilder.append("?");
                commentUrlBuilder.append("pann_id");
                commentUrlBuilder.append("=");
                commentUrlBuilder.append(pannId);
            }

            Logger.d(PannBrowserActivity.class.getSimpleName(), "goComment(), commentUrl : ", commentUrlBuilder.toString());

            sendClickStatistics(BottomItemType.REPLY_VIEW);
            ActivityLauncher.openBrowser(context, commentUrlBuilder.toString());
        }
    }

    @Override
    public void onRefresh() {

        // Refreshes by loading the current URL again through doLoadURL rather than the web view's
        // reload; nothing happens when the URL is empty.
        if (mPannBrowserViewController.getWebView() != null && DataUtil.isNotEmpty(mPannBrowserViewController.getWebView().getUrl())) {
            loadUrl(mPannBrowserViewController.getWebView().getUrl());
            sendClickStatistics(BottomItemType.REFRESH);
        }
    }

    @Override
    public void onShare() {
        sendClickStatistics(BottomItemType.SHARE);
        // Shares the current page as plain text, with its URL as the body and its title as the
        // subject.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Intent.EXTRA_TEXT, mPannBrowserViewController.getWebView().getUrl());
        i.putExtra(Intent.EXTRA_SUBJECT, mPannBrowserViewController.getWebView().getTitle());
        i.setType("text/plain");
        startActivity(Intent.createChooser(i, "페이지 공유하기"));
    }

    public PannBrowserViewController getBrowserViewController() {
        return mPannBrowserViewController;
    }

    /**
     * On open, a login change or notification launch refreshes the bookmarks: from the server when
     * logged in, from local data otherwise. A logged-in user then also fetches once when NotiPrefs
     * is initialized, or on the first open; the two checks are independent, so one open can start
     * two requests.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);

            if (mIsLoginChanged || isMoveByNoti) {
                if (AuthUserUtil.getInstance(context).isLogined()) {
                    openBookmarkSettings();
                } else {
                    loadBookmarkMenu();
                }
                mIsLoginChanged = false;
            }

            if (AuthUserUtil.getInstance(context).isLogined()) {
                if (NotiPrefs.isInitialized()) {
                    openBookmarkSettings();
                    NotiPrefs.setInitialized(false);
                } else if (firstDrawerOpen) {
                    // 첫 번째로 드로어를 열 때 북마크를 한 번 불러옴
                    openBookmarkSettings();
                    firstDrawerOpen = false;
                }
            }

            // The bottom bar is hidden while the drawer is open; onDrawerClosed does not show it
            // again.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                setBottomBarVisible(false);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);

        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
    };

    public void setBottomBarVisible(boolean isVisible) {
        bottomBar.setBrowserBottomBarVisibility(isVisible);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Builds the drawer list as: the "톡톡" title, up to five T bookmarks or a no-data row, the "판톡"
     * title, up to five other bookmarks or a no-data row, then the main menus. The result goes to
     * HomeData, status becomes DATA, and loadBookmarkMenu shows it.
     */
    public void applyBookmarkList(SettingBookmarkList list) {
        // Fills tempBookmarkTopList and tempBookmarkPannList, which the code below reads.
        splitBookmarks(list);
        HomeData homeData = HomeData.getInstance(PannBrowserActivity.this);
        ArrayList<MenuList> menuList = new ArrayList<MenuList>();

        // Copies the main menus so inserting section rows does not change the list HomeData
        // returns.
        for (MenuList menu : homeData.getMainMenus()) {
            menuList.add(menu);
        }
        MenuList.checkBookMarkData(context, menuList);

        // 북마크 데이터가 아닌 부분 갯수 확인
        int totalCount = menuList.size();

        MenuList menuTitle = new MenuList();
        menuTitle.setMenuIcon(null);
        menuTitle.setMenuLink(null);
        menuTitle.setMenuCategoryNm("톡톡 즐겨 찾기");
        menuTitle.setMenuChannelNm(null);
        menuTitle.setMenuType(MenuType.bookmark.name());
        menuTitle.setTitle(true);
        menuTitle.setMenuTokType("T");
        menuList.add(0, menuTitle);


        // 북마크는 최대 5개까지 표시
        int topPannCount = tempBookmarkTopList.size();
        if (topPannCount > 5) {
            topPannCount = 5;
        }

        ArrayList<MenuList> newBookmarkList = new ArrayList<MenuList>();

        if (topPannCount == 0) {
            MenuList data = new MenuList();
            data.setMenuIcon(null);
            data.setMenuLink(null);
            data.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
            data.setMenuChannelNm(null);
            data.setMenuType(MenuType.bookmark.name());
            data.setTitle(false);
            data.setHasMore(false);
            data.setMenuTokType("T");
            menuList.add(1, data);

        } else {
            int bookmarkCount = (topPannCount > 5) ? 5 : topPannCount;
            for (int i = 0; i < bookmarkCount; i++) {
                ItemList item = tempBookmarkTopList.get(i);
                MenuList data = new MenuList();
                data.setMenuIcon(null);
                data.setMenuLink(item.getLink());
                data.setMenuCategoryNm(item.getCateNm());
                data.setMenuChannelNm(item.getChannelNm());
                data.setMenuType(MenuType.bookmark.name());
                data.setTitle(false);
                newBookmarkList.add(data);

                // A "show all" row linking to the full bookmark page follows the fifth item, so it
                // only appears when there are at least five bookmarks.
                if (i == 4) {
                    MenuList data2 = new MenuList();
                    data2.setMenuIcon(null);
                    data2.setMenuLink(ServicePrefs.load(PannBrowserActivity.this).getMyBookmark());
                    data2.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
                    data2.setMenuChannelNm(null);
                    data2.setMenuType(MenuType.bookmark.name());
                    data2.setTitle(false);
                    data2.setHasMore(true);
                    data2.setMenuTokType("T");
                    newBookmarkList.add(data2);
                }
            }

            menuList.addAll(1, newBookmarkList);
        }


        // Puts the second section directly before the main menus. Example: with 8 main menus, one
        // title and 3 T bookmarks the list holds 12 rows, so the position is 12 - 8 = 4.
        int stickInsertPos = menuList.size() - totalCount;

        MenuList menuTitle2 = new MenuList();
        menuTitle2.setMenuIcon(null);
        menuTitle2.setMenuLink(null);
        menuTitle2.setMenuCategoryNm("판톡 즐겨 찾기");
        menuTitle2.setMenuChannelNm(null);
        menuTitle2.setMenuType(MenuType.bookmark.name());
        menuTitle2.setTitle(true);
        menuTitle2.setMenuTokType("F");
        menuList.add(stickInsertPos, menuTitle2);
        // Moves past the new title so the items go right after it.
        stickInsertPos++;


        int panPannCount = tempBookmarkPannList.size();

        if (panPannCount == 0) {
            MenuList data = new MenuList();
            data.setMenuIcon(null);
            data.setMenuLink(null);
            data.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data));
            data.setMenuChannelNm(null);
            data.setMenuType(MenuType.bookmark.name());
            data.setTitle(false);
            data.setHasMore(false);
            menuList.add(stickInsertPos, data);
        } else {
            int bookmarkCount = (panPannCount > 5) ? 5 : panPannCount;
            ArrayList<MenuList> pannList = new ArrayList<MenuList>();
            for (int i = 0; i < bookmarkCount; i++) {
                ItemList item = tempBookmarkPannList.get(i);
                MenuList data = new MenuList();
                data.setMenuIcon(null);
                data.setMenuLink(item.getLink());
                data.setMenuCategoryNm(item.getCateNm());
                data.setMenuChannelNm(item.getChannelNm());
                data.setMenuType(MenuType.bookmark.name());
                data.setTitle(false);
                pannList.add(data);

                if (i == 4) {
                    MenuList data2 = new MenuList();
                    data2.setMenuIcon(null);
                    data2.setMenuLink(ServicePrefs.load(PannBrowserActivity.this).getMyBookmark());
                    data2.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
                    data2.setMenuChannelNm(null);
                    data2.setMenuType(MenuType.bookmark.name());
                    data2.setTitle(false);
                    data2.setHasMore(true);
                    data2.setMenuTokType("F");
                    pannList.add(data2);
                }
            }

            menuList.addAll(stickInsertPos, pannList);
        }

        // loadBookmarkMenu reads this list back through getBookmarkMenus once status is DATA.
        homeData.setBookmarkMenus(menuList);

        MenuList.status = MenuList.BOOKMARK_STATUS.DATA;

        loadBookmarkMenu();

    }

    /**
     * Builds a new adapter on every call; after a restore the first call shows the saved list and
     * ignores its argument.
     */
    public void setMenuList(ArrayList<MenuList> list) {
        if (mRestored) {
            mRestored = false;
        } else {
            mMenuList = list;
        }

        pannMenuListAdapter = new PannMenuListAdapter(PannBrowserActivity.this, mMenuList);
        drawerList.setAdapter(pannMenuListAdapter);
        pannMenuListAdapter.notifyDataSetChanged();
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The editors take the category code and channel name last read from cookies by
            // updateBottomBarType; the channel name is URL-decoded first.
            if (view.getId() == R.id.menu_toktok) {
                ActivityLauncher.openEditorWithLoadUrl(context, mCateCode, talkParam);
            } else if (view.getId() == R.id.menu_panntok) {
                ActivityLauncher.openFanTalkEditor(context, DataUtil.urlDecodeUtf8(mChannelName));
            } else if (view.getId() == R.id.menu_issuetok) {
                ActivityLauncher.openIssueTalkWriter(context, mCateCode);
            }
            // The popup closes after any entry is chosen.
            menuLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The back button is always set to true; only the forward button follows its argument.
     */
    public void updateBottomBarButtons(boolean enableBackBtn, boolean enableForwardBtn) {
        bottomBar.setGoBackBtnUI(true);
        bottomBar.setGoForwardBtnUI(enableForwardBtn);
    }

    /**
     * No statistic is sent when the type is null or the bar type is "none". The code depends on
     * the button and the menu type; combinations with no code send nothing. Example: BACK on a
     * "talk" page sends ANN226, FORWARD on a "talk" page sends nothing, and BACK before any menu
     * type is read sends ANN231.
     */
    public void sendClickStatistics(BottomItemType type) {
        if (type == null || "none".equals(mBottomBarType)) {
            Logger.d("PannBrowser", "sendClickStatisticsForBottomBar : mBottomBarType is null");
            return;
        }

        String statCode = null;

        switch (type) {
            case BACK:
                if ("normal".equals(mMenuType)) {
                    statCode = "ANN222";
                } else if ("talk".equals(mMenuType)) {
                    statCode = "ANN226";
                } else {
                    statCode = "ANN231";
                }
                break;

            case FORWARD:
                if ("normal".equals(mMenuType)) {
                    statCode = "ANN223";
                }
                break;

            case HOME:
                if ("normal".equals(mMenuType)) {
                    statCode = "ANN224";
                } else if ("talk".equals(mMenuType)) {
                    statCode = "ANN227";
                } else {
                    statCode = "ANN232";
                }
                break;

            case REPLY_WRITE:
                if ("talk".equals(mMenuType)) {
                    statCode = "ANN228";
                } else if ("reply".equals(mMenuType)) {
                    statCode = "ANN233";
                }
                break;

            case REPLY_VIEW:
                if ("talk".equals(mMenuType)) {
                    statCode = "ANN229";
                }
                break;

            case MAIN_VIEW:
                if ("reply".equals(mMenuType)) {
                    statCode = "ANN234";
                }
                break;

            case REFRESH:
                if ("normal".equals(mMenuType)) {
                    statCode = "ANN235";
                }
                break;

            case SHARE:
                if ("normal".equals(mMenuType)) {
                    statCode = "ANN225";
                } else if ("talk".equals(mMenuType)) {
                    statCode = "ANN230";
                }
                break;
        }

        if (statCode != null) {
            StatClick.sendPageStat(context, statCode);
        }
    }

    /**
     * All page loads in this screen go through the web view's doLoadURL.
     */
    public void loadUrl(String url) {
        mPannBrowserViewController.getWebView().doLoadURL(context, url);
    }

    public void setBottomBarShown(boolean isShown) {
        if (isShown) {
            setBottomBarVisible(true);
        } else {
            setBottomBarVisible(false);
        }
    }

    public void setTalkParam(String talkParam) {
        this.talkParam = talkParam;
    }

    /**
     * Keeps the server order, putting svcGb "T" in the top list and every other type in the pann
     * list; a null svcGb throws NullPointerException.
     */
    private void splitBookmarks(SettingBookmarkList bookList) {

        tempBookmarkTopList = new ArrayList<>();
        tempBookmarkPannList = new ArrayList<>();

        ArrayList<ItemList> list = bookList.getList();

        // 판톡 형태 분리
        for (int i = 0; i < list.size(); i++) {
            String bookmarkType = list.get(i).getSvcGb();

            if (bookmarkType.equals("T")) {
                tempBookmarkTopList.add(list.get(i));
            } else {
                tempBookmarkPannList.add(list.get(i));
            }
        }
    }

    /**
     * Only runs when this screen got a URL from an intent and the current page yields a post id,
     * which stays in PannBrowserWebView.mReplyPannId for onActivityResult. The statistic is sent
     * before the login check. Logged in and agreed opens the reply editor, logged in without
     * agreement opens the agreement page, and otherwise the login screen opens.
     */
    @Override
    public void onReplyWrite() {

        if (DataUtil.isNotEmpty(urlFromIntent)) {
            PannBrowserWebView.mReplyPannId = getPannIdFromUrl();

            if (DataUtil.isNotEmpty(PannBrowserWebView.mReplyPannId)) {
                sendClickStatistics(BottomItemType.REPLY_WRITE);
                // 로그인 경우에만
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        ActivityLauncher.openReplyEditor(context, PannBrowserWebView.mReplyPannId, talkParam);
                    } else {
                        // 약관 동의 페이지로 이동
                        ActivityLauncher.startBrowserForResult(context, PannInfoManager.getInfo(context).getUserAgreement(), "agree");
                    }
                } else {
                    ActivityLauncher.openLogin(PannBrowserActivity.this, "PannBrowserActivity");
                }
            }
        }
    }

    @Override
    public void onButtonClick(int type) {
        // Every button first hides the search bar and keyboard; the search button reopens them
        // below when its toggle is checked.
        searchBar.setVisibility(View.GONE);
        searchBar.hideKeyboard();
        switch (type) {
            // The drawer icon is changed here too, besides the drawer listener, so the icon
            // follows the button even before the drawer finishes moving.
            case 3: // 왼쪽 버튼
            {
                hideMenuLayout();
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
                    drawerLayout.closeDrawers();
                } else {
                    actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);
                    drawerLayout.openDrawer(drawerList);
                }

                actionBarView.setAbSearchBarChecked(false);
                break;
            }
            // Unchecks the search toggle and clears the search text, with the popup hidden.
            case 8:
                hideMenuLayout();
                actionBarView.setAbSearchBarChecked(false);
                searchBar.clearText();
                break;
            case 4: // 오른쪽 버튼
                hideMenuLayout();
                finish();
                break;
            // The popup write menu needs both login and agreement; otherwise the agreement page or
            // login screen opens.
            case 5: // 글쓰기
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        toggleMenuLayout();
                    } else {
                        ActivityLauncher.startBrowserForResult(context, PannInfoManager.getInfo(context).getUserAgreement(), "agree");
                    }

                } else {
                    ActivityLauncher.openLogin(this, "PannBrowserActivity");
                }
                actionBarView.setAbSearchBarChecked(false);
                searchBar.clearText();
                break;
            case 7: // 검색
                hideMenuLayout();
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    actionBarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
                    drawerLayout.closeDrawers();
                }
                if (actionBarView.isSearchChecked()) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchBar.focusAndShowKeyboard();
                } else {
                    searchBar.setVisibility(View.GONE);
                    searchBar.hideKeyboard();
                }
                break;
        }
    }

    /**
     * A null or empty result sets NO_DATA and shows the main menus; a non-empty one sets DATA and
     * rebuilds the drawer through applyBookmarkList.
     */
    public void onBookmarkListLoaded(SettingBookmarkList bookmarks) {
        if (bookmarks == null) {
            Logger.i(PannBrowserActivity.class.getSimpleName(), "bookmark data is null");
            MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
            loadBookmarkMenu();
            return;
        }

        if (bookmarks.getList().size() > 0) {
            MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
            applyBookmarkList(bookmarks);
        } else {
            MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
            loadBookmarkMenu();
        }
    }
}
