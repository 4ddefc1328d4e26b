/*
 * Turns push-notification registration state and incoming NotiInfo messages into server status
 * updates and shown notifications. checkStatus reads the registration id and app version stored in
 * the "gcm_preference" file through getPreferences and getRegistrationId. It then rewrites the
 * NotificationSettings bit masks through NotiPrefs and sends the chosen subcode through
 * sendStatusUpdate. showNotification builds the launch Intent with buildIntent, loads the remote
 * images with Glide and posts one notification per option type. For some option types it also
 * stores the notice and sets the launcher badge.
 */
package com.drabenia.pann.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PannConstants;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.NotiInfo;
import com.drabenia.pann.notice.NoticeDao;
import com.drabenia.pann.setting.NotiPrefs;
import com.drabenia.pann.setting.NotificationSettings;

public class NotiManager
{
	private static final String LOG_TAG = "NOTI";
	/**
	 * Public and mutable, and sent as the "from" extra of every notification Intent.
	 */
	public static String tag = "NOTI";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static boolean regIdMissing = false;
	/**
	 * processRegistrationFailedStatus clears the stored id only while this is false, and it sets
	 * the flag back to true, so a second call does nothing.
	 */
	public static boolean isInitialRegIdRegistered = true;
	
	public static final String PREF_NAME = "gcm_preference";
	public static final String KEY_REGISTRATION_ID = "registration_id";
	public static final String KEY_APP_VERSION = "app_version";
	
	/**
	 * Does nothing unless getRegistrationId returns "", meaning no id is stored or the stored app
	 * version differs from the current one. The raw stored id then tells a fresh install (empty
	 * id) from an app update (id present, version changed).
	 */
	public static void checkStatus(final Context context)
	{
		Logger.info(LOG_TAG, ">> NotiManager checkStatus() <<");
		
		String regId = getRegistrationId(context);
		
		Logger.error("NOVA", "NotiManager checkStatus() regId is " + regId);
		if (DataUtil.isEmpty(regId))
		{
			Logger.info(LOG_TAG, "NotiManager checkStatus() regId is null");
			regIdMissing = false;
			SharedPreferences prefs = getPreferences(context);
			String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
			String registeredVersion = prefs.getString(KEY_APP_VERSION, "");
			
			String currentVersion = DeviceUtil.getAppVersionName(context);
			
			NotificationSettings notificationSettings = NotiPrefs.getSettings(context);
			
			if (DataUtil.isEmpty(registrationId))
			{
				Logger.info(LOG_TAG, ">>> new Download status");
				if (AuthUserUtil.getInstance(context).isLogined())
				{ // Login status
					Logger.info(LOG_TAG, ">>> Login status");
					// Clearing the low two bits leaves 0x3c unchanged. For the subcode, 0x3f &
					// ~0x3 = 0x3c, so a fresh logged-in install reports 0x3c. Bits 0x1 and 0x2 are
					// the option values that showNotification still lets through when logged out.
					notificationSettings.setLoginSubcode(0x3c);
					notificationSettings.setLoginSubcode(notificationSettings.getLoginSubcode() & ~0x3);
					notificationSettings.setLogoutSubcode(0);
					notificationSettings.setSubcode(0x3f);
					notificationSettings.setSubcode(notificationSettings.getSubcode() & ~0x3);
					NotiPrefs.saveSettings(context, notificationSettings);
					sendStatusUpdate(context, null, notificationSettings.getSubcode());
				}
				else
				{ // Logout status
					Logger.info(LOG_TAG, ">>> Logout status");
					notificationSettings.setLoginSubcode(0x3c);
					notificationSettings.setLoginSubcode(notificationSettings.getLoginSubcode() & ~0x3);
					notificationSettings.setLogoutSubcode(0);
					notificationSettings.setSubcode(0x3f);
					notificationSettings.setSubcode(notificationSettings.getSubcode() & ~0x3);
					NotiPrefs.saveSettings(context, notificationSettings);
					NotiPrefs.setNotiEnabled(context, false);
					// A fresh logged-out install disables notifications locally and reports
					// subcode 0, even though the saved subcode is 0x3c.
					sendStatusUpdate(context, null, 0);
				}
			}
			else if (!registeredVersion.equals(currentVersion))
			{
				Logger.info(LOG_TAG, ">>> update status");
				if (AuthUserUtil.getInstance(context).isLogined())
				{
					// The outcome of DeviceUtil.shouldShowNotification decides whether the low
					// bits 0x3 stay set. If it returns true, the full 0x3f is sent. Otherwise 0x3f
					// & ~0x3 = 0x3c is sent.
					if (DeviceUtil.shouldShowNotification(context))
					{
						Logger.info(LOG_TAG, ">>> Login, isEventAlarmOnUser:true");
						notificationSettings.setLoginSubcode(0x3c);
						notificationSettings.setLogoutSubcode(0x3);
						notificationSettings.setSubcode(0x3f);
					}
					else
					{
						Logger.info(LOG_TAG, ">>> Login, isEventAlarmOnUser:false");
						notificationSettings.setLoginSubcode(0x3c);
						notificationSettings.setLogoutSubcode(0);
						notificationSettings.setSubcode(0x3f);
						notificationSettings.setSubcode(notificationSettings.getSubcode() & ~0x3);
					}
					NotiPrefs.saveSettings(context, notificationSettings);
					sendStatusUpdate(context, null, notificationSettings.getSubcode());
				}
				else
				{
					if (DeviceUtil.shouldShowNotification(context))
					{
						Logger.info(LOG_TAG, ">>> Logout, isEventAlarmOnUser:true");
						notificationSettings.setLoginSubcode(0x3c);
						notificationSettings.setLogoutSubcode(0x3);
						notificationSettings.setSubcode(0x3);
						NotiPrefs.saveSettings(context, notificationSettings);
						sendStatusUpdate(context, null, notificationSettings.getSubcode());
					}
					else
					{
						Logger.info(LOG_TAG, ">>> Logout, isEventAlarmOnUser:false");
						notificationSettings.setLoginSubcode(0x3c);
						notificationSettings.setLogoutSubcode(0);
						sendStatusUpdate(context, null, 0);
					}
				}
			}
		}
	}
	
