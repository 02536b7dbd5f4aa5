/*
 * Checks that events and contacts created on the server over DAV sync into the calendar and
 * contacts providers registered under the real authorities. It also checks that deleting the
 * account, or switching calendar sync off, removes them. setUp registers the providers, inserts a
 * fresh account with calendar and contact auto-sync on, starts ExchangeService and waits for
 * mailboxes of types 65 and 66; turnOn then updates those mailboxes. Each DAV path a test creates
 * is recorded in made, and tearDown deletes each one after stopping the service. context, waitFor
 * and clearSingletons come from DataTestSupport.
 */
package com.android.exchange.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.android.email.Controller;
import com.android.email.repository.AccountDao;
import com.android.email.repository.DataTestSupport;
import com.android.email.repository.MailboxDao;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;
import com.android.emailcommon.provider.MailboxBean;
import com.android.exchange.ExchangeService;
import com.android.providers.calendar.CalendarProvider2;
import com.android.providers.contacts.ContactsProvider2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Calendar and contacts of an Exchange account against the loopback SOGo of src/test/servers (EAS
 * and DAV on 10080, user alice@example.test / secret), into the stand-in providers of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarContactsSyncTest extends DataTestSupport {
    private static final String USER = "alice@example.test";
    /**
     * Base URL that dav prefixes to each relative resource path.
     */
    private static final String DAV = "http://127.0.0.1:10080/SOGo/dav/alice/";

    /**
     * Relative DAV paths this test created, in creation order; tearDown deletes every one.
     */
    private final List<String> made = new ArrayList<String>();
    private ServiceController<ExchangeService> controller;
    private AccountBean account;

    @Before
    public void setUp() throws Exception {
        // The providers are registered before the account is inserted and the service started, so
        // they are there when synced rows are written.
        Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        account = new AccountBean();
        account.mDisplayName = "Alice";
        account.mEmailAddress = USER;
        account.mSyncInterval = AccountBean.CHECK_INTERVAL_PUSH;
        account.calendarAutoSync = true;
        account.contactAutoSync = true;
        account.mHostAuthRecv = new HostAuthBean();
        account.mHostAuthRecv.setConnection(HostAuthBean.PROTOCOL_EAS, "127.0.0.1", 10080, HostAuthBean.FLAG_NONE);
        account.mHostAuthRecv.setLogin("alice", "secret");
        AccountDao.getInstance(context).insertAccount(account, true);
        controller = Robolectric.buildService(ExchangeService.class).create().startCommand(0, 1);
        // mailbox returns null until the folder sync has created a mailbox of that type.
        waitFor("calendar and contacts folders", () -> mailbox(65) != null && mailbox(66) != null);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        waitFor("service stopped", () -> ExchangeService.getInstance() == null);
        for (String path : made) {
            dav("DELETE", path, null, null);
        }
    }

    /**
     * Sends one request with basic auth and an optional body, returning the HTTP status. Every
     * "\n" in the body becomes "\r\n", the line ending iCalendar and vCard require.
     */
    private static int dav(String method, String path, String type, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(DAV + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                "alice:secret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the response code completes the request after the body stream has been closed.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code;
    }

    /** An event on the server's calendar, 5 January 2030 10:00 to 11:00 UTC. */
    private void makeEvent(String id) throws Exception {
        // The path is recorded before the PUT, so tearDown deletes it even when the status
        // assertion fails.
        made.add("Calendar/personal/" + id + ".ics");
        // 201 means the server created a new resource at that path.
        assertEquals(201, dav("PUT", made.get(made.size() - 1), "text/calendar",
                "BEGIN:VCALENDAR\nVERSION:2.0\nPRODID:-//test//EN\nBEGIN:VEVENT\nUID:" + id
                        + "\nDTSTAMP:20240101T000000Z\nDTSTART:20300105T100000Z\nDTEND:20300105T110000Z"
                        + "\nSUMMARY:Meeting " + id + "\nLOCATION:Room 1\nEND:VEVENT\nEND:VCALENDAR\n"));
    }

    private MailboxBean mailbox(int type) {
        return MailboxDao.getInstance(context).findByAccountAndType(account, type);
    }

    /** As the account settings' switch turns the collection's sync on. */
    private void turnOn(int type) throws Exception {
        MailboxBean mailbox = mailbox(type);
        mailbox.mSyncKey = "0";
        mailbox.mSyncInterval = -2;
        // The mailbox is only written back to the database; the service must pick the change up
        // without a further start command.
        MailboxDao.getInstance(context).updateBean(mailbox);
    }

    private String first(Uri uri, String column, String selection, String... args) {
        Cursor c = context.getContentResolver().query(uri, new String[] {column}, selection, args, null);
        try {
            // Returns the first row's value or null, letting waitFor poll for a row to appear and
            // the final checks assert that a table is empty.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void eventAndContactMadeOnTheServerAppearInTheProvidersForTheAccountAndGoWithIt() throws Exception {
        String id = UUID.randomUUID().toString();
        makeEvent(id);
        made.add("Contacts/personal/" + id + ".vcf");
        // made.get(1) is the vCard path because makeEvent already added the event path at index 0.
        assertEquals(201, dav("PUT", made.get(1), "text/vcard", "BEGIN:VCARD\nVERSION:3.0\nUID:" + id
                + "\nFN:Bob " + id + "\nN:" + id + ";Bob;;;\nEMAIL;TYPE=work:bob@example.test\nEND:VCARD\n"));
        turnOn(65);
        turnOn(66);

        waitFor("event synced", () -> first(Events.CONTENT_URI, Events.DTSTART, "title=?", "Meeting " + id) != null);
        // The expected value is the DTSTART given to makeEvent, expressed as milliseconds since
        // the epoch and read back as a string.
        assertEquals("1893837600000", first(Events.CONTENT_URI, Events.DTSTART, "title=?", "Meeting " + id));
        String calendarId = first(Events.CONTENT_URI, Events.CALENDAR_ID, "title=?", "Meeting " + id);
        // The calendar row that owns the event must carry the account's address as its account
        // name.
        assertEquals(USER, first(Calendars.CONTENT_URI, Calendars.ACCOUNT_NAME, "_id=?", calendarId));
        assertEquals("com.eldaren.exchange", first(Calendars.CONTENT_URI, Calendars.ACCOUNT_TYPE, "_id=?", calendarId));

        waitFor("contact synced", () -> first(Data.CONTENT_URI, Data.RAW_CONTACT_ID, "data1=? AND mimetype=?",
                "Bob " + id, StructuredName.CONTENT_ITEM_TYPE) != null);
        // The FN value is matched against data1 to find the raw contact, whose type and email row
        // are checked next.
        String rawContactId = first(Data.CONTENT_URI, Data.RAW_CONTACT_ID, "data1=?", "Bob " + id);
        assertEquals("com.eldaren.exchange", first(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_TYPE, "_id=?", rawContactId));
        assertEquals("bob@example.test", first(Data.CONTENT_URI, Data.DATA1, "raw_contact_id=? AND mimetype=?",
                rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE));

        // Clears the cached Controller so getInstance builds a fresh one before deleting.
        clearSingletons(Controller.class);
        Controller.getInstance(context).deleteAccount(account.mId);
        // Deleting the account must also remove the Android account. The providers then drop that
        // account's rows, so queries with no selection must find no event and no raw contact at
        // all.
        assertEquals(0, AccountManager.get(context).getAccountsByType("com.eldaren.exchange").length);
        assertNull(first(Events.CONTENT_URI, Events._ID, null));
        assertNull(first(RawContacts.CONTENT_URI, RawContacts._ID, null));
    }

    @Test
    public void calendarSyncTurnedOffInTheCalendarAppRemovesTheEventsAndResetsTheSyncKey() throws Exception {
        String id = UUID.randomUUID().toString();
        makeEvent(id);
        turnOn(65);
        waitFor("event synced", () -> first(Events.CONTENT_URI, Events._ID, "title=?", "Meeting " + id) != null);

        ContentValues off = new ContentValues();
        off.put(Calendars.SYNC_EVENTS, 0);
        // Turns SYNC_EVENTS off on the account's calendars directly in the provider, as a calendar
        // app would; the service learns of it through the change notification on the table's uri.
        context.getContentResolver().update(Calendars.CONTENT_URI, off, "account_name=?", new String[] {USER});

        waitFor("events removed", () -> first(Events.CONTENT_URI, Events._ID, null) == null);
        MailboxBean calendar = mailbox(65);
        assertEquals("0", calendar.mSyncKey);
        // turnOn had set -2; the service must have changed the interval to -1 when sync was
        // switched off.
        assertEquals(-1, calendar.mSyncInterval);
        Cursor state = context.getContentResolver().query(CalendarContract.SyncState.CONTENT_URI,
                new String[] {CalendarContract.SyncState.DATA}, null, null, null);
        state.moveToFirst();
        // The first SyncState row's data blob must hold the reset sync key "0" as bytes.
        assertEquals("0", new String(state.getBlob(0)));
        state.close();
    }
}
