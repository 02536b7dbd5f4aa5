/*
 * Draws each multi-selection row from the static lists of MultiSelectionListDialog. ArrayAdapter
 * inflates the row, then getView indents it by depth and shows the ticked or unticked icon
 * depending on whether the row's value is in selectedValues.
 */
package com.android.email.activity.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.UiUtilities;

import java.util.ArrayList;

class MultiSelectionListItemAdapter extends ArrayAdapter<CharSequence> {
	private final MultiSelectionListDialog dialog;
		    
    public MultiSelectionListItemAdapter(MultiSelectionListDialog dialog, Context context, 
    		ArrayList<CharSequence> list) {
        super(context, R.layout.multi_selection_item_layout, 
        		R.id.title, list);
        this.dialog = dialog;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View spaceholder = UiUtilities.findViewOrThrow(view, R.id.spaceholder);
        // Indents only when depths holds one entry per label; otherwise the margins are left as
        // the layout gives them.
        if ((MultiSelectionListDialog.depths != null) && (MultiSelectionListDialog.depths.size() > 0)
                && (MultiSelectionListDialog.depths.size() == MultiSelectionListDialog.labels.size())) {
            LinearLayout.LayoutParams layoutParams =
                 (LinearLayout.LayoutParams) spaceholder.getLayoutParams();
            // Depth 1 gives no indent; with indentWidth 24 and depth 3, the left margin is 24 × 2
            // = 48 pixels.
            int length = dialog.indentWidth * (MultiSelectionListDialog.depths.get(position) - 1);
            layoutParams.setMargins(length, layoutParams.topMargin,
                   layoutParams.rightMargin, layoutParams.bottomMargin);
            spaceholder.setLayoutParams(layoutParams);
        }
        TextView textView = UiUtilities.findViewOrThrow(view, R.id.title);
        ImageView radioButton = UiUtilities.findViewOrThrow(view, R.id.indeterminate);
        ImageView checkedImageView = UiUtilities.findViewOrThrow(view, R.id.determinate);
        
        textView.setText(MultiSelectionListDialog.labels.get(position));
        // A ticked row gets the checked icon and an activated title, and every other row gets the
        // plain icon and an inactive title, matching the toggle in the dialog's click handler.
        if (MultiSelectionListDialog.selectedValues.contains(MultiSelectionListDialog.values.get(position))) {
            checkedImageView.setVisibility(View.VISIBLE);
            radioButton.setVisibility(View.GONE);
            textView.setActivated(true);
        } else {
            radioButton.setVisibility(View.VISIBLE);
            checkedImageView.setVisibility(View.GONE);
            textView.setActivated(false);
        }
        return view;
    }
}
