/*
 * Dialog callback for a multi-selection item. On the positive button it copies the dialog's
 * selected values into the item, redraws the item's summary, and calls the item's change listener
 * only when the dialog reports a change and a listener is set. Negative and neutral do nothing, so
 * cancelling leaves the item's value as it was.
 */
package com.android.email.activity.setting;

import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.MultiSelectionListDialog;

class MultiSelectionListItem$2$1 extends DialogBase.DialogCallback {
    final MultiSelectionListItem$2 clickListener;

    MultiSelectionListItem$2$1(MultiSelectionListItem$2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive() {
        clickListener.item.value = MultiSelectionListDialog.getSelectedValues();
        clickListener.item.updateSummary();
        if (MultiSelectionListDialog.isChanged() && clickListener.item.changeListener != null) {
            clickListener.item.changeListener.onSettingChanged();
        }
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onNeutral() {
    }
}
