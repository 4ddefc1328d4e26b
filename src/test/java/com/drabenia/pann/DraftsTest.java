/*
 * Checks that editor drafts are saved, listed, loaded back and deleted through the temp save
 * screens. The static helpers encode the UI path. saveFromBack presses back and the dialog's
 * neutral button. drafts opens the load menu's first item and waits for the list or its empty
 * layout. loadThenDelete loads the first row into the editor, reopens the list and deletes that
 * row. The tests cover what a draft keeps, which store each editor type writes to, the limit of
 * 100 drafts and that logout empties the store.
 */
package com.drabenia.pann;

import static com.drabenia.pann.EditorTest.addText;
import static com.drabenia.pann.EditorTest.asked;
import static com.drabenia.pann.EditorTest.dialog;
import static com.drabenia.pann.EditorTest.message;
import static com.drabenia.pann.EditorTest.pick;
import static com.drabenia.pann.EditorTest.press;
import static com.drabenia.pann.EditorTest.returnResult;
import static com.drabenia.pann.EditorTest.string;
import static com.drabenia.pann.EditorTest.text;
import static com.drabenia.pann.EditorTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.view.PhotoboxActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxIssueTalkActivity;
import com.drabenia.pann.editor.series.view.PannEditorMyTalkActivity;
import com.drabenia.pann.editor.series.view.PannEditorSeriesTalkActivity;
import com.drabenia.pann.editor.tempsave.view.TempSaveListActivity;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.tempsave2.TempArticleDao;
import com.drabenia.pann.tempsave2.TempArticleDao2;
import com.drabenia.pann.tempsave2.TempArticleStore;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    /** Back with content, then "temp save": the editor closes once the draft is stored. */
    static void saveFromBack(Activity editor) throws InterruptedException {
        // Back on an editor with content opens a dialog; its neutral button is the temp save
        // choice.
        editor.onBackPressed();
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        // The editor finishes only once the draft is stored, so waiting on isFinishing also waits
        // on the save.
        Host.await(editor::isFinishing);
    }

    /** The editor's load menu, first item: the drafts list, once it has loaded. */
    static TempSaveListActivity drafts(Activity editor) throws InterruptedException {
        editor.findViewById(R.id.btn_load).performClick();
        // Item 0 of the load menu is the drafts list; item 1 is the series screen, as used in the
        // talk draft test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TempSaveListActivity drafts = asked(editor, TempSaveListActivity.class);
        ListView list = drafts.findViewById(R.id.listview);
        // Either outcome ends the wait: an adapter once rows have loaded, or the empty layout when
        // there are none.
        Host.await(() -> list.getAdapter() != null || drafts.findViewById(R.id.no_tempsave_layout).isShown());
        return drafts;
    }

    /** Loads the first draft back into the editor, then deletes it from a new list. */
    static void loadThenDelete(Activity editor, Supplier<Activity> sameEditorAgain) throws InterruptedException {
        TempSaveListActivity drafts = drafts(editor);
        ListView list = drafts.findViewById(R.id.listview);
        // The right area of a row selects that draft; returnResult then hands the list's result
        // back to the editor.
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_area_layout).performClick();
        returnResult(drafts, editor);

        // The editor is taken again through the supplier for the second list.
        TempSaveListActivity again = drafts(sameEditorAgain.get());
        ListView rows = again.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_remove).performClick();
        // Remove first asks for confirmation; only the positive button deletes.
        assertEquals(string(R.string.tempsave_remove), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With a single draft stored, deleting it leaves the empty layout showing.
        Host.await(() -> again.findViewById(R.id.no_tempsave_layout).isShown());
    }

    @Test
    public void aTalkDraftKeepsItsTextPhotoAndSeriesAndCanBeDeleted() throws Exception {
        TalkEditorsTest.signedInWithPictures();
        PannEditorActivity editor = EditorTest.openEditor();
        type(editor, R.id.editor_title, "Draft one");
        addText(editor, "Keep this");
        PhotoboxActivity photobox = EditorTest.photobox(editor);
        pick(photobox, 0, 0);
        photobox.findViewById(R.id.ab_right_complete).performClick();
        returnResult(photobox, editor);
        editor.findViewById(R.id.btn_load).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        PannEditorSeriesTalkActivity series = asked(editor, PannEditorSeriesTalkActivity.class);
        series.findViewById(R.id.btn_no_series_load_my_talk).performClick();
        PannEditorMyTalkActivity myTalks = asked(series, PannEditorMyTalkActivity.class);
        ListView talks = myTalks.findViewById(R.id.listview);
        // Chooses the first of the user's own talks as the series entry.
        talks.getAdapter().getView(0, null, talks).performClick();
        myTalks.findViewById(R.id.ab_right_complete).performClick();
        returnResult(myTalks, series);
        series.findViewById(R.id.ab_right_complete).performClick();
        returnResult(series, editor);
        saveFromBack(editor);

        PannEditorActivity next = EditorTest.openEditor();
        TempSaveListActivity drafts = drafts(next);
        assertTrue(Host.texts(drafts.findViewById(R.id.listview)).contains("Draft one"));
        ListView list = drafts.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.right_area_layout).performClick();
        // The draft is read from the list's result before returnResult hands it over, to check
        // fields the editor doesn't show.
        PannEditorInfo draft = shadowOf(drafts).getResultIntent().getParcelableExtra("temp_save");
        returnResult(drafts, next);
        assertEquals("Draft one", text(next, R.id.editor_title));
        // The draft keeps two upload files, one from the added text and one from the picked photo,
        // and the second has type 1.
        assertEquals(2, draft.getUploadFiles().size());
        assertEquals(1, draft.getUploadFiles().get(1).getType());
        // The one talk chosen in the series screen is kept as well.
        assertEquals(1, draft.getTalkList().size());

        loadThenDelete(next, () -> next);
    }

    @Test
    public void fanTalkAndIssueTalkDraftsGoToTheirOwnStores() throws Exception {
        TalkEditorsTest.signedInWithPictures();
        PannEditorFanTalkActivity fan = TalkEditorsTest.fromWriteMenu(R.id.menu_panntok, PannEditorFanTalkActivity.class);
        type(fan, R.id.editor_title, "Fan draft");
        saveFromBack(fan);
        PannEditorIssueTalkActivity issue = TalkEditorsTest.fromWriteMenu(R.id.menu_issuetok, PannEditorIssueTalkActivity.class);
        type(issue, R.id.editor_title, "Issue draft");
        addText(issue, "Facts first");
        PhotoboxIssueTalkActivity cover = EditorTest.photobox(issue, R.id.btn_load_photobox, PhotoboxIssueTalkActivity.class);
        pick(cover, 0, 0);
        cover.findViewById(R.id.ab_right_complete).performClick();
        returnResult(cover, issue);
        saveFromBack(issue);

        android.content.Context app = RuntimeEnvironment.getApplication();
        // Fan talk drafts go to TempArticleDao2 and issue talk drafts to TempArticleStore, leaving
        // TempArticleDao empty; the title comes back through getWriterId.
        assertEquals("Fan draft", TempArticleDao2.getInstance(app).loadTempArticles(app).get(0).getWriterId());
        assertEquals("Issue draft", TempArticleStore.getInstance(app).loadTempArticles(app).get(0).getWriterId());
        assertTrue(TempArticleDao.getInstance(app).getTempArticles(app).isEmpty());

        PannEditorFanTalkActivity fanAgain = TalkEditorsTest.fromWriteMenu(R.id.menu_panntok, PannEditorFanTalkActivity.class);
        loadThenDelete(fanAgain, () -> fanAgain);
        assertEquals("Fan draft", text(fanAgain, R.id.editor_title));
        PannEditorIssueTalkActivity issueAgain = TalkEditorsTest.fromWriteMenu(R.id.menu_issuetok, PannEditorIssueTalkActivity.class);
        loadThenDelete(issueAgain, () -> issueAgain);
        assertEquals("Issue draft", text(issueAgain, R.id.editor_title));
    }

    @Test
    public void theHundredthDraftIsTheLastAndLoggingOutDeletesThemAll() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PannEditorActivity editor = EditorTest.openEditor();
        // Fills the store directly up to 100 drafts, so the editor's save is the 101st.
        for (int i = 0; i < 100; i++) {
            PannEditorInfo info = new PannEditorInfo();
            info.setWriterId("Old " + i);
            info.setChannelName("c20");
            TempArticleDao.getInstance(app).insertTempArticle(editor, info);
        }
        type(editor, R.id.editor_title, "One too many");
        editor.onBackPressed();
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        // The save fails with a toast, then a dialog names the count limit, and the store stays at
        // 100.
        Host.await(() -> string(R.string.tempsave_process_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(string(R.string.tempsave_over_max_count), message(dialog()));
        assertEquals(100, TempArticleDao.getInstance(app).getTempArticles(app).size());

        App.getInstance().doLogout();
        // Logout deletes the drafts, and the wait is needed because the store becomes empty only
        // some time after the call.
        Host.await(() -> TempArticleDao.getInstance(app).getTempArticles(app).isEmpty());
    }
}
