package com.android.providers.contacts;

import com.android.providers.TableProvider;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: the raw contacts, data and sync state tables with the columns the app uses; an
 * account's sync state row replaces its older one, and a raw contact's data rows go with it.
 */
public class ContactsProvider2 extends TableProvider {
    public ContactsProvider2() {
        super(new String[] {
                "raw_contacts (_id INTEGER PRIMARY KEY, account_name, account_type, sourceid)",
                "data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2, data3)",
                "syncstate (_id INTEGER PRIMARY KEY, account_name, account_type, data,"
                        + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)"},
                "data", "raw_contact_id", "raw_contacts");
    }
}