	private static final String KEY_UPLOAD_NOTI_ID = "UPLOAD_NOTI_ID";
	
	/**
	 * Hands out ids from a counter stored in PreferenceUtil, returning the stored value and saving
	 * value + 1. A stored 99999 is returned as is, and a stored 100000 wraps to 0, so the ids
	 * cycle through 0..99999. The first call on a fresh install returns 0.
	 */
	public static int nextNotiId(Context context)
	{
		PreferenceUtil prefs = PreferenceUtil.getInstance();
		
		int id = prefs.getInt(context, KEY_UPLOAD_NOTI_ID, 0);
		if (id >= 100000)
			id = 0;
		
		prefs.putInt(context, KEY_UPLOAD_NOTI_ID, id + 1);
		
		return id;
	}
	
	/**
	 * The context argument is not used; the application instance from App.getInstance supplies the
	 * preferences.
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		App application = App.getInstance();
		return application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns "" both when nothing is stored and when the id was saved under another app version.
	 * Callers cannot tell the two cases apart, and checkStatus rereads the raw preferences to do
	 * so.
	 */
	public static String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString(KEY_REGISTRATION_ID, "");
		
		if (DataUtil.isEmpty(registrationId))
		{
			Logger.info(LOG_TAG, "NotiManager Registration not found.");
			return "";
		}
		
		String registeredVersion = prefs.getString(KEY_APP_VERSION, "");
		String currentVersion = DeviceUtil.getAppVersionName(context);
		
		Logger.info(LOG_TAG, "NotiManager registeredVersion : " + registeredVersion + "\ncurrentVersion : " + currentVersion);
		
		if (!registeredVersion.equals(currentVersion))
		{
			Logger.error(LOG_TAG, "NotiManager App version changed.");
			return "";
		}
		
