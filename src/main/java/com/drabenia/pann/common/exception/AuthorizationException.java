package com.drabenia.pann.common.exception;

/**
 * 인증 오류시 발생하는 Exception
 * 
 */
public class AuthorizationException extends Exception {
    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 2278161243549111804L;

    /**
     * Exception 생성자
     * 
     */
    public AuthorizationException() {
        super();
    }

    /**
     * 
     * Exception 생성자
     * 
     * @param message
     */
    public AuthorizationException(String message) {
        super(message);
    }

    /**
     * Exception 생성자
     * 
     * @param e
     */
    public AuthorizationException(Exception e) {
        super(e);
    }
}
