/*
 * Static helpers that build explicit Intents for the app's own screens and start them, so callers
 * pass only a Context and a few values. Each launcher puts its values into string-keyed extras
 * that the target activity reads. The keys differ by target, such as "gourl" for the main browser
 * and "url" for the sub-browser. The editor launchers send a page statistic before starting. The
 * for-result launchers pick a request code from the caller's runtime type. Other helpers open
 * outside apps or URLs, broadcast the notification badge state, and switch crash report collection
 * from stored settings.
 */
package com.drabenia.pann.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.browser.natebrowser.pannBrowser.PannSubBrowserctivity;
import com.drabenia.pann.App;
import com.drabenia.pann.PannInfoManager;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.StatClick;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.reply.view.PannReplyEditorActivity;
import com.drabenia.pann.setting.MyActivity;
import com.drabenia.pann.setting.SettingInfoActivity;
import com.drabenia.pann.setting.SettingLicenseActivity;
import com.drabenia.pann.setting.SettingNotificationActivity;
import com.drabenia.pann.setting.SettingServiceActivity;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserActivity;
import com.drabenia.pann.setting.notiList.view.SettingNotificationListActivity;
import com.drabenia.pann.setting.notice.view.SettingNoticeListActivity;
import com.drabenia.pann.setting.notice.view.SettingNoticeViewActivity;

/**
 * Holds no state; every member is static, so the class is only a namespace for launch calls.
 */
public class ActivityLauncher {

    /**
     * Zero is also the request code for which openCymeraEditor adds a picture path to its intent.
     */
    public static final int DEFAULT_REQUEST_CODE              = 0;

