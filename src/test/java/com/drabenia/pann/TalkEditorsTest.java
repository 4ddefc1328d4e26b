/*
 * Checks the talk editors end to end: fan and issue talks opened from the browser's write menu, a
 * fan talk opened to modify a stored post, and a series chosen for a plain editor post. The shared
 * helpers set up a signed-in user with two gallery pictures, open an editor from the fan page
 * whose cookies give the channel name and category, and submit an editor. Submitting reads the
 * stored post back from StandIn under the id the app sends the browser to. Pictures are picked in
 * photobox activities whose result returnResult hands back to the editor, and the assertions look
 * at the post's fields as StandIn stored them.
 */
package com.drabenia.pann;

import static com.drabenia.pann.EditorTest.addText;
import static com.drabenia.pann.EditorTest.dialog;
import static com.drabenia.pann.EditorTest.message;
import static com.drabenia.pann.EditorTest.pick;
import static com.drabenia.pann.EditorTest.returnResult;
import static com.drabenia.pann.EditorTest.string;
import static com.drabenia.pann.EditorTest.text;
import static com.drabenia.pann.EditorTest.type;
import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxIssueTalkActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxProfileActivity;
import com.drabenia.pann.editor.series.view.PannEditorMyTalkActivity;
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.editor.view.PannEditorPreviewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobeta.android.dslv.DragSortListView;

