/*
 * Holds the authentication module's fixed values in three groups: integer result codes, server
 * error strings, and Korean user-facing messages. An object made only of const vals has no state
 * and needs no call order. The compiler copies each value into the code that uses it, so changing
 * a value here means recompiling every caller. Related entries share a name suffix across groups,
 * such as BFA_USER in AUTH_CODE_BFA_USER, AUTH_STR_BFA_USER and AUTH_MSG_BFA_USER_FAIL.
 */
package com.drabenia.auth.external.reference.code

object ResponseAuthCode {
    //HTTP Response 관련
    const val RESPONSE_SUCCESS = 200
    /**
     * No two integer codes in this object share a value, so a when over them never has overlapping
     * branches; keep it so when adding a code.
     */
    const val RESPONSE_FAIL = 400
    const val RESPONSE_FAIL_SSL_EXCEPTION = 443
    const val RESPONSE_FAIL_DEFAULT = 500
    const val RESPONSE_FAIL_NETWORK = 501
    const val RESPONSE_FAIL_NETWORK_ROAMING = 502
    /**
     * 9001 and 9002 lie above the three-digit HTTP status range, so they cannot be confused with a
     * status the server returns.
     */
    const val RESPONSE_FAIL_INVALID_TOKEN = 9001
    const val RESPONSE_FAIL_UNSUPPORTED = 9002

    //OAuth 관련
    const val AUTH_CODE_INVALID_CONSUMER = 900
    const val AUTH_CODE_INVALID_PUBLIC_KEY = 901
    const val AUTH_CODE_WRONG_PARAM = 903
    const val AUTH_CODE_SET_SERVICE_TYPE = 920

    /**
     * These are literal server texts, and an equals comparison against them is case- and
     * space-sensitive; AUTH_STR_SET_SERVICE_TYPE starts with "Application Failed :" rather than
     * "OAuth Failed:".
     */
    const val AUTH_STR_INVALID_CONSUMER = "OAuth Failed: Invalid consumer"
    const val AUTH_STR_INVALID_CONSUMER_KEY = "OAuth Failed: Invalid consumer key"
    const val AUTH_STR_INVALID_PUBLIC_KEY = "OAuth Failed: INVALID Key Version"
    const val AUTH_STR_WRONG_PARAM_FAIL = "OAuth Failed: [AUTH]WRONG_PARAM"
    const val AUTH_STR_SET_SERVICE_TYPE = "Application Failed : [AUTH]APP_SERVICE_TYPE_IS_NULL"
    /**
     * The two token strings differ in wording and case, so matching one never matches the other.
     */
    const val AUTH_STR_INVALID_ACCESS_TOKEN = "Invalid access token"
    const val AUTH_STR_INVALID_TOKEN = "INVALID TOKEN"

    //회원상태 관련 (오류 세분화)
    const val AUTH_CODE_BFA_USER = 820	//비밀번호 10회 이상 오입력
    const val AUTH_CODE_OTP_USER = 810	//OTP 사용 사용자
    const val AUTH_CODE_ABUSE_USER = 830	//회원 본인 확인 필요
    const val AUTH_CODE_WAIT_USER = 840	//회원 서류 미제출, 관리자 미승인
    const val AUTH_CODE_STOP_USER = 850	//서비스 이용 제한
    const val AUTH_CODE_SKP_EMAIL_NOT_AUTH = 930 //회원이 가입신청 중
    const val AUTH_CODE_SKP_SERVICE_NOT_AGREE = 931 //회원이 이용약관 미동의

    /**
     * The SSO account-type codes run without gaps from 800 to 804.
     */
    const val AUTH_CODE_SSO_NATECYWORLD = 800 //네이트/싸이월드 연합아이디
    const val AUTH_CODE_SSO_NATE_ONLY = 801 //네이트 아이디
    const val AUTH_CODE_SSO_CYWORLD_ONLY = 802 //싸이월드 아이디
    const val AUTH_CODE_SSO_NATE_UNITED_ONLY = 803 //네이트 연합아이디 전환 안됨
    const val AUTH_CODE_SSO_CYWORLD_UNITED_ONLY = 804 //싸이월드 연합아이디 전환 안됨

