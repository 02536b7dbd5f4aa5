/*
 * Exchange contacts become raw contacts of this account, linked to the server by their source id.
 * addOrReplace drops any raw contact with that source id, inserts a new one and adds one data row
 * per non-empty value through insertData. fields() is built from EMAILS and PHONES, so the tags
 * the parser keeps match the ones addOrReplace reads. Deletes match on source id, so one server
 * item maps to one raw contact.
 */
package com.android.exchange.adapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.exchange.EasSyncService;

import java.util.Map;

/**
 * Syncs the account's Exchange contacts into raw contacts of the contacts provider, their server
 * id as source id, with name, e-mail addresses, phone numbers and company as data rows.
 */
public class ContactsSyncAdapter extends AbstractSyncAdapter {
    /**
     * The three address slots; each non-empty one becomes a work e-mail row.
     */
    private static final int[] EMAILS = {Tags.CONTACTS_EMAIL1_ADDRESS, Tags.CONTACTS_EMAIL2_ADDRESS,
            Tags.CONTACTS_EMAIL3_ADDRESS};
    /**
     * Each pair is the tag to read and the Phone type stored with it, e.g. the mobile tag is
     * stored as TYPE_MOBILE.
     */
    private static final int[][] PHONES = {{Tags.CONTACTS_MOBILE_PHONE, Phone.TYPE_MOBILE},
            {Tags.CONTACTS_HOME_PHONE, Phone.TYPE_HOME}, {Tags.CONTACTS_BUSINESS_PHONE, Phone.TYPE_WORK}};

    public ContactsSyncAdapter(EasSyncService service) {
        super(service);
    }

    private Uri uri(Uri uri) {
        return asSyncAdapter(uri, accountName, ACCOUNT_TYPE);
    }

    @Override
    protected Uri syncStateUri() {
        // Unlike the calendar, the uri has no account parameters; the sync state helpers pass the
        // account themselves.
        return ContactsContract.SyncState.CONTENT_URI;
    }

    @Override
    protected boolean isSyncEnabled() {
        return service.account.contactAutoSync;
    }

    /**
     * Any tag left out here never reaches addOrReplace, as the parser keeps only listed tags.
     */
    @Override
    protected int[] fields() {
        return new int[] {Tags.CONTACTS_FILE_AS, Tags.CONTACTS_FIRST_NAME, Tags.CONTACTS_LAST_NAME,
                Tags.CONTACTS_COMPANY_NAME, EMAILS[0], EMAILS[1], EMAILS[2], PHONES[0][0],
                PHONES[1][0], PHONES[2][0]};
    }

    @Override
    protected void options(Serializer s) {
        // Only a body preference is sent; there is no filter type, unlike the calendar.
        s.start(Tags.BASE_BODY_PREFERENCE).data(Tags.BASE_TYPE, "1")
                .data(Tags.BASE_TRUNCATION_SIZE, "200000").end();
    }

    @Override
    protected void addOrReplace(String serverId, Map<Integer, String> values) {
        // Deleting first leaves one raw contact per source id, because the insert always creates a
        // new one.
        delete(serverId);
        ContentValues cv = new ContentValues();
        cv.put(RawContacts.ACCOUNT_NAME, accountName);
        cv.put(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE);
        cv.put(RawContacts.SOURCE_ID, serverId);
        // parseId reads the new raw contact's id from the end of the returned uri.
        long rawContactId = ContentUris.parseId(resolver.insert(uri(RawContacts.CONTENT_URI), cv));
        String first = values.get(Tags.CONTACTS_FIRST_NAME);
        String last = values.get(Tags.CONTACTS_LAST_NAME);
        String name = values.get(Tags.CONTACTS_FILE_AS);
        // FileAs wins; otherwise e.g. first "Ann" and no last gives "Ann " trimmed to "Ann", and
        // neither gives "", which writes no name row.
        if (name == null || name.isEmpty()) {
            name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        }
        insertData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, name, StructuredName.GIVEN_NAME,
                first, StructuredName.FAMILY_NAME, last);
        for (int tag : EMAILS) {
            insertData(rawContactId, Email.CONTENT_ITEM_TYPE, values.get(tag), Email.TYPE,
                    String.valueOf(Email.TYPE_WORK), null, null);
        }
        for (int[] phone : PHONES) {
            insertData(rawContactId, Phone.CONTENT_ITEM_TYPE, values.get(phone[0]), Phone.TYPE,
                    String.valueOf(phone[1]), null, null);
        }
        // The company goes in data1 with no type column.
        insertData(rawContactId, Organization.CONTENT_ITEM_TYPE,
                values.get(Tags.CONTACTS_COMPANY_NAME), null, null, null, null);
    }

    /** A data row with its main value (data1) and up to two more columns; none for no value. */
    private void insertData(long rawContactId, String mimeType, String value, String column2,
            String value2, String column3, String value3) {
        // An empty or missing value writes no row, so a raw contact can end up with no data rows
        // at all.
        if (value == null || value.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(Data.RAW_CONTACT_ID, rawContactId);
        cv.put(Data.MIMETYPE, mimeType);
        cv.put(Data.DATA1, value);
        if (column2 != null) {
            cv.put(column2, value2);
        }
        if (column3 != null) {
            cv.put(column3, value3);
        }
        resolver.insert(uri(Data.CONTENT_URI), cv);
    }

    @Override
    protected void delete(String serverId) {
        // Selection uses the source id alone; the uri carries the account and the sync-adapter
        // mark.
        resolver.delete(uri(RawContacts.CONTENT_URI), RawContacts.SOURCE_ID + "=?",
                new String[] {serverId});
    }
}
