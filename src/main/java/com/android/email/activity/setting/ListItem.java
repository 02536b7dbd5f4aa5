/*
 * A settings row that shows a label and the chosen entry from a pair of string-array resources,
 * and lets the user pick a new one from a SelectionListDialog. The XML attribute constructor
 * inflates the row, reads its title, description, entry arrays and dialog title, and wires the
 * click that opens the dialog. The labels array and the values array share one index, valueIndex,
 * which setValueIndex, setValue and the dialog's positive button all update; only a changed dialog
 * selection reaches the OnSettingItemChangeListener.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.email.activity.UiUtilities;
import com.android.email.activity.dialog.DialogBase;
import com.android.email.activity.dialog.SelectionListDialog;
import com.android.email.R;

import java.util.Arrays;

public class ListItem extends RadiusItem {
    Context context;
    private TextView titleView;
    private TextView summaryView;
    TextView valueView;
    int entryValuesResId;
    int entriesResId;
    int valueIndex;

    OnSettingItemChangeListener changeListener;

    /**
     * Only the two-argument constructor sets context and the child views; a row built here has
     * them null.
     */
    public ListItem(Context context) {
        super(context);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflator = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.setting_list_item, this);

        layout = UiUtilities.findViewOrThrow(view, R.id.list_item);
        // Returning false after requesting focus lets the click listener below still receive the
        // tap.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.requestFocus();
                return false;
            }
        });
        titleView = UiUtilities.findViewOrThrow(view, R.id.title);
        valueView = UiUtilities.findViewOrThrow(view, R.id.value);
        summaryView = UiUtilities.findViewOrThrow(view, R.id.summary);

        TypedArray res = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.Setting_Item, 0, 0);
        String dialogTitle;
        try {
            titleView.setText(res.getString(R.styleable.Setting_Item_name));
            // -1 marks a missing attribute: no description hides the summary line, and missing
            // entry arrays leave the resource ids at -1.
            int summaryResId = res.getResourceId(R.styleable.Setting_Item_description, -1);
            if (summaryResId == -1) {
                summaryView.setVisibility(View.GONE);
            } else {
                summaryView.setText(summaryResId);
            }

            entryValuesResId = res.getResourceId(R.styleable.Setting_Item_entryValueResource, -1);
            entriesResId = res.getResourceId(R.styleable.Setting_Item_entryResource, -1);
            dialogTitle = res.getString(R.styleable.Setting_Item_dialog_title);
        } finally {
            // recycle runs in finally so the TypedArray is released even if a setText call throws.
            res.recycle();
        }

        valueView.setText("");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBase.DialogCallback callback = new DialogBase.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // Text and index are updated on every positive press, but the listener is
                        // told only when the dialog reports a changed selection and a listener is
                        // set.
                        valueView.setText(SelectionListDialog.getSelectedItem());
                        valueIndex = SelectionListDialog.getSelectedIndex();
                        if (SelectionListDialog.isSelectionChanged() && changeListener != null) {
                            changeListener.onSettingChanged();
                        }
                    }

                    @Override
                    public void onNeutral() {

                    }

                    @Override
                    public void onNegative() {

                    }
                };
                SelectionListDialog.create(context, null, callback, dialogTitle, entriesResId, entryValuesResId, valueIndex).showDialog();
            }
        });
    }

    public void setEntry(int itemsResId) {
        entriesResId = itemsResId;
    }

    public CharSequence[] getEntries() {
        return context.getResources().getStringArray(entriesResId);
    }

    public void setEntryValue(int itemsResId) {
        entryValuesResId = itemsResId;
    }

    public CharSequence[] getEntryValues() {
        return context.getResources().getStringArray(entryValuesResId);
    }

    public void setValueIndex(int index) {
        valueIndex = index;
        // index must lie inside the entries array; setValue passes -1 when the value is unknown,
        // which makes this lookup throw ArrayIndexOutOfBoundsException.
        valueView.setText(context.getResources().getStringArray(entriesResId)[valueIndex].toString());
    }

    public void setValue(String value) {
        // Maps a stored value to its label by position: with entry values "5", "15", "30",
        // setValue("15") finds index 1 and shows entries[1].
        setValueIndex(Arrays.asList(context.getResources().getStringArray(entryValuesResId)).indexOf(value));
    }

    public String getValue() {
        // Relies on entries and entry values having the same length and order, since valueIndex is
        // shared between them.
        return context.getResources().getStringArray(entryValuesResId)[valueIndex].toString();
    }

    public int getValueIndex() {
        return valueIndex;
    }

    public void setOnSettingItemChangeListener(OnSettingItemChangeListener listener) {
        changeListener = listener;
    }
}
