/*
 * Caches a spinner row's icon and label, and is stored as the row's tag so recycled rows skip the
 * view lookups.
 */
package com.android.email.activity.message.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder
 */
class ActionbarSpinnerAdapter$ViewHolder
{

    ActionbarSpinnerAdapter$ViewHolder()
    {
        super();
    }

    ImageView icon;
    TextView label;
}
