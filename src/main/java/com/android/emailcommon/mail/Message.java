package com.android.emailcommon.mail;

import org.apache.james.mime4j.MimeStreamParser;
import org.apache.james.mime4j.decoder.DecoderUtil;
import org.apache.james.mime4j.field.DateTimeField;
import org.apache.james.mime4j.field.Field;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.EnumSet;

/**
 * A message on a server: its id there (IMAP UID or POP3 UIDL), flags, date, size, and the MIME
 * entity that a fetch fills in (the header alone, or the whole message).
 */
public class Message extends Part {
    public String uid;
    public final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
    /** When the server received the message (IMAP INTERNALDATE), or null. */
    public Date internalDate;
    public int size;
    /** True once the whole message, not only its header, has been read. */
    public boolean complete;

    public Message() {
    }

    public Message(String uid) {
        this.uid = uid;
    }

    /** Reads a message in RFC 822 form (or only its header) with mime4j, replacing what was here. */
    public void parse(InputStream in) throws MessagingException {
        headers.clear();
        parts.clear();
        content = null;
        mimeType = "text/plain";
        charset = null;
        boundary = null;
        MimeStreamParser parser = new MimeStreamParser();
        parser.setContentHandler(new PartBuilder(this));
        try {
            parser.parse(in);
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, "Cannot read message", e);
        }
        section = parts.isEmpty() ? "1" : null;
        numberSections("");
    }

    public String getSubject() {
        String subject = getHeader("Subject");
        return subject == null ? null : DecoderUtil.decodeEncodedWords(subject);
    }

    /** The Date header's time, or null. */
    public Date getSentDate() {
        String date = getHeader("Date");
        if (date == null) {
            return null;
        }
        Field field = Field.parse("Date: " + date);
        return field instanceof DateTimeField ? ((DateTimeField) field).getDate() : null;
    }

    public String getMessageId() {
        String id = getHeader("Message-ID");
        return id == null ? null : id.trim();
    }

    public boolean isSet(Flag flag) {
        return flags.contains(flag);
    }

    public void setFlag(Flag flag, boolean set) {
        if (set) {
            flags.add(flag);
        } else {
            flags.remove(flag);
        }
    }
}
