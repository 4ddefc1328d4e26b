/*
 * Robolectric tests that drive the post editor from end to end. The helpers log in, open the
 * editor from the main screen's write menu, fill its fields and walk through the channel picker
 * and the photobox. Each result is handed back through a parcel, as Android would pass it, and the
 * tests then check what StandIn recorded for the post, its uploads and the notifications.
 * started() and asked() take intents off the queues of started activities and drop the ones they
 * pass over, so each lookup must come after the click that starts the screen it looks for.
 * dialog() reads only the most recently shown dialog, so each check follows the action that raises
 * it.
 */
package com.drabenia.pann;

import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxActivity;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorChannelActivity;
import com.drabenia.pann.editor.view.PannEditorPreviewActivity;
import com.google.gson.JsonObject;
import com.mobeta.android.dslv.DragSortListView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    static final String TALK_EDITOR = "https://m.pann.example/talk/pann/write#pann_app";

    /** The main screen's write overlay opens the editor; its write form has loaded. */
    static PannEditorActivity openEditor() throws Exception {
        // Logs in before the main screen is built, so the write menu opens the editor and does not
        // send the user to login.
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannMainActivity main = MainScreenTest.main(null);
        // Empties the application's queue of started activities, so the editor intent found below
        // comes from the two clicks and not from anything the main screen started while launching.
        while (Host.nextStarted() != null) { }
        // The write button opens the menu overlay, and its toktok item starts PannEditorActivity,
        // as the drawer test in MainScreenTest also checks.
        main.findViewById(R.id.ab_right_write).performClick();
        main.findViewById(R.id.menu_toktok).performClick();
        return editor(started(PannEditorActivity.class));
    }

    /**
     * Builds the editor from the given intent and returns it only once its category label has
     * text, which these tests use as the sign that the write form has loaded.
     */
    static PannEditorActivity editor(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its listeners are
        // attached before any view is touched.
        PannEditorActivity editor = Robolectric.buildActivity(PannEditorActivity.class, intent).setup().get();
        Host.await(() -> text(editor, R.id.category).length() > 0);
        return editor;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers at once, which is how the input rules in
     * theInputRulesGiveTheCodesMessages get to run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Adds a text item through the footer and the top bar's complete. */
    static void addText(Activity editor, String text) {
        // The footer opens the text input, and the complete button commits whatever the editor
        // field holds as a new item. A blank text raises the content hint dialog instead.
        editor.findViewById(R.id.footer_fake_editor_layout).performClick();
        type(editor, R.id.editor, text);
        editor.findViewById(R.id.ab_right_complete).performClick();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        // Without idling the looper the click's effect would stay queued, and a check made right
        // after would see the state from before the click.
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Grants at the application level, so the storage and camera checks pass before the photobox
     * queries the media images.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The photobox opened from the editor, with its folders listed. */
    static PhotoboxActivity photobox(Activity editor) throws InterruptedException {
        return photobox(editor, R.id.btn_load_photobox, PhotoboxActivity.class);
    }

    /** The picker this button opens, with its folders listed. */
    static <T extends Activity> T photobox(Activity editor, int button, Class<T> type) throws InterruptedException {
        // Once the adapter reports at least one row, the folder query has finished. Callers can
        // then pick by row index.
        editor.findViewById(button).performClick();
        T photobox = asked(editor, type);
        ListView folders = photobox.findViewById(R.id.listview);
        Host.await(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 0);
        return photobox;
    }

    /** Opens the folder at this row and taps the pictures at these grid positions. */
    static void pick(Activity photobox, int folder, int... pictures) {
        // Each row and cell is built fresh by the adapter and clicked, so this relies on getView
        // attaching the click handler. Pictures are clicked in the order given, so each one joins
        // the selection in turn.
        ListView folders = photobox.findViewById(R.id.listview);
        folders.getAdapter().getView(folder, null, folders).performClick();
        GridView grid = photobox.findViewById(R.id.gridview);
        for (int picture : pictures) {
            grid.getAdapter().getView(picture, null, grid).performClick();
        }
    }

    /** Hands the screen's result back to the one that asked for it. */
    static void returnResult(Activity from, Activity to) {
        // The original intent serves as the request, and the result intent goes through a parcel,
        // so the receiver reads its extras the way it would after a real cross-activity hand-off.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), Host.parcelled(shadowOf(from).getResultIntent()));
    }

    /** The screen this one asked a result of, as Android would create it. */
    static <T extends Activity> T asked(Activity from, Class<T> type) throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it finds. Started-for-result
        // intents for other classes are consumed and lost along the way.
        Intent[] asked = new Intent[1];
        Host.await(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i;
                    (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(type.getName())) {
                    asked[0] = i.intent;
                    return true;
                }
            }
            return false;
        });
        // The found intent is parcelled before the activity is built, so the picker reads its
        // extras after the same serialization as on a device.
        return Robolectric.buildActivity(type, Host.parcelled(asked[0])).setup().get();
    }

    @Test
    public void writingATalkUploadsItsPhotosSendsItAndOpensTheNewPost() throws Exception {
        StandIn standIn = StandIn.get();
        // Two images go into one folder, so the photobox lists a single folder at row 0 holding
        // grid positions 0 and 1.
        MediaImages.install();
        MediaImages.add(7, "Camera", Color.RED);
        MediaImages.add(7, "Camera", Color.BLUE);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PannEditorActivity editor = openEditor();
        // Both defaults come from the login: the category the form starts with and the account's
        // nickname.
        assertEquals("Daily", text(editor, R.id.category));
        assertEquals("PannTester", text(editor, R.id.editor_nickname));

        editor.findViewById(R.id.select_channel_layout).performClick();
        PannEditorChannelActivity channels = asked(editor, PannEditorChannelActivity.class);
        EditText channelName = channels.findViewById(R.id.channel_edittext);
        // The channel field keeps only five characters, so the six-letter name is cut to "Kitte".
        // The dialog dismissed next is taken to be the one that cut raises.
        channelName.setText("Kittens");
        assertEquals("Kitte", channelName.getText().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Clearing the field lets the full channel list come back before a row is chosen.
        channelName.setText("");
        ListView channelList = channels.findViewById(R.id.listview);
        Host.await(() -> channelList.getAdapter() != null && Host.texts(channelList).contains("[Cats]"));
        // The row is found by its index among the collected texts. That matches the row position
        // only while each row contributes exactly one text.
        channelList.getAdapter().getView(Host.texts(channelList).indexOf("[Cats]"), null, channelList).performClick();
        channels.findViewById(R.id.ab_right_complete).performClick();
        returnResult(channels, editor);
        // The editor shows the chosen channel without the brackets the list row had.
        assertEquals("Cats", text(editor, R.id.channel));

        type(editor, R.id.editor_title, "First talk");
        addText(editor, "Hello pann");
        PhotoboxActivity photobox = photobox(editor);
        // With one text item and two pictures the post has three items, which the preview and the
        // stored post both check.
        pick(photobox, 0, 0, 1);
        photobox.findViewById(R.id.ab_right_complete).performClick();
        returnResult(photobox, editor);

        editor.findViewById(R.id.btn_preview).performClick();
        Intent preview = started(PannEditorPreviewActivity.class);
        assertEquals("First talk", preview.getStringExtra("editor_title"));
        // The preview gets the title and the full item list as extras.
        assertEquals(3, preview.getParcelableArrayListExtra("editor_info").size());

        // Counted before sending, so the check below measures only this post's uploads: two
        // pictures give uploads + 2.
        int uploads = standIn.content.uploads.size();
        editor.findViewById(R.id.ab_right_complete).performClick();
        Host.await(editor::isFinishing);
        Intent browser = started(PannBrowserActivity.class);
        // The new post's id is the browser's target with the talk prefix stripped, and it keys the
        // stored posts.
        String pannId = browser.getStringExtra("gourl").replace("https://m.pann.example/talk/", "");
        JsonObject post = standIn.content.posts().getAsJsonObject(pannId);
        assertEquals("First talk", post.get("title").getAsString());
        assertEquals("Cats", post.get("channelNm").getAsString());
        // The stored category code is the one recorded for the category left at its default.
        assertEquals("c20", post.get("cateCd").getAsString());
        // The text item comes first, before the two pictures, and is stored under "detail".
        assertEquals("Hello pann", post.getAsJsonArray("content").get(0).getAsJsonObject().get("detail").getAsString());
        assertEquals(3, post.getAsJsonArray("content").size());
        assertEquals(uploads + 2, standIn.content.uploads.size());
        assertTrue(notificationTexts().contains(string(R.string.upload_notification_upfinish)));
    }

    /**
     * Collects the title and the text of every posted notification. A missing extra becomes the
     * string "null", which the contains checks simply never match.
     */
    static List<String> notificationTexts() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void aFailedUploadShowsTheRetryNoticeThatReopensTheEditorWithItsContent() throws Exception {
        StandIn standIn = StandIn.get();
        MediaImages.install();
        MediaImages.add(3, "Downloads", Color.GREEN);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PannEditorActivity editor = openEditor();
        type(editor, R.id.editor_title, "Try again");
        PhotoboxActivity photobox = photobox(editor);
        pick(photobox, 0, 0);
        photobox.findViewById(R.id.ab_right_complete).performClick();
        returnResult(photobox, editor);

        // Makes StandIn fail uploads. The finally block turns this off again, so later tests that
        // share StandIn upload normally.
        standIn.content.uploadsFail = true;
        try {
            editor.findViewById(R.id.ab_right_complete).performClick();
            NotificationManager manager = (NotificationManager) editor.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent[] reopen = new Intent[1];
            // Waits until some notification's tap would open PannEditorActivity. getSavedIntent
            // reveals the intent wrapped in its PendingIntent.
            Host.await(() -> {
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    Intent target = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
                    if (target != null && target.getComponent() != null
                            && target.getComponent().getClassName().equals(PannEditorActivity.class.getName())) {
                        reopen[0] = target;
                    }
                }
                return reopen[0] != null;
            });
            // Confirms the upload was attempted, so the notice comes from a failed upload and not
            // from one that was never tried.
            assertTrue(standIn.count("/upload") > 0);
            // Opening the editor with the notice's intent must restore the typed title.
            PannEditorActivity again = editor(reopen[0]);
            assertEquals("Try again", text(again, R.id.editor_title));
        } finally {
            standIn.content.uploadsFail = false;
        }
    }

    @Test
    public void thePhotoboxListsFoldersAndKeepsTwelve() throws Exception {
        MediaImages.install();
        // Thirteen images: i = 0 and 1 go to bucket 1, "Bluetooth", and i = 2 to 12, eleven of
        // them, go to bucket 2, "Camera". The varying red channel only keeps the pictures apart.
        for (int i = 0; i < 13; i++) MediaImages.add(i < 2 ? 1 : 2, i < 2 ? "Bluetooth" : "Camera", new Color(i * 19, 80, 120));
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PannEditorActivity editor = openEditor();
        PhotoboxActivity photobox = photobox(editor);
        List<String> folders = Host.texts(photobox.findViewById(R.id.listview));
        // The list message shows every folder title if the order check fails.
        assertTrue(folders.toString(), folders.indexOf("Bluetooth") < folders.indexOf("Camera"));

        // Row 1 is taken to be Camera, and all eleven of its pictures are picked. Going back keeps
        // the selection. Row 0 then adds a twelfth, and the thirteenth pick is refused with the
        // max alert.
        pick(photobox, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        photobox.onBackPressed();
        pick(photobox, 0, 0, 1);
        assertEquals(string(R.string.photobox_photo_attach_max_alert), message(dialog()));
    }

    @Test
    public void theCameraShotIsTakenThroughTheFileProviderAndReturned() throws Exception {
        MediaImages.install();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Mounted storage whose public and private roots are one temporary directory gives the
        // camera a real path to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true); // shared storage: the camera writes a file the app names
        java.nio.file.Path sdcard = java.nio.file.Files.createTempDirectory("sdcard"); // one card, as on a device
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        PannEditorActivity editor = openEditor();
        // No images were added, so this waits only for the photobox to be created, not for its
        // folders.
        editor.findViewById(R.id.btn_load_photobox).performClick();
        PhotoboxActivity photobox = asked(editor, PhotoboxActivity.class);

        photobox.findViewById(R.id.btn_camera).performClick();
        // The camera intent is the one the photobox asked a result of. Its output URI must come
        // from the app's file provider.
        Intent camera = shadowOf(photobox).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.drabenia.pann.fileprovider", output.getAuthority());
        // The result data is null, so the photobox has to find the shot at the URI it named, not
        // in the returned intent.
        shadowOf(photobox).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(photobox.isFinishing());
        // Taking a picture ends the photobox at once, with that one photo as its selection.
        ArrayList<?> selected = shadowOf(photobox).getResultIntent().getParcelableArrayListExtra("selected_photo_list");
        assertEquals(1, selected.size());
    }

    @Test
    public void modifyingATalkFillsTheEditorFromTheStoredPostAndSendsTheRemovedPhotos() throws Exception {
        StandIn standIn = StandIn.get();
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        // Opens the browser at post 501. The page's navigation to the modify address is
        // intercepted by its web client, which starts the editor.
        PannBrowserActivity page = BrowserTest.browser(BrowserTest.open("https://m.pann.example/talk/501")).get();
        BrowserTest.client(page).shouldOverrideUrlLoading(BrowserTest.web(page),
                "https://m.pann.example/talk/pann/modify?pann_id=501#pann_app");
        PannEditorActivity editor = editor(started(PannEditorActivity.class));
        // The title arrives after the stored post is fetched, so this waits for it before counting
        // items.
        Host.await(() -> text(editor, R.id.editor_title).equals("My cat"));
        DragSortListView items = editor.findViewById(R.id.listview);
        // The list has two rows beyond the post's three items, so subtracting 2 counts the items
        // alone.
        assertEquals(3, items.getAdapter().getCount() - 2);

        items.removeItem(2); // the second picture
        // Removal animates by posting each next step at once, so the looper is stepped task by
        // task with the clock moved on, until one row has gone (5 to 4).
        Host.steps(() -> items.getAdapter().getCount() == 4);
        type(editor, R.id.editor_title, "My cat, again");
        editor.findViewById(R.id.ab_right_complete).performClick();
        Host.await(editor::isFinishing);

        JsonObject post = standIn.content.posts().getAsJsonObject("501");
        assertEquals("My cat, again", post.get("title").getAsString());
        // Two items remain, and StandIn lists the removed picture by the id it was seeded with.
        assertEquals(2, post.getAsJsonArray("content").size());
        assertEquals(List.of("seed-2"), standIn.content.removedImages);
    }

    @Test
    public void categoriesShowTheirAgreementAndOneTheUserMayNotUseAsksToTakeAnother() throws Exception {
        PannEditorActivity editor = openEditor();
        editor.findViewById(R.id.select_category_layout).performClick();
        // The category dialog lists Love at index 2. Choosing it shows the category's agreement
        // text under the form.
        shadowOf(dialog()).clickOnItem(2); // Love
        assertEquals("Love", text(editor, R.id.category));
        assertTrue(editor.findViewById(R.id.user_agree_layout).isShown());
        assertEquals("Posts in Love may be shown on the front page.", text(editor, R.id.user_agree_text));

        // A write deep link with category c77 makes the main screen start the editor with that
        // code. The editor then refuses the category for this user.
        PannMainActivity main = MainScreenTest.main(new Intent(Intent.ACTION_VIEW, Uri.parse("pann://pann.write?cate_cd=c77")));
        PannEditorActivity men = Robolectric.buildActivity(PannEditorActivity.class, started(PannEditorActivity.class)).setup().get();
        Host.await(() -> dialog() != null && dialog().isShowing());
        assertEquals(string(R.string.editor_category_limitaion), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting the refusal notice puts the form back on the default category.
        assertEquals("Daily", text(men, R.id.category));
        assertNotNull(main);
    }

    @Test
    public void theInputRulesGiveTheCodesMessages() throws Exception {
        PannEditorActivity editor = openEditor();
        View complete = editor.findViewById(R.id.ab_right_complete);

        // A blank text is rejected with the content hint, and back closes the text input before a
        // real text is added.
        addText(editor, "   ");
        assertEquals(string(R.string.editor_content_hint), message(dialog()));
        editor.onBackPressed();
        addText(editor, "Some text");
        // The complete button's listener is attached only while the rules hold, so "no listener"
        // marks a form that cannot be sent yet: here a title is missing, and below the nickname
        // is.
        assertFalse("no title yet", complete.hasOnClickListeners());
        type(editor, R.id.editor_title, "A title");
        assertTrue(complete.hasOnClickListeners());
        type(editor, R.id.editor_nickname, "");
        assertFalse("no nickname", complete.hasOnClickListeners());

        // A nickname with a space is refused with a notice and the field is cleared. A space
        // inserted at the start of a valid name is dropped at once.
        type(editor, R.id.editor_nickname, "Pann Tester");
        assertEquals(string(R.string.editor_nickname_valid_check), message(dialog()));
        assertEquals("", text(editor, R.id.editor_nickname));
        type(editor, R.id.editor_nickname, "Pann");
        ((EditText) editor.findViewById(R.id.editor_nickname)).getText().insert(0, " ");
        assertEquals("Pann", text(editor, R.id.editor_nickname));

        // A title containing "admin" raises the title notice. Accepting it leaves "Ask the ", with
        // the word cut and the space before it kept.
        type(editor, R.id.editor_title, "Ask the admin");
        assertEquals(string(R.string.editor_title_valid_check), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ask the ", text(editor, R.id.editor_title));

        // Titles are cut to thirty characters.
        type(editor, R.id.editor_title, "A title that runs on far past thirty characters");
        assertEquals(30, text(editor, R.id.editor_title).length());
    }

    @Test
    public void backWithContentAsksToCancelSaveOrLeave() throws Exception {
        PannEditorActivity editor = openEditor();
        // An editor with nothing typed closes on back without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        PannEditorActivity second = openEditor();
        type(second, R.id.editor_title, "Unsaved");
        second.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals(string(R.string.editor_write_cancel), message(ask));
        // The neutral button offers saving a draft. The negative one keeps the user in the editor,
        // and the positive one leaves.
        assertEquals(string(R.string.editor_temp_save), ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(second.isFinishing());
        second.onBackPressed();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(second.isFinishing());
    }
}