		return registrationId;
	}
	
	public static void processRegistrationFailedStatus(Context context)
	{
		if (!isInitialRegIdRegistered)
		{
			isInitialRegIdRegistered = true;
			
			Logger.info(LOG_TAG, "> NotiManager-processRegistrationFailedStatus isInitialRegIdRegistered = true <>");
			
			SharedPreferences.Editor editor = getPreferences(context).edit();
			editor.putString(KEY_REGISTRATION_ID, "");
			// commit writes synchronously, so the cleared id is on disk before this method
			// returns.
			editor.commit();
		}
	}
	
	/**
	 * Resends the saved subcode without recomputing it, unlike checkStatus.
	 */
	public static void refreshStatus(Context context)
	{
		NotificationSettings notificationSettings = NotiPrefs.getSettings(context);
		
		sendStatusUpdate(context, null, notificationSettings.getSubcode());
	}
	
	public static void deleteNoti(Context context)
	{
		try
		{
			// getRegistrationId may give "" here, after a version change or before registration.
			new NotiDeleteAsyncTask(context, getRegistrationId(context), null).execute();
		}
		catch (Exception e)
		{
			Logger.error(LOG_TAG, e);
		}
	}
	
	/**
	 * Any exception is logged and swallowed, so if the big picture load fails the whole notification
	 * is dropped; a failed icon load falls back to the app icon. Glide's FutureTarget.get blocks
	 * until the image loads, so this must not run on the main thread.
	 */
	public static void showNotification(final Context context, final NotiInfo notiInfo)
	{
		try
		{
			Logger.debug(LOG_TAG, "showNotification()", notiInfo);
			if (notiInfo == null)
			{
				return;
			}
			// While logged out, only option values 1 and 2 are shown; every other value is dropped
			// before any work is done.
			if (!AuthUserUtil.getInstance(context).isLogined() && notiInfo.getOptionBitwise() != 1 && notiInfo.getOptionBitwise() != 2)
			{
				Logger.debug(LOG_TAG, "LogOut : Personal noti. return!!! ");
				return;
			}

			final int icon;
			final int icon2;

			// KITKAT_WATCH is API 20, so devices before Lollipop use the launcher icon for both
			// the small and the fallback large icon.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
			{
				icon = R.drawable.ic_launcher;
				icon2 = R.drawable.ic_launcher;
			}
			else
			{
				icon = R.drawable.pann_noti_small_lollipop_icon;
				icon2 = R.drawable.pann_noti_lollipop_icon;
			}

			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder;

			// From API 26 the builder needs a channel id, taken from NotificationChannelHelper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationChannelHelper notificationChannelHepler = NotificationChannelHelper.getInstance(context);
				NotificationChannel channel = notificationChannelHepler.getChannel(context);
				builder = new NotificationCompat.Builder(context, channel.getId());
			}
			else
			{
				builder = new NotificationCompat.Builder(context);
			}

			Intent intent = buildIntent(context, notiInfo);

			intent.putExtra("gourl", notiInfo.getUrl());
			intent.putExtra("from", tag);

			// msgId doubles as the notification id, so each option type has a single slot. A
			// second reply (0x10) replaces the first, and every unlisted option shares id 0.
			// Options 0x4 to 0x20 also overwrite the category name with a localized label.
			int msgId = 0;
			switch (notiInfo.getOptionBitwise())
			{
				case 0x1:
					msgId = 0x1;
					break;

				case 0x2:
					msgId = 0x2;
					break;

				case 0x4:
					msgId = 0x4;
					notiInfo.setCategoryName(context.getString(R.string.noti_todays_talk));
					break;

				case 0x8:
					msgId = 0x8;
					notiInfo.setCategoryName(context.getString(R.string.noti_best_reply));
					break;

				case 0x10: // 답글
					msgId = 0x10;
					notiInfo.setCategoryName(context.getString(R.string.noti_reply));
					break;

				case 0x20: // 내가 쓴 반응에 대한 반응
					msgId = 0x20;
					notiInfo.setCategoryName(context.getString(R.string.noti_reply_of_reply));
					break;

				default:
					break;
			}

			intent.putExtra("notiType", notiInfo.getOption());
			intent.putExtra("notiIdValue", notiInfo.getNotiId());

			// The time-based request code keeps PendingIntent.getActivity from returning an
			// earlier matching PendingIntent that still holds older extras, because extras are not
			// part of the match.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);

			builder.setContentTitle(DataUtil.isEmpty(notiInfo.getTitle()) ? context.getString(R.string.noti_default_title) : notiInfo.getTitle());
			builder.setContentText(notiInfo.getMessage());
			builder.setTicker(notiInfo.getMessage());
			builder.setContentIntent(pendingIntent);
			builder.setSmallIcon(icon);
			builder.setColor(0xff3c1e);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);

			Bitmap bitmap;
			// The small icon shown in the status bar always comes from resources; the
			// notification's smallIcon URL feeds the large icon instead.
			if (DataUtil.isNotEmpty(notiInfo.getSmallIcon()))
			{
				FutureTarget<Bitmap> futureTarget =
						Glide.with(context)
								.asBitmap()
								.load(notiInfo.getSmallIcon())
								.submit();

				try
				{
					bitmap = futureTarget.get();
				}
				catch (Exception e)
				{
					Logger.error(LOG_TAG, e);
					bitmap = null;
				}
				// Clearing the target hands the loaded bitmap's resources back to Glide once it
				// has been read.
				Glide.with(context).clear(futureTarget);

				if (bitmap == null)
				{
					bitmap = BitmapFactory.decodeResource(context.getResources(), icon2);
				}
			}
			else
				bitmap = BitmapFactory.decodeResource(context.getResources(), icon2);
			builder.setLargeIcon(bitmap);

			// Unlike the icon load, this get() has no local catch.
			if(DataUtil.isNotEmpty(notiInfo.getLargeIcon()))
			{
				FutureTarget<Bitmap> redirectFutureTarget =
						Glide.with(context)
							.asBitmap()
							.load(notiInfo.getLargeIcon())
							.submit();

				Bitmap redirectBitmap = redirectFutureTarget.get();
				Glide.with(context).clear(redirectFutureTarget);

				if(redirectBitmap != null)
				{
					NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();

					style.bigPicture(redirectBitmap);
					style.setBigContentTitle(notiInfo.getTitle());
					style.setSummaryText(notiInfo.getMessage());
					builder.setStyle(style);
				}
			}

			// compatibility for Android 8.0(API 26)
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Vibration is added only in normal or vibrate ringer mode and only when the user
			// setting allows it. Sound is never added to the defaults.
			int defaults = 0;
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				if (NotiPrefs.getSettings(context).isVibration())
				{
					defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			else if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			{
				// Do nothing
			}
			else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
			{
				if (NotiPrefs.getSettings(context).isVibration())
				{
					defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			else
			{
				// Do nothing
			}
			// From API 26 the channel's own settings control sound and vibration, so the defaults
			// are applied only on older versions.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				builder.setDefaults(defaults);
			}

			// Cancelling the same id first removes the previous notification of this type before
			// the new one is posted.
			mNM.cancel(msgId);
			mNM.notify(msgId, builder.build());
			// This check uses getOption, not getOptionBitwise. Options 1 and 2 are neither stored
			// as notices nor flagged on the launcher badge.
			if (2 != notiInfo.getOption() && 1 != notiInfo.getOption())
			{
				ActivityLauncher.updateNewIconBadge(context, true);
				NoticeDao.getInstance(context).insertNotice(notiInfo);
			}
		}
		catch (Exception e)
		{
			Logger.info(LOG_TAG, "e : " + e.getMessage());
		}
	}
	
	/**
	 * Runs the update off the calling thread through NotiUpdateAsyncTask. The callback may be
	 * null, as checkStatus passes, and a failure to start the task is only logged.
	 */
	public static void sendStatusUpdate(final Context context, final NotiUpdateAsyncTask.UpdateCallback callback, final int subcode)
	{
		try
		{
			new NotiUpdateAsyncTask(context, callback, subcode).execute();
		}
		catch (Exception e)
		{
			Logger.error(LOG_TAG, e);
		}
	}
	
	/**
	 * Every branch opens PannMainActivity. Only URLs starting with "http" (which also matches
	 * "https") add the notiActivity extra. A null URL throws here, and showNotification catches
	 * it.
	 */
	private static Intent buildIntent(Context context, NotiInfo notiInfo)
	{
		Intent intent;
		
		String url = notiInfo.getUrl();
		if (url.startsWith("http") || url.startsWith("https"))
		{
			intent = new Intent(context, PannMainActivity.class);
			intent.putExtra("notiActivity", PannConstants.browserActivityName);
		}
		else
		{
			if (url.startsWith("pann"))
			{
				intent = new Intent(context, PannMainActivity.class);
			}
			else
			{
				intent = new Intent(context, PannMainActivity.class);
			}
		}
		// CLEAR_TOP with SINGLE_TOP reuses a running PannMainActivity and gives it the new Intent.
		// NEW_TASK is needed because this may start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return intent;
	}
}
