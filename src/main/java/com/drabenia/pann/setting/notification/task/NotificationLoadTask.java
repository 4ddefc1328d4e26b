/*
 * Reads all stored notifications from NoticeDao off the main thread and delivers them to
 * SettingNotificationListActivity. A progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute before the list is handed over.
 */
package com.drabenia.pann.setting.notification.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.PannProgressDialog;
import com.drabenia.pann.model.NotiInfo;
import com.drabenia.pann.notice.NoticeDao;
import com.drabenia.pann.setting.notiList.view.SettingNotificationListActivity;

import java.util.ArrayList;

public class NotificationLoadTask extends CoroutinesAsyncTask<Void, Void, ArrayList<NotiInfo>> implements DialogInterface.OnCancelListener {
	private Context			context = null;
	private Dialog			progressDialog = null;
	
	public NotificationLoadTask(Context context) {
		super("SettingLoadNotificationListController");
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The null check means a dialog is created only once per task instance.
		if (this.progressDialog == null)
			this.progressDialog = PannProgressDialog.createAndShow(this.context, null, true, this);
	}

	@Override
	protected ArrayList<NotiInfo> doInBackground(Void... params) {
		// This stays null if the query throws, and the null then goes on to the activity, whose
		// setNotifications ignores it.
		ArrayList<NotiInfo> noticeList = null;
		try {
			noticeList = NoticeDao.getInstance(context).selectNoticeList();
		} catch (Exception e) {
			Logger.error(NotificationLoadTask.class.getSimpleName(), e);
		}
		
		return noticeList;
	}

	@Override
	protected void onPostExecute(ArrayList<NotiInfo> result) {
		// The context must be a SettingNotificationListActivity, because the result is delivered
		// through an unchecked cast after the dialog is closed.
		super.onPostExecute(result);
		
		if (this.progressDialog != null) {
			try {
				// The isShowing check and the catch keep a failed dismissal from blocking delivery
				// of the result.
				if (this.progressDialog.isShowing())
					this.progressDialog.dismiss();
			} catch(Exception e) {
				Logger.warn(this.context.getClass().getSimpleName(), e);
			}
		}
		
		// Activity로 데이타 전달
		((SettingNotificationListActivity)this.context).setNotifications(result);
	}
	
	/**
	 * Takes no action, so cancelling the dialog does not stop the load.
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {}
}
