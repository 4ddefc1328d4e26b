/*
 * Registers this device's push token with a server. doUpdate reads the stored registration id or,
 * when it is empty, takes a Firebase token and saves it. update then sends that token with app,
 * OS, device and option fields through EmoticonMapInteractor.fetchEmoticons. Every path that
 * reaches updateComplete ends in the optional callback, receiving "100" on success or null
 * otherwise, after NotiManager flags are updated. isValidRegId separately checks whether a trimmed
 * response code sorts between "100" and "199".
 */
package com.drabenia.pann.noti

import android.content.Context
import android.os.Build
import com.google.firebase.iid.FirebaseInstanceId
import app.emoticon.interactor.EmoticonMapInteractor
import com.drabenia.architecture.domain.wrapper.SingleDisposableWrapper
import com.drabenia.pann.App
import com.drabenia.pann.common.DataUtil
import com.drabenia.pann.common.PreferenceUtil
import com.drabenia.pann.common.util.DeviceUtil
import com.drabenia.pann.common.util.Logger
import com.drabenia.pann.setting.NotiPrefs
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The callback may be null. subcode only reaches the request as the APP_OPTIONS text built by
 * NotiPrefs describeBits.
 */
class NotiUpdateAsyncTask(context: Context, callback: UpdateCallback?, subcode: Int) {
    val mContext =  context
    var mCallback: UpdateCallback? = callback
    val mSubcode = subcode

    private val notifyUseCase = EmoticonMapInteractor()

    private var disposable: Disposable? = null

    interface UpdateCallback {
        fun onResult2(result: String?)
    }

