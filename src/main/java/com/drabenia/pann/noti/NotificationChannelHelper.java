/*
 * Keeps one cached helper per process. On construction it reads the channel id and name from
 * string resources and makes sure a notification channel with that id exists. A missing channel is
 * created with default importance, vibration on and badges off. getChannel looks the channel up by
 * id on every call and recreates it if it has been deleted, so callers on API 26+ get a channel
 * object to take the id from.
 */
package com.drabenia.pann.noti;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.drabenia.pann.R;

import java.util.List;

/**
 * 알림 채널을 생성하고 조회한다.
 *
 */

public class NotificationChannelHelper {
	/**
	 * The first Context passed to getInstance decides which resources are read; contexts passed
	 * later are ignored.
	 */
	private static NotificationChannelHelper instance;

	private String channelId   = null;
	private String channelName = null;

	private NotificationChannelHelper(Context context) {
		this.channelId = context.getResources().getString(R.string.notification_channel_id);
		this.channelName = context.getResources().getString(R.string.notification_channel_name);

		ensureChannel(context);
	}

	public static NotificationChannelHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationChannelHelper(context);
		}

		return instance;
	}

	@TargetApi(26)
	private NotificationChannel ensureChannel(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

		// 채널이 생성되지 않은경우 채널을 생성한다.
		if (notificationChannel == null) {
			notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.enableVibration(true);
			// 8.0 이상 배지 표시 여부 설정
			notificationChannel.setShowBadge(false);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		return notificationChannel;
	}

	@TargetApi(26)
	private void findChannelByName(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<NotificationChannel> l = notificationManager.getNotificationChannels();
		int size = l.size();
		for (int i = 0; i < size; i++) {
			String s = l.get(i).getName().toString();
			if (s != null && s.equals(channelName)) {
			}
		}
	}

	@TargetApi(26)
	public NotificationChannel getChannel(Context context) {
		// Reads the channel from the system on each call instead of caching it, so a deleted
		// channel is noticed and rebuilt.
		NotificationChannel notificationChannel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId);

		if (notificationChannel == null) {
			// Notification channel 이 생성되지 않은채로 반환되었다면 채널생성.
			notificationChannel = ensureChannel(context);
		}

		return notificationChannel;
	}
}
