package com.android.mail.utils;

/**
 * The time source, so that tests can give their own.
 */
public class Clock {
    public static final Clock INSTANCE = new Clock();

    public long getTime() {
        return System.currentTimeMillis();
    }
}