    fun execute() {
        // doUpdate is not a suspending function, so launching on the main dispatcher runs all of
        // its work on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            doUpdate()
        }
    }

    private fun doUpdate() {

        try {
            var registrationId: String?
            if (DataUtil.isEmpty(NotiManager.getRegistrationId(mContext))) {
                // An empty stored id marks the initial registration as not done. The fetched token
                // is then saved, even when it is null.
                NotiManager.isInitialRegIdRegistered = false
                FirebaseInstanceId.getInstance().let {
                    registrationId = it.token
                    storeRegistrationId(mContext, registrationId)
                }
            } else {
                registrationId = NotiManager.getRegistrationId(mContext)
            }
            Logger.info(TAG, "NotiUpdateAsyncTask Device registered, registration ID=" + registrationId)
            // A non-null id hands completion over to update. The return stops updateComplete(null)
            // below from also running. A null id or any exception falls through to report failure.
            registrationId?.let {
                update(mContext, it, mSubcode)
                return
            }
        } catch (e: Exception) {
            Logger.error(TAG, "NotiUpdateAsyncTask Error : " + e.message, e)
        }
        updateComplete(null)
    }

    private fun storeRegistrationId(context: Context, regId: String?) {
        val  prefs = NotiManager.getPreferences(context)
        val appVersion: String = DeviceUtil.getAppVersionName(context)
        Logger.info(TAG, "Saving regId on app version $appVersion, $regId")
        val editor = prefs.edit()
        editor.putString("registration_id", regId)
        editor.putString("app_version", appVersion)
        // commit writes synchronously, so the id and version are saved before update sends the
        // token.
        editor.commit()
    }

    private fun updateComplete(result: String?) {
        // Only a non-null result counts as success. The failed-status processing and the callback
        // run in both cases.
        if (result != null) {
            NotiManager.isInitialRegIdRegistered = true
            Logger.info(TAG, "> NotiUpdateAsyncTask onPostExecute isInitialRegIdRegistered = true <>")
        }
        NotiManager.processRegistrationFailedStatus(mContext)
        mCallback?.onResult2(result)
        Logger.debug(TAG, "NotiAsyncTask onPostExecute() result : $result")
    }

    private fun update(context: Context, regId: String, subcode: Int) {
        Logger.info(TAG, "NotiAsyncTask update() ", regId)
        Logger.info(TAG, "NotiAsyncTask update() subcode : " + NotiPrefs.getSettings(context).describeBits(subcode))
        if (DataUtil.isEmpty(regId)) {
            updateComplete(null)
            return
        }

        var APP_OPTIONS: String = NotiPrefs.getSettings(context).describeBits(subcode)
        // An empty option description is sent as "0" so APP_OPTIONS never goes out blank.
        if (APP_OPTIONS.isEmpty()) {
            APP_OPTIONS = "0"
        }

        val nvps = HashMap<String, String>()
        nvps["APP_NAME"] = APP_NAME
        nvps["APP_VERSION"] = DeviceUtil.getAppVersionName(context)
        nvps["OS_TYPE"] = "1"
        nvps["OS_VERSION"] = DeviceUtil.getOsVersion()
        nvps["TOKEN"] = regId
        nvps["APP_OPTIONS"] = APP_OPTIONS
        nvps["DEVICE_MODEL"] = Build.MODEL
        // nextSequence also stores the new counter, so each call advances the saved value.
        nvps["SEQUENCE"] = "" + nextSequence(context, regId)
        nvps["UKEY"] = App.getAppUniqKey(context)
        nvps["ndruk"] = App.getAppUniqKey(context)

        // A successful fetch reports CODE_BASE ("100") and an error reports null. onFinished
        // disposes the stored subscription.
        disposable = SingleDisposableWrapper<Unit>().execute(
            onSuccess = { updateComplete(CODE_BASE) },
            onError = { updateComplete(null) },
            onFinished = { disposable?.dispose() },
            build = { notifyUseCase.fetchEmoticons(nvps) }
        )

    }


    /**
     * A missing counter (-1) yields 0. A stored 3 with the same token yields 4, while a different
     * token yields 1. If a preference call throws, the value reached so far is returned, possibly
     * unsaved.
     */
    private fun nextSequence(context: Context, regId: String): Int {
        var sequence = 1
        try {
            val keyPreference = PreferenceUtil.getInstance()
            val lastRegId = keyPreference.getStringOrDefault(context, PREF_KEY_LAST_REG_ID, "none")
            sequence = keyPreference.getInt(context, PREF_KEY_LAST_SEQ, -1)
            when (sequence) {
                -1 -> {
                    sequence = 0
                }
                else -> {
                    sequence = if (lastRegId == regId) {
                        sequence + 1
                    } else {
                        //regId가 바뀌어서 시퀀스는 다시 초기화
                        1
                    }
                }
            }
            keyPreference.putInt(context, PREF_KEY_LAST_SEQ, sequence)
            keyPreference.putString(context, PREF_KEY_LAST_REG_ID, regId)
        } catch (e: Exception) {
            Logger.error(TAG, e)
        }
        return sequence
    }

    companion object {
        const val APP_NAME = "PANNAPP"
        private const val TAG = "NOTI"
        private const val PREF_KEY_LAST_REG_ID = "gcmLastRegId"
        private const val PREF_KEY_LAST_SEQ = "gcmLastSeq"
        private const val CODE_BASE = "100"

        @JvmStatic
        fun isValidRegId(resposeCode: String?): Boolean {
            if (resposeCode == null) return false // not valid
            // trim surrounding whitespace and control characters
            var first = 0
            var last = resposeCode.length - 1
            var trim = false
            // Scans forward past leading characters at or below ' ', then backward from the end.
            // An all-blank input leaves first past last and an empty result.
            while (first <= last) {
                val isWhitespace = resposeCode[if (trim) last else first] <= ' '
                if (!trim) {
                    if (!isWhitespace) {
                        trim = true
                    } else {
                        first++
                    }
                } else {
                    if (!isWhitespace) break
                    last--
                }
            }
            val res = resposeCode.subSequence(first, last + 1).toString()
            // The comparison is between strings. For example, " 150\n" trims to "150", which sorts
            // between "100" and "199" and returns true, while "200" or an empty string returns
            // false.
            return CODE_BASE.compareTo(res) <= 0 && "199".compareTo(res) >= 0
        }
    }
}
