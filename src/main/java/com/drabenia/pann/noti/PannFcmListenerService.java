/*
 * Receives FCM messages and routes each data payload by its send_key. A non-empty key goes to
 * handleDataMessage, which builds a NotiInfo with fromPushMap. Any other payload goes to the
 * legacy path, which stores the app version, the registration id, the update flag and the old id,
 * builds a NotiInfo with fromLegacyMap, and drops a message whose key_seq matches the last stored
 * key. Both paths show a notification only when the settings have a subcode and notifications are
 * enabled. New tokens are passed to AuthUserUtil, followed by NotiManager.refreshStatus.
 */
package com.drabenia.pann.noti;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.model.NotiInfo;
import com.drabenia.pann.setting.NotiPrefs;

import java.util.Map;

/**
 * Pann 의 푸시관련 처리 서비스
 *
 */

public class PannFcmListenerService extends FirebaseMessagingService {
	private static final String TAG = "NOTI";

	public static final String KEY_REGISTRATION_ID = "REGISTRATION_ID";
	public static final String KEY_APP_VERSION = "APP_VERSION";
	/**
	 * Holds the last key_seq that led to a shown notification. Legacy messages with a repeated key
	 * are dropped.
	 */
	public static final String KEY_SEQUENCE_KEY = "SEQUENCE_KEY";
	/**
	 * Receives the server reg_id when it differs from the device's current registration id.
	 */
	public static final String KEY_OLD_REGISTRATION_ID = "OLD_REGISTRATION_ID";

