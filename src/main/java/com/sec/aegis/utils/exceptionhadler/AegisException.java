package com.sec.aegis.utils.exceptionhadler;

/**
 * This Class is base class of Aegis Custom Exceptions
 */
public class AegisException extends Exception {

    /**
     * Carried alongside the message so handlers can branch on the code rather than parse text; it
     * can be null, since neither constructor checks it.
     */
    private final ErrorCode errorCode;

    public AegisException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }


    public AegisException(String message, ErrorCode errorCode) {
        super(message);

        this.errorCode = errorCode;
    }
}
