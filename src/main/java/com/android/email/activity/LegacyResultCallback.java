package com.android.email.activity;

/**
 * The result of a message operation done through the Controller, delivered on the main thread.
 */
public interface LegacyResultCallback {
    int RESULT_SUCCESS = 0;
    int RESULT_FAILURE = 1;

    void onResult(int result);
}
