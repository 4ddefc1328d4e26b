/*
 * Saves one editor draft to the local store for its channel on a background task, inserting it
 * when it has no draft key and updating it otherwise. onPreExecute shows a progress dialog unless
 * quiet is set. doInBackground returns the store's result, or -1 when the store throws.
 * onPostExecute dismisses the dialog, shows a failure or success toast and, on success, passes the
 * result to the optional InsertListener.
 */
package com.drabenia.pann.tempsave;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.tempsave2.TempArticleDao;
import com.drabenia.pann.tempsave2.TempArticleDao2;
import com.drabenia.pann.tempsave2.TempArticleStore;
import com.drabenia.pann.tempsave2.TempSaveDbHelper;
import com.drabenia.pann.tempsave2.TempSaveDbHelper2;
import com.drabenia.pann.tempsave2.TempSaveFanTalkDbHelper;

public class TempSaveInsertTask extends CoroutinesAsyncTask<PannEditorInfo, Void, Integer> implements DialogInterface.OnCancelListener {
    /**
     * -1 marks failure here and in onPostExecute, so a store call that itself returns -1 is
     * treated as a failure too.
     */
    private final int FAILURE_CODE = -1;
    private Context context = null;
    private Dialog dialog = null;
    private InsertListener listener = null;
    /**
     * When true no progress dialog is shown, but the result toast still appears.
     */
    private boolean quiet = false;

    public interface InsertListener {
        /**
         * Receives the integer returned by the store's insert or update call.
         */
        void onInserted(int i);
    }

    public TempSaveInsertTask(Context context, boolean quiet, InsertListener listener) {
        super("TempSaveInsertController");
        this.context = context;
        this.quiet = quiet;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.quiet) {
            this.dialog = PannProgressDialog.createAndShow(this.context, null, true, this);
        }
    }

    @Override
    protected Integer doInBackground(PannEditorInfo... params) {
        // execute must be given at least one item; any further items are ignored.
        PannEditorInfo item = params[0];
        Integer nResult = Integer.valueOf(-1);
        // a draft without a key is new and gets inserted, otherwise it is updated
        if (item.getChannelName().equals("30101")) {
            TempSaveFanTalkDbHelper dbHelper = TempSaveFanTalkDbHelper.getInstance(this.context);
            try {
                // The writable database is opened through the helper before the store call; the
                // returned handle is not kept.
                dbHelper.getWritableDatabase();
                if (DataUtil.isEmpty(item.getDraftKey())) {
                    nResult = Integer.valueOf(TempArticleDao2.getInstance(this.context).insertTempArticle(this.context, item));
                } else {
                    nResult = Integer.valueOf(TempArticleDao2.getInstance(this.context).updateTempArticle(this.context, item));
                }
            } catch (Exception e) {
                // The exception is logged and nResult stays -1, which onPostExecute reports as a
                // failure.
                Logger.error(TempSaveInsertTask.class.getSimpleName(), e);
            }
        } else if (item.getChannelName().equals("30102")) {
            // The 30102 channel saves through TempArticleStore; any other channel goes through
            // TempArticleDao.
            TempSaveDbHelper2 dbHelper = TempSaveDbHelper2.getInstance(this.context);
            try {
                dbHelper.getWritableDatabase();
                if (DataUtil.isEmpty(item.getDraftKey())) {
                    nResult = Integer.valueOf(TempArticleStore.getInstance(this.context).insertTempArticle(this.context, item));
                } else {
                    nResult = Integer.valueOf(TempArticleStore.getInstance(this.context).updateTempArticle(this.context, item));
                }
            } catch (Exception e) {
                Logger.error(TempSaveInsertTask.class.getSimpleName(), e);
            }
        } else {
            TempSaveDbHelper dbHelper = TempSaveDbHelper.getInstance(this.context);
            try {
                dbHelper.getWritableDatabase();
                if (DataUtil.isEmpty(item.getDraftKey())) {
                    nResult = Integer.valueOf(TempArticleDao.getInstance(this.context).insertTempArticle(this.context, item));
                } else {
                    nResult = Integer.valueOf(TempArticleDao.getInstance(this.context).updateTempArticle(this.context, item));
                }
            } catch (Exception e) {
                Logger.error(TempSaveInsertTask.class.getSimpleName(), e);
            }
        }
        return nResult;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The dialog is null in quiet mode, so only a dialog this task showed gets dismissed; a
        // failure to dismiss is logged, not thrown.
        if (this.dialog != null) {
            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                Logger.warn(this.context.getClass().getSimpleName(), e);
            }
        }
        if (-1 == result.intValue()) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.context, R.string.tempsave_process_fail, 0).show();
            return;
        }
        Toast.makeText(this.context, R.string.tempsave_process_success, 0).show();
        if (this.listener != null) {
            // The listener is called only on success, after the success toast.
            this.listener.onInserted(result.intValue());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
