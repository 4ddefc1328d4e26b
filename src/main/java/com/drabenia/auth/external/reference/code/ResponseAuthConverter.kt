package com.drabenia.auth.external.reference.code

import android.text.TextUtils

/**
 * Maps server auth failure messages to the integer codes below, and maps those codes to Korean
 * text shown to the user.
 */
class ResponseAuthConverter {

    companion object {
        // Success
        const val CODE_SUCCESS = 200

        const val CODE_NET_ERROR = 443
        const val CODE_SVC_ERROR = 9002

        const val CODE_MB4_ERROR = 800 // 네이트/싸이월드 회원 연동여부 확인 오류
        const val CODE_NEED_CHECKID_ERROR = 801 // ONEID 연동 확인 오류
        const val CODE_NEED_CONFIRM_ERROR = 802
        const val CODE_NEED_RSV_AGREE_ERROR = 803 // 네이트 약관 확인 오류
        const val CODE_NEED_CYWORLD_AGREE_ERROR = 804 // 싸이월드 약관 확인 오류

        const val CODE_PROVDER_DENIED = 900
        const val CODE_SERVER_FAILURE = 901
        const val CODE_WRONG_ID = 902
        const val CODE_WRONG_PARAM = 903
        const val CODE_USER_OTP = 810
        const val CODE_USER_BFA = 820
        const val CODE_USER_ABUSE = 830

        const val CODE_SVC_ABUSE = 850
        const val CODE_SCO_IS_NOT_RELIABLE = 840 // 서류 제출 유도
        const val CODE_CHECK_ACCOUNT = 501
        const val CODE_SCO_ERROR = 9001 // 유효하지 않은 토큰

        // 인증처리 중 오류
        const val CODE_INVALID_UOTP = 911
        const val CODE_SEEK_NEED_UOTP = 912
        const val CODE_INVALID_OTP_KEY = 913
        const val CODE_SEEK_OTP_KEY_ERROR_LIMIT = 914

        const val CODE_OTP_NOT_AUTH_USER = 930 //[AUTH]EMAIL_NOT_AUTH_USER : 가입 이후 사용(미인증회원)
        const val CODE_AGREE_NOT_AUTH_USER = 931 //[AUTH]SERVICE_NOT_AGREE_USER : 가입 이후 사용(미동의 회원)

        const val CODE_NOT_PRESENT_INFO = 1020 // 아이디를 입력해 주세요.
        const val CODE_NOT_PRESENT_INFO2 = 1021 // 비밀번호를 입력해 주세요.
        const val CODE_NOT_ALLOWED_INFO = 1022 // 아이디에 특수 문자가 포함 되어 있습니다.
    }

