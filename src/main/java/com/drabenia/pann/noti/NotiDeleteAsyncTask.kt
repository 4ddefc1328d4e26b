/*
 * Sends the device's registration token, together with app and device parameters, through
 * EmoticonMapInteractor and reports the outcome through DeleteCallback. The constructor falls back
 * to the stored registration id when none is given. execute launches delete on the main
 * dispatcher, which builds the parameter map, computes a SEQUENCE value and runs the request
 * through SingleDisposableWrapper. Success reports the success code, while a failure or an empty
 * token reports null. nextSequence keeps the last token and sequence in preferences, so repeated
 * sends of the same token get increasing numbers.
 */
package com.drabenia.pann.noti

import android.content.Context
import app.emoticon.interactor.EmoticonMapInteractor
import com.drabenia.architecture.domain.wrapper.SingleDisposableWrapper
import com.drabenia.pann.App
import com.drabenia.pann.common.DataUtil
import com.drabenia.pann.common.PreferenceUtil
import com.drabenia.pann.common.util.DeviceUtil
import com.drabenia.pann.common.util.Logger
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class NotiDeleteAsyncTask(
    context: Context,
    regId: String?,
    callback: DeleteCallback?
) {

    companion object {
        private const val logTag = "NOTI"
        private val lastRegIdKey = "gcmLastRegId"
        private val lastSeqKey = "gcmLastSeq"
        const val appName = "PANNAPP"
        private const val successCode = "100"

        @JvmStatic
        fun isValidRegId(regId: String?): Boolean {
            if (regId == null) return false
            val code = regId.trim { it <= ' ' }
            // After trimming characters at or below space, the check compares strings rather than
            // numbers: "150" passes and "2" fails. "1500" also passes, because its second
            // character, '5', sorts below the '9' in "199".
            return successCode <= code && "199" >= code
        }
    }
    interface DeleteCallback {
        fun onResult(result: String?)
    }
    val mContext: Context = context
    var mRegID: String? = regId
    var mCallback: DeleteCallback? = callback
    private val notifyUseCase = EmoticonMapInteractor()
    private var disposable: Disposable? = null

    init {
        // An empty or missing regId is replaced by the registration id that NotiManager has
        // stored.
        if (DataUtil.isEmpty(regId)) {
            mRegID = NotiManager.getRegistrationId(mContext)
        }
    }

    private fun delete() {
        Logger.debug(logTag, "NotiDeleteAsyncTask delete() ", mRegID)
        try {
            // Without a token, the callback receives null immediately and no request is sent.
            if (DataUtil.isEmpty(mRegID)) {
                Logger.debug(logTag, " return, regId is null ")
                deleteComplete(null)
                return
            }
            val paramMap = HashMap<String, String>()
            paramMap["APP_NAME"] = appName
            paramMap["APP_VERSION"] = DeviceUtil.getAppVersionName(mContext)
            paramMap["OS_TYPE"] = "1"
            paramMap["TOKEN"] = mRegID!!
            // When regIdMissing is set, SEQUENCE is fixed at 0 and nextSequence is not called, so
            // the stored sequence state is left unchanged.
            if (NotiManager.regIdMissing) {
                paramMap["SEQUENCE"] = "0"
            } else {
                paramMap["SEQUENCE"] = "" + nextSequence(mContext, mRegID)
            }
            paramMap["UKEY"] = App.getAppUniqKey(mContext)
            paramMap["ndruk"] = App.getAppUniqKey(mContext)

            // Success reports successCode and an error reports null; the third callback disposes
            // the subscription held in disposable.
            disposable = SingleDisposableWrapper<Unit>().execute(
                { deleteComplete(successCode) },
                { deleteComplete(null) },
                { disposable?.dispose() },
                { notifyUseCase.fetchEmoticonsWithToken(paramMap, mRegID!!) }
            )
        } catch (ignore: Exception) {
        }
    }

    private fun deleteComplete(result: String?) {
        Logger.info(logTag, "NotiDeleteAsyncTask onPostExecute() result : " + result)
        mCallback?.onResult(result)
    }

    fun execute() {
        // Each call starts a new coroutine on the main dispatcher, so the empty-token callback
        // also runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch { delete() }
    }

    /**
     * 이전 regId 중복 요청시 SEQUENCE 값 증가시킨다.
     */
    private fun nextSequence(context: Context, token: String?): Int {
        var seq = 1
        try {
            val preference = PreferenceUtil.getInstance()
            val prevToken = preference.getStringOrDefault(context, lastRegIdKey, "none")
            val prevSeq = preference.getInt(context, lastSeqKey, -1)
            // With no stored sequence the result is 0. The same token as last time gets the
            // previous value plus one, so a stored 2 becomes 3. A different token restarts at 1.
            seq = if (prevSeq == -1) {
                0
            } else if (prevToken == token) {
                prevSeq + 1
            } else {
                1
            }
            preference.putInt(context, lastSeqKey, seq)
            preference.putString(context, lastRegIdKey, token)
        } catch (e: Exception) {
            // If reading preferences fails, the initial value 1 is returned.
            Logger.error(logTag, e)
        }
        return seq
    }
}
