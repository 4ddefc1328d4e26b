/*
 * Static helpers for an Android app. They report screen size, OS and app versions, network and
 * roaming state, and memory use; check whether packages are installed or on top; keep a persisted
 * device id and last-launched version; and open store product pages either through a collaboration
 * app or a market URI. The install-status, camera-compatibility and dialog paths all rely on
 * isVersionNewer and openStoreOrCollab. Shared static state is limited to two timing fields, a
 * reused memory-report array with its formatter, and the last shown toast. The class never creates
 * instances, so every member is called statically from the UI thread's contexts.
 */
package com.drabenia.pann.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.R;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.model.LinkItem;
import com.drabenia.pann.noti.NotiManager;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;
import com.drabenia.pann.setting.SettingPrefs;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DeviceUtil {
    /**
     * Set by markStartTime and reset to -1 by logElapsedOnce. Its initial value is 0, not -1, so
     * logElapsedOnce runs once even if markStartTime was never called.
     */
    private static long startTimeMillis;
    /**
     * Written by markEndTime only; no method in this class reads it back.
     */
    private static long endTimeMillis;

    /**
     * Bytes per megabyte, for example 5242880 bytes / MEGABYTE = 5.0, which getMemoryInfo reports
     * as "5.00MB".
     */
    private static final Double MEGABYTE = 1024d * 1024d;
    /**
     * One array shared by all getMemoryInfo calls; each call overwrites all six slots and returns
     * this same array, so a caller holding an earlier result sees it change.
     */
    private static final String[] memoryInfo = new String[6];
    /**
     * Shared formatter whose fraction digits getMemoryInfo sets to exactly two on every call;
     * grouping follows the default locale, so 1024 MB may print as "1,024.00MB".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat();
    /**
     * Last toast shown by showToast, kept so the next call can cancel it before showing a new one.
     */
    private static Toast toast = null;

    @SuppressWarnings("deprecation")
    public static String getScreenSize(Context context) {
        // 안드로이드 R 버전부터, WindowMetrics (일종의 DisplayMetrics 역할) 의 bounds 값을 가져옴
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Casts the context to Activity, so a non-Activity context throws ClassCastException
            // on either branch; the result is "width*height" in pixels, for example "1080*2340".
            WindowMetrics matrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            Rect rect = matrics.getBounds();
            int deviceWidth = rect.width();
            int deviceHeight = rect.height();
            Logger.info("Metrics", "Rect bounds : deviceWidth : "+deviceWidth, "deviceHeight : "+deviceHeight);
            return deviceWidth + "*" + deviceHeight;
        } else {
            // Before API 30 the size comes from the default display's metrics filled into this
            // object.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int deviceWidth = metrics.widthPixels;
            int deviceHeight = metrics.heightPixels;
            Logger.info("Metrics", "deviceWidth : "+deviceWidth, "deviceHeight : "+deviceHeight);
            return deviceWidth + "*" + deviceHeight;
        }
    }

    /**
     * A non-numeric string throws NumberFormatException from parseInt, since nothing here catches
     * it.
     */
    public static String getAndroidVersionNameFromString(String androidOsVersion) {
        return getAndroidVersionName(Integer.parseInt(androidOsVersion));
    }

    public static String getAndroidVersionName(int androidOsVersion) {
        String versionName = "";

        // Maps API levels to release names: levels 1 to 3 all give "1.5", and 4 to 8 each have
        // their own name. Any other value, including 0 or negative numbers, falls to the default
        // label.
        switch (androidOsVersion) {
            case 1:
            case 2:
            case 3:
                versionName = "1.5";
                break;
            case 4:
                versionName = "1.6";
                break;
            case 5:
                versionName = "2.0";
                break;
            case 6:
                versionName = "2.0.1";
                break;
            case 7:
                versionName = "2.1";
                break;
            case 8:
                versionName = "2.2";
                break;
            default:
                versionName = "2.2 이상";
                break;
        }

        return versionName;
    }

    public static String getOsVersion() {
        // A device running a preview build reports the CUR_DEVELOPMENT code instead of a real API
        // level, so "DEV" is returned rather than the release string.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUR_DEVELOPMENT) {
            return "DEV";
        } else {
            return Build.VERSION.RELEASE;
        }
    }

    /**
     * Returns an empty string when the app's own package info cannot be found, so callers never
     * need to catch the checked exception.
     */
    public static String getAppVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, 0);
            return packageInfo.versionName;
        } catch (NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Preference key under which getDeviceId persists the generated id.
     */
    public static final String DEVICE_ID_KEY = "DeviceId";

    /**
     * Device ID를 제공한다.
     */
    public static String getDeviceId(Context context) {
        // The id is created once and stored. Every later call, including after restarts, returns
        // the stored value until preferences are cleared.
        PreferenceUtil pref = PreferenceUtil.getInstance();
        String devId = pref.getStringOrDefault(context, DEVICE_ID_KEY, "");

        if (devId == null || "".equals(devId)) {
            // devId가 없을 때
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSS");
            Random random = new Random();
            int randomNumber = random.nextInt(65553);
            String timestamp = sdf.format(System.currentTimeMillis());
            devId = timestamp + randomNumber;
            // Persisting right after generation makes the id stable for all later calls.
            pref.putString(context, DEVICE_ID_KEY, devId);
        }
        return devId;
    }

    /**
     * Uses the deprecated default-display path from the window service, so any Context works here,
     * unlike getScreenSize, which needs an Activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * 지정된 패키지가 시스템(프리로드) 앱인지 여부를 제공한다.
     */
    public static boolean isPreloadedApp(Context context, String packageName) {
        // Any failure, including a package that is not installed, leaves the result false and only
        // logs.
        boolean isPreload = false;
        boolean isSystemApp = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // True only when the FLAG_SYSTEM bit is set in the application flags, that is, the app
            // is part of the system image.
            isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            Logger.debug("TEMP", appInfo.packageName + "  isPreload : " + isSystemApp);
            isPreload = isSystemApp;
        } catch (Exception e) {
            Logger.debug("TEMP", "  isPreload : " + isSystemApp);
        }
        return isPreload;
    }

    /**
     * 컨텐츠 샵 설치여부를 제공한다.
     */
    public static boolean isContentShopInstalled(Context context) {
        // Delegates to isPackageInstalled with a fixed package name.
        return isPackageInstalled(context, "com.skplanet.contentshop");
    }

    /**
     * 노티 상태판의 표시여부를 제공한다
     */
    public static boolean shouldShowNotification(Context context) {
        // The subcode used depends on login state: the login subcode when logged in, otherwise the
        // general subcode. In both cases, the global notification switch must be on first.
        NotificationSettings settings = NotiPrefs.getSettings(context);

        if (AuthUserUtil.getInstance(context).isLogined()) {
            int loginNotiSubcode = settings.getLoginSubcode();
            Logger.info("NOTI", ">getLoginNotiSubcode: " + loginNotiSubcode);
            if (!NotiPrefs.isNotiEnabled(context)) {
                return false;
            } else {
                // Either of the two low bits enables the status bar, for example subcode 3 or 2
                // gives true and subcode 4 gives false.
                if (((loginNotiSubcode & 2) > 0)
                        || ((loginNotiSubcode & 1) > 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // Logged out, the logout subcode is only logged; the decision below reads getSubcode.
            int logoutNotiSubcode = settings.getLogoutSubcode();
            Logger.info("NOTI", ">getLogoutNotiSubcode: " + logoutNotiSubcode);

            int notiSubcode = settings.getSubcode();
            Logger.info("NOTI", ">getNotiSubcode: " + notiSubcode);

            if (!NotiPrefs.isNotiEnabled(context)) {
                return false;
            } else {
                if (((notiSubcode & 2) > 0)
                        || ((notiSubcode & 1) > 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 네이트 앱 설치 여부를 제공한다.
     */
    public static boolean isNateAppInstalled(Context cx) {
        // Checks two fixed package names. A package counts as present when its versionName is not
        // the empty string, and a missing package leaves its string empty because the exception is
        // swallowed.
        PackageManager packageManager = cx.getPackageManager();

        String preloadNateNoCop = "";
        String preloadNate = "";

        try {
            preloadNateNoCop = packageManager.getPackageInfo("com.skt.skaf.l000400002", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        try {
            preloadNate = packageManager.getPackageInfo("com.skt.nate.l000400002", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        // Either package being present is enough.
        if (!"".equals(preloadNateNoCop) || !"".equals(preloadNate)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean bRetValue = false;

        Logger.trace("Network", "isNetworkAvailable...");

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 23 the active network's capabilities are checked by transport. Wi-Fi, cellular
        // or VPN counts as available, and a null capabilities object counts as unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network network = connMgr.getActiveNetwork();
            NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
            if(capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
            ) {
                bRetValue = true;
            }

        } else {

            // Before API 23 the legacy NetworkInfo is used: the type must be one of four listed
            // types and isConnected must be true.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX
                    || networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) && networkInfo.isConnected()) {

                bRetValue = true;
            }
        }

        Logger.trace("Network", "isNetworkAvailable was completed : " + bRetValue);

        return bRetValue;
    }

    public static boolean isRoaming(Context cx) {
        TelephonyManager telephonyManager = (TelephonyManager) cx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Asks the telephony service whether the current cellular network is roaming.
        if (telephonyManager.isNetworkRoaming()) {
            return true;
        }
        return false;
    }

    /**
     * 현재 포그라운드 상에서 실행중인 프로세스들 중 자신의 프로세스가 TOP 상태인지를 판단한다. DeviceUtil
     * 클래스의 isAppRunningInForeground 메쏘드와 용도는 유사 하지만 해당 메쏘드는 최근 태스크들 중 하나라도
     * 지정된 패키지의 activity 가 최상위이면 true 가 반환됨. 본 메쏘드는 OS의 실행중인 태스크 리스트를 확보 후
     * 그 중 0번째 태스크의 최상위 activity 패키지명이 자신의 패키지명인지를 비교 한다.
     * 확인에 실패하면 false 를 반환한다.
     */
    public static boolean isAppOnTop(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single most recent task is requested. An empty list makes get(0) throw,
            // which the catch turns into false.
            List<RunningTaskInfo> list = am.getRunningTasks(1);
            return list.get(0).topActivity.getPackageName().equals(context.getPackageName());
        } catch (Exception e) {
            // Something went wrong
        }
        return false;
    }

    /**
     * 마켓 콜라보레이션 설치 여부를 제공한다.
     */
    public static boolean isCollabAppInstalled(Context paramContext) {
        // packageInfo stays null when the fixed collaboration package is not found, so the result
        // is false.
        PackageInfo packageInfo = null;
        PackageManager packageManager = paramContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo("com.skt.skaf.A000Z00040", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // nothing
        }
        return packageInfo != null;
    }

    public static boolean hasPackage(Context context, String pkg) {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(pkg, 0);
            // A null result is turned into the same exception as a missing package, so both give
            // false.
            if (packageInfo == null) {
                throw new PackageManager.NameNotFoundException(pkg);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e1) {
            return false;
        }
    }

    /**
     * Wi-Fi 연결 여부를 제공한다.
     */
    public static boolean isWifiConnected(Context context) {
        // Uses the legacy per-type NetworkInfo for Wi-Fi and reports only its connected flag.
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * 현재 디바이스가 태블릿인지 여부를 반환한다.
     */
    public static boolean isTablet(Context context) {
        boolean isTablet = false;
        // The display size is read in raw pixels for the current orientation.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Both thresholds must hold: 800x1280 is a tablet, and 480x800 is not because its width is
        // under 600.
        if (display.getWidth() >= 600 && display.getHeight() >= 1024) { // 신규격패널
            isTablet = true;
        }
        return isTablet;
    }

    /**
     * 프로모션 상품(0000075384)을 연다.
     */
    public static void openPromotionA(Context context) {
        // Builds a product link to this app's own package. Wsvga is "Y", so openStoreOrCollab
        // never rejects the collaboration path for tablets, and tstore "Y" allows that path at
        // all.
        LinkItem item = new LinkItem();
        item.setAppLink(context.getPackageName());
        item.setProductId("0000075384");
        item.setTstoreYn("Y");
        item.setRating("0");
        item.setWsvgaYn("Y");
        boolean isTablet = isTablet(context);
        openStoreOrCollab(context, item, isTablet);
    }

    /**
     * 프로모션 상품(0000668159)을 연다.
     */
    public static void openPromotionB(Context context) {
        // Same setup as openPromotionA, differing only in the product id.
        LinkItem item = new LinkItem();
        item.setAppLink(context.getPackageName());
        item.setProductId("0000668159");
        item.setTstoreYn("Y");
        item.setRating("0");
        item.setWsvgaYn("Y");
        boolean isTablet = isTablet(context);
        openStoreOrCollab(context, item, isTablet);

    }

    /**
     * Cyworld Camera 를 사용 가능한 기기 여부를 반환한다.
     */
    public static boolean isCyworldCameraCompatible(Context cxt) {
        PackageManager packageManager = cxt.getPackageManager();
        String currCamVersion = "";
        
        // Compatibility needs both API level 29 or higher and an installed camera package whose
        // version is strictly newer than 4.3.4.
        boolean isHCAndHigherDev = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        boolean isValidCamVersion = false;

        try {
        	currCamVersion = packageManager.getPackageInfo("com.cyworld.camera", 0).versionName;
            // isVersionNewer("4.3.4", "4.3.10") is true because 10 > 4 in the third part, while
            // "4.3.4" itself gives false. A missing package skips this line and stays false.
            isValidCamVersion = DeviceUtil.isVersionNewer("4.3.4", currCamVersion);
        } catch (NameNotFoundException e) {
            // nothing
        }
        
        if(isHCAndHigherDev && isValidCamVersion) return true;
        else return false;
    }

    public static void handleVersionChange(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PreferenceUtil pref = PreferenceUtil.getInstance();
            // An empty stored value means the app has never recorded a launch, which is the
            // first-run case.
            String launchedVersion = pref.getStringOrDefault(context, "launchedVersion", "");
            String currentVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            if (launchedVersion != null && !launchedVersion.equals("")) {
                // The stored version is updated before stats are sent, so a failure in the later
                // steps does not repeat the update report on the next launch.
                if (!launchedVersion.equals(currentVersion)) {
                    // 완전 새로 업데이트 되었을때.
                    pref.putString(context, "launchedVersion", currentVersion);
                    StatClick.sendUpdateStat(context);
                    // After an update, the previous confirm alert is enabled only when
                    // notifications are shown, then the notification status is refreshed.
                    if (shouldShowNotification(context)) {
                        SettingPrefs.setPreviousConfirmAlertEnabled(context, true);
                    }
                    NotiManager.refreshStatus(context);
                }
            } else {
                // First launch stores the current version and reports a download instead of an
                // update; a launch with an unchanged version does nothing.
                pref.putString(context, "launchedVersion", currentVersion);
                StatClick.sendDownloadStat(context);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    public static boolean launchPackage(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws when the package is absent, which returns false. getLaunchIntentForPackage
            // returns null for a package without a launcher activity, and the resulting
            // NullPointerException also ends in false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // encData
            launchIntent.putExtra("encData", AuthUserUtil.getInstance(context).generateAppToAppInfo());
            context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Any failure, including null or "abc", gives 0; "42" gives 42.
     */
    public static int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            // nothing
        }
        return result;
    }

    /**
     * logElapsedOnce 를 위한 시작 시간 기록
     */
    public static void markStartTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * 종료 시간 기록
     */
    public static void markEndTime() {
        endTimeMillis = System.currentTimeMillis();
    }


    public static void openLinkItem(Context context, LinkItem item) {
        // Items with this id are redirected to whichever preloaded package getPreloadPackageName
        // finds, if either is installed. Otherwise the item's own link is launched, and the launch
        // result is ignored.
        if ("WAPNATE".equalsIgnoreCase(item.getId())) {
            if (isNateAppInstalled(context)) {
                item.setAppLink(getPreloadPackageName(context));
            }
        }
        DeviceUtil.launchPackage(context, item.getAppLink());
    }

    /**
     * 현재 시각과 화면명을 계산한다. 출력은 하지 않는다.
     */
    public static void logTimestamp(Context context, String label) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss");
        String date = sdf.format(new Date());
        normalizeScreenName(label);
    }

    /**
     * 시작 시간이 기록되어 있을 때 한 번만 현재 시각과 화면명을 계산한다. 출력은 하지 않는다.
     */
    public static void logElapsedOnce(Context context, String label) {
        // -1 marks that the elapsed step already ran, so only the first call after a start mark
        // passes this check.
        if (startTimeMillis == -1L) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-hh:mm:ss");
        String date = sdf.format(new Date());
        normalizeScreenName(label);
        // Resetting here makes every later call return early until markStartTime writes a new
        // time.
        startTimeMillis = -1L;
    }

    /**
     * Screen 명에 ContentFrame 제거
     */
    private static String normalizeScreenName(String label) {
        // The label is lowercased after removing the suffix, so "MainContentFrame" gives "main"
        // and "WhyIssueContentFrame" gives "whyissue", which becomes "why" below.
        String result = label.replace("ContentFrame","").toLowerCase();
        if (result.equals("whyissue")) {
            result = "why";
        }
        return result;
    }

    public static boolean isVersionNewer(String currVersion, String newVersion) {

        // A null current version counts as older than any non-null new version; a null new version
        // is never newer.
        if (currVersion == null) {
            return (newVersion != null);
        } else if (newVersion == null) {
            return false;
        }

        String[] currVersions = currVersion.split("\\.");
        String[] newVersions = newVersion.split("\\.");

        if (currVersions == null || newVersions == null) {
            return false;
        } else {
            // Compares dot-separated parts left to right over the longer length. Reading past the
            // shorter array throws, and the catch turns that part into 0, so "1.2" and "1.2.0"
            // compare equal.
            int count = Math.max(currVersions.length, newVersions.length);

            for (int i = 0; i < count; i++) {
                int curr = 0, nw = 0;

                // Non-numeric parts such as "beta" also become 0, so "1.beta" equals "1.0".
                try {
                    curr = Integer.parseInt(currVersions[i]);
                } catch (Exception e) {
                    curr = 0;
                }
                try {
                    nw = Integer.parseInt(newVersions[i]);
                } catch (Exception e) {
                    nw = 0;
                }

                // The first differing part decides: "1.9" vs "1.10" is newer because 10 > 9.
                if (nw > curr) {
                    return true;
                } else if (nw < curr) {
                    return false;
                }
            }

            // Equal versions give false, so the result means strictly newer.
            return false;
        }
    }

    /**
     * 바로가기 아이콘을 홈 화면에 추가한다.
     */
    public static void createShortcut(Context context) {
        // The launch target is the splash activity, started as a new task so the shortcut behaves
        // like the launcher icon.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClassName(context, "com.drabenia.pann.SplashWindow");
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
        // Uses the legacy launcher broadcast action; whether a shortcut appears depends on the
        // installed launcher.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second shortcut if one already exists.
        shortcutIntent.putExtra("duplicate", false);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 계정 종류와 메일 주소에 따라 쪽지 유형("C" 또는 "N")을 제공한다.
     * 지원하지 않는 계정이면 예외를 던진다.
     */
    public static String getNoteType(String service, String accountType, String email) throws Exception {
        // The "NO" account type skips all checks and returns "N".
        boolean isNoAccount = "NO".equals(accountType);
        String noteType = "C";
        if (!isNoAccount) {
            if ("CO".equals(accountType)) {
                String upperEmail = email.toUpperCase();
                if (upperEmail.endsWith("PORTAL.EXAMPLE") || upperEmail.endsWith("SEARCH.EXAMPLE")
                        || upperEmail.endsWith("TRAVEL.EXAMPLE") || upperEmail.endsWith("COMMUNITY.EXAMPLE")) {
                    throw new Exception("Note not supported for this account!");
                }
                return noteType;
            }
            // For other account types, "C" is returned only when this service test passes and the
            // email is outside the four listed domains; every other case falls through to "N".
            if (!"NATE".endsWith(service)) {
                String upperEmail = email.toUpperCase();
                if (!upperEmail.endsWith("PORTAL.EXAMPLE") && !upperEmail.endsWith("SEARCH.EXAMPLE")
                        && !upperEmail.endsWith("TRAVEL.EXAMPLE") && !upperEmail.endsWith("COMMUNITY.EXAMPLE")) {
                    return noteType;
                }
            }
        }
        return "N";
    }

    /**
     * 네이트에서 발송한 알림에 대한 처리.
     */
    public static void parseNotiLink(Context context, String applink) {
        // The first seven characters are dropped unchecked, so a link shorter than seven
        // characters throws StringIndexOutOfBoundsException.
        String noti = applink.substring(7); // scheme 접두부(7자) 제거
        // noti 다음 경로 항목을 가져옴.
        if (noti.startsWith("noti")) {
            String temp[] = noti.split("\\/");
            if (temp.length > 1) {
                String notiId = temp[1];
            }
        }
    }

    /**
     * 콜라보를 사용할 수 없는 경우는 마켓을 사용한다.
     */
    public static void openStoreOrCollab(Context context, LinkItem linkItem, boolean isTablet) {
        boolean isCollabUse = false;
        boolean isCollabTabletAvable = false;
        boolean isCollabExist = false;

        // The collaboration path needs a ready SIM, the collaboration package installed, and
        // tstore "Y" on the item.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            boolean checkCollabInstalled = isCollabAppInstalled(context);
            if (checkCollabInstalled && "Y".equals(linkItem.getTstoreYn())) {
                isCollabExist = true;
            }
        }

        if (isCollabExist) {
            // Wsvga "Y" allows the collaboration path on any device. "N" allows it only on
            // non-tablets, and any other value blocks it.
            if ("Y".equals(linkItem.getWsvgaYn()) || ("N".equals(linkItem.getWsvgaYn()) && !isTablet)) {
                isCollabTabletAvable = true;
            }
            if (isCollabExist && isCollabTabletAvable) {
                isCollabUse = true;
            }
        }

        if (isCollabUse) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            intent.setAction("COLLAB_ACTION");
            // The payload is "PRODUCT_VIEW/<productId>/<rating>", for example
            // "PRODUCT_VIEW/0000075384/0"; a null product id becomes an empty segment.
            StringBuilder sb = new StringBuilder("PRODUCT_VIEW/");
            sb.append(linkItem.getProductId() != null ? linkItem.getProductId() : "").append("/")
                    .append(linkItem.getRating());
            // The payload travels as bytes in the platform default charset under the collaboration
            // URI extra.
            byte[] b = sb.toString().getBytes();
            intent.putExtra("com.skt.skaf.COL.URI", b);
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                 Logger.debug("NatePortalMini", e.toString());
            }

        } else {
            // The fallback opens a market details page for the item's app link. When no app
            // handles the market scheme, startActivity throws and a toast is shown instead.
            Uri linkUri = Uri.parse("market://details?id=" + linkItem.getAppLink());
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(linkIntent);
            } catch (Exception e1) {
                Toast.makeText(context, "마켓이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 최근 실행 태스크들 중 지정된 패키지의 activity 가 최상위인 태스크가 있는지 확인한다.
     */
    public static boolean isAppRunningInForeground(Context context, String packageName) {
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most ten recent tasks and returns on the first whose top activity belongs to
        // the package.
        List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
        Iterator<RunningTaskInfo> iterator = taskInfo.iterator();
        while (iterator.hasNext()) {
            RunningTaskInfo task = iterator.next();
            String foreground = task.topActivity.getPackageName();
            if (foreground.equals(packageName)) {
                isForeground = true;
                return isForeground;
            }
        }

        return isForeground;
    }

    /**
     * 설치된 프리로드 네이트 앱의 패키지 명을 제공한다. 없으면 빈 문자열.
     */
    public static String getPreloadPackageName(Context context) {
        // Same two packages as isNateAppInstalled, checked in the same order, so the first one
        // present wins when both are installed.
        PackageManager packageManager = context.getPackageManager();

        String preloadNateNoCop = "";
        String preloadNate = "";

        try {
            preloadNateNoCop = packageManager.getPackageInfo("com.skt.skaf.l000400002", 0).versionName;
        } catch (NameNotFoundException e) {
            // do nothing
        }

        try {
            preloadNate = packageManager.getPackageInfo("com.skt.nate.l000400002", 0).versionName;
        } catch (NameNotFoundException e) {
            // do nothing
        }
        if (!"".equals(preloadNateNoCop)) {
            return "com.skt.skaf.l000400002";
        }
        if (!"".equals(preloadNate)) {
            return "com.skt.nate.l000400002";
        }
        return "";
    }

    public static LinkItem.InstallStatus getInstallStatus(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        LinkItem.InstallStatus installStatus = LinkItem.InstallStatus.UNKNOWN;

        try {
            // An absent or null package info returns NOT_INSTALLED immediately.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                throw new NameNotFoundException(packageName);
            }
        } catch (NameNotFoundException e) {
            return LinkItem.InstallStatus.NOT_INSTALLED;
        }
        String installedVersion = packageInfo.versionName;
        int sdkVer = parseIntOrZero(Build.VERSION.SDK);

        // Without a version to compare, any installed package with a non-empty version name is
        // reported as NEED_UPDATE.
        if (installedVersion.equals("")) {
            installStatus = LinkItem.InstallStatus.NOT_INSTALLED;
        } else {
            installStatus = LinkItem.InstallStatus.NEED_UPDATE;
        }
        return installStatus;
    }

    public static LinkItem.InstallStatus getInstallStatusWithVersion(Context context, String packagename, String version) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;

        LinkItem.InstallStatus installStatus = LinkItem.InstallStatus.UNKNOWN;
        try {
            packageInfo = packageManager.getPackageInfo(packagename, 0);
            if (packageInfo == null) {
                throw new NameNotFoundException(packagename);
            }
        } catch (NameNotFoundException e) {
            return LinkItem.InstallStatus.NOT_INSTALLED;
        }
        String installedVersion = packageInfo.versionName;
        int sdkVer = parseIntOrZero(Build.VERSION.SDK);

        // An empty installed version name is treated as not installed. With installed "1.2" and
        // required "1.3", isVersionNewer gives NEED_UPDATE; a required "1.2" or "1.1" gives
        // NEWEST.
        if (installedVersion.equals("")) {
            installStatus = LinkItem.InstallStatus.NOT_INSTALLED;
        } else if (isVersionNewer(installedVersion, version)){
            installStatus = LinkItem.InstallStatus.NEED_UPDATE;
        } else {
            installStatus = LinkItem.InstallStatus.NEWEST;
        }
        return installStatus;
    }

    public static void showInstallDialog(final Context context, final LinkItem item) {
        // The dialog is themed through a wrapper context. Confirming routes the item through
        // openStoreOrCollab with the current tablet check, and cancelling just closes it.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomDialogStyle))
        .setTitle("알림")
        .setMessage(item.getName() + "\n" + "애플리케이션을 설치하시겠습니까?")
        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openStoreOrCollab(context, item, isTablet(context));
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // do nothing
            }
        }).show();
    }

    public static void openProductPage(Context context, String torangName, String torangProdId,
            boolean wsvgaYn) {
        boolean isCollabUse = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // An empty branch means the collaboration path is used only when the SIM is ready and the
        // collaboration package is installed; unlike openStoreOrCollab, no item flags are checked.
        if (simState != TelephonyManager.SIM_STATE_READY) {
        } else {
            boolean checkCollabInstalled = DeviceUtil.isCollabAppInstalled(context);
            if (checkCollabInstalled) {
                isCollabUse = true;
            }
        }

        if (isCollabUse) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // COL (홈 or 상품 상세보기)
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            // 액션설정
            intent.setAction("COLLAB_ACTION");

            // 상세보기를 위한 상품 ID
            String torangColabUri = "PRODUCT_VIEW/" + torangProdId + "/0";
            // The rating segment is fixed at "0", for example "PRODUCT_VIEW/123/0", and the
            // payload is sent as default-charset bytes.
            intent.putExtra("com.skt.skaf.COL.URI", torangColabUri.getBytes());
            // 호출 앱명
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                 Logger.debug("NatePortalMini", e.toString());
            }
        } else {
            // The fallback builds the market URI from the package name argument; failure to start
            // shows a toast.
            Uri link = Uri.parse("market://details?id=" + torangName);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, link);
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(linkIntent);
            } catch (Exception e) {
                Toast.makeText(context, "마켓이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public static String[] getMemoryInfo() {
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        
        // Slots 0 to 2 hold native heap allocated, total and free sizes; slots 3 to 5 hold the
        // Java runtime's total, maximum and free memory, all in megabytes.
        Double assignedSize = new Double(Debug.getNativeHeapAllocatedSize())/MEGABYTE;
        Double allocatedSize = new Double(Debug.getNativeHeapSize())/MEGABYTE;
        Double availHeapSize = new Double(Debug.getNativeHeapFreeSize())/MEGABYTE;
        Double totalSize = new Double(Runtime.getRuntime().totalMemory())/MEGABYTE;
        Double maxSize = new Double(Runtime.getRuntime().maxMemory())/MEGABYTE;
        Double availSize = new Double(Runtime.getRuntime().freeMemory())/MEGABYTE;
        
        memoryInfo[0] = decimalFormat.format(assignedSize) + "MB";
        memoryInfo[1] = decimalFormat.format(allocatedSize) + "MB";
        memoryInfo[2] = decimalFormat.format(availHeapSize) + "MB";
        memoryInfo[3] = decimalFormat.format(totalSize) + "MB";
        memoryInfo[4] = decimalFormat.format(maxSize) + "MB";
        memoryInfo[5] = decimalFormat.format(availSize) + "MB";
        
        return memoryInfo;
    }
    /**
     * 패키지 설치여부 확인
     */
    public static boolean isPackageInstalled(Context paramContext, String packageName) {
        // Any exception, not only a missing package, makes the result false.
        PackageInfo packageInfo = null;
        try {
            PackageManager localPackageManager = paramContext.getPackageManager();
            packageInfo = localPackageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return packageInfo != null;
    }
    
    /**
     * 이전 토스트를 취소하고 새 토스트를 노출한다.
     */
    public static void showToast(Context context, String msg) {
        try {
            // Cancelling the previous toast first means rapid calls replace the message instead of
            // queuing several toasts.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * <br> 태그를 개행문자로.
     */
    public static String convertBrToNewline(String html, String replace) {
        // Matches br tags in any case with optional spaces and an optional slash, so "a<br/>b" and
        // "a< BR >b" both become "a\nb".
        return html.replaceAll("<( )*[bB][rR]( )*(/)?>", "\n");
    }
    
    /**
     * strong 태그 제거
     */
    public static String removeStrongTags(String html, String replace) {
        // Removes opening and closing strong tags in any case, for example "<strong>x</STRONG >"
        // gives "x"; the slash must come directly after '<'.
        return html.replaceAll("<(/)?( )*[sS][tT][rR][oO][nN][gG]( )*>", "");
    }
    
    /**
     * 첫 '<' 문자 앞까지 자른다.
     */
    public static String truncateAtTag(String url) {
        // Cuts at the first '<' only when it sits at index 2 or later, so "ab<x" gives "ab", while
        // "<x" or "a<x" is returned unchanged.
        int deeplinkIndex = url.indexOf("<");
        if (deeplinkIndex > 1) {
            return url.substring(0, deeplinkIndex);
        } else {
            return url;
        }
    }

    /**
     * InputStream Read String.
     * @param StremaBuffer ByteArrayInputStream
     */
    public static String readStreamAsString(ByteArrayInputStream StremaBuffer){

        String ret ="";

        // For a ByteArrayInputStream, available() is the count of unread bytes, so the whole
        // remainder is read in one call and the stream ends up fully consumed.
        int len = StremaBuffer.available();

        char[] charData = new char[len];
        byte[] byteData = new byte[len];

        StremaBuffer.read(byteData, 0, len);

        for(int i =0;i<len;i++){

            // Each byte is masked to 0 to 255 and widened to a char, decoding one character per
            // byte (ISO-8859-1 style). For example, byte 0xC3 becomes U+00C3, so multi-byte UTF-8
            // text is not reassembled.
            charData[i] = (char)(0xff & byteData[i]);

        }

        ret = new String(charData);

        return ret;
    }
    
}
