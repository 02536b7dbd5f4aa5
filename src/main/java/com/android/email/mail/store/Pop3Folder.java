/*
 * Speaks POP3 to the account's incoming server through one MailTransport per folder object. open
 * connects, upgrades with STLS when the transport asks for it, logs in, and reads the message
 * count from STAT. getMessages must run before fetch or setFlags can find a message, because both
 * look up the server's message number in the UIDL map that getMessages fills once per session.
 * command handles single-line replies, and readMultiLine reads the dot-terminated bodies that
 * follow UIDL, RETR and TOP. close either keeps the DELE marks (expunge) or clears them with RSET,
 * then sends QUIT.
 */
package com.android.email.mail.store;

import com.android.email.mail.MailTransport;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder$OpenMode;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuthBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The POP3 inbox. Messages are named by UIDL. Deleting marks them (DELE); closing with expunge
 * commits that, closing without undoes it (RSET).
 */
public class Pop3Folder extends Folder {
    private final Pop3Store store;
    private MailTransport transport;
    /**
     * Stays -1 until open has read STAT, so a folder that was never opened reports -1.
     */
    private int messageCount = -1;
    /** Message number by UIDL, filled by the first getMessages (or setFlags). */
    private final Map<String, Integer> numbers = new HashMap<String, Integer>();
    /**
     * Indexed by message number, so slot 0 stays empty; null until the first UIDL of a session.
     */
    private String[] uids;

    Pop3Folder(Pop3Store store) {
        this.store = store;
    }

    @Override
    public String getName() {
        return "INBOX";
    }

    @Override
    public boolean isOpen() {
        return transport != null && transport.isOpen();
    }

    @Override
    public int getMessageCount() {
        return messageCount;
    }

    /** Connects and logs in (USER and PASS, after STLS when asked); the mode does not matter. */
    @Override
    public void open(Folder$OpenMode mode) throws MessagingException {
        // A second open on a live connection keeps the session and its cached message numbers.
        if (isOpen()) {
            return;
        }
        transport = store.createTransport();
        transport.open();
        try {
            // Reads the server greeting; a greeting that is not +OK makes command throw and aborts
            // the open.
            command(null);
            if (transport.canTryTls()) {
                try {
                    command("STLS");
                } catch (MessagingException e) {
                    // A refused STLS is reported as TLS_REQUIRED, so the caller can tell it apart
                    // from a login failure.
                    throw new MessagingException(MessagingException.TLS_REQUIRED, e.getMessage());
                }
                transport.reopenTls();
            }
            HostAuthBean recv = store.getAccount().mHostAuthRecv;
            try {
                command("USER " + recv.mLogin);
                command("PASS " + recv.mPassword);
            } catch (MessagingException e) {
                throw new MessagingException(MessagingException.AUTHENTICATION_FAILED, e.getMessage());
            }
            // STAT answers "+OK count octets", so "+OK 3 5120" gives a count of 3.
            messageCount = Integer.parseInt(command("STAT").split(" ")[1]);
            // Message numbers hold only within one session, so the mappings from an earlier login
            // are dropped here.
            numbers.clear();
            uids = null;
        } catch (IOException e) {
            // Closing on every failure means no half-open connection is left, and isOpen then
            // reports false.
            transport.close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } catch (MessagingException e) {
            transport.close();
            throw e;
        }
    }

    /** Sends the command (none: only reads) and returns the +OK line; -ERR throws. */
    private String command(String command) throws IOException, MessagingException {
        if (command != null) {
            transport.writeLine(command);
        }
        String reply = transport.readLine();
        if (!reply.startsWith("+OK")) {
            throw new MessagingException(reply);
        }
        return reply;
    }

    /** Reads a multi-line reply's lines up to ".", undoing the dot-stuffing, as raw bytes. */
    private byte[] readMultiLine() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        String line;
        // A lone "." ends the reply; a line that begins with a dot had one added by the server, so
        // "..x" becomes ".x".
        while (!(line = transport.readLine()).equals(".")) {
            if (line.startsWith(".")) {
                line = line.substring(1);
            }
            // ISO-8859-1 maps each char back to exactly one byte, so message bytes pass through
            // unchanged.
            data.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        return data.toByteArray();
    }

    @Override
    public Message[] getMessages(int start, int end) throws MessagingException {
        try {
            if (uids == null) {
                // One slot more than the count, so message numbers 1 to count index the array
                // directly.
                uids = new String[messageCount + 1];
                command("UIDL");
                for (String line : new String(readMultiLine(), StandardCharsets.ISO_8859_1).split("\r\n")) {
                    String[] fields = line.split(" ");
                    // Lines without exactly two fields are skipped, and numbers beyond STAT's
                    // count are ignored so the array write stays in range.
                    if (fields.length == 2) {
                        int number = Integer.parseInt(fields[0]);
                        if (number < uids.length) {
                            uids[number] = fields[1];
                            numbers.put(fields[1], number);
                        }
                    }
                }
            }
            // End is clamped to the count: start 2, end 10 and count 4 give 3 messages (2 to 4),
            // and an end before start gives an empty array.
            end = Math.min(end, messageCount);
            Message[] messages = new Message[Math.max(end - start + 1, 0)];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = new Message(uids[start + i]);
            }
            return messages;
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /** Reads each message's size (LIST) and header (TOP n 0) or whole text (RETR). */
    @Override
    public void fetch(Message[] messages, boolean wholeMessage) throws MessagingException {
        try {
            for (Message message : messages) {
                Integer number = numbers.get(message.uid);
                if (number == null) {
                    continue;
                }
                // LIST n answers "+OK n size", so field 2 is the size in octets.
                message.size = Integer.parseInt(command("LIST " + number).split(" ")[2]);
                // TOP n 0 returns the header and zero body lines.
                command(wholeMessage ? "RETR " + number : "TOP " + number + " 0");
                message.parse(new ByteArrayInputStream(readMultiLine()));
                // Only a RETR marks the message complete; a header-only fetch leaves it
                // incomplete.
                message.complete = wholeMessage;
            }
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    /** Only DELETED exists in POP3: setting it marks the messages for deletion. */
    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
        // With end 0 the result is empty (0 - 1 + 1 = 0), so this call only loads the UIDL map
        // when it is not yet loaded.
        getMessages(1, 0); // the message numbers by UIDL
        for (Flag flag : flags) {
            // Clearing DELETED, or setting any other flag, sends nothing to the server.
            if (flag != Flag.DELETED || !value) {
                continue;
            }
            try {
                for (Message message : messages) {
                    Integer number = numbers.get(message.uid);
                    if (number != null) {
                        // DELE only marks the message; the server removes it at QUIT unless RSET
                        // comes first.
                        command("DELE " + number);
                        message.setFlag(Flag.DELETED, true);
                    }
                }
            } catch (IOException e) {
                throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
            }
        }
    }

    @Override
    public void close(boolean expunge) throws MessagingException {
        if (transport == null) {
            return;
        }
        try {
            if (!expunge) {
                // RSET clears every DELE mark of this session, so closing without expunge leaves
                // the mailbox as it was.
                command("RSET");
            }
            command("QUIT");
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            // Runs even when QUIT fails; nulling transport makes a later close return at once and
            // isOpen report false.
            transport.close();
            transport = null;
        }
    }
}
