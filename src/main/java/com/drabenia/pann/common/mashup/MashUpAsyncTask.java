/*
 * Runs one mash-up request off the main thread through MashUpHandler.request and hands the
 * MashUpResult to a MashUpCallback. When showProgress is true, onPreExecute shows a cancelable
 * progress dialog and registers this task as its cancel listener, so cancelling the dialog cancels
 * the task. onCancelled and onPostExecute both dismiss that dialog and then call the callback.
 * onCancelled passes a CANCELLED result, and onPostExecute passes the request result, which may be
 * null. The dialog field is shared between the pre-execute hook and both completion hooks.
 */
package com.drabenia.pann.common.mashup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.common.StatisticsParams;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;

import java.util.HashMap;

/**
 * MASH-UP 통신을 위한 AsyncTask
 * 
 */
public class MashUpAsyncTask extends CoroutinesAsyncTask<HashMap<String, String>, Integer, MashUpResult> implements
DialogInterface.OnCancelListener {

    /**
     * TAG
     */
    private static final String TAG = MashUpAsyncTask.class.getSimpleName();
    /**
     * context
     */
    private Context context = null;
    /**
     * 결과 전송 callback
     */
    private MashUpCallback callback = null;

    /**
     * Read only in onPreExecute; when it is false no dialog is created and progressDialog stays
     * null.
     */
    private boolean showProgress = true;

    private Dialog progressDialog = null;

    /**
     * 생성자
     * 
     * @param context context
     * @param callback callback
     */
    public MashUpAsyncTask(Context context, MashUpCallback callback) {
        this(context, callback, true);
    }

    /**
     * @param context context
     * @param callback MashUpCallback
     * @param showProgress 로딩 다이얼로그 표시 여부
     */
    public MashUpAsyncTask(Context context, MashUpCallback callback, boolean showProgress) {
        this(context, callback, null, showProgress);
    }

    public MashUpAsyncTask(Context context, MashUpCallback callback, StatisticsParams stParams) {
        this(context, callback, stParams, true);
    }

    /**
     * @param context context
     * @param callback MashUpCallback
     * @param stParams StatisticsParams
     * @param showProgress 로딩 다이얼로그 표시 여부
     */
    public MashUpAsyncTask(Context context, MashUpCallback callback, StatisticsParams stParams,
            boolean showProgress) {
        super("MashUpAsyncTask");
        this.context = context;
        this.callback = callback;
        this.showProgress = showProgress;
    }

    @Override
    protected MashUpResult doInBackground(HashMap<String, String>... params) {
        // With no parameters the callback receives null, and checkResult treats null as a network
        // failure.
        if (params == null || params.length < 1) {
            return null;
        }

        try {
            HashMap<String, String> request = params[0];
            // Only the first map is sent and any further maps are ignored; any exception from the
            // request is logged and becomes a null result.
            return MashUpHandler.request(context, request);
        } catch (Exception e) {
            Logger.error(MashUpAsyncTask.class.getSimpleName(), e);
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        Logger.debug(MashUpAsyncTask.class.getSimpleName(), "onCancelled()");

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.warn(TAG, e);
        }

        // A cancelled task gets a synthetic CANCELLED result, which checkResult accepts without
        // showing anything and answers with false, so callers can tell cancellation apart from
        // failure.
        MashUpResult mashUpResult = new MashUpResult(MashUpResult.CANCELLED);

        if (callback != null) {
            try {
                callback.onResult(mashUpResult);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    protected void onPostExecute(MashUpResult result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            try {
                // Dismissing can throw if the dialog's window is no longer attached, so the
                // failure is logged and the callback still runs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.warn(TAG, e);
            }
        }
        if (callback != null) {
            try {
                // Exceptions thrown by the callback are logged here and do not propagate out of
                // the completion hook.
                callback.onResult(result);
            } catch (Exception e) {
                Logger.error(MashUpAsyncTask.class.getSimpleName(), e);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the user cancels the progress dialog, because this task was passed as the
        // dialog's cancel listener in onPreExecute.
        cancel();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            // The returned dialog is kept so that onPostExecute and onCancelled can dismiss it
            // later.
            progressDialog = PannProgressDialog.createAndShow(context, null, true, this);
        }
        super.onPreExecute();
    }

    /**
     * 응답 callback interface
     * 
     */
    public static interface MashUpCallback {
        /**
         * 응답 전송 method
         * 
         * @param response Wrapper
         */
        void onResult(MashUpResult response);
    }

}