    // Auth Error Message 관련
    const val AUTH_MSG_NETWORK_FAIL = "서비스 연결이 원활하지 않습니다.\n연결 상태를 확인 후 다시 시도해 주세요."
    const val AUTH_MSG_NETWORK_FAIL_ROAMING = "서비스 연결이 원활하지 않습니다.\n연결 상태를 확인 후 다시 시도해 주세요."
    const val AUTH_MSG_SERVER_FAIL =
        "죄송합니다.\n일시적으로 서비스 이용이 불가능합니다.\n잠시 후 다시 이용해 주세요."
    /**
     * Same text as AUTH_MSG_ID_PW_FAIL, so both wrong-parameter and wrong-credential results show
     * one message.
     */
    const val AUTH_MSG_WRONG_PARAM_FAIL = "아이디 또는 비밀번호가 일치하지 않습니다.\n확인 후 다시 입력해 주세요."
    const val AUTH_MSG_ID_PW_FAIL = "아이디 또는 비밀번호가 일치하지 않습니다.\n확인 후 다시 입력해 주세요."
    const val AUTH_MSG_SPECIAL_CHAR_ID = "아이디에 특수 문자가 포함 되어 있습니다."
    const val AUTH_MSG_EMPTY_ID = "아이디를 입력해 주세요."
    const val AUTH_MSG_EMPTY_PW = "비밀번호를 입력해 주세요."
    const val AUTH_MSG_PUBLIC_KEY_FAIL = "로그인에 실패했습니다.\n다시 로그인해 주세요."
    const val AUTH_MSG_BFA_USER_FAIL =
        "비밀번호를 10회 이상 다르게 입력하였습니다. 계속 이용하시려면, 확인 버튼을 눌러주세요."
    const val AUTH_MSG_BFA_USER_FAIL_NEW = "10회 이상 잘못 입력하셨습니다.\n그림문자와 아이디, 비밀번호를 입력해 주세요."
    const val AUTH_MSG_ABUSE_USER_FAIL =
        "회원님은 개인정보 보호를 위하여 본인확인이 필요합니다. 계속 이용하시려면, 확인 버튼을 눌러주세요."
    const val AUTH_MSG_WAIT_USER_FAIL = "서류제출과 관리자 승인 후 정상적인 서비스 이용이 가능합니다."
    const val AUTH_MSG_STOP_USER_FAIL =
        "회원님은 서비스 이용 제한이 되어 있어 사용이 불가합니다.\n자세한 내용은 네이트/싸이월드 고객센터에 문의해주세요."
    const val AUTH_MSG_CONSUMER_FAIL =
        "서비스 제공 권한이 없는 사업자입니다.\n자세한 내용은 네이트/싸이월드 고객센터에 문의해주시기 바랍니다."
    const val AUTH_MSG_SSLEXCEPTION = "인증서가 유효하지 않습니다. 사용중인 기기의 시간을 현재 시간으로 설정해 주세요."
    const val AUTH_MSG_EMAIL_NOT_AUTH_FAIL =
        "회원님은 가입 신청중입니다.\n전송된 이메일을 확인하여, 가입신청 완료를 해주세요."
    const val AUTH_MSG_SERVICE_NOT_AGREE_FAIL =
        "회원님은 네이트/싸이월드 이용약관에 동의 후 사용이 가능합니다."
    const val AUTH_MSG_AGREE_CYWORLD_SERVICE =
        "해당 서비스를 이용하기 위해서는, 싸이월드 약관동의가 필요합니다.\n웹에서 로그인 후 약관동의를 해주세요."
    const val AUTH_MSG_AGREE_NATE_SERVICE =
        "해당 서비스를 이용하기 위해서는, 네이트 약관동의가 필요합니다.\n웹에서 로그인 후 약관동의를 해주세요."
    const val AUTH_MSG_SET_SERVICE_TYPE =
        "Application Service Type 이 설정되지 않았습니다.\n가이드문서를 참조하여 서비스 타입을 등록하세요.\nex)Configuration.setAppServiceType(\"CYWORLD\")"
    const val AUTH_MSG_SSO_CYWORLD_ONLY_SERVICE =
        "싸이월드 연동이 되어 있지 않아, 서비스 이용이 불가합니다.\n싸이월드 아이디로 로그인해 주세요."
    const val AUTH_MSG_SSO_NATE_ONLY_SERVICE =
        "네이트 연동이 되어 있지 않아, 서비스 이용이 불가합니다.\n네이트 아이디로 로그인해 주세요."
    const val AUTH_MSG_SSO_NATECYWORLD_SERVICE = "네이트/싸이월드 연동이 되어 있지 않아, 서비스 사용이 불가합니다.\n연동 후 이용해 주세요."
    const val AUTH_MSG_CONVERT_SERVICE = "해당 서비스를 이용하기 위해서는, One ID 전환이 필요합니다.\n웹에서 로그인 후 OneID 전환을 해주세요."
    const val AUTH_MSG_INVALID_TOKEN = "로그인 정보가 유효 하지 않습니다. 다시 로그인 해주세요."
    const val AUTH_MSG_OTP_KEY_FAIL =
        "U-OTP 인증번호가 올바르지 않습니다.\n다시 로그인해 주세요."	//OTP 인증번호가 올바르지 않습니다.(OTP_KEY_ERROR)
    const val AUTH_MSG_OTP_KEY_LIMIT_FAIL =
        "U-OTP 최대 인증오류 횟수를 초과하였습니다.\nU-OTP 프로그램의 인증키오류횟수초기화 메뉴를 이용하여 오류횟수 초기화 후 다시 입력하여 주세요."	//OTP 인증번호오류가 제한 횟수를 초과하였습니다.(OTP_KEY_ERROR_LIMIT)
    const val AUTH_MSG_OTP_KEY_ID_PWD_FAIL =
        "U-OTP 인증번호는 7자리 숫자입니다.\n다시 입력해주세요."	//OTP 인증번호는 7자리 숫자입니다.
    /**
     * Differs from AUTH_MSG_OTP_KEY_ID_PWD_FAIL only by the missing final period.
     */
    const val AUTH_MSG_OTP_KEY_WRONG_PARAM_FAIL =
        "U-OTP 인증번호는 7자리 숫자입니다.\n다시 입력해주세요"

