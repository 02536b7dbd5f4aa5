/*
 * Maps Folder operations onto IMAP commands over an ImapConnection, which the folder creates on
 * demand through its store. open selects the mailbox and takes the message count from the
 * connection's exists field. Most other operations then send one command through execute or
 * executeLiteral, which drop the connection on an I/O error so that the next open reconnects.
 * appendMessages and create connect without selecting; the other commands use connection directly,
 * so they expect open to have run first. Messages are matched to responses by the UID item of each
 * FETCH.
 */
package com.android.email.mail.store;

import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.MailboxBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An IMAP mailbox. Messages are named by UID; getMessages numbers them by sequence.
 */
public class ImapFolder extends Folder {
    protected ImapConnection connection;
    /** From the last SELECT, EXAMINE or NOOP; -1 until the folder is opened. */
    protected int messageCount = -1;
    protected final ImapStore store;
    private final String name;
    private Folder$OpenMode mode;
    private MailboxBean mailbox;
    /** The folder's LIST attributes (such as \Sent or \HasChildren) when it came from a listing. */
    public final List<String> attributes = new ArrayList<String>();

    public ImapFolder(ImapStore store, String name) {
        this.store = store;
        this.name = name;
    }

    public void setMailbox(MailboxBean mailbox) {
        this.mailbox = mailbox;
    }

