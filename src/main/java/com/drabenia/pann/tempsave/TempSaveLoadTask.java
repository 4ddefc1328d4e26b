/*
 * Reads every saved draft of a service group from its local store on a background task and hands
 * the list to TempSaveListActivity.onListLoaded. A progress dialog passed to the constructor is
 * reused, and onPreExecute creates one only when none was given. onPostExecute dismisses whichever
 * dialog is in place before delivering the list. The list is null when the store throws, and the
 * context must be a TempSaveListActivity.
 */
package com.drabenia.pann.tempsave;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.tempsave.view.TempSaveListActivity;
import com.drabenia.pann.tempsave2.TempArticleDao;
import com.drabenia.pann.tempsave2.TempArticleDao2;
import com.drabenia.pann.tempsave2.TempArticleStore;
import com.drabenia.pann.tempsave2.TempSaveDbHelper;
import com.drabenia.pann.tempsave2.TempSaveDbHelper2;
import com.drabenia.pann.tempsave2.TempSaveFanTalkDbHelper;

import java.util.ArrayList;

public class TempSaveLoadTask extends CoroutinesAsyncTask<Void, Void, ArrayList<PannEditorInfo>> implements DialogInterface.OnCancelListener {
    private Context context = null;
    private Dialog dialog = null;
    private String svcGroup = null;

    public TempSaveLoadTask(Context context, Dialog dialog, String svcGroup) {
        super("TempSaveLoadController");
        this.context = context;
        // May be a dialog the caller is already showing; null makes onPreExecute create a new one.
        this.dialog = dialog;
        this.svcGroup = svcGroup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.dialog == null) {
            this.dialog = PannProgressDialog.createAndShow(this.context, null, true, this);
        }
    }

    @Override
    protected ArrayList<PannEditorInfo> doInBackground(Void... params) {
        // Stays null if a store call throws, and that null is then passed to onListLoaded.
        ArrayList<PannEditorInfo> itemList = null;
        // each service group keeps its drafts in its own database
        if (this.svcGroup.equals("30101")) {
            TempSaveFanTalkDbHelper dbHelper = TempSaveFanTalkDbHelper.getInstance(this.context);
            try {
                dbHelper.getWritableDatabase();
                itemList = TempArticleDao2.getInstance(this.context).loadTempArticles(this.context);
            } catch (Exception e) {
                Logger.error(TempSaveLoadTask.class.getSimpleName(), e);
            }
        } else if (this.svcGroup.equals("30102")) {
            TempSaveDbHelper2 dbHelper = TempSaveDbHelper2.getInstance(this.context);
            try {
                dbHelper.getWritableDatabase();
                itemList = TempArticleStore.getInstance(this.context).loadTempArticles(this.context);
            } catch (Exception e) {
                Logger.error(TempSaveLoadTask.class.getSimpleName(), e);
            }
        } else {
            TempSaveDbHelper dbHelper = TempSaveDbHelper.getInstance(this.context);
            try {
                dbHelper.getWritableDatabase();
                // The fallback group reads through getTempArticles, while the other two stores use
                // loadTempArticles.
                itemList = TempArticleDao.getInstance(this.context).getTempArticles(this.context);
            } catch (Exception e) {
                Logger.error(TempSaveLoadTask.class.getSimpleName(), e);
            }
        }
        return itemList;
    }

    @Override
    protected void onPostExecute(ArrayList<PannEditorInfo> list) {
        super.onPostExecute(list);
        // The dialog is dismissed before the list is delivered, and a failure to dismiss is only
        // logged.
        if (this.dialog != null) {
            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {
                Logger.warn(this.context.getClass().getSimpleName(), e);
            }
        }
        ((TempSaveListActivity) this.context).onListLoaded(list);
    }

    /**
     * Cancel is ignored, so the load still finishes and delivers its list.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
