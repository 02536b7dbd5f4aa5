/*
 * Touch listener that asks its stored view for focus on every touch, then returns false so the
 * view's own touch handling, including its click listener, still runs.
 */
package com.android.email.activity.setting;

import android.view.MotionEvent;
import android.view.View;

class MultiSelectionListItem$1 implements View.OnTouchListener {
    View view;

    @Override
    public boolean onTouch(View v,MotionEvent event) {

        view.requestFocus();
        return false;
    }
}
