/*
 * Shows app information and settings: the installed and latest versions with an update button,
 * links to terms, privacy and licenses, an optional service row and a clear-history action.
 * onClick dispatches on the view id and reads ServicePrefs for the link URLs. The clear-history
 * row opens a confirm dialog guarded by dialogShowing. Confirming calls clearAppData, which
 * removes cookies, the cache directory, the photo storage cache and web storage, and starts a
 * NateWebLoginTask when a user is logged in. The activity is that task's NateWebLoginCallback and
 * answers executeNateWebLogin with an app-to-web login whose outcome it ignores.
 */
package com.drabenia.pann.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.browser.natebrowser.NateWebLoginTask;
import com.drabenia.pann.App;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.common.util.WebStorageUtil;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.editor.photobox.util.PhotoStorage;
import com.drabenia.pann.model.ServicePrefs;

import java.io.File;

public class SettingInfoActivity extends AppCompatActivity implements View.OnClickListener, ActionBar2.OnButtonClickListener, NateWebLoginTask.NateWebLoginCallback {

    private Context context = null;
    /**
     * True while the confirm dialog is up. It is set after show() and reset by the confirm button,
     * the cancel button and cancellation, so repeated taps open only one dialog.
     */
    private boolean dialogShowing = false;
    /**
     * Dialog type for clearing history; it is the only type for which showConfirmDialog adds
     * message text.
     */
    private final int clearCacheCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        this.context = this;
        setupToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showConfirmDialog(int type) {
        if (this.dialogShowing) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (type == this.clearCacheCode) {
            sb.append(getResources().getString(R.string.setting_browser_clear_delete_cache));
        }

        // The ContextThemeWrapper applies CustomDialogStyle to the dialog built from it.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle))
                .setMessage(sb.toString())
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface msg, int which) {
                        dialogShowing = false;
                        // Data is cleared first; the toast confirming deletion follows.
                        clearAppData();
                        DeviceUtil.showToast(context, context.getString(R.string.setting_browser_clear_delete_message));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogShowing = false;
                    }
                })
                .create();
        dialog.show();
        // Set only after show() returns; the guard at the top of this method checks it on the next
        // call.
        dialogShowing = true;

        // Cancelling, for example with back, runs neither button listener, so this listener resets
        // the flag for that path.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
    }

    private void setupToolbar() {
        ActionBar2 actionBar = new ActionBar2(this.context);
        actionBar.setLeftButton(1);
        actionBar.setRightButton(1);

        actionBar.setTitle(R.string.setting_app_info);
        actionBar.setOnButtonClicklistener(this);

        ActionBar supportActionBar = getSupportActionBar();
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom ActionBar2 view is shown.
        supportActionBar.setDisplayOptions(16);
        supportActionBar.setCustomView(actionBar);
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    private void initViews() {
        TextView app_version = findViewById(R.id.setting_app_version);
        String version = App.getVersionName(this.context);
        app_version.setText(String.format(this.context.getResources().getString(R.string.setting_app_version), version));

        Button btn_update = findViewById(R.id.setting_app_update);
        // The latest version comes from PannInfoManager and is formatted into the button label.
        String recent_version = PannInfoManager.getInfo(this.context).getRecentVersion();
        btn_update.setText(this.context.getResources().getString(R.string.setting_app_update, recent_version));
        btn_update.setOnClickListener(this);

        // The button is enabled only when DeviceUtil.isVersionNewer returns true for the installed
        // and recent versions; otherwise it stays visible but takes no clicks.
        boolean update = DeviceUtil.isVersionNewer(version, recent_version);
        if (update) {
            btn_update.setEnabled(true);
        } else {
            btn_update.setEnabled(false);
        }

        findViewById(R.id.setting_contracts).setOnClickListener(this);
        findViewById(R.id.setting_policy_privacy).setOnClickListener(this);
        findViewById(R.id.setting_license).setOnClickListener(this);

        // A crashReport of exactly 1 shows the service row and its divider and attaches the
        // listener; any other value hides both, and the row gets no listener.
        int crashReport = PannInfoManager.getInfo(this.context).getCrashReport();
        if(crashReport == 1){
            findViewById(R.id.setting_service).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_service_line).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_service).setOnClickListener(this);
        }else {
            findViewById(R.id.setting_service).setVisibility(View.GONE);
            findViewById(R.id.setting_service_line).setVisibility(View.GONE);
        }

        findViewById(R.id.setting_history_delete).setOnClickListener(this);
    }

    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == 4) {
            finish();
        }
    }

    @Override
    public void executeNateWebLogin() {
        try {
            AuthUserUtil.getInstance(this).appAppToWebLogin(new IResultCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(int i) {
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletedNateWebLogin() {
    }

    /**
     * Deletes the cache directory, the directory itself included, through deleteDirectory. A null
     * directory returns early, and exceptions are caught, so nothing reports a failed deletion.
     */
    public static void clearCacheDir(Context ctx) {
        try {
            File dir = ctx.getCacheDir();
            if (dir == null) {
                return;
            }

            if (dir.isDirectory()) {
                deleteDirectory(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks depth-first and deletes a directory's children before the directory, because
     * File.delete removes only empty directories. The first child that fails stops the walk with
     * false. A plain file skips the loop and is deleted directly. Example: for cache/a/b.txt,
     * b.txt is deleted, then a, then cache, and true is returned only if all three succeed.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    public void clearAppData() {
        // Cookies are removed first, before the web login task below is started.
        CookieManager.getInstance().removeAllCookie();
        clearCacheDir(getApplicationContext());

        // Only a logged-in user gets a NateWebLoginTask, with this activity as its callback.
        if (AuthUserUtil.getInstance(this.context).isLogined()) {
            NateWebLoginTask nateLogin = new NateWebLoginTask(this.context, this);
            nateLogin.execute();
        }

        // The photo editor cache and the web storage are cleared after the login task is started.
        PhotoStorage photoStorage = new PhotoStorage(this);
        photoStorage.clearCacheDir();

        WebStorageUtil.clearWebStorage();
    }

    @Override
    public void onClick(View view) {
        // Read on every click, though only the contracts and privacy rows use its URLs.
        ServicePrefs prefs = PannInfoManager.getInfo(this.context);
        switch (view.getId()) {
            case R.id.setting_app_update:
                StatClick.sendPageStat(this.context, "ANN116");
                // Reachable only while the button is enabled, that is, when initViews found a
                // newer version.
                DeviceUtil.openPromotionB(this.context);
                break;
            case R.id.setting_contracts:
                ActivityLauncher.openSubBrowser(this.context, prefs.getPannAgreement(), 1,
                        this.context.getResources().getString(R.string.setting_contracts), "none");
                break;
            case R.id.setting_policy_privacy:
                ActivityLauncher.openSubBrowser(this.context, prefs.getPrivacy(), 1,
                        this.context.getResources().getString(R.string.setting_policy_privacy), "none");
                break;
            case R.id.setting_license:
                StatClick.requestDummyApi(this.context, "PNN009", null, null, null);

                ActivityLauncher.openLicense(this.context);
                break;
            case R.id.setting_service:
                ActivityLauncher.openServiceSettings(this.context);
                break;
            case R.id.setting_history_delete:
                showConfirmDialog(clearCacheCode);
                break;
        }
    }
}
