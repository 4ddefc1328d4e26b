package com.drabenia.pann;

import static com.drabenia.pann.EditorTest.dialog;
import static com.drabenia.pann.EditorTest.message;
import static com.drabenia.pann.EditorTest.pick;
import static com.drabenia.pann.EditorTest.press;
import static com.drabenia.pann.EditorTest.returnResult;
import static com.drabenia.pann.EditorTest.string;
import static com.drabenia.pann.EditorTest.text;
import static com.drabenia.pann.EditorTest.type;
import static com.drabenia.pann.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.drabenia.auth.AuthTestSupport;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.editor.photobox.view.PhotoboxIssueTalkActivity;
import com.drabenia.pann.reply.ReplyUploadIntentService;
import com.drabenia.pann.reply.view.PannReplyEditorActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    /** The reply editor a deep link opens, its limits loaded. */
    static PannReplyEditorActivity replyEditor(String link) throws InterruptedException {
        MainScreenTest.main(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // started gives the intent the main screen started, so the editor gets exactly the extras
        // the link produced.
        return Robolectric.buildActivity(PannReplyEditorActivity.class, started(PannReplyEditorActivity.class)).setup().get();
    }

    static PannReplyEditorActivity loaded(PannReplyEditorActivity reply) throws InterruptedException {
        // A non-empty nickname field is taken as the sign that the editor's data has arrived.
        Host.await(() -> text(reply, R.id.editor_nickname).length() > 0);
        return reply;
    }

    /** Complete hands the reply to the upload service, which the system then runs. */
    static Intent send(PannReplyEditorActivity reply) throws InterruptedException {
        reply.findViewById(R.id.ab_right_complete).performClick();
        assertTrue(reply.isFinishing());
        // The click only records the service start. The test then builds ReplyUploadIntentService
        // with that intent and runs its command itself.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReplyUploadIntentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ReplyUploadIntentService.class, Host.parcelled(upload)).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent. The wait ends when the browser
        // opens or the upload-failure notification appears, and on failure null is returned.
        Intent[] browser = new Intent[1];
        Host.await(() -> (browser[0] = started(PannBrowserActivity.class)) != null
                || EditorTest.notificationTexts().contains(string(R.string.upload_notification_upfail)));
        return browser[0];
    }

    static JsonObject lastReply(StandIn standIn) {
        JsonArray replies = standIn.content.replies();
        // The newest reply is last; on an empty list get(-1) throws.
        return replies.get(replies.size() - 1).getAsJsonObject();
    }

    @Test
    public void aReplyWithAPhotoIsUploadedSentAndOpened() throws Exception {
        StandIn standIn = TalkEditorsTest.signedInWithPictures();
        PannReplyEditorActivity reply = loaded(replyEditor("pann://reply.write?pann_id=501"));
        assertEquals("PannTester", text(reply, R.id.editor_nickname));
        type(reply, R.id.editor, "Nice cat");
        PhotoboxIssueTalkActivity photobox = EditorTest.photobox(reply, R.id.btn_load_photobox, PhotoboxIssueTalkActivity.class);
        pick(photobox, 0, 1);
        assertTrue(photobox.isFinishing());
        // The photobox result is fed back to the editor by hand, after which the attachment area
        // must be visible.
        returnResult(photobox, reply);
        assertTrue(reply.findViewById(R.id.photo_attach_layout).isShown());

        // Counted before sending so that exactly one new upload can be checked. The reply's fid
        // must be that upload's key, and its redirectUrl the page the browser opens.
        int uploads = standIn.content.uploads.size();
        Intent browser = send(reply);
        JsonObject stored = lastReply(standIn);
        assertEquals("Nice cat", stored.get("content").getAsString());
        assertEquals("501", stored.get("pannId").getAsString());
        assertEquals(uploads + 1, standIn.content.uploads.size());
        assertTrue(standIn.content.uploads.containsKey(stored.get("fid").getAsString()));
        assertEquals(stored.get("redirectUrl").getAsString(), browser.getStringExtra("gourl"));
        assertTrue(EditorTest.notificationTexts().contains(string(R.string.upload_notification_upfinish)));
    }

    @Test
    public void aReplyToAReplyGoesOutWithItsParent() throws Exception {
        StandIn standIn = AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        // subWrite with prts_reply_id makes this an answer to reply 7001, which must arrive as
        // prtsReplyId.
        PannReplyEditorActivity reply = loaded(replyEditor("pann://reply.subWrite?pann_id=501&prts_reply_id=7001"));
        type(reply, R.id.editor, "Agreed");
        send(reply);
        assertEquals("7001", lastReply(standIn).get("prtsReplyId").getAsString());
        assertEquals("Agreed", lastReply(standIn).get("content").getAsString());
    }

    @Test
    public void aTalkThatTakesNoRepliesToastsAndOneWithoutAProfileAsksForIt() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        // Talk 999 takes no replies, so sending must end in the toast waited for below.
        PannReplyEditorActivity reply = loaded(replyEditor("pann://reply.write?pann_id=999"));
        type(reply, R.id.editor, "Hello?");
        send(reply);
        Host.await(() -> "This talk takes no more replies.".equals(ShadowToast.getTextOfLatestToast()));

        // This account has no profile, so opening the editor must ask for one. The positive button
        // opens the gender info page with type=G and leaves the editor open.
        AuthTestSupport.login("newbie", "fresh-start-3");
        PannReplyEditorActivity unknown = replyEditor("pann://reply.write?pann_id=501");
        Host.await(() -> dialog() != null && dialog().isShowing() && message(dialog()).equals(string(R.string.gender_msg)));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(started(PannBrowserActivity.class).getStringExtra("gourl").startsWith(string(R.string.MASHUP_GENDER_INFO) + "?type=G"));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void theReplyInputRules() throws Exception {
        AuthTestSupport.start();
        AuthTestSupport.login("pannuser", "correct-horse-7");
        PannReplyEditorActivity reply = loaded(replyEditor("pann://reply.write?pann_id=501"));
        // Complete has no click listener while the text is empty.
        assertFalse("no text yet", reply.findViewById(R.id.ab_right_complete).hasOnClickListeners());
        type(reply, R.id.editor, "x".repeat(400));
        // 400 typed characters are cut to 300.
        assertEquals(300, text(reply, R.id.editor).length());
        assertTrue(reply.findViewById(R.id.ab_right_complete).hasOnClickListeners());

        // A space in the nickname brings up the validity message. "ALongerNickname" has 15
        // characters and is cut to 10.
        type(reply, R.id.editor_nickname, "Pann Tester");
        assertEquals(string(R.string.editor_nickname_valid_check), message(dialog()));
        type(reply, R.id.editor_nickname, "ALongerNickname");
        assertEquals(10, text(reply, R.id.editor_nickname).length());

        // Back asks before discarding the reply, and confirming finishes the editor.
        reply.onBackPressed();
        assertEquals(string(R.string.reply_editor_write_cancel), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(reply.isFinishing());
    }
}
