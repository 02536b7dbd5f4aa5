package com.android.email.mail.store.imap;

/**
 * One IMAP server response: untagged ("*"), tagged (the command's tag) or a continuation
 * request ("+"). A status response (OK, NO, BAD, BYE, PREAUTH) holds its keyword, then its
 * bracketed response code as an ImapList if any, and keeps the human text apart.
 */
public class ImapResponse extends ImapList {
    /** The tag, or null for untagged and continuation responses. */
    public String tag;
    public boolean continuation;
    /** The text of a status response or continuation request. */
    public String text = "";

    public boolean isTagged() {
        return tag != null;
    }

    public boolean isContinuationRequest() {
        return continuation;
    }

    public boolean isOk() {
        return is(0, "OK");
    }

    /** The bracketed response code (e.g. [APPENDUID 1 5]) of a status response; may be empty. */
    public ImapList getResponseCode() {
        return getList(1);
    }

    @Override
    public String toString() {
        return (continuation ? "+" : tag == null ? "*" : tag) + " " + super.toString() + " " + text;
    }
}
