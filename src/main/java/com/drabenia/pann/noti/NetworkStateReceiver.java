/*
 * Watches connectivity-change broadcasts and logs each connect or disconnect. On a connected event
 * while the after-boot flag in NotiPrefs is false, it sends the internal boot-complete action to
 * PollingScheduleManager and then sets the flag. Later reconnects do nothing until
 * BootCompleteReceiver clears the flag again.
 */
package com.drabenia.pann.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.setting.NotiPrefs;

public class NetworkStateReceiver extends BroadcastReceiver {

	private void sendBootCompleteBroadcast(final Context context, final Class<?> clazz) {
		final Intent intent = new Intent(context, clazz);
		intent.setAction(BootCompleteReceiver.ACTION_BOOT_COMPLETE);
		context.sendBroadcast(intent);
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
	        return;
        }

        // A missing extra defaults to false, so an intent without it counts as connected.
        final boolean noConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (noConnectivity) {
			Logger.log("TEMP", "NetworkStateReceiver disConnected");
        } else {
	        Logger.log("TEMP", "NetworkStateReceiver connected");

	        // BootCompleteReceiver sets this flag false on boot or reboot. Setting it true below
	        // limits the broadcast to one connected event per clearing.
	        if (!NotiPrefs.getCanAlarmRegAfterBoot(context)) {

		        Logger.log("TEMP", "NetworkStateReceiver Send BroadCast to  to Net Widget and Alarm notify");
		        sendBootCompleteBroadcast(context, PollingScheduleManager.class);

		        NotiPrefs.setCanAlarmRegAfterBoot(context, true);
	        }

        }
    }
}
