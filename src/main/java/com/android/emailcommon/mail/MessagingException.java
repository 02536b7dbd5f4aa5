package com.android.emailcommon.mail;

/**
 * A failure of a mail server or of the connection to it. The type tells the kind of failure, so
 * that a screen can name it.
 */
public class MessagingException extends Exception {
    /** Used where a result code is needed and nothing failed. */
    public static final int NO_ERROR = -1;
    public static final int UNSPECIFIED_EXCEPTION = 0;
    /** The server could not be reached or the connection broke. */
    public static final int IOERROR = 1;
    /** TLS was asked for and the server does not offer it. */
    public static final int TLS_REQUIRED = 2;
    /** The server wants a login and none was given. */
    public static final int AUTH_REQUIRED = 3;
    /** The secure connection could not be set up. */
    public static final int GENERAL_SECURITY = 4;
    /** The server refused the user name or password. */
    public static final int AUTHENTICATION_FAILED = 5;
    /** The server's certificate was not trusted. */
    public static final int CERTIFICATE_VALIDATION_ERROR = 10;

    private final int exceptionType;

    public MessagingException(String message) {
        this(UNSPECIFIED_EXCEPTION, message, null);
    }

    public MessagingException(String message, Throwable cause) {
        this(UNSPECIFIED_EXCEPTION, message, cause);
    }

    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(int exceptionType, String message, Throwable cause) {
        super(message, cause);
        this.exceptionType = exceptionType;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
