/*
 * Deletes stored notifications in the background while a progress dialog is shown. onPreExecute
 * opens the dialog, doInBackground removes either one notification or all of them through
 * NoticeDao, and onPostExecute dismisses the dialog. No result is reported back to the caller.
 */
package com.drabenia.pann.setting.notification.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.notice.NoticeDao;

public class NotificationDeleteTask extends CoroutinesAsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
	private Context			context = null;
	private Dialog			progressDialog = null;
	/**
	 * Defaults to -1, and the id decides between deleting one entry and deleting all of them.
	 */
	private int 			notificationId = -1;

	public NotificationDeleteTask(Context context, int notificationId) {
		super("SettingDeleteNotificationListController");
		this.context = context;
		this.notificationId = notificationId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressDialog = PannProgressDialog.createAndShow(this.context, null, true, this);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Only positive ids delete a single entry. An id of 0 or any negative id, such as the
			// default -1, deletes every notification.
			if (notificationId > 0)
				NoticeDao.getInstance(context).deleteNotice(this.notificationId);
			else
				NoticeDao.getInstance(context).deleteAllNotices();

		} catch (Exception e) {
			// Failures are only logged, and the task still completes and closes the dialog.
			Logger.error(NotificationDeleteTask.class.getSimpleName(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (this.progressDialog != null) {
			try {
				// The isShowing check and the catch keep a failed dismissal from propagating; the
				// failure is only logged as a warning.
				if (this.progressDialog.isShowing())
					this.progressDialog.dismiss();
			} catch(Exception e) {
				Logger.warn(this.context.getClass().getSimpleName(), e);
			}
		}
	}
	
	/**
	 * This listener is handed to the dialog but takes no action, so cancelling the dialog does not
	 * stop the deletion.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {}
}
