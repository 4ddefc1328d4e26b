/*
 * Checks the context menu the browser builds on a long press in a page: copying, opening, viewing,
 * sharing, saving and setting an image as wallpaper, and how page downloads are routed. longPress
 * sets the WebView's hit test result to a type and value and lets the WebView fill a fresh
 * ContextMenuBuilder, so each test fires an item by id. The effect is then read from the
 * clipboard, the last loaded URL, the next started intent, DownloadManager requests or the
 * wallpaper. Storage permission and a mounted external storage are granted only in the tests that
 * save, set wallpapers or download.
 */
package com.drabenia.pann;

import static com.drabenia.pann.BrowserTest.TALK;
import static com.drabenia.pann.BrowserTest.browser;
import static com.drabenia.pann.BrowserTest.open;
import static com.drabenia.pann.BrowserTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Environment;
import android.util.Pair;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView.HitTestResult;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WebContextMenuTest {

    /**
     * The image used by the image items; its file name is the one the saved download must end
     * with.
     */
    static final String IMAGE = "https://m.pann.example/static/notice-welcome.png";

    /** A long press on what the page has at that point: the menu the app builds for it. */
    static Menu longPress(PannBrowserActivity browser, int type, String extra) {
        // The hit test result is set before createContextMenu so the menu is built for that type
        // and value.
        shadowOf(web(browser)).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        ContextMenuBuilder menu = new ContextMenuBuilder(browser);
        web(browser).createContextMenu(menu);
        return menu;
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the first item of the primary clip, i.e. what the last copy item put there.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The latest request the app gave the DownloadManager, or null. */
    static DownloadManager.Request lastDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Scans ids from 100 down to 0 and returns the first request found, so the highest id
        // wins: with requests under ids 1 and 2 it returns id 2; ids above 100 are never seen.
        for (long id = 100; id >= 0; id--) {
            if (shadow.getRequest(id) != null) return shadow.getRequest(id);
        }
        return null;
    }

    static void grantStorage() {
        // Both storage permissions plus a mounted external storage, the state the saving items
        // need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void copyItemsPutTheLinkTheNumberOrTheAddressOnTheClipboard() throws Exception {
        PannBrowserActivity browser = browser(open(TALK)).get();

        // Each copy item puts the hit test's value itself on the clipboard: the link, the dial
        // number or the email address.
        longPress(browser, HitTestResult.SRC_ANCHOR_TYPE, TALK + "?p=3").performIdentifierAction(R.id.contextMenu_copylink_id, 0);
        assertEquals(TALK + "?p=3", clipboard());
        longPress(browser, HitTestResult.PHONE_TYPE, "0212345678").performIdentifierAction(R.id.contextMenu_copydialnumber_id, 0);
        assertEquals("0212345678", clipboard());
        longPress(browser, HitTestResult.EMAIL_TYPE, "help@pann.example").performIdentifierAction(R.id.contextMenu_copyemail_id, 0);
        assertEquals("help@pann.example", clipboard());
    }

    @Test
    public void openLinkViewImageAndShareImage() throws Exception {
        PannBrowserActivity browser = browser(open(TALK)).get();

        longPress(browser, HitTestResult.SRC_ANCHOR_TYPE, TALK + "?p=3").performIdentifierAction(R.id.contextMenu_openlink_id, 0);
        assertEquals(TALK + "?p=3", shadowOf(web(browser)).getLastLoadedUrl());
        longPress(browser, HitTestResult.IMAGE_TYPE, IMAGE).performIdentifierAction(R.id.contextMenu_view_id, 0);
        assertEquals(IMAGE, shadowOf(web(browser)).getLastLoadedUrl());

        Menu menu = longPress(browser, HitTestResult.IMAGE_TYPE, IMAGE);
        assertTrue(menu.findItem(R.id.contextMenu_sharelink_id).isVisible());
        menu.performIdentifierAction(R.id.contextMenu_sharelink_id, 0);
        // The share item starts a wrapping intent; the send intent inside it as EXTRA_INTENT
        // carries the image URL as EXTRA_TEXT.
        Intent send = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(IMAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savingAnImageAsksForStorageThenDownloadsItWithThePagesCookies() throws Exception {
        PannBrowserActivity browser = browser(open(TALK)).get();
        // A cookie set for the image URL is expected back as a cookie request header on the
        // download.
        CookieManager.getInstance().setCookie(IMAGE, "pannSession=abc");

        longPress(browser, HitTestResult.IMAGE_TYPE, IMAGE).performIdentifierAction(R.id.contextMenu_download_id, 0);
        // Without storage permission the item asks for READ_EXTERNAL_STORAGE and makes no
        // DownloadManager request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, lastDownload());

        grantStorage();
        longPress(browser, HitTestResult.IMAGE_TYPE, IMAGE).performIdentifierAction(R.id.contextMenu_download_id, 0);
        Host.await(() -> lastDownload() != null);
        ShadowDownloadManager.ShadowRequest request = shadowOf(lastDownload());
        assertEquals(IMAGE, request.getUri().toString());
        assertEquals("image/png", request.getMimeType());
        // The file goes to the downloads directory under the URL's file name, notice-welcome.png,
        // with type image/png.
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/notice-welcome.png"));
        assertTrue(request.getRequestHeaders().contains(new Pair<>("cookie", "pannSession=abc")));

        // without an extension the type is asked of the server first
        longPress(browser, HitTestResult.IMAGE_TYPE, "https://m.pann.example/static/notice-welcome.png?w=2".replace(".png", ""))
                .performIdentifierAction(R.id.contextMenu_download_id, 0);
        // The wait matches on the ?w=2 ending because the earlier request stays the latest until
        // the new one is made.
        Host.await(() -> shadowOf(lastDownload()).getUri().toString().endsWith("?w=2"));
        assertEquals("image/png", shadowOf(lastDownload()).getMimeType());
    }

    @Test
    public void setAsWallpaperFetchesTheImageFromTheServerAndSetsItAndAFailedFetchKeepsIt() throws Exception {
        StandIn standIn = StandIn.get();
        grantStorage();
        PannBrowserActivity browser = browser(open(TALK)).get();
        // The count is taken first, so the rise by one shows the wallpaper item fetched the image
        // from the server once itself.
        long fetched = standIn.count("/static/notice-welcome.png");

        longPress(browser, HitTestResult.IMAGE_TYPE, IMAGE).performIdentifierAction(R.id.contextMenu_wallpaper_id, 0);
        WallpaperManager wallpaper = WallpaperManager.getInstance(browser);
        Host.await(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(fetched + 1, standIn.count("/static/notice-welcome.png"));

        android.graphics.Bitmap current = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // For an image whose fetch fails, the test waits for the latest dialog to close, then
        // checks the very same bitmap object is still the wallpaper.
        longPress(browser, HitTestResult.IMAGE_TYPE, "https://m.pann.example/files/gone.png")
                .performIdentifierAction(R.id.contextMenu_wallpaper_id, 0);
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current == shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void anApkIsDownloadedAndOtherFilesGoToAViewerFirst() throws Exception {
        grantStorage();
        PannBrowserActivity browser = browser(open(TALK)).get();
        longPress(browser, HitTestResult.SRC_ANCHOR_TYPE, TALK); // the menu installs the page's download handler
        DownloadListener downloads = shadowOf(web(browser)).getDownloadListener();

        String pdf = "https://m.pann.example/files/guide.pdf";
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.PdfActivity");
        // A viewer registered for https PDFs makes the PDF resolve to it: onDownloadStart then
        // starts a VIEW intent on the PDF URL and makes no DownloadManager request.
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataType("application/pdf");
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        downloads.onDownloadStart(pdf, "", null, "application/pdf", 100);
        Intent view = Host.nextStarted();
        assertNotNull(view);
        assertEquals(pdf, view.getDataString());
        assertEquals(null, lastDownload());

        String apk = "https://m.pann.example/files/pann.apk";
        // An APK goes to DownloadManager under its own URL instead of to a viewer.
        downloads.onDownloadStart(apk, "", "attachment; filename=pann.apk", "application/vnd.android.package-archive", 100);
        Host.await(() -> lastDownload() != null);
        assertEquals(apk, shadowOf(lastDownload()).getUri().toString());
    }
}
