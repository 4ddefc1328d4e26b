/*
 * Registers and cancels the one-shot polling alarm, which starts PollingScheduleService at 9:00 a
 * set number of days ahead. On the internal boot-complete action it reads the stored first-launch
 * time. If the value is missing it uses now without saving it; if it cannot be parsed it uses now
 * and saves it. It then re-registers the alarm for 9:00 ten days after that time, but only if that
 * moment is still ahead. Every alarm is a service PendingIntent keyed by request code, so
 * scheduling and cancelling with the same code refer to the same alarm.
 */
package com.drabenia.pann.noti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.setting.NotiPrefs;

import java.util.Calendar;
import java.util.Date;

/**
 * 알람예약을 등록/해제한다.
 */
public class PollingScheduleManager extends BroadcastReceiver {
	// Request Code
	public static final int NO_REQUEST_CODE        = -1;
	public static final int ALT_REQUEST_CODE        = 1;
	public static final int UNSET_REQUEST_CODE        = -1;

	public static final String EXTRA_REQUEST_CODE   = "REQUEST_CODE";
	public static final String EXTRA_TRIGGER_TIME   = "TRIGGER_TIME";

	/**
	 * Used both as the PendingIntent request code and as the extra. PollingScheduleService shows a
	 * notification only when the extra equals this value.
	 */
	public static final int POLLING_REQUEST_CODE = 1000;

	/**
	 * n일 후 아침 9시에 알림
	 */
	public static final int POLLING_DAYS_AHEAD = 10;

	/**
	 * Cancels first, then sets an alarm for 9:00 ten days from now. Because equal PendingIntents
	 * replace each other in AlarmManager, at most one polling alarm remains.
	 */
	public void schedulePolling(final Context context) {
		//이전꺼는 cancel 하기
		cancelPolling(context);
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		scheduleAlarm(context, POLLING_REQUEST_CODE, nextMorningTime(POLLING_DAYS_AHEAD));
	}

	public void cancelPolling(final Context context) {
		cancelAlarm(context, POLLING_REQUEST_CODE);
		Logger.log("TEMP", " Pann Noti removed ");
	}

	/**
	 * 일반 BroadcastReceiver
	 *
	 * @param context 컨텍스트
	 * @param intent intent
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String debugMessagePrefix = PollingScheduleManager.class.getSimpleName() + " ";
		// 부팅 완료 시 알람 세팅 로직
		if (BootCompleteReceiver.ACTION_BOOT_COMPLETE.equals(intent.getAction())) {
			// 최초 실행 시간 가져와 해당시간 이후로 10일 후 알림.
			String appLauncherTime = NotiPrefs.getAppLauncherTime(context);

			// 설정된 값이 없을 시 현재 시간으로 설정
			appLauncherTime = (appLauncherTime == null || appLauncherTime.equals("")) ? Long.toString(System.currentTimeMillis()) : appLauncherTime;

			// 값 파싱 - 만일 파싱 에러 시 현재 시간으로 설정
			long launcherTime;

			try {
				// On a parse failure the current time replaces the stored value, so later boots
				// parse cleanly.
				launcherTime = Long.parseLong(appLauncherTime);
			} catch (NumberFormatException numberFormatException) {
				launcherTime = System.currentTimeMillis();

				NotiPrefs.setAppLauncherTime(context, Long.toString(launcherTime));

				Logger.logWarning("POLLING", debugMessagePrefix + numberFormatException.getMessage());
			}

			resetPolling(context, launcherTime);
		}
	}

	public void resetPolling(Context context, long lastSchedule) {
		Logger.log("POLLING", " Pann Polling Reset... ");

		// Example: a time on day D at 14:30 gives day D+10 at 09:00:00. If that moment has already
		// passed, nothing is scheduled and no earlier alarm is cancelled here.
		long launcherTime = morningTimeAfterDays(lastSchedule,POLLING_DAYS_AHEAD);

		// 현재 시간이 시작시간보다 적을 경우 알림 예약
		if (System.currentTimeMillis() < launcherTime) {
			scheduleAlarm(context, POLLING_REQUEST_CODE, launcherTime);
		}

		Logger.log("POLLING", " Pann Noti reset ");
		Logger.log("POLLING", " ");
	}

	/**
	 * 알람을 등록한다. 알람 수신은 PollingScheduleService가 담당한다.
	 *
	 * @param context     컨텍스트
	 * @param requestCode 요청코드
	 * @param triggerTime 트리거시간
	 * @return 알람등록에 성공한경우 true. 알람등록에 실패한경우 false
	 */
	public boolean scheduleAlarm(final Context context, int requestCode, long triggerTime) {
		try {
			Intent intent = new Intent(context, PollingScheduleService.class);
			intent.putExtra(EXTRA_REQUEST_CODE, requestCode); // 내가 등록한 알람과 다른 요청코드이면 수신하지 않게 한다.
			intent.putExtra(EXTRA_TRIGGER_TIME, triggerTime);
			// Extras do not take part in PendingIntent matching, so with flags 0 any existing
			// PendingIntent for this class and request code is reused.
			PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// API 22 and below use set. Newer versions use setAndAllowWhileIdle so the alarm can
			// still fire while the device is in Doze idle mode.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			} else {
				alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
			}

			Logger.log("POLLING", "requestCode(" + requestCode + ") :" + new Date(triggerTime).toString());

			return true;
		} catch (final Exception e) {
			// Any exception becomes a false return. schedulePolling and resetPolling ignore the
			// result.
			return false;
		}
	}

	/**
	 * Builds the same PendingIntent as scheduleAlarm for a given code but without TRIGGER_TIME. It
	 * first fires at triggerTime and then every intervalMillis.
	 */
	public boolean scheduleRepeatingAlarm(final Context context, int requestCode, long triggerTime, long intervalMillis) {
		try {
			Intent intent = new Intent(context, PollingScheduleService.class);
			intent.putExtra(EXTRA_REQUEST_CODE, requestCode); // 내가 등록한 알람과 다른 요청코드이면 수신하지 않게 한다.
			PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, intervalMillis, pendingIntent);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public boolean cancelAlarm(final Context context, int requestCode) {
		try {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, PollingScheduleService.class);
			intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
			// Cancel finds the alarm only if this intent matches the scheduled one in target class
			// and request code; the extra does not affect matching.
			PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, 0);
			alarmManager.cancel(pendingIntent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private long nextMorningTime(int days) {
		return morningTimeAfterDays(System.currentTimeMillis(), days);
	}

	/**
	 * Example: day D at 22:15:40 with days 10 gives day D+10 at 09:00:00 local time. Calendar.add
	 * rolls over month and year ends.
	 */
	private long morningTimeAfterDays(long time, int days) {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(time);

		// days 일 후 9시로 설정한다.
		calender.add(Calendar.DATE, days);
		calender.set(Calendar.HOUR_OF_DAY, 9);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);

		return calender.getTimeInMillis();
	}

	public int randomInRange(int min, int max) {
		int range = max - min + 1;
		// Both ends are included. For example, min 1 and max 3 give a range of 3, so Math.random()
		// times 3 truncates to 0, 1 or 2, and the result is 1, 2 or 3.
		return min + (int) (Math.random() * range);
	}
}
