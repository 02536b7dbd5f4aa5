/*
 * A single-choice list dialog whose content lives in static fields, so only one such list can be
 * set up at a time. create resets those fields, loads labels and values from array resources and
 * marks a starting row; setupView later builds the ListView from whatever the fields hold at that
 * moment, so the other setters can still be called after create. A tap stores the row's index and
 * value, marks the dialog completed, calls onPositive and dismisses. The getters keep their
 * results until the next create.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Single-choice list: a tap records the row and reports onPositive. Like the other list dialogs
 * its state is static, so one list exists at a time. Rows may be indented by level and disabled.
 */
public class SelectionListDialog extends DialogBase {
    /**
     * Row labels, and the values at the same indexes; rows and values are matched by position
     * only.
     */
    static List<CharSequence> entries;
    static List<String> values;
    /** Value of the row marked when the dialog opens. */
    static String pendingValue;
    /** Value of the row the user chose. */
    static String selectedValue;
    static List<Integer> indentLevels;
    static List<Boolean> enabledFlags;
    /** Rows without the choice mark. */
    static boolean useDefaultLayout;
    /**
     * Both are -1 for no row; isSelectionChanged compares them.
     */
    private static int initialIndex = -1;
    private static int selectedIndex = -1;

    public static SelectionListDialog create(Context context, Fragment fragment,
            DialogCallback callback, String title, int entriesResId, int valuesResId,
            int selectedIndex) {
        sharedDialog = new SelectionListDialog();
        SelectionListDialog dialog = (SelectionListDialog) createDialog(context, sharedDialog,
                fragment, callback, null, R.layout.expanded_actionlist, true, true);
        dialog.title = title;
        // Clears everything a previous list left behind, before the loads below, so a resource id
        // of 0 leaves that list null rather than stale.
        entries = null;
        values = null;
        pendingValue = null;
        selectedValue = null;
        indentLevels = null;
        enabledFlags = null;
        useDefaultLayout = false;
        setItemsFromResource(context, entriesResId);
        setValuesFromResource(context, valuesResId);
        // Must come after the values are loaded, or pendingValue stays null; for example index 2
        // with three values gives the third value.
        selectIndex(selectedIndex);
        return dialog;
    }

    /** Ids of 0 or less are ignored. */
    public static void setItemsFromResource(Context context, int resId) {
        if (resId > 0) {
            // getTextArray keeps styled text, which is why entries are CharSequence.
            entries = Arrays.asList(context.getResources().getTextArray(resId));
        }
    }

    public static void setValuesFromResource(Context context, int resId) {
        if (resId > 0) {
            setValueList(Arrays.asList(context.getResources().getStringArray(resId)));
        }
    }

    /** Marks row index (-1: none) as the current choice. */
    public static void selectIndex(int index) {
        initialIndex = index;
        selectedIndex = index;
        // An index outside the values still sets both indexes, but leaves no pending value.
        pendingValue = (values != null && index >= 0 && index < values.size())
                ? values.get(index) : null;
    }

    public static void setItemList(List<String> items) {
        // Copies the given strings into a new list.
        entries = new ArrayList<CharSequence>(items);
    }

    public static void setValueList(List<String> valueList) {
        values = valueList;
    }

    public static void setIndentLevels(List<Integer> levels) {
        indentLevels = levels;
    }

    public static void setEnabledFlags(List<Boolean> flags) {
        enabledFlags = flags;
    }

    public static CharSequence getSelectedItem() {
        return (entries != null && selectedIndex >= 0 && selectedIndex < entries.size())
                ? entries.get(selectedIndex) : null;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static String getSelectedValue() {
        return selectedValue;
    }

    public static boolean isSelectionChanged() {
        // Tapping the row that was marked at the start counts as no change.
        return selectedIndex != initialIndex;
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        // An empty list, so the adapter is never given null.
        if (entries == null) {
            entries = new ArrayList<CharSequence>();
        }
        final int indent = getResources().getDimensionPixelSize(R.dimen.list_line_one_indent);
        final ListView listView = UiUtilities.findViewOrThrow(view, R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<CharSequence>(context, useDefaultLayout
                ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_single_choice, entries) {
            @Override
            public boolean isEnabled(int position) {
                // Rows past the end of the flag list, or all rows when there is no list, are
                // enabled; with two flags, row 3 is always enabled.
                return enabledFlags == null || position >= enabledFlags.size()
                        || enabledFlags.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Levels default to 1, and levels below 1 are raised to 1, so level 3 gives three
                // times the indent.
                int level = (indentLevels != null && position < indentLevels.size())
                        ? indentLevels.get(position) : 1;
                row.setPadding(indent * Math.max(level, 1), row.getPaddingTop(),
                        row.getPaddingRight(), row.getPaddingBottom());
                row.setEnabled(isEnabled(position));
                return row;
            }
        });
        if (pendingValue != null && values != null) {
            // The checked row is found by value, not by initialIndex; a value missing from the
            // list gives indexOf -1.
            listView.setItemChecked(values.indexOf(pendingValue), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                selectedIndex = position;
                // The value is null when the values list is shorter than the rows.
                selectedValue = (values != null && position < values.size())
                        ? values.get(position) : null;
                // The index and value are stored before onPositive, so the callback can read them
                // through the getters.
                setCompleted(true);
                if (callback != null) {
                    callback.onPositive();
                }
                dismiss();
            }
        });
    }
}
