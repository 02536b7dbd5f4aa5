package com.android.email.view.browse;

import android.view.View;

/**
 * A view that an overlay item ({@link ConversationOverlayItem}) stands for and measures.
 */
public interface ViewMeasurable {
    void bind(ConversationOverlayItem item);

    int getGravity();

    ConversationOverlayItem getOverlayItem();

    View getView();

    int getType();
}
