/*
 * Consent answers become timestamps and flags in SettingPrefs, and agreeing also sets bits in the
 * NotiPrefs notification settings. Notices run as a chain. showPendingNotice drops the ones turned
 * off, and showNext loads one image at a time. show displays that notice, and when it is closed
 * showNext runs again on the same shrinking list, so one notice dialog at most is up at once. A
 * notice marked exit ends the chain and calls the callback instead, when there is one.
 */
package com.drabenia.pann.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.drabenia.pann.R;
import com.drabenia.pann.common.dialog.PopupDialog;
import com.drabenia.pann.model.HomeData;
import com.drabenia.pann.model.NoticeList;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;
import com.drabenia.pann.setting.SettingPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * The main screen's popups: the event notification consent (on the third launch, then again 7 and
 * 30 days after a refusal) and the service's notices, each with "never show again".
 */
public class NoticeManager {

    /**
     * Being long, DAY makes 7 * DAY and 30 * DAY long too; 30 * 86,400,000 = 2,592,000,000 would
     * not fit in an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Prefix of the per notice flag key; a notice with id abc is kept off by the key
     * notice_never_show_abc.
     */
    private static final String PREF_NEVER_SHOW_NOTICE = "notice_never_show_";

    public interface NoticeCallback {
        void onNoticeDismissed();
    }

    /**
     * The stored context serves the notice dialogs and the saved flags of closed notices;
     * showConsentDialog uses the context it is given.
     */
    private final Context context;
    /**
     * May be null; then an exit notice behaves like any other and the chain goes on to the next
     * notice.
     */
    private final NoticeCallback callback;

    public NoticeManager(Context context, NoticeCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Agreeing turns on the event notifications and ends the asking; refusing asks again after 7
     * days, then after 30 days, then no more.
     */
    public void showConsentDialog(final Context context) throws Exception {
        final PopupDialog dialog = new PopupDialog(context, PopupDialog.TYPE_CONFIRM,
                context.getString(R.string.alert), context.getString(R.string.setting_notification));
        dialog.setListener(new PopupDialog.PopupDialogListener() {
            @Override
            public boolean onConfirm() {
                // Any confirm stores the answer time. The checkbox, not the button, decides
                // whether the user agreed.
                long now = System.currentTimeMillis();
                SettingPrefs.setConfirmAlertTime(context, Long.toString(now));
                if (dialog.isReceiveChecked()) {
                    // ORs the event bits into each of the three subcodes, leaving their other bits
                    // as they were, so agreeing twice changes nothing.
                    int event = NotificationSettings.FLAG_BIT_1 | NotificationSettings.FLAG_EVENT;
                    NotificationSettings settings = NotiPrefs.getSettings(context);
                    settings.setSubcode(settings.getSubcode() | event);
                    settings.setLoginSubcode(settings.getLoginSubcode() | event);
                    settings.setLogoutSubcode(settings.getLogoutSubcode() | event);
                    NotiPrefs.saveSettings(context, settings);
                    NotiManager.refreshStatus(context);
                    // With both stages closed, neither the 7 day nor the 30 day branch below runs
                    // again.
                    SettingPrefs.setConfirmAlert7DayDisabled(context, true);
                    SettingPrefs.setConfirmAlert30DayDisabled(context, true);
                } else if ("0".equals(SettingPrefs.getConfirmAlertAfter7Day(context))) {
                    SettingPrefs.setConfirmAlertAfter7Day(context, Long.toString(now + 7 * DAY));
                } else if (!SettingPrefs.isConfirmAlert7DayDisabled(context)) {
                    SettingPrefs.setConfirmAlert7DayDisabled(context, true);
                    SettingPrefs.setConfirmAlertAfter30Day(context, Long.toString(now + 30 * DAY));
                } else {
                    // Any later refusal closes the 30 day stage as well.
                    SettingPrefs.setConfirmAlert30DayDisabled(context, true);
                }
                return true;
            }

            // Both remaining callbacks do nothing and return false, so dismissing the consent
            // dialog stores no answer.
            @Override
            public boolean onCheckChanged() {
                return false;
            }

            @Override
            public boolean onDismiss() {
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Shows, one after another, the service info's notices the user has not turned off.
     */
    public void showPendingNotice(Context context, HomeData homeData) throws Exception {
        // Filtering happens before any image loads, so a notice turned off is never fetched.
        ArrayList<NoticeList> pending = new ArrayList<NoticeList>();
        // A null notice list shows nothing and leaves the callback uncalled.
        if (homeData.getNotices() != null) {
            for (NoticeList notice : homeData.getNotices()) {
                if (!PreferenceUtil.getInstance().getBoolean(context, PREF_NEVER_SHOW_NOTICE + notice.getId(), false)) {
                    pending.add(notice);
                }
            }
        }
        showNext(pending);
    }

    /**
     * Each call takes the head of the shared list, so one notice is used up per step. A dialog
     * appears only once its bitmap has loaded.
     */
    private void showNext(final ArrayList<NoticeList> pending) {
        // The chain ends here without calling the callback; only an exit notice calls it.
        if (pending.isEmpty()) {
            return;
        }
        final NoticeList notice = pending.remove(0);
        ImageLoader.getInstance().loadImage(notice.getImgUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A notice whose image fails to load is skipped and the next one tried.
                showNext(pending);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                show(notice, loadedImage, pending);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void show(final NoticeList notice, Bitmap image, final ArrayList<NoticeList> pending) {
        // The dialog shows the loaded bitmap, not the URL.
        final PopupDialog dialog = new PopupDialog(context, PopupDialog.TYPE_NOTICE, image);
        dialog.setListener(new PopupDialog.PopupDialogListener() {
            @Override
            public boolean onConfirm() {
                // A notice with no link URL is simply closed by a tap.
                if (DataUtil.isNotEmpty(notice.getLinkUrl())) {
                    ActivityLauncher.openBrowser(context, notice.getLinkUrl());
                }
                // Tap and dismiss both go through closed(), so the never show choice is kept
                // either way.
                closed();
                return true;
            }

            @Override
            public boolean onCheckChanged() {
                return false;
            }

            @Override
            public boolean onDismiss() {
                closed();
                return true;
            }

            private void closed() {
                // The flag is keyed by notice id, which is what showPendingNotice reads back on
                // the next run.
                if (dialog.isNeverShowAgain()) {
                    PreferenceUtil.getInstance().putBoolean(context, PREF_NEVER_SHOW_NOTICE + notice.getId(), true);
                }
                // An exit notice with a callback ends the chain, and the notices still in the list
                // are not shown.
                if (notice.isExit() && callback != null) {
                    callback.onNoticeDismissed();
                } else {
                    showNext(pending);
                }
            }
        });
        dialog.show();
    }
}
