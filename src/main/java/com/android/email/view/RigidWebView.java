/*
 * A WebView that smooths out bursts of size changes and pins its first scrolls to the top. Each
 * onSizeChanged records the newest size. If the last applied layout was under 200 ms ago, the
 * change goes to a Throttle, which later runs relayout() through RigidWebView$1; otherwise the
 * size is applied at once. relayout() applies the recorded size and marks the next size change as
 * ignorable when it also arrives within 200 ms. On API 16 and above, scrollTo and onScrollChanged
 * share one counter that forces the first scrolls to y = 0.
 */
package com.android.email.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.android.email.Email;
import com.android.email.Throttle;
import com.android.mail.utils.Clock;
import com.nobu_games.android.view.web.TitleBarWebView;

public class RigidWebView extends TitleBarWebView {

    private Clock clock;
    private int lastWidth;
    private int lastHeight;
    private Throttle throttle;
    private long lastLayoutTime;
    private boolean ignoreNextSizeChange;
    private ViewGroup attachments;
    private int skippedScrollCount;

    public RigidWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clock = Clock.INSTANCE;
        // A burst of size changes is applied once it settles, through relayout().
        RigidWebView$1 relayout = new RigidWebView$1();
        relayout.webView = this;
        throttle = new Throttle(relayout, new Handler(), 200);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        lastWidth = newWidth;
        lastHeight = newHeight;

        // With lastLayoutTime at 1000 ms, a change at 1150 ms is "soon" (150 < 200) and is
        // deferred, while a change at 1250 ms is applied directly.
        boolean soon = (clock.getTime() - lastLayoutTime) < 200;
        // The flag is cleared even when the change is not soon, so it suppresses at most the
        // single next size change.
        if (ignoreNextSizeChange) {
            ignoreNextSizeChange = false;
            if(soon) {
                if (Email.DEBUG) {
                    Log.w("Email", "Supressing size change in RigidWebView");
                }
                return;
            }
        }
        if (soon) {
            throttle.onEvent();
        } else {
            applySize(oldWidth, oldHeight);
        }
    }

    private void applySize(int oldWidth, int oldHeight) {
        super.onSizeChanged(lastWidth, lastHeight, oldWidth, oldHeight);
        lastLayoutTime = clock.getTime();
    }

    /**
     * Uses the current width and height as the "old" size and applies the latest recorded size,
     * then sets the flag so an echo size change within 200 ms is dropped.
     */
    final void relayout() {
        ignoreNextSizeChange = true;
        applySize(getWidth(), getHeight());
    }

    public void setAttachments(ViewGroup attachments) {
        this.attachments = attachments;
    }

    // On API 16+, the first few scrolls are pinned to the top
    @Override
    public void scrollTo(int x, int y) {
        // The counter is shared with onScrollChanged, whose reset calls this method, so one
        // onScrollChanged can use up two of the six skips: at count 4 it reaches 5, then this call
        // makes it 6.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && skippedScrollCount < 6) {
            y = 0;
            skippedScrollCount++;
        }
        super.scrollTo(x, y);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Instead of reporting the scroll, it jumps back to the top while skips remain.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && skippedScrollCount < 6) {
            skippedScrollCount++;
            scrollTo(0, 0);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data,
            String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
