/*
 * Hosts the app's home screen: the navigation drawer of menus and bookmarks, a custom toolbar, a
 * search bar, a write menu and an embedded browser controller. onCreate resets the login state,
 * builds the views, registers the login, search and drawer listeners, starts the browser
 * controller and a service-info request, and then decides whether to show consent dialogs and a
 * one-time permission screen. When the user is logged in, the drawer is rebuilt from bookmark
 * lists passed to onBookmarksLoaded, which splits them into two groups with headers; otherwise it
 * shows the main menus from HomeData. Deep links and notification intents are routed through
 * handleDeepLink and handleNotiIntent, and write or reply requests made while logged out are held
 * in pending fields for processPendingActions. A login-status listener refreshes bookmarks and
 * notification subscriptions, and on logout it deletes local drafts and notifications.
 */
package com.drabenia.pann;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.browser.natebrowser.BaseWebView;
import com.drabenia.browser.natebrowser.main.BrowserWebView;
import com.drabenia.browser.natebrowser.main.HomeViewController;
import com.drabenia.pann.common.BaseActivity;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.NoticeManager;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.PermissionUtils;
import com.drabenia.pann.common.util.SkaiManager;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.SearchAddressBar;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.MenuList;
import com.drabenia.pann.model.ServicePrefs;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.noti.PollingScheduleManager;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;
import com.drabenia.pann.setting.SettingPrefs;
import com.drabenia.pann.setting.boardbookmark.model.SettingBookmarkList;
import com.drabenia.pann.setting.bookmark.BookmarkListLoader;
import com.drabenia.pann.setting.notification.task.NotificationDeleteTask;
import com.drabenia.pann.startup.StartupHandler;
import com.drabenia.pann.startup.UserInfoLoader;
import com.drabenia.pann.tempsave.TempSaveDeleteTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Receives view clicks (the bookmark header rows), toolbar button clicks through onButtonClick,
 * and the dismissal callback of the NoticeManager created in reloadMenu.
 */
public class PannMainActivity extends BaseActivity implements View.OnClickListener, ActionBar2.OnButtonClickListener, NoticeManager.NoticeCallback {

    public static final int REQUEST_LOGIN = 1;
    /**
     * Caps each bookmark group in the drawer at five rows, and is also the page size passed to the
     * bookmark request in startSettingsFlow.
     */
    public static final int MAX_BOOKMARK_COUNT = 5;

    /**
     * Intent extra read in onNewIntent; when true, the current session is logged out.
     */
    public final static String AFTER_SSO_SETTING_KEY = "afterSsoSetting";
    public final static String BROWSER_HOME_KEY = "browserHomeKey";

    /**
     * Set in onCreate from SkaiManager.getSkai when storage permissions are granted, otherwise
     * from SkaiManager.getStoredSkai.
     */
    public static String skaiValue;
    /**
     * Assigned in onCreate from DeviceUtil.getScreenSize(this).
     */
    public static String deviceId;

    public static final String ANDROID_M_TAG = "Android M";

    public static final int MODE_NORMAL = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;

    /**
     * Request code used when starting PermissionInfoActivity at the end of onCreate.
     */
    public static final int PERMISSION_INFO_REQUEST = 0x1002;
    /**
     * Preference flag that becomes true once the permission info screen has been launched or both
     * storage and camera permissions are found granted, so the screen opens at most once.
     */
    public static final String PERMISSION_NOTIFICATION_KEY = "KEY_PERMISSION_NOTIFICATION";

    /**
     * Checked in onCreate both to pick the skai source and, together with the camera permission,
     * to decide whether the permission info screen is needed.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    public static String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };

    private LinearLayout tokTokMenu;
    private LinearLayout pannTokMenu;
    private HomeViewController browserController;
    /**
     * Same value as the search case handled in onButtonClick.
     */
    private final int menuTypeSearch = 7;
    private final int menuTypeNone = 0;

    /**
     * Set to this at the start of onCreate and cleared in onDestroy; listeners and receivers that
     * use it are expected to run only between those two calls.
     */
    private Context appContext = null;
    private ActionBar actionBar = null;
    private DrawerLayout drawerLayout = null;
    private ListView drawerListView = null;
    private ActionBar2 toolbarView = null;
    private PannMenuListAdapter menuAdapter = null;
    private SearchAddressBar searchBar = null;
    private LinearLayout menuLayout = null;
    private LinearLayout issueTokMenu;

    /**
     * Preference keys that record which app version last created the home-screen shortcut and
     * whether that run finished.
     */
    private final String shortcutVersionKey = "shortcutInstallVer";
    private final String shortcutInstalledKey = "shortcutInstalled";

    /**
     * Set by the first back press and cleared by exitHandler two seconds later; a second press
     * while it is still true exits the app.
     */
    private boolean exitPending = false;
    /**
     * Set by the login listener and consumed on the next drawer open, which then rebuilds the
     * drawer for the new login state.
     */
    public boolean needLoginRefresh = false;
    private App.LoginStatusListener loginStatusListener = null;
    private View bookmarkEmptyView = null;
    private BroadcastReceiver bookmarkReceiver = null;
    /**
     * Held while a deep-link write or reply request waits for the user to log in;
     * processPendingActions launches and clears them.
     */
    private String pendingWriteCategory;
    private String pendingReplyId;
    private String pendingCommentId;

    /**
     * Filled by splitBookmarks: entries with service code "T" go to the top group and every other
     * entry goes to the bottom group.
     */
    private ArrayList<SettingBookmarkList.ItemList> topBookmarks = null;
    private ArrayList<SettingBookmarkList.ItemList> bottomBookmarks = null;
    /**
     * Reset to true in each onResume so the first drawer open after resuming reloads bookmarks for
     * a logged-in user.
     */
    public boolean firstDrawerOpen = true;

    /**
     * Uses the login subcode when logged in and the logout subcode otherwise, and returns true
     * when bit 0 or bit 1 is set; for example, a subcode of 2 or 3 enables polling while a subcode
     * of 4 does not.
     */
    private boolean hasPollingEnabled() {
        if (AuthUserUtil.getInstance(this).isLogined()) {
            int loginSubcode = NotiPrefs.getSettings(this).getLoginSubcode();
            if ((loginSubcode & 2) > 0 || (loginSubcode & 1) > 0)
                return true;
        } else {
            int logoutSubcode = NotiPrefs.getSettings(this).getLogoutSubcode();
            if ((logoutSubcode & 2) > 0 || (logoutSubcode & 1) > 0)
                return true;
        }

        return false;
    }

