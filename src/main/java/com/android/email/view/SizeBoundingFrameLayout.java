/*
 * A FrameLayout that caps its measured size at maxWidth and maxHeight before measuring its
 * children with the base class. AT_MOST limits are reduced to the cap, and UNSPECIFIED becomes
 * AT_MOST the cap. EXACTLY specs pass through unchanged. The setters request a new layout so that
 * a changed cap takes effect.
 */
package com.android.email.view;

import android.widget.FrameLayout;

public class SizeBoundingFrameLayout extends FrameLayout {

    private int maxWidth;
    private int maxHeight;

    protected SizeBoundingFrameLayout() {
        super(null);
    }

    public void setMaxWidth(int value) {
        this.maxWidth = value;
        requestLayout();
        invalidate();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxHeight(int value) {
        this.maxHeight = value;
        requestLayout();
        invalidate();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Fields start at 0, so a cap of 0 applies until a setter runs; only a negative value
        // disables capping on that axis.
        if (maxWidth >= 0) {
            // With maxWidth 300, AT_MOST 500 becomes AT_MOST 300, UNSPECIFIED becomes AT_MOST 300,
            // and EXACTLY 500 stays 500 because no case handles it.
            switch (widthMode) {
                case MeasureSpec.AT_MOST:
                    widthSize = Math.min(widthSize, maxWidth);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    widthSize = maxWidth;
                    widthMode = MeasureSpec.AT_MOST;
                    break;
            }
        }

        if (maxHeight >= 0) {
            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    heightSize = Math.min(heightSize, maxHeight);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    heightSize = maxHeight;
                    heightMode = MeasureSpec.AT_MOST;
                    break;
            }
        }

        // The specs are rebuilt from the possibly changed size and mode, so the children measure
        // against the capped bounds.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
