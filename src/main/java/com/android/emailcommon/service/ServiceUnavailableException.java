/*
 * Unchecked exception that carries only a message, for a service that cannot be reached.
 */
package com.android.emailcommon.service;

public class ServiceUnavailableException extends RuntimeException {

    public ServiceUnavailableException(String message) {
        super(message);
    }

}