    /**
     * Message text decides the result before code does. Code is checked only when no known message
     * matches, so a 200 that carries a known failure message still maps to that failure.
     */
    fun convertMessageToCode(code: Int, message: String = ""): Int {
        // An empty message yields CODE_SVC_ERROR whatever the code is, so a 200 with no message is
        // reported as a service error.
        if (TextUtils.isEmpty(message)) {
            return CODE_SVC_ERROR
        }
        return when {
            // Each server reason is accepted both with and without the "OAuth Failed: [AUTH]"
            // prefix, ignoring case.
            message.equals("OAuth Failed: [AUTH]OTP_USER", true) || message.equals("OTP_USER", true) -> CODE_USER_OTP
            message.equals("OAuth Failed: [AUTH]BFA_USER", true) || message.equals("BFA_USER", true) -> CODE_USER_BFA // 10회 이상 잘못 입력하셨습니다. 그림문자와 아이디, 비밀번호를 입력해 주세요.
            message.equals("OAuth Failed: [AUTH]ABUSE_USER", true) || message.equals("ABUSE_USER", true) -> CODE_USER_ABUSE // 회원님은 개인정보 보호를 위하여 본인확인이 필요합니다. 계속 이용하시려면, 확인 버튼을 눌러주세요.
            message.equals("OAuth Failed: [AUTH]WAIT_USER", true) || message.equals("WAIT_USER", true) -> CODE_SCO_IS_NOT_RELIABLE // 서류제출과 관리자 승인 후 정상적인 서비스 이용이 가능합니다.
            message.equals("OAuth Failed: [AUTH]STOP_USER", true) || message.equals("STOP_USER", true) -> CODE_SVC_ABUSE // 회원님은 서비스 이용 제한이 되어 있어 사용이 불가합니다.\n자세한 내용은 네이트/싸이월드 고객센터에 문의해주세요.
            message.equals("OAuth Failed: Invalid consumer", true) || message.equals("OAuth Failed: Invalid consumer key", true) -> CODE_PROVDER_DENIED // 서비스 제공 권한이 없는 사업자입니다.
            message.equals("OAuth Failed: INVALID Key Version", true) -> CODE_SERVER_FAILURE // 로그인에 실패했습니다.\n다시 로그인해 주세요.
            message.equals("OAuth Failed: [AUTH]WRONG_ID_PWD", true) -> CODE_WRONG_ID // 아이디 또는 비밀번호가 일치하지 않습니다.\n확인 후 다시 입력해 주세요.
            message.equals("OAuth Failed: [AUTH]WRONG_PARAM", true) -> CODE_WRONG_PARAM // 아이디 또는 비밀번호가 일치하지 않습니다.\n확인 후 다시 입력해 주세요.
            message.equals("OAuth Failed: [AUTH]OTP_KEY_ERROR", true) -> CODE_INVALID_OTP_KEY  //   U-OTP 인증번호가 올바르지 않습니다.\n다시 로그인해 주세요.
            message.equals("OAuth Failed: [AUTH]OTP_KEY_ERROR_LIMIT", true) -> CODE_SEEK_OTP_KEY_ERROR_LIMIT  //  U-OTP 최대 인증오류 횟수를 초과하였습니다.\nU-OTP 프로그램의 인증키오류횟수초기화 메뉴를 이용하여 오류횟수 초기화 후 다시 입력하여 주세요.
            message.equals("OAuth Failed: [AUTH]EMAIL_NOT_AUTH_USER", true) -> CODE_OTP_NOT_AUTH_USER  // 회원님은 가입 신청중입니다. 전송된 이메일을 확인하여, 가입신청 완료를 해주세요.
            message.equals("OAuth Failed: [AUTH]SERVICE_NOT_AGREE_USER", true) -> CODE_AGREE_NOT_AUTH_USER  // 회원님은 네이트/싸이월드 이용약관에 동의 후 사용이 가능합니다.
            // This is the same text convertCodeToMessage returns for CODE_CHECK_ACCOUNT, so that
            // message converts back to 501.
            message.equals("서비스 연결이 원활하지 않습니다.\n연결 상태를 확인 후 다시 시도해 주세요.", true) -> CODE_CHECK_ACCOUNT
            // Token checks use contains with case respected, here and on the next line. The phrase
            // may appear anywhere in the message but must match case exactly.
            message.contains("Invalid access token", false) -> CODE_SCO_ERROR
            message.contains("INVALID TOKEN", false) -> CODE_SCO_ERROR
            // Unmatched text with code 200 falls through to CODE_SUCCESS.
            code != CODE_SUCCESS -> CODE_SVC_ERROR // 기타 서비스 오류
            else -> CODE_SUCCESS // default code
        }
    }

