/*
 * Runnable that calls relayout() on webView, which must be assigned before run().
 */
package com.android.email.view;

class RigidWebView$1 implements Runnable {
	RigidWebView webView;

    @Override
    public void run() {
        webView.relayout();
    }
}