    public MailboxBean getMailbox() {
        return mailbox;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMessageCount() {
        return messageCount;
    }

    @Override
    public boolean isOpen() {
        return mode != null && connection != null && connection.isOpen();
    }

    /** Selects the folder (EXAMINE for READ_ONLY); an open folder only asks for news (NOOP). */
    @Override
    public void open(Folder$OpenMode mode) throws MessagingException {
        try {
            // When the folder is already open in the same mode, NOOP lets the server report new
            // EXISTS and EXPUNGE responses, which refresh the count without selecting again.
            if (isOpen() && this.mode == mode) {
                connection.executeCommand("NOOP", false, null);
                messageCount = connection.exists;
                return;
            }
            connect();
            String command = mode == Folder$OpenMode.READ_ONLY ? "EXAMINE " : "SELECT ";
            // The EXISTS among the SELECT or EXAMINE responses sets connection.exists, which
            // becomes messageCount. A refused SELECT throws before mode is set.
            connection.executeCommand(command + ImapStore.quote(name), false, null);
            messageCount = connection.exists;
            this.mode = mode;
        } catch (IOException e) {
            closeConnection();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    private void connect() throws MessagingException {
        if (connection == null || !connection.isOpen()) {
            // A new connection has no mailbox selected, so the mode recorded for the old
            // connection no longer holds.
            mode = null;
            connection = store.createConnection();
            connection.open();
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.close();
        }
        // Without a connection, connect builds a new one next time instead of reusing a closed
        // transport.
        connection = null;
        mode = null;
    }

    @Override
    public void close(boolean expunge) throws MessagingException {
        try {
            // EXPUNGE runs only on a folder opened read-write, and the finally closes the
            // connection even if EXPUNGE throws.
            if (expunge && isOpen() && mode == Folder$OpenMode.READ_WRITE) {
                expunge();
            }
        } finally {
            closeConnection();
        }
    }

    private List<ImapResponse> execute(String command) throws MessagingException {
        try {
            return connection.executeCommand(command, false, null);
        } catch (IOException e) {
            // After an I/O error the session state is unknown, so the connection is closed and the
            // folder no longer counts as open.
            closeConnection();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    private List<ImapResponse> executeLiteral(String command, byte[] data) throws MessagingException {
        try {
            return connection.executeLiteral(command, data);
        } catch (IOException e) {
            closeConnection();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /** The FETCH lists among the responses. */
    private static List<ImapList> fetchLists(List<ImapResponse> responses) {
        List<ImapList> lists = new ArrayList<ImapList>();
        for (ImapResponse response : responses) {
            // A FETCH response reads "* 3 FETCH (UID 42 FLAGS ...)": the word FETCH is at index 1
            // and the item list at index 2.
            if (!response.isTagged() && response.is(1, "FETCH")) {
                lists.add(response.getList(2));
            }
        }
        return lists;
    }

    private static String uidSet(Message[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Message message : messages) {
            // UIDs 4, 7 and 9 give "4,7,9"; an empty array gives "".
            sb.append(sb.length() == 0 ? "" : ",").append(message.uid);
        }
        return sb.toString();
    }

    private static void readFlags(Message message, ImapList fetch) {
        Object flags = fetch.getKeyedValue("FLAGS");
        // Flags are replaced only when a FLAGS item came back, and names with no matching Flag are
        // left out.
        if (flags instanceof ImapList) {
            message.flags.clear();
            for (Object name : (ImapList) flags) {
                Flag flag = Flag.fromImapName(String.valueOf(name));
                if (flag != null) {
                    message.flags.add(flag);
                }
            }
        }
    }

    @Override
    public Message[] getMessages(int start, int end) throws MessagingException {
        // Sequence numbers start at 1, so an empty or inverted range returns nothing without
        // asking the server; a range of 1 to 20 sends FETCH 1:20.
        if (start > end || end < 1) {
            return new Message[0];
        }
        List<Message> messages = new ArrayList<Message>();
        for (ImapList fetch : fetchLists(execute("FETCH " + start + ":" + end + " (UID FLAGS)"))) {
            Message message = new Message(String.valueOf(fetch.getKeyedValue("UID")));
            readFlags(message, fetch);
            messages.add(message);
        }
        return messages.toArray(new Message[messages.size()]);
    }

    @Override
    public void fetch(Message[] messages, boolean wholeMessage) throws MessagingException {
        if (messages.length == 0) {
            return;
        }
        Map<String, Message> byUid = new HashMap<String, Message>();
        for (Message message : messages) {
            // The map lets each response find its message by UID in any order; when messages share
            // a UID, only the last one is filled in.
            byUid.put(message.uid, message);
        }
        // The PEEK forms do not set \Seen on the server. The response names the item without PEEK,
        // hence the key used below.
        String body = wholeMessage ? "BODY.PEEK[]" : "BODY.PEEK[HEADER]";
        List<ImapResponse> responses =
                execute("UID FETCH " + uidSet(messages) + " (UID FLAGS INTERNALDATE RFC822.SIZE " + body + ")");
        // INTERNALDATE holds a day, an English month abbreviation, the year, the time and a
        // numeric zone, so the locale is fixed to US; a value that fails to parse leaves
        // internalDate null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss Z", Locale.US);
        for (ImapList fetch : fetchLists(responses)) {
            Message message = byUid.get(String.valueOf(fetch.getKeyedValue("UID")));
            // A FETCH for a UID that was not asked for is skipped.
            if (message == null) {
                continue;
            }
            readFlags(message, fetch);
            Object size = fetch.getKeyedValue("RFC822.SIZE");
            if (size != null) {
                message.size = Integer.parseInt(size.toString());
            }
            Object date = fetch.getKeyedValue("INTERNALDATE");
            try {
                message.internalDate = date == null ? null : dateFormat.parse(date.toString().trim());
            } catch (ParseException e) {
                message.internalDate = null;
            }
            Object data = fetch.getKeyedValue(wholeMessage ? "BODY[]" : "BODY[HEADER]");
            if (data == null) {
                continue;
            }
            // The parser may return the body as raw bytes or as a string; a string is turned back
            // into bytes as UTF-8 before parsing.
            byte[] bytes = data instanceof byte[] ? (byte[]) data
                    : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
            message.parse(new ByteArrayInputStream(bytes));
            // A header-only fetch leaves complete false, marking that the body is still missing.
            message.complete = wholeMessage;
        }
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
        if (messages.length == 0) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Flag flag : flags) {
            names.append(names.length() == 0 ? "" : " ").append(flag.imapName);
            for (Message message : messages) {
                // Local flags change for every message and flag before the STORE is sent.
                message.setFlag(flag, value);
            }
        }
        // FLAGS.SILENT asks the server not to answer with FETCH responses. With value true, UIDs 4
        // and 7 and two flags send UID STORE 4,7 +FLAGS.SILENT (a b), where a and b are the flags'
        // imapName values.
        execute("UID STORE " + uidSet(messages) + (value ? " +" : " -") + "FLAGS.SILENT (" + names + ")");
    }

    /**
     * Adds the messages to this folder with their flags. Where the server tells (UIDPLUS), each
     * message gets its new UID here.
     */
    public void appendMessages(Message[] messages) throws MessagingException {
        // APPEND names its target mailbox, so an open connection is enough and no SELECT is
        // needed.
        connect();
        for (Message message : messages) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder flags = new StringBuilder();
            try {
                message.writeTo(out);
            } catch (IOException e) {
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            }
            for (Flag flag : message.flags) {
                flags.append(flags.length() == 0 ? "" : " ").append(flag.imapName);
            }
            // The message goes as a literal, so its bytes are sent unquoted after the server's
            // continuation request.
            List<ImapResponse> responses =
                    executeLiteral("APPEND " + ImapStore.quote(name) + " (" + flags + ")", out.toByteArray());
            // The tagged OK is the last response. With UIDPLUS its code reads [APPENDUID validity
            // uid], so the new UID sits at index 2.
            ImapList code = responses.get(responses.size() - 1).getResponseCode();
            if (code.is(0, "APPENDUID")) {
                message.uid = code.getString(2);
            }
        }
    }

    /** Copies the messages into the named folder of the same server. */
    public void copyMessages(Message[] messages, String folderName) throws MessagingException {
        if (messages.length > 0) {
            execute("UID COPY " + uidSet(messages) + " " + ImapStore.quote(folderName));
        }
    }

    /** Removes the messages flagged deleted. */
    public void expunge() throws MessagingException {
        execute("EXPUNGE");
    }

    /** Creates this folder on the server. */
    public void create() throws MessagingException {
        // The folder may not exist yet and so cannot be selected; connecting is enough.
        connect();
        execute("CREATE " + ImapStore.quote(name));
    }

    /** The UIDs of the messages whose header or text holds the text (server search). */
    public String[] search(String text) throws MessagingException {
        List<String> uids = new ArrayList<String>();
        // Sending the search text as a literal avoids quoting it, so quotes, backslashes and
        // non-ASCII text go as they are.
        for (ImapResponse response : executeLiteral("UID SEARCH CHARSET UTF-8 TEXT",
                text.getBytes(StandardCharsets.UTF_8))) {
            if (!response.isTagged() && response.is(0, "SEARCH")) {
                for (int i = 1; i < response.size(); i++) {
                    // An untagged "* SEARCH 3 5" yields "3" and "5", which are UIDs because the
                    // command is UID SEARCH.
                    uids.add(response.getString(i));
                }
            }
        }
        return uids.toArray(new String[uids.size()]);
    }
}