    // Server Error String 관련
    const val AUTH_STR_ID_PW_FAIL = "OAuth Failed: [AUTH]WRONG_ID_PWD"
    const val AUTH_STR_BFA_USER_FAIL = "OAuth Failed: [AUTH]BFA_USER"
    const val AUTH_STR_OTP_USER_FAIL = "OAuth Failed: [AUTH]OTP_USER"
    const val AUTH_STR_ABUSE_USER_FAIL = "OAuth Failed: [AUTH]ABUSE_USER"
    const val AUTH_STR_WAIT_USER_FAIL = "OAuth Failed: [AUTH]WAIT_USER"
    const val AUTH_STR_STOP_USER_FAIL = "OAuth Failed: [AUTH]STOP_USER"
    const val AUTH_STR_EMAIL_NOT_AUTH_FAIL = "OAuth Failed: [AUTH]EMAIL_NOT_AUTH_USER"
    const val AUTH_STR_SERVICE_NOT_AGREE_FAIL = "OAuth Failed: [AUTH]SERVICE_NOT_AGREE_USER"
    const val AUTH_STR_OTP_KEY_FAIL = "OAuth Failed: [AUTH]OTP_KEY_ERROR"
    const val AUTH_STR_OTP_KEY_LIMIT_FAIL = "OAuth Failed: [AUTH]OTP_KEY_ERROR_LIMIT"
    /**
     * Short status tokens, matching the text after "[AUTH]" in the FAIL strings above.
     */
    const val AUTH_STR_BFA_USER = "BFA_USER"	//비밀번호 10회 이상 오입력
    const val AUTH_STR_OTP_USER = "OTP_USER"	//OTP 사용 사용자
    const val AUTH_STR_ABUSE_USER = "ABUSE_USER"	//회원 본인 확인 필요
    const val AUTH_STR_WAIT_USER = "WAIT_USER"	//회원 서류 미제출, 관리자 미승인
    const val AUTH_STR_STOP_USER = "STOP_USER"	//서비스 이용 제한

    /**
     * 902 fills the gap between 901 and 903 in the OAuth group, and 911 to 914 form a run of OTP
     * codes.
     */
    const val AUTH_CODE_ID_PW = 902
    const val AUTH_CODE_OTP_ID_PWD = 911	//OTP 인증번호는 7자리 숫자입니다.다시 입력해주세요
    const val AUTH_CODE_OTP_WRONG_PARAM = 912
    const val AUTH_CODE_OTP_KEY = 913	//OTP 인증번호가 올바르지 않습니다.
    const val AUTH_CODE_OTP_KEY_LIMIT = 914	//OTP 인증번호오류가 제한 횟수를 초과하였습니다.
    /**
     * 1020 to 1022 share suffixes with AUTH_MSG_EMPTY_ID, AUTH_MSG_EMPTY_PW and
     * AUTH_MSG_SPECIAL_CHAR_ID.
     */
    const val AUTH_CODE_EMPTY_ID = 1020
    const val AUTH_CODE_EMPTY_PW = 1021
    const val AUTH_CODE_SPECIAL_CHAR_ID = 1022
}
