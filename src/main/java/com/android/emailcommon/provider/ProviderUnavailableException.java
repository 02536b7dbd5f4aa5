package com.android.emailcommon.provider;

/**
 * Thrown when the e-mail database cannot be reached.
 */
public class ProviderUnavailableException extends RuntimeException {
    public ProviderUnavailableException() {
    }
}
