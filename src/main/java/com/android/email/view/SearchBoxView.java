/*
 * An EditText subclass that adds no behaviour of its own; its three constructors pass straight to
 * EditText, so it can be built in code or inflated from XML.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchBoxView extends EditText {

    public SearchBoxView(Context ctx) {
        super(ctx);
    }

    public SearchBoxView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public SearchBoxView(Context ctx, AttributeSet attrs, int style) {
        super(ctx, attrs, style);
    }
}
