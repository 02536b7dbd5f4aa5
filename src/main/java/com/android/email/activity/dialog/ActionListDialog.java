/*
 * Shows a one-choice list of labels and reports the integer paired with the tapped row.
 * newInstance stores the labels and values in static fields shared by every instance. setupView
 * binds the labels to the list, and a tap records the value at the same position, marks the dialog
 * completed, calls onPositive and dismisses. Callers read the result through getSelectedValue,
 * which stays null until a row is tapped.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

import java.util.ArrayList;

public class ActionListDialog extends DialogBase {
	// Result of the item user selected
	static Integer selectedValue = null;
	
	// Item list
	private static ArrayList<String> labels;
	// Items' values
	static ArrayList<Integer> values;
	
	private ListView listView;
	private ActionListItemAdapter adapter;

	public ActionListDialog() {
		super();
	}
	
	public static ActionListDialog newInstance(Context context, Fragment fragment, DialogCallback ownCallback, 
			ArrayList<String> itemList, ArrayList<Integer> valueList) {
		sharedDialog = new ActionListDialog();
        ActionListDialog dialog = (ActionListDialog) createDialog(context, sharedDialog, fragment, 
        		ownCallback, null, R.layout.expanded_actionlist, false, true);

        labels = itemList;
        values = valueList;
        // Cleared so that a choice made in an earlier dialog is not reported by this one.
        selectedValue = null;

        return dialog;
	}
	
	public static Integer getSelectedValue() {
		return selectedValue;
	}
	
	@Override
	protected void setupView(Context context, View view) {
		super.setupView(context, view);
		
        if (labels == null) {
            labels = new ArrayList<String>();
        }

        if (values == null) {
            values = new ArrayList<Integer>();
        }

        listView = UiUtilities.findViewOrThrow(view, R.id.list);
        adapter = new ActionListItemAdapter(this, activity, labels);
        listView.setAdapter(adapter);

        // Store the value of the clicked item, report it and close the dialog
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, 
                    int position, long id) {
            	// The row position indexes values, so values must be at least as long as labels;
            	// with three labels and two values, tapping the third row throws
            	// IndexOutOfBoundsException. The value is stored before onPositive runs, so the
            	// callback can already read it.
            	selectedValue = values.get(position);
                setCompleted(true);
                if (callback != null) {
                    callback.onPositive();
                }
                dialog.dismiss();
            }
        });
    }
}
