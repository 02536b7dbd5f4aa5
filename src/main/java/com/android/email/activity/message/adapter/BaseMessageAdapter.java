/*
 * Shared base for the message list adapters. It preloads a fixed set of drawables and two row
 * background colors into sparse arrays keyed by resource id, so subclasses can look them up
 * without calling Resources on each bind. The caches are filled once, in the constructor. It also
 * keeps the context and owning fragment that subclasses hand to every MessageListItem row.
 */
package com.android.email.activity.message.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import com.android.email.R;
import com.android.email.activity.MessageListFragment;

/**
 * Base adapter
 */
public abstract class BaseMessageAdapter extends BaseAdapter {

    /**
     * Maps each drawable resource id listed in loadDrawables to its loaded Drawable.
     */
    protected SparseArray drawableCache;
    /**
     * Maps each color resource id to its resolved color value.
     */
    protected SparseIntArray colorCache;
    protected Context context;
    protected MessageListFragment fragment;

    /**
     * Constructor
     */
    public BaseMessageAdapter(Context context, MessageListFragment fragment) {
        this.drawableCache = new SparseArray();
        this.colorCache = new SparseIntArray();
        this.context = context;
        this.fragment = fragment;
        // Both caches rely on context, so it has to be assigned before these loads run.
        loadDrawables();
        loadColors();
    }

    private void loadColors() {
        int colors[] = { R.color.messagelist_item_background_selected,
                R.color.messagelist_item_background };
        Resources res = context.getResources();
        for (Integer id : colors) {
            colorCache.put(id, res.getColor(id));
        }
    }

    private void loadDrawables() {
        int ids[] = { R.drawable.createmail, R.drawable.flag_blue, R.drawable.arrow_forward,
                R.drawable.trash, R.drawable.move, R.drawable.flag_red, R.drawable.flag_green };
        Resources res = context.getResources();
        for (Integer id : ids) {
            Drawable drawable = res.getDrawable(id);
            drawableCache.put(id, drawable);
        }
    }
}
