/*
 * Shows the "my" page: a custom action bar, an account row whose text and arrow follow login
 * state, and rows that open the notification, bookmark, talk, comment, notice, settings and help
 * screens. onCreate builds the toolbar, binds the views and registers a broadcast receiver that
 * shows or hides the alarm "new" icon, and onDestroy unregisters that receiver. onResume re-checks
 * login status and refreshes the account row, so the row is current after returning from login or
 * logout. The talk, comment, bookmark, together-talk and alarm rows open the login screen instead
 * when no user is logged in. The new-icon flags come from PreferenceUtil once, in onCreate; after
 * that, clicks, activity results and broadcasts hide or show the icons.
 */
package com.drabenia.pann.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.App;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.BaseActivity;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.ServicePrefs;

/**
 * One instance serves as the listener for every row click (View.OnClickListener) and for the
 * custom action bar buttons (ActionBar2.OnButtonClickListener).
 */
public class MyActivity extends BaseActivity implements View.OnClickListener, ActionBar2.OnButtonClickListener {

    /**
     * Set to this activity in onCreate and nulled in onDestroy; used as the Context for launches,
     * resources and AuthUserUtil lookups.
     */
    private Context context = null;
    /**
     * The Application cast to App; onResume uses it for the login status monitor, and the logout
     * click only proceeds while it is non-null.
     */
    private App app = null;

    // 로긴/로그아웃
    private TextView accountInfoText = null;
    /**
     * Shown only while logged in; updateAccountView swaps its visibility against accountArrow.
     */
    private TextView logoutText = null;
    private ImageView accountArrow = null;

    // 알림 New
    private ImageView alarmNewIcon = null;
    private int pendingCount = 0;
    /**
     * Created in registerBadgeReceiver and unregistered in onDestroy, where it is nulled so it is
     * never unregistered twice.
     */
    private BroadcastReceiver badgeReceiver = null;

