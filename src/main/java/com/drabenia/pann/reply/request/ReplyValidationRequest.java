/*
 * Asks the server for the reply editor's input limits and hands the answer back to the editor
 * activity. requestValidation starts a MashUpAsyncTask with this object as the callback, and
 * onResult later unpacks the "validation" JSON into a PageResult. Its page, message, totalCount,
 * lastPage and rowCount fields carry the nickname length, the nickname character filter text, the
 * content length, the image size and the image count. On failure it asks the user to log in when
 * there is no session id; otherwise it shows the server message and closes the editor. The
 * activity is reached only by casting the stored Context, so every callback is skipped when the
 * context is some other type.
 */
package com.drabenia.pann.reply.request;

import android.content.Context;
import android.widget.Toast;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.model.AppConfig;
import com.drabenia.pann.model.PageResult;
import com.drabenia.pann.reply.view.PannReplyEditorActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ReplyValidationRequest implements MashUpAsyncTask.MashUpCallback {
    private Context context = null;
    private MashUpAsyncTask request = null;

    public ReplyValidationRequest(Context context) {
        this.context = context;
    }

    /**
     * prtsReplyId is sent only for a reply to a reply. For a top-level reply, where the id is null
     * or empty, the key is left out of the map entirely.
     */
    public void requestValidation(final String pannId, final String parentsReplyId) {
        HashMap<String, String> requestData = null;

        requestData = new HashMap<String, String>();
        requestData.put("url", context.getResources().getString(R.string.MASHUP_REPLY));
        requestData.put("pannId", pannId);

        if( DataUtil.isNotEmpty(parentsReplyId) ) {
            requestData.put("prtsReplyId", parentsReplyId);
        }

        // Each call creates a new task, and the field keeps only the latest one.
        request = new MashUpAsyncTask(context, this);
        request.execute(requestData);
    }

    @Override
    public void onResult(MashUpResult mashUpResult) {
        JSONObject data = null;

        if( MashUpHandler.checkResult(context, mashUpResult) ) {
            data = mashUpResult.getData();

            if( data != null ) {
                // optJSONObject returns null when the key is absent or not an object. That case
                // leads to onValidationLoaded(null), so the editor still fills in the nickname but
                // applies no limits.
                data = data.optJSONObject("validation");

                if( data != null ) {
                    JSONObject nicknameInfo = null;
                    JSONObject contentInfo = null;
                    JSONObject fileInfo = null;
                    PageResult pageResult = new PageResult();

                    nicknameInfo = data.optJSONObject("nickname");
                    contentInfo = data.optJSONObject("content");
                    fileInfo = data.optJSONObject("esImage");

                    // optInt yields 0 and optString yields "" for a missing key. A partial object
                    // therefore still produces a PageResult, with zeros in the slots that had no
                    // value.
                    if( nicknameInfo != null ) {
                        pageResult.setPage( nicknameInfo.optInt("maxSize") );
                        pageResult.setMessage( nicknameInfo.optString("charFilter") );
                    }

                    if( contentInfo != null ) {
                        pageResult.setTotalCount( contentInfo.optInt("maxSize") );
                    }

                    if( fileInfo != null ) {
                        pageResult.setLastPage( fileInfo.optInt("maxSize") );
                        pageResult.setRowCount( fileInfo.optInt("maxCount") );
                    }

                    if( context instanceof PannReplyEditorActivity ) {
                        ((PannReplyEditorActivity)context).onValidationLoaded(pageResult);
                    }
                }
                else {
                    if( context instanceof PannReplyEditorActivity ) {
                        ((PannReplyEditorActivity)context).onValidationLoaded(null);
                    }
                }
            }
        }
        else {
            // The failure branch acts only when the response carries a non-empty userMessage.
            // Otherwise nothing happens here, and the editor keeps its current state.
            data = mashUpResult.getData();

            if( data != null && DataUtil.isNotEmpty( data.optString("userMessage") ) ) {
                // An empty session id is taken to mean the user is not logged in, so the editor
                // shows its login prompt instead of closing.
                if( DataUtil.isEmpty(AppConfig.getInstance().getSessionId()) ) {
                    if( context instanceof PannReplyEditorActivity ) {
                        ((PannReplyEditorActivity)context).showLoginRequired();
                    }
                }
                else {
                    Toast.makeText(context, mashUpResult.getResultMessage(), Toast.LENGTH_SHORT).show();
                    if( context instanceof PannReplyEditorActivity ) {
                        ((PannReplyEditorActivity)context).finish();
                    }
                }
            }
        }
    }
}
