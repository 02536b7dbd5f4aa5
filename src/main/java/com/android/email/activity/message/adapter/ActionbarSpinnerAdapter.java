/*
 * Supplies rows to an action bar spinner that switches the message list between the all, unread
 * and favorite categories. The three entries are built once in the constructor in a fixed order,
 * so positions 0, 1 and 2 map to those categories, and the item id is simply the position. getView
 * inflates or recycles a row, binds its title and icon, and marks it selected when its position
 * equals selectedIndex. setSelectedIndex moves that mark and makes the spinner rebind.
 */
package com.android.email.activity.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.email.R;
import com.android.email.activity.EmailActivity$ListCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter for ActionBar
 */
public class ActionbarSpinnerAdapter extends BaseAdapter {

    private List<ActionbarSpinnerAdapter$MenuItem> menuItems;
    /**
     * Starts at 0, the all-messages entry. It is not range-checked, so an index outside 0 to 2
     * just leaves every row unselected.
     */
    private int selectedIndex = 0;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Constructor
     */
    public ActionbarSpinnerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadMenuItems();
    }

    private void loadMenuItems() {
        // The order of these adds defines the positions, and the category for each position, that
        // the spinner reports.
        menuItems = new ArrayList<ActionbarSpinnerAdapter$MenuItem>();
        menuItems.add(new ActionbarSpinnerAdapter$MenuItem(this, EmailActivity$ListCategory.ALL_LIST,
                R.string.menu_item_all_messages, R.drawable.ic_action_menu_allmessages));
        menuItems.add(new ActionbarSpinnerAdapter$MenuItem(this, EmailActivity$ListCategory.UNREAD_LIST,
                R.string.menu_item_all_unread, R.drawable.ic_action_menu_allunread));
        menuItems.add(new ActionbarSpinnerAdapter$MenuItem(this, EmailActivity$ListCategory.STAR_LIST,
                R.string.menu_item_all_favorite, R.drawable.ic_action_menu_allfavorite));
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return menuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionbarSpinnerAdapter$ViewHolder vh;
        // A new row is inflated only when there is none to recycle, and a recycled row already
        // carries its holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.action_bar_spinner_item, parent, false);
            vh = new ActionbarSpinnerAdapter$ViewHolder();
            vh.icon = convertView.findViewById(R.id.spinner_icon);
            vh.label = convertView.findViewById(R.id.spinner_label);
            convertView.setTag(vh);
        } else {
            vh = (ActionbarSpinnerAdapter$ViewHolder)convertView.getTag();
        }
        ActionbarSpinnerAdapter$MenuItem item = (ActionbarSpinnerAdapter$MenuItem)getItem(position);
        vh.label.setText(item.titleResId);
        vh.icon.setImageResource(item.iconResId);
        // Both views get the same selected state, so the icon and label stay in step for the
        // current entry.
        vh.icon.setSelected(selectedIndex == position);
        vh.label.setSelected(selectedIndex == position);
        return convertView;
    }

    /**
     * Set selected index
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Makes visible rows rebind so the selection mark moves to the new entry.
        notifyDataSetChanged();
    }
}
