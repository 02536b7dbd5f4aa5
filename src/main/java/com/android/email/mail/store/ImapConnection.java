/*
 * Runs one IMAP session over a MailTransport taken from the store. open reads the greeting, then
 * upgrades with STARTTLS when the account's flags ask for it. It logs in unless the greeting said
 * PREAUTH, and reads the capabilities again after each step. After that, executeCommand and
 * executeLiteral send tagged commands and collect the responses through readResponses, which also
 * tracks the mailbox size in exists. Any failure during open closes the transport, so the next
 * open starts over instead of reusing a half-set-up session.
 */
package com.android.email.mail.store;

import com.android.email.mail.MailTransport;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapResponseParser;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.HostAuthBean;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One logged-in IMAP connection: it sends tagged commands and reads their responses.
 */
public class ImapConnection {
    private final ImapStore store;
    /**
     * Tags are decimal numbers counting up from 1 for each command sent on this connection.
     */
    private final AtomicInteger nextTag = new AtomicInteger();
    private MailTransport transport;
    private ImapResponseParser parser;
    /** The server's capabilities, upper case, each between spaces. */
    private String capabilities = " ";
    /** The selected folder's message count as the last EXISTS and EXPUNGE responses tell it. */
    int exists = -1;

    ImapConnection(ImapStore store) {
        this.store = store;
    }

    /** Connects, takes up TLS when the account asks for it, and logs in. */
    public void open() throws MessagingException {
        // A connection that is already open is kept as it is; it is not logged in a second time.
        if (transport != null && transport.isOpen()) {
            return;
        }
        transport = store.createTransport();
        transport.open();
        try {
            parser = new ImapResponseParser(transport.getInputStream());
            // The greeting has to be read before any command so that it is not taken for a reply;
            // it is kept to check for PREAUTH.
            ImapResponse greeting = parser.readResponse();
            queryCapabilities();
            if (transport.canTryTls()) {
                if (!capabilities.contains(" STARTTLS ")) {
                    throw new MessagingException(MessagingException.TLS_REQUIRED, "STARTTLS not offered");
                }
                // The tagged OK to STARTTLS must arrive before the handshake starts; a NO or BAD
                // throws here, and open closes the transport.
                executeCommand("STARTTLS", false, null);
                transport.reopenTls();
                // The old parser reads the stream from before TLS, so a new parser must read the
                // new stream.
                parser = new ImapResponseParser(transport.getInputStream());
                // The capabilities are asked for again after TLS and after LOGIN because the
                // server may list different ones at each stage, and isIdleCapable reads only the
                // latest list.
                queryCapabilities();
            }
            if (!greeting.is(0, "PREAUTH")) {
                HostAuthBean recv = store.getAccount().mHostAuthRecv;
                try {
                    executeCommand("LOGIN " + ImapStore.quote(recv.mLogin) + " " + ImapStore.quote(recv.mPassword),
                            true, null);
                } catch (MessagingException e) {
                    // Only a tagged NO or BAD to LOGIN becomes AUTHENTICATION_FAILED; a broken
                    // connection still ends as IOERROR below.
                    throw new MessagingException(MessagingException.AUTHENTICATION_FAILED, e.getMessage());
                }
                queryCapabilities();
            }
        } catch (IOException e) {
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private void queryCapabilities() throws IOException, MessagingException {
        for (ImapResponse response : executeCommand("CAPABILITY", false, null)) {
            if (!response.isTagged() && response.is(0, "CAPABILITY")) {
                StringBuilder sb = new StringBuilder(" ");
                for (int i = 1; i < response.size(); i++) {
                    // Stored in upper case and padded with spaces: "CAPABILITY imap4rev1 IDLE"
                    // gives " IMAP4REV1 IDLE ", so contains(" IDLE ") matches only a whole word.
                    // If no CAPABILITY line arrives, the old value stays.
                    sb.append(response.getString(i).toUpperCase()).append(' ');
                }
                capabilities = sb.toString();
            }
        }
    }

    public boolean isIdleCapable() {
        return capabilities.contains(" IDLE ");
    }

    /**
     * Sends the command and reads responses up to its tagged one, showing each to the handler.
     * sensitive marks a command that carries a password. A tagged NO or BAD throws.
     */
    public List<ImapResponse> executeCommand(String command, boolean sensitive,
            ImapConnection$UntaggedHandler handler) throws IOException, MessagingException {
        String tag = Integer.toString(nextTag.incrementAndGet());
        sendRawCommand(tag + " " + command);
        return readResponses(tag, handler);
    }

    /** Sends a command that ends with a literal: waits for the server's go-ahead, then sends data. */
    public List<ImapResponse> executeLiteral(String command, byte[] data) throws IOException, MessagingException {
        String tag = Integer.toString(nextTag.incrementAndGet());
        // The byte count in braces tells the server how much raw data follows; 5 bytes of data
        // with tag 7 and command APPEND x send "7 APPEND x {5}".
        sendRawCommand(tag + " " + command + " {" + data.length + "}");
        ImapResponse response;
        do {
            response = parser.readResponse();
            // A tagged reply before the continuation request means the server refused the command.
            // Untagged responses seen while waiting are dropped and are not counted in exists.
            if (response.isTagged()) {
                throw new MessagingException(response.text);
            }
        } while (!response.isContinuationRequest());
        OutputStream out = transport.getOutputStream();
        out.write(data);
        // The CRLF after the data ends the command line that the literal belongs to.
        out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return readResponses(tag, null);
    }

    private List<ImapResponse> readResponses(String tag, ImapConnection$UntaggedHandler handler)
            throws IOException, MessagingException {
        List<ImapResponse> responses = new ArrayList<ImapResponse>();
        while (true) {
            ImapResponse response = parser.readResponse();
            if (!response.isTagged() && response.is(1, "EXISTS")) {
                // EXISTS sets the count outright and each EXPUNGE lowers it by one, so 10 from
                // EXISTS followed by two EXPUNGEs gives 8.
                exists = Integer.parseInt(response.getString(0));
            } else if (!response.isTagged() && response.is(1, "EXPUNGE")) {
                exists--;
            }
            if (handler != null) {
                // The handler sees every response, including the final tagged one.
                handler.handleUntagged(response);
            }
            responses.add(response);
            // Responses with another tag, or with none, are kept and reading goes on. Only this
            // command's tag ends the loop, and a NO or BAD under it throws with its text.
            if (tag.equals(response.tag)) {
                if (!response.isOk()) {
                    throw new MessagingException(response.text);
                }
                return responses;
            }
        }
    }

    /** Writes the line as it is (such as IDLE's DONE). */
    public void sendRawCommand(String command) throws IOException {
        transport.writeLine(command);
    }

    public void setReadTimeout(int ms) throws IOException {
        // Changes the live socket's read timeout as well as the value used when the transport
        // connects again.
        transport.setSoTimeout(ms);
    }

    public void close() {
        if (transport != null) {
            // The transport object is kept but closed, so isOpen turns false and the next open
            // builds a new one.
            transport.close();
        }
    }

    boolean isOpen() {
        return transport != null && transport.isOpen();
    }

    @Override
    public String toString() {
        return "ImapConnection " + (transport == null ? "" : transport.getHost()) + capabilities;
    }
}