    /**
     * The caller's tag goes under "from". A null tag is still put as an extra, with a null value.
     */
    public static void openLogin(Context ctx, String from) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        intent.putExtra("from", from);
        ctx.startActivity(intent);
    }

    public static void openMyPage(Context ctx) {
        ctx.startActivity(new Intent(ctx, MyActivity.class));
    }

    /**
     * setFlags replaces any flags already on the intent; openBrowser with actionbar values uses
     * addFlags, which ORs them in instead.
     */
    public static void openMyPage(Context ctx, int flags) {
        Intent intent = new Intent(ctx, MyActivity.class);
        intent.setFlags(flags);
        ctx.startActivity(intent);
    }

    public static void openServiceSettings(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingServiceActivity.class));
    }

    public static void openLicense(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingLicenseActivity.class));
    }

    public static void openInfoSettings(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingInfoActivity.class));
    }

    public static void openNotificationSettings(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingNotificationActivity.class));
    }

    /**
     * Needs an Activity because the result comes back to that activity's onActivityResult, tagged
     * with requestCode.
     */
    public static void openNotificationList(Activity activity, int requestCode, int flags) {
        Intent intent = new Intent(activity, SettingNotificationListActivity.class);
        intent.setFlags(flags);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openNoticeList(Context ctx) {
        ctx.startActivity(new Intent(ctx, SettingNoticeListActivity.class));
    }

    public static void openNoticeView(Context ctx, String notice_id) {
        Intent intent = new Intent(ctx, SettingNoticeViewActivity.class);
        intent.putExtra("notice_id", notice_id);
        ctx.startActivity(intent);
    }

    /**
     * The URL goes under "gourl"; the sub-browser launchers use "url" instead, so each key has to
     * match the activity being started.
     */
    public static void openBrowser(Context ctx, String loadUrl) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        ctx.startActivity(intent);
    }

    /**
     * overridePendingTransition runs right after startActivity so the new screen slides in from
     * the left while the current one holds. This overload casts ctx directly, so it must be called
     * with an Activity.
     */
    public static void openSubBrowser(Context ctx, String loadUrl) {
        Intent intent = new Intent(ctx, PannSubBrowserctivity.class);
        intent.putExtra("url", loadUrl);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
    }

    /**
     * Unlike the two-argument overload, this one applies the transition only when ctx is an
     * Activity, so a non-Activity context can still start the sub-browser.
     */
    public static void openSubBrowser(Context ctx, int flags, String loadUrl) {
        Intent intent = new Intent(ctx, PannSubBrowserctivity.class);
        intent.putExtra("url", loadUrl);
        intent.setFlags(flags);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.slide_in_left, R.anim.hold);
        }
    }

    /**
     * The actionbar and bottombar arguments are not used; only ctx and loadUrl reach the
     * two-argument overload.
     */
    public static void openSubBrowser(Context ctx, String loadUrl, int actionbarType, String actionbarTitle, String bottombarType) {
        openSubBrowser(ctx, loadUrl);
    }

    public static void openBrowser(Context ctx, int flags, String loadUrl) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        intent.setFlags(flags);
        ctx.startActivity(intent);
    }

    /**
     * Same as the flags overload of openBrowser, plus a boolean "clear_history" extra for the
     * browser to read.
     */
    public static void openBrowserClearHistory(Context ctx, int flags, String loadUrl, boolean clearHistory) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        intent.setFlags(flags);
        intent.putExtra("clear_history", clearHistory);
        ctx.startActivity(intent);
    }

    /**
     * Passes the actionbar type, title and bottombar type as extras. Because addFlags is used,
     * flags are ORed into the intent's existing flags rather than replacing them.
     */
    public static void openBrowser(Context ctx, String loadUrl, int actionbarType, String actionbarTitle, String bottombarType, int flags) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        intent.putExtra("actionBarType", actionbarType);
        intent.putExtra("title", actionbarTitle);
        intent.putExtra("bottomBarType", bottombarType);
        intent.addFlags(flags);
        ctx.startActivity(intent);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if the main activity is already in the task, the activities
     * above it are finished and the intent is delivered to it rather than stacking a new copy.
     */
    public static void openMainClearTop(Context ctx) {
        Intent intent = new Intent(ctx, PannMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * Chooses the live or dev search base URL from App.homeUrlLive, then appends the search word
     * after passing it through DataUtil.urlEncodeUtf8; only the base string resource differs
     * between the branches.
     */
    public static void openSearch(Context ctx, String searchWord) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        if (App.homeUrlLive) {
            intent.putExtra("gourl", ctx.getResources().getString(R.string.URL_PANN_SEARCH) + DataUtil.urlEncodeUtf8(searchWord));
            ctx.startActivity(intent);
        } else {
            intent.putExtra("gourl", ctx.getResources().getString(R.string.URL_PANN_DEV_SEARCH) + DataUtil.urlEncodeUtf8(searchWord));
            ctx.startActivity(intent);
        }
    }

    /**
     * Passes a null pann_id, so the editor receives a category but no existing post id.
     */
    public static void openWriteEditor(Context ctx, String cate_cd) {
        openEditorWithPannId(ctx, cate_cd, null);
    }

    /**
     * Both category and post id are null here.
     */
    public static void openWriteEditorDefault(Context ctx) {
        openEditorWithPannId(ctx, null, null);
    }

    /**
     * Sends the same page statistic as openEditorWithPannId; the two differ only in carrying
     * "load_url" instead of "pann_id".
     */
    public static void openEditorWithLoadUrl(Context ctx, String cate_cd, String loadUrl) {
        StatClick.sendPageStat(ctx, "ANN251");
        Intent intent = new Intent(ctx, PannEditorActivity.class);
        intent.putExtra("load_url", loadUrl);
        intent.putExtra("cate_cd", cate_cd);
        ctx.startActivity(intent);
    }

    public static void openEditorWithPannId(Context ctx, String cate_cd, String pann_id) {
        StatClick.sendPageStat(ctx, "ANN251");
        Intent intent = new Intent(ctx, PannEditorActivity.class);
        intent.putExtra("pann_id", pann_id);
        intent.putExtra("cate_cd", cate_cd);
        ctx.startActivity(intent);
    }

    /**
     * Starts the fan talk editor with no channel name and no post id.
     */
    public static void openFanTalkEditorDefault(Context ctx) {
        openFanTalkEditor(ctx, null, null);
    }

    /**
     * channelName fills the cate_cd parameter of the three-argument overload, which stores it
     * under "channel_name".
     */
    public static void openFanTalkEditor(Context ctx, String channelName) {
        openFanTalkEditor(ctx, channelName, null);
    }

    /**
     * The parameter names do not match the keys: cate_cd is stored as "channel_name" and pa_no as
     * "pann_id". Example: (ctx, "music", "42") gives channel_name="music" and pann_id="42".
     */
    public static void openFanTalkEditor(Context ctx, String cate_cd, String pa_no) {
        StatClick.sendPageStat(ctx, "ANN252");
        Intent intent = new Intent(ctx, PannEditorFanTalkActivity.class);
        intent.putExtra("pann_id", pa_no);
        intent.putExtra("channel_name", cate_cd);
        ctx.startActivity(intent);
    }

    /**
     * Starts the issue talk editor for a category with a null post id.
     */
    public static void openIssueTalkWriter(Context ctx, String cate_cd) {
        openIssueTalkEditor(ctx, cate_cd, null);
    }

    public static void openIssueTalkEditorDefault(Context ctx) {
        openIssueTalkEditor(ctx, null, null);
    }

    /**
     * Uses page statistic "ANN254"; the extras match the write editor's "pann_id" and "cate_cd"
     * keys.
     */
    public static void openIssueTalkEditor(Context ctx, String cate_cd, String pa_no) {
        StatClick.sendPageStat(ctx, "ANN254");
        Intent intent = new Intent(ctx, PannEditorIssueTalkActivity.class);
        intent.putExtra("pann_id", pa_no);
        intent.putExtra("cate_cd", cate_cd);
        ctx.startActivity(intent);
    }

    /**
     * Delegates to the comment editor with a null parent id, not to the load_url overload, so no
     * "load_url" extra is set.
     */
    public static void openReplyEditor(Context ctx, String pann_id) {
        openReplyCommentEditor(ctx, pann_id, null);
    }

    /**
     * Sets "pann_id" and "load_url" but no "parents_reply_id".
     */
    public static void openReplyEditor(Context ctx, String pann_id, String load_url) {
        Intent intent = new Intent(ctx, PannReplyEditorActivity.class);
        intent.putExtra("pann_id", pann_id);
        intent.putExtra("load_url", load_url);
        ctx.startActivity(intent);
    }

    /**
     * A non-null parents_reply_id marks the editor as replying to an existing reply;
     * openReplyEditor(ctx, pann_id) passes null.
     */
    public static void openReplyCommentEditor(Context ctx, String pann_id, String parents_reply_id) {
        Intent intent = new Intent(ctx, PannReplyEditorActivity.class);
        intent.putExtra("pann_id", pann_id);
        intent.putExtra("parents_reply_id", parents_reply_id);
        ctx.startActivity(intent);
    }

    /**
     * Combines the parent reply id and load URL in one intent for the reply editor.
     */
    public static void openReplyEditorWithParents(Context ctx, String pann_id, String parents_reply_id, String load_url) {
        Intent intent = new Intent(ctx, PannReplyEditorActivity.class);
        intent.putExtra("pann_id", pann_id);
        intent.putExtra("parents_reply_id", parents_reply_id);
        intent.putExtra("load_url", load_url);
        ctx.startActivity(intent);
    }

    /**
     * Same as openSubBrowser(ctx, loadUrl), including its Activity cast for the transition.
     */
    public static void openSubBrowserSimple(Context ctx, String loadUrl) {
        openSubBrowser(ctx, loadUrl);
    }

    /**
     * Launches for a result with requestCodeF only when called from the main, browser or my-page
     * activity. Any other context gets a plain startActivity, so no result comes back to it.
     */
    public static void openBookMarkBrowserForResult(Context ctx, String loadUrl, int actionbarType, String actionbarTitle, String bottombarType, int flags) {
        Intent intent = new Intent(ctx, SettingBookMarkBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        intent.putExtra("actionBarType", actionbarType);
        intent.putExtra("title", actionbarTitle);
        intent.putExtra("bottomBarType", bottombarType);
        intent.addFlags(flags);

        if (ctx instanceof PannMainActivity) {
            ((PannMainActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeF);
        } else if (ctx instanceof PannBrowserActivity) {
            ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeF);
        } else if (ctx instanceof MyActivity) {
            ((MyActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeF);
        } else {
            ctx.startActivity(intent);
        }
    }

    /**
     * The request code depends on both caller and mode. The main activity always uses
     * requestCodeAgree. The browser maps write, reply, reply_comment, edit and agree to codes A to
     * E. The bookmark browser always uses E. Example: a browser caller with "reply" starts with
     * requestCodeB. A browser caller with an unmatched mode, or any other caller, starts nothing.
     */
    public static void startBrowserForResult(Context ctx, String loadUrl, String resultMode) {
        Intent intent = new Intent(ctx, PannBrowserActivity.class);
        intent.putExtra("gourl", loadUrl);
        if (ctx instanceof PannMainActivity) {
            ((PannMainActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeAgree);
        } else if (ctx instanceof PannBrowserActivity) {
            if ("write".equals(resultMode)) {
                ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeA);
            } else if ("reply".equals(resultMode)) {
                ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeB);
            } else if ("reply_comment".equals(resultMode)) {
                ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeC);
            } else if ("edit".equals(resultMode)) {
                ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeD);
            } else if ("agree".equals(resultMode)) {
                ((PannBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeE);
            }
        } else if (ctx instanceof SettingBookMarkBrowserActivity) {
            ((SettingBookMarkBrowserActivity) ctx).startActivityForResult(intent, PannConstants.requestCodeE);
        }
    }

    /**
     * Any failure from startActivity, including ActivityNotFoundException, is rethrown as a bare
     * Exception with no message or cause.
     */
    private static void openCollabApp(Context ctx) throws Exception {
        try {
            ctx.startActivity(buildCollabIntent("0000280587"));
            return;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Builds an explicit intent for another app's fixed package and class, with a custom action.
     * The product code is sent inside a byte array. Example: productCode "123" yields the bytes of
     * "PRODUCT_VIEW/123/0" in the platform default charset.
     */
    private static Intent buildCollabIntent(String productCode) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already at the top of its task
        // instead of creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClassName("com.skt.skaf." + "A000Z00040" + "", "com.skt.skaf." + "A000Z00040" + "." + "A000Z00040" + "");
        intent.setAction("COLLAB_ACTION");
        intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + productCode + "/0").getBytes());
        intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

        return intent;
    }

    /**
     * Returns false for a null or empty url or when no installed app handles ACTION_VIEW for it,
     * and true once startActivity returns. Uri.parse does not validate, so a malformed string
     * still gets a launch attempt.
     */
    public static boolean openExternalUrl(Context ctx, String url) {

        if (url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Only ActivityNotFoundException is turned into false; any other exception from
            // startActivity propagates to the caller.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException activity) {
            return false;
        }
        return true;
    }

    /**
     * Both branches do the same thing with the given flag: store it under
     * "show_notification_new_icon", then broadcast receiveNotificationAction with "show_new_badge"
     * set to match.
     */
    public static void updateNewIconBadge(Context ctx, boolean isShow) {

        if (isShow) {
            try {
                // The preference is written before the broadcast, so the stored flag can already
                // be updated when a NullPointerException stops the broadcast.
                PreferenceUtil.getInstance().putBoolean(ctx, "show_notification_new_icon", isShow);
                Intent intent = new Intent(PannConstants.receiveNotificationAction);
                intent.putExtra("show_new_badge", true);
                ctx.sendBroadcast(intent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try {
                PreferenceUtil.getInstance().putBoolean(ctx, "show_notification_new_icon", isShow);
                Intent intent = new Intent(PannConstants.receiveNotificationAction);
                intent.putExtra("show_new_badge", false);
                ctx.sendBroadcast(intent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the external editor package is installed. getPackageInfo throws
     * NameNotFoundException when it is not, which leaves packageInfo null. If missing, a dialog
     * offers to open its install page. If present, the editor component is started for a result,
     * which needs ctx to be an Activity.
     */
    public static final void openCymeraEditor(final Context ctx, int requestCode, String picturePath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.cyworld.camera", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            // The ContextThemeWrapper applies CustomDialogStyle to the dialog without changing the
            // caller's own theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.CustomDialogStyle));
            builder.setTitle(R.string.cymera_decoration);
            builder.setMessage(R.string.cymera_install_message);
            builder.setPositiveButton(R.string.cymera_install, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the package name and product code to DeviceUtil.openProductPage; the
                    // dialog closes when a button is pressed.
                    DeviceUtil.openProductPage(ctx, "com.cyworld.camera", "0000280587", true);
                }
            });
            builder.setNegativeButton(R.string.cymera_later, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET makes the launched editor be cleared when the
            // task is reset, such as when the user reopens the app from its launcher icon.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setAction("com.cyworld.camera.action.IMAGE_EDIT");
            intent.setComponent(new ComponentName("com.cyworld.camera", "com.cyworld.cymera.CameraMain"));
            // only request code 0 hands over an existing picture to edit
            if (requestCode == 0) {
                intent.putExtra("picture_path", picturePath);
            }
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Collection is on only when the stored info's crash report value is 1 and the "crashlytics"
     * preference, which defaults to 1 when unset, is also 1. Example: info 1 with no preference
     * enables collection; info 1 with preference 0 disables it; info 0 disables it whatever the
     * preference holds.
     */
    public static void updateCrashlyticsCollection(Context ctx) {
        if(PannInfoManager.getInfo(ctx).getCrashReport() == 1) {
            int enable = PreferenceUtil.getInstance().getInt(ctx, "crashlytics", 1);
            if(enable == 1) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        }
    }
}
