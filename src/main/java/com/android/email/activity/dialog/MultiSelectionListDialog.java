/*
 * Lets the user tick any number of rows and keeps the ticked values as strings. labels, values and
 * depths are static parallel lists shared with MultiSelectionListItemAdapter, which reads them to
 * draw each row; index i of each list describes the same row. newInstance clears every static list
 * and loads labels and values from array resources. Callers may then replace these with the
 * setters and preload ticks with setSelectedValues. Each tap toggles the row's value in
 * selectedValues, and callers read the result through getSelectedValues.
 */
package com.android.email.activity.dialog;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiSelectionListDialog extends DialogBase {
	/**
	 * Backing list filled by setSelectedValues; after that call selectedValues points at this same
	 * object.
	 */
	private static ArrayList<String> selectedValueList;
    static ArrayList<String> selectedValues;
    
    static ArrayList<CharSequence> labels;
    static ArrayList<CharSequence> values;

    static ArrayList<Integer> depths;
    
    /**
     * Pixel width of one indent step, which the adapter reads to shift deeper rows.
     */
    int indentWidth;

    private ListView listView;

    MultiSelectionListItemAdapter adapter;

    public static MultiSelectionListDialog newInstance(Context context, Fragment fragment, 
    		DialogCallback ownCallback, String message, int labelsResId, int valuesResId) {
    	sharedDialog = new MultiSelectionListDialog();
        MultiSelectionListDialog dialog = (MultiSelectionListDialog) createDialog(context,
        		sharedDialog, fragment, ownCallback, null, R.layout.expanded_actionlist, 
        		true, true);
        
        labels = null;
        values = null;
        selectedValueList = null;
        selectedValues = null;
        depths = null;
        setLabelsFromResource(labelsResId);
        setValuesFromResource(valuesResId);

        return dialog;
    }

    @Override
    protected void setupView(Context context, View view) {
    	super.setupView(context, view);
    	
        if (labels == null) {
            labels = new ArrayList<CharSequence>();
        }

        if (values == null) {
            values = new ArrayList<CharSequence>();
        }

        if (selectedValueList == null) {
            selectedValueList = new ArrayList<String>();
        }

        if (selectedValues == null) {
            selectedValues = new ArrayList<String>();
        }

        listView = UiUtilities.findViewOrThrow(view, R.id.list);
        // getDimension returns a float, and the cast drops the fraction.
        indentWidth = (int) getResources().getDimension(R.dimen.list_line_one_indent);
        adapter = new MultiSelectionListItemAdapter(this, context, labels);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ImageView indeterminate = UiUtilities.findViewOrThrow(view, R.id.indeterminate);
            	ImageView determinate = UiUtilities.findViewOrThrow(view, R.id.determinate);
            	// Values are compared by their text, so a CharSequence value matches the String
            	// stored in selectedValues.
            	if (selectedValues.contains(values.get(position).toString())) {
            		// remove
            		selectedValues.remove(values.get(position).toString());
            		determinate.setVisibility(View.GONE);
                    indeterminate.setVisibility(View.VISIBLE);
            	} else {
            		// add
            		selectedValues.add(values.get(position).toString());
            		determinate.setVisibility(View.VISIBLE);
                    indeterminate.setVisibility(View.GONE);
            	}
                setCompleted(true);
                // The icons were already flipped above; the redraw makes getView apply the same
                // state from selectedValues.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static void setLabels(CharSequence[] specifiedLabels) {
        // Null or empty input keeps the previous labels.
        if ((specifiedLabels == null) || (specifiedLabels.length == 0)) {
            return;
        }
        if (labels == null) {
            labels = new ArrayList<CharSequence>();
        }
        labels.clear();
        labels.addAll(Arrays.asList(specifiedLabels));
    }

    public static void setLabels(List<? extends CharSequence> specifiedLabels) {
        if ((specifiedLabels != null) && (specifiedLabels.size() != 0)) {
            if (labels == null) {
                labels = new ArrayList<CharSequence>();
            }
            labels.clear();
            labels.addAll(specifiedLabels);
        }
    }

    public static void setLabelsFromResource(int labelsId) {
        if (labelsId > 0) {
            // activity is read from a static context here, so this can run before setupView;
            // resource ids of zero or below are skipped.
            setLabels(activity.getResources().getTextArray(labelsId));
        }
    }

    public static void setValues(CharSequence[] specifiedValues) {
        // Unlike the list overload, this one has no null check, so the array must not be null.
        if (specifiedValues.length == 0) {
            return;
        }
        if (values == null) {
            values = new ArrayList<CharSequence>();
        }
        values.clear();
        values.addAll(Arrays.asList(specifiedValues));
    }

    public static void setValuesFromResource(int valuesId) {
        if (valuesId > 0) {
            setValues(activity.getResources().getTextArray(valuesId));
        }
    }

    public static void setValues(List<? extends CharSequence> valueList) {
        if ((valueList == null) || (valueList.size() == 0)) {
            return;
        }
        if (values == null) {
            values = new ArrayList<CharSequence>();
        }
        values.clear();
        values.addAll(valueList);
    }

    public static void setDepths(List<Integer> depthList) {
        // An empty list clears the depths, which makes the adapter skip indentation; depthList
        // itself must not be null.
        if (depths == null) {
            depths = new ArrayList<Integer>();
        }

        depths.clear();
        depths.addAll(depthList);
    }

    public static void setSelectedValues(List<String> selectedList) {
        if (selectedValueList == null) {
            selectedValueList = new ArrayList<String>();
        }

        selectedValueList.clear();
        selectedValueList.addAll(selectedList);
        // Because of this aliasing, later taps change the list built here.
        selectedValues = selectedValueList;
    }
    
    /**
     * Returns the live list, not a copy; it is null between newInstance and setupView unless
     * setSelectedValues has run.
     */
    public static List<String> getSelectedValues() {
    	return selectedValues;
    }
}
