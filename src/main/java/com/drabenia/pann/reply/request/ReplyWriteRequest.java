/*
 * Sends a finished reply to the reply write endpoint through a MashUpAsyncTask: post id, nickname,
 * content, parent reply id, fid and svcGb. Every key goes into the map even when its value is
 * null, unlike ReplyValidationRequest, which leaves out an empty parent id. onResult only passes
 * the result to MashUpHandler.checkResult and ignores its return value, so the caller gets no
 * success or failure signal.
 */
package com.drabenia.pann.reply.request;

import android.content.Context;

import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;

import java.util.HashMap;

public class ReplyWriteRequest implements MashUpAsyncTask.MashUpCallback {
    private Context context = null;
    private MashUpAsyncTask request = null;

    public ReplyWriteRequest(Context context) {
        this.context = context;
    }

    public void writeReply(final String pannId , final String nickName, final String content, final String parentsReplyId, final String fid, final String svcGb) {
        HashMap<String, String> requestData = null;

        requestData = new HashMap<String, String>();
        requestData.put("url", context.getResources().getString(R.string.MASHUP_REPLY_WRITE));
        requestData.put("pannId", pannId);
        requestData.put("nickname", nickName);
        requestData.put("content", content);
        requestData.put("prtsReplyId", parentsReplyId);
        requestData.put("fid", fid);
        requestData.put("svcGb", svcGb);
        
        request = new MashUpAsyncTask(context, this);
        request.execute(requestData);
    }

    @Override
    public void onResult(MashUpResult mashUpResult) {
        MashUpHandler.checkResult(context, mashUpResult);
    }
}
