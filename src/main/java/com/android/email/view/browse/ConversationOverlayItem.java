package com.android.email.view.browse;

import android.view.View;

/**
 * A simple object that is representative of a conversation overlay view.
 */
public class ConversationOverlayItem {

    public static final String LOG_TAG = "messageview";

    /**
     * The {@link com.android.email.view.browse.ViewMeasurable} associated with this item.
     */
    private ViewMeasurable mView;
    /**
     * The height of the current view. Used to calculate when a
     * re-measurement is necessary.
     */
    private int mHeight;
    /**
     * The top coordinate of the overlay.
     */
    private int mTop;
    /** True if we need to measure this view */
    private boolean mNeedsMeasure;
    /** The position of this view as presented to the user. */
    private int mPosition;

    /**
     * Bind the view provided to this {@link ConversationOverlayItem}.
     * @param view {@link ViewMeasurable} associated with this item.
     * @param rightAligned unused.
     */
    public void bindView(ViewMeasurable view, boolean rightAligned) {
        // The view gets linked to this item before mView is set; rightAligned has no effect.
        view.bind(this);
        mView = view;
    }

    /**
     * This and the other methods that read mView throw NullPointerException if bindView has not
     * been called.
     */
    public View getView() {
        return mView.getView();
    }

    /**
     * Returns true if this is a contiguous overlay.
     * @return always true.
     */
    public boolean isContiguous() {
        return true;
    }

    /**
     * Returns if the contents of the overlay are expanded.
     * @return always true.
     */
    public boolean isExpanded() {
        return true;
    }

    /**
     * Gravity constant indicating where to anchor the overlay relative to other elements on the UI.
     * @return Gravity constant indicating where to anchor the overlay relative to other elements.
     */
    public int getGravity() {
        return mView.getGravity();
    }

    /**
     * Use the string from the borrowed view
     */
    @Override
    public String toString() {
        return mView.toString();
    }

    /**
     * Returns the height of this view on the screen
     * @return The height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Sets the height of this view on the screen.
     * @param height The height.
     * @return Whether or not it is necessary to measure this view again.
     */
    public boolean setHeight(int height) {
        // Only a change of height flags a re-measure. On a new item mHeight is 0, so setHeight(0)
        // returns false; setHeight(120) twice returns true, then false.
        boolean measurementNeeded = false;
        if (mHeight != height) {
            mHeight = height;
            measurementNeeded = true;
            // The flag stays set until markMeasurementValid, even if a later call restores the old
            // height.
            mNeedsMeasure = true;
        }
        return measurementNeeded;
    }

    public int getTop() {
        return mTop;
    }

    public void setTop(int top) {
        this.mTop = top;
    }

    public boolean isMeasurementValid() {
        // A new item counts as valid until setHeight changes its height or invalidateMeasurement
        // is called.
        return !mNeedsMeasure;
    }

    public void markMeasurementValid() {
        mNeedsMeasure = false;
    }

    public void invalidateMeasurement() {
        mNeedsMeasure = true;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getType() {
        return mView.getType();
    }
}
