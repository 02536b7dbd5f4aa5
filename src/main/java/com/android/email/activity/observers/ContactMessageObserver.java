/*
 * A MessageObserver that keeps only messages whose first From address matches the given email,
 * ignoring case. It is built with mailbox id -1 and the ALL_LIST category, and its accepts
 * replaces the parent's mailbox and search filter.
 */
package com.android.email.activity.observers;

import android.content.Context;
import android.os.Handler;

import com.android.email.activity.EmailActivity$ListCategory;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.MessageBean;

/**
 * The messages sent by one contact address, in step with the message table.
 */
public class ContactMessageObserver extends MessageObserver {
    private final String email;

    public ContactMessageObserver(Context context, Handler handler, String email) {
        super(context, handler, -1, EmailActivity$ListCategory.ALL_LIST);
        this.email = email;
    }

    @Override
    protected boolean accepts(MessageBean message) {
        // A From field that does not parse gives null, and the message is not taken.
        Address from = Address.parseFirst(message.mFrom);
        return from != null && from.getAddress().equalsIgnoreCase(email);
    }
}