	/**
	 * 매개변수 타입이 Map 타입인 Data 메시지 처리
	 */
	private void handleDataMessage(Map map) {
		// Any exception, such as a value that is not a String, is logged, and the message is
		// dropped without a notification.
		try {
			String title = (String) map.get("title");
			String body = (String) map.get("body");

			Logger.log(TAG, "onMessage client regId : " + NotiManager.getRegistrationId(this));
			Logger.log(TAG, "onMessage server title : " + title);
			Logger.log(TAG, "onMessage server body : " + body);

			Logger.logWarning(TAG, "noti enable : " + NotiPrefs.getSettings(this).hasSubcode());

			NotiInfo notiInfo = NotiInfo.fromPushMap(map);

			if (NotiPrefs.getSettings(this).hasSubcode() && NotiPrefs.isNotiEnabled(this)) {
				Logger.log(TAG, "onMessage showNotification");
				NotiManager.showNotification(this, notiInfo);
			}
		} catch (Exception e) {
			Logger.log(TAG, "[onMessage] Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 매개변수 타입이 Map 타입인 Server 메시지 처리
	 */
	private void handleServerMessage(Map map) {
		String cmn;
		String regId;
		String clientRegId;
		String appVersion;
		String strUpdat;
		boolean bUpdat;
		String keySeq;
		String strMsg;

		try {
			cmn = (String) map.get("cmn");
			regId = (String) map.get("reg_id");
			appVersion = (String) map.get("app_version");
			strUpdat = (String) map.get("_s");
			// True only when _s is non-empty and equals y in any case. For example, Y gives true,
			// while n or a missing key gives false.
			bUpdat = (DataUtil.isNotEmpty(strUpdat) && "y".equalsIgnoreCase(strUpdat));
			keySeq = (String) map.get("key_seq");
			strMsg = (String) map.get("msg");

			clientRegId = NotiManager.getRegistrationId(PannFcmListenerService.this);

			Logger.log(TAG, "onMessage server cmn : " + cmn);
			Logger.log(TAG, "onMessage server regId : " + regId);
			Logger.log(TAG, "onMessage client  regId : " + clientRegId);
			Logger.log(TAG, "onMessage appVersion : " + appVersion);
			Logger.log(TAG, "onMessage update _s : " + strUpdat);
			Logger.log(TAG, "onMessage keySeq : " + keySeq);
			Logger.log(TAG, "onMessage server message : " + strMsg);

			Logger.logWarning(TAG, "noti enable : " + NotiPrefs.getSettings(this).hasSubcode());

			NotiInfo notiInfo = NotiInfo.fromLegacyMap(map);

			// Only non-empty values overwrite the stored app version and registration id, so a
			// message without them keeps the earlier values.
			if (DataUtil.isNotEmpty(appVersion)) {
				SharedPreferences.Editor prefs = NotiManager.getPreferences(PannFcmListenerService.this).edit();
				prefs.putString(NotiManager.KEY_APP_VERSION, appVersion);
				prefs.commit();
			}

			if (DataUtil.isNotEmpty(regId)) {
				PreferenceUtil.getInstance().putString(this, KEY_REGISTRATION_ID, regId);
			}

			if (bUpdat) {
				Logger.log(TAG, "_s is true");
				// The static flag is cleared before refreshStatus runs, so that call already sees
				// it as false.
				NotiManager.regIdMissing = false;
				NotiManager.refreshStatus(this);
			}

			// 서버 reg_id 가 단말 reg_id 와 다를 경우 OLD_REGISTRATION_ID 로 저장해 둡니다.
			if (DataUtil.isNotEmpty(regId) && DataUtil.isNotEmpty(clientRegId) && !clientRegId.equals(regId)) {
				Logger.log(TAG, "save old regiId");
				PreferenceUtil.getInstance().putString(this, KEY_OLD_REGISTRATION_ID, regId);
			}

			// bulkGroupKey 가 발급돼 넘어오고, 이미 저장돼있던 값과 동일한 경우 알림 생성하지 않습니다.
			if (DataUtil.isNotEmpty(keySeq)) {
				// A missing stored key reads as empty, so the first message with any key_seq
				// always passes the duplicate check below.
				String savedSeqKey = PreferenceUtil.getInstance().getStringOrDefault(PannFcmListenerService.this, KEY_SEQUENCE_KEY, "");

				Logger.log(TAG, "SequenceKey: " + keySeq + " savedSeqKey: " + savedSeqKey);

				// The comparison ignores case, so keys ABC and abc count as the same batch and the
				// second message returns here.
				if (DataUtil.isNotEmpty(savedSeqKey) && savedSeqKey.equalsIgnoreCase(keySeq)) {
					Logger.log(TAG, "bulkGroupKey already exist!! return! ");
					return;
				}
			}

			if (NotiPrefs.getSettings(this).hasSubcode() && NotiPrefs.isNotiEnabled(this)) {
				Logger.log(TAG, "onMessage showNotification");
				// The key is saved only when a notification is actually shown, so a message held
				// back by the settings does not block a later copy with the same key.
				if (DataUtil.isNotEmpty(keySeq)) {
					PreferenceUtil.getInstance().putString(PannFcmListenerService.this, KEY_SEQUENCE_KEY, keySeq);
				}
				NotiManager.showNotification(this, notiInfo);
			}
		} catch (Exception e) {
			Logger.log(TAG, "[onMessage] Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Logger.log(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Logger.log(TAG, "Message data payload: " + remoteMessage.getData());

			// Only messages with data reach dispatch; a notification-only message is just logged
			// below.
			dispatchMessage(remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Logger.log(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

	}

	private void dispatchMessage(Map map) {
		// A missing or empty send_key, or any failure reading it, selects the legacy path.
		Boolean isLegacy = false;

		try {
			String sendKey = (String) map.get("send_key");
			if (sendKey == null || sendKey.isEmpty())
				isLegacy = true;
		} catch (Exception e) {
			isLegacy = true;
		}

		if (!isLegacy)
			handleDataMessage(map);
		else {
			handleServerMessage(map);
			// Only the legacy path refreshes status here. It runs even when handleServerMessage
			// returned early for a duplicate key or caught an exception, because that method never
			// throws.
			NotiManager.refreshStatus(this);
		}
	}

	/**
	 * FCM  ID를 획득했을때
	 * @param token
	 */
	@Override
	public void onNewToken(String token) {
		// Below API 11 the save is posted to the main looper; on newer versions it runs on the
		// calling thread.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					saveToken(token);
				}
			});
		} else {
			saveToken(token);
		}
	}

	private void saveToken(final String token) {
		// The new token is stored in AuthUserUtil before refreshStatus is called.
		AuthUserUtil.getInstance(PannFcmListenerService.this).setCuckooToken(token);
		NotiManager.refreshStatus(this);
	}
}
