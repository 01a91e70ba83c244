/*
 * Checked exception that carries an error code alongside its message and optional extra text for
 * the client. JdbcDaoImpl and AuthenticationHandler throw it, and the tests read its code, such as
 * AUTH-000 or AUTH-012.
 */
package com.zalvotor.mws.core.exception;

/**
 * Raised when a request cannot be authenticated. The error code is one of ErrorCodes, the message
 * becomes the error description and the additional info is shown to the client as is.
 */
public class UserAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /**
     * Not final and set only by the three-argument constructor, so it stays null after the other
     * two.
     */
    private String additionalInfo;

    public UserAuthenticationException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Keeps the cause for logs while the error code still drives the client response.
     */
    public UserAuthenticationException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public UserAuthenticationException(String errorCode, String message, String additionalInfo) {
        super(message);
        this.errorCode = errorCode;
        this.additionalInfo = additionalInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }
}
