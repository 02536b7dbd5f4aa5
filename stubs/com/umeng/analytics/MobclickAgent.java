package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which no registry here
 * serves. It keeps the names the app calls and records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void a(Context context, int value) {
    }

    public static void c(Context context) {
    }

    public static void d(Context context) {
    }
}
