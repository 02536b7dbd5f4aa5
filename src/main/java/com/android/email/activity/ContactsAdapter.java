/*
 * Backs a spinner that lists accounts by email address. setContacts copies each AccountBean's id,
 * display name and address into a ContactWrapper, so later changes to the beans do not reach the
 * rows. The closed spinner shows only the address, while drop-down rows show the name and the
 * address.
 */
package com.android.email.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.provider.AccountBean;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends android.widget.BaseAdapter {
    private List items = new ArrayList();
    private LayoutInflater inflater;

    public ContactsAdapter(Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Every element must be an AccountBean or the cast throws. The list is replaced rather than
     * cleared, so an empty input leaves zero rows.
     */
    public void setContacts(List contacts) {
        items = new ArrayList();
        for(AccountBean bean : (List<AccountBean>)contacts) {
            ContactWrapper wrapper = new ContactWrapper(this, bean.mId, bean.mDisplayName, bean.mEmailAddress);
            items.add(wrapper);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the account id stored in the wrapper, not the position.
     */
    @Override
    public long getItemId(int position) {
        return ((ContactWrapper) items.get(position)).id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ContactWrapper contact = (ContactWrapper) items.get(i);
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        // Concatenating with an empty string turns the value into text, so a null address shows as
        // the word null.
        text1.setText(contact.emailAddress + "");
        return convertView;
    }

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Drop-down rows use their own layout, which has a title view for the name and a text1
            // view for the address.
            convertView = inflater.inflate(R.layout.spinner_contacts_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(android.R.id.title);
        TextView addressView = (TextView) convertView.findViewById(android.R.id.text1);
        ContactWrapper contact = (ContactWrapper) items.get(i);
        nameView.setText(contact.displayName + "");
        addressView.setText(contact.emailAddress + "");
        return convertView;
    }

    /**
     * Fixed snapshot of one account as shown by the adapter.
     */
    static class ContactWrapper {

        public long id;
        public String displayName;
        public String emailAddress;

        final ContactsAdapter adapter;

        public ContactWrapper(ContactsAdapter adapter, long id, String displayName, String emailAddress) {
            this.adapter = adapter;
            this.id = id;
            this.displayName = displayName;
            this.emailAddress = emailAddress;
        }
    }
}
