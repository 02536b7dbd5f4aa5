package com.android.email.database;

/*
   Push passes each change with its data on to the observer,
   Pull only signals that something changed
*/
public enum DatabaseObserver$ObserverType {
    /**
     * Push is DEFAULT_TYPE and the only type that counts toward hasObservers.
     */
    Push,
    Pull
}
