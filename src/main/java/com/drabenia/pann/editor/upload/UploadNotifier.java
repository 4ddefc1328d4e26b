package com.drabenia.pann.editor.upload;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.tempsave.TempSaveInsertTask;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.noti.NotificationChannelHelper;

/**
 * Shows upload progress, failure, retry and completion notices under one notification id, so each
 * call replaces the previous notice instead of adding a new one.
 */
public class UploadNotifier {

	/** Notification manager */
	private NotificationManager notificationManager = null;

	/** Notification builder */
	private NotificationCompat.Builder notificationBuilder = null;

	/** Notification ID */
	private int notificationId = 0;

	/** Small icon */
	private int smallIcon = 0;

	/** Large icon */
	private int largeIcon = 0;

	/** Title text */
	private final String uploadingTitle;

	/** Progress text */
	private final String uploadingProgressText;

	/** Upload fail title */
	private final String failTitle;

	/** Upload fail text */
	private final String failMessage;

	/** SUbText uploading */
	private final String uploadingSubtitle;

	/** SUbText upload fail */
	private final String failSubtitle;

	/** SUbText retry */
	private final String retryText;

	/** SUbText finish */
	private final String finishText;

	/**
	 * On API 26 and later a builder needs a channel id, so the channel comes from
	 * NotificationChannelHelper; older versions build without one.
	 */
	public UploadNotifier(Context context) {
		// Get system notification manager service.
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = NotificationChannelHelper.getInstance(context).getChannel(context);
			
			notificationBuilder = new NotificationCompat.Builder(context, channel.getId());

        } else {
        	// Notification builder
    		notificationBuilder = new NotificationCompat.Builder(context);
        }
		
		
		// Get localized texts.
		uploadingTitle = context
				.getString(R.string.upload_notification_uploading);
		
		uploadingProgressText = context
				.getString(R.string.upload_notification_uploading_cnt);
		failTitle = context.getString(R.string.upload_notification_upfail);
		failMessage = context.getString(R.string.upload_notification_upfail);
		uploadingSubtitle = context
				.getString(R.string.upload_notification_uploading);
		failSubtitle = context.getString(R.string.upload_notification_upfail);
		retryText = context
				.getString(R.string.upload_notification_upfail_retry);
		finishText = context.getString(R.string.upload_notification_upfinish);


