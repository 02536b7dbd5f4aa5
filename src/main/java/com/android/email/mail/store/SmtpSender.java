/*
 * Sends mail over SMTP with one MailTransport made per open call. open reads the greeting, sends
 * EHLO, switches to TLS with STARTTLS when the transport asks for it, and then logs in with AUTH
 * PLAIN or LOGIN. sendMessage runs MAIL FROM, RCPT TO and DATA on that session, and close sends
 * QUIT. command gathers each multi-line reply and turns 4xx and 5xx replies into exceptions, and
 * any failure in open closes the connection before rethrowing.
 */
package com.android.email.mail.store;

import com.android.email.mail.MailTransport;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.AccountBean;
import com.android.emailcommon.provider.HostAuthBean;

import org.apache.james.mime4j.field.address.AddressList;
import org.apache.james.mime4j.field.address.MailboxList;
import org.apache.james.mime4j.field.address.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Sends messages through the account's outgoing (SMTP) server.
 */
public class SmtpSender {
    private final HostAuthBean auth;
    private MailTransport transport;

    public SmtpSender(AccountBean account) {
        this.auth = account.mHostAuthSend;
    }

    /** Connects, takes up TLS when asked, and logs in when a login is set; also a settings check. */
    public void open() throws MessagingException {
        transport = new MailTransport(auth.mAddress, auth.mPort, auth.mFlags);
        transport.open();
        try {
            command(null);
            // The EHLO reply lists the server's extensions, and it is searched later for STARTTLS
            // and AUTH.
            String capabilities = command("EHLO localhost");
            if (transport.canTryTls()) {
                if (!capabilities.contains("STARTTLS")) {
                    throw new MessagingException(MessagingException.TLS_REQUIRED, "STARTTLS not offered");
                }
                command("STARTTLS");
                transport.reopenTls();
                // Capabilities are read again after the TLS switch, since a server may offer some,
                // such as AUTH, only over TLS.
                capabilities = command("EHLO localhost");
            }
            // With a null or empty login, no authentication is tried.
            if (auth.mLogin != null && auth.mLogin.length() > 0) {
                login(capabilities);
            }
        } catch (IOException e) {
            close();
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } catch (MessagingException e) {
            close();
            throw e;
        }
    }

    private void login(String capabilities) throws IOException, MessagingException {
        try {
            // Matches AUTH followed by a space or '=' and PLAIN later on the same line, such as
            // "250-AUTH LOGIN PLAIN" or "250-AUTH=PLAIN"; PLAIN is chosen when both are offered.
            if (capabilities.matches("(?s).*AUTH[ =][^\n]*PLAIN.*")) {
                transport.authenticate(auth.mLogin, auth.mPassword);
            } else if (capabilities.matches("(?s).*AUTH[ =][^\n]*LOGIN.*")) {
                // For AUTH LOGIN, the server prompts twice, answered with the base64 login and
                // then the base64 password.
                command("AUTH LOGIN");
                command(base64(auth.mLogin));
                command(base64(auth.mPassword));
            } else {
                throw new MessagingException(MessagingException.AUTH_REQUIRED, "No AUTH PLAIN or LOGIN");
            }
        } catch (ProtocolException e) {
            throw new MessagingException(MessagingException.AUTHENTICATION_FAILED, e.getMessage());
        } catch (MessagingException e) {
            // Errors that carry a specific type, such as AUTH_REQUIRED above, pass through;
            // untyped ones are reported as AUTHENTICATION_FAILED.
            if (e.getExceptionType() != MessagingException.UNSPECIFIED_EXCEPTION) {
                throw e;
            }
            throw new MessagingException(MessagingException.AUTHENTICATION_FAILED, e.getMessage());
        }
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the command (none: only reads) and returns the reply's lines; 4xx and 5xx throw. */
    private String command(String command) throws IOException, MessagingException {
        if (command != null) {
            transport.writeLine(command);
        }
        StringBuilder reply = new StringBuilder();
        String line;
        do {
            line = transport.readLine();
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        // Only the final line's code decides whether the reply fails.
        if (line.startsWith("4") || line.startsWith("5")) {
            throw new MessagingException(reply.toString().trim());
        }
        return reply.toString();
    }

    /** The addresses of the named header fields, each in angle brackets. */
    private static List<String> addresses(Message message, String... names) throws MessagingException {
        List<String> addresses = new ArrayList<String>();
        for (String name : names) {
            String value = message.getHeader(name);
            if (value == null) {
                continue;
            }
            try {
                // flatten expands address groups into mailboxes; only local part and domain are
                // kept, so display names are dropped.
                MailboxList list = AddressList.parse(value).flatten();
                for (int i = 0; i < list.size(); i++) {
                    addresses.add("<" + list.get(i).getLocalPart() + "@" + list.get(i).getDomain() + ">");
                }
            } catch (ParseException e) {
                throw new MessagingException("Bad address in " + name + ": " + value, e);
            }
        }
        return addresses;
    }

    /** Sends the message to its To, Cc and Bcc addresses; Bcc is not sent along. */
    public void sendMessage(Message message) throws MessagingException {
        List<String> from = addresses(message, "From");
        String bcc = message.getHeader("Bcc");
        try {
            // With no From address, the empty reverse path "<>" is sent.
            command("MAIL FROM:" + (from.isEmpty() ? "<>" : from.get(0)));
            // Bcc addresses get RCPT TO as well, so they receive the message even though the
            // header is removed below.
            for (String to : addresses(message, "To", "Cc", "Bcc")) {
                command("RCPT TO:" + to);
            }
            command("DATA");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Removed before writing so recipients don't see the Bcc list; the finally block
            // restores it even when sending fails.
            message.setHeader("Bcc", null);
            message.writeTo(data);
            OutputStream out = transport.getOutputStream();
            // One trailing CRLF is removed so the split yields no extra empty last line, while the
            // limit of -1 keeps every other empty line.
            String text = new String(data.toByteArray(), StandardCharsets.ISO_8859_1).replaceAll("\r\n$", "");
            for (String line : text.split("\r\n", -1)) {
                // A line starting with a dot gets one more, so ".sig" is sent as "..sig" and no
                // line of the message can end DATA early.
                out.write(((line.startsWith(".") ? "." : "") + line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            // The lone "." ends the data, and the server's reply to it decides whether the message
            // was accepted.
            command(".");
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        } finally {
            message.setHeader("Bcc", bcc);
        }
    }

    public void close() {
        if (transport != null && transport.isOpen()) {
            try {
                // Any QUIT failure is swallowed, so the transport below is still closed.
                command("QUIT");
            } catch (Exception e) {
                // closing anyway
            }
        }
        if (transport != null) {
            transport.close();
        }
    }
}