import java.awt.Color;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TalkEditorsTest {

    /**
     * The fan talk page the write menu and the modify link are opened on; its cookies are set per
     * test.
     */
    static final String FAN_PAGE = "https://m.pann.example/fantalk/ch7";

    /** Signed in, with a gallery of two pictures and the storage permission. */
    static StandIn signedInWithPictures() throws Exception {
        // AuthTestSupport.start returns the StandIn the tests later read posts from; MediaImages
        // gives the gallery its two pictures, and the storage permissions let the photobox list
        // them.
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        MediaImages.install();
        MediaImages.add(4, "Camera", Color.ORANGE);
        MediaImages.add(4, "Camera", Color.CYAN);
        EditorTest.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return standIn;
    }

    /** The browser's write menu on a fan talk page (its cookies name the channel) opens this editor. */
    static <T extends Activity> T fromWriteMenu(int menuItem, Class<T> type) throws Exception {
        PannBrowserActivity page = BrowserTest.browser(BrowserTest.open(FAN_PAGE)).get();
        // The cookies are set before pageFinished so the page's finish handling can pick up
        // channel StarTeam and category 30101, which the fan talk post later carries as channelNm
        // and cateCd.
        CookieManager.getInstance().setCookie(FAN_PAGE, "pappChannelName=StarTeam");
        CookieManager.getInstance().setCookie(FAN_PAGE, "pappCateCd=30101");
        BrowserTest.pageFinished(page, FAN_PAGE, "talk");
        // The write button opens a menu and menuItem picks the editor; started(type) gives the
        // intent that editor was launched with, from which the test builds it.
        page.findViewById(R.id.ab_right_write).performClick();
        page.findViewById(menuItem).performClick();
        T editor = Robolectric.buildActivity(type, started(type)).setup().get();
        // The nickname is filled in after setup, so the helper returns only once it shows and
        // later typing does not race that load.
        Host.await(() -> text(editor, R.id.editor_nickname).equals("PannTester"));
        return editor;
    }

    static JsonObject submitted(StandIn standIn, Activity editor) throws InterruptedException {
        // Completing finishes the editor and starts the browser on the new post; the post id is
        // the last path segment of that browser's gourl, e.g. a gourl ending in /talk/123 gives
        // 123, the key the post is stored under. With no slash in gourl, lastIndexOf gives -1 and
        // the whole string becomes the key.
        editor.findViewById(R.id.ab_right_complete).performClick();
        Host.await(editor::isFinishing);
        String url = started(PannBrowserActivity.class).getStringExtra("gourl");
        return standIn.content.posts().getAsJsonObject(url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void aFanTalkGoesOutWithItsChannelProfilePictureAndChecks() throws Exception {
        StandIn standIn = signedInWithPictures();
        PannEditorFanTalkActivity fan = fromWriteMenu(R.id.menu_panntok, PannEditorFanTalkActivity.class);
        assertEquals("StarTeam", text(fan, R.id.channel));

        type(fan, R.id.editor_title, "Fan meeting");
        fan.findViewById(R.id.editor_profile_content).performClick();
        type(fan, R.id.editor, "See you there");
        // This complete does not end the editor: the test goes on to choose a profile picture with
        // it still open and sends the post later in submitted.
        fan.findViewById(R.id.ab_right_complete).performClick();
        PhotoboxProfileActivity profile = EditorTest.photobox(fan, R.id.editor_profile_picture, PhotoboxProfileActivity.class);
        pick(profile, 0, 1);
        profile.findViewById(R.id.ab_right_complete).performClick();
        returnResult(profile, fan);
        // Ticking the channel check makes the post go out with isNotice Y; the uploaded profile
        // picture comes back in pfImage as a file_link into the files area.
        fan.findViewById(R.id.editor_channel_check).performClick();

        JsonObject post = submitted(standIn, fan);
        assertEquals("30101", post.get("cateCd").getAsString());
        assertEquals("StarTeam", post.get("channelNm").getAsString());
        assertEquals("Y", post.get("isNotice").getAsString());
        assertTrue(post.get("pfImage").getAsString().startsWith("file_link:https://m.pann.example/files/"));
        assertEquals("See you there", post.getAsJsonArray("content").get(0).getAsJsonObject().get("detail").getAsString());
    }

    @Test
    public void modifyingAFanTalkCanDropItsProfilePicture() throws Exception {
        StandIn standIn = signedInWithPictures();
        PannBrowserActivity page = BrowserTest.browser(BrowserTest.open(FAN_PAGE)).get();
        // Loading the modify address for post 502 opens the fan talk editor on that post; the test
        // waits for its stored title and profile picture to load before editing.
        BrowserTest.client(page).shouldOverrideUrlLoading(BrowserTest.web(page),
                "https://m.pann.example/fantalk/pann/modify?pann_id=502#pann_app");
        PannEditorFanTalkActivity fan = Robolectric.buildActivity(PannEditorFanTalkActivity.class,
                started(PannEditorFanTalkActivity.class)).setup().get();
        Host.await(() -> text(fan, R.id.editor_title).equals("Concert night"));
        ImageView picture = fan.findViewById(R.id.editor_profile_picture);
        Host.await(() -> picture.getDrawable() != null);

        // Deleting the loaded picture sends its file id pf-9 as pfRemoveFid with an empty pfImage,
        // and the edit is stored back under the same id 502.
        fan.findViewById(R.id.editor_profile_delete).performClick();
        type(fan, R.id.editor_title, "Concert night, encore");
        fan.findViewById(R.id.ab_right_complete).performClick();
        Host.await(fan::isFinishing);

        JsonObject post = standIn.content.posts().getAsJsonObject("502");
        assertEquals("Concert night, encore", post.get("title").getAsString());
        assertEquals("pf-9", post.get("pfRemoveFid").getAsString());
        assertEquals("", post.get("pfImage").getAsString());
    }

    @Test
    public void anIssueTalkHasOneCoverFirstAndNeedsATextToComplete() throws Exception {
        StandIn standIn = signedInWithPictures();
        PannEditorIssueTalkActivity issue = fromWriteMenu(R.id.menu_issuetok, PannEditorIssueTalkActivity.class);
        type(issue, R.id.editor_title, "Hot issue");
        PhotoboxIssueTalkActivity photobox = EditorTest.photobox(issue, R.id.btn_load_photobox, PhotoboxIssueTalkActivity.class);
        // These picks go past what the issue talk photobox allows, so it shows its max alert.
        pick(photobox, 0, 0, 1);
        assertEquals(string(R.string.photobox_photo_attach_issuetalk_max_alert), message(dialog()));
        photobox.findViewById(R.id.ab_right_complete).performClick();
        returnResult(photobox, issue);
        // With only the cover the complete button has no click listener, so the post cannot be
        // sent until addText adds a text block.
        assertFalse("a cover alone", issue.findViewById(R.id.ab_right_complete).hasOnClickListeners());

        addText(issue, "What happened");
        assertTrue(issue.findViewById(R.id.ab_right_complete).hasOnClickListeners());
        issue.findViewById(R.id.btn_preview).performClick();
        ArrayList<UploadFileData> preview = started(PannEditorPreviewActivity.class).getParcelableArrayListExtra("editor_info");
        assertEquals(1, preview.get(0).getType());
        // while the preview is open the order list holds the cover, and its row shows the photo alone
        DragSortListView list = issue.findViewById(R.id.listview);
        // The row is built straight from the input adapter so its text view's visibility can be
        // read without the list laying it out.
        android.view.View row = list.getInputAdapter().getView(0, null, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.text).getVisibility());
        ImageView photo = row.findViewById(R.id.photo);
        Host.await(() -> photo.getDrawable() != null);

        JsonObject post = submitted(standIn, issue);
        // The issue talk goes out with category 30102 although the page cookie named 30101, and
        // its content starts with the image block ahead of the text.
        assertEquals("30102", post.get("cateCd").getAsString());
        JsonArray content = post.getAsJsonArray("content");
        assertEquals("image", content.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("What happened", content.get(1).getAsJsonObject().get("detail").getAsString());
    }

    @Test
    public void aSeriesIsPickedFromMyTalksPagedReorderedAndSentWithThePost() throws Exception {
        StandIn standIn = StandIn.get();
        PannEditorActivity editor = EditorTest.openEditor();
        editor.findViewById(R.id.btn_load).performClick();
        // Item 1 of the load dialog opens the series picker, and its my-talks button opens the
        // list of the user's own talks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PannEditorSeriesTalkActivity series = EditorTest.asked(editor, PannEditorSeriesTalkActivity.class);

        series.findViewById(R.id.btn_no_series_load_my_talk).performClick();
        PannEditorMyTalkActivity myTalks = EditorTest.asked(series, PannEditorMyTalkActivity.class);
        ListView list = myTalks.findViewById(R.id.listview);
        // The list shows a first page of 20; selecting the last row, index 19, makes it load the
        // next page, after which the count goes past 20.
        assertEquals(20, list.getAdapter().getCount());
        list.setSelection(19);
        Host.await(() -> list.getAdapter().getCount() > 20);
        for (int row : new int[] {0, 1, 2}) {
            list.getAdapter().getView(row, null, list).performClick();
        }
        // The first three row texts are the titles later compared with the talks the post names as
        // its series.
        String first = Host.texts(list).get(0), second = Host.texts(list).get(1), third = Host.texts(list).get(2);
        myTalks.findViewById(R.id.ab_right_complete).performClick();
        returnResult(myTalks, series);

        DragSortListView chosen = series.findViewById(R.id.listview);
        assertEquals(3, chosen.getAdapter().getCount());
        // With the picks in order first, second, third, moveItem(2, 0) gives third, first, second,
        // and removeItem(1) drops first, leaving third, second; Host.steps waits for the removal
        // to reach the adapter.
        chosen.moveItem(2, 0);
        chosen.removeItem(1);
        Host.steps(() -> chosen.getAdapter().getCount() == 2);
        series.findViewById(R.id.ab_right_complete).performClick();
        returnResult(series, editor);

        type(editor, R.id.editor_title, "Part three");
        addText(editor, "The story goes on");
        JsonObject post = submitted(standIn, editor);
        JsonArray sent = post.getAsJsonArray("series");
        // The series array follows that order; each entry's pannId is looked up in StandIn, and
        // the third entry must not be the removed talk.
        assertEquals(third, title(standIn, sent.get(0)));
        assertEquals(second, title(standIn, sent.get(1)));
        assertFalse(first.equals(title(standIn, sent.get(2))));
    }

    /**
     * Maps a series entry to the title of the stored post with its pannId, or an empty string when
     * StandIn holds no such post.
     */
    private static String title(StandIn standIn, com.google.gson.JsonElement talk) {
        JsonObject post = standIn.content.posts().getAsJsonObject(talk.getAsJsonObject().get("pannId").getAsString());
        return post == null ? "" : post.get("title").getAsString();
    }

    @Test
    public void aFanTalkNeedsAChannelAndANicknameOfLettersAndDigits() throws Exception {
        signedInWithPictures();
        PannEditorFanTalkActivity fan = fromWriteMenu(R.id.menu_panntok, PannEditorFanTalkActivity.class);
        type(fan, R.id.editor_title, "Fan meeting");
        fan.findViewById(R.id.editor_profile_content).performClick();
        type(fan, R.id.editor, "See you there");
        fan.findViewById(R.id.ab_right_complete).performClick();
        // With title, content and channel filled the complete button is live; clearing the channel
        // takes its listener away.
        assertTrue(fan.findViewById(R.id.ab_right_complete).hasOnClickListeners());

        fan.findViewById(R.id.btn_clear_channel).performClick();
        assertFalse("no channel", fan.findViewById(R.id.ab_right_complete).hasOnClickListeners());

        // A nickname with an underscore is refused with the validity dialog and the field keeps
        // its earlier value PannTester.
        type(fan, R.id.editor_nickname, "Pann_Tester");
        assertEquals(string(R.string.editor_nickname_valid_check), message(dialog()));
        assertEquals("PannTester", text(fan, R.id.editor_nickname));
    }
}