    /**
     * Holds 1, the code the notification list is opened with; onActivityResult compares against
     * the literal 1, and its parameter of the same name hides this field there.
     */
    private static final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);
        this.context = this;
        this.app = (App) getApplication();
        // Runs after context is set on the line above, because setupToolbar builds ActionBar2 from
        // it.
        setupToolbar();
        initViews();

        // Registered after initViews, so alarmNewIcon is already bound when the first broadcast
        // can arrive.
        registerBadgeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.context = null;
        this.app = null;
        this.accountInfoText = null;
        this.logoutText = null;
        this.accountArrow = null;

        // The receiver registered at runtime in onCreate must be unregistered before the activity
        // goes away; the null check and reset keep a second call from unregistering it again.
        if (this.badgeReceiver != null) {
            unregisterReceiver(this.badgeReceiver);
            this.badgeReceiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on, but every result still reaches super below.
        if (resultCode == RESULT_OK) {
            // Code 1 is the notification list opened from the my_alarm row; a successful return
            // hides the alarm new icon if it is showing.
            if (requestCode == 1) {
                if (this.alarmNewIcon != null && this.alarmNewIcon.getVisibility() == View.VISIBLE) {
                    this.alarmNewIcon.setVisibility(View.GONE);
                }
            } else if (requestCode == PannConstants.requestCodeF) {
                NotiPrefs.setInitialized(true);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before updateAccountView, which then reads the current login state from
        // AuthUserUtil to rebuild the account row.
        this.app.getLoginStatusMonitor().checkStatusChange();
        updateAccountView();
        // With no AppConfig instance, PannMainActivity is started with SINGLE_TOP | CLEAR_TOP. If
        // that activity is already in the task, it is reused and the activities above it are
        // finished, including this one.
        if (!AppConfig.hasInstance()) {
            Intent service = new Intent(this, PannMainActivity.class);
            service.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(service);
        }
    }

    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == 4) {
            finish();
        }
    }

    private void setupToolbar() {
        ActionBar2 actionBar = new ActionBar2(this.context);
        actionBar.setLeftButton(1);
        actionBar.setRightButton(1);
        actionBar.setTitle(R.string.my_main);
        actionBar.setOnButtonClicklistener(this);

        ActionBar supportActionBar = getSupportActionBar();
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so the support action bar shows only the custom
        // ActionBar2 view set on the next line.
        supportActionBar.setDisplayOptions(16);
        supportActionBar.setCustomView(actionBar);
        // After setCustomView the custom view's parent is the Toolbar; zero content insets let the
        // custom bar span the whole width.
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    private void initViews() {
        this.accountInfoText = findViewById(R.id.my_account_info);
        this.logoutText = findViewById(R.id.my_account_logout);
        this.accountArrow = findViewById(R.id.my_account_arrow);

        // Every row gets this activity as its listener; onClick dispatches on the view id.
        findViewById(R.id.setting_alarm).setOnClickListener(this);
        findViewById(R.id.setting_bookmark).setOnClickListener(this);
        findViewById(R.id.setting_notice).setOnClickListener(this);
        findViewById(R.id.setting_info).setOnClickListener(this);
        findViewById(R.id.my_account).setOnClickListener(this);
        findViewById(R.id.my_alarm).setOnClickListener(this);
        findViewById(R.id.my_talk).setOnClickListener(this);
        findViewById(R.id.my_comment).setOnClickListener(this);
        findViewById(R.id.together_talk).setOnClickListener(this);
        findViewById(R.id.my_help).setOnClickListener(this);

        // 알림
        boolean show_notificaion_new_icon = PreferenceUtil.getInstance().getBoolean(this, "show_notification_new_icon", false);
        this.alarmNewIcon = findViewById(R.id.my_alarm_new);
        this.alarmNewIcon.setVisibility(show_notificaion_new_icon ? View.VISIBLE : View.GONE);

        // 공지사항
        ImageView noticeNewIcon = findViewById(R.id.my_notice_new_icon);
        // This flag is cleared, and the icon hidden, when the notice row is clicked.
        boolean showNoticeNewIcon = PreferenceUtil.getInstance().getBoolean(this, "show_notice_new_icon", false);
        noticeNewIcon.setVisibility(showNoticeNewIcon ? View.VISIBLE : View.GONE);
    }

    private void updateAccountView() {
        // When logged in, the text is R.string.my_account_name formatted with the user name, the
        // logout label is shown and the arrow is hidden. When logged out, the login prompt and the
        // arrow are shown instead.
        if (AuthUserUtil.getInstance(this.context).isLogined()) {
            String user_name = AuthUserUtil.getInstance(this.context).getUserName();
            this.accountInfoText.setText(String.format(this.context.getResources().getString(R.string.my_account_name), user_name));
            this.logoutText.setVisibility(View.VISIBLE);
            this.accountArrow.setVisibility(View.GONE);

        } else {
            this.accountInfoText.setText(R.string.my_account_login);
            this.logoutText.setVisibility(View.GONE);
            this.accountArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_account:
                // A tap while logged in logs out: a toast first, then AuthUserUtil.logout. Success
                // and failure both reopen the main screen clear-top, so the user leaves this page
                // either way.
                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    if (this.app != null) {
                        Toast.makeText(this, this.context.getResources().getString(R.string.etc_logout_msg), Toast.LENGTH_SHORT).show();
                        AuthUserUtil.getInstance(this).logout(new IResultCallback() {
                            @Override
                            public void onSuccess() {
                                ActivityLauncher.openMainClearTop(context);
                            }

                            @Override
                            public void onFail(int errorcode) {
                                ActivityLauncher.openMainClearTop(context);
                            }
                        });
                    }

                } else {
                    // A tap while logged out opens the login screen, passing the string
                    // "MyActivity".
                    ActivityLauncher.openLogin(this, "MyActivity");
                }
                break;
            case R.id.setting_notice:
                StatClick.requestDummyApi(this.context, "PNN202", null, null, null);

                // New Noti 처리
                PreferenceUtil.getInstance().putBoolean(this, "show_notice_new_icon", false);
                ImageView noticeNewIcon = findViewById(R.id.my_notice_new_icon);
                noticeNewIcon.setVisibility(View.GONE);
                ActivityLauncher.openNoticeList(this.context);
                break;
            case R.id.my_alarm:
                StatClick.requestDummyApi(this.context, "PNN004", null, null, null);

                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    // Clears the badge through ActivityLauncher, then opens the notification list
                    // with request code 1, so a RESULT_OK return hides alarmNewIcon in
                    // onActivityResult.
                    ActivityLauncher.updateNewIconBadge(this, false);
                    ActivityLauncher.openNotificationList(this, 1, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    ActivityLauncher.openLogin(this, "MyActivity");
                }
                break;
            case R.id.setting_alarm:
                StatClick.requestDummyApi(this.context, "PNN006", null, null, null);
                ActivityLauncher.openNotificationSettings(this.context);
                break;
            case R.id.my_talk:
                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    // Each logged-in browser row takes its URL from ServicePrefs via
                    // PannInfoManager. It opens with SINGLE_TOP | REORDER_TO_FRONT, which brings
                    // an existing instance of the target activity forward instead of stacking
                    // another.
                    ServicePrefs prefs = PannInfoManager.getInfo(this.context);
                    StatClick.sendPageStat(this.context, "ANN250");
                    ActivityLauncher.openBrowser(this.context, prefs.getMyPann(), 0,
                            this.context.getResources().getString(R.string.my_talk), null, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    ActivityLauncher.openLogin(this, "MyActivity");
                }
                break;
            case R.id.my_comment:
                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    ServicePrefs prefs = PannInfoManager.getInfo(this.context);
                    StatClick.sendPageStat(this.context, "ANN262");
                    ActivityLauncher.openBrowser(this.context, prefs.getMyReply(), 0,
                            this.context.getResources().getString(R.string.my_comment), null, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    ActivityLauncher.openLogin(this, "MyActivity");
                }
                break;
            case R.id.setting_info:
                StatClick.requestDummyApi(this.context, "PNN008", null, null, null);
                ActivityLauncher.openInfoSettings(this.context);

                break;
            case R.id.setting_bookmark:
                StatClick.requestDummyApi(this.context, "PNN007", null, null, null);

                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    ServicePrefs prefs = PannInfoManager.getInfo(this.context);
                    // Bookmarks use the for-result variant of the browser launcher, called with
                    // context like the other rows.
                    ActivityLauncher.openBookMarkBrowserForResult(this.context, prefs.getMyBookmark(), 0, this.context.getResources().getString(R.string.setting_bookmark), null,
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    ActivityLauncher.openLogin(this, "MyActivity");
                }

                break;
            case R.id.together_talk: {
                if (AuthUserUtil.getInstance(this.context).isLogined()) {
                    ServicePrefs prefs = PannInfoManager.getInfo(this.context);
                    StatClick.sendPageStat(this.context, "ANN253");
                    ActivityLauncher.openBrowser(context, prefs.getMyShare(), 0, context.getResources().getString(R.string.together_talk), null, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    ActivityLauncher.openLogin(this, "MyActivity");
                }
                break;
            }
            case R.id.my_help: {
                // Help opens whether or not a user is logged in, and its URL comes from string
                // resources rather than ServicePrefs.
                String urlHelp = this.context.getResources().getString(R.string.URL_HELPDESK);
                ActivityLauncher.openSubBrowser(this.context, urlHelp, 1, this.context.getResources().getString(R.string.my_help), "none");
                break;
            }
        }
    }

    public void registerBadgeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PannConstants.receiveNotificationAction);

        this.badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the show_new_badge extra counts as false and hides the icon.
                boolean show_new_badge = intent.getBooleanExtra("show_new_badge", false);
                if (alarmNewIcon != null) {
                    alarmNewIcon.setVisibility(show_new_badge ? View.VISIBLE : View.GONE);
                }
            }
        };
        // Registered at runtime for PannConstants.receiveNotificationAction only; broadcasts reach
        // it until onDestroy unregisters it.
        registerReceiver(badgeReceiver, filter);
    }
}
