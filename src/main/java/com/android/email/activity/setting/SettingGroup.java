/*
 * Layout that styles its setting rows as one rounded block. After each layout pass it gathers the
 * visible LinearLayouts in its subtree, in order, going into plain layouts but not into
 * RadiusItems. It then gives the first a top background, the last a bottom one and those between a
 * middle one, or a solo background when only one is found. Collected layouts that are not
 * RadiusItems keep their place in the order but get no background.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;

import java.util.ArrayList;

public class SettingGroup extends LinearLayout{

    public SettingGroup(Context context) {
        super(context);
    }

    public SettingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private ArrayList childGroups = new ArrayList();
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout pass, so rows that were shown, hidden, added or removed since
        // the last pass are picked up.
        if (!childGroups.isEmpty()) {
            childGroups.clear();
        }
        collectItems(this);

        applyBackgrounds();
    }
    private void collectItems(LinearLayout group) {
        int childCount =  group.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View v = group.getChildAt(i);
            // The contains check keeps a view from being collected twice.
            if (v instanceof LinearLayout && !childGroups.contains(v)) {
                if (v.getVisibility() == VISIBLE) {
                    LinearLayout layout = (LinearLayout)v;
                    childGroups.add(layout);
                    // A RadiusItem's own inner layouts are not walked, so they never count as
                    // rows.
                    if (!(v instanceof RadiusItem))
                        collectItems(layout);
                }
            }
        }

    }
    private void applyBackgrounds() {
        int size = childGroups.size();
        if (size == 0)
            return;
        // Example: rows A, B and C give A top, B middle and C bottom, while a lone row gets solo.
        // A plain layout at either end still takes that slot, so the RadiusItem next to it gets a
        // middle background.
        if (size == 1 && childGroups.get(0)  instanceof RadiusItem) {
            ((RadiusItem)childGroups.get(0)).setLayoutBackgroundRes( R.drawable.setting_bg_item_solo);
        } else if(size > 1) {
            if (childGroups.get(0)  instanceof RadiusItem)
                ((RadiusItem)childGroups.get(0)).setLayoutBackgroundRes(R.drawable.setting_bg_item_top);
            for(int i = 1; i < size - 1;i++) {
                if (childGroups.get(i) instanceof RadiusItem) {
                    ((RadiusItem)childGroups.get(i)).setLayoutBackgroundRes(R.drawable.setting_bg_item_middle);
                }
            }
            if (childGroups.get(size -1)  instanceof RadiusItem)
                ((RadiusItem)childGroups.get(size -1)).setLayoutBackgroundRes(R.drawable.setting_bg_item_bottom);
        }
    }
}
