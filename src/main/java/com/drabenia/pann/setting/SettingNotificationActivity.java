/*
 * Notification settings screen on which each topic checkbox maps to a bit of the
 * NotificationSettings subcode, and a change is sent through NotiManager.sendStatusUpdate before
 * it is stored. The requested bitmask is parked in the subcode field while a progress dialog
 * blocks further requests. onResult2 or onResult posts handleUpdateResult or handleDeleteResult to
 * the UI thread. The handler dismisses the dialog, saves the parked bitmask only if the returned
 * registration id is valid, and calls refreshViews to redraw every checkbox from notiSettings. The
 * vibrate and master receive switches are stored locally at click time.
 */
package com.drabenia.pann.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.R;
import com.drabenia.pann.common.BaseActivity;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.noti.NotiDeleteAsyncTask;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.noti.NotiUpdateAsyncTask;

public class SettingNotificationActivity extends BaseActivity implements
        View.OnClickListener, ActionBar2.OnButtonClickListener,
        NotiUpdateAsyncTask.UpdateCallback, NotiDeleteAsyncTask.DeleteCallback {

    /**
     * Set to this in onCreate before loadSettings, which needs it for the login check.
     */
    private Context context = null;
    /**
     * The shared object from NotiPrefs.getSettings, so edits here also change the process-wide
     * cached settings.
     */
    private NotificationSettings notiSettings = null;
    /**
     * Bitmask of the request in flight; the result handlers save it through saveLoginSubcode or
     * saveLogoutSubcode only once the server reply is valid.
     */
    private int subcode = 0;
    /**
     * Non-null while a request is pending. The click paths return early while it is set, and the
     * result handlers dismiss it and clear it.
     */
    private Dialog progressDialog = null;
    private boolean receiveChanged = false;

    /**
     * The toolbar has a parent only after setCustomView attaches it, so the inset reset must come
     * last; zero insets let the custom view span the full bar.
     */
    private void setupToolbar() {
        ActionBar2 toolbar = new ActionBar2(context);
        toolbar.setLeftButton(1);
        toolbar.setRightButton(1);
        toolbar.setTitle(R.string.setting_notification);
        toolbar.setOnButtonClicklistener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(toolbar);

        Toolbar parent = (Toolbar) toolbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    private void bindClickListeners() {
        findViewById(R.id.setting_notification_receive)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_receive_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_vibrate)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_vibrate_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_today_talk).setOnClickListener(
                this);
        findViewById(R.id.setting_notification_today_talk_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_best).setOnClickListener(this);
        findViewById(R.id.setting_notification_best_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_reply).setOnClickListener(this);
        findViewById(R.id.setting_notification_reply_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_reply_comment)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_reply_comment_checkbox)
                .setOnClickListener(this);
        findViewById(R.id.setting_notification_event).setOnClickListener(this);
        findViewById(R.id.setting_notification_event_checkbox)
                .setOnClickListener(this);
        // Runs after updateLoginView in onCreate, so its choice for the vibrate row overrides the
        // one refreshViews made. The row is hidden on Android 8.0 and later; otherwise it is shown
        // only while the master switch is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.setting_notification_vibrate).setVisibility(
                    View.GONE);
        } else {
            if (NotiPrefs.isNotiEnabled(this)) {
                findViewById(R.id.setting_notification_vibrate).setVisibility(
                        View.VISIBLE);
            } else {
                findViewById(R.id.setting_notification_vibrate).setVisibility(
                        View.GONE);
            }
        }
    }

    /**
     * The login-only section is shown only to a logged-in user.
     */
    private void updateLoginView() {
        if (AuthUserUtil.getInstance(this).isLogined()) {
            ((LinearLayout) findViewById(R.id.noti_login_base))
                    .setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.noti_login_base))
                    .setVisibility(View.GONE);
        }
        refreshViews();
    }

    /**
     * The local subcode shadows the field, which is why the reset branches below write
     * this.subcode explicitly.
     */
    private void refreshViews() {
        int subcode = notiSettings.getSubcode();
        Boolean isReceive = NotiPrefs.isNotiEnabled(this);

        // Each topic checkbox is on when its bit is set; for example, 0x3C checks today talk,
        // best, reply and reply comment and leaves event off.
        setCheckState(findViewById(R.id.setting_notification_today_talk_checkbox),
                (subcode & NotificationSettings.FLAG_TODAY_TALK) > 0);
        setCheckState(findViewById(R.id.setting_notification_best_checkbox),
                (subcode & NotificationSettings.FLAG_BEST) > 0);
        setCheckState(findViewById(R.id.setting_notification_reply_checkbox),
                (subcode & NotificationSettings.FLAG_REPLY) > 0);
        setCheckState(
                findViewById(R.id.setting_notification_reply_comment_checkbox),
                (subcode & NotificationSettings.FLAG_REPLY_COMMENT) > 0);
        setCheckState(findViewById(R.id.setting_notification_event_checkbox),
                (subcode & NotificationSettings.FLAG_EVENT) > 0);
        setCheckState(
                findViewById(R.id.setting_notification_vibrate_checkbox),
                notiSettings
                        .isVibration());
        // Four cases follow from the master switch and from whether any bit is set; only "enabled
        // with bits" shows the topic list.
        if (isReceive) {
            if (notiSettings.hasSubcode()) {
                NotiPrefs.setNotiEnabled(this, true);
                setCheckState(
                        findViewById(R.id.setting_notification_receive_checkbox),
                        true);

                ((LinearLayout) findViewById(R.id.noti_layout))
                        .setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    findViewById(R.id.setting_notification_vibrate)
                            .setVisibility(View.GONE);
                } else {
                    findViewById(R.id.setting_notification_vibrate)
                            .setVisibility(View.VISIBLE);
                }
                ((RelativeLayout) findViewById(R.id.setting_notification_off_information))
                        .setVisibility(View.GONE);
            } else {
                // An enabled switch with an empty bitmask is turned off, and the flags are
                // reseeded and saved. A logged-in user gets FLAG_ALL (login 0x3F, logout 0x3,
                // subcode 0x3F); a logged-out user gets logout 0x3 and subcode 0x3.
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    saveLoginSubcode(NotificationSettings.FLAG_ALL);
                } else {
                    saveLogoutSubcode(NotificationSettings.FLAG_DEFAULT);
                }
                this.subcode = notiSettings.getSubcode();
                NotiPrefs.setNotiEnabled(this, false);
                setCheckState(
                        findViewById(R.id.setting_notification_receive_checkbox),
                        false);

                ((LinearLayout) findViewById(R.id.noti_layout))
                        .setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.setting_notification_vibrate))
                        .setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.setting_notification_off_information))
                        .setVisibility(View.VISIBLE);
            }
        } else {
            // Disabled with an empty bitmask only reseeds and saves the defaults; the receive
            // checkbox and the layouts are not touched in this branch.
            if (!notiSettings.hasSubcode()) {
                if (AuthUserUtil.getInstance(this).isLogined()) {
                    saveLoginSubcode(NotificationSettings.FLAG_ALL);
                } else {
                    saveLogoutSubcode(NotificationSettings.FLAG_DEFAULT);
                }
                this.subcode = notiSettings.getSubcode();
            } else {
                setCheckState(
                        findViewById(R.id.setting_notification_receive_checkbox),
                        false);

                ((LinearLayout) findViewById(R.id.noti_layout))
                        .setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.setting_notification_vibrate))
                        .setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.setting_notification_off_information))
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A view whose tag was never set by setCheckState reads as unchecked.
     */
    public boolean isChecked(View v) {
        Boolean isChecked = (Boolean) v.getTag();
        if (isChecked == null) {
            return false;
        }
        return isChecked;
    }

    /**
     * Flips both the drawable and the tag, and returns the new state.
     */
    public boolean toggleCheck(View v) {
        boolean isChecked = isChecked(v);
        setCheckState(v, !isChecked);
        return !isChecked;
    }

    /**
     * Result of a delete request. It follows the same steps as handleUpdateResult, except that
     * refreshViews sits inside the try, so it is skipped if an earlier step throws.
     */
    public void handleDeleteResult(String regId) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (NotiDeleteAsyncTask.isValidRegId(regId)) {
            	try {
            		if (AuthUserUtil.getInstance(context).isLogined()) {
            			saveLoginSubcode(subcode);
            		} else {
            			saveLogoutSubcode(subcode);
            		}
            	} catch (Exception e) {
            		Logger.logException(getClass().getSimpleName(), e);
            	}
            } else {
                Toast.makeText(context,
                        R.string.noti_change_fail, Toast.LENGTH_SHORT).show();
            }
            refreshViews();
        } catch (Exception e) {
        	Logger.logException(SettingNotificationActivity.class.getSimpleName(), e);
        }
    }

    public void handleUpdateResult(String regId) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Only a valid registration id commits the parked bitmask. Otherwise a toast is shown
            // and refreshViews redraws the previously stored flags, so the topic checkboxes show
            // their old state.
            if (NotiUpdateAsyncTask.isValidRegId(regId)) {
                try {
                    if (AuthUserUtil.getInstance(context).isLogined()) {
                        saveLoginSubcode(subcode);
                    } else {
                        saveLogoutSubcode(subcode);
                    }
                } catch (Exception e) {
                    Logger.logException(getClass().getSimpleName(), e);
                }
            } else {
                Toast.makeText(context,
                        R.string.noti_change_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        	Logger.logException(SettingNotificationActivity.class.getSimpleName(), e);
        }
        // Placed outside the try so the screen is redrawn even when saving throws and is logged.
        refreshViews();
    }

    /**
     * Rebuilds the combined subcode from the stored parts. A logged-in user gets logout | login,
     * e.g. 0x3 | 0x3C = 0x3F; a logged-out user gets only the logout set, e.g. 0x3.
     */
    public void loadSettings() {
        notiSettings = NotiPrefs.getSettings(this);

        if (AuthUserUtil.getInstance(context).isLogined()) {
            notiSettings.setSubcode(notiSettings.getLogoutSubcode()
                    | notiSettings.getLoginSubcode());
        } else {
            notiSettings.setSubcode(notiSettings.getLogoutSubcode());
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is refused with a toast when there is no network, including the vibrate
        // switch that is only stored locally.
        if (!DeviceUtil.isNetworkAvailable(this)) {
            Toast.makeText(context,
                    R.string.noti_change_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        receiveChanged = false;
        switch (v.getId()) {
            case R.id.setting_notification_receive:
            case R.id.setting_notification_receive_checkbox:
                // The returned value is the state the user asked for.
                boolean checked = toggleCheck(findViewById(R.id.setting_notification_receive_checkbox));

                if (progressDialog != null) {
                    return;
                }

                progressDialog = PannProgressDialog.showProgress(this);
                if (checked) {
                    // When a logged-out user turns notifications back on with an empty logout set,
                    // it is reseeded to bit 1 plus event (0x3) and saved, and the confirm-alert
                    // time and previous flag are stamped.
                    if (!AuthUserUtil.getInstance(this).isLogined()) {
                        if (notiSettings.getLogoutSubcode() == 0) {
                            notiSettings.setLogoutSubcode(NotificationSettings.FLAG_BIT_1
                                    | NotificationSettings.FLAG_EVENT);
                            notiSettings.setSubcode(NotificationSettings.FLAG_BIT_1
                                    | NotificationSettings.FLAG_EVENT);
                            NotiPrefs.saveSettings(context, notiSettings);
                            SettingPrefs.setConfirmAlertTime(context,
                                    Long.toString(System.currentTimeMillis()));
                            SettingPrefs
                                    .setPreviousConfirmAlertEnabled(
                                            context, true);
                        }
                    }
                    this.subcode = notiSettings.getSubcode();
                    NotiManager.sendStatusUpdate(this, this,
                            notiSettings.getSubcode());
                } else {
                    // Turning off sends 0 but parks the current bitmask in subcode, so a valid
                    // reply re-saves the topic choices rather than clearing them. For a logged-out
                    // user, subcode is first narrowed to the logout set.
                    if (!AuthUserUtil.getInstance(this).isLogined()) {
                        notiSettings.setSubcode(notiSettings
                                .getLogoutSubcode());
                    }
                    this.subcode = notiSettings.getSubcode();
                    NotiManager.sendStatusUpdate(this, this, 0);
                }
                receiveChanged = true;
                // The master switch is stored at once, before the server replies; refreshViews
                // later reads it back.
                NotiPrefs.setNotiEnabled(this, checked);
                break;
            case R.id.setting_notification_today_talk:
            case R.id.setting_notification_today_talk_checkbox:
                // This checkbox has not been toggled yet, so its negated tag is the requested
                // state; the redraw comes from refreshViews after the reply.
                applyFlag(NotificationSettings.FLAG_TODAY_TALK,
                        !isChecked(findViewById(R.id.setting_notification_today_talk_checkbox)));
                break;
            case R.id.setting_notification_best:
            case R.id.setting_notification_best_checkbox:
                applyFlag(NotificationSettings.FLAG_BEST,
                        !isChecked(findViewById(R.id.setting_notification_best_checkbox)));
                break;
            case R.id.setting_notification_reply:
            case R.id.setting_notification_reply_checkbox:
                applyFlag(NotificationSettings.FLAG_REPLY,
                        !isChecked(findViewById(R.id.setting_notification_reply_checkbox)));
                break;
            case R.id.setting_notification_reply_comment:
            case R.id.setting_notification_reply_comment_checkbox:
                applyFlag(NotificationSettings.FLAG_REPLY_COMMENT,
                        !isChecked(findViewById(R.id.setting_notification_reply_comment_checkbox)));
                break;
            case R.id.setting_notification_event:
            case R.id.setting_notification_event_checkbox:
                // the event switch toggles bit 1 together with the event bit
                applyFlag(NotificationSettings.FLAG_BIT_1 | NotificationSettings.FLAG_EVENT,
                        !isChecked(findViewById(R.id.setting_notification_event_checkbox)));
                // The tag still holds the pre-click state, so this branch runs when the user is
                // turning events on. For example, old 0x3C plus 0x3 requests 0x3F and stamps the
                // confirm-alert time.
                if (!isChecked(findViewById(R.id.setting_notification_event_checkbox))) {
                    SettingPrefs.setConfirmAlertTime(context,
                            Long.toString(System.currentTimeMillis()));
                    SettingPrefs.setPreviousConfirmAlertEnabled(context,
                            true);
                }
                break;
            case R.id.setting_notification_vibrate:
            case R.id.setting_notification_vibrate_checkbox:
                // Vibration is toggled and saved locally, with no server request.
                boolean isVibrate = toggleCheck(findViewById(R.id.setting_notification_vibrate_checkbox));
                if (isVibrate != notiSettings.isVibration()) {
                    notiSettings.setVibration(isVibrate);
                }
                NotiPrefs.saveSettings(this, notiSettings);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_notification);
        context = this;

        // Must run before updateLoginView, whose refreshViews dereferences notiSettings.
        loadSettings();
        setupToolbar();
        updateLoginView();
        bindClickListeners();
    }

    /**
     * The tag holds the Boolean that isChecked reads back; the drawable only displays it.
     */
    private void setCheckState(View view, boolean checked) {
        if (checked) {
            view.setBackgroundResource(R.drawable.check_on);
        } else {
            view.setBackgroundResource(R.drawable.check_off);
        }
        view.setTag(checked);
    }

    /**
     * The logout set keeps only the bit 1 and event bits of flags: 0x3F gives logout 0x3, and 0x14
     * gives logout 0. The full flags become both the login set and the combined subcode, and all
     * four fields are saved.
     */
    private void saveLoginSubcode(int flags) {
        notiSettings.setLoginSubcode(flags);
        int flag = 0;
        if ((flags & NotificationSettings.FLAG_EVENT) > 0) {
            flag |= NotificationSettings.FLAG_EVENT;
        }
        if ((flags & NotificationSettings.FLAG_BIT_1) > 0) {
            flag |= NotificationSettings.FLAG_BIT_1;
        }
        notiSettings.setLogoutSubcode(flag);
        notiSettings.setSubcode(flags);
        NotiPrefs.saveSettings(this, notiSettings);
    }

    /**
     * Sets or clears the given bits in the current subcode and sends nothing if that leaves it
     * unchanged. Clearing FLAG_BEST in 0x3F gives 0x37 and sends a request; clearing it in 0x37
     * does nothing.
     */
    private void applyFlag(int flag, boolean b) {
        int newSubcode;
        int oldSubcode = notiSettings.getSubcode();
        if (b) {
            newSubcode = oldSubcode | flag;
        } else {
            newSubcode = oldSubcode & ~flag;
        }
        if (newSubcode != oldSubcode) {
            applyChange(newSubcode, oldSubcode);
        }
    }

    /**
     * A change that arrives while a request is pending is dropped, not queued, and its checkbox
     * stays as it was because it was never toggled.
     */
    private void applyChange(int newSubcode, int oldSubcode) {
        if (progressDialog != null) {
            return;
        }

        this.subcode = newSubcode;

        // The temporary object only tests for a non-zero mask; an empty mask is sent as 0.
        NotificationSettings s = new NotificationSettings();
        s.setSubcode(subcode);

        // Resets the static NotiManager.regIdMissing flag before each request.
        NotiManager.regIdMissing = false;

        if (s.hasSubcode()) {
            NotiManager.sendStatusUpdate(this, this,
                    subcode);
        } else {
            NotiManager.sendStatusUpdate(this, this, 0);
        }

        // Shown after the request starts; while it exists, further changes are blocked until a
        // result handler clears it.
        progressDialog = PannProgressDialog.showProgress(this);
    }

    /**
     * Moves the update result onto the UI thread, because handleUpdateResult touches views.
     */
    @Override
    public void onResult2(final String u) {
        runOnUiThread(new Runnable() {
            public void run() {
                handleUpdateResult(u);
            }
        });
    }

    /**
     * The combined subcode is rebuilt from the new logout set. Logged in with login 0x3C, flags
     * 0x2 give 0x3E; logged out, the subcode equals flags.
     */
    private void saveLogoutSubcode(int flags) {
        notiSettings.setLogoutSubcode(flags);
        if (AuthUserUtil.getInstance(this).isLogined()) {
            notiSettings.setSubcode(notiSettings.getLogoutSubcode()
                    | notiSettings.getLoginSubcode());
        } else {
            notiSettings.setSubcode(notiSettings.getLogoutSubcode());
        }
        NotiPrefs.saveSettings(this, notiSettings);
    }

    @Override
    public void onButtonClick(int type) {
        // Only button type 4 closes the screen; any other type is ignored.
        if (type == 4) {
            finish();
        }
    }

    /**
     * Moves the delete result onto the UI thread for handleDeleteResult.
     */
    @Override
    public void onResult(final String u) {
        runOnUiThread( new Runnable() {
            public void run() {
                handleDeleteResult(u);
            }
        });
    }

}
