/*
 * Deletes locally saved drafts on a background task: either the single draft whose key was given,
 * or every draft of a service group. onPreExecute shows a progress dialog. doInBackground picks
 * the draft store by the service group code and returns 1 on success or 0 when the store throws.
 * onPostExecute either dismisses the dialog or, after a success inside TempSaveListActivity, hands
 * the still-open dialog to loadTempSaves. The service group must be non-null because it is
 * compared with equals.
 */
package com.drabenia.pann.tempsave;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.editor.tempsave.view.TempSaveListActivity;
import com.drabenia.pann.tempsave2.TempArticleDao;
import com.drabenia.pann.tempsave2.TempArticleDao2;
import com.drabenia.pann.tempsave2.TempArticleStore;
import com.drabenia.pann.tempsave2.TempSaveDbHelper;
import com.drabenia.pann.tempsave2.TempSaveDbHelper2;
import com.drabenia.pann.tempsave2.TempSaveFanTalkDbHelper;

public class TempSaveDeleteTask extends CoroutinesAsyncTask<Void, Void, Integer> implements DialogInterface.OnCancelListener {
    private static final int FAILURE = 0;
    private static final int SUCCESS = 1;
    private Context context = null;
    private Dialog dialog = null;
    private String svcGb = null;
    /**
     * Key of the draft to delete; null or empty means every draft in the chosen store is deleted.
     */
    private String targetId = null;

    public TempSaveDeleteTask(Context context, String key, String svcGroup) {
        super("TempSaveDeleteController");
        this.context = context;
        this.targetId = key;
        this.svcGb = svcGroup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This task is registered as the dialog's cancel listener, but its onCancel is empty, so a
        // cancel does not stop the deletion.
        this.dialog = PannProgressDialog.createAndShow(this.context, null, true, this);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Starts as the failure code 0, so any exception below returns 0.
        Integer nResult = Integer.valueOf(0);
        SQLiteDatabase db = null;
        // each service group keeps its drafts in its own database
        if (this.svcGb.equals("30101")) {
            TempSaveFanTalkDbHelper dbHelper = TempSaveFanTalkDbHelper.getInstance(this.context);
            try {
                // The database handle from the helper is closed in finally after the store call,
                // whether or not that call threw.
                db = dbHelper.getWritableDatabase();
                // A non-empty key selects a single-draft delete; otherwise all drafts of this
                // store are removed.
                if (DataUtil.isNotEmpty(this.targetId)) {
                    TempArticleDao2.getInstance(this.context).deleteTempArticle(this.context, this.targetId);
                } else {
                    TempArticleDao2.getInstance(this.context).deleteAllTempArticles(this.context);
                }
                // The result becomes 1 only after the store call returns without throwing.
                nResult = Integer.valueOf(1);
                return nResult;
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
                return nResult;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        } else if (this.svcGb.equals("30102")) {
            // The 30102 group deletes through TempArticleStore over TempSaveDbHelper2 instead of
            // the DAO classes.
            TempSaveDbHelper2 dbHelper = TempSaveDbHelper2.getInstance(this.context);
            try {
                db = dbHelper.getWritableDatabase();
                if (DataUtil.isNotEmpty(this.targetId)) {
                    TempArticleStore.getInstance(this.context).deleteTempArticle(this.context, this.targetId);
                } else {
                    TempArticleStore.getInstance(this.context).deleteAllTempArticles(this.context);
                }
                nResult = Integer.valueOf(1);
                return nResult;
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
                return nResult;
            } finally {
                db.close();
            }
        } else {
            // Any other group code falls back to TempArticleDao over TempSaveDbHelper.
            TempSaveDbHelper dbHelper = TempSaveDbHelper.getInstance(this.context);
            try {
                db = dbHelper.getWritableDatabase();
                if (DataUtil.isNotEmpty(this.targetId)) {
                    TempArticleDao.getInstance(this.context).deleteTempArticle(this.context, this.targetId);
                } else {
                    TempArticleDao.getInstance(this.context).deleteAllTempArticles(this.context);
                }
                nResult = Integer.valueOf(1);
                return nResult;
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
                return nResult;
            } finally {
                db.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // On failure the dialog is only dismissed and no message is shown; on success in
        // TempSaveListActivity the dialog is passed to loadTempSaves instead of being dismissed
        // here.
        if (result.intValue() == 0) {
            if (this.dialog != null) {
                try {
                    if (this.dialog.isShowing()) {
                        this.dialog.dismiss();
                    }
                } catch (Exception e) {
                    Logger.warn(this.context.getClass().getSimpleName(), e);
                }
            }
        } else if (this.context instanceof TempSaveListActivity) {
            ((TempSaveListActivity) this.context).loadTempSaves(this.dialog);
        } else if (this.dialog != null) {
            // A success outside TempSaveListActivity just dismisses the dialog, and a failure to
            // dismiss is logged rather than thrown.
            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                Logger.warn(this.context.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Cancel is ignored, so the task keeps running to onPostExecute.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