    /**
     * A session without auto-login is logged out before the activity finishes, then the whole
     * process is killed so no background work from this process continues.
     */
    private void logoutAndExit() {
        if (AuthUserUtil.getInstance(appContext).isLogined() && !AuthUserUtil.getInstance(appContext).isAutoLogin()) {
            App.getInstance().doLogout();
        }
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Installs an ActionBar2 as the action bar's only custom view with both side buttons set to 0,
     * and routes its button clicks to onButtonClick.
     */
    private void setupToolbar() {
        toolbarView = new ActionBar2(appContext);
        toolbarView.setLeftButton(0);
        toolbarView.setRightButton(0);
        toolbarView.setOnButtonClicklistener(this);

        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(toolbarView);

        // The custom view's parent is cast to Toolbar, which holds only because setCustomView has
        // just attached it to the support action bar; zero insets let the custom view span the
        // full width.
        Toolbar parent =(Toolbar)toolbarView.getParent();
        parent.setContentInsetsAbsolute(0,0);

        toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
    }

    /**
     * Polling is scheduled only when hasPollingEnabled allows it, but the launch time is recorded
     * in milliseconds on every call.
     */
    private void initPolling() {
        if (hasPollingEnabled()) {
            PollingScheduleManager pm = new PollingScheduleManager();
            pm.schedulePolling(this);
        }

        NotiPrefs.setAppLauncherTime(appContext, Long.toString(System.currentTimeMillis()));
    }

    private void initBrowser() {
        // Create the browser controller
        browserController = new HomeViewController(this);
    }

    /**
     * Stores the current versionName and "true" so checkShortcutInstall skips the reset until the
     * version changes; any failure is silently ignored, which leaves the next check to retry.
     */
    private void saveShortcutState() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PreferenceUtil.getInstance().putString(this, shortcutVersionKey, version);
            PreferenceUtil.getInstance().putString(this, shortcutInstalledKey, "true");
        } catch (Exception e) {
        }
    }

    /**
     * NoticeManager callback: finishing the activity here closes the home screen when the user
     * dismisses a notice shown with this activity as callback.
     */
    @Override
    public void onNoticeDismissed() {
        this.finish();
    }

    public HomeViewController getBrowserController() {
        return browserController;
    }

    /**
     * Recreates the shortcut when the stored version differs from the installed one (a missing
     * value reads as "1.0.0") or when the installed flag is not "true"; for example, installed
     * 2.3.0 with stored 2.2.0 triggers resetShortcut, which then stores 2.3.0.
     */
    public void checkShortcutInstall() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String shortcutVersionInstalled = PreferenceUtil.getInstance().getStringOrDefault(this, shortcutVersionKey, "1.0.0");

            // reset shortcut
            if (!version.equals(shortcutVersionInstalled)) {
                resetShortcut();
            } else {
                String shortcutInstalled = PreferenceUtil.getInstance().getStringOrDefault(this, shortcutInstalledKey, "false");
                if (shortcutInstalled == null || !shortcutInstalled.equals("true")) {
                    resetShortcut();
                }
            }
        } catch (Exception e) {
            Logger.error("NatePann", "PannMainActivity: checkShortcutInstall" + e.toString());
        }
    }

    /**
     * Check login status and handle intent
     */
    public void checkLoginState() {
        // Version-change handling runs first; then a logged-in session without auto-login is
        // logged out, and doLogout is also called when nobody is logged in, so only auto-login
        // sessions survive a cold start.
        Intent intent = getIntent();

        DeviceUtil.handleVersionChange(this);
        if (AuthUserUtil.getInstance(getApplicationContext()).isLogined()) {
            if (!AuthUserUtil.getInstance(appContext).isAutoLogin()) {
                App.getInstance().doLogout();
            }
        } else {
            App.getInstance().doLogout();
        }

        // Processes notification extras on the launch intent and, through handleNotiIntent,
        // registers the badge receiver.
        handleNotiIntent(intent);
    }

    /**
     * Needs initViews to have run first, since it uses drawerLayout and searchBar;
     * browserController is still null at this point in onCreate, which the login listener checks
     * for.
     */
    public void setupListeners() {

        initPolling();

        drawerLayout.setDrawerListener(drawerListener);

        // The shortcut check runs only while App has not been initialized.
        if (!App.getInstance().initialized) {
            checkShortcutInstall();
        }

        // Invoked by the App login status monitor whenever the login state changes; it marks the
        // drawer for refresh and reloads the browser controller's login state.
        loginStatusListener = new App.LoginStatusListener() {
            @Override
            public void onStatusChanged() {
                needLoginRefresh = true;

                Logger.debug("Login", "PannMainActivity > onStatusChange()");

                if (browserController != null) {
                    browserController.checkLoginAndLoad();
                }

                if (AuthUserUtil.getInstance(appContext).isLogined()) {
                    // Starts the bookmark request for the drawer, then the user info request.
                    startSettingsFlow();
                    // the user info, then the actions that waited for the login
                    syncBookmarks();

                    NotificationSettings settings = NotiPrefs.getSettings(appContext);
                    // The active subcode becomes the bitwise OR of both sets; for example, login
                    // subcode 1 and logout subcode 2 give 3.
                    settings.setSubcode(settings.getLoginSubcode() | settings.getLogoutSubcode());

                    // If notifications are already enabled the token status is refreshed;
                    // otherwise they are switched on only when the merged settings report a
                    // subcode.
                    if (NotiPrefs.isNotiEnabled(appContext)) {
                        Logger.info("NOTI", "AuthNavigation login - register token");
                        NotiManager.refreshStatus(appContext);
                    } else {
                        if (settings.hasSubcode()) {
                            NotiManager.refreshStatus(appContext);
                            NotiPrefs.setNotiEnabled(appContext, true);
                        }
                    }
                } else {
                    Logger.info("NOTI", "PannMainActivity logout - register token");
                    NotificationSettings settings = NotiPrefs.getSettings(appContext);
                    // After logout only the logout subcode stays active.
                    settings.setSubcode(settings.getLogoutSubcode());

                    if (NotiPrefs.isNotiEnabled(appContext)) {
                        // With no logout subcode left, a status update with null and 0 is sent and
                        // notifications are turned off; otherwise the status is refreshed with the
                        // logout subcode.
                        if (settings.getLogoutSubcode() == 0) {
                            NotiManager.sendStatusUpdate(appContext, null, 0);
                            NotiPrefs.setNotiEnabled(appContext, false);
                        } else {
                            NotiManager.refreshStatus(appContext);
                        }
                    }
                    // Crash report collection is turned off once the user is logged out.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

                    // 로그아웃 시 로컬 드래프트 삭제
                    clearTempSaveType(appContext, "T");
                    // Each cleanup call starts its own TempSaveDeleteTask, and a failure to start
                    // is only logged, so the others still run.
                    clearTempSaveCode(appContext, "30101");
                    clearTempSaveCategory(appContext, "30102");

                    // 로그아웃 시 알림 삭제
                    deleteAllNotifications(appContext);
                }
            }
        };
        // Removed again in onDestroy so the monitor does not keep calling into a destroyed
        // activity.
        App.getInstance().getLoginStatusMonitor().addListener(loginStatusListener);

        // Empty keywords are ignored; a search opens the search screen, hides the bar and sends a
        // page statistic.
        searchBar.setSearchBarControllListener(new SearchAddressBar.SearchBarControlListener() {
            @Override
            public void onSearch(String keyword) {
                if (DataUtil.isNotEmpty(keyword)) {
                    com.drabenia.pann.common.ActivityLauncher.openSearch(appContext, keyword);
                    searchBar.setVisibility(View.GONE);

                    StatClick.sendPageStat(appContext, "ANN238");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An accepted agreement sets AppConfig to "Y", which the isEnabled checks before opening
        // any editor rely on.
        if (requestCode == PannConstants.requestCodeAgree) {
            if (resultCode == RESULT_OK) {
                AppConfig.getInstance().setEnabled("Y");
            }
        } else if (requestCode == BaseWebView.INTENT_UPLOAD_FILE) {
            // File chooser results go to the browser web view, which is cast to BrowserWebView.
            if (browserController.getWebView() != null) {
                ((BrowserWebView)browserController.getWebView()).fileChoosenForUpload(requestCode, resultCode, data);
            }
        } else if (requestCode == PannConstants.requestCodeSetting) {
            // Marks notification settings as initialized so the next drawer open reloads
            // bookmarks.
            NotiPrefs.setInitialized(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order of priority, the drawer, then the search bar, and only then
        // starts the two-press exit.
        if (drawerLayout.isDrawerOpen(drawerListView)) {
            drawerLayout.closeDrawers();
        } else if (searchBar.isShown()) {
            searchBar.setVisibility(View.GONE);
            toolbarView.setAbSearchBarChecked(false);
        } else {
            if (!exitPending) {
                exitPending = true;

                Toast.makeText(this, appContext.getResources().getString(R.string.etc_closing_msg), Toast.LENGTH_SHORT).show();
                // Message 0 arrives after 2000 ms and clears exitPending, so the two presses must
                // fall within two seconds.
                exitHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
                logoutAndExit();
            }
        }
    }

    /**
     * The write menu is hidden before any handling; the bookmark edit button opens the user's
     * bookmark page when logged in, with SINGLE_TOP and REORDER_TO_FRONT so an existing browser
     * instance is reused, or the login screen otherwise.
     */
    @Override
    public void onClick(View view) {
        hideMenuLayout();

        switch (view.getId()) {
            case R.id.btn_edit_bookmark:
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    ServicePrefs prefs = ServicePrefs.load(appContext);
                    String bookmarkMoveUrl = prefs.getMyBookmark();
                    com.drabenia.pann.common.ActivityLauncher.openBookMarkBrowserForResult(appContext, bookmarkMoveUrl, 0, appContext.getResources().getString(R.string.setting_bookmark), null,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    com.drabenia.pann.common.ActivityLauncher.openLogin(PannMainActivity.this, "PannMainActivity");
                }
                return;
            case R.id.bookmark_logout:
                com.drabenia.pann.common.ActivityLauncher.openLogin(PannMainActivity.this, "PannMainActivity");
                return;
        }
    }

    /**
     * The order of the setup calls matters: the login state is settled before the views exist,
     * views come before the toolbar and listeners, and the browser controller is created before
     * the service-info request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("NatePann", "onCreate()");

        com.drabenia.pann.common.ActivityLauncher.updateCrashlyticsCollection(this);

        setContentView(R.layout.activity_pann_main);

        // Must be set before any helper below runs, since most of them pass appContext on.
        appContext = this;

        AppConfig config = AppConfig.getInstance();
        // When storage access is granted the value is read fresh, otherwise a value saved earlier
        // is used.
        if (PermissionUtils.hasPermissions(this, storagePermissions)) {

            Logger.debug(ANDROID_M_TAG, "Storage permissions have already been granted. Handle skai.txt!");

            skaiValue = SkaiManager.getSkai(getApplicationContext());
            Logger.debug("Skai", "skaiValue:" + skaiValue);
        } else {

            Logger.debug(ANDROID_M_TAG, "not granted. try to set skaiValue from Preference!");

            skaiValue = SkaiManager.getStoredSkai(getApplicationContext());
        }

        // DeviceUtil 는 static 으로 별도 instance 생성없이 접근 가능
        deviceId = DeviceUtil.getScreenSize(this);

        // Runs before initViews, so a notification intent is already handled and the badge
        // receiver registered when the views are built.
        checkLoginState();

        initViews();

        setupToolbar();

        setupListeners();

        initBrowser();

        startNoticeSync();

        // 실행 횟수를 세어 세 번째 실행에 동의 팝업을 띄운다
        if (!SettingPrefs.getPreviousConfirmAlertEnabled(appContext)) {
            Logger.debug("NOTI", "> inside of isPreviousConfirmAlertDisabled");

            // Stored as a string: "0" becomes "1" and then "2" on later launches, and the launch
            // that finds "2" shows the consent dialog, marks it shown and resets the count to "0";
            // a non-numeric value would make Integer.valueOf throw, since nothing here catches it.
            String cnt = SettingPrefs.getThreeTimesUserCount(appContext);
            if ("2".equals(cnt)) {
                if (!SettingPrefs.getPreviousConfirmAlertEnabled(appContext)) {
                    NoticeManager noticeManager = new NoticeManager(appContext, null);
                    try {
                        noticeManager.showConsentDialog(appContext);
                    } catch (Exception e) {
                        Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
                    }

                    SettingPrefs.setPreviousConfirmAlertEnabled(appContext, true);
                    SettingPrefs.setThreeTimesUserCount(appContext, "0");
                }
            } else {
                int cnt_int = Integer.valueOf(cnt);
                SettingPrefs.setThreeTimesUserCount(appContext, String.valueOf(cnt_int + 1));
            }
        }

        // The first consent alert time is stored only once, when no value exists yet.
        if (DataUtil.isEmpty(SettingPrefs.getConfirmAlertTime(appContext))) {
            SettingPrefs.setConfirmAlertTime(appContext, Long.toString(System.currentTimeMillis()));
        }

        // 일정 기간 후 다시 묻기
        if (!SettingPrefs.isConfirmAlert7DayDisabled(appContext)) {
            // A stored value of 0 means no reminder time is set; otherwise the dialog shows once
            // the current time reaches the stored millisecond value.
            Long time7Day = Long.valueOf(SettingPrefs.getConfirmAlertAfter7Day(appContext));

            if (time7Day != 0L) {
                if (System.currentTimeMillis() >= time7Day) {
                    NoticeManager noticeManager = new NoticeManager(appContext, null);
                    try {
                        noticeManager.showConsentDialog(appContext);
                    } catch (Exception e) {
                        Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
                    }
                }
            }
        } else if (!SettingPrefs.isConfirmAlert30DayDisabled(appContext)) {
            Long time30Day = Long.valueOf(SettingPrefs.getConfirmAlertAfter30Day(appContext));

            if (time30Day != 0L) {
                if (System.currentTimeMillis() >= time30Day) {
                    NoticeManager noticeManager = new NoticeManager(appContext, null);
                    try {
                        noticeManager.showConsentDialog(appContext);
                    } catch (Exception e) {
                        Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
                    }
                }
            }
        }


        // Before Honeycomb the status check is posted to the main looper; on newer versions it
        // runs on a separate thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotiManager.checkStatus(appContext);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NotiManager.checkStatus(appContext);
                }
            }).start();
        }

        // 권한 안내 화면은 한 번만 보여준다
        PreferenceUtil pref = PreferenceUtil.getInstance();
        // Granting both storage and camera permissions also sets the flag, so the info screen
        // never opens for such a user.
        Boolean isPermissionOkay = pref.getBoolean(this, PERMISSION_NOTIFICATION_KEY, false);
        if (PermissionUtils.hasPermissions(this, storagePermissions) && PermissionUtils.hasPermissions(this, cameraPermissions)) {
            isPermissionOkay = true;
            pref.putBoolean(this, PERMISSION_NOTIFICATION_KEY, true);
        }

        // The flag is written before the screen is launched, so it will not open again even if the
        // user leaves it without granting anything.
        if (isPermissionOkay == false) {
            pref.putBoolean(this, PERMISSION_NOTIFICATION_KEY, true);
            Intent intent = new Intent(this, PermissionInfoActivity.class);
            startActivityForResult(intent, PERMISSION_INFO_REQUEST);
        }
    }

    /**
     * Detaches the login listener and the badge receiver and clears view references; the browser
     * controller's page is reloaded before the reference is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().getLoginStatusMonitor().removeListener(loginStatusListener);
        actionBar = null;
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
            drawerLayout = null;
            drawerListView = null;
        }
        if (bookmarkReceiver != null) {
            unregisterReceiver(bookmarkReceiver);
            bookmarkReceiver = null;
        }
        appContext = null;

        if (browserController != null) {
            browserController.reloadPage();
            browserController = null;
        }
    }

    /**
     * Bookmarks are synced first; an SSO extra forces logout; the new intent, not the launch
     * intent, is used for notification and deep-link handling; and the initialized flag makes the
     * next drawer open reload bookmarks.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("NatePann", "onNewIntent()");

        syncBookmarks();

        if (intent != null) {
            if (intent.getBooleanExtra(AFTER_SSO_SETTING_KEY, false)) {
                Logger.info("NatePann", "afterSsoSetting...");

                App.getInstance().doLogout();
            }
            intent.getBooleanExtra(BROWSER_HOME_KEY, false);
            handleNotiIntent(intent);

            handleDeepLink(appContext, intent);
            NotiPrefs.setInitialized(true);
        }
    }

    /**
     * Hides the keyboard, drawer and write menu, then forwards onPause to the web view;
     * browserController must be non-null here, as it is not checked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (searchBar != null) {
            searchBar.hideKeyboard();
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        hideMenuLayout();

        ((BrowserWebView)browserController.getWebView()).callHiddenWebViewMethod("onPause");
    }

    /**
     * Resets firstDrawerOpen, resumes the web view, runs the login monitor check (which may fire
     * the login listener) and restores the toolbar badge from the stored flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        AppConfig config = AppConfig.getInstance();
        Logger.info("NatePann", "onResume()");
        firstDrawerOpen = true;

        ((BrowserWebView)browserController.getWebView()).callHiddenWebViewMethod("onResume");

        // check login state
        App.getInstance().getLoginStatusMonitor().checkStatusChange();
        App.getInstance().checkLoginState();

        if (toolbarView != null) {
            boolean showNotificationNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);
            boolean showNoticeNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notice_new_icon", false);
            // The toolbar badge is on when either stored flag is set, and off otherwise.
            if (showNotificationNewIcon || showNoticeNewIcon) {
                toolbarView.setMyButtonNewBadge(true);
            }
            else {
                toolbarView.setMyButtonNewBadge(false);
            }
        }

        if (browserController != null) {
            // Rebinds the controller's own web view each time the activity comes back to the
            // front.
            browserController.bindWebView(browserController.getWebView());
        }
    }

    /**
     * The bookmark header view is added before any adapter is set on the list, which the ListView
     * header API requires on older Android versions; all three write-menu rows share
     * menuClickListener.
     */
    public void initViews() {
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerListView = (ListView)findViewById(R.id.left_drawer_listview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            drawerListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }

        drawerListView.setVerticalScrollBarEnabled(false);
        bookmarkEmptyView = View.inflate(this, R.layout.bookmark_no_data, null);
        ((ImageView)bookmarkEmptyView.findViewById(R.id.btn_edit_bookmark)).setOnClickListener(this);
        drawerListView.addHeaderView(bookmarkEmptyView);

        searchBar = (SearchAddressBar)findViewById(R.id.search_bar_layout);

        menuLayout = (LinearLayout)findViewById(R.id.menu_layout);
        tokTokMenu = (LinearLayout)findViewById(R.id.menu_toktok);
        pannTokMenu = (LinearLayout)findViewById(R.id.menu_panntok);
        issueTokMenu = (LinearLayout)findViewById(R.id.menu_issuetok);

        tokTokMenu.setOnClickListener(menuClickListener);
        pannTokMenu.setOnClickListener(menuClickListener);
        issueTokMenu.setOnClickListener(menuClickListener);
    }

    /**
     * INVISIBLE keeps the menu's space in the layout, unlike GONE.
     */
    public void hideMenuLayout() {
        if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any open drawer is closed before the write menu visibility is flipped.
     */
    public void toggleMenuLayout() {
        if (drawerLayout.isDrawerOpen(drawerListView)) {
            drawerLayout.closeDrawers();
        }

        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.INVISIBLE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops early when HomeData is missing, so neither the notice nor the deep link is handled
     * then; a logged-in user gets a bookmark request, while a logged-out user gets the menu
     * rebuilt directly.
     */
    public void reloadMenu() {
        HomeData pannMainData = HomeData.getInstance(this);
        if (pannMainData == null) {
            Logger.error(PannMainActivity.class.getSimpleName(), "pann main data is null");
            return;
        } else {
            // 서브 북마크 다시 그리기
            if (AuthUserUtil.getInstance(this).isLogined()) {
                startSettingsFlow();
            } else {
                updateMenuItems();
            }
        }

        // 메인 화면 다 그린 후 pending 되었던 공지 화면 보여주기
        NoticeManager noticeManager = new NoticeManager(appContext, this);
        try {
            noticeManager.showPendingNotice(appContext, pannMainData);
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
        }

        // A null intent makes handleDeepLink use the launch intent.
        handleDeepLink(appContext, null);
    }

    /**
     * Replays actions that handleDeepLink saved while logged out, first a write and then a reply;
     * each set of pending fields is cleared after its launch, whether the editor or the agreement
     * page opened.
     */
    public void processPendingActions() {
        if (DataUtil.isNotEmpty(pendingWriteCategory)) {
            if (AppConfig.getInstance().isEnabled()) {
                com.drabenia.pann.common.ActivityLauncher.openWriteEditor(this, pendingWriteCategory);
            } else {
                com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "write");
            }
            pendingWriteCategory = null;
        }

        if (DataUtil.isNotEmpty(pendingReplyId)) {
            // A pending comment id is used only together with a reply id: both set opens the reply
            // comment editor, and a reply id alone opens the reply editor.
            if (DataUtil.isNotEmpty(pendingCommentId)) {
                if (AppConfig.getInstance().isEnabled()) {
                    com.drabenia.pann.common.ActivityLauncher.openReplyCommentEditor(this, pendingReplyId, pendingCommentId);
                } else {
                    com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "reply_comment");
                }
            } else {
                if (AppConfig.getInstance().isEnabled()) {
                    com.drabenia.pann.common.ActivityLauncher.openReplyEditor(this, pendingReplyId);
                } else {
                    com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "reply");
                }
            }
            pendingCommentId = null;
            pendingReplyId = null;
        }
    }

    /**
     * Called on every handleNotiIntent, so any earlier receiver is unregistered first to avoid
     * duplicate registrations; each broadcast sets the toolbar badge from its show_new_badge
     * extra.
     */
    public void registerBookmarkReceiver() {
        // register bookmark receiver
        if (bookmarkReceiver != null) {
            unregisterReceiver(bookmarkReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(PannConstants.receiveNotificationAction);
        bookmarkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean newNotiFlag = intent.getBooleanExtra("show_new_badge", false);
                toolbarView.setMyButtonNewBadge(newNotiFlag);
            }
        };
        registerReceiver(bookmarkReceiver, filter);
    }

    /**
     * Picks one of three drawer layouts: logged out shows the login header row over the main
     * menus; logged in with no bookmarks hides the header contents and inserts four fixed rows;
     * logged in with bookmarks hides the whole header and uses the list built by
     * updateBookmarkMenu.
     */
    public void updateMenuItems() {
        ArrayList<MenuList> menuLists = null;

        bookmarkEmptyView.setVisibility(View.VISIBLE);

        if (AuthUserUtil.getInstance(this).isLogined()) {
            // The rows are inserted at indices 0 to 3: the top group header, an empty-group row,
            // the bottom group header and a second empty-group row, all ahead of the main menus.
            if (MenuList.status == MenuList.BOOKMARK_STATUS.NO_DATA) {
                ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
                ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);
                ((LinearLayout) bookmarkEmptyView.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);
                ((LinearLayout) bookmarkEmptyView.findViewById(R.id.bookmark_logout)).setVisibility(View.GONE);

                menuLists = HomeData.getInstance(this).getMainMenus();

                MenuList.checkBookMarkData(appContext, menuLists);

                MenuList MenuList1 = new MenuList();
                MenuList1.setMenuIcon(null);
                MenuList1.setMenuLink(null);
                MenuList1.setMenuCategoryNm("\ud1a1\ud1a1 \uc990\uaca8 \ucc3e\uae30"); // "톡톡 즐겨 찾기"
                MenuList1.setMenuChannelNm(null);
                MenuList1.setMenuType(MenuType.bookmark.name());
                MenuList1.setTitle(true);
                MenuList1.setMenuTokType("T");
                menuLists.add(0, MenuList1);

                MenuList MenuList2 = new MenuList();
                MenuList2.setMenuIcon(null);
                MenuList2.setMenuLink(null);
                MenuList2.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data)); // 즐겨찾기 내용 없음
                MenuList2.setMenuChannelNm(null);
                MenuList2.setMenuType(MenuType.bookmark.name());
                MenuList2.setTitle(false);
                MenuList2.setHasMore(false);
                menuLists.add(1, MenuList2);

                // 토픽별 즐겨찾기에 필요한 항목을 추가
                MenuList MenuList3 = new MenuList();
                MenuList3.setMenuIcon(null);
                MenuList3.setMenuLink(null);
                MenuList3.setMenuCategoryNm("\ud32c\ud1a1 \uc990\uaca8 \ucc3e\uae30"); // "판톡 즐겨 찾기"
                MenuList3.setMenuChannelNm(null);
                MenuList3.setMenuType(MenuType.bookmark.name());
                MenuList3.setTitle(true);
                // Header rows use tok type "T" for the top group and "F" for the bottom group.
                MenuList3.setMenuTokType("F");
                menuLists.add(2, MenuList3);

                MenuList MenuList4 = new MenuList();
                MenuList4.setMenuIcon(null);
                MenuList4.setMenuLink(null);
                MenuList4.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data)); // 즐겨찾기 내용 없음
                MenuList4.setMenuChannelNm(null);
                MenuList4.setMenuType(MenuType.bookmark.name());
                MenuList4.setTitle(false);
                MenuList4.setHasMore(false);
                menuLists.add(3, MenuList4);
            } else {
                ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_title_layout)).setVisibility(View.GONE);
                ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_layout)).setVisibility(View.GONE);

                bookmarkEmptyView.setVisibility(View.GONE);
                // This list was stored by updateBookmarkMenu just before it called back here with
                // the status set to DATA.
                menuLists = HomeData.getInstance(this).getBookmarkMenus();
            }
        } else {
            ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_title_layout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) bookmarkEmptyView.findViewById(R.id.bookmark_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) bookmarkEmptyView.findViewById(R.id.bookmark_no_data)).setVisibility(View.GONE);

            ((LinearLayout) bookmarkEmptyView.findViewById(R.id.bookmark_logout)).setVisibility(View.VISIBLE);
            ((LinearLayout) bookmarkEmptyView.findViewById(R.id.bookmark_logout)).setOnClickListener(this);

            menuLists = HomeData.getInstance(this).getMainMenus();

            MenuList.checkBookMarkData(appContext, menuLists);
        }

        // Each call builds a new adapter from the chosen list.
        setMenuList(menuLists);
    }

    public void resetShortcut() {
        DeviceUtil.createShortcut(appContext);
        saveShortcutState();
    }

    /**
     * Requests the first page of bookmarks with at most MAX_BOOKMARK_COUNT items; failures to
     * start the request are only logged.
     */
    public void startSettingsFlow() {
        BookmarkListLoader loader = new BookmarkListLoader(this);
        try {
            loader.requestPage(1, MAX_BOOKMARK_COUNT);
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Requests user info only for a logged-in user; failures to start the request are only logged.
     */
    public void syncBookmarks() {
        if (AuthUserUtil.getInstance(this).isLogined()) {
            UserInfoLoader loader = new UserInfoLoader(this);
            try {
                loader.requestUserInfo();
            } catch (Exception e) {
                Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Requests service info through a StartupHandler bound to this activity; failures to start are
     * only logged.
     */
    public void startNoticeSync() {
        StartupHandler handler = new StartupHandler(this);
        try {
            handler.requestServiceInfo();
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Age is counted in whole days by integer division by 86400000 ms and counts as old only above
     * 7; for example, 8 days 3 hours gives 8 and true, while 7 days 23 hours gives 7 and false. A
     * string that fails to parse counts as old.
     */
    private boolean isDateOld(String dateString) {
        long now = System.currentTimeMillis();
        long date = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = simpleDateFormat.parse(dateString).getTime();
            long gap = now - date;
            if ((gap / 86400000L) > 7L) {
                Logger.error("NatePann", "gap : " + (gap / 86400000L));
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            Logger.error("NatePann", e);
            return true;
        }
    }

    /**
     * Removes files depth-first so each directory is already empty when it is deleted itself.
     */
    private void deleteDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Builds the logged-in drawer list: a copy of the main menus, with the top group (a header
     * plus up to five bookmarks) inserted at the front and the bottom group inserted right after
     * it.
     */
    public void updateBookmarkMenu(SettingBookmarkList bookmarkList) {
        splitBookmarks(bookmarkList);

        int menuSize = 0;
        HomeData mainData = HomeData.getInstance(this);
        ArrayList<MenuList> menus = new ArrayList<>();

        for (MenuList menuItem : mainData.getMainMenus()) {
            menus.add(menuItem);
        }

        MenuList.checkBookMarkData(appContext, menus);

        // Measured after checkBookMarkData so that the later offset counts only rows inserted
        // here.
        menuSize = menus.size();

        // 톡톡 즐겨찾기 메뉴 삽입
        MenuList MenuList1 = new MenuList();
        MenuList1.setMenuIcon(null);
        MenuList1.setMenuLink(null);
        MenuList1.setMenuCategoryNm("\ud1a1\ud1a1 \uc990\uaca8 \ucc3e\uae30"); // "톡톡 즐겨 찾기"
        MenuList1.setMenuChannelNm(null);
        MenuList1.setMenuType(MenuType.bookmark.name());
        MenuList1.setTitle(true);
        MenuList1.setMenuTokType("T");
        menus.add(0, MenuList1);

        // add bookmark menus
        int topBookmarkCount = topBookmarks.size();
        if (topBookmarkCount > MAX_BOOKMARK_COUNT) {
            topBookmarkCount = MAX_BOOKMARK_COUNT;
        }
        ArrayList<MenuList> subBookmarkMenus = new ArrayList<MenuList>();
        if (topBookmarkCount == 0) {
            MenuList MenuList2 = new MenuList();
            MenuList2.setMenuIcon(null);
            MenuList2.setMenuLink(null);
            MenuList2.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data)); // 즐겨찾기 내용이 없습니다.
            MenuList2.setMenuChannelNm(null);
            MenuList2.setMenuType(MenuType.bookmark.name());
            MenuList2.setTitle(false);
            MenuList2.setHasMore(false);
            MenuList2.setMenuTokType("T");
            menus.add(1, MenuList2);
        } else {
            for (int i = 0; i < topBookmarkCount; ++i) {
                SettingBookmarkList.ItemList bookmark = topBookmarks.get(i);
                MenuList menu = new MenuList();
                menu.setMenuIcon(null);
                menu.setMenuLink(bookmark.getLink());
                menu.setMenuCategoryNm(bookmark.getCateNm());
                menu.setMenuChannelNm(bookmark.getChannelNm());
                menu.setMenuType(MenuType.bookmark.name());
                menu.setTitle(false);
                subBookmarkMenus.add(menu);

                // With five or more bookmarks a "show all" row linking to the user's bookmark page
                // follows the fifth; since the count is capped at five, exactly five bookmarks
                // also get this row.
                if (i == MAX_BOOKMARK_COUNT - 1) {
                    menu = new MenuList();
                    menu.setMenuIcon(null);
                    menu.setMenuLink(ServicePrefs.load(this).getMyBookmark());
                    menu.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
                    menu.setMenuChannelNm(null);
                    menu.setMenuType(MenuType.bookmark.name());
                    menu.setTitle(false);
                    menu.setHasMore(true);
                    menu.setMenuTokType("T");
                    subBookmarkMenus.add(menu);
                    break;
                }
            }
            menus.addAll(1, subBookmarkMenus);
        }

        // Rows inserted so far, that is the header plus the top rows; for example, three top
        // bookmarks give 4, so the bottom header goes at index 4, while seven give 7 (header, five
        // rows and "show all").
        int detectPannTokMenu = menus.size() - menuSize;

        // 판톡 즐겨찾기 메뉴 삽입
        MenuList MenuList3 = new MenuList();
        MenuList3.setMenuIcon(null);
        MenuList3.setMenuLink(null);
        MenuList3.setMenuCategoryNm("\ud32c\ud1a1 \uc990\uaca8 \ucc3e\uae30"); // "판톡 즐겨 찾기"
        MenuList3.setMenuChannelNm(null);
        MenuList3.setMenuType(MenuType.bookmark.name());
        MenuList3.setTitle(true);
        MenuList3.setMenuTokType("F");
        menus.add(detectPannTokMenu, MenuList3);

        int bottomBookmarkCount = bottomBookmarks.size();
        ArrayList<MenuList> subBookmarkList = new ArrayList<MenuList>();
        if (bottomBookmarkCount == 0) {
            MenuList MenuList4 = new MenuList();
            MenuList4.setMenuIcon(null);
            MenuList4.setMenuLink(null);
            MenuList4.setMenuCategoryNm(getString(R.string.menu_title_sub_bookmark_no_data)); // 즐겨찾기 내용이 없습니다.
            MenuList4.setMenuChannelNm(null);
            MenuList4.setMenuType(MenuType.bookmark.name());
            MenuList4.setTitle(false);
            MenuList4.setHasMore(false);
            menus.add(detectPannTokMenu + 1, MenuList4);
        } else {
            // The same five-row cap and "show all" rule apply to the bottom group, whose rows
            // follow its header at detectPannTokMenu + 1.
            if (bottomBookmarkCount > MAX_BOOKMARK_COUNT) {
                bottomBookmarkCount = MAX_BOOKMARK_COUNT;
            }

            for (int i = 0; i < bottomBookmarkCount; ++i) {

                SettingBookmarkList.ItemList bookmark = bottomBookmarks.get(i);
                // create new menu list from bookmark
                MenuList menu = new MenuList();
                menu.setMenuIcon(null);
                menu.setMenuLink(bookmark.getLink());
                menu.setMenuCategoryNm(bookmark.getCateNm());
                menu.setMenuChannelNm(bookmark.getChannelNm());
                menu.setMenuType(MenuType.bookmark.name());
                menu.setTitle(false);
                subBookmarkList.add(menu);

                if (i == MAX_BOOKMARK_COUNT - 1) {
                    menu = new MenuList();
                    menu.setMenuIcon(null);
                    menu.setMenuLink(ServicePrefs.load(this).getMyBookmark());
                    menu.setMenuCategoryNm(getString(R.string.menu_show_all_bookmark));
                    menu.setMenuChannelNm(null);
                    menu.setMenuType(MenuType.bookmark.name());
                    menu.setTitle(false);
                    menu.setHasMore(true);
                    menu.setMenuTokType("F");
                    subBookmarkList.add(menu);
                    break;
                }
            }
            menus.addAll(detectPannTokMenu + 1, subBookmarkList);
        }

        // Stores the finished list and sets status DATA, so updateMenuItems takes its bookmark
        // branch for a logged-in user.
        mainData.setBookmarkMenus(menus);
        MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
        updateMenuItems();
    }

    /**
     * An extra naming the browser activity, compared case-insensitively, forwards the intent to
     * that activity; otherwise a notiType other than -1 sends a PNN200 statistic with the id and
     * type. The badge receiver is registered even when the intent is null.
     */
    public void handleNotiIntent(Intent intent) {

        if (intent != null) {
            String notiActivityName = intent.getStringExtra("notiActivity");
            String uploadActivityName = intent.getStringExtra("uploadNotiActivity");

            if (DataUtil.isNotEmpty(notiActivityName) && PannConstants.browserActivityName.equalsIgnoreCase(notiActivityName)) {
                startNotiActivity(intent);
            } else if (DataUtil.isNotEmpty(uploadActivityName) && PannConstants.browserActivityName.equalsIgnoreCase(uploadActivityName)) {
                startUploadNotiActivity(intent);
            } else {
                String idValue = null;
                int stateValue = -1;
                idValue = intent.getStringExtra("notiIdValue");
                stateValue = intent.getIntExtra("notiType", -1);
                // 알림으로 들어온 경우 통계 전송
                if (stateValue != -1) {
                    StatClick.requestDummyApi(this, "PNN200", idValue, String.valueOf(stateValue), null);
                }
            }
        }
        // 알림 배지 리시버 등록
        registerBookmarkReceiver();
    }

    /**
     * Retargets the same intent to the named class and starts it 700 ms later on the main looper,
     * but only when the name is the browser activity; an unknown class name is only logged.
     */
    public void startUploadNotiActivity(Intent intent) {
        String uploadActivityName = intent.getStringExtra("uploadNotiActivity");
        // The delayed runnable reads pendingIntent when it runs, so another call within the delay
        // replaces the intent that gets started.
        pendingIntent = intent;

        if (DataUtil.isNotEmpty(uploadActivityName)) {

            try {
                pendingIntent.setClass(this, Class.forName(uploadActivityName));

                if (PannConstants.browserActivityName.equalsIgnoreCase(uploadActivityName)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(pendingIntent);
                        }
                    }, 700);
                }
            } catch (ClassNotFoundException e) {
                Logger.error(PannMainActivity.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Both lists are recreated on every call, so no entries carry over from earlier loads.
     */
    private void splitBookmarks(SettingBookmarkList bookmarkList) {
        topBookmarks = new ArrayList<SettingBookmarkList.ItemList>();
        bottomBookmarks = new ArrayList<SettingBookmarkList.ItemList>();

        ArrayList<SettingBookmarkList.ItemList> itemList = bookmarkList.getList();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).getSvcGb().equals("T"))
                topBookmarks.add(itemList.get(i));
            else
                bottomBookmarks.add(itemList.get(i));
        }
    }

    /**
     * A null or empty list sets NO_DATA and shows the placeholder rows; a non-empty list sets DATA
     * and builds the bookmark groups.
     */
    public void onBookmarksLoaded(SettingBookmarkList bookmarkList) {
        if (bookmarkList == null) {
            Logger.error(PannMainActivity.class.getSimpleName(), "bookmark data is null");
            MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
            updateMenuItems();
        } else {
            if (bookmarkList.getList().size() > 0) {
                MenuList.status = MenuList.BOOKMARK_STATUS.DATA;
                updateBookmarkMenu(bookmarkList);
            } else {
                MenuList.status = MenuList.BOOKMARK_STATUS.NO_DATA;
                updateMenuItems();
            }
        }
    }

    /**
     * Starts a TempSaveDeleteTask for the given category code; a failure to start is only logged.
     */
    private void clearTempSaveCategory(Context context, String categoryCd) {
        TempSaveDeleteTask deleteTask = new TempSaveDeleteTask(PannMainActivity.this, null, categoryCd);
        try {
            deleteTask.execute();
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Any message clears exitPending; onBackPressed sends message 0 with a 2000 ms delay.
     */
    private Handler exitHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };

    /**
     * Each of the three rows opens its own default editor, and the menu is hidden after any click,
     * including clicks on other views.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.menu_toktok) {
                com.drabenia.pann.common.ActivityLauncher.openWriteEditorDefault(appContext);
            } else if (view.getId() == R.id.menu_panntok) {
                com.drabenia.pann.common.ActivityLauncher.openFanTalkEditorDefault(appContext);
            } else if (view.getId() == R.id.menu_issuetok) {
                com.drabenia.pann.common.ActivityLauncher.openIssueTalkEditorDefault(appContext);
            }

            menuLayout.setVisibility(View.INVISIBLE);
        }

    };

    public void setMenuList(ArrayList<MenuList> menuList) {
        menuAdapter = new PannMenuListAdapter(this, menuList);
        drawerListView.setAdapter(menuAdapter);
    }

    /**
     * The search bar is hidden on every toolbar button before the case is handled, and the search
     * case re-shows it when the toolbar's search toggle is checked.
     */
    @Override
    public void onButtonClick(int menuType) {
        searchBar.setVisibility(View.GONE);
        searchBar.hideKeyboard();

        switch (menuType) {
            case 3: // drawer menu button
                hideMenuLayout();

                StatClick.requestDummyApi(this, "PNN002", null, null, null);

                // The drawer opens or closes depending on its current state, and the left button
                // background is switched to match.
                if (drawerLayout.isDrawerOpen(drawerListView)) {
                    toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
                    drawerLayout.closeDrawers();
                } else {
                    toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);
                    drawerLayout.openDrawer(drawerListView);
                }

                toolbarView.setAbSearchBarChecked(false);
                break;
            case 7: // search button
                hideMenuLayout();

                if (drawerLayout.isDrawerOpen(drawerListView)) {
                    toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
                    drawerLayout.closeDrawers();
                }

                Logger.debug("PannSearch", "Btn BUTTON_TYPE_SEARCH: " + toolbarView.isSearchChecked());

                if (toolbarView.isSearchChecked()) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchBar.focusAndShowKeyboard();
                } else {
                    searchBar.setVisibility(View.GONE);
                    searchBar.hideKeyboard();
                }
                break;
            case 5:
                // The write menu opens only for a logged-in user who has accepted the agreement;
                // otherwise the agreement page or the login screen opens, and in every case the
                // search toggle and text are reset.
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        toggleMenuLayout();
                    } else {
                        com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "agree");
                    }
                } else {
                    com.drabenia.pann.common.ActivityLauncher.openLogin(this, "PannMainActivity");
                }

                toolbarView.setAbSearchBarChecked(false);
                searchBar.clearText();
                break;
            case 8:
                hideMenuLayout();

                toolbarView.setAbSearchBarChecked(false);
                searchBar.clearText();
                break;
        }
    }

    /**
     * The link type is found by substring match on the whole URI string, and the first match in
     * the order written wins; write and reply links need login and an accepted agreement, while
     * view links open the shared url directly.
     */
    public void handleDeepLink(Context context, Intent intent) {
        if (intent == null) {
            // A null intent means the launch intent, which is how reloadMenu handles a link that
            // started the app.
            intent = getIntent();
        }

        Uri uri = intent.getData();

        try {
            if (uri == null) {
                return;
            }

            String schemeLink = uri.toString();

            if (schemeLink == null) {
                return;
            }
            if (schemeLink.contains("pann.write")) {
                String categoryCd = uri.getQueryParameter("cate_cd");
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        com.drabenia.pann.common.ActivityLauncher.openEditorWithPannId(context, categoryCd, null);
                    } else {
                        com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "write");
                    }
                } else {
                    // A logged-out write request keeps its category code so processPendingActions
                    // can open the editor after login.
                    pendingWriteCategory = categoryCd;
                    com.drabenia.pann.common.ActivityLauncher.openLogin(context, "PannMainActivity");
                }
            } else if (schemeLink.contains("reply.write")) {
                String pannId = uri.getQueryParameter("pann_id");
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        com.drabenia.pann.common.ActivityLauncher.openReplyEditor(this, pannId);
                    } else {
                        com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "reply");
                    }
                } else {
                    pendingReplyId = pannId;
                    com.drabenia.pann.common.ActivityLauncher.openLogin(context, "PannMainActivity");
                }
            } else if (schemeLink.contains("reply.subWrite")) {
                String pannId = uri.getQueryParameter("pann_id");
                String replyId = uri.getQueryParameter("prts_reply_id");
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    if (AppConfig.getInstance().isEnabled()) {
                        com.drabenia.pann.common.ActivityLauncher.openReplyCommentEditor(this, pannId, replyId);
                    } else {
                        com.drabenia.pann.common.ActivityLauncher.startBrowserForResult(appContext, PannInfoManager.getInfo(appContext).getPannAgreement(), "reply_comment");
                    }
                } else {
                    // Both ids are kept, so processPendingActions opens the reply comment editor
                    // rather than the plain reply editor.
                    pendingReplyId = pannId;
                    pendingCommentId = replyId;
                    com.drabenia.pann.common.ActivityLauncher.openLogin(context, "PannMainActivity");
                }
            } else if (schemeLink.contains("pann.view")) {
                String shareUrl = uri.getQueryParameter("url");
                // SINGLE_TOP with CLEAR_TOP brings an existing browser activity forward instead of
                // stacking a new one.
                com.drabenia.pann.common.ActivityLauncher.openBrowser(context, Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP, shareUrl);
            } else if (schemeLink.contains("reply.view")) {
                String shareUrl = uri.getQueryParameter("url");
                com.drabenia.pann.common.ActivityLauncher.openBrowser(context, Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP, shareUrl);
            } else if (schemeLink.contains("reply.subView")) {
                String shareUrl = uri.getQueryParameter("url");
                com.drabenia.pann.common.ActivityLauncher.openBrowser(context, Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP, shareUrl);
            }

        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e);
        }
    }

    private Intent pendingIntent = null;
    /**
     * Works like startUploadNotiActivity, but reads the notiActivity extra and uses a 500 ms
     * delay.
     */
    public void startNotiActivity(Intent intent) {
        String notiActivityName = intent.getStringExtra("notiActivity");
        pendingIntent = intent;

        if (DataUtil.isNotEmpty(notiActivityName)) {

            try {
                pendingIntent.setClass(this, Class.forName(notiActivityName));

                if (PannConstants.browserActivityName.equalsIgnoreCase(notiActivityName)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(pendingIntent);
                        }
                    }, 500);
                }
            } catch (ClassNotFoundException e) {
                Logger.error(PannMainActivity.class.getSimpleName(), e);
            }
        }
    }

    /**
     * Starts a TempSaveDeleteTask for the given code; a failure to start is only logged.
     */
    private void clearTempSaveCode(Context context, String tokTalkCode) {
        TempSaveDeleteTask deleteTask = new TempSaveDeleteTask(PannMainActivity.this, null, tokTalkCode);
        try {
            deleteTask.execute();
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * A notice id above the stored one is saved and counts as new unless isDateOld; the same id
     * keeps the stored badge flag only while it is under 7 whole days old; a lower id is never
     * new. For example, stored 10 and new 11 posted 2 days ago returns true; repeating 11 at 3
     * days returns the stored flag, and at 7 days returns false.
     */
    private boolean isNewNotice(int newNoticeId, String date) {
        PreferenceUtil pref = PreferenceUtil.getInstance();
        int lastNoticeId = pref.getInt(this, "last_notice_id", 0);

        if (lastNoticeId < newNoticeId) {
            pref.putInt(this, "last_notice_id", newNoticeId);
            return isDateOld(date) ? false : true;
        } else if (lastNoticeId == newNoticeId) {
            long now = System.currentTimeMillis();
            long createdDate;
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                createdDate = simpleDateFormat.parse(date).getTime();
                long gap = now - createdDate;
                if ((gap / 86400000L) < 7L) {
                    Logger.error("NatePann", "gap : " + (gap / 86400000L));
                    // 1. 새로 받은 공지와 마지막 공지가 동일하다.
                    // 2. 공지 등록일이 일주일 미만 경우
                    // 3. 마지막 알림아이콘을 일주일 내로 확인을 못한 경우

                    return pref.getBoolean(this, "show_notice_new_icon", false);
                } else {
                    return false;
                }
            } catch (ParseException e) {
                Logger.error("NatePann", e);
            }
        }
        return false;
    }

    /**
     * Starts a TempSaveDeleteTask for the given type; a failure to start is only logged.
     */
    private void clearTempSaveType(Context context, String type) {
        TempSaveDeleteTask deleteTask = new TempSaveDeleteTask(PannMainActivity.this, null, type);
        try {
            deleteTask.execute();
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Starts a NotificationDeleteTask with -1; a failure to start is only logged.
     */
    private void deleteAllNotifications(Context context) {
        NotificationDeleteTask deleteTask = new NotificationDeleteTask(PannMainActivity.this, -1);
        try {
            deleteTask.execute();
        } catch (Exception e) {
            Logger.error(PannMainActivity.class.getSimpleName(), e);
        }
    }

    /**
     * The badge is on if either the notice is new or the notification flag is set; the notice
     * result is stored so onResume can restore the badge later.
     */
    public void updateNoticeBadge(int newNoticeId, String date) {
        boolean newNoticeFlag = isNewNotice(newNoticeId, date);

        boolean showNotificationNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);

        if ((newNoticeFlag) || showNotificationNewIcon) {
            toolbarView.setMyButtonNewBadge(true);
        } else {
            toolbarView.setMyButtonNewBadge(false);
        }
        PreferenceUtil.getInstance().putBoolean(this, "show_notice_new_icon", newNoticeFlag);
    }

    /**
     * Keeps the toolbar's left button background in step with the drawer state and uses drawer
     * opens to reload bookmarks.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int status) {
        }

        @Override
        public void onDrawerSlide(View view, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View view) {
            // 메뉴 백그라운드 레이아웃 처리
            toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_tab);

            // A pending login change rebuilds the drawer for the current state once and then
            // clears the flag.
            if (needLoginRefresh) {
                if (AuthUserUtil.getInstance(appContext).isLogined()) {
                    startSettingsFlow();
                } else {
                    updateMenuItems();
                }

                needLoginRefresh = false;
            }

            boolean logined = (AuthUserUtil.getInstance(appContext).isLogined()) ? true : false;

            // For a logged-in user, a set initialized flag forces a reload and is cleared;
            // otherwise only the first open since onResume reloads, so one open can start two
            // bookmark requests when needLoginRefresh was also set.
            if (logined) {
                if (NotiPrefs.isInitialized()) {
                    startSettingsFlow();
                    NotiPrefs.setInitialized(false);
                } else {
                    if (firstDrawerOpen) {
                        startSettingsFlow();
                        firstDrawerOpen = false;
                    }
                }
            }
        }

        // Restores the normal left button background whenever the drawer closes, however it was
        // closed.
        @Override
        public void onDrawerClosed(View view) {
            toolbarView.setLeftDrawerBackground(R.drawable.menu_leftbtn_nor);
        }
    };

}