		// Assign drawable icon image resource.
		// Use the lollipop version of icon if the Android version is Lollipop
		// over.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			// Below lollipop
			smallIcon = R.drawable.ic_launcher;
			largeIcon = R.drawable.ic_launcher;
		} else {
			// Lollipop over
			smallIcon = R.drawable.pann_noti_small_lollipop_icon;
			largeIcon = R.drawable.pann_noti_lollipop_icon;
		}

		// Taken once per construction; every later show, update and cancel on this notifier uses
		// the same id.
		notificationId = createNotificationId();
	}

	/**
	 * Create a new notification ID.
	 */
	private synchronized int createNotificationId() {
		// The cast keeps only the low 32 bits of the millisecond clock, so the id wraps about
		// every 49.7 days and can be negative.
		return (int) System.currentTimeMillis();
	}

	/**
	 * Show a 'Uploading' notification.
	 * 
	 * @param context
	 * @param destIntent
	 *            - Intent to launch when the nofication tapped.
	 * @param totalCount
	 *            - Total content count.
	 */
	public void showUploading(Context context, Intent destIntent, int totalCount) {

		// The text always starts at item 1, so for totalCount 3 it is formatted with (1, 3), and
		// the bar starts at 0 of 100.
		String progressText = String.format(uploadingProgressText, 1,
				totalCount);

		notificationBuilder.setContentTitle(progressText)
				.setSubText(uploadingSubtitle).setSmallIcon(smallIcon)
				.setProgress(100, 0, false).setAutoCancel(true)
				.setOngoing(true);

		PendingIntent contentIntent;

		// With no destination given, tapping opens the main screen.
		if (destIntent == null) {
			destIntent = new Intent(context, PannMainActivity.class);
		}

		// The notification id as request code keeps this PendingIntent apart from other notifiers,
		// and FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		contentIntent = PendingIntent.getActivity(context, notificationId,
				destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(contentIntent);

		if (notificationManager != null)
			notificationManager.notify(notificationId,
					notificationBuilder.build());
	}

	/**
	 * Update progress on the 'Uploading' state notification.
	 * 
	 * @param totalCount
	 *            - Total content count.
	 * @param currentCount
	 *            - Current upooling content nubmer.
	 * @param uploadPercent
	 *            - Current upload content percent completed.
	 */
	public void updateProgress(int totalCount, int currentCount,
			int uploadPercent) {

		// uploadPercent is on the 0 to 100 scale set in showUploading, so 45 fills 45% of the bar,
		// and the text becomes, for example, (2, 5).
		String progressText = String.format(uploadingProgressText,
				currentCount, totalCount);

		notificationBuilder.setContentTitle(progressText).setProgress(100,
				uploadPercent, false);

		if (notificationManager != null)
			notificationManager.notify(notificationId,
					notificationBuilder.build());
	}

	/**
	 * Show failure notification when upload failed.
	 * 
	 * @param context
	 * @param destIntent
	 *            - Intent to launch when the notification tapped.
	 * @param errorMessage
	 *            - Error message.
	 * @param destUrl
	 *            - URL to load on browser when tapped.
	 */
	public void showFailure(Context context, Intent destIntent,
			String errorMessage, String destUrl) {
		// A null or empty message falls back to the stock failure text.
		if (DataUtil.isNotEmpty(errorMessage) == false) {
			errorMessage = failMessage;
		}
		
		// A fresh builder, so the progress bar set on the shared builder does not carry over into
		// the failure notice.
		NotificationCompat.Builder failBuilder = null;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = NotificationChannelHelper.getInstance(context).getChannel(context);
			failBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else {
			failBuilder = new NotificationCompat.Builder(context);
		}

		failBuilder.setContentTitle(failTitle).setContentText(errorMessage)
				.setSubText(failSubtitle).setSmallIcon(smallIcon)
				.setOngoing(false).setAutoCancel(true);

		// Create a intent to open the PANN browser when the notification is
		// tapped.
		PendingIntent contentIntent;

		// Without destUrl no tap action is attached. When the caller passes its own destIntent,
		// destUrl is not added to it.
		if (DataUtil.isNotEmpty(destUrl)) {

			if (destIntent == null) {
				destIntent = new Intent(context, PannBrowserActivity.class);
				destIntent.putExtra("gourl", destUrl);
			}

			// Using the notification id as request code keeps this PendingIntent apart from other
			// notifiers, and FLAG_UPDATE_CURRENT replaces the extras of an existing match.
			contentIntent = PendingIntent.getActivity(context, notificationId,
					destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			failBuilder.setContentIntent(contentIntent);
		}

		if (notificationManager != null) {
			// Cancelling first removes the progress notice, then the result is posted under the
			// same id.
			notificationManager.cancel(notificationId);

			notificationManager
					.notify(notificationId, failBuilder.build());
		}
	}

	/**
	 * Show failure notification that reopens the editor to retry the upload.
	 * 
	 * @param context
	 * @param destIntent
	 *            - Intent to launch when the nofication tapped.
	 * @param uploadInfo
	 *            - {@link PannEditorInfo} upload information.
	 * @param errorMessage
	 *            - Error message.
	 * @param isModify
	 *            - Whether the upload was a modification.
	 */
	public void showEditorRetry(Context context, Intent destIntent,
			PannEditorInfo uploadInfo, String errorMessage, boolean isModify) {
		// A null or empty message falls back to the retry text.
		if (DataUtil.isNotEmpty(errorMessage) == false) {
			errorMessage = retryText;
		}
		
		NotificationCompat.Builder failBuilder = null;
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			
			NotificationChannel channel = NotificationChannelHelper.getInstance(context).getChannel(context);
			failBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else {
			failBuilder = new NotificationCompat.Builder(context);
		}
				

		failBuilder.setContentTitle(failTitle).setContentText(errorMessage)
				.setSubText(retryText).setSmallIcon(smallIcon)
				.setOngoing(false).setAutoCancel(true);

		if (notificationManager != null) {
			// The channel name picks the editor to reopen, and the caller's destIntent is
			// replaced. The passed intent is used only if reading uploadInfo throws before
			// reassignment, for example when it is null.
			try {

				// If the upload type is TALK(fantalk or issueTalk)
				if (uploadInfo.getChannelName().equals("30101")) {
					destIntent = new Intent(context,
							PannEditorFanTalkActivity.class);
					// CLEAR_TOP with SINGLE_TOP hands the intent to an existing editor instance in
					// the task instead of stacking a new one.
					destIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else if (uploadInfo.getChannelName().equals("30102")) {
					destIntent = new Intent(context,
							PannEditorIssueTalkActivity.class);
					destIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					destIntent = new Intent(context, PannEditorActivity.class);
					destIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}

				destIntent.putExtra("editor_info",
						uploadInfo);
				destIntent.putExtra("modify",
						isModify);
			} catch (Exception e) {
				Logger.logException(context.getClass().getSimpleName(), e);
			}

			PendingIntent contentIntent = PendingIntent.getActivity(context,
					notificationId, destIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			failBuilder.setContentIntent(contentIntent);

			notificationManager.cancel(notificationId);

			notificationManager
					.notify(notificationId, failBuilder.build());
		}

	}

	/**
	 * Show completion notification when upload successfully completed.
	 * The main activity is opened in a new task when tapped.
	 * 
	 * @param context
	 * @param destUrl
	 *            - URL to load on browser when tapped.
	 */
	public void showFinishInNewTask(Context context, String destUrl) {
		NotificationCompat.Builder finishBuilder = null;
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = NotificationChannelHelper.getInstance(context).getChannel(context);
			finishBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else  {
			// Notification builder
			finishBuilder = new NotificationCompat.Builder(context);	
		}
		
		finishBuilder
				.setContentTitle(finishText)
				.setContentText(
						context.getString(R.string.upload_notification_complete))
				.setSubText(finishText).setSmallIcon(smallIcon)
				.setOngoing(false).setAutoCancel(true);

		Intent destIntent = new Intent(context,
				PannMainActivity.class);
		destIntent.putExtra("uploadNotiActivity", PannConstants.browserActivityName);
		destIntent
				.putExtra("gourl", destUrl);
		// Adding FLAG_ACTIVITY_NEW_TASK is the only difference from showFinish.
		destIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		finishBuilder.setContentIntent(contentIntent);

		if (notificationManager != null) {
			notificationManager.cancel(notificationId);

			notificationManager.notify(notificationId, finishBuilder.build());
		}
	}

	/**
	 * Show completion notification when upload successfully completed.
	 * 
	 * @param context
	 * @param destUrl
	 *            - URL to load on browser when tapped.
	 */
	public void showFinish(Context context, String destUrl) {
		NotificationCompat.Builder finishBuilder = null;
		
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = NotificationChannelHelper.getInstance(context).getChannel(context);
			finishBuilder = new NotificationCompat.Builder(context, channel.getId());
		} else  {
			// Notification builder
			finishBuilder = new NotificationCompat.Builder(context);	
		}
		
				
		finishBuilder
				.setContentTitle(finishText)
				.setContentText(
						context.getString(R.string.upload_notification_complete))
				.setSubText(finishText).setSmallIcon(smallIcon)
				.setOngoing(false).setAutoCancel(true);

		Intent destIntent = new Intent(context,
				PannMainActivity.class);
		destIntent.putExtra("uploadNotiActivity", PannConstants.browserActivityName);
		destIntent
				.putExtra("gourl", destUrl);
		destIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, destIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		finishBuilder.setContentIntent(contentIntent);

		if (notificationManager != null) {
			notificationManager.cancel(notificationId);

			notificationManager.notify(notificationId, finishBuilder.build());
		}
	}

	/**
	 * Save the editor information as a draft and close the calling activity.
	 * 
	 * @param context
	 * @param uploadInfo
	 *            - {@link PannEditorInfo} upload information.
	 */
	public void uploadEditorInfo(final Context context,
			final PannEditorInfo uploadInfo) {

		// Null info saves nothing and leaves the activity open.
		if (uploadInfo == null)
			return;

		// context must be an Activity, because the callback casts it to finish the screen.
		CoroutinesAsyncTask<PannEditorInfo, Void, Integer> insertTask = new TempSaveInsertTask(
				context, true, new TempSaveInsertTask.InsertListener() {

					@Override
					public void onInserted(int draftKey) {
						// The draft key is stored on uploadInfo before the screen closes.
						uploadInfo.setDraftKey(String.valueOf(draftKey));
						((Activity) context).finish();
					}

				});

		// Failures to start the task are logged, not thrown, and the activity then stays open.
		try {
			insertTask.execute(new PannEditorInfo[] { uploadInfo });
		} catch (Exception e) {
			Logger.logException(UploadNotifier.class.getSimpleName(), e);
		}
	}
}
