/*
 * A ScrollView that lets touches starting on an embedded WebView reach that WebView while still
 * scrolling itself. After inflation it walks its view tree once and records every WebView it
 * finds. When a gesture lands on a visible recorded WebView, it declines to intercept, so the
 * WebView keeps the event stream. It still feeds the same events to its own onTouchEvent once the
 * base class would have intercepted, and on the final ACTION_UP it takes the event itself and
 * clears that state.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class NonLockingScrollView extends ScrollView {

    private static final Rect tempRect = new Rect();

    // WebViews found in the layout, used for touch hit testing
    private ArrayList webViews = new ArrayList();
    /**
     * Set for the rest of a gesture once the base class wants to intercept a touch that began in a
     * WebView; cleared on ACTION_UP.
     */
    private boolean webViewTouched;

    /**
     * An exception from the base touch handling is printed and reported as not handled (false)
     * instead of crashing the touch dispatch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ok = false;
        try {
            ok = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The release of a shared gesture is consumed here, so the scroll view finishes its own
        // scroll handling for that gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && webViewTouched) {
            webViewTouched = false;
            onTouchEvent(ev);
            return true;
        } else if (webViewTouched || isTouchInWebView(ev, webViews)) {
            webViewTouched = super.onInterceptTouchEvent(ev);
            if (webViewTouched) {
                onTouchEvent(ev);
            }
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The tree is scanned only once at inflation, so WebViews added later are never
        // hit-tested.
        collectWebViews(this);
    }

    private void collectWebViews(View v) {
        if (v instanceof WebView) {
            webViews.add(v);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, count = vg.getChildCount(); i < count; i++) {
                collectWebViews(vg.getChildAt(i));
            }
        }
    }

    /**
     * Tests the pointer that caused this action (getActionIndex) against each WebView's hit
     * rectangle and stops at the first match; the static tempRect ties this to the UI thread.
     */
    private static boolean isTouchInWebView(MotionEvent ev, ArrayList views) {
        int index = ev.getActionIndex();
        float x = ev.getX(index);
        float y = ev.getY(index);
        boolean hit = false;
        for (Object vo : views) {
            View v = (View) vo;
            if (!isViewVisible(v)) {
                continue;
            }
            v.getHitRect(tempRect);
            if (tempRect.contains((int) x, (int) y)) {
                hit = true;
                break;
            }
        }
        return hit;
    }

    /**
     * A view that is running an animation counts as visible even while its visibility is not
     * VISIBLE.
     */
    private static boolean isViewVisible(View v) {
        return v.getVisibility() == View.VISIBLE || v.getAnimation() != null;
    }

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
