package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the TitleBarWebView source library (no registry serves it): a plain WebView, with
 * the constructors that RigidWebView, the message body view, builds on. It embeds no title bar.
 */
public class TitleBarWebView extends WebView {
    public TitleBarWebView(Context context) {
        super(context);
    }

    public TitleBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
