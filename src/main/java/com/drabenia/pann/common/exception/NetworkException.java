/*
 * Checked exception that stores only a Type, telling a connection failure from a parsing failure,
 * and builds its message from that type instead of from a stored string.
 */
package com.drabenia.pann.common.exception;

public class NetworkException extends Exception {

    private static final long serialVersionUID = 6118013583386817492L;

    public static enum Type {
        /** 커넥션 에러 */
        CONNECT_EXCEPTION,
        /** 파싱 에러 */
        PARSING_EXCEPTION;
    }

    private Type exceptionType;

    /**
     * @param type 에러 종류
     */
    public NetworkException(Type type) {
        // No message or cause is passed to the superclass, so getMessage derives all of its text
        // from this type.
        this.exceptionType = type;
    }

    /**
     * @return Type
     */
    public Type getExceptionType() {
        return exceptionType;
    }

    @Override
    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        // Switching on a null type throws NullPointerException, so the default branch only ever
        // covers non-null values.
        switch (exceptionType) {
            case CONNECT_EXCEPTION:
                sb.append("네트웍에 문제가 있습니다.");
                break;
            case PARSING_EXCEPTION:
                sb.append("데이타 파싱 중 문제가 발생하였습니다.");
                break;
            default:
                sb.append("네트웍에 문제가 있습니다.");
                break;
        }
        return sb.toString();
    }
}