    /**
     * Codes without a case here, such as CODE_SVC_ERROR and CODE_USER_OTP, get the generic
     * "temporarily unavailable" text.
     */
    fun convertCodeToMessage(code: Int): String {
        when (code) {
            // Success has empty text. Passing that back to convertMessageToCode gives
            // CODE_SVC_ERROR, not CODE_SUCCESS.
            CODE_SUCCESS -> return ""
            // The text for this code says the certificate is invalid and asks the user to set the
            // device clock to the current time.
            CODE_NET_ERROR -> return "인증서가 유효하지 않습니다. " +
                    "사용중인 기기의 시간을 현재 시간으로 설정해 주세요."

            CODE_USER_ABUSE -> return "회원님은 개인정보 보호를 위하여 본인확인이 필요합니다. " +
                    "계속 이용하시려면, 확인 버튼을 눌러주세요."

            CODE_USER_BFA -> return "10회 이상 잘못 입력하셨습니다.\n" +
                    "그림문자와 아이디, 비밀번호를 입력해 주세요."
            // 502 has no constant but gets the same text as 501.
            CODE_CHECK_ACCOUNT, 502 -> return "서비스 연결이 원활하지 않습니다.\n" +
                    "연결 상태를 확인 후 다시 시도해 주세요."

            CODE_AGREE_NOT_AUTH_USER -> return "회원님은 네이트/싸이월드 이용약관에 동의 후 사용이 가능합니다."
            CODE_OTP_NOT_AUTH_USER -> return  "회원님은 가입 신청중입니다.\n" +
                    "전송된 이메일을 확인하여, 가입신청 완료를 해주세요."

            CODE_MB4_ERROR -> return "네이트/싸이월드 연동이 되어 있지 않아, 서비스 사용이 불가합니다.\n" +
                    "연동 후 이용해 주세요."
            CODE_NEED_CHECKID_ERROR, CODE_NEED_CONFIRM_ERROR -> return "해당 서비스를 이용하기 위해서는, " +
                    "One ID 전환이 필요합니다.\n" +
                    "웹에서 로그인 후 OneID 전환을 해주세요."
            CODE_NEED_RSV_AGREE_ERROR -> return "해당 서비스를 이용하기 위해서는, " +
                    "네이트 약관동의가 필요합니다.\n" +
                    "웹에서 로그인 후 약관동의를 해주세요."
            CODE_NEED_CYWORLD_AGREE_ERROR -> return "해당 서비스를 이용하기 위해서는, " +
                    "싸이월드 약관동의가 필요합니다.\n" +
                    "웹에서 로그인 후 약관동의를 해주세요."

            CODE_PROVDER_DENIED -> return "서비스 제공 권한이 없는 사업자입니다.\n" +
                    "자세한 내용은 네이트/싸이월드 고객센터에 문의해주시기 바랍니다."

            // 이용제한
            CODE_SCO_IS_NOT_RELIABLE -> return "서류제출과 관리자 승인 후 정상적인 서비스 이용이 가능합니다."
            CODE_SVC_ABUSE -> return "회원님은 서비스 이용 제한이 되어 있어 사용이 불가합니다.\n" +
                    "자세한 내용은 네이트/싸이월드 고객센터에 문의해주세요."

            CODE_SCO_ERROR -> return "로그인 정보가 유효 하지 않습니다. 다시 로그인 해주세요."
            CODE_SERVER_FAILURE -> return "로그인에 실패했습니다.\n" +
                    "다시 로그인해 주세요."
            CODE_WRONG_ID, CODE_WRONG_PARAM -> return "아이디 또는 비밀번호가 일치하지 않습니다.\n" +
                    "확인 후 다시 입력해 주세요."

            CODE_INVALID_UOTP -> return "U-OTP 인증번호는 7자리 숫자입니다.\n" +
                    "다시 입력해주세요."
            CODE_INVALID_OTP_KEY -> return "U-OTP 인증번호가 올바르지 않습니다.\n" +
                    "다시 로그인해 주세요."
            CODE_SEEK_NEED_UOTP -> return "U-OTP 인증번호는 7자리 숫자입니다.\n" +
                    "다시 입력해주세요"

            CODE_NOT_ALLOWED_INFO->return "아이디에 특수 문자가 포함 되어 있습니다."
            CODE_NOT_PRESENT_INFO2->return "비밀번호를 입력해 주세요."
            CODE_NOT_PRESENT_INFO->return "아이디를 입력해 주세요."

            CODE_SEEK_OTP_KEY_ERROR_LIMIT-> return "U-OTP 최대 인증오류 횟수를 초과하였습니다.\n" +
                    "U-OTP 프로그램의 인증키오류횟수초기화 메뉴를 이용하여 오류횟수 초기화 후 다시 입력하여 주세요."

            else -> return "죄송합니다.\n" +
                    "일시적으로 서비스 이용이 불가능합니다.\n" +
                    "잠시 후 다시 이용해 주세요."
        }
    }
}
