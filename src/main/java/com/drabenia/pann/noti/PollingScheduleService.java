/*
 * Started by the polling alarm. It acts only when the request-code extra equals
 * POLLING_REQUEST_CODE. It then checks that notifications are enabled and that the login or logout
 * subcode, chosen by login state, has the 1 or 2 bit set. If so, it posts a fixed morning
 * notification that opens PannMainActivity; otherwise it only sets is_alarm_expired, which is also
 * set after posting. showNotification fills the text fields, postNotification reads them, and the
 * service stops itself after each start.
 */
package com.drabenia.pann.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.util.NotiTextProvider;
import com.drabenia.pann.setting.NotiPrefs;

/**
 * PollingScheduleManager 가 등록한 알람 설정에 따라 알림을 띄우는 Service
 *
 */

public class PollingScheduleService extends Service {

	private final String defaultTitle = "[판앱] 오늘의 톡";
	private String title = "";
	private String body = "";
	private String subText = "";
	private String typeCode = "";
	/**
	 * A fixed id, so each polling notification replaces the previous one instead of stacking.
	 */
	private final int NOTIFICATION_ID = 4097;
	/**
	 * Set only in handleIntent. postNotification builds nothing unless this equals 1, so calling
	 * showNotification first would post nothing.
	 */
	private int notificationType;

	public PollingScheduleService() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The work runs synchronously, so stopSelf ends the service right after it. A null intent,
		// as on a sticky restart, throws inside handleIntent and is swallowed by its catch.
		handleIntent(intent);
		stopSelf();

		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void handleIntent(Intent intent) {
		try {
			// A missing extra reads as UNSET_REQUEST_CODE, -1, which never equals 1000, so such
			// starts do nothing.
			int requestCode = intent.getIntExtra(PollingScheduleManager.EXTRA_REQUEST_CODE, PollingScheduleManager.UNSET_REQUEST_CODE);

			Logger.log("POLLING"," ScheduleService requestCode : "+requestCode);
			// 수신한 요청코드와 등록한 요청코드가 다를경우 리턴한다.
			if (requestCode == PollingScheduleManager.POLLING_REQUEST_CODE) {


				if (NotiPrefs.isNotiEnabled(this)) {
					boolean isAlarm = false;
					if (AuthUserUtil.getInstance(this).isLogined()) {
						int reg = NotiPrefs.getSettings(this).getLoginSubcode();
						// Either low bit passes. For example, 1, 2, 3 or 6 pass, while 0, 4 or 8
						// do not.
						if ((reg & 2) > 0 || (reg & 1) > 0) {
							isAlarm = true;
						}
					} else {
						int nonreg = NotiPrefs.getSettings(this).getLogoutSubcode();
						if ((nonreg & 2) > 0 || (nonreg & 1) > 0) {
							isAlarm = true;
						}
					}

					if (!isAlarm)
					{
						PreferenceUtil.getInstance().putBoolean(this, "is_alarm_expired", true);
						return ;
					}

					// Polling 용 알림
					notificationType = 1;

					//알림 표시
					showNotification();

				} else {
					PreferenceUtil.getInstance().putBoolean(this, "is_alarm_expired", true);
				}
			}
		} catch (Exception e) {
		}
	}

	public void showNotification() {
		Logger.log("POLLING"," setNotification ");

		// The subtext is not shown in the notification; it travels only as the notiIdValue extra
		// of the tap intent.
		subText = NotiTextProvider.getText();

		if (notificationType == 1) {
			typeCode = String.valueOf(1);
			title = defaultTitle;
			body = "오늘의 톡 보면서 즐거운 아침 시작하세요";
		}

		postNotification(notificationType, title, body, subText, typeCode);

		stopSelf();
	}

	/**
	 * Pann Notification 을 게시한다.
	 */
	@SuppressWarnings("deprecation")
	public void postNotification(int type, String title, String msg, String subText, String typeCode) {
		int notiLargeIconId = 0;
		int notiSmallIconId = R.drawable.ic_launcher;

			// API 20 and below use the launcher icon for both sizes; API 21 and up use separate
			// small and large icons.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				notiSmallIconId = R.drawable.ic_launcher;
				notiLargeIconId = R.drawable.ic_launcher;
			} else {
				notiSmallIconId = R.drawable.pann_noti_small_lollipop_icon;
				notiLargeIconId = R.drawable.pann_noti_lollipop_icon;
			}

		Intent notificationIntent = new Intent(PollingScheduleService.this, PannMainActivity.class);

		// CLEAR_TOP with SINGLE_TOP reuses an existing PannMainActivity at the top of its task
		// instead of starting another copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// Only type 1 builds and posts anything; any other type returns without a notification.
		if (type == 1) {
			notificationIntent.putExtra("alarmNotiType", "pollingTodayTalk");
			notificationIntent.putExtra("notiIdValue", subText);

			int notiType = 0;
			notificationIntent.putExtra("notiType", notiType);

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On API 26 and up the builder needs a channel id, and the helper recreates the
				// channel if it was deleted.
				NotificationChannel channel = NotificationChannelHelper.getInstance(this).getChannel(this);
				String notificationChannelId = channel.getId();

				builder = new NotificationCompat.Builder(PollingScheduleService.this,
								  notificationChannelId);
			} else {
				builder = new NotificationCompat.Builder(PollingScheduleService.this);
			}

			// 아이콘 설정해주기. 필수.
			builder.setSmallIcon(notiSmallIconId);

			builder.setColor(16727070);
			Bitmap largerIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), notiLargeIconId);
			builder.setLargeIcon(largerIcon);
			// 알림바에 표시될 제목
			builder.setContentTitle((CharSequence) title);
			// 알림바에 표시될 내용
			builder.setContentText((CharSequence) msg);
			builder.setWhen(System.currentTimeMillis());

			// 한번재생 되면 제거하기..
			builder.setAutoCancel(true);

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Normal and vibrate ringer modes add DEFAULT_VIBRATE only when the vibration setting
			// is on. Silent and any other mode keep 0, meaning no defaults.
			int defaultSetting = 0;
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {// 일반모드
				if(NotiPrefs.getSettings(PollingScheduleService.this).isVibration())
					defaultSetting = Notification.DEFAULT_VIBRATE;
			} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {// 무음모드
				// 기본값. 진동 없음.
			} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {// 진동모드
				if(NotiPrefs.getSettings(PollingScheduleService.this).isVibration())
					defaultSetting = Notification.DEFAULT_VIBRATE;
			}

			// O버전 이상은 Channel 을 이용해서 notification 설정을 제어한다.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// Defaults apply only below API 26; from there the channel's own settings, created
				// with vibration on, take effect.
				builder.setDefaults(defaultSetting);
			}

			// The type is the request code. FLAG_UPDATE_CURRENT replaces the extras of an existing
			// PendingIntent, so a tap carries the latest subtext.
			builder.setContentIntent(PendingIntent.getActivity(PollingScheduleService.this, type, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			// Cancelling first removes any earlier polling notification, so the new one is posted
			// fresh instead of updated in place.
			notificationManager.cancel(NOTIFICATION_ID);
			notificationManager.notify(NOTIFICATION_ID, builder.build());

			PreferenceUtil.getInstance().putBoolean(this, "is_alarm_expired", true);
		}
	}
}
