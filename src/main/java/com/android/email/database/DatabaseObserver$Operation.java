package com.android.email.database;

/**
 * Kind of change passed to onChange and onBatchChange. The Pull path drops it.
 */
public enum DatabaseObserver$Operation {
    Insert,
    Update,
    Delete
}
