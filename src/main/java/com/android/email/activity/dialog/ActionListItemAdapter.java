/*
 * Turns the action-list labels into rows, with ArrayAdapter's default binding putting each string
 * into the title view of the row layout.
 */
package com.android.email.activity.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.email.R;

import java.util.ArrayList;

class ActionListItemAdapter extends ArrayAdapter<String> {
	// Parent dialog
	private final ActionListDialog dialog;
    
    public ActionListItemAdapter(ActionListDialog dialog, Context context, ArrayList<String> list) {
        super(context, R.layout.actionlist_item_layout, R.id.title, list);
        this.dialog = dialog;
    }
}
