/*
 * Acts as the on-screen view for one conversation overlay item. ConversationOverlayItem.bindView
 * calls bind with itself, so the bar keeps its item, and the item then reads gravity, type and its
 * string form back through this view.
 */
package com.android.email.view.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Represents an attachment bar for a single attachment.
 */
public class AttachmentBar extends LinearLayout implements ViewMeasurable {

    /**
     * Null until bind runs, so getOverlayItem returns null before binding.
     */
    ConversationOverlayItem mItem;

    public AttachmentBar(Context context) {
        super(context);
    }

    public AttachmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(ConversationOverlayItem item) {
        mItem = item;
    }

    @Override
    public int getGravity() {
        // The item's getGravity forwards here, anchoring the bar at the top.
        return Gravity.TOP;
    }

    @Override
    public ConversationOverlayItem getOverlayItem() {
        return mItem;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getType() {
        // Overlay type of an attachment bar
        return 1;
    }

    @Override
    public String toString() {
        // ConversationOverlayItem.toString returns this same text.
        return "AttachmentBar";
    }
}
