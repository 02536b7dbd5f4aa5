/*
 * Holds one action bar spinner entry: the list category it selects, plus the string and drawable
 * resource ids that ActionbarSpinnerAdapter.getView shows for it. owner keeps the adapter that
 * created it.
 */
package com.android.email.activity.message.adapter;

import com.android.email.activity.EmailActivity$ListCategory;

/**
 * Menu item
 */
public class ActionbarSpinnerAdapter$MenuItem
{

    /**
     * Constructor
     */
    public ActionbarSpinnerAdapter$MenuItem(ActionbarSpinnerAdapter owner, EmailActivity$ListCategory listCategory, int titleResId, int iconResId)
    {
        super();
        this.owner = owner;
        this.listCategory = listCategory;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public EmailActivity$ListCategory listCategory;
    public int titleResId;
    public int iconResId;

    final ActionbarSpinnerAdapter owner;
}
