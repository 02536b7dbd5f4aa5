/*
 * Click handler that opens a MultiSelectionListDialog for its item. It seeds the dialog from the
 * item's resource ids and title, with a callback that writes the result back when the user
 * confirms.
 */
package com.android.email.activity.setting;

import android.view.View;

import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.MultiSelectionListDialog;

class MultiSelectionListItem$2 implements View.OnClickListener {
    String title;
    MultiSelectionListItem item;

    @Override
    public void onClick(View view) {
        DialogBase.DialogCallback callback = new MultiSelectionListItem$2$1(this);
        MultiSelectionListDialog dialog = MultiSelectionListDialog.newInstance(item.context,null,callback,title,item.entriesRes,item.entryValuesRes);
        // These setters are called on the dialog class, not on the instance. They run after
        // newInstance and before show, and a null list on the item is skipped.
        if (item.entries != null) {
            MultiSelectionListDialog.setLabels(item.entries);
        }
        if (item.entryValues != null) {
            MultiSelectionListDialog.setValues(item.entryValues);
        }
        if (item.entryLevel != null) {
            MultiSelectionListDialog.setDepths(item.entryLevel);
        }
        if (item.value != null) {
            MultiSelectionListDialog.setSelectedValues(item.value);
        }
        dialog.show();
    }
}
