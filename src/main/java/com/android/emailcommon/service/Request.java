package com.android.emailcommon.service;

/**
 * A request queued on a mailbox sync. One full sync serves every queued request, so all requests
 * are equal and a queue holds at most one.
 */
public class Request {
    @Override
    public boolean equals(Object o) {
        return o instanceof Request;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
