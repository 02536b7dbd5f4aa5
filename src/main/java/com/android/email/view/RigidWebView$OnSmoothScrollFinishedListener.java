/*
 * Callback the smooth-scroll runnable calls when it stops reposting itself.
 */
package com.android.email.view;

interface RigidWebView$OnSmoothScrollFinishedListener {
    void onFinished();
}
