package com.android.exchange;

/** The sync adapter of Exchange contacts (res/xml/syncadapter_contacts). */
public class ContactsSyncAdapterService extends AbstractSyncAdapterService {
}
