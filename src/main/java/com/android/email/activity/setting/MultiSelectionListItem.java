/*
 * A settings row that shows a title and a summary of chosen labels, and lets the user pick several
 * values from a list. Labels and values are two parallel lists, filled from string-array resources
 * or set directly. The selection is a list of values, and the summary maps each selected value
 * back to the label at the same index. The constructor reads the title, both arrays and the dialog
 * title from the Setting_Item attributes. It also attaches a touch listener that requests focus
 * and a click listener whose dialog writes the new selection back through value and updateSummary.
 */
package com.android.email.activity.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectionListItem  extends RadiusItem {

    /**
     * Set only by the attribute constructor; the resource setters and updateSummary read resources
     * through it.
     */
    Context context;
    /**
     * Kept so the click listener can hand the ids to the dialog; they stay 0 unless a positive id
     * was given.
     */
    int entriesRes;
    int entryValuesRes;
    protected List entries;
    protected List entryValues;
    List entryLevel;
    /**
     * Selected entry values, not labels; updateSummary matches them against entryValues.
     */
    List value;
    private TextView summaryView;
    OnSettingItemChangeListener changeListener;
    public  void setEntries(int entry) {
        // Ids of 0 or less are ignored, which covers the -1 the constructor passes when the
        // attribute is absent.
        if (entry > 0) {
            entriesRes = entry;
            setEntries(Arrays.asList(context.getResources().getStringArray(entry)));
        }
    }

    /**
     * Copies the strings into a list this item owns and reuses that list across calls, so later
     * changes to the caller's list do not show here.
     */
    public void setEntries(List strings) {
        if (entries == null) {
            entries = new ArrayList();
        }
        entries.clear();
        entries.addAll(strings);
    }
    public void setEntryValues(int res) {
        if (res > 0) {
          entryValuesRes = res;
            setEntryValues(Arrays.asList(context.getResources().getStringArray(res)));
        }
    }

    /**
     * Follows the same copy rule as setEntries(List); this list must stay index-aligned with
     * entries for the summary to pick the right labels.
     */
    public void setEntryValues(List strings) {
        if (entryValues == null) {
            entryValues = new ArrayList();
        }
        entryValues.clear();
        entryValues.addAll(strings);
    }

    public List getEntryValues() {
        return entryValues;
    }
    /**
     * Stored by reference and only handed to the dialog as depths; unlike entries and entryValues
     * it is not copied.
     */
    public void setEntryLevel(List list) {
        entryLevel = list;
    }
    /**
     * Keeps the caller's list itself and redraws the summary at once. entries and entryValues
     * should be set first, and strings must not be null while entryValues has items, because
     * updateSummary calls contains on it.
     */
    public void setValue(List strings) {
        value = strings;
        updateSummary();
    }
    /**
     * Walks entryValues by index and, for each value found in value, takes the label at the same
     * index in entries. Example: values [a,b,c], labels [A,B,C] and value [c,a] give "A", then the
     * separator, then "C", in entry order rather than selection order. If nothing matches, the
     * empty-selection string is shown.
     */
    final void updateSummary() {
        String summary = context.getResources().getString(R.string.quick_response_empty);
        List selectedValues = new ArrayList();
        List entryList = entries;
        List valueList = entryValues;
        for (int i = 0; i < valueList.size(); i++) {
            if (value.contains(valueList.get(i))) { // 当前项是已选择项
                selectedValues.add(entryList.get(i));
            }
        }
        if (selectedValues != null && selectedValues.size() > 0) {
            summary = Joiner.on(context.getResources().getString(R.string.reply_all_separator)).join(selectedValues);
        }
        summaryView.setText(summary);
    }

    public List getValue() {
        return value;
    }
    public void setOnSettingItemChangeListener(OnSettingItemChangeListener listener) {
        changeListener = listener;
    }
    /**
     * Passes a null context up and leaves context, summaryView and every list unset.
     */
    protected MultiSelectionListItem() {
        super(null);
    }

    /**
     * Inflates the list row: the title, and below it the summary of the selected labels. A tap
     * opens the multi-choice dialog on the entries, values and title of the attributes.
     */
    public MultiSelectionListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_list_item, this);
        layout = UiUtilities.findViewOrThrow(view, R.id.list_item);
        TextView titleView = UiUtilities.findViewOrThrow(view, R.id.title);
        summaryView = UiUtilities.findViewOrThrow(view, R.id.summary);
        MultiSelectionListItem$1 touchListener = new MultiSelectionListItem$1();
        touchListener.view = view;
        view.setOnTouchListener(touchListener);
        // The title is filled in from the attributes below, and the listener is attached only
        // after that.
        MultiSelectionListItem$2 clickListener = new MultiSelectionListItem$2();
        clickListener.item = this;
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting_Item, 0, 0);
        try {
            titleView.setText(arr.getString(R.styleable.Setting_Item_name));
            // getResourceId gives -1 when the attribute is missing, which setEntries ignores.
            setEntries(arr.getResourceId(R.styleable.Setting_Item_entryResource, -1));
            setEntryValues(arr.getResourceId(R.styleable.Setting_Item_entryValueResource, -1));
            clickListener.title = arr.getString(R.styleable.Setting_Item_dialog_title);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            arr.recycle();
        }
        view.setOnClickListener(clickListener);
    }



}
