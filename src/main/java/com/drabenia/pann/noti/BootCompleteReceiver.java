/*
 * Reacts to a system broadcast: for boot or reboot actions it clears the after-boot alarm flag.
 * Then, for any action it receives on API 24 and up, it sends the app's own boot-complete action
 * to PollingScheduleManager, which registers the polling alarm again.
 */
package com.drabenia.pann.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drabenia.pann.setting.NotiPrefs;

public class BootCompleteReceiver extends BroadcastReceiver {
	public static final String ACTION_BOOT_COMPLETE = "com.drabenia.pann.intent.action.BOOT_COMPLETE";

	/**
	 * Builds an explicit intent aimed at the given class, so only that receiver gets the custom
	 * action.
	 */
	private void sendBootCompleteBroadcast(final Context context, final Class<?> clazz) {
		final Intent intent = new Intent(context, clazz);
		intent.setAction(ACTION_BOOT_COMPLETE);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_REBOOT.equals(intent.getAction())) {
			NotiPrefs.setCanAlarmRegAfterBoot(context, false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sendBootCompleteBroadcast(context, PollingScheduleManager.class);
		}
	}
}
